/*
 * Lists the signed-in user's generated pedigrees and lets the user create them, open them, copy
 * their links and delete them in Firebase Realtime Database. Each user keeps an index under
 * users/<uid>/pedigree, keyed by rabbit key, that holds the shared record's key and a timestamp.
 * The printable tree itself lives under pedigree/<key>. onCreate connects the list view to an
 * adapter over the pedigrees list and loads the index, while onResume refreshes the rabbits list
 * from the Paper cache for the search dialog, the tree builder and the name lookup to read.
 * Generating walks the chosen rabbit's ancestors into nested JSON, measures its depth, writes both
 * nodes in one update and then reloads.
 */
package fi.fenvivio.rabbitry.pedigree;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.PedigreeObject;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedigreeListActivity extends AppCompatActivity {
    private CustomPedigreeAdapter adapter;
    private DatabaseReference mDatabase;
    String selectedRabbitKey = null;
    private ListView listView;
    /**
     * Shared with the adapter as its backing list; loadData empties and refills it in place so the
     * adapter's reference stays valid.
     */
    List<PedigreeObject> pedigrees;
    /**
     * Cached rabbits read in onResume; the search dialog, getRabbitId and the key map in
     * generatePedigree all read from this list.
     */
    ArrayList<RabbitModel> rabbits;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Removes the rabbit's index entry and the shared record as two separate writes. Only removing
     * the index triggers the analytics event and the reload, and only a failed shared removal is
     * reported with a toast.
     */
    public void delete(String key, String rabbitKey) {
        Log.d("pedigree", key + "==" + rabbitKey);
        FirebaseDatabase.getInstance().getReference().child("users/" + FirebaseAuth.getInstance().getUid() + "/" + "pedigree" + "/" + rabbitKey).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mFirebaseAnalytics.logEvent("pedigree_deleted",null);
                loadData();
            }
        });
        FirebaseDatabase.getInstance().getReference().child("/pedigree/" + key).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("pedigree", e.getLocalizedMessage());
                Toast.makeText(PedigreeListActivity.this, e.getLocalizedMessage() + "Error Please try later or contact info@pedigree-service.example", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void open(String key) {
        try {
            // The pedigree key is the only parameter of the web link, which is the same link that
            // copy puts on the clipboard.
            Uri webpage = Uri.parse("https://app.pedigree-service.example/pedigree?id=" + key);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            mFirebaseAnalytics.logEvent("pedigree_open",null);
            startActivity(myIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to print, please contact us at info@pedigree-service.example", Toast.LENGTH_LONG).show();

        }
    }

    public void copy(String key) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is only the clip's label; the clipboard text is the full link.
        ClipData clip = ClipData.newPlainText("Copied!", "https://app.pedigree-service.example/pedigree?id=" + key);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Link Copied!", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pedigree, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back, so this screen simply closes.
        onBackPressed();
        return true;
    }


    /**
     * Counts the nodes along the longest sire or dam path, so null gives 0 and a rabbit with no
     * listed parents gives 1. Example: a root whose single parent has no parents returns max(1, 0)
     * + 1 = 2.
     */
    int maxDepth(JSONObject root) {
        if (root == null)
            return 0;
        else {
            int sire = 0, dam = 0;
            // Parent nodes made from an ear tag alone have no parents array, so getJSONArray
            // throws here; the catch leaves both sides at 0 and the node counts as depth 1.
            try {
                JSONArray parents = root.getJSONArray("parents");
                // A lone parent is always read from index 0, and that may be the dam when the sire
                // is absent; the depth does not depend on which side it is.
                if (parents.length() == 2) {
                    sire = maxDepth(root.getJSONArray("parents").getJSONObject(0));
                    dam = maxDepth(root.getJSONArray("parents").getJSONObject(1));
                } else if (parents.length() == 1) {
                    sire = maxDepth(root.getJSONArray("parents").getJSONObject(0));
                    dam = maxDepth(null);
                } else {
                    sire = maxDepth(null);
                    dam = maxDepth(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (sire > dam)
                return (sire + 1);
            else
                return (dam + 1);
        }
    }

    public void generatePedigree(MenuItem item) {
        // Maps rabbit key to rabbit so printparents can follow sire and dam keys without scanning
        // the list.
        HashMap<String, RabbitModel> rabbitsArray = new HashMap<>();
        for (RabbitModel rabbitModel : rabbits) {
            rabbitsArray.put(rabbitModel.getKey(), rabbitModel);
        }
        new SimpleSearchDialogCompat<>(PedigreeListActivity.this, "Search...",
                "Search rabbit...", null, rabbits,
                new SearchResultListener<RabbitModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog,
                                           RabbitModel item, int position) {
                        // Without a subscription a premium prompt is shown and the search dialog
                        // stays open.
                        if (Helper.getSubscription() == null) {
                            Helper.showPremiumAlertDialog(PedigreeListActivity.this, getResources().getString(R.string.dialog_pre_title), getResources().getString(R.string.dialog_pre_message));
                            return;
                        }
                        try {
                            // Reusing this rabbit's existing key overwrites the same shared
                            // record, so a copied link keeps working after regenerating. Only keys
                            // already loaded into pedigrees can be found.
                            String key = getPedigreeKey(item.getKey());
                            if (key == null)
                                key = mDatabase.child("pedigree/").push().getKey();
                            // The tree is null when the rabbit is missing from the map or the
                            // generations setting is below 1; toString below then throws, and the
                            // outer catch shows the toast.
                            JSONObject mJSON = printparents(item.getKey(), rabbitsArray, 0);
                            HashMap<String, Object> childUpdates = new HashMap<>();
                            int maxDepth = maxDepth(mJSON);
                            HashMap<String, Object> printables = new HashMap<>();
                            printables.put("tree", mJSON.toString());
                            printables.put("name", item.getId());
                            // Depths 1 to 4 are stored as they are, 0 becomes 2, and 5 or more
                            // gets 2 added, so a depth of 5 is stored as 7.
                            if (maxDepth == 0)
                                printables.put("height", 2);
                            else if (maxDepth >= 1 && maxDepth <= 4)
                                printables.put("height", maxDepth);
                            else if (maxDepth >= 5)
                                printables.put("height", maxDepth + 2);
                            printables.put("uid", FirebaseAuth.getInstance().getUid());
                            printables.put("rabbitry", Helper.getBusinessInfo());
                            // The user's index entry stores only the shared key and the creation
                            // time; the rabbit key is its path name.
                            HashMap<String, Object> eachChildUpdate = new HashMap<>();
                            eachChildUpdate.put("time", new Date().getTime());
                            eachChildUpdate.put("key", key);
                            childUpdates.put("/" + "pedigree" + "/" + key, printables);
                            childUpdates.put("/" + "users/" + FirebaseAuth.getInstance().getUid() + "/" + "pedigree" + "/" + item.getKey(), eachChildUpdate);
                            // Both paths go into one updateChildren call, which Firebase applies
                            // atomically, so the index entry and the shared record are written
                            // together.
                            FirebaseDatabase.getInstance().getReference()
                                    .updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    dialog.dismiss();
                                    mFirebaseAnalytics.logEvent("pedigree_added",null);
                                    loadData();
                                }
                            })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            dialog.dismiss();
                                            e.printStackTrace();
                                            Toast.makeText(PedigreeListActivity.this, "Error Please try later or contact info@pedigree-service.example", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } catch (Exception e) {
                            dialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(PedigreeListActivity.this, "Unable to print, please contact us at info@pedigree-service.example", Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
    }

    private String getPedigreeKey(String rabbitKey) {
        // Linear search that returns the shared key of the first index entry for this rabbit. It
        // returns null when there is none, including when loadData has not yet filled the list.
        for (PedigreeObject pedigree : pedigrees) {
            if (pedigree.getRabbitKey().equals(rabbitKey))
                return pedigree.getKey();
        }
        return null;
    }

    // Builds the ancestor tree recursively, stopping at the configured number of generations.
    public JSONObject printparents(String key, HashMap<String, RabbitModel> records, int level) throws Exception {
        // The level is raised before the check. With the default of 4 generations, the root is
        // level 1, its parents 2, its grandparents 3 and their parents 4, and level 5 returns
        // null. That gives four generations; a setting of 1 gives the root alone.
        level++;
        if (records.get(key) == null || level > Prefs.getInt("generations", 4)) return null;

        JSONObject printable = new JSONObject();
        JSONArray parents = new JSONArray();
        printable.put("name", records.get(key).getId());
        printable.put("color", records.get(key).getColor());
        printable.put("breed_text", records.get(key).getBreed_text());
        printable.put("breed", records.get(key).getBreed_str());
        printable.put("dob", records.get(key).getDobPrint());
        printable.put("weight", Helper.getWeightFormatted(Helper.getWeightPlain(records.get(key).getWeight())));
        // Gender 0 marks the node Sire; any other value marks it Dam.
        printable.put("type", records.get(key).getGender() == 0 ? "Sire" : "Dam");
        // When no sire key is stored but an ear tag is, a leaf with just type and name is added.
        // Otherwise the sire is followed recursively; a null key finds no record in the HashMap,
        // so nothing is added.
        if (records.get(key).getSire_key() == null && !records.get(key).getSire_ear().isEmpty())
            parents.put(new JSONObject().put("type", "Sire").put("name", records.get(key).getSire_ear()));
        else {
            JSONObject mJSON = printparents(records.get(key).getSire_key(), records, level);
            if (mJSON != null)
                parents.put(mJSON);
        }
        // The dam is handled the same way and added after the sire, so when both exist the sire is
        // at index 0 and the dam at index 1.
        if (records.get(key).getDam_key() == null && !records.get(key).getDam_ear().isEmpty())
            parents.put(new JSONObject().put("type", "Dam").put("name", records.get(key).getDam_ear()));
        else {
            JSONObject mJSON = printparents(records.get(key).getDam_key(), records, level);
            if (mJSON != null)
                parents.put(mJSON);
        }
        printable.put("parents", parents);
        return printable;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // finish does not end this method, so the cache is still read before the activity closes.
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
            finish();
        // When nothing is cached the list is empty, so the search shows no rabbits and name
        // lookups return null.
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());
    }

    /**
     * Returns the id of the first cached rabbit with this key, or null when there is none.
     */
    private String getRabbitId(String key) {
        for (RabbitModel rabbit : rabbits) {
            if (rabbit.getKey().equals(key))
                return rabbit.getId();
        }
        return null;
    }

    void loadData() {
        // Clears the list in place instead of replacing it, because the adapter holds this same
        // object.
        pedigrees.removeAll(pedigrees);
        // This is a single read, not a live listener, so the list changes only when loadData runs
        // again after create, delete or generate.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/" + "pedigree" + "/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Each child's name is the rabbit key, and its key and time fields hold
                        // the shared record key and the timestamp.
                        pedigrees.add(new PedigreeObject(ds.child("key").getValue(String.class), getRabbitId(ds.getKey()), ds.child("time").getValue(Long.class), ds.getKey()));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // On cancel the emptied list is shown and the error told.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                adapter.notifyDataSetChanged();
                Toast.makeText(PedigreeListActivity.this, "Error Please try later or contact info@pedigree-service.example", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedigree_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.pedigree);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        listView = findViewById(R.id.list);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(PedigreeListActivity.this);
        // Prefs must be built before printparents reads the generations setting from it.
        new Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        pedigrees = new ArrayList<>();
        adapter = new CustomPedigreeAdapter(PedigreeListActivity.this, pedigrees);
        listView.setAdapter(adapter);
        // Tapping a row does the same as the row's open button.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                open(pedigrees.get(position).getKey());
            }
        });
        loadData();
    }
}
