/*
 * Shows the tricks of one rabbit, handed in as a RabbitTricks parcelable, in a styled list and
 * lets the user delete one trick or all of them. onCreate builds the adapter directly on the
 * RabbitTricks' own trick list. The delete callbacks change that list and then call
 * notifyDataSetChanged to redraw it. Deletes go to Firebase Realtime Database under the signed-in
 * user's tricks node, and the local list is only changed once the database reports success. An
 * interstitial ad is loaded on create and shown only after all tricks were deleted successfully.
 */
package fi.fenvivio.rabbitry;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import fi.fenvivio.rabbitry.models.RabbitTricks;
import fi.fenvivio.rabbitry.models.Trick;

public class RabbitTrickListActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;

    /**
     * The rabbit and its tricks from the starting Intent; its trick list is the adapter's backing
     * list and is shared with both delete paths.
     */
    private RabbitTricks rabbitTrick;
    private ListView listView;
    /**
     * Raw ArrayAdapter over the trick list; it must be told through notifyDataSetChanged after
     * each change to that list, or the rows go stale.
     */
    private ArrayAdapter adapter;
    /**
     * Loaded in onCreate and used only by deleteAllTricks after a successful removal.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the delete-all entry; returning true lets the menu show.
        getMenuInflater().inflate(R.menu.add_tricks_list_menu, menu);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rabbit_trick_list);

        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), RabbitTrickListActivity.this, true);
        LinearLayout adsHolder = findViewById(R.id.adsHolder);
        LoadAds.loadSmartBannerAds(adsHolder, RabbitTrickListActivity.this, getApplicationContext());

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        Toolbar myToolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Firebase

        mDatabase = FirebaseDatabase.getInstance().getReference();
        listView = findViewById(R.id.tricksListView);
        Intent intent = getIntent();
        // Precondition: the starting Intent must carry a RabbitTricks under "tricks"; otherwise
        // getParcelableExtra returns null and the next line throws.
        rabbitTrick = intent.getParcelableExtra("tricks");
        // The title shows the rabbit's id, while the database paths below use its key.
        setTitle(rabbitTrick.getRabbitId());

        // The adapter is given the trick list itself, so removals in the delete callbacks appear
        // once notifyDataSetChanged is called.
        adapter = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_list_item_1,android.R.id.text1,rabbitTrick.getTricks()){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextSize(20);

                // Row text comes from Trick.getTrick, replacing the text the base adapter wrote
                // from the item's toString.
                tv.setText(rabbitTrick.getTricks().get(position).getTrick());
                tv.setTextColor(getResources().getColor(R.color.primary_dark));


                tv.setTypeface(ResourcesCompat.getFont(getContext(), R.font.josefin_sans_semibold));
                ResourcesCompat.getFont(getContext(), R.font.josefin_sans);
                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked trick is kept, so a list that shifts meanwhile changes nothing.
                final Trick trick = rabbitTrick.getTricks().get(position);
                // Confirmation dialog; "No" has a null listener and only closes it.
                new AlertDialog.Builder(RabbitTrickListActivity.this, R.style.TimePickerTheme)
                        .setTitle("Delete this Trick?")
                        .setMessage(trick.getTrick())
                        .setIcon(R.drawable.ic_done_black_24dp)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The path is users/<uid>/tricks/<rabbitKey>/<trickKey>, with the
                                // key of the trick that was clicked.
                                String path = "users/" + FirebaseAuth.getInstance().getUid() + "/tricks/" + rabbitTrick.getRabbitKey() + "/" + trick.getTrickKey();

                                // Removal is asynchronous; one of the two listeners runs on
                                // completion, and the dialog stays open until that listener
                                // dismisses it.
                                FirebaseDatabase.getInstance().getReference(path)
                                        .removeValue()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // remove(trick) matches by equality rather than by
                                                // position, so it still targets the clicked trick
                                                // even if the list changed while the request was in
                                                // flight.
                                                rabbitTrick.getTricks().remove(trick);
                                                adapter.notifyDataSetChanged();
                                                dialog.dismiss();

                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // On failure the trick stays in the local list and
                                                // on screen.
                                                e.printStackTrace();
                                                Toast.makeText(RabbitTrickListActivity.this, "Error Try again later", Toast.LENGTH_LONG).show();
                                                dialog.dismiss();

                                            }
                                        });
                            }})
                        .setNegativeButton(android.R.string.no, null).show();


            }
        });

    }


    //Delete all tricks of this rabbit
    public void deleteAllTricks(MenuItem item) {
        // Removes the whole users/<uid>/tricks/<rabbitKey> node in one call, so every trick of
        // this rabbit goes at once; the item argument is not used.
        new AlertDialog.Builder(this, R.style.TimePickerTheme)
                .setTitle("Delete All Tricks?")
                .setMessage("Delete all trick logs for " + rabbitTrick.getRabbitId())
                .setIcon(R.drawable.ic_done_black_24dp)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Uses the completion-listener form of removeValue, which reports errors
                        // through a DatabaseError argument instead of task listeners.
                        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/tricks/" +rabbitTrick.getRabbitKey())
                                .removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        // On error the list stays and the user is told. On success
                                        // the list on this screen is cleared, the dialog closes and
                                        // the interstitial is shown.
                                        if (databaseError != null) {
                                            Toast.makeText(RabbitTrickListActivity.this, "Error Try again later", Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                            return;
                                        }
                                        // clear empties the same list object the adapter holds, so
                                        // after notifyDataSetChanged the list shows no rows.
                                        rabbitTrick.getTricks().clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        LoadAds.showInterstitialAd(RabbitTrickListActivity.this,mInterstitialAd, true);
                                    }
                                });

                    }})
                .setNegativeButton(android.R.string.no, null).show();

    }
}
