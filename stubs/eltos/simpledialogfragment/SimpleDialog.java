// Stands in for eltos.simpledialogfragment's SimpleDialog: a dialog fragment that reports its result to the host activity.
package eltos.simpledialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SimpleDialog extends DialogFragment {

    public interface OnDialogResultListener {
        int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;

        boolean onResult(String dialogTag, int which, Bundle extras);
    }
}
