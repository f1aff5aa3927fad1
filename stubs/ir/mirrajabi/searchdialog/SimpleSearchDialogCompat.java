// Stands in for ir.mirrajabi.searchdialog's SimpleSearchDialogCompat: a search box over a list of items, filtered by title.
package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * Lays out an EditText over a ListView in code, where the library inflates its own layout with a
 * RecyclerView.
 */
public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat<T> {

    /**
     * The filter argument is not used: every caller passes null, and the items are matched by a
     * case-insensitive "title contains the query".
     */
    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter,
                                    ArrayList<T> items, SearchResultListener<T> searchResultListener) {
        super(context);
        setTitle(title);
        List<T> allItems = new ArrayList<>(items);
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, new ArrayList<>(allItems)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                return view;
            }
        };

        EditText search = new EditText(context);
        search.setHint(searchHint);
        search.setSingleLine();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching runs synchronously on the UI thread on each edit, not through a
                // background android.widget.Filter as in the library.
                String query = s.toString().toLowerCase(Locale.getDefault());
                List<T> matches = new ArrayList<>();
                for (T item : allItems) {
                    if (item.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(item);
                    }
                }
                adapter.clear();
                adapter.addAll(matches);
            }
        });

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                searchResultListener.onSelected(this, adapter.getItem(position), position));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        setContentView(layout);
    }
}
