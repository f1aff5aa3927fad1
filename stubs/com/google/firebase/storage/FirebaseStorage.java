// Stands in for Firebase Storage: files kept under the app's own files folder (files/storage/).
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File folder() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage");
    }
}
