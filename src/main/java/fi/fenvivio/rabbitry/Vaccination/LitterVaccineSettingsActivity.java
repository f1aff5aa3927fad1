/*
 * Lets the user turn on automatic kit vaccine tasks (first, second and yearly booster) and set the
 * first-vaccine age in weeks and the booster interval in years, all kept in Prefs. onCreate
 * initialises Prefs, copies the stored values into the switches and seek bars, and then attaches
 * listeners that write every seek bar change straight back. The three toggle methods take the
 * clicked Switch, log an event and store its state only for premium users.
 */
package fi.fenvivio.rabbitry.Vaccination;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;

public class LitterVaccineSettingsActivity extends AppCompatActivity {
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
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litter_vaccine_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.kits_vaccine_tasks_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Prefs must be built before any get or put below; it is set up with the default shared
        // preferences in private mode.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        // Each switch defaults to off when nothing is stored.
        boolean addFirstBooster = Prefs.getBoolean("allow_first_booster", false);
        ((Switch) findViewById(R.id.allow_firstvaccine)).setChecked(addFirstBooster);

        boolean addSecondBooster = Prefs.getBoolean("allow_second_booster", false);
        ((Switch) findViewById(R.id.allow_secondvaccine)).setChecked(addSecondBooster);

        boolean addYearlyBooster = Prefs.getBoolean("allow_yearly_booster", false);
        ((Switch) findViewById(R.id.allow_yearlyvaccine)).setChecked(addYearlyBooster);

        final SeekBar firstSeekBar = findViewById(R.id.firstvaccine_seekbar);
        final SeekBar boosterSeekBar = findViewById(R.id.boostervaccine_seekbar);

        final TextView firstvaccine_seekbar_value = findViewById(R.id.firstvaccine_seekbar_value);
        final TextView boostervaccine_seekbar_value = findViewById(R.id.boostervaccine_seekbar_value);

        // Defaults when nothing is stored: 4 weeks for the first vaccine and 1 year between
        // boosters.
        int first_week_vaccine_weeks = Prefs.getInt("first_week_vaccine_weeks", 4);
        int booster_vaccine_years = Prefs.getInt("booster_vaccine_years", 1);

        // Progress is set before the listeners are attached, so restoring it does not write the
        // prefs again.
        firstSeekBar.setProgress(first_week_vaccine_weeks);
        boosterSeekBar.setProgress(booster_vaccine_years);

        firstvaccine_seekbar_value.setText(firstSeekBar.getProgress() + " Weeks after birth");
        boostervaccine_seekbar_value.setText(boosterSeekBar.getProgress() + " Year(s)");


        // Every progress change, including those during a drag, is saved at once; for example,
        // sliding to 6 stores 6 and shows "6 Weeks after birth".
        firstSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                firstvaccine_seekbar_value.setText(progress + " Weeks after birth");
                Prefs.putInt("first_week_vaccine_weeks", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Same as above, for the booster interval in years.
        boosterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                boostervaccine_seekbar_value.setText(progress + " Year(s)");
                Prefs.putInt("booster_vaccine_years", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Takes the clicked Switch. Non-premium users get an upgrade dialog, the switch is turned back
     * off and the stored flag is left as it was.
     */
    public void toggleFirstVaccine(View view) {
        Switch switcher = (Switch) view;

        Helper.LogEvent(this, "kits_vaccine_first_switch_clicked", null);

        if (!Helper.isPremium()){
            Helper.showPremiumAlertDialog(LitterVaccineSettingsActivity.this, "Please Upgrade", "Automatic vaccine tasks are only supported in the premium version.");
            switcher.setChecked(false);
            return;
        }


        // Stores the switch's new checked state.
        boolean addTask = switcher.isChecked();

        Prefs.putBoolean("allow_first_booster", addTask);
    }


    /**
     * Same gate and storage as toggleFirstVaccine, for the second booster flag.
     */
    public void toggleSecondVaccine(View view) {
        Switch switcher = (Switch) view;

        Helper.LogEvent(this, "kits_vaccine_second_switch_clicked", null);

        if (!Helper.isPremium()){
            Helper.showPremiumAlertDialog(LitterVaccineSettingsActivity.this, "Please Upgrade", "Automatic vaccine tasks are only supported in the premium version.");
            switcher.setChecked(false);
            return;
        }


        boolean addTask = switcher.isChecked();

        Prefs.putBoolean("allow_second_booster", addTask);
    }

    /**
     * Same gate and storage, for the yearly booster flag.
     */
    public void toggleYearlyBooster(View view) {
        Switch switcher = (Switch) view;

        Helper.LogEvent(this, "kits_vaccine_annual_switch_clicked", null);

        if (!Helper.isPremium()){
            Helper.showPremiumAlertDialog(LitterVaccineSettingsActivity.this, "Please Upgrade", "Automatic vaccine tasks are only supported in the premium version.");
            switcher.setChecked(false);
            return;
        }


        boolean addTask = switcher.isChecked();

        Prefs.putBoolean("allow_yearly_booster", addTask);
    }


}
