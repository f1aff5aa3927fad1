// Stands in for Paper (io.paperdb): books of key-value files under the app's files folder.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {
    private static Context context;

    public static void init(Context context) {
        Paper.context = context.getApplicationContext();
    }

    public static Book book() {
        if (context == null) throw new IllegalStateException("Paper.init is not called");
        return new Book(new File(context.getFilesDir(), "io.paperdb"));
    }
}
