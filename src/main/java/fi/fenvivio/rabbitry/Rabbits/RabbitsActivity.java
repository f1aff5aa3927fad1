/*
 * Shows the user's rabbits in a filterable list that is loaded from the Paper book key "rabbits"
 * and handed to CustomRabbitAdapter. onResume reloads the list, optionally sorts it, rebuilds the
 * adapter, reapplies the filter string saved in Prefs and scrolls back to the last clicked row.
 * Status and age tabs reset each other to their first tab and save "status:N" or "age_month:N";
 * the search box filters by free text, and going back clears the saved filter. While the screen is
 * resumed, a handler redraws the list every minute. Rows call back into updateTimeFromListAdapter
 * to save feeding times, and into the open* methods to launch detail screens.
 */
package fi.fenvivio.rabbitry.Rabbits;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.BreederWeight.AddBreederWeightActivity;
import fi.fenvivio.rabbitry.Diary.DiaryListActivity;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Vaccination.AllBreedersVaccineHistoryActivity;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;

public class RabbitsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Prefs key for the active filter string; an empty value means no filter, so onResume shows
     * every rabbit.
     */
    private static final String RABBITS_FILTER_KEY = "rabbits_status_filter_key";
    StorageReference storageRef;
    ArrayList<RabbitModel> rabbits;
    private DatabaseReference mDatabase;
    public ListView _cages_listview;
    private CustomRabbitAdapter adapter;
    FirebaseAnalytics mFirebaseAnalytics;
    ProgressBar progressBar;
    TabLayout ageFilter;
    TabLayout statusFilter;
    private SearchView searchView;
    int days = -1;
    String filterString = "";
    public Handler handler = new Handler();
    /**
     * Refresh period of 60 000 ms, one minute.
     */
    private int DELAY_MILLI = 1000 * 60;

    /**
     * Redraws the list and posts itself again, so it keeps firing once a minute until onPause or
     * onStop removes it; it relies on onResume having built the adapter first.
     */
    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            handler.postDelayed(refresh, DELAY_MILLI);
        }
    };

    /**
     * Sets one timestamp on the row's model, chosen by field name; an unknown name changes nothing
     * but still redraws and saves. The whole adapter list is then written back under "rabbits" so
     * the next onResume reads the change, and the same value is saved as cages_last_updated.
     */
    public void updateTimeFromListAdapter(int row, String field, long new_val) {
        if (field.equals("water"))
            adapter.getItem(row).setWater(new_val);
        else if (field.equals("hay"))
            adapter.getItem(row).setHay(new_val);
        else if (field.equals("treat"))
            adapter.getItem(row).setTreat(new_val);
        else if (field.equals("pellets"))
            adapter.getItem(row).setPellets(new_val);
        else if (field.equals("comb"))
            adapter.getItem(row).setComb(new_val);

        adapter.notifyDataSetChanged();

        Book book = Paper.book();
        book.write("rabbits", adapter.getRabbits());

        Prefs.putLong("cages_last_updated", new_val);
    }

    /**
     * Removes the rabbit at index from the backing list and redraws; the stored Paper copy is not
     * rewritten by this method.
     */
    public void updateListView(int index) {
        rabbits.remove(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans the list comparing ids with equals; returns true on the first match and false for an
     * empty list.
     */
    private boolean postFound(RabbitModel newRabbit) {
        for (RabbitModel rabbit : rabbits) {
            if (rabbit.getId().equals(newRabbit.getId()))
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rabbit_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) myActionMenuItem.getActionView();

        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.rabbit_search_hint));
        searchEditText.setHintTextColor(Color.LTGRAY);
        searchEditText.setTextColor(Color.WHITE);

        // Opening the search selects the first tab of both rows; if those tabs were not already
        // selected, their listeners clear the adapter filter and the saved filter key.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusFilter.getTabAt(0).select();
                ageFilter.getTabAt(0).select();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting clears the filter and closes the expanded search view, then collapses
                // the menu item.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter("");
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each text change refilters with the raw query text.
                adapter.getFilter().filter(s);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                adapter.getFilter().filter("");
                return false;
            }
        });

        return true;
    }

    /**
     * Required by SearchView.OnQueryTextListener; returning false leaves the default handling in
     * place.
     */
    @Override
    public boolean onQueryTextSubmit(String searchQuery) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Clears the saved filter before going back, as onBackPressed does, so the next visit starts
     * unfiltered.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Prefs.putString(RABBITS_FILTER_KEY, "");
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_rabbits_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        statusFilter = findViewById(R.id.tab_layout);
        ageFilter = findViewById(R.id.tab_age_layout);

        statusFilter.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Resetting the age row first lets its listener clear the filter; the status
                // filter set below is applied afterwards, so it takes effect.
                ageFilter.getTabAt(0).select();
                // Selects the tapped tab again, because the age row's listener can select status
                // tab 0 while it resets.
                statusFilter.getTabAt(tab.getPosition()).select();
                if (tab.getPosition() == 0) {
                    adapter.getFilter().filter("");
                    Prefs.putString(RABBITS_FILTER_KEY, "");
                } else {
                    // Tab position 0 means all rabbits, so positions are shifted down by one; for
                    // example, tab 2 saves and applies "status:1".
                    Prefs.putString(RABBITS_FILTER_KEY, "status:" + (tab.getPosition() - 1));
                    adapter.getFilter().filter(Prefs.getString(RABBITS_FILTER_KEY, ""));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ageFilter.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                statusFilter.getTabAt(0).select();
                // Selects the tapped tab again, because the status row's listener can select age
                // tab 0 while it resets.
                ageFilter.getTabAt(tab.getPosition()).select();
                if (tab.getPosition() == 0) {
                    adapter.getFilter().filter("");
                    Prefs.putString(RABBITS_FILTER_KEY, "");
                } else {
                    Log.d("@@", "" + (tab.getPosition() - 1));
                    // For example, age tab 3 filters with "age_month:2"; the same string is saved
                    // so that onResume reapplies it.
                    adapter.getFilter().filter("age_month:" + (tab.getPosition() - 1));
                    Prefs.putString(RABBITS_FILTER_KEY, "age_month:" + (tab.getPosition() - 1));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setTitle(R.string.rabbits);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) {
            // not signed in
            finish();
        }
        // Initialises the Prefs library with the default shared preferences; all later Prefs reads
        // and writes in this activity depend on it.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        _cages_listview = findViewById(R.id.cages_listview);
        progressBar = findViewById(R.id.progressBar);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        _cages_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mFirebaseAnalytics.logEvent("rabbits_click_listitem", null);

                // Saves the clicked position so that onResume can scroll back to it after the
                // editor closes.
                Prefs.putInt("cages_last_position", position);

                Intent intent = new Intent(RabbitsActivity.this, AddEditRabbitActivity.class);
                // The row's model is passed as "cage", and "edit" is set to true, so the editor
                // opens an existing rabbit.
                intent.putExtra("cage", adapter.getItem(position));
                intent.putExtra("edit", true);
                startActivity(intent);
            }
        });

    }

    /**
     * Picks a banner height from the screen height in dp: below 400 gives 32, 400 to 720 gives 50,
     * and above 720 gives 90. For example, a 640 dp screen gets 50.
     */
    public static int getAdViewHeightInDP(Activity context) {
        int h = getScreenHeightInDP(context);
        int adHeightDp = 32;
        if (h < 400) {
            adHeightDp = 32;
        } else if (h >= 400 && h <= 720) {
            adHeightDp = 50;
        } else if (h > 720) {
            adHeightDp = 90;
        }
        return adHeightDp;
    }

    public static int getScreenHeightInDP(Activity context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Converts pixels to dp by dividing by density; for example, 1920 px at density 3.0 gives
        // 640.
        return Math.round(displaymetrics.heightPixels / displaymetrics.density);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen clears the saved filter and resets the remembered position to the
        // top.
        Prefs.putString(RABBITS_FILTER_KEY, "");
        Prefs.putInt("cages_last_position", 0);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the one-minute refresh while the screen is hidden; onResume posts it again.
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh as soon as the screen loses focus.
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) {
            // not signed in
            finish();
        }

        // reset timefor cages
        handler.removeCallbacks(refresh);
        // Removing the pending refresh before posting keeps only one refresh queued, even when
        // onResume runs repeatedly.
        handler.postDelayed(refresh, DELAY_MILLI);

        // Reads the stored list, or a new empty list when the key is absent, replacing the
        // previous list and adapter data.
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());

        // Sorts by RabbitModel's natural order, and only when the rabbit_enable_sort preference is
        // on.
        if (Prefs.getBoolean("rabbit_enable_sort", false))
            Collections.sort(rabbits);

        try {
            // The adapter is told whether a subscription exists and is given the
            // show_rabbits_feeding_hv preference, which defaults to true.
            adapter = new CustomRabbitAdapter(rabbits, this, Helper.getSubscription() != null, Prefs.getBoolean("show_rabbits_feeding_hv", true));
            _cages_listview.setAdapter(adapter);

            // Reapplies the filter saved by the tabs; an empty string shows all rabbits.
            adapter.getFilter().filter(Prefs.getString(RABBITS_FILTER_KEY, ""));
            // Scrolls only when the saved position is within the full list; for example, position
            // 5 with 3 rabbits leaves the scroll unchanged.
            if (Prefs.getInt("cages_last_position", 0) < rabbits.size())
                _cages_listview.setSelection(Prefs.getInt("cages_last_position", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recomputes the tab counts from the freshly loaded list on every resume.
        updateTabsStats();

        LinearLayout ads = findViewById(R.id.adsHolder);
        // Fills the adsHolder layout with a banner ad.
        LoadAds.loadSmartBannerAds(ads, this, getApplicationContext());
    }

    /**
     * Stops once the list size reaches Helper.getMaxRabbitsAllowed() and shows the upgrade dialog
     * instead of the editor; for example, with a limit of 10 and 10 rabbits, only the dialog
     * appears.
     */
    public void addRabbit(MenuItem item) {
        // check if the user has premium and if the user reached max

        if (rabbits.size() >= Helper.getMaxRabbitsAllowed()) {
            // user needs to remove some rabbits or upgrade to premium
            Helper.showPremiumAlertDialog(RabbitsActivity.this, "Please Upgrade", "You Current subscription only allows " + Helper.getMaxRabbitsAllowed() + " Rabbits");
            return;
        }
        mFirebaseAnalytics.logEvent("rabbits_click_add", null);
        Intent intent = new Intent(this, AddEditRabbitActivity.class);
        startActivity(intent);
    }


    /**
     * Counts rabbits per status code and per ageInMonthsOld value, using those values directly as
     * array indexes, and writes the counts into the tab labels. Tab 0 of each row shows the total
     * number of rabbits.
     */
    private void updateTabsStats() {
        String[] statusArray = Helper.getStatusArray(this);
        String[] typeArray = Helper.getAgeFilterArray(this);


        int[] statusFiltersSize = new int[statusArray.length + 1];
        int[] ageFiltersSize = new int[typeArray.length + 1];

        for (RabbitModel rabbit : rabbits) {
            statusFiltersSize[rabbit.getStatus()]++;
            ageFiltersSize[rabbit.ageInMonthsOld()]++;
        }
        Log.d("@@", ageFiltersSize.toString());
        statusFilter.getTabAt(0).setText(getResources().getString(R.string.exp_fil_0) + "(" + rabbits.size() + ")");
        for (int i = 1; i < statusFiltersSize.length; i++) {
            statusFilter.getTabAt(i).setText(statusArray[i - 1] + " (" + statusFiltersSize[i - 1] + ")");
        }

        ageFilter.getTabAt(0).setText(getResources().getString(R.string.exp_fil_0) + " (" + rabbits.size() + ")");
        for (int i = 1; i < ageFiltersSize.length; i++) {
            Log.d("@@", typeArray[i - 1] + "--" + ageFiltersSize[i - 1] + "--" + i);
            ageFilter.getTabAt(i).setText(typeArray[i - 1] + " (" + ageFiltersSize[i - 1] + ")");
        }
    }

    /**
     * Opens the vaccine history for a single rabbit, passed as the "rabbit" extra.
     */
    public void openRabbitVaccination(RabbitModel rabbit) {
        Intent i = new Intent(this, AllBreedersVaccineHistoryActivity.class);
        i.putExtra("rabbit", rabbit);
        startActivity(i);
    }

    public void openRabbitAddWeight(RabbitModel rabbit) {
        Intent intent = new Intent(this, AddBreederWeightActivity.class);
        intent.putExtra("rabbit", rabbit);
        // Started for result with request code 0; when the user returns, onResume reloads the list
        // from storage.
        startActivityForResult(intent, 0);
    }

    public void openRabbitNotes(RabbitModel rabbit) {
        Intent intent = new Intent(this, DiaryListActivity.class);
        // The diary is titled with the rabbit's id and keyed by its key under the "diary/rabbits"
        // name.
        intent.putExtra("diary_title", rabbit.getId());
        intent.putExtra("diary_key", rabbit.getKey());
        intent.putExtra("diary_name", "diary/rabbits");

        startActivityForResult(intent, 0);
    }
}
