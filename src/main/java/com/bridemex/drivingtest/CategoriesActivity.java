/*
 * Shows the question categories as a checkable list, lets the user pick some, and starts a
 * practice test over the picked ones. The chosen category ids live in selectedIds, which is the
 * same list object as AppSettings.selectedCategories and is written to the saved state.
 * onItemClick adds and removes ids, and loadCategories copies them onto each Category's selected
 * flag and the list's checked rows. A PRO status broadcast only sets needsReload; onResume then
 * does the reload and refreshes the stats and the overall progress bar. startPractice sums the
 * selected questions and may ask for a question count, and startTest prepares the test on a worker
 * thread before opening TestActivity.
 */
package com.bridemex.drivingtest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.data.Category;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.firebase.AnalyticsManager;
import com.bridemex.drivingtest.ui.AppProgressBar;
import com.bridemex.lgvtheorytestfree.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class CategoriesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate; startTest's worker thread uses it as the Context for the TestActivity
     * intent.
     */
    public static CategoriesActivity instance;

    /**
     * Static and shared: loadCategories replaces it, onItemClick and the adapter index it by list
     * position, and startTest passes it to CategoryStore.prepareTest and into the intent.
     */
    public static ArrayList<Category> categories;

    ListView listView;
    /**
     * Number of questions for the next test: startPractice sets it to the sum over the selected
     * categories, and the picker dialog may lower it to one of CategoryStore.testQuestionCounts
     * before startTest reads it.
     */
    private int selectedQuestions;

    CategoryAdapter adapter;
    /**
     * True until the first onResume loads the list, and set again by a PRO status change so the
     * rows and their lock state are rebuilt on the next resume.
     */
    boolean needsReload;

    /**
     * Ids, not positions, of checked categories; each id appears at most once because onItemClick
     * checks contains before adding.
     */
    private ArrayList<Integer> selectedIds;

    // Listens PRO status ***************************************************************
    private final BroadcastReceiver proStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // Only a flag is set here; the actual reload waits until onResume runs.
            needsReload = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categorias);

        instance = this;

        Button button = findViewById(R.id.startPractice);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPractice();
            }
        });

        listView = findViewById(R.id.listCategories);
        listView.setOnItemClickListener(this);

        // Set adapter
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);

        needsReload = true;

        selectedIds = getStateBundle().getIntegerArrayList("selectedCategories");
        // With no saved selection, the ids checked earlier in this process stay checked.
        if (selectedIds == null) selectedIds = AppSettings.selectedCategories;
        // Assigning back makes AppSettings.selectedCategories and selectedIds one list, so every
        // add or remove in onItemClick is seen through AppSettings too; a restored list replaces
        // the one held there.
        AppSettings.selectedCategories = selectedIds;

        // Listens for PRO Status change
        LocalBroadcastManager.getInstance(this).registerReceiver(proStatusReceiver, new IntentFilter("ProStatusChangedMessage"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(proStatusReceiver);
    }

    // Checks if a category is locked for non-PRO users
    boolean isLocked(int position) {
        // Locking goes by category id, not by position: with a free count of 3, ids 1 to 3 stay
        // open and id 4 and above are locked unless the PRO status is exactly 1.
        return AppSettings.getProStatus() != 1 && categories.get(position).id > RemoteConfig.getFreeCategoryCount();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Si es una categoría bloqueada mostramos la pantalla de PRO
        if (isLocked(position)) {
            // The row is unchecked and execution falls through, so the lines below read it as
            // unchecked and drop its id from the selection.
            listView.setItemChecked(position, false);
            AnalyticsManager.logEvent("click_unlock_category");
            AppSettings.showGoPro(this);
        }

        // Lo marca como activo si fue seleccionado y lo guardamos en la lista que
        // controla las selecciones.
        Category category = categories.get(position);
        // The ListView has already toggled the row's checked state before calling this listener,
        // so the model copies it from there.
        category.selected = listView.isItemChecked(position);

        if (category.selected) {
            if (!selectedIds.contains(category.id))
                selectedIds.add(category.id);
        } else {
            // The Integer cast selects remove(Object); with a plain int, ArrayList.remove would
            // treat the id as an index.
            selectedIds.remove((Integer) category.id);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // If changed PRO status reload
        if (needsReload) {
            // Cleared before loading so a later resume reloads only after another PRO broadcast.
            needsReload = false;
            loadCategories();
        }

        // Update info
        CategoryStore.updateCategoryStats(AppSettings.permission, categories);

        // Calculate completed average
        float completed = 0;
        int total = 0;

        for (Category category : categories) {
            total += category.questionCount;
            // Each category adds its share of answered questions: 40 questions at 25 percent
            // progress count as 10.
            completed += category.questionCount * category.progress / 100.0;
        }

        AppProgressBar progressBar = findViewById(R.id.LST_COMPLETED_BAR);
        // Percentage of all questions completed, e.g. 10 of 80 gives 12; with no questions, 0/0 is
        // NaN in float arithmetic and the int cast turns it into 0.
        progressBar.setProgress((int) (100 * completed / total));

        // Refresh table
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("selectedCategories", selectedIds);
    }

    /**
     * Rebuilds the list from CategoryStore for the current permission and restores each row's
     * check from selectedIds; if the store returns null the adapter shows no rows.
     */
    public void loadCategories() {

        // Loads categories
        categories = CategoryStore.getCategories(AppSettings.permission);

        // Sets checked status
        if (categories != null) {
            for (Category category : categories) {
                category.selected = selectedIds.contains(category.id);
                // indexOf gives this category's row position, so the ListView's checked rows match
                // the selection after a reload.
                listView.setItemChecked(categories.indexOf(category), category.selected);
            }
        }

        // Update list adapter
        adapter.setCategories(categories);
    }

    public void startPractice() {

        SoundPlayer.play(R.raw.click, this);

        selectedQuestions = 0;
        // Sums questionCount over the categories flagged as selected; with none selected the
        // warning below is shown instead of a test.
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.selected) selectedQuestions += category.questionCount;
        }

        if (selectedQuestions == 0) {
            AppSettings.showMessage(this, getString(R.string.warning),
                    getString(R.string.select_least_one),
                    getString(R.string.ok));
        } else {

            // Si hay menos preguntas que el menor número de examen arranca el test
            if (selectedQuestions <= CategoryStore.testQuestionCounts[0]) {
                // With no more questions than the first entry of testQuestionCounts, no choice is
                // offered and the test uses every selected question.
                startTest();
            } else {
                // El número de preguntas es mayor que el mínimo
                // Crear lista de números de preguntas seleccionables

                final ArrayList<Integer> options = new ArrayList<Integer>();
                // Only counts strictly below the selected total are offered; if the counts were
                // 10, 25 and 50 and 30 questions are selected, the picker lists 10 and 25.
                for (int option : CategoryStore.testQuestionCounts)
                    if (option < selectedQuestions)
                        options.add(option);

                String[] itemsArray = new String[options.size()];
                for (int i = 0; i < options.size(); i++)
                    itemsArray[i] = getString(R.string.q_N, options.get(i));

                AlertDialog.Builder pickerDialog = new AlertDialog.Builder(this);
                pickerDialog.setTitle(getString(R.string.select_number_questions));
                pickerDialog.setItems(itemsArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // The dialog rows were built from options in the same order, so the tapped
                        // position maps straight to its count.
                        selectedQuestions = options.get(position);
                        startTest();
                    }
                });

                // Show picker
                pickerDialog.create().show();
            }
        }
    }

    public void startTest() {

        final ProgressDialog dialog = ProgressDialog.show(this,
                getString(R.string.loading), getString(R.string.please_wait), true, false);

        // Test preparation runs on a worker thread while the non-cancelable progress dialog covers
        // the screen; the dialog is dismissed once the activity start has been requested.
        new Thread(new Runnable() {
            public void run() {
                CategoryStore.prepareTest(categories, AppSettings.permission,
                        CategoriesActivity.this.selectedQuestions, false);

                Intent intent = new Intent(instance, TestActivity.class);

                // Set data
                intent.putExtra("Mode", 2);
                intent.putExtra("MostFailedMode", 0);
                intent.putExtra("Question", 0);
                intent.putExtra("m_Categorias", categories);
                intent.putExtra("m_iTestQuestions", selectedQuestions);

                // Request code 0; the extras above carry the categories and the question count
                // settled in startPractice.
                startActivityForResult(intent, 0);

                // Esconde el cuadro de alerta
                dialog.dismiss();
            }
        }
        ).start();

    }

    // Adapter

    private class CategoryAdapter extends BaseAdapter {

        /**
         * Same list object as the activity's categories, set through setCategories; null until the
         * first load.
         */
        private ArrayList<Category> items;
        private LayoutInflater inflater;

        public CategoryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces the rows and redraws; loadCategories calls this after every reload.
         */
        public void setCategories(ArrayList<Category> categories) {
            items = categories;
            notifyDataSetChanged();
        }

        public int getCount() {
            // Returns 0 before the first load or when the store returned no list.
            return items != null ? items.size() : 0;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean hasStableIds() {
            return true;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null)
                rowView = inflater.inflate(R.layout.row_category, null);

            Checkable checkableRow = (Checkable) rowView;

            CheckBox checkView = rowView.findViewById(R.id.list_check_item);
            TextView titleView = rowView.findViewById(R.id.LST_TITLE);
            TextView subtitleView = rowView.findViewById(R.id.LST_SUBTITLE);
            ImageView iconView = rowView.findViewById(R.id.LST_ICON);
            AppProgressBar progressView = rowView.findViewById(R.id.LST_COMPLETED_BAR);
            LinearLayout progressLayout = rowView.findViewById(R.id.LST_PROGRESS_LAYOUT);

            // Locked rows show a lock image as the checkbox background; other rows clear it, so a
            // recycled row does not keep a lock it no longer needs.
            if (isLocked(position))
                checkView.setBackgroundResource(R.drawable.ic_lock);
            else
                checkView.setBackgroundDrawable(null);

            Category category = items.get(position);

            checkView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);

            titleView.setText(items.get(position).name);
            subtitleView.setText(getString(R.string.questions) + " " + category.questionCount);
            progressView.setProgress((int) category.progress);

            // Obtiene el nombre del recurso a partir del nombre de la imagen
            // siguiendo la nomenclatura: NOMBRE_CATEGORIA.png
            String imagen = category.image;
            // Drops everything from the first dot, so "signs.png" looks up the drawable "signs";
            // the name must contain a dot, since indexOf returns -1 otherwise and substring
            // throws.
            String nombreRecurso = imagen.substring(0, imagen.indexOf("."));
            int resID = getResources().getIdentifier(nombreRecurso, "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable has that name, and the icon is then cleared
            // rather than left over from a recycled row.
            if (resID != 0)
                iconView.setImageResource(resID);
            else
                iconView.setImageBitmap(null);

            return (rowView);
        }
    }
}
