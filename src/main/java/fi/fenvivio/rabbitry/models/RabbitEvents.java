/*
 * Describes one timed event for a rabbit, where an integer type from 0 to 6 selects a label, a
 * name, and an icon. getValuesMap builds the map of fields to store for the event, and which
 * fields it includes depends on the to value. compareTo puts the newest events first.
 */
package fi.fenvivio.rabbitry.models;

import com.google.firebase.database.Exclude;

import fi.fenvivio.rabbitry.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class RabbitEvents implements Comparable<RabbitEvents>{
    long time;
    String rabbit_key;

    @Exclude
    String [] EVENT_TYPES={"Water","Hay","Pellets","Treat","comb","Weaning","Unweaning"};

    @Exclude
    String[] EVENT_NAME={"feeding","feeding","feeding","feeding","grooming","wean","wean"};
    /**
     * A 12-hour hh with an AM/PM marker.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
    /**
     * Expected in 0..6. getEventType and getEventName throw for any other value, while
     * getImageIcon falls back to the pellet icon.
     */
    int type;
    String key;
    String image_key;
    int to;
    int no;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    @Exclude
    public String getImage_key() {
        return image_key;
    }

    public void setImage_key(String image_key) {
        this.image_key = image_key;
    }

    public RabbitEvents(String key, long time, String rabbit_key, int type, String image_key, int to, int no) {
        this.time = time;
        this.rabbit_key = rabbit_key;
        this.type = type;
        this.key = key;
        this.image_key = image_key;
        this.to = to;
        this.no = no;
    }

    @Exclude
    public String getEventType(){ return EVENT_TYPES[type].toLowerCase(); }

    @Exclude
    public String getTimePretty(){
        // Zero or negative times show as "-". Formatting uses the default locale and time zone.
        if(time <= 0) return "-";
        return dateFormatter.format(time);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRabbit_key() {
        return rabbit_key;
    }

    public void setRabbit_key(String rabbit_key) {
        this.rabbit_key = rabbit_key;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Exclude
    public int getImageIcon() {
        if(type == 0) return R.drawable.ic_water;
        if(type == 1) return R.drawable.ic_hay;
        if(type == 2) return R.drawable.ic_pellet;
        if(type == 3) return R.drawable.ic_treat;
        if(type == 4) return R.drawable.ic_gromming;
        if(type == 5) return R.drawable.ic_baseline_link_off_24;
        if(type == 6) return R.drawable.ic_baseline_link_24;
        return R.drawable.ic_pellet;
    }

    @Override
    public int compareTo(RabbitEvents o) {
        // Reversed comparison: a later time sorts first, so sorted lists run newest to oldest.
        if(o.getTime() > this.getTime()) return 1;
        if(o.getTime() < this.getTime()) return -1;
        return 0;
    }

    @Exclude
    public String getEventName(){
        return EVENT_NAME[type];
    }

    public HashMap<String,Object> getValuesMap(){
        HashMap<String,Object> ret = new HashMap<>();
        // rabbit_key is included only when to is 0. Example: to = 1 gives time, to, type and no,
        // and to = 2 gives time, to and type only. key and image_key are never included.
        if(to == 0)
            ret.put("rabbit_key",rabbit_key);

        ret.put("time",time);

        if(to > 0)
            ret.put("to",to);

        ret.put("type",type);

        if(to == 1)
            ret.put("no",no);

        return ret;
    }
}
