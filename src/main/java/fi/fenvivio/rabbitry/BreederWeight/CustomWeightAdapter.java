/*
 * ArrayAdapter for ObjectWeight rows that keeps the full list in rowData and answers getCount,
 * getItem and getItemId from filteredData, which ItemFilter replaces. Each row shows the id,
 * latest weight, last date and percentage gain. The sign of getWeightStatus picks red with a down
 * arrow, green with an up arrow, or the primary colour with no arrow. Filtering matches a
 * case-insensitive substring of the rabbit id, and an empty query restores the full list.
 */
package fi.fenvivio.rabbitry.BreederWeight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.ObjectWeight;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomWeightAdapter extends ArrayAdapter<ObjectWeight> implements Filterable {

    /**
     * The same list instance the activity passed in; it is never modified here.
     */
    List<ObjectWeight> rowData;
    Context mContext;
    NumberFormat weightFormatter = NumberFormat.getInstance();
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Starts as the full list, so every row shows until a filter runs.
     */
    List<ObjectWeight> filteredData;

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    // View lookup cache
    private static class ViewHolder {
        TextView rabbit_id, last_weight, date, percentage;
        ImageView image;
    }
    private int lastPosition = -1;

    public CustomWeightAdapter(Context context, List<ObjectWeight> data) {
        // The layout given to super is not used for rows, because getView inflates
        // breeder_weight_list_item itself.
        super(context, R.layout.doe_log_layout, data);
        rowData = data;
        mContext = context;
        filteredData = rowData;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get our object for this position
        final ObjectWeight log = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A fresh row caches its child views in the tag, and recycled rows reuse them without
        // calling findViewById again.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.breeder_weight_list_item, parent, false);
            viewHolder.rabbit_id = convertView.findViewById(R.id.rabbit_id);
            viewHolder.last_weight = convertView.findViewById(R.id.last_weight);
            viewHolder.date = convertView.findViewById(R.id.last_weight_date);
            viewHolder.percentage = convertView.findViewById(R.id.percentage);
            viewHolder.image = convertView.findViewById(R.id.percentage_img);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;

        // Each branch sets both the colour and the arrow visibility, so a recycled row never keeps
        // the previous row's look.
        if (log.getWeightStatus() < 0){
            viewHolder.percentage.setTextColor(mContext.getResources().getColor(R.color.red));
            viewHolder.image.setColorFilter(mContext.getResources().getColor(R.color.red));
            viewHolder.image.setImageResource(R.drawable.ic_down);
            viewHolder.image.setVisibility(View.VISIBLE);
        }else if (log.getWeightStatus() > 0) {
            viewHolder.percentage.setTextColor(mContext.getResources().getColor(R.color.green));
            viewHolder.image.setColorFilter(mContext.getResources().getColor(R.color.green));
            viewHolder.image.setImageResource(R.drawable.ic_arrow_up);
            viewHolder.image.setVisibility(View.VISIBLE);
        }else {
            viewHolder.percentage.setTextColor(mContext.getResources().getColor(R.color.primary));
            viewHolder.image.setColorFilter(mContext.getResources().getColor(R.color.primary));
            viewHolder.image.setVisibility(View.INVISIBLE);
        }
        viewHolder.last_weight.setText(Helper.getWeightFormatted(log.getLatestWeight()));
        viewHolder.rabbit_id.setText(log.getObjectId());
        viewHolder.percentage.setText(log.getPercentageGain());
        viewHolder.date.setText(log.getlastWeightDate());

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }


    @Override
    public ObjectWeight getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index of the item's first occurrence in filteredData. This equals position unless an
        // earlier element is equal to it.
        return filteredData.indexOf(getItem(position));
    }


    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString();
            FilterResults results = new FilterResults();

            final List<ObjectWeight> list = rowData;

            int count = list.size();
            // Sized for the worst case, where every row matches.
            final ArrayList<ObjectWeight> nlist = new ArrayList<>(count);

            ObjectWeight weight ;

            // An empty query returns rowData itself rather than a copy.
            if (filterString.length() == 0) {
                results.values = list;
                results.count = list.size();
            }
            else{
                for (int i = 0; i < count; i++) {
                    weight = list.get(i);
                    // Rows with a null id are skipped. The match ignores case: the query "b1"
                    // matches the id "AB12".
                    if (null != weight.getObjectId() &&  weight.getObjectId().toLowerCase().contains(filterString.toLowerCase())) {
                        nlist.add(weight);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering runs off the UI thread and this method on it, so filteredData is
            // only swapped here.
            filteredData = (ArrayList<ObjectWeight>) results.values;
            // Both calls make the list view re-read getCount from the new filteredData;
            // invalidation is used when nothing matched.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }
}
