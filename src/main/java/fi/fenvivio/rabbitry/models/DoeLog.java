/*
 * Holds one breeding record of a doe as plain fields with bean-style getters and setters, passes
 * it between Android components as a Parcelable, sorts it newest-bred first through compareTo, and
 * labels it for a search dialog by its number. Getters marked @Exclude (the keys, gestation, the
 * two summaries and the map) are kept out of Firebase database mapping. getMap builds a sparse
 * attribute map with a nested buck entry instead. The buck is held only as buck_key, and getBuck
 * and setBuck translate it to and from a one-entry map. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import fi.fenvivio.rabbitry.Helper;

import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DoeLog implements Parcelable, Comparable<DoeLog>, Searchable {

    //Data properties
    long bred_date;
    /**
     * Dates here and below are long values, and getGestation treats bred_date and kindled_date as
     * epoch milliseconds. The no-argument constructor sets them to 0, and getMap leaves out any
     * that are still 0.
     */
    long tested_date;
    long expected_kindle_date;
    long kindled_date;
    long nestbox_date;
    long planned_rebreed_date;
    int alive;
    int dead_1st_week;
    /**
     * Holds whatever setWeight or a constructor gave it; only getWeight applies the unit setting,
     * while getMap and the parcel carry this raw value.
     */
    double weight;
    int sold;
    int kept;
    int added;
    int died;
    int raised;
    int bucks;
    int does;
    int con;
    int no;
    int culled;
    long remove_nestbox_date;
    long weaning_date;
    /**
     * These are sent by getMap only when non-zero, and the parcel writes them water first, not in
     * declaration order.
     */
    long hay, pellets, water, treat;
    String imageKey;
    int falloff;
    long duration;
    int method;
    /**
     * The no-argument constructor sets both to empty strings, so getMap includes them unless they
     * were later set to null.
     */
    String notes,code;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getFalloff() {
        return falloff;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setFalloff(int falloff) {
        this.falloff = falloff;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public long getWater() {
        return water;
    }

    public void setWater(long water) {
        this.water = water;
    }

    public long getHay() {
        return hay;
    }

    public void setHay(long hay) {
        this.hay = hay;
    }

    public long getPellets() {
        return pellets;
    }

    public void setPellets(long pellets) {
        this.pellets = pellets;
    }

    public long getTreat() {
        return treat;
    }

    public void setTreat(long treat) {
        this.treat = treat;
    }

    @Exclude
    public String getDoe_key() {
        return doe_key;
    }

    public void setDoe_key(String doe_key) {
        this.doe_key = doe_key;
    }
    @Exclude
    public long getGestation(){
        return TimeUnit.DAYS.convert(kindled_date-bred_date, TimeUnit.MILLISECONDS);
    }
    String doe_key;

    /**
     * Android rebuilds DoeLog objects and arrays from a Parcel through this static field;
     * createFromParcel hands the work to the Parcel constructor.
     */
    public static final Creator<DoeLog> CREATOR = new Creator<DoeLog>() {
        @Override
        public DoeLog createFromParcel(Parcel in) {
            return new DoeLog(in);
        }

        @Override
        public DoeLog[] newArray(int size) {
            return new DoeLog[size];
        }
    };

    public int getCulled() {
        return culled;
    }

    public void setCulled(int culled) {
        this.culled = culled;
    }

    @Exclude
    public String getBuck_key() {
        return buck_key;
    }

    public void setBuck_key(String buck_key) {
        this.buck_key = buck_key;
    }

    String buck_key;

    /**
     * Reads in the exact order writeToParcel writes (buck_key, bred_date, key, and so on). Adding,
     * removing or reordering a field on one side only shifts every later read. The buck map is not
     * parceled and stays the empty map from its initializer.
     */
    protected DoeLog(Parcel in) {
        buck_key = in.readString();
        bred_date = in.readLong();
        key = in.readString();
        tested_date = in.readLong();
        expected_kindle_date = in.readLong();
        kindled_date = in.readLong();
        nestbox_date = in.readLong();
        planned_rebreed_date = in.readLong();
        alive = in.readInt();
        dead_1st_week = in.readInt();
        weight = in.readDouble();
        sold = in.readInt();
        kept = in.readInt();
        added = in.readInt();
        died = in.readInt();
        raised = in.readInt();
        bucks = in.readInt();
        does = in.readInt();
        con = in.readInt();
        doe_key = in.readString();
        no = in.readInt();
        culled = in.readInt();
        remove_nestbox_date = in.readLong();
        weaning_date = in.readLong();
        water=in.readLong();
        hay= in.readLong();
        pellets= in.readLong();
        treat= in.readLong();
        imageKey = in.readString();
        duration=in.readLong();
        falloff=in.readInt();
        method=in.readInt();
        notes = in.readString();
        code=in.readString();
    }

    /**
     * All numbers start at 0 and imageKey at null, so getMap on a fresh record holds only notes
     * and code (both empty strings) and the buck entry.
     */
    public DoeLog() {
        bred_date = 0;
        tested_date = 0;
        expected_kindle_date = 0;
        kindled_date = 0;
        nestbox_date = 0;
        planned_rebreed_date = 0;
        alive = 0;
        dead_1st_week = 0;
        weight = 0;
        sold = 0;
        kept = 0;
        added = 0;
        died = 0;
        raised = 0;
        bucks = 0;
        does = 0;
        con = 0;
        no = 0;
        culled = 0;
        remove_nestbox_date = 0;
        weaning_date =0;
        water=hay=pellets=treat=0;
        imageKey=null;
        falloff=0;
        duration=0;
        method=0;
        notes=code="";
    }

    /**
     * Set only by setBuck; getBuck and getMap build their own maps from buck_key rather than
     * returning this one.
     */
    HashMap<String, String> buck = new HashMap<String, String>();
    String key;

    /**
     * Parameter order differs from the parcel order: doe_key and key come first and buck_key
     * fourth, so callers must follow this signature, not writeToParcel.
     */
    public DoeLog(String doe_key, String key, long bred_date, String buck_key, long tested_date, long expected_kindle_date, long kindled_date, long nestbox_date, long planned_rebreed_date, int alive, int dead_1st_week, double weight, int sold, int kept, int added, int died, int raised, int bucks, int does, int con, int no, int culled, long remove_nestbox_date, long weaning_date, long water, long hay, long pellets,long treat,String imageKey,long duration,int falloff,int method,String notes,String code) {
        this.key = key;
        this.notes=notes;
        this.bred_date = bred_date;
        this.tested_date = tested_date;
        this.expected_kindle_date = expected_kindle_date;
        this.kindled_date = kindled_date;
        this.nestbox_date = nestbox_date;
        this.planned_rebreed_date = planned_rebreed_date;
        this.alive = alive;
        this.dead_1st_week = dead_1st_week;
        this.weight = weight;
        this.sold = sold;
        this.kept = kept;
        this.added = added;
        this.died = died;
        this.raised = raised;
        this.bucks = bucks;
        this.does = does;
        this.buck_key = buck_key;
        this.con = con;
        this.doe_key = doe_key;
        this.no = no;
        this.culled = culled;
        this.remove_nestbox_date = remove_nestbox_date;
        this.weaning_date = weaning_date;
        this.hay= hay;
        this.pellets=pellets;
        this.water=water;
        this.treat=treat;
        this.imageKey=imageKey;
        this.duration=duration;
        this.falloff=falloff;
        this.method=method;
        this.code=code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public long getBred_date() {
        return bred_date;
    }

    public void setBred_date(long bred_date) {
        this.bred_date = bred_date;
    }

    public long getTested_date() {
        return tested_date;
    }

    public void setTested_date(long tested_date) {
        this.tested_date = tested_date;
    }

    public long getExpected_kindle_date() {
        return expected_kindle_date;
    }

    public void setExpected_kindle_date(long expected_kindle_date) {
        this.expected_kindle_date = expected_kindle_date;
    }

    public long getKindled_date() {
        return kindled_date;
    }

    public void setKindled_date(long kindled_date) {
        this.kindled_date = kindled_date;
    }

    public long getNestbox_date() {
        return nestbox_date;
    }

    public void setNestbox_date(long nestbox_date) {
        this.nestbox_date = nestbox_date;
    }

    public long getPlanned_rebreed_date() {
        return planned_rebreed_date;
    }

    public void setPlanned_rebreed_date(long planned_rebreed_date) {
        this.planned_rebreed_date = planned_rebreed_date;
    }

    public int getAlive() {
        return alive;
    }

    public void setAlive(int alive) {
        this.alive = alive;
    }

    public int getDead_1st_week() {
        return dead_1st_week;
    }

    public void setDead_1st_week(int dead_1st_week) {
        this.dead_1st_week = dead_1st_week;
    }

    public double getWeight() {
        // Returns the raw value when Helper reports kilograms and otherwise the result of
        // Helper.getWeightLb; setWeight stores its argument without any conversion.
        if (Helper.getWeightUnit() == Helper.WeightUnit.kg) {
            return weight;
        } else {
            return Helper.getWeightLb(weight);
        }
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getSold() {
        return sold;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public int getKept() {
        return kept;
    }

    public void setKept(int kept) {
        this.kept = kept;
    }

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public int getDied() {
        return died;
    }

    public void setDied(int died) {
        this.died = died;
    }

    public int getRaised() {
        return raised;
    }

    public void setRaised(int raised) {
        this.raised = raised;
    }

    public int getBucks() {
        return bucks;
    }

    public void setBucks(int bucks) {
        this.bucks = bucks;
    }

    public int getDoes() {
        return does;
    }

    public void setDoes(int does) {
        this.does = does;
    }

    public long getRemove_nestbox_date() {
        return remove_nestbox_date;
    }

    public long getWeaning_date() {
        return weaning_date;
    }

    public void setRemove_nestbox_date(long remove_nestbox_date) {
        this.remove_nestbox_date = remove_nestbox_date;
    }

    public void setWeaning_date(long weaning_date) {
        this.weaning_date = weaning_date;
    }

    public int getCon() {
        return con;
    }

    public void setCon(int con) {
        this.con = con;
    }

    public HashMap<String, String> getBuck() {
        // Builds a fresh one-entry map from buck_key on each call, with a null value when buck_key
        // is unset.
        HashMap<String, String> buck_hash = new HashMap<>();
        buck_hash.put("key", buck_key);
        return buck_hash;
    }

    public void setBuck(HashMap<String, String> buck) {
        // buck_key comes from the "key" entry, so a map without that entry sets buck_key to null,
        // and a null map throws NullPointerException.
        this.buck = buck;
        buck_key = buck.get("key");
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buck_key);
        dest.writeLong(bred_date);
        dest.writeString(key);
        dest.writeLong(tested_date);
        dest.writeLong(expected_kindle_date);
        dest.writeLong(kindled_date);
        dest.writeLong(nestbox_date);
        dest.writeLong(planned_rebreed_date);
        dest.writeInt(alive);
        dest.writeInt(dead_1st_week);
        dest.writeDouble(weight);
        dest.writeInt(sold);
        dest.writeInt(kept);
        dest.writeInt(added);
        dest.writeInt(died);
        dest.writeInt(raised);
        dest.writeInt(bucks);
        dest.writeInt(does);
        dest.writeInt(con);
        dest.writeString(doe_key);
        dest.writeInt(no);
        dest.writeInt(culled);
        dest.writeLong(remove_nestbox_date);
        dest.writeLong(weaning_date);
        dest.writeLong(water);
        dest.writeLong(hay);
        dest.writeLong(pellets);
        dest.writeLong(treat);
        dest.writeString(imageKey);
        dest.writeLong(duration);
        dest.writeInt(falloff);
        dest.writeInt(method);
        dest.writeString(notes);
        dest.writeString(code);

    }

    @Override
    public String getTitle() {
        // Supplies the Searchable title as the record number in text: no 7 gives "7", and an unset
        // number gives "0".
        return "" + no;
    }

    @Override
    public int compareTo(DoeLog recordB) {
        // Orders by bred_date descending. If this was bred at 200 and recordB at 100, it returns
        // -1, so this record sorts first. Equal dates give 0.
        if(recordB.getBred_date()>this.getBred_date()) return 1;
        else if(recordB.getBred_date()<this.getBred_date()) return -1;
        else return 0;
    }

    @Exclude
    public int getAliveSummary() {
        // Subtracts died and culled from alive: 8 alive, 1 died and 2 culled gives 5. The result
        // goes negative when the losses exceed alive.
        return (this.alive-(this.died+this.culled));
    }

    @Exclude
    public int getDeadSummary() {
        // Adds dead_1st_week, died and culled: 1, 1 and 2 give 4.
        return (this.dead_1st_week+this.died+this.culled);
    }

    /**
     * Any number that is 0 and any string that is null is left out of the map, so this map cannot
     * carry a value of 0. Keys match the field names except imageKey, which becomes "image_key".
     * key and doe_key are never included.
     */
    @Exclude
    public HashMap<String,Object> getMap(){
        HashMap<String,Object> attrs = new HashMap<>();
        if(added!=0) attrs.put("added",added);
        if(alive!=0) attrs.put("alive",alive);
        if(bred_date!=0) attrs.put("bred_date",bred_date);

        if(bucks!=0) attrs.put("bucks",bucks);

        if(con!=0) attrs.put("con",con);
        if(culled!=0) attrs.put("culled",culled);
        if(dead_1st_week!=0) attrs.put("dead_1st_week",dead_1st_week);
        if(died!=0) attrs.put("died",died);
        if(does!=0) attrs.put("does",does);
        if(expected_kindle_date!=0) attrs.put("expected_kindle_date",expected_kindle_date);
        if(kept!=0) attrs.put("kept",kept);
        if(kindled_date!=0) attrs.put("kindled_date",kindled_date);
        if(nestbox_date!=0) attrs.put("nestbox_date",nestbox_date);
        if(no!=0) attrs.put("no",no);
        if(planned_rebreed_date!=0) attrs.put("planned_rebreed_date",planned_rebreed_date);
        if(raised!=0) attrs.put("raised",raised);
        if(remove_nestbox_date!=0) attrs.put("remove_nestbox_date",remove_nestbox_date);
        if(sold!=0) attrs.put("sold",sold);
        if(tested_date!=0) attrs.put("tested_date",tested_date);
        if(weaning_date!=0) attrs.put("weaning_date",weaning_date);
        if(weight!=0) attrs.put("weight",weight);
        if(imageKey!=null) attrs.put("image_key",imageKey);
        if(falloff!=0) attrs.put("falloff",falloff);
        if(duration!=0) attrs.put("duration",duration);
        if(method!=0) attrs.put("method",method);
        if(notes!=null) attrs.put("notes",notes);
        if(code!=null) attrs.put("code",code);
        if(water!=0) attrs.put("water",water);
        if(hay!=0) attrs.put("hay",hay);
        if(pellets!=0) attrs.put("pellets",pellets);
        if(treat!=0) attrs.put("treat",treat);

        // The buck entry is added in every case, even when buck_key is null, so the returned map
        // is never empty.
        HashMap<String,String> buck_tmp = new HashMap<>();
        buck_tmp.put("key",buck_key);
        attrs.put("buck",buck_tmp);

        return attrs;
    }
}
