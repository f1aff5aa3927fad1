// Stands in for eltos.simpledialogfragment's form Input: one text field of a form dialog, its text returned under its name.
package eltos.simpledialogfragment.form;

import android.text.InputType;

import java.io.Serializable;

public class Input implements Serializable {

    final String key;
    String hint;
    int inputType;
    boolean required;

    private Input(String key, int inputType) {
        this.key = key;
        this.inputType = inputType;
    }

    public static Input name(String key) {
        return new Input(key, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    public static Input plain(String key) {
        return new Input(key, InputType.TYPE_CLASS_TEXT);
    }

    public Input required() {
        required = true;
        return this;
    }

    public Input hint(String hint) {
        this.hint = hint;
        return this;
    }

    public Input inputType(int inputType) {
        this.inputType = inputType;
        return this;
    }
}
