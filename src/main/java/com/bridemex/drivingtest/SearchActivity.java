/*
 * Question search screen. The user picks a topic and a filter from two spinners. Pressing search
 * shows a blocking progress dialog, fills the shared results list through
 * CategoryStore.searchQuestions, and shows the matches with a count. Tapping a match hands the
 * whole results list to TestActivity through AppSettings.questions and opens it in review mode at
 * the tapped position.
 */
package com.bridemex.drivingtest;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridemex.drivingtest.data.Category;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.Question;
import com.bridemex.lgvtheorytestfree.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    Spinner topicSpinner, filterSpinner;
    Button  searchButton;
    TextView resultText;
    ListView resultsList;
    QuestionAdapter resultsAdapter;
    ArrayList<Question> results;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.searchq );

        handler = new Handler();

        topicSpinner = findViewById(R.id.topic_spinner);
        // Spinner entries are added in the order of this list, so a spinner position is also an
        // index into getCategories(AppSettings.permission); runSearch relies on this.
        ArrayList<Category> topics = CategoryStore.getCategories(AppSettings.permission);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.app_spinner_item);
        adapter.setDropDownViewResource(R.layout.app_spinner_dropdown_item);
        for (Category category : topics)
            adapter.add(category.name);
        topicSpinner.setAdapter(adapter);

        filterSpinner = findViewById(R.id.filter_spinner);
        ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(this,
                R.array.filter_spinner_values, R.layout.app_spinner_item);
        filterAdapter.setDropDownViewResource(R.layout.app_spinner_dropdown_item);
        filterSpinner.setAdapter(filterAdapter);

        resultText = findViewById(R.id.search_result_text);

        searchButton = findViewById(R.id.btSearchQ);

        resultsList = findViewById(R.id.QuestResults);
        resultsList.setOnItemClickListener(this);
        resultsAdapter = new QuestionAdapter(this);
        resultsList.setAdapter(resultsAdapter);

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startSearch();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // TestActivity reads the questions from AppSettings, not from the intent. The position
        // selects the tapped question, and Mode 0 with ReviewFromSearch marks it as a review
        // opened from search.
        AppSettings.questions = results;

        SoundPlayer.play( R.raw.click, this);

        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra( "Question", position );
        intent.putExtra( "Mode", 0 );
        intent.putExtra( "ReviewFromSearch", true);
        startActivityForResult( intent, 0 );
    }


    /**
     * Keeps one list object, so the adapter and AppSettings.questions keep the same reference
     * after a new search.
     */
    public void runSearch()
    {
        if( results != null ) {
            results.clear();
        } else {
            results = new ArrayList<>();
        }

        ArrayList<Category> topics = CategoryStore.getCategories(AppSettings.permission);
        // Fetches the categories again and takes the one at the topic spinner's position. The
        // filter is passed as the raw index of its entry in filter_spinner_values.
        CategoryStore.searchQuestions(topics.get(topicSpinner.getSelectedItemPosition()), filterSpinner.getSelectedItemPosition(), results);
    }

    ProgressDialog progressDialog;

    /**
     * The worker thread only posts back to handler, so runSearch, showResults and dismiss all run
     * on the UI thread, in that order. The dialog therefore stays up until the results are on
     * screen.
     */
    Runnable searchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            handler.post(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 runSearch();
                                 showResults();
                                 progressDialog.dismiss();
                             }
                         }
            );
        }
    };

    public void startSearch()
    {
        // Indeterminate and not cancelable, so the user cannot start another search until this one
        // closes the dialog.
        progressDialog = ProgressDialog.show( this, getString(R.string.loading), getString(R.string.please_wait), true, false );

        new Thread( searchRunnable ).start();
    }

    public void showResults()
    {
        // Empty results clear the adapter and the count text and show a no-results message.
        // Otherwise the list scrolls to the top and the plural resource is formatted with the
        // count: for example, 1 selects the singular form and 12 the plural, each filled with its
        // number.
        if( results.isEmpty() ) {
            resultsAdapter.setQuestions(null);
            AppSettings.showMessage(this, getString(R.string.warning), getString(R.string.no_search_results), getString(R.string.ok));
            resultText.setText(null);
        } else {
            resultsAdapter.setQuestions(results);
            resultsList.setSelection(0);
            String fmt = getResources().getQuantityString(R.plurals.result_question, results.size());
            resultText.setText(String.format(fmt, results.size()));
        }
    }
}
