/*
 * Shows one rabbit from the list cached with Paper, picked by the key in the "rabbit_key" extra,
 * and lets the user log feeding and grooming events for it. downloadRabbitInfo runs from onCreate
 * and again on every onResume: it rereads the cache, finds the rabbit and fills the screen through
 * updateUI. updateUI also restarts a once-a-minute timer that rewrites the "time since" labels,
 * and onPause and onStop cancel that timer. A feeding button updates the in-memory rabbit, writes
 * the event to Firebase Realtime Database under the signed-in user and, once the writes succeed,
 * saves the whole list back to the cache. Other buttons and menu entries open edit, weight, task,
 * vaccine and breeding screens prefilled with this rabbit.
 */
package fi.fenvivio.rabbitry.QRcodeScanner;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.BreederWeight.AddBreederWeightActivity;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.AddEditRabbitActivity;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.ToDoList.AddEditToDoActivity;
import fi.fenvivio.rabbitry.ToDoList.ToDoModel;
import fi.fenvivio.rabbitry.Vaccination.AddEditVaccineActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;
import fi.fenvivio.rabbitry.models.GlideApp;
import fi.fenvivio.rabbitry.models.RabbitEvents;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FirstRabbitSelectedActivty extends AppCompatActivity {
    AppCompatButton water, hay, pellet, treat, comb, addWeight;
    /**
     * Timer task built in the instance initializer and posted through handler; each caller removes
     * it before reposting, so only one is pending.
     */
    Runnable refresh;
    public Handler handler = new Handler();
    private PhotoView rabbit_photo;
    /**
     * Request code for the breeding scan; onActivityResult matches the scanner's result by it.
     */
    int LAUNCH_QRCODE_ACTIVITY_STEP2_GET_RABBIT_KEY = 1;

    private DatabaseReference mDatabase;
    String rabbitKey;
    /**
     * List read from the cache; rabbit is an element of it, so changes to rabbit are saved
     * whenever the list is written back.
     */
    ArrayList<RabbitModel> rabbits;
    TextView age;
    /**
     * Null until downloadRabbitInfo finds the key; the feeding, label and navigation methods read
     * it without a null check.
     */
    private RabbitModel rabbit;
    private ProgressDialog progressdialog;
    EditText notes;
    FirebaseAnalytics mFirebaseAnalytics;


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
    protected void onResume() {
        super.onResume();
        downloadRabbitInfo(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the Prefs store over the default shared preferences; addFeedingEvents writes
        // "cages_last_updated" through it.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        setContentView(R.layout.activity_first_rabbit_selected_activty);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        rabbitKey = getIntent().getExtras().getString("rabbit_key");
        rabbit_photo = findViewById(R.id.bgImage);
        notes = findViewById(R.id.notes);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        age = findViewById(R.id.age);
        addWeight = findViewById(R.id.addWeight);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("Loading...");

        water = findViewById(R.id.feed_water);
        pellet = findViewById(R.id.feed_pellet);
        treat = findViewById(R.id.feed_treat);
        hay = findViewById(R.id.feed_hay);
        comb = findViewById(R.id.gromming);

        // event types: 0 water, 1 hay, 2 pellet, 3 treat, 4 grooming
        hay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFeedingEvents(rabbitKey, 1);
            }
        });
        pellet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFeedingEvents(rabbitKey, 2);
            }
        });
        treat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFeedingEvents(rabbitKey, 3);
            }
        });
        water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFeedingEvents(rabbitKey, 0);
            }
        });
        comb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFeedingEvents(rabbitKey, 4);
            }
        });

        // On a fresh start this runs here, and onResume runs it again right after, so the cache is
        // read twice.
        downloadRabbitInfo(null);
    }
    /**
     * Writes one event. For example, a tap on hay gives eventType 1, sets the rabbit's hay time to
     * now and stores the event under users/<uid>/events/<event name>/<new key>, plus the time
     * under users/<uid>/cages/<rabbitKey>/<event type>. Users without premium get only the upgrade
     * dialog, and nothing changes.
     */
    public void addFeedingEvents(String rabbitKey, int eventType) {
        long timestamp = new Date().getTime();
        if (!isPremium()) {
            Helper.showPremiumAlertDialog(this, "Please Upgrade to Premium Version",
                    "Feeding and grooming events are only available only in premium version. Try it for free for 7 days and then make your mind!!");
            return;
        }
        // Updated before the server write, so the labels change at once even if the write later
        // fails; a type outside 0..4 changes no field but is still written as an event.
        switch (eventType) {
            case 0:
                rabbit.setWater(timestamp);
                break;
            case 1:
                rabbit.setHay(timestamp);
                break;
            case 2:
                rabbit.setPellets(timestamp);
                break;
            case 3:
                rabbit.setTreat(timestamp);
                break;
            case 4:
                rabbit.setComb(timestamp);
                break;
        }
        updateFeedingEvents();
        final RabbitEvents event = new RabbitEvents(null, timestamp, rabbitKey, eventType, null, 0, 0);

        // A separate dialog for each tap, apart from the loading dialog field; the listeners below
        // dismiss this one.
        ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage(event.getEventName() + " " + event.getEventType() + "...");
        progressdialog.show();

        // push() only generates a new unique child key on the client; nothing is written until
        // updateChildren.
        String key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName()).push().getKey();
        String postPath = "users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName() + "/" + key;
        String postPathRabbit = "users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + rabbitKey + "/" + event.getEventType();

        // Both paths go into one multi-path update, so the event record and the cage's last time
        // are written together or not at all.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(postPath, event.getValuesMap());
        childUpdates.put(postPathRabbit, event.getTime());

        mDatabase.updateChildren(childUpdates)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(FirstRabbitSelectedActivty.this, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressdialog.dismiss();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // After the combined update succeeds, the cage time is written again on
                        // its own. The cache, the prefs timestamp, the toast and the analytics
                        // event follow only when this second write also succeeds; if it fails,
                        // only the error is shown.
                        mDatabase.child(postPathRabbit).setValue(event.getTime())
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(FirstRabbitSelectedActivty.this, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        progressdialog.dismiss();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // rabbits still holds the rabbit changed above, so its new
                                        // time is what gets cached.
                                        Paper.book().write("rabbits", rabbits);
                                        Prefs.putLong("cages_last_updated", timestamp);
                                        Toast.makeText(FirstRabbitSelectedActivty.this, "Added " + event.getEventType(), Toast.LENGTH_SHORT).show();

                                        mFirebaseAnalytics.logEvent("qrcode_feed_" + event.getEventType(), null);
                                        progressdialog.dismiss();
                                    }
                                });
                    }
                });
    }

    private boolean isPremium() {
        // A non-null subscription from Helper is the only test for premium.
        boolean prefsPremium = Helper.getSubscription() != null;
        return prefsPremium;
    }

    private RabbitModel getRabbit(String key) {
        for (RabbitModel model : rabbits) {
            if (model.getKey().equals(key)) {
                Log.d("tasks", model.getId());
                return model;
            }
        }
        return null;
    }
    /**
     * The menu item parameter is not read. A missing key and a key absent from the cache both show
     * a toast and close the screen.
     */
    public void downloadRabbitInfo(MenuItem item) {
        if (rabbitKey == null) {
            Toast.makeText(this, "Not Found, please try again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        progressdialog.show();
        // Reread on every call, so the cache's contents at resume time are shown rather than the
        // list loaded in onCreate.
        rabbits = Paper.book().read("rabbits", new ArrayList<>());
        rabbit = getRabbit(rabbitKey);
        progressdialog.hide();

        if (rabbit != null) {
            updateUI();
        }
        else {
            Toast.makeText(this, "Not Found, please try again", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    private void updateUI() {
        this.setTitle(rabbit.getId());
        age.setText(Helper.getAgeFormatted(rabbit.getDob()));
        notes.setText(rabbit.getNotes());
        addWeight.setText(Helper.getWeightFormatted(Helper.getWeightPlain(rabbit.getWeight())));
        updateFeedingEvents();
        // Removing first keeps a single pending refresh when updateUI runs repeatedly, as it does
        // in both onCreate and onResume.
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, 60000);
        // A negative front_image means no photo; otherwise, for example, front_image 2 loads
        // /<uid>/cages/<key>/2.jpg from Firebase Storage into the photo view.
        if (rabbit.getFront_image() > -1) {
            String path = "/" + FirebaseAuth.getInstance().getUid()
                    + "/cages/" + rabbit.getKey() + "/"
                    + rabbit.getFront_image() + ".jpg";
            StorageReference ref = FirebaseStorage.getInstance().getReference().child(path);
            GlideApp.with(this)
                    .load(ref)
                    .into(rabbit_photo);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrcode_rabbit_edit, menu);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the minute timer while the screen isn't visible; onResume restarts it through
        // downloadRabbitInfo and updateUI.
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same cancel as in onStop; onPause comes first, so the timer already stops here.
        handler.removeCallbacks(refresh);
    }

    {
        // refreshes the elapsed-time labels every minute
        refresh = new Runnable() {
            public void run() {
                updateFeedingEvents();
                long delayInMilliseconds = 60000;
                // Reposts itself, so the labels keep refreshing every 60000 ms until the callbacks
                // are removed.
                handler.postDelayed(this, delayInMilliseconds);
            }
        };
    }
    private void updateFeedingEvents() {
        water.setText(Helper.eventTimeElapsed(rabbit.getWater()));
        hay.setText(Helper.eventTimeElapsed(rabbit.getHay()));
        pellet.setText(Helper.eventTimeElapsed(rabbit.getPellets()));
        treat.setText(Helper.eventTimeElapsed(rabbit.getTreat()));
        // The grooming label gets a leading space that the feeding labels don't.
        comb.setText(" " + Helper.eventTimeElapsed(rabbit.getComb()));
    }
    public void editRabbit(MenuItem item) {
        mFirebaseAnalytics.logEvent("qrcode_rabbits_edit", null);

        Intent intent = new Intent(FirstRabbitSelectedActivty.this, AddEditRabbitActivity.class);
        // The rabbit goes to the edit screen under the "cage" extra, with the "edit" flag set.
        intent.putExtra("cage", rabbit);
        intent.putExtra("edit", true);
        startActivity(intent);
    }

    public void addRabbitWeight(View view) {
        Intent intent = new Intent(FirstRabbitSelectedActivty.this, AddBreederWeightActivity.class);
        intent.putExtra("rabbit", rabbit);
        startActivity(intent);
    }

    public void breedRabbit(View view) {
        Intent intent = new Intent(FirstRabbitSelectedActivty.this, BarcodeScannerActivity.class);
        // Any origin other than "dashboard" makes the scanner return the scanned key here instead
        // of opening another rabbit screen.
        intent.putExtra("origin", "BreedingStart");
        startActivityForResult(intent, LAUNCH_QRCODE_ACTIVITY_STEP2_GET_RABBIT_KEY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == LAUNCH_QRCODE_ACTIVITY_STEP2_GET_RABBIT_KEY) {
            if (resultCode == RESULT_OK) {
                // Only scanning this same rabbit raises an alert; a different key causes nothing
                // further here.
                if (data.getStringExtra("rabbit_key").equals(rabbit.getKey())) {
                    Helper.showAlertDialog(this, "Error", "You can not select same rabbit for breeding");
                }
            }
        }
    }
    public void addTask(View view) {
        Intent intent = new Intent(FirstRabbitSelectedActivty.this, AddEditToDoActivity.class);
        // Prefilled with this rabbit's key and id, with the current time as the task timestamp.
        ToDoModel task = new ToDoModel();
        task.setRabbit_key(rabbit.getKey());
        task.setRabbit_id(rabbit.getId());
        task.setTimestamp(new Date().getTime());
        intent.putExtra("task", task);
        startActivity(intent);
    }

    public void addVaccine(View view) {
        Intent intent = new Intent(getApplicationContext(), AddEditVaccineActivity.class);
        ObjectVaccineModel object = new ObjectVaccineModel();
        object.setId(rabbit.getId());
        object.setObjectKey(rabbit.getKey());
        // The "vaccination" path and today's date go to the vaccine screen with the rabbit's id
        // and key, under the "log" extra.
        object.setPath("vaccination");
        object.setDate(new Date().getTime());

        intent.putExtra("log", object);
        startActivity(intent);
    }
}
