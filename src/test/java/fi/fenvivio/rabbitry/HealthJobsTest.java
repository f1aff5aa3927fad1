/*
 * Exercises the health check, vaccination, pharmacy and cleaning screens under Robolectric, with a
 * signed-in user and two cached rabbits (R1 with key k1, R2 with key k2) written to Paper before
 * each test. Tests open screens through menu and row clicks. Every intent an activity starts is
 * passed through a Parcel before it builds the next activity, so extras must survive marshalling.
 * Assertions cover both the stored values read with TestSupport.get and the text the lists,
 * headers and calendar show. Stored day keys use ddMMyyyy and screens use dd-MM-yyyy, and both are
 * computed once per test instance from the current date.
 */
package fi.fenvivio.rabbitry;

import static fi.fenvivio.rabbitry.TestSupport.childCount;
import static fi.fenvivio.rabbitry.TestSupport.clickMenu;
import static fi.fenvivio.rabbitry.TestSupport.clickRow;
import static fi.fenvivio.rabbitry.TestSupport.confirmLatestDialog;
import static fi.fenvivio.rabbitry.TestSupport.pick;
import static fi.fenvivio.rabbitry.TestSupport.pickInDialog;
import static fi.fenvivio.rabbitry.TestSupport.texts;
import static fi.fenvivio.rabbitry.TestSupport.views;
import static fi.fenvivio.rabbitry.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.GenericTypeIndicator;
import com.jaredrummler.materialspinner.MaterialSpinner;

