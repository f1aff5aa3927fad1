/*
 * Robolectric tests for a rabbit's weights, diary notes and pedigrees, reusing the cache, lookup,
 * model and dialog-pick helpers from RabbitsJobsTest. Each test signs in, seeds the Paper list and
 * database nodes, drives the screens, and checks the database through TestSupport. Weight results
 * travel from the add screen back to the history screen through receiveResult, the way an activity
 * result would. The local helpers start the add-weight screen for k1, fire the calendar's listener
 * by reflection, read the chart's first data set and row texts, and answer the note dialog.
 */
package fi.fenvivio.rabbitry;

import static fi.fenvivio.rabbitry.RabbitsJobsTest.cache;
import static fi.fenvivio.rabbitry.RabbitsJobsTest.cached;
import static fi.fenvivio.rabbitry.RabbitsJobsTest.pickFromSearchDialog;
import static fi.fenvivio.rabbitry.RabbitsJobsTest.rabbit;
import static fi.fenvivio.rabbitry.TestSupport.assertPremiumDialogShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.firebase.database.DataSnapshot;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.BreederWeight.AddBreederWeightActivity;
import fi.fenvivio.rabbitry.BreederWeight.AllRabbitsWeightActivity;
import fi.fenvivio.rabbitry.BreederWeight.EachRabbitWeightHistoryActivity;
import fi.fenvivio.rabbitry.Dashboard.DashboardActivity;
import fi.fenvivio.rabbitry.Diary.DiaryListActivity;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Rabbits.RabbitsActivity;
import fi.fenvivio.rabbitry.pedigree.PedigreeListActivity;

