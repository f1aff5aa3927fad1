/*
 * Backs the print list by holding the full rabbit list and a filtered view of it. Each row shows
 * the rabbit id, a photo from Firebase Storage or the app logo, and a checked, disabled checkbox.
 * ItemFilter matches ids as case-insensitive substrings against the full list and swaps in the
 * filtered list when it publishes, so getCount, getItem and getFilteredData all reflect the latest
 * search. Both lists start as the same list object that was passed in.
 */
package fi.fenvivio.rabbitry.QRcodeScanner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.models.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class QRcodeAdapter extends BaseAdapter implements Filterable {
    Activity context;
    /**
     * Unfiltered source list; the filter always searches this rather than the previous result, so
     * widening a query brings rows back.
     */
    List<RabbitModel> rowData;
    /**
     * The rows the list shows and that printing reads; publishResults replaces it wholesale.
     */
    List<RabbitModel> filteredData;

    public QRcodeAdapter(Activity context, ArrayList<RabbitModel> rowData) {
        super();
        this.context = context;
        this.rowData = rowData;
        this.filteredData=rowData;

    }

    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Lets the activity know how many rows are currently visible.
     */
    public List<RabbitModel> getFilteredData() {
        return filteredData;
    }

    private class ViewHolder {
        TextView rabbitId;
        CheckBox printCheckBox;
        CircleImageView rabbit_image;
    }


    @Override
    public int getCount() {
        return filteredData.size();
    }



    @Override
    public RabbitModel getItem(int position) {

        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Reuses rows through a ViewHolder kept in the view's tag; a recycled row still carries its
     * old contents, so every field is set again on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = context.getLayoutInflater();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.qrcode_print_listitem, null);
            holder = new ViewHolder();

            holder.rabbitId = convertView.findViewById(R.id.rabbitId);
            holder.printCheckBox = convertView.findViewById(R.id.chkforprint);
            holder.rabbit_image=convertView.findViewById(R.id.rabbit_photo_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RabbitModel rabbit = getItem(position);
        holder.rabbitId.setText(rabbit.getId());


        //setting image
        holder.printCheckBox.setChecked(false);
        if (rabbit.getImageKey(rabbit.getFront_image()) != null) {

            // The photo path is the signed-in user's uid folder followed by the front image's key.
            String url = "/" + FirebaseAuth.getInstance().getUid() + "/" + rabbit.getImageKey(rabbit.getFront_image());
            StorageReference islandRef = FirebaseStorage.getInstance().getReference().child(url);
            GlideApp.with(context)
                    .load(islandRef)
                    .signature(new ObjectKey(rabbit.getImageKey(rabbit.getFront_image())))
                    .into(holder.rabbit_image);

        } else {
            // Without a front image key the logo is shown, which also clears any photo left on a
            // recycled row.
            holder.rabbit_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_logo));
        }


        //every listed rabbit is printed, so its checkbox is always checked and cannot be changed
        holder.printCheckBox.setChecked(true);
        holder.printCheckBox.setEnabled(false);
        final ViewHolder clickedHolder = holder;
        holder.printCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickedHolder.printCheckBox.isChecked();

            }
        });

        return convertView;
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();
            final List<RabbitModel> list = rowData;

            int count = list.size();
            final ArrayList<RabbitModel> nlist = new ArrayList<RabbitModel>(count);

            // An empty query returns rowData itself without copying, which restores the full list.
            if(filterString.length() == 0){
                results.values = list;
                results.count = list.size();
                return results;
            }

            RabbitModel rabbit;
            for (int i = 0; i < count; i++) {
                rabbit = list.get(i);
                if (rabbit.getId() != null && rabbit.getId().toLowerCase().contains(filterString.toLowerCase())) {
                    nlist.add(rabbit);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the result; zero matches invalidates the data set, otherwise observers are
            // told the data changed.
            filteredData = (ArrayList<RabbitModel>) results.values;
            if(results.count > 0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }

    }
}
