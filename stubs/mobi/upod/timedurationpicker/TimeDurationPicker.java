// Stands in for mobi.upod.timedurationpicker's TimeDurationPicker: hours and minutes pickers giving a duration in ms.
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * Two NumberPickers give hours (0 to 99) and minutes (0 to 59), where the library uses a digit
 * keypad that also takes seconds.
 */
public class TimeDurationPicker extends LinearLayout {

    public interface OnDurationChangedListener {
        void onDurationChanged(TimeDurationPicker view, long duration);
    }

    private final NumberPicker hours;
    private final NumberPicker minutes;
    private OnDurationChangedListener durationListener;

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        hours = addPicker(context, 99, "h");
        minutes = addPicker(context, 59, "m");
    }

    private NumberPicker addPicker(Context context, int maxValue, String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMaxValue(maxValue);
        picker.setOnValueChangedListener((view, oldValue, newValue) -> {
            if (durationListener != null) {
                durationListener.onDurationChanged(this, TimeUnit.HOURS.toMillis(hours.getValue())
                        + TimeUnit.MINUTES.toMillis(minutes.getValue()));
            }
        });
        TextView label = new TextView(context);
        label.setText(unit);
        addView(picker);
        addView(label);
        return picker;
    }

    public void setDuration(long millis) {
        hours.setValue((int) TimeUnit.MILLISECONDS.toHours(millis));
        // Seconds are dropped: 5,430,000 ms shows 1 h 30 m.
        minutes.setValue((int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60));
    }

    public void setOnDurationChangeListener(OnDurationChangedListener listener) {
        durationListener = listener;
    }
}
