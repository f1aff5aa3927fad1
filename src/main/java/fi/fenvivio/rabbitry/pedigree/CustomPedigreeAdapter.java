/*
 * Binds a shared list of pedigree records to list rows, showing each record's formatted time and
 * name with open, copy and delete buttons. Each row view is inflated once, and its child views are
 * cached in a holder stored as the view's tag, so recycled rows skip the lookups. Each button
 * passes the row's keys back to the hosting PedigreeListActivity, which owns the list, changes it
 * in place and then calls notifyDataSetChanged.
 */
package fi.fenvivio.rabbitry.pedigree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.PedigreeObject;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class CustomPedigreeAdapter extends ArrayAdapter<PedigreeObject> implements Filterable {

    private static class ViewHolder {
        TextView date;
        TextView rabbitName;
        ImageView image;
        AppCompatImageButton delete, open, copy;
    }

    /**
     * This is the same list object the caller passed in, not a copy, so the count and items come
     * straight from it and show the owner's changes after notifyDataSetChanged.
     */
    List<PedigreeObject> rowData;
    NumberFormat nf;
    SimpleDateFormat sdf;
    Context mContext;
    private int lastPosition = -1;

    public CustomPedigreeAdapter(Context context, List<PedigreeObject> data) {
        super(context, R.layout.doe_log_layout, data);
        this.nf = NumberFormat.getInstance();
        // Uses a twelve-hour clock with an AM/PM marker in the default locale, so 14:05 is shown
        // as 02:05 PM after the date.
        this.sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        this.rowData = data;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result;

        final PedigreeObject pedigree = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The row layout is inflated here rather than the one given to the superclass, because
            // this method builds every row itself.
            convertView = inflater.inflate(R.layout.pedigree_item, parent, false);
            viewHolder.rabbitName = convertView.findViewById(R.id.rabbitName);
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.image = convertView.findViewById(R.id.percentage_img);
            viewHolder.open = convertView.findViewById(R.id.open);
            viewHolder.delete = convertView.findViewById(R.id.delete);
            viewHolder.copy = convertView.findViewById(R.id.copy);

            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;
        viewHolder.date.setText(sdf.format(pedigree.getTime()));
        viewHolder.rabbitName.setText(pedigree.getName());
        // Listeners are set again on every bind because a recycled row still carries the handlers
        // for the record it showed before. The casts assume the adapter was built with a
        // PedigreeListActivity as its context; any other context throws ClassCastException on
        // click.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PedigreeListActivity) mContext).delete(pedigree.getKey(), pedigree.getRabbitKey());
            }
        });
        viewHolder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PedigreeListActivity) mContext).open(pedigree.getKey());
            }
        });
        viewHolder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PedigreeListActivity) mContext).copy(pedigree.getKey());
            }
        });
        return result;
    }

    @Override
    public int getCount() {
        return rowData.size();
    }

    @Override
    public PedigreeObject getItem(int position) {
        return rowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the index of the first equal element, so with duplicate records a later row reports
        // the earlier row's index.
        return this.rowData.indexOf(getItem(position));
    }
}
