// Stands in for com.baoyz.swipemenulistview's SwipeMenuListView: a long press on a row opens that row's menu as a list.
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Where the real SwipeMenuListView reveals a row's items beside it on a horizontal swipe, this one
 * lists them in a dialog. With no creator set, the long press is left unhandled. smoothCloseMenu
 * only dismisses the last dialog shown.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private AlertDialog openMenu;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> openMenu(position));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void smoothCloseMenu() {
        if (openMenu != null) {
            openMenu.dismiss();
        }
    }

    /** Choosing an item always closes the menu, whatever the listener returns. */
    private boolean openMenu(int position) {
        if (menuCreator == null) {
            return false;
        }
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        ArrayAdapter<SwipeMenuItem> items = new ArrayAdapter<SwipeMenuItem>(getContext(), 0, menu.getMenuItems()) {
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                SwipeMenuItem item = getItem(index);
                TextView view = new TextView(getContext());
                int padding = Math.round(16 * getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setText(item.title);
                view.setTextSize(item.titleSize);
                view.setTextColor(item.titleColor);
                view.setBackground(item.background);
                return view;
            }
        };
        openMenu = new AlertDialog.Builder(getContext())
                .setAdapter(items, (dialog, index) -> {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                })
                .show();
        return true;
    }
}
