/*
 * Lists notifications stored in the local Realm database, newest first, and lets them be read and
 * deleted. loadNotifications copies all stored objects into a list, sorts it by creation time and
 * rebuilds a two-line adapter from it, which keeps list positions aligned with row positions.
 * showNotification opens a dialog for one entry, and each delete runs in a Realm transaction
 * followed by a reload.
 */
package fi.fenvivio.rabbitry;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fi.fenvivio.rabbitry.LocalDB.Notification;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notifications kept in Realm, newest first. A click shows one, with a button opening its link
 * when it has one, and lets it be deleted; the menu deletes them all.
 */
public class NoticationsViewActivity extends AppCompatActivity {
    private Realm realm;
    private ListView list;
    /**
     * Index-aligned with the list rows; the click listener relies on this to find the tapped
     * notification.
     */
    private final List<Notification> notifications = new ArrayList<>();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The writes below happen on the main thread, which the default configuration set in
        // RabbitryApp allows.
        realm = Realm.getDefaultInstance();
        list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.toDoEmptyView));
        list.setOnItemClickListener((parent, view, position, id) -> showNotification(notifications.get(position)));
        loadNotifications();
    }

    private void loadNotifications() {
        notifications.clear();
        notifications.addAll(realm.where(Notification.class).findAll());
        // Descending by createdAt: b is compared to a, so the most recent comes first.
        Collections.sort(notifications, (a, b) -> b.getCreatedAt().compareTo(a.getCreatedAt()));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Notification notification : notifications) {
            Map<String, String> row = new HashMap<>();
            row.put("title", notification.getTitle());
            row.put("message", notification.getMessage());
            rows.add(row);
        }
        // A new adapter is built each time, since the rows are plain maps rebuilt from the sorted
        // list.
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private void showNotification(Notification notification) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(notification.getTitle())
                .setMessage(notification.getMessage())
                .setNegativeButton(R.string.delete, (dialog, which) -> {
                    // deleteFromRealm must run inside a transaction; the reload afterwards drops
                    // the deleted object from the list.
                    realm.beginTransaction();
                    notification.deleteFromRealm();
                    realm.commitTransaction();
                    loadNotifications();
                });
        // The open button appears only when there is a link; its label falls back to the open
        // string when no button title is stored.
        if (!TextUtils.isEmpty(notification.getLink())) {
            String button = TextUtils.isEmpty(notification.getButton_title()) ? getString(R.string.open) : notification.getButton_title();
            builder.setPositiveButton(button, (dialog, which) ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getLink()))));
        }
        builder.show();
    }

    public void deleteAllNotifications(MenuItem item) {
        realm.beginTransaction();
        // Removes every stored notification, not only the ones currently shown.
        realm.where(Notification.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        loadNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notifications_menu, menu);
        return true;
    }
}
