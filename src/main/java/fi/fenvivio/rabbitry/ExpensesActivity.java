/*
 * Shows a user's finances for one chosen year. The year spinner or a resume sets selectedYear and
 * calls loadExpanses, which reads users/<uid>/expanses/<year> once from Firebase Realtime Database
 * and hands the snapshot to loadDataToList. That method walks the month, day and entry levels and
 * keeps only entries of the stored category filter. It sums cost and revenue per month and for the
 * year, and binds one expandable group per month. The filter dialog stores its choice in Prefs and
 * reapplies it to the cached snapshot, and amounts are formatted in the currency whose code is
 * stored in Prefs.
 */
package fi.fenvivio.rabbitry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mynameismidori.currencypicker.CurrencyPicker;
import com.mynameismidori.currencypicker.CurrencyPickerListener;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Adapters.MyExpandableListAdapter;
import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Expanses.ExpenseGroup;
import fi.fenvivio.rabbitry.models.Expanse;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

public class ExpensesActivity extends AppCompatActivity {
    MaterialSpinner expenses_year;
    ExpandableListView listView;
    private DatabaseReference mDatabase;
    private MyExpandableListAdapter adapter;

    DataSnapshot expanses;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView total_cost, total_rev, total_profit;
    /**
     * Yearly sums, reset at the start of each loadDataToList; profit is revenue minus cost.
     */
    double total_cost_value = 0, total_rev_value = 0, total_profit_value = 0;
    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();

