/*
 * Presents the PRO upgrade screen: a purchase button and a list of all categories with their names
 * and icons. The button is hidden when the PRO status is 0; a click logs an analytics event and
 * hands off to AppSettings.purchasePro with the source "go_pro_screen". BannerView's close control
 * is switched off on creation and again on every resume. The adapter receives the category list
 * once, in its constructor.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iteration.ads.BannerView;
import com.bridemex.drivingtest.data.Category;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.firebase.AnalyticsManager;
import com.bridemex.lgvtheorytestfree.R;

import java.util.ArrayList;

public class GoProActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the layout is inflated and repeated in onResume, so returning to this screen
        // turns the close control off again.
        BannerView.setCloseShow(false);

        setContentView(R.layout.go_pro);

        // Si no está disponible la compra ocultamos este botón
        if (AppSettings.getProStatus() == 0)
            findViewById(R.id.bt_upgrade_to_pro).setVisibility(View.INVISIBLE);

        // INVISIBLE keeps the button's space in the layout, and the click listener is attached
        // whether or not it is shown.
        findViewById(R.id.bt_upgrade_to_pro).setOnClickListener(this);

        listView = findViewById(R.id.list_view);

        // Uses the literal "%" where the categories screen passes AppSettings.permission.
        ArrayList<Category> categories = CategoryStore.getCategories("%");
        // Built once; the rows show whatever CategoryStore returned here, and a null result gives
        // an empty list.
        ProductAdapter adapter = new ProductAdapter(categories);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BannerView.setCloseShow(false);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the upgrade button is wired to this listener, so any other id does nothing.
        if (id == R.id.bt_upgrade_to_pro) {
            AnalyticsManager.logEvent("click_purchase_pro");
            openPurchaseScreen();

        }

    }


    private void openPurchaseScreen() {
        AppSettings.purchasePro(this, "go_pro_screen");
    }

    private class ProductAdapter extends BaseAdapter {

        /**
         * Held by reference from the constructor; getCount treats null as empty.
         */
        private ArrayList<Category> items;
        private LayoutInflater inflater;

        public ProductAdapter(ArrayList<Category> categories) {
            items = categories;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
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
                rowView = inflater.inflate(R.layout.go_pro_category_cell, null);

            ImageView iconView = rowView.findViewById(R.id.icon);
            TextView titleView = rowView.findViewById(R.id.name);

            Category category = items.get(position);

            titleView.setText(items.get(position).name);

            // Obtiene el nombre del recurso a partir del nombre de la imagen
            // siguiendo la nomenclatura: NOMBRE_CATEGORIA.png
            String imagen = category.image;
            // The text before the first dot names the drawable, e.g. "signs.png" gives "signs"; a
            // name without a dot makes substring throw.
            String nombreRecurso = imagen.substring(0, imagen.indexOf("."));
            int resID = getResources().getIdentifier(nombreRecurso, "drawable", getPackageName());
            // An id of 0 means no drawable matched, and the icon is cleared so a recycled row
            // shows no stale image.
            if (resID != 0)
                iconView.setImageResource(resID);
            else
                iconView.setImageBitmap(null);

            return rowView;
        }
    }
}
