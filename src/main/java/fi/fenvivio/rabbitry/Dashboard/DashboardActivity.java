/*
 * Builds the home screen grid of feature tiles, routes taps to other screens, and keeps a cached
 * copy of the user's rabbits in step with the remote database. onCreate sets up the preference
 * store, views, tile click handler and a one-time messaging token upload. onResume refreshes
 * subscription state, reloads the cached rabbits, rebuilds the tile list from per-tile "show_"
 * preferences and starts updateCages, which calls loadbucksanddoes only when the server copy is
 * newer or no server time exists. The rabbits list is shared by the cache load, the add-rabbit
 * limit check and the weight search dialog, and a visible progress bar blocks tile navigation
 * while a download runs. Notifications in the system tray are copied into Realm, and the badge
 * follows those Realm results through a listener added in onResume and removed in onPause.
 */
package fi.fenvivio.rabbitry.Dashboard;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pixplicity.easyprefs.library.Prefs;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;

import de.hdodenhof.circleimageview.CircleImageView;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.AppsActivity;
import fi.fenvivio.rabbitry.BreederWeight.AddBreederWeightActivity;
import fi.fenvivio.rabbitry.BreederWeight.AllRabbitsWeightActivity;
import fi.fenvivio.rabbitry.BreedingAndLitters.BreederLitterActivity;
import fi.fenvivio.rabbitry.BreedingAndLitters.LogsActivity;
import fi.fenvivio.rabbitry.CleaningActivity;
import fi.fenvivio.rabbitry.ConfigActivity;
import fi.fenvivio.rabbitry.ErrorMatingActivity;
import fi.fenvivio.rabbitry.EventsActivity;
import fi.fenvivio.rabbitry.ExpensesActivity;
import fi.fenvivio.rabbitry.HealthCheckActivity;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.LocalDB.Notification;
import fi.fenvivio.rabbitry.MeatProduction.AddEditMeatActivity;
import fi.fenvivio.rabbitry.MeatProduction.MeatActivity;
import fi.fenvivio.rabbitry.NoticationsViewActivity;
import fi.fenvivio.rabbitry.NotificationSettingsActivity;
import fi.fenvivio.rabbitry.PremiumActivity;
import fi.fenvivio.rabbitry.QRcodeScanner.BarcodeScannerActivity;
import fi.fenvivio.rabbitry.QRcodeScanner.GenerateQRCodesActivity;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.RabbitryInformationActivity;
import fi.fenvivio.rabbitry.Rabbits.AddEditRabbitActivity;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Rabbits.RabbitsActivity;
import fi.fenvivio.rabbitry.ShowsActivity;
import fi.fenvivio.rabbitry.SummaryProductionActivity;
import fi.fenvivio.rabbitry.ToDoList.AddEditToDoActivity;
import fi.fenvivio.rabbitry.ToDoList.TodoActivity;
import fi.fenvivio.rabbitry.TricksActivity;
import fi.fenvivio.rabbitry.UserChat.UserChatActivity;
import fi.fenvivio.rabbitry.Vaccination.AllBreedersVaccineHistoryActivity;
import fi.fenvivio.rabbitry.VideoLibraryActivity;
import fi.fenvivio.rabbitry.chores.ChoresActivity;
import fi.fenvivio.rabbitry.models.GlideApp;
import fi.fenvivio.rabbitry.pedigree.PedigreeListActivity;
import fi.fenvivio.rabbitry.pharmacy.PharmacyActivity;

import io.paperdb.Paper;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements UpdatedCustomerInfoListener so that subscription changes pushed by Purchases reach
 * onReceived; onCreate registers the activity for them.
 */