    /**
     * Month groups keyed 0, 1, 2 and so on in the order the snapshot returns the months; a new
     * array replaces it on each load.
     */
    SparseArray<ExpenseGroup> groups = new SparseArray<>();
    /**
     * Indexed by month number minus one, so month key "03" gives "March".
     */
    String[] month_full = {"Jan", "Feb", "March", "April", "May", "June", "July", "August", "Sept", "Oct", "Nov", "Dec"};
    private InterstitialAd mInterstitialAd;
    /**
     * Parses the year/month/day path of an entry, such as "2023/03/14".
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Running per-label sums of entry cost; after a load the list is rebound only when this map
     * has at least one entry.
     */
    final HashMap<String, Double> report = new HashMap<>();
    String expanseDate_str = "";
    /**
     * Holds the currency code read from Prefs key "code" in onResume, not a symbol.
     */
    String symbol = "";
    final SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
    private String selectedYear;
    // Counts the loads, so that only the latest load's read fills the list.
    private int loads = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_expense_menu, menu);
        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this, false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        expenses_year = findViewById(R.id.expenses_year);
        ArrayList<String> disItems = new ArrayList<>();
        disItems.add("2019");
        disItems.add("2020");
        disItems.add("2021");
        disItems.add("2022");
        disItems.add("2023");
        disItems.add("2024");
        // Later years up to the current one, so that the current year is always offered.
        for (int y = 2025; y <= Integer.parseInt(formatYear.format(new Date())); y++) disItems.add("" + y);
        expenses_year.setItems(disItems);
        // The loop above puts the current year in the list, so indexOf finds it and that year is
        // preselected.
        expenses_year.setSelectedIndex(disItems.indexOf(formatYear.format(new Date())));
        // Picking a year stores it and starts a fresh load for it.
        expenses_year.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectedYear = (String) item;
                loadExpanses();
            }
        });
        total_cost = findViewById(R.id.total_cost);
        total_rev = findViewById(R.id.total_revenue);
        total_profit = findViewById(R.id.total_profit);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Prefs must be built before settitleMsg, which reads the stored filter from it.
        new Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        settitleMsg();


        listView = findViewById(R.id.listView);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());

    }

    private void settitleMsg() {
        // The stored filter runs from -1 (no filter) upwards, and the array fetched with true is
        // read one place further on, so filter -1 reads entry 0 and filter 2 reads entry 3.
        setTitle(getResources().getString(R.string.finances) + " " + Helper.getExpenseProfitCategory(this, true)[Prefs.getInt("expenses_filter", -1) + 1]);
    }

    /**
     * Groups and the cached snapshot are cleared and an empty adapter is bound first, so the
     * previous year's months disappear while the fetch runs.
     */
    public void loadExpanses() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        groups = new SparseArray<>();
        expanses = null;
        adapter = new MyExpandableListAdapter(this, groups);
        listView.setAdapter(adapter);

        Helper.Log(selectedYear);
        // The number is taken before the asynchronous read, so the callback can tell whether it
        // still belongs to the latest load.
        final int load = ++loads;
        // Below this path the children are months, then days, then single entries.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/" + "expanses/" + selectedYear)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A year picked since then has started a newer load.
                        if (load != loads) return;
                        // Cached so that a filter change can refilter without a new fetch.
                        expanses = dataSnapshot;
                        loadDataToList(Prefs.getInt("expenses_filter", -1));
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read leaves the empty list that was bound at the start of the
                        // load.
                        Log.d("appp", databaseError.getDetails());
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        Helper.Toast(ExpensesActivity.this, "Error, please try again later");
                    }
                });
    }

    /**
     * A filter of -1 keeps all entries; any other value keeps only entries whose cat equals it.
     */
    private void loadDataToList(int filter) {
        total_cost_value = 0;
        total_profit_value = 0;
        total_rev_value = 0;
        // When the year has no data, nothing is bound here and the totals stay at zero.
        if (expanses.exists()) {
            Helper.Log(expanses.toString());

            int i = 0;
            for (DataSnapshot month : expanses.getChildren()) {
                String month_str = month.getKey();
                ExpenseGroup group = new ExpenseGroup("");
                double rev = 0;
                double cost = 0;
                for (DataSnapshot day : month.getChildren()) {
                    String day_str = day.getKey();
                    for (DataSnapshot expanse_data : day.getChildren()) {
                        String details = expanse_data.child("details").getValue(String.class);
                        double value = expanse_data.child("cost").getValue(Double.class);
                        int type =0;
                        try {
                            // Unboxing a missing type throws, so an entry with no type counts as
                            // type 0, a cost.
                            type = expanse_data.child("type").getValue(Integer.class);
                        } catch (Exception e) {
                            type = 0;
                        }

                        // A missing cat counts as category 0.
                        int cat =expanse_data.child("cat").getValue(Integer.class)==null?0: expanse_data.child("cat").getValue(Integer.class);

                        if (filter != -1) {
                            if (cat != filter) {
                                continue;
                            }
                        }

                        // Type 0 adds to cost and type 1 to revenue; any other type adds to
                        // neither but is still listed.
                        if (type == 0) {
                            total_cost_value += value;
                            cost += value;
                        } else if (type == 1) {
                            total_rev_value += value;
                            rev += value;
                        }
                        // A key such as "2023/03/14/<entry key>" locates the entry below the
                        // user's expanses node.
                        String node_key = selectedYear + "/" + month_str + "/" + day_str + "/" + expanse_data.getKey();
                        try {
                            Date date = format.parse(selectedYear + "/" + month_str + "/" + day_str);


                            Expanse expanse = new Expanse(details, value, node_key, date, type, cat);
                            // The child row joins details, formatted amount, node key, date, type
                            // and category label with ';' in that order.
                            group.children.add(details + ";" + currencyFormatter.format(value) + ";" + node_key + ";" + selectedYear + "/" + month_str + "/" + day_str + ";" + type+";"+Helper.getExpenseProfitCategory(this,false)[cat]);

                            // Adds the entry's cost to its label's sum, starting the sum when the
                            // label is new.
                            if (report.get(expanse.getLabel()) == null) {
                                report.put(expanse.getLabel(), expanse.getCost());
                            } else {
                                double v = report.get(expanse.getLabel());
                                v += expanse.getCost();
                                report.put(expanse.getLabel(), v);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                }
                // For month "03" with revenue 50 and cost 30, the summary shows March, 50, 30 and
                // a profit of 20, each in the current currency.
                group.setSummary(month_full[Integer.parseInt(month_str) - 1] + "\nRevenue: " + currencyFormatter.format(rev) + "\nCost: " + currencyFormatter.format(cost) + "\nProfit: " + currencyFormatter.format((rev - cost)) + "\n(" + "Click to view details)");

                groups.append(i, group);
                i++;
            }


            if (report.size() > 0) {
                adapter = new MyExpandableListAdapter(this, groups);
                listView.setAdapter(adapter);
            }
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        }

        total_profit_value = total_rev_value - total_cost_value;
        // The three total texts are written only when Helper.getSubscription() returns non-null;
        // otherwise they keep their earlier text.
        if (Helper.getSubscription() != null) {


            total_cost.setText(currencyFormatter.format(total_cost_value));
            total_rev.setText(currencyFormatter.format(total_rev_value));
            total_profit.setText(currencyFormatter.format(total_profit_value));

        }
        // Only a positive profit is green; zero or a loss, such as revenue 30 against cost 50,
        // uses primary_dark.
        if (total_profit_value > 0) {
            total_profit.setTextColor(getResources().getColor(R.color.green));
        } else {
            total_profit.setTextColor(getResources().getColor(R.color.primary_dark));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        symbol = Prefs.getString("code", "");
        Log.d("msg::currency", symbol);
        // An empty or unknown code makes Currency.getInstance throw, and the formatter then keeps
        // its locale currency.
        try {
            currencyFormatter.setCurrency(Currency.getInstance(symbol));
        } catch (Exception e) {

        }
        if (symbol == "") {
            // With no stored code, the picker asks for one and saves the code, symbol and name,
            // and the formatter switches to the chosen currency.
            final CurrencyPicker picker = CurrencyPicker.newInstance("Select Currency");  // dialog title

            picker.setListener(new CurrencyPickerListener() {
                @Override
                public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {
                    Prefs.putString("code", code);
                    Prefs.putString("symbol", symbol);
                    Prefs.putString("name", name);
                    try {
                        currencyFormatter.setCurrency(Currency.getInstance(code));
                    } catch (Exception e) {

                    }
                    Log.d("msg::", name + code + symbol);
                    picker.dismiss();

                }
            });

            picker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
        }
        // Every resume refetches the year the spinner shows (the current one at first), which
        // brings in entries added in AddEditExpense.
        selectedYear = expenses_year.getText().toString();
        loadExpanses();
    }


    public void addExpense(MenuItem item) {
        startActivity(new Intent(ExpensesActivity.this, AddEditExpense.class));
    }

    public void filterExpensesProfits(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ExpensesActivity.this);
        builder.setTitle("Show Only");

        // The dialog rows use the same shifted array as the title, so a stored filter of -1
        // preselects row 0, and row 0 stores -1 again.
        int selected = Prefs.getInt("expenses_filter", -1);

        builder.setSingleChoiceItems(Helper.getExpenseProfitCategory(this,true), selected+1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Each tap applies at once; OK and Cancel only close the dialog.
                        Prefs.putInt("expenses_filter", position - 1);
                        settitleMsg();
                        // This refilters the cached snapshot without a new fetch. While a load has
                        // not come back there is none, and that load applies the stored filter.
                        if (expanses != null)
                            loadDataToList(position - 1);
                    }
                }
        );

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }



}
