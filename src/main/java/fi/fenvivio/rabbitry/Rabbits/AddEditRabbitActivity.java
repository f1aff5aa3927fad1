/*
 * Adds a new rabbit record or edits an existing one, and manages that rabbit's photos, deletion
 * and printouts. onCreate binds the views, fills every assessment chip group, builds the three
 * date dialogs and reads the "edit" flag and the "cage" record from the intent. The first onResume
 * fills the form, either from that record or with add-mode defaults, and loads any saved
 * assessment. Saving validates the form, builds a RabbitModel and writes it with the assessment
 * and an optional sale expense in one multi-path update under users/<uid>, then mirrors the result
 * into the Paper "rabbits" list. Photo picks, uploads and deletion keep the storage files, the
 * database record and that local list in step through the shared rabbit, rabbits, bitmap, filePath
 * and source fields.
 */
package fi.fenvivio.rabbitry.Rabbits;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.ImagePicker.ImagePickerActivity;
import fi.fenvivio.rabbitry.PremiumActivity;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.GlideApp;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddEditRabbitActivity extends AppCompatActivity {

    public static final String DELETE_RABBIT = "delete_rabbit";
    public static final String DELETE_RABBIT1 = "Delete Rabbit";
    public static final String BREEDING_LOGS_AND_OTHER_RELATED_INFORMATION = ", breeding logs and other related information?";
    public static final String DELETE = "Delete ";
    public static final String JPG = ".jpg";
    /**
     * Path segments placed after the user id, for example USERS + uid + CAGES + key gives
     * users/<uid>/cages/<key>. deleteRabbit clears one node per segment for the rabbit's key, so a
     * new per-rabbit node also needs an entry there to be removed with the rabbit.
     */
    public static final String CAGES = "/cages/";
    public static final String LOGS = "/logs/";
    public static final String VACCINATION = "/vaccination/";
    public static final String ERROR_MATING = "/error_mating/";
    public static final String SHOWS = "/shows/";
    public static final String TRICKS = "/tricks/";
    public static final String ASSESSMENT = "/assessment/";
    public static final String WEIGHTS = "/weights/";
    public static final String HEALTHCHECKS = "/healthchecks/";
    public static final String EVENTS_GROOMING = "/events/grooming/";
    public static final String EVENTS_FEEDING = "/events/feeding/";
    public static final String USERS = "users/";
    public static final String ERROR_PLEASE_TRY_AGAIN_LATER = "Error Please try again later!";
    public static final String BUCK = "Buck";
    public static final String DOE = "Doe";
    /**
     * Request code for a direct camera permission request, matched in onRequestPermissionsResult;
     * the Dexter checks in attachPhoto report through their own listener instead.
     */
    private static final int CAMERA_PERMISSION = 11;
    /**
     * Labels for the photo direction dialog. The index chosen picks a label, and
     * getImageRequestCode turns the label into the request code that selects the thumbnail slot.
     * Free users may only choose index 0.
     */
    String[] directions = new String[]{"Front", "Side", "Top"};
    /**
     * Large header image. It shows the front photo on open, each newly picked bitmap, and
     * whichever thumbnail setMainImageView was last tapped for.
     */
    private ImageView rabbit_photo;
    private ImageView front_image;
    private ImageView right_image;
    private ImageView back_image;
    private ImageView left_image;
    private ImageView top_image;

    /**
     * Query-string fragments appended in printWeanerCard. Each one starts with '&' so it can
     * follow the previous parameter directly.
     */
    public static final String SEX = "&Sex=";
    public static final String WEIGHT = "&Weight=";
    public static final String DOB = "&DOB=";
    public static final String SIRE_ID = "&SireID=";
    public static final String DAM_ID = "&DamID=";
    public static final String PLEASE_UPGRADE_TO_PREMIUM_VERSION = "Please Upgrade to Premium Version";
    public static final String PLEASE_UPGRADE_YOUR_APPLICATION_TO_ADD_PHOTOS_TO_RABBITS_TRY_IT_FOR_FREE_FOR_7_DAYS_AND_THEN_MAKE_YOUR_MIND = "Please upgrade your application to add photos to rabbits. Try it for free for 7 days and then make your mind!!";
    public static final String SELECT_PICTURE = "Select Picture";
    public static final String IMAGE = "image/*";
    /**
     * Content Uri of the picked image. After a gallery result it holds the picked file;
     * uploadPhotoToStorage replaces it with the MediaStore copy it inserts. SelectImage sets it to
     * null before each pick.
     */
    private Uri filePath;
    private final int PICK_GALLERY_REQUEST = 22;
    private final int PICK_CAMERA_REQUEST = 23;
    private static final int PICK_IMAGE_REQUEST = 1221;
    /**
     * Image from the latest pick result, set in onActivityResult. uploadPhotoToStorage does
     * nothing while it is null, and SelectImage clears it before each pick.
     */
    Bitmap bitmap = null;
    /**
     * Menu item whose action view shows a progress spinner while a save runs. Each exit path of
     * saveRabbitRecord sets the action view back to null: validation failure, write failure and
     * write success.
     */
    MenuItem selectedItem;
    private DatabaseReference mDatabase;
    ScrollView scrollView;
    /**
     * Dates held as epoch milliseconds. Weaning and death use -1 for "not set", and only values
     * above 0 are shown on their buttons. Date of birth defaults to the time the form was first
     * filled.
     */
    private long wean_Selected;
    private long deathdate_Selected;
    private long dob_Selected;
    EditText dam_ear;
    EditText sire_ear;
    EditText amount;
    EditText phone;
    EditText email;
    EditText address;
    EditText breed_text;
    EditText color;
    AutoCompleteTextView id_number;
    EditText weight;
    EditText notes;
    RadioGroup gender;
    CardView deathcard;
    RadioGroup origin;
    EditText litter_no;
    private MaterialSpinner breed;
    MaterialSpinner status;
    /**
     * Status labels from Helper.getStatusArray. The status spinner treats position 1 as "ask for a
     * sale price" and position 3 as "scroll to the death card", so the order of this array
     * matters.
     */
    String[] status_listing;
    String breed_str;
    String status_str;
    Button dob;
    Button wean;
    Button selectDam;
    Button selectSire;
    EditText rabbitDeathReason;
    Button death;
    public static final int REQUEST_IMAGE_FRONT = 100;
    public static final int REQUEST_IMAGE_RIGHT = 101;
    public static final int REQUEST_IMAGE_BACK = 102;
    public static final int REQUEST_IMAGE_LEFT = 103;
    public static final int REQUEST_IMAGE_TOP = 104;
    /**
     * Sale entry built by the status price dialog. saveRabbitRecord writes it to /expanses/ only
     * when it holds at least one entry; the empty map left by a blank price writes nothing.
     */
    HashMap<String, Object> expenseMap;
    FirebaseAnalytics mFirebaseAnalytics;
    CardView images_card;
    DatePickerDialog dobDateDialog;
    DatePickerDialog weanDateDialog;
    DatePickerDialog deathDateDialog;
    private String post_date = new SimpleDateFormat("ddMMyyyy").format(new Date());
    ArrayList<RabbitModel> rabbits;
    /**
     * Edit mode, taken from the "edit" intent extra. It picks the menu, shows the photo card,
     * fills the form from the record and makes save reuse the record's key instead of pushing a
     * new one.
     */
    private boolean edit = false;
    /**
     * Set on the first onResume so later resumes do not overwrite what the user has typed.
     */
    private boolean fieldsFilled = false;
    /**
     * Record passed in the "cage" parcelable extra. The photo, print, delete and thumbnail methods
     * read it without a null check, so they need a record to be present.
     */
    private RabbitModel rabbit;
    private InterstitialAd mInterstitialAd;
    public static final String WEANER_CARD_PRINTED = "weaner_card_printed";
    public static final String RABBIT_ASSESSMENT_DISMISS = "rabbit_assessment_dismiss";
    public static final String DISMISS = "Dismiss";
    public static final String TRY_FREE = "Try Free!";
    public static final String BREED = "&Breed=";
    /**
     * Set to "CAMERA" or "GALLERY" just before the picker starts. onActivityResult uses it to
     * choose between reading a bitmap extra and decoding a returned Uri.
     */
    String source = null;
    private FirebaseStorage storage;
    StorageReference storageReference;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Database keys of the chosen dam and sire, set by chooseRabbit or from the edited record.
     * They stay null when no parent is chosen and are saved into the record as the parent keys.
     */
    private String selected_dam_key = null;
    private String selected_sire_key = null;

    /**
     * Only the id field is required. An empty field shows a snackbar anchored on the breed
     * spinner, marks the field with an error and returns false; a filled field has its error
     * cleared.
     */
    public boolean validate() {
        boolean valid = true;

        if (id_number.getText().toString().isEmpty()) {
            Snackbar.make(breed, "Enter an Tattoo/Cage or Rabbit Name", Snackbar.LENGTH_SHORT).show();
            id_number.setError("Enter Tattoo/Cage Number");
            valid = false;
        } else {
            id_number.setError(null);
        }
        return valid;
    }

    /**
     * Builds the record from the form and sends it together with the assessment and any sale
     * expense. It is reached through postListingToFirebase, which has already set selectedItem, so
     * that item is not null here.
     */
    public void saveRabbitRecord() {
        if (!validate()) {
            selectedItem.setActionView(null);
            return;
        }
        String key;
        // push() creates a unique key on the client without writing anything; the update below
        // creates the node. In edit mode the existing key is reused, so the update replaces the
        // same node.
        if (!edit) {
            key = mDatabase.child(USERS + FirebaseAuth.getInstance().getUid() + CAGES)
                    .push().getKey();
        } else {
            key = rabbit.getKey();
        }
        // New records get the current time. Edits keep the stored value, so the record's own
        // last_updated does not change on edit; the /updated/cages marker written below is what
        // moves.
        long last_updated = (!edit ? new Date().getTime() : rabbit.getLast_updated());
        String uri = USERS + FirebaseAuth.getInstance().getUid() + "/";
        // Gender codes: doe gives 1 and unknown gives 2. Buck, or no button checked, gives 0.
        // onResume, filterRabbits and printWeanerCard read the same codes.
        int gender_int = gender.getCheckedRadioButtonId() == R.id.doe ? 1 : (gender.getCheckedRadioButtonId() == R.id.unknown ? 2 : 0);
        // Text fields that are blank after trimming are stored as null rather than as empty
        // strings. Values the form does not edit are copied from the existing record, or get
        // add-mode defaults: 0 or null for feeding counters, tasks, logs and litter, -1 for every
        // image slot (meaning no photo), and condition 2. The weight comes from the record, not
        // from the weight field. An empty litter number becomes 0.
        RabbitModel r = new RabbitModel(breed.getSelectedIndex(), dob_Selected, gender_int, id_number.getText().toString(),
                rabbit == null ? 0.0 : rabbit.getWeight(), key, Prefs.getInt("doe_fertile_age", 3),
                Prefs.getInt("buck_fertile_age", 3), null, selected_dam_key,
                null, selected_sire_key,
                last_updated, color.getText().toString().trim().length() == 0 ? null : color.getText().toString(),
                sire_ear.getText().toString().trim().length() == 0 ? null : sire_ear.getText().toString(),
                dam_ear.getText().toString().trim().length() == 0 ? null : dam_ear.getText().toString()
                , breed_text.getText().toString().trim().length() == 0 ? null : breed_text.getText().toString()
                , status.getSelectedIndex(), "",
                origin.getCheckedRadioButtonId() == R.id.homeBreed ? 0 : 1, address.getText().toString().trim().length() == 0 ? null : address.getText().toString(),
                amount.getText().toString().trim().length() == 0 ? null : amount.getText().toString(),
                phone.getText().toString().trim().length() == 0 ? null : phone.getText().toString(),
                email.getText().toString().trim().length() == 0 ? null : email.getText().toString(),
                Prefs.getString("rabbit_sort", "id"),
                litter_no.getText().toString().length() == 0 ? 0 : Integer.parseInt(litter_no.getText().toString()),
                notes.getText().toString().length() == 0 ? null : notes.getText().toString(),
                rabbit == null ? 0 : rabbit.getWater(),
                rabbit == null ? 0 : rabbit.getHay(),
                rabbit == null ? 0 : rabbit.getPellets(),
                rabbit == null ? 0 : rabbit.getTreat(),
                rabbit == null ? 0 : rabbit.getComb(),
                rabbit == null ? null : rabbit.getTasks(),
                rabbit == null ? null : rabbit.getLogs(),
                rabbit == null ? null : rabbit.getLitter(),
                rabbit == null ? -1 : rabbit.getFront_image(),
                rabbit == null ? -1 : rabbit.getRight_image(),
                rabbit == null ? -1 : rabbit.getBack_image(),
                rabbit == null ? -1 : rabbit.getLeft_image(),
                rabbit == null ? -1 : rabbit.getTop_image(),
                wean_Selected,
                deathdate_Selected,
                rabbitDeathReason.getText().toString().trim().length() == 0 ? null : rabbitDeathReason.getText().toString(),
                rabbit == null ? 2 : rabbit.getCondition()
        );

        // The overall condition is the id of the first checked chip in its group, and it replaces
        // the value passed to the constructor. onResume pre-checks one chip; if none is checked,
        // get(0) throws.
        int condition = getSelectedChips(chips_overallcondition).get(0);
        r.setCondition(condition);

        // The same timestamp goes to /updated/cages on the server and to the cages_last_updated
        // preference on success, so the local marker matches the server's.
        long updatedTimestamp = new Date().getTime();
        // Paths in this map are relative to users/<uid>/. Because everything goes in a single
        // updateChildren call, the record, the expense and the assessment are applied together or
        // not at all.
        Map<String, Object> updates = new HashMap();


        updates.put("/updated/cages", updatedTimestamp);
        updates.put(CAGES + key, r.getMap());

        // Expenses are grouped by day as /expanses/yyyy/MM/dd/<push key>. The push key comes from
        // that day's node, so several sales on one day do not overwrite each other.
        if (expenseMap != null && expenseMap.size() > 0) {
            String date = new SimpleDateFormat("yyyy/MM/dd")
                    .format(new Date().getTime());
            updates.put("/expanses/" + date + "/" + mDatabase.child(USERS + FirebaseAuth.getInstance().getUid() + "/expanses/" + date)
                    .push().getKey(), expenseMap);
        }


        // The detailed assessment is written only when a subscription exists. Each short code maps
        // to the list of checked chip ids, which is empty when nothing is checked. Codes are
        // unique only within their section: "t" means temperament in general, teeth in headbody
        // and texture in furcolor. onResume reads the same pairs back.
        if (Helper.getSubscription() != null) {

            HashMap<String, List<Integer>> general = new HashMap<>();
            HashMap<String, List<Integer>> furColorMap = new HashMap<>();
            HashMap<String, List<Integer>> headBodyMap = new HashMap<>();

            general.put("t", getSelectedChips(chips_temperament));
            general.put("r", getSelectedChips(chips_rating));
            general.put("v", getSelectedChips(chips_variety));



            headBodyMap.put("hn", getSelectedChips(chips_headandnose));
            headBodyMap.put("t", getSelectedChips(chips_teeth));
            headBodyMap.put("e", getSelectedChips(chips_eyes));
            headBodyMap.put("ec", getSelectedChips(chips_eyecolor));
            headBodyMap.put("er", getSelectedChips(chips_ears));
            headBodyMap.put("tn", getSelectedChips(chips_toenails));
            headBodyMap.put("fl", getSelectedChips(chips_feetandlegs));
            headBodyMap.put("tva", getSelectedChips(chips_tailventarea));
            headBodyMap.put("fp", getSelectedChips(chips_footpads));
            headBodyMap.put("s", getSelectedChips(chips_shoulders));
            headBodyMap.put("bs", getSelectedChips(chips_backandsides));
            headBodyMap.put("l", getSelectedChips(chips_loin));
            headBodyMap.put("h", getSelectedChips(chips_hindhips));
            headBodyMap.put("tp", getSelectedChips(chips_topline));
            headBodyMap.put("p", getSelectedChips(chips_peak));
            headBodyMap.put("b", getSelectedChips(chips_balance));




            furColorMap.put("ct", getSelectedChips(chips_coattype));
            furColorMap.put("dl", getSelectedChips(chips_densitylength));
            furColorMap.put("t", getSelectedChips(chips_texture));
            furColorMap.put("oc", getSelectedChips(chips_outercolor));
            furColorMap.put("uc", getSelectedChips(chips_undercolor));
            furColorMap.put("ao", getSelectedChips(chips_agoutionly));
            furColorMap.put("nm", getSelectedChips(chips_nosemarking));
            furColorMap.put("p", getSelectedChips(chips_pattern));
            furColorMap.put("c", getSelectedChips(chips_condition));

            // Each of the three section maps replaces whatever was stored at that section's path
            // for this rabbit.
            updates.put(ASSESSMENT + key + "/general/", general);
            updates.put(ASSESSMENT + key + "/headbody/", headBodyMap);
            updates.put(ASSESSMENT + key + "/furcolor/", furColorMap);
        }



        // Failure shows the error and clears the spinner. Success logs the event, updates the
        // local list, clears the spinner and shows the interstitial loaded in onCreate. The local
        // list changes only after the server accepts the write.
        mDatabase.child(uri).updateChildren(updates)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(AddEditRabbitActivity.this, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        selectedItem.setActionView(null);
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mFirebaseAnalytics.logEvent("save_rabbit", null);
                saveRabbitLocally(r, updatedTimestamp);
                selectedItem.setActionView(null);
                LoadAds.showInterstitialAd(AddEditRabbitActivity.this, mInterstitialAd, true);
            }
        });

    }

    /**
     * In edit mode the first entry with the same key is removed and r is appended, so an edited
     * rabbit moves to the end of the list. In add mode r is only appended. The whole list is then
     * written back to Paper, and the given timestamp is stored as cages_last_updated.
     */
    void saveRabbitLocally(RabbitModel r, long updatedTimestamp) {
        if (edit) {
            for (int i = 0; i < rabbits.size(); i++) {
                if (rabbits.get(i).getKey().equals(r.getKey())) {
                    rabbits.remove(i);
                    break;
                }
            }
        }

        rabbits.add(r);

        Paper.book().write("rabbits", rabbits);
        Prefs.putLong("cages_last_updated", updatedTimestamp);
    }



    /**
     * Saves the item first so that saveRabbitRecord and its callbacks can replace the spinner
     * shown here.
     */
    public void postListingToFirebase(MenuItem item) {
        selectedItem = item;
        selectedItem.setActionView(Helper.getProgressView(this));
        saveRabbitRecord();
    }

    /**
     * Collects the view ids of the checked chips, in child order. Every child of the group must be
     * a Chip or the cast fails. These ids are the values stored in the assessment and compared
     * again by updateChips.
     */
    public List<Integer> getSelectedChips(ChipGroup chipgroup) {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < chipgroup.getChildCount(); i++) {
            Chip chip = (Chip) chipgroup.getChildAt(i);
            if (chip.isChecked()) {
                selected.add(chip.getId());
            }
        }
        return selected;
    }

    /**
     * Checks each chip whose id appears in items. Chips not listed are left unchanged, so this
     * adds to the current selection and does not replace it.
     */
    public void updateChips(ChipGroup chipgroup, List<Integer> items) {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < chipgroup.getChildCount(); i++) {
            Chip chip = (Chip) chipgroup.getChildAt(i);
            if (items.indexOf(chip.getId()) >= 0) {

                chip.setChecked(true);
            }
        }
    }

    /**
     * Returns the cached rabbits with the given gender code, in cache order. Only 0 and 1 are
     * requested, so rabbits of unknown gender (2) never appear as parents.
     */
    private ArrayList<RabbitModel> filterRabbits(int gender) {
        ArrayList<RabbitModel> r = new ArrayList<>();
        for (RabbitModel rabbit : rabbits) {
            if (rabbit.getGender() == gender) {
                r.add(rabbit);
            }
        }
        return r;
    }


    /**
     * The clicked button decides the list shown: the sire button searches bucks (0) and any other
     * view searches does (1). On selection the matching parent key is stored and the button shows
     * the chosen rabbit's id.
     */
    public void chooseRabbit(View view) {

        SimpleSearchDialogCompat searchDialogC;
        searchDialogC = new SimpleSearchDialogCompat(AddEditRabbitActivity.this, "Search...",
                "Search rabbit...", null, filterRabbits(view.getId() == R.id.selectSire ?
                0 : 1),
                new SearchResultListener<RabbitModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog,
                                           RabbitModel item, int position) {
                        dialog.dismiss();
                        if (view.getId() == R.id.selectDam) {
                            selected_dam_key = item.getKey();
                        } else if (view.getId() == R.id.selectSire) {
                            selected_sire_key = item.getKey();
                        }
                        ((Button) view).setText(item.getId());
                    }
                });


        searchDialogC.show();
    }

    /**
     * Waits one second, then scrolls so the death card's top edge is brought into view. It is used
     * when the status becomes position 3.
     */
    private final void focusOnView() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, deathcard.getTop());
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded from Paper on each resume, so changes saved by other screens show in the parent
        // pickers.
        rabbits = Paper.book().read("rabbits", new ArrayList());
        // The fields are filled from the record, or with the add-mode defaults, on the first resume
        // only, so coming back from a photo pick or another screen keeps the unsaved edits.
        boolean firstResume = !fieldsFilled;
        fieldsFilled = true;
        if (firstResume) {
            // Save stores the selected index, so breed codes in records are positions in
            // RabbitModel.breed_full and that list's order must stay fixed.
            breed.setItems(RabbitModel.breed_full);
            breed.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    breed_str = item;
                }
            });
            status.setItems(status_listing);
            status.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    // Choosing position 1 asks for a sale price and keeps the result in expenseMap
                    // until save. A comma is accepted as the decimal mark, so "12,5" is stored as
                    // 12.5. The details are the sold label plus the record's id, or the typed
                    // price when no record id exists. A blank price leaves an empty map, and
                    // cancelling leaves expenseMap as it was.
                    if (position == 1) {
                        final EditText input = new EditText(AddEditRabbitActivity.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        new AlertDialog.Builder(AddEditRabbitActivity.this)
                                .setTitle(R.string.revenue)
                                .setMessage(R.string.profit)
                                .setView(input)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (input.getText().toString().length() == 0) {
                                            expenseMap = new HashMap<>();
                                        } else {
                                            expenseMap = new HashMap<>();
                                            expenseMap.put("cost", Double.parseDouble(input.getText().toString().replace(",", ".")));
                                            expenseMap.put("details",
                                                    getResources().getString(R.string.sold) + " " + (rabbit == null || rabbit.getId() == null ? input.getText().toString() : rabbit.getId()));
                                            expenseMap.put("type", 1);
                                            expenseMap.put("cat", 1);
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).create().show();
                    }

                    if (position == 3) {
                        focusOnView();
                    }

                    status_str = item;
                }
            });
            // Add-mode defaults: date of birth is now, and weaning and death are -1, so their
            // buttons keep the layout's text.
            dob_Selected = new GregorianCalendar().getTime().getTime();
            wean_Selected = -1;
            deathdate_Selected = -1;
            dob.setText(Helper.timestampToString(dob_Selected));

            breed.setSelectedIndex(0);

            // Copies the record into the form. Only doe and unknown are checked explicitly, so a
            // buck relies on the layout's default selection. The stored dates replace the defaults
            // set above.
            if (edit) {
                getSupportActionBar().setTitle(rabbit.getId());
                weight.setText(rabbit.getWeight() + "");
                notes.setText(rabbit.getNotes());
                litter_no.setText(rabbit.getLitter_no() > 0 ? rabbit.getLitter_no() + "" : "");
                color.setText(rabbit.getColor());
                id_number.setText(rabbit.getIdAndName());
                if (rabbit.getGender() == 1) {
                    ((RadioButton) findViewById(R.id.doe)).setChecked(true);
                } else if (rabbit.getGender() == 2) {
                    ((RadioButton) findViewById(R.id.unknown)).setChecked(true);
                }
                breed.setSelectedIndex(rabbit.getBreed());
                dob_Selected = rabbit.getDob();
                wean_Selected = rabbit.getWeaned();
                deathdate_Selected = rabbit.getDeath();
                // Each dialog is moved to its stored date. The weaning and death buttons reset
                // their dialog to today on every click, so in practice only the birth dialog opens
                // at the stored date.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dob_Selected);
                dobDateDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                c = Calendar.getInstance();
                c.setTimeInMillis(wean_Selected);
                weanDateDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                dob.setText(Helper.timestampToString(dob_Selected));

                c = Calendar.getInstance();
                c.setTimeInMillis(deathdate_Selected);
                deathDateDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                if (wean_Selected > 0) {
                    wean.setText(Helper.timestampToString(wean_Selected));
                }

                if (deathdate_Selected > 0) {
                    death.setText(Helper.timestampToString(deathdate_Selected));
                }

                status.setSelectedIndex(rabbit.getStatus());
                sire_ear.setText(rabbit.getSire_ear());
                dam_ear.setText(rabbit.getDam_ear());
                breed_text.setText(rabbit.getBreed_text());
                rabbitDeathReason.setText(rabbit.getDeath_reason());
                address.setText(rabbit.getAddress());
                email.setText(rabbit.getEmail());
                phone.setText(rabbit.getPhone());
                amount.setText(rabbit.getAmount());
                if (rabbit.getOrigin() == 1) {
                    ((RadioButton) findViewById(R.id.purchased)).setChecked(true);
                }

                // Parent buttons show the parent's id found in the cached list. A parent missing
                // from the cache gives null, and the key is still kept so it is saved again.
                if (rabbit.getDam_key() != null) {
                    selected_dam_key = rabbit.getDam_key();
                    selectDam.setText(getRabbitId(selected_dam_key));
                }
                if (rabbit.getSire_key() != null) {
                    selected_sire_key = rabbit.getSire_key();
                    selectSire.setText(getRabbitId(selected_sire_key));
                }
            } else {
                setTitle(getResources().getString(R.string.title_activity_add_edit_cage_scrolling));
                // The automatic id is "R" plus the cache size padded to three digits: 7 cached
                // rabbits give "R007", and 1234 give "R1234".
                if (Prefs.getBoolean("rabbit_auto_id", true)) {
                    id_number.setText("R" + String.format("%03d", rabbits.size()));
                }
            }

            // Checks the chip whose id equals the stored condition, or 2 in add mode. This gives
            // save's get(0) a value unless the user unchecks it or no chip has that id.
            List<Integer> conditions = new ArrayList<>();
            conditions.add(edit ? rabbit.getCondition() : 2);
            updateChips(chips_overallcondition, conditions);
        }


        // Without a subscription, every child of the three assessment sections is disabled and
        // tapping a section shows the premium snackbar. This runs on every resume, not only the
        // first.
        if (Helper.getSubscription() == null) {
            LinearLayout general = findViewById(R.id.general);
            for (int i = 0; i < general.getChildCount(); i++) {

                general.getChildAt(i).setEnabled(false);
            }
            LinearLayout headandbody = findViewById(R.id.headandbody);
            for (int i = 0; i < headandbody.getChildCount(); i++) {

                headandbody.getChildAt(i).setEnabled(false);
            }
            LinearLayout furandcolor = findViewById(R.id.furandcolor);
            for (int i = 0; i < furandcolor.getChildCount(); i++) {
                furandcolor.getChildAt(i).setEnabled(false);
            }
            general.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPremiumBanner(furandcolor);
                }
            });
            headandbody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPremiumBanner(headandbody);
                }
            });
            furandcolor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPremiumBanner(furandcolor);
                }
            });

        }
        // Loads the saved assessment once, on the first resume and not as a live listener, and
        // checks the matching chips. The key-to-group pairs must stay the same as the ones written
        // in saveRabbitRecord.
        if (rabbit != null && firstResume) {
            mDatabase.child(USERS + FirebaseAuth.getInstance().getUid() + ASSESSMENT + rabbit.getKey())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                if (dataSnapshot.exists()) {
                                    // Each child of assessment/<key> is one section holding short
                                    // code to chip-id list pairs. A GenericTypeIndicator is needed
                                    // because List<Integer> cannot be given as a class literal
                                    // with its type argument. Missing codes are skipped, so chips
                                    // for criteria never saved stay unchecked.
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        if (snapshot.getKey().equals("general")) {
                                            if (snapshot.child("r").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("r").getValue(t);
                                                updateChips(chips_rating, selectedItems);
                                            }
                                            if (snapshot.child("t").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("t").getValue(t);
                                                updateChips(chips_temperament, selectedItems);
                                            }
                                            if (snapshot.child("v").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("v").getValue(t);
                                                updateChips(chips_variety, selectedItems);
                                            }
                                        } else if (snapshot.getKey().equals("furcolor")) {
                                            if (snapshot.child("p").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("p").getValue(t);
                                                updateChips(chips_pattern, selectedItems);
                                            }
                                            if (snapshot.child("ct").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("ct").getValue(t);
                                                updateChips(chips_coattype, selectedItems);
                                            }
                                            if (snapshot.child("c").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("c").getValue(t);
                                                updateChips(chips_condition, selectedItems);
                                            }
                                            if (snapshot.child("oc").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("oc").getValue(t);
                                                updateChips(chips_outercolor, selectedItems);
                                            }

                                            if (snapshot.child("t").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("t").getValue(t);
                                                updateChips(chips_texture, selectedItems);
                                            }

                                            if (snapshot.child("dl").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("dl").getValue(t);
                                                updateChips(chips_densitylength, selectedItems);
                                            }

                                            if (snapshot.child("ao").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("ao").getValue(t);
                                                updateChips(chips_agoutionly, selectedItems);
                                            }

                                            if (snapshot.child("uc").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("uc").getValue(t);
                                                updateChips(chips_undercolor, selectedItems);
                                            }

                                            if (snapshot.child("nm").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("nm").getValue(t);
                                                updateChips(chips_nosemarking, selectedItems);
                                            }


                                        } else if (snapshot.getKey().equals("headbody")) {
                                            if (snapshot.child("b").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("b").getValue(t);
                                                updateChips(chips_balance, selectedItems);
                                            }

                                            if (snapshot.child("e").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("e").getValue(t);
                                                updateChips(chips_eyes, selectedItems);
                                            }

                                            if (snapshot.child("fl").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("fl").getValue(t);
                                                updateChips(chips_feetandlegs, selectedItems);
                                            }

                                            if (snapshot.child("hn").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("hn").getValue(t);
                                                updateChips(chips_headandnose, selectedItems);
                                            }

                                            if (snapshot.child("h").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("h").getValue(t);
                                                updateChips(chips_hindhips, selectedItems);
                                            }

                                            if (snapshot.child("fp").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("fp").getValue(t);
                                                updateChips(chips_footpads, selectedItems);
                                            }

                                            if (snapshot.child("l").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("l").getValue(t);
                                                updateChips(chips_loin, selectedItems);
                                            }

                                            if (snapshot.child("p").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("p").getValue(t);
                                                updateChips(chips_peak, selectedItems);
                                            }

                                            if (snapshot.child("bs").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("bs").getValue(t);
                                                updateChips(chips_backandsides, selectedItems);
                                            }

                                            if (snapshot.child("s").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("s").getValue(t);
                                                updateChips(chips_shoulders, selectedItems);
                                            }

                                            if (snapshot.child("t").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("t").getValue(t);
                                                updateChips(chips_teeth, selectedItems);
                                            }

                                            if (snapshot.child("tn").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("tn").getValue(t);
                                                updateChips(chips_toenails, selectedItems);
                                            }

                                            if (snapshot.child("tp").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("tp").getValue(t);
                                                updateChips(chips_topline, selectedItems);
                                            }

                                            if (snapshot.child("ec").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("ec").getValue(t);
                                                updateChips(chips_eyecolor, selectedItems);
                                            }

                                            if (snapshot.child("tva").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("tva").getValue(t);
                                                updateChips(chips_tailventarea, selectedItems);
                                            }

                                            if (snapshot.child("er").exists()) {
                                                final GenericTypeIndicator<List<Integer>> t = new GenericTypeIndicator<List<Integer>>() {
                                                };
                                                List<Integer> selectedItems = snapshot.child("er").getValue(t);
                                                updateChips(chips_ears, selectedItems);
                                            }


                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // No save may have been tapped yet, so there may be no menu item.
                            if (selectedItem != null)
                                selectedItem.setActionView(null);
                        }
                    });
        } else if (rabbit == null) {
            furColor = new AssessmentFurColor();
            headBody = new AssessmentHeadBody();
            general = new AssessmentGeneral();
        }
    }

    /**
     * Linear search of the cached list by key. It returns null when no rabbit has that key,
     * including when the key is null, because equals(null) is false.
     */
    private String getRabbitId(String key) {
        for (RabbitModel r : rabbits) {
            if (r.getKey().equals(key)) {
                return r.getId();
            }
        }
        return null;
    }

    /**
     * A successful result is first turned into a bitmap. A camera capture returns a small preview
     * bitmap in the "data" extra; a gallery pick returns a Uri that is decoded through MediaStore.
     * A decode failure is ignored and leaves bitmap null, which later skips the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (source == "CAMERA") {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                try {
                    filePath = data.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                } catch (Exception e) {
                }
            }
        }
        // The request code names the slot. The header and that thumbnail show the new bitmap at
        // once, before the upload. The slot's current file name is passed so the old file can be
        // deleted, and the current time in milliseconds becomes the new file name.
        if (requestCode == REQUEST_IMAGE_FRONT) {
            if (resultCode == RESULT_OK) {
                Helper.Log("selected and displayed the photo");
                rabbit_photo.setImageDrawable(null);
                rabbit_photo.setImageResource(0);
                rabbit_photo.setImageBitmap(null);
                rabbit_photo.setImageBitmap(bitmap);
                this.front_image.setImageDrawable(null);
                this.front_image.setImageResource(0);
                this.front_image.setImageBitmap(null);
                this.front_image.setImageBitmap(bitmap);
                uploadPhotoToStorage(rabbit.getFront_image(), new Date().getTime(), requestCode);
            }
        } else if (requestCode == REQUEST_IMAGE_RIGHT) {
            if (resultCode == RESULT_OK) {
                Helper.Log("selected and displayed the photo");
                rabbit_photo.setImageDrawable(null);
                rabbit_photo.setImageResource(0);
                rabbit_photo.setImageBitmap(null);
                rabbit_photo.setImageBitmap(bitmap);
                this.right_image.setImageDrawable(null);
                this.right_image.setImageResource(0);
                this.right_image.setImageBitmap(null);
                this.right_image.setImageBitmap(bitmap);
                uploadPhotoToStorage(rabbit.getRight_image(), new Date().getTime(), requestCode);
            }
        } else if (requestCode == REQUEST_IMAGE_BACK) {
            if (resultCode == RESULT_OK) {
                Helper.Log("selected and displayed the photo");
                rabbit_photo.setImageDrawable(null);
                rabbit_photo.setImageResource(0);
                rabbit_photo.setImageBitmap(null);
                rabbit_photo.setImageBitmap(bitmap);
                this.back_image.setImageDrawable(null);
                this.back_image.setImageResource(0);
                this.back_image.setImageBitmap(null);
                this.back_image.setImageBitmap(bitmap);
                uploadPhotoToStorage(rabbit.getBack_image(), new Date().getTime(), requestCode);
            }
        } else if (requestCode == REQUEST_IMAGE_LEFT) {
            if (resultCode == RESULT_OK) {
                Helper.Log("selected and displayed the photo");
                rabbit_photo.setImageDrawable(null);
                rabbit_photo.setImageResource(0);
                rabbit_photo.setImageBitmap(null);
                rabbit_photo.setImageBitmap(bitmap);
                this.left_image.setImageDrawable(null);
                this.left_image.setImageResource(0);
                this.left_image.setImageBitmap(null);
                this.left_image.setImageBitmap(bitmap);
                uploadPhotoToStorage(rabbit.getLeft_image(), new Date().getTime(), requestCode);
            }
        } else if (requestCode == REQUEST_IMAGE_TOP) {
            if (resultCode == RESULT_OK) {
                Helper.Log("selected and displayed the photo");
                rabbit_photo.setImageDrawable(null);
                rabbit_photo.setImageResource(0);
                rabbit_photo.setImageBitmap(null);
                rabbit_photo.setImageBitmap(bitmap);
                this.top_image.setImageDrawable(null);
                this.top_image.setImageResource(0);
                this.top_image.setImageBitmap(null);
                this.top_image.setImageBitmap(bitmap);
                uploadPhotoToStorage(rabbit.getTop_image(), new Date().getTime(), requestCode);
            }
        }
    }

    /**
     * Uploads the picked image to <uid>/cages/<rabbit key>/<newNameLocation>.jpg and then records
     * the new name in the matching image field. oldNameLocation is -1 when the slot had no photo.
     * image_direction_integer is one of the REQUEST_IMAGE_ codes and selects the field.
     */
    public void uploadPhotoToStorage(long oldNameLocation, long newNameLocation, int image_direction_integer) {

        if (bitmap != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading photo");
            progressDialog.show();
            String pathFirebase = FirebaseAuth.getInstance().getUid() + "/cages/"
                    + rabbit.getKey() + "/" + newNameLocation + ".jpg";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();


            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                // The upload sends the MediaStore copy created here, with the storage path as its
                // title. If insertImage fails, a gallery pick sends the picked file and a capture,
                // which has no file, is not uploaded.
                filePath = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, pathFirebase, null));
            }catch (Exception e) {
                e.printStackTrace();
            }
            // filePath is still null when the MediaStore insert failed for a camera capture. In
            // that case the dialog closes with an error and nothing is uploaded.
            if (filePath == null) {
                progressDialog.dismiss();
                Toast.makeText(this, ERROR_PLEASE_TRY_AGAIN_LATER, Toast.LENGTH_LONG).show();
                return;
            }
            StorageReference storageReference = FirebaseStorage.getInstance().getReference();
            final StorageReference photoStore = storageReference.child(pathFirebase);
            //push the file to storage
            photoStore.putFile(filePath)
                    //get successful result
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            ImagePickerActivity.clearCache(AddEditRabbitActivity.this);
                            //store the new image name in the database

                            final Map<String, Object> postValues= new HashMap<>();
                        // Paths here are relative to users/<uid>. The image field and
                        // /updated/cages both get the new file name, which is the upload
                        // timestamp, in a single update.
                        switch (image_direction_integer){
                            case REQUEST_IMAGE_FRONT:
                                postValues.put("cages/" + rabbit.getKey()+ "/front_image", newNameLocation);
                                break;
                            case REQUEST_IMAGE_RIGHT:
                                postValues.put("cages/" + rabbit.getKey()+ "/right_image", newNameLocation);
                                break;
                            case REQUEST_IMAGE_BACK:
                                postValues.put("cages/" + rabbit.getKey()+ "/back_image", newNameLocation);
                                break;
                            case REQUEST_IMAGE_LEFT:
                                postValues.put("cages/" + rabbit.getKey()+ "/left_image", newNameLocation);
                                break;
                            case REQUEST_IMAGE_TOP:
                                postValues.put("cages/" + rabbit.getKey()+ "/top_image", newNameLocation);
                                break;
                        }
                            postValues.put("updated/cages",newNameLocation);
                        mDatabase.child(USERS+ FirebaseAuth.getInstance().getUid())
                                        .updateChildren(postValues).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(AddEditRabbitActivity.this, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // When the slot had a photo, its old file is deleted
                                        // without waiting for the result. In both branches the
                                        // in-memory record gets the new name and the local list is
                                        // rewritten, with the new name also used as the
                                        // cages_last_updated value.
                                        if(oldNameLocation==-1) {
                                            Helper.Log("first image no need to delete");
                                            switch (image_direction_integer){
                                                case REQUEST_IMAGE_FRONT:
                                                    rabbit.setFront_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_RIGHT:
                                                    rabbit.setRight_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_BACK:
                                                    rabbit.setBack_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_LEFT:
                                                    rabbit.setLeft_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_TOP:
                                                    rabbit.setTop_image(newNameLocation);
                                                    break;
                                            }
                                            saveRabbitLocally(rabbit, newNameLocation);
                                        }else {
                                            Helper.Log("save the record and delete the old image from firebase storage at/" +
                                                    oldNameLocation + JPG);
                                            FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid()
                                                    + CAGES + rabbit.getKey() + "/" +
                                                    oldNameLocation + JPG).delete();
                                            switch (image_direction_integer){
                                                case REQUEST_IMAGE_FRONT:
                                                    rabbit.setFront_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_RIGHT:
                                                    rabbit.setRight_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_BACK:
                                                    rabbit.setBack_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_LEFT:
                                                    rabbit.setLeft_image(newNameLocation);
                                                    break;
                                                case REQUEST_IMAGE_TOP:
                                                    rabbit.setTop_image(newNameLocation);
                                                    break;
                                            }
                                            saveRabbitLocally(rabbit, newNameLocation);
                                        }
                                        }
                                    });
                            // The progress dialog closes once the storage upload succeeds, without
                            // waiting for the database update started above.
                            progressDialog.dismiss();
                        }
                    })
                    //display failure reason
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            progressDialog.dismiss();
                            Toast.makeText(AddEditRabbitActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    })
                    //loading file status
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            //check progress of loading
                            double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot
                                    .getTotalByteCount());
                            progressDialog.setMessage("Uploaded " + (int) progress + "%");
                        }
                    });
        }
    }

    public void uploadPhoto() {
        if (filePath != null) {
            long currentImage;

            if (rabbit.getFront_image() != -1) {
                currentImage = rabbit.getFront_image() + 1;
                rabbit.setFront_image(currentImage);
            } else {
                rabbit.setFront_image(0);
                currentImage = 0;
            }
            String pathFirebase = FirebaseAuth.getInstance().getUid() + CAGES + rabbit.getKey() + "/" +
                    currentImage + JPG;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                Bitmap bmp;
                bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);

                filePath = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext()
                        .getContentResolver(), bmp, pathFirebase, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            StorageReference storageReference = FirebaseStorage.getInstance().getReference();
            final StorageReference photoStore = storageReference.child(pathFirebase);
            UploadTask uploadTask = photoStore.putFile(filePath);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    ImagePickerActivity.clearCache(AddEditRabbitActivity.this);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            saveRabbitRecord();
                            selectedItem.setActionView(null);
                            Toast.makeText(getApplicationContext(), exception.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    })
                    //loading file status
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            taskSnapshot.getBytesTransferred();
                            taskSnapshot.getTotalByteCount();
                        }
                    });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the camera permission code is handled. An empty result (a cancelled request) or a
        // denial shows a toast pointing to the settings.
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Please give camera permissions in the settings", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    int componentTimeToTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) c.getTimeInMillis();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (edit) {
            // Edit and add modes inflate different menus. The menu items call handlers such as
            // postListingToFirebase, deleteRabbit, attachPhoto and the print methods, which take a
            // MenuItem.
            getMenuInflater().inflate(R.menu.edit_rabbit_menu, menu);
        } else {

            getMenuInflater().inflate(R.menu.add_rabbit_menu, menu);
        }
        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * One chip group per assessment criterion. onCreate fills them with Helper.addChips, and
     * saveRabbitRecord and onResume pair each with a short code.
     */
    ChipGroup chips_overallcondition;
    ChipGroup chips_temperament;
    ChipGroup chips_rating;
    ChipGroup chips_headandnose;
    ChipGroup chips_teeth;
    ChipGroup chips_eyes;
    ChipGroup chips_eyecolor;
    ChipGroup chips_ears;
    ChipGroup chips_toenails;
    ChipGroup chips_feetandlegs;
    ChipGroup chips_tailventarea;
    ChipGroup chips_footpads;
    ChipGroup chips_shoulders;
    ChipGroup chips_backandsides;
    ChipGroup chips_loin;
    ChipGroup chips_hindhips;
    ChipGroup chips_topline;
    ChipGroup chips_peak;
    ChipGroup chips_balance;
    ChipGroup chips_coattype;
    ChipGroup chips_densitylength;
    ChipGroup chips_texture;
    ChipGroup chips_outercolor;
    ChipGroup chips_undercolor;
    ChipGroup chips_agoutionly;
    ChipGroup chips_nosemarking;
    ChipGroup chips_pattern;
    ChipGroup chips_condition;
    ChipGroup chips_variety;
    AssessmentHeadBody headBody;
    AssessmentGeneral general;
    AssessmentFurColor furColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_edit_rabbit);

        // Prefs must be configured before any Prefs call. onResume and saveRabbitRecord read from
        // it.
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        rabbitDeathReason=findViewById(R.id.deathreason);
        deathcard = findViewById(R.id.deathcard);
        scrollView = findViewById(R.id.scrollView);

        selectDam = findViewById(R.id.selectDam);
        selectSire = findViewById(R.id.selectSire);
        // Several layout ids differ from the field names (feetlegs, hindandnhips, agouti), so
        // renaming a field or an id needs care.
        chips_overallcondition = findViewById(R.id.chips_overallcondition);
        chips_temperament = findViewById(R.id.chips_temperament);
        chips_rating = findViewById(R.id.chips_rating);
        chips_headandnose = findViewById(R.id.chips_headandnose);
        chips_teeth = findViewById(R.id.chips_teeth);
        chips_eyes = findViewById(R.id.chips_eyes);
        chips_eyecolor = findViewById(R.id.chips_eyecolor);
        chips_ears = findViewById(R.id.chips_ears);
        chips_toenails = findViewById(R.id.chips_toenails);
        chips_feetandlegs = findViewById(R.id.chips_feetlegs);
        chips_tailventarea = findViewById(R.id.chips_tailventarea);
        chips_footpads = findViewById(R.id.chips_footpads);
        chips_shoulders = findViewById(R.id.chips_shoulders);
        chips_backandsides = findViewById(R.id.chips_backandsides);
        chips_loin = findViewById(R.id.chips_loin);
        chips_hindhips = findViewById(R.id.chips_hindandnhips);
        chips_topline = findViewById(R.id.chips_topline);
        chips_peak = findViewById(R.id.chips_peak);
        chips_balance = findViewById(R.id.chips_balance);
        chips_coattype = findViewById(R.id.chips_coattype);
        chips_densitylength = findViewById(R.id.chips_densitylength);
        chips_texture = findViewById(R.id.chips_texture);
        chips_outercolor = findViewById(R.id.chips_outercolor);
        chips_undercolor = findViewById(R.id.chips_undercolor);
        chips_agoutionly = findViewById(R.id.chips_agouti);
        chips_nosemarking = findViewById(R.id.chips_nosemarking);
        chips_pattern = findViewById(R.id.chips_pattern);
        chips_condition = findViewById(R.id.chips_condition);
        chips_variety = findViewById(R.id.chips_variety);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        // The interstitial is prepared here and shown only after a successful save or delete.
        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this, true);
        rabbit_photo = findViewById(R.id.bgImage);
        images_card = findViewById(R.id.images_card);
        front_image = findViewById(R.id.front_image);
        right_image = findViewById(R.id.right_image);
        back_image = findViewById(R.id.back_image);
        left_image = findViewById(R.id.left_image);
        top_image = findViewById(R.id.top_image);

        // The toolbar becomes the action bar with the up arrow, which leads to
        // onSupportNavigateUp.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        weight = findViewById(R.id.weight);
        litter_no = findViewById(R.id.litter_no);
        notes = findViewById(R.id.notes);
        id_number = findViewById(R.id.id_number);
        sire_ear = findViewById(R.id.sire_ear);
        breed_text = findViewById(R.id.breed_text);
        dam_ear = findViewById(R.id.dam_ear);
        color = findViewById(R.id.color);
        status = findViewById(R.id.status);


        origin = findViewById(R.id.origin);
        address = findViewById(R.id.address);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        amount = findViewById(R.id.amount);
        gender = findViewById(R.id.gender);
        dob = findViewById(R.id.dob_selector);
        wean = findViewById(R.id.weaning_selector);
        death = findViewById(R.id.death_selector);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config is fetched at most every 43200 seconds (12 hours), with defaults from the
        // XML resource. fetchAndActivate runs asynchronously, so attachPhoto may read the default
        // for rabbit_photo_enabled_free until a fetch has been activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        status_listing = Helper.getStatusArray(AddEditRabbitActivity.this);


        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        breed = findViewById(R.id.breed_lst);
        // Both extras are read here, and onResume runs after onCreate, so the form fill sees them.
        edit = getIntent().getBooleanExtra("edit", false);
        rabbit = getIntent().getParcelableExtra("cage");
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>
                        (this, android.R.layout.simple_dropdown_item_1line, Helper.NICK_NAMES);
        id_number.setAdapter(adapter);

        final Calendar now = Calendar.getInstance();

        // Purchased shows the purchase section. Home bred hides it and empties address, phone,
        // email and amount, which save then stores as null because they are blank.
        origin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.purchased) {
                    findViewById(R.id.showPurchasedOptions).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.showPurchasedOptions).setVisibility(View.GONE);
                    address.setText("");
                    phone.setText("");
                    email.setText("");
                    amount.setText("");
                }

            }
        });
        // The birth dialog opens at today. A chosen date is stored as local midnight of that day,
        // built from the picker's 0-based month, and shown on the button.
        dobDateDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        dob_Selected = new GregorianCalendar(year, month, dayOfMonth).getTime().getTime();
                        dob.setText(Helper.timestampToString(dob_Selected));
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dobDateDialog.show();
            }
        });
        weanDateDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        wean_Selected = new GregorianCalendar(year, month, dayOfMonth).getTime().getTime();
                        wean.setText(Helper.timestampToString(wean_Selected));
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        // The weaning dialog is reset to today before every show, whatever date is stored.
        wean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                weanDateDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                weanDateDialog.show();
            }
        });
        deathDateDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        deathdate_Selected = new GregorianCalendar(year, month, dayOfMonth).getTime().getTime();
                        death.setText(Helper.timestampToString(deathdate_Selected));
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        // The death dialog is reset to today before every show, whatever date is stored.
        death.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                deathDateDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                deathDateDialog.show();
            }
        });


        // The photo card is shown only in edit mode, since uploads need the record's key.
        images_card.setVisibility(edit ? View.VISIBLE : View.GONE);

        // In edit mode the header shows the front photo, and each thumbnail loads its file when
        // the slot's name is not -1. Stored files are found at /<uid>/cages/<key>/<name>.jpg.
        if (edit && rabbit.getFront_image() != -1) {
            String imageStorageFirebase = "/" + FirebaseAuth.getInstance().getUid() + CAGES + rabbit.getKey() + "/" + rabbit.getFront_image() + JPG;
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(imageStorageFirebase);
            GlideApp.with(this)
                    .load(storageReference)
                    .into(rabbit_photo);
        }
        if (edit && rabbit.getFront_image() != -1) {
            String imageStorageFirebase = "/" + FirebaseAuth.getInstance().getUid() + CAGES + rabbit.getKey() + "/" + rabbit.getFront_image() + JPG;
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(imageStorageFirebase);
            GlideApp.with(this)
                    .load(storageReference)
                    .into(front_image);
        }
        if (edit && rabbit.getRight_image() != -1) {
            String imageStorageFirebase = "/" + FirebaseAuth.getInstance().getUid() + CAGES + rabbit.getKey() + "/" + rabbit.getRight_image() + JPG;
            Log.d("papi", "image stoarge" + imageStorageFirebase);
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(imageStorageFirebase);
            GlideApp.with(this)
                    .load(storageReference)
                    .into(right_image);
        }
        if (edit && rabbit.getBack_image() != -1) {
            String imageStorageFirebase = "/" + FirebaseAuth.getInstance().getUid() + CAGES + rabbit.getKey() + "/" + rabbit.getBack_image() + JPG;
            Log.d("papi", "image stoarge" + imageStorageFirebase);
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(imageStorageFirebase);
            GlideApp.with(this)
                    .load(storageReference)
                    .into(back_image);
        }
        if (edit && rabbit.getLeft_image() != -1) {
            String imageStorageFirebase = "/" + FirebaseAuth.getInstance().getUid() + CAGES + rabbit.getKey() + "/" + rabbit.getLeft_image() + JPG;
            Log.d("papi", "image stoarge" + imageStorageFirebase);
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(imageStorageFirebase);
            GlideApp.with(this)
                    .load(storageReference)
                    .into(left_image);
        }
        if (edit && rabbit.getTop_image() != -1) {
            String imageStorageFirebase = "/" + FirebaseAuth.getInstance().getUid() + CAGES + rabbit.getKey() + "/" + rabbit.getTop_image() + JPG;
            Log.d("papi", "image stoarge" + imageStorageFirebase);
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(imageStorageFirebase);
            GlideApp.with(this)
                    .load(storageReference)
                    .into(top_image);
        }

        // Chips are added once here, before onResume checks them by id.
        Helper.addChips(this, chips_overallcondition, Helper.getOverallCondition(this));
        Helper.addChips(this, chips_temperament, Helper.getTemperament(this));
        Helper.addChips(this, chips_rating, Helper.getRating(this));
        Helper.addChips(this, chips_headandnose, Helper.getHeadNose(this));
        Helper.addChips(this, chips_teeth, Helper.getTeeth(this));
        Helper.addChips(this, chips_eyes, Helper.getEyes(this));
        Helper.addChips(this, chips_eyecolor, Helper.getEyeColor(this));
        Helper.addChips(this, chips_ears, Helper.getEars(this));
        Helper.addChips(this, chips_toenails, Helper.getToenails(this));
        Helper.addChips(this, chips_feetandlegs, Helper.getFeetandLegs(this));
        Helper.addChips(this, chips_tailventarea, Helper.getTailVentArea(this));
        Helper.addChips(this, chips_footpads, Helper.getFootpads(this));
        Helper.addChips(this, chips_shoulders, Helper.getShoulders(this));
        Helper.addChips(this, chips_backandsides, Helper.getBackandSide(this));
        Helper.addChips(this, chips_loin, Helper.getLoin(this));
        Helper.addChips(this, chips_hindhips, Helper.getHindquartersandHips(this));
        Helper.addChips(this, chips_topline, Helper.getTopline(this));
        Helper.addChips(this, chips_peak, Helper.getPeak(this));
        Helper.addChips(this, chips_balance, Helper.getBalance(this));
        Helper.addChips(this, chips_coattype, Helper.getCoatType(this));
        Helper.addChips(this, chips_densitylength, Helper.getDensityLength(this));
        Helper.addChips(this, chips_texture, Helper.getTexture(this));
        Helper.addChips(this, chips_outercolor, Helper.getOuterColor(this));
        Helper.addChips(this, chips_undercolor, Helper.getUnderColor(this));
        Helper.addChips(this, chips_agoutionly, Helper.getAgoutiOnly(this));
        Helper.addChips(this, chips_nosemarking, Helper.getNoseMarkings(this));
        Helper.addChips(this, chips_pattern, Helper.getPattern(this));
        Helper.addChips(this, chips_condition, Helper.getCondition(this));
        Helper.addChips(this, chips_variety, Helper.getVariety(this));


        LoadAds.loadSmartBannerAds((LinearLayout) findViewById(R.id.adsHolder),
                this, getApplicationContext());
    }

    /**
     * Shows a snackbar that stays until dismissed. Its action opens PremiumActivity.
     */
    private void showPremiumBanner(LinearLayout linearLayout) {
        Snackbar mysnackbar = Snackbar.make(linearLayout, "Detailed assessment is only available in premium version",
                Snackbar.LENGTH_INDEFINITE);
        mysnackbar.setAction(DISMISS, (view -> {
                    mFirebaseAnalytics.logEvent(RABBIT_ASSESSMENT_DISMISS, null);

                }
        )).setAction(TRY_FREE, (view -> {

                    startActivity(new Intent(AddEditRabbitActivity.this, PremiumActivity.class));
                }

        ));
        mysnackbar.show();
    }

    /**
     * After confirmation, builds one multi-path update from the database root that sets the
     * rabbit's record and each of its per-rabbit nodes to null. It also clears the rabbit's entry
     * under its litter's kits and each of its tasks, and bumps /updated/cages. All of these are
     * removed together or not at all.
     */
    public void deleteRabbit(MenuItem item) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.TimePickerTheme)
                .setTitle(DELETE_RABBIT1)
                .setMessage(DELETE + rabbit.getId() + BREEDING_LOGS_AND_OTHER_RELATED_INFORMATION)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        HashMap updateValues = new HashMap();
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid()  + CAGES + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid()  + ASSESSMENT + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + LOGS + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + EVENTS_FEEDING + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + EVENTS_GROOMING + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + HEALTHCHECKS + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + WEIGHTS + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + TRICKS + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + SHOWS + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + ERROR_MATING + rabbit.getKey(),
                                null);
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + VACCINATION + rabbit.getKey(),
                                null);
                        // Helper.getLitterKitsPath gives the litter's kits path, and the rabbit's
                        // key is appended to clear its own entry.
                        if (rabbit.getLitter() != null) {
                            updateValues.put(Helper.getLitterKitsPath(rabbit.getLitter()) +
                                    rabbit.getKey(), null);
                        }
                        long updatedTime = new Date().getTime();
                        updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + "/updated/cages", updatedTime);
                        if (rabbit.getTasks() != null) {
                            for (TaskListModel task : rabbit.getTasks()) {
                                updateValues.put(USERS + FirebaseAuth.getInstance().getUid() + "/tasks/" + task.getPath(), null);

                            }
                        }
                        FirebaseDatabase.getInstance().getReference().updateChildren(updateValues)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // Once the database delete succeeds, the storage files are
                                        // deleted without waiting for the results, then the local
                                        // list is updated and the interstitial shown.
                                        mFirebaseAnalytics.logEvent(DELETE_RABBIT, null);

                                        if (rabbit.getFront_image() != -1) {
                                            FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                                    CAGES + rabbit.getKey() + "/" +
                                                    rabbit.getFront_image() + ".jpg").delete();
                                            FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                                    CAGES + rabbit.getKey() + "/" +
                                                    rabbit.getRight_image() + ".jpg").delete();
                                            FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                                    CAGES + rabbit.getKey() + "/" +
                                                    rabbit.getBack_image() + ".jpg").delete();
                                            FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                                    CAGES + rabbit.getKey() + "/" +
                                                    rabbit.getLeft_image() + ".jpg").delete();
                                            FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                                    CAGES + rabbit.getKey() + "/" +
                                                    rabbit.getTop_image() + ".jpg").delete();

                                        }
                                        deleteAndSaveCage(updatedTime);

                                        LoadAds.showInterstitialAd(AddEditRabbitActivity.this, mInterstitialAd, true);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(AddEditRabbitActivity.this,
                                                ERROR_PLEASE_TRY_AGAIN_LATER, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Removes the deleted rabbit from the local list and rewrites it. The loop stops right after
     * remove, which avoids the ConcurrentModificationException a for-each loop would throw if it
     * kept iterating.
     */
    private void deleteAndSaveCage(long updatedTime) {
        for (RabbitModel r : rabbits) {
            if (r.getKey().equals(rabbit.getKey())) {
                rabbits.remove(r);
                break;
            }
        }


        Paper.book().write("rabbits", rabbits);
        Prefs.putLong("cages_last_updated", updatedTime);
    }


    private void launchCameraIntent(String direction) {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        if (getImageRequestCode(direction) == REQUEST_IMAGE_LEFT || getImageRequestCode(direction) == REQUEST_IMAGE_TOP) {
            intent.putExtra("aspect_ratio_x", 16);
            intent.putExtra("aspect_ratio_Y", 9);
            intent.putExtra("max_width", 1280);
            intent.putExtra("max_height", 720);

        } else if (getImageRequestCode(direction) == REQUEST_IMAGE_FRONT || getImageRequestCode(direction) == REQUEST_IMAGE_BACK) {
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);
            intent.putExtra("max_width", 720);
            intent.putExtra("max_height", 720);
        }


        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);


        startActivityForResult(intent, getImageRequestCode(direction));
    }

    /**
     * Maps a direction label to a request code: "Front" to FRONT, "Side" to RIGHT and "Top" to
     * TOP. Any other label also gives FRONT.
     */
    private int getImageRequestCode(String direction) {
        if (direction.equals("Front")) {
            return REQUEST_IMAGE_FRONT;
        } else if (direction.equals("Side")) {
            return REQUEST_IMAGE_RIGHT;
        } else if (direction.equals("Top")) {
            return REQUEST_IMAGE_TOP;
        }
        return REQUEST_IMAGE_FRONT;
    }

    private void launchGalleryIntent(String direction) {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        if (getImageRequestCode(direction) == REQUEST_IMAGE_LEFT || getImageRequestCode(direction) == REQUEST_IMAGE_TOP) {
            intent.putExtra("aspect_ratio_x", 16);
            intent.putExtra("aspect_ratio_Y", 9);
            intent.putExtra("max_width", 1280);
            intent.putExtra("max_height", 720);

        } else if (getImageRequestCode(direction) == REQUEST_IMAGE_FRONT || getImageRequestCode(direction) == REQUEST_IMAGE_BACK) {
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);
            intent.putExtra("max_width", 720);
            intent.putExtra("max_height", 720);
        }

        startActivityForResult(intent, getImageRequestCode(direction));
    }


    /**
     * Asks for a direction. Premium users may choose any direction. Free users may choose only
     * index 0, and only when the remote flag rabbit_photo_enabled_free is true; any other choice
     * shows the premium dialog. Camera and storage permissions are requested, and the picker opens
     * whatever the result.
     */
    public void attachPhoto(MenuItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick Photo Direction");

        builder.setItems(directions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int direction) {
                        if (Helper.isPremium() || (mFirebaseRemoteConfig.getBoolean("rabbit_photo_enabled_free") && direction <= 0)) {
                            Dexter.withActivity(AddEditRabbitActivity.this)
                                    .withPermissions(
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .withListener(new MultiplePermissionsListener() {
                                        @Override
                                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                                            // check if all permissions are granted
                                            if (report.areAllPermissionsGranted()) {
                                                showImagePickerOptions(directions[direction]);
                                            } else {
                                                showImagePickerOptions(directions[direction]);
                                            }
                                        }

                                        @Override
                                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                            // Continues straight to the system permission prompt
                                            // without showing a custom explanation first.
                                            token.continuePermissionRequest();
                                        }
                                    }).check();
                        } else {
                            Helper.showPremiumAlertDialog(AddEditRabbitActivity.this,
                                    PLEASE_UPGRADE_TO_PREMIUM_VERSION, PLEASE_UPGRADE_YOUR_APPLICATION_TO_ADD_PHOTOS_TO_RABBITS_TRY_IT_FOR_FREE_FOR_7_DAYS_AND_THEN_MAKE_YOUR_MIND);
                        }
                    }
                }
        );


        builder.show();

    }

    /**
     * Lets the user choose the image source for the given direction
     */
    private void showImagePickerOptions(String direction) {
        SelectImage(direction);
    }

    /**
     * The request code comes from the direction, so onActivityResult knows which slot to fill.
     * Each intent is wrapped in a chooser so the user can pick the app that handles it.
     */
    private void SelectImage(String direction) {
        // All three are cleared before each pick, so a cancelled pick cannot re-upload the previous
        // bitmap or reuse the previous source, and a capture cannot upload the previous file.
        bitmap = null;
        source = null;
        filePath = null;
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    source = "CAMERA";

                    Intent camera_intent = new Intent();
                    camera_intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(Intent.createChooser(camera_intent,
                            "Select Image from here..."), getImageRequestCode(direction));
                } else if (options[item].equals("Choose from Gallery")) {
                    source = "GALLERY";

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,
                            "Select Image from here..."), getImageRequestCode(direction));
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }



    /**
     * Builds a print URL with the record's name, id, breed, sex, birth date, weight and the
     * parents' ids and ear numbers, then opens it with ACTION_VIEW. Sex 0 prints Buck, 1 prints
     * Doe and anything else the localized unknown label. If no app can open the link, a toast is
     * shown.
     */
    public void printWeanerCard(MenuItem item) {


        try {
            Intent browse = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.hutchkeeper.example/print.html?" + "Name=" + Uri.encode(rabbit.getName()) + "&Id=" +
                            Uri.encode(rabbit.getIdWithoutLabel()) +
                            BREED + rabbit.getBreed_str() + " "
                            + Uri.encode(rabbit.getBreed_text()) +
                            SEX + (rabbit.getGender() == 0 ? BUCK : rabbit.getGender() == 1 ? DOE : getResources().getString(R.string.unknown_rabbit)) +
                            DOB + rabbit.getDobPrint() +
                            WEIGHT + Helper.getWeightFormatted(rabbit.getWeight()) +
                            " " + SIRE_ID + Uri.encode(rabbit.cleanField(getRabbitId(rabbit.getSire_key()))) + " " + Uri.encode(rabbit.getSire_ear()) +
                            DAM_ID + Uri.encode(rabbit.cleanField(getRabbitId(rabbit.getDam_key()))) + " " + Uri.encode(rabbit.getDam_ear())));
            mFirebaseAnalytics.logEvent(WEANER_CARD_PRINTED, null);

            startActivity(browse);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(this, "Unable to print, please contact us at info@hutchkeeper.example", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends this rabbit's QR data as the encoded "data" parameter, one code per row. Any failure,
     * including an error building the JSON, shows a toast.
     */
    public void printQrCodes(MenuItem item) {
        try {
            Uri uri = Uri.parse("https://app.hutchkeeper.example/qrcodes/index.html?" + "eachRow=1&data="
                    + Uri.encode(getRabbitIdsForQrCodes().toString()));
            Intent browse = new Intent(Intent.ACTION_VIEW, uri);
            mFirebaseAnalytics.logEvent("qr_printed", null);

            startActivity(browse);
        } catch (Exception e) {

            Toast.makeText(this,"Unable to print, please contact us at info@hutchkeeper.example", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a one-element array. A rabbit with key abc and id R007 gives
     * [{"id":"rabbit:abc:R007"}].
     */
    public JSONArray getRabbitIdsForQrCodes() throws Exception {
        JSONArray jsonArray = new JSONArray();
        JSONObject oid = new JSONObject();
        oid.put("id", "rabbit:" + rabbit.getKey() + ":" + rabbit.getId());

        jsonArray.put(oid);
        return jsonArray;
    }

    /**
     * Clears the header, then loads the tapped thumbnail's stored file into it. If that slot has
     * no photo (-1), the header stays empty.
     */
    public void setMainImageView(View view) {
        rabbit_photo.setImageDrawable(null);
        rabbit_photo.setImageResource(0);
        rabbit_photo.setImageBitmap(null);
        switch (view.getId()) {
            case R.id.back_image:
                if (rabbit.getBack_image() != -1) {
                    GlideApp.with(this)
                            .load(FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                    CAGES + rabbit.getKey() + "/" +
                                    rabbit.getBack_image() + ".jpg"))
                            .into(rabbit_photo);
                }
                break;
            case R.id.front_image:
                if (rabbit.getFront_image() != -1) {
                    GlideApp.with(this)
                            .load(FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                    CAGES + rabbit.getKey() + "/" +
                                    rabbit.getFront_image() + ".jpg"))
                            .into(rabbit_photo);
                }
                break;
            case R.id.left_image:
                if (rabbit.getLeft_image() != -1) {
                    GlideApp.with(this)
                            .load(FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                    CAGES + rabbit.getKey() + "/" +
                                    rabbit.getLeft_image() + ".jpg"))
                            .into(rabbit_photo);
                }
                break;
            case R.id.right_image:
                if (rabbit.getRight_image() != -1) {
                    GlideApp.with(this)
                            .load(FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                    CAGES + rabbit.getKey() + "/" +
                                    rabbit.getRight_image() + ".jpg"))
                            .into(rabbit_photo);
                }
                break;
            case R.id.top_image:
                if (rabbit.getTop_image() != -1) {
                    GlideApp.with(this)
                            .load(FirebaseStorage.getInstance().getReference().child("/" + FirebaseAuth.getInstance().getUid() +
                                    CAGES + rabbit.getKey() + "/" +
                                    rabbit.getTop_image() + ".jpg"))
                            .into(rabbit_photo);
                }
                break;

        }
    }
}