import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Vaccination.AddEditVaccineActivity;
import fi.fenvivio.rabbitry.Vaccination.AllBreedersVaccineHistoryActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineHistoryActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;
import fi.fenvivio.rabbitry.pharmacy.AddEditPharmacyActivity;
import fi.fenvivio.rabbitry.pharmacy.PharmacyActivity;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The health jobs through their real screens: health checks, vaccinations, the pharmacy and
 * cleaning.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Key for today under which health checks and cleaning are stored.
     */
    private final String day = new SimpleDateFormat("ddMMyyyy").format(new Date());
    private final String shownDay = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    @Before
    public void setUp() {
        // Sets the Android clock to the wall time, so that times read through it agree with the
        // dates the test computes with new Date().
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TestSupport.signIn();
        // Cached rabbits in this order; dialog index 0 picks R1/k1 and index 1 picks R2/k2.
        Paper.book().write("rabbits", new ArrayList<>(Arrays.asList(new RabbitModel("R1", "k1"), new RabbitModel("R2", "k2"))));
    }

    @Test
    public void aHealthCheckIsAddedListedOnTheCalendarAndOpenedToEdit() {
        ActivityController<HealthCheckActivity> list = Robolectric.buildActivity(HealthCheckActivity.class).setup();
        clickMenu(list.get(), R.id.add_check);
        AddEditHealthCheckActivity add = Robolectric.buildActivity(AddEditHealthCheckActivity.class,
                throughParcel(shadowOf(list.get()).getNextStartedActivity())).setup().get();
        add.findViewById(R.id.selectRabbit).performClick();
        // Index 1 selects R2, which is why the check is stored under healthchecks/k2.
        pickInDialog(1);
        ListView checks = add.findViewById(R.id.checklist);
        // Rows 0 and 2 are ticked, giving checks(true, false, true), padded with false to 16
        // entries.
        clickRow(checks, 0);
        clickRow(checks, 2);
        clickMenu(add, R.id.save_item);
        assertTrue(add.isFinishing());
        // The reference list pads the three given values with false up to 16, matching the full 16
        // stored flags.
        assertEquals(checks(true, false, true), storedChecks("healthchecks/k2/" + day + "/checks"));

        list.pause().resume();
        TestSupport.idle();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        // The recycler creates no row views until it is measured and laid out.
        layout(rows);
        assertEquals(1, rows.getChildCount());
        // The row text is the rabbit id, the day, and the score 2/16, meaning two of sixteen
        // checks ticked.
        assertEquals("R2\n" + shownDay + "\n2/16\n", texts(rows.getChildAt(0)));

        // The toggle shows the calendar, which must be laid out before its day cells can be
        // searched.
        clickMenu(list.get(), R.id.toggle_view);
        View calendar = list.get().findViewById(R.id.calendarView);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        layout(calendar);
        assertTrue(hasEventOn(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

        rows.getChildAt(0).performClick();
        AddEditHealthCheckActivity edit = Robolectric.buildActivity(AddEditHealthCheckActivity.class,
                throughParcel(shadowOf(list.get()).getNextStartedActivity())).setup().get();
        // When editing an existing check, the rabbit can no longer be changed.
        assertFalse(edit.findViewById(R.id.selectRabbit).isEnabled());
        ListView editChecks = edit.findViewById(R.id.checklist);
        assertTrue(editChecks.isItemChecked(0) && editChecks.isItemChecked(2) && !editChecks.isItemChecked(1));
        // Unticking row 2 leaves only row 0, so the stored list becomes checks(true).
        clickRow(editChecks, 2);
        clickMenu(edit, R.id.save_item);
        assertEquals(checks(true), storedChecks("healthchecks/k2/" + day + "/checks"));
    }

    @Test
    public void aHealthCheckOfARabbitMissingFromTheCachedRabbitsIsStillListed() {
        // k3 is not among the cached rabbits, so the row shows an empty id line but still shows
        // the day and the score 1/16.
        TestSupport.put("healthchecks/k3/" + day + "/checks", checks(true));
        HealthCheckActivity list = Robolectric.buildActivity(HealthCheckActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        layout(rows);
        assertEquals(1, rows.getChildCount());
        assertEquals("\n" + shownDay + "\n1/16\n", texts(rows.getChildAt(0)));
    }

    @Test
    public void aHealthCheckWithoutARabbitIsNotSaved() {
        AddEditHealthCheckActivity add = Robolectric.buildActivity(AddEditHealthCheckActivity.class,
                new Intent().putExtra("rabbits", Paper.book().read("rabbits", new ArrayList<RabbitModel>()))).setup().get();
        clickRow(add.findViewById(R.id.checklist), 0);
        clickMenu(add, R.id.save_item);
        // Without a rabbit the save is refused: the screen stays open and nothing is stored.
        assertFalse(add.isFinishing());
        assertFalse(TestSupport.get("healthchecks").exists());
    }

    @Test
    public void aVaccinationIsAddedListedUnderItsDayFoundByRabbitIdEditedAndDeleted() {
        // An older vaccination for R2 from three days ago gives the list a second row and a second
        // day group.
        TestSupport.put("vaccination/k2/v2", vaccination(new Date().getTime() - 3 * DAY, "Pasteurella"));
        ActivityController<AllBreedersVaccineHistoryActivity> list = Robolectric.buildActivity(AllBreedersVaccineHistoryActivity.class).setup();
        clickMenu(list.get(), R.id.add_medication);
        // Index 0 attaches the new vaccination to R1, so it is stored under vaccination/k1.
        pickInDialog(0);
        AddEditVaccineActivity add = Robolectric.buildActivity(AddEditVaccineActivity.class,
                throughParcel(shadowOf(list.get()).getNextStartedActivity())).setup().get();
        // A new record has no delete action.
        assertFalse(((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete_item).isVisible());
        ((EditText) add.findViewById(R.id.disease)).setText("Myxomatosis");
        ((EditText) add.findViewById(R.id.drug)).setText("Nobivac");
        ((EditText) add.findViewById(R.id.dose)).setText("1 ml");
        // Method index 3 is stored as the integer 3 and shown with the method_3 string.
        pick(add.findViewById(R.id.methods), 3);
        clickMenu(add, R.id.save_item);
        assertTrue(add.isFinishing());
        DataSnapshot saved = TestSupport.get("vaccination/k1").getChildren().iterator().next();
        assertEquals("Myxomatosis", saved.child("disease").getValue(String.class));
        assertEquals("1 ml", saved.child("dose").getValue(String.class));
        assertEquals(Integer.valueOf(3), saved.child("method").getValue(Integer.class));
        // Saving a rabbit's vaccination also writes "updated/vaccinations"; the litter test checks
        // that this node stays absent there.
        assertTrue(TestSupport.get("updated/vaccinations").exists());

        list.pause().resume();
        TestSupport.idle();
        StickyListHeadersListView rows = list.get().findViewById(R.id.task_listview);
        assertEquals(2, rows.getAdapter().getCount());
        // The header at position 0 is today, so the newest day comes first.
        assertEquals(shownDay + "\n", texts(rows.getAdapter().getHeaderView(0, null, rows)));
        String row = texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(row, row.startsWith("R1\nDisease: Myxomatosis\nDose: 1 ml\nDrug: Nobivac\n") && row.endsWith(add.getString(R.string.method_3) + "\n"));
        SearchView search = (SearchView) ((Toolbar) list.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The lower-case query matches id R2, so the filter ignores case; the test waits on the
        // count because the filter result is not checked at once.
        search.setQuery("r2", false);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Pasteurella"));
        search.setQuery("", false);
        waitFor(() -> rows.getAdapter().getCount() == 2);

        clickRow(rows.getWrappedList(), 0);
        AddEditVaccineActivity edit = Robolectric.buildActivity(AddEditVaccineActivity.class,
                throughParcel(shadowOf(list.get()).getNextStartedActivity())).setup().get();
        assertEquals("Nobivac", ((EditText) edit.findViewById(R.id.drug)).getText().toString());
        ((EditText) edit.findViewById(R.id.dose)).setText("2 ml");
        clickMenu(edit, R.id.save_item);
        assertEquals("2 ml", TestSupport.get("vaccination/k1/" + saved.getKey() + "/dose").getValue(String.class));
        // The edit overwrites the same key, so k1 still has exactly one child.
        assertEquals(1, childCount(TestSupport.get("vaccination/k1")));

        list.pause().resume();
        TestSupport.idle();
        clickRow(rows.getWrappedList(), 0);
        AddEditVaccineActivity delete = Robolectric.buildActivity(AddEditVaccineActivity.class,
                throughParcel(shadowOf(list.get()).getNextStartedActivity())).setup().get();
        clickMenu(delete, R.id.delete_item);
        confirmLatestDialog();
        assertTrue(delete.isFinishing());
        // Deleting the only record under k1 removes the node entirely, leaving only R2's row after
        // the reload.
        assertFalse(TestSupport.get("vaccination/k1").exists());
        list.pause().resume();
        TestSupport.idle();
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void oneRabbitsVaccinationsStayFilteredAfterADownload() {
        TestSupport.put("vaccination/k1/v1", vaccination(new Date().getTime(), "Myxomatosis"));
        TestSupport.put("vaccination/k2/v2", vaccination(new Date().getTime(), "Pasteurella"));
        // Given a "rabbit" extra, the list shows only that rabbit's records and hides the search
        // action.
        AllBreedersVaccineHistoryActivity list = Robolectric.buildActivity(AllBreedersVaccineHistoryActivity.class,
                new Intent().putExtra("rabbit", new RabbitModel("R1", "k1"))).setup().get();
        StickyListHeadersListView rows = list.findViewById(R.id.task_listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Myxomatosis"));
        assertFalse(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());

        clickMenu(list, R.id.add_medication);
        // In this mode, adding skips the rabbit picker and passes k1 with the "vaccination" path
        // straight to the editor.
        ObjectVaccineModel log = shadowOf(list).getNextStartedActivity().getParcelableExtra("log");
        assertEquals("k1", log.getObjectKey());
        assertEquals("vaccination", log.getPath());
    }

    @Test
    public void aLittersVaccinationHistoryListsAndEditsItsOwn() {
        TestSupport.put("littervaccination/L1/v1", vaccination(new Date().getTime(), "Myxomatosis"));
        TestSupport.put("littervaccination/L2/v2", vaccination(new Date().getTime(), "Pasteurella"));
        // path, object_key and object_id select litter L1; its rows begin with the object_id "3",
        // and L2's record is left out.
        ActivityController<ObjectVaccineHistoryActivity> controller = Robolectric.buildActivity(ObjectVaccineHistoryActivity.class, new Intent()
                .putExtra("path", "littervaccination").putExtra("object_key", "L1").putExtra("object_id", "3")).setup();
        ObjectVaccineHistoryActivity history = controller.get();
        StickyListHeadersListView rows = history.findViewById(R.id.task_listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).startsWith("3\nDisease: Myxomatosis"));

        clickRow(rows.getWrappedList(), 0);
        AddEditVaccineActivity edit = Robolectric.buildActivity(AddEditVaccineActivity.class,
                throughParcel(shadowOf(history).getNextStartedActivity())).setup().get();
        ((EditText) edit.findViewById(R.id.drug)).setText("Filavac");
        clickMenu(edit, R.id.save_item);
        assertEquals("Filavac", TestSupport.get("littervaccination/L1/v1/drug").getValue(String.class));
        // Edits under littervaccination leave "updated/vaccinations" unwritten.
        assertFalse(TestSupport.get("updated/vaccinations").exists());
        // Back on the history, it reloads through a layout and shows the edit.
        controller.pause().resume();
        layout(rows);
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Drug: Filavac"));
    }

    @Test
    public void aMedicineIsAddedUnderItsExpiryDayEditedPickedIntoAVaccinationAndMarkedDone() {
        ActivityController<PharmacyActivity> pharmacy = Robolectric.buildActivity(PharmacyActivity.class).setup();
        clickMenu(pharmacy.get(), R.id.add_item);
        AddEditPharmacyActivity add = Robolectric.buildActivity(AddEditPharmacyActivity.class,
                throughParcel(shadowOf(pharmacy.get()).getNextStartedActivity())).setup().get();
        // An empty name is rejected with a field error, and nothing is stored.
        clickMenu(add, R.id.save_item);
        assertNotNull(((EditText) add.findViewById(R.id.name)).getError());
        assertFalse(TestSupport.get("pharmacy").exists());
        ((EditText) add.findViewById(R.id.name)).setText("Ivermectin");
        ((EditText) add.findViewById(R.id.notes)).setText("0.2 ml per kg");
        pick(add.findViewById(R.id.methods), 3);
        clickMenu(add, R.id.save_item);
        assertTrue(add.isFinishing());
        DataSnapshot saved = TestSupport.get("pharmacy").getChildren().iterator().next();
        // Without a picked date, the expiry defaults to today; Helper.removeTime strips the time
        // of day from both values so they compare as days.
        assertEquals(Helper.removeTime(new Date().getTime()), Helper.removeTime(saved.child("expiry_date").getValue(Long.class)));

        pharmacy.pause().resume();
        TestSupport.idle();
        StickyListHeadersListView rows = pharmacy.get().findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // The header combines the expiry_date label, a colon and the day.
        assertEquals(add.getString(R.string.expiry_date) + ":" + shownDay + "\n", texts(rows.getAdapter().getHeaderView(0, null, rows)));
        assertEquals("Ivermectin\n0.2 ml per kg\n", texts(rows.getAdapter().getView(0, null, rows)));

        clickRow(rows.getWrappedList(), 0);
        AddEditPharmacyActivity edit = Robolectric.buildActivity(AddEditPharmacyActivity.class,
                throughParcel(shadowOf(pharmacy.get()).getNextStartedActivity())).setup().get();
        ((EditText) edit.findViewById(R.id.notes)).setText("0.3 ml per kg");
        clickMenu(edit, R.id.save_item);
        assertEquals("0.3 ml per kg", TestSupport.get("pharmacy/" + saved.getKey() + "/notes").getValue(String.class));
        // The edit overwrites the same key, so the pharmacy node still has exactly one child.
        assertEquals(1, childCount(TestSupport.get("pharmacy")));

        ObjectVaccineModel log = new ObjectVaccineModel();
        log.setId("R1");
        log.setObjectKey("k1");
        log.setPath("vaccination");
        log.setDate(new Date().getTime());
        AddEditVaccineActivity vaccine = Robolectric.buildActivity(AddEditVaccineActivity.class, new Intent().putExtra("log", log)).setup().get();
        // chooseMed starts PharmacyActivity for a result; in that mode a row tap finishes it and
        // returns the medicine.
        vaccine.chooseMed(null);
        Intent choose = shadowOf(vaccine).getNextStartedActivityForResult().intent;
        PharmacyActivity chooser = Robolectric.buildActivity(PharmacyActivity.class, choose).setup().get();
        clickRow(((StickyListHeadersListView) chooser.findViewById(R.id.list)).getWrappedList(), 0);
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver results by itself, so the chooser's result is handed back
        // here. It fills drug from the name, dose from the notes and the method index from the
        // method.
        shadowOf(vaccine).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Ivermectin", ((EditText) vaccine.findViewById(R.id.drug)).getText().toString());
        assertEquals("0.3 ml per kg", ((EditText) vaccine.findViewById(R.id.dose)).getText().toString());
        assertEquals(3, ((MaterialSpinner) vaccine.findViewById(R.id.methods)).getSelectedIndex());

        pharmacy.pause().resume();
        TestSupport.idle();
        // Marking the only medicine done and confirming removes the pharmacy node and empties the
        // list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.done).performClick();
        confirmLatestDialog();
        assertFalse(TestSupport.get("pharmacy").exists());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aMedicineExpiringTodayHasTheHeadersOwnColourInAHeaderRecycledFromAnExpiredDay() {
        // m1 expired two days ago and m2 expires today, so header 0 is the expired day and is red.
        TestSupport.put("pharmacy/m1", medicine("Ivermectin", new Date().getTime() - 2 * DAY));
        TestSupport.put("pharmacy/m2", medicine("Fenbendazole", new Date().getTime()));
        PharmacyActivity pharmacy = Robolectric.buildActivity(PharmacyActivity.class).setup().get();
        TestSupport.idle();
        StickyListHeadersListView rows = pharmacy.findViewById(R.id.list);
        View header = rows.getAdapter().getHeaderView(0, null, rows);
        assertEquals(pharmacy.getColor(R.color.red), ((ColorDrawable) header.getBackground()).getColor());
        // The red header is passed back as convertView for today's group; it must be reused and
        // recoloured to primary rather than keep the red.
        assertEquals(header, rows.getAdapter().getHeaderView(1, header, rows));
        assertEquals(pharmacy.getColor(R.color.primary), ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void theMedicineListScrollsWhileItReloadsOnReturn() {
        // Eight medicines expiring on consecutive days, more than the list shows at once, so only
        // some rows get views.
        for (int i = 0; i < 8; i++) TestSupport.put("pharmacy/m" + i, medicine("Medicine " + i, new Date().getTime() + i * DAY));
        ActivityController<PharmacyActivity> pharmacy = Robolectric.buildActivity(PharmacyActivity.class).setup();
        TestSupport.idle();
        StickyListHeadersListView rows = pharmacy.get().findViewById(R.id.list);
        assertTrue(rows.getWrappedList().getChildCount() > 0 && rows.getWrappedList().getChildCount() < 8);

        // Back from the editor, the user scrolls before the reload answers.
        pharmacy.pause().resume();
        // Scrolling a full list height before idling runs while the reload is still pending; after
        // idling, all eight items must still be present.
        rows.getWrappedList().scrollListBy(rows.getHeight());
        TestSupport.idle();
        assertEquals(8, rows.getAdapter().getCount());
    }

    @Test
    public void todaysCleaningIsSavedAndTheLogShowsItWithItsScoreNewestFirst() {
        // An older cleaning with all sixteen checks, stored under a fixed day key, must sort below
        // today's entry.
        TestSupport.put("cleaning/01012024/checks", checks(true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true));
        CleaningActivity cleaning = Robolectric.buildActivity(CleaningActivity.class).setup().get();
        ListView checklist = cleaning.findViewById(R.id.checklist);
        clickRow(checklist, 1);
        clickRow(checklist, 4);
        clickMenu(cleaning, R.id.save_item);
        // Rows 1 and 4 ticked give false, true, false, false, true, then false up to 16.
        assertEquals(checks(false, true, false, false, true), storedChecks("cleaning/" + day + "/checks"));

        ListView log = cleaning.findViewById(R.id.list);
        assertEquals(2, log.getAdapter().getCount());
        // Today's entry comes first; ".*" accepts whatever follows the day on the first line, and
        // the second line is the score.
        assertTrue(texts(log.getAdapter().getView(0, null, log)).matches(shownDay + " .*\n2/16\n"));
        assertTrue(texts(log.getAdapter().getView(1, null, log)).matches("01-01-2024 .*\n16/16\n"));

        // A fresh screen reloads today's saved checks into its checklist.
        ListView reopened = Robolectric.buildActivity(CleaningActivity.class).setup().get().findViewById(R.id.checklist);
        TestSupport.idle();
        assertTrue(reopened.isItemChecked(1) && reopened.isItemChecked(4) && !reopened.isItemChecked(0));
    }

    /**
     * Raw vaccination node with an empty dose and drug and method 0; only the date and disease
     * vary.
     */
    static Map<String, Object> vaccination(long date, String disease) {
        Map<String, Object> vaccination = new HashMap<>();
        vaccination.put("date", date);
        vaccination.put("disease", disease);
        vaccination.put("dose", "");
        vaccination.put("drug", "");
        vaccination.put("method", 0);
        return vaccination;
    }

    private static Map<String, Object> medicine(String name, long expiryDate) {
        Map<String, Object> medicine = new HashMap<>();
        medicine.put("name", name);
        medicine.put("notes", "");
        medicine.put("expiry_date", expiryDate);
        medicine.put("method", 0);
        return medicine;
    }

    /** The first values given, then false up to 16. */
    private static List<Boolean> checks(Boolean... first) {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before padding; more than
        // 16 values are kept as given, without trimming.
        List<Boolean> all = new ArrayList<>(Arrays.asList(first));
        while (all.size() < 16) all.add(false);
        return all;
    }

    private static List<Boolean> storedChecks(String path) {
        // The anonymous GenericTypeIndicator subclass keeps the generic type, so the stored value
        // reads back as List<Boolean>.
        return TestSupport.get(path).getValue(new GenericTypeIndicator<List<Boolean>>() {
        });
    }

    /** A day cell of the calendar's shown month with that number and an event icon. */
    private static boolean hasEventOn(View calendar, int dayOfMonth) {
        for (TextView label : views(calendar, TextView.class)) {
            // Only day labels whose text is exactly that number are checked; other TextViews are
            // skipped.
            if (label.getId() != com.applandeo.materialcalendarview.R.id.dayLabel || !label.getText().toString().equals(String.valueOf(dayOfMonth))) continue;
            // The icon sits in the same cell as the label, and a non-null drawable means the day
            // has an event.
            ImageView icon = ((View) label.getParent()).findViewById(com.applandeo.materialcalendarview.R.id.dayIcon);
            if (icon.getDrawable() != null) return true;
        }
        return false;
    }

    /** The intent as another process gets it: marshalled through a Parcel. */
    private static Intent throughParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy is read from the first byte written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the test's class loader, the app's Parcelable extras could not be read back from
        // the copy.
        copy.setExtrasClassLoader(HealthJobsTest.class.getClassLoader());
        return copy;
    }

    private static void layout(View view) {
        // Forces an exact 480 × 800 layout, then runs the main looper for 100 ms so posted layout
        // and adapter work completes.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
