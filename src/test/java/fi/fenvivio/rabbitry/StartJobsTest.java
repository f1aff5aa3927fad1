/*
 * Robolectric tests of the app's screens, each run against static singletons that setUp empties
 * before signing the local account in. A test seeds state through Prefs, the Paper cache, Realm or
 * the database, then builds an activity. It idles the main looper so database and billing
 * callbacks run, then checks views, stored values and the intents the activity started.
 * dashboard() and clickTile() carry the Dashboard set-up and tile taps that several tests share.
 * Tests that need a signed-out start call reset() again themselves.
 */
package fi.fenvivio.rabbitry;

import static fi.fenvivio.rabbitry.TestSupport.confirmLatestDialog;
import static fi.fenvivio.rabbitry.TestSupport.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.revenuecat.purchases.CustomerInfo;

import fi.fenvivio.rabbitry.Dashboard.DashboardActivity;

import fi.fenvivio.rabbitry.LocalDB.Notification;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Rabbits.RabbitsActivity;
import fi.fenvivio.rabbitry.UserChat.UserChatActivity;

import com.pixplicity.easyprefs.library.Prefs;

import io.paperdb.Paper;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Runs before every test, so no database, auth, Realm or billing state carries over from an
     * earlier test.
     */
    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    @Test
    public void notificationSettingsSubscribeAndUnsubscribeTopics() {
        // Marking the screen as already shown keeps the first-visit path from turning every topic
        // on, so only the seeded tips topic starts checked.
        Prefs.putBoolean("shown_notification_screen", true);
        TestSupport.put("notifications/tips", true);
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        TestSupport.idle();
        Switch tips = activity.findViewById(R.id.noti_tips);
        Switch general = activity.findViewById(R.id.noti_general);
        assertTrue(tips.isChecked());
        assertFalse(general.isChecked());

        // Each tap toggles one topic and writes it. General goes from off to on and is stored as
        // true. Tips goes from on to off, and its node is removed instead of being set false,
        // which is why the check is exists() rather than a false value.
        general.performClick();
        tips.performClick();
        TestSupport.idle();
        assertEquals(true, TestSupport.get("notifications/general").getValue(Boolean.class));
        assertFalse(TestSupport.get("notifications/tips").exists());
    }

    @Test
    public void firstVisitSubscribesEveryTopic() {
        // With no stored flag, opening the screen counts as a first visit: it stores all six
        // topics as true, checks each switch and then sets the flag.
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        TestSupport.idle();
        // These topic names follow the same order as the switch ids checked below.
        for (String topic : new String[]{"breeding", "updates", "videos", "general", "tips", "tasks"}) {
            assertEquals(topic, true, TestSupport.get("notifications/" + topic).getValue(Boolean.class));
        }
        for (int id : new int[]{R.id.noti_breedinglogs, R.id.noti_appupdates, R.id.noti_videouploaded, R.id.noti_general, R.id.noti_tips, R.id.noti_tasks})
            assertTrue(((Switch) activity.findViewById(id)).isChecked());
        assertTrue(Prefs.getBoolean("shown_notification_screen", false));
    }

    @Test
    public void notificationsListedNewestFirstAndDeleted() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Old is stamped 1000 ms after the epoch and has no link. Recent has a link but no
        // timestamp, and the list still shows it first.
        Notification old = realm.createObject(Notification.class, "a");
        old.setTitle("Old");
        old.setCreatedAt(new Date(1000));
        Notification recent = realm.createObject(Notification.class, "b");
        recent.setTitle("Recent");
        recent.setLink("https://example.org/news");
        realm.commitTransaction();

        NoticationsViewActivity activity = Robolectric.buildActivity(NoticationsViewActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Recent", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));

        // Tapping the first row, Recent, opens a dialog whose positive button starts an activity
        // carrying the notification's link as its data.
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // A second tap on the same row, answered with the negative button, deletes that
        // notification, leaving one of the two in Realm.
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(1, realm.where(Notification.class).findAll().size());

        // Called directly as a click handler with a null view; it empties both Realm and the
        // list's adapter.
        activity.deleteAllNotifications(null);
        assertEquals(0, realm.where(Notification.class).findAll().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void premiumOpensUnpaidAndRestoresNothing() {
        // Default billing has no purchases, so the free plan is marked and premium is not, and
        // once idled the toolbar no longer shows a loading text.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_checked).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.premium_checked).getVisibility());
        assertFalse(TestSupport.texts(activity.findViewById(R.id.toolbar)).contains("Loading"));

        // With nothing bought, restore reports so in a dialog, leaves the subscription null and
        // keeps the free limit of 10 rabbits.
        activity.restore(null);
        TestSupport.idle();
        assertTrue(TestSupport.dialogText().contains("Nothing to restore"));
        assertNull(Helper.getSubscription());
        assertEquals(10, Helper.getMaxRabbitsAllowed());
    }

    @Test
    public void paidPlanRaisesTheLimits() {
        // setPaid swaps in billing that reports the monthly entitlement and applies it at once.
        // The next line applies an empty CustomerInfo, so the limit drops back to 10. It rises to
        // 50 rabbits and 50 logs only because the Dashboard queries billing when it starts, which
        // also hides the premium banner.
        TestSupport.setPaid();
        // Back to the stored free plan: the Dashboard learns of the subscription from billing.
        Helper.updatePaymentInformation(new CustomerInfo(Collections.emptySet()));
        assertEquals(10, Helper.getMaxRabbitsAllowed());

        DashboardActivity activity = dashboard();
        assertEquals(50, Helper.getMaxRabbitsAllowed());
        assertEquals(50, Helper.getMaxLogsAllowed());
        assertEquals(View.GONE, activity.findViewById(R.id.premium_rl).getVisibility());
    }

    @Test
    public void supportChatMessageIsStoredAndListed() {
        // The message is typed and then sent as a click with a null view. After idling it shows as
        // the only row and is stored as one child under the user's chat node. The number read back
        // from the snapshot is a Long, hence the cast on the expected type.
        UserChatActivity activity = Robolectric.buildActivity(UserChatActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.message)).setText("Hello support");
        activity.sendMessage(null);
        TestSupport.idle();

        ListView list = activity.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hello support", list.getAdapter().getItem(0));
        Map<?, ?> stored = (Map<?, ?>) TestSupport.get("chat").getChildren().iterator().next().getValue();
        assertEquals("Hello support", stored.get("message"));
        assertEquals((long) Helper.VIEW_TYPE_MESSAGE_SENT, stored.get("type"));
    }

    @Test
    public void appsPageListsEntriesAndOpensLinks() {
        Map<String, Object> app = new HashMap<>();
        app.put("title", "Garden");
        app.put("link", "https://example.org/garden");
        // Apps live at the database root, not under users/uid, so this writes through getReference
        // directly instead of TestSupport.put; the idle after the build delivers the entry to the
        // list.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("apps/android/a1").setValue(app);
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        TestSupport.idle();

        ListView list = activity.findViewById(R.id.apps_list);
        assertEquals("Garden", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // A tap on a row opens its link through an ACTION_VIEW intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/garden", intent.getDataString());
    }

    @Test
    public void rabbitryInformationIsKept() {
        // The fields are only typed into. No save, pause or finish happens before a second
        // instance is built, so the values it shows must be stored as the text changes.
        RabbitryInformationActivity activity = Robolectric.buildActivity(RabbitryInformationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.business_name)).setText("Hill Farm");
        ((EditText) activity.findViewById(R.id.business_phone_number)).setText("555");
        ((EditText) activity.findViewById(R.id.business_email)).setText("hill@example.org");
        ((EditText) activity.findViewById(R.id.business_address)).setText("1 Hill Road");

        activity = Robolectric.buildActivity(RabbitryInformationActivity.class).setup().get();
        assertEquals("Hill Farm", ((EditText) activity.findViewById(R.id.business_name)).getText().toString());
        assertEquals("555", ((EditText) activity.findViewById(R.id.business_phone_number)).getText().toString());
        assertEquals("hill@example.org", ((EditText) activity.findViewById(R.id.business_email)).getText().toString());
        assertEquals("1 Hill Road", ((EditText) activity.findViewById(R.id.business_address)).getText().toString());

        // A field emptied with backspace opens empty.
        EditText phone = activity.findViewById(R.id.business_phone_number);
        // Removes the three characters of "555" from the end one at a time, as backspace does. The
        // last delete leaves the field empty, and a reopened screen must show it empty, not the
        // earlier value.
        phone.getText().delete(2, 3);
        phone.getText().delete(1, 2);
        phone.getText().delete(0, 1);
        activity = Robolectric.buildActivity(RabbitryInformationActivity.class).setup().get();
        assertEquals("", ((EditText) activity.findViewById(R.id.business_phone_number)).getText().toString());
    }

    @Test
    public void productionSummaryCountsCachedRabbitsForSubscribers() {
        ArrayList<RabbitModel> rabbits = new ArrayList<>();
        // Each pair is {status, gender} for one rabbit, with ids r0 to r4 and keys k0 to k4 taken
        // from the list size. Three rabbits have status 0 with genders 0, 1 and 1. That gives the
        // asserted 3 active, with 1 buck and 2 does.
        int[][] statusGender = {{0, 0}, {0, 1}, {0, 1}, {1, 0}, {9, 2}};
        for (int[] sg : statusGender) {
            RabbitModel rabbit = new RabbitModel("r" + rabbits.size(), "k" + rabbits.size());
            rabbit.setStatus(sg[0]);
            rabbit.setGender(sg[1]);
            rabbits.add(rabbit);
        }
        Paper.book().write("rabbits", rabbits);

        // On the free plan the summary shows 0 even with five cached rabbits; only a screen built
        // after setPaid counts them.
        SummaryProductionActivity free = Robolectric.buildActivity(SummaryProductionActivity.class).setup().get();
        assertEquals("0", ((TextView) free.findViewById(R.id.active_total)).getText().toString());

        TestSupport.setPaid();
        SummaryProductionActivity paid = Robolectric.buildActivity(SummaryProductionActivity.class).setup().get();
        assertEquals("3", ((TextView) paid.findViewById(R.id.active_total)).getText().toString());
        assertEquals("1", ((TextView) paid.findViewById(R.id.active_bucks)).getText().toString());
        assertEquals("2", ((TextView) paid.findViewById(R.id.active_does)).getText().toString());
        assertEquals("1", ((TextView) paid.findViewById(R.id.sold)).getText().toString());
        assertEquals("1", ((TextView) paid.findViewById(R.id.kits)).getText().toString());
        assertEquals("1", ((TextView) paid.findViewById(R.id.unknown)).getText().toString());
        assertEquals("3", ((TextView) paid.findViewById(R.id.total)).getText().toString());
    }

    @Test
    public void startSignsInReachesDashboardAndDownloadsRabbits() {
        // Undoes setUp's sign-in so the launch has to go through sign-in. The rabbit is seeded
        // under the uid the local sign-in produces, which the assertion after sign-in confirms.
        TestSupport.reset();
        Map<String, Object> rabbit = new HashMap<>();
        rabbit.put("id", "R1");
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("users/local-user/cages/k1").setValue(rabbit);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Building the sign-in activity from LoginActivity's intent is what signs the local user
        // in; its result is then fed back as RESULT_OK.
        Robolectric.buildActivity(com.firebase.ui.auth.LocalSignInActivity.class, signIn).setup();
        assertEquals("local-user", com.google.firebase.auth.FirebaseAuth.getInstance().getUid());
        shadowOf(login).receiveResult(signIn, android.app.Activity.RESULT_OK, null);
        Intent dashboard = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        TestSupport.idle();
        // A default Dashboard has 23 tiles. After idling, the cages under the user have been
        // cached by Paper, with R1 first.
        assertEquals(23, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        ArrayList<RabbitModel> cached = Paper.book().read("rabbits", new ArrayList<>());
        assertEquals("R1", cached.get(0).getId());
    }

    @Test
    public void signedInLaunchGoesStraightToDashboard() {
        // setUp already signed in, so LoginActivity starts the Dashboard at once without a sign-in
        // intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the notification-screen flag first, so a first start does not also open notification
     * settings, then idles so the Dashboard's listeners and billing answer have run.
     */
    private DashboardActivity dashboard() {
        Prefs.putBoolean("shown_notification_screen", true);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private void clickTile(DashboardActivity activity, String title) {
        RecyclerView tiles = activity.findViewById(R.id.recycler_view);
        // An unspecified measure and a 1000x5000 px layout make the RecyclerView create child
        // views. Without a layout it has no children and every search fails. Only tiles that fit
        // in the 5000 px height can be found.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 5000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.title)).getText().toString())) {
                tile.performClick();
                return;
            }
        }
        // Reached when no laid-out tile carries the title.
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void dashboardTilesOpenTheirScreens() {
        DashboardActivity activity = dashboard();
        // Tiles are found by their titles from string resources, so this works in whatever
        // language the resources give. The feeding tile opens EventsActivity with the type extra
        // "feeding".
        clickTile(activity, activity.getString(R.string.dashboard_title_Rabbits));
        assertEquals(RabbitsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickTile(activity, activity.getString(R.string.dashboard_title_feeding));
        Intent events = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("feeding", events.getStringExtra("type"));
        clickTile(activity, activity.getString(R.string.dashboard_title_finances));
        assertEquals(ExpensesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShapeTheGrid() {
        // A tile is hidden by storing false under "show_" plus its title, leaving 22 of 23. A
        // stored tiles count of 3 gives a grid of 4 columns.
        Prefs.putBoolean("show_" + RuntimeEnvironment.getApplication().getString(R.string.dashboard_title_meat), false);
        Prefs.putInt("dashboard_tiles_count", 3);
        RecyclerView tiles = dashboard().findViewById(R.id.recycler_view);
        assertEquals(22, tiles.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
    }

    @Test
    public void badgeCountsStoredNotifications() {
        // Two stored notifications show as a badge of 2. Deleting them and idling changes it to 0
        // without rebuilding the screen, so the Dashboard reacts to Realm changes.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(Notification.class, "n1");
        realm.createObject(Notification.class, "n2");
        realm.commitTransaction();
        DashboardActivity activity = dashboard();
        TextView badge = activity.findViewById(R.id.notification_count);
        assertEquals("2", badge.getText().toString());

        realm.beginTransaction();
        realm.where(Notification.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        TestSupport.idle();
        assertEquals("0", badge.getText().toString());
    }

    @Test
    public void addRabbitShortcutStopsAtTheLimit() {
        // Ten cached rabbits, R0 to R9, equal the free limit of 10 that the shortcut is checked
        // against.
        ArrayList<RabbitModel> rabbits = new ArrayList<>();
        for (int i = 0; i < 10; i++) rabbits.add(new RabbitModel("R" + i, "k" + i));
        Paper.book().write("rabbits", rabbits);
        Prefs.putLong("cages_last_updated", 5);
        TestSupport.put("updated/cages", 5L);
        DashboardActivity activity = dashboard();

        // The shortcut button opens a popup menu. Its list is found in the latest popup window,
        // and the add-rabbit item is tapped by its menu id, with a null view and position and id
        // both set to the row index.
        activity.dashboardShortcut(activity.findViewById(R.id.shortcutFAB));
        ListView shortcuts = views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).get(0);
        for (int i = 0; i < shortcuts.getAdapter().getCount(); i++) {
            if (((MenuItem) shortcuts.getAdapter().getItem(i)).getItemId() == R.id.add_rabbit_shortcut) {
                shortcuts.performItemClick(null, i, i);
            }
        }
        // The limit dialog names the 10 rabbits and no add screen is started.
        TestSupport.idle();
        assertTrue(TestSupport.dialogText().contains("10 Rabbits"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsAreKept() {
        // Item 1 of the weight-unit dialog stores "lbs".
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        activity.chooseWeightUnit(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("lbs", Prefs.getString("weight_unit", null));

        ((RadioButton) activity.findViewById(R.id.dob_format_standard)).setChecked(true);
        assertEquals("standard", Prefs.getString("age_format", null));

        MaterialSpinner perRow = activity.findViewById(R.id.dashboard_items_per_row);
        // Tapping row 1 of the spinner's list directly stores a tiles count of 2; TestSupport.pick
        // is not used here.
        perRow.getListView().performItemClick(null, 1, 1);
        assertEquals(2, Prefs.getInt("dashboard_tiles_count", 1));

        activity.choosecurrency(null);
        TestSupport.idle();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView currencies = picker.getListView();
        for (int i = 0; i < currencies.getAdapter().getCount(); i++) {
            // The currency is found by its "(EUR)" text, not a fixed position, so the test keeps
            // working if the list is reordered; EUR is stored and the button later shows €.
            if (currencies.getAdapter().getItem(i).toString().contains("(EUR)")) shadowOf(picker).clickOnItem(i);
        }
        assertEquals("EUR", Prefs.getString("code", null));

        Switch autoId = activity.findViewById(R.id.rabbit_auto_id);
        assertTrue(autoId.isChecked());
        // Auto-id starts on when nothing is stored, and one tap stores false.
        autoId.performClick();
        assertFalse(Prefs.getBoolean("rabbit_auto_id", true));

        // A fresh instance must read back every setting made above: auto-id off, standard date
        // format, lbs and euro.
        activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertFalse(((Switch) activity.findViewById(R.id.rabbit_auto_id)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.dob_format_standard)).isChecked());
        assertEquals("lbs", ((Button) activity.findViewById(R.id.weight_btn)).getText().toString());
        assertTrue(((Button) activity.findViewById(R.id.currency_btn)).getText().toString().contains("€"));
    }

    @Test
    public void signOutReturnsToLogin() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Sign-out asks for confirmation first. Confirming clears the current user and starts
        // LoginActivity.
        activity.signOut(null);
        confirmLatestDialog();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
