/*
 * Lists every show entry of the signed-in user from Firebase Realtime Database and opens
 * AddEditShowsActivity to add or edit one. onCreate sets up the views, the item click handler and
 * the banner. The data is read in onResume, so the list is fetched again each time the screen
 * comes back into view, including after returning from the editor. Each read is a single value
 * event over users/<uid>/shows/, whose children are grouped one level by rabbit key. The shows are
 * flattened into one list, sorted, and shown through a new adapter, with the empty view and
 * progress bar set on every outcome.
 */
package fi.fenvivio.rabbitry;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.models.Show;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowsActivity extends AppCompatActivity {
    private DatabaseReference mDatabase;

    private ListView listView;
    /**
     * Null until the first read that finds shows; each such read replaces it with a new adapter
     * over the same shows list.
     */
    private ArrayAdapter adapter;

    /**
     * Shared by the loader, the adapters and the click handler; list view positions are indexes
     * into this list, so it is only changed in place and never replaced.
     */
    List<Show> shows;
    /**
     * Shown instead of the list when the read finds no shows node, or no shows inside it.
     */
    LinearLayout toDoEmptyView;
    FirebaseAnalytics mFirebaseAnalytics;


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
        getMenuInflater().inflate(R.menu.add_shows_menu, menu);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shows);

        listView = findViewById(R.id.task_listview);
        toDoEmptyView = findViewById(R.id.toDoEmptyView);
        shows = new ArrayList<>();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        setTitle(R.string.shows);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Open the selected show for editing
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), AddEditShowsActivity.class);
                mFirebaseAnalytics.logEvent("shows_click_listitem", null);
                // The show goes as an extra, and the "edit" flag sets this apart from the add path
                // in addEditShow, which sends neither extra.
                intent.putExtra("show", shows.get(position));
                intent.putExtra("edit", true);
                startActivity(intent);
            }
        });

        //Firebase

        mDatabase = FirebaseDatabase.getInstance().getReference();
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        LinearLayout adsHolder = findViewById(R.id.adsHolder);
        LoadAds.loadSmartBannerAds(adsHolder, ShowsActivity.this, getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is also the first load.
        loadShows();
    }

    private void loadShows() {
        // The progress bar stays visible until the callback; every branch of onDataChange and
        // onCancelled hides it again.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        if (adapter != null) {
            // Detaches the old adapter because its backing list is emptied when the new data
            // arrives. The list stays blank until then.
            listView.setAdapter(null);
        }
        // A single read rather than a lasting listener, so later database changes are only seen on
        // the next resume.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/shows/").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared in place when each answer is in, and the adapter told. Without
                        // this, each resume would append duplicate shows, and two reads in flight
                        // (two quick resumes) would both add to the list.
                        shows.removeAll(shows);
                        if (adapter != null) adapter.notifyDataSetChanged();
                        if (dataSnapshot.exists()) {
                            // The outer loop walks one child per rabbit key and the inner loop one
                            // child per show. Example: shows/rA/s1, shows/rA/s2 and shows/rB/s3
                            // give three Show objects, two with rabbit_key rA and one with rB.
                            for (DataSnapshot rabbitSnapshot : dataSnapshot.getChildren()) {
                                for (DataSnapshot showSnapshot : rabbitSnapshot.getChildren()) {
                                    Show show = new Show();

                                    // The show key and the rabbit key come from snapshot keys and
                                    // the rest from named child fields; getValue yields null for a
                                    // missing field.
                                    show.setKey(showSnapshot.getKey());
                                    show.setRabbit_key(rabbitSnapshot.getKey());
                                    show.setRabbit_id(showSnapshot.child("rabbit_id").getValue(String.class));
                                    show.setDate(showSnapshot.child("date").getValue(Long.class));
                                    show.setLocation(showSnapshot.child("location").getValue(String.class));
                                    show.setShow_name(showSnapshot.child("show_name").getValue(String.class));
                                    show.setShow_placing(showSnapshot.child("show_placing").getValue(String.class));
                                    show.setClasses_entered(showSnapshot.child("classes_entered").getValue(String.class));
                                    show.setNo_in_class(showSnapshot.child("no_in_class").getValue(String.class));
                                    shows.add(show);

                                }
                            }


                            if (shows.size() > 0) {
                                toDoEmptyView.setVisibility(View.GONE);

                                // Sorted before the adapter is built, in Show's natural order, so
                                // both row positions and click positions refer to the sorted list.
                                Collections.sort(shows);
                                // custom adapter with styled fonts and colors for name and date
                                adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_2, android.R.id.text1, shows) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        TextView text1 = view.findViewById(android.R.id.text1);
                                        TextView text2 = view.findViewById(android.R.id.text2);
                                        text1.setTextSize(20);
                                        text2.setTextSize(18);
                                        text1.setText(shows.get(position).getRabbit_id());
                                        text2.setText(shows.get(position).getDateStr());
                                        text1.setTypeface(ResourcesCompat.getFont(getContext(), R.font.josefin_sans_semibold));
                                        text1.setTextColor(getResources().getColor(R.color.primary_dark));

                                        text2.setTypeface(ResourcesCompat.getFont(getContext(), R.font.josefin_sans));
                                        text2.setTextColor(getResources().getColor(R.color.primary));
                                        return view;
                                    }
                                };
                                listView.setAdapter(adapter);
                                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                            } else {
                                // Reached when the node exists but no rabbit child holds any show;
                                // an adapter detached earlier stays detached, so the list is
                                // blank.
                                toDoEmptyView.setVisibility(View.VISIBLE);
                                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                            }


                        } else {
                            toDoEmptyView.setVisibility(View.VISIBLE);
                            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Logged, the progress bar stopped and the user told.
                        Log.d("appp", databaseError.getDetails());
                        // The empty view is left as it was, and a list detached at the start of
                        // the load stays blank.
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();

                    }
                });

    }

    public void addEditShow(MenuItem item) {
        // Add path: no show and no edit flag, unlike the item click.
        Intent intent = new Intent(getApplicationContext(), AddEditShowsActivity.class);
        mFirebaseAnalytics.logEvent("shows_click_add", null);
        startActivity(intent);
    }
}
