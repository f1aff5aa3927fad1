/*
 * Binds dashboard tiles to a grid: each row inflates dashboard_item, shows the tile's drawable and
 * title, and on a click passes the tile's position to the onClickInterface given at construction,
 * which decides what to open.
 */
package fi.fenvivio.rabbitry.Dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fi.fenvivio.rabbitry.R;

import java.util.ArrayList;

/**
 * The dashboard's tile grid: each tile shows its icon and, unless titles are switched off, its
 * title. A click hands the tile's position to the onClickInterface.
 */
public class DashboardCustomAdapter extends RecyclerView.Adapter<DashboardCustomAdapter.TileHolder> {
    private final Context context;
    private final ArrayList<DashboardItem> items;
    private final onClickInterface onClickInterface;
    /**
     * Only rows bound after a change pick it up, because setShow_dashboard_titles triggers no
     * rebind itself.
     */
    private boolean show_dashboard_titles = true;

    public DashboardCustomAdapter(Context context, ArrayList<DashboardItem> items, onClickInterface onClickInterface) {
        this.context = context;
        this.items = items;
        this.onClickInterface = onClickInterface;
    }

    public void setShow_dashboard_titles(boolean show_dashboard_titles) {
        this.show_dashboard_titles = show_dashboard_titles;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.dashboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        DashboardItem item = items.get(position);
        // The item's id is a drawable resource, so it goes straight to setImageResource.
        holder.icon.setImageResource(item.getId());
        holder.title.setText(item.getTitle());
        holder.title.setVisibility(show_dashboard_titles ? View.VISIBLE : View.GONE);
        // The position is read when the click happens, not captured at bind time, so a holder that
        // was reused or shifted since binding still reports its current place in the list.
        holder.itemView.setOnClickListener(v -> onClickInterface.setClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        TileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }
}
