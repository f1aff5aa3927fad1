/*
 * Shows one object's weight logs as a dated list and a line chart, and deletes single logs or the
 * whole history from Firebase Realtime Database. The object and its logs arrive in the intent as
 * the parcelable `weight`, which the chart, the list adapter and both delete paths all read.
 * onCreate reads the extras, finds the chart and list, then calls loadData, which draws the chart
 * through renderData and binds the list. A single delete changes local data only after the
 * database removal succeeds, then redraws both views. A full delete closes the screen and shows an
 * interstitial ad once the database confirms.
 */
package fi.fenvivio.rabbitry.BreedingAndLitters;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Ads.LoadAds;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.ObjectWeight;
import fi.fenvivio.rabbitry.models.WeightLog;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class LitterWeightHistoryActivity extends AppCompatActivity  {
    /**
     * Holds the object key, its weight logs and the helpers for chart values, min/max, average and
     * delete keys; stays null when the intent has no "weight" extra.
     */
    protected ObjectWeight weight;
    // EachRabbitWeightHistoryActivity shows a rabbit's weights with the same screen.
    protected String weightsPath = "/litter_weights/", objectName = "litter";
    private LineChart mChart;
    private String litter_key;
    private String litter_no;
    private ListView listView;
    private DatabaseReference mDatabase;
    private ArrayAdapter adapter;
    /**
     * Formats each row's date in the device locale's medium style.
     */
    DateFormat format=DateFormat.getDateInstance(DateFormat.MEDIUM);
    NumberFormat numberFormat=NumberFormat.getInstance();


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
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.delete_weight_history_all, menu);
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litter_weight_history);

        // Loaded here so an ad can be ready when a full delete succeeds and the screen closes.
        mInterstitialAd = LoadAds.initInterstitialAd(getApplicationContext(), this, true);

        Toolbar toolbar  =  findViewById (R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Weight History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Prefs.Builder preferences = new Prefs.Builder();
        //create a new SharedPreferences
        preferences.setContext(this).setMode(ContextWrapper.MODE_PRIVATE).setPrefsName(getPackageName()).setUseDefaultSharedPreference(true).build();
        LoadAds.loadSmartBannerAds(findViewById(R.id.adsHolder), this, getApplicationContext());

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // May be null if the extra is missing. renderData checks for that, and the list adapter
        // then gets an empty list.
        weight = getIntent().getParcelableExtra("weight");
        litter_no = getIntent().getStringExtra("litter_no");

        mChart = findViewById(R.id.chart);
        mChart.setTouchEnabled(true);
        mChart.setPinchZoom(true);

        listView=findViewById(R.id.weights);
        // Must run after mChart and listView are assigned, since renderData draws into the chart
        // and loadData sets the list's adapter.
        loadData();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Draws the chart first, then binds the list and its tap-to-delete handler.
     */
    protected void loadData() {
        renderData();

        // With a null weight the adapter gets an empty list, so getView never runs and never reads
        // the null field.
        adapter = new ArrayAdapter (getApplicationContext(), android.R.layout.simple_list_item_2, android.R.id.text1, weight == null ? new ArrayList<WeightLog>() : weight.getWeights()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view inflates simple_list_item_2 and puts the item's toString into
                // text1; both texts are overwritten below from weight by position.
                View view = super.getView(position, convertView, parent);

                TextView text1 = view.findViewById(android.R.id.text1);
                TextView text2 = view.findViewById(android.R.id.text2);

                text1.setTextSize(20);
                text2.setTextSize(18);

                // getDate is passed to Date(long), so it is taken as milliseconds since the epoch.
                text1.setText(format.format(new Date(weight.getWeights().get(position).getDate())));
                text2.setText(Helper.getWeightFormatted(weight.getWeights().get(position).getWeight()));
                text1.setTextColor(getResources().getColor(R.color.primary_dark));
                text2.setTextColor(getResources().getColor(R.color.primary));
                text1.setTypeface(ResourcesCompat.getFont(getContext(), R.font.josefin_sans_semibold));
                text2.setTypeface(ResourcesCompat.getFont(getContext(), R.font.josefin_sans));
                return view;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Tapping a row asks for confirmation before removing that one log.
                new AlertDialog.Builder(LitterWeightHistoryActivity.this, R.style.TimePickerTheme)
                        .setTitle("Delete this log?")
                        .setMessage("Delete weight "+Helper.getWeightFormatted(weight.getWeights().get(position).getWeight()))
                        .setIcon(R.drawable.ic_done_black_24dp)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                //Do Database Operation Based On User ID
                                final String reference="users/"+FirebaseAuth.getInstance().getUid()+weightsPath+weight.getObjectKey()+"/"+weight.getWeightDeleteKey(position);
                                FirebaseDatabase.getInstance().getReference(reference).removeValue()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // The local log is removed only after the database
                                                // confirms, so a failed removal leaves list and
                                                // chart unchanged.
                                                weight.deleteWeight(position);

                                                // Redraws the chart from the shortened list, then
                                                // tells the adapter so the rows match; after the
                                                // last log the chart stays empty.
                                                renderData();
                                                adapter.notifyDataSetChanged();

                                                dialog.dismiss();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Local data is untouched on failure, so the row stays and
                                        // can be tapped again.
                                        e.printStackTrace();
                                        Toast.makeText(LitterWeightHistoryActivity.this, "Error Try again later", Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
    }


    /**
     * Clears the chart first so stale lines never remain, then leaves it blank when there are no
     * logs.
     */
    private void renderData() {
        mChart.setData(null);// remove any previous data
        mChart.clear(); // remove any previous view

        if(weight==null || weight.getWeights().size()==0) return;
        double [] minMax = weight.minmax();

        LimitLine llXAxis = new LimitLine(10f, "Index 10");
        llXAxis.setLineWidth(4f);
        llXAxis.enableDashedLine(10f, 10f, 0f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llXAxis.setTextSize(10f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        // The x axis runs from 0 to the log count, e.g. 0 to 5 for five logs.
        xAxis.setAxisMaximum(weight.getWeights().size());
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawLimitLinesBehindData(true);

        // A dashed horizontal line marks the average weight on the left axis.
        LimitLine ll1 = new LimitLine(weight.getAvgWeight(), "Average Weight");
        ll1.setLineWidth(4f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.addLimitLine(ll1);
        // Adds a quarter of (max + min) above the highest weight: with min 2 and max 4 the axis
        // spans 2 to 4 + 6/4 = 5.5.
        leftAxis.setAxisMaximum((float)minMax[1]+((float)minMax[1]+(float)minMax[0])/4);
        leftAxis.setAxisMinimum((float)minMax[0]);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // The data was set to null at the top of this method, so the branch that builds a new data
        // set is the one taken.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(weight.getWeightValuesChart());
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            //There is not any dataset completed and then create it
            LineDataSet set1 = new LineDataSet(weight.getWeightValuesChart(), " Weight History");
            set1.setDrawIcons(false);
            // draw dashed line
            set1.enableDashedLine(10f, 5f, 0f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set1.setColor(Color.DKGRAY);
            set1.setCircleColor(Color.DKGRAY);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_blue);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.DKGRAY);
            }

            //Adding the completed dataset to the chart
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            // The chart holds a single data set built from getWeightValuesChart.
            LineData data = new LineData(dataSets);

            // set data
            mChart.setData(data);
            // Notifying after setData makes the chart recompute its bounds from the new entries.
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        }
    }


    /**
     * With no logs there is nothing to delete, so the screen just closes; otherwise it confirms
     * and removes the whole node users/<uid>/litter_weights/<objectKey>.
     */
    public void deleteHistory(MenuItem menuItem) {
        if(weight==null || weight.getWeights().size()==0) {
            finish();
            return;
        }

        new AlertDialog.Builder(LitterWeightHistoryActivity.this, R.style.TimePickerTheme)
                .setTitle("Delete logs")
                .setMessage("Delete all weight logs history for "+objectName+" "+weight.getObjectId())
                .setIcon(R.drawable.ic_done_black_24dp)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        //Do Database Operation Based On User ID
                        FirebaseDatabase.getInstance().getReference("users/"+ FirebaseAuth.getInstance().getUid()+weightsPath+weight.getObjectKey()).removeValue(
                                new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        // The dialog is closed whether the removal failed or
                                        // succeeded.
                                        dialog.dismiss();
                                        // On failure the screen stays, so the user can retry.
                                        if (databaseError != null) {
                                            Toast.makeText(LitterWeightHistoryActivity.this, "Error Try again later", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // The screen closes first and the interstitial is then
                                        // shown with this activity as its host.
                                        finish();
                                        LoadAds.showInterstitialAd(LitterWeightHistoryActivity.this, mInterstitialAd, true);
                                    }
                                });
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }
}
