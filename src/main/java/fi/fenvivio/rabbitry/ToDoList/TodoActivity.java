package fi.fenvivio.rabbitry.ToDoList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Vaccination.AddEditVaccineActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;

import io.paperdb.Paper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TodoActivity extends AppCompatActivity {

    /**
     * Filled and sorted in loadTasks; list positions and indexes here must stay in step, because
     * clicks and done() look tasks up by position.
     */
    ArrayList<ToDoModel> tasks;
    private ToDoCustomAdapter adapter;
    private StickyListHeadersListView listView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only by updateStats.
     */
    TextView pendingToday,pendingTomorrow;
    /**
     * Produces the yyyy-MM-dd node names under which tasks are grouped; addRepeatTask uses it to
     * choose the node for the next occurrence.
     */
    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String expanseDate_str="";
    private DatabaseReference mDatabase;
    final  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    LinearLayout toDoEmptyView;
    private static final int DAILY_REMINDER_REQUEST_CODE = 11;
    /**
     * Local copy of the cached rabbits; deregisterRabbitTasks changes it in memory and saveRabbits
     * writes it back under the same "rabbits" key.
     */
    ArrayList<RabbitModel> rabbits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        listView = findViewById(R.id.task_listview);
        pendingToday = findViewById(R.id.pendingToday);
        pendingTomorrow = findViewById(R.id.pendingTomorrow);
        toDoEmptyView = findViewById(R.id.toDoEmptyView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Prefs must be set up here before saveRabbits can call Prefs.putLong.
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.tasks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tasks= new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the model at the clicked position, so this relies on the adapter showing
                // tasks in the same order as the list.
                startActivity(new Intent(TodoActivity.this, AddEditToDoActivity.class)
                        .putExtra("task", tasks.get(position))
                        .putExtra("edit", true));
            }
        });
        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder),this,getApplicationContext());
        // The empty-list default keeps the lookup loops below working when nothing has been cached
        // yet.
        rabbits = Paper.book().read("rabbits", new ArrayList<>());
    }

    /**
     * Linear search; the first rabbit whose key matches wins, and null means no cached rabbit has
     * that key. loadTasks stores the result as the task's rabbit_id, which done() checks before it
     * deletes the cage entry.
     */
    private String getRabbitId(String rabbit_key){
        for (int i =0 ; i < rabbits.size();i++)
            if(rabbits.get(i).getKey().equals(rabbit_key))
                return rabbits.get(i).getId();

        return null;
    }
    /**
     * Same search as getRabbitByKey's sibling above, but returns the whole model, so the
     * vaccination log can take both its id and its key.
     */
    private RabbitModel getRabbitByKey(String key){
        for (int i =0 ; i < rabbits.size();i++)
            if(rabbits.get(i).getKey().equals(key))
                return rabbits.get(i);

        return null;
    }
    /**
     * Persists the in-memory rabbits and stores the same time done() sent to
     * Helper.getCagesUpdatePath(), so the local and remote cage-update markers agree.
     */
    void saveRabbits(long cages_last_updated){
        Paper.book().write("rabbits",rabbits);
        Prefs.putLong("cages_last_updated", cages_last_updated);

    }
    /**
     * Removes the task from the first matching rabbit only; the change stays in memory until
     * saveRabbits runs.
     */
    void deregisterRabbitTasks(String rabbit_key, String key){
        for (int i = 0 ; i < rabbits.size();i++)
            if(rabbits.get(i).getKey().equals(rabbit_key)) {
                rabbits.get(i).removeTask(key);
                break;
            }
    }
    /**
     * The log starts dated now, under the "vaccination" path, with the task's details as the
     * disease.
     */
    public void openRabbitVaccination(RabbitModel rabbitModel, String disease){
        Intent addEditActivityIntent = new Intent(getApplicationContext(), AddEditVaccineActivity.class);
        ObjectVaccineModel vaccineLog = new ObjectVaccineModel();
        vaccineLog.setId(rabbitModel.getId());
        vaccineLog.setObjectKey(rabbitModel.getKey());
        vaccineLog.setPath("vaccination");
        vaccineLog.setDisease(disease);
        vaccineLog.setDate(new Date().getTime());
        addEditActivityIntent.putExtra("log", vaccineLog);

        startActivity(addEditActivityIntent);

    }
    /**
     * Reuses the completed task's model. Its timestamp moves to getNextDate(), and its full path
     * becomes "<next date>/<same key>", so the repeat keeps the old key under a new date node.
     * Status is reset to 0, and only the tasks node is written, not the rabbit's cage entry.
     */
    void addRepeatTask(ToDoModel toDoModel){
        toDoModel.setTimestamp(toDoModel.getNextDate());
        String path =dateFormat.format(toDoModel.getNextDate());
        toDoModel.setFullPath(path + "/" + toDoModel.getKey());
        Map<String,Object> taskValues = new HashMap<>();
        taskValues.put("details",toDoModel.getDetails());
        taskValues.put("status", 0);
        taskValues.put("rabbit_key",toDoModel.getRabbit_key());
        taskValues.put("type",toDoModel.getType());
        taskValues.put("repeat",toDoModel.getRepeat());
        Map<String,Object> childUpdates = new HashMap<>();
        childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/"+path +"/"+ toDoModel.getKey(),taskValues);
        // The local list and counts change only after the server confirms the write.
        mDatabase.updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(final Void aVoid) {
                mFirebaseAnalytics.logEvent("repeated_task_added",null);
                tasks.add(toDoModel);
                adapter.notifyDataSetChanged();
                updateStats();
            }
        });
    }

    /**
     * pos is an index into tasks, and it is read again inside the callbacks after the server
     * answers.
     */
    void done(final int pos){

        new AlertDialog.Builder(this, R.style.TimePickerTheme)
                .setTitle("Task Completed?")
                .setMessage("Once you click complete button this task will be deleted from the task list.")
                .setIcon(R.drawable.ic_done_black_24dp)
                .setPositiveButton("Complete", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Map<String, Object> childUpdates = new HashMap<>();
                        // A null value in updateChildren deletes that node.
                        childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/"+
                                tasks.get(pos).getFullPath(),null);

                        // One timestamp serves both the remote cage-update marker and the local
                        // Prefs value.
                        final long time = new Date().getTime();

                        // Cage cleanup is keyed on rabbit_id, which is non-null only when
                        // loadTasks found the rabbit in the cache.
                        if(tasks.get(pos).getRabbit_id() != null){
                            childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/"+
                                    tasks.get(pos).getRabbit_key()+"/tasks/"+tasks.get(pos).getKey(),null);
                            childUpdates.put(Helper.getCagesUpdatePath(), time);
                        }


                        // All the paths in childUpdates are applied as one multi-location update,
                        // so the task and its cage link are removed together or not at all.
                        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getApplicationContext(),"error "+e.getMessage(),Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                mFirebaseAnalytics.logEvent("task_deleted",null);

                                // The local cleanup checks rabbit_key rather than rabbit_id, and
                                // deregisterRabbitTasks simply does nothing when no cached rabbit
                                // matches.
                                if(tasks.get(pos).getRabbit_key()!= null){
                                    deregisterRabbitTasks(tasks.get(pos).getRabbit_key(), tasks.get(pos).getKey());
                                    saveRabbits(time);
                                }


                                // Type 1 tasks open a vaccination log prefilled with the task
                                // details as the disease, when the rabbit is in the local cache.
                                if(tasks.get(pos).getRabbit_key()!= null && tasks.get(pos).getType() == 1
                                        && getRabbitByKey(tasks.get(pos).getRabbit_key()) != null)
                                    openRabbitVaccination(getRabbitByKey(tasks.get(pos).getRabbit_key()), tasks.get(pos).getDetails());

                                // Any repeat value above 0 schedules a follow-up; 0 is also what
                                // loadTasks uses when the field is absent.
                                if (tasks.get(pos).getRepeat()>0)
                                    addRepeatTask(tasks.get(pos));

                                // Removal comes last because each step above still reads
                                // tasks.get(pos).
                                tasks.remove(pos);
                                adapter.notifyDataSetChanged();
                                updateStats();


                                dialog.dismiss();

                            }
                        });

                    }})
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Timestamps come from the date node, parsed at local midnight. For example, a task stored
     * under tomorrow's date has tomorrow midnight as its timestamp; minus one day, that is today
     * midnight, so isToday is true and it counts as tomorrow. Past dates, and dates after
     * tomorrow, count in neither.
     */
    private void updateStats(){
        int today=0;
        int tomorrow=0;
        for (int j =0; j < tasks.size();j++){
            // A task counts as tomorrow when its timestamp minus one day falls today.
            if (DateUtils.isToday(tasks.get(j).getTimestamp()))
                today++;
            else if(DateUtils.isToday(tasks.get(j).getTimestamp()-DateUtils.DAY_IN_MILLIS))
                tomorrow++;
        }
        // Concatenating with "" makes setText take a string; passing the int directly would be
        // read as a resource id.
        pendingToday.setText(""+today) ;
        pendingTomorrow.setText(""+tomorrow);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back key.
        onBackPressed();

        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume makes tasks added or edited in AddEditToDoActivity show up on
        // return.
        loadTasks(null);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_tasks_menu, menu);
        return true;
    }

    /**
     * Takes a MenuItem so it can serve as a menu click handler; onResume passes null, and the
     * parameter is never read.
     */
    public void loadTasks(MenuItem menuItem){
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        // Reads once without staying subscribed; the snapshot has two levels, date nodes and then
        // task nodes under each date.
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Emptied only when the answer is in, and the adapter told, so the list never
                // changes behind its adapter.
                tasks.removeAll(tasks);
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                if(dataSnapshot.exists()){

                    for (DataSnapshot dateSnapshot : dataSnapshot.getChildren()) {
                        for (DataSnapshot taskSnapshot : dateSnapshot.getChildren()) {

                            // If the date key does not parse, the task falls back to the current
                            // time.
                            Date date =new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            try{

                                date = format.parse(dateSnapshot.getKey());
                            }catch (ParseException p){
                                p.printStackTrace();
                            }


                            ToDoModel toDoModel;
                            // Missing type and repeat fields become 0; the full path is
                            // "<date>/<taskKey>", which done() uses to delete the task.
                            toDoModel = new ToDoModel(taskSnapshot.child("status").getValue(Integer.class),
                                    date.getTime(),
                                    taskSnapshot.child("details").getValue(String.class),
                                    dateSnapshot.getKey(),
                                    (dateSnapshot.getKey()+"/"+taskSnapshot.getKey()),
                                    taskSnapshot.child("rabbit_key").getValue(String.class),
                                    getRabbitId(taskSnapshot.child("rabbit_key").getValue(String.class)),
                                    taskSnapshot.getKey(),
                                    taskSnapshot.child("type").getValue(Integer.class)==null? 0 : taskSnapshot.child("type").getValue(Integer.class),
                                    taskSnapshot.child("repeat").getValue(Integer.class)==null? 0 : taskSnapshot.child("repeat").getValue(Integer.class));
                            Log.d("tasks",toDoModel.getRabbit_id()+"");
                            tasks.add(toDoModel);

                        }
                    }

                    // A fresh adapter is built on each non-empty load, so the list view always
                    // shows the list that was just filled.
                    if (tasks.size()>0 ){
                        toDoEmptyView.setVisibility(View.GONE);

                        Collections.sort(tasks);

                        adapter = new ToDoCustomAdapter(tasks, TodoActivity.this);
                        listView.setAdapter(adapter);
                        updateStats();
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    }else{
                        toDoEmptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    }

                }else{
                    toDoEmptyView.setVisibility(View.VISIBLE);
                    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                }



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("appp", databaseError.getDetails());
            }
        });
    }
    /**
     * The "edit" flag set to false opens the editor for a new task, unlike the list click, which
     * passes the existing task.
     */
    public void addEdit(MenuItem menuItem){
        startActivity(new Intent(this,AddEditToDoActivity.class)
                .putExtra("edit", false));

    }



}
