/*
 * Lists a doe's breeding logs, one row each, backed by the rabbits cached in Paper and by Firebase
 * Storage and the Realtime Database. Each row shows the parent rabbits and their photos, litter
 * counts, a weaned percentage, feeding buttons, and the breeding dates that fall within the coming
 * week. Rows are read from a filtered list that the inner filter replaces, so every position the
 * adapter hands out indexes that list. A feeding tap writes an event to the database, then reports
 * the new time back to the hosting LogsActivity so the row can refresh.
 */
package fi.fenvivio.rabbitry.BreedingAndLitters.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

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

import de.hdodenhof.circleimageview.CircleImageView;

import fi.fenvivio.rabbitry.BreedingAndLitters.LogsActivity;
import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.DoeLog;
import fi.fenvivio.rabbitry.models.GlideApp;
import fi.fenvivio.rabbitry.models.RabbitEvents;

import io.paperdb.Paper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Array adapter for DoeLog rows that also supplies its own filter; the context passed in must be a
 * LogsActivity, because the notes shortcut and feeding callbacks cast it to one.
 */
public class CustomLogsAdapter extends ArrayAdapter<DoeLog> implements View.OnClickListener, Filterable {

    boolean isWithinRange;
    NumberFormat weightFormatter = NumberFormat.getInstance();
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Formats past and future dates as relative phrases in the device's default locale; used by
     * prettyTime() for dates other than today.
     */
    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
    /**
     * When false, only the bred date can appear among the row dates, and addFeedingEvents() shows
     * an upgrade dialog instead of writing anything.
     */
    boolean enablePremiumFeatures;
    /**
     * Cached rabbit models loaded once in the constructor; getRabbit() scans this list to resolve
     * the buck and doe keys of each log.
     */
    ArrayList<RabbitModel> rabbits;
    /**
     * Upper bound of the date window: seven days after todayDate.
     */
    private final Date dateAfterWeek;
    /**
     * Lower bound of the date window, taken from Helper.removeTime on the current date when the
     * adapter is built.
     */
    private Date todayDate;

    /**
     * Both bounds are inclusive: a date equal to todayDate or to dateAfterWeek passes, and only
     * dates strictly outside the two fail. An unset date of 0 is in 1970, before today, so it
     * always fails and its row stays hidden.
     */
    boolean isWithinRange(long date) {
        Date d = new Date(date);
        if (d.before(todayDate) || d.after(dateAfterWeek)) {
            return false;
        }
        return true;
    }