public class DashboardActivity extends AppCompatActivity implements UpdatedCustomerInfoListener{
    static final int REQUEST_IMAGE_CAPTURE = 1;
    ProgressBar progressBar;
    /**
     * Holds a reference to dashboardList, so the list is refilled in place and the adapter is told
     * with notifyDataSetChanged.
     */
    DashboardCustomAdapter mAdapter;
    /**
     * Opened in onCreate and closed in onDestroy; it backs both the notifications query and the
     * writes in getNotificationsFromTray.
     */
    private Realm realm;
    TextView notification_count;
    /**
     * The same list object is handed to the adapter, so onResume clears and refills it rather than
     * assigning a new list. Tile positions from the click handler index into it.
     */
    ArrayList<DashboardItem> dashboardList = new ArrayList<>();
    private onClickInterface onclickInterface;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RecyclerView recyclerView;
    FirebaseAnalytics analytics;
    private DatabaseReference mDatabase;
    /**
     * Live results of every stored Notification row, queried once in onCreate; Realm keeps them
     * current, so the badge reads size() directly.
     */
    private RealmResults<Notification> notifications;
    FloatingActionButton scanFAB;
    FloatingActionButton shortcutFAB;
    /**
     * Stays null until onResume reads the cache. loadbucksanddoes swaps in a new empty list that
     * fills only when the download returns.
     */
    ArrayList<RabbitModel> rabbits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static Prefs calls below, in the click handler and in every other method depend on
        // this builder having run first, so it must stay ahead of them.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        setContentView(R.layout.dashboard);


