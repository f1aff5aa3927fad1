// Stands in for Firebase's default app: hands the other stand-ins the running application's Context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp getInstance() {
        return new FirebaseApp();
    }

    /** The application of this process, as the framework's ActivityThread knows it. */
    public Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
