/*
 * Drives a screen for adding or editing one breeding log of a doe: it fills a form from a DoeLog
 * passed in the host activity's intent, or starts a blank one, and writes the record into the
 * signed-in user's Firebase Realtime Database tree. Pickers, counters and dialogs write straight
 * into the shared doe_log object, and addEditLog later copies the counter values in and sends one
 * multi-path update. After each successful remote write, the fragment mirrors the change into the
 * Paper caches ("logs" and "rabbits") and stamps last-updated times in Prefs. Photos go to
 * Firebase Storage under the log's key, and weight saves, deletes and flags follow the same
 * remote-then-local order. The logs list is loaded in onCreate, which the lifecycle runs before
 * any click handler wired in onActivityCreated.
 */
package fi.fenvivio.rabbitry.BreedingAndLitters.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.BreedingAndLitters.LitterWeightHistoryActivity;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.ImagePicker.ImagePickerActivity;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Vaccination.AddEditVaccineActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineHistoryActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;
import fi.fenvivio.rabbitry.models.DoeLog;
import fi.fenvivio.rabbitry.models.GlideApp;
import fi.fenvivio.rabbitry.models.Mating;
import fi.fenvivio.rabbitry.models.ObjectWeight;
import fi.fenvivio.rabbitry.models.WeightLog;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.upod.timedurationpicker.TimeDurationPicker;

public class BreedingFragment extends Fragment {


    /**
     * The one breeding record this screen edits. Every picker, counter and dialog writes into it,
     * and the save, photo, weight, delete and flag actions read its keys. It is set from the
     * intent or created empty in onActivityCreated, so it is null before that.
     */
    private DoeLog doe_log;

    /**
     * Date buttons only show the chosen date as text, while the timestamp itself lives in doe_log;
     * selectDoe and selectBuck open search dialogs and then show the picked rabbit's id.
     */
    Button bred_date_cal, tested_date_cal, selectDoe, remove_nestbox_cal, weaning_cal, nestbox_date_cal,
            expected_kindle_cal, kindled_date_cal, planned_rebreed_cal, selectBuck, breedingDuration;
    EditText code, notes, litter_no;
    TimeDurationPicker durationPicker;
    Switch conception;
    LinearLayout after_conception_ll;
    private TextView current_weight;
    RelativeLayout viewlitterVaciinehistory_rv, viewlitterweighthistory_rv;
    AppCompatImageView addLitterVaccine_btn;
    AppCompatImageView addLitterWeight_btn;
    NumberFormat weightFormatter = NumberFormat.getInstance();

    private AlertDialog.Builder weightAlertDialog;
    /**
     * Counter widgets. addEditLog parses each getNumber() string with Integer.parseInt when
     * saving, and onActivityCreated sets only those whose stored value is above zero.
     */
    ElegantNumberButton sold, kept, bucks, does, added, died, culled, raised, falloff, alive, dead_1st_week;

    /**
     * Last weight entered in the litter-weight dialog, already converted to kilograms; the save's
     * success callback reads it back to update doe_log.
     */
    double weightRecorded = 0.00;
    private long PlannedRebreeddDateSelect;

    private InterstitialAd mInterstitialAd;
    StorageReference storageReference;
    private FirebaseStorage storage;
    private ImageView litter_photo;
    /**
     * Image picked or captured in onActivityResult. SelectImage resets it to null, and uploadPhoto
     * returns early on null, so an image from an earlier pick is not sent again.
     */
    Bitmap bitmap = null;
    /**
     * The two PICK codes are what SelectImage sends and onActivityResult checks; REQUEST_IMAGE is
     * used by the ImagePickerActivity launches.
     */
    private final int PICK_GALLERY_REQUEST = 22;
    private final int PICK_CAMERA_REQUEST = 23;
    public static final int REQUEST_IMAGE = 100;
    /**
     * Uri that uploadPhoto hands to putFile: either a gallery pick's own Uri or the MediaStore
     * entry that uploadPhoto creates from the bitmap.
     */
    private Uri filePath;
    private DatabaseReference mDatabase;
    /**
     * True when the intent's "edit" extra is set. It chooses the menu, whether pickers preselect
     * stored dates, whether bred-date auto-fill runs, and whether saving replaces a cached log or
     * pushes a new key.
     */
    boolean edit;
    /**
     * Cached rabbit list read from Paper "rabbits". The search dialogs pick from it, parent names
     * are looked up in it, and log keys are added to or removed from its entries before
     * saveRabbits writes it back.
     */
    ArrayList<RabbitModel> rabbits;
    /**
     * Chip group for the breeding method. The method is stored as the view id of the checked chip;
     * see getSelectedChips and updateChips.
     */
    ChipGroup breeding_method;

    /**
     * Inflates breeding_fragment without attaching it; the views inside are looked up later in
     * onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.breeding_fragment, container, false);
    }

    /**
     * Linear search of the cached rabbits by key that returns null when none matches; a null key
     * finds nothing, since equals(null) is false.
     */
    private RabbitModel getRabbit(String key) {
        for (RabbitModel rabbitModel : rabbits)
            if (rabbitModel.getKey().equals(key))
                return rabbitModel;
        return null;
    }

    /**
     * Opens a searchable list of rabbits for the button passed in: the buck button lists rabbits
     * with gender 0, and any other button lists those with gender 1. Picking a doe also sets the
     * log's code to the doe's id and proposes her next litter number, while picking a buck only
     * records its key. The button then shows the chosen rabbit's id.
     */
    public void chooseRabbit(View view) {
        String title = view.getId() == R.id.selectedBuck ? "Bucks" : "Does";
        SimpleSearchDialogCompat dlg;
        dlg = new SimpleSearchDialogCompat<RabbitModel>(getActivity(),
                title, "Search " + title, null,
                filterRabbits(view.getId() == R.id.selectedBuck ? 0 : 1), new SearchResultListener<RabbitModel>() {

            @Override
            public void onSelected(BaseSearchDialogCompat baseSearchDialogCompat,
                                    RabbitModel o, int i) {

                baseSearchDialogCompat.dismiss();
                if (view.getId() == R.id.selectedDoe) {
                    doe_log.setDoe_key(o.getKey());
                    doe_log.setCode(o.getId());
                    code.setText(o.getId());
                    // Suggests one more than the highest litter number among this doe's cached
                    // logs, e.g. 4 when her logs hold 1, 2 and 3; the field stays editable in add
                    // mode.
                    litter_no.setText("" + getDoeNextLitterNo(o.getKey()));
                } else if (view.getId() == R.id.selectedBuck)
                    doe_log.setBuck_key(o.getKey());
                ((Button) view).setText(o.getId());
            }
        });
        // Selection is handled entirely in onSelected above, so closing the dialog without a pick
        // leaves doe_log unchanged.
        dlg.show();

    }

