/*
 * Shows breeding events from locally cached data. onCreate reads the cached rabbit list and sets
 * up preferences, and creates an empty log list; each onResume refills that list from the "logs"
 * cache and loads a banner ad. If the cache cannot be read, it is deleted and its last-update time
 * set to 0.
 */
package fi.fenvivio.rabbitry.Dashboard;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.DoeLog;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

public class BreedingLogsEvents extends AppCompatActivity {
    /**
     * Read once in onCreate from the Paper cache; the lookups below search it in order.
     */
    ArrayList<RabbitModel> rabbits;
    private HashMap<String, String> filter_rabbits_list=new HashMap<>();
    private ArrayList<DoeLog> logs;
    ProgressBar progressBar;


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Empties the existing list in place and refills it, so any holder of this list sees
            // the new logs; relies on onCreate having created it first.
            logs.removeAll(logs);
            logs.addAll(Paper.book().read("logs", new ArrayList<DoeLog>()));
        } catch (Exception e){
            // Stored logs could not be read: drop them and force a refresh
            Paper.book().delete("logs");
            Prefs.putLong("logs_last_updated", 0);
            // Here logs becomes a new list read after the delete, not the refilled old one.
            logs = Paper.book().read("logs", new ArrayList<DoeLog>());
        }


        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Linear search by id; returns null when no rabbit matches.
     */
    private RabbitModel getRabbitById(String id) {
        for (RabbitModel rabbitModel : rabbits) {
            if (rabbitModel.getId().equals(id))
                return rabbitModel;
        }

        return null;
    }


    private RabbitModel getRabbitByKey(String key) {
        for (RabbitModel rabbitModel : rabbits) {
            if (rabbitModel.getKey().equals(key))
                return rabbitModel;
        }

        // Unlike getRabbitById, a missing key gives an empty RabbitModel rather than null.
        return new RabbitModel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breeding_events);
        Toolbar toolbar  =  findViewById (R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.breeding);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());

        Prefs.Builder preferences=new Prefs.Builder();
        preferences.setContext(this).setMode(ContextWrapper.MODE_PRIVATE).setPrefsName(getPackageName()).setUseDefaultSharedPreference(true).build();

        logs = new ArrayList<>();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
