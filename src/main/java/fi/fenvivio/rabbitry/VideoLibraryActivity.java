/*
 * Lists the videos stored under videos/android in the Realtime Database and opens a tapped one in
 * the YouTube app, or in the browser when no app handles the vnd.youtube link. onCreate sets up
 * the views and takes the bucks and does maps from the launching Intent. Each onResume builds a
 * new YoutubeAdapter over videos_data_list and calls refreshPosts, whose one-time read hands the
 * snapshot to loadDatatoList to refill the list and set the title.
 */
package fi.fenvivio.rabbitry;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Adapters.YoutubeAdapter;
import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.models.YoutubeModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class VideoLibraryActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    private String post_date;

    /**
     * Shared by the adapter and the click listener, so a row position indexes this list directly;
     * created in onCreate before onResume first uses it.
     */
    LinkedList<YoutubeModel> videos_data_list;
    ListView videos_list;
    private YoutubeAdapter adapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    HashMap<String, String> bucks = new HashMap<String, String>();
    HashMap<String, String> does = new HashMap<String, String>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh adapter on each resume, still over the same list object that loadDatatoList
        // refills in place.
        adapter = new YoutubeAdapter(this,videos_data_list);
        videos_list.setAdapter(adapter);

        videos_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mFirebaseAnalytics.logEvent("android_video_clicked", null);
                String videoId = videos_data_list.get(position).getId();
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                // The app intent is tried first; if no activity handles vnd.youtube, startActivity
                // throws ActivityNotFoundException and the web watch page opens instead.
                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(webIntent);
                }
            }
        });

        refreshPosts();
    }

    private void loadDatatoList(DataSnapshot dataSnapshot, String param) {
        try {
            // Reloaded on every resume, so drop the previous entries first
            videos_data_list.clear();
            if (dataSnapshot.exists()) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Log.d("firebase", data.toString());
                    // Missing title, timestamp or id children give null fields in the model.
                    YoutubeModel video = new YoutubeModel(data.child("title").getValue(String.class), data.child("timestamp").getValue(String.class), data.child("id").getValue(String.class));
                    // addFirst reverses the snapshot order: children arrive sorted by key, so keys
                    // a, b, c are listed as c, b, a.
                    videos_data_list.addFirst(video);
                }
            }

            adapter.notifyDataSetChanged();
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            // The title is the plural count, for example 5 videos; an empty or missing node still
            // gives a title for 0.
            setTitle(getResources().getQuantityString(R.plurals.videos,videos_data_list.size() , videos_data_list.size()));
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
                    .setTitle("Error:Please send screenshot to info@app.example")
                    .setMessage(e.getMessage() + "\n" + e.getLocalizedMessage())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(android.R.string.no, null).show();
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        }
    }

    private void refreshPosts() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        String format = "ddMMyyyy";
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        cal.add(Calendar.DATE, 0);

        Date resultdate = cal.getTime();
        post_date = sdf.format(resultdate);
        // A one-time read of the whole node, not a live listener, so new videos appear only on the
        // next resume.
        mDatabase.child("/videos/"+"android/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("firebase",dataSnapshot.toString());
                loadDatatoList(dataSnapshot, "start");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only stops the progress bar; the list keeps its current
                // entries.
                Log.d("appp",databaseError.getDetails());
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        videos_data_list = new LinkedList<YoutubeModel>();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        videos_list = findViewById(R.id.videos_list);

        // Both maps are replaced by the Intent's extras and become null when the launching Intent
        // does not carry them.
        bucks = (HashMap) getIntent().getSerializableExtra("bucks");
        does = (HashMap) getIntent().getSerializableExtra("does");

        LinearLayout adsHolder = findViewById(R.id.adsHolder);
        LoadAds.loadSmartBannerAds(adsHolder,this,getApplicationContext());
    }

    public void subscribe(View view) {
    }
}
