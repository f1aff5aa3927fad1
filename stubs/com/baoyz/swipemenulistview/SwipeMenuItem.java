// Stands in for com.baoyz.swipemenulistview's SwipeMenuItem: one entry of a row's menu, with its look.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    String title;
    int titleSize = 14;
    int titleColor = Color.BLACK;
    Drawable background;

    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** The menu opens as a list, where every item takes the list's width. */
    public void setWidth(int width) {
    }
}
