/*
 * Shows a searchable list of rabbits with unsuccessful matings, one row per ErrorMating with its
 * id, its count and a photo read from Firebase Storage. getCount, getItem and getView all read
 * filteredData, so a search changes which rows appear without altering rowData. The ItemFilter
 * returned by getFilter builds the matching list in performFiltering, then publishResults swaps it
 * into filteredData and redraws the list.
 */
package fi.fenvivio.rabbitry.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import de.hdodenhof.circleimageview.CircleImageView;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.ErrorMating;
import fi.fenvivio.rabbitry.models.GlideApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Rabbits with unsuccessful matings: id, photo and count. The visible rows come from filteredData,
 * while rowData keeps the full set that every search starts from.
 */
public class CustomErrorMatingAdapter extends BaseAdapter implements Filterable {
    Activity context;
    /**
     * Holds the caller's list by reference, so rows the caller adds or removes are seen by the
     * next search.
     */
    List<ErrorMating> rowData;
    List<ErrorMating> filteredData;
    private ItemFilter mFilter = new ItemFilter();

    public CustomErrorMatingAdapter(Activity context, List<ErrorMating> rowData) {
        this.context = context;
        this.rowData = rowData;
        // Both fields start as the same list, so every row shows until the first search.
        this.filteredData = rowData;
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
    public ErrorMating getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in filteredData, so the same rabbit gets a different id
        // when a search changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every view in it is rebound below, and the photo gets either a
        // new load or the logo, so no earlier rabbit's image stays.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.error_mating_list_item, parent, false);
        }
        ErrorMating errorMating = getItem(position);
        ((TextView) convertView.findViewById(R.id.rabbit_id)).setText(errorMating.getRabbit_id());
        ((TextView) convertView.findViewById(R.id.count)).setText(errorMating.getUnsuccessfulBreedingCount());
        CircleImageView photo = convertView.findViewById(R.id.rabbit_photo_img);
        // The image key is "/cages/<key>/<n>.jpg" under the user's folder; null or "" means no photo.
        if (errorMating.getImage_key() != null && errorMating.getImage_key().length() > 0) {
            // The path joins the signed-in user's uid and the image key, so photos are read only
            // from that user's folder.
            GlideApp.with(context).load(FirebaseStorage.getInstance().getReference()
                    .child("/" + FirebaseAuth.getInstance().getUid() + "/" + errorMating.getImage_key())).into(photo);
        } else {
            photo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_logo));
        }
        return convertView;
    }

    /**
     * Case-insensitive substring match on the rabbit id. An empty query returns rowData itself.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both the query here and each id below makes the match case-insensitive:
            // "ab" matches "AB-12".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<ErrorMating> nlist = new ArrayList<>();
            // An empty query returns rowData itself rather than a copy, so filteredData becomes
            // the full list again.
            if (filterString.length() == 0) {
                nlist = rowData;
            } else {
                for (ErrorMating errorMating : rowData) {
                    if (errorMating.getRabbit_id() != null && errorMating.getRabbit_id().toLowerCase().contains(filterString))
                        nlist.add(errorMating);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread after performFiltering has run on a worker
            // thread, so the list is swapped and redrawn on the thread the list view uses.
            filteredData = (List<ErrorMating>) results.values;
            notifyDataSetChanged();
        }
    }
}
