/*
 * Binds the shared list of PharmacyModel entries to a sticky-header list. Each row shows a
 * medicine's name and notes with a delete button, and each header shows the expiry date of the
 * rows beneath it. Header ids come from the expiry day, so rows that sit next to each other in the
 * sorted list and expire on the same day share one header. Row and header views are both recycled
 * through view holders kept in the view tag. The delete button hands the row position back to
 * PharmacyActivity.done, which carries out the deletion.
 */
package fi.fenvivio.rabbitry.pharmacy;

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

public class PharmacyCustomAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    LayoutInflater inflater;
    /**
     * The same list object that PharmacyActivity fills and removes from; the adapter keeps that
     * reference rather than a copy.
     */
    private ArrayList<PharmacyModel> dataSet;
    private final Typeface face;
    Context mContext;
    private int lastPosition = -1;

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Inflated with the parent for its layout parameters but not attached, because the
            // list view attaches it itself.
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = convertView.findViewById(R.id.header);
            holder.ll = convertView.findViewById(R.id.headerll);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Red when today is past the expiry day, dark green when the day is still ahead. An entry
        // expiring today gets the header's own colour, also in a recycled header.
        if (Helper.removeTime(new Date()).after(Helper.removeTime(new Date(dataSet.get(position).getExpiry_date())))) {
            holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else if (Helper.removeTime(new Date()).before(Helper.removeTime(new Date(dataSet.get(position).getExpiry_date())))) {
            holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.green_dark));
        } else {
            holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
        }

        //set header text as the expiry date
        holder.text.setText(mContext.getResources().getString(R.string.expiry_date) + ":" + DateFormat.format("dd-MM-yyyy", dataSet.get(position).expiry_date));

        return convertView;
    }

    class HeaderViewHolder {
        TextView text;
        LinearLayout ll;
    }

    /**
     * Rows are grouped by consecutive equal ids, so this relies on PharmacyActivity sorting the
     * list by expiry date first.
     */
    @Override
    public long getHeaderId(int position) {
        //headers are grouped by expiry day
        return Helper.removeTime(dataSet.get(position).expiry_date);
    }

    public PharmacyCustomAdapter(ArrayList<PharmacyModel> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
        // Loaded once here and applied to every newly inflated row.
        face = ResourcesCompat.getFont(context, R.font.josefin_sans);
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public PharmacyModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The model does not override equals, so indexOf matches by identity and returns the row's
        // own position as long as no object appears twice in the list.
        return dataSet.indexOf(getItem(position));
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PharmacyModel dataModel = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.med_item, null);

            viewHolder.name = convertView.findViewById(R.id.title);
            viewHolder.notes = convertView.findViewById(R.id.desc);

            viewHolder.delete = convertView.findViewById(R.id.done);

            viewHolder.name.setTypeface(face);
            viewHolder.notes.setTypeface(face);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(dataModel.getName());
        viewHolder.notes.setText(dataModel.getNotes());



        // Set on every bind, not only on inflation, because a recycled row must delete the
        // position it now shows. The cast requires this adapter to be built with a
        // PharmacyActivity as its context.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PharmacyActivity) mContext).done(position);
            }
        });

        return convertView;
    }

    private static class ViewHolder {

        AppCompatImageButton delete;
        TextView name;
        TextView notes;

    }
}
