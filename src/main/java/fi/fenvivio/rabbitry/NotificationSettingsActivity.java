/*
 * Lets the signed-in user turn six push-notification topics on and off. notificationUpdates maps a
 * switch's id to a topic name and calls subscribeToTopic or unsubscribeFromTopic. Each of those
 * asks Firebase Messaging to change the device's topic subscription and, only on success, mirrors
 * the choice under users/<uid>/notifications/<topic> in the Realtime Database and logs an
 * analytics event. onResume either subscribes to all six topics on the first visit, guarded by a
 * Prefs flag, or reads that database node once to set the switches. One progress bar is shared by
 * every request: it is shown when a request starts and hidden as each one finishes.
 */
package fi.fenvivio.rabbitry;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pixplicity.easyprefs.library.Prefs;

public class NotificationSettingsActivity extends AppCompatActivity {

    /**
     * Root of the Realtime Database, since getReference() is called without a path. Every path
     * below is written in full from the root.
     */
    private DatabaseReference mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * One switch per topic. notificationUpdates maps their view ids to topic names, and onResume
     * sets their checked state from the database.
     */
    Switch breeding;
    Switch updates;
    Switch videos;
    Switch general;
    Switch tips;
    Switch tasks;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.notification_settings);
        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);





        breeding = findViewById(R.id.noti_breedinglogs);
        updates = findViewById(R.id.noti_appupdates);
        videos = findViewById(R.id.noti_videouploaded);
        general = findViewById(R.id.noti_general);
        tips = findViewById(R.id.noti_tips);
        tasks = findViewById(R.id.noti_tasks);

        progressBar = findViewById(R.id.progress);
    }

    /**
     * Subscribes asynchronously. The database flag is written as true only after Messaging reports
     * success, so the stored list holds confirmed subscriptions. On the first visit six of these
     * calls run at once, and the first one to finish hides the shared progress bar.
     */
    void subscribeToTopic(final String topic){
        progressBar.setVisibility(View.VISIBLE);
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            // Writes to the same users/<uid>/notifications/<topic> node that
                            // onResume reads back.
                            mDatabase.child("users/"+ FirebaseAuth.getInstance().getUid()+"/"+"notifications/"+topic).setValue(true);
                            // As for unsubscribe, the analytics event is logged only on success.
                            Bundle bundle = new Bundle();
                            bundle.putString("topic", topic);
                            bundle.putString("type", "subscribe");
                            mFirebaseAnalytics.logEvent("notifications", bundle);
                        }

                        // This sits outside the success check, so the bar is hidden whether or not
                        // the task succeeded. The failure listener also hides it and adds a toast.
                        progressBar.setVisibility(View.INVISIBLE);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(NotificationSettingsActivity.this, "Error, please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Counterpart of subscribeToTopic. On success it removes the topic's key instead of writing
     * false, so onResume finds the key missing and unchecks the switch.
     */
    void unsubscribeFromTopic(final String topic){
        progressBar.setVisibility(View.VISIBLE);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            mDatabase.child("users/"+ FirebaseAuth.getInstance().getUid()+"/"+"notifications/"+topic).removeValue();
                            // Here the bar is hidden only inside the success branch. A failed task
                            // hides it through the failure listener below.
                            progressBar.setVisibility(View.INVISIBLE);

                            Bundle bundle = new Bundle();
                            bundle.putString("topic", topic);
                            bundle.putString("type", "unsubscribe");
                            mFirebaseAnalytics.logEvent("notifications", bundle);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(NotificationSettingsActivity.this, "Error, please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Prefs stores the flag persistently, so the subscribe-all branch runs only until the flag is
     * first written. Every later resume reloads the switch states from the database.
     */
    @Override
    protected void onResume() {
        super.onResume();


        //first time on this screen: subscribe to all six topics
        if(!Prefs.getBoolean("shown_notification_screen", false)){
            subscribeToTopic("breeding");
            subscribeToTopic("updates");
            subscribeToTopic("videos");
            subscribeToTopic("general");
            subscribeToTopic("tips");
            subscribeToTopic("tasks");

            // The flag is written as soon as the six requests are started, without waiting for
            // their results. The switches are not set from the database on this pass.
            Prefs.putBoolean("shown_notification_screen", true);

        }else {
            //get current subscription list
            progressBar.setVisibility(View.VISIBLE);
            // Reads once and detaches, so later changes made on this screen are not pushed back
            // into the switches. They are only reread on the next resume.
            mDatabase.child("users/"+FirebaseAuth.getInstance().getUid()+"/"+"notifications/").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // For each topic, a present key sets the switch to its stored Boolean and a
                    // missing key unchecks it. For example, a node holding {breeding: true, tips:
                    // true} checks breeding and tips and unchecks the other four.
                    if(dataSnapshot.child("breeding").exists()){
                        breeding.setChecked(dataSnapshot.child("breeding").getValue(Boolean.class));
                    }else{
                        breeding.setChecked(false);
                    }

                    if(dataSnapshot.child("updates").exists()){
                        updates.setChecked(dataSnapshot.child("updates").getValue(Boolean.class));
                    }else{
                        updates.setChecked(false);
                    }

                    if(dataSnapshot.child("videos").exists()){
                        videos.setChecked(dataSnapshot.child("videos").getValue(Boolean.class));
                    }else{
                        videos.setChecked(false);
                    }

                    if(dataSnapshot.child("general").exists()){
                        general.setChecked(dataSnapshot.child("general").getValue(Boolean.class));
                    }else{
                        general.setChecked(false);
                    }

                    if(dataSnapshot.child("tips").exists()){
                        tips.setChecked(dataSnapshot.child("tips").getValue(Boolean.class));
                    }else{
                        tips.setChecked(false);
                    }

                    if(dataSnapshot.child("tasks").exists()){
                        tasks.setChecked(dataSnapshot.child("tasks").getValue(Boolean.class));
                    }else{
                        tasks.setChecked(false);
                    }

                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // If the read is cancelled, the switches keep their current state and only the
                    // toast reports it.
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(NotificationSettingsActivity.this, "Error, please try again later", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The toolbar's up arrow behaves exactly like the system back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shared click handler for the six switches. isChecked() is read after the click has flipped
     * the switch, so a newly checked switch subscribes and a newly unchecked one unsubscribes. The
     * cast assumes the clicked view is a Switch.
     */
    public void notificationUpdates(View v){
        Log.d("notifications", "here");
        Switch s = (Switch) v;
        // An id not listed here does nothing. The switch is not flipped back if the request fails;
        // the next onResume reload shows the stored state.
        switch (v.getId()){
            case R.id.noti_appupdates:
                if(s.isChecked()){
                    subscribeToTopic("updates");
                }else {
                    unsubscribeFromTopic("updates");
                }
                break;

            case R.id.noti_breedinglogs:
                if(s.isChecked()){
                    subscribeToTopic("breeding");
                }else {
                    unsubscribeFromTopic("breeding");
                }
                break;

            case R.id.noti_videouploaded:
                if(s.isChecked()){
                    subscribeToTopic("videos");
                }else {
                    unsubscribeFromTopic("videos");
                }
                break;

            case R.id.noti_general:
                if(s.isChecked()){
                    subscribeToTopic("general");
                }else {
                    unsubscribeFromTopic("general");
                }
                break;

            case R.id.noti_tips:
                if(s.isChecked()){
                    subscribeToTopic("tips");
                }else {
                    unsubscribeFromTopic("tips");
                }
                break;
            case R.id.noti_tasks:
                if(s.isChecked()){
                    subscribeToTopic("tasks");
                }else {
                    unsubscribeFromTopic("tasks");
                }
                break;

        }
    }
}
