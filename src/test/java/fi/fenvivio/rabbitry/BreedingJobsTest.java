package fi.fenvivio.rabbitry;

import static fi.fenvivio.rabbitry.TestSupport.assertPremiumDialogShown;
import static fi.fenvivio.rabbitry.TestSupport.childCount;
import static fi.fenvivio.rabbitry.TestSupport.clickMenu;
import static fi.fenvivio.rabbitry.TestSupport.clickRow;
import static fi.fenvivio.rabbitry.TestSupport.confirmLatestDialog;
import static fi.fenvivio.rabbitry.TestSupport.pick;
import static fi.fenvivio.rabbitry.TestSupport.pickInDialog;
import static fi.fenvivio.rabbitry.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.BreedingAndLitters.BreederLitterActivity;
import fi.fenvivio.rabbitry.BreedingAndLitters.LitterWeightHistoryActivity;
import fi.fenvivio.rabbitry.BreedingAndLitters.LogsActivity;
import fi.fenvivio.rabbitry.Dashboard.BreedingLogsEvents;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Vaccination.AddEditVaccineActivity;
import fi.fenvivio.rabbitry.Vaccination.AllBreedersVaccineHistoryActivity;
import fi.fenvivio.rabbitry.Vaccination.LitterVaccineSettingsActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineHistoryActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;
import fi.fenvivio.rabbitry.models.DoeLog;

import io.paperdb.Paper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The breeding jobs through the real screens: the logs list, adding/editing a log, unsuccessful
 * matings, the kits of a litter and the litter weights.
 */
@RunWith(RobolectricTestRunner.class)
public class BreedingJobsTest {

    @Before
    public void setUp() {
        TestSupport.signIn();
        Paper.book().write("rabbits", new ArrayList<>(Arrays.asList(
                rabbit("d1", "D1", 1), rabbit("d2", "D2", 1), rabbit("b1", "B1", 0))));
    }

    private static RabbitModel rabbit(String key, String id, int gender) {
        RabbitModel rabbit = new RabbitModel(id, key);
        rabbit.setGender(gender);
        rabbit.setFront_image(-1);
        return rabbit;
    }

    private static Map<String, Object> log(String buck, long bred, int no) {
        Map<String, Object> log = new HashMap<>();
        log.put("bred_date", bred);
        log.put("no", no);
        log.put("code", "C");
        log.put("buck", new HashMap<>(Map.of("key", buck)));
        return log;
    }

