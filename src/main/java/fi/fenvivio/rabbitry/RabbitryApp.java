package fi.fenvivio.rabbitry;

import android.app.Application;
import android.content.ContextWrapper;

import com.pixplicity.easyprefs.library.Prefs;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import fi.fenvivio.rabbitry.realm.RealmMigrations;

import io.paperdb.Paper;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up, once per process, the local stores, preferences and purchases the screens use.
 */
public class RabbitryApp extends Application {

    // No key ships with the code; a local build talks to no store.
    private static final String PURCHASES_API_KEY = "local";

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);

        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new RealmMigrations())
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .build());

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        Purchases.configure(new PurchasesConfiguration.Builder(this, PURCHASES_API_KEY).build());
    }
}
