/*
 * Robolectric tests that drive each daily-job screen through its activity lifecycle, menus and
 * dialogs, then check both the views' adapters and the database nodes the screens read and write,
 * plus Realm for chore history. Before every test, setUpDay syncs the framework clock, signs in,
 * stores two rabbits and sets the currency, so later assertions can expect rabbits R1 and R2 under
 * keys k1 and k2 and amounts in euros. Subscription gates are checked by running a step unpaid,
 * expecting the premium dialog and no write, then calling TestSupport.setPaid and repeating it.
 * Several tests pause and resume twice in a row to check that overlapping reads do not list a row
 * twice.
 */
package fi.fenvivio.rabbitry;

import static fi.fenvivio.rabbitry.TestSupport.assertPremiumDialogShown;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.MeatProduction.AddEditMeatActivity;
import fi.fenvivio.rabbitry.MeatProduction.MeatActivity;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.chores.ChoresActivity;
import fi.fenvivio.rabbitry.chores.Objects.ChoreHistory;

import io.paperdb.Paper;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The daily work and money jobs, each through its real screens: chores, events, expenses, meat,
 * shows, tricks and videos (tasks: DailyTasksTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyJobsTest {
    /**
     * Formatted as yyyy/MM/dd, the same path segments the screens use for the current day, so
     * appending it to "expanses/" or "meat/" reaches the node where today's saves land.
     */
    private final String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

    @Before
    public void setUp() {
        // setUp only delegates, so the same fixture can be built from a static context without an
        // instance of this class.
        setUpDay();
    }

    /** Synced clocks, a signed-in account with rabbits R1 (k1) and R2 (k2), and euros. */
    static void setUpDay() {
        // The framework's clock (DateUtils.isToday, CalendarView) tells the same day as the app's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TestSupport.signIn();
        // R1 has key k1 and R2 has key k2; tests pick rabbits by name but then look for data under
        // the key, for example shows/k2 and tricks/k1, and events stored with rabbit_key "k2" are
        // found by searching "R2".
        Paper.book().write("rabbits", new ArrayList<>(Arrays.asList(new RabbitModel("R1", "k1"), new RabbitModel("R2", "k2"))));
        // The EUR code is why amounts are asserted with a euro sign, such as "€40.00" and
        // "€12.50".
        Prefs.putString("code", "EUR");
    }

    @Test
    public void choresAreAddedSteppedFinishedResetAndDeletedAndSavingTheDayNeedsASubscription() {
        ChoresActivity chores = Robolectric.buildActivity(ChoresActivity.class).setup().get();
        // The edit_list item opens the add form; the first EditText takes the step count (2 here)
        // and the second the chore text, the same count and content values the next test passes
        // straight to onResult.
        clickMenu(chores, R.id.edit_list);
        Dialog form = ShadowDialog.getLatestDialog();
        List<EditText> fields = views(form.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("2");
        fields.get(1).setText("Fill water bowls");
        ((android.app.AlertDialog) form).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the list adapter is read.
        TestSupport.idle();

        ListView list = chores.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so each later read shows the
        // chore's current state rather than a cached view.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("Fill water bowls"));
        // Pressing the row's second button moves the stepper's middle text to 1, one step out of
        // the count of 2.
        views(row, Button.class).get(1).performClick();
        assertEquals("1", stepperNumber(list));

        // Menu item 0 takes the stepper to 2, the full count, and only then is the save item
        // expected to be visible on the toolbar.
        rowMenu(list, 0);
        assertEquals("2", stepperNumber(list));
        Toolbar toolbar = chores.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.save).isVisible());

        // Without a subscription, saving the day shows the premium dialog and writes nothing, so
        // Realm still holds no ChoreHistory.
        clickMenu(chores, R.id.save);
        assertPremiumDialogShown();
        assertEquals(0, Realm.getDefaultInstance().where(ChoreHistory.class).findAll().size());

        // Menu item 1 resets the stepper to 0 and item 2 removes the chore, leaving the list
        // empty.
        rowMenu(list, 1);
        assertEquals("0", stepperNumber(list));
        rowMenu(list, 2);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void savingTheDayWithASubscriptionLocksTheSteppersUntilAChoreIsAdded() {
        // Paid before the activity is built, so the screen starts out as a subscriber's.
        TestSupport.setPaid();
        ChoresActivity chores = Robolectric.buildActivity(ChoresActivity.class).setup().get();
        // Calls onResult with the "form" tag and the positive button directly, the same path the
        // dialog's submit takes, adding a chore with a count of 1 without opening the form.
        chores.onResult("form", Dialog.BUTTON_POSITIVE, bundle("count", "1", "content", "Sweep"));
        ListView list = chores.findViewById(R.id.list);
        // Menu item 0, the one that took the first test's stepper to its full count, completes
        // this chore before saving.
        rowMenu(list, 0);

        // With a subscription the save writes one ChoreHistory row and hides the first row's
        // stepper, locking the day.
        clickMenu(chores, R.id.save);
        assertEquals(1, Realm.getDefaultInstance().where(ChoreHistory.class).findAll().size());
        View stepper = list.getAdapter().getView(0, null, list).findViewById(R.id.stepper);
        assertEquals(View.INVISIBLE, stepper.getVisibility());

        // Adding another chore (count 3) removes the saved history row and shows the stepper
        // again.
        chores.onResult("form", Dialog.BUTTON_POSITIVE, bundle("count", "3", "content", "Feed"));
        assertEquals(0, Realm.getDefaultInstance().where(ChoreHistory.class).findAll().size());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.stepper).getVisibility());
    }

    @Test
    public void eventsAreListedNewestFirstSearchedByRabbitIdAndDeleted() {
        // Events carry a time, a type and a rabbit key; the expected order is by time descending:
        // e2 (3000), e3 (2000), e1 (1000), e4 (500).
        TestSupport.put("events/feeding/e1", event(1000, 1, "k1"));
        TestSupport.put("events/feeding/e2", event(3000, 2, "k2"));
        TestSupport.put("events/feeding/e3", event(2000, 0, "k1"));
        // A null rabbit key leaves rabbit_key out; with to=1 and no=3 the row reads "Litter 3".
        Map<String, Object> litter = event(500, 2, null);
        litter.put("to", 1);
        litter.put("no", 3);
        TestSupport.put("events/feeding/e4", litter);

        // The "type" extra selects the events/feeding node written above.
        ActivityController<EventsActivity> screen = Robolectric.buildActivity(EventsActivity.class,
                new Intent().putExtra("type", "feeding")).setup();
        EventsActivity events = screen.get();
        ListView list = events.findViewById(R.id.list);
        assertEquals(Arrays.asList("e2", "e3", "e1", "e4"), eventKeys(list));
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("Litter 3"));
        // Two quick resumes, both reads in flight, list each event once.
        screen.pause().resume().pause().resume();
        // Each resume starts a read; after both finish the list must still hold the four events
        // once each, in the same order.
        TestSupport.idle();
        assertEquals(Arrays.asList("e2", "e3", "e1", "e4"), eventKeys(list));

        ((SearchView) events.findViewById(R.id.search)).setQuery("R2", true);
        // The "R2" query matches e2 through its rabbit_key k2; the filter may finish later, so
        // waitFor polls until one row remains.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("e2"), eventKeys(list));

        // Clicking the row and confirming deletes e2 from the database and from the filtered list,
        // while events.data, the unfiltered list, keeps the other three.
        clickRow(list, 0);
        confirmLatestDialog();
        assertFalse(TestSupport.get("events/feeding/e2").exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(3, events.data.size());
    }

    @Test
    public void eventsListKeepsOnlyTheNewestHundred() {
        // The loop runs for i from 0 to 100, writing 101 events timed 1000 to 1100, one more than
        // the list keeps.
        for (int i = 0; i <= 100; i++) TestSupport.put("events/grooming/e" + i, event(1000 + i, 4, "k1"));

        EventsActivity events = Robolectric.buildActivity(EventsActivity.class,
                new Intent().putExtra("type", "grooming")).setup().get();
        List<String> keys = eventKeys(events.findViewById(R.id.list));
        // Only 100 are listed: e100, with the largest time, heads the list and e0, the oldest, is
        // dropped.
        assertEquals(100, keys.size());
        assertEquals("e100", keys.get(0));
        assertFalse(keys.contains("e0"));
    }

    @Test
    public void expensesAreAddedAndShownByMonthFilteredByCategoryWithTotalsForSubscribers() {
        // Type 0 is a cost and type 1 is revenue, as the month summary below shows €12.50 cost and
        // €40.00 revenue; both expenses take spinner indices rather than labels.
        addExpense("Hay bales", "12.5", 0, 2);
        addExpense("Kits sold", "40", 1, 1);
        // Both saves land under today's date, each as its own child.
        DataSnapshot day = TestSupport.get("expanses/" + today);
        assertEquals(2, childCount(day));
        DataSnapshot first = day.getChildren().iterator().next();
        assertEquals("Hay bales", first.child("details").getValue(String.class));
        assertEquals(12.5, first.child("cost").getValue(Double.class), 0);
        assertEquals(Integer.valueOf(2), first.child("cat").getValue(Integer.class));
        // Each saved expense holds exactly these four fields.
        assertEquals(new java.util.HashSet<>(Arrays.asList("cat", "cost", "details", "type")), ((Map<?, ?>) first.getValue()).keySet());

        ExpensesActivity expenses = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        ExpandableListAdapter months = ((ExpandableListView) expenses.findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals(1, months.getGroupCount());
        String summary = texts(months.getGroupView(0, false, null, null));
        assertTrue(summary, summary.contains("Revenue: €40.00") && summary.contains("Cost: €12.50"));
        assertEquals(2, months.getChildrenCount(0));
        // Unpaid, the total cost view stays empty even though the month summary has figures.
        assertEquals("", ((TextView) expenses.findViewById(R.id.total_cost)).getText().toString());

        clickMenu(expenses, R.id.filter_expenses);
        ListView categories = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Dialog position 3 is the Feed filter; it keeps only the category-2 expense (Hay bales)
        // and puts "Feed" at the end of the title.
        categories.performItemClick(null, 3, 3);
        TestSupport.idle();
        // The adapter is fetched again because filtering replaces the one read earlier.
        months = ((ExpandableListView) expenses.findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals(1, months.getChildrenCount(0));
        assertTrue(texts(months.getChildView(0, 0, true, null, null)).contains("Hay bales"));
        assertTrue(expenses.getTitle().toString().endsWith("Feed"));

        TestSupport.setPaid();
        // Position 0 clears the filter; now paid, the totals show cost €12.50 and profit 40.00 −
        // 12.50 = €27.50.
        categories.performItemClick(null, 0, 0);
        TestSupport.idle();
        assertEquals("€12.50", ((TextView) expenses.findViewById(R.id.total_cost)).getText().toString());
        assertEquals("Profit\n€27.50\n", texts((View) expenses.findViewById(R.id.total_profit).getParent()));
    }

    @Test
    public void expensesTakeACategoryPickedWhileLoadingAndKeepThePickedYearOnReturn() {
        // Two expenses in 2023 and two today, with one cost and one revenue in each, so the year
        // and category filters each visibly narrow the list.
        TestSupport.put("expanses/2023/05/14/a", expense("Hay bales", 12.5, 0, 2));
        TestSupport.put("expanses/2023/05/14/b", expense("Kits sold", 40, 1, 1));
        TestSupport.put("expanses/" + today + "/c", expense("Pellets", 8, 0, 2));
        TestSupport.put("expanses/" + today + "/d", expense("Doe sold", 25, 1, 1));

        // The category is picked once the screen is up, before its first read has come back.
        ActivityController<ExpensesActivity> screen = Robolectric.buildActivity(ExpensesActivity.class).create().start().postCreate(null);
        // Posted to the main looper, the filter dialog is opened and position 3 (Feed) picked
        // while the resume below is processed, before the data arrives.
        new Handler(Looper.getMainLooper()).post(() -> {
            screen.get().filterExpensesProfits(null);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        });
        screen.resume().visible();
        TestSupport.idle();
        ExpandableListView list = screen.get().findViewById(R.id.listView);
        // The Feed filter still applies once the data loads: of this year's two expenses only
        // Pellets, category 2, remains.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(screen.get().getTitle().toString().endsWith("Feed"));

        MaterialSpinner year = screen.get().findViewById(R.id.expenses_year);
        // Switching to 2023 and then pausing and resuming must keep 2023 selected and list that
        // year's category-2 expense, Hay bales, not today's.
        pick(year, "2023");
        TestSupport.idle();
        screen.pause().resume();
        TestSupport.idle();
        assertEquals("2023", year.getText().toString());
        String child = texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, null));
        assertTrue(child, child.contains("Hay bales"));
    }

    @Test
    public void anExpenseWithoutDetailsOrAValidAmountIsNotSaved() {
        AddEditExpense add = Robolectric.buildActivity(AddEditExpense.class).setup().get();
        ((EditText) add.findViewById(R.id.expense_amount)).setText("5");
        // First save: amount given but no details.
        clickMenu(add, R.id.save_item);
        ((EditText) add.findViewById(R.id.expense_details)).setText("Pellets");
        ((EditText) add.findViewById(R.id.expense_amount)).setText(".");
        // Second save: details given but "." as the amount, which is not a number; neither save
        // finishes the screen or writes an "expanses" node.
        clickMenu(add, R.id.save_item);
        assertFalse(add.isFinishing());
        assertFalse(TestSupport.get("expanses").exists());
    }

    @Test
    public void meatRecordsNeedASubscriptionThenAreAddedEditedAndDeleted() {
        ActivityController<MeatActivity> list = Robolectric.buildActivity(MeatActivity.class).setup();
        clickMenu(list.get(), R.id.add_meat);
        assertPremiumDialogShown();
        // Unpaid, the add item shows the premium dialog and starts no activity.
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        TestSupport.setPaid();
        clickMenu(list.get(), R.id.add_meat);
        // The add screen is built from the intent the list screen just started; a new record has
        // no delete item.
        AddEditMeatActivity add = Robolectric.buildActivity(AddEditMeatActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        assertNull(((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete_meat));
        ((EditText) add.findViewById(R.id.rabbitlitter_text_info)).setText("Litter 7");
        ((EditText) add.findViewById(R.id.income)).setText("30");
        ((EditText) add.findViewById(R.id.carcass_kg)).setText("1.5");
        clickMenu(add, R.id.save_meat);
        assertTrue(add.isFinishing());
        DataSnapshot day = TestSupport.get("meat/" + today);
        // The record's generated key is read back; the save also writes an expense under the same
        // key and day with type 1, counted as revenue.
        String key = day.getChildren().iterator().next().getKey();
        assertEquals("Litter 7", day.child(key + "/id").getValue(String.class));
        assertEquals(Long.valueOf(1), TestSupport.get("expanses/" + today + "/" + key + "/type").getValue(Long.class));

        // Pausing and resuming reloads the list, which now shows one record and €30.00 revenue.
        list.pause().resume();
        TestSupport.idle();
        ListView records = list.get().findViewById(R.id.list);
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("€30.00", ((TextView) list.get().findViewById(R.id.revenue)).getText().toString());

        clickRow(records, 0);
        AddEditMeatActivity edit = Robolectric.buildActivity(AddEditMeatActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.income)).setText("45");
        clickMenu(edit, R.id.save_meat);
        // The edited income is stored in the record's "i" field and the list's revenue follows it
        // to €45.00 after reloading.
        assertEquals(45.0, TestSupport.get("meat/" + today + "/" + key + "/i").getValue(Double.class), 0);
        list.pause().resume();
        TestSupport.idle();
        assertEquals("€45.00", ((TextView) list.get().findViewById(R.id.revenue)).getText().toString());

        clickRow(records, 0);
        AddEditMeatActivity delete = Robolectric.buildActivity(AddEditMeatActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        clickMenu(delete, R.id.delete_meat);
        confirmLatestDialog();
        // Deleting the record removes its revenue expense too, so both nodes vanish.
        assertFalse(TestSupport.get("meat").exists());
        assertFalse(TestSupport.get("expanses").exists());
        list.pause().resume();
        TestSupport.idle();
        assertEquals(0, records.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void meatRecordOfAnEarlierYearEditedInPoundsWithDecimalCommasKeepsItsWeightsAndYear() {
        // Weights are shown in pounds with the German locale's decimal comma, while the stored
        // record keeps w_a 3.0 and w_c 1.5.
        Prefs.putString("weight_unit", "lb");
        Map<String, Object> record = new HashMap<>();
        record.put("id", "Litter 3");
        record.put("w_a", 3.0);
        record.put("w_c", 1.5);
        TestSupport.put("meat/2023/05/14/m1", record);

        ActivityController<MeatActivity> list = Robolectric.buildActivity(MeatActivity.class).setup();
        MaterialSpinner year = list.get().findViewById(R.id.year);
        pick(year, "2023");
        TestSupport.idle();
        ListView records = list.get().findViewById(R.id.list);
        clickRow(records, 0);
        AddEditMeatActivity edit = Robolectric.buildActivity(AddEditMeatActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // 1.5 kg times about 2.2046 gives 3.307 lb, shown to two places as "3,31".
        assertEquals("3,31", ((EditText) edit.findViewById(R.id.carcass_lb)).getText().toString());
        ((EditText) edit.findViewById(R.id.notes)).setText("Tender");
        // Only the notes change; converting the shown "3,31" back gives about 1.501 kg, so the
        // stored weights stay within 0.01 of 3.0 and 1.5 and remain under the 2023 date.
        clickMenu(edit, R.id.save_meat);
        assertEquals(3.0, TestSupport.get("meat/2023/05/14/m1/w_a").getValue(Double.class), 0.01);
        assertEquals(1.5, TestSupport.get("meat/2023/05/14/m1/w_c").getValue(Double.class), 0.01);

        list.pause().resume();
        TestSupport.idle();
        // After resuming, the year spinner keeps 2023 and the list still shows that year's single
        // record.
        assertEquals("2023", year.getText().toString());
        assertEquals(1, records.getAdapter().getCount());
    }

    @Test
    public void aShowResultIsAddedForARabbitListedEditedAndDeleted() {
        AddEditShowsActivity add = Robolectric.buildActivity(AddEditShowsActivity.class).setup().get();
        add.findViewById(R.id.selectRabbit).performClick();
        // Index 1 in the rabbit picker is R2, so the show is saved under shows/k2 with rabbit_id
        // "R2" and no stability field.
        pickInDialog(1);
        ((EditText) add.findViewById(R.id.show_name)).setText("Spring show");
        ((EditText) add.findViewById(R.id.show_placing)).setText("1st");
        clickMenu(add, R.id.save_show);
        assertTrue(add.isFinishing());
        DataSnapshot shows = TestSupport.get("shows/k2");
        assertEquals(1, childCount(shows));
        String key = shows.getChildren().iterator().next().getKey();
        assertEquals("R2", shows.child(key + "/rabbit_id").getValue(String.class));
        assertFalse(shows.child(key + "/stability").exists());

        ActivityController<ShowsActivity> list = Robolectric.buildActivity(ShowsActivity.class).setup();
        ListView rows = list.get().findViewById(R.id.task_listview);
        assertEquals(1, rows.getAdapter().getCount());
        String row = texts(rows.getAdapter().getView(0, null, rows));
        // The row shows the rabbit name and labelled show name and placing.
        assertTrue(row, row.contains("R2") && row.contains("Show Name: Spring show") && row.contains("Show Placing: 1st"));

        clickRow(rows, 0);
        AddEditShowsActivity edit = Robolectric.buildActivity(AddEditShowsActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        assertEquals("Spring show", ((EditText) edit.findViewById(R.id.show_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.show_placing)).setText("2nd");
        // Editing keeps the same key: the placing changes in place and shows/k2 still has one
        // child.
        clickMenu(edit, R.id.save_show);
        assertEquals("2nd", TestSupport.get("shows/k2/" + key + "/show_placing").getValue(String.class));
        assertEquals(1, childCount(TestSupport.get("shows/k2")));
        // Two quick resumes, both reads in flight, list the show once.
        list.pause().resume().pause().resume();
        // After two overlapping reloads the show must be listed once.
        TestSupport.idle();
        assertEquals(1, rows.getAdapter().getCount());

        clickRow(rows, 0);
        AddEditShowsActivity delete = Robolectric.buildActivity(AddEditShowsActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        clickMenu(delete, R.id.delete_show);
        confirmLatestDialog();
        assertTrue(delete.isFinishing());
        // Deleting the only show removes the shows node, and after reloading the empty view is
        // shown.
        assertFalse(TestSupport.get("shows").exists());
        list.pause().resume();
        TestSupport.idle();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.toDoEmptyView).getVisibility());
    }

    @Test
    public void aShowWithoutARabbitIsNotSaved() {
        AddEditShowsActivity add = Robolectric.buildActivity(AddEditShowsActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.show_name)).setText("Spring show");
        // With no rabbit picked the save is refused: the screen stays open and nothing is written.
        clickMenu(add, R.id.save_show);
        assertFalse(add.isFinishing());
        assertFalse(TestSupport.get("shows").exists());
    }

    @Test
    public void tricksAreAddedToARabbitCountedListedAndDeleted() {
        ActivityController<TricksActivity> screen = Robolectric.buildActivity(TricksActivity.class).setup();
        TricksActivity tricks = screen.get();
        clickMenu(tricks, R.id.add_trick);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.trickName);
        pick(dialog.findViewById(R.id.rabbitPicker), "R1");
        // Saving without a name sets an error on the name field; the trick is saved only after
        // "Jump" is entered.
        dialog.findViewById(R.id.save).performClick();
        assertNotNull(name.getError());
        name.setText("Jump");
        dialog.findViewById(R.id.save).performClick();
        TestSupport.idle();
        clickMenu(tricks, R.id.add_trick);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.trickName)).setText("Spin");
        // A second trick, Spin, for the same rabbit R1.
        pick(dialog.findViewById(R.id.rabbitPicker), "R1");
        dialog.findViewById(R.id.save).performClick();
        TestSupport.idle();

        ListView rabbits = tricks.findViewById(R.id.tricksList);
        // Tricks are grouped by rabbit: one row for R1 reading "2 tricks".
        assertEquals(1, rabbits.getAdapter().getCount());
        String row = texts(rabbits.getAdapter().getView(0, null, rabbits));
        assertTrue(row, row.contains("R1") && row.contains("2 tricks"));
        // Two quick resumes, both reads in flight, list the rabbit once.
        screen.pause().resume().pause().resume();
        // After two overlapping reloads the rabbit must still be listed once.
        TestSupport.idle();
        assertEquals(1, rabbits.getAdapter().getCount());

        clickRow(rabbits, 0);
        RabbitTrickListActivity list = Robolectric.buildActivity(RabbitTrickListActivity.class,
                shadowOf(tricks).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.tricksListView);
        assertEquals(2, rows.getAdapter().getCount());
        // Clicking a trick and confirming deletes it, leaving one row and one child under
        // tricks/k1.
        clickRow(rows, 0);
        confirmLatestDialog();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, childCount(TestSupport.get("tricks/k1")));

        // Delete-all, once confirmed, removes the whole tricks node, empties the list and finishes
        // the screen.
        clickMenu(list, R.id.delete_all_tricks);
        confirmLatestDialog();
        assertFalse(TestSupport.get("tricks").exists());
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(list.isFinishing());
    }

    @Test
    public void videosAreListedWithTheirCountAndOpenOnClick() {
        Map<String, Object> first = new HashMap<>();
        first.put("title", "Sexing kits");
        first.put("timestamp", "2020-05-01");
        first.put("id", "abc123");
        // The second video copies the first, keeping its timestamp, and replaces only the title
        // and id.
        Map<String, Object> second = new HashMap<>(first);
        second.put("title", "Nest boxes");
        second.put("id", "xyz789");
        // Written through FirebaseDatabase directly rather than TestSupport.put, under
        // videos/android.
        FirebaseDatabase.getInstance().getReference("videos/android/v1").setValue(first);
        FirebaseDatabase.getInstance().getReference("videos/android/v2").setValue(second);

        VideoLibraryActivity videos = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        ListView list = videos.findViewById(R.id.videos_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 videos", videos.getTitle().toString());
        // Row 1 is "Sexing kits", so row 0 is the other video, whose id xyz789 the click below
        // opens.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Sexing kits"));

        clickRow(list, 0);
        Intent open = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The click starts a view intent whose data is the vnd.youtube scheme with the video's id.
        assertEquals("vnd.youtube:xyz789", open.getDataString());
    }

    private void addExpense(String details, String amount, int type, int category) {
        AddEditExpense add = Robolectric.buildActivity(AddEditExpense.class).setup().get();
        ((EditText) add.findViewById(R.id.expense_details)).setText(details);
        ((EditText) add.findViewById(R.id.expense_amount)).setText(amount);
        ((MaterialSpinner) add.findViewById(R.id.expense_type)).setSelectedIndex(type);
        ((MaterialSpinner) add.findViewById(R.id.expense_category)).setSelectedIndex(category);
        // The screen must finish on save, so an expense rejected by validation fails the test
        // here.
        clickMenu(add, R.id.save_item);
        assertTrue(add.isFinishing());
    }

    /**
     * Builds an expense with the same four fields the add screen writes; type 0 is a cost and 1 is
     * revenue.
     */
    private static Map<String, Object> expense(String details, double cost, int type, int category) {
        Map<String, Object> expense = new HashMap<>();
        expense.put("details", details);
        expense.put("cost", cost);
        expense.put("type", type);
        expense.put("cat", category);
        return expense;
    }

    private static Map<String, Object> event(long time, int type, String rabbitKey) {
        Map<String, Object> event = new HashMap<>();
        event.put("time", time);
        event.put("type", type);
        // A null rabbit key leaves the field out, as for the litter event.
        if (rabbitKey != null) event.put("rabbit_key", rabbitKey);
        return event;
    }

    private static List<String> eventKeys(ListView list) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to RabbitEvents, so this only works on the events list.
            keys.add(((fi.fenvivio.rabbitry.models.RabbitEvents) list.getAdapter().getItem(i)).getKey());
        }
        return keys;
    }

    private static android.os.Bundle bundle(String... pairs) {
        android.os.Bundle bundle = new android.os.Bundle();
        // Reads the arguments as alternating key and value; an odd count makes pairs[i + 1] run
        // past the end and throw.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    private static String stepperNumber(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        // Always reads row 0; the stepper's second TextView holds the current step number.
        return views(row.findViewById(R.id.stepper), TextView.class).get(1).getText().toString();
    }

    /** Opens the row's menu (a long press) and picks the item at index. */
    private static void rowMenu(ListView list, int index) {
        // The long press is sent straight to the listener with row 0's view, position 0 and id 0,
        // so it always acts on the first row; index picks the menu item instead.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, index, index);
        TestSupport.idle();
    }
}
