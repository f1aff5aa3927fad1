/*
 * Lets the user edit four business details (name, address, email, phone), which are kept in shared
 * preferences through the Prefs library. onCreate first initialises Prefs, then fills each field
 * from its stored key, and only then attaches a TextWatcher to each field that writes the field's
 * full text back on every change. Because the fields are filled before the watchers exist, loading
 * the stored values writes nothing back. There is no save step: edits are stored as they are
 * typed.
 */
package fi.fenvivio.rabbitry;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pixplicity.easyprefs.library.Prefs;

public class RabbitryInformationActivity extends AppCompatActivity {


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rabbitry_information);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The title is set after setSupportActionBar, so it appears on the toolbar.
        this.setTitle(R.string.dashboard_tile_businessinfo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Prefs must be built before the getString calls below, which read from the store it sets
        // up.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        EditText email_input = findViewById(R.id.business_email);
        email_input.setText(Prefs.getString("business_email", ""));

        EditText address_input = findViewById(R.id.business_address);
        address_input.setText(Prefs.getString("business_address", ""));

        EditText business_phone_number_input = findViewById(R.id.business_phone_number);
        // The phone number uses the key "business_PHONE", with upper case; the watcher for this
        // field writes the same spelling, and the two must stay equal.
        business_phone_number_input.setText(Prefs.getString("business_PHONE", ""));

        EditText business_name_input = findViewById(R.id.business_name);
        business_name_input.setText(Prefs.getString("business_name", ""));




        ((EditText)findViewById(R.id.business_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing a field removes its key, so it opens empty next time.
                if(s.length() != 0) {
                    // Stores the whole current text, not just the change, so after each change the
                    // stored value equals the field.
                    Prefs.putString("business_name", s.toString());
                } else {
                    Prefs.remove("business_name");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText)findViewById(R.id.business_address)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name field: non-empty text is stored, and empty text removes
                // the key so getString falls back to "".
                if(s.length() != 0) {
                    Prefs.putString("business_address", s.toString());
                } else {
                    Prefs.remove("business_address");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText)findViewById(R.id.business_email)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0) {
                    // Writes under the key that is read into this field when the screen opens.
                    Prefs.putString("business_email", s.toString());
                } else {
                    Prefs.remove("business_email");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText)findViewById(R.id.business_phone_number)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0) {
                    // Writes under "business_PHONE", the key read into this field when the screen
                    // opens.
                    Prefs.putString("business_PHONE", s.toString());
                } else {
                    Prefs.remove("business_PHONE");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
