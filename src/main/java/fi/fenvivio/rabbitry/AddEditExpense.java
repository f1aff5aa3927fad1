/*
 * Records one cost or revenue entry: onCreate fills the type and category spinners from Helper,
 * defaults the date to now and keeps expenseDate in step with the calendar. The menu action calls
 * addEditItem, which checks the text fields, pushes a new Expanse under a date path built from
 * expenseDate, and on success logs an analytics event and shows an interstitial ad through
 * LoadAds. Each save pushes a new child, so saving twice creates two entries.
 */
package fi.fenvivio.rabbitry;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.materialspinner.MaterialSpinner;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.models.Expanse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Adds one cost or revenue entry under users/<uid>/expanses/<yyyy>/<MM>/<dd>/<pushed key> as
 * {details, cost, type, cat}: type is the index in Helper.getExpenseProfit (0 cost, 1 revenue),
 * cat the index in Helper.getExpenseProfitCategory(ctx, false).
 */
public class AddEditExpense extends AppCompatActivity {
    /**
     * The slashes in the pattern turn the formatted day into three nested database nodes: year,
     * month and day.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    EditText details, amount;
    MaterialSpinner type, category;
    /**
     * Milliseconds since the epoch, used only to pick the day node the entry is stored under.
     */
    long expenseDate;
    private DatabaseReference mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;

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
        setContentView(R.layout.activity_add_edit_expense);

        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.finances);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this, false);

        details = findViewById(R.id.expense_details);
        amount = findViewById(R.id.expense_amount);
        type = findViewById(R.id.expense_type);
        type.setItems(Helper.getExpenseProfit(this));
        category = findViewById(R.id.expense_category);
        category.setItems(Helper.getExpenseProfitCategory(this, false));

        CalendarView cal = findViewById(R.id.expense_date);
        // Until the user picks a day, the entry is filed under the day the screen was opened.
        expenseDate = new Date().getTime();
        // CalendarView months are zero-based, as GregorianCalendar expects.
        cal.setOnDateChangeListener((view, year, month, day) ->
                expenseDate = new GregorianCalendar(year, month, day).getTimeInMillis());
    }

    /**
     * Saves the entry; empty details or an amount that is not a number stop the save.
     */
    public void addEditItem(MenuItem item) {
        if (details.length() == 0) {
            details.setError("Please fill this");
            return;
        }
        double cost;
        try {
            // Commas become dots so "12,50" parses as 12.5; empty or non-numeric text throws and
            // the save stops here.
            cost = Double.parseDouble(amount.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            amount.setError("Please fill this");
            return;
        }
        // push() makes a new unique child key on every call, so this method always adds an entry
        // and never overwrites one.
        DatabaseReference ref = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/expanses/" + format.format(expenseDate)).push();
        // The third and fourth constructor arguments are passed as null; type and category are the
        // spinners' selected indexes.
        ref.setValue(new Expanse(details.getText().toString(), cost, null, null, type.getSelectedIndex(), category.getSelectedIndex()))
                .addOnFailureListener(e -> Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show())
                .addOnSuccessListener(aVoid -> {
                    mFirebaseAnalytics.logEvent("expense_added", null);
                    // The ad appears only after a successful write; a failure just shows the
                    // toast.
                    LoadAds.showInterstitialAd(AddEditExpense.this, mInterstitialAd, true);
                });
    }
}
