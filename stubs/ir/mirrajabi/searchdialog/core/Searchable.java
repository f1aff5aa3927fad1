// Stands in for ir.mirrajabi.searchdialog's Searchable: an item the search dialog lists and filters by its title.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
