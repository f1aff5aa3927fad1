/*
 * Shows the vaccination history of all rabbits, or of one rabbit when a "rabbit" extra is passed.
 * The data comes from a local Paper cache that is refreshed from Firebase only when the server's
 * last-update timestamp is newer than the one kept in Prefs. Each onResume reads the cache, sorts
 * it and binds a fresh adapter, then calls syncVaccinations, which may call loadMedications to
 * download every rabbit's entries, rewrite the cache and stamp both timestamps. The vaccinations
 * list, the adapter and the rabbit field are shared by these steps and by the search and click
 * handlers, and both tapping and adding an entry open AddEditVaccineActivity with an
 * ObjectVaccineModel extra.
 */
package fi.fenvivio.rabbitry.Vaccination;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AllBreedersVaccineHistoryActivity extends AppCompatActivity {

    private StickyListHeadersListView listView;
    LinearLayout toDoEmptyView;
    /**
     * Entries shown in the list; loadMedications empties and refills this same object, while
     * onResume replaces it with the list read from the cache.
     */
    List<ObjectVaccineModel> vaccinations;
    private AllBreederVaccinationAdapter adapter;
    /**
     * Rabbits read from the Paper cache in onCreate; used to turn object keys into ids and as the
     * items of the search dialog.
     */
    ArrayList<RabbitModel> rabbits;
    private DatabaseReference mDatabase;
    private SearchView searchView;
    /**
     * Set in onResume from the "rabbit" extra; when non-null the list is filtered by this rabbit's
     * id and new entries are made for it directly.
     */
    RabbitModel rabbit;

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
        getMenuInflater().inflate(R.menu.add_medication_activity_menu, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        EditText et = searchView.findViewById(R.id.search_src_text);
        et.setHint(getResources().getString(R.string.rabbits));
        et.setHintTextColor(0xffcccccc);
        et.setTextColor(Color.WHITE);

        // Typed text filters the adapter on each change; submitting clears the filter and closes
        // the search view, so a submitted query is not kept as a filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter("");
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }
        });
        // Closing the search view clears any text filter.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                adapter.getFilter().filter("");
                return false;
            }
        });

        // With a fixed rabbit the list is already filtered by its id, so the search item is
        // hidden.
        if (rabbit != null)
            myActionMenuItem.setVisible(false);

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication);
        listView = findViewById(R.id.task_listview);
        toDoEmptyView = findViewById(R.id.toDoEmptyView);
        vaccinations = new ArrayList();
        rabbits = Paper.book().read("rabbits");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.medication);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Opens the editor with the tapped entry and the edit flag; the entry is taken from the
        // adapter rather than from the vaccinations list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                final Intent intent = new Intent(getApplicationContext(), AddEditVaccineActivity.class);
                ObjectVaccineModel log = adapter.getItem(position);
                intent.putExtra("log", log);
                intent.putExtra("edit", true);
                startActivity(intent);

            }
        });
        mDatabase = FirebaseDatabase.getInstance().getReference();
        LoadAds.loadSmartBannerAds((LinearLayout) findViewById(R.id.adsHolder), this, getApplicationContext());
    }

    /**
     * Downloads only when needed, by comparing timestamps: for example, a local value of 0 (never
     * synced, or reset) against a server value of 900 calls loadMedications, while 900 against 900
     * does nothing.
     */
    private void syncVaccinations() {
        // check if local last updated less than server last updated
        // if true, then we have an update & sync the vaccinations from server
        // if false, then we are upto date, do nothing

        long lastUpdatedLocal = Prefs.getLong("vaccination_last_updated", 0L);
        Helper.Log("local last updated " + lastUpdatedLocal);

        Date date = new Date();
        long updatedTime = date.getTime();

        FirebaseDatabase.getInstance().getReference(Helper.getVaccinationsUpdatePath()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    long serverLastUpdatedTime = dataSnapshot.getValue(Long.class);

                    Helper.Log("server last updated " + serverLastUpdatedTime);

                    if (lastUpdatedLocal < serverLastUpdatedTime) {
                        loadMedications();
                        Helper.Log("local time updated is old than the server time");
                    } else {
                        Helper.Log("we have the new changes already downloaded");
                    }

                } else{
                    // No server timestamp exists yet, so the data is downloaded.
                    loadMedications();
                }


            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a failed read nothing is reloaded and the cached list stays on screen.
                Helper.Log(error.getDetails());
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the filter and the add action follow the extra the activity was
        // started with.
        rabbit = getIntent().getParcelableExtra("rabbit");
        // The cached list is shown at once; the server check runs after this block.
        try {
            vaccinations = Paper.book().read("vaccinations", new ArrayList());
            sortVacc();
            adapter = new AllBreederVaccinationAdapter(this, vaccinations);

            if (rabbit != null)
                adapter.getFilter().filter(rabbit.getId());

            listView.setAdapter(adapter);
        } catch (Exception e) {
            // an error occurred
            Paper.book().delete("vaccinations");
            // If the cache cannot be read or sorted, it is deleted and the local timestamp is
            // reset to 0. The sync below then sees local data as older than any positive server
            // timestamp and downloads everything again.
            Prefs.putLong("vaccination_last_updated", 0L);
            vaccinations = Paper.book().read("vaccinations", new ArrayList());
        }
        // Runs whether or not reading the cache failed.
        syncVaccinations();
    }

    /**
     * Downloads every entry under the user's vaccination node, where each child is a rabbit's key
     * holding that rabbit's entries. It builds one ObjectVaccineModel per entry, sorts, caches and
     * rebinds the list.
     */
    private void loadMedications() {

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // Empties the same list object in place before refilling it, and tells the adapter that
        // holds it.
        vaccinations.removeAll(vaccinations);
        if (adapter != null)
            adapter.notifyDataSetChanged();


        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/" +  "vaccination/").orderByChild("date").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // Outer children are object keys and inner children are single entries; both
                    // keys are stored in the model.
                    for (DataSnapshot RabbitMed : snapshot.getChildren()) {
                        for (DataSnapshot ds : RabbitMed.getChildren()) {

                            ObjectVaccineModel logModel = new ObjectVaccineModel();
                            logModel.setKey(ds.getKey());
                            logModel.setObjectKey(RabbitMed.getKey());
                            // The id is looked up in the cached rabbits; a key with no matching
                            // rabbit gets an empty id.
                            logModel.setId(getRabbitId(RabbitMed.getKey()));
                            logModel.setPath("vaccination");

                            // Dates may be stored as numbers or as numeric strings: a string such
                            // as "500" is parsed to 500, and if both reads fail the date is left
                            // unset.
                            try {
                                logModel.setDate(ds.child("date").getValue(Long.class));
                            } catch (Exception e) {
                                try {
                                    logModel.setDate(Long.parseLong(ds.child("date").getValue(String.class)));
                                } catch (Exception e2) {
                                }
                            }
                            logModel.setMethod(ds.child("method").getValue(Integer.class));
                            logModel.setDrug(ds.child("drug").getValue(String.class));
                            logModel.setDose(ds.child("dose").getValue(String.class));
                            logModel.setDisease(ds.child("disease").getValue(String.class));
                            vaccinations.add(logModel);

                        }
                    }


                    // Sorted by ObjectVaccineModel's natural order before caching and display.
                    sortVacc();

                    if (vaccinations.size() > 0) {

                        // Only a non-empty result is cached and stamped.
                        Paper.book().write("vaccinations", vaccinations);
                        Date date = new Date();
                        final long updatedTime = date.getTime();

                        // The server timestamp is set to now, and the same value is saved locally
                        // only after that write succeeds. A failed write leaves the local value
                        // older than the server's, so the next resume downloads again.
                        mDatabase.child(Helper.getVaccinationsUpdatePath()).setValue(updatedTime)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Prefs.putLong("vaccination_last_updated", updatedTime);

                                    }
                                });


                        toDoEmptyView.setVisibility(View.GONE);

                        // A new adapter is bound to the refreshed list and the rabbit filter is
                        // applied again.
                        adapter = new AllBreederVaccinationAdapter(AllBreedersVaccineHistoryActivity.this, vaccinations);
                        if (rabbit != null)
                            adapter.getFilter().filter(rabbit.getId());
                        listView.setAdapter(adapter);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                    } else {

                        toDoEmptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                    }

                } else {

                    // The user has no vaccination node, so the empty view is shown and the cache
                    // is overwritten with an empty list.
                    toDoEmptyView.setVisibility(View.VISIBLE);


                    Paper.book().write("vaccinations", new ArrayList());
                    vaccinations = new ArrayList();
                    adapter.notifyDataSetChanged();

                    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On failure only the progress bar is hidden; the list stays cleared.
                Log.d("appp", error.getDetails());
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Linear search of the cached rabbits for a matching key; returns the first match's id, or an
     * empty string when none matches.
     */
    private String getRabbitId(String key) {

        for (RabbitModel rabbit : rabbits) {

            if (rabbit.getKey().equals(key)) {
                return rabbit.getId();
            }
        }

        return "";

    }

    public void sortVacc() {
        Collections.sort(vaccinations);
    }

    /**
     * Starts a new entry dated now, without the edit flag. With a fixed rabbit the editor opens
     * directly; otherwise it opens after a rabbit is picked in a search dialog over the cached
     * rabbits.
     */
    public void addMedication(MenuItem item) {

        if (rabbit != null) {
            Intent intent = new Intent(getApplicationContext(), AddEditVaccineActivity.class);
            ObjectVaccineModel log = new ObjectVaccineModel();


            log.setId(rabbit.getId());
            log.setObjectKey(rabbit.getKey());
            log.setPath("vaccination");
            Date date = new Date();
            long milliseconds = date.getTime();
            log.setDate(milliseconds);


            intent.putExtra("log", log);
            startActivity(intent);

            // The dialog is only needed when no rabbit is fixed.
            return;

        }

        SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat(AllBreedersVaccineHistoryActivity.this, "Search...",
                "Search rabbit...", null, rabbits,
                new SearchResultListener<RabbitModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog,
                                           RabbitModel model, int position) {

                        // The chosen rabbit's id and key fill the new entry, as in the
                        // fixed-rabbit case above.
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), AddEditVaccineActivity.class);
                        ObjectVaccineModel log = new ObjectVaccineModel();


                        log.setId(model.getId());
                        log.setObjectKey(model.getKey());
                        log.setPath("vaccination");
                        Date date = new Date();
                        long milliseconds = date.getTime();
                        log.setDate(milliseconds);


                        intent.putExtra("log", log);
                        startActivity(intent);


                    }
                });
        dialog.show();

    }
}
