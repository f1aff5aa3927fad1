/*
 * Creates or edits one medicine entry for the signed-in user. onCreate reads an optional parcelled
 * PharmacyModel and an "edit" flag from the intent, fills the form in edit mode, and keeps the
 * model's expiry date in step with the calendar. addEditItem then puts the name, notes, expiry
 * date and method into one map and writes it with a single multi-path update under the user's
 * pharmacy node. It uses the existing key when editing and a freshly pushed key otherwise. The
 * activity closes on either outcome, and an interstitial ad loaded at start is shown after a
 * successful save.
 */
package fi.fenvivio.rabbitry.pharmacy;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class AddEditPharmacyActivity extends AppCompatActivity {
    EditText notes;

    EditText name;

    MaterialSpinner methods;

    /**
     * Holds the entry being edited. Only its expiry date is kept up to date from the form; name,
     * notes and method are read straight from the views when saving.
     */
    PharmacyModel pharmacyEntry;
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * True only when the caller passes the "edit" extra; it decides whether the form is prefilled
     * and whether the existing key is reused.
     */
    private boolean edit = false;
    private InterstitialAd mInterstitialAd;
    FirebaseAnalytics mFirebaseAnalytics;

    private DatabaseReference mDatabase;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qrcode_rabbit_add_task, menu);
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_pharmacy);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        methods = findViewById(R.id.methods);

        methods.setItems(Helper.getMethods(this));

        // Loaded when the screen opens, so the ad shown after a successful save is the one
        // prepared here.
        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this, false);

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        CalendarView expiry_date = findViewById(R.id.expiry_date);

        edit = getIntent().getBooleanExtra("edit", false);
        pharmacyEntry = getIntent().getParcelableExtra("entry");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.pharmacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Without an "entry" extra a blank model is used, expiring on the day the calendar shows.
        if (pharmacyEntry == null) {
            pharmacyEntry = new PharmacyModel();
            pharmacyEntry.setExpiry_date(expiry_date.getDate());
        } else {
            setTitle(pharmacyEntry.getName());
        }
        // Applied after the new entry's date has been read, so the calendar disables days before
        // today and a day tapped later is never in the past.
        expiry_date.setMinDate(new Date().getTime());
        notes = findViewById(R.id.notes);
        name = findViewById(R.id.name);
        if (edit) {
            expiry_date.setDate(pharmacyEntry.getExpiry_date());

            notes.setText(pharmacyEntry.getNotes());
            name.setText(pharmacyEntry.getName());
            // The stored method is an index into the list from Helper.getMethods, so it reselects
            // the item that was chosen when saving.
            methods.setSelectedIndex(pharmacyEntry.getMethod());
        }


        // The model only changes when the user taps a day. An untouched calendar saves the entry's
        // existing date, which is today for a new entry.
        expiry_date.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView passes a zero-based month, which is what GregorianCalendar expects,
                // and the result is midnight local time of the chosen day in milliseconds.
                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);
                pharmacyEntry.setExpiry_date(gregorianCalendar.getTime().getTime());
            }
        });
    }

    /**
     * Saves the form. An empty name stops here with an error on the field, and nothing is written.
     */
    public void addEditItem(MenuItem item) {
        if (name.length() == 0) {
            name.setError("Please fill this");
            return;
        }
        String key;
        if (edit) {

            key = pharmacyEntry.getKey();
        } else {
            // push() only generates a new unique key on the client and writes nothing at that
            // reference; the key is used below as the entry's node name.
            key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/").push().getKey();


        }
        pharmacyEntry.setKey(key);

        String entryPath = "users/" + FirebaseAuth.getInstance().getUid() + "/pharmacy/" + (edit ? pharmacyEntry.getKey() : key);
        Map<String, Object> postValues = null;
        Map<String, Object> m = new HashMap<>();

        postValues = new HashMap<>();
        postValues.put("notes", notes.getText().toString());
        postValues.put("name", name.getText().toString());
        postValues.put("expiry_date", pharmacyEntry.getExpiry_date());
        postValues.put("method", methods.getSelectedIndex());


        // A single path in updateChildren replaces the whole node at that path with these four
        // fields; the key is not stored inside the node, it is the node's name.
        m.put(entryPath, postValues);

        mDatabase.updateChildren(m)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the user sees a brief error and the screen still closes, so
                        // the unsaved input is dropped.
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                        finish();

                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mFirebaseAnalytics.logEvent("task_added", null);

                        // The interstitial is shown after finish, with this activity as its host.
                        finish();
                        LoadAds.showInterstitialAd(AddEditPharmacyActivity.this, mInterstitialAd, false);

                    }
                });

    }
}
