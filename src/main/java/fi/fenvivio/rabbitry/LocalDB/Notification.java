/*
 * Realm-stored notification record keyed by a string id, holding a title, message, link, click
 * action, button title and creation time behind plain getters and setters. Each new instance gets
 * a random UUID id and the current time when it is constructed, so a caller needs to set neither
 * before storing it.
 */
package fi.fenvivio.rabbitry.LocalDB;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class Notification extends RealmObject {
    @PrimaryKey
    private String id;
    private String title;
    private String message;
    private String link;
    private Date createdAt;

    private String click_action;
    private String button_title;

    /**
     * The random UUID gives each record a distinct primary key without the caller choosing one;
     * setId and setCreatedAt can still replace either value afterwards.
     */
    public Notification() {
        this.setId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date());
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return this.link;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getClick_action() {
        return click_action;
    }

    public void setClick_action(String click_action) {
        this.click_action = click_action;
    }

    public String getButton_title() {
        return button_title;
    }

    public void setButton_title(String button_title) {
        this.button_title = button_title;
    }
}
