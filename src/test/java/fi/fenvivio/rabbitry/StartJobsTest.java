package fi.fenvivio.rabbitry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import fi.fenvivio.rabbitry.LocalDB.Notification;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.UserChat.UserChatActivity;

import com.pixplicity.easyprefs.library.Prefs;

import io.paperdb.Paper;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    @Test
    public void notificationSettingsSubscribeAndUnsubscribeTopics() {
        Prefs.putBoolean("shown_notification_screen", true);
        TestSupport.put("notifications/tips", true);
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        TestSupport.idle();
        Switch tips = activity.findViewById(R.id.noti_tips);
        Switch general = activity.findViewById(R.id.noti_general);
        assertTrue(tips.isChecked());
        assertFalse(general.isChecked());

        general.performClick();
        tips.performClick();
        TestSupport.idle();
        assertEquals(true, TestSupport.get("notifications/general").getValue(Boolean.class));
        assertFalse(TestSupport.get("notifications/tips").exists());
    }

    @Test
    public void firstVisitSubscribesEveryTopic() {
        Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        TestSupport.idle();
        for (String topic : new String[]{"breeding", "updates", "videos", "general", "tips", "tasks"}) {
            assertEquals(topic, true, TestSupport.get("notifications/" + topic).getValue(Boolean.class));
        }
        assertTrue(Prefs.getBoolean("shown_notification_screen", false));
    }

    @Test
    public void notificationsListedNewestFirstAndDeleted() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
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

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(1, realm.where(Notification.class).findAll().size());

        activity.deleteAllNotifications(null);
        assertEquals(0, realm.where(Notification.class).findAll().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void premiumOpensUnpaidAndRestoresNothing() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_checked).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.premium_checked).getVisibility());

        activity.restore(null);
        TestSupport.idle();
        assertTrue(TestSupport.dialogText().contains("Nothing to restore"));
        assertNull(Helper.getSubscription());
        assertEquals(10, Helper.getMaxRabbitsAllowed());
    }

    @Test
    public void paidPlanRaisesTheLimits() {
        TestSupport.setPaid();
        assertEquals(50, Helper.getMaxRabbitsAllowed());
        assertEquals(50, Helper.getMaxLogsAllowed());
    }

    @Test
    public void supportChatMessageIsStoredAndListed() {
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
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("apps/android/a1").setValue(app);
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        TestSupport.idle();

        ListView list = activity.findViewById(R.id.apps_list);
        assertEquals("Garden", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/garden", intent.getDataString());
    }

    @Test
    public void rabbitryInformationIsKept() {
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
    }

    @Test
    public void productionSummaryCountsCachedRabbitsForSubscribers() {
        ArrayList<RabbitModel> rabbits = new ArrayList<>();
        int[][] statusGender = {{0, 0}, {0, 1}, {0, 1}, {1, 0}, {9, 2}};
        for (int[] sg : statusGender) {
            RabbitModel rabbit = new RabbitModel("r" + rabbits.size(), "k" + rabbits.size());
            rabbit.setStatus(sg[0]);
            rabbit.setGender(sg[1]);
            rabbits.add(rabbit);
        }
        Paper.book().write("rabbits", rabbits);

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
}
