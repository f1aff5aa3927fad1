/*
 * Shows the signed-in user's breeding logs, keeps a copy on disk under the Paper key "logs", and
 * fetches from the realtime database only when a timestamp stored on the server is newer than the
 * one kept in preferences. onCreate builds the rabbit spinner and the adapter over the shared
 * `logs` list. onResume refills that list from disk and then calls updateLogs, which may run
 * downloadLogsFromServer to rebuild the list, save it back to disk and stamp both the server and
 * local times. Sort key and direction live in preferences and are read by sortLogs on every
 * comparison. Filtering goes through the adapter's filter, while updateStats sums over `logs`,
 * optionally narrowed to one rabbit.
 */
package fi.fenvivio.rabbitry.BreedingAndLitters;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.chip.Chip;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.BreedingAndLitters.Adapters.CustomLogsAdapter;
import fi.fenvivio.rabbitry.Diary.DiaryListActivity;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.DoeLog;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class LogsActivity extends AppCompatActivity {


    /**
     * Root of the database, set in onCreate; used both for the user's logs subtree and for writing
     * the update timestamp.
     */
    private DatabaseReference mDatabase;
    /**
     * The single list behind the adapter. It is created once in onCreate and afterwards only
     * emptied and refilled in place, so the adapter, sortLogs and updateStats all keep working on
     * the same object.
     */
    private ArrayList<DoeLog> logs;
    CustomLogsAdapter adapter;
    ListView logs_lv;
    Chip summaryTitleChip;
    ProgressBar progressBar;
    MaterialSpinner rabbitsSpinner;
    /**
     * Maps rabbit key to displayed id, plus the entry "All" to "All". The spinner shows the
     * values, and a selection is turned back into a key by scanning for the matching value.
     * Because it is a HashMap, the spinner order follows hash order, not the order of `rabbits`.
     */
    private HashMap<String, String> filter_rabbits_list = new HashMap<>();
    /**
     * Read from the Paper key "rabbits" in onCreate; searched by id and key, and filtered for the
     * spinner and the search dialog.
     */
    ArrayList<RabbitModel> rabbits;


    /**
     * Decides whether to download. It reads the local stamp and then reads the server stamp once.
     * It downloads when the server value is larger, or when the server has no stamp at all.
     * Example: local 1000 and server 1200 starts a download; local 1200 and server 1200 keeps the
     * disk copy loaded in onResume. A cancelled read is only logged, so the list stays as loaded
     * from disk.
     */
    private void updateLogs() {

        // The default of 0 means any positive server stamp wins. A first run, or a reset from
        // onResume's catch block, therefore downloads whenever the server holds a stamp.
        final long lastUpdatedLogsLocal = Prefs.getLong("logs_last_updated", 0);
        Helper.Log("logs local last updated " + lastUpdatedLogsLocal);

        FirebaseDatabase.getInstance().
                getReference(Helper.getLogsUpdatePath()).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // The stamp is read as a Long and unboxed into a long for the
                            // comparison below.
                            long serverTime = dataSnapshot.getValue(Long.class);
                            Helper.Log("logs server last updated " + serverTime);
                            if (serverTime > lastUpdatedLogsLocal) {
                                downloadLogsFromServer();
                                Helper.Log("logs local time updated is old than the server time");
                            } else {
                                Helper.Log("logs we have the new changes already downloaded");
                            }
                        } else {
                            // With no stamp on the server there is nothing to compare against, so
                            // the data is fetched; that download then writes the first stamp.
                            Helper.Log("logs downloading data");
                            downloadLogsFromServer();
                        }


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        Helper.Log(databaseError.getDetails());


                    }
                });
    }

    /**
     * Rebuilds `logs` from users/<uid>/logs. Each child there is keyed by a doe, and each
     * grandchild is one log under its own key. After parsing, it saves the list to disk,
     * recomputes the stats and writes the device's current time to the server stamp path. The same
     * time is stored locally only after that write succeeds, so a failed write leaves the local
     * stamp older and the next resume downloads again.
     */
    private void downloadLogsFromServer() {

        // Showing progress and clearing the list before the request empties the screen straight
        // away instead of leaving stale rows while the read is pending.
        progressBar.setVisibility(View.VISIBLE);
        logs.removeAll(logs);
        adapter.notifyDataSetChanged();

        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/logs/")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Emptied again here, as an earlier resume's download may have answered
                        // since this request.
                        logs.removeAll(logs);
                        if (dataSnapshot.exists()) {

                            // The try wraps one doe at a time. An exception while reading a doe's
                            // logs is reported to Crashlytics and skips that doe's remaining logs,
                            // but logs already added stay and the loop moves on to the next doe.
                            for (DataSnapshot doeSnapshot : dataSnapshot.getChildren()) {
                                try {
                                    for (DataSnapshot logSnapshot : doeSnapshot.getChildren()) {

                                        String rabbitKey = doeSnapshot.getKey();
                                        RabbitModel rabbit = getRabbitByKey(rabbitKey);
                                        RabbitModel buck = getRabbitByKey(logSnapshot.child("buck").child("key").getValue(String.class));

                                        // Every numeric field is checked for null and falls back
                                        // to 0, so a log without, say, tested_date gets 0 there,
                                        // which sorts as the smallest value. The buck key,
                                        // image_key, notes and code are passed as read and may be
                                        // null. The argument order must match DoeLog's constructor
                                        // exactly.
                                        logs.add(new DoeLog(
                                                        doeSnapshot.getKey(),
                                                        logSnapshot.getKey(),
                                                        (logSnapshot.child("bred_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("bred_date").getValue(Long.class),
                                                        logSnapshot.child("buck").child("key").getValue(String.class),
                                                        (logSnapshot.child("tested_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("tested_date").getValue(Long.class),
                                                        (logSnapshot.child("expected_kindle_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("expected_kindle_date").getValue(Long.class),
                                                        (logSnapshot.child("kindled_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("kindled_date").getValue(Long.class),
                                                        (logSnapshot.child("nestbox_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("nestbox_date").getValue(Long.class),
                                                        (logSnapshot.child("planned_rebreed_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("planned_rebreed_date").getValue(Long.class),
                                                        (logSnapshot.child("alive").getValue(Integer.class) == null) ? 0 : logSnapshot.child("alive").getValue(Integer.class),
                                                        (logSnapshot.child("dead_1st_week").getValue(Integer.class) == null) ? 0 : logSnapshot.child("dead_1st_week").getValue(Integer.class),
                                                        (logSnapshot.child("weight").getValue(Double.class) == null) ? 0 : logSnapshot.child("weight").getValue(Double.class),
                                                        (logSnapshot.child("sold").getValue(Integer.class) == null) ? 0 : logSnapshot.child("sold").getValue(Integer.class),
                                                        (logSnapshot.child("kept").getValue(Integer.class) == null) ? 0 : logSnapshot.child("kept").getValue(Integer.class),
                                                        (logSnapshot.child("added").getValue(Integer.class) == null) ? 0 : logSnapshot.child("added").getValue(Integer.class),
                                                        (logSnapshot.child("died").getValue(Integer.class) == null) ? 0 : logSnapshot.child("died").getValue(Integer.class),
                                                        (logSnapshot.child("raised").getValue(Integer.class) == null) ? 0 : logSnapshot.child("raised").getValue(Integer.class),
                                                        (logSnapshot.child("bucks").getValue(Integer.class) == null) ? 0 : logSnapshot.child("bucks").getValue(Integer.class),
                                                        (logSnapshot.child("does").getValue(Integer.class) == null) ? 0 : logSnapshot.child("does").getValue(Integer.class),
                                                        (logSnapshot.child("con").getValue(Integer.class) == null) ? 0 : logSnapshot.child("con").getValue(Integer.class),
                                                        (logSnapshot.child("no").getValue(Integer.class) == null) ? 0 : logSnapshot.child("no").getValue(Integer.class),
                                                        (logSnapshot.child("culled").getValue(Integer.class) == null) ? 0 : logSnapshot.child("culled").getValue(Integer.class),
                                                        (logSnapshot.child("remove_nestbox_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("remove_nestbox_date").getValue(Long.class),
                                                        (logSnapshot.child("weaning_date").getValue(Long.class) == null) ? 0 : logSnapshot.child("weaning_date").getValue(Long.class),
                                                        (logSnapshot.child("water").getValue(Long.class) == null) ? 0 : logSnapshot.child("water").getValue(Long.class),
                                                        (logSnapshot.child("hay").getValue(Long.class) == null) ? 0 : logSnapshot.child("hay").getValue(Long.class),
                                                        (logSnapshot.child("pellets").getValue(Long.class) == null) ? 0 : logSnapshot.child("pellets").getValue(Long.class),
                                                        (logSnapshot.child("treat").getValue(Long.class) == null) ? 0 : logSnapshot.child("treat").getValue(Long.class),
                                                        logSnapshot.child("image_key").getValue(String.class),
                                                        (logSnapshot.child("duration").getValue(Long.class) == null) ? 0 : logSnapshot.child("duration").getValue(Long.class),
                                                        (logSnapshot.child("falloff").getValue(Integer.class) == null) ? 0 : logSnapshot.child("falloff").getValue(Integer.class),
                                                        (logSnapshot.child("method").getValue(Integer.class) == null) ? 0 : logSnapshot.child("method").getValue(Integer.class),
                                                        logSnapshot.child("notes").getValue(String.class),
                                                        logSnapshot.child("code").getValue(String.class)

                                                )
                                        );

                                    }

                                    // Sorting after each doe leaves the list fully sorted once the
                                    // last doe is added; sortLogs also notifies the adapter.
                                    sortLogs();
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                        }
                        // Reached whether or not the snapshot existed, so an empty server subtree
                        // also overwrites the disk copy with an empty list.
                        progressBar.setVisibility(View.GONE);
                        Paper.book().write("logs", logs);
                        // Passing null sums over every log and sets the chip to "~", even if a
                        // rabbit filter was active before the download.
                        updateStats(null);
                        // The stamp comes from the device clock, not the server. Stamps written by
                        // different devices are compared as raw millisecond values.
                        final long updatedTime = new Date().getTime();
                        mDatabase.child(Helper.getLogsUpdatePath()).setValue(updatedTime).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Storing the same value that was written to the server makes the
                                // next updateLogs see equal stamps and skip the download.
                                Prefs.putLong("logs_last_updated", updatedTime);
                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        // On a cancelled read only the spinner is hidden. The list stays empty
                        // because it was cleared before the request, while the disk copy and the
                        // local stamp are left unchanged.
                        Log.d("appp", databaseError.getDetails());
                        progressBar.setVisibility(View.GONE);

                    }
                });

    }


    /**
     * Runs every time the screen comes to the front, so the list is rebuilt from disk and then
     * checked against the server on each return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Reading with an empty list as default gives an empty screen when nothing is stored.
            // Any exception while reading, sorting or updating stats goes to the catch block.
            logs.removeAll(logs);
            logs.addAll(Paper.book().read("logs", new ArrayList<DoeLog>()));
            sortLogs();
            updateStats(null);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Dropping the stored copy and resetting the local stamp to 0 makes the updateLogs
            // call below download whenever the server holds a positive stamp.
            Paper.book().delete("logs");
            Prefs.putLong("logs_last_updated", 0);
            // Emptied in place: the adapter holds this list, which the download below refills.
            logs.removeAll(logs);
            adapter.notifyDataSetChanged();
        }

        // Called after the disk copy is shown, so cached rows are visible while the server stamp
        // is being checked.
        updateLogs();
        LinearLayout adsHolder = findViewById(R.id.adsHolder);
        LoadAds.loadSmartBannerAds(adsHolder, this, getApplicationContext());



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.breeding_logs_menu, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Linear scan by displayed id. It returns null when nothing matches, which includes a null id
     * and "All" unless a rabbit has that id; updateStats depends on null meaning "no rabbit".
     */
    private RabbitModel getRabbitById(String id) {

        for (int i = 0; i < rabbits.size(); i++) {
            if (rabbits.get(i).getId().equals(id))
                return rabbits.get(i);
        }
        return null;

    }

    /**
     * Linear scan by key. Unlike getRabbitById, a miss returns a new empty RabbitModel instead of
     * null.
     */
    private RabbitModel getRabbitByKey(String key) {

        for (int i = 0; i < rabbits.size(); i++) {
            if (rabbits.get(i).getKey().equals(key))
                return rabbits.get(i);
        }
        return new RabbitModel();

    }

    /**
     * Order matters here. Views and the rabbit list come first, then the spinner, the database
     * reference and the Prefs setup, and last the list and adapter, which read a preference. The
     * spinner listener refers to `adapter`, which is assigned further down; that works because
     * selections only arrive after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_logs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.breeding);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Log.d("Errors", "Oncreate Logs");
        logs_lv = findViewById(R.id.logs_listview);
        summaryTitleChip = findViewById(R.id.summaryTitleChip);
        progressBar = findViewById(R.id.progressBar);

        rabbitsSpinner = findViewById(R.id.rabbits);
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());
        // "All" is both key and value, so it appears in the spinner and maps back to itself.
        filter_rabbits_list.put("All", "All");
        // add rabbits to spinner, skipping status 8 and 9
        for (int i = 0; i < rabbits.size(); i++) {
            if (rabbits.get(i).getStatus() != 8 && rabbits.get(i).getStatus() != 9) {
                filter_rabbits_list.put(rabbits.get(i).getKey(), rabbits.get(i).getId());
            }

        }
        rabbitsSpinner.setItems(new ArrayList<>(filter_rabbits_list.values()));
        // The index of "All" is looked up because the HashMap does not keep insertion order, so it
        // need not be first.
        rabbitsSpinner.setSelectedIndex(new ArrayList<>(filter_rabbits_list.values()).indexOf("All"));
        rabbitsSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // The selected value is a displayed id or "All"; updateStats resolves it through
                // getRabbitById.
                updateStats((String) item);
                if (item == "All") {
                    // An empty filter string brings back every log.
                    adapter.getFilter().filter("");

                } else {

                    // Finds the key whose displayed id equals the selection and filters the
                    // adapter by that key. If two rabbits share an id, the first key the scan
                    // meets is used.
                    for (String key : filter_rabbits_list.keySet()) {
                        if (filter_rabbits_list.get(key).equals(item)) {
                            adapter.getFilter().filter(key);
                            break;
                        }

                    }
                }
            }
        });


        // Close the screen if no user is signed in
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // finish() only asks for the activity to close; the rest of onCreate still runs in
            // this call.
            finish();
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        logs = new ArrayList<>();
        // The adapter gets the same `logs` object, whether Helper.getSubscription() is non-null,
        // and the show_breeding_feeding_hv preference, which defaults to true.
        adapter = new CustomLogsAdapter(logs, LogsActivity.this, Helper.getSubscription() != null, Prefs.getBoolean("show_breeding_feeding_hv", true));
        logs_lv.setAdapter(adapter);
        // The log is taken from the adapter by position, since ListView positions index the
        // adapter's rows. It is passed as an extra together with edit=true.
        logs_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), BreederLitterActivity.class);
                intent.putExtra("doe_log", adapter.getItem(position));
                intent.putExtra("edit", true);
                startActivity(intent);
            }
        });


    }


    /**
     * Sets one of the four feeding timestamps on the row at the given position. Any other
     * fieldName changes nothing but still refreshes the list. The change is made in memory only;
     * this method writes neither to disk nor to the database.
     */
    public void updateTimeFromListAdapter(int position, String fieldName, long timestamp) {

        if (fieldName.equals("water"))
            adapter.getItem(position).setWater(timestamp);
        else if (fieldName.equals("hay"))
            adapter.getItem(position).setHay(timestamp);
        else if (fieldName.equals("treat"))
            adapter.getItem(position).setTreat(timestamp);
        else if (fieldName.equals("pellets"))
            adapter.getItem(position).setPellets(timestamp);

        adapter.notifyDataSetChanged();
    }

    /**
     * Only delegates; onSupportNavigateUp routes the toolbar's up arrow through here.
     */
    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    /**
     * The limit counts every loaded log, not just the filtered rows. Example: with a limit of 10
     * and 10 logs loaded, the premium dialog shows and no new log is started.
     */
    public void addLog(MenuItem item) {
        if (logs.size() >= Helper.getMaxLogsAllowed()) {
            Helper.showPremiumAlertDialog(LogsActivity.this, getResources().getString(R.string.dialog_pre_title), getResources().getString(R.string.dialog_pre_message));
            return;
        }

        startActivity(new Intent(getApplicationContext(), BreederLitterActivity.class));


    }

    /**
     * Despite its name, this picks the sort key. Each tap saves the index to breeding_sort and
     * re-sorts immediately. OK and Cancel both only close the dialog, so neither undoes the
     * choice. The six labels must stay in the same order as the cases in sortLogs.
     */
    public void filterLogs(MenuItem item) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Sort By");
        mBuilder.setSingleChoiceItems(new String[]{"Bred Date", "Test/Palpate Date", "Nestbox Date", "Expected Kindle Date", "Rebreed Date", "Litter no"}, Prefs.getInt("breeding_sort", 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Prefs.putInt("breeding_sort", i);
                sortLogs();
            }
        });
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


            }
        });
        mBuilder.setNegativeButton("Cancel", null);
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();

    }

    /**
     * Sorts `logs` in place. The comparator reads both preferences on every comparison.
     * breeding_sort defaults to 0 (bred date), and breeding_sort_order defaults to true, which
     * puts larger values first. Example: bred dates 100 and 200 with the order set to true sort as
     * 200, then 100. An index outside 0 to 5 leaves both values at 0, so every pair compares equal
     * and Collections.sort, being stable, keeps the current order.
     */
    private void sortLogs() {
        Collections.sort(logs, new Comparator<DoeLog>() {
            @Override
            public int compare(DoeLog log1, DoeLog log2) {
                long value1 = 0, value2 = 0;
                int index = Prefs.getInt("breeding_sort", 0);
                switch (index) {
                    case 0:
                        value1 = log1.getBred_date();
                        value2 = log2.getBred_date();
                        break;
                    case 1:
                        value1 = log1.getTested_date();
                        value2 = log2.getTested_date();
                        break;
                    case 2:
                        value1 = log1.getNestbox_date();
                        value2 = log2.getNestbox_date();
                        break;
                    case 3:
                        value1 = log1.getExpected_kindle_date();
                        value2 = log2.getExpected_kindle_date();
                        break;
                    case 4:
                        value1 = log1.getPlanned_rebreed_date();
                        value2 = log2.getPlanned_rebreed_date();
                        break;
                    case 5:
                        // The litter number is an int, widened to long so it can use the same
                        // comparison as the dates.
                        value1 = log1.getNo();
                        value2 = log2.getNo();
                        break;

                }
                if (value1 > value2) {
                    return Prefs.getBoolean("breeding_sort_order", true) ? -1 : 1;
                }
                if (value1 < value2) {
                    return Prefs.getBoolean("breeding_sort_order", true) ? 1 : -1;
                }
                return 0;
            }
        });
        // Needed because the list is reordered in place and the adapter is not told otherwise.
        adapter.notifyDataSetChanged();


    }


    /**
     * Totals the logs for one rabbit, or for all logs when rabbitId is null or "All". A log counts
     * when that rabbit is either its doe or its buck. The totals are always computed, but the
     * views change only for premium users, so other users keep whatever the layout already shows.
     */
    private void updateStats(String rabbitId) {
        RabbitModel rabbit = getRabbitById(rabbitId);
        summaryTitleChip.setText(rabbit == null ? "~" : rabbit.getId());
        int kits = 0;
        int borndead = 0;
        long total_gestations = 0;
        long total_gestation_days = 0;
        int dead = 0;
        int weaned = 0;
        int sold = 0;
        int kept = 0;
        int culled = 0;
        int matings = 0;
        int total_successful_kindles = 0;
        int total_rebreed = 0;
        for (int i = 0; i < logs.size(); i++) {

            DoeLog log = logs.get(i);
            // When rabbitId is anything other than null or "All", it must be the id of a rabbit in
            // `rabbits`, because `rabbit` is dereferenced here. The spinner and the search dialog
            // only offer such ids.
            if (rabbitId != null && !rabbitId.equals("All") &&
                    !rabbit.getKey().equals(log.getBuck_key()) &&
                    !log.getDoe_key().equals(rabbit.getKey())
            )
                continue;

            matings++;
            kits += log.getAlive();
            borndead += log.getDead_1st_week();
            dead += log.getDied();
            weaned += log.getRaised();
            kept += log.getKept();
            sold += log.getSold();
            culled += log.getCulled();
            // Only logs with a kindled date above 0 count as litters and as gestations. Logs left
            // at the 0 default therefore add nothing to the gestation average.
            if (log.getKindled_date() > 0)
                total_successful_kindles++;
            if (log.getKindled_date() > 0) {
                total_gestations++;
                total_gestation_days += log.getGestation();
            }
            // con equal to 1 is what the conception percentage below counts, out of all matings.
            if (log.getCon() == 1) {
                total_rebreed++;
            }


        }
        // stats are shown only for premium users
        double gestation_avg = 0;
        if (Helper.isPremium()) {

            // Average over kindled logs only. Example: two kindled logs with gestations of 31 and
            // 32 days show "31.50 days".
            if (total_gestations > 0) {
                gestation_avg = (double) total_gestation_days / (double) total_gestations;

                TextView gestation_tv = findViewById(R.id.avg_gestations);
                gestation_tv.setText(String.format("%.2f", gestation_avg) + " days");
            } else {

                TextView gestation_tv = findViewById(R.id.avg_gestations);
                gestation_tv.setText("0");
            }


            if (matings > 0) {
                // Example: 4 matings, one of them with con equal to 1, gives 25.00 %.
                double per_conception = ((double) total_rebreed / (double) matings) * 100.0;

                TextView per_conception_tv = findViewById(R.id.per_conception);
                per_conception_tv.setText(String.format("%.2f", per_conception) + " %");
            } else {

                TextView per_conception_tv = findViewById(R.id.per_conception);
                per_conception_tv.setText("0 %");
            }


            if (kits > 0) {
                // Survival compares the summed died field against the alive count. Example: 10
                // kits and 2 died gives 80.00 %; mortality below would then show 20.00 %.
                // Born-dead totals are not part of either figure.
                double survival_rate = (((double) kits - (double) dead) / (double) kits) * 100D;

                TextView survival_rate_tv = findViewById(R.id.survival_rate);
                survival_rate_tv.setText(String.format("%.2f", survival_rate) + " %");
            } else {

                TextView survival_rate_tv = findViewById(R.id.survival_rate);
                survival_rate_tv.setText("-");
            }


            ((TextView) findViewById(R.id.matings)).setText(matings + "");
            ((TextView) findViewById(R.id.litters)).setText(total_successful_kindles + "");

            // Kits summary
            ((TextView) findViewById(R.id.kits)).setText(kits + "");
            ((TextView) findViewById(R.id.bornDead)).setText(borndead + "");
            ((TextView) findViewById(R.id.dead)).setText(dead + "");
            ((TextView) findViewById(R.id.weaned)).setText(weaned + "");
            ((TextView) findViewById(R.id.culled)).setText(culled + "");
            ((TextView) findViewById(R.id.sold)).setText(sold + "");
            ((TextView) findViewById(R.id.kept)).setText(kept + "");
            if (kits > 0) {
                double mortality = ((double) dead / (double) kits) * 100.0;
                TextView mortality_tv = findViewById(R.id.mortality);

                mortality_tv.setText(String.format("%.2f", mortality) + " %");
            } else {

                TextView mortality_tv = findViewById(R.id.mortality);
                mortality_tv.setText("-");
            }


        }


    }

    /**
     * Flips the stored direction, which starts as true (largest first), and re-sorts with the new
     * value.
     */
    public void ascDescReorder(MenuItem item) {

        Prefs.putBoolean("breeding_sort_order", !Prefs.getBoolean("breeding_sort_order", true));

        sortLogs();
    }

    /**
     * Uses the same status exclusion as the spinner in onCreate, so the search lists the same
     * rabbits.
     */
    private ArrayList<RabbitModel> filterRabbits() {

        ArrayList<RabbitModel> list = new ArrayList<>();
        for (int i = 0; i < rabbits.size(); i++) {
            RabbitModel rabbit = rabbits.get(i);
            if (rabbit.getStatus() == 8 || rabbit.getStatus() == 9)
                continue;
            list.add(rabbit);
        }

        return list;
    }

    /**
     * Offers two searches from the search_log_menu array. Choice 0 picks a rabbit, filters the
     * adapter by its key and recomputes stats for its id. Choice 1 picks a log from the full list
     * and only filters the rows; the stats are left as they were.
     */
    public void breederSearch(MenuItem item) {
        // Show alert searchMenu
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.search_breeding)
                .setItems(R.array.search_log_menu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                SimpleSearchDialogCompat<RabbitModel> dialog2 = new SimpleSearchDialogCompat<>(LogsActivity.this, getResources().getString(R.string.search_breeding),
                                        getResources().getString(R.string.search_breeding), null, filterRabbits(), new SearchResultListener<RabbitModel>() {
                                    @Override
                                    public void onSelected(BaseSearchDialogCompat dialog, RabbitModel item, int position) {
                                        dialog.dismiss();
                                        summaryTitleChip.setText(item == null ? "~" : item.getId());
                                        adapter.getFilter().filter(item.getKey());
                                        updateStats(item.getId());
                                    }

                                });
                                dialog2.show();
                                break;
                            case 1:
                                SimpleSearchDialogCompat<DoeLog> dialog3 = new SimpleSearchDialogCompat<>(LogsActivity.this, "Search...",
                                        "Search breeding no...", null, logs,
                                        new SearchResultListener<DoeLog>() {
                                            @Override
                                            public void onSelected(BaseSearchDialogCompat dialog, DoeLog item, int position) {
                                                dialog.dismiss();
                                                summaryTitleChip.setText(item == null ? "~" : item.getNo() + "");
                                                // The filter text is "LitterNo" followed by the
                                                // number, so litter 7 gives "LitterNo7".
                                                adapter.getFilter().filter("LitterNo" + item.getNo());

                                            }

                                        });
                                dialog3.show();


                                break;

                        }
                    }
                });
        builder.create().show();


    }

    /**
     * Resets the chip, the adapter filter and the stats to all logs. The View parameter is the
     * shape used for a handler wired from a layout.
     */
    public void clearRabbit(View view) {
        summaryTitleChip.setText("~");
        adapter.getFilter().filter("");
        updateStats(null);
    }


    /**
     * Opens the diary list for one entry, passing the title, the key and the fixed diary_name
     * "diary/logs", with request code 0.
     */
    public void openNotes(String title, String key) {

        Intent intent = new Intent(this, DiaryListActivity.class);
        intent.putExtra("diary_title", title);
        intent.putExtra("diary_key", key);
        intent.putExtra("diary_name", "diary/logs");
        startActivityForResult(intent, 0);

    }
}
