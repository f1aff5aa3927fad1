/*
 * Binds a list of RabbitModel objects to list rows, with a text filter, per-row feeding buttons
 * and shortcut buttons that pass the row's rabbit back to the hosting RabbitsActivity. rowData
 * keeps the full list and filteredData the visible subset; getCount, getItem and getItemId all
 * read filteredData, and ItemFilter replaces it when results are published. A feeding tap goes
 * through addFeedingEvents, which writes the event and the cage's latest time to Firebase Realtime
 * Database in one multi-path update and, on success, asks the activity to refresh that row's time.
 * The shortcut buttons and the success path cast the context to RabbitsActivity, so the adapter
 * must be created with that activity as its context.
 */
package fi.fenvivio.rabbitry.Rabbits;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.chip.Chip;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pixplicity.easyprefs.library.Prefs;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.GlideApp;
import fi.fenvivio.rabbitry.models.RabbitEvents;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomRabbitAdapter extends ArrayAdapter<RabbitModel> implements View.OnClickListener, Filterable {
    /**
     * Full, unfiltered list, the same instance that was passed to the constructor; getRabbits
     * returns it and every filter pass starts from it.
     */
    List<RabbitModel> rowData;
    /**
     * Currently visible rows. It starts as the same list as rowData, so everything shows until a
     * filter is published; afterwards it points to the list built by ItemFilter.
     */
    List<RabbitModel> filteredData;
    HashMap<String, String> bucks = new HashMap<>();
    HashMap<String, String> does = new HashMap<>();
    /**
     * When false, addFeedingEvents shows an upgrade dialog and returns without writing anything.
     */
    boolean enableFeedingButtons;
    /**
     * Second condition for the feeding bar in getView; the rabbit's status must also allow
     * feeding.
     */
    boolean show_feeding_hv;
    Context mContext;
    FirebaseStorage storage;
    private final FirebaseAnalytics mFirebaseAnalytics;
    private final DatabaseReference mDatabase;
    public List<RabbitModel> getRabbits() {
        return rowData;
    }
    /**
     * The superclass receives the same list, but getCount, getItem and getItemId are overridden to
     * read filteredData. The Prefs builder sets up the EasyPrefs library with private, default
     * shared preferences so Prefs calls have a context.
     */
    public CustomRabbitAdapter(ArrayList<RabbitModel> data, Context context, boolean enableFeedingButtons, boolean show_feeding_hv) {
        super(context, R.layout.rabbits_list_item, data);
        this.rowData = data;
        this.filteredData = data;
        this.mContext = context;
        this.enableFeedingButtons = enableFeedingButtons;
        bucks = new HashMap<String, String>();
        does = new HashMap<>();
        this.show_feeding_hv = show_feeding_hv;
        storage = FirebaseStorage.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        new Prefs.Builder()
                .setContext(context)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(context.getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; the holder is stored as
     * the row's tag.
     */
    private static class ViewHolder {
        TextView id;
        TextView breed;
        TextView weight;
        TextView fertile;
        TextView dob;
        TextView age;
        Chip status;
        TextView color;
        TextView logs;
        TextView breed_txt;
        TextView tasks;
        ImageView img;
        ImageButton shortcut_vaccine;
        ImageButton shortcut_weight;
        ImageButton shortcut_notes;
        ImageButton menu;
        LinearLayout info_lv;
        HorizontalScrollView feeding_hv;
        AppCompatButton water;
        AppCompatButton hay;
        AppCompatButton pellet;
        AppCompatButton treat;
        AppCompatButton comb;
        View view;
    }
    /**
     * Position most recently bound in getView; starts at -1 before any row is bound.
     */
    private int lastPosition = -1;
    @Override
    public Filter getFilter() {
        return mFilter;
    }
    private CustomRabbitAdapter.ItemFilter mFilter = new CustomRabbitAdapter.ItemFilter();

    /**
     * Keeps rabbits whose search text contains the query, ignoring case; an empty query restores
     * the full list.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();
            // Filtering always starts from rowData rather than the previous result, so shortening
            // the query from "bla" to "bl" widens the matches again.
            final List<RabbitModel> list = rowData;
            // An empty query shows every rabbit
            if (filterString.length() == 0) {
                results.values = list;
                results.count = list.size();
                return results;
            }
            final int count = list.size();
            final ArrayList<RabbitModel> nlist = new ArrayList<>(count);
            RabbitModel rabbit;
            Helper.Log(filterString);
            for (int i = 0; i < count; i++) {
                rabbit = list.get(i);
                Helper.Log(rabbit.getSearch());
                // Both sides are lowercased, so the query "Bl" matches a search text of "black
                // doe"; a rabbit whose search text is null never matches a non-empty query.
                if ((rabbit.getSearch() != null && rabbit.getSearch().toLowerCase().contains(filterString.toLowerCase())))
                    nlist.add(rabbit);
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Swaps in the new visible list. With matches the list redraws; with zero matches
            // notifyDataSetInvalidated reports that the data is no longer valid.
            filteredData = (ArrayList<RabbitModel>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        RabbitModel dataModel = getItem(position);
    }

    /**
     * Records one feeding or grooming event for a cage. The getView buttons pass type 0 water, 1
     * hay, 2 pellet, 3 treat and 4 comb. position is the row's index in filteredData at bind time,
     * and it is handed back to the activity on success.
     */
    public void addFeedingEvents(final int position, String cagekey, int type) {
        if (!enableFeedingButtons) {
            Helper.showPremiumAlertDialog(mContext, "Please Upgrade to Premium Version", "Feeding and grooming events are only available only in premium version. Try it for free for 7 days and then make your mind!!");
            return;
        }
        // A single timestamp is taken here, so the stored event, the cage field and the activity
        // callback all carry the same time.
        long timestamp = new Date().getTime();
        RabbitEvents event = new RabbitEvents(null, timestamp, cagekey, type, null, 0, 0);
        final ProgressDialog progressdialog = new ProgressDialog(mContext);
        progressdialog.setMessage(event.getEventName() + " " + event.getEventType() + "...");
        progressdialog.show();
        // push().getKey() generates a unique, time-ordered key on the client without writing
        // anything, so the event path is known before the update is sent.
        String rkey = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName()).push().getKey();
        String key = "users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName() + "/" + rkey;
        String key2 = "users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName() + "/" + rkey;
        // Path under the cage, keyed by the event type, that stores when this kind of event last
        // happened.
        String key3 = "users/" + FirebaseAuth.getInstance().getUid() + "/cages/" + cagekey + "/" + event.getEventType();
        // Per-user marker holding the time of the latest cage change.
        String cageUpdate = "users/" + FirebaseAuth.getInstance().getUid() + "/updated/cages";
        HashMap<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(key, event.getValuesMap());
        childUpdates.put(key2, event.getValuesMap());
        childUpdates.put(key3, event.getTime());
        childUpdates.put(cageUpdate, event.getTime());
        // updateChildren applies every path in the map as one atomic write, so the event and the
        // cage times are stored together or not at all. Both the success and failure listeners
        // dismiss the progress dialog.
        mDatabase.updateChildren(childUpdates)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(mContext, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressdialog.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // On success, this shows a toast, logs an analytics event named "feed_" plus the
                // event type, updates the row's time in the activity and closes the dialog.
                Toast.makeText(mContext, "Added " + event.getEventType(), Toast.LENGTH_SHORT).show();
                mFirebaseAnalytics.logEvent("feed_" + event.getEventType(), null);
                ((RabbitsActivity) mContext).updateTimeFromListAdapter(position, event.getEventType(), timestamp);
                progressdialog.dismiss();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mContext, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                progressdialog.dismiss();
            }
        });
    }

    /**
     * Reuses convertView and its ViewHolder when one is supplied, otherwise inflates a new row.
     * Every field and listener is then set again, because a recycled row may have shown a
     * different rabbit.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RabbitModel cageSelected = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.rabbits_list_item, parent, false);
            viewHolder.id = convertView.findViewById(R.id.cageid);
            viewHolder.age = convertView.findViewById(R.id.age);
            viewHolder.breed = convertView.findViewById(R.id.breed);
            viewHolder.fertile = convertView.findViewById(R.id.fertile);
            viewHolder.dob = convertView.findViewById(R.id.dateofbirth);
            viewHolder.color = convertView.findViewById(R.id.color);
            viewHolder.breed_txt = convertView.findViewById(R.id.breed_text_lbl);
            viewHolder.status = convertView.findViewById(R.id.status);
            viewHolder.img = convertView.findViewById(R.id.rabbit_photo_img);
            viewHolder.menu = convertView.findViewById(R.id.showMenu);
            viewHolder.tasks = convertView.findViewById(R.id.tasks);
            viewHolder.logs = convertView.findViewById(R.id.logs);
            viewHolder.feeding_hv = convertView.findViewById(R.id.feeding_hv);
            viewHolder.info_lv = convertView.findViewById(R.id.info_lv);
            viewHolder.water = convertView.findViewById(R.id.feed_water);
            viewHolder.weight = convertView.findViewById(R.id.weight);
            viewHolder.pellet = convertView.findViewById(R.id.feed_pellet);
            viewHolder.treat = convertView.findViewById(R.id.feed_treat);
            viewHolder.hay = convertView.findViewById(R.id.feed_hay);
            viewHolder.view = convertView.findViewById(R.id.genderColor);
            viewHolder.comb = convertView.findViewById(R.id.gromming);
            viewHolder.shortcut_vaccine = convertView.findViewById(R.id.shortcut_vaccination);
            viewHolder.shortcut_weight = convertView.findViewById(R.id.shortcut_weights);
            viewHolder.shortcut_notes = convertView.findViewById(R.id.shortcut_notes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;
        // An empty id-and-name hides the id view; any other value is shown and the view is made
        // visible again in case a recycled row had hidden it.
        if ("".equals(cageSelected.getIdAndName())) {
            viewHolder.id.setVisibility(View.GONE);
        } else {
            viewHolder.id.setText(cageSelected.getIdAndName());
            viewHolder.id.setVisibility(View.VISIBLE);
        }
        // Each listener captures this call's position and cageSelected, so a recycled row's
        // buttons act on the rabbit it now shows.
        viewHolder.hay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedingEvents(position, cageSelected.getKey(), 1);
            }
        });
        viewHolder.shortcut_vaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RabbitsActivity) mContext).openRabbitVaccination(cageSelected);
            }
        });

        viewHolder.shortcut_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RabbitsActivity) mContext).openRabbitAddWeight(cageSelected);
            }
        });
        viewHolder.shortcut_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RabbitsActivity) mContext).openRabbitNotes(cageSelected);
            }
        });
        viewHolder.pellet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedingEvents(position, cageSelected.getKey(), 2);
            }
        });
        viewHolder.treat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedingEvents(position, cageSelected.getKey(), 3);
            }
        });
        viewHolder.water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addFeedingEvents(position, cageSelected.getKey(), 0);
            }
        });
        viewHolder.comb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addFeedingEvents(position, cageSelected.getKey(), 4);
            }
        });
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.getMenuInflater().inflate(R.menu.rabbit_menu, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return false;
                    }
                });
            }
        });

        // A null or empty task list shows "0"; otherwise the list's size is shown. The log count
        // below follows the same rule.
        if (cageSelected.getTasks() != null && cageSelected.getTasks().size() > 0) {
            viewHolder.tasks.setText("" + cageSelected.getTasks().size());
        } else {
            viewHolder.tasks.setText("0");
        }
        if (cageSelected.getLogs() != null && cageSelected.getLogs().size() > 0)
            viewHolder.logs.setText("" + cageSelected.getLogs().size());
        else
            viewHolder.logs.setText("0");
        // Each button shows the time elapsed since its last event, formatted by
        // Helper.eventTimeElapsed from the stored timestamp; the comb label gets a leading space.
        viewHolder.water.setText(Helper.eventTimeElapsed(cageSelected.getWater()));
        viewHolder.hay.setText(Helper.eventTimeElapsed(cageSelected.getHay()));
        viewHolder.pellet.setText(Helper.eventTimeElapsed(cageSelected.getPellets()));
        viewHolder.treat.setText(Helper.eventTimeElapsed(cageSelected.getTreat()));
        viewHolder.comb.setText(" " + Helper.eventTimeElapsed(cageSelected.getComb()));

        // A weight of zero or less is shown as "-".
        if (cageSelected.getWeight() > 0)
            viewHolder.weight.setText(Helper.getWeightFormatted(Helper.getWeightPlain(cageSelected.getWeight())));
        else
            viewHolder.weight.setText("-");

        if (cageSelected.getBreed_str() == null || cageSelected.getBreed_str().length() == 0) {
            viewHolder.breed.setVisibility(View.GONE);
        } else {
            viewHolder.breed.setText(cageSelected.getBreed_str());
            viewHolder.breed.setVisibility(View.VISIBLE);
        }

        // Gender 0 colours the side strip blue, 1 pink and 2 aluminum.
        if (cageSelected.getGender() == 0) {
            viewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
        } else if (cageSelected.getGender() == 1) {
            viewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.pink));
        } else if (cageSelected.getGender() == 2) {
            viewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.aluminum));
        }
        // The status value is used directly as an index into the status array, so it must lie
        // within that array's range.
        viewHolder.status.setText(Helper.getStatusArray(mContext)[cageSelected.getStatus()]);
        viewHolder.status.setChipBackgroundColorResource(R.color.primary_light3);
        if ((cageSelected.getColor() != null) && (cageSelected.getColor().length() != 0)) {
            viewHolder.color.setText(cageSelected.getColor());
            viewHolder.color.setVisibility(View.VISIBLE);
        } else {
            viewHolder.color.setVisibility(View.GONE);
        }
        if ((cageSelected.getBreed_text() != null) && (cageSelected.getBreed_text().length() != 0)) {
            viewHolder.breed_txt.setText(cageSelected.getBreed_text());
            viewHolder.breed_txt.setVisibility(View.VISIBLE);
        } else {
            viewHolder.breed_txt.setVisibility(View.GONE);
        }
        // A null result from getAgeFormatted means no age could be formatted from the date of
        // birth, and "-" is shown instead.
        if (Helper.getAgeFormatted(cageSelected.getDob()) == null) {
            viewHolder.age.setText("-");
        } else {
            viewHolder.age.setText(Helper.getAgeFormatted(cageSelected.getDob()));
        }
        // A front image of -1 means there is no photo. Otherwise the image is loaded from Firebase
        // Storage at "/<uid>/<image key>". Using last_updated as the Glide signature makes a
        // cached image count as stale once that value changes, so a replaced photo is fetched
        // again.
        if (!(cageSelected.getFront_image() == -1)) {
            String img_key = "/" + FirebaseAuth.getInstance().getUid() + "/" + cageSelected.getImageKey(cageSelected.getFront_image());
            StorageReference ref = FirebaseStorage.getInstance().getReference().child(img_key);
            GlideApp.with(mContext).load(ref).signature(new ObjectKey(cageSelected.getLast_updated())).into(viewHolder.img);
            viewHolder.img.setVisibility(View.VISIBLE);
        } else {
            // Resets the drawable before hiding the view so a recycled row does not keep the
            // previous rabbit's photo.
            viewHolder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_logo));
            viewHolder.img.setVisibility(View.GONE);
        }
        if (cageSelected.isFertile()) {
            viewHolder.fertile.setTextColor(mContext.getResources().getColor(R.color.green));
            viewHolder.fertile.setText(mContext.getResources().getString(R.string.fertile));
        } else {
            viewHolder.fertile.setTextColor(mContext.getResources().getColor(R.color.red));
            viewHolder.fertile.setText(mContext.getResources().getString(R.string.infertile));
        }
        // The feeding bar needs both a status that allows feeding and show_feeding_hv; the info
        // row depends only on the status.
        viewHolder.feeding_hv.setVisibility(Helper.showStatusFeeding(mContext, cageSelected.getStatus()) && show_feeding_hv ? View.VISIBLE : View.GONE);
        viewHolder.info_lv.setVisibility(Helper.showStatusFeeding(mContext, cageSelected.getStatus()) ? View.VISIBLE : View.GONE);
        lastPosition = position;
        return convertView;
    }

    /**
     * Counts only the filtered rows, so the list view never asks for positions beyond the current
     * filter result.
     */
    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public RabbitModel getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * The id is the first index of this item in filteredData, which equals position unless the
     * same object also appears earlier in the list.
     */
    @Override
    public long getItemId(int position) {
        return filteredData.indexOf(getItem(position));
    }
}
