package fi.fenvivio.rabbitry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared test set-up: the stand-ins keep their state in static singletons, which outlive a test
 * under Robolectric, so each test starts from empty ones; then the local account signs in.
 */
public final class TestSupport {
    private static final Class<?>[] STATEFUL = {
            com.google.firebase.database.FirebaseDatabase.class,
            com.google.firebase.auth.FirebaseAuth.class,
            com.google.firebase.storage.FirebaseStorage.class,
            com.google.firebase.messaging.FirebaseMessaging.class,
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.class,
            io.realm.Realm.class,
    };

    private TestSupport() {
    }

    /** Empties the stand-ins, signed out. */
    public static void reset() {
        for (Class<?> c : STATEFUL) setInstance(c, null);
    }

    /** Empties the stand-ins and signs the local account in. */
    public static void signIn() {
        reset();
        FirebaseAuth.getInstance().signInLocalAccount();
    }

    /** Runs what was posted to the main looper: database and Task listeners, billing answers. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a value under users/uid/ and lets the write's listeners run. */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/" + path).setValue(value);
        idle();
    }

    /** Reads the snapshot at users/uid/path. */
    public static DataSnapshot get(String path) {
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/" + path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        result[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return result[0];
    }

    /** Billing answers with an active monthly subscription from now on (tests only). */
    public static void setPaid() {
        setInstance(Purchases.class, new Purchases() {
            @Override
            public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
                post(() -> callback.onReceived(new CustomerInfo(Collections.singleton("rabbitry_monthly"))));
            }
        });
        Helper.updatePaymentInformation(new CustomerInfo(Collections.singleton("rabbitry_monthly")));
    }

    /** The texts of the dialogs still showing (titles, messages, buttons), one per line. */
    public static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static void setInstance(Class<?> c, Object value) {
        try {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
