package fi.fenvivio.rabbitry;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;

import fi.fenvivio.rabbitry.Dashboard.DashboardActivity;

/**
 * The launcher: a signed-in user goes straight to the Dashboard, anyone else through the sign-in
 * screen first.
 */
public class LoginActivity extends AppCompatActivity {
    private static final int RC_SIGN_IN = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openDashboard();
            return;
        }
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in closes the app rather than showing an empty screen.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) openDashboard();
        else finish();
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