import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A rabbit's records through their screens: weights, notes (diary) and pedigrees.
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitsRecordsJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every screen below starts with a signed-in user.
        TestSupport.signIn();
    }

    @Test
    public void weightsListWithGainAndOneRabbitsHistory() {
        cache(rabbit("k1", "R001", 1, 0, 100), rabbit("k2", "R002", 0, 0, 100));
        // Weight keys are timestamps, so k1's entries at 1000 and 2000 order its history.
        TestSupport.put("weights/k1/1000", 2.0);
        TestSupport.put("weights/k1/2000", 2.5);
        TestSupport.put("weights/k2/1500", 3.0);
        AllRabbitsWeightActivity all = Robolectric.buildActivity(AllRabbitsWeightActivity.class).setup().get();
        ListView rows = all.findViewById(R.id.weightListView);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("R001", text(first, R.id.rabbit_id));
        assertEquals("2.50 kg", text(first, R.id.last_weight));
        // The gain compares k1's latest weight with its earlier one: (2.5 - 2.0) / 2.0 = 25.00%,
        // printed with a trailing space.
        assertEquals("25.00% ", text(first, R.id.percentage));
        assertEquals("3.00 kg", text(rows.getAdapter().getView(1, null, rows), R.id.last_weight));

        rows.performItemClick(null, 0, 0);
        EachRabbitWeightHistoryActivity history = Robolectric.buildActivity(EachRabbitWeightHistoryActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.weights);
        assertEquals(2, list.getAdapter().getCount());
        // Point 1 is the later entry (2000 → 2.5), so the chart runs from oldest to newest.
        assertEquals(2.5f, chartValues(history).getValues().get(1).getY(), 0.001);

        list.performItemClick(null, 0, 0);
        // Row 0 is the oldest entry, and confirming removes the 1000 node.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.get("weights/k1/1000").exists());
        assertEquals(1, list.getAdapter().getCount());
        // The list and the chart both drop the deleted point.
        assertEquals(1, chartValues(history).getValues().size());

        // Adding goes through the add-weight screen, whose result joins the history.
        history.addWeight(new RoboMenuItem());
        Intent addIntent = shadowOf(history).getNextStartedActivity();
        AddBreederWeightActivity add = Robolectric.buildActivity(AddBreederWeightActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.rabbitWeight)).setText("2.8");
        add.saveWeight(new RoboMenuItem());
        TestSupport.idle();
        // The add screen's result is handed back to the history, which adds the 2.8 entry to both
        // the list and the chart without reloading.
        shadowOf(history).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2.8f, chartValues(history).getValues().get(1).getY(), 0.001);

        history.deleteHistory(new RoboMenuItem());
        // Clearing the history asks for confirmation, then removes every k1 weight and closes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.get("weights/k1").exists());
        assertTrue(history.isFinishing());
    }

    @Test
    public void addsAWeightInKgOrLbForADate() {
        TestSupport.setPaid();
        cache(rabbit("k1", "R001", 1, 0, 100));
        AddBreederWeightActivity kg = startAddWeight();
        // Month 2 is March, since Calendar months start at zero.
        pickDate(kg.findViewById(R.id.weightDate), 2024, 2, 1);
        ((EditText) kg.findViewById(R.id.rabbitWeight)).setText("3,2");
        kg.saveWeight(new RoboMenuItem());
        TestSupport.idle();
        // The weight key is the chosen day's local midnight in seconds, not milliseconds.
        long seconds = new GregorianCalendar(2024, 2, 1).getTimeInMillis() / 1000;
        assertEquals(Double.valueOf(3.2), TestSupport.get("weights/k1/" + seconds).getValue(Double.class));
        // Besides the dated entry, the save sets the rabbit's current weight in the database and
        // in the Paper cache.
        assertEquals(Double.valueOf(3.2), TestSupport.get("cages/k1/weight").getValue(Double.class));
        assertEquals(3.2, cached("k1").getWeight(), 0.001);
        // The result carries the same seconds value, which the history uses to place the new
        // entry.
        assertEquals(seconds, shadowOf(kg).getResultIntent().getLongExtra("date", 0));
        assertTrue(kg.isFinishing());

        Prefs.putString("weight_unit", "lb");
        AddBreederWeightActivity lb = startAddWeight();
        pickDate(lb.findViewById(R.id.weightDate), 2024, 2, 8);
        ((EditText) lb.findViewById(R.id.lb)).setText("10");
        lb.saveWeight(new RoboMenuItem());
        TestSupport.idle();
        long week = new GregorianCalendar(2024, 2, 8).getTimeInMillis() / 1000;
        assertEquals(4.53592, TestSupport.get("weights/k1/" + week).getValue(Double.class), 0.00001);
        // On the paid plan the earlier entry is kept.
        assertTrue(TestSupport.get("weights/k1/" + seconds).exists());
    }

    @Test
    public void aWeightStoredAsTextLoadsWithTheRabbits() {
        TestSupport.put("cages/k1/id", "R001");
        // The weight is stored as text with a decimal comma.
        TestSupport.put("cages/k1/weight", "2,5");
        Prefs.putBoolean("shown_notification_screen", true);
        Robolectric.buildActivity(DashboardActivity.class).setup();
        TestSupport.idle();
        // Loading the rabbits from the dashboard turns "2,5" into the number 2.5 in the cache.
        assertEquals(2.5, cached("k1").getWeight(), 0.001);
    }

    @Test
    public void freePlanSeesThePremiumDialogAndKeepsOnlyTheLatestWeight() {
        cache(rabbit("k1", "R001", 1, 0, 100));
        TestSupport.put("weights/k1/1000", 2.0);
        AddBreederWeightActivity add = startAddWeight();
        // The dialog appears as soon as the free plan opens the add screen.
        assertPremiumDialogShown();
        ((EditText) add.findViewById(R.id.rabbitWeight)).setText("");
        add.saveWeight(new RoboMenuItem());
        TestSupport.idle();
        // An empty weight is refused, and the screen stays open.
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.rabbitWeight)).setText("2.2");
        add.saveWeight(new RoboMenuItem());
        TestSupport.idle();
        DataSnapshot weights = TestSupport.get("weights/k1");
        // On the free plan the new entry replaces the old one, leaving a single 2.2 child.
        assertFalse(weights.child("1000").exists());
        assertEquals(Double.valueOf(2.2), weights.getChildren().iterator().next().getValue(Double.class));
    }

    @Test
    public void addsEditsAndDeletesANoteOfARabbit() {
        cache(rabbit("k1", "R001", 1, 0, 100));
        RabbitsActivity rabbits = Robolectric.buildActivity(RabbitsActivity.class).setup().get();
        ListView rows = rabbits.findViewById(R.id.cages_listview);
        // The notes shortcut on a rabbit row opens that rabbit's diary.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.shortcut_notes).performClick();
        DiaryListActivity diary = Robolectric.buildActivity(DiaryListActivity.class,
                shadowOf(rabbits).getNextStartedActivity()).setup().get();
        assertEquals("R001", diary.getTitle().toString());

        diary.addNote(new RoboMenuItem());
        answer("Ate well");
        ListView notes = diary.findViewById(R.id.list);
        assertEquals(1, notes.getAdapter().getCount());
        // A note is stored under diary/rabbits/<rabbit key> with a generated key and a "text"
        // field.
        DataSnapshot stored = TestSupport.get("diary/rabbits/k1").getChildren().iterator().next();
        assertEquals("Ate well", stored.child("text").getValue(String.class));

        notes.performItemClick(null, 0, 0);
        answer("Ate very well");
        // Tapping a row edits the same node, so the key stays the same.
        assertEquals("Ate very well", TestSupport.get("diary/rabbits/k1/" + stored.getKey() + "/text").getValue(String.class));
        assertEquals("Ate very well", text(notes.getAdapter().getView(0, null, notes), android.R.id.text2));

        notes.performItemClick(null, 0, 0);
        // The neutral button of the row dialog deletes the note.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.get("diary/rabbits/k1").exists());
        assertEquals(0, notes.getAdapter().getCount());
    }

    @Test
    public void pedigreeIsGeneratedForPaidPlansOpenedCopiedAndDeleted() throws Exception {
        RabbitModel kit = rabbit("k3", "Kit", 1, 0, 60);
        kit.setSire_key("s1");
        kit.setDam_key("d1");
        cache(rabbit("s1", "Sire", 0, 0, 400), rabbit("d1", "Dam", 1, 0, 400), kit);
        PedigreeListActivity activity = Robolectric.buildActivity(PedigreeListActivity.class).setup().get();
        activity.generatePedigree(new RoboMenuItem());
        pickFromSearchDialog("Kit");
        // The free plan is refused after the pick and writes no "pedigree" node.
        assertPremiumDialogShown();
        assertFalse(TestSupport.get("pedigree").exists());

        TestSupport.setPaid();
        activity.generatePedigree(new RoboMenuItem());
        pickFromSearchDialog("Kit");
        TestSupport.idle();
        // The per-rabbit node only holds the key of the printable pedigree, which is read through
        // TestSupport.root.
        String key = TestSupport.get("pedigree/k3/key").getValue(String.class);
        DataSnapshot printable = TestSupport.root("pedigree/" + key);
        assertEquals("Kit", printable.child("name").getValue(String.class));
        // A kit with both parents cached gives a height of 2, for the kit and its parents.
        assertEquals(Integer.valueOf(2), printable.child("height").getValue(Integer.class));
        JSONObject tree = new JSONObject(printable.child("tree").getValue(String.class));
        // Parents come in order: sire at index 0, dam at index 1.
        assertEquals("Sire", tree.getJSONArray("parents").getJSONObject(0).getString("name"));
        assertEquals("Dam", tree.getJSONArray("parents").getJSONObject(1).getString("name"));

        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Kit", text(row, R.id.rabbitName));
        row.findViewById(R.id.open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open shows the link ending in "/pedigree?id=" plus the printable key, and copy puts that
        // same link on the clipboard.
        assertTrue(open.getDataString().endsWith("/pedigree?id=" + key));
        row.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(open.getDataString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row.findViewById(R.id.delete).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.get("pedigree/k3").exists());
        // Deleting removes both the per-rabbit node and the printable one.
        assertFalse(TestSupport.root("pedigree/" + key).exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    private static AddBreederWeightActivity startAddWeight() {
        // The screen always gets k1 from the cache, so callers must cache k1 first or the extra is
        // null.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AddBreederWeightActivity.class)
                .putExtra("rabbit", cached("k1"));
        return Robolectric.buildActivity(AddBreederWeightActivity.class, intent).setup().get();
    }

    /** Picks a day as a tap on the calendar would. */
    static void pickDate(CalendarView calendar, int year, int month, int day) {
        // The listener sits in the CalendarView's private delegate, and calling it directly passes
        // the date the way a tap would; the month is zero-based.
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, year, month, day);
    }

    private static LineDataSet chartValues(EachRabbitWeightHistoryActivity history) {
        // The history chart has one data set, and index 0 is it.
        return (LineDataSet) ((LineChart) history.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into the open note dialog and saves. */
    private static void answer(String note) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save and list refresh finish before the caller asserts.
        TestSupport.idle();
    }
}
