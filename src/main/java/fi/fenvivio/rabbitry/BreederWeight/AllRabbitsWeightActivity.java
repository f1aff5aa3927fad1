/*
 * Lists each rabbit that has weight logs under users/<uid>/weights, with a search box that filters
 * rows by rabbit id. Each onResume reads the logs once and builds one ObjectWeight per rabbit key,
 * with its logs sorted oldest first. It then sorts these and gives them to a new
 * CustomWeightAdapter. Rabbit ids come from the Paper-cached rabbit list. Tapping a row opens
 * EachRabbitWeightHistoryActivity, and addWeight opens AddBreederWeightActivity for a chosen
 * cached rabbit; coming back from either resumes this screen and reloads the list.
 */
package fi.fenvivio.rabbitry.BreederWeight;

import android.content.ContextWrapper;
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.ObjectWeight;
import fi.fenvivio.rabbitry.models.WeightLog;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllRabbitsWeightActivity extends AppCompatActivity {
    private ListView listView;
    private CustomWeightAdapter adapter;
    LinearLayout toDoEmptyView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Rebuilt on every load; the current adapter keeps a reference to this same list as its full
     * data.
     */
    List<ObjectWeight> weights;
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private DatabaseReference mDatabase;
    private SearchView searchView;

    /**
     * Read once in onCreate; it supplies ids for the rows and the choices in the add-weight
     * dialog.
     */
    ArrayList<RabbitModel> rabbits;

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
        getMenuInflater().inflate(R.menu.add_weight_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        // The menu can be created after a load has finished, so adapter may already exist, or
        // still be null, when these listeners fire.
        searchView = (SearchView) myActionMenuItem.getActionView();
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.rabbits));
        searchEditText.setHintTextColor(Color.LTGRAY);
        searchEditText.setTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting clears the filter and collapses the search. Returning false leaves
                // SearchView's own submit handling in place.
                if (! searchView.isIconified()) {
                    if (adapter != null)
                        adapter.getFilter().filter("");
                    searchView.setIconified(true);

                }
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Filters on every keystroke. Before the first load finishes there is no adapter,
                // and the text is reapplied once one exists.
                if (adapter != null)
                    adapter.getFilter().filter(s);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Closing the search restores the full list.
                if (adapter != null)
                    adapter.getFilter().filter("");

                return false;
            }
        });

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(this.getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        // Load smart Banner ADS
        LinearLayout adsHolder = findViewById(R.id.adsHolder);
        // Subscribers get the banner container hidden instead of an ad.
        LoadAds.loadSmartBannerAds(adsHolder, this, getApplicationContext());

        listView = findViewById(R.id.weightListView);
        toDoEmptyView = findViewById(R.id.toDoEmptyView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.weight);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter serves the filtered list, so the position maps to the row actually
                // shown. The RabbitModel passed on is built from only the id and key.
                ObjectWeight weight = adapter.getItem(position);
                Intent intent = new Intent(AllRabbitsWeightActivity.this, EachRabbitWeightHistoryActivity.class);

                intent.putExtra("weight", weight);
                intent.putExtra("rabbit", new RabbitModel(weight.getObjectId(), weight.getObjectKey()));
                startActivity(intent);



            }
        });


        // Created here so the list exists before onResume's first loadWeights empties it.
        weights = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWeights();
    }

    private void loadWeights() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // Empties the shared list in place and detaches the adapter, so nothing stale is shown
        // while the read is in flight.
        weights.removeAll(weights);
        if (adapter != null) {
            listView.setAdapter(null);
        }


        // One read of the whole weights node, with no lasting listener. Each child is a rabbit
        // key, and under it each entry maps epoch seconds to a weight.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/weights/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot rabbit : dataSnapshot.getChildren()) {

                        List<WeightLog> rabbitLogs = new ArrayList<>();
                        for (DataSnapshot weightHistory : rabbit.getChildren()) {
                            // Each key is epoch seconds as a decimal string; Long.parseLong throws
                            // if a key is not numeric.
                            rabbitLogs.add(new WeightLog(Long.parseLong(weightHistory.getKey()), weightHistory.getValue(Double.class)));
                        }
                        // sort rabbit logs in ascending order
                        Collections.sort(rabbitLogs, new Comparator<WeightLog>() {
                            @Override
                            public int compare(WeightLog o1, WeightLog o2) {
                                if (o1.getDate() > o2.getDate()) return 1;
                                else if (o1.getDate() < o2.getDate()) return -1;
                                else return 0;
                            }
                        });

                        // The id is null when the key is not in the cached rabbit list. Such rows
                        // never match a non-empty search.
                        ObjectWeight weight = new ObjectWeight(rabbit.getKey(),getRabbitId(rabbit.getKey()),rabbitLogs);
                        weights.add(weight);
                    }

                    if (weights.size() > 0) {
                        toDoEmptyView.setVisibility(View.GONE);
                        // Uses ObjectWeight's own ordering.
                        Collections.sort(weights);
                        adapter = new CustomWeightAdapter(AllRabbitsWeightActivity.this, weights);
                        listView.setAdapter(adapter);
                        // Reapplies the current search text so a reload keeps the user's filter.
                        // The answer can come before the menu and its search view exist.
                        if (searchView != null)
                            adapter.getFilter().filter(searchView.getQuery());

                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    } else {
                        toDoEmptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                    }
                } else {
                    toDoEmptyView.setVisibility(View.VISIBLE);
                    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                }

            }

            // Linear scan of the cached list; the first rabbit with this key wins.
            private String getRabbitId(String rabbitKey) {
                for (RabbitModel aRabbit: rabbits) {
                    if (aRabbit.getKey().equals(rabbitKey))
                        return aRabbit.getId();
                }
                return null;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("appp", databaseError.getDetails());
                toDoEmptyView.setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                Toast.makeText(AllRabbitsWeightActivity.this, "Error Please try again later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks only the weights from the last completed load; while a reload is in flight the list
     * is empty and this returns false.
     */
    boolean isRabbitWeightLogged(String key) {
        for (ObjectWeight aWeight:weights) {
            if (aWeight.getObjectKey().equals(key))
                return true;
        }
        return false;
    }

    public void addWeight(MenuItem item) {
        // Offers every cached rabbit, including those that already have logs.
        SimpleSearchDialogCompat dialogCompat = new SimpleSearchDialogCompat(AllRabbitsWeightActivity.this, "Search...", "Search rabbit...", null, rabbits, new SearchResultListener<RabbitModel>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, RabbitModel item, int position) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), AddBreederWeightActivity.class);
                intent.putExtra("rabbit",item);
                startActivity(intent);
            }
        });

        dialogCompat.show();
    }

}
