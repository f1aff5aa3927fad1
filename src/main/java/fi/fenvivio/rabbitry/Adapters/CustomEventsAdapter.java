package fi.fenvivio.rabbitry.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.RabbitEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeding, grooming and weaning event rows. rowData is the activity's list; filteredData holds the
 * rows whose rabbit id contains filterString (all rows when it is empty), recomputed on every
 * notifyDataSetChanged so that reloads and deletes keep the search applied. getItem and getCount
 * use filteredData.
 */
public class CustomEventsAdapter extends ArrayAdapter<RabbitEvents> implements Filterable {

    List<RabbitEvents> rowData;
    List<RabbitEvents> filteredData;
    String filterString = "";
    private final ItemFilter mFilter = new ItemFilter();

    private static class ViewHolder {
        ImageView icon;
        TextView rabbit, type, time;
    }

    public CustomEventsAdapter(Context context, List<RabbitEvents> data) {
        super(context, R.layout.event_list_item, data);
        rowData = data;
        filteredData = data;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public RabbitEvents getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        filteredData = new ArrayList<>();
        for (RabbitEvents event : rowData) {
            if (filterString.length() == 0 || (event.getRabbit_key() != null
                    && event.getRabbit_key().toLowerCase().contains(filterString.toLowerCase()))) {
                filteredData.add(event);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RabbitEvents event = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_list_item, parent, false);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.rabbit = convertView.findViewById(R.id.rabbit);
            viewHolder.type = convertView.findViewById(R.id.type);
            viewHolder.time = convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(event.getImageIcon());
        // Litter events (to == 1) carry the litter number instead of a rabbit.
        viewHolder.rabbit.setText(event.getTo() == 1 ? getContext().getString(R.string.event_litter, event.getNo()) : event.getRabbit_key());
        // A missing type is read as -1, which has no name.
        viewHolder.type.setText(event.getType() < 0 ? "-" : event.getEventType());
        viewHolder.time.setText(event.getTimePretty());
        return convertView;
    }

    /**
     * Only carries the query to the main thread; the matching itself runs in notifyDataSetChanged.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = constraint == null ? "" : constraint.toString();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filterString = (String) results.values;
            notifyDataSetChanged();
        }
    }
}
