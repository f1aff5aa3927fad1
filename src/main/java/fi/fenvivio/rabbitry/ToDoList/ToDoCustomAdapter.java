package fi.fenvivio.rabbitry.ToDoList;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;

import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ToDoCustomAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The font is loaded once in the constructor and applied to the text views of each newly
     * inflated row.
     */
    private final Typeface face;
    LayoutInflater inflater;
    Context mContext;
    private ArrayList<ToDoModel> dataSet;
    private int lastPosition = -1;

    public ToDoCustomAdapter(ArrayList<ToDoModel> data, Context context) {


        this.dataSet = data;
        this.mContext = context;
        face = ResourcesCompat.getFont(mContext, R.font.josefin_sans);

        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = convertView.findViewById(R.id.header);
            holder.ll = convertView.findViewById(R.id.headerll);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Both dates are stripped of time, so today.after(myDate) is true only for earlier days. A
        // task due later today still gets the primary color.
        Date today = Helper.removeTime(new Date());

        Date myDate = Helper.removeTime(new Date(dataSet.get(position).getTimestamp()));
        if (today.after(myDate)) {
            holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else {
            holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
        }

        //set header text as the task's due date
        CharSequence headerChar =
                "" + DateFormat.format("dd-MM-yyyy", dataSet.get(position).timestamp);
        holder.text.setText(headerChar);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //tasks are grouped under one header per day
        return Helper.removeTime(dataSet.get(position).timestamp);
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public ToDoModel getItem(int position) {

        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dataSet.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ToDoModel item = getItem(position);

        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.todo_item, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.desc = convertView.findViewById(R.id.desc);
            holder.time = convertView.findViewById(R.id.time);
            holder.repeat = convertView.findViewById(R.id.repeat);
            holder.done = convertView.findViewById(R.id.done);

            holder.title.setTypeface(face);
            holder.desc.setTypeface(face);
            holder.time.setTypeface(face);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(holder);





        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            holder = (ViewHolder) convertView.getTag();
        }
        // Both visibility states are set because a recycled row may still be hiding or showing the
        // title from its previous task.
        if (item.getRabbit_id() == null) {

            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);

            holder.title.setText(item.getRabbit_id());
        }
        // The int is turned into a string because TextView.setText(int) would treat it as a
        // resource id.
        holder.repeat.setText(item.getRepeat()+"");

        holder.desc.setText(item.getDetails());
        holder.time.setText(item.getDate());
        holder.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TodoActivity) mContext).done(position);

            }
        });


        return convertView;
    }

    /**
     * Caches the header's label and background layout so recycled headers skip findViewById.
     */
    class HeaderViewHolder {
        TextView text;
        LinearLayout ll;
    }

    // View lookup cache
    private static class ViewHolder {
        TextView title;
        TextView desc;
        TextView repeat;
        TextView time;
        AppCompatImageButton done;
    }

}