        // Any exception while reading the signed-in user's display name, for example when no user
        // is signed in, is reported to Crashlytics and the label keeps its layout text instead of
        // crashing the screen.
        try{
            TextView userName = findViewById(R.id.user_name);
            userName.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        notification_count= findViewById(R.id.notification_count);
        // After this call, subscription changes pushed by Purchases are routed to onReceived
        // below.
        Purchases.getSharedInstance().setUpdatedCustomerInfoListener(this);

        realm = Realm.getDefaultInstance();


        // The counter key is built from the tile's displayed, localized title. A tile titled
        // "Rabbits" that is opened twice therefore holds 2 under "click_count" + "Rabbits", and
        // the same tile under another language starts a separate count.
        onclickInterface = new onClickInterface() {
            @Override
            public void setClick(int position) {
                // Count how often each tile is opened
                int count = Prefs.getInt("click_count"+dashboardList.get(position).getTitle(),0);
                count++;
                Prefs.putInt("click_count"+dashboardList.get(position).getTitle(),count);
                DashboardItem item = dashboardList.get(position);
                Goto(item);
            }
        };


        recyclerView = findViewById(R.id.recycler_view);
        scanFAB = findViewById(R.id.scanFAB);
        shortcutFAB = findViewById(R.id.shortcutFAB);
        // Scrolling the content down (dy > 0) hides both floating buttons. Any other movement,
        // including dy == 0, shows them again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0)
                {
                    scanFAB.hide();
                    shortcutFAB.hide();
                }
                else
                {
                    scanFAB.show();
                    shortcutFAB.show();
                }

                super.onScrolled(recyclerView, dx, dy);
            }

        });

        // The stored "dashboard_tiles_count" (default 1) is an index into the string array from
        // Helper, not a column count. If index 2 held "4", the grid would get 4 columns. The
        // stored index must be a valid position in that array, and the entry must parse as a
        // decimal integer.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(),Integer.parseInt(Helper.getDashboardTilePerRow(this)[Prefs.getInt("dashboard_tiles_count",1)]));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the shared dashboardList and the click interface, which maps a
        // tapped position back to an item through Goto.
        mAdapter = new DashboardCustomAdapter(this, dashboardList,onclickInterface);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        // Loads the signed-in user's photo URL into the round avatar through the generated Glide
        // API.
        GlideApp.with(this).load(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()).into((CircleImageView) findViewById(R.id.user_icon));

        // Runs only while no "symbol" is stored, so locale defaults are written once and later
        // stored values are kept. With a Finnish locale, for example, the code stored is "EUR".
        if(Prefs.getString("symbol",null) == null) {
            Currency currency = Currency.getInstance(Locale.getDefault());
            String symbol = currency.getSymbol();
            Prefs.putString("symbol",symbol);
            Prefs.putString("code",currency.getCurrencyCode());
            Prefs.putString("symbol",symbol);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                Prefs.putString("name", currency.getDisplayName());
        }


        progressBar = findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The flag is set only after the database write succeeds. If fetching the token or writing
        // it fails, the upload is tried again on the next onCreate.
        if(!Prefs.getBoolean("token_uploaded",false)){
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/token").setValue(token)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            Prefs.putBoolean("token_uploaded",true);
                                        }
                                    });
                        }
                    });

        }

        // Queried once here; the change listener attached in onResume and the badge both rely on
        // this field being set before the first resume.
        notifications = realm.where(Notification.class).findAll();



    }

    /**
     * The premium banner is hidden whenever Helper reports a subscription object and shown when it
     * returns null. Its result is only as current as the last updatePaymentInformation call.
     */
    void purchaseViewUpdate(){
        if(Helper.getSubscription() != null) findViewById(R.id.premium_rl).setVisibility(View.GONE);
        else findViewById(R.id.premium_rl).setVisibility(View.VISIBLE);
    }

    /**
     * Writes the count of stored notifications to the badge; an empty result shows "0".
     */
    public void update_notifications(RealmResults<Notification> notifications){
        if(notifications.size() > 0) notification_count.setText(notifications.size()+"");
        else notification_count.setText("0");
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The call is asynchronous. Helper's payment state is updated first in the callback, so
        // purchaseViewUpdate reads the fresh subscription. On error only a log line is written and
        // the banner keeps its previous state.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                Helper.updatePaymentInformation(customerInfo);
                purchaseViewUpdate();
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                Helper.Log(error.getMessage());
            }
        });
        Prefs.putBoolean("refreshLogs",true);
        // Reads the cached rabbits with an empty list as the default.
        try {
            rabbits = Paper.book().read("rabbits", new ArrayList<>());
        }catch (Exception e){
            Paper.book().delete("rabbits");
            Prefs.putLong("cages_last_updated",0);
            rabbits = Paper.book().read("rabbits", new ArrayList<>());
        }
        // Starts the asynchronous timestamp check. The rabbits read above may later be replaced by
        // a fresh download.
        updateCages();
        // Rebuilt on each resume so a tiles-per-row change made in settings takes effect when the
        // user returns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(),Integer.parseInt(Helper.getDashboardTilePerRow(this)[Prefs.getInt("dashboard_tiles_count",1)]));
        recyclerView.setLayoutManager(mLayoutManager);

        // Passing the list to its own removeAll empties it while keeping the same instance the
        // adapter holds.
        dashboardList.removeAll(dashboardList);

        // Each tile is shown unless its "show_" + title preference is false (the default is true),
        // and the order of these blocks is the grid order. Goto compares each item's getId() with
        // these same drawable ids to pick the target screen.
        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_tile_businessinfo),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_tile_businessinfo),R.drawable.ic_rabbitry_info));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_summary),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_summary),R.drawable.ic_summary));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_Rabbits),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_Rabbits),R.drawable.ic_logo));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.pedigree),true))
            dashboardList.add(new DashboardItem(getString(R.string.pedigree),R.drawable.ic_pedigree));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_breeding),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_breeding),R.drawable.ic_breeding));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.printQrCode),true))
            dashboardList.add(new DashboardItem(getString(R.string.printQrCode),R.drawable.ic_qr_code));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_finances),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_finances),R.drawable.ic_finances));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_tasks),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_tasks),R.drawable.ic_list));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_grooming),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_grooming),R.drawable.ic_grooming));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_meat),true))
            dashboardList.add(new DashboardItem(getResources().getString(R.string.dashboard_title_meat),R.drawable.ic_meat));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_matingerrors),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_matingerrors),R.drawable.ic_doe_problem));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_chores),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_chores),R.drawable.ic_chores));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_health),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_health),R.drawable.ic_health));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_weight),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_weight),R.drawable.ic_scale));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_videos),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_videos),R.drawable.ic_videos));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_vaccination),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_vaccination),R.drawable.ic_medication));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.pharmacy),true))
            dashboardList.add(new DashboardItem(getString(R.string.pharmacy),R.drawable.ic_pharmacy));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_shows),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_shows),R.drawable.ic_shows));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_cleaning),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_cleaning),R.drawable.ic_cleaning));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_weaning),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_weaning),R.drawable.ic_weaning));


        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_feeding),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_feeding),R.drawable.ic_feed));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_tricks),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_tricks),R.drawable.ic_training));

        if(Prefs.getBoolean("show_"+getResources().getString(R.string.dashboard_title_apps),true))
            dashboardList.add(new DashboardItem(getString(R.string.dashboard_title_apps),R.drawable.ic_apps));

        // Applies the title-visibility preference before the redraw, so both tile and title
        // changes appear in one refresh.
        mAdapter.setShow_dashboard_titles(Prefs.getBoolean("show_dashboard_title",true));
        mAdapter.notifyDataSetChanged();

        // Added anew on every resume and removed in onPause, so only one listener is active at a
        // time. Each change to the stored notifications, including the tray copies made below,
        // refreshes the badge.
        notifications.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> results, OrderedCollectionChangeSet changeSet) {
                update_notifications(results);
            }
        });

        // Loads a banner ad into the adsHolder view.
        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder),DashboardActivity.this,getApplicationContext());



        // Change listeners fire only on later changes, so the current count is written here
        // directly.
        update_notifications(notifications);


        // Called after the listener is attached, so rows written from the tray also update the
        // badge through it.
        getNotificationsFromTray();

        // Opens the notification settings screen on every resume until "shown_notification_screen"
        // becomes true; this activity never sets that flag.
        if(!Prefs.getBoolean("shown_notification_screen",false)){
            startActivity(new Intent(this,NotificationSettingsActivity.class));
        }
    }




    @Override
    protected void onPause() {
        super.onPause();
        // onResume adds the badge listener again and sets the count right away.
        notifications.removeAllChangeListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate; the notifications results cannot be used after this
        // point.
        realm.close();
    }

    // Reloads the rabbits only when the server copy is newer than the local one
    private void updateCages(){
        // 0 when nothing has been downloaded yet or after the cache reset in onResume.
        long lastUpdatedCagesLocal = Prefs.getLong("cages_last_updated",0);
        Helper.Log("local last updated "+lastUpdatedCagesLocal);

        long now = new Date().getTime();
        // Reads the server-side update time once, without staying subscribed.
        FirebaseDatabase.getInstance().getReference("users/"+FirebaseAuth.getInstance().getUid()+"/updated/cages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // With local 1000 and remote 2000 the rabbits are reloaded; with both at 2000
                // nothing happens. When no server time exists, the rabbits are also reloaded.
                if(snapshot.exists()){
                    long lastUpdatedCagesRemote = snapshot.getValue(Long.class);
                    Helper.Log("server last updated "+lastUpdatedCagesRemote);
                    if(lastUpdatedCagesLocal < lastUpdatedCagesRemote){
                        loadbucksanddoes();
                        Helper.Log("local time updated is old than the server time");
                    }else{
                        Helper.Log("we have the new changes already downloaded");
                    }

                } else {

                    loadbucksanddoes();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure only the details are logged; the rabbits read from the cache in
                // onResume stay in use.
                Helper.Log(error.getDetails());
            }
        });

    }




    // Copies the notifications shown in the tray into the local database and clears the tray
    private void getNotificationsFromTray() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // getActiveNotifications is available from API 23, so on older devices nothing is copied
        // or cleared here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

            // The array holds only this app's posted notifications. Each one that has extras is
            // stored in its own transaction.
            for (StatusBarNotification notification : notifications) {
                Bundle extras = notification.getNotification().extras;
                if(extras != null){
                    try {
                        realm.beginTransaction();
                        // A random UUID serves as the primary key, so every copied notification
                        // becomes a new row even when its title and text repeat.
                        String uid = UUID.randomUUID().toString();
                        Notification stored = realm.createObject(Notification.class,uid);
                        // "android.title" and "android.text" are the platform's standard extra
                        // keys for a notification's title and body text.
                        stored.setTitle(extras.getString("android.title"));
                        stored.setMessage(extras.getString("android.text"));
                        realm.commitTransaction();
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                //dismiss the notification

                notificationManager.cancel(notification.getId());
            }

            // Clears anything from this app still in the tray, including entries posted after the
            // snapshot above.
            notificationManager.cancelAll();
        }
    }

    private void loadbucksanddoes(){

        // A new empty list replaces the old one before the request is sent. Until loadDatatoList
        // fills it, the add-rabbit limit check and the weight search see no rabbits.
        rabbits = new ArrayList<>();
        // While this bar is visible, Goto refuses to open tiles. Both the success and the failure
        // path hide it again.
        progressBar.setVisibility(View.VISIBLE);
        mDatabase.child("users/"+ FirebaseAuth.getInstance().getUid()+"/cages/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                loadDatatoList(dataSnapshot,"start");
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancellation the bar is hidden and "refreshRabbits" is set to true, which
                // marks the rabbits as needing a reload.
                Helper.Log(databaseError.getDetails());
                progressBar.setVisibility(View.GONE);
                Prefs.putBoolean("refreshRabbits",true);
            }
        });

    }

    /**
     * Fills rabbits from each child of the cages node, then saves the list to the Paper cache that
     * onResume reads. The second parameter is not read.
     */
    private void loadDatatoList(DataSnapshot dataSnapshot, String start) {
        try{
            // A missing node leaves the list empty, and the empty list is still cached and
            // timestamped as a complete download.
            if(dataSnapshot.exists()){
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    RabbitModel rabbit = Helper.getRabbitFromSnapshot(snapshot);
                    rabbits.add(rabbit);
                }
            }
            progressBar.setVisibility(View.GONE);
            Prefs.putBoolean("refreshRabbits",false);
            Paper.book().write("rabbits",rabbits);
            // The same "now" is written to the server and then, only after that write succeeds,
            // stored locally. Both sides then hold an identical time, say 5000, and 5000 < 5000 is
            // false. If the server write fails, the local time stays old and a later resume
            // downloads the rabbits again.
            long now = new Date().getTime();
            mDatabase.child(Helper.getCagesUpdatePath()).setValue(now).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Prefs.putLong("cages_last_updated",now);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Prefs.putBoolean("refreshRabbits",true);
            progressBar.setVisibility(View.GONE);
            new AlertDialog.Builder(this)
                    .setTitle("Error:Please send screenshot to support@farmapp.example")
                    .setMessage(e.getMessage()+"\n"+e.getLocalizedMessage())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    /**
     * Maps a tile to its screen by comparing the item's id with the drawable ids used in onResume,
     * and logs an analytics event for each tap. Grooming, feeding and weaning all open
     * EventsActivity and are told apart by the "type" extra.
     */
    public void Goto(DashboardItem  dashboardItem){
        // Any visibility other than GONE, including INVISIBLE, counts as still loading, so taps
        // during a rabbit download only show a toast.
        if(progressBar.getVisibility() != View.GONE) {
            Toast.makeText(this, "Please wait loading information...", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = null;
        if(dashboardItem.getId() == R.drawable.ic_summary){
            intent = new Intent(getApplicationContext(), SummaryProductionActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_summary", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_logo){
            intent = new Intent(getApplicationContext(), RabbitsActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_rabbits", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_health){
            intent = new Intent(getApplicationContext(), HealthCheckActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_health", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_videos){
            intent = new Intent(getApplicationContext(), VideoLibraryActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_videos", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_finances){
            intent = new Intent(getApplicationContext(), ExpensesActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_expenses", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_grooming){
            // EventsActivity is shared across tiles; the "type" string selects which kind of event
            // it lists.
            intent = new Intent(getApplicationContext(), EventsActivity.class);
            intent.putExtra("type","grooming");
            mFirebaseAnalytics.logEvent("dashboard_click_grooming", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_breeding_events){
            intent = new Intent(getApplicationContext(), BreedingLogsEvents.class);
            mFirebaseAnalytics.logEvent("dashboard_click_breeding_events", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_list){
            intent = new Intent(getApplicationContext(), TodoActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_tasks", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_medication){
            intent = new Intent(getApplicationContext(), AllBreedersVaccineHistoryActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_medication", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_pharmacy){
            intent = new Intent(getApplicationContext(), PharmacyActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_pharmacy", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_shows){
            intent = new Intent(getApplicationContext(), ShowsActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_shows", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_feed){
            intent = new Intent(getApplicationContext(), EventsActivity.class);
            intent.putExtra("type","feeding");
            mFirebaseAnalytics.logEvent("dashboard_click_feeding", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_weaning){
            intent = new Intent(getApplicationContext(), EventsActivity.class);
            intent.putExtra("type","wean");
            mFirebaseAnalytics.logEvent("dashboard_click_feeding", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_rabbitry_info){
            intent = new Intent(getApplicationContext(), RabbitryInformationActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_rabbitry_information", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_chores){
            intent = new Intent(getApplicationContext(), ChoresActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_chores", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_breeding){
            intent = new Intent(getApplicationContext(), LogsActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_logs", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_scale){
            intent = new Intent(getApplicationContext(), AllRabbitsWeightActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_weight", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_pedigree){
            intent = new Intent(getApplicationContext(), PedigreeListActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_pedigree", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_doe_problem){
            intent = new Intent(getApplicationContext(), ErrorMatingActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_error_mating", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_training){
            intent = new Intent(getApplicationContext(), TricksActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_trick", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_meat){
            intent = new Intent(getApplicationContext(), MeatActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_meat", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_cleaning){
            intent = new Intent(getApplicationContext(), CleaningActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_cleaning", null);
        }
        else if(dashboardItem.getId() == R.drawable.ic_qr_code){
            mFirebaseAnalytics.logEvent("dashboard_generate_qrcodes", null);
            intent = new Intent(getApplicationContext(), GenerateQRCodesActivity.class);
        }
        else if(dashboardItem.getId() == R.drawable.ic_apps){
            intent = new Intent(getApplicationContext(), AppsActivity.class);
            mFirebaseAnalytics.logEvent("dashboard_click_apps", null);
        }
        // Opens the screen chosen by the matching branch above.
        startActivity(intent);

    }

    /**
     * This handler and the four after it are public and take a single View, the signature Android
     * needs for click handlers bound from a layout. Each one logs its own analytics event, except
     * scanBarCode.
     */
    public void ShowNotifications(View view) {
        Intent intent = new Intent(getApplicationContext(), NoticationsViewActivity.class);
        mFirebaseAnalytics.logEvent("dashboard_click_notification", null);

        startActivity(intent);
    }

    public void settingsActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
        mFirebaseAnalytics.logEvent("dashboard_click_settings", null);

        startActivity(intent);
    }

    public void premiumActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);

        mFirebaseAnalytics.logEvent("dashboard_click_premium", null);
        startActivity(intent);
    }

    public void addReviews(View view) {
        mFirebaseAnalytics.logEvent("dashboard_review_clicked", null);
        Intent intent = new Intent(this, UserChatActivity.class);
        startActivity(intent);
    }
    public void scanBarCode(View view) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        // The "origin" extra tells the scanner it was started from the dashboard.
        intent.putExtra("origin","dashboard");
        startActivity(intent);
    }

    /**
     * Shows the shortcut menu anchored to the tapped view. Adding meat requires premium, and
     * adding a rabbit requires fewer rabbits than the plan allows; a blocked item shows the
     * upgrade dialog instead of opening a screen.
     */
    public void dashboardShortcut(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.dashboard_shortcuts, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent;
                switch (menuItem.getItemId()){
                    case R.id.add_breeding_shortcut:
                        intent = new Intent(getApplicationContext(), BreederLitterActivity.class);
                        break;
                    case R.id.add_meat_shortcut:
                        if(!Helper.isPremium()){
                            Helper.showPremiumAlertDialog(DashboardActivity.this, "Please Upgrade",
                                    "This feature is only available in premium version");
                            return false;
                        }
                        intent = new Intent(getApplicationContext(), AddEditMeatActivity.class);
                        break;
                    case R.id.add_rabbit_shortcut:
                        // With a limit of 10 and 10 rabbits in the current list, the dialog is
                        // shown. The list can be empty while a download is in progress, so this
                        // check may pass during that time.
                        if(rabbits.size() >= Helper.getMaxRabbitsAllowed()){
                            Helper.showPremiumAlertDialog(DashboardActivity.this, "Please Upgrade",
                                    "Your Current subscription only allows " + Helper.getMaxRabbitsAllowed() + " Rabbits");
                            return false;
                        }
                        intent = new Intent(getApplicationContext(), AddEditRabbitActivity.class);
                        break;
                    case R.id.add_task_shortcut:
                        intent = new Intent(getApplicationContext(), AddEditToDoActivity.class);
                        break;
                    case R.id.add_weight_shortcut:
                        // The weight shortcut opens a rabbit picker instead of a screen, so it
                        // returns before the shared startActivity step.
                        addRabbitWeight();
                        return false;
                    default:
                        intent = null;
                        break;
                }
                // Menu entries that match no case leave the intent null and start nothing.
                if(intent != null) startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onReceived(@NonNull CustomerInfo customerInfo) {
        Helper.updatePaymentInformation(customerInfo);
    }

    /**
     * Opens a searchable list over the current rabbits list, so RabbitModel must meet the search
     * dialog's item contract. Choosing a rabbit closes the dialog and passes that rabbit as the
     * "rabbit" extra to the weight entry screen, which needs RabbitModel to be storable in an
     * Intent.
     */
    private void addRabbitWeight(){
        SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat(DashboardActivity.this, "Search...",
                "Search rabbit...", null, rabbits,
                new SearchResultListener<RabbitModel>() {

                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog,
                                           RabbitModel item, int position) {

                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), AddBreederWeightActivity.class);
                        intent.putExtra("rabbit", item);
                        startActivity(intent);
                    }
                });
        dialog.show();
    }

}
