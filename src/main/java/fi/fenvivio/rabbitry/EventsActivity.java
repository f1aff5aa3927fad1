/*
 * Lists up to the 100 most recent events of one type, named by the "type" intent extra, from
 * users/uid/events/type in Firebase Realtime Database, with a search box and tap-to-delete.
 * onCreate wires the views and binds the adapter to the list data. onResume starts a one-minute
 * repaint timer and calls loadEvents, which refills data in place after one read ordered by time.
 * Rabbit ids and images are resolved through getRabbit against the rabbits cached in Paper
 * storage. A confirmed delete removes the database node first, then removeItemFromEvents drops the
 * matching row by key.
 */
package fi.fenvivio.rabbitry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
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

import fi.fenvivio.rabbitry.Adapters.CustomEventsAdapter;
import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.RabbitEvents;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventsActivity extends AppCompatActivity {

    public static final String titles[] = {"GOOGLE", "FACEBBOK", "TWITTER"};
    public static final String subtitle[] = {"google is large company", "Facebook is a socialsite networking", "Twitter is indian company"};
    /**
     * The adapter is bound to this list instance; loadEvents and removeItemFromEvents only change
     * it in place.
     */
    List<RabbitEvents> data;
    /**
     * Used as the screen title and as a path segment for both reading and deleting. onCreate calls
     * toUpperCase on it, so the "type" extra must be present.
     */
    private String event_type;
    private DatabaseReference mDatabase;
    private CustomEventsAdapter adapter;
    ListView list;
    ArrayList<RabbitModel> rabbits;
    SearchView searchView;
    LinearLayout toDoEmptyView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built on the main thread during construction, so refresh runs there and may call the
     * adapter.
     */
    public Handler handler = new Handler();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toDoEmptyView = findViewById(R.id.toDoEmptyView);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        event_type = (String) getIntent().getSerializableExtra("type");

        setTitle(event_type.toUpperCase());


        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());
        // Paper returns the given empty list when nothing is stored, and then every event shows
        // without a rabbit id or image.
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());


        data = new ArrayList<>();
        list = findViewById(R.id.list);
        searchView = findViewById(R.id.search);
        adapter = new CustomEventsAdapter(this, data);
        list.setAdapter(adapter);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search sends an empty query to the adapter's filter. Returning false
                // leaves SearchView's own close handling in place.
                adapter.getFilter().filter("");
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("Search", s);
                // Filtering happens only on submit; onQueryTextChange returns false and does
                // nothing with the typed text.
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
                // custom dialog
                final RabbitEvents mSelectedEvent = adapter.getItem(position);
                final AlertDialog.Builder alert = new AlertDialog.Builder(EventsActivity.this, R.style.TimePickerTheme);

                alert.setTitle("Delete Log?")
                        .setMessage("Delete " + mSelectedEvent.getEventType() + " for " + mSelectedEvent.getRabbit_key() + " on " + mSelectedEvent.getTimePretty() + "?")
                        .setIcon(R.drawable.ic_done_black_24dp)
                        .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Deletes only this event's node:
                                // users/uid/events/eventType/eventKey.
                                FirebaseDatabase.getInstance()
                                        .getReference("users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event_type + "/" + mSelectedEvent.getKey())
                                        .removeValue(new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                // A failed delete keeps the row and tells the user.
                                                if (databaseError != null) {
                                                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                                                    dialog.dismiss();
                                                    return;
                                                }
                                                // Removing by key rather than by position still
                                                // finds the right row if the list was reloaded or
                                                // filtered while the dialog was open.
                                                removeItemFromEvents(mSelectedEvent.getKey());
                                                dialog.dismiss();
                                            }
                                        });

                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

    }

    /**
     * Drops the first row whose key matches, then tells the adapter. Returning right after remove
     * is needed: going on with the for-each after changing the list would throw
     * ConcurrentModificationException. With no match, nothing changes.
     */
    private void removeItemFromEvents(String eventKey) {
        for (RabbitEvents events : data) {
            if (events.getKey().equals(eventKey)) {
                data.remove(events);
                adapter.notifyDataSetChanged();
                return;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.removeCallbacks(refresh);
        // MINUTE_IN_MILLIS is 60000 ms. The callback is removed first so repeated resumes keep a
        // single timer.
        handler.postDelayed(refresh, DateUtils.MINUTE_IN_MILLIS);
        loadEvents();
    }

    /**
     * Linear scan returning the first cached rabbit whose key equals the given key, or null. A
     * null key, as for an event without rabbit_key, matches nothing.
     */
    private RabbitModel getRabbit(String key) {
        for (RabbitModel rabbit : rabbits) {
            if (rabbit.getKey().equals(key)) {
                Log.d("tasks", rabbit.getId());
                return rabbit;
            }
        }
        return null;
    }

    public void loadEvents() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        String eventsPath = "users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event_type + "/";
        // orderByChild("time") with limitToLast(100) makes the server return the 100 children with
        // the largest time. For example, with 150 stored events the 50 oldest are not shown.
        mDatabase.child(eventsPath).orderByChild("time").limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clears the list instance the adapter holds; assigning a new list would leave the
                // adapter showing the old one. Cleared when each answer is in, so two reads in
                // flight (two quick resumes) do not both add to the list.
                data.removeAll(data);
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                        // Get rabbit
                        try {
                            // An event whose rabbit is not in the local cache still loads; its id
                            // and image are null here, not "??" as on the error-mating screen.
                            RabbitModel mRabbit = getRabbit(postSnapshot.child("rabbit_key").getValue(String.class));

                            // Missing fields get fixed fallbacks: time -1, type -1, to 0 and no 0.
                            RabbitEvents mEvent = new RabbitEvents(
                                    postSnapshot.getKey(),
                                    postSnapshot.child("time").getValue(Long.class) == null ? -1L : postSnapshot.child("time").getValue(Long.class),
                                    mRabbit != null ? mRabbit.getId() : null,
                                    postSnapshot.child("type").getValue(Integer.class) == null ? -1 : postSnapshot.child("type").getValue(Integer.class),
                                    mRabbit != null ? mRabbit.getImageKey(mRabbit.getFront_image()) : null,
                                    postSnapshot.child("to").getValue(Integer.class) == null ? 0 : postSnapshot.child("to").getValue(Integer.class),
                                    postSnapshot.child("no").getValue(Integer.class) == null ? 0 : postSnapshot.child("no").getValue(Integer.class)
                            );
                            data.add(mEvent);
                        } catch (Exception ex) {
                            // A child whose values cannot be converted, such as a text value where
                            // a number is read, throws inside getValue. That child is logged and
                            // skipped, and the remaining events still load.
                            ex.printStackTrace();
                        }


                    } // Loop End

                    // The result is sorted by the events' own natural order, so the displayed
                    // order is set by RabbitEvents and not by the query order.
                    Collections.sort(data);
                    adapter.notifyDataSetChanged();
                }

                // Runs after every successful read, even one where the node is absent, so the
                // empty view always follows the list size.
                if (data.size() > 0) {
                    toDoEmptyView.setVisibility(View.GONE);
                } else {
                    toDoEmptyView.setVisibility(View.VISIBLE);
                }

                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only the spinner is hidden; the list keeps what it held.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });

    }

    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Redraws the rows every minute without reading the database again; the repost keeps
            // it repeating until a removeCallbacks call.
            adapter.notifyDataSetChanged();
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is stopped while the activity is paused, and onResume starts it again.
        handler.removeCallbacks(refresh);
    }
}
