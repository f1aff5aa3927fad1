/*
 * Records one weight for the rabbit passed in the intent extra "rabbit". onCreate reads the cached
 * rabbit list from Paper and shows either the kg field or the lb field according to the saved
 * unit. It also keeps the day picked on the calendar in selectedWeightDate. saveWeight(MenuItem)
 * parses the entry into kilograms and writes the log entry, the cage weight and a cages-updated
 * timestamp in one updateChildren call. Only when that write succeeds does it patch the cached
 * list, store it with the same timestamp, set the result and finish through
 * LoadAds.showInterstitialAd.
 */
package fi.fenvivio.rabbitry.BreederWeight;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class AddBreederWeightActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    EditText weight, lb;
    private InterstitialAd mInterstitialAd;
    Button chooseRabbitbtn;
    /**
     * Starts as kg but is always overwritten from the saved unit in onCreate.
     */
    Helper.WeightUnit unit = Helper.WeightUnit.kg;
    LinearLayout lb_ll, kg;
    RabbitModel rabbit;
    ArrayList<RabbitModel> rabbits = new ArrayList<>();
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Epoch milliseconds of the chosen day. It starts at the current moment, so an untouched
     * calendar keeps today's time of day; a picked day gives local midnight.
     */
    long selectedWeightDate;
    /**
     * Always in kilograms. It is set by saveWeight and read later by updateWeight and the result
     * intent, which all run on the same instance.
     */
    private double weightRecorded;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_breeder_weight, menu);
        return true;
    }

    /**
     * Finds the cached rabbit with the same key and copies the new weight onto it, stopping at the
     * first match. If no cached rabbit matches, the list is left unchanged.
     */
    void updateWeight() {
        for (RabbitModel _rabbit : rabbits) {
            if (_rabbit.getKey().equals(rabbit.getKey())) {
                _rabbit.setWeight(weightRecorded);
                break;
            }
        }
    }

    /**
     * Rewrites the whole cached list under "rabbits". It stamps "cages_last_updated" with the same
     * timeMills that was written to the database, so the local and remote timestamps agree.
     */
    void saveRabbits(long timeMills) {
        Paper.book().write("rabbits", rabbits);
        Prefs.putLong("cages_last_updated", timeMills);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_weight);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.shortcut_add_weight_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this, false);


        chooseRabbitbtn = findViewById(R.id.chooseRabbitbtn);
        lb_ll = findViewById(R.id.lboz);
        kg = findViewById(R.id.kg);
        lb = findViewById(R.id.lb);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // An empty list is the default when nothing has been cached yet; updateWeight then finds
        // no match.
        rabbits = Paper.book().read("rabbits",new ArrayList<RabbitModel>());

        // The rabbit must be supplied by the caller, since getId is read at once. The button is
        // disabled because the rabbit is fixed for this screen.
        rabbit = getIntent().getParcelableExtra("rabbit");
        chooseRabbitbtn.setText(rabbit.getId());
        chooseRabbitbtn.setEnabled(false);

        // Prefs is set up for this package's shared preferences before saveRabbits later calls
        // Prefs.putLong.
        new Prefs.Builder().setContext(this).setMode(ContextWrapper.MODE_PRIVATE).setPrefsName(this.getPackageName()).setUseDefaultSharedPreference(true).build();

        // Load saved weight unit
        unit = Helper.getWeightUnit();

        if (unit == Helper.WeightUnit.kg) {
            kg.setVisibility(View.VISIBLE);
            lb_ll.setVisibility(View.GONE);
        } else {
            // Any unit other than kg is treated as lb, and the field is normalised to lb.
            unit = Helper.WeightUnit.lb;
            kg.setVisibility(View.GONE);
            lb_ll.setVisibility(View.VISIBLE);
        }

        CalendarView calendarView = findViewById(R.id.weightDate);
        selectedWeightDate = new Date().getTime();

        // do not allow dates in the future
        calendarView.setMaxDate(new Date().getTime());

        weight = findViewById(R.id.rabbitWeight);

        // update weight date whenever user changes it from calendar
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month, int dayOfMonth) {
                // CalendarView and GregorianCalendar both count months from zero, so the month
                // passes through unchanged. The result is local midnight of that day.
                GregorianCalendar calendar = new GregorianCalendar(year,month,dayOfMonth);
                selectedWeightDate = calendar.getTime().getTime();
            }
        });

    }

    public void saveWeight(MenuItem item) {
        // Get Weight
        weightRecorded = 0;

        if (unit == Helper.WeightUnit.kg) {
            try {
                // A decimal comma is accepted: "2,5" becomes "2.5", which parses to 2.5 kg. A
                // parse error marks the kg field and stops the save.
                weightRecorded = Double.parseDouble(weight.getText().toString().replace(",", "."));
            } catch (Exception e) {
                e.printStackTrace();
                weight.setError("Please fill this");
                return;
            }

        } else {
            try {
                // An empty lb field counts as 0. The value is converted with Helper.lbOzToKg, and
                // a zero result is rejected like a parse error, so blank input marks the lb field.
                double lbCurrChange = lb.getText().toString().isEmpty() ? 0 : Double.parseDouble(lb.getText().toString());
                weightRecorded = Helper.lbOzToKg(lbCurrChange);
                if (weightRecorded == 0)
                    throw new Exception();
            } catch (Exception e) {
                lb.setError("Please fill this");
                return;
            }
        }

        // weight date in seconds
        final long weightDateSeconds = selectedWeightDate / 1000;
        HashMap<String, Object> updateObjects = new HashMap<>();


        // updateChildren replaces the value at each given path. Without a subscription,
        // weights/<key> is replaced by a one-entry map, so only this log survives. With a
        // subscription, the entry is written at weights/<key>/<seconds>, which adds to the
        // existing history.
        if (Helper.getSubscription() == null) {
            HashMap<String, Double> weight = new HashMap<>();
            weight.put(weightDateSeconds + "", weightRecorded);

            updateObjects.put("users/" + FirebaseAuth.getInstance().getUid() + "/weights/" + rabbit.getKey(), weight);
            updateObjects.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + rabbit.getKey() + "/weight/", weightRecorded);
        } else {
            updateObjects.put("users/" + FirebaseAuth.getInstance().getUid() + "/weights/" + rabbit.getKey() + "/" + weightDateSeconds, weightRecorded);
            updateObjects.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + rabbit.getKey() + "/weight/", weightRecorded);
        }

        long timeMills = new Date().getTime();
        // The same timeMills goes to the database here and to Prefs in saveRabbits.
        updateObjects.put(Helper.getCagesUpdatePath(),timeMills);
        // Update the database
        mDatabase.updateChildren(updateObjects).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                mFirebaseAnalytics.logEvent("weight_added", null);
                updateWeight();
                saveRabbits(timeMills);
                Intent i = new Intent();
                i.putExtra("date", weightDateSeconds);
                i.putExtra("weight", weightRecorded);
                // Result code 0 carries "date" in seconds and "weight" in kg. It must be set
                // before showInterstitialAd finishes the activity.
                setResult(0, i);
                LoadAds.showInterstitialAd(AddBreederWeightActivity.this, mInterstitialAd, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Non-subscribers see the premium dialog each time the screen resumes.
        if (Helper.getSubscription() == null)
            Helper.showPremiumAlertDialog(this,getResources().getString(R.string.dialog_pre_title),getResources().getString(R.string.dialog_pre_message));
    }
}
