// Stands in for Firebase Storage's StorageReference: a path to a file kept under files/storage/.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Empty segments (a leading '/', a doubled '//') are ignored. */
    public StorageReference child(String path) {
        StringBuilder joined = new StringBuilder(this.path);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) joined.append(joined.length() == 0 ? "" : "/").append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Copies the content at the Uri into this file; the task fails when it cannot be read or written. */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> upload = new TaskCompletionSource<>();
        File file = getLocalFile();
        long bytes = 0;
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; bytes += read) out.write(buffer, 0, read);
            }
            upload.setResult(new UploadTask.TaskSnapshot(bytes));
        } catch (Exception e) {
            upload.setException(e);
        }
        return new UploadTask(upload.getTask());
    }

    public Task<Void> delete() {
        return getLocalFile().delete() ? Tasks.forResult(null) : Tasks.forException(new FileNotFoundException(path));
    }

    /** Where this reference's file is kept (the stand-in's own member, read by the Glide loader). */
    public File getLocalFile() {
        return new File(storage.folder(), path);
    }
}
