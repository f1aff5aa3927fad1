/*
 * Shows and edits a list of dated notes stored in the Firebase Realtime Database under a path
 * built from the intent's extras. loadNotes reads the node once and refills the adapter's list,
 * newest first. addNote and a tap on a row both open showNoteDialog, whose buttons call saveNote
 * or delete the note. Every successful write or delete ends by calling loadNotes, so the list is
 * reread from the database rather than patched locally.
 */
package fi.fenvivio.rabbitry.Diary;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Dated notes of one rabbit or one litter, kept as {text, time} under
 * users/<uid>/<diary name>/<key>/<push key>, newest first. The extras Helper.DIARY_TITLE,
 * DIARY_KEY and DIARY_NAME ("diary/rabbits" or "diary/logs") name the owner. Tapping a note edits
 * or deletes it.
 */
public class DiaryListActivity extends AppCompatActivity {
    /**
     * Points at users/<uid>/<DIARY_NAME>/<DIARY_KEY>; each child is one note.
     */
    private DatabaseReference notesRef;
    /**
     * Raw snapshots are kept so that a tap can recover the note's push key and text for editing.
     */
    private final List<DataSnapshot> notes = new ArrayList<>();
    private ArrayAdapter<DataSnapshot> adapter;
    /**
     * Medium date with short time, in the device's locale, for each row's first line.
     */
    private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.diary_list, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra(Helper.DIARY_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        notesRef = FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/"
                + getIntent().getStringExtra(Helper.DIARY_NAME) + "/" + getIntent().getStringExtra(Helper.DIARY_KEY));
        // Rows use the two-line system layout: the note's formatted time on the first line and its
        // text on the second.
        adapter = new ArrayAdapter<DataSnapshot>(this, android.R.layout.simple_list_item_2, android.R.id.text1, notes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DataSnapshot note = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(format.format(new Date(note.child("time").getValue(Long.class))));
                ((TextView) view.findViewById(android.R.id.text2)).setText(note.child("text").getValue(String.class));
                return view;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        // The position indexes notes directly, which works because notes is the adapter's own
        // backing list.
        list.setOnItemClickListener((parent, view, position, id) ->
                showNoteDialog(notes.get(position).getKey(), notes.get(position).child("text").getValue(String.class)));
        loadNotes();
    }

    private void loadNotes() {
        notesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                notes.clear();
                // Push keys follow the time of writing, so adding each in front puts the newest first.
                for (DataSnapshot note : dataSnapshot.getChildren())
                    notes.add(0, note);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Helper.Toast(DiaryListActivity.this, databaseError.getDetails());
            }
        });
    }

    public void addNote(MenuItem item) {
        showNoteDialog(null, "");
    }

    /**
     * A null key adds a new note; any other key edits that note or deletes it.
     */
    private void showNoteDialog(final String key, String text) {
        final EditText input = new EditText(this);
        input.setHint(R.string.rabbits_note);
        input.setText(text);
        // The dialog takes the activity title, which is the owner's name from the intent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getTitle())
                .setView(input)
                .setPositiveButton(R.string.save, (dialog, which) -> saveNote(key, input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null);
        // Delete is offered only for an existing note; it removes the whole note node and rereads
        // the list on success.
        if (key != null)
            builder.setNeutralButton(R.string.delete, (dialog, which) ->
                    notesRef.child(key).removeValue().addOnSuccessListener(unused -> loadNotes()));
        builder.show();
    }

    private void saveNote(String key, String text) {
        // Blank input is dropped without a message, so saving an emptied note leaves it unchanged;
        // deletion goes through the Delete button.
        if (text.isEmpty())
            return;
        HashMap<String, Object> updates = new HashMap<>();
        // A new note gets a fresh push key holding both text and time; an edit writes only
        // key/text, so the note keeps its original time and its place in the list.
        if (key == null) {
            HashMap<String, Object> note = new HashMap<>();
            note.put("text", text);
            note.put("time", new Date().getTime());
            // push() only generates the key on the device; the actual write happens in
            // updateChildren below.
            updates.put(notesRef.push().getKey(), note);
        } else {
            updates.put(key + "/text", text);
        }
        notesRef.updateChildren(updates).addOnSuccessListener(unused -> loadNotes());
    }
}
