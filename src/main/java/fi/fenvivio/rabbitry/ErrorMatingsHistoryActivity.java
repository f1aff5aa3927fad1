/*
 * Lists the mating records of one rabbit's ErrorMating, received as a Parcelable extra from the
 * error-mating list screen, with two text lines per row. Tapping a row asks for confirmation and
 * deletes that record's database node. Only after the server confirms is the record removed from
 * the in-memory list, and the view refreshed. The deleteAllTricks action removes the rabbit's
 * whole error_mating node and then shows an interstitial ad that onCreate prepared in advance. The
 * list screen shows these deletions when it reloads on resume.
 */
package fi.fenvivio.rabbitry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.models.ErrorMating;

import java.util.Collections;

public class ErrorMatingsHistoryActivity extends AppCompatActivity {

    private ListView listView;
    private DatabaseReference mDatabase;
    /**
     * The adapter is built on errorMating.getMatings(), and the single-row delete reads and
     * changes that same list, so row positions and list indexes stay in step.
     */
    private ErrorMating errorMating;
    private ArrayAdapter adapter;
    /**
     * Prepared in onCreate so it can be shown right after deleteAllTricks succeeds.
     */
    private InterstitialAd mInterstitialAd;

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
        setContentView(R.layout.activity_error_matings_history);

        // Advert Ads
        mInterstitialAd = LoadAds.initInterstitialAd( getApplicationContext(),this, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Load Ads
        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());

        // Sets up the Prefs library to use the default shared preferences in private mode, under
        // the package name.
        Prefs.Builder prefsBuilder = new Prefs.Builder();
        prefsBuilder.setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        mDatabase = FirebaseDatabase.getInstance().getReference();

        listView = findViewById(R.id.tricksListView);
        errorMating = getIntent().getParcelableExtra("error_mating");

        // Sorts in place by the records' natural order before the adapter is built, so adapter
        // positions follow the sorted order.
        Collections.sort(errorMating.getMatings());

        // simple_list_item_2 has two text views. Passing text1 as the field id lets ArrayAdapter
        // fill it by default, and getView then overwrites both lines.
        adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_2, android.R.id.text1, errorMating.getMatings()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = view.findViewById(android.R.id.text1);
                TextView text2 = view.findViewById(android.R.id.text2);

                text1.setTextSize(20);
                text2.setTextSize(18);

                // The partner's id, which is "??" when the list screen could not resolve the
                // partner rabbit.
                text1.setText(errorMating.getMatings().get(position).getId());
                // A positive number is put before the date. For example, no = 3 gives "3 - "
                // followed by the formatted bred_time, while no = -1 or 0 gives the date alone.
                text2.setText((errorMating.getMatings().get(position).getNo() > 0 ? errorMating.getMatings().get(position).getNo() + " - " : "") + Helper.timestampToString(errorMating.getMatings().get(position).getBred_time()));
                // Set little bit of color to text
                text1.setTextColor(getResources().getColor(R.color.primary_dark));
                // Custom font
                Typeface semibold = ResourcesCompat.getFont(getContext(), R.font.josefin_sans_semibold);
                ResourcesCompat.getFont(getContext(), R.font.josefin_sans);
                // Only the first line gets the semibold font; the second line keeps the default.
                text1.setTypeface(semibold);

                return view;
            }
        };
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final AlertDialog.Builder alert = new AlertDialog.Builder(ErrorMatingsHistoryActivity.this, R.style.TimePickerTheme);
                // The dialog captures the tapped position; both the title and the later delete
                // read the record at that index.
                alert.setTitle("Delete this mating log with " + errorMating.getMatings().get(position).getId() + "?")
                        .setIcon(R.drawable.ic_done_black_24dp)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Delete from Firebase db
                                String mRef = "users/" + FirebaseAuth.getInstance().getUid() + "/error_mating/" + errorMating.getKey() + "/" + errorMating.getMatings().get(position).getMatingkey();
                                // The path has the same users/uid/error_mating/rabbitKey/matingKey
                                // layout that ErrorMatingActivity reads, so this deletes exactly
                                // one record node.
                                FirebaseDatabase.getInstance().getReference(mRef)
                                        .removeValue()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // The local row is removed only after the server
                                                // delete succeeds, so a failed delete leaves the
                                                // list as it was.
                                                errorMating.getMatings().remove(position);
                                                adapter.notifyDataSetChanged();
                                                dialog.dismiss();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                // On failure the record stays in the list and the
                                                // user is told to try again.
                                                e.printStackTrace();
                                                Toast.makeText(ErrorMatingsHistoryActivity.this, "Error Try again later", Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();


            }
        });

    }

    Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.deletehistory, menu);
        // Kept so the menu can be reached after creation.
        this.menu = menu;
        return true;
    }

    /**
     * Asks for confirmation, then deletes this rabbit's entire error_mating node, which holds all
     * of its records, in one call.
     */
    public void deleteAllTricks(MenuItem item) {


        final AlertDialog.Builder alert = new AlertDialog.Builder(ErrorMatingsHistoryActivity.this, R.style.TimePickerTheme);
        alert.setTitle("Delete All Logs?")
                .setIcon(R.drawable.ic_done_black_24dp)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Delete from Firebase db
                        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/error_mating/" + errorMating.getKey())
                                .removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        dialog.dismiss();
                                        // On failure the screen stays, so the user can retry.
                                        if (databaseError != null) {
                                            Toast.makeText(ErrorMatingsHistoryActivity.this, "Error Try again later", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // The ad is shown only after a successful delete. What
                                        // follows the ad is decided inside LoadAds.
                                        LoadAds.showInterstitialAd(ErrorMatingsHistoryActivity.this, mInterstitialAd, true);
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();

    }
}
