/*
 * Holds one rabbit's record and moves it between three forms: Firebase Realtime Database objects
 * through the bean getters and setters, Android Parcels through writeToParcel and the Parcel
 * constructor, and a sparse update map from getMap. Fields marked @Exclude, such as key, search,
 * filter_by and fertile, live only in memory and are skipped by the Firebase mapping. The full
 * constructor turns a "None" parent id into null and then calls updateSearch, which builds the
 * concatenated text that getSearch returns. compareTo sorts by the field named in filter_by, and
 * the feeding and dob getters turn stored millisecond timestamps into relative text with
 * PrettyTime.
 */
package fi.fenvivio.rabbitry.Rabbits;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import ir.mirrajabi.searchdialog.core.Searchable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.ocpsoft.prettytime.PrettyTime;

@IgnoreExtraProperties
public class RabbitModel implements Parcelable, Comparable<RabbitModel>, Searchable {
    /**
     * Breed names indexed by the breed field, with position 0 being "Other". getBreed_str reads
     * from it directly, so a stored breed must be a valid index, and reordering or removing
     * entries changes the name shown for every breed already stored.
     */
    @Exclude
    public static String[] breed_full ={"Other","American", "American Sable", "Angora", "Argente Crème", "Beige", "Belgian Hare", "Beveren", "Blanc de Hotot", "Californian", "Checkered Giant", "Chinchilla", "Cinnamon", "Dutch", "Dwarf Lop", "English Spot", "English Lop", "Flemish Giant", "French Lop", "Golden Glavcot", "Harlequin", "Havana", "Himalayan", "Holland Lop", "Hulstlander", "Jersey Wooly", "Lionhead", "Netherland Dwarf", "New Zealand", "Perlfee", "Polish", "Rex", "Rhinelander", "Satins", "Silvers", "Silver Fox", "Silver Marten", "Tan", "Thrianta", "Thuringer","Dwarf Hotot","Mini Rex","Florida White","Champagne de argent","Mini Lop","Magpie","Harlequin","Dwarf Papillons"};
    /**
     * Labels gender the same way getGenderString does: 0 is a buck and any other value is a doe.
     * It travels in parcels along with the record.
     */
    @Exclude
    String[] gender_full={"Buck","Doe"};
    /**
     * Index into breed_full. getMap sends it only when above 0, so an "Other" record carries no
     * breed entry.
     */
    int breed;
    long dob;
    /**
     * 0 means buck, which getMap treats as unset, so a buck's update map has no gender entry.
     */
    int gender;
    String id;
    double weight;
    /**
     * Database key of the record, used to build image paths in getImageKey. It is kept off the
     * Firebase mapping and out of getMap.
     */
    @Exclude
    String key;
    int doe_months,buck_months;
    /**
     * A non-empty sire_id or dam_id is expected in the form text#text, because getSireInfo and
     * getDamInfo take the part after '#'. The full constructor stores null when given "None".
     */
    String sire_key,sire_id,dam_key,dam_id;
    long last_updated;
    String color,sire_ear,dam_ear,breed_text;
    int status;
    String name;
    int origin;
    String email,address,phone,amount;
    /**
     * Sort key for compareTo: "dob", "id", "sire", "dam" or "breed". A null value is replaced by
     * "id" on the first comparison.
     */
    @Exclude
    String filter_by;
    int litter_no;
    String notes;
    /**
     * Millisecond timestamps for hay, pellets, water, treat and comb. A value of 0 or less means
     * none is recorded: the time getters show "-" and getMap omits the field.
     */
    long hay,pellets,water,treat,comb;
    /**
     * Held as lists here but flattened by getMap into key-to-path and key-to-status maps. addTask
     * and addLog create them on first use.
     */
    List<TaskListModel>tasks;
    List<LogsListModel> logs;
    String litter;
    /**
     * -1 marks a missing image: getImageKey returns null and getMap leaves the field out. Any
     * other value, including 0, becomes a file name under /cages/<key>/.
     */
    long front_image,right_image,back_image,left_image,top_image;
    long weaned;
    long death;
    String death_reason;
    int condition;

    public String getLitter() {
        return litter;
    }

    public void setLitter(String litter) {
        this.litter = litter;
    }

    public long getComb() {
        return comb;
    }

