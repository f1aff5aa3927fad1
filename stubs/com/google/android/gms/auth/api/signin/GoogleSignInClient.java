// Stands in for Google Sign-In's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent();
    }
}
