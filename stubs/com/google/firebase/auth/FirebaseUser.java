// Stands in for Firebase Authentication's FirebaseUser: the local account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    FirebaseUser() {
    }

    public String getUid() {
        return "local-user";
    }

    public String getDisplayName() {
        return "Local user";
    }

    public String getEmail() {
        return "local-user@localhost";
    }

    /** The local account has no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return Tasks.forResult(null);
    }

    /** Deleting the account signs it out. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
