// Stands in for Google Sign-In's GoogleSignIn: the local account, while signed in, is the Google account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

public class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String uid = FirebaseAuth.getInstance().getUid();
        return uid == null ? null : new GoogleSignInAccount(uid);
    }
}
