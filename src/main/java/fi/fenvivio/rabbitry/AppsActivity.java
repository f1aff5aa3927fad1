/*
 * Shows a list of apps loaded once from the /apps/android/ database node, with a banner ad. titles
 * and links are filled in parallel from each child's title and link, so a clicked row's position
 * picks the matching link. The progress bar is hidden when the read ends, whether it succeeds or
 * is cancelled.
 */
package fi.fenvivio.rabbitry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import fi.fenvivio.rabbitry.Ads.LoadAds;

import java.util.ArrayList;

/**
 * Lists the apps read from /apps/android/ ({title, link}) and opens the link of the one clicked.
 */
public class AppsActivity extends AppCompatActivity {
    /**
     * Index i in titles and index i in links belong to the same app; the two lists are always
     * cleared and refilled together.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> links = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ListView list = findViewById(R.id.apps_list);
        // The adapter wraps titles itself, so refilling titles and calling notifyDataSetChanged
        // updates the list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position)))));

        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());

        // A single-value read: server changes made while the screen is open are not picked up.
        FirebaseDatabase.getInstance().getReference().child("/apps/android/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                titles.clear();
                links.clear();
                for (DataSnapshot app : dataSnapshot.getChildren()) {
                    // A missing title or link adds null, which keeps both lists the same length
                    // and the positions aligned.
                    titles.add(app.child("title").getValue(String.class));
                    links.add(app.child("link").getValue(String.class));
                }
                adapter.notifyDataSetChanged();
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure the lists stay empty and only the progress bar is removed.
                Helper.Log(databaseError.getDetails());
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }
}
