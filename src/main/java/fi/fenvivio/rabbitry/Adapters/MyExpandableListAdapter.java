/*
 * Backs an expandable list of monthly finances: each group is an ExpenseGroup shown by its
 * summary, and its children are the entry strings in its children list. getChildView splits each
 * child on ';' and shows details, amount, date and category, colouring the amount by the type
 * field. Groups are reached by index through valueAt, so they appear in the SparseArray's
 * ascending key order, not in the order they were put in.
 */
package fi.fenvivio.rabbitry.Adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import fi.fenvivio.rabbitry.Expanses.ExpenseGroup;
import fi.fenvivio.rabbitry.R;

/**
 * One group per month (its summary text) with the month's entries as children. A child is the
 * ';'-joined string "details;amount;node key;yyyy/MM/dd;type;category"; type 0 is a cost (red),
 * type 1 a revenue (green).
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's SparseArray is kept as passed; changes to it show after notifyDataSetChanged.
     */
    private final SparseArray<ExpenseGroup> groups;
    Activity activity;

    public MyExpandableListAdapter(Activity activity, SparseArray<ExpenseGroup> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).children.size();
    }

    @Override
    public ExpenseGroup getGroup(int groupPosition) {
        // valueAt takes an index from 0 to size()-1, not a key: with keys 3 and 7, position 0 is
        // the group stored at key 3.
        return groups.valueAt(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not match rows
        // by id across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.expense_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.month_summary)).setText(getGroup(groupPosition).summary);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.expense_child_item, parent, false);
        }
        // The entry needs at least six fields because index 5 is read; for "Hay;12.5;k1;d;0;Feed"
        // the row shows Hay, 12.5 in red, d and Feed, and the node key k1 is not shown.
        String[] entry = getChild(groupPosition, childPosition).split(";");
        ((TextView) convertView.findViewById(R.id.details)).setText(entry[0]);
        TextView amount = convertView.findViewById(R.id.amount);
        amount.setText(entry[1]);
        // Only the exact string "1" is green; any other type value, not just 0, is red.
        amount.setTextColor(activity.getResources().getColor(entry[4].equals("1") ? R.color.green : R.color.red));
        ((TextView) convertView.findViewById(R.id.date)).setText(entry[3]);
        ((TextView) convertView.findViewById(R.id.category)).setText(entry[5]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
