package fi.fenvivio.rabbitry.Vaccination;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Vaccinations under one sticky header per day, in the order given. rowData is the caller's list
 * and filteredData what is shown: the filter keeps the rows whose rabbit id contains the query.
 */
public class AllBreederVaccinationAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {
    LayoutInflater inflater;
    Context mContext;
    List<ObjectVaccineModel> rowData;
    List<ObjectVaccineModel> filteredData;
    private final List<String> methods;
    private final ItemFilter mFilter = new ItemFilter();

    public AllBreederVaccinationAdapter(Context context, List<ObjectVaccineModel> data) {
        mContext = context;
        rowData = data;
        filteredData = data;
        methods = Helper.getMethods(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header)).setText(DateFormat.format("dd-MM-yyyy", getItem(position).getDate()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //vaccinations are grouped by day
        return Helper.removeTime(getItem(position).getDate());
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public ObjectVaccineModel getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vaccination_item, parent, false);
        }
        ObjectVaccineModel log = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(log.getId());
        ((TextView) convertView.findViewById(R.id.desc)).setText(log.getDateStr());
        ((TextView) convertView.findViewById(R.id.method)).setText(log.getMethod() >= 0 ? methods.get(log.getMethod()) : "");
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            List<ObjectVaccineModel> list = new ArrayList<>();
            for (ObjectVaccineModel log : rowData) {
                if (log.getId() != null && log.getId().toLowerCase().contains(filterString)) {
                    list.add(log);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filterString.length() == 0 ? rowData : list;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredData = (List<ObjectVaccineModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
