/*
 * Feeds MeatProductionModel rows to a ListView. Each row is inflated once, its text views are
 * cached in a ViewHolder stored as the view's tag, and the font is applied to them; recycled rows
 * reuse that holder. Every bind plays a slide animation whose direction depends on whether the
 * position is above or below the previously bound one. Field values are formatted through Helper
 * and the number formatters. The list is the caller's own ArrayList, held by reference.
 */
package fi.fenvivio.rabbitry.MeatProduction;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import fi.fenvivio.rabbitry.Helper;
import fi.fenvivio.rabbitry.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MeatProductionCustomAdapter extends BaseAdapter {
    private final Typeface face;
    /**
     * Formatter supplied by the caller, used for the lot number.
     */
    NumberFormat format;
    /**
     * Formats each row's income in the device locale's default currency.
     */
    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
    private ArrayList<MeatProductionModel> dataSet;
    Context mContext;
    String symbol;
    /**
     * Position bound last; starting at -1 makes the first bound row count as moving down the list.
     */
    private int lastPosition = -1;

    public MeatProductionCustomAdapter(ArrayList<MeatProductionModel> data, Context context, NumberFormat format, String symbol) {
        this.dataSet = data;
        this.mContext = context;
        this.symbol = symbol;
        this.face = ResourcesCompat.getFont(context, R.font.josefin_sans);
        this.format=format;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public MeatProductionModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int i) {
        // indexOf compares by identity, since the model has no equals override, so for distinct
        // objects this returns i itself.
        return dataSet.indexOf(getItem(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        MeatProductionModel item = getItem(i);
        // Inflates and prepares a row only when the ListView has no recycled view to offer.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.meat_production_list_item, null);
            holder.alive = view.findViewById(R.id.weight_alive);
            holder.carcass = view.findViewById(R.id.weight_carcass);
            holder.lot = view.findViewById(R.id.lot);
            holder.reason = view.findViewById(R.id.reason);
            holder.income = view.findViewById(R.id.revenue);
            holder.date = view.findViewById(R.id.date);
            holder.id = view.findViewById(R.id.id);

            holder.alive.setTypeface(face);
            holder.carcass.setTypeface(face);
            holder.lot.setTypeface(face);
            holder.reason.setTypeface(face);
            holder.income.setTypeface(face);
            holder.date.setTypeface(face);
            holder.id.setTypeface(face);
            // Stores the holder so later binds of this recycled view skip findViewById and the
            // font setup.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Chooses the animation by direction, e.g. binding 5 after 4 plays up_from_bottom, binding
        // 3 after 4 plays down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (i > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        lastPosition = i;

        holder.id.setText(item.getId());
        holder.date.setText(item.getSlaughterDate());
        holder.lot.setText("Lot#"+format.format(item.getLot()));
        // The reason number indexes the array from Helper.getSlaughterReasonArray; a record stored
        // without "r" was read as 0 and shows the first entry.
        holder.reason.setText(Helper.getSlaughterReasonArray(mContext)[item.getReason()]);
        // Weights go through Helper.getWeightPlain before getWeightFormatted.
        holder.alive.setText("Alive:"+Helper.getWeightFormatted(Helper.getWeightPlain(item.getAlive())));
        holder.carcass.setText("Carcass:"+Helper.getWeightFormatted(Helper.getWeightPlain(item.getCarcass())));
        holder.income.setText(currencyFormatter.format(item.getIncome()));
        return view;
    }

    private static class ViewHolder {

        TextView lot;
        TextView reason;
        TextView date;
        TextView income;
        TextView alive;
        TextView carcass;
        TextView id;
    }

}
