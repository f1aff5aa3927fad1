/*
 * Shows the kits of one litter, described by a doe log that arrives in the host activity's intent,
 * and lets the user register a new kit. On each resume it reloads the cached rabbit list from
 * Paper, then reads the litter's kit keys from Firebase and matches each key to a cached rabbit.
 * Adding a kit checks the rabbit limit and the kindled date, then reads the litter's vaccination
 * template. It then writes the new rabbit, its litter link and any premium vaccine tasks in one
 * multi-path update, and updates the local caches and list only after that write succeeds.
 * onActivityCreated must run before onResume and before any menu action, because it sets
 * mDatabase, doe_log and the adapter.
 */
package fi.fenvivio.rabbitry.BreedingAndLitters.Fragments;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

import fi.fenvivio.rabbitry.BreedingAndLitters.Adapters.CustomLitterAdapter;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.QRcodeScanner.FirstRabbitSelectedActivty;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Vaccination.LitterVaccineSettingsActivity;
import fi.fenvivio.rabbitry.Vaccination.ObjectVaccineModel;
import fi.fenvivio.rabbitry.models.DoeLog;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LittersFragment extends Fragment implements CustomLitterAdapter.EventListener {

    private DatabaseReference mDatabase;
    private DoeLog doe_log;
    /**
     * Full cached rabbit list, reloaded from Paper on every resume; getRabbit lookups and the
     * subscription limit check both read it.
     */
    ArrayList<RabbitModel> rabbits;
    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    ArrayList<RabbitModel> kits=new ArrayList<>();
    ListView kits_lv;
    public CustomLitterAdapter adapter;
    /**
     * Day-level string that becomes a path segment, so vaccine tasks are grouped by due day.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set only by the add-kit menu action; its action view shows progress while the asynchronous
     * write runs.
     */
    MenuItem selectedItem;
    private FirebaseAnalytics mFirebaseAnalytics;

    public LittersFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.litters_fragment,container,false);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so the host calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Configures Prefs with the package name before registerLitterKitWithVaccination reads
        // booster settings from it.
        new Prefs.Builder()
                .setContext(getActivity())
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getActivity().getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(
                R.menu.fragment_litter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                getActivity().finish();

                return true;
            }
            case R.id.add_litter_kit: {
                // Kept so the progress view can be shown now and removed when the asynchronous
                // write finishes.
                selectedItem=item;
                getLitterVaccinations();
                return true;
            }
            case R.id.add_vaccine_kit: {
                Helper.LogEvent(getActivity(),"kits_vaccine_settings_clicked",null);
                startActivity(new Intent(getActivity(), LitterVaccineSettingsActivity.class));
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Re-reads the rabbit cache, falling back to the current list if nothing is stored, but does
     * not rebuild kits, so the adapter redraws the kit objects it already holds.
     */
    public void notifyDataSetChanged() {
            rabbits=Paper.book().read("rabbits",rabbits);
           adapter.notifyDataSetChanged();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's view hierarchy already contains the inflated fragment layout at this
        // point, so the list can be found through the activity.
        kits_lv=getActivity().findViewById(R.id.kits_lv);

        adapter=new CustomLitterAdapter(getActivity(),kits,this);
        kits_lv.setAdapter(adapter);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The litter being shown is read from the host activity's intent; every database path
        // below is derived from its key.
        doe_log=getActivity().getIntent().getParcelableExtra("doe_log");

        kits_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(getContext(),FirstRabbitSelectedActivty.class);
                // The click position indexes kits directly because the adapter renders that same
                // list.
                intent.putExtra("rabbit_key",kits.get(i).getKey());
                intent.putExtra("edit",true);
                startActivity(intent);
            }
        });
    }

    /**
     * Linear search by key that returns the first match, or null when the cache has no rabbit with
     * that key.
     */
    private RabbitModel getRabbit(String key){
        RabbitModel found=null;
        for (RabbitModel rabbit : rabbits){
            if (rabbit.getKey().equals(key)){
                found=rabbit;
                Log.d("tasks",found.getId());
                break;
            }
        }
        return found;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that rabbits edited in other screens are picked up.
        rabbits= Paper.book().read("rabbits",new ArrayList<RabbitModel>());

        // Removing the list from itself empties it while keeping the reference the adapter holds.
        kits.removeAll(kits);

        // A single read of the litter's kit keys, so later changes on the server do not refresh
        // this list by themselves.
        mDatabase.child(Helper.getLitterKitsPath(doe_log.getKey())).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.d("kits",dataSnapshot.toString());
                if (dataSnapshot.exists()){
                    for (DataSnapshot ds : dataSnapshot.getChildren()){
                        // Kit keys that have no matching cached rabbit are skipped silently.
                        RabbitModel kit=getRabbit(ds.getKey());
                        if (kit!=null) {
                            kits.add(kit);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure the adapter redraws the list that was just cleared, so it appears
                // empty.
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "failed" + databaseError.getDetails(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void getLitterVaccinations(){
        // The limit counts every cached rabbit, not just this litter's kits.
        if (rabbits.size()>=Helper.getMaxRabbitsAllowed()){
            Helper.showPremiumAlertDialog(getActivity(),"Please Upgrade", "You Current subscription only allows "+Helper.getMaxRabbitsAllowed()+" Rabbits");
            return;
        }

        // The kindled date is epoch milliseconds, and a value of zero or less means it is unset.
        // It becomes both the kit's birth date and the base date for the vaccine schedule.
        if (doe_log.getKindled_date()<=0){
            Helper.showAlertDialog(getActivity(),"Kindled Date Error", "Please choose kindled date before registering kits");
            return;
        }
        if (selectedItem!=null){
            selectedItem.setActionView(Helper.getProgressView(getActivity()));
        }
        // Reads the litter's vaccination template. A cancelled read still registers the kit,
        // passing null so that no vaccinations are copied.
        mDatabase.child("users/"+ FirebaseAuth.getInstance().getUid()+"/littervaccination/"+doe_log.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                registerLitterKitWithVaccination(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                registerLitterKitWithVaccination(null);
            }
        });

    }

    /**
     * Collects every write in one map so that the rabbit, its litter link, its tasks and the
     * timestamps go to the database in a single updateChildren call.
     */
    void registerLitterKitWithVaccination(@Nullable DataSnapshot litterVaccinations){
        HashMap<String,Object> updates=new HashMap<>();
        final long updatedTime=new Date().getTime();
        final RabbitModel rabbit=new RabbitModel();
        rabbit.setStatus(9);
        rabbit.setFront_image(-1);
        rabbit.setLitter_no(doe_log.getNo());
        rabbit.setSire_key(doe_log.getBuck_key());
        rabbit.setDam_key(doe_log.getDoe_key());
        // push() only generates a unique key here; nothing is written until updateChildren runs.
        rabbit.setKey(mDatabase.child(Helper.getCagesPath()).push().getKey());
        // The suffix comes from the kit count before this kit is added. With three kits already
        // listed, the code is built from Helper.getLitterCode(3).
        rabbit.setId(doe_log.getCode()+doe_log.getNo()+ Helper.getLitterCode(kits.size()));
        rabbit.setDob(doe_log.getKindled_date());
        rabbit.setLitter(doe_log.getKey());
        rabbit.updateSearch();
        rabbit.setGender(2);
        // Both dates start at the kindled date, so later offsets still have a base when an earlier
        // booster is disabled.
        Date date = new Date(doe_log.getKindled_date());
        Date secondDate = new Date(doe_log.getKindled_date());
        // Vaccine tasks are created only for premium users; other users get the kit without tasks.
        if (Helper.isPremium()) {
            if (Prefs.getBoolean("allow_first_booster",false)) {
                date=new Date(doe_log.getKindled_date());
                // With the default of 4 weeks, the first vaccine task falls 28 days after
                // kindling.
                int weeks = Prefs.getInt("first_week_vaccine_weeks",4);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DAY_OF_YEAR, weeks * 7);
                date = c.getTime();
                String date_time = format.format(date.getTime());

                String task_key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/" + date_time).push().getKey();
                HashMap<String, Object> m = new HashMap<>();
                m.put("details", "First Vaccine");
                m.put("status", 0);
                m.put("rabbit_key", rabbit.getKey());
                updates.put(Helper.getTasksPath() +date_time+"/"+ task_key, m);
                // The rabbit keeps a day/key reference to each of its tasks, which ends up in its
                // map written below.
                rabbit.addTask(task_key,date_time+"/"+task_key);
            }
            if (Prefs.getBoolean("allow_second_booster",false)) {
                Calendar c = Calendar.getInstance();
                // Counted from date, which is the first-vaccine date when that setting is on and
                // otherwise the kindled date. The second task therefore lands 56 days after
                // kindling with the default first booster, or 28 days after kindling without it.
                c.setTime(date);
                c.add(Calendar.DAY_OF_YEAR, 28); // after 4 Weeks
                secondDate = c.getTime();
                String date_time = format.format(secondDate.getTime());

                String task_key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/" + date_time).push().getKey();
                HashMap<String, Object> m = new HashMap<>();
                m.put("details", "Second Vaccine");
                m.put("status", 0);
                m.put("rabbit_key", rabbit.getKey());
                rabbit.addTask(task_key,date_time+"/"+task_key);
                updates.put(Helper.getTasksPath() + date_time+"/"+task_key, m);
            }

            if (Prefs.getBoolean("allow_yearly_booster",false)) {
                // One task per year up to the configured count; a count of zero or less creates
                // none.
                for (int i = 1; i <= Prefs.getInt("booster_vaccine_years",1); i++) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(secondDate);
                    // Counted from secondDate, so with i = 2 the task falls 730 days after the
                    // second-vaccine date, or after kindling if that booster is off.
                    c.add(Calendar.DAY_OF_YEAR, i * 365); // after years equal to years selected
                    String date_time = format.format(c.getTime().getTime());

                    String task_key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/tasks/" + date_time).push().getKey();
                    HashMap<String, Object> m = new HashMap<>();
                    m.put("details", "Booster Year " + i + " Vaccine");
                    m.put("status", 0);
                    m.put("rabbit_key", rabbit.getKey());
                    rabbit.addTask(task_key,date_time+"/"+task_key);
                    updates.put(Helper.getTasksPath() +
                            date_time + "/" + task_key, m);

                }
            }
        }
        // The same timestamp is stored in Prefs on success, keeping the local and remote
        // last-updated markers equal.
        updates.put(Helper.getCagesUpdatePath(),updatedTime);
        // The kit is linked to the litter as a key set to true; onResume reads back the child keys
        // under this path.
        updates.put(Helper.getLitterKitsPath(doe_log.getKey())+rabbit.getKey(),true);
        // getMap is called after all addTask calls, so the written rabbit includes its task
        // references.
        updates.put(Helper.getCagesPath() + rabbit.getKey(), rabbit.getMap());
        // The local vaccinations list is extended here but written back to Paper only after the
        // server write succeeds.
        List<ObjectVaccineModel> vaccinations=Paper.book().read("vaccinations",new ArrayList<ObjectVaccineModel>());
        if (litterVaccinations!=null && litterVaccinations.exists()){
            // The whole litter template is copied under the new rabbit's key.
            updates.put(Helper.getBreederVaccinationPath() + rabbit.getKey(),litterVaccinations.getValue());
            updates.put(Helper.getVaccinationsUpdatePath(),updatedTime);
            for (DataSnapshot ds: litterVaccinations.getChildren()){
                ObjectVaccineModel pm=new ObjectVaccineModel();
                pm.setKey(ds.getKey());
                pm.setObjectKey(rabbit.getKey());
                // The date may be stored as a number or as a string, so both forms are tried. If
                // both fail the date is left unset and the rest of the entry is still added.
                try {
                    pm.setDate(ds.child("date").getValue(Long.class));
                }catch (Exception e){
                    try {
                        pm.setDate(Long.parseLong(ds.child("date").getValue(String.class)));
                    }catch (Exception e1){}
                }
                pm.setPath("vaccination");
                pm.setId(rabbit.getId());
                pm.setMethod(ds.child("method").getValue(Integer.class));
                pm.setDrug(ds.child("drug").getValue(String.class));
                pm.setDose(ds.child("dose").getValue(String.class));
                pm.setDisease(ds.child("disease").getValue(String.class));
                vaccinations.add(pm);
            }
        }
        // updateChildren applies every path in the map together, so a failure leaves none of the
        // kit data written.
        mDatabase.updateChildren(updates).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Exception e) {
                Toast.makeText(getActivity(), "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                selectedItem.setActionView(null);
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mFirebaseAnalytics.logEvent("add_new_kit", null);
                // Local caches change only after the server accepts the write, keeping them in
                // step with the database.
                rabbits.add(rabbit);
                kits.add(rabbit);
                Paper.book().write("rabbits",rabbits);
                Prefs.putLong("cages_last_updated", updatedTime);
                Paper.book().write("vaccinations",vaccinations);
                Prefs.putLong("vaccination_last_updated", updatedTime);

                // The list refresh and spinner removal are posted with a 2-second delay on the
                // progress view.
                selectedItem.getActionView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        selectedItem.setActionView(null);
                    }
                }, 2000);

            }
        });
    }

    @Override
    public void onEvent(int position,long time, boolean isWeaned) {
        // A weaned kit stores the given time, and an unweaned kit stores -1.
        adapter.getItem(position).setWeaned(isWeaned?time:-1);
        // The matching cached rabbit is found by key and updated too, so the Paper write below
        // keeps the change.
        for (RabbitModel rabbit: rabbits) {
            if (rabbit.getKey().equals(adapter.getItem(position).getKey())){
                rabbit.setWeaned(isWeaned?time:-1);
            }
        }
        // Only the local cache and the Prefs timestamp change here; this method writes nothing to
        // the database.
        Paper.book().write("rabbits",rabbits);
        adapter.notifyDataSetChanged();
        Prefs.putLong("cages_last_updated", time);
    }
}
