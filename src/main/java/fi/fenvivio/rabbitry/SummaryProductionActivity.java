/*
 * Counts the rabbits that Paper stores locally under "rabbits", by status and by gender, saves
 * each count to Prefs, and then shows the counts read back from Prefs. onCreate initialises Prefs
 * and reads the list, then calls generateSummary before loadSummary. That order matters, because
 * loadSummary reads only the values generateSummary has just written. loadSummary does nothing
 * when Helper.getSubscription() returns null, so the layout's counters are left untouched.
 */
package fi.fenvivio.rabbitry;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

public class SummaryProductionActivity extends AppCompatActivity {
    /**
     * Counters are fields that start at zero, and generateSummary adds to them without resetting,
     * so they are right only because it runs once per activity instance.
     */
    int sold_count = 0;
    int died_count = 0;
    int culled_count = 0;

    int active_count = 0;
    int retired_count = 0;
    int immature_count = 0;
    int pedigree_count = 0;
    int forsale_count = 0;
    int growouts_count = 0;
    int active_bucks = 0;
    int active_does = 0;

    int bucks_count = 0;
    int does_count = 0;
    int unknown_count = 0;
    int kits_count = 0;

    HashMap<String, String> bucks = new HashMap<String, String>();
    HashMap<String, String> does = new HashMap<String, String>();

    TextView total;
    TextView bucks_tv;
    TextView does_tv;
    TextView unknown;
    TextView kits;
    TextView active_total;
    TextView sold;
    TextView culled;
    TextView died;
    TextView immature_tv;
    private TextView growouts_tv;
    private TextView pedigree_tv;
    private TextView forsale_tv;
    private TextView retired_tv;
    TextView active_bucks_tv;
    TextView active_does_tv;

    ArrayList<RabbitModel> rabbits;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_production);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_summary);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

         // Paper returns the given empty list when nothing is stored under "rabbits";
         // generateSummary then stores zero for every count.
         rabbits = Paper.book().read("rabbits",new ArrayList<RabbitModel>());

        LinearLayout adsHolder = findViewById(R.id.adsHolder);
        LoadAds.loadSmartBannerAds(adsHolder, SummaryProductionActivity.this, getApplicationContext());
        generateSummary();
        loadSummary();

    }
    private void generateSummary() {

        for(RabbitModel rabbit:rabbits){
            // Each rabbit adds one to the single counter for its status, 0 through 9, and any
            // other status adds to none. Status 0 also splits by gender: gender 0 goes into
            // active_bucks, gender 1 into active_does, and any other value into neither.
            switch (rabbit.getStatus()) {
                case 0:
                    active_count += 1;
                    if (rabbit.getGender() == 0) {
                        active_bucks += 1;
                    } else if (rabbit.getGender() == 1) {
                        active_does += 1;
                    }
                    break;
                case 1:
                    sold_count += 1;
                    break;
                case 2:
                    culled_count += 1;
                    break;
                case 3:
                    died_count += 1;
                    break;
                case 4:
                    retired_count += 1;
                    break;
                case 5:
                    immature_count += 1;
                    break;
                case 6:
                    pedigree_count += 1;
                    break;
                case 7:
                    forsale_count += 1;
                    break;
                case 8:
                    growouts_count += 1;
                    break;
                case 9:
                    kits_count += 1;
                    break;
                default:
                    break;
            }

            // Whatever its status, each rabbit adds one to exactly one gender counter, so
            // bucks_count + does_count + unknown_count equals the number of rabbits. Example:
            // genders 0, 1, 2 and 1 give 1, 2 and 1.
            if (rabbit.getGender() == 0) {
                bucks_count += 1;
            } else if (rabbit.getGender() == 1) {
                does_count += 1;
            } else {
                unknown_count += 1;
            }

        }

        //save to prefs

        Prefs.putInt("bucks_count", bucks_count);
        // Every key is overwritten on each visit, so Prefs holds the counts of the latest Paper
        // list.
        Prefs.putInt("unknown_count", unknown_count);
        Prefs.putInt("does_count", does_count);
        Prefs.putInt("retired_count", retired_count);
        Prefs.putInt("sold_count", sold_count);
        Prefs.putInt("active_count", active_count);
        Prefs.putInt("active_bucks", active_bucks);
        Prefs.putInt("active_does", active_does);
        Prefs.putInt("culled_count", culled_count);
        Prefs.putInt("died_count", died_count);
        Prefs.putInt("immature_count", immature_count);
        Prefs.putInt("pedigree_count", pedigree_count);
        Prefs.putInt("forsale_count", forsale_count);
        Prefs.putInt("growouts_count", growouts_count);
        Prefs.putInt("kits_count", kits_count);

    }
    private void loadSummary() {
        // Without a subscription from Helper, no view is looked up or filled in.
        if (Helper.getSubscription() == null) {
            return;
        }
        active_total = findViewById(R.id.active_total);
        sold = findViewById(R.id.sold);
        culled = findViewById(R.id.culled);
        died = findViewById(R.id.died);
        bucks_tv = findViewById(R.id.bucks);
        does_tv = findViewById(R.id.does);
        retired_tv = findViewById(R.id.retired);
        immature_tv = findViewById(R.id.immature);
        pedigree_tv = findViewById(R.id.pedigree);
        forsale_tv = findViewById(R.id.forsale);
        growouts_tv = findViewById(R.id.growouts);
        unknown = findViewById(R.id.unknown);
        kits = findViewById(R.id.kits);
        total = findViewById(R.id.total);
        active_bucks_tv = findViewById(R.id.active_bucks);
        active_does_tv = findViewById(R.id.active_does);

        // The +"" turns the int into text, so setText(CharSequence) is called rather than
        // setText(int), which would treat the number as a string resource id.
        sold.setText(Prefs.getInt("sold_count",0)+"");
        culled.setText(Prefs.getInt("culled_count", 0)+"");
        died.setText(Prefs.getInt("died_count", 0)+"");
        active_total.setText(Prefs.getInt("active_count", 0)+"");

        active_bucks_tv.setText(Prefs.getInt("active_bucks", 0)+"");
        active_does_tv.setText(Prefs.getInt("active_does", 0)+"");
        does_tv.setText(Prefs.getInt("does_count", 0)+"");
        bucks_tv.setText(Prefs.getInt("bucks_count", 0)+"");
        retired_tv.setText(Prefs.getInt("retired_count", 0)+"");
        immature_tv.setText(Prefs.getInt("immature_count", 0)+"");
        pedigree_tv.setText(Prefs.getInt("pedigree_count", 0)+"");
        forsale_tv.setText(Prefs.getInt("forsale_count", 0)+"");
        growouts_tv.setText(Prefs.getInt("growouts_count", 0)+"");
        unknown.setText(Prefs.getInt("unknown_count", 0)+"");
        Helper.Log(Prefs.getInt("unknown_count", 0)+"");
        kits.setText(Prefs.getInt("kits_count", 0) + "");
        // The total adds only the active, immature, retired, for-sale and grow-out counts; sold,
        // culled, died, pedigree and kits are left out. Example: 3 active, 1 immature, 2 sold and
        // 1 died give a total of 4.
        int total_count = Prefs.getInt("active_count",0) + Prefs.getInt("immature_count",0) + Prefs.getInt("retired_count",0 ) + Prefs.getInt("forsale_count",0 ) + Prefs.getInt("growouts_count",0 );

        total.setText(total_count+"");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
