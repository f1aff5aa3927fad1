/*
 * Lists a user's rabbit health checks, read once on every resume from users/<uid>/healthchecks,
 * where each rabbit key holds one child per check date. loadData turns each date into a
 * HealthCheckModel row and a calendar event, sorts the rows and refreshes both the RecyclerView
 * and the CalendarView. A menu item switches which of the two views is visible. The rows, the
 * RecyclerView and the click listener are static, so the static MyOnClickListener can map a
 * clicked view to its row. Rabbits come from the local Paper cache and supply the shown ids and
 * the list passed to the add screen.
 */
package fi.fenvivio.rabbitry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import fi.fenvivio.rabbitry.Adapters.HealthCheckCustomAdapter;
import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.HealthCheckModel;

import io.paperdb.Paper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HealthCheckActivity extends AppCompatActivity {
    private static RecyclerView recyclerView;
    private static RecyclerView.Adapter adapter;
    public static View.OnClickListener myOnClickListener;
    private RecyclerView.LayoutManager layoutManager;
    boolean edit;
    HashMap<String, String> bucks = new HashMap<>();
    HashMap<String, String> does = new HashMap<>();
    /**
     * Read once in onCreate from the Paper book key "rabbits", or an empty list when that key is
     * absent.
     */
    ArrayList<RabbitModel> rabbits;
    private static ArrayList<HealthCheckModel> data;
    ProgressBar progressBar;
    private DatabaseReference mDatabase;

    private CalendarView calendarView;
    /**
     * True means the next toggle shows the calendar.
     */
    boolean showCal =true;

    /**
     * Kept from onCreateOptionsMenu because toggleView changes the first item's icon.
     */
    private Menu menu;


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.add_health_check_activity_menu, menu);
        return true;
    }

    /**
     * A linear scan that returns the first rabbit with the given key, or null when none matches.
     */
    private RabbitModel getRabbit(String key) {
        for (RabbitModel rabbit : rabbits
                ) {
            if (rabbit.getKey().equals(key)) {
                Log.d("tasks", rabbit.getId());
                return rabbit;
            }
        }
        return null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_check);

        progressBar = findViewById(R.id.progressBar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_pet_care);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Only read here, so the list stays as it was when the activity was created.
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());


        calendarView = findViewById(R.id.calendarView);


        // Row clicks open the editor with the clicked check and the edit flag set.
        myOnClickListener = new MyOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds this same list, so refilling data and calling notifyDataSetChanged
        // updates the rows.
        data = new ArrayList<HealthCheckModel>();
        adapter = new HealthCheckCustomAdapter(data, this);
        recyclerView.setAdapter(adapter);

        mDatabase = FirebaseDatabase.getInstance().getReference();

    }

    private void loadData() {
        // Removing the list from itself empties it, and the notify clears the old rows before the
        // fetch.
        data.removeAll(data);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/" + "healthchecks/")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<EventDay> events = new ArrayList<EventDay>();
                        if (dataSnapshot.exists()) {

                            for (DataSnapshot rabbit : dataSnapshot.getChildren()

                                    ) {
                                String rabbit_key = rabbit.getKey();

                                for (DataSnapshot date : rabbit.getChildren()
                                        ) {

                                    String dateRAW = date.getKey();
                                    GenericTypeIndicator<List<Boolean>> list = new GenericTypeIndicator<List<Boolean>>() {
                                    };
                                    // Each date node stores its answers as a list under "checks".
                                    List<Boolean> checklist = date.child("checks").getValue(list);
                                    // Copies the answers into a primitive array and counts the
                                    // true ones, so [true, false, true] gives complete 2.
                                    boolean[] checklistArray = new boolean[checklist.size()];
                                    int x = 0;
                                    int complete=0;
                                    for (Boolean item : checklist) {
                                        checklistArray[x++] = item;
                                        if(item) {
                                            complete++;
                                        }
                                    }



                                    // If the date key does not parse as ddMMyyyy, the check is
                                    // dated now; a key of "05032023" becomes 5 March 2023 and is
                                    // shown as "05-03-2023".
                                    Date checkDate= new Date();
                                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                                    try {
                                         checkDate = sdf.parse(dateRAW);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(checkDate);

                                    // One calendar marker is added per check, so several checks on
                                    // one day give several events.
                                    events.add(new EventDay(cal, R.drawable.ic_health));
                                     // The row shows the cached rabbit's id, or "" when no
                                     // cached rabbit has that key. The score is out of a fixed
                                     // 16, so 12 passed checks give "12/16".
                                     RabbitModel checked = getRabbit(rabbit_key);
                                     data.add(new HealthCheckModel(rabbit_key,checked == null ? "" : checked.getId(),sdf2.format(checkDate),complete+"/16",checkDate.getTime(),checklistArray));


                                }

                            }
                        }
                              // The order comes from HealthCheckModel's own comparison.
                              Collections.sort(data);

                              // With no checks, the calendar is cleared too. The empty list was
                              // already shown at the start of loadData.
                              if(data.size()>0) {
                                  adapter.notifyDataSetChanged();
                              }
                              calendarView.setEvents(events);
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a failed read the list stays empty and the calendar keeps its earlier
                        // events.
                        Log.d("appp", databaseError.getDetails());
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Static, so it reaches rows through the static data and recyclerView fields.
     */
    private static class MyOnClickListener implements View.OnClickListener {

        private final Context context;

        private MyOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            Intent i = new Intent(context, AddEditHealthCheckActivity.class);
            i.putExtra("edit", true);
            // The clicked view's adapter position indexes data, which the adapter shows in the
            // same order.
            i.putExtra("check", data.get(recyclerView.getChildAdapterPosition(v)));
            context.startActivity(i);
        }

    }

    /**
     * Each call flips between the calendar and the list, and sets the first menu item's icon to
     * the view it would switch back to.
     */
    public void toggleView(MenuItem item) {
        if(showCal){
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_list_black));
            calendarView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cal_white));
            calendarView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        showCal =!showCal;
    }


    public void addCheckup(MenuItem item) {
        Intent intent = new Intent(getApplicationContext(), AddEditHealthCheckActivity.class);
        // The cached rabbit list goes along as the extra "rabbits".
        intent.putExtra("rabbits", rabbits);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is loaded and the checks are refetched on every resume, which brings in
        // checks saved in AddEditHealthCheckActivity.
        LoadAds.loadSmartBannerAds((LinearLayout) findViewById(R.id.adsHolder), this, getApplicationContext());
        loadData();
    }
}
