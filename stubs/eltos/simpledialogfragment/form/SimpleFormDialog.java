// Stands in for eltos.simpledialogfragment's SimpleFormDialog: one text field per Input; OK hands their texts to the host.
package eltos.simpledialogfragment.form;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import eltos.simpledialogfragment.SimpleDialog;

public class SimpleFormDialog extends SimpleDialog {

    public static SimpleFormDialog build() {
        SimpleFormDialog dialog = new SimpleFormDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public SimpleFormDialog title(String title) {
        requireArguments().putString("title", title);
        return this;
    }

    public SimpleFormDialog msg(String message) {
        requireArguments().putString("msg", message);
        return this;
    }

    public SimpleFormDialog fields(Input... fields) {
        requireArguments().putSerializable("fields", fields);
        return this;
    }

    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Input[] fields = (Input[]) requireArguments().getSerializable("fields");
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, 0, padding, 0);
        for (Input field : fields) {
            EditText text = new EditText(requireContext());
            text.setHint(field.hint);
            text.setInputType(field.inputType);
            form.addView(text);
        }
        // Cancel closes the dialog without reporting anything, while the library also reports the
        // negative button to the listener.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("msg"))
                .setView(form)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Set after show, so that OK with a required field empty keeps the dialog open.
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(view -> submit(fields, form)));
        return dialog;
    }

    private void submit(Input[] fields, LinearLayout form) {
        Bundle extras = new Bundle();
        for (int i = 0; i < fields.length; i++) {
            EditText text = (EditText) form.getChildAt(i);
            if (fields[i].required && text.getText().toString().trim().isEmpty()) {
                text.setError("Required");
                text.requestFocus();
                return;
            }
            extras.putString(fields[i].key, text.getText().toString());
        }
        // Only the host activity hears the result here, while the library first tries a target or
        // parent fragment.
        if (getActivity() instanceof OnDialogResultListener) {
            ((OnDialogResultListener) getActivity()).onResult(getTag(), OnDialogResultListener.BUTTON_POSITIVE, extras);
        }
        dismiss();
    }
}
