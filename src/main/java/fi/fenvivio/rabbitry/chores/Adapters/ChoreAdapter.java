/*
 * Binds each Chore to a list row showing its text, its daily target count and a number stepper,
 * and keeps a per-day ChoreLog in Realm in step with that stepper. getView builds today's date
 * string, looks up the ChoreLog for the row's chore and that date, and shows its running count, or
 * 0 if there is none. A stepper click writes the stepper's current number back inside a Realm
 * transaction, creating the log if needed, then asks the hosting ChoresActivity to recompute the
 * day's status. The context passed in must be a ChoresActivity, since both the visibility check
 * and the click handler cast it.
 */
package fi.fenvivio.rabbitry.chores.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.chores.ChoresActivity;
import fi.fenvivio.rabbitry.chores.Objects.Chore;
import fi.fenvivio.rabbitry.chores.Objects.ChoreLog;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ChoreAdapter extends ArrayAdapter<Chore> {

    private ArrayList<Chore> dataSet;
    Context mContext;
    Realm realm;
    /**
     * Date key in "dd-MM-yyyy" form used by both lookups and writes; it is reassigned on every
     * getView call, and the click handler reads this field only when clicked, so it holds the date
     * from the most recent getView.
     */
    private String today;
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        TextView chore_content;
        TextView chore_count;
        ElegantNumberButton stepper;
    }

    public ChoreAdapter(ArrayList<Chore> data, Context context, Realm myRealm) {
        super(context, R.layout.daily_counter_list_item, data);
        this.dataSet = data;
        this.mContext = context;
        this.realm = myRealm;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Chore dataModel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        today = df.format(now);

        final View result;

        // A row is inflated only when no recycled view is offered; a recycled view carries its
        // ViewHolder in its tag, which avoids repeating the findViewById calls.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.daily_counter_list_item, parent, false);

            viewHolder.chore_count = convertView.findViewById(R.id.counter);
            viewHolder.chore_content = convertView.findViewById(R.id.content);
            viewHolder.stepper = convertView.findViewById(R.id.stepper);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;

        viewHolder.chore_content.setText(dataModel.getChore_content());
        viewHolder.chore_count.setText(dataModel.getChore_count() + " Times");
        // The stepper is bounded by the chore's daily target, so a count of 2 lets it step through
        // 0, 1 and 2.
        viewHolder.stepper.setRange(0, dataModel.getChore_count());

        // now if we found data for this chore this day get the chore log and update the stepper number.
        ChoreLog choreLog = realm.where(ChoreLog.class).equalTo("chore_id", dataModel.getChore_id()).equalTo("chore_date", today).findFirst();
        if (choreLog != null) {
            Log.d("realm", new Date() + " " + today + " " + choreLog.toString());
            viewHolder.stepper.setNumber(choreLog.getChore_running_count() + "");
        } else {
            viewHolder.stepper.setNumber(0 + "");
        }

        // When the activity reports today's chores done, the stepper is hidden so the count cannot
        // be changed further.
        if (((ChoresActivity) mContext).isToday_chore_done()) {
            viewHolder.stepper.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.stepper.setVisibility(View.VISIBLE);
        }

        viewHolder.stepper.setOnClickListener(new ElegantNumberButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.beginTransaction();
                // The log is looked up again at click time, inside the transaction, so a log
                // created by an earlier click on this row is updated rather than created a second
                // time.
                ChoreLog oldLog = realm.where(ChoreLog.class).equalTo("chore_id", dataModel.getChore_id()).equalTo("chore_date", today).findFirst();
                if (oldLog != null) {
                    // update the old log.
                    Log.d("realm", "updating old");
                    oldLog.setChore_running_count(Integer.parseInt(viewHolder.stepper.getNumber()));
                } else {
                    // There is no old chore log create a new one.
                    Log.d("realm", "creating new");
                    // Realm's createObject needs the primary key value for a class with a
                    // @PrimaryKey field, so a fresh UUID string is passed.
                    ChoreLog newLog = realm.createObject(ChoreLog.class, UUID.randomUUID().toString());
                    newLog.setChore_date(today);
                    newLog.setChore_id(dataModel.getChore_id());
                    newLog.setChore_running_count(Integer.parseInt(viewHolder.stepper.getNumber()));
                }
                realm.commitTransaction();

                ((ChoresActivity) mContext).calculate_daily_chore_status();
            }
        });

        return result;
    }

}