    /**
     * Linear search by key over the cached rabbits; returns null when no rabbit has the key, and
     * callers then show the unknown-rabbit text and the logo image.
     */
    private RabbitModel getRabbit(String key) {
        for (RabbitModel r : rabbits) {
            if (r.getKey().equals(key)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    private static class ViewHolder {
        TextView buck_name;
        TextView doe_name;
        TextView alive;
        TextView dead;
        TextView doe_id;
        TextView bred_date;
        TextView weaned;
        TextView nestbox;
        TextView exp_kindle;
        TextView remove_nestbox;
        TextView weaning;
        TextView rebreed;
        TextView litter_no;
        TextView weight;
        TextView test;
        Chip dob;
        View view_buck;
        View view_doe;
        ImageButton shortcut_notes;
        CircleImageView doe_image;
        CircleImageView buck_image;
        AppCompatButton water;
        AppCompatButton hay;
        AppCompatButton pellet;
        AppCompatButton treat;
        HorizontalScrollView horizontalScrollView;
        LinearLayout bred_ll, test_ll, nestbox_ll, exp_kindle_ll, rebreed_ll, remove_nestbox_ll, weaning_ll;
        ImageView litter_photo;
        HorizontalScrollView feeding_hv;
    }

    /**
     * Both start as the same list passed to the constructor; rowData stays the full source for
     * filtering while filteredData is what getCount and getItem read.
     */
    List<DoeLog> filteredData, rowData;
    Context mContext;

    /**
     * Controls whether the feeding button row is visible in every row.
     */
    boolean show_feeding_hv;

    /**
     * The list given here is shared by filteredData, rowData and the base adapter, not copied. The
     * week window is fixed at construction, so an adapter kept past midnight keeps the old day's
     * range. Example: built on the 10th, dates from the 10th through the 17th pass isWithinRange.
     */
    public CustomLogsAdapter(ArrayList<DoeLog> data, Context context, boolean enablePremiumFeatures, boolean show_feeding_hv) {
        super(context, R.layout.doe_log_layout, data);
        filteredData = data;
        rowData = data;
        mContext = context;
        this.enablePremiumFeatures = enablePremiumFeatures;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        todayDate = Helper.removeTime(new Date());
        rabbits = Paper.book().read("rabbits", new ArrayList<RabbitModel>());
        Calendar c = Calendar.getInstance();
        c.setTime(todayDate);
        c.add(Calendar.DAY_OF_YEAR, 7);
        dateAfterWeek = c.getTime();

        this.show_feeding_hv = show_feeding_hv;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        DoeLog dataModel = getItem(position);
    }

    /**
     * Returns the literal "Today" when DateUtils says the timestamp falls on the current day;
     * otherwise PrettyTime turns it into a relative phrase, given as a java.sql.Date, which is a
     * subclass of java.util.Date.
     */
    public String prettyTime(long date) {
        if (DateUtils.isToday(date)) {
            return "Today";
        } else {
            java.sql.Date d = new java.sql.Date(date);
            return prettyTime.format(d);
        }
    }

    private int lastPosition = -1;
    private final DatabaseReference mDatabase;
    private final FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Rebinds every visible part of the row on each call, because a recycled view still carries
     * the previous row's text, visibility, images and listeners.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final DoeLog doe_log = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        boolean anyDateShown;

        // Only a fresh row is inflated and its views looked up; the holder is stored as the view's
        // tag so later rebinds reuse it.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.doe_log_layout, parent, false);
            viewHolder.buck_name = convertView.findViewById(R.id.buck_name);
            viewHolder.doe_name = convertView.findViewById(R.id.doe_name);
            viewHolder.alive = convertView.findViewById(R.id.alive);
            viewHolder.dead = convertView.findViewById(R.id.dead);
            viewHolder.bred_date = convertView.findViewById(R.id.bred_date);
            viewHolder.weaned = convertView.findViewById(R.id.weaned);
            viewHolder.exp_kindle = convertView.findViewById(R.id.kindle);
            viewHolder.nestbox = convertView.findViewById(R.id.nestbox);
            viewHolder.litter_no = convertView.findViewById(R.id.litter_no);
            viewHolder.remove_nestbox = convertView.findViewById(R.id.remove_nestbox_date);
            viewHolder.weaning = convertView.findViewById(R.id.weaning_date);
            viewHolder.weight = convertView.findViewById(R.id.weight);
            viewHolder.dob = convertView.findViewById(R.id.dob);
            viewHolder.shortcut_notes = convertView.findViewById(R.id.shortcut_notes);
            viewHolder.test = convertView.findViewById(R.id.test);
            viewHolder.rebreed = convertView.findViewById(R.id.rebreed);
            viewHolder.water = convertView.findViewById(R.id.feed_water);
            viewHolder.pellet = convertView.findViewById(R.id.feed_pellet);
            viewHolder.treat = convertView.findViewById(R.id.feed_treat);
            viewHolder.hay = convertView.findViewById(R.id.feed_hay);
            viewHolder.view_buck = convertView.findViewById(R.id.view_buck);
            viewHolder.view_doe = convertView.findViewById(R.id.view_doe);
            viewHolder.litter_photo = convertView.findViewById(R.id.litter_photo);
            viewHolder.bred_ll = convertView.findViewById(R.id.bred_ll);
            viewHolder.test_ll = convertView.findViewById(R.id.test_ll);
            viewHolder.nestbox_ll = convertView.findViewById(R.id.nestbox_ll);
            viewHolder.exp_kindle_ll = convertView.findViewById(R.id.expkindle_ll);
            viewHolder.rebreed_ll = convertView.findViewById(R.id.rebreed_ll);
            viewHolder.remove_nestbox_ll = convertView.findViewById(R.id.removenestbox_ll);
            viewHolder.weaning_ll = convertView.findViewById(R.id.weaning_ll);
            viewHolder.horizontalScrollView = convertView.findViewById(R.id.scroll_ll);
            viewHolder.feeding_hv = convertView.findViewById(R.id.feeding_hv);
            viewHolder.doe_image = convertView.findViewById(R.id.doe_photo);
            viewHolder.buck_image = convertView.findViewById(R.id.buck_photo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (doe_log.getBucks() > 0 || doe_log.getDoes() > 0) {
            int nat = 1 / (doe_log.getBucks() + doe_log.getDoes());
        }
        // The buck bar's layout weight is set from the doe count, and the doe bar's from the buck
        // count. Example: 3 bucks and 1 doe give the buck bar weight 1 and the doe bar weight 3,
        // each also 15 px wide; a bar whose own count is zero is removed with GONE.
        if (doe_log.getBucks() > 0) {
            viewHolder.view_buck.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    15,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            param.weight = 1 * doe_log.getDoes();
            viewHolder.view_buck.setLayoutParams(param);
        } else {
            viewHolder.view_buck.setVisibility(View.GONE);
        }

        if (doe_log.getDoes() > 0) {
            viewHolder.view_doe.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    15,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            param.weight = 1 * doe_log.getBucks();
            viewHolder.view_doe.setLayoutParams(param);
        } else {
            viewHolder.view_doe.setVisibility(View.GONE);
        }

        // Visibility is set for both cases so a recycled row that showed a photo hides it when
        // this log has none.
        if (doe_log.getImageKey() == null) {
            viewHolder.litter_photo.setVisibility(View.GONE);
        } else {
            viewHolder.litter_photo.setVisibility(View.VISIBLE);
        }

        if (doe_log.getImageKey() != null) {

            FirebaseAuth mAuth = FirebaseAuth.getInstance();

            // The litter photo lives at "/<user id>/logs/<log key>/<image key>.jpg" in Firebase
            // Storage, and Glide loads it straight from the storage reference.
            String imageStorage = "/" + mAuth.getUid() + "/logs/" + doe_log.getKey() + "/" +
                    doe_log.getImageKey() + ".jpg";

            Log.d("papi", "image stoarge" + imageStorage);

            StorageReference mStorageRef = FirebaseStorage.getInstance().getReference().child(imageStorage);
            GlideApp.with(mContext).load(mStorageRef).into(viewHolder.litter_photo);
        }

        // Each of the four feeding buttons passes its own type id (water 0, hay 1, pellets 2,
        // treats 3) along with this row's position, log key, doe key and litter number. New
        // listeners are set on every bind so a recycled button acts for the row now shown.
        viewHolder.hay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedingEvents(position, doe_log.getKey(), doe_log.getDoe_key(), 1, doe_log.getNo());
            }
        });

        viewHolder.pellet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedingEvents(position, doe_log.getKey(), doe_log.getDoe_key(), 2, doe_log.getNo());
            }
        });

        viewHolder.treat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedingEvents(position, doe_log.getKey(), doe_log.getDoe_key(), 3, doe_log.getNo());
            }
        });

        viewHolder.water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedingEvents(position, doe_log.getKey(), doe_log.getDoe_key(), 0, doe_log.getNo());
            }
        });

        // Opens the notes for this log, labelled with the same code-number text as the litter
        // number, through the hosting LogsActivity.
        viewHolder.shortcut_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LogsActivity)mContext).openNotes(doe_log.getCode() + "-" + doe_log.getNo(), doe_log.getKey());
            }
        });

        lastPosition = position;
        // Either parent may be missing from the cache, so both lookups may return null and each
        // later use checks for that.
        RabbitModel buck = getRabbit(doe_log.getBuck_key());
        RabbitModel doe = getRabbit(doe_log.getDoe_key());
        viewHolder.alive.setText(doe_log.getAliveSummary() + "");
        viewHolder.dead.setText(doe_log.getDeadSummary() + "");
        if (buck != null) {
            viewHolder.buck_name.setText(buck.getId());
        } else {
            viewHolder.buck_name.setText(R.string.unknown_rabbit);
        }

        if (doe != null) {
            viewHolder.doe_name.setText(doe.getId());
        } else {
            viewHolder.doe_name.setText(R.string.unknown_rabbit);
        }

        // Read from the value fixed at construction, so all rows show or hide the feeding buttons
        // together.
        viewHolder.feeding_hv.setVisibility(show_feeding_hv ? View.VISIBLE : View.GONE);

        viewHolder.litter_no.setText(doe_log.getCode() + "-" + doe_log.getNo());
        viewHolder.weight.setText(Helper.getWeightFormatted(doe_log.getWeight()));

        // Each feeding button shows how long ago that kind of feeding was last recorded, formatted
        // by Helper from the log's stored time.
        viewHolder.water.setText(Helper.eventTimeElapsed(doe_log.getWater()));
        viewHolder.hay.setText(Helper.eventTimeElapsed(doe_log.getHay()));
        viewHolder.pellet.setText(Helper.eventTimeElapsed(doe_log.getPellets()));
        viewHolder.treat.setText(Helper.eventTimeElapsed(doe_log.getTreat()));

        // Weaned share is raised times 100 over the living kits not sold. Example with integer
        // counts: raised 5, alive 8, sold 1 gives 500 / 7 = 71%. When alive equals sold, integer
        // division by zero throws and the catch shows "-" instead.
        try {
            viewHolder.weaned.setText(doe_log.getRaised() * 100 / (doe_log.getAliveSummary() - doe_log.getSold()) + "%");
        } catch (Exception e) {
            viewHolder.weaned.setText("-");
        }

        // The doe photo sits at "/<user id>/<image key>" for the front image. The Glide signature
        // is the image key, so a changed key makes Glide fetch a new image instead of reusing its
        // cache.
        if (doe != null) {
            if (doe.getImageKey(doe.getFront_image()) != null) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();

                String imageStorage = "/" + mAuth.getUid() + "/" + doe.getImageKey(doe.getFront_image());

                StorageReference mStorageRef = FirebaseStorage.getInstance().getReference().child(imageStorage);
                GlideApp.with(mContext).load(mStorageRef).signature(new ObjectKey(doe.getImageKey(doe.getFront_image()))).into(viewHolder.doe_image);
            } else {
                // Clearing the Glide request first stops an earlier load for a recycled view from
                // landing after the logo is set.
                GlideApp.with(mContext).clear(viewHolder.doe_image);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_logo);
                viewHolder.doe_image.setImageDrawable(drawable);
            }
        } else {
            GlideApp.with(mContext).clear(viewHolder.doe_image);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_logo);
            viewHolder.doe_image.setImageDrawable(drawable);
        }

        // Same photo logic as for the doe, with the same logo when the buck or its front image is
        // missing.
        if (buck != null) {
            if (buck.getImageKey(buck.getFront_image()) != null) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();

                String imageStorage = "/" + mAuth.getUid() + "/" + buck.getImageKey(buck.getFront_image());

                StorageReference mStorageRef = FirebaseStorage.getInstance().getReference().child(imageStorage);
                GlideApp.with(mContext).load(mStorageRef).signature(new ObjectKey(buck.getImageKey(buck.getFront_image()))).into(viewHolder.buck_image);
            } else {
                GlideApp.with(mContext).clear(viewHolder.buck_image);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_logo);
                viewHolder.buck_image.setImageDrawable(drawable);
            }
        } else {
            GlideApp.with(mContext).clear(viewHolder.buck_image);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_logo);
            viewHolder.buck_image.setImageDrawable(drawable);
        }

        // The age chip is shown only when a kindling date is set, meaning greater than zero.
        if (doe_log.getKindled_date() > 0) {
            viewHolder.dob.setText(Helper.getAgeFormatted(doe_log.getKindled_date()));
            viewHolder.dob.setChipBackgroundColorResource(R.color.primary_light3);
            viewHolder.dob.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dob.setVisibility(View.GONE);
        }


        // Set to true by any date row that passes its checks; the whole date strip is hidden when
        // it stays false.
        anyDateShown = false;

        // The bred date needs only the week window; each later date also needs
        // enablePremiumFeatures.
        if (isWithinRange(doe_log.getBred_date())) {
            String date = prettyTime(doe_log.getBred_date());
            viewHolder.bred_date.setText(date);
            viewHolder.bred_ll.setVisibility(View.VISIBLE);
            anyDateShown = true;
        } else {
            viewHolder.bred_ll.setVisibility(View.GONE);
        }

        if (isWithinRange(doe_log.getTested_date()) && enablePremiumFeatures) {
            String date = prettyTime(doe_log.getTested_date());
            viewHolder.test.setText(date);
            viewHolder.test_ll.setVisibility(View.VISIBLE);
            anyDateShown = true;
        } else {
            viewHolder.test_ll.setVisibility(View.GONE);
        }

        if (isWithinRange(doe_log.getNestbox_date()) && enablePremiumFeatures) {
            String date = prettyTime(doe_log.getNestbox_date());
            viewHolder.nestbox.setText(date);
            viewHolder.nestbox_ll.setVisibility(View.VISIBLE);
            anyDateShown = true;
        } else {
            viewHolder.nestbox_ll.setVisibility(View.GONE);
        }

        if (isWithinRange(doe_log.getExpected_kindle_date()) && enablePremiumFeatures) {
            String date = prettyTime(doe_log.getExpected_kindle_date());
            viewHolder.exp_kindle.setText(date);
            viewHolder.exp_kindle_ll.setVisibility(View.VISIBLE);
            anyDateShown = true;
        } else {
            viewHolder.exp_kindle_ll.setVisibility(View.GONE);
        }

        if (isWithinRange(doe_log.getRemove_nestbox_date()) && enablePremiumFeatures) {
            String date = prettyTime(doe_log.getRemove_nestbox_date());
            viewHolder.remove_nestbox.setText(date);
            viewHolder.remove_nestbox_ll.setVisibility(View.VISIBLE);
            anyDateShown = true;
        } else {
            viewHolder.remove_nestbox_ll.setVisibility(View.GONE);
        }

        if (isWithinRange(doe_log.getWeaning_date()) && enablePremiumFeatures) {
            String date = prettyTime(doe_log.getWeaning_date());
            viewHolder.weaning.setText(date);
            viewHolder.weaning_ll.setVisibility(View.VISIBLE);
            anyDateShown = true;
        } else {
            viewHolder.weaning_ll.setVisibility(View.GONE);
        }

        if (isWithinRange(doe_log.getPlanned_rebreed_date()) && enablePremiumFeatures) {
            String date = prettyTime(doe_log.getPlanned_rebreed_date());
            viewHolder.rebreed.setText(date);
            viewHolder.rebreed_ll.setVisibility(View.VISIBLE);
            anyDateShown = true;
        } else {
            viewHolder.rebreed_ll.setVisibility(View.GONE);
        }

        if (anyDateShown) {
            viewHolder.horizontalScrollView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.horizontalScrollView.setVisibility(View.GONE);
        }
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Writes one feeding event and stamps the log with its time. The push key is generated locally
     * under the events node for the event name. A single updateChildren call then writes the
     * event's values at that key and the timestamp under the log's field named by the event type,
     * so both paths are written together.
     */
    public void addFeedingEvents(final int position, String logid, final String doeId, int typeId, int litterNo) {
        if (!enablePremiumFeatures) {
            Helper.showPremiumAlertDialog(mContext, "Please Upgrade to Premium Version",
                    "Feeding events are only available in premium version. Try it for free for 7 days and then make your mind!!");
            return;
        }

        // The same timestamp goes into the event, the log field and the later activity callback,
        // so they all show the same moment.
        final long timestamp = new Date().getTime();
        final RabbitEvents event = new RabbitEvents(null, timestamp, doeId, typeId, null, 1, litterNo);
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(event.getEventName() + " " + event.getEventType() + "...");
        pd.show();
        String key = mDatabase.child("users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName()).push().getKey();
        String postPath = "users/" + FirebaseAuth.getInstance().getUid() + "/events/" + event.getEventName() + "/" + key;
        final String postPathRabbit = "users/" + FirebaseAuth.getInstance().getUid() + "/logs/" + doeId + "/" + logid + "/" + event.getEventType();
        HashMap<String, Object> newPost = new HashMap<>();
        newPost.put(postPath, event.getValuesMap());
        newPost.put(postPathRabbit, event.getTime());

        // A failure of the batch shows a toast and dismisses the dialog through the two failure
        // listeners.
        mDatabase.updateChildren(newPost)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(mContext, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                pd.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // After the batch succeeds, the log field is set again on its own. Only when that
                // completes does the row get its toast, the "feed_" plus event type analytics
                // event and the activity callback. The dialog stays up until one of these outcomes
                // arrives.
                mDatabase.child(postPathRabbit)
                        .setValue(event.getTime()).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(mContext, "failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mContext, "Added " + event.getEventType(), Toast.LENGTH_SHORT).show();

                        // Log the feeding event
                        mFirebaseAnalytics.logEvent("feed_" + event.getEventType(), null);

                        // Notify changes
                        ((LogsActivity) mContext).updateTimeFromListAdapter(position, event.getEventType(), timestamp);
                        pd.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Count, item and id all read filteredData, so positions are positions in the current filtered
     * view, including the position handed to the activity after a feeding.
     */
    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public DoeLog getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * indexOf returns the first element equal to the item, so a log equal to an earlier one in the
     * list gets that earlier index as its id.
     */
    @Override
    public long getItemId(int position) {
        return filteredData.indexOf(getItem(position));
    }

    /**
     * Keeps a log when the constraint equals its buck key or its doe key, or equals "LitterNo"
     * followed by its number. Example: "LitterNo3" keeps every log whose number is 3.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString();

            FilterResults results = new FilterResults();

            final List<DoeLog> list = rowData;

            int count = list.size();
            final ArrayList<DoeLog> nlist;

            // An empty constraint returns the full rowData list itself instead of a copy, and its
            // size.
            if (filterString.length() == 0) {
                results.values = list;
                results.count = list.size();
                return results;
            } else {
                nlist = new ArrayList<>(count);
            }

            DoeLog log;

            // The checks run in order and the first match adds the log, so a log that matches
            // several ways is still added once.
            for (int i = 0; i < count; i++) {
                log = list.get(i);
                if (filterString.equals(log.getBuck_key())) {
                    nlist.add(log);
                } else if (log.getDoe_key().equals(filterString)) {
                    nlist.add(log);
                } else if (filterString.equals("LitterNo" + log.getNo())) {
                    nlist.add(log);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the list the adapter reads. A non-empty result triggers a normal refresh,
            // and an empty one marks the data invalid.
            filteredData = (ArrayList<DoeLog>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
