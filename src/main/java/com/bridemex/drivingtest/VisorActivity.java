/*
 * Shows a web page in a WebView under a title. Both are read from the intent the first time and
 * from the saved bundle after recreation, where onSaveInstanceState stores the current title and
 * URL under the same keys.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;
import android.webkit.WebView;

import com.bridemex.lgvtheorytestfree.R;

public class VisorActivity extends BaseActivity {

	private WebView webView;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visor);

		// The saved bundle, when present, is read in place of the intent extras, since both use
		// the keys "title" and "url".
		Bundle extras = savedInstanceState;
		if(savedInstanceState == null)
			extras = getIntent().getExtras();

		String title = extras.getString("title");
		url = extras.getString("url");

		setTitle(title);

		webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl(url);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("title", String.valueOf(getTitle()));
		outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}
}
