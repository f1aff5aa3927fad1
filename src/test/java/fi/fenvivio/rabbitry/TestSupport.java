package fi.fenvivio.rabbitry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared test set-up: the stand-ins keep their state in static singletons, which outlive a test
 * under Robolectric, so each test starts from empty ones; then the local account signs in.
 * Also the taps, waits and look-ups the job tests share.
 */
public final class TestSupport {
    private static final Class<?>[] STATEFUL = {
            com.google.firebase.database.FirebaseDatabase.class,
            com.google.firebase.auth.FirebaseAuth.class,
            com.google.firebase.storage.FirebaseStorage.class,
            com.google.firebase.messaging.FirebaseMessaging.class,
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.class,
            io.realm.Realm.class,
            com.revenuecat.purchases.Purchases.class,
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
        return root("users/" + FirebaseAuth.getInstance().getUid() + "/" + path);
    }

    /** Reads the snapshot at path from the root of the database. */
    public static DataSnapshot root(String path) {
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path)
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

    /** The number of children of a snapshot. */
    public static int childCount(DataSnapshot snapshot) {
        int count = 0;
        for (DataSnapshot ignored : snapshot.getChildren()) count++;
        return count;
    }

    /** Idles the main looper, with short sleeps, until the condition holds: list filters run on a worker thread. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs the toolbar menu item as a tap does: its android:onClick handler or onOptionsItemSelected.
     * Returns whether the screen handled it.
     */
    public static boolean clickMenu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(id));
        boolean handled = toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
        return handled;
    }

    /** Taps the row at position as a person does and lets what it posted run. */
    public static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps a row of the list in the latest dialog (search dialogs, item dialogs). */
    public static void pickInDialog(int position) {
        clickRow(views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0), position);
    }

    /** Picks an item of the spinner as from its drop-down, which leaves out the selected item. */
    public static void pick(MaterialSpinner spinner, Object item) {
        pick(spinner, spinner.getItems().indexOf(item));
    }

    /** Picks the item at index of the spinner as from its drop-down, which leaves out the selected item. */
    public static void pick(MaterialSpinner spinner, int index) {
        int row = index > spinner.getSelectedIndex() ? index - 1 : index;
        spinner.getListView().performItemClick(null, row, row);
    }

    /** Taps the positive button of the latest dialog, a platform or an AppCompat one. */
    public static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The latest dialog is the premium one (Helper.showPremiumAlertDialog) and showing; then it is closed. */
    public static void assertPremiumDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog);
        assertEquals("Try Free", ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.dismiss();
    }

    /** The texts of the dialogs still showing (titles, messages, buttons), one per line. */
    public static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
                if (view.getVisibility() == View.VISIBLE) text.append(view.getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** The texts of the view and the views inside it, one per line. */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        for (TextView t : views(view, TextView.class)) text.append(t.getText()).append('\n');
        return text.toString();
    }

    /** The view and the views inside it of that type, in layout order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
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
