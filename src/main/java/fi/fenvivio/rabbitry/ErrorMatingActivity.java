/*
 * Shows the mating records stored under the signed-in user's error_mating node in Firebase
 * Realtime Database, one row per rabbit, with a search box and a tap that opens the history screen
 * for that rabbit. onCreate builds the views and binds the adapter to a single list instance,
 * mattings_data. onResume starts a one-minute repaint timer and calls loadEvents, which empties
 * that list and refills it from one database read. Rabbit ids and images come from a local list
 * read from Paper storage under "rabbits" and matched by key through getRabbit. onPause and onStop
 * remove the pending repaint so it does not fire while the screen is hidden.
 */
package fi.fenvivio.rabbitry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

import fi.fenvivio.rabbitry.Adapters.CustomErrorMatingAdapter;
import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.ErrorMating;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class ErrorMatingActivity extends AppCompatActivity {
    /**
     * The adapter receives this exact list in onCreate, and loadEvents changes it in place;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    List<ErrorMating> mattings_data;
    private DatabaseReference mDatabase;
    private CustomErrorMatingAdapter adapter;
    ListView list;
    /**
     * Read once in onCreate, so rabbits added elsewhere while this activity lives are not matched
     * until it is created again.
     */
    ArrayList<RabbitModel> rabbits;
    SearchView searchView;
    LinearLayout toDoEmptyView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * refresh runs on the main thread and may touch the adapter.
     */
    public Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Redraws the rows once a minute without a new database read.
     */
    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            // Reposting itself keeps the cycle going; only the removeCallbacks calls in onResume,
            // onPause and onStop stop it.
            handler.postDelayed(this, 60000); // 1 minute update
        }
    };

    /**
     * Linear scan of the cached rabbits that returns the first one whose key equals the given key,
     * or null. A null key matches nothing, and loadEvents turns a null result into "??" for the
     * id.
     */
    private RabbitModel getRabbit(String key) {
        for (RabbitModel rabbitModel : rabbits) {
            if (rabbitModel.getKey().equals(key)) {
                Log.d("tasks", rabbitModel.getId());
                return rabbitModel;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_mating);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.title_mating_problems);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toDoEmptyView = findViewById(R.id.toDoEmptyView);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Paper returns the supplied empty list when nothing is stored under "rabbits", so
        // getRabbit then finds no match and every id shows as "??".
        rabbits = (ArrayList<RabbitModel>) Paper.book().read("rabbits", new ArrayList<RabbitModel>());


        // Load Ads
        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());

        mattings_data = new ArrayList<>();
        list = findViewById(R.id.list);
        searchView = findViewById(R.id.search);
        adapter = new CustomErrorMatingAdapter(this, mattings_data);
        list.setAdapter(adapter);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search sends an empty query to the adapter's filter. Returning false
                // lets SearchView still run its own close handling.
                adapter.getFilter().filter("");
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("Search", s);
                // Filtering runs only on submit. onQueryTextChange returns false, so typing alone
                // does not change the list.
                adapter.getFilter().filter(s);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // go to mating log
                ErrorMating mSelectedErrorMating = adapter.getItem(position);
                Intent toMatingsHistory = new Intent(ErrorMatingActivity.this, ErrorMatingsHistoryActivity.class);
                // ErrorMating travels as an extra, and ErrorMatingsHistoryActivity reads it back
                // with getParcelableExtra under the same "error_mating" key.
                toMatingsHistory.putExtra("error_mating", mSelectedErrorMating);
                startActivity(toMatingsHistory);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removing first keeps repeated resumes from stacking a second timer.
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, 60000); // 1 minute update

        // Reloading on every resume makes deletions made on the history screen show up when the
        // user comes back.
        loadEvents();
    }

    public void loadEvents() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // Clears the list instance the adapter holds; a new list here would leave the adapter
        // showing the old one. The adapter is told at once, so no removed row stays on screen.
        mattings_data.removeAll(mattings_data);
        adapter.notifyDataSetChanged();

        String errorMatingPath = "users/" + FirebaseAuth.getInstance().getUid() + "/error_mating/";

        // A single-value read delivers the whole subtree once and does not keep listening for
        // later changes.
        mDatabase.child(errorMatingPath).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node is absent, the list stays empty and the empty view is shown below.
                if (dataSnapshot.exists()) {
                    ErrorMating mErrorMating;
                    // Rabbit Loop
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Get rabbit
                        RabbitModel mRabbit = getRabbit(postSnapshot.getKey());
                        // Each direct child is keyed by a rabbit key. An unknown rabbit gets id
                        // "??" and an empty image key.
                        mErrorMating = new ErrorMating(postSnapshot.getKey(),
                                mRabbit != null ? mRabbit.getId() : "??", mRabbit != null ? mRabbit.getImageKey(mRabbit.getFront_image()) : "");

                        // Matings  Loop
                        for (DataSnapshot matingsSnapshot : postSnapshot.getChildren()) {
                            // Each grandchild is one mating record. Its "key" child names the
                            // partner rabbit, which is resolved the same way as the owner.
                            RabbitModel mPartner = getRabbit(matingsSnapshot.child("key").getValue(String.class));

                            // A missing "no" becomes -1. The history screen prints the number only
                            // when it is above zero, so such records show the date alone.
                            mErrorMating.addMatingRecord(matingsSnapshot.getKey(), matingsSnapshot.child("key").getValue(String.class),
                                    (mPartner != null ? mPartner.getId() : "??"), matingsSnapshot.child("bred_time").getValue(Long.class),
                                    matingsSnapshot.child("no").exists() ? matingsSnapshot.child("no").getValue(Integer.class) : -1);
                        }
                        mattings_data.add(mErrorMating);
                    } // Loop End

                    adapter.notifyDataSetChanged();
                }

                // Runs on every successful read, including an absent node, so the empty view
                // always matches the list size.
                if (mattings_data.size() > 0) {
                    toDoEmptyView.setVisibility(View.GONE);
                } else {
                    toDoEmptyView.setVisibility(View.VISIBLE);
                }

                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the list stays empty, because loadEvents already cleared it,
                // so the empty view is shown with a toast.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                toDoEmptyView.setVisibility(View.VISIBLE);
                Toast.makeText(ErrorMatingActivity.this, "Error Try again later", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause also removes the timer, so it cannot fire while another activity covers this
        // one.
        handler.removeCallbacks(refresh);
    }
}
