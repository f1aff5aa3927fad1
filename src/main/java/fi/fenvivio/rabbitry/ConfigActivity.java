/*
 * A settings screen that loads each stored preference into its control in onCreate and writes
 * changes back at once through listeners and layout click handlers. It also offers the account
 * actions: a light sign-out, a full logout that clears local caches, and account deletion. All
 * settings go through the Prefs store, which onCreate configures before its first read. Several
 * view fields are assigned in onCreate and later used by dialog callbacks, so those handlers
 * depend on onCreate having run first.
 */
package fi.fenvivio.rabbitry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mynameismidori.currencypicker.CurrencyPicker;
import com.mynameismidori.currencypicker.CurrencyPickerListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.pixplicity.easyprefs.library.Prefs;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout reaches the public methods that take a View through its onClick attributes, so their
 * names and signatures must stay in step with the layout.
 */
public class ConfigActivity extends AppCompatActivity {

    private GoogleSignInClient mGoogleSignInClient;
    private Button reset_filtering;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the toolbar's up arrow through the back handling; returning true marks the navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Lets the user pick which dashboard tiles are shown. Each tile is saved as a boolean under
     * "show_" plus the tile's resource text, and is shown by default when nothing is stored. The
     * key is built from the displayed string, so the flag depends on that text in the current
     * locale: the same tile under other text reads a different key.
     */
    public void dashboardTiles(View view) {

        final CharSequence[] tiles = {
                getResources().getString(R.string.dashboard_tile_businessinfo)
                , getResources().getString(R.string.dashboard_title_summary)
                , getResources().getString(R.string.dashboard_title_Rabbits)
                , getResources().getString(R.string.pedigree)
                , getResources().getString(R.string.dashboard_title_breeding)
                , getResources().getString(R.string.printQrCode)
                , getResources().getString(R.string.dashboard_title_tasks)
                , getResources().getString(R.string.dashboard_title_meat)
                , getResources().getString(R.string.dashboard_title_breeding_events)
                , getResources().getString(R.string.dashboard_title_finances)
                , getResources().getString(R.string.pharmacy)
                , getResources().getString(R.string.dashboard_title_matingerrors)
                , getResources().getString(R.string.dashboard_title_grooming)
                , getResources().getString(R.string.dashboard_title_chores)
                , getResources().getString(R.string.dashboard_title_health)
                , getResources().getString(R.string.dashboard_title_weight)
                , getResources().getString(R.string.dashboard_title_videos)
                , getResources().getString(R.string.dashboard_title_vaccination)
                , getResources().getString(R.string.dashboard_title_shows)
                , getResources().getString(R.string.dashboard_title_cleaning)
                , getResources().getString(R.string.dashboard_title_weaning)
                , getResources().getString(R.string.dashboard_title_feeding)
                , getResources().getString(R.string.dashboard_title_tricks)
                , getResources().getString(R.string.dashboard_title_apps)

        };

        final List<String> ListItems = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // This title is a literal string, while the tile names above come from resources.
        builder.setTitle("Show Tiles on Dashboard Screen");

        // The initial checks are read in the same order as tiles, so index x in checkedItems and
        // index which in the click listener both refer to tiles[x].
        final boolean[] checkedItems = new boolean[tiles.length];
        for (int x = 0 ; x < checkedItems.length ; x++) {
            checkedItems[x] = Prefs.getBoolean("show_"+tiles[x].toString(), true);
        }

        // Each tick writes straight to Prefs, so the choice is saved before OK or Cancel is
        // pressed.
        builder.setMultiChoiceItems(
                tiles,
                checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        Prefs.putBoolean("show_"+tiles[which].toString(), isChecked);
                    }
                });
        // Both buttons have empty handlers and only close the dialog. Cancel does not undo ticks
        // already written by the multi-choice listener.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create(); // calling builder.create() after adding all the items
        dialog.show();

    }

    /**
     * Set in onCreate and used by logout, premiumActivity and notificationSettings to log events.
     * Those handlers need onCreate to have run first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        // Prefs must be configured here, before any Prefs read or write below. It uses the package
        // name as the preference name and the default shared preferences.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_config);

        // getSupportActionBar() returns the toolbar set just above, so setSupportActionBar has to
        // come first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // These fields are looked up once here so that later callbacks, such as the currency and
        // weight dialogs, can update the same views.
        dashboard_items_per_row = findViewById(R.id.dashboard_items_per_row);
        generations = findViewById(R.id.generations);
        sortedBy = findViewById(R.id.sortBy);
        dobformat = findViewById(R.id.dobformat);
        currency_btn = findViewById(R.id.currency_btn);
        weight_btn = findViewById(R.id.weight_btn);
        // The slider position is set before its listener is attached, so loading the stored value
        // does not write it back. With nothing stored, both the slider and the label show 4.
        generations.setProgress(Prefs.getInt("generations", 4));
        TextView generationsTv = findViewById(R.id.generationsTv);
        generationsTv.setText(""+Prefs.getInt("generations", 4));
        // Every progress change, whether from the user or from code, is saved as the new
        // "generations" value, and the label is refreshed to match.
        generations.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Prefs.putInt("generations",progress);
                TextView generationsTv = findViewById(R.id.generationsTv);
                generationsTv.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // These switches are only initialised here. Their changes are saved by the matching layout
        // click handlers near the end of the class, such as removeDoes and toggleAutoId, which
        // must use the same keys and the same defaults.
        Switch removeDoes = findViewById(R.id.removeDoes);
        removeDoes.setChecked(Prefs.getBoolean("remove_log_does",false));
        Switch enableSort = findViewById(R.id.enable_rabbit_sort);
        enableSort.setChecked(Prefs.getBoolean("rabbit_enable_sort",false));
        Switch rabbitAutoId = findViewById(R.id.rabbit_auto_id);
        rabbitAutoId.setChecked(Prefs.getBoolean("rabbit_auto_id",true));
        Switch enableDashboardTitles = findViewById(R.id.show_dashboard_title_switch);
        enableDashboardTitles.setChecked(Prefs.getBoolean("show_dashboard_title",true));
        Switch showRabbitFeeding = findViewById(R.id.show_rabbit_feeding);
        showRabbitFeeding.setChecked(Prefs.getBoolean("show_rabbits_feeding_hv",true));
        Switch showLogsFeeding = findViewById(R.id.show_logs_feeding);
        showLogsFeeding.setChecked(Prefs.getBoolean("show_breeding_feeding_hv",true));
        // The spinner's items come from Helper, and the stored preference is the selected
        // position, not the item text. Index 1 is chosen when nothing is stored.
        dashboard_items_per_row.setItems(Helper.getDashboardTilePerRow(this));
        dashboard_items_per_row.setSelectedIndex(Prefs.getInt("dashboard_tiles_count",1));

        // Saves the chosen position under "dashboard_tiles_count", so the stored index only makes
        // sense against the same item list from Helper.
        dashboard_items_per_row.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                Prefs.putInt("dashboard_tiles_count",position);
            }

        });


        // The text is filled in before the watcher is attached, so the initial setText does not
        // trigger a write.
        EditText testdays = findViewById(R.id.testdays);
        testdays.setText(Prefs.getString("testdays","12"));


        testdays.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Clearing the field removes the key instead of storing an empty string. Any other
                // text is stored as a raw string with no numeric check. For example, after
                // emptying it the key is gone, and the next visit to this screen shows the default
                // "12" again.
                if (s.length() == 0) {
                    Prefs.remove("testdays");
                } else {
                    Prefs.putString("testdays", s.toString());
                }
            }
        });


        // Same load-then-watch pattern as testdays: an empty field removes "removenestboxdays",
        // which then reads back as the default "14".
        EditText removeNestBoxDays = findViewById(R.id.removeNestBoxDays);
        removeNestBoxDays.setText(Prefs.getString("removenestboxdays","14"));


        removeNestBoxDays.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() == 0) {
                    Prefs.remove("removenestboxdays");
                } else {
                    Prefs.putString("removenestboxdays", s.toString());
                }
            }
        });


        // Same pattern for "weaningdays", whose default when absent is "30".
        EditText weaningDays = findViewById(R.id.weaningDays);
        weaningDays.setText(Prefs.getString("weaningdays","30"));


        weaningDays.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() == 0) {
                    Prefs.remove("weaningdays");
                } else {
                    Prefs.putString("weaningdays", s.toString());
                }
            }
        });


        // Same pattern for "nestboxdays", whose default when absent is "28".
        EditText nestboxDays = findViewById(R.id.nestboxDays);
        nestboxDays.setText(Prefs.getString("nestboxdays","28"));


        nestboxDays.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() == 0) {
                    Prefs.remove("nestboxdays");
                } else {
                    Prefs.putString("nestboxdays", s.toString());
                }
            }
        });


        // Same pattern for "expectedKindledays", whose default when absent is "31". The key's
        // mixed case must match exactly wherever it is read.
        EditText expectedKindleDays = findViewById(R.id.expectedKindleDays);
        expectedKindleDays.setText(Prefs.getString("expectedKindledays","31"));


        expectedKindleDays.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() == 0) {
                    Prefs.remove("expectedKindledays");
                } else {
                    Prefs.putString("expectedKindledays", s.toString());
                }
            }
        });


        // Same pattern for "rebreeddays", whose default when absent is "28".
        EditText rebreedDays = findViewById(R.id.rebreedDays);
        rebreedDays.setText(Prefs.getString("rebreeddays","28"));


        rebreedDays.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() == 0) {
                    Prefs.remove("rebreeddays");
                } else {
                    Prefs.putString("rebreeddays", s.toString());
                }
            }
        });


        // The sort button is checked from the stored string, with "id" as the default. A stored
        // value that matches none of the five cases leaves no button checked. The group listener
        // is attached afterwards, so this setup does not write back.
        String rabbitSort = Prefs.getString("rabbit_sort","id");
        switch (rabbitSort) {
            case "id":
                RadioButton rabbit_sort_btn = findViewById(R.id.rabbit_sort_id);
                rabbit_sort_btn.setChecked(true);
                break;
            case "dob":
                RadioButton rabbit_sort_dob = findViewById(R.id.rabbit_sort_dob);
                rabbit_sort_dob.setChecked(true);
                break;
            case "sire":
                RadioButton rabbit_sort_sire = findViewById(R.id.rabbit_sort_sire);
                rabbit_sort_sire.setChecked(true);
                break;
            case "dam":
                RadioButton rabbit_sort_dam = findViewById(R.id.rabbit_sort_dam);
                rabbit_sort_dam.setChecked(true);
                break;
            case "breed":
                RadioButton rabbit_sort_breed_btn = findViewById(R.id.rabbit_sort_breed);
                rabbit_sort_breed_btn.setChecked(true);
                break;
        }

        // Maps the checked button id back to the same five strings used in the switch above. Keep
        // the two lists in step when adding a sort option.
        sortedBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.rabbit_sort_id) {
                    Prefs.putString("rabbit_sort","id");
                } else if (checkedId == R.id.rabbit_sort_dob) {
                    Prefs.putString("rabbit_sort","dob");
                } else if (checkedId == R.id.rabbit_sort_sire) {
                    Prefs.putString("rabbit_sort","sire");
                } else if (checkedId == R.id.rabbit_sort_dam) {
                    Prefs.putString("rabbit_sort","dam");
                } else if (checkedId == R.id.rabbit_sort_breed) {
                    Prefs.putString("rabbit_sort","breed");
                }
            }
        });

        // Same pattern for the age display: "weeks" is the default, and any stored value other
        // than "weeks" or "standard" leaves both buttons unchecked.
        String dobFormat = Prefs.getString("age_format","weeks");

        switch (dobFormat) {
            case "weeks":
                RadioButton dob_format_weeks = findViewById(R.id.dob_format_weeks);
                dob_format_weeks.setChecked(true);
                break;
            case "standard":
                RadioButton dob_format_standard = findViewById(R.id.dob_format_standard);
                dob_format_standard.setChecked(true);
                break;
        }

        dobformat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.dob_format_standard) {
                    Prefs.putString("age_format","standard");
                } else if (checkedId == R.id.dob_format_weeks) {
                    Prefs.putString("age_format","weeks");
                }
            }
        });

        // The button shows the stored unit, or this prompt text when no unit has been chosen yet.
        weight_btn.setText(Prefs.getString("weight_unit", "Choose RabbitWeight Unit"));

        SeekBar buck_fertile_age = findViewById(R.id.buck_fertile_age_seekbar);
        SeekBar doe_fertile_age = findViewById(R.id.doe_fertile_age_seekbar);
        final TextView buck_seek_lbl = findViewById(R.id.buck_fertile_age_lbl);
        final TextView doe_seek_lbl = findViewById(R.id.doe_fertile_age_lbl);

        TextView infoTextView = findViewById(R.id.info);


        // Both ages default to 3 months when nothing is stored.
        int buck_fertile_age_val = Prefs.getInt("buck_fertile_age",3); //  Value stored in SharedPreferences
        int doe_fertile_age_val = Prefs.getInt("doe_fertile_age",3); //  Value stored in SharedPreferences

        // If the package info lookup fails, version stays null, and the info text below then shows
        // "App Version:null" through string concatenation.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If no user is signed in, getCurrentUser() returns null and the dereference throws. The
        // exception is reported to Crashlytics and the text view keeps whatever the layout gave
        // it.
        try {
            infoTextView.setText("ID:" +
                    FirebaseAuth.getInstance().getUid()+"\n" +
                    "Name:" +
                    FirebaseAuth.getInstance().getCurrentUser().getDisplayName()+"\n" +
                    "Email:" +
                    FirebaseAuth.getInstance().getCurrentUser().getEmail()+"\n" +
                    "Release:" +
                    Build.VERSION.RELEASE + "\n" +
                    "Build Version:" +
                    Build.VERSION.SDK_INT + "\n" +
                    "App Version:" +
                    version);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Progress and labels are set before the listeners below are attached, so loading the
        // stored ages does not write them back.
        buck_fertile_age.setProgress(buck_fertile_age_val);
        doe_fertile_age.setProgress(doe_fertile_age_val);
        buck_seek_lbl.setText(buck_fertile_age_val+" months");
        doe_seek_lbl.setText(doe_fertile_age_val+" months");

        // Every progress change updates the label and stores the new value. For example, dragging
        // to 5 shows "5 months" and saves 5 under "buck_fertile_age".
        buck_fertile_age.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                buck_seek_lbl.setText(progress+" months");
                Prefs.putInt("buck_fertile_age",progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same as the buck slider, but stores under "doe_fertile_age".
        doe_fertile_age.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                doe_seek_lbl.setText(progress+" months");
                Prefs.putInt("doe_fertile_age",progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Shows the stored currency name and symbol. If none has been picked yet, it reads "SET
        // SET".
        currency_btn.setText(Prefs.getString("name", "SET") + " " + Prefs.getString("symbol", "SET"));
    }

    /**
     * Launches the Google sign-in intent from mGoogleSignInClient with request code 100.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 100);
    }

    /**
     * Holds the app's version name, read in onCreate for the info text.
     */
    private String version;

    /**
     * Deletes the Firebase user in a fixed order: re-authenticate with the last Google sign-in,
     * then delete, then sign out through AuthUI, then open LoginActivity. Any step reporting
     * failure dismisses the progress dialog and tells the user to log in again, as does having no
     * last Google account.
     */
    void deleteUserAccountAndData() {
        //account delete
        progressDialog = new ProgressDialog(ConfigActivity.this, R.style.TimePickerTheme);
        progressDialog.setTitle("Deleting account ....");
        progressDialog.setMessage("Deleting data");
        progressDialog.setIcon(R.drawable.ic_action_refresh);
        // The dialog is made non-cancelable so the user cannot dismiss it while the asynchronous
        // chain below is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();

        progressDialog.setMessage("Deleting user");

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Re-authentication uses the ID token of the last Google account signed in on this device.
        // Firebase can refuse to delete a user who has not signed in recently, which is why this
        // step comes before delete.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if(acct != null) {
            AuthCredential authCredential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

            // Request authenticate user
            user.reauthenticate(authCredential)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {


                            // A failed re-authentication ends the chain here: the dialog closes
                            // and the user is told to log in again.
                            if (task.isSuccessful()) {

                                user.delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    // Once the delete succeeds, "token_uploaded" is
                                                    // cleared before signing out.
                                                    Prefs.putBoolean("token_uploaded", false);
                                                    AuthUI.getInstance().signOut(getApplicationContext())
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    // NEW_TASK together with CLEAR_TOP starts
                                                                    // LoginActivity from the application context. This
                                                                    // activity is then finished.
                                                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                    startActivity(intent);

                                                                    finish();
                                                                    progressDialog.dismiss();

                                                                }
                                                            });


                                                } else {
                                                    // The delete step failed, so the same advice is
                                                    // shown as for a failed re-authentication.
                                                    progressDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(), "Logout and login again before deleting account", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            // This only prints the error. The complete listener
                                            // above also runs for a failed task and handles the
                                            // dialog and the toast.
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                    /* Failure handling if account delete unsuccessful */
                                                e.printStackTrace();
                                            }
                                        });


                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Logout and login again before deleting account", Toast.LENGTH_LONG).show();

                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // This only prints the error. The complete listener above handles the
                        // unsuccessful case.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                        }
                    });

        } else {
            // With no last Google account there is no token to re-authenticate with, so deletion
            // stops before touching the Firebase user.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Logout and login again before deleting account", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Created fresh in deleteUserAccountAndData and closed by that method's callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * Entry point for the layout's delete button.
     */
    public void deleteAccount(View view) {
        deleteUserAccountAndData();
    }

    /**
     * Asks for confirmation, then signs out of FirebaseAuth directly. Unlike logout, it keeps the
     * Paper data and stored timestamps, and it sets "token_uploaded" to true instead of false.
     */
    public void signOut(View view) {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Signout from Rabbitry!")
                .setConfirmText("Signout")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Prefs.putBoolean("token_uploaded", true);

                        sDialog.dismissWithAnimation();

                        FirebaseAuth.getInstance().signOut();
                        // Without CLEAR_TASK, other activities in the task that are not above
                        // LoginActivity are not removed.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();

    }

    /**
     * Asks for confirmation, then signs out through AuthUI. Local data is cleared only after that
     * sign-out reports success.
     */
    public void logout(View view) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Signout from Rabbitry!")
                .setConfirmText("Signout")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Written before sign-out starts, so it is already false even if the
                        // sign-out then fails.
                        Prefs.putBoolean("token_uploaded", false);

                        sDialog.dismissWithAnimation();

                        // The complete listener runs for both outcomes. Its early return means a
                        // failed sign-out leaves the caches untouched, and the failure listener
                        // shows the toast instead.
                        AuthUI.getInstance().signOut(getApplicationContext())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // A failed sign-out is handled by the failure listener below.
                                        if (!task.isSuccessful()) return;
                                        // Clears the Paper book, sets "refreshRabbits" and zeroes
                                        // the three last-updated times.
                                        Paper.book().destroy();
                                        Prefs.putBoolean("refreshRabbits",true);
                                        Prefs.putLong("cages_last_updated", 0);
                                        Prefs.putLong("logs_last_updated", 0);
                                        Prefs.putLong("vaccination_last_updated", 0);
                                        Paper.book().destroy();

                                        // The FirebaseAuth sign-out and the analytics event both
                                        // come after the local clean-up.
                                        FirebaseAuth.getInstance().signOut();
                                        mFirebaseAnalytics.logEvent("dashboard_signout", null);
                                        // CLEAR_TASK with NEW_TASK empties the whole task before
                                        // LoginActivity starts, so the back button cannot return
                                        // to screens that belong to the signed-out user.
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();

                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Runs only when the AuthUI sign-out task fails. Nothing
                                        // has been cleared at this point except "token_uploaded".
                                        Toast.makeText(ConfigActivity.this, "Sign out failed. please try again later", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                })
                .show();

    }

    /**
     * Assigned in onCreate. currency_btn and weight_btn are updated later from the picker and
     * dialog callbacks.
     */
    MaterialSpinner dashboard_items_per_row;
    RadioGroup sortedBy, dobformat;
    Button currency_btn, weight_btn;
    SeekBar generations;

    /**
     * Shows a currency picker. On selection, the currency's code, symbol and name are stored and
     * the button text is updated.
     */
    public void choosecurrency(View v) {
        final CurrencyPicker picker = CurrencyPicker.newInstance("Select Currency");
        picker.setListener(new CurrencyPickerListener() {
            @Override
            public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {
                // The three values are stored under the generic keys "code", "symbol" and "name".
                // onCreate reads "name" and "symbol" back for the button label.
                Prefs.putString("code", code);
                Prefs.putString("symbol", symbol);
                Prefs.putString("name", name);
                currency_btn.setText(name + " " + symbol);
                picker.dismiss();
            }
        });
        // The tag names the picker fragment in the support fragment manager.
        picker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Offers kg or lb as a single choice and saves the pick as soon as it is tapped.
     */
    public void chooseWeightUnit(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.TimePickerTheme);
        CharSequence[] items = {"kg", "lb"};
        String option = Prefs.getString("weight_unit", null);
        int selectedIndex;
        // A missing value or "kg" preselects the first item. Any other stored value, including the
        // "lbs" written below, preselects the second.
        if (option == null || option.equals("kg")) {
            selectedIndex = 0;
        } else {
            selectedIndex = 1;
        }
        alertDialog.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is stored as "kg" and index 1 as "lbs". For example, tapping "lb" stores
                // "lbs", and the button then reads "lbs".
                Prefs.putString("weight_unit", (which == 0) ? "kg" : "lbs");
                weight_btn.setText(Prefs.getString("weight_unit", "Choose RabbitWeight Unit"));
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog. A tap on an item has already saved the choice and closed
        // it.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setTitle("RabbitWeight Unit");
        alertDialog.show();
    }


    /**
     * Layout click handler for the removeDoes switch. The cast requires the view to be a Switch,
     * and it saves the state the switch has just taken.
     */
    public void removeDoes(View v) {
        Switch removeDoes = (Switch) v;
        Prefs.putBoolean("remove_log_does",removeDoes.isChecked());
    }



    /**
     * Only closes the screen, since the controls set up in onCreate write their values as they
     * change.
     */
    public void saveSettings(View view){
        finish();
    }

    /**
     * Logs the analytics event, then opens the premium screen.
     */
    public void premiumActivity(View v) {
        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
        mFirebaseAnalytics.logEvent("settings_click_premium", null);
        startActivity(intent);
    }

    /**
     * Logs the analytics event, then opens the notification settings screen.
     */
    public void notificationSettings(View v) {
        Intent intent = new Intent(getApplicationContext(), NotificationSettingsActivity.class);

        mFirebaseAnalytics.logEvent("settings_click_notification_activity", null);
        startActivity(intent);
    }
    /**
     * Each of these toggle handlers casts the clicked view to a Switch and saves its new state
     * under the key that onCreate reads with a default of true or false.
     */
    public void toggleDashboardTitles(View v) {
        Prefs.putBoolean("show_dashboard_title",((Switch)v).isChecked());
    }

    public void toggleLogsFeeding(View v) {
        Prefs.putBoolean("show_breeding_feeding_hv",((Switch)v).isChecked());
    }
    public void toggleRabbitFeeding(View v) {
        Prefs.putBoolean("show_rabbits_feeding_hv",((Switch)v).isChecked());
    }
    public void toggleAutoId(View v) {
        Prefs.putBoolean("rabbit_auto_id",((Switch)v).isChecked());
    }
    public void enableRabbitSort(View v) {
        Prefs.putBoolean("rabbit_enable_sort",((Switch)v).isChecked());
    }

    /**
     * Removing the key means the next read of "cages_last_updated" falls back to the reader's
     * default. The toast confirms the reset.
     */
    public void resetFiltering(View v) {
            Prefs.remove("cages_last_updated");
            Toast.makeText(this, R.string.filtering_reset, Toast.LENGTH_LONG).show();

    }
}
