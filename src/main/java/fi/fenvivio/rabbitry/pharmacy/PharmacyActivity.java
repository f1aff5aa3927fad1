/*
 * Lists the signed-in user's medicines from the database, grouped under sticky expiry-date
 * headers. The list reloads on every onResume, so changes made in AddEditPharmacyActivity appear
 * on return, and it can also be reloaded from the menu. Tapping an item opens it for editing. When
 * the activity is started with the "choose_med" flag, a tap instead hands the item's method, notes
 * and name back to the caller and closes. Deletion starts from the adapter's per-row button, which
 * calls done with the row position; done deletes the database node first and removes the local row
 * only after that succeeds.
 */
package fi.fenvivio.rabbitry.pharmacy;

import android.app.AlertDialog;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PharmacyActivity extends AppCompatActivity {
    private static final int DAILY_REMINDER_REQUEST_CODE = 11;
    /**
     * Shared with the adapter: the same list object is passed in, so removing or adding here
     * changes what the list shows once the adapter is notified.
     */
    ArrayList<PharmacyModel> pharmacy;
    /**
     * Set from the "choose_med" extra; it switches item taps from editing to returning a
     * selection.
     */
    boolean choose_Med = false;


    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private PharmacyCustomAdapter adapter;
    private StickyListHeadersListView listView;
    LinearLayout pharmacyEmptyView;

    private DatabaseReference mDatabase;
    String expanseDate_str = "";


    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy);
        listView = findViewById(R.id.list);
        pharmacyEmptyView = findViewById(R.id.pharmacyEmptyView);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        choose_Med = getIntent().getBooleanExtra("choose_med", false);
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.pharmacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Created once here and afterwards only cleared and refilled, never replaced.
        pharmacy = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In choose mode the result carries the chosen medicine's method, notes and name
                // as extras, with RESULT_CANCELED as the result code, and the screen closes.
                if (choose_Med) {
                    Intent result = new Intent();
                    result.putExtra("method", pharmacy.get(position).getMethod());
                    result.putExtra("notes", pharmacy.get(position).getNotes());
                    result.putExtra("name", pharmacy.get(position).getName());
                    setResult(RESULT_CANCELED, result);
                    finish();
                } else {
                    // The whole model is parcelled, key included, so the editor saves back to the
                    // same node.
                    Intent intent = new Intent(PharmacyActivity.this, AddEditPharmacyActivity.class);
                    intent.putExtra("entry", pharmacy.get(position));
                    intent.putExtra("edit", true);
                    startActivity(intent);
                }
            }
        });

        LoadAds.loadSmartBannerAds((LinearLayout) findViewById(R.id.adsHolder), PharmacyActivity.this, getApplicationContext());


    }

    /**
     * Asks for confirmation, then deletes the entry at pos by writing null to its node in a
     * multi-path update. pos is the row index captured when the row was bound, and it must still
     * match the list at the moment the user confirms.
     */
    void done(final int pos) {
        new AlertDialog.Builder(PharmacyActivity.this, R.style.TimePickerTheme)
                .setTitle("Delete?")
                .setMessage("Once you click complete button this medicine will be deleted from the pharmacy list.")
                .setIcon(R.drawable.ic_done_black_24dp)
                .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        Map<String, Object> m = new HashMap<>();

                        m.put("users/" + FirebaseAuth.getInstance().getUid() + "/pharmacy/" + pharmacy.get(pos).getKey(), null);

                        FirebaseDatabase.getInstance().getReference().updateChildren(m).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getApplicationContext(), "error " + e.getMessage(), Toast.LENGTH_LONG).show();

                                dialog.dismiss();
                            }
                        })
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mFirebaseAnalytics.logEvent("task_deleted", null);

                                        // The local row is removed only after the database delete
                                        // succeeds, so a failed delete leaves the list unchanged
                                        // and shows the error instead.
                                        pharmacy.remove(pos);
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();

                                    }
                                });

                    }

                })
                .setNegativeButton(android.R.string.no, null).show();

    }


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
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after returning from adding or
        // editing an entry.
        loadTasks(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_tasks_menu, menu);
        return true;
    }


    /**
     * Reloads the user's medicines with a one-time read. The MenuItem parameter lets the menu call
     * this directly; onResume passes null, and the method never reads it.
     */
    public void loadTasks(MenuItem item) {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        // Removing the list from itself empties it before the new snapshot is added, so repeated
        // loads don't duplicate entries. The adapter holds this same list, so it is told.
        pharmacy.removeAll(pharmacy);
        if (adapter != null)
            adapter.notifyDataSetChanged();

        final Map<String, Object> postValues = new HashMap<>();
        // A single-value listener reads the current data once and then detaches, so each call
        // issues a fresh read instead of keeping a live subscription.
        mDatabase
                .child("users/" + FirebaseAuth.getInstance().getUid() + "/pharmacy/")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        PharmacyModel pharmacyModel;
                        if (dataSnapshot.exists()) {

                            for (final DataSnapshot child : dataSnapshot.getChildren()) {
                                // Each child becomes one model, with its node name as the key. The
                                // constructor takes expiry_date and method as primitives, so every
                                // stored child needs both values present.
                                pharmacyModel = new PharmacyModel(child.child("name").getValue(String.class), child.child("notes").getValue(String.class), child.child("expiry_date").getValue(Long.class), child.getKey(), child.child("method").getValue(Integer.class));
                                pharmacy.add(pharmacyModel);



                            }
                            // The list is sorted by expiry date before a new adapter is attached.
                            // The sticky headers group neighbouring rows, so entries that expire
                            // on the same day must sit next to each other.
                            if (pharmacy.size() > 0) {
                                pharmacyEmptyView.setVisibility(View.GONE);
                                Collections.sort(pharmacy);

                                adapter = new PharmacyCustomAdapter(pharmacy, PharmacyActivity.this);
                                listView.setAdapter(adapter);
                                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                            } else {
                                // Reached when the node exists but yields no children; the empty
                                // view is shown just as for a missing node.
                                pharmacyEmptyView.setVisibility(View.VISIBLE);
                                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            pharmacyEmptyView.setVisibility(View.VISIBLE);
                            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        }
                    }


                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // On a failed read only the spinner is hidden. The list stays cleared, and
                        // the empty view keeps its previous visibility.
                        Log.d("appp", databaseError.getDetails());
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    }


                });


    }

    /**
     * Opens the editor with "edit" set to false and no entry, so it starts from a blank model and
     * pushes a new key on save.
     */
    public void addEdit(MenuItem item) {
        startActivity(new Intent(PharmacyActivity.this, AddEditPharmacyActivity.class).putExtra("edit", false));
    }


}
