/*
 * Screen for entering or editing one rabbit's health check as a list of checkboxes, one per string
 * in the health_checks array. In edit mode onCreate restores the rabbit key, label, day and ticks
 * from the passed HealthCheckModel and disables the rabbit and date buttons; otherwise
 * chooseRabbit and chooseDate fill rabbitKey and date. addEditItem writes one Boolean per
 * checklist row under the user id, rabbit key and day, and shows an interstitial ad once the write
 * succeeds. Saving again for the same rabbit and day replaces the earlier list.
 */
package fi.fenvivio.rabbitry;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.HealthCheckModel;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Records a 16-item health check of one rabbit on one day at
 * users/<uid>/healthchecks/<rabbit key>/<ddMMyyyy>/checks. A new check picks the rabbit from the
 * "rabbits" extra; an edit ("edit" true) gets the "check" extra and keeps its rabbit and day.
 */
public class AddEditHealthCheckActivity extends AppCompatActivity {
    /**
     * Rabbits offered by the search dialog, read from the "rabbits" extra; null when the intent
     * has no such extra.
     */
    ArrayList<RabbitModel> rabbits;
    boolean edit;
    /**
     * Set from the edited check or by chooseRabbit; while it is null, addEditItem refuses to save.
     */
    String rabbitKey;
    /**
     * Only the day of this calendar reaches the database path, so its time of day has no effect on
     * where the check is stored.
     */
    final Calendar date = Calendar.getInstance();
    /**
     * The formatted day becomes a node name, so checks on different days are separate nodes while
     * two saves on the same day share one.
     */
    final SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
    ListView checklist;
    Button selectRabbit, selectDate;
    private InterstitialAd mInterstitialAd;
    private DatabaseReference mDatabase;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrcode_rabbit_add_task, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_health_check);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_pet_care);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this, false);
        checklist = findViewById(R.id.checklist);
        // One row per health_checks string; a row's index is also its index in the saved list.
        checklist.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(R.array.health_checks)));
        selectRabbit = findViewById(R.id.selectRabbit);
        selectDate = findViewById(R.id.selectDate);

        edit = getIntent().getBooleanExtra("edit", false);
        rabbits = getIntent().getParcelableArrayListExtra("rabbits");
        if (edit) {
            HealthCheckModel check = getIntent().getParcelableExtra("check");
            rabbitKey = check.getRabbitKey();
            selectRabbit.setText(check.getRabbitId());
            date.setTimeInMillis(check.getTimestamp());
            // Entry i of the stored array ticks row i, so the order of health_checks must match
            // the order used when the check was saved.
            for (int i = 0; i < check.getChecksArray().length; i++) {
                checklist.setItemChecked(i, check.getChecksArray()[i]);
            }
        }
        // The rabbit and the day name the stored node, so an edit keeps both.
        selectRabbit.setEnabled(!edit);
        selectDate.setEnabled(!edit);
        // The button shows the day as dd-MM-yyyy, while the stored path uses ddMMyyyy.
        selectDate.setText(android.text.format.DateFormat.format("dd-MM-yyyy", date));
    }

    public void chooseRabbit(View view) {
        new SimpleSearchDialogCompat(this, "Search...", "Search rabbit...", null, rabbits,
                new SearchResultListener<RabbitModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog, RabbitModel model, int position) {
                        dialog.dismiss();
                        rabbitKey = model.getKey();
                        selectRabbit.setText(model.getId());
                    }
                }).show();
    }

    public void chooseDate(View view) {
        new DatePickerDialog(this, (picker, year, month, day) -> {
            // The dialog's months are zero-based like Calendar's, so they pass straight to set;
            // the hour and minute in date are left as they were.
            date.set(year, month, day);
            selectDate.setText(android.text.format.DateFormat.format("dd-MM-yyyy", date));
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void addEditItem(MenuItem item) {
        if (rabbitKey == null) {
            Helper.Toast(this, "Please choose a rabbit");
            return;
        }
        List<Boolean> checks = new ArrayList<>();
        // Collects exactly checklist.getCount() values in row order, ticked or not.
        for (int i = 0; i < checklist.getCount(); i++) {
            checks.add(checklist.isItemChecked(i));
        }
        // setValue replaces the whole checks node, so a re-save overwrites the earlier answers
        // instead of merging with them.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/healthchecks/" + rabbitKey + "/"
                + format.format(date.getTime()) + "/checks").setValue(checks)
                .addOnSuccessListener(aVoid -> LoadAds.showInterstitialAd(this, mInterstitialAd, true));
    }
}