    public void setComb(long comb) {
        this.comb = comb;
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

    public int getLitter_no() {
        return litter_no;
    }

    public void setLitter_no(int litter_no) {
        this.litter_no = litter_no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getAddress() {
        return cleanField(address);
    }
    @Exclude
    String age;

    @Exclude
    String cleanField(String param){
        if(param==null||param.isEmpty()){
            return "";
        }
        return param.trim();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return cleanField(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAmount() {
        return cleanField(amount);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEmail() {
        return cleanField(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(long last_updated) {
        this.last_updated = last_updated;
    }

    public String getColor() {
        return cleanField(color);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSire_ear() {
        return cleanField(sire_ear);
    }

    public void setSire_ear(String sire_ear) {
        this.sire_ear = sire_ear;
    }

    public String getDam_ear() {
        return cleanField(dam_ear);
    }

    public void setDam_ear(String dam_ear) {
        this.dam_ear = dam_ear;
    }

    public long getWeaned() {
        return weaned;
    }

    public void setWeaned(long weaned) {
        this.weaned = weaned;
    }

    public String getDam_id() {
        return cleanField(dam_id);
    }

    public void setDam_id(String dam_id) {
        this.dam_id = dam_id;
    }

    public String getDam_key() {
        return dam_key;
    }

    public void setDam_key(String dam_key) {
        this.dam_key = dam_key;
    }

    public String getSire_id() {
        return cleanField(sire_id);
    }

    public void setSire_id(String sire_id) {
        this.sire_id = sire_id;
    }

    public String getSire_key() {
        return sire_key;
    }

    public void setSire_key(String sire_key) {
        this.sire_key = sire_key;
    }

    public long getFront_image() {
        return front_image;
    }

    public void setFront_image(long front_image) {
        this.front_image = front_image;
    }

    public long getRight_image() {
        return right_image;
    }

    public void setRight_image(long right_image) {
        this.right_image = right_image;
    }

    public long getBack_image() {
        return back_image;
    }

    public void setBack_image(long back_image) {
        this.back_image = back_image;
    }

    public long getLeft_image() {
        return left_image;
    }

    public long getTop_image() {
        return top_image;
    }

    public void setTop_image(long top_image) {
        this.top_image = top_image;
    }

    public void setLeft_image(long left_image) {
        this.left_image = left_image;
    }

    @Exclude
    String dob_str;
    public long getDob() {
        return dob;
    }

    @Exclude
    public String getHayLastTime(){
        if(hay<=0){
            return "-";
        }
        PrettyTime t=new PrettyTime(Locale.getDefault());
        return t.format(new Date(hay));
    }

    @Exclude
    public String getPelletLastTime(){
        if(pellets<=0){
            return "-";
        }
        PrettyTime t=new PrettyTime(Locale.getDefault());
        return t.format(new Date(pellets));
    }

    @Exclude
    public String getTreatTime(){
        if(treat<=0){
            return "-";
        }
        PrettyTime t=new PrettyTime(Locale.getDefault());
        return t.format(new Date(treat));
    }

    @Exclude
    public String getWaterLastTime(){
        if(water<=0){
            return "-";
        }
        PrettyTime t=new PrettyTime(Locale.getDefault());
        return t.format(new Date(water)) ;
    }


    public String getName() {
        return cleanField(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDob(long dob) {
        this.dob = dob;

    }

    /**
     * Converts the time since dob into whole days (TimeUnit truncates) and buckets them into
     * roughly 30-day steps capped at 6. So 20 days gives 0, 45 gives 1, 100 gives 3 and 200 gives
     * 6. A dob in the future gives negative days and so 0, while a dob of 0 counts from the epoch
     * and gives 6.
     */
    public int ageInMonthsOld(){
        long date=new Date().getTime();
        long diffInMillies = date-(new Date(dob).getTime());
        long days =  TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
        Log.d("days",days+"");
        // Day 31 is caught by this first branch, so month 1 begins at day 32.
        if(days<=31){
            return 0;
        }else if (days>=31&&days<=60){
            return 1;
        }else if(days>=61&&days<=90){
            return 2;
        }else if(days>=91&&days<=120){
            return 3;
        }else if(days>=121&&days<=150){
            return 4;
        }else if(days>=151&&days<=180){
            return 5;
        }
        return 6;
    }


    /**
     * Joins display values with no separators, ending in status:<n>age_month:<m>. A record with
     * status 7 that is 45 days old ends in "status:7age_month:1". Most parts are raw fields rather
     * than cleaned ones, and the age is computed now, so the text must be rebuilt after edits or
     * as time passes. It calls getBreed_str, so breed must already be a valid index.
     */
    public void updateSearch() {
        this.search=getBreed_str()+""+getGenderString()+""+id+""+weight+""+sire_id+""+dam_id+""+color+""+sire_ear+""+dam_ear+""+breed_text+""+name+""+email+""+address+""+phone+""+getLitterNoString()+""+notes
        +"status:"+status+"age_month:"+ageInMonthsOld();
        Log.d("@@",search);
    }

    @Exclude
    private String getGenderString() {
        if( gender==0){
            return "buck";
        }
        return "doe";
    }
    @Exclude
    private String getLitterNoString() {
        return "litter"+litter_no;
    }

    public int getBreed() {
        return breed;
    }
    @Exclude
    public String getBreed_str(){
        return breed_full[breed];
    }

    public void setBreed(int breed) {
        this.breed = breed;
    }
    @Exclude
    public String getDob_str(){

        if(dob==0){
            return null;
        }
        PrettyTime t=new PrettyTime(Locale.getDefault());
        return t.format(new Date(dob));
    }

    public String getNotes() {
        return cleanField(notes);
    }

    public String getDeath_reason() {
        return death_reason;
    }

    public void setDeath_reason(String death_reason) {
        this.death_reason = death_reason;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Exclude
    public void setDob_str(String dob_str) {
        this.dob_str = dob_str;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Exclude
    public String getIdWithoutLabel(){
        if(getId()==null){
            return "";
        }
        return getId();
    }

    public String getId() {
        return cleanField(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Exclude
    boolean fertile;

    /**
     * Builds a bare record with only id and key set. search stays null until updateSearch or
     * setSearch runs.
     */
    public RabbitModel(String id, String key) {
        this.id = id;
        this.key = key;
    }
    /**
     * Firebase's reflective mapping requires a no-argument constructor. Every field keeps its Java
     * default here, so the image fields start at 0 rather than -1.
     */
    public RabbitModel(){

    }
    @Exclude
    public void addLog(String key){
        if(logs==null){
            logs=new ArrayList<>();
        }
        logs.add(new LogsListModel(key,true));
    }
    @Exclude
    public void removeLog(String key){
        if(logs==null){
            return;
        }
        for(LogsListModel log:logs){
            if(log.getKey()==null){
                continue;
            }
            if(log.getKey().equals(key)){
                logs.remove(log);
                break;
            }
        }
    }
    @Exclude
    public void addTask(String key,String path){
        if(tasks==null){
            tasks=new ArrayList<>();
        }
        tasks.add(new TaskListModel(key,path));
    }
    @Exclude
    public void removeTask(String key){
        if(tasks==null){
            return;
        }
        for(TaskListModel task:tasks){
            if(task.getKey()==null){
                continue;
            }
            if(task.getKey().equals(key)){
                tasks.remove(task);
                break;
            }
        }
    }

    /**
     * Sets every stored field at once. "None" for sire_id or dam_id becomes null, so getMap drops
     * those keys and the sort helpers fall back to the ear tag. updateSearch runs last, so every
     * field, including a valid breed index, must be in place before the search text is built.
     */
    public RabbitModel(int breed, long dob, int gender, String id, double weight, String key, int doe_months, int buck_months, String dam_id, String dam_key, String sire_id, String sire_key, long last_updated, String color, String sire_ear, String dam_ear, String breed_text, int status, String name, int origin,  String address, String amount, String phone,String email, String filter_by, int litter_no, String notes,long water,long hay,long pellets, long treat, long comb, List<TaskListModel>tasks, List<LogsListModel> logs, String litter,long front_image,long right_image,long back_image,long left_image,long top_image,long weaned,long death,String death_reason,int condition) {
        this.breed = breed;
        this.dob = dob;
        this.gender = gender;
        this.id = id;
        this.weight = weight;
        this.key = key;
        this.doe_months = doe_months;
        this.buck_months = buck_months;
        this.sire_key = sire_key;
        this.sire_id = "None".equals(sire_id)?null:sire_id;
        this.dam_key = dam_key;
        this.dam_id = !"None".equals(dam_id)?dam_id:null;
        this.last_updated = last_updated;
        this.color = color;
        this.sire_ear = sire_ear;
        this.dam_ear = dam_ear;
        this.breed_text = breed_text;
        this.status = status;
        this.name = name;
        this.origin = origin;
        this.email = email;
        this.address = address;
        this.phone = phone;
        this.amount = amount;
        this.filter_by = filter_by;
        this.litter_no = litter_no;
        this.notes = notes;
        this.hay=hay;
        this.pellets=pellets;
        this.water=water;
        this.treat=treat;
        this.comb=comb;
        this.tasks=tasks;
        this.logs=logs;
        this.litter=litter;
        this.front_image=front_image;
        this.right_image=right_image;
        this.back_image=back_image;
        this.left_image=left_image;
        this.top_image=top_image;
        this.weaned=weaned;
        this.death=death;
        this.death_reason=death_reason;
        this.condition=condition;
        updateSearch();
    }

    /**
     * Parcelable requires this creator. Android calls it to rebuild records through the Parcel
     * constructor and to allocate arrays of them.
     */
    public static final Creator<RabbitModel> CREATOR = new Creator<RabbitModel>() {
        @Override
        public RabbitModel createFromParcel(Parcel in) {
            return new RabbitModel(in);
        }

        @Override
        public RabbitModel[] newArray(int size) {
            return new RabbitModel[size];
        }
    };

    @Exclude
    public boolean isFertile() {
        return fertile;
    }

    public void setFertile(boolean fertile) {
        this.fertile = fertile;
    }

    public String getBreed_text() {
        return cleanField(breed_text);
    }

    public void setBreed_text(String breed_text) {
        this.breed_text = breed_text;
    }


    @Exclude
    public void setAge(String age) {
        this.age = age;
    }

    @Exclude
    public String getFertile_label() {
        return fertile_label;
    }

    public void setFertile_label(String fertile_label) {
        this.fertile_label = fertile_label;
    }

    @Exclude
    String fertile_label;

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with the gender and
     * breed name arrays. Any field added, removed or moved must change both methods the same way,
     * or later reads pick up the wrong values. A list written as null comes back as null from
     * createTypedArrayList.
     */
    protected RabbitModel(Parcel in) {
        gender_full = in.createStringArray();
        breed_full = in.createStringArray();
        breed = in.readInt();
        dob_str = in.readString();
        gender = in.readInt();
        dob = in.readLong();
        id = in.readString();
        dam_id = in.readString();
        dam_key = in.readString();
        sire_id = in.readString();
        sire_key = in.readString();
        weight = in.readDouble();
        key = in.readString();
        // fertile travels as a single byte: 1 for true and 0 for false.
        fertile = in.readByte() != 0;
        age = in.readString();
        fertile_label = in.readString();
        search = in.readString();
        doe_months = in.readInt();
        buck_months = in.readInt();
        last_updated = in.readLong();
        color = in.readString();
        sire_ear = in.readString();
        dam_ear = in.readString();
        breed_text = in.readString();
        status = in.readInt();
        name = in.readString();
        origin = in.readInt();
        address = in.readString();
        amount = in.readString();
        phone = in.readString();
        email = in.readString();
        litter_no = in.readInt();
        notes = in.readString();
        water = in.readLong();
        hay = in.readLong();
        pellets = in.readLong();
        treat = in.readLong();
        comb = in.readLong();
        tasks = in.createTypedArrayList(TaskListModel.CREATOR);
        logs = in.createTypedArrayList(LogsListModel.CREATOR);
        litter = in.readString();
        front_image = in.readLong();
        right_image = in.readLong();
        back_image = in.readLong();
        left_image = in.readLong();
        top_image = in.readLong();
        weaned = in.readLong();
        death = in.readLong();
        death_reason = in.readString();
        condition = in.readInt();
    }
    @Exclude
    String search;

    @Exclude
    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(gender_full);
        dest.writeStringArray(breed_full);
        dest.writeInt(breed);
        dest.writeString(dob_str);
        dest.writeInt(gender);
        dest.writeLong(dob);
        dest.writeString(id);
        dest.writeString(dam_id);
        dest.writeString(dam_key);
        dest.writeString(sire_id);
        dest.writeString(sire_key);
        dest.writeDouble(weight);
        dest.writeString(key);
        dest.writeByte((byte) (fertile ? 1 : 0));
        dest.writeString(age);
        dest.writeString(fertile_label);
        dest.writeString(search);
        dest.writeInt(doe_months);
        dest.writeInt(buck_months);
        dest.writeLong(last_updated);
        dest.writeString(color);
        dest.writeString(sire_ear);
        dest.writeString(dam_ear);
        dest.writeString(breed_text);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeInt(origin);
        dest.writeString(address);
        dest.writeString(amount);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(litter_no);
        dest.writeString(notes);
        dest.writeLong(water);
        dest.writeLong(hay);
        dest.writeLong(pellets);
        dest.writeLong(treat);
        dest.writeLong(comb);
        dest.writeTypedList(tasks);
        dest.writeTypedList(logs);
        dest.writeString(litter);
        dest.writeLong(front_image);
        dest.writeLong(right_image);
        dest.writeLong(back_image);
        dest.writeLong(left_image);
        dest.writeLong(top_image);
        dest.writeLong(weaned);
        dest.writeLong(death);
        dest.writeString(death_reason);
        dest.writeInt(condition);
    }

    public long getDeath() {
        return death;
    }

    public void setDeath(long death) {
        this.death = death;
    }

    @Override
    public int compareTo(RabbitModel rabbitModel) {
        // Writes the default into the field itself, so it persists for later comparisons on this
        // record.
        if(filter_by==null){
            filter_by="id";
        }
        if (filter_by.equals("dob")) {
            if (rabbitModel.getDob() > getDob()) {
                return 1;
            } else if (rabbitModel.getDob() < getDob()) {
                return -1;
            }
            return 0;
        }else if(filter_by.equals("id")){
            if (rabbitModel.getId().compareTo(getId())>0) {
                return -1;
            } else if (rabbitModel.getId().compareTo(getId())<0) {
                return 1;
            }
            return 0;
        }else if(filter_by.equals("sire")){
            if (rabbitModel.getSireInfo().compareTo(getSireInfo())>0) {
                return -1;
            } else if (rabbitModel.getSireInfo().compareTo(getSireInfo())<0) {
                return 1;
            }
            return 0;
        }else if(filter_by.equals("dam")){
            if (rabbitModel.getDamInfo().compareTo(getDamInfo())>0) {
                return -1;
            } else if (rabbitModel.getDamInfo().compareTo(getDamInfo())<0) {
                return 1;
            }
            return 0;
        }else if(filter_by.equals("breed")) {
            if (rabbitModel.getBreed_str().toLowerCase().compareTo(getBreed_str().toLowerCase())>0) {
                return -1;
            } else if (rabbitModel.getBreed_str().toLowerCase().compareTo(getBreed_str().toLowerCase())<0) {
                return 1;
            }
        }
        return 0;
    }

    // Uses the part after '#' in dam_id, else the dam's ear tag.
    private String getDamInfo() {
        // For example, a dam_id of "k7#D4" yields "D4". A non-empty dam_id must contain '#' with
        // text after it.
        if(dam_id!=null&&!dam_id.equals("")){
            String[] buff=dam_id.split("#");
            return buff[1];
        }
        if(dam_ear!=null&&!dam_ear.equals("")){
            return dam_ear;
        }
        return "";
    }

    // Uses the part after '#' in sire_id, else the sire's ear tag.
    private String getSireInfo() {
        // Same split rule as getDamInfo, applied to sire_id.
        if(sire_id!=null&&!sire_id.equals("")){
            String[] buff=sire_id.split("#");
            return buff[1];
        }
        if(sire_ear!=null&&!sire_ear.equals("")){
            return sire_ear;
        }
        return "";
    }

    @Exclude
    public String getDobPrint() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(dob));
    }

    @Exclude
    public String getIdAndName(){
        return getId()+""+(getName()==null?"":getName());
    }

    @Exclude
    public String getImageKey(long image) {
        if(image==-1){
            return null;
        }
        return "/cages/"+getKey()+"/"+image+".jpg";
    }

    // Map of the fields that are set; condition is always included.
    @Exclude
    public HashMap<String, Object> getMap() {
        // Only stored fields are considered. key, filter_by, doe_months, buck_months and the
        // @Exclude runtime values are never added.
        HashMap<String, Object> data = new HashMap<>();
        if (litter != null) {
            data.put("litter", litter);
        }
        if (address!= null) {
            data.put("address", address);
        }
        if (amount!= null) {
            data.put("amount", amount);
        }
        if (color!= null) {
            data.put("color", color);
        }
        if (breed>0) {
            data.put("breed", breed);
        }if (breed_text!= null) {
            data.put("breed_text", breed_text);
        }

        if (dam_ear!= null) {
            data.put("dam_ear", dam_ear);
        }if (sire_ear!= null) {
            data.put("sire_ear", sire_ear);
        }if (dam_id!= null) {
            data.put("dam_id", dam_id);
        }if (dam_key!= null&&dam_key.length()>0) {
            data.put("dam_key", dam_key);
        }
        if (dob!= 0) {
            data.put("dob", dob);
        }
        if (comb> 0) {
            data.put("comb", comb);
        }
        if (email!= null) {
            data.put("email", email);
        }
        if (gender!= 0) {
            data.put("gender", gender);
        }
        if (hay> 0) {
            data.put("hay", hay);
        }
        if (id != null) {
            data.put("id", id);
        }
        // Images use -1 as unset, so an image value of 0 left by the no-argument constructor is
        // still written.
        if (front_image!= -1) {
            data.put("front_image", front_image);
        }
        if (right_image!= -1) {
            data.put("right_image", right_image);
        }
        if (back_image!= -1) {
            data.put("back_image", back_image);
        }
        if (left_image != -1) {
            data.put("left_image", left_image);
        }
        if (top_image!= -1) {
            data.put("top_image", top_image);
        }
        if (last_updated!= 0) {
            data.put("last_updated", last_updated);
        }
        if (litter_no!= 0) {
            data.put("litter_no", litter_no);
        }if (name!= null&&name.length()>0) {
            data.put("name", name);
        }if (notes!= null) {
            data.put("notes", notes);
        }if (origin!= 0) {
            data.put("origin", origin);
        }if (pellets> 0) {
            data.put("pellets", pellets);
        }if (phone!= null) {
            data.put("phone", phone);
        }if (sire_id!= null) {
            data.put("sire_id", sire_id);
        }if (sire_key!= null&&sire_key.length()>0) {
            data.put("sire_key", sire_key);
        }if (status!= 0) {
            data.put("status", status);
        }if (treat> 0) {
            data.put("treat", treat);
        }if (water> 0) {
            data.put("water", water);
        }
        if (weight> 0) {
            data.put("weight", weight);
        }
        if (weaned> 0) {
            data.put("weaned", weaned);
        }
        if (death> 0) {
            data.put("death", death);
        }
        if (death_reason!= null) {
            data.put("death_reason", death_reason);
        }
        data.put("condition",condition);
        // Tasks become a map from task key to path. Entries with a null key are skipped, and a
        // repeated key keeps the last path.
        if(tasks!=null&&tasks.size()>0) {
            HashMap<String, Object> map = new HashMap<>();
            for (TaskListModel task : tasks) {
                if (task.getKey() == null) {
                    continue;
                }
                map.put(task.getKey(), task.getPath());
            }
            data.put("tasks", map);
        }
        // Logs become a map from key to status, with the same null-key skipping and last-one-wins
        // rule for repeated keys.
        if(logs!=null&&logs.size()>0) {
            HashMap<String, Object> map = new HashMap<>();
            for (LogsListModel log : logs) {
                if (log.getKey() == null) {
                    continue;
                }
                map.put(log.getKey(), log.getStatus());
            }
            data.put("logs", map);
        }
        return data;
    }

    public String getCombTime() {
        // Same rule as the other time getters: "-" when comb is 0 or less, otherwise relative
        // time.
        if(comb<=0){
            return "-";
        }
        PrettyTime t=new PrettyTime(Locale.getDefault());
        return t.format(new Date(comb));
    }

    public boolean showInMeatProduction() {
        // True only for status values 0, 7 and 8.
        return status==0||status==7||status==8;
    }

    public List<TaskListModel> getTasks() {
        return tasks;
    }

    public List<LogsListModel> getLogs() {
        return logs;
    }

    @Override
    public String getTitle() {
        if(id==null){
            return "";
        }
        return id;
    }
}
