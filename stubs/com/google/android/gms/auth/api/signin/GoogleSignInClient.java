// Stands in for Google Sign-In's GoogleSignInClient (the app only declares a field of this type and never sets it).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public abstract class GoogleSignInClient {

    public abstract Intent getSignInIntent();
}
