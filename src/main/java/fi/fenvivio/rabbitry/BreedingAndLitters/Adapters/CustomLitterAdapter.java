/*
 * Shows a litter's kits as list rows with id, a gender colour strip, weaned shading, task count,
 * weight, age and one wean or un-wean button. getView binds each row, reusing recycled row views
 * through a ViewHolder stored in the view tag. A button tap calls kitWeanUnWean. For premium
 * users, it writes an event record, the kit's weaned field and an update stamp in one Firebase
 * multi-path update. On success it tells the EventListener which row changed.
 */
package fi.fenvivio.rabbitry.BreedingAndLitters.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.RabbitEvents;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CustomLitterAdapter extends BaseAdapter {
    /**
     * Kept by reference, so changes the caller makes to this list appear on the next redraw.
     */
    ArrayList<RabbitModel> kits;
    Context context;
    /**
     * Set to the index of the most recently bound row.
     */
    private int lastPosition = -1;
    private final DatabaseReference mDatabase;
    private final FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Called after every successful write without a null check, so it is expected to be non-null.
     */
    EventListener listener;

    public interface EventListener {
        /**
         * position is the row index and timeStamp is the value written to the database. withData
         * is true for a wean and false for an un-wean.
         */
        void onEvent(int position, long timeStamp, boolean withData);
    }

    /**
     * Also sets up the Prefs library to use the default shared preferences with the package name
     * as file name.
     */
    public CustomLitterAdapter(Context applicationContext, ArrayList<RabbitModel> rabbitList, EventListener listener) {
        this.context = applicationContext;
        this.kits = rabbitList;
        this.listener=listener;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Prefs.Builder builder = new Prefs.Builder()
                .setContext(context)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(context.getPackageName())
                .setUseDefaultSharedPreference(true);
        builder.build();
    }

    @Override
    public int getCount() {
        return kits.size();
    }

    @Override
    public RabbitModel getItem(int i) {
        return kits.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the index of the first element equal to the item at i, which is i itself unless
        // an earlier kit compares equal.
        return kits.indexOf(getItem(i));
    }


    @Override
    public View getView(int i, View view, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once and cached in the tag. A
        // recycled row reuses those cached lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.litter_list_item, null);
            holder = new ViewHolder();
            holder.genderColor = view.findViewById(R.id.genderColor);
            holder.age = view.findViewById(R.id.age);
            holder.tasks = view.findViewById(R.id.tasks);
            holder.weight = view.findViewById(R.id.weight);
            holder.wean = view.findViewById(R.id.wean_btn);
            holder.unwean = view.findViewById(R.id.unwean_btn);
            holder.status_ll = view.findViewById(R.id.kit_ll);
            holder.id = view.findViewById(R.id.id);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }
        final RabbitModel rabbit = getItem(i);
        holder.id.setText(rabbit.getId());
        // Gender 0 is blue, 1 is pink and 2 is aluminum. Any other value leaves the strip colour
        // unchanged, which on a recycled row is the colour of the kit shown there before.
        if (rabbit.getGender() == 0) {
            holder.genderColor.setBackgroundColor(context.getResources().getColor(R.color.blue));
        } else if (rabbit.getGender() == 1) {
            holder.genderColor.setBackgroundColor(context.getResources().getColor(R.color.pink));
        } else if (rabbit.getGender() == 2) {
            holder.genderColor.setBackgroundColor(context.getResources().getColor(R.color.aluminum));
        }
        // weaned holds the wean time, so any positive value counts as weaned and shades the row
        // gray.
        if (rabbit.getWeaned() > 0) {
            holder.status_ll.setBackgroundColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.status_ll.setBackgroundColor(context.getResources().getColor(R.color.white));

        }

        // A null or empty task list both show "0".
        if (rabbit.getTasks() != null && rabbit.getTasks().size() > 0) {
            holder.tasks.setText(rabbit.getTasks().size() + "");
        } else {
            holder.tasks.setText("0");
        }

        // Zero or negative weight shows "-".
        if (rabbit.getWeight() > 0) {
            holder.weight.setText(Helper.getWeightFormatted(Helper.getWeightPlain(rabbit.getWeight())));

        } else {
            holder.weight.setText("-");

        }
        if (Helper.getAgeFormatted(rabbit.getDob()) == null) {
            holder.age.setText("-");

        } else {
            holder.age.setText(Helper.getAgeFormatted(rabbit.getDob()));
        }
        // Exactly one of the two buttons is visible: wean for unweaned kits and un-wean for weaned
        // ones.
        holder.wean.setVisibility(rabbit.getWeaned() > 0 ? View.GONE : View.VISIBLE);
        holder.unwean.setVisibility(rabbit.getWeaned() > 0 ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind so that a recycled row captures the current i and
        // rabbit.
        holder.wean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // event type 5: wean
                kitWeanUnWean(i, rabbit.getKey(), 5, view, rabbit);
            }
        });
        holder.unwean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // event type 6: un-wean
                kitWeanUnWean(i, rabbit.getKey(), 6, view, rabbit);
            }
        });
        lastPosition = i;

        return view;
    }

    /**
     * When Helper.isPremium() is false, only the upgrade dialog is shown and nothing is written.
     * The caller's view must be the wean or un-wean button, because its id decides what happens to
     * the weaned field.
     */
    public void kitWeanUnWean(final int position, String rabbitKey, int eventType, final View view, final RabbitModel rabbit) {

        if (!Helper.isPremium()) {
            Helper.showPremiumAlertDialog(context, "Please Upgrade to Premium Version", "Weaning and un-weaning events are only available only in premium version. Try it for free for 7 days and then make your mind!!");
            return;

        }

        // The success callback reports exactly the time that was written to the database.
        final long timeStamp = new Date().getTime();
        // getEventName supplies the database path segment, and getEventType supplies the text used
        // in messages and analytics.
        final RabbitEvents event = new RabbitEvents(null, timeStamp, rabbitKey, eventType, null, 0, 0);
        final ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setMessage(event.getEventType() + " " + rabbit.getId() + "...");
        progressdialog.show();


        // push().getKey() only generates a unique child key on the client. The event itself is
        // written later, inside the combined update.
        String eventKey = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName()).push().getKey();

        String eventsChildUpdates = "users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName() + "/" + eventKey;
        String cageChildUpdates = "users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + rabbitKey + "/weaned";
        String updatedChildUpdate = "users/" + FirebaseAuth.getInstance().getUid() + "/updated/cages";
        // All paths go into one updateChildren call, so Firebase applies the event, the weaned
        // field and the stamp together or not at all.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(eventsChildUpdates, event.getValuesMap());
        childUpdates.put(eventsChildUpdates, event.getValuesMap());
        // A wean stores the event time, for example T, at cages/<key>/weaned, so getWeaned()
        // becomes T and the row turns gray. An un-wean puts null there, which deletes the field in
        // Firebase.
        if (view.getId() == R.id.wean_btn) {
            childUpdates.put(cageChildUpdates, event.getTime());
        } else if (view.getId() == R.id.unwean_btn) {
            childUpdates.put("users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + rabbitKey + "/weaned", null);
        }
        // The cages update stamp gets the same time for both wean and un-wean.
        childUpdates.put(updatedChildUpdate, event.getTime());

        // On failure the progress dialog is dismissed and the error text is shown. On success a
        // confirmation appears, an analytics event named after the event type is logged, the
        // listener is notified and the dialog is dismissed.
        mDatabase.updateChildren(childUpdates).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressdialog.dismiss();

            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {


            @Override
            public void onSuccess(Void aVoid) {

                Toast.makeText(context, event.getEventType() + " " + rabbit.getId(), Toast.LENGTH_SHORT).show();
                mFirebaseAnalytics.logEvent(event.getEventType(), null);
                // withData is derived from the tapped button, so it is true only when wean_btn
                // started this call.
                listener.onEvent(position,timeStamp,view.getId() == R.id.wean_btn);
                progressdialog.dismiss();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                progressdialog.dismiss();

            }
        });

    }

    /**
     * Holds each row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView age;
        View genderColor;
        TextView tasks;
        TextView weight;
        AppCompatButton wean;
        AppCompatButton unwean;
        TextView id;
        LinearLayout status_ll;
    }
}
