/*
 * Shows a support chat stored in the Firebase Realtime Database and sends new messages to it.
 * loadMessages reads the chat node once and refills two index-aligned lists, the message texts and
 * their types; the adapter uses the type at each position to align and colour that row.
 * sendMessage writes a new message under a pushed key and calls loadMessages after the write
 * succeeds.
 */
package fi.fenvivio.rabbitry.UserChat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The support chat: the user's messages and the answers kept under users/uid/chat/ as
 * {message, time, type}, in the order of their pushed keys. Type is Helper.VIEW_TYPE_MESSAGE_SENT
 * for the user's own and Helper.VIEW_TYPE_MESSAGE_RECEIVED for support's.
 */
public class UserChatActivity extends AppCompatActivity {
    private DatabaseReference chat;
    /**
     * messages and types are filled together in loadMessages, so index i of each describes the
     * same message; getView depends on that.
     */
    private final ArrayList<String> messages = new ArrayList<>();
    private final ArrayList<Integer> types = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        chat = FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/chat");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // simple_list_item_1 has a TextView as its root, so the row itself can be cast and
                // styled.
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The user's own messages align to the end in the primary colour, and support's
                // align to the start in dark green.
                boolean sent = types.get(position) == Helper.VIEW_TYPE_MESSAGE_SENT;
                row.setGravity(sent ? Gravity.END : Gravity.START);
                row.setTextColor(getResources().getColor(sent ? R.color.primary : R.color.green_dark));
                return row;
            }
        };
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        loadMessages();
    }

    private void loadMessages() {
        chat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                messages.clear();
                types.clear();
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    messages.add(message.child("message").getValue(String.class));
                    Integer type = message.child("type").getValue(Integer.class);
                    // A message without a type counts as the user's own.
                    types.add(type == null ? Helper.VIEW_TYPE_MESSAGE_SENT : type);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Helper.Log(databaseError.getDetails());
            }
        });
    }

    public void sendMessage(View view) {
        EditText text = findViewById(R.id.message);
        // Whitespace-only input sends nothing; the stored text is the trimmed input.
        if (TextUtils.isEmpty(text.getText().toString().trim())) return;
        Map<String, Object> message = new HashMap<>();
        message.put("message", text.getText().toString().trim());
        message.put("time", new Date().getTime());
        message.put("type", Helper.VIEW_TYPE_MESSAGE_SENT);
        // A push key sorts after the keys already present, so the new message appears last once
        // the list is reread.
        chat.child(chat.push().getKey()).setValue(message).addOnSuccessListener(unused -> loadMessages());
        // The field is cleared at once, before the write is confirmed.
        text.setText("");
    }
}
