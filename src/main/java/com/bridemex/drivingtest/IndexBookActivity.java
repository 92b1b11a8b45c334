/*
 * Lists the PDF books from CategoryStore and opens the tapped one in an external PDF viewer. A
 * book is first copied from the assets folder "books/" into a "doc" folder in the cache directory,
 * unless a file with its name is already there. It is then shared through a FileProvider URI with
 * read and write grants. A failed copy removes the partial file and opens nothing, and a missing
 * viewer shows an error message. The adapter and the click handler both index the books list by
 * row position.
 */
package com.bridemex.drivingtest;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bridemex.drivingtest.data.Book;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.lgvtheorytestfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class IndexBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;

    BookAdapter adapter;

    ArrayList<Book> books;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_book);

        listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        // getBooks is called a second time when the first call returns null; getCount calls size
        // on the result, so the list has to be set.
        books = CategoryStore.getBooks();
        if (books == null)
            books = CategoryStore.getBooks();

        adapter = new BookAdapter();
        listView.setAdapter(adapter);
    }

    private class BookAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public BookAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Reads the activity's books field directly, so the adapter keeps no list of its own.
            return books.size();
        }

        public Object getItem(int position) {
            return books.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null)
                rowView = inflater.inflate(R.layout.row_index, parent, false);

            Book book = books.get(position);

            ImageView iconView = rowView.findViewById(R.id.imageTopic);
            // Every row gets the same PDF icon; only the title varies.
            iconView.setImageResource(R.drawable.ic_pdf);

            TextView titleView = rowView.findViewById(R.id.titleTopic);
            titleView.setText(book.title);

            return rowView;
        }

    }

    private void openBook(Book book) {

        File file = getCachedFile(book);

        // The authority is the package name plus ".provider"; getUriForFile accepts it only if a
        // provider with that authority is declared and exposes the cache "doc" folder.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The URI is also placed in ClipData, which carries the read and write grants added below
        // to the receiving app.
        newIntent.setClipData(ClipData.newRawUri("", uri));
        newIntent.setDataAndType(uri, "application/pdf");
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            AppSettings.showMessage(this, getString(R.string.error), getString(R.string.no_pdf_reader_installed), getString(R.string.ok));
        }
    }

    private boolean isBookCached(Book book) {
        File file = getCachedFile(book);
        // Existence alone counts as cached; the file's contents are not compared with the asset.
        return file.exists();
    }

    private File getCacheDirectory() {
        // Cached books go to a "doc" subfolder of the app cache; if the system clears it, the next
        // tap copies the book again.
        return new File(getCacheDir(), "doc/");
    }

    private File getCachedFile(Book book) {
        return new File(getCacheDirectory(), book.fileName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Open book

        Book book = books.get(position);

        if (!isBookCached(book)) {
            // Copy book to cache

            try {
                Log.d("BOOK", "Writing '" + book.fileName + "' to cache");
                InputStream input = getAssets().open("books/" + book.fileName);
                File cachedFile = getCachedFile(book);
                File parentFolder = cachedFile.getParentFile();
                // The doc folder may not exist yet; mkdirs creates it and any missing parents.
                parentFolder.mkdirs();
                OutputStream output = new FileOutputStream(cachedFile);
                // Copies in 1 KB chunks; read returns -1 at end of stream, which the count <= 0
                // test turns into the loop exit.
                byte[] array = new byte[1024];
                for (; ; ) {
                    int count = input.read(array);
                    if (count <= 0) {
                        break;
                    } else {
                        output.write(array, 0, count);
                    }
                }
                output.flush();
                output.close();
                input.close();

            } catch (IOException e) {
                // A partial copy is removed, so the next tap copies again, and no book is opened.
                e.printStackTrace();
                // delete on a file that was never created just returns false.
                getCachedFile(book).delete();
                return;
            }
        }

        // Reached both for an existing cache file and after a successful copy.
        openBook(book);
    }
}
