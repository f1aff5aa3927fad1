// Stands in for ir.mirrajabi.searchdialog's BaseSearchDialogCompat: the search dialog handed to the result listener.
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseSearchDialogCompat<T extends Searchable> extends Dialog {

    protected BaseSearchDialogCompat(Context context) {
        super(context);
    }
}
