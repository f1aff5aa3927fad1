// Stands in for FirebaseUI Auth: its sign-in screen signs the local account in (see LocalSignInActivity).
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {

    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class SignInIntentBuilder {

        /** Started for a result; the activity answers RESULT_OK once the local account is signed in. */
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), LocalSignInActivity.class);
        }
    }
}
