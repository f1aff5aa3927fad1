/*
 * Shows, for each rabbit, how many tricks are stored under the signed-in user's tricks node in the
 * Realtime Database, and lets the user add a trick to a chosen rabbit. onCreate loads the rabbit
 * list that Paper cached into rabbits_list, and onResume calls loadTricks, which reads the whole
 * tricks node once and rebuilds the tricks list and its adapter. addRabbitTricks opens a dialog
 * whose spinner is fed from rabbits_list; on save it pushes the trick under the selected rabbit
 * and, when the write succeeds, calls loadTricks again. Tapping a row opens
 * RabbitTrickListActivity with that rabbit's RabbitTricks.
 */
package fi.fenvivio.rabbitry;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.RabbitTricks;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TricksActivity extends AppCompatActivity{
    private DatabaseReference mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;
    ArrayList<RabbitModel> rabbits;
    /**
     * Maps each rabbit's key to the id shown to the user, with a None entry for no choice; the
     * spinner reads its values, and loadTricks uses it to label each group of tricks by rabbit
     * key.
     */
    HashMap<String,String> rabbits_list = new HashMap<>();
    /**
     * Set by the spinner listener and reset to null each time the dialog opens; while it is null,
     * save refuses to write.
     */
    String selectedRabbitKey;
    LinearLayout toDoEmptyView;
    private ListView listView;
    private ArrayAdapter adapter;
    /**
     * One RabbitTricks per rabbit key found under the tricks node; each adapter is built on this
     * same list object, so a ListView position indexes it directly.
     */
    List<RabbitTricks> tricks;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button and returns to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_tricks_activity_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tricks);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        tricks = new ArrayList<>();
        listView = findViewById(R.id.tricksList);
        toDoEmptyView = findViewById(R.id.toDoEmptyView);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.activity_title_tricks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Sets up the Prefs library over the app's default shared preferences before any Prefs
        // call in this screen.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        // Reads the rabbit list Paper cached under "rabbits", or an empty list if nothing is
        // stored, in which case the spinner offers only None.
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());

        // In a HashMap the position of None follows hashing, not insertion order, which is why the
        // dialog looks up its index instead of assuming 0.
        rabbits_list.put("None","None");
        for (RabbitModel rabbit : rabbits) {
            // If two rabbits share an id, the picker shows it twice. Selection maps the picked
            // position back to its key, so each entry keeps its own rabbit.
            rabbits_list.put(rabbit.getKey(), rabbit.getId());
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(TricksActivity.this, RabbitTrickListActivity.class);
                // The whole RabbitTricks object travels in the Intent, so the model must stay
                // Serializable or Parcelable for this putExtra overload to compile.
                i.putExtra("tricks", tricks.get(position));
                startActivity(i);
            }
        });

        LinearLayout adsHolder = findViewById(R.id.adsHolder);
        LoadAds.loadSmartBannerAds(adsHolder,this,getApplicationContext());

    }

    public void addRabbitTricks(final MenuItem item) {
        // Cleared so that a key picked in an earlier dialog cannot be saved while this dialog
        // starts on None.
        selectedRabbitKey = null;
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy/MM/dd");
        final Dialog dialog = new Dialog(this,R.style.TimePickerTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_add_trick);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText trickName = dialog.findViewById(R.id.trickName);
        MaterialSpinner spinner = dialog.findViewById(R.id.rabbitPicker);

        // Items are the map's values in iteration order, for example None, Rex, Bun, so spinner
        // position n pairs with the nth key of keySet().
        spinner.setItems(new ArrayList<String>(rabbits_list.values()));
        // Starts on the None entry, which leaves selectedRabbitKey null until the user picks a
        // rabbit.
        spinner.setSelectedIndex(new ArrayList<String>(rabbits_list.values()).indexOf("None"));

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                if (item=="None") {
                    selectedRabbitKey = null;
                } else {
                    // Maps the picked position back to its rabbit key; the keys iterate in the
                    // same order as the values the spinner shows.
                    selectedRabbitKey = new ArrayList<String>(rabbits_list.keySet()).get(position);
                }
            }
        });

        Button cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button save = dialog.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name stops here with an error on the field, and the
                // dialog stays open.
                if (trickName.getText().toString().trim().length() == 0) {
                    trickName.setError("fill Trick");
                    return;
                } else {
                    // With no rabbit picked, a toast asks for one and nothing is written.
                    if (selectedRabbitKey == null) {
                        Toast.makeText(TricksActivity.this, "Choose Rabbit", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // push() only creates a new unique child key on the client; nothing is stored
                    // until setValue below writes the name at
                    // users/<uid>/tricks/<rabbitKey>/<pushKey>/trick.
                    String pushKey = mDatabase.child("users" + "/" + FirebaseAuth.getInstance().getUid() + "/" + "tricks" + "/" + selectedRabbitKey).push().getKey();
                    mDatabase.child("users" + "/" + FirebaseAuth.getInstance().getUid() + "/" + "tricks" + "/" + selectedRabbitKey).child(pushKey + "/" + "trick" + "/").setValue(trickName.getText().toString())
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // On failure the dialog closes and the typed name is lost.
                                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            })
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    mFirebaseAnalytics.logEvent("trick_added", null);
                                    // Reloads the whole node so the count shown for this rabbit
                                    // includes the new trick.
                                    loadTricks();
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTricks();
    }

    /**
     * Reads users/<uid>/tricks once. Each child is a rabbit key, and its children are push keys
     * that each hold a trick field. Called from onResume and after each successful save.
     */
    private void loadTricks(){
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The old adapter is detached so the view does not draw the list while the asynchronous
        // read refills it.
        if (adapter!=null) listView.setAdapter(null);
        DatabaseReference ref = mDatabase.child("users" + "/" + FirebaseAuth.getInstance().getUid() + "/" + "tricks" + "/");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                    // Previous results are emptied when the answer is in, and the adapter told, so
                    // two reads in flight (two quick resumes) do not both add to the list.
                    tricks.removeAll(tricks);
                    if (adapter!=null) adapter.notifyDataSetChanged();
                    if (snapshot.exists()) {
                        for (DataSnapshot keyData : snapshot.getChildren()) {
                            // The label comes from rabbits_list, so a rabbit key that is missing
                            // from the locally cached list gets a null label.
                            RabbitTricks rabbitTricks = new RabbitTricks(keyData.getKey(), rabbits_list.get(keyData.getKey()));
                            for (DataSnapshot data : keyData.getChildren()) {
                                // Adds each push key with its trick text; a child with no trick
                                // field adds a null text.
                                rabbitTricks.addTrick(data.getKey(),data.child("trick").getValue(String.class));
                            }
                            tricks.add(rabbitTricks);
                        }

                        if (tricks.size()>0) {
                            toDoEmptyView.setVisibility(View.GONE);

                            // A new adapter is built on every load over the same tricks list;
                            // simple_list_item_2 supplies the two text rows filled below.
                            adapter =new ArrayAdapter(getApplicationContext(),android.R.layout.simple_list_item_2 ,android.R.id.text1, tricks) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);

                                    TextView text1 = view.findViewById(android.R.id.text1);
                                    TextView text2 = view.findViewById(android.R.id.text2);

                                    text1.setTextSize(20);
                                    text2.setTextSize(18);

                                    // Replaces the toString text that the superclass put in text1
                                    // with the rabbit label.
                                    text1.setText(tricks.get(position).getRabbitId());
                                    // The second row is the trick count through the plural
                                    // resource, with the count passed both as the quantity and as
                                    // the format argument, so 3 selects the plural form and shows
                                    // 3.
                                    text2.setText(getResources().getQuantityString(R.plurals.tricks, tricks.get(position).trickCount(), tricks.get(position).trickCount()));

                                    text1.setTypeface(ResourcesCompat.getFont(getContext(), R.font.josefin_sans_semibold));
                                    text2.setTypeface(ResourcesCompat.getFont(getContext(), R.font.josefin_sans));

                                    text1.setTextColor(getResources().getColor(R.color.primary_dark));
                                    text2.setTextColor(getResources().getColor(R.color.primary));

                                    return view;
                                }
                            };

                            listView.setAdapter(adapter);

                            // The progress bar is hidden only once the new adapter is attached.
                            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        } else {
                            toDoEmptyView.setVisibility(View.VISIBLE);
                            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        // With no tricks node at all the empty view shows; the old adapter was
                        // already detached, so the list stays blank.
                        toDoEmptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Logs, stops the progress bar and tells the user.
                Log.d("appp",databaseError.getDetails());
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
            }

        });
    }
}
