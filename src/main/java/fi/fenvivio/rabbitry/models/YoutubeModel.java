package fi.fenvivio.rabbitry.models;

/**
 * One video entry read from /videos/android/: its title, timestamp text and YouTube video id.
 */
public class YoutubeModel {
    String title;
    String timestamp;
    String id;

    public YoutubeModel(String title, String timestamp, String id) {
        this.title = title;
        this.timestamp = timestamp;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }
}
