/*
 * Binds health-check records to a RecyclerView: each row shows a HealthCheckModel's rabbit id,
 * date and score, taken by position from the list the caller passed in. The list is held by
 * reference, so the caller must call the adapter's notify methods after changing it. Each row view
 * gets the static click listener from HealthCheckActivity when the view is created.
 */
package fi.fenvivio.rabbitry.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fi.fenvivio.rabbitry.HealthCheckActivity;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.HealthCheckModel;

import java.util.ArrayList;

/**
 * Health-check rows (rabbit id, date, score) over the caller's list. A row click goes to
 * HealthCheckActivity.myOnClickListener.
 */
public class HealthCheckCustomAdapter extends RecyclerView.Adapter<HealthCheckCustomAdapter.MyViewHolder> {

    /**
     * Not copied: onBindViewHolder and getItemCount read the caller's list directly.
     */
    private ArrayList<HealthCheckModel> dataSet;
    Context mContext;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView rabbitId;
        TextView date;
        TextView score;

        public MyViewHolder(View itemView) {
            super(itemView);
            rabbitId = itemView.findViewById(R.id.rabbit_id);
            date = itemView.findViewById(R.id.date);
            score = itemView.findViewById(R.id.score);
        }
    }

    public HealthCheckCustomAdapter(ArrayList<HealthCheckModel> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.health_check_item, parent, false);
        // Set once per created view rather than per bind, since a recycled view keeps its
        // listener; if the static field is null at this point, that row has no click handler.
        view.setOnClickListener(HealthCheckActivity.myOnClickListener);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes dataSet directly, so it must match the order the caller last
        // notified.
        HealthCheckModel check = dataSet.get(position);
        holder.rabbitId.setText(check.getRabbitId());
        holder.date.setText(check.getDateNormal());
        holder.score.setText(check.getScore());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
