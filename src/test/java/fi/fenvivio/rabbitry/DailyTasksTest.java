package fi.fenvivio.rabbitry;

import static fi.fenvivio.rabbitry.TestSupport.clickMenu;
import static fi.fenvivio.rabbitry.TestSupport.clickRow;
import static fi.fenvivio.rabbitry.TestSupport.confirmLatestDialog;
import static fi.fenvivio.rabbitry.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fi.fenvivio.rabbitry.ToDoList.AddEditToDoActivity;
import fi.fenvivio.rabbitry.ToDoList.ToDoModel;
import fi.fenvivio.rabbitry.ToDoList.TodoActivity;
import fi.fenvivio.rabbitry.Vaccination.AddEditVaccineActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The tasks job through its screens: add, list by day, edit, complete (repeat, vaccination).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTasksTest {

    @Before
    public void setUp() {
        DailyJobsTest.setUpDay();
    }

    @Test
    public void aTaskIsAddedListedUnderItsDayEditedAndCompleted() {
        AddEditToDoActivity add = Robolectric.buildActivity(AddEditToDoActivity.class,
                new Intent().putExtra("edit", false)).setup().get();
        // Saving with empty details must set an error on the field and write nothing, so the whole
        // "tasks" node stays absent.
        clickMenu(add, R.id.save_item);
        assertNotNull(((EditText) add.findViewById(R.id.task_details)).getError());
        assertFalse(TestSupport.get("tasks").exists());
        ((EditText) add.findViewById(R.id.task_details)).setText("Clean hutch");
        clickMenu(add, R.id.save_item);
        assertTrue(add.isFinishing());
        // Tasks are stored under today's date as yyyy-MM-dd, while the list header below shows the
        // same day as dd-MM-yyyy.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The key generated for the only task is kept so that the edit and the completion can be
        // checked at that exact path.
        String key = TestSupport.get("tasks/" + day).getChildren().iterator().next().getKey();

        ActivityController<TodoActivity> list = Robolectric.buildActivity(TodoActivity.class).setup();
        StickyListHeadersListView tasks = list.get().findViewById(R.id.task_listview);
        assertEquals(1, tasks.getAdapter().getCount());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                texts(tasks.getAdapter().getHeaderView(0, null, tasks)).trim());
        assertTrue(texts(tasks.getAdapter().getView(0, null, tasks)).contains("Clean hutch"));
        // The pending counter for today counts this single open task.
        assertEquals("1", ((TextView) list.get().findViewById(R.id.pendingToday)).getText().toString());

        // Tapping the row starts the editor, and the started intent is replayed into a new
        // AddEditToDoActivity.
        clickRow(tasks.getWrappedList(), 0);
        AddEditToDoActivity edit = Robolectric.buildActivity(AddEditToDoActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.task_details)).setText("Clean hutch and trays");
        clickMenu(edit, R.id.save_item);
        assertEquals("Clean hutch and trays", TestSupport.get("tasks/" + day + "/" + key + "/details").getValue(String.class));
        // Pausing and resuming makes the list reload; the tap right after checks that the row
        // still resolves to the same task key during that reload.
        list.pause().resume();
        // A tap while the list reloads still finds its task.
        clickRow(tasks.getWrappedList(), 0);
        assertEquals(key, ((ToDoModel) shadowOf(list.get()).getNextStartedActivity().getParcelableExtra("task")).getKey());

        // With a null convertView, getView builds a fresh row; tapping its done button and
        // confirming the dialog completes the task.
        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.done).performClick();
        confirmLatestDialog();
        // With its only task done, the day node and the "tasks" node disappear, and both the list
        // and the counter drop to zero.
        assertFalse(TestSupport.get("tasks").exists());
        assertEquals(0, tasks.getAdapter().getCount());
        assertEquals("0", ((TextView) list.get().findViewById(R.id.pendingToday)).getText().toString());
    }

    @Test
    public void completingARepeatingTaskBringsItBackAndAVaccinationTaskOpensTheVaccinationScreen() {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // t1 is a plain task with repeat 3; t2 and t3 are type 1 tasks that carry a rabbit key,
        // which is what makes completing them a vaccination.
        TestSupport.put("tasks/" + day + "/t1", task("Check water", 0, 3, null));
        TestSupport.put("tasks/" + day + "/t2", task("Myxomatosis", 1, 0, "k1"));
        TestSupport.put("tasks/" + day + "/t3", task("RHD", 1, 0, "k9"));
        TodoActivity list = Robolectric.buildActivity(TodoActivity.class).setup().get();
        StickyListHeadersListView tasks = list.findViewById(R.id.task_listview);

        completeTask(tasks, "Check water");
        assertFalse(TestSupport.get("tasks/" + day + "/t1").exists());
        // The task is expected three days later: now plus 3 × 86,400,000 ms, formatted as a
        // yyyy-MM-dd key.
        Date next = new Date(new Date().getTime() + 3L * 24 * 60 * 60 * 1000);
        assertEquals("Check water", TestSupport.get("tasks/" + new SimpleDateFormat("yyyy-MM-dd").format(next) + "/t1/details").getValue(String.class));
        // There are still three rows, because the repeated task stays listed under its new day
        // next to t2 and t3.
        assertEquals(3, tasks.getAdapter().getCount());
        // Completing a plain task opens no other screen.
        assertNull(shadowOf(list).getNextStartedActivity());

        // The repeated task, moved to another day in the same visit, leaves its new day.
        clickRow(tasks.getWrappedList(), 2);
        AddEditToDoActivity edit = Robolectric.buildActivity(AddEditToDoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Month 0 is January, so the task moves to the key 2030-01-15.
        RabbitsRecordsJobsTest.pickDate(edit.findViewById(R.id.task_duedate), 2030, 0, 15);
        clickMenu(edit, R.id.save_item);
        // The intermediate day node must be removed completely, and must not be left behind empty.
        assertFalse(TestSupport.get("tasks/" + new SimpleDateFormat("yyyy-MM-dd").format(next)).exists());
        assertEquals("Check water", TestSupport.get("tasks/2030-01-15/t1/details").getValue(String.class));

        completeTask(tasks, "Myxomatosis");
        // Completing a vaccination task opens AddEditVaccineActivity with a "log" whose disease
        // comes from the task details and whose object key comes from rabbit_key.
        Intent vaccination = shadowOf(list).getNextStartedActivity();
        assertEquals(AddEditVaccineActivity.class.getName(), vaccination.getComponent().getClassName());
        ObjectVaccineModel log = vaccination.getParcelableExtra("log");
        assertEquals("Myxomatosis", log.getDisease());
        assertEquals("k1", log.getObjectKey());

        // A vaccination task whose rabbit is not in the local cache is completed without the screen.
        completeTask(tasks, "RHD");
        // The task is still removed from the store, but no screen is started.
        assertFalse(TestSupport.get("tasks/" + day + "/t3").exists());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Builds the raw map stored for a task; rabbit_key is added only when one is given, so plain
     * tasks have no such child.
     */
    private static Map<String, Object> task(String details, int type, int repeat, String rabbitKey) {
        Map<String, Object> task = new HashMap<>();
        task.put("details", details);
        task.put("status", 0);
        task.put("type", type);
        task.put("repeat", repeat);
        if (rabbitKey != null) task.put("rabbit_key", rabbitKey);
        return task;
    }

    /**
     * Searches by text because rows shift as tasks are completed or moved; if no row matches, it
     * fails with an AssertionError naming the details.
     */
    private static void completeTask(StickyListHeadersListView tasks, String details) {
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            View row = tasks.getAdapter().getView(i, null, tasks);
            if (texts(row).contains(details)) {
                row.findViewById(R.id.done).performClick();
                confirmLatestDialog();
                return;
            }
        }
        throw new AssertionError("no task " + details);
    }
}
