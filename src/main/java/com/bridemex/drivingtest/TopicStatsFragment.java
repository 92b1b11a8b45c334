/*
 * Fills the topic statistics tab with one row for each category of the selected permission, read
 * from the database with fresh progress each time the view is made.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridemex.drivingtest.data.Category;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.ui.AppProgressBar;
import com.bridemex.lgvtheorytestfree.R;

/**
 * Tab with each category of the permission and its progress.
 */
public class TopicStatsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.topic_stats_tab, container, false);
		// Resource 0 is never used, since getView inflates every row itself.
		listView.setAdapter(new ArrayAdapter<Category>(getContext(), 0, CategoryStore.getCategories(AppSettings.permission)) {
			@Override
			public View getView(int position, View rowView, ViewGroup parent) {
				if (rowView == null)
					rowView = inflater.inflate(R.layout.row_category, parent, false);
				// Progress is cut to a whole percent, e.g. 37.5 shows as 37%.
				Category category = getItem(position);
				// The check box is hidden, as these rows are only read, not picked.
				rowView.findViewById(R.id.list_check_item).setVisibility(View.GONE);
				((TextView) rowView.findViewById(R.id.LST_TITLE)).setText(category.name);
				((TextView) rowView.findViewById(R.id.LST_SUBTITLE)).setText((int) category.progress + "%");
				((AppProgressBar) rowView.findViewById(R.id.LST_COMPLETED_BAR)).setProgress((int) category.progress);
				// The drawable name is the image name up to its first dot, e.g. signs.png gives
				// signs; the image name needs a dot.
				String resource = category.image.substring(0, category.image.indexOf("."));
				((ImageView) rowView.findViewById(R.id.LST_ICON)).setImageResource(
						getResources().getIdentifier(resource, "drawable", getContext().getPackageName()));
				return rowView;
			}
		});
		return listView;
	}
}
