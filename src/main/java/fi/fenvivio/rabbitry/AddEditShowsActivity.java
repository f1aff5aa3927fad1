/*
 * Show-result editor: onCreate takes the Show from the intent or starts a new one dated now, fills
 * the form and, for an existing show, disables the rabbit button. chooseRabbit sets the rabbit on
 * the Show from the list cached in Paper under "rabbits". saveShow copies the text fields into the
 * Show, gives it a pushed key if it has none and writes it, closing on success; deleteShow
 * confirms first and then removes the Show through its own delete method. The calendar listener
 * writes straight into the Show, so saveShow needs no date step.
 */
package fi.fenvivio.rabbitry;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.Show;

import io.paperdb.Paper;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Adds a show result for a rabbit, or edits / deletes the one passed as "show" with "edit" true.
 * Stored at users/<uid>/shows/<rabbitKey>/<key>; the rabbit is fixed once saved.
 */
public class AddEditShowsActivity extends AppCompatActivity {
    /**
     * The single working copy changed in place by the calendar listener, chooseRabbit and
     * saveShow; this object is what gets written.
     */
    Show show;
    /**
     * Only decides whether the delete item is visible and which analytics event is logged; whether
     * a save adds or updates depends on the show's key.
     */
    boolean edit;
    EditText showName, showPlacing, noInClass, classesEntered, location;
    ArrayList<RabbitModel> rabbits;
    private DatabaseReference mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_edit_show_menu, menu);
        menu.findItem(R.id.delete_show).setVisible(edit);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_shows);

        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.shows);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The search list comes from Paper's local store, with an empty list when nothing is
        // stored under "rabbits".
        rabbits = Paper.book().read("rabbits", new ArrayList<>());

        showName = findViewById(R.id.show_name);
        showPlacing = findViewById(R.id.show_placing);
        noInClass = findViewById(R.id.no_in_class);
        classesEntered = findViewById(R.id.classes_entered);
        location = findViewById(R.id.location);
        CalendarView cal = findViewById(R.id.show_date);

        edit = getIntent().getBooleanExtra("edit", false);
        show = getIntent().getParcelableExtra("show");
        // A show passed without the edit flag still fills the form and disables the rabbit button;
        // only the menu and the analytics event differ.
        if (show == null) {
            show = new Show();
            show.setDate(new Date().getTime());
        } else {
            Button selectRabbit = findViewById(R.id.selectRabbit);
            selectRabbit.setText(show.getRabbit_id());
            // The rabbit key is part of the storage path, so the rabbit cannot be changed here.
            selectRabbit.setEnabled(false);
            showName.setText(show.getShow_name());
            showPlacing.setText(show.getShow_placing());
            noInClass.setText(show.getNo_in_class());
            classesEntered.setText(show.getClasses_entered());
            location.setText(show.getLocation());
            cal.setDate(show.getDate());
        }
        // CalendarView months are zero-based, as GregorianCalendar expects.
        cal.setOnDateChangeListener((view, year, month, day) ->
                show.setDate(new GregorianCalendar(year, month, day).getTimeInMillis()));
    }

    public void chooseRabbit(final View v) {
        new SimpleSearchDialogCompat<>(AddEditShowsActivity.this, "Search...",
                "Search rabbit...", null, rabbits, new SearchResultListener<RabbitModel>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, RabbitModel item, int position) {
                dialog.dismiss();
                show.setRabbit_key(item.getKey());
                show.setRabbit_id(item.getId());
                ((Button) v).setText(item.getId());
            }
        }).show();
    }

    /**
     * Writes the show; a new one gets a pushed key under its rabbit. Without a rabbit nothing is
     * saved.
     */
    public void saveShow(MenuItem item) {
        if (show.getRabbit_key() == null) {
            Toast.makeText(this, "Choose Rabbit", Toast.LENGTH_LONG).show();
            return;
        }
        String path = "users/" + FirebaseAuth.getInstance().getUid() + "/shows/" + show.getRabbit_key();
        // getKey on a pushed reference makes a unique key without writing anything; the key is
        // made only once, so later saves overwrite the same node.
        if (show.getKey() == null) {
            show.setKey(mDatabase.child(path).push().getKey());
        }
        show.setShow_name(showName.getText().toString());
        show.setShow_placing(showPlacing.getText().toString());
        show.setNo_in_class(noInClass.getText().toString());
        show.setClasses_entered(classesEntered.getText().toString());
        show.setLocation(location.getText().toString());
        // setValue writes every field of the Show, replacing what was stored at that node.
        mDatabase.child(path + "/" + show.getKey()).setValue(show)
                .addOnFailureListener(e -> Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show())
                .addOnSuccessListener(aVoid -> {
                    mFirebaseAnalytics.logEvent(edit ? "show_edited" : "show_added", null);
                    // The screen closes only after a successful write; on failure it stays open
                    // with a toast.
                    finish();
                });
    }

    public void deleteShow(MenuItem item) {
        new AlertDialog.Builder(this, R.style.TimePickerTheme)
                .setTitle("Delete Show?")
                .setMessage(show.getRabbit_id())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) ->
                        show.delete(mDatabase, FirebaseAuth.getInstance().getUid())
                                .addOnFailureListener(e -> Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show())
                                .addOnSuccessListener(aVoid -> finish()))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