    private static String firstKey(ListView list) {
        return ((DoeLog) list.getAdapter().getItem(0)).getKey();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LogsActivity openLogs() {
        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    // Job 1: the logs are downloaded from users/<uid>/logs/, cached and listed newest bred first.
    @Test
    public void logsListDownloadsAndCachesTheLogs() {
        TestSupport.put("logs/d1/L1", log("b1", 1000, 1));
        TestSupport.put("logs/d2/L2", log("b1", 2000, 4));

        LogsActivity activity = openLogs();

        ListView list = activity.findViewById(R.id.logs_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("L2", firstKey(list));
        ArrayList<DoeLog> cached = Paper.book().read("logs");
        assertEquals(2, cached.size());
        assertTrue(TestSupport.get("updated/logs").exists());
    }

    // A logs cache this version cannot read (left by another version) is dropped and the logs are
    // downloaded into the list on screen.
    @Test
    public void unreadableLogsCacheIsDownloadedAgain() throws Exception {
        TestSupport.put("logs/d1/L1", log("b1", 1000, 1));
        File cache = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "io.paperdb/logs.pt");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[]{1, 2, 3});

        LogsActivity activity = openLogs();

        ListView list = activity.findViewById(R.id.logs_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, Paper.book().<ArrayList<DoeLog>>read("logs").size());
    }

    // Filter by rabbit, search by litter number, clear, and sort by litter number both ways.
    @Test
    public void logsListFiltersSearchesAndSorts() {
        TestSupport.put("logs/d1/L1", log("b1", 1000, 1));
        TestSupport.put("logs/d2/L2", log("b1", 2000, 4));
        TestSupport.put("logs/d1/L3", log("b1", 3000, 2));
        LogsActivity activity = openLogs();
        ListView list = activity.findViewById(R.id.logs_listview);

        activity.breederSearch(null);
        pickInDialog(0);
        pickInDialog(1); // D2
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("L2", firstKey(list));

        activity.breederSearch(null);
        pickInDialog(1);
        pickInDialog(2); // the oldest log, litter no 1
        waitFor(() -> list.getAdapter().getCount() == 1 && firstKey(list).equals("L1"));

        activity.clearRabbit(null);
        waitFor(() -> list.getAdapter().getCount() == 3);
        activity.filterLogs(null);
        pickInDialog(5); // litter no, descending
        assertEquals("L2", firstKey(list));
        activity.ascDescReorder(null);
        assertEquals("L1", firstKey(list));
    }

    // A log kept without a buck is counted for its doe when she is picked in the rabbits spinner.
    @Test
    public void logWithoutABuckIsCountedForItsDoe() {
        TestSupport.setPaid();
        Map<String, Object> noBuck = log("b1", 1000, 1);
        noBuck.remove("buck");
        TestSupport.put("logs/d1/L1", noBuck);
        TestSupport.put("logs/d2/L2", log("b1", 2000, 4));
        LogsActivity activity = openLogs();
        ListView list = activity.findViewById(R.id.logs_listview);

        pick(activity.findViewById(R.id.rabbits), "D1");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("L1", firstKey(list));
        assertEquals("1", text(activity, R.id.matings));
    }

    // The free plan allows 2 logs: the add button opens the form below that, the premium dialog at it.
    @Test
    public void addLogStopsAtThePlanLimit() {
        TestSupport.put("logs/d1/L1", log("b1", 1000, 1));
        LogsActivity activity = openLogs();
        activity.addLog(null);
        assertEquals(BreederLitterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Another device adds a log and stamps updated/logs later than this device's download.
        TestSupport.put("logs/d2/L2", log("b1", 2000, 1));
        TestSupport.put("updated/logs", System.currentTimeMillis() + 60000);
        activity = openLogs();
        activity.addLog(null);
        assertPremiumDialogShown();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statisticsNeedASubscription() {
        TestSupport.put("logs/d1/L1", log("b1", 1000, 1));
        TestSupport.put("logs/d2/L2", log("b1", 2000, 1));
        assertEquals("-", text(openLogs(), R.id.matings));

        TestSupport.setPaid();
        assertEquals("2", text(openLogs(), R.id.matings));
    }

    private static DoeLog savedLog(long kindled) {
        DoeLog log = new DoeLog();
        log.setKey("L1");
        log.setDoe_key("d1");
        log.setBuck_key("b1");
        log.setBred_date(1000);
        log.setKindled_date(kindled);
        log.setNo(2);
        log.setCode("D1");
        TestSupport.put("logs/d1/L1", log.getMap());
        TestSupport.put("cages/d1/logs/L1", true);
        TestSupport.put("cages/b1/logs/L1", true);
        Paper.book().write("logs", new ArrayList<>(Arrays.asList(log)));
        return log;
    }

    private static BreederLitterActivity openForm(DoeLog log) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BreederLitterActivity.class);
        if (log != null) intent.putExtra("doe_log", log).putExtra("edit", true);
        BreederLitterActivity activity = Robolectric.buildActivity(BreederLitterActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Picks the doe and buck from the search dialogs and the bred date from the date picker. */
    private static long fillParentsAndBredDate(Activity activity) {
        activity.findViewById(R.id.selectedDoe).performClick();
        pickInDialog(0); // D1 (the does are D1, D2)
        activity.findViewById(R.id.selectedBuck).performClick();
        pickInDialog(0); // B1
        activity.findViewById(R.id.bred_date_cal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return new GregorianCalendar(2024, 0, 10).getTimeInMillis();
    }

    private static long plusDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }

    private static DataSnapshot onlyChild(DataSnapshot snapshot) {
        assertEquals(1, childCount(snapshot));
        return snapshot.getChildren().iterator().next();
    }

    // Job 2: a new log with its parents, dates (filled from the settings' offsets) and counters.
    @Test
    public void addBreedingLogSavesItForTheDoeAndFlagsBothParents() {
        TestSupport.setPaid();
        Prefs.putString("nestboxdays", "20"); // as the settings screen stores it
        BreederLitterActivity activity = openForm(null);

        long bred = fillParentsAndBredDate(activity);
        assertEquals("1", text(activity, R.id.litter_no));
        assertEquals(Helper.timestampToString(plusDays(bred, 12)), text(activity, R.id.tested_date_cal));
        ((ElegantNumberButton) activity.findViewById(R.id.alive_1st_week)).setNumber("5");
        assertTrue(clickMenu(activity, R.id.log_add));

        DataSnapshot log = onlyChild(TestSupport.get("logs/d1"));
        assertEquals(bred, (long) log.child("bred_date").getValue(Long.class));
        assertEquals(plusDays(bred, 20), (long) log.child("nestbox_date").getValue(Long.class));
        assertEquals(5, (int) log.child("alive").getValue(Integer.class));
        assertEquals(1, (int) log.child("no").getValue(Integer.class));
        assertEquals("b1", log.child("buck/key").getValue(String.class));
        assertEquals(true, TestSupport.get("cages/d1/logs/" + log.getKey()).getValue(Boolean.class));
        assertEquals(true, TestSupport.get("cages/b1/logs/" + log.getKey()).getValue(Boolean.class));
        assertEquals(1, Paper.book().<ArrayList<DoeLog>>read("logs").size());
        // The server's logs stamp follows the save, so other devices download the new log.
        assertEquals(Long.valueOf(Prefs.getLong("logs_last_updated", 0)), TestSupport.get("updated/logs").getValue(Long.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedLogKeepsItsKeyAndFeedingTimeAndADeletedOneLeavesNoTrace() {
        TestSupport.setPaid();
        DoeLog saved = savedLog(0);
        // The logs list's water button, then its row opens the form.
        LogsActivity logs = openLogs();
        ListView list = logs.findViewById(R.id.logs_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.feed_water).performClick();
        TestSupport.idle();
        long water = TestSupport.get("logs/d1/L1/water").getValue(Long.class);
        clickRow(list, 0);
        BreederLitterActivity activity = Robolectric.buildActivity(BreederLitterActivity.class, shadowOf(logs).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        ((TextView) activity.findViewById(R.id.notes)).setText("late");
        assertTrue(clickMenu(activity, R.id.log_add_edit));
        assertEquals("late", TestSupport.get("logs/d1/L1/notes").getValue(String.class));
        assertEquals(1000L, (long) TestSupport.get("logs/d1/L1/bred_date").getValue(Long.class));
        assertEquals(water, (long) TestSupport.get("logs/d1/L1/water").getValue(Long.class));
        assertEquals(Long.valueOf(Prefs.getLong("logs_last_updated", 0)), TestSupport.get("updated/logs").getValue(Long.class));
        assertTrue(activity.isFinishing());

        activity = openForm(saved);
        assertTrue(clickMenu(activity, R.id.log_delete_log));
        confirmLatestDialog();
        assertFalse(TestSupport.get("logs/d1/L1").exists());
        assertFalse(TestSupport.get("cages/d1/logs/L1").exists());
        assertFalse(TestSupport.get("cages/b1/logs/L1").exists());
        assertTrue(Paper.book().<ArrayList<DoeLog>>read("logs").isEmpty());
    }

    @Test
    public void emptyLitterNumberIsRefused() {
        BreederLitterActivity activity = openForm(null);
        fillParentsAndBredDate(activity);
        ((TextView) activity.findViewById(R.id.litter_no)).setText("");
        assertTrue(clickMenu(activity, R.id.log_add));
        assertEquals("Enter value", ((EditText) activity.findViewById(R.id.litter_no)).getError().toString());
        assertFalse(TestSupport.get("logs").exists());
        assertFalse(activity.isFinishing());
    }

    // Job 3: an unsuccessful mating replaces the log with exactly {key, bred_time, no} under each parent.
    @Test
    public void markingALogUnsuccessfulKeepsTheMatingForBothParents() {
        TestSupport.setPaid();
        BreederLitterActivity activity = openForm(savedLog(0));
        assertTrue(clickMenu(activity, R.id.log_flat_logs));
        confirmLatestDialog();

        DataSnapshot doeSide = TestSupport.get("error_mating/d1/L1");
        assertEquals(3, childCount(doeSide));
        assertEquals("b1", doeSide.child("key").getValue(String.class));
        assertEquals(1000L, (long) doeSide.child("bred_time").getValue(Long.class));
        assertEquals(2, (int) doeSide.child("no").getValue(Integer.class));
        assertEquals("d1", TestSupport.get("error_mating/b1/L1/key").getValue(String.class));
        assertFalse(TestSupport.get("logs/d1/L1").exists());
        assertFalse(TestSupport.get("cages/b1/logs/L1").exists());
        assertEquals(Long.valueOf(Prefs.getLong("logs_last_updated", 0)), TestSupport.get("updated/logs").getValue(Long.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markingUnsuccessfulNeedsASubscription() {
        BreederLitterActivity activity = openForm(savedLog(0));
        assertTrue(clickMenu(activity, R.id.log_flat_logs));
        confirmLatestDialog();
        assertFalse(TestSupport.get("error_mating").exists());
        assertTrue(TestSupport.get("logs/d1/L1").exists());
    }

    // Job 3: the list shows each rabbit with its count; its history lists, deletes one, deletes all.
    @Test
    public void unsuccessfulMatingsListHistoryAndDeletes() {
        TestSupport.put("error_mating/d1/L1", new HashMap<>(Map.of("key", "b1", "bred_time", 1000L, "no", 2)));
        TestSupport.put("error_mating/d1/L2", new HashMap<>(Map.of("key", "b1", "bred_time", 5000L, "no", 3)));
        ErrorMatingActivity list = Robolectric.buildActivity(ErrorMatingActivity.class).setup().get();
        TestSupport.idle();
        ListView rows = list.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("D1", ((TextView) row.findViewById(R.id.rabbit_id)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.count)).getText().toString());

        clickRow(rows, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        ErrorMatingsHistoryActivity history = Robolectric.buildActivity(ErrorMatingsHistoryActivity.class, open).setup().get();
        ListView matings = history.findViewById(R.id.tricksListView);
        assertEquals(2, matings.getAdapter().getCount());
        View newest = matings.getAdapter().getView(0, null, matings);
        assertEquals("B1", ((TextView) newest.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) newest.findViewById(android.R.id.text2)).getText().toString().startsWith("3 - "));

        clickRow(matings, 0);
        confirmLatestDialog();
        assertFalse(TestSupport.get("error_mating/d1/L2").exists());
        assertEquals(1, matings.getAdapter().getCount());

        history.deleteAllTricks(null);
        confirmLatestDialog();
        assertFalse(TestSupport.get("error_mating/d1").exists());
        assertTrue(history.isFinishing());
    }

    private static BreederLitterActivity openKits(DoeLog log) {
        BreederLitterActivity activity = openForm(log);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.idle();
        return activity;
    }

    // Job 4: a kit joins a kindled litter with the litter's code, number and letter, with the vaccine
    // task the settings screen asks for; it is weaned and un-weaned on the rabbit's weaned field.
    @Test
    public void litterKitsAreAddedWithVaccineTasksAndWeaned() {
        TestSupport.setPaid();
        Activity settings = Robolectric.buildActivity(LitterVaccineSettingsActivity.class).setup().get();
        settings.findViewById(R.id.allow_firstvaccine).performClick();
        long kindled = new GregorianCalendar(2024, 0, 1).getTimeInMillis();
        TestSupport.put("littervaccination/L1/v1", HealthJobsTest.vaccination(kindled, "Myxomatosis"));
        BreederLitterActivity activity = openKits(savedLog(kindled));

        assertTrue(clickMenu(activity, R.id.add_litter_kit));
        String kit = onlyChild(TestSupport.get("litterkits/L1")).getKey();
        assertEquals("D12A", TestSupport.get("cages/" + kit + "/id").getValue(String.class));
        assertEquals(kindled, (long) TestSupport.get("cages/" + kit + "/dob").getValue(Long.class));
        DataSnapshot task = onlyChild(TestSupport.get("tasks/2024-01-29"));
        assertEquals("First Vaccine", task.child("details").getValue(String.class));
        assertEquals(kit, task.child("rabbit_key").getValue(String.class));
        // The kit's copy of the litter's vaccination, edited from the vaccination list, stays the kit's.
        AllBreedersVaccineHistoryActivity vaccinations = Robolectric.buildActivity(AllBreedersVaccineHistoryActivity.class).setup().get();
        TestSupport.idle();
        clickRow(((StickyListHeadersListView) vaccinations.findViewById(R.id.task_listview)).getWrappedList(), 0);
        AddEditVaccineActivity edit = Robolectric.buildActivity(AddEditVaccineActivity.class, shadowOf(vaccinations).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.drug)).setText("Filavac");
        clickMenu(edit, R.id.save_item);
        assertEquals("Filavac", TestSupport.get("vaccination/" + kit + "/v1/drug").getValue(String.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView kits = activity.findViewById(R.id.kits_lv);
        assertEquals(1, kits.getAdapter().getCount());

        kits.getAdapter().getView(0, null, kits).findViewById(R.id.wean_btn).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.get("cages/" + kit + "/weaned").getValue(Long.class) > 0);
        assertEquals(1, childCount(TestSupport.get("events/wean")));
        kits.getAdapter().getView(0, null, kits).findViewById(R.id.unwean_btn).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.get("cages/" + kit + "/weaned").exists());
    }

    // Free plan: no automatic vaccine tasks, no weaning, and no kit past the rabbit limit;
    // a litter without a kindled date takes no kits.
    @Test
    public void litterKitRulesAndFreePlanGates() {
        Activity settings = Robolectric.buildActivity(LitterVaccineSettingsActivity.class).setup().get();
        Switch first = settings.findViewById(R.id.allow_firstvaccine);
        first.performClick();
        assertPremiumDialogShown();
        assertFalse(first.isChecked());

        BreederLitterActivity activity = openKits(savedLog(0));
        assertTrue(clickMenu(activity, R.id.add_litter_kit));
        assertFalse(TestSupport.get("litterkits").exists());

        activity = openKits(savedLog(1000));
        assertTrue(clickMenu(activity, R.id.add_litter_kit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView kits = activity.findViewById(R.id.kits_lv);
        kits.getAdapter().getView(0, null, kits).findViewById(R.id.wean_btn).performClick();
        TestSupport.idle();
        assertPremiumDialogShown();
        assertFalse(TestSupport.get("events").exists());

        ArrayList<RabbitModel> full = new ArrayList<>();
        for (int i = 0; i < 10; i++) full.add(rabbit("r" + i, "R" + i, 1));
        Paper.book().write("rabbits", full);
        activity = openKits(savedLog(1000));
        assertTrue(clickMenu(activity, R.id.add_litter_kit));
        assertPremiumDialogShown();
        assertEquals(1, childCount(TestSupport.get("litterkits/L1")));
    }

    // Job 5: a litter weight is recorded on the log and in its history; the history screen charts
    // and lists the weights, deletes one, then all.
    @Test
    public void litterWeightsAreRecordedChartedAndDeleted() {
        TestSupport.setPaid();
        TestSupport.put("litter_weights/L1/1700000000", 2.0);
        BreederLitterActivity activity = openForm(savedLog(1000));
        activity.findViewById(R.id.addLitterWeight_btn).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) shadowOf(dialog).getView()).setText("1,5");
        confirmLatestDialog();
        assertEquals(1.5, TestSupport.get("logs/d1/L1/weight").getValue(Double.class), 0.001);
        assertEquals(2, childCount(TestSupport.get("litter_weights/L1")));

        activity.findViewById(R.id.viewlitterweighthistory_rv).performClick();
        TestSupport.idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        LitterWeightHistoryActivity history = Robolectric.buildActivity(LitterWeightHistoryActivity.class, open).setup().get();
        ListView weights = history.findViewById(R.id.weights);
        assertEquals(2, weights.getAdapter().getCount());
        LineChart chart = history.findViewById(R.id.chart);
        assertEquals(2, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().size());

        clickRow(weights, 0);
        confirmLatestDialog();
        assertEquals(1, childCount(TestSupport.get("litter_weights/L1")));
        assertEquals(1, weights.getAdapter().getCount());

        history.deleteHistory(null);
        confirmLatestDialog();
        assertFalse(TestSupport.get("litter_weights/L1").exists());
        assertTrue(history.isFinishing());

        // Opened without a weight history, the screen shows an empty list.
        history = Robolectric.buildActivity(LitterWeightHistoryActivity.class).setup().get();
        assertEquals(0, ((ListView) history.findViewById(R.id.weights)).getAdapter().getCount());
    }

    @Test
    public void litterWeightNeedsASubscription() {
        BreederLitterActivity activity = openForm(savedLog(1000));
        activity.findViewById(R.id.addLitterWeight_btn).performClick();
        assertPremiumDialogShown();
    }

    // The litter's vaccinations open the vaccine screens on littervaccination/<log key>.
    @Test
    public void litterVaccinationOpensTheVaccineScreensForTheLitter() {
        BreederLitterActivity activity = openForm(savedLog(1000));
        activity.findViewById(R.id.addLitterVaccine_btn).performClick();
        assertPremiumDialogShown();

        TestSupport.setPaid();
        activity = openForm(savedLog(1000));
        activity.findViewById(R.id.viewlittervaciinehistory_rv).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectVaccineHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("littervaccination", history.getStringExtra("path"));
        assertEquals("L1", history.getStringExtra("object_key"));
        assertEquals("2", history.getStringExtra("object_id"));

        activity.findViewById(R.id.addLitterVaccine_btn).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditVaccineActivity.class.getName(), add.getComponent().getClassName());
        ObjectVaccineModel model = add.getParcelableExtra("log");
        assertEquals("littervaccination", model.getPath());
        assertEquals("L1", model.getObjectKey());
    }

    // The upcoming-events screen has no menu of its own: LogsActivity's menu handlers would not resolve.
    @Test
    public void breedingLogsEventsOpens() {
        Activity events = Robolectric.buildActivity(BreedingLogsEvents.class).setup().get();
        TestSupport.idle();
        assertEquals(events.getString(R.string.breeding), events.getTitle().toString());
    }
}
