// Stands in for com.cepheuen.elegantnumberbutton's ElegantNumberButton: a number between a "-" and a "+" button.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its "-", number, "+" row in code and reads none of the real view's custom XML attributes.
 * The number therefore starts at "0", and the range runs from 0 to Integer.MAX_VALUE until
 * setRange is called.
 */
public class ElegantNumberButton extends LinearLayout {

    public interface OnClickListener {
        void onClick(View view);
    }

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    private final TextView number;
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    private OnClickListener clickListener;
    private OnValueChangeListener valueChangeListener;

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        number = new TextView(context);
        number.setText("0");
        number.setGravity(Gravity.CENTER);
        number.setMinEms(2);
        addView(stepButton(context, "-", -1));
        addView(number);
        addView(stepButton(context, "+", 1));
    }

    // Not focusable, so a list row holding this view still takes row clicks and long presses.
    private Button stepButton(Context context, String label, int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setFocusable(false);
        button.setOnClickListener(view -> step(step));
        return button;
    }

    /** Moves the number by one within the range, then tells the listeners; at a bound nothing changes. */
    private void step(int step) {
        int oldValue = Integer.parseInt(getNumber());
        int newValue = Math.max(min, Math.min(max, oldValue + step));
        if (newValue == oldValue) {
            return;
        }
        setNumber(String.valueOf(newValue));
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        if (valueChangeListener != null) {
            valueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }

    public void setNumber(String number) {
        this.number.setText(number);
    }

    public String getNumber() {
        return number.getText().toString();
    }

    public void setRange(Integer startingNumber, Integer finalNumber) {
        min = startingNumber;
        max = finalNumber;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }
}