    /**
     * Keeps rabbits whose gender equals type, excluding status 8 and 9.
     */
    private ArrayList<RabbitModel> filterRabbits(int type) {
        ArrayList<RabbitModel> matching = new ArrayList<>();


        for (RabbitModel r : rabbits) {
            if (r.getGender() == type &&
                    r.getStatus() != 8 &&
                    r.getStatus() != 9)
                matching.add(r);
        }

        // The list is new but holds the same RabbitModel objects as rabbits; an empty cache gives
        // an empty dialog.
        return matching;

    }

    /**
     * Wires every view, reads the "doe_log" and "edit" extras and the cached rabbits, then either
     * fills the form from the passed log or starts a new empty DoeLog. Views are found through the
     * activity, which works because the fragment's layout is attached by the time this callback
     * runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        litter_photo = getActivity().findViewById(R.id.litter_photo);
        notes = getActivity().findViewById(R.id.notes);
        code = getActivity().findViewById(R.id.litter_code);

        // The interstitial loaded here is shown after a successful save, delete or flag.
        mInterstitialAd = LoadAds.initInterstitialAd(getActivity(), getActivity(), true);
        // Keeps the soft keyboard hidden when the window gets focus, so the first EditText does
        // not raise it on opening.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        viewlitterVaciinehistory_rv = getActivity().findViewById(R.id.viewlittervaciinehistory_rv);
        viewlitterVaciinehistory_rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null is fine here because the called method never reads its view
                // argument.
                viewLitterMedicationHistory(null);
            }
        });

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        addLitterWeight_btn = getActivity().findViewById(R.id.addLitterWeight_btn);
        falloff = getActivity().findViewById(R.id.falloffs);
        addLitterVaccine_btn = getActivity().findViewById(R.id.addLitterVaccine_btn);
        addLitterWeight_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLitterWeight(null);
            }
        });

        addLitterVaccine_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLitterVaccination(null);
            }
        });

        viewlitterweighthistory_rv = getActivity().findViewById(R.id.viewlitterweighthistory_rv);
        viewlitterweighthistory_rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewLitterWeightHistory(null);
            }
        });

        // Installs the layout's toolbar as the action bar with an up arrow; onOptionsItemSelected
        // finishes the activity on android.R.id.home.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        current_weight = getActivity().findViewById(R.id.current_weight);
        bred_date_cal = getActivity().findViewById(R.id.bred_date_cal);
        bred_date_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BredDateSelect(v);
            }
        });
        breedingDuration = getActivity().findViewById(R.id.breedingDuration);
        breedingDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectbreedingDuration(v);
            }
        });
        conception = getActivity().findViewById(R.id.conception);
        after_conception_ll = getActivity().findViewById(R.id.after_conception_ll);

        tested_date_cal = getActivity().findViewById(R.id.tested_date_cal);
        tested_date_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestedDateSelect(v);
            }
        });

        remove_nestbox_cal = getActivity().findViewById(R.id.remove_nestbox_cal);
        remove_nestbox_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveNestBoxDateSelect(v);
            }
        });
        weaning_cal = getActivity().findViewById(R.id.weaning_cal);
        weaning_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeaningDateSelect(v);
            }
        });

        nestbox_date_cal = getActivity().findViewById(R.id.nestbox_date_cal);
        nestbox_date_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NestBoxDateSelect(v);
            }
        });

        expected_kindle_cal = getActivity().findViewById(R.id.expected_kindle_cal);
        expected_kindle_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpectedKindleDateSelect(v);
            }
        });

        kindled_date_cal = getActivity().findViewById(R.id.kindled_date_cal);
        kindled_date_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KindledDateSelect(v);
            }
        });

        planned_rebreed_cal = getActivity().findViewById(R.id.planned_rebreed_cal);
        planned_rebreed_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlannedRebreeddDateSelect(v);
            }
        });

        alive = getActivity().findViewById(R.id.alive_1st_week);
        dead_1st_week = getActivity().findViewById(R.id.dead_1st_week);
        litter_no = getActivity().findViewById(R.id.litter_no);
        sold = getActivity().findViewById(R.id.sold);
        kept = getActivity().findViewById(R.id.kept);
        bucks = getActivity().findViewById(R.id.bucks);
        does = getActivity().findViewById(R.id.does);
        added = getActivity().findViewById(R.id.added);
        died = getActivity().findViewById(R.id.died);
        culled = getActivity().findViewById(R.id.culled);
        raised = getActivity().findViewById(R.id.raised);


        // Prefs must be built before any Prefs.getString or putLong call in this class; the same
        // setup also runs in onCreate.
        new Prefs.Builder()
                .setContext(getActivity())
                .setMode(android.content.Context.MODE_PRIVATE)
                .setPrefsName(getActivity().getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();


        LoadAds.loadSmartBannerAds(getActivity().findViewById(R.id.adsHolder), getActivity(), getActivity());
        // Registered before the log is loaded below, so the setChecked call there also shows or
        // hides the post-conception section.
        conception.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    after_conception_ll.setVisibility(View.VISIBLE);
                } else {
                    after_conception_ll.setVisibility(View.GONE);
                }
            }
        });
        // A null "doe_log" extra means a new log; "edit" is read separately and is false when
        // absent.
        doe_log = getActivity().getIntent().getParcelableExtra("doe_log");
        // Falls back to an empty list when nothing is cached, so the search dialogs then simply
        // show no rabbits.
        rabbits = Paper.book().read("rabbits", new ArrayList<>());
        edit = getActivity().getIntent().getBooleanExtra("edit", false);
        selectBuck = getActivity().findViewById(R.id.selectedBuck);
        selectDoe = getActivity().findViewById(R.id.selectedDoe);
        breeding_method = getActivity().findViewById(R.id.breeding_method);
        selectBuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRabbit(selectBuck);
            }
        });

        selectDoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRabbit(selectDoe);
            }
        });

        // The chips must exist before updateChips below can check the stored method.
        Helper.addChips(getActivity(), breeding_method, Helper.getBreedingMethods(getActivity()));

        // Throughout this block, zero or negative stored values count as unset and leave each
        // widget at its layout default.
        if (doe_log != null) {
            litter_photo.setVisibility(View.VISIBLE);
            if (doe_log.getImageKey() != null) {
                // Same name that uploadPhoto gives the file, uid/logs/logKey/imageKey.jpg, where
                // imageKey is the upload time in milliseconds.
                String path = "/" + FirebaseAuth.getInstance().getUid() + "/logs/" + doe_log.getKey() + "/" + doe_log.getImageKey() + ".jpg";
                Log.d("papi", "image stoarge" + path);
                StorageReference photoRef = FirebaseStorage.getInstance().getReference().child(path);
                GlideApp.with(this)

                        .load(photoRef)
                        .into(litter_photo);
            }

            // The single stored method id is wrapped in a list because updateChips takes several.
            List<Integer> methods = new ArrayList<>();
            methods.add(doe_log.getMethod());
            updateChips(breeding_method, methods);

            // Title joins code and litter number without a separator, e.g. code "D12" and number 3
            // give "D123".
            getActivity().setTitle(doe_log.getCode() + doe_log.getNo());
            // Litter number and parent buttons are locked for an existing log, whose cage links
            // under both parents were written with these keys.
            litter_no.setEnabled(false);
            getActivity().findViewById(R.id.weight_card).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.vaccination_card).setVisibility(View.VISIBLE);
            // Any non-zero con value counts as conceived; addEditLog writes back only 1 or 0.
            conception.setChecked(doe_log.getCon() != 0);
            if (doe_log.getNotes() != null)
                notes.setText(doe_log.getNotes());
            if (doe_log.getCode() != null)
                code.setText(doe_log.getCode());
            if (doe_log.getBred_date() != 0L)
                bred_date_cal.setText(Helper.timestampToString(doe_log.getBred_date()));
            if (doe_log.getTested_date() != 0L)
                tested_date_cal.setText(Helper.timestampToString(doe_log.getTested_date()));
            if (doe_log.getRemove_nestbox_date() != 0L)
                remove_nestbox_cal.setText(Helper.timestampToString(doe_log.getRemove_nestbox_date()));
            if (doe_log.getWeaning_date() != 0L) {
                weaning_cal.setText(Helper.timestampToString(doe_log.getWeaning_date()));
            }

            if (doe_log.getNestbox_date() != 0L) {
                nestbox_date_cal.setText(Helper.timestampToString(doe_log.getNestbox_date()));
            }
            nestbox_date_cal.computeScroll();
            if (doe_log.getDuration() != 0L) {
                // Formatted with Helper.convertSecondsToHMmSs, the same formatter the duration
                // dialog uses, so both texts look alike.
                breedingDuration.setText(Helper.convertSecondsToHMmSs(doe_log.getDuration()));

            }


            if (doe_log.getExpected_kindle_date() != 0L)
                expected_kindle_cal.setText(Helper.timestampToString(doe_log.getExpected_kindle_date()));

            // Counters stay at their layout default unless the stored count is positive, so a
            // stored 0 and an untouched counter look the same.
            if (doe_log.getFalloff() > 0) {
                falloff.setNumber(doe_log.getFalloff() + "");
            }
            if (doe_log.getKindled_date() != 0L)
                kindled_date_cal.setText(Helper.timestampToString(doe_log.getKindled_date()));

            if (doe_log.getPlanned_rebreed_date() != 0L) {
                planned_rebreed_cal.setText(Helper.timestampToString(doe_log.getPlanned_rebreed_date()));
            }
            if (doe_log.getAlive() > 0)
                alive.setNumber(doe_log.getAlive() + "");

            if (doe_log.getDead_1st_week() > 0) {
                dead_1st_week.setNumber(doe_log.getDead_1st_week() + "");
            }

            if (doe_log.getBucks() > 0)
                bucks.setNumber(doe_log.getBucks() + "");

            if (doe_log.getDoes() > 0)
                does.setNumber(doe_log.getDoes() + "");

            if (doe_log.getWeight() > 0) {

                // doe_log keeps the weight in kilograms; Helper.getWeightFormatted produces the
                // shown text.
                current_weight.setText(Helper.getWeightFormatted(doe_log.getWeight()));
            }

            if (doe_log.getNo() > 0)
                litter_no.setText(doe_log.getNo() + "");

            if (doe_log.getSold() > 0) {
                sold.setNumber(doe_log.getSold() + "");
            }
            if (doe_log.getKept() > 0) {
                kept.setNumber(doe_log.getKept() + "");
            }

            if (doe_log.getAdded() > 0) {
                added.setNumber(doe_log.getAdded() + "");
            }
            if (doe_log.getDied() > 0) {
                died.setNumber(doe_log.getDied() + "");
            }

            if (doe_log.getCulled() > 0) {
                culled.setNumber(doe_log.getCulled() + "");
            }
            if (doe_log.getRaised() > 0) {
                raised.setNumber(doe_log.getRaised() + "");
            }

            selectDoe.setEnabled(false);
            selectBuck.setEnabled(false);


            // Parents are resolved from the local cache; a rabbit no longer cached shows the
            // unknown_rabbit text instead of failing.
            RabbitModel buck = getRabbit(doe_log.getBuck_key());
            RabbitModel doe = getRabbit(doe_log.getDoe_key());

            if (buck != null)
                selectBuck.setText(buck.getId());
            else
                selectBuck.setText(R.string.unknown_rabbit);

            if (doe != null)
                selectDoe.setText(doe.getId());
            else
                selectDoe.setText(R.string.unknown_rabbit);


        } else {
            // A fresh DoeLog has no keys yet; addEditLog refuses to save until a doe is chosen and
            // pushes a new key at that point.
            doe_log = new DoeLog();
            getActivity().setTitle(R.string.add_breeding_logs);

            // No photo is shown for a new log, which has no key to store one under yet.
            litter_photo.setVisibility(View.GONE);
        }
    }

    /**
     * Checks every chip whose view id appears in list. Chips not in the list keep their current
     * state, so nothing is unchecked here.
     */
    public void updateChips(ChipGroup chipGroup, List<Integer> list) {
        List<Integer> checkedChips = new ArrayList<>();

        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (list.indexOf(chip.getId()) >= 0)
                chip.setChecked(true);
        }

    }

    /**
     * Shows a title-less dialog holding a TimeDurationPicker preset to the stored duration. Each
     * change is written to doe_log and the button at once, so there is no confirm step and
     * dismissing keeps the last value.
     */
    private void selectbreedingDuration(View view) {
        Dialog dialog = new Dialog(getActivity(), R.style.TimePickerTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_breeding_duration_picker);
        TimeDurationPicker timeDurationPicker = dialog.findViewById(R.id.timedurationPicker);

        // Preset from doe_log, which is 0 for a new log unless a value was already chosen.
        timeDurationPicker.setDuration(doe_log.getDuration());
        timeDurationPicker.setOnDurationChangeListener(new TimeDurationPicker.OnDurationChangedListener() {
            @Override
            public void onDurationChanged(TimeDurationPicker picker, long duration) {
                ((Button) view).setText(Helper.convertSecondsToHMmSs(duration));
                doe_log.setDuration(duration);
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        new Prefs.Builder()
                .setContext(getActivity())
                .setMode(android.content.Context.MODE_PRIVATE)
                .setPrefsName(getActivity().getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // Cached breeding logs from Paper, with an empty list when nothing is cached.
        // getDoeNextLitterNo reads this list, and saveLogsLocally edits and rewrites it.
        logs = Paper.book().read("logs", new ArrayList<>());
    }

    ArrayList<DoeLog> logs;

    /**
     * Returns the next litter number for a doe: one more than the largest number among her cached
     * logs, or 1 when she has none. For logs numbered 2, 5 and 3 the maximum is 5 and the result
     * 6; gaps are not filled.
     */
    private int getDoeNextLitterNo(String key) {
        Predicate<DoeLog> ofThisDoe = new Predicate<DoeLog>() {
            public boolean apply(DoeLog log) {
                return log.getDoe_key().equals(key);
            }
        };
        // Collections2.filter returns a live filtered view, not a copy, so the predicate runs
        // again whenever doeLogs is iterated.
        Collection<DoeLog> doeLogs = Collections2.filter(logs, ofThisDoe);

        if (!doeLogs.isEmpty()) {
            // Integer.compare orders by litter number without the overflow that subtracting two
            // ints could cause.
            DoeLog maxval = Collections.max(doeLogs, new Comparator<DoeLog>() {
                public int compare(DoeLog o1, DoeLog o2) {
                    return Integer.compare(o1.getNo(), o2.getNo());
                }
            });
            return maxval.getNo() + 1;
        }

        return 1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // edit picks the menu resource; onOptionsItemSelected handles items from either menu.
        if (edit) {
            inflater.inflate(R.menu.edit_breeding_logs_menu, menu);
        } else {
            inflater.inflate(R.menu.add_breeding_logs_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sends bitmap to Firebase Storage as uid/logs/logKey/time.jpg, then records time as the log's
     * image_key in the database. Only after that write succeeds does it delete the previous image
     * file and update the cached log. It relies on pgItem being set by the menu tap that started
     * the photo flow, and on doe_log already having a key.
     */
    public void uploadPhoto() {
        if (bitmap == null) {
            return;
        }

        pgItem.setActionView(Helper.getProgressView(getActivity()));
        // This one millisecond stamp names the file, becomes image_key and is sent as the logs
        // update time, so all three stay equal.
        final long updateTime = new Date().getTime();
        String path = FirebaseAuth.getInstance().getUid() + "/logs/" + doe_log.getKey() + "/" + updateTime + ".jpg";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, bytes);
            // insertImage saves the bitmap as a MediaStore image and returns its content Uri as a
            // string, which becomes the upload source.
            filePath = Uri.parse(MediaStore.Images.Media.insertImage(this.getActivity().getContentResolver(), bitmap, path,null));
        } catch (Exception e) {
            e.printStackTrace();
            // A gallery pick still uploads from its own Uri; a camera photo has none.
            if (filePath == null) {
                // The spinner is cleared before returning, so the menu item is usable again after
                // the toast.
                pgItem.setActionView(null);
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // putFile reads from the Uri, so what is uploaded is the stored MediaStore copy or the
        // gallery file.
        final UploadTask uploadTask = storageReference.child(path).putFile(filePath);

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Clears ImagePickerActivity's cache once the upload has succeeded.
                ImagePickerActivity.clearCache(getActivity());

                Map<String, Object> updates = new HashMap<>();
                // The path mirrors addEditLog's logs/doeKey/logKey record, so only the image_key
                // field of that record changes.
                updates.put("logs/" + doe_log.getDoe_key() + "/" + doe_log.getKey() + "/image_key", updateTime + "");
                updates.put("updated/logs", updateTime);
                mDatabase.child("users/" + FirebaseAuth.getInstance().getUid()).updateChildren(updates)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // If the database write fails, the uploaded file stays in Storage
                                // and the old image_key stays in place.
                                Toast.makeText(getActivity(), "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                pgItem.setActionView(null);
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // A null key means no earlier file exists, so there is nothing to delete.
                        if (doe_log.getImageKey() == null) {
                            Helper.Log("first image no need to delete");
                            doe_log.setImageKey(updateTime + "");
                            saveLogsLocally(updateTime, false);
                            pgItem.setActionView(null);
                        } else {
                            Helper.Log("save the record and delete the old image from firebase storage at/" +
                                    FirebaseAuth.getInstance().getUid() + "/logs/" +
                                    doe_log.getKey() + "/" + doe_log.getImageKey() + ".jpg");
                            // The old name is built before setImageKey below replaces the key;
                            // reversing these steps would delete the new file instead. The delete
                            // result is not awaited.
                            FirebaseStorage.getInstance().getReference()
                                    .child("/" + FirebaseAuth.getInstance().getUid() + "/logs/" +
                                            doe_log.getKey() + "/" + doe_log.getImageKey() + ".jpg").delete();

                            doe_log.setImageKey(updateTime + "");
                            saveLogsLocally(updateTime, false);
                            pgItem.setActionView(null);

                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {

            // A failed upload changes nothing in the database or in the caches.
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                pgItem.setActionView(null);

                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                        .getTotalByteCount();
            }
        });
    }

    /**
     * Opens a date picker for the bred date, capped at today. In add mode with a subscription, a
     * chosen date also fills the tested, nest-box, expected-kindle and planned-rebreed dates by
     * adding day counts read from Prefs, with defaults 12, 28, 31 and 81.
     */
    public void BredDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {

                // GregorianCalendar with the picker's zero-based month gives local midnight of
                // that day, so stored dates carry no time of day.
                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();

                doe_log.setBred_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));

                // Auto-fill needs both add mode and a subscription, so editing a bred date never
                // moves the other dates.
                if (!edit) {
                    if (Helper.getSubscription() != null) {

                        Calendar predefinedCal = Calendar.getInstance();
                        predefinedCal.setTimeInMillis(timestamp);
                        // Prefs stores the offsets as strings; a value that is not an integer
                        // makes parseInt throw here.
                        predefinedCal.add(Calendar.DATE, Integer.parseInt(Prefs.getString("testdays", "12")));
                        doe_log.setTested_date(predefinedCal.getTimeInMillis());
                        tested_date_cal.setText(Helper.timestampToString(predefinedCal.getTimeInMillis()));

                        // Resetting to the bred date before each add keeps the offsets
                        // independent: with the defaults, the nest box comes 28 days after
                        // breeding, not 12 + 28 = 40.
                        predefinedCal.setTimeInMillis(timestamp);
                        predefinedCal.add(Calendar.DATE, Integer.parseInt(Prefs.getString("nestboxdays", "28")));
                        doe_log.setNestbox_date(predefinedCal.getTimeInMillis());
                        nestbox_date_cal.setText(Helper.timestampToString(predefinedCal.getTimeInMillis()));

                        predefinedCal.setTimeInMillis(timestamp);
                        predefinedCal.add(Calendar.DATE, Integer.parseInt(Prefs.getString("expectedKindledays", "31")));
                        doe_log.setExpected_kindle_date(predefinedCal.getTimeInMillis());
                        expected_kindle_cal.setText(Helper.timestampToString(predefinedCal.getTimeInMillis()));

                        predefinedCal.setTimeInMillis(timestamp);
                        predefinedCal.add(Calendar.DATE, Integer.parseInt(Prefs.getString("rebreeddays", "81")));
                        doe_log.setPlanned_rebreed_date(predefinedCal.getTimeInMillis());
                        planned_rebreed_cal.setText(Helper.timestampToString(predefinedCal.getTimeInMillis()));

                    }
                }


            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Blocks future bred dates; the other pickers have no such cap.
        dpd.getDatePicker().setMaxDate(new Date().getTime());


        // In edit mode a stored date above zero is preselected, otherwise today; in add mode the
        // picker opens on today.
        if (edit) {
            if (doe_log.getBred_date() > 0)
                c.setTimeInMillis(doe_log.getBred_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        dpd.show();
    }

    /**
     * Lets the user set the test date by hand, replacing any auto-filled value. The picker opens
     * on today unless editing a log that has a stored test date.
     */
    public void TestedDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {


                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();
                doe_log.setTested_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));


            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        if (edit) {
            if (doe_log.getTested_date() > 0)
                c.setTimeInMillis(doe_log.getTested_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        dpd.show();
    }

    /**
     * Sets the nest-box date. Like the other secondary pickers, it opens on the stored date only
     * in edit mode.
     */
    public void NestBoxDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {

                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();
                doe_log.setNestbox_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


        if (edit) {
            if (doe_log.getNestbox_date() > 0)
                c.setTimeInMillis(doe_log.getNestbox_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        dpd.show();
    }

    /**
     * Sets the expected kindle date directly; unlike the bred date, it does not cascade to any
     * other field.
     */
    public void ExpectedKindleDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {
                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();
                doe_log.setExpected_kindle_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        if (edit) {
            if (doe_log.getExpected_kindle_date() > 0)
                c.setTimeInMillis(doe_log.getExpected_kindle_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        dpd.show();
    }

    /**
     * Sets the kindled date and, with a subscription, derives the remove-nest-box and weaning
     * dates from it using Prefs offsets with defaults 14 and 30. This cascade has no edit check,
     * so changing an existing kindled date overwrites both derived dates.
     */
    public void KindledDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {
                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();
                doe_log.setKindled_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));

                if (Helper.getSubscription() != null) {
                    Calendar predefinedCal = Calendar.getInstance();
                    // Both offsets count from the kindled date: with the defaults, nest-box
                    // removal is 14 days after kindling and weaning 30 days after, not 44.
                    predefinedCal.setTimeInMillis(timestamp);
                    predefinedCal.add(Calendar.DATE, Integer.parseInt(Prefs.getString("removenestboxdays", "14")));
                    doe_log.setRemove_nestbox_date(predefinedCal.getTimeInMillis());
                    remove_nestbox_cal.setText(Helper.timestampToString(predefinedCal.getTimeInMillis()));

                    predefinedCal.setTimeInMillis(timestamp);
                    predefinedCal.add(Calendar.DATE, Integer.parseInt(Prefs.getString("weaningdays", "30")));
                    doe_log.setWeaning_date(predefinedCal.getTimeInMillis());
                    weaning_cal.setText(Helper.timestampToString(predefinedCal.getTimeInMillis()));
                }

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        if (edit) {
            if (doe_log.getKindled_date() > 0)
                c.setTimeInMillis(doe_log.getKindled_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        dpd.show();
    }


    /**
     * Sets the planned rebreed date by hand, overriding any value BredDateSelect filled.
     */
    public void PlannedRebreeddDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {
                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();
                doe_log.setPlanned_rebreed_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


        if (edit) {
            if (doe_log.getPlanned_rebreed_date() > 0)
                c.setTimeInMillis(doe_log.getPlanned_rebreed_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        dpd.show();
    }

    /**
     * Menu item last tapped. addEditLog, uploadPhoto, deleteLog and flagLogs turn its action view
     * into a progress spinner, so they need a menu tap to have set it first.
     */
    MenuItem pgItem;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stored before dispatch so the called action can show progress on this item.
        pgItem = item;
        int id = item.getItemId();

        switch (id) {
            // The save items of both menus go to addEditLog, which branches on edit itself.
            case R.id.log_add_edit:
                addEditLog();
                return true;

            case R.id.log_add:
                addEditLog();
                return true;

            case R.id.log_delete_log:
                deleteLog();
                return true;


            case R.id.log_add_photo:
                addLitterPhoto();
                return true;

            case R.id.log_flat_logs:
                flagLogs();
                return true;

            // The up arrow closes the host activity without saving.
            case android.R.id.home:
                getActivity().finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only forwards to SelectImage, the chooser dialog that addLitterPhoto ends up showing.
     */
    private void showImagePickerOptions() {
        SelectImage();
    }

    /**
     * Starts ImagePickerActivity with extras that lock a 16 by 9 crop; the result comes back under
     * REQUEST_IMAGE.
     */
    private void launchGalleryIntent() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 16); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 9);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Same launch as the gallery variant, with extras that also cap the bitmap at 500 by 500.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 16); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 9);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 500);
        intent.putExtra("max_height", 500);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Gates photos behind a subscription, then asks Dexter for camera and storage permissions
     * before showing the picker.
     */
    private void addLitterPhoto() {
        if (Helper.getSubscription() == null) {
            Helper.showPremiumAlertDialog(getActivity(),
                    getResources().getString(R.string.dialog_pre_title),
                    getResources().getString(R.string.dialog_pre_message));

            return;
        }

        Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    showImagePickerOptions();
                } else {
                    // The picker is shown even when a permission is denied; only a log line marks
                    // the difference.
                    showImagePickerOptions();
                    Log.e(getClass().getSimpleName(), report.areAllPermissionsGranted() + "");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                // Continues the request without showing any rationale to the user.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Collects the view ids of checked chips in child order. With none checked it returns a single
     * 0, so callers can always read get(0).
     */
    public List<Integer> getSelectedChips(final ChipGroup chipGroup) {
        List<Integer> selectedIds = new ArrayList<>();

        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (chip.isChecked()) {
                selectedIds.add(chip.getId());
            }
        }

        if (selectedIds.size() == 0) {
            selectedIds.add(0);
        }
        return selectedIds;
    }

    /**
     * Validates the form, copies the counter values into doe_log and writes the log plus its links
     * under both parents' cages in one updateChildren call under users/uid. On success, a new log
     * is also added to both parents' cached log lists; then the log cache is rewritten and an
     * interstitial is shown.
     */
    public void addEditLog() {
        // The doe is checked first because the new key is pushed under her logs node.
        if (doe_log.getDoe_key() == null) {
            Snackbar.make(selectDoe, "Select Does from the list", Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (!edit) {
            // push() only makes a unique key on the client, and nothing is written until
            // updateChildren below. In add mode each attempt gets a new key, so a save stopped by
            // a later check leaves nothing in the database.
            String key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/logs/"
                    + doe_log.getDoe_key()).push().getKey();
            doe_log.setKey(key);
        }
        String path = "/logs/" + doe_log.getDoe_key() + "/" + doe_log.getKey();

        // The counters are copied before the remaining checks, so a rejected save still keeps
        // these values in doe_log.
        doe_log.setAdded(Integer.parseInt(added.getNumber()));
        doe_log.setRaised(Integer.parseInt(raised.getNumber()));
        doe_log.setDied(Integer.parseInt(died.getNumber()));
        doe_log.setCulled(Integer.parseInt(culled.getNumber()));
        Log.d("chips", getSelectedChips(breeding_method).toString());
        // Stores the first checked chip id, or 0 when none is checked.
        doe_log.setMethod(getSelectedChips(breeding_method).get(0));
        doe_log.setFalloff(Integer.parseInt(falloff.getNumber()));
        doe_log.setAlive(Integer.parseInt(alive.getNumber()));
        doe_log.setDead_1st_week(Integer.parseInt(dead_1st_week.getNumber()));
        doe_log.setSold(Integer.parseInt(sold.getNumber()));
        doe_log.setKept(Integer.parseInt(kept.getNumber()));
        // An empty litter field becomes 0, which the litter-number check below rejects.
        doe_log.setNo(Integer.parseInt(litter_no.getText().toString().length() == 0 ? "0" : litter_no.getText().toString()));
        doe_log.setBucks(Integer.parseInt(bucks.getNumber()));
        doe_log.setDoes(Integer.parseInt(does.getNumber()));
        doe_log.setCon(conception.isChecked() ? 1 : 0);
        doe_log.setNotes(notes.getText().toString());
        doe_log.setCode(code.getText().toString());

        // Buck, bred date and litter number are checked after the copy, and any failure returns
        // before the spinner appears.
        if (doe_log.getBuck_key() == null) {
            Snackbar.make(selectBuck, "Please select buck", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (doe_log.getBred_date() == 0) {
            Snackbar.make(bred_date_cal, "Please select bred date", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (doe_log.getNo() == 0) {
            litter_no.setError("Enter value");
            Snackbar.make(bred_date_cal, R.string.litter_no, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The spinner goes on the tapped menu item and is cleared in the failure handler only.
        pgItem.setActionView(Helper.getProgressView(getActivity()));
        Map<String, Object> updates = new HashMap<>();
        // getMap() supplies the whole record, replacing everything stored at this path.
        updates.put(path, doe_log.getMap());
        final long update = new Date().getTime();
        // The logs stamp matches the local one saveLogsLocally sets. The cages stamp is bumped only
        // when adding, since that is when the rabbits' cached log lists change.
        updates.put("/updated/logs", update);
        if (!edit) {
            updates.put("/updated/cages", update);
        }
        // Both parents' cage nodes get a true flag keyed by the log key, which deleteLog and
        // flagLogs later remove.
        updates.put("/cages/" + doe_log.getBuck_key() + "/logs/" + doe_log.getKey(), true);
        updates.put("/cages/" + doe_log.getDoe_key() + "/logs/" + doe_log.getKey(), true);
        // updateChildren writes all these paths together, so the log and its cage links do not
        // land separately.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid()).updateChildren(updates)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getActivity(), "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        pgItem.setActionView(null);
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Only a new log changes the parents' cached lists; an edit keeps the same key and
                // links.
                if (!edit) {
                    registerRabbitLitter();
                    saveRabbits(update);
                }
                saveLogsLocally(update, false);
                LoadAds.showInterstitialAd(getActivity(), mInterstitialAd, true);
            }
        });
    }

    /**
     * Mirrors a successful remote write into the Paper "logs" cache and stamps logs_last_updated
     * with the same time sent to the database. Entries with doe_log's key are removed only in edit
     * mode; unless deleting, doe_log is then appended, so an edited log moves to the end of the
     * list.
     */
    void saveLogsLocally(long update, boolean deleting) {
        if (edit) {
            int pos = 0;
            for (pos = 0; pos < logs.size(); pos++) {
                if (logs.get(pos).getKey().equals(doe_log.getKey()))
                    logs.remove(pos);
            }
        }

        if (!deleting)
            logs.add(doe_log);

        // Paper stores the whole list under the key, so the cache matches logs in order and
        // content.
        Paper.book().write("logs", logs);

        Prefs.putLong("logs_last_updated", update);
    }

    /**
     * Adds the log key to the cached buck and doe; because of the else-if, a rabbit matching both
     * keys gets it once. Nothing is persisted until saveRabbits.
     */
    void registerRabbitLitter() {
        for (RabbitModel rabbitModel : rabbits) {
            if (rabbitModel.getKey().equals(doe_log.getBuck_key())) {
                rabbitModel.addLog(doe_log.getKey());
            } else if (rabbitModel.getKey().equals(doe_log.getDoe_key())) {
                rabbitModel.addLog(doe_log.getKey());
            }
        }
    }

    /**
     * Persists the rabbit cache and stamps cages_last_updated with the caller's update time.
     */
    void saveRabbits(long update) {
        Paper.book().write("rabbits", rabbits);
        Prefs.putLong("cages_last_updated", update);
    }

    /**
     * Reverse of registerRabbitLitter, run after a delete or flag has succeeded remotely.
     */
    void deregisterRabbitLitters() {
        for (RabbitModel rabbitModel : rabbits) {
            if (rabbitModel.getKey().equals(doe_log.getBuck_key())) {
                rabbitModel.removeLog(doe_log.getKey());
            } else if (rabbitModel.getKey().equals(doe_log.getDoe_key())) {
                rabbitModel.removeLog(doe_log.getKey());
            }
        }
    }

    /**
     * Shows a three-item dialog. The choice is matched on the item text, so the labels in items
     * and in the checks below must stay identical.
     */
    private void SelectImage() {
        // Cleared first so a cancelled pick leaves uploadPhoto with nothing to send.
        bitmap = null;
        final CharSequence[] items = {"Take Photo",
                "Choose from Gallery", "Cancel"};
        // dialog offering camera, gallery or cancel
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The chooser result comes back to onActivityResult under PICK_CAMERA_REQUEST.
                    startActivityForResult(Intent.createChooser(intent, "Select Image from here..."),
                            PICK_CAMERA_REQUEST);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Image from here..."), PICK_GALLERY_REQUEST);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Handles the two SelectImage results; each shows the new image at once and calls uploadPhoto.
     * Other request codes and cancelled results do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result carries the picked image as a Uri in getData.
        if (requestCode == PICK_GALLERY_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData(); // get the uri of image for intent
            try {
                // taking the image from gallery and stored in bitmap
                bitmap = MediaStore.Images.Media
                        .getBitmap(getActivity().getContentResolver(), filePath);
                Helper.Log("selected and displayed the photo");
                // Clearing the drawable, resource and bitmap before setting makes the view drop
                // whatever Glide or an earlier pick put there.
                litter_photo.setImageDrawable(null);
                litter_photo.setImageResource(0);
                litter_photo.setImageBitmap(null);
                litter_photo.setImageBitmap(bitmap);
                uploadPhoto();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without an output Uri returns a small bitmap in the "data"
            // extra.
            bitmap = (Bitmap) data.getExtras().get("data");
            // No Uri of its own: an earlier gallery pick's must not be uploaded for it.
            filePath = null;
            litter_photo.setImageDrawable(null);
            litter_photo.setImageResource(0);
            litter_photo.setImageBitmap(null);
            litter_photo.setImageBitmap(bitmap);
            uploadPhoto();
        }

    }


    /**
     * Asks for confirmation, then sets to null, in one update from the database root, the log,
     * both cage links and its litter_weights and litterkits nodes. On success, the rabbit and log
     * caches drop the log and refreshLogs is raised.
     */
    public void deleteLog() {
        new AlertDialog.Builder(getActivity(), R.style.TimePickerTheme)
                .setTitle("Delete Breeding Log?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Only a positive answer deletes; dismissing the dialog any other way leaves
                    // everything as it was.
                    public void onClick(DialogInterface dialog, int whichButton) {

                        pgItem.setActionView(Helper.getProgressView(getActivity()));
                        Map<String, Object> updates = new HashMap<>();
                        final long update = new Date().getTime();

                        // These stamp paths come from Helper, while the other paths are spelled
                        // out from users/uid because this update starts at the root rather than at
                        // the user node.
                        updates.put(Helper.getCagesUpdatePath(), update);
                        updates.put(Helper.getLogsUpdatePath(), update);
                        updates.put("users/" + FirebaseAuth.getInstance().getUid() + "/logs/" +
                                        doe_log.getDoe_key() + "/" + doe_log.getKey(),
                                null);
                        updates.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" +
                                        doe_log.getDoe_key() + "/logs/" + doe_log.getKey(),
                                null);
                        updates.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" +
                                        doe_log.getBuck_key() + "/logs/" + doe_log.getKey(),
                                null);

                        updates.put("users/" + FirebaseAuth.getInstance().getUid() + "/litter_weights/" +
                                        doe_log.getKey(),
                                null);

                        updates.put("users/" + FirebaseAuth.getInstance().getUid() + "/litterkits/" +
                                        doe_log.getKey(),
                                null);

                        // Written at the root reference, unlike the other updates in this class,
                        // which start at users/uid.
                        mDatabase.updateChildren(updates).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                pgItem.setActionView(null);
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Cache changes follow only a confirmed delete, so a failed write
                                // leaves the local data as it was.
                                deregisterRabbitLitters();
                                saveRabbits(update);
                                // With deleting set, nothing is appended; the removal itself
                                // happens only when edit is true.
                                saveLogsLocally(update, true);
                                pgItem.setActionView(null);
                                LoadAds.showInterstitialAd(getActivity(), mInterstitialAd, true);
                                Prefs.putBoolean("refreshLogs", true);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Sets the remove-nest-box date by hand, overriding the value KindledDateSelect derived.
     */
    public void RemoveNestBoxDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {
                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();
                doe_log.setRemove_nestbox_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        if (edit) {
            if (doe_log.getRemove_nestbox_date() > 0)
                c.setTimeInMillis(doe_log.getRemove_nestbox_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        dpd.show();
    }

    /**
     * Sets the weaning date by hand, overriding the value KindledDateSelect derived.
     */
    public void WeaningDateSelect(final View btn) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {
                GregorianCalendar cal = new GregorianCalendar(year_x, monthOfYear, dayOfMonth);
                Date date = cal.getTime();
                long timestamp = date.getTime();
                doe_log.setWeaning_date(timestamp);
                ((Button) btn).setText(Helper.timestampToString(timestamp));

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        if (edit) {
            if (doe_log.getWeaning_date() > 0)
                c.setTimeInMillis(doe_log.getWeaning_date());
            dpd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        dpd.show();
    }

    /**
     * Opens the shared vaccine-history screen for this litter, gated on Helper.isPremium rather
     * than getSubscription. The "littervaccination" path and the log key select the records, and
     * the litter number serves as the label.
     */
    public void viewLitterMedicationHistory(View view) {

        if (!Helper.isPremium()) {
            Helper.showPremiumAlertDialog(getActivity(), "Please Upgrade to Premium Version",
                    "Please upgrade your application to Add/View Vaccine History. Try it for free for 7 days and then make your mind!!");
            return;
        }
        Intent intent = new Intent(getActivity(), ObjectVaccineHistoryActivity.class);
        intent.putExtra("path", "littervaccination");
        intent.putExtra("object_key", doe_log.getKey());
        intent.putExtra("object_id", doe_log.getNo() + "");
        startActivity(intent);
    }

    /**
     * Loads the litter's weight history from litter_weights/logKey and opens
     * LitterWeightHistoryActivity with it, gated on Helper.isPremium.
     */
    public void viewLitterWeightHistory(View view) {

        if (!Helper.isPremium()) {
            Helper.showPremiumAlertDialog(getActivity(), "Please Upgrade to Premium Version",
                    "Please upgrade your application to Add/View History. Try it for free for 7 days and then make your mind!!");
            return;
        }

        // Reads the node once instead of listening for later changes.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/litter_weights/" + doe_log.getKey()).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            List<WeightLog> weights = new ArrayList<>();
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                // Keys are the epoch-second strings that addLitterWeight writes
                                // through getDateWithoutTimeUsingCalendar, so they parse as long;
                                // values are weights in kilograms.
                                WeightLog rm = new WeightLog(Long.parseLong(postSnapshot.getKey()),
                                        postSnapshot.getValue(Double.class));
                                weights.add(rm);
                            }
                            // Bundles the list with the log key and litter number into the
                            // ObjectWeight handed to the history screen.
                            ObjectWeight objectWeight = new ObjectWeight(doe_log.getKey(), doe_log.getNo() + "", weights);
                            startActivity(new Intent(getActivity(), LitterWeightHistoryActivity.class)
                                    .putExtra("litter_no", doe_log.getNo() + "")
                                    .putExtra("weight", objectWeight));
                        } else {
                            // A missing node gives a snackbar instead of an empty history screen.
                            Snackbar.make(current_weight, "No Weight History Found", Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Prompts for the litter's current weight in the user's unit, converts it to kilograms, and
     * writes it both as a timestamped entry under litter_weights and as the log's weight field.
     * The local log and the label update only after the write succeeds.
     */
    public void addLitterWeight(View view) {
        if (Helper.getSubscription() == null) {
            Helper.showPremiumAlertDialog(getActivity(), "Please Upgrade to Premium Version",
                    "Please upgrade your application to Add/View History. Try it for free for 7 days and then make your mind!!");

            return;
        }

        // A new builder each time, holding a fresh EditText, so no earlier entry shows up.
        weightAlertDialog = new AlertDialog.Builder(getActivity(), R.style.TimePickerTheme);
        final EditText edittext = new EditText(getActivity());
        weightAlertDialog.setMessage("Enter Litter Current Weight");
        weightAlertDialog.setTitle("Litter Weight");
        // The hint names the unit in which the number will be read.
        edittext.setHint("Weight here in " + Helper.getWeightUnit());
        weightAlertDialog.setView(edittext);
        // Signed decimal input, so a negative number passes the parse and is saved as entered.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);

        weightAlertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                try {
                    // Commas become dots, so "2,5" parses as 2.5; text that still is not a number
                    // throws and lands in the catch below.
                    double enteredWeight = Double.parseDouble(edittext.getText().toString().replace(",", "."));
                    if (Helper.getWeightUnit() == Helper.WeightUnit.kg) {
                        weightRecorded = enteredWeight;
                    } else {
                        // Entries in the other unit go through Helper.lbOzToKg, so the stored
                        // weight is in kilograms.
                        weightRecorded = Helper.lbOzToKg(enteredWeight);
                    }


                    Map<String, Object> updates = new HashMap<>();
                    final long update = new Date().getTime();
                    if (Helper.getSubscription() != null) {
                        // One entry per save, keyed by the current second; two saves within the
                        // same second share a key, and the later overwrites the earlier.
                        updates.put("/litter_weights/" + doe_log.getKey() + "/" +
                                        getDateWithoutTimeUsingCalendar(),
                                weightRecorded);
                    }

                    // updated/logs is stamped on every save and matches the logs_last_updated
                    // value that saveLogsLocally sets.
                    updates.put("updated/logs", update);
                    updates.put("/logs/" + doe_log.getDoe_key() + "/" + doe_log.getKey() + "/weight", weightRecorded);
                    mDatabase.child("users/" + FirebaseAuth.getInstance().getUid()).updateChildren(updates)
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Snackbar.make(current_weight, "Error Try again later", Snackbar.LENGTH_SHORT).show();
                                }
                            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            dialog.dismiss();
                            // Local state follows only after the database has accepted the weight.
                            doe_log.setWeight(weightRecorded);
                            saveLogsLocally(update, false);
                            Prefs.putBoolean("refreshLogs", true);
                            current_weight.setText(Helper.getWeightFormatted(doe_log.getWeight()));
                        }
                    });
                } catch (Exception e) {
                    // User entered value was not a number
                    Snackbar.make(current_weight, "Invalid Weight", Snackbar.LENGTH_SHORT).show();
                    edittext.setError("Correct");
                }
            }
        });
        // Cancel does nothing beyond the dialog closing itself.
        weightAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        weightAlertDialog.show();
    }

    /**
     * Returns the current time as whole seconds since the epoch in decimal, by integer division of
     * milliseconds: 1,234,567 ms gives "1234". The time of day is kept, and ParseException is
     * declared but nothing here throws it.
     */
    public static String getDateWithoutTimeUsingCalendar() throws ParseException {
        Date date = new Date();
        return date.getTime() / 1000 + "";
    }



    /**
     * After confirmation and a subscription check, marks the mating as unsuccessful. The log, its
     * cage links and its litter_weights, littervaccination and litterkits nodes are deleted, and a
     * Mating record naming the other parent, the bred date and the litter number is written under
     * error_mating for each parent. All paths go in one update under users/uid, and the caches are
     * then updated as in deleteLog.
     */
    public void flagLogs() {
        new AlertDialog.Builder(getActivity(), R.style.TimePickerTheme)
                .setTitle(R.string.markunsuccesmatingidalog)
                .setMessage(R.string.markunsuccesmatingidalogdetail)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Checked after the confirmation, so a user without a subscription
                        // confirms first and then sees the snackbar.
                        if (Helper.getSubscription() == null) {
                            Snackbar.make(current_weight, "Premium: Please upgrade your application to use this feature", Snackbar.LENGTH_LONG)
                                    .setAction("No action", null).show();

                            return;
                        }

                        Map<String, Object> updates = new HashMap<>();

                        // Same deletions as deleteLog plus the littervaccination node; the paths
                        // here are relative to users/uid.
                        updates.put("/logs/" + doe_log.getDoe_key() + "/" + doe_log.getKey(), null);
                        updates.put("/cages/" + doe_log.getDoe_key() + "/logs/" + doe_log.getKey(), null);
                        updates.put("/cages/" + doe_log.getBuck_key() + "/logs/" + doe_log.getKey(), null);
                        updates.put("/litter_weights/" + doe_log.getKey(), null);
                        updates.put("/littervaccination/" + doe_log.getKey(), null);
                        updates.put("/litterkits/" + doe_log.getKey(), null);

                        // The doe's entry names the buck and the buck's entry names the doe, both
                        // keyed by the log key.
                        updates.put("/error_mating/" + doe_log.getDoe_key() + "/" + doe_log.getKey(),
                                new Mating(null, doe_log.getBuck_key(), null, doe_log.getBred_date(), doe_log.getNo()));

                        updates.put("/error_mating/" + doe_log.getBuck_key() + "/" + doe_log.getKey(),
                                new Mating(null, doe_log.getDoe_key(), null, doe_log.getBred_date(), doe_log.getNo()));


                        final long update = new Date().getTime();
                        // Both stamps share one time, so the cache stamps that saveRabbits and
                        // saveLogsLocally write match the database.
                        updates.put("/updated/cages", update);
                        updates.put("/updated/logs", update);

                        // Progress is shown only after the subscription check, so a rejected user
                        // sees no spinner.
                        pgItem.setActionView(Helper.getProgressView(getActivity()));

                        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid()).updateChildren(updates).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                                pgItem.setActionView(null);
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                deregisterRabbitLitters();
                                saveRabbits(update);
                                saveLogsLocally(update, true);
                                pgItem.setActionView(null);
                                LoadAds.showInterstitialAd(getActivity(), mInterstitialAd, true);
                                Prefs.putBoolean("refreshLogs", true);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Opens AddEditVaccineActivity with a new ObjectVaccineModel aimed at this litter: the same
     * "littervaccination" path and log key the history screen reads, the litter number as id, and
     * the current time as its date.
     */
    public void addLitterVaccination(View view) {
        if (!Helper.isPremium()) {
            Helper.showPremiumAlertDialog(getActivity(), "Please Upgrade to Premium Version",
                    "Please upgrade your application to Add/View Vaccination History. Try it for free for 7 days and then make your mind!!");

            return;
        }

        Intent intent = new Intent(getActivity(), AddEditVaccineActivity.class);
        ObjectVaccineModel model = new ObjectVaccineModel();
        model.setId(doe_log.getNo() + "");
        model.setObjectKey(doe_log.getKey());
        model.setPath("littervaccination");
        model.setDate(new Date().getTime());
        // AddEditVaccineActivity receives the model under the "log" extra.
        intent.putExtra("log", model);
        startActivity(intent);

    }
}
