/*
 * Runs a daily chore checklist stored in Realm, using three record types: Chore (a task with a
 * target count), ChoreLog (one chore's running count on one day) and ChoreHistory (a day that has
 * been saved as done). onCreate opens Realm and sets up the list and calendar. Each onResume
 * recomputes today's dd-MM-yyyy key and then reloads the calendar highlights, the list and the
 * swipe menu. The swipe actions, the add-chore dialog result and the Save action all change Realm
 * inside a transaction and then call load_history_data and loadData. loadData recomputes the
 * totals, and invalidateOptionsMenu then decides whether the first options item is shown.
 */
package fi.fenvivio.rabbitry.chores;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import eltos.simpledialogfragment.SimpleDialog;
import eltos.simpledialogfragment.form.Input;
import eltos.simpledialogfragment.form.SimpleFormDialog;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.chores.Adapters.ChoreAdapter;
import fi.fenvivio.rabbitry.chores.Objects.Chore;
import fi.fenvivio.rabbitry.chores.Objects.ChoreHistory;
import fi.fenvivio.rabbitry.chores.Objects.ChoreLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ChoresActivity extends AppCompatActivity implements SimpleDialog.OnDialogResultListener {

    /**
     * Sum of every Chore's target count, rebuilt in loadData.
     */
    private int total_chore_count_today = 0;
    /**
     * Sum of today's ChoreLog running counts, rebuilt in calculate_daily_chore_status and compared
     * with the target total when the menu is built.
     */
    int total_running_chore_count_today=0;
    /**
     * The dd-MM-yyyy key used for every chore_date query and write. It is parsed back in
     * load_history_data, so the formats must stay the same.
     */
    private String today;
    private Realm realm;
    /**
     * True when a ChoreHistory row exists for today.
     */
    private boolean today_chore_done;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Screen size in pixels, filled in onCreate. It splits each swipe row into three equal buttons
     * and the calendar into seven tile columns.
     */
    private Point size;
    private Menu menu;
    SwipeMenuListView listView;
    private ChoreAdapter adapter;
    /**
     * Passed to ChoreAdapter in onCreate and refilled in place by loadData, so the adapter sees
     * new rows after notifyDataSetChanged.
     */
    ArrayList<Chore> dataModels;
    LinearLayout stepper_ll;
    MaterialCalendarView cal;

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on every resume, so a day change while the activity was in the background
        // moves all queries to the new date.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        today = simpleDateFormat.format(date);
        total_running_chore_count_today = 0;
        total_chore_count_today = 0;
        today_chore_done = false;
        Log.d("realm", realm.where(ChoreHistory.class).findAll().toString());
        Log.d("realm", realm.where(Chore.class).findAll().toString());
        Log.d("realm", realm.where(ChoreLog.class).findAll().toString());

        // Must run after today is set. The calendar is reloaded first, then loadData recomputes
        // the list, counts and menu.
        load_history_data();
        loadData();

        addListMenu();
    }

    public boolean show_menu() {
        return !today_chore_done;
    }

    public void addListMenu() {
        // Drops the previous creator, because this method runs on every resume.
        listView.setMenuCreator(null);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "finish" item
                SwipeMenuItem finishItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                finishItem.setBackground(new ColorDrawable(Color.rgb(0x00, 0x99,
                        0x33)));
                // set item width
                finishItem.setWidth(size.x / 3);
                // set item title
                finishItem.setTitle("Finish");
                // set item title fontsize
                finishItem.setTitleSize(18);
                // set item title font color
                finishItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(finishItem);

                // create "reset" item
                SwipeMenuItem resetItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                resetItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x99,
                        0x00)));
                // set item width
                resetItem.setWidth(size.x / 3);
                resetItem.setTitle("Reset");
                // set item title fontsize
                resetItem.setTitleSize(18);
                // set item title font color
                resetItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(resetItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
                        0x00)));
                // set item width
                deleteItem.setWidth(size.x / 3);
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.smoothCloseMenu();
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The index follows the order of addMenuItem: 0 is Finish, 1 is Reset and 2 is
                // Delete.
                switch (index) {
                    case 0:
                        Log.d("realm", "finish");

                        if (realm != null) {
                            // Finish sets today's running count to the chore's full target. If no
                            // log exists yet for this chore and day, it creates one with a random
                            // UUID as its primary key.
                            ChoreLog choreLog = realm.where(ChoreLog.class).equalTo("chore_id", dataModels.get(position).getChore_id()).equalTo("chore_date", today).findFirst();
                            realm.beginTransaction();
                            if (choreLog != null) {
                                choreLog.setChore_running_count(dataModels.get(position).getChore_count());
                            } else {
                                ChoreLog log = realm.createObject(ChoreLog.class, UUID.randomUUID().toString());
                                log.setChore_date(today);
                                log.setChore_id(dataModels.get(position).getChore_id());
                                log.setChore_running_count(dataModels.get(position).getChore_count());
                            }
                            realm.commitTransaction();
                            // Recomputes the running total, which can make the running and target
                            // totals equal and so show the first options item.
                            loadData();
                        }
                        break;
                    case 1:

                        Log.d("realm", "reset");
                        if (realm != null) {
                            // Reset sets today's running count to 0 and also removes today's
                            // ChoreHistory, so a day that was saved goes back to not done.
                            ChoreLog choreLog = realm.where(ChoreLog.class).equalTo("chore_id", dataModels.get(position).getChore_id()).equalTo("chore_date", today).findFirst();
                            realm.beginTransaction();
                            if (choreLog != null) {
                                choreLog.setChore_running_count(0);
                            } else {
                                ChoreLog log = realm.createObject(ChoreLog.class, UUID.randomUUID().toString());
                                log.setChore_date(today);
                                log.setChore_id(dataModels.get(position).getChore_id());
                                log.setChore_running_count(0);
                            }
                            RealmResults<ChoreHistory> results = realm.where(ChoreHistory.class).equalTo("chore_date", today).findAll();
                            if (results != null) {
                                results.deleteAllFromRealm();
                            }
                            realm.commitTransaction();
                            // Reloaded because the calendar highlight for today may just have been
                            // removed.
                            load_history_data();
                            loadData();
                        }
                        break;
                    case 2:
                        Log.d("realm", "delete " + position + " " + index);

                        try {
                            if (realm != null) {
                                realm.beginTransaction();
                                // Removes the chore's logs for every date, today's history and the
                                // chore row in one transaction, so the chore no longer adds to
                                // either total.
                                RealmResults<ChoreLog> results = realm.where(ChoreLog.class).equalTo("chore_id", dataModels.get(position).getChore_id()).findAll();
                                if (results != null) {
                                    results.deleteAllFromRealm();
                                }
                                RealmResults<ChoreHistory> chore_results = realm.where(ChoreHistory.class).equalTo("chore_date", today).findAll();
                                if (chore_results != null) {
                                    chore_results.deleteAllFromRealm();
                                }
                                RealmResults<Chore> ch_results = realm.where(Chore.class).equalTo("chore_id", dataModels.get(position).getChore_id()).findAll();
                                if (ch_results != null) {
                                    ch_results.deleteAllFromRealm();
                                }
                                realm.commitTransaction();
                                load_history_data();
                                loadData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return true;
            }
        });
    }

    private void load_history_data() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date d;
        // Clears selections first so removed history rows stop being highlighted. Each
        // ChoreHistory date is then marked on the calendar.
        cal.clearSelection();
        if (realm != null) {
            RealmResults<ChoreHistory> history = realm.where(ChoreHistory.class).findAll();
            if (history != null) {
                for (ChoreHistory chore : history) {
                    try {
                        d = simpleDateFormat.parse(chore.getChore_date());
                        cal.setDateSelected(d, true);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance taken in onCreate is given back.
        realm.close();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chores);

        listView = findViewById(R.id.list);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        cal = findViewById(R.id.calendarView);
        cal.setSelectionMode(cal.SELECTION_MODE_NONE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.dashboard_title_chores);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        Log.d("realm", size.x + "");
        // Seven columns, one per weekday, share the screen width.
        cal.setTileWidth(size.x / 7);
        dataModels = new ArrayList<>();
        // Opened before the adapter is built because the adapter is given the same instance.
        // onResume and the handlers use this field.
        realm = Realm.getDefaultInstance();
        adapter = new ChoreAdapter(dataModels, this, realm);
        listView.setAdapter(adapter);

    }

    /**
     * Rebuilds dataModels from every Chore row and sums their targets. For example, targets of 3
     * and 2 give total_chore_count_today = 5. It then refreshes today's running total. The finally
     * block notifies the adapter even when realm is null or a query throws.
     */
    public void loadData() {
        try {
            if (realm != null) {
                ChoreHistory choreHistory = realm.where(ChoreHistory.class).equalTo("chore_date", today).findFirst();
                if (choreHistory != null) {
                    today_chore_done = true;
                } else {
                    today_chore_done = false;
                }
                dataModels.clear();
                total_chore_count_today = 0;
                RealmResults<Chore> chore_list = realm.where(Chore.class).findAll();
                for (Chore chore : chore_list) {
                    dataModels.add(chore);
                    total_chore_count_today += chore.getChore_count();
                }
                calculate_daily_chore_status();
            }
        } finally {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isToday_chore_done() {
        return today_chore_done;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.edit_list:
                mFirebaseAnalytics.logEvent("chores_add_dialog", null);
                // The result comes back through onResult. The count field accepts digits only and
                // is required.
                SimpleFormDialog.build()
                        .title("New Chore")
                        .msg("Please add Chore count and content here")
                        .fields(
                                Input.name("count").required().hint("number of times").inputType(InputType.TYPE_CLASS_NUMBER),
                                Input.plain("content").hint("write chore here").inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES))
                        .show(this, "asf");
                return true;
            case R.id.save:
                // Without a subscription, the day is not saved and false is returned.
                if (Helper.getSubscription() == null) {
                    Helper.showPremiumAlertDialog(this, "Please Upgrade to Premium Version", "This is a premium feature. Try it for free for 7 days and then make your mind!!");
                    return false;
                }
                mFirebaseAnalytics.logEvent("chores_saved", null);
                if (realm != null) {
                    realm.beginTransaction();
                    // Marks today as done. The next loadData finds this row and sets
                    // today_chore_done again.
                    ChoreHistory history = realm.createObject(ChoreHistory.class, UUID.randomUUID().toString());
                    history.setChore_date(today);
                    today_chore_done = true;
                    realm.commitTransaction();
                }
                load_history_data();
                loadData();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chores_menu, menu);
        // Shows the first item only when the running counts meet the target, the day is unsaved
        // and there is at least one target. For example, targets of 3 and 2 with today's logs at 3
        // and 2 give 5 == 5, so it is shown. After saving it is hidden, and with no chores, 0 == 0
        // is ruled out by the last check.
        if(total_running_chore_count_today==total_chore_count_today&&!today_chore_done&&total_chore_count_today!=0){
            menu.getItem(0).setVisible(true);
        }else{
            menu.getItem(0).setVisible(false);
        }
        this.menu = menu;
        return true;
    }

    public void calculate_daily_chore_status() {
        total_running_chore_count_today=0;
        if(realm!=null) {
            // Only logs dated today count. A day with no logs gives 0.
            RealmResults<ChoreLog> result = realm.where(ChoreLog.class).equalTo("chore_date", today).findAll();
            for (ChoreLog chore : result) {
                total_running_chore_count_today += chore.getChore_running_count();
            }
            // Triggers onCreateOptionsMenu again so that the visibility check uses the new totals.
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onResult(String dialogTag, int which, Bundle extras) {

        // Only the positive button is handled, and every path returns false.
        if (which == SimpleDialog.OnDialogResultListener.BUTTON_POSITIVE) {
            // Count comes from a required, number-only field, which still takes more digits than
            // an int holds.
            int count;
            try {
                count = Integer.parseInt(extras.getString("count"));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "number of times is too large", Toast.LENGTH_LONG).show();
                return false;
            }
            // Content is not required, so it may be empty.
            String content = extras.getString("content");

            try {
                realm.beginTransaction();
                Chore chore = realm.createObject(Chore.class, UUID.randomUUID().toString());
                Log.d("realm", count + "");
                chore.setChore_count(count);
                chore.setChore_content(content);
                // Adding a chore deletes today's history row, because the new chore is not yet
                // finished and the day must go back to not done.
                ChoreHistory choreHistory_today = realm.where(ChoreHistory.class).equalTo("chore_date", today).findFirst();
                if (choreHistory_today != null) {
                    choreHistory_today.deleteFromRealm();
                }
                Toast.makeText(this, "chore added!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics.logEvent("chores_added", null);
                realm.commitTransaction();

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Reloads in every case so that the calendar and list match whatever was
                // committed.
                load_history_data();
                loadData();
            }

        }

        return false;
    }


}
