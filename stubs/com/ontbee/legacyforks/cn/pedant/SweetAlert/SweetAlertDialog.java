// Stands in for the SweetAlert library's SweetAlertDialog: an alert with a title, a text and one confirm button.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class SweetAlertDialog extends AlertDialog {

    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private String confirmText = "OK";
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        if (alertType == WARNING_TYPE) {
            setIcon(android.R.drawable.ic_dialog_alert);
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AlertDialog closes after this click even when a listener is set, whereas SweetAlert then
        // leaves closing to the listener.
        setButton(BUTTON_POSITIVE, confirmText, (dialog, which) -> {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * There is no exit animation here; the dialog just closes.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
