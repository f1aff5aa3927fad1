/*
 * Robolectric tests that drive the rabbit screens and then check two stores: the Paper book's
 * "rabbits" list, which the screens read, and the database snapshots read back through
 * TestSupport.get. Each test signs in first, seeds the Paper list with cache(), builds an
 * activity, and works its views, menus and dialogs the way a user would. Most tests run on the
 * free plan, where gated actions show the premium dialog and write nothing; TestSupport.setPaid
 * switches a test to the paid plan. The helpers at the bottom build models, edit intents, search
 * and pick helpers, and scanner helpers that use reflection to deliver QR detections as the camera
 * would.
 */
package fi.fenvivio.rabbitry;

import static fi.fenvivio.rabbitry.TestSupport.assertPremiumDialogShown;
import static fi.fenvivio.rabbitry.TestSupport.views;
import static fi.fenvivio.rabbitry.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.jaredrummler.materialspinner.MaterialSpinner;

import fi.fenvivio.rabbitry.BreederWeight.AddBreederWeightActivity;
import fi.fenvivio.rabbitry.QRcodeScanner.BarcodeScannerActivity;
import fi.fenvivio.rabbitry.QRcodeScanner.FirstRabbitSelectedActivty;
import fi.fenvivio.rabbitry.QRcodeScanner.GenerateQRCodesActivity;
import fi.fenvivio.rabbitry.Rabbits.AddEditRabbitActivity;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Rabbits.RabbitsActivity;
import fi.fenvivio.rabbitry.ToDoList.AddEditToDoActivity;
import fi.fenvivio.rabbitry.Vaccination.AddEditVaccineActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;

