/*
 * Keeps a daily cleaning checklist in the Firebase Realtime Database and lists past days with
 * their scores. onCreate fills the checklist rows from a string array and sets up the history
 * list, then loadData reads every saved day once, ticks today's rows from their stored values and
 * rebuilds the history. addEditItem, the menu action, writes the current ticks over today's entry
 * and calls loadData again once the write succeeds, so the history shows what was stored.
 */
package fi.fenvivio.rabbitry;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.models.Cleaning;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The cleaning log: today's 16-item checklist, saved at users/<uid>/cleaning/<ddMMyyyy>/checks like
 * the health checks, and the past cleanings with their score, newest first.
 */
public class CleaningActivity extends AppCompatActivity {
    /**
     * Backing list of the history adapter; loadData clears and refills it in place, so the adapter
     * keeps the same instance.
     */
    final ArrayList<Cleaning> cleanings = new ArrayList<>();
    ArrayAdapter<Cleaning> adapter;
    ListView checklist;
    /**
     * Day keys under cleaning/ use this pattern, so reading (parse) and writing (format of now)
     * must share it; it uses the device's default time zone, so "today" follows the local day.
     */
    final SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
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
        setContentView(R.layout.activity_cleaning);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.dashboard_title_cleaning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        checklist = findViewById(R.id.checklist);
        checklist.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(R.array.cleaning_checks)));
        // super.getView fills R.id.date with the item's toString; the override then replaces it
        // with getDateNormal followed by getDate, and puts the score in its own view.
        adapter = new ArrayAdapter<Cleaning>(this, R.layout.cleaning_item, R.id.date, cleanings) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.date)).setText(getItem(position).getDateNormal() + "  " + getItem(position).getDate());
                ((TextView) row.findViewById(R.id.score)).setText(getItem(position).getScore());
                return row;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        LoadAds.loadSmartBannerAds((LinearLayout) findViewById(R.id.adsHolder), this, getApplicationContext());
        loadData();
    }

    /**
     * Reads every day under cleaning/; today's checks, when saved already, fill the checklist.
     */
    private void loadData() {
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/cleaning/")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        cleanings.clear();
                        String today = format.format(new Date());
                        for (DataSnapshot day : dataSnapshot.getChildren()) {
                            // Stored checks come back as a list of booleans in checklist order.
                            List<Boolean> checks = day.child("checks").getValue(new GenericTypeIndicator<List<Boolean>>() {
                            });
                            boolean[] checksArray = new boolean[checks.size()];
                            int complete = 0;
                            // Counts ticked items for the score and, only for today's key, copies
                            // each value back onto the checklist row of the same index, so
                            // reopening the screen shows what was saved today.
                            for (int i = 0; i < checks.size(); i++) {
                                checksArray[i] = checks.get(i);
                                complete += checks.get(i) ? 1 : 0;
                                if (day.getKey().equals(today)) {
                                    checklist.setItemChecked(i, checks.get(i));
                                }
                            }
                            try {
                                // The key is parsed back into a date for the dd-MM-yyyy label and
                                // the millisecond time; a key that doesn't match ddMMyyyy throws
                                // and that day is left out of the history. Score example: 12
                                // ticked items give "12/16", with 16 written as the denominator.
                                Date date = format.parse(day.getKey());
                                cleanings.add(new Cleaning(new SimpleDateFormat("dd-MM-yyyy").format(date), complete + "/16", date.getTime(), checksArray));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Order comes from Cleaning's own comparison; the adapter is refreshed
                        // only after all days have been added.
                        Collections.sort(cleanings);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Helper.Log(databaseError.getDetails());
                    }
                });
    }

    /**
     * Reads the tick state of every checklist row in order, so index i of the saved list matches
     * row i of the cleaning_checks array, and replaces today's checks as a whole.
     */
    public void addEditItem(MenuItem item) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < checklist.getCount(); i++) {
            checks.add(checklist.isItemChecked(i));
        }
        // Reloads only after the write is confirmed, so today's score in the history reflects the
        // new ticks.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/cleaning/" + format.format(new Date()) + "/checks")
                .setValue(checks).addOnSuccessListener(aVoid -> loadData());
    }
}
