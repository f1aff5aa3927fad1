package fi.fenvivio.rabbitry.ToDoList;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CalendarView.OnDateChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class AddEditToDoActivity extends AppCompatActivity {
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    EditText details;
    private Button selectedRabbitButton;
    ElegantNumberButton repeat;
    private DatabaseReference mDatabase;
    /**
     * True when the intent asks to edit an existing task. addEditItem then reuses the task's key
     * and may move the task to a new day.
     */
    private boolean edit = false;
    ToDoModel task;
    ArrayList<RabbitModel> rabbits;
    /**
     * Day the task is filed under, as yyyy-MM-dd. It is the first segment of the task's database
     * path and stays null until onCreate sets it.
     */
    private String taskDate_str = null;
    MaterialSpinner type;
    FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.qrcode_rabbit_add_task, menu);


        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens a searchable dialog over the cached rabbits. A pick stores the rabbit's key in the
     * task and shows the rabbit's id on the tapped view, which must be a Button because of the
     * cast.
     */
    public void chooseRabbit(final View v) {

        new SimpleSearchDialogCompat<>(AddEditToDoActivity.this, "Search...",
                        "Search rabbit...", null, rabbits, new SearchResultListener<RabbitModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog,
                                           RabbitModel item, int position) {
                        dialog.dismiss();

                        task.setRabbit_key(item.getKey());
                        ((Button) v).setText(item.getId());
                    }
                }).show();
    }

    /**
     * Finds the first cached rabbit whose key matches the task's rabbit key and adds the task's
     * key and full path to it. If no rabbit matches, the cache is left unchanged.
     */
    void registerRabbitTask() {
        for (RabbitModel rabbit : rabbits) {
            if (rabbit.getKey().equals(task.getRabbit_key())) {
                rabbit.addTask(task.getKey(),task.getFullPath());
                break;
            }
        }
    }

    /**
     * The same timestamp is written to Helper.getCagesUpdatePath() in the database update, so the
     * local marker and the remote marker carry one value.
     */
    void saveRabbits(final long timestamp) {

        Paper.book().write("rabbits", rabbits);
        Prefs.putLong("cages_last_updated", timestamp);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.dialog_task);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        type = findViewById(R.id.task_type);
        // The spinner position is stored directly as the task type, so the order of
        // Helper.getTaskTypes defines the type numbers.
        type.setOnItemSelectedListener((view, position, id, item) -> {
            task.setType(position);

        });


        // Prefs must be built before saveRabbits calls Prefs.putLong.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        type.setItems(Helper.getTaskTypes(this));
        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this,false);



        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        selectedRabbitButton = findViewById(R.id.selectedRabbit);


        repeat = findViewById(R.id.repeat);
        CalendarView cal = findViewById(R.id.task_duedate);


        repeat.setOnValueChangeListener((view, oldValue, newValue) -> {

            task.setRepeat(newValue);

        });
        edit = getIntent().getBooleanExtra("edit", false);

        // A task passed in comes with its rabbit, so chooseRabbit is only offered without one.
        task = getIntent().getParcelableExtra("task");
        // An empty list is the default when nothing is cached, so the search dialog and
        // registerRabbitTask get an empty list rather than null.
        rabbits = Paper.book().read("rabbits", new ArrayList<>());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.tasks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // A passed-in task keeps its rabbit: the rabbit id becomes the title and button label, and
        // the button is disabled so the rabbit can't change.
        if (task == null) {
            task = new ToDoModel();
        } else {
            setTitle(task.getRabbit_id());
            selectedRabbitButton.setText(task.getRabbit_id());
            selectedRabbitButton.setEnabled(false);
            repeat.setNumber(task.getRepeat() + "");


        }
        // Days before today can't be picked in the calendar.
        cal.setMinDate(new Date().getTime());
        details = findViewById(R.id.task_details);

        // When editing, the day starts from the stored timestamp; otherwise it starts from the
        // calendar's current date.
        if (edit) {
            taskDate_str = df.format(task.getTimestamp());
            selectedRabbitButton.setEnabled(false);
           type.setSelectedIndex(task.getType());
        } else {
            taskDate_str = df.format(cal.getDate());
        }

        if (edit) {
            cal.setDate(task.getTimestamp());
            details.setText(task.getDetails());

        }

        // Only the day string changes here. CalendarView gives a zero-based month, as
        // GregorianCalendar expects, so month 0 becomes January in the formatted string.
        cal.setOnDateChangeListener(new OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int date) {

                Calendar c1 = new GregorianCalendar(year, month, date);

                taskDate_str = df.format(c1.getTime().getTime());

            }

        });


    }

    /**
     * Saves the form: it validates details, settles the key and path, then sends one update that
     * writes the task, cleans up an old location and refreshes the rabbit's task link.
     */
    public void addEditItem(MenuItem item) {

        String key;
        // Empty details stop the save and show an error on the field.
        if (details.length() == 0) {
            details.setError("Please fill this");
            return;

        }

        // A new task gets a fresh unique key from push() under that day's node. An edited task
        // keeps its own key.
        if (edit) {
            key = task.getKey();
        } else

            key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/"+taskDate_str).push().getKey();
        task.setKey(key);

        // The path is "yyyy-MM-dd/<key>". Both branches give the same result because the task's
        // key was just set to key.
        String path = "";
        if (edit) {
            path = taskDate_str + "/" + task.getKey();
        } else {
            path = taskDate_str + "/" + key;
        }

        // This local map shadows the field, so the model is reached through this.task from here
        // on.
        HashMap<String, Object> task = new HashMap<>();

        task.put("details", details.getText().toString());

        // Status is written as 0 on every save.
        task.put("status", 0);
        task.put("rabbit_key", this.task.getRabbit_key());
        task.put("type", this.task.getType());
        // The repeat count is read from the button's text and parsed as an int.
        task.put("repeat", Integer.parseInt(repeat.getNumber()));

        HashMap<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/" + path, task);


        final long timestamp = new Date().getTime();
        // If an edit moved the task to another day, null deletes the old location in the same
        // update, so the move happens as one write.
        if (edit) {
            if (!path.equals(this.task.getFullPath()))
                childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/" + this.task.getFullPath(), null);
        }
        // A new task linked to a rabbit also gets a key-to-path entry under that rabbit's cage
        // node, plus a fresh cages update stamp.
        if (!edit && this.task.getRabbit_key() != null) {
            childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + this.task.getRabbit_key() + "/tasks/" + key, path);
            childUpdates.put(Helper.getCagesUpdatePath(), timestamp);

        }
        // An edited task whose day changed has its cage entry rewritten to point at the new path.
        if (edit && this.task.getRabbit_key() != null && !path.equals(this.task.getFullPath())) {
            childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + this.task.getRabbit_key() + "/tasks/" + this.task.getKey(), path);
            childUpdates.put(Helper.getCagesUpdatePath(), timestamp);

        }
        // On failure, a toast is shown and the screen closes without retrying.
        mDatabase.updateChildren(childUpdates).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();

                finish();
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mFirebaseAnalytics.logEvent("task_added",null);

                //registerTask
                if (!edit && AddEditToDoActivity.this.task.getRabbit_key() != null) {
                    registerRabbitTask();
                    saveRabbits(timestamp);
                }


                // finish runs first, then the ad is shown using this activity.
                finish();
                LoadAds.showInterstitialAd(AddEditToDoActivity.this,mInterstitialAd,false);

            }
        });


    }

}
