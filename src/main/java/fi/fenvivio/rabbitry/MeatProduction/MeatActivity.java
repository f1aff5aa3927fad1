/*
 * Lists the signed-in user's slaughter records for one chosen year, read from Firebase Realtime
 * Database, and sums their carcass weight and income. Both the year spinner and onResume call
 * loadData. loadData clears the totals and the list, shows an empty adapter, then reads
 * users/<uid>/meat/<year> once. The callback walks the month, day and record children, builds
 * MeatProductionModel rows and refills the list. Tapping a row sends that record to
 * AddEditMeatActivity as a Parcelable extra, while the menu action opens it empty, but only when
 * Helper.getSubscription() is not null.
 */
package fi.fenvivio.rabbitry.MeatProduction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;

public class MeatActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    private ListView listView;
    TextView total_meat;
    TextView total_rev;
    /**
     * Running sums over the records of the latest load; loadData zeroes both before each read, and
     * the callback adds carcass weight and income per record.
     */
    double total_meat_value = 0;
    double total_rev_value = 0;
    MaterialSpinner year;
    /**
     * Default-locale number format, handed to the adapter for the lot number; the callback
     * declares its own currency formatter of the same name for the revenue total.
     */
    NumberFormat numberFormat = NumberFormat.getInstance();
    private DatabaseReference mDatabase;
    private MeatProductionCustomAdapter adapter;
    private ArrayList<MeatProductionModel> dataModels;
    /**
     * Parses the year, month and day keys of the database path into a Date, e.g. keys "2024",
     * "05", "17" become "2024/05/17", local midnight of that day.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Yields the current year as four digits, used both to extend the year list and to preselect
     * it.
     */
    final SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
    /**
     * Last segment of the read path; set from the spinner text in onResume and from the picked
     * item in the selection listener.
     */
    private String selectedYear;
    // Counts the loads, so that only the latest load's read fills the list and totals.
    private int loads = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meat_add, menu);
        return true;
    }
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.meat_production);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        year=findViewById(R.id.year);
        // Fixed years from 2019 on; the loop below appends any later ones.
        ArrayList<String> years = new ArrayList<>();
        years.add("2019");
        years.add("2020");
        years.add("2021");
        years.add("2022");
        years.add("2023");
        years.add("2024");
        // Later years up to the current one, so that the current year is always offered.
        for (int y = 2025; y <= Integer.parseInt(formatYear.format(new Date())); y++) years.add("" + y);
        year.setItems(years);

        // Preselects the current year; onResume then reads this same text for the first load.
        year.setSelectedIndex(years.indexOf(formatYear.format(new Date())));
        // Each pick starts a new load for that year, which also makes any read still pending
        // stale.
        year.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            selectedYear = item;
            loadData();
        });


        total_meat = findViewById(R.id.meat);
        total_rev = findViewById(R.id.revenue);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Builds the preferences store here in onCreate, which runs before onResume, so it exists
        // before loadData reads "symbol" and "code".
        new Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        LinearLayout adHolder = findViewById(R.id.adsHolder);
        LoadAds.loadSmartBannerAds(adHolder, this, getApplicationContext());//Show Ads


        listView = findViewById(R.id.list);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Sends the tapped row's record, taken from whichever adapter is currently set, to the
        // edit screen.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent i = new Intent(MeatActivity.this, AddEditMeatActivity.class);
            i.putExtra("record",adapter.getItem(position));
            startActivity(i);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from the add or edit screen, reloads the year the
        // spinner shows (the current one at first), so saved changes show up.
        selectedYear=year.getText().toString();
        loadData();
    }

    private void loadData() {
        // Resets totals and shows an empty adapter at once, so the previous year's rows and sums
        // are not shown while the read is pending.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        total_meat_value=0;
        total_rev_value=0;
        dataModels=new ArrayList<>();
        adapter= new MeatProductionCustomAdapter(dataModels,MeatActivity.this,numberFormat,Prefs.getString("symbol",""));
        listView.setAdapter(adapter);
        // Captures this load's number, which the callback compares with the counter before using
        // its data.
        final int load = ++loads;
        // A single read, not a live listener, so changes made elsewhere only show after the next
        // load.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/meat/"+selectedYear).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A year picked since then has started a newer load.
                        if (load != loads) return;
                        // With no data for the year the list stays empty; the totals below still
                        // show zero for subscribers.
                        if (snapshot.exists()) {
                            for (DataSnapshot month : snapshot.getChildren()) {
                                String monthKey=month.getKey();
                                for (DataSnapshot day : month.getChildren()) {
                                    String dayKey=day.getKey();
                                    for (DataSnapshot record : day.getChildren()) {
                                        // Full key path of the record,
                                        // "<year>/<month>/<day>/<recordKey>", carried in the model
                                        // so the edit screen can address it.
                                        String path=selectedYear+"/"+monthKey+"/"+ dayKey+ "/" + record.getKey();
                                        Date date = null;
                                        try {
                                            // If the keys do not parse, the ParseException skips
                                            // only this record; it is neither listed nor counted.
                                            date = format.parse(selectedYear+"/"+monthKey+"/"+dayKey);
                                            // Missing numeric children default to 0 and missing
                                            // strings stay null; each child is read twice, once
                                            // for the null check and once for the value.
                                            MeatProductionModel meat = new MeatProductionModel(path,
                                                    (record.child("r").getValue(Integer.class)==null)?0:(record.child("r").getValue(Integer.class)), //reason of slaughter
                                                    record.child("key").getValue(String.class), //rabbit Key
                                                    record.child("id").getValue(String.class), //rabbit ID
                                                    (record.child("l").getValue(Integer.class)==null)?0:(record.child("l").getValue(Integer.class)), //lot
                                                    date.getTime(),
                                                    (record.child("i").getValue(Double.class)==null)?0:(record.child("i").getValue(Double.class)),//income
                                                    (record.child("w_a").getValue(Double.class)==null)?0:(record.child("w_a").getValue(Double.class)),//alive
                                                    (record.child("w_c").getValue(Double.class)==null)?0:(record.child("w_c").getValue(Double.class)),//carcass
                                                    (record.child("n").getValue(String.class)),//notes
                                                    (record.child("w_d").getValue(Double.class)==null)?0:(record.child("w_d").getValue(Double.class)));//deboned
                                            dataModels.add(meat);
                                            total_meat_value = total_meat_value + meat.getCarcass();
                                            total_rev_value = total_rev_value + meat.getIncome();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // A new adapter over the filled list makes the ListView redraw; with
                            // no parsed records the empty adapter from the start stays.
                            if(dataModels.size()>0){
                                adapter= new MeatProductionCustomAdapter(dataModels,getApplicationContext(),numberFormat,Prefs.getString("symbol",""));
                                listView.setAdapter(adapter);
                            }
                            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                        }
                        // Totals are written only for subscribers; otherwise the two TextViews
                        // keep whatever text they already had.
                        if(Helper.getSubscription()!=null) {
                            NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
                            try {
                                // Takes the ISO 4217 code from preferences; an empty or unknown
                                // code throws, the exception is swallowed, and the formatter keeps
                                // the locale's default currency.
                                numberFormat.setCurrency(Currency.getInstance(Prefs.getString("code", "")));
                            }catch (Exception e) {}
                            total_meat.setText(Helper.getWeightFormatted(total_meat_value));
                            total_rev.setText(numberFormat.format(total_rev_value));

                        }
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d("appp", databaseError.getDetails());
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                        Helper.Toast(MeatActivity.this, "Error, please try again later");
                    }
                });

    }
    /**
     * Opens the add or edit screen with no record extra, for a new entry, when a subscription
     * exists; otherwise it shows the premium dialog.
     */
    public void addMeatLog(MenuItem item) {
        if (Helper.getSubscription() == null)
            Helper.showPremiumAlertDialog(MeatActivity.this, "Please Upgrade to Premium Version", "This is a premium feature. Try it for free for 7 days and then make your mind!!");
        else
            startActivity(new Intent(getApplicationContext(), AddEditMeatActivity.class));
    }
}