import io.paperdb.Paper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rabbits area through its screens: the list, adding/editing/deleting a rabbit, printing its
 * weaner card and QR code, scanning a rabbit's QR code and printing QR codes for many rabbits.
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitsJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every screen below starts with a signed-in user.
        TestSupport.signIn();
    }

    @Test
    public void rabbitListSearchesFiltersLimitsAndGatesFeeding() {
        // The arguments are key, id, gender, status and age in days: k1 is a 10-day-old rabbit of
        // gender 0, and k2 and k3 are 100-day-old rabbits of gender 1, with k2 the only one at
        // status 1.
        cache(rabbit("k1", "R001", 0, 0, 10), rabbit("k2", "R002", 1, 1, 100), rabbit("k3", "Bun", 1, 0, 100));
        ActivityController<RabbitsActivity> controller = Robolectric.buildActivity(RabbitsActivity.class).setup();
        RabbitsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.cages_listview);
        // waitFor polls until the condition holds, so the count is checked only once the adapter
        // has the three cached rabbits.
        waitFor(() -> list.getAdapter().getCount() == 3);

        // "r00" matches R001 and R002 regardless of case but not Bun, which leaves 2 rows; passing
        // false only sets the query and does not submit it.
        searchView(activity).setQuery("r00", false);
        waitFor(() -> list.getAdapter().getCount() == 2);
        searchView(activity).setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 3);

        TabLayout status = activity.findViewById(R.id.tab_layout);
        // The third tab counts rabbits at status 1, and only k2 has that status, so the label
        // reads "Sold (1)".
        assertEquals("Sold (1)", status.getTabAt(2).getText().toString());
        status.getTabAt(2).select();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("k2", ((RabbitModel) list.getAdapter().getItem(0)).getKey());
        ((TabLayout) activity.findViewById(R.id.tab_age_layout)).getTabAt(4).select(); // 91-120 days
        // The count becomes 2, for k2 and k3 at 100 days; k1 at 10 days falls out, and the Sold
        // tab no longer narrows the list to 1.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Free plan: a feeding button shows the premium dialog and records nothing.
        list.getAdapter().getView(0, null, list).findViewById(R.id.feed_water).performClick();
        // The feeding shortcut on a row is gated, so no "events" node may appear.
        assertPremiumDialogShown();
        assertFalse(TestSupport.get("events").exists());

        activity.addRabbit(new RoboMenuItem());
        // With only a few rabbits cached, the add action opens the edit screen.
        assertEquals(AddEditRabbitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<RabbitModel> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            ten.add(rabbit("m" + i, "M" + i, 0, 0, 50));
        // This overwrites the cache with ten rabbits in place of the three.
        Paper.book().write("rabbits", ten);
        // The activity picks up the new cache on resume, before addRabbit is checked again.
        controller.pause().resume();
        activity.addRabbit(new RoboMenuItem());
        assertPremiumDialogShown();
        // The earlier start was already taken off the queue, so null here means the gated call
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addEditAndDeleteRabbit() {
        // Sire is gender 0 and Dam is gender 1, each old enough to appear in the parent pickers.
        cache(rabbit("s1", "Sire", 0, 0, 400), rabbit("d1", "Dam", 1, 0, 400));
        AddEditRabbitActivity add = Robolectric.buildActivity(AddEditRabbitActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.id_number)).setText("R100");
        ((MaterialSpinner) add.findViewById(R.id.breed_lst)).setSelectedIndex(9);
        ((RadioButton) add.findViewById(R.id.doe)).setChecked(true);
        ((MaterialSpinner) add.findViewById(R.id.status)).setSelectedIndex(4);
        add.findViewById(R.id.dob_selector).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, so month 0 is January and the saved dob is 2024-01-15 at
        // local midnight.
        dob.updateDate(2024, 0, 15);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        add.findViewById(R.id.selectSire).performClick();
        // The parent dialog lists RabbitModels, and the helper clicks the row whose title matches.
        pickFromSearchDialog("Sire");
        add.findViewById(R.id.selectDam).performClick();
        pickFromSearchDialog("Dam");
        ((EditText) add.findViewById(R.id.notes)).setText("calm");
        // Saving pushes a new child under "cages" with a generated key, which is why the test
        // reads the key back from the first child.
        add.postListingToFirebase(new RoboMenuItem());
        TestSupport.idle();

        assertTrue(add.isFinishing());
        DataSnapshot cages = TestSupport.get("cages");
        DataSnapshot saved = cages.getChildren().iterator().next();
        String key = saved.getKey();
        assertEquals("R100", saved.child("id").getValue(String.class));
        assertEquals(Integer.valueOf(9), saved.child("breed").getValue(Integer.class));
        // The "doe" radio button is stored as gender 1.
        assertEquals(Integer.valueOf(1), saved.child("gender").getValue(Integer.class));
        assertEquals(Integer.valueOf(4), saved.child("status").getValue(Integer.class));
        assertEquals(Long.valueOf(new GregorianCalendar(2024, 0, 15).getTimeInMillis()), saved.child("dob").getValue(Long.class));
        assertEquals("s1", saved.child("sire_key").getValue(String.class));
        assertEquals("d1", saved.child("dam_key").getValue(String.class));
        assertEquals("calm", saved.child("notes").getValue(String.class));
        // The save also writes the new rabbit into the Paper cache under the same key.
        assertEquals("R100", cached(key).getId());

        // The "cage" extra carries the model and "edit" switches the screen to edit mode.
        ActivityController<AddEditRabbitActivity> editing = Robolectric.buildActivity(AddEditRabbitActivity.class, editIntent(cached(key))).setup();
        AddEditRabbitActivity edit = editing.get();
        // The sire is stored only as sire_key "s1", so this label shows that the screen resolved
        // it to the title of the cached rabbit.
        assertEquals("Sire", ((TextView) edit.findViewById(R.id.selectSire)).getText().toString());
        ((EditText) edit.findViewById(R.id.notes)).setText("very calm");
        editing.pause().resume(); // away and back, as for a photo pick: the edit stays
        edit.postListingToFirebase(new RoboMenuItem());
        TestSupport.idle();
        assertEquals("very calm", TestSupport.get("cages/" + key + "/notes").getValue(String.class));
        assertEquals("very calm", cached(key).getNotes());
        // The cache holds Sire, Dam and R100, so editing replaced the entry instead of adding a
        // second copy.
        assertEquals(3, Paper.book().read("rabbits", new ArrayList<RabbitModel>()).size());

        // Deleting removes the rabbit, its related nodes and its tasks.
        TestSupport.put("weights/" + key + "/1700000000", 2.5);
        // The task lives under its day; the rabbit points to it through the path given to addTask
        // below.
        TestSupport.put("tasks/2024-01-20/t1/details", "check teeth");
        RabbitModel withTask = cached(key);
        // The second argument is the task's path under "tasks", and deletion follows it to remove
        // the task node.
        withTask.addTask("t1", "2024-01-20/t1");
        AddEditRabbitActivity delete = Robolectric.buildActivity(AddEditRabbitActivity.class, editIntent(withTask)).setup().get();
        delete.deleteRabbit(new RoboMenuItem());
        // The delete goes through a confirmation dialog, and only the positive button removes
        // anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.get("cages/" + key).exists());
        assertFalse(TestSupport.get("weights/" + key).exists());
        assertFalse(TestSupport.get("tasks/2024-01-20/t1").exists());
        assertNull(cached(key));
        assertTrue(delete.isFinishing());
    }

    @Test
    public void emptyIdIsRefusedAndTheFreePlanGetsSaleButNoAssessmentOrPhotos() {
        AddEditRabbitActivity add = Robolectric.buildActivity(AddEditRabbitActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.id_number)).setText("");
        RoboMenuItem save = new RoboMenuItem();
        // An empty id is refused before any write.
        add.postListingToFirebase(save);
        TestSupport.idle();
        assertNotNull(((EditText) add.findViewById(R.id.id_number)).getError());
        // The menu item is left without an action view, and the screen stays open.
        assertNull(save.getActionView());
        assertFalse(add.isFinishing());
        assertFalse(TestSupport.get("cages").exists());

        // This rabbit is gender 1 at status 0 (Active), and the edit below sells it.
        cache(rabbit("k1", "R001", 1, 0, 100));
        AddEditRabbitActivity edit = Robolectric.buildActivity(AddEditRabbitActivity.class, editIntent(cached("k1"))).setup().get();
        MaterialSpinner status = edit.findViewById(R.id.status);
        status.getListView().performItemClick(null, 0, 0); // the list leaves out the current "Active"
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(amount).getView()).setText("12,50");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing the sold status asks for a price and records it as revenue under today's
        // yyyy/MM/dd node, with type 1 and details "Sold " plus the id.
        TestSupport.idle();
        ((Chip) ((ChipGroup) edit.findViewById(R.id.chips_temperament)).getChildAt(1)).setChecked(true);
        edit.postListingToFirebase(new RoboMenuItem());
        TestSupport.idle();

        assertEquals(Integer.valueOf(1), TestSupport.get("cages/k1/status").getValue(Integer.class));
        DataSnapshot day = TestSupport.get("expanses/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        DataSnapshot revenue = day.getChildren().iterator().next();
        assertEquals(Double.valueOf(12.5), revenue.child("cost").getValue(Double.class));
        assertEquals("Sold R001", revenue.child("details").getValue(String.class));
        assertEquals(Integer.valueOf(1), revenue.child("type").getValue(Integer.class));
        assertFalse(TestSupport.get("assessment/k1").exists());

        AddEditRabbitActivity photo = Robolectric.buildActivity(AddEditRabbitActivity.class, editIntent(cached("k1"))).setup().get();
        photo.attachPhoto(new RoboMenuItem());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Front
        // Choosing the Front photo slot is gated on the free plan.
        assertPremiumDialogShown();
    }

    @Test
    public void paidPlanSavesTheAssessment() {
        TestSupport.setPaid();
        cache(rabbit("k1", "R001", 1, 0, 100));
        AddEditRabbitActivity edit = Robolectric.buildActivity(AddEditRabbitActivity.class, editIntent(cached("k1"))).setup().get();
        ((Chip) ((ChipGroup) edit.findViewById(R.id.chips_temperament)).getChildAt(1)).setChecked(true);
        ((Chip) ((ChipGroup) edit.findViewById(R.id.chips_teeth)).getChildAt(2)).setChecked(true);
        edit.postListingToFirebase(new RoboMenuItem());
        TestSupport.idle();
        assertEquals(Long.valueOf(1), TestSupport.get("assessment/k1/general/t/0").getValue(Long.class));
        assertEquals(Long.valueOf(2), TestSupport.get("assessment/k1/headbody/t/0").getValue(Long.class));
    }

    @Test
    public void printsWeanerCardAndQrCodeOfARabbit() {
        RabbitModel doe = rabbit("k1", "R001", 1, 0, 100);
        doe.setBreed(9);
        doe.setSire_key("s1");
        doe.setDam_key("d1");
        // The doe's parents must be cached, because the card prints their names and not their
        // keys.
        cache(rabbit("s1", "Sire", 0, 0, 400), rabbit("d1", "Dam", 1, 0, 400), doe);
        AddEditRabbitActivity edit = Robolectric.buildActivity(AddEditRabbitActivity.class, editIntent(doe)).setup().get();
        edit.printWeanerCard(new RoboMenuItem());
        Intent card = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        String url = card.getDataString();
        // Breed index 9 goes into the card URL as the name "Californian", and gender 1 goes in as
        // "Doe".
        assertTrue(url, url.contains("Id=R001&Breed=Californian"));
        assertTrue(url, url.contains("&Sex=Doe&DOB=" + doe.getDobPrint()));
        // Each parent name is followed by a space in the URL, which is why the check includes the
        // trailing blank.
        assertTrue(url, url.contains("&SireID=Sire ") && url.contains("&DamID=Dam "));

        edit.printQrCodes(new RoboMenuItem());
        Intent qr = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qr.getAction());
        // A single rabbit prints one code per row, and each code is a JSON object whose id is
        // "rabbit:" plus key plus ":" plus id.
        assertEquals("1", qr.getData().getQueryParameter("eachRow"));
        assertEquals("[{\"id\":\"rabbit:k1:R001\"}]", qr.getData().getQueryParameter("data"));

        // A rabbit of unknown gender whose id holds an ampersand.
        RabbitModel unknown = rabbit("k2", "R002 A&B", 2, 0, 100);
        AddEditRabbitActivity other = Robolectric.buildActivity(AddEditRabbitActivity.class, editIntent(unknown)).setup().get();
        other.printWeanerCard(new RoboMenuItem());
        Uri otherCard = shadowOf(other).getNextStartedActivity().getData();
        // The ampersand reaches the URL encoded, so "Id" reads back whole instead of splitting
        // into an extra parameter "B".
        assertEquals("R002 A&B", otherCard.getQueryParameter("Id"));
        // Gender 2 prints as "Unknown".
        assertEquals("Unknown", otherCard.getQueryParameter("Sex"));
        other.printQrCodes(new RoboMenuItem());
        assertEquals("[{\"id\":\"rabbit:k2:R002 A&B\"}]", shadowOf(other).getNextStartedActivity().getData().getQueryParameter("data"));
    }

    @Test
    public void scanningARabbitCodeOpensItsCardWhoseButtonsStartItsScreens() throws Exception {
        cache(rabbit("k1", "R001", 1, 0, 100), rabbit("k2", "R002", 0, 0, 100));
        // With origin "dashboard", a scanned rabbit code opens that rabbit's card and does not
        // return a result.
        ActivityController<BarcodeScannerActivity> scanning = startScanner("dashboard");
        BarcodeScannerActivity scanner = scanning.get();
        detect(scanner, "rabbit:k1");
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(FirstRabbitSelectedActivty.class.getName(), opened.getComponent().getClassName());

        // Back from the card the scanner scans anew; the first scan's detector and surface
        // callback are let go. A rabbit code without a key then opens nothing.
        Object firstDetector = ReflectionHelpers.getField(scanner, "barcodeDetector");
        scanning.pause().resume();
        grantCamera(scanner);
        // The first detector's processor is cleared on resume, so only the new detector handles
        // scans.
        assertNull(ReflectionHelpers.getField(firstDetector, "processor"));
        // Exactly one callback remains on the camera surface after the rescan.
        assertEquals(1, shadowOf((SurfaceView) scanner.findViewById(R.id.camera_view)).getFakeSurfaceHolder().getCallbacks().size());
        shadowOf(scanner).clearNextStartedActivities(); // the permission requests
        detect(scanner, "rabbit:");
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // The card is built from the same intent the scanner started.
        FirstRabbitSelectedActivty card = Robolectric.buildActivity(FirstRabbitSelectedActivty.class, opened).setup().get();
        assertEquals("R001", card.getTitle().toString());
        card.findViewById(R.id.addWeight).performClick();
        Intent weight = shadowOf(card).getNextStartedActivity();
        assertEquals(AddBreederWeightActivity.class.getName(), weight.getComponent().getClassName());
        // The weight screen receives the whole model under "rabbit".
        assertEquals("k1", ((RabbitModel) weight.getParcelableExtra("rabbit")).getKey());
        card.addTask(null);
        Intent task = shadowOf(card).getNextStartedActivity();
        assertEquals(AddEditToDoActivity.class.getName(), task.getComponent().getClassName());
        // Two tasks added from the card keep their own keys, under the day and the rabbit.
        for (String details : new String[]{"Trim nails", "Check teeth"}) {
            // Reusing the one task intent for both saves shows that each save gets a fresh key and
            // does not overwrite the first.
            AddEditToDoActivity add = Robolectric.buildActivity(AddEditToDoActivity.class, task).setup().get();
            ((EditText) add.findViewById(R.id.task_details)).setText(details);
            TestSupport.clickMenu(add, R.id.save_item);
        }
        DataSnapshot day = TestSupport.get("tasks/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertEquals(2, TestSupport.childCount(day));
        for (DataSnapshot added : day.getChildren())
            assertEquals("k1", added.child("rabbit_key").getValue(String.class));
        // Both tasks are also linked under the rabbit, in the database and in the Paper cache.
        assertEquals(2, TestSupport.childCount(TestSupport.get("cages/k1/tasks")));
        assertEquals(2, cached("k1").getTasks().size());
        card.addVaccine(null);
        Intent vaccine = shadowOf(card).getNextStartedActivity();
        assertEquals(AddEditVaccineActivity.class.getName(), vaccine.getComponent().getClassName());
        ObjectVaccineModel log = vaccine.getParcelableExtra("log");
        assertEquals("k1", log.getObjectKey());
        // The vaccine log names the rabbit by key and uses "vaccination" as its path.
        assertEquals("vaccination", log.getPath());

        // Breeding: the card scans the partner, and the scanner hands its key back.
        card.breedRabbit(null);
        Intent partnerScan = shadowOf(card).getNextStartedActivity();
        // The partner scan gets the origin passed by the card, and with it the scanner finishes
        // with the scanned key as a result instead of opening a card.
        BarcodeScannerActivity partner = startScanner(partnerScan.getStringExtra("origin")).get();
        detect(partner, "rabbit:k2");
        assertTrue(partner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(partner).getResultCode());
        assertEquals("k2", shadowOf(partner).getResultIntent().getStringExtra("rabbit_key"));
    }

    @Test
    public void printsQrCodesOfTheListedRabbits() {
        // These are the same three rabbits as in the list test, and the QR screen filters them the
        // same way.
        cache(rabbit("k1", "R001", 0, 0, 10), rabbit("k2", "R002 A&B", 1, 1, 100), rabbit("k3", "Bun", 1, 0, 100));
        GenerateQRCodesActivity activity = Robolectric.buildActivity(GenerateQRCodesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.qrcoderabbitslist);
        searchView(activity).setQuery("r00", false);
        waitFor(() -> list.getAdapter().getCount() == 2);

        activity.printQrCodes(new RoboMenuItem());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The print dialog counts the rows now listed (2), not every cached rabbit.
        assertEquals("Rabbits 2", ((TextView) dialog.findViewById(R.id.rabbits_Selected_forprinting)).getText().toString());
        MaterialSpinner perRow = dialog.findViewById(R.id.codesPerLinePicker);
        // Position 2 in "1".."4" is "3", which becomes eachRow.
        perRow.getListView().performItemClick(null, 2, 2); // "1".."4", the current "5" left out
        dialog.findViewById(R.id.print).performClick();
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, print.getAction());
        assertEquals("3", print.getData().getQueryParameter("eachRow"));
        // The codes come in list order, and the ampersand id survives inside the JSON as in the
        // single-rabbit case.
        assertEquals("[{\"id\":\"rabbit:k1:R001\"},{\"id\":\"rabbit:k2:R002 A&B\"}]", print.getData().getQueryParameter("data"));
    }

    /**
     * Builds a model straight into the cache, bypassing the screens.
     */
    static RabbitModel rabbit(String key, String id, int gender, int status, int daysOld) {
        RabbitModel rabbit = new RabbitModel(id, key);
        rabbit.setGender(gender);
        rabbit.setStatus(status);
        // The long literal keeps the product in long arithmetic: 400 days is 34,560,000,000 ms,
        // which overflows an int.
        rabbit.setDob(System.currentTimeMillis() - daysOld * 86400000L);
        rabbit.setFront_image(-1);
        // updateSearch runs after the id and other fields are set, since the search tests above
        // query the models built here.
        rabbit.updateSearch();
        return rabbit;
    }

    static void cache(RabbitModel... rabbits) {
        // This replaces the whole "rabbits" list; it does not append to it.
        Paper.book().write("rabbits", new ArrayList<>(Arrays.asList(rabbits)));
    }

    static RabbitModel cached(String key) {
        // This is a linear scan of the Paper list, returning the first rabbit with the key, or
        // null when the key is absent or nothing is cached.
        for (RabbitModel rabbit : Paper.book().read("rabbits", new ArrayList<RabbitModel>()))
            if (key.equals(rabbit.getKey()))
                return rabbit;
        return null;
    }

    static Intent editIntent(RabbitModel rabbit) {
        return new Intent(ApplicationProvider.getApplicationContext(), AddEditRabbitActivity.class)
                .putExtra("cage", rabbit).putExtra("edit", true);
    }

    static SearchView searchView(Activity activity) {
        // Both RabbitsActivity and GenerateQRCodesActivity put the search view on the toolbar's
        // action_search item.
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    static void pickFromSearchDialog(String title) {
        // Takes the first ListView under the latest dialog's decor view.
        ListView list = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // Every row whose title matches is clicked, and with no match nothing is clicked and the
        // dialog stays open.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((RabbitModel) list.getAdapter().getItem(i)).getTitle()))
                list.performItemClick(null, i, i);
    }

    static ActivityController<BarcodeScannerActivity> startScanner(String origin) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BarcodeScannerActivity.class).putExtra("origin", origin);
        ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup();
        // The camera grant comes after setup, so the scanner has asked for permission before the
        // answer arrives.
        grantCamera(controller.get());
        return controller;
    }

    /** Answers the scanner's camera permission request with a grant. */
    static void grantCamera(BarcodeScannerActivity scanner) {
        // Granting in the shadow application first means later permission checks also pass, not
        // just this callback.
        shadowOf(scanner.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Hands a QR code to the detector the scanner started, as the camera would. */
    @SuppressWarnings("unchecked")
    static void detect(BarcodeScannerActivity scanner, String text) throws Exception {
        // The detector is a private field of the scanner, and its processor is a private field of
        // Detector.
        Field detector = BarcodeScannerActivity.class.getDeclaredField("barcodeDetector");
        detector.setAccessible(true);
        Field processor = Detector.class.getDeclaredField("processor");
        processor.setAccessible(true);
        // Only displayValue is filled in, which is the text the scanner reads.
        Barcode code = new Barcode();
        code.displayValue = text;
        SparseArray<Barcode> codes = new SparseArray<>();
        codes.put(0, code);
        ((Detector.Processor<Barcode>) processor.get(detector.get(scanner))).receiveDetections(new Detector.Detections<>(codes));
    }
}
