// Stands in for ir.mirrajabi.searchdialog's SearchResultListener: told which item was picked in the search dialog.
package ir.mirrajabi.searchdialog.core;

public interface SearchResultListener<T> {
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
