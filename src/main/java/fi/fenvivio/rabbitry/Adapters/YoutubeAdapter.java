/*
 * Fills a list view with video entries, one row per YoutubeModel showing its title and timestamp,
 * read by position from the LinkedList the caller passed in.
 */
package fi.fenvivio.rabbitry.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.models.YoutubeModel;

import java.util.LinkedList;

/**
 * Video rows (title and timestamp) over the caller's list, not a copy.
 */
public class YoutubeAdapter extends BaseAdapter {

    /**
     * The reference is final but the caller's list can still change, after which
     * notifyDataSetChanged must be called.
     */
    private final LinkedList<YoutubeModel> dataSet;
    Context mContext;

    public YoutubeAdapter(Context context, LinkedList<YoutubeModel> data) {
        this.mContext = context;
        this.dataSet = data;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public YoutubeModel getItem(int position) {
        // LinkedList.get walks from the nearer end, so a lookup costs time in proportion to the
        // position, and getView makes two per row.
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both text fields are always rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.video_title)).setText(getItem(position).getTitle());
        ((TextView) convertView.findViewById(R.id.video_timestamp)).setText(getItem(position).getTimestamp());
        return convertView;
    }
}
