// Stands in for com.prolificinteractive.materialcalendarview's MaterialCalendarView: a month grid marking the selected days.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;

    private final Set<Integer> selectedDays = new HashSet<>();
    private final Calendar shownMonth = Calendar.getInstance();
    private final TextView monthTitle;
    private final GridLayout dayGrid;
    private int tileWidth;

    /**
     * Only the layout attributes in attrs reach super; the library also reads its own calendar
     * attributes from them, and this stub does not.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tileWidth = Math.round(40 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        header.addView(monthButton(context, "<", -1));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(monthButton(context, ">", 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dayGrid = new GridLayout(context);
        dayGrid.setColumnCount(7);
        addView(dayGrid);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    /**
     * Months change only through these arrow buttons, while the library's pager also turns them by
     * swiping.
     */
    private Button monthButton(Context context, String label, int months) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(view -> {
            shownMonth.add(Calendar.MONTH, months);
            showMonth();
        });
        return button;
    }

    /** Days never take taps here, which is the only mode the app asks for (SELECTION_MODE_NONE). */
    public void setSelectionMode(int mode) {
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        showMonth();
    }

    public void clearSelection() {
        selectedDays.clear();
        showMonth();
    }

    public void setDateSelected(Date date, boolean selected) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (selected) {
            selectedDays.add(dayKey(day));
        } else {
            selectedDays.remove(dayKey(day));
        }
        if (dayKey(day) / 100 == dayKey(shownMonth) / 100) {
            showMonth();
        }
    }

    private static int dayKey(Calendar day) {
        return day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }

    /** Weekday names, blanks up to the first day, then one tile per day; a selected tile is isSelected(). */
    private void showMonth() {
        monthTitle.setText(DateFormat.format("MMMM yyyy", shownMonth));
        dayGrid.removeAllViews();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int firstDay = shownMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            dayGrid.addView(tile(weekdays[(firstDay - 1 + i) % 7 + 1]));
        }
        Calendar day = (Calendar) shownMonth.clone();
        for (int i = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7; i > 0; i--) {
            dayGrid.addView(tile(""));
        }
        while (day.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH)) {
            TextView tile = tile(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            if (selectedDays.contains(dayKey(day))) {
                tile.setSelected(true);
                // The selection colour is fixed here, while the library draws selected days in a
                // selection colour that can be set.
                tile.setBackgroundColor(Color.rgb(0x00, 0x99, 0x33));
                tile.setTextColor(Color.WHITE);
            }
            dayGrid.addView(tile);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private TextView tile(String text) {
        TextView tile = new TextView(getContext());
        tile.setText(text);
        tile.setGravity(Gravity.CENTER);
        tile.setWidth(tileWidth);
        tile.setPadding(0, tileWidth / 8, 0, tileWidth / 8);
        return tile;
    }
}
