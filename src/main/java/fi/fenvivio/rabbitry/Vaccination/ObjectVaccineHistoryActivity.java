/*
 * Shows the vaccination entries of one object, whose database path, key and id arrive as intent
 * extras, and reads them from Firebase on every resume with no local cache. loadMedications clears
 * the shared medications list, reads the node users/<uid>/<path>/<objectKey>, turns each child
 * into an ObjectVaccineModel and binds a new adapter. Tapping an entry opens
 * AddEditVaccineActivity with that entry and the edit flag.
 */
package fi.fenvivio.rabbitry.Vaccination;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ObjectVaccineHistoryActivity extends AppCompatActivity {

    private StickyListHeadersListView listView;
    LinearLayout toDoEmptyView;
    List<ObjectVaccineModel> medications;
    private AllBreederVaccinationAdapter adapter;
    ArrayList<RabbitModel> rabbits;
    private DatabaseReference mDatabase;
    /**
     * Taken from the extras in onCreate; path and objectKey form the read location, and all three
     * are copied into every loaded entry.
     */
    String path, objectKey, objectId;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication);
        listView = findViewById(R.id.task_listview);
        toDoEmptyView = findViewById(R.id.toDoEmptyView);
        medications = new ArrayList();
        path = getIntent().getExtras().getString("path", null);
        objectKey = getIntent().getExtras().getString("object_key", null);
        objectId = getIntent().getExtras().getString("object_id", null);

        // Without a path there is nothing to read, so the activity is finished.
        if (path == null) {
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.medication);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                final Intent intent = new Intent(getApplicationContext(), AddEditVaccineActivity.class);
                // The entry is taken from the loaded list at the clicked position, not from the
                // adapter.
                ObjectVaccineModel log = medications.get(position);
                intent.putExtra("log", log);
                intent.putExtra("edit", true);
                startActivity(intent);

            }
        });
        mDatabase = FirebaseDatabase.getInstance().getReference();
        LoadAds.loadSmartBannerAds((LinearLayout) findViewById(R.id.adsHolder), this, getApplicationContext());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the server each time the activity comes to the front.
        loadMedications();
    }


    private void loadMedications() {

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The list is cleared and the old adapter told, so nothing stale is shown while the load
        // runs.
        medications.removeAll(medications);
        if (adapter != null)
            adapter.notifyDataSetChanged();

        Map<String, ArrayList<ObjectVaccineModel>> med = new HashMap<>();


        // Each child of the object's node is one entry, keyed by its own database key.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/" + path + "/" + objectKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {


                    for (DataSnapshot ds : snapshot.getChildren()) {
                        ObjectVaccineModel logModel = new ObjectVaccineModel();
                        logModel.setKey(ds.getKey());
                        logModel.setObjectKey(objectKey);
                        logModel.setId(objectId);
                        logModel.setPath(path);
                        // Dates may be numbers or numeric strings: "500" is parsed to 500, and if
                        // neither read works the date stays unset.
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
                        // Entries keep the order in which the snapshot returns its children;
                        // unlike the all-rabbits list, they are not sorted.
                        medications.add(logModel);
                    }


                    // Only a non-empty result gets a new adapter; otherwise the empty view is
                    // shown.
                    if (medications.size() > 0) {

                        toDoEmptyView.setVisibility(View.GONE);

                        adapter = new AllBreederVaccinationAdapter(ObjectVaccineHistoryActivity.this, medications);
                        listView.setAdapter(adapter);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                    } else {

                        toDoEmptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

                    }

                } else {

                    // No node exists for this object, so the empty view is shown.
                    toDoEmptyView.setVisibility(View.VISIBLE);

                    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On failure the error is logged and the cleared list stays empty.
                Log.d("appp", error.getDetails());
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }
        });
    }

}
