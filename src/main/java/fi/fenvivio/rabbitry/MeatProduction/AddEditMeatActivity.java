/*
 * Screen for creating or editing one slaughter record. onCreate fills the form from a record
 * passed in the intent, or starts a blank one, and onResume shows either the kg or the lb weight
 * fields. setRatios turns the visible weights into yield percentages. Saving sends one multi-path
 * Firebase update that writes the meat entry, an income entry under expanses at the same path and,
 * for a chosen rabbit, its cage status. Only after that write succeeds does it change the rabbit
 * in the Paper-cached list and store the list; deleting clears the same paths and reverses the
 * local status.
 */
package fi.fenvivio.rabbitry.MeatProduction;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class AddEditMeatActivity extends AppCompatActivity {

    EditText lotno, income, rabbitlitter_text_info, notes, weight_alive_kg, weight_carcass_kg,
            weight_deboned_kg, alive_lb, carcass_lb, deboned_lb;
    MaterialSpinner reason;

    TextView deboned_alive, deboned_carcass, carcass_alive, currency_unit;
    Button slaughter_date, selectRabbit;

    /**
     * Rows that wrap the kg and lb inputs. onResume shows one set and hides the other, and
     * setRatios and getMeatRecordMap read only the fields of the current unit.
     */
    LinearLayout alive_kg_ll, alive_lb_ll, carcass_kg_ll, carcass_lb_ll, deboned_lb_ll, deboned_kg_ll;

    /**
     * Record being edited. When the intent carries none, onCreate replaces the null with an empty
     * model, so every later method can use it without a null check.
     */
    MeatProductionModel record;

    /**
     * Slaughter date in epoch milliseconds. onCreate sets it to now and selectSlaughterDate
     * replaces it; addEditMeatRecord uses it only to name the date folder of a record that has no
     * path yet.
     */
    long slaughter_timstamp = 0;

    /**
     * Formats with slashes, so a new record's path nests under year, month and day keys before its
     * push key, as in yyyy/MM/dd/<key>.
     */
    static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private DatabaseReference mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;

    /**
     * Rabbits cached locally with Paper. chooseRabbit filters this list, and the save and delete
     * success handlers change a rabbit in it and write it back.
     */
    ArrayList<RabbitModel> rabbits;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onCreate has already replaced a missing record with a new one, which has no path yet.
        if (record.getPath() == null) {
            getMenuInflater().inflate(R.menu.meat_add_edit, menu);
        } else {
            getMenuInflater().inflate(R.menu.meat_edit_delete_record, menu);
        }
        return true;
    }

    /**
     * The toolbar up arrow behaves the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prefs is configured here before the currency symbol is read. Checking the unit on every
        // resume makes the visible rows follow the current setting each time the screen returns.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // If no symbol is stored, the empty default leaves the currency label blank.
        currency_unit.setText(Prefs.getString("symbol", ""));
        if (Helper.getWeightUnit() == Helper.WeightUnit.kg) {
            carcass_kg_ll.setVisibility(View.VISIBLE);
            alive_kg_ll.setVisibility(View.VISIBLE);
            deboned_kg_ll.setVisibility(View.VISIBLE);
            carcass_lb_ll.setVisibility(View.GONE);
            alive_lb_ll.setVisibility(View.GONE);
            deboned_lb_ll.setVisibility(View.GONE);
        } else {
            carcass_kg_ll.setVisibility(View.GONE);
            alive_kg_ll.setVisibility(View.GONE);
            deboned_kg_ll.setVisibility(View.GONE);
            carcass_lb_ll.setVisibility(View.VISIBLE);
            alive_lb_ll.setVisibility(View.VISIBLE);
            deboned_lb_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_meat);
        // Null when the caller passed no record, which makes this an add screen.
        record = getIntent().getParcelableExtra("record");

        weight_alive_kg = findViewById(R.id.alive_kg);
        weight_carcass_kg = findViewById(R.id.carcass_kg);
        weight_deboned_kg = findViewById(R.id.deboned_kg);

        deboned_lb = findViewById(R.id.deboned_lb);
        alive_lb = findViewById(R.id.alive_lb);
        carcass_lb = findViewById(R.id.carcass_lb);

        deboned_alive = findViewById(R.id.alive_deboned_ratio);
        deboned_carcass = findViewById(R.id.carcass_deboned_ratio);
        carcass_alive = findViewById(R.id.alive_carcass_ratio);

        alive_kg_ll = findViewById(R.id.alive_kg_ll);
        alive_lb_ll = findViewById(R.id.alive_lb_ll);

        carcass_kg_ll = findViewById(R.id.carcass_kg_ll);
        carcass_lb_ll = findViewById(R.id.carcass_lb_ll);

        deboned_lb_ll = findViewById(R.id.deboned_lb_ll);
        deboned_kg_ll = findViewById(R.id.deboned_kg_ll);


        slaughter_date = findViewById(R.id.slaugther_date_btn);
        rabbitlitter_text_info = findViewById(R.id.rabbitlitter_text_info);
        notes = findViewById(R.id.notes);
        income = findViewById(R.id.income);
        selectRabbit = findViewById(R.id.selectRabbit);


        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        currency_unit = findViewById(R.id.currency_unit);

        lotno = findViewById(R.id.lotno);
        // Paper returns the empty list given as a default when nothing is stored, so the loops and
        // the filter below never see null.
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());

        reason = findViewById(R.id.reason);
        // Defaults the date to now, so a save made without opening the picker still has a nonzero
        // timestamp.
        slaughter_timstamp = new Date().getTime();
        slaughter_date.setText(Helper.timestampToString(slaughter_timstamp));
        reason.setItems(Helper.getSlaughterReasonArray(this));

        // Edit mode shows the rabbit or litter id but locks it, and disables the date button,
        // since the stored path already fixes the date folder and the save reuses that path.
        if (record != null) {
            // A rabbit key means the record came from a chosen rabbit, so its id goes on the
            // button; otherwise the id is free litter text.
            if (record.getRabbitKey() != null) {
                selectRabbit.setText(record.getId());
                selectRabbit.setEnabled(false);
            } else {
                rabbitlitter_text_info.setText(record.getId());
                selectRabbit.setEnabled(false);
            }
            slaughter_date.setText(Helper.timestampToString(record.getDate()));
            reason.setSelectedIndex(record.getReason());

            // The kg fields stay blank for zero weights, but the lb branch always writes a value,
            // so an unset weight shows as 0.00 in lb mode.
            if (Helper.getWeightUnit() == Helper.WeightUnit.kg) {
                if (record.getAlive() != 0)
                    weight_alive_kg.setText(String.format("%.2f", record.getAlive()));
                if (record.getCarcass() != 0)
                    weight_carcass_kg.setText(String.format("%.2f", record.getCarcass()));
                if (record.getDeboned() != 0)
                    weight_deboned_kg.setText(String.format("%.2f", record.getDeboned()));
            } else {
                alive_lb.setText(String.format("%.2f", Helper.getWeightLb(record.getAlive())));
                carcass_lb.setText(String.format("%.2f", Helper.getWeightLb(record.getCarcass())));
                deboned_lb.setText(String.format("%.2f", Helper.getWeightLb(record.getDeboned())));
            }
            // A zero income or lot counts as unset and leaves its field blank.
            if (record.getIncome() != 0)
                income.setText(record.getIncome() + "");
            if (record.getLot() != 0)
                lotno.setText(record.getLot() + "");
            notes.setText(record.getNotes());

            slaughter_date.setEnabled(false);
        } else {
            // A blank model has no rabbit key and no path. addEditMeatRecord relies on this to
            // demand an id and to create a new path.
            record = new MeatProductionModel();
        }

        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.setTitle(R.string.meat_record_production);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The view argument is unused, so passing null here fills the ratio labels once at
        // startup.
        setRatios(null);
    }

    /**
     * Parses each visible weight, reading a comma as a decimal point, runs lb inputs through
     * Helper.lbOzToKg, and shows carcass/alive, deboned/alive and deboned/carcass as percentages.
     * Example: alive 2.5 and carcass 1.5 give 1.5 / 2.5 * 100 = 60.00%.
     */
    public void setRatios(View view) {
        try {
            double alive = 0;
            double carcass = 0;
            double deboned = 0;
            // A malformed kg entry throws to the outer catch, which shows a toast and leaves all
            // three labels unchanged.
            if (Helper.getWeightUnit() == Helper.WeightUnit.kg) {
                if (weight_alive_kg.getText().toString().length() > 0)
                    alive = Double.parseDouble(weight_alive_kg.getText().toString().replace(",", "."));
                if (weight_carcass_kg.getText().toString().length() > 0)
                    carcass = Double.parseDouble(weight_carcass_kg.getText().toString().replace(",", "."));
                if (weight_deboned_kg.getText().toString().length() > 0)
                    deboned = Double.parseDouble(weight_deboned_kg.getText().toString().replace(",", "."));
            } else {
                // Each lb field has its own catch, so one bad entry leaves that weight at 0 while
                // the others still count.
                try {
                    alive = Helper.lbOzToKg(alive_lb.getText().toString().isEmpty() ? 0 : Double.parseDouble(alive_lb.getText().toString().replace(",", ".")));
                } catch (Exception e) {
                }
                try {
                    carcass = Helper.lbOzToKg(carcass_lb.getText().toString().isEmpty() ? 0 : Double.parseDouble(carcass_lb.getText().toString().replace(",", ".")));
                } catch (Exception e) { }
                try {
                    deboned = Helper.lbOzToKg(deboned_lb.getText().toString().isEmpty() ? 0 : Double.parseDouble(deboned_lb.getText().toString().replace(",", ".")));
                } catch (Exception e) {
                }
            }

            // Double division does not throw on zero. An empty alive weight gives NaN or Infinity
            // text in the labels instead of reaching the catch.
            carcass_alive.setText(String.format("%.2f", ((carcass / alive) * 100)) + "%");
            deboned_alive.setText(String.format("%.2f", ((deboned / alive) * 100)) + "%");
            deboned_carcass.setText(String.format("%.2f", ((deboned / carcass) * 100)) + "%");
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets status 2 on the cached rabbit whose key matches the record, the same value the save
     * writes to its cage status in Firebase, then calls updateSearch. Does nothing for a litter
     * record or when no cached rabbit matches.
     */
    void setRabbitCulled() {
        if (record.getRabbitKey() == null) {
            return;
        }
        for (RabbitModel rabbit : rabbits) {
            if (rabbit.getKey().equals(record.getRabbitKey())) {
                rabbit.setStatus(2);
                rabbit.updateSearch();
                break;
            }
        }
    }

    /**
     * Reverses setRabbitCulled by setting the cached rabbit's status to 0, whatever it was before
     * the record was saved.
     */
    void removeRabbitCulled() {
        if (record.getRabbitKey() == null) {
            return;
        }
        for (RabbitModel rabbit : rabbits) {
            if (rabbit.getKey().equals(record.getRabbitKey())) {
                rabbit.setStatus(0);
                rabbit.updateSearch();
                break;
            }
        }
    }

    /**
     * Stores the changed list and records in Prefs the same timestamp that the update wrote to the
     * cages update path.
     */
    void saveRabbits(long timeNow) {
        Paper.book().write("rabbits", rabbits);
        Prefs.putLong("cages_last_updated", timeNow);
    }


    public void addEditMeatRecord(MenuItem item) {
        // Needs either a chosen rabbit key or typed litter text. The empty Dismiss listener only
        // gives the indefinite snackbar a button that closes it.
        if (record.getRabbitKey() == null && rabbitlitter_text_info.getText().length() == 0) {
            Snackbar.make(reason, "Either choose a rabbit or add litter No and information", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        if (slaughter_timstamp == 0) {
            Snackbar.make(reason, "Select Slaughter date", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("please wait...");
        progressDialog.show();
        // Used only for a new record. Picking a day yields that day's yyyy/MM/dd folder.
        String m_path = dateFormat.format(slaughter_timstamp);

        // push().getKey() generates a unique key on the client without writing anything, giving a
        // path of date folders plus key under the user's meat node.
        if (record.getPath() == null) {
            record.setPath(m_path + "/" + mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/meat/" + m_path).push().getKey());
        }
        // Every change goes into one updateChildren map, so the meat, expanses and cage writes
        // succeed or fail together.
        final HashMap<String, Object> childUpdates = new HashMap<>();
        // The meat map holds only the filled fields, and the update replaces the whole node at
        // this path, so a field cleared during an edit is removed from the stored record.
        childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/meat/" + record.getPath(), getMeatRecordMap());
        if (getExpansesRecordMap() != null) {
           childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/expanses/" + record.getPath(), getExpansesRecordMap());
        } else {
           // Without income, an entry saved earlier with income is deleted.
           childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/expanses/" + record.getPath(), null);
        }
        // One timestamp is shared by the remote cages update path and the local Prefs value
        // written on success.
        final long timeNow = new Date().getTime();
        // Litter records have no cage entry, so the cage status and the cages timestamp are
        // written only when a rabbit was chosen.
        if (record.getRabbitKey() != null) {
            childUpdates.put(Helper.getCagesUpdatePath(), timeNow);
            childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + record.getRabbitKey() + "/status", 2);
        }

        // The progress dialog stays up until a listener fires. On failure the screen stays open
        // with its inputs. On success the local rabbit cache changes only after the write has
        // completed.
        mDatabase.updateChildren(childUpdates)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mFirebaseAnalytics.logEvent("meat_added", null);
                        if (record.getRabbitKey() != null) {
                            setRabbitCulled();
                            saveRabbits(timeNow);
                        }
                        progressDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Builds the stored record with short keys: r for reason, key and id, l for lot, i for income,
     * w_a, w_c and w_d for weights, and n for notes. Empty or default values are left out entirely
     * rather than stored as zero.
     */
    private HashMap<String, Object> getMeatRecordMap() {
        HashMap<String, Object> post = new HashMap<>();
        // Index 0 counts as no reason and is not stored.
        if (reason.getSelectedIndex() != 0)
            post.put("r", reason.getSelectedIndex());
        if (record.getRabbitKey() != null) {
            post.put("key", record.getRabbitKey());
            post.put("id", record.getId());
        } else {
            post.put("id", rabbitlitter_text_info.getText().toString());
        }
        // Lot is stored as an integer and income as a double with commas read as decimal points;
        // unlike the lb weights, these parses have no catch around them.
        if (lotno.getText().toString().length() > 0)
            post.put("l", Integer.parseInt(lotno.getText().toString()));
        if (income.getText().toString().length() > 0)
            post.put("i", Double.parseDouble(income.getText().toString().replace(",", ".")));
        if (Helper.getWeightUnit() == Helper.WeightUnit.kg) {
            if (weight_alive_kg.getText().toString().length() > 0)
                post.put("w_a", Double.parseDouble(weight_alive_kg.getText().toString().replace(",", ".")));
            if (weight_carcass_kg.getText().toString().length() > 0)
                post.put("w_c", Double.parseDouble(weight_carcass_kg.getText().toString().replace(",", ".")));
            if (weight_deboned_kg.getText().toString().length() > 0)
                post.put("w_d", Double.parseDouble(weight_deboned_kg.getText().toString().replace(",", ".")));
        } else {
            // Each lb weight goes through Helper.lbOzToKg and is stored only when the result is
            // nonzero. Throwing on zero reuses the catch, so empty, zero and unparseable entries
            // are all skipped the same way.
            try {
                double converted = Helper.lbOzToKg(alive_lb.getText().toString().isEmpty() ? 0 : Double.parseDouble(alive_lb.getText().toString().replace(",", ".")));
                if (converted == 0)
                    throw new Exception();
                post.put("w_a", converted);
            } catch (Exception e) {
            }
            try {
                double converted = Helper.lbOzToKg(carcass_lb.getText().toString().isEmpty() ? 0 : Double.parseDouble(carcass_lb.getText().toString().replace(",", ".")));
                if (converted == 0)
                    throw new Exception();
                post.put("w_c", converted);
            } catch (Exception e) {
            }
            try {
                double converted = Helper.lbOzToKg(deboned_lb.getText().toString().isEmpty() ? 0 : Double.parseDouble(deboned_lb.getText().toString().replace(",", ".")));
                if (converted == 0)
                    throw new Exception();
                post.put("w_d", converted);
            } catch (Exception e) {
            }
        }
        if (notes.getText().toString().length() > 0)
            post.put("n", notes.getText().toString());

        return post;
    }

    /**
     * Returns null when income is empty, which makes the caller delete any expanses entry at this
     * path. Otherwise it builds an income entry of type 1, whose details are the meat production
     * label followed by the rabbit id or the litter text. Example: income "12,5" is stored as cost
     * 12.5.
     */
    private HashMap<String, Object> getExpansesRecordMap() {
        if (income.getText().toString().length() == 0) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("cost", Double.parseDouble(income.getText().toString().replace(",", ".")));
        map.put("details", getResources().getString(R.string.meat_production) + " " + (record.getRabbitKey() == null ? rabbitlitter_text_info.getText().toString() : record.getId()));
        map.put("type", 1);
        return map;
    }

    public void deleteMeatRecord(MenuItem item) {
        new AlertDialog.Builder(this, R.style.TimePickerTheme)
                .setTitle("Delete Meat Log?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        progressDialog = new ProgressDialog(AddEditMeatActivity.this);
                        progressDialog.setTitle("deleting...");
                        // Deletes by writing null to each path in one update, so the meat and
                        // expanses entries disappear together.
                        String path = "users/" + FirebaseAuth.getInstance().getUid();
                        progressDialog.show();
                        final long timeNow = new Date().getTime();
                        HashMap<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put(path + "/" + "meat/" + record.getPath(), null); // delete record
                        childUpdates.put(path + "/" + "expanses/" + record.getPath(), null); // delete exp record
                        // Clearing the cage status leaves the rabbit with no status field on the
                        // server, while the success handler sets the cached copy to 0.
                        childUpdates.put(path + "/" + "cages/" + record.getRabbitKey() + "/status/", null); // update rabbit status availability
                        if (record.getRabbitKey() != null) {
                            childUpdates.put(Helper.getCagesUpdatePath(), timeNow);
                        }

                        mDatabase.updateChildren(childUpdates)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        progressDialog.dismiss();
                                        if (record.getRabbitKey() != null) {
                                            removeRabbitCulled();
                                            saveRabbits(timeNow);
                                        }
                                        finish();
                                    }
                                });
                    }
                }).show();
    }

    public void selectSlaughterDate(View v) {
        // The picker opens on today rather than on the current slaughter_timstamp.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker's month is zero-based, like GregorianCalendar's, so it is passed
                // unchanged. The result is local midnight of the chosen day in milliseconds.
                slaughter_timstamp = new GregorianCalendar(year, month, dayOfMonth).getTime().getTime();
                ((Button) v).setText(Helper.timestampToString(slaughter_timstamp));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void chooseRabbit(View view) {
        // Offers only cached rabbits whose status is 0, 6, 7, 8 or 9, so a rabbit set to status 2
        // by an earlier save cannot be picked again.
        SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat(AddEditMeatActivity.this, "Search...", "Search rabbit...", null, Lists.newArrayList(Collections2.filter(rabbits , new Predicate<RabbitModel>() {
            @Override
            public boolean apply(RabbitModel input) {
                return (input.getStatus() == 0
                        || input.getStatus() == 6
                        || input.getStatus() == 7
                        || input.getStatus() == 8
                        || input.getStatus() == 9);
            }
        })),
                new SearchResultListener<RabbitModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog, RabbitModel item,
                                           int position) {
                        dialog.dismiss();
                        // Selecting only sets the key and id on the record. The cage status
                        // changes when the record is saved, and the button stays enabled, so the
                        // choice can be changed until then.
                        record.setRabbitKey(item.getKey());
                        record.setId(item.getId());
                        ((Button) view).setText(item.getId());
                    }
                });
        dialog.show();
    }
}
