/*
 * Loads the stored rabbits from Paper's "rabbits" entry and shows them in a searchable list
 * through QRcodeAdapter. The print menu action opens a dialog where the user picks how many QR
 * codes go in each row, and then launches a web page to print them. The search view drives the
 * adapter's filter, and printing reads whatever that filter currently shows, so the rabbits
 * printed are exactly the rows visible at that moment. The chosen per-row count is kept in
 * qrCodesPerRow between dialogs for as long as the activity lives. getRabbitIdsForQrCodes relies
 * on printQrCodes having filled printRabbits first.
 */
package fi.fenvivio.rabbitry.QRcodeScanner;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaredrummler.materialspinner.MaterialSpinner;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateQRCodesActivity extends AppCompatActivity {
    /**
     * Every stored rabbit, read once in onCreate; the adapter receives this same list as its
     * unfiltered source.
     */
    ArrayList<RabbitModel> rabbits;
    /**
     * Snapshot of the visible rows taken when printing starts; getRabbitIdsForQrCodes iterates it,
     * so it must be filled before the print button is tapped.
     */
    ArrayList<RabbitModel> printRabbits;

    ListView rabbits_lv;
    Switch selectAllRabbits;
    private QRcodeAdapter adapter;
    /**
     * Codes per printed row, kept as a string because it is matched against the spinner's string
     * items and placed directly into the request; it starts with the choice "5" preselected.
     */
    String qrCodesPerRow = "5";
    private SearchView searchView;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Wires the menu's search view to the adapter's filter, so it relies on adapter having been
     * set in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrcode_print_menu, menu);


        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //deselect all rabbits when search option is used
                selectAllRabbits.setChecked(false);
            }
        });

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.rabbits));
        searchEditText.setHintTextColor(Color.LTGRAY);
        searchEditText.setTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submitting clears the filter before collapsing, so after a submit the list, and
                // any print, covers all rabbits again rather than only the typed match.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter("");
                    searchView.setIconified(true);
                }

                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke; for example, typing "b1" narrows the list to rabbits
                // whose id contains "b1" in any letter case.
                adapter.getFilter().filter(s);
                return false;
            }

        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full list.
                adapter.getFilter().filter("");
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generate_q_r_codes);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.setTitle(R.string.printQrCode);

        selectAllRabbits = findViewById(R.id.selectAllRabbits);

        // The select-all switch is never shown; the only code that changes it is the search view
        // unchecking it.
        selectAllRabbits.setVisibility(View.GONE);
        selectAllRabbits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Falls back to an empty list when nothing is stored under "rabbits"; an empty list later
        // stops printing with a toast.
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());

        rabbits_lv = findViewById(R.id.qrcoderabbitslist);
        adapter = new QRcodeAdapter(this, rabbits);
        rabbits_lv.setAdapter(adapter);
    }


    /**
     * Copies the adapter's current rows into printRabbits, then builds the dialog where the
     * per-row count is chosen and printing is confirmed.
     */
    public void printQrCodes(MenuItem item) {
        printRabbits = new ArrayList<>();
        // adapter.getItem indexes filteredData, so an active search limits what is printed; if 3
        // of 10 rabbits match, only those 3 are sent.
        for (int i = 0; i < adapter.getFilteredData().size(); i++) {
            printRabbits.add(adapter.getItem(i));
        }

        // With no stored rabbits, or no rabbit matching the search, this shows a toast instead of
        // opening the dialog.
        if (printRabbits == null || printRabbits.size() == 0) {
            Toast.makeText(this, "Add Rabbits First", Toast.LENGTH_LONG).show();
            return;
        }
        // The five per-row choices. The spinner items and the lookup list are both copied from
        // this one map's values, so their positions agree and indexOf gives the spinner index of
        // the stored choice.
        HashMap<String, String> maptemp = new HashMap<>();
        maptemp.put("1", "1");
        maptemp.put("2", "2");
        maptemp.put("3", "3");
        maptemp.put("4", "4");
        maptemp.put("5", "5");
        try {
            final Dialog dialog = new Dialog(this, R.style.TimePickerTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_qrcodes);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            MaterialSpinner mySpinnerer = dialog.findViewById(R.id.codesPerLinePicker);
            List<String> items = new ArrayList<String>(maptemp.values());

            mySpinnerer.setItems(items);

            ArrayList<String> values = new ArrayList<String>(maptemp.values());
            int index = values.indexOf(qrCodesPerRow);
            // Preselects the stored choice, so reopening the dialog shows what was picked last
            // time.
            mySpinnerer.setSelectedIndex(index);

            mySpinnerer.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    // Stores the pick at once; it is read only when print is tapped.
                    qrCodesPerRow = (String) item;
                }
            });


            Button dialogButton = dialog.findViewById(R.id.cancel);
            TextView rabbitSelected = dialog.findViewById(R.id.rabbits_Selected_forprinting);

            // Shows the rabbits label followed by the number of rabbits about to be printed.
            rabbitSelected.setText(getResources().getString(R.string.rabbits) + " " + printRabbits.size());
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFirebaseAnalytics.logEvent("qrcodes_dismiss_dialog", null);
                    dialog.dismiss();
                }
            });

            Button print = dialog.findViewById(R.id.print);
            print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // eachRow carries the per-row count and data carries the JSON id list,
                        // percent-encoded because ids are typed freely. For one rabbit with key k
                        // and id 12, data decodes to [{"id":"rabbit:k:12"}].
                        Uri uri = Uri.parse("https://app.breeder-tools.example/qrcodes/index.html?eachRow=" + qrCodesPerRow + "&data=" + Uri.encode(getRabbitIdsForQrCodes().toString()));
                        // ACTION_VIEW hands the address to whatever app can view it, normally a
                        // browser.
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);


                        // Logs an analytics event before leaving the app.
                        mFirebaseAnalytics.logEvent("pedigree_printed", null);
                        GenerateQRCodesActivity.this.startActivity(launchBrowser);
                    } catch (Exception ex) {

                        Toast.makeText(GenerateQRCodesActivity.this, "Unable to print, please contact us at support@breeder-tools.example", Toast.LENGTH_LONG).show();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Unable to print, please contact us at support@breeder-tools.example", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Produces one object per rabbit, in printRabbits order, with "id" set to "rabbit:" plus the
     * key, a colon and the id, so the codes print in list order.
     */
    public JSONArray getRabbitIdsForQrCodes() throws Exception {

        JSONArray ids = new JSONArray();

        for (RabbitModel rab : printRabbits) {
            JSONObject json = new JSONObject();
            json.put("id", "rabbit:" + rab.getKey() + ":" + rab.getId());
            ids.put(json);
        }

        return ids;
    }
}
