// Stands in for Google Sign-In's GoogleSignIn: no Google account is signed in on this machine.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
