/*
 * Gathers the app's static helpers in one class. They build fixed option lists from string
 * resources, hold preference keys and defaults, convert and format weights, ages and times, build
 * per-user database paths, and map a database snapshot onto a RabbitModel. Shared state lives in
 * the Prefs store: updatePaymentInformation writes the subscription, package index and rabbit and
 * log limits, which isPremium, getMaxRabbitsAllowed, getMaxLogsAllowed, getSubscriptionIndex and
 * getSubscriptionPeriod read back later. The weight-unit and age-format preferences steer the
 * formatting methods. The only in-memory state is the progress dialog, which showProgressDialog
 * must set before dismissProgressDialog runs.
 */
package fi.fenvivio.rabbitry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.pixplicity.easyprefs.library.Prefs;
import com.revenuecat.purchases.CustomerInfo;

import fi.fenvivio.rabbitry.Rabbits.LogsListModel;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;
import fi.fenvivio.rabbitry.Rabbits.TaskListModel;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so callers reach each one through the class name and no per-instance
 * state exists; the nested enum is implicitly static as well.
 */
public class Helper {

    /**
     * Rabbit limit for accounts without an active subscription. getMaxRabbitsAllowed uses it as
     * the default, and updatePaymentInformation writes it back when the active subscription set is
     * empty.
     */
    private static final int MAXIMUM_ALLOWS_RABBITS_FREE = 10;
    /**
     * Private preference keys where updatePaymentInformation stores the current rabbit and log
     * limits. Outside code can read those limits only through getMaxRabbitsAllowed and
     * getMaxLogsAllowed.
     */
    private static final String MAXIMUM_ALLOWS_RABBITS_KEY = "maximum_allowed_rabbits";
    private static final String MAXIMUM_ALLOWS_LOGS_KEY = "maximum_allowed_logs";
    public static final int TASK_TYPE_VACCINATION = 1;
    /**
     * Log limit without a subscription, two against the free tier's ten rabbits. getMaxLogsAllowed
     * uses it as its default, and updatePaymentInformation writes it when no subscription is
     * active.
     */
    private static final int MAXIMUM_ALLOWS_LOGS_FREE = 2;
    /**
     * Names are kept in largely alphabetical order, and a few appear twice, such as Bun Bun and
     * Caramel, so a uniform pick by index favours those names.
     */
    public static final String[] NICK_NAMES = {
            "Abby",
            "Abercrombie",
            "Abigail",
            "Ace",
            "Alaska",
            "Alesea",
            "Alexa",
            "Alexander",
            "Alfalfa",
            "Alfie",
            "Alice",
            "Amber",
            "Angel",
            "Annabelle",
            "Annie",
            "Appollo",
            "April",
            "Archie",
            "Arnold",
            "Aspen",
            "Asterix",
            "Audi",
            "Auggie",
            "Autumn",
            "Baby",
            "Bagel",
            "Bailey",
            "Baloo",
            "Bam Bam",
            "Bambam",
            "Bandit",
            "Barbie",
            "Barcode",
            "Barney",
            "Bear",
            "Bella",
            "Belle",
            "Benjamin",
            "Benji",
            "Benny",
            "Bertha",
            "Betsy",
            "Betty",
            "Bibsy",
            "Bilbo",
            "Billy",
            "Bindi",
            "Black Beard",
            "Blackie",
            "Blackjack",
            "Blanco",
            "Blaze",
            "Blondie",
            "Blossom",
            "Bob",
            "Bon Bon",
            "Bonnie",
            "Boston",
            "Brandi",
            "Breeze",
            "Bruce",
            "Bruno",
            "Bubbles",
            "Buddy",
            "Buffy",
            "Bugs Bunny",
            "Bugster",
            "Bugsy",
            "Bun Bun",
            "Bun Bun",
            "Bunkin",
            "Buster",
            "Butter",
            "Butterbean",
            "Buttercup",
            "Butters",
            "Butterscotch",
            "Cadance",
            "Cadbury",
            "Caesar",
            "Candi",
            "Candy",
            "Caramel",
            "Caramel",
            "Carter",
            "Cassidy",
            "Celia",
            "Celie",
            "Charlie",
            "Charlotte",
            "Charm",
            "Charmin",
            "Chesswood",
            "Chester",
            "Chewbacca",
            "Chip",
            "Chloe",
            "Chomper",
            "Chubby",
            "Cinder",
            "Cinderella",
            "Claude",
            "Claudelle",
            "Cloudy",
            "Coco",
            "Cole",
            "Comet",
            "Cookie",
            "Cookie",
            "Cooper",
            "Copper",
            "Cosby",
            "Cotton Puff",
            "Cottonball",
            "Crystal",
            "Cuddles",
            "Cupcake",
            "Cupid",
            "Cutie pie",
            "Daisy",
            "Dallas",
            "Dalton",
            "Dandelion",
            "Dante",
            "Daphe",
            "Darryl",
            "Delboy",
            "Delilah",
            "Della",
            "Delta",
            "Demi",
            "Denzel",
            "Destiny",
            "Dexter",
            "Diamond",
            "Diva",
            "Dixie",
            "Dobby",
            "Dolly",
            "Domino",
            "Donald",
            "Draco",
            "Duchess",
            "Dulcie",
            "Dumbo",
            "Duncan",
            "Dusty",
            "Dutchess",
            "Echo",
            "Einstein",
            "Elderberry",
            "Eleanor",
            "Elfie",
            "Ella",
            "Ellie",
            "Elvis",
            "Emerson",
            "Emma",
            "Emmitt",
            "Eris",
            "Erlene",
            "Evangeline",
            "Fabio",
            "Fara",
            "Farrah",
            "Felicity",
            "Fifi",
            "Fiona",
            "Fitch",
            "Floppy",
            "Floppy",
            "Flopsy",
            "Flopsy",
            "Flower",
            "Fluffy",
            "Flumpy",
            "Forrest",
            "Francine",
            "Fred",
            "Freddie",
            "Frodo",
            "Gabby",
            "Gadget",
            "Galaxy",
            "Gavina",
            "Gee-Gee",
            "Genesis",
            "George",
            "Gertie",
            "Ginger",
            "Ginny",
            "Gizmo",
            "Goblin",
            "Goober",
            "Goofy",
            "Gracie",
            "Guinness",
            "Gus",
            "Gypsy",
            "Hadley",
            "Hal",
            "Harley",
            "Harmony",
            "Harry",
            "Harvey",
            "Hattie",
            "Hazel",
            "Heidie",
            "Henry",
            "Herbie",
            "Hermie",
            "Hermione",
            "Hershey",
            "Hip Hop",
            "Holly",
            "Homer",
            "Hondo",
            "Honey",
            "Honey",
            "Honey Bunny",
            "Honey Bunny",
            "Hope",
            "Hopper",
            "Hopscotch",
            "Houdini",
            "Huck",
            "Hudini",
            "Hugo",
            "Humphrey",
            "Iggy",
            "Indie",
            "Irena",
            "Ivy",
            "Jack",
            "Jackie",
            "Jade",
            "Jake",
            "Jasmine",
            "Jasper",
            "Jaycee",
            "Jazmin",
            "Jazz",
            "Jelly Bean",
            "Jemma",
            "Jenna",
            "Jerri",
            "Jesaja",
            "Jesse",
            "Jessica Rabbit",
            "Jet",
            "Jo-Anne",
            "Joey",
            "Jonas",
            "Josephine",
            "Julia",
            "Juliet",
            "Karen",
            "Karl",
            "Kary-May",
            "Katrina",
            "Kensey",
            "Kenzie",
            "Kiki",
            "Kirby",
            "Knight",
            "Kobie",
            "Kodo",
            "Krissy",
            "Kylie",
            "Lady",
            "Lenny",
            "Leo",
            "Leopold",
            "Licorice",
            "Lilly",
            "Lily",
            "Liquorice",
            "Liz",
            "Lone Ranger",
            "Lotte",
            "Lucy",
            "Lulu",
            "Luna",
            "Lunn",
            "Maggie",
            "Magnolia",
            "Majestic",
            "Mandy",
            "Marble",
            "Marquita",
            "Max",
            "Maxwell",
            "Maybelline",
            "Medea",
            "Merlin",
            "Midnight",
            "Millie Or Milly",
            "Milly",
            "Milly",
            "Milo",
            "Miss Lily",
            "Missy",
            "Misty",
            "Mittens",
            "Mochi",
            "Molly",
            "Momo",
            "Mona",
            "Moody",
            "Moose",
            "Mr. Fuzzlebuns",
            "Muffin",
            "Murphy",
            "Mysti Swan",
            "Mystic",
            "Nacho",
            "Nala",
            "Natalie",
            "Neela",
            "Nemo",
            "Nero",
            "Ninja",
            "Niza",
            "Noel",
            "Noodle",
            "Nova",
            "Obelix",
            "Octha",
            "Oletta",
            "Olive",
            "Oliver",
            "Olivette",
            "Ollie",
            "Olympe",
            "Ophelia",
            "Oreo",
            "Oscar",
            "Paisley",
            "Pancake",
            "Paprika",
            "Paris",
            "Patch",
            "Patches",
            "Peaches",
            "Peanut",
            "Peanut Butter",
            "Pearl",
            "Penelope",
            "Penny",
            "Pepper",
            "Pepsi",
            "Peter",
            "Phantom",
            "Pillsbury",
            "Piper",
            "Pippin",
            "Pluto",
            "Polka Dot",
            "Poppy",
            "Porter",
            "Porthos",
            "Prancer",
            "Precious",
            "Pretzel",
            "Pride",
            "Prince",
            "Prince George",
            "Princess",
            "Pudgie",
            "Pups",
            "Quincy",
            "Random",
            "Rascal",
            "Raspberry",
            "Raven",
            "Reginald",
            "Remi",
            "Ressie",
            "Rex",
            "Riley",
            "Rinnie",
            "River",
            "Rocket",
            "Rocky",
            "Roger Rabbit",
            "Rolf",
            "Romeo",
            "Rosco",
            "Rose",
            "Rosie",
            "Ross",
            "Rowdy",
            "Roxanne",
            "Roxie",
            "Roxy Or Roxie",
            "Ruby",
            "Rufus",
            "Rusty",
            "Sabrina",
            "Sadie",
            "Sage",
            "Salt",
            "Sammy",
            "Sandy",
            "Sass",
            "Sassy",
            "Scarlett",
            "Scooter",
            "Scotch",
            "Scout",
            "Scruffy",
            "Selene",
            "Semadar",
            "Shadow",
            "Shippy",
            "Simba",
            "Skippe",
            "Smithers",
            "Smokey",
            "Snoop",
            "Snoopy",
            "Snow White",
            "Snowball",
            "Snowflake",
            "Snowman",
            "Snowy",
            "Snuffy",
            "Socksie",
            "Soldier",
            "Solomon",
            "Sophie",
            "Spanky",
            "Spencer",
            "Spike",
            "Spirit",
            "Spooky",
            "Spot",
            "Sprinkles",
            "Stanley",
            "Starlight",
            "Stella",
            "Stewart Little",
            "Stewie",
            "Stoker",
            "Storm",
            "Stormy",
            "Stormy",
            "Stuart",
            "Sugar",
            "Suki",
            "Sunny",
            "Suri",
            "Suzi",
            "Sweetpea",
            "Sylvester",
            "Tabitha",
            "Tarzan",
            "Teddy",
            "Tequila",
            "Tessa",
            "Tex",
            "Thalai",
            "Theodore",
            "Thor",
            "Thumbelina",
            "Thumper",
            "Tia",
            "Tidbit",
            "Tiddle",
            "Tigger",
            "Tika",
            "Tinker Bell",
            "Tinkerbell",
            "Toby",
            "Topaz",
            "Tornado",
            "Trixie",
            "Trumpet",
            "Tsarina",
            "Turbo",
            "Twinkle",
            "Uncle Buck",
            "Velvet",
            "Violet",
            "Waldo",
            "Whitney",
            "Willow",
            "Winnetoe",
            "Winston",
            "Wolfgang",
            "Wonder",
            "Wonka",
            "Woozy",
            "Yoda",
            "Yogi",
            "Zero",
            "Ziggy",
            "Zoe",
            "Zoey",
            "Zorro"
    };
    /**
     * View type numbers for message rows. Sent message, received message, sent photo and sent
     * notes take the values 1 to 4, so no two of them collide.
     */
    public static final int VIEW_TYPE_MESSAGE_SENT = 1;
    public static final String TOPIC_UPDATES = "updates";
    public static final String TOPIC_TASKS = "tasks";
    public static final String TOPIC_BREEDING = "breeding";
    public static final String TOPIC_VIDEOS = "videos";
    public static final String TOPIC_TIPS = "tips";
    public static final String TOPIC_GENERAL = "general";
    /**
     * Gender codes are not consecutive: male is 0, unknown is 2 and female is 3.
     * getRabbitFromSnapshot stores 0 when a rabbit has no gender field, so such a rabbit reads as
     * GENDER_MALE.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 3;
    public static final int GENDER_UNKNOWN = 2;
    public static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    public static final int VIEW_TYPE_PHOTO_SENT = 3;
    public static final int VIEW_TYPE_NOTES_SENT = 4;
    public static final String BOOK_VACCINATIONS = "vaccinations";
    /**
     * This suffix starts with a slash. getCagesUpdatePath appends it straight after the uid,
     * giving users/<uid>/updated/cages with no trailing slash, unlike the other path builders.
     */
    public static final String LAST_UPDATED_CAGES = "/updated/cages";
    /**
     * These keys are plain strings in the shared preference store; changing a value leaves
     * anything saved under the old key unread.
     */
    public static final String PREFS_CAGES_LAST_UPDATED_KEY = "cages_last_updated";
    public static final String PREFS_VACCINATION_LAST_UPDATED_KEY = "vaccination_last_updated";
    public static final String PREFS_LOGS_LAST_UPDATED_KEY = "logs_last_updated";
    public static final String PREFS_CAGES_LAST_POSITION_CLICKED = "cages_last_position";
    public static final String PREFS_RABBIT_AUTO_ID_KEY = "rabbit_auto_id";
    public static final String PREFS_LOGS_FEEDING_BTNS_KEY = "show_breeding_feeding_hv";
    public static final String PREFS_RABBIT_FEEDING_BTNS_KEY = "show_rabbits_feeding_hv";
    public static final String PREFS_RABBIT_ENABLE_SORT_KEY = "rabbit_enable_sort";
    public static final String DIARY_TITLE = "diary_title";
    public static final String DIARY_KEY = "diary_key";
    public static final String DIARY_NAME = "diary_name";
    public static final String CONFIG_SHOW_DASHBOARD_TITLE = "show_dashboard_title";
    public static final String BUSINESS_NAME_PREFS_KEY = "business_name";
    public static final String CONFIG_DASHBOARD_TITLES_COUNT_INDEX = "dashboard_tiles_count";
    public static final String BUSINESS_ADDRESS_PREFS_KEY = "business_address";
    public static final String BUSINESS_PHONE_PREFS_KEY = "business_PHONE";
    public static final String BUSINESS_EMAIL_PREFS_KEY = "business_email";
    /**
     * The presence of a stored ACTIVE_SUBSCRIPTION alone decides isPremium.
     * ACTIVE_SUBSCRIPTION_PERIOD receives one of the two ACTIVE_SUBSCRIPTION_TYPE values from
     * updatePaymentInformation.
     */
    public static final String ACTIVE_SUBSCRIPTION = "active_subscription";
    public static final String ACTIVE_SUBSCRIPTION_PERIOD = "active_subscription_type";
    //config
    public static final String AGE_FORMAT = "age_format";
    public static final String BOOSTER_VACCINE_YEARS = "booster_vaccine_years";
    public static final String ALLOW_FIRST_VACCINE = "allow_first_booster";
    public static final String ALLOW_YEARLY_BOOSTER = "allow_yearly_booster";
    public static final String ALLOW_SECOND_VACCINE = "allow_second_booster";
    public static final String FIRST_VACCINE_WEEKS = "first_week_vaccine_weeks";
    /**
     * Package index from 0 to 5, written by updatePaymentInformation for the 50, 100, 200, 300,
     * 400 and 5000-limit tiers. getSubscriptionIndex reads it with 0 as the default.
     */
    public static final String PREMIUM_SELECTED_PACKAGE = "selected_sub_package";
    /**
     * Stores the text form of the whole active subscription set, for example [a, b], or [] when it
     * is empty. getActiveSubsFullList reads it back.
     */
    private static final String ACTIVE_SUBSCRIPTION_NAME = "active_subs_full_list";
    public static final int FIRST_VACCINE_WEEKS_DEFAULT = 4;
    //Active Subscription Type
    public static final String ACTIVE_SUBSCRIPTION_TYPE_MONTHLY = "monthly";
    public static final String ACTIVE_SUBSCRIPTION_TYPE_YEARLY = "yearly";
    /**
     * Holds only the latest dialog from showProgressDialog. Showing a second dialog replaces the
     * reference, and the first can then no longer be closed through dismissProgressDialog.
     */
    static ProgressDialog progressdialog;
    /**
     * Ten flags that showStatusFeeding reads by position. An index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    static boolean[] feedingStatus = {true, false, false, false, true, true, false, true, true, true};

    /**
     * Treats the input as kilograms and returns it in the selected unit. In kg mode the value
     * passes through unchanged; in lb mode 2.0 becomes 4.40924 through getWeightLb.
     */
    public static double getWeightPlain(double weight) {
        if (getWeightUnit() == WeightUnit.kg) {
            return weight;
        }
        return getWeightLb(weight);
    }

    /**
     * True whenever any subscription string is stored. updatePaymentInformation clears it when no
     * subscription is active, which turns this back to false.
     */
    public static boolean isPremium() {
        return !(Helper.getSubscription() == null);
    }

    /**
     * Fetches the app-wide analytics instance for the context and records the named event with the
     * bundle as its parameters.
     */
    public static void LogEvent(Context mContext, String eventName, Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Formats only the calendar date of the millisecond timestamp, using the shared MEDIUM-style
     * formatter in the device locale; the time of day is dropped.
     */
    public static String timestampToString(long lastUpdatedTimeStamp) {
        return format.format(lastUpdatedTimeStamp);
    }

    /**
     * Builds a letter code in bijective base 26 by recursing on the quotient minus one. For
     * example, 0 gives A, 25 gives Z, 26 gives AA, 27 gives AB, 52 gives BA and 702 gives AAA. Any
     * negative number ends the recursion with an empty string.
     */
    public static String getLitterCode(int litterNo) {
        if (litterNo < 0)
            return "";
        return getLitterCode(litterNo / 26 - 1) + (char) ('A' + (litterNo % 26));
    }

    /**
     * Five body-condition labels, re-read from resources on every call so they follow the current
     * locale. getOverallCondition builds the same five labels in the same order.
     */
    public static String[] chipsBodyContition(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.emaciated_condition),
                mContext.getResources().getString(R.string.lean_condition),
                mContext.getResources().getString(R.string.ideal_condition),
                mContext.getResources().getString(R.string.fat_condition),
                mContext.getResources().getString(R.string.obese_condition)
        };
    }

    public static String[] getOverallCondition(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.emaciated_condition),
                mContext.getResources().getString(R.string.lean_condition),
                mContext.getResources().getString(R.string.ideal_condition),
                mContext.getResources().getString(R.string.fat_condition),
                mContext.getResources().getString(R.string.obese_condition)
        };
    }

    /**
     * Three labels in a fixed order. Any caller that stores a position in this array depends on
     * that order staying unchanged.
     */
    public static String[] getBreedingMethods(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.natural_mating),
                mContext.getResources().getString(R.string.insemination_mating),
                mContext.getResources().getString(R.string.induced_mating)
        };
    }

    /**
     * Returns feedingStatus[i], one flag per index, and is valid for i from 0 to 9. The result is
     * the same for every context.
     */
    public static boolean showStatusFeeding(Context mContext, int i) {
        return feedingStatus[i];
    }

    public static String[] getTemperament(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.calm),
                mContext.getResources().getString(R.string.friendly),
                mContext.getResources().getString(R.string.Skittish),
                mContext.getResources().getString(R.string.Aggressive),
                mContext.getResources().getString(R.string.Excitable),
                mContext.getResources().getString(R.string.Strung)
        };
    }

    /**
     * Five rating labels; position 0 is the Poor1 label and position 4 is the Excellent5 label.
     */
    public static String[] getRating(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.Poor1),
                mContext.getResources().getString(R.string.two),
                mContext.getResources().getString(R.string.three),
                mContext.getResources().getString(R.string.four),
                mContext.getResources().getString(R.string.Excellent5),
        };
    }

    public static String[] getHeadNose(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.full),
                mContext.getResources().getString(R.string.Small),
                mContext.getResources().getString(R.string.pointed),
                mContext.getResources().getString(R.string.clrnose),
                mContext.getResources().getString(R.string.wetsnotty),
        };
    }

    public static String[] getTeeth(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.straight),
                mContext.getResources().getString(R.string.Crooked),
                mContext.getResources().getString(R.string.lng),
                mContext.getResources().getString(R.string.brokench),

        };
    }

    public static String[] getEyes(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.alert),
                mContext.getResources().getString(R.string.clear),
                mContext.getResources().getString(R.string.squi),
                mContext.getResources().getString(R.string.othernotes),
        };
    }

    public static String[] getEyeColor(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.brown),
                mContext.getResources().getString(R.string.blue),
                mContext.getResources().getString(R.string.bgray),
                mContext.getResources().getString(R.string.ruby),
        };
    }

    /**
     * Several resources, such as good, thin and shorts, are shared with other lists in this class,
     * so editing one string changes every list that uses it.
     */
    public static String[] getEars(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.good),
                mContext.getResources().getString(R.string.longl),
                mContext.getResources().getString(R.string.thin),
                mContext.getResources().getString(R.string.shorts),
                mContext.getResources().getString(R.string.wellset),
                mContext.getResources().getString(R.string.poorset),
                mContext.getResources().getString(R.string.clean),
                mContext.getResources().getString(R.string.notclean),
        };
    }

    public static String[] getToenails(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.dark),
                mContext.getResources().getString(R.string.horn),
                mContext.getResources().getString(R.string.whiteclear),
                mContext.getResources().getString(R.string.atsame),
                mContext.getResources().getString(R.string.dnails),
                mContext.getResources().getString(R.string.missing),
        };
    }

    public static String[] getFeetandLegs(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.fs),
                mContext.getResources().getString(R.string.fc),
                mContext.getResources().getString(R.string.bs),
                mContext.getResources().getString(R.string.bc),
        };
    }

    public static String[] getTailVentArea(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.tape),
                mContext.getResources().getString(R.string.blnt),
                mContext.getResources().getString(R.string.crook),
                mContext.getResources().getString(R.string.cs),
                mContext.getResources().getString(R.string.cleanvent),
        };
    }

    public static String[] getFootpads(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.thick),
                mContext.getResources().getString(R.string.thin),
                mContext.getResources().getString(R.string.call),
                mContext.getResources().getString(R.string.sorehocks),
        };
    }

    public static String[] getShoulders(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.wf),
                mContext.getResources().getString(R.string.np),
                mContext.getResources().getString(R.string.late),
        };
    }

    public static String[] getBackandSide(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.brd),
                mContext.getResources().getString(R.string.nrw),
                mContext.getResources().getString(R.string.str),
                mContext.getResources().getString(R.string.crk),
                mContext.getResources().getString(R.string.frm),
                mContext.getResources().getString(R.string.sft),
        };
    }

    public static String[] getLoin(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.full),
                mContext.getResources().getString(R.string.hollow),
                mContext.getResources().getString(R.string.frm),
                mContext.getResources().getString(R.string.soft),
        };
    }

    public static String[] getHindquartersandHips(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.shocks),
                mContext.getResources().getString(R.string.ff),
                mContext.getResources().getString(R.string.nwp),
                mContext.getResources().getString(R.string.ucut),
                mContext.getResources().getString(R.string.chpoff),
                mContext.getResources().getString(R.string.frm),
                mContext.getResources().getString(R.string.soft),
        };
    }

    public static String[] getTopline(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.bal),
                mContext.getResources().getString(R.string.graise),
                mContext.getResources().getString(R.string.sdep),
        };
    }

    public static String[] getPeak(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.gb),
                mContext.getResources().getString(R.string.early),
                mContext.getResources().getString(R.string.late),
        };
    }

    public static String[] getBalance(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.good),
                mContext.getResources().getString(R.string.ok),
                mContext.getResources().getString(R.string.por),
        };
    }

    public static String[] getCoatType(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.rb),
                mContext.getResources().getString(R.string.sb),
                mContext.getResources().getString(R.string.su1),
                mContext.getResources().getString(R.string.sup),
                mContext.getResources().getString(R.string.whol),
        };
    }

    /**
     * Positions 0 to 2 form the first group and positions 3 to 6 the second, so a stored position
     * alone tells which group a choice belongs to.
     */
    public static String[] getDensityLength(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.dense), //density
                mContext.getResources().getString(R.string.thin),
                mContext.getResources().getString(R.string.good),
                mContext.getResources().getString(R.string.even), //length
                mContext.getResources().getString(R.string.shorts),
                mContext.getResources().getString(R.string.longl),
                mContext.getResources().getString(R.string.ueven),
        };
    }

    public static String[] getTexture(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.smooth),
                mContext.getResources().getString(R.string.silky),
                mContext.getResources().getString(R.string.coarse),
                mContext.getResources().getString(R.string.soft),
        };
    }

    public static String[] getCondition(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.good),
                mContext.getResources().getString(R.string.molting),
                mContext.getResources().getString(R.string.chopy),
                mContext.getResources().getString(R.string.poor),
        };
    }

    public static String[] getOuterColor(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.good),
                mContext.getResources().getString(R.string.toolight),
                mContext.getResources().getString(R.string.toodark),
                mContext.getResources().getString(R.string.patchy),
                mContext.getResources().getString(R.string.wsss),
        };
    }

    public static String[] getUnderColor(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.good),
                mContext.getResources().getString(R.string.tlight),
                mContext.getResources().getString(R.string.tf),
        };
    }

    public static String[] getAgoutiOnly(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.gearlacing),
                mContext.getResources().getString(R.string.earlacing),
                mContext.getResources().getString(R.string.gring),
                mContext.getResources().getString(R.string.pring),
        };
    }

    public static String[] getNoseMarkings(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.butter),
                mContext.getResources().getString(R.string.bspot),
                mContext.getResources().getString(R.string.ufbs),
                mContext.getResources().getString(R.string.hnm),
                mContext.getResources().getString(R.string.nnm),
        };
    }

    /**
     * The bal resource here is the same one getTopline uses at its position 0.
     */
    public static String[] getPattern(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.bec),
                mContext.getResources().getString(R.string.cae),
                mContext.getResources().getString(R.string.bal),
                mContext.getResources().getString(R.string.exsc),
                mContext.getResources().getString(R.string.whl50),
                mContext.getResources().getString(R.string.whm50),
                mContext.getResources().getString(R.string.vienna_marked),
                mContext.getResources().getString(R.string.vienna_carrier),
        };
    }

    public static String[] getVariety(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.bkn),
                mContext.getResources().getString(R.string.solid),
                mContext.getResources().getString(R.string.std),
        };
    }

    /**
     * Maps an index to a colour. Values 0, 5, 7 and 8 give green, 4 gives black, and every other
     * value, including negative or out-of-range ones, gives red.
     */
    public static int getSatusColor(Context mContext, int index) {
        switch (index) {
            case 0:
            case 5:
            case 7:
            case 8:
                return mContext.getResources().getColor(R.color.green);
            case 4:
                return mContext.getResources().getColor(R.color.black);
            default:
                return mContext.getResources().getColor(R.color.red);
        }
    }

    /**
     * Turns one rabbit node into a RabbitModel. Each missing child falls back to a fixed default
     * instead of failing, so partly filled records still load.
     */
    public static RabbitModel getRabbitFromSnapshot(DataSnapshot snapshot) {

        // The image id comes from image_id first, then from front_image, and otherwise is -1. A
        // stored -1 in image_id also falls through to front_image.
        long frontImage = -1;
        if (snapshot.child("image_id").getValue(Long.class) == null) {
            frontImage = -1;
        } else {
            frontImage = snapshot.child("image_id").getValue(Long.class);
        }

        if (frontImage == -1) {
            if (snapshot.child("front_image").getValue(Long.class) == null) {
                frontImage = -1;
            } else {
                frontImage = snapshot.child("front_image").getValue(Long.class);
            }
        }

        List<TaskListModel> tasks = new ArrayList<>();
        List<LogsListModel> logs = new ArrayList<>();
        // Each task child becomes one key and text pair. The try sits inside the loop, so a bad
        // entry is reported to Crashlytics and skipped while the rest still load.
        for (DataSnapshot taskSnapshot : snapshot.child("tasks").getChildren()) {
            try {
                tasks.add(new TaskListModel(taskSnapshot.getKey(), taskSnapshot.getValue(String.class)));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // This try wraps the whole loop, so the first log child that fails to convert to a Boolean
        // stops the reading. Logs read before it are kept.
        try {
            for (DataSnapshot logSnapshot : snapshot.child("logs").getChildren()) {
                logs.add(new LogsListModel(logSnapshot.getKey(), logSnapshot.getValue(Boolean.class)));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Weight stays 0 when the child is absent. A Double read that throws falls back to the
        // text path below, so "2,5" becomes 2.5, and the exception is still recorded.
        double weight = 0;
        try {
            if (snapshot.child("weight").getValue(Double.class) != null) {
                weight = snapshot.child("weight").getValue(Double.class);
            }
        } catch (Exception e) {
            // weight may be stored as text, with a comma or a dot; text that is no number leaves 0
            String weightText = snapshot.child("weight").getValue(String.class) == null ? "0" : snapshot.child("weight").getValue(String.class);
            if (weightText.length() > 0) {
                try {
                    weight = Double.parseDouble(weightText.replace(",", "."));
                } catch (NumberFormatException ignored) {
                }
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Arguments are positional and must follow the RabbitModel constructor order exactly.
        // Missing numbers default to 0, missing last_updated defaults to the current time, missing
        // image, weaned and death values default to -1, and a missing condition defaults to 2.
        // Fertile ages come from Prefs with default 3, and the sort key comes from Prefs with
        // default id.
        return new RabbitModel(
                snapshot.child("breed").getValue(Integer.class) == null ? 0 : snapshot.child("breed").getValue(Integer.class),
                snapshot.child("dob").getValue(Long.class) == null ? 0 : snapshot.child("dob").getValue(Long.class),
                snapshot.child("gender").getValue(Integer.class) == null ? 0 : snapshot.child("gender").getValue(Integer.class),
                snapshot.child("id").getValue(String.class),
                weight,
                snapshot.getKey(),
                Prefs.getInt("doe_fertile_age", 3),
                Prefs.getInt("buck_fertile_age", 3),
                snapshot.child("dam_id").getValue(String.class),
                snapshot.child("dam_key").getValue(String.class),
                snapshot.child("sire_id").getValue(String.class),
                snapshot.child("sire_key").getValue(String.class),
                snapshot.child("last_updated").getValue(Long.class) == null ? new Date().getTime() : snapshot.child("last_updated").getValue(Long.class),
                snapshot.child("color").getValue(String.class),
                snapshot.child("sire_ear").getValue(String.class),
                snapshot.child("dam_ear").getValue(String.class),
                snapshot.child("breed_text").getValue(String.class),
                snapshot.child("status").getValue(Integer.class) == null ? 0 : snapshot.child("status").getValue(Integer.class),
                snapshot.child("name").getValue(String.class),
                snapshot.child("origin").getValue(Integer.class) == null ? 0 : snapshot.child("origin").getValue(Integer.class),
                snapshot.child("address").getValue(String.class),
                snapshot.child("amount").getValue(String.class),
                snapshot.child("phone").getValue(String.class),
                snapshot.child("email").getValue(String.class),
                Prefs.getString("rabbit_sort", "id"),
                snapshot.child("litter_no").getValue(Integer.class) == null ? 0 : snapshot.child("litter_no").getValue(Integer.class),
                snapshot.child("notes").getValue(String.class),
                snapshot.child("water").getValue(Long.class) == null ? 0 : snapshot.child("water").getValue(Long.class),
                snapshot.child("hay").getValue(Long.class) == null ? 0 : snapshot.child("hay").getValue(Long.class),
                snapshot.child("pellets").getValue(Long.class) == null ? 0 : snapshot.child("pellets").getValue(Long.class),
                snapshot.child("treat").getValue(Long.class) == null ? 0 : snapshot.child("treat").getValue(Long.class),
                snapshot.child("comb").getValue(Long.class) == null ? 0 : snapshot.child("comb").getValue(Long.class),
                tasks,
                logs,
                snapshot.child("litter").getValue(String.class),
                frontImage,
                snapshot.child("right_image").getValue(Long.class) == null ? -1 : snapshot.child("right_image").getValue(Long.class),
                snapshot.child("back_image").getValue(Long.class) == null ? -1 : snapshot.child("back_image").getValue(Long.class),
                snapshot.child("left_image").getValue(Long.class) == null ? -1 : snapshot.child("left_image").getValue(Long.class),
                snapshot.child("top_image").getValue(Long.class) == null ? -1 : snapshot.child("top_image").getValue(Long.class),
                snapshot.child("weaned").getValue(Long.class) == null ? -1 : snapshot.child("weaned").getValue(Long.class),
                snapshot.child("death").getValue(Long.class) == null ? -1 : snapshot.child("death").getValue(Long.class),
                snapshot.child("death_reason").getValue(String.class),
                snapshot.child("condition").getValue(Integer.class) == null ? 2 : snapshot.child("condition").getValue(Integer.class));
    }

    /**
     * Gives each chip its array position as its id, from 0 to length minus 1, so a checked chip's
     * id maps straight back to data. Calling this twice on one group adds a second set with the
     * same ids.
     */
    public static void addChips(Context ctx, ChipGroup chipGroup, String[] data) {
        for (int i = 0; i < data.length; i++) {
            Chip chip = new Chip(ctx);
            chip.setText(data[i]);
            chip.setId(i);
            chip.setClickable(true);
            chip.setCheckable(true);
            chipGroup.addView(chip);
        }
    }

    /**
     * This static field is set when the class loads, so it is ready before any method that uses it
     * runs, even though it appears below them.
     */
    static final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * At most one decimal place; for example, 2.46 formats as 2.5 and 2.0 as 2.
     */
    public static DecimalFormat df = new DecimalFormat("#.#");

    public static void Log(String string) {
    }

    /**
     * Always shows the long toast duration.
     */
    public static void Toast(Context mContext, String string) {
        Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a new dialog each time and keeps it in the shared field so that
     * dismissProgressDialog can close it later.
     */
    public static void showProgressDialog(Context ctx, String dialogText) {
        progressdialog = new ProgressDialog(ctx);
        progressdialog.setMessage(dialogText);
        progressdialog.show();
    }

    /**
     * Requires an earlier showProgressDialog call, because the field starts out null. Only the
     * latest dialog is closed.
     */
    public static void dismissProgressDialog() {
        progressdialog.dismiss();
    }

    /**
     * Builds a short text for the time elapsed since eventDate in milliseconds. Days and hours
     * appear only when positive, while minutes always appear for past dates, so 1 day 0 hours 5
     * minutes gives "1d 5m " with a trailing space.
     */
    public static String eventTimeElapsed(long eventDate) {
        //milliseconds
        if (eventDate <= 0)
            return "-";
        // The remainder chain peels off days, then hours, then minutes, and each step keeps only
        // what is left of the previous unit.
        long different = new Date().getTime() - eventDate;
        long elapsedDays = different / DateUtils.DAY_IN_MILLIS;
        different = different % DateUtils.DAY_IN_MILLIS;
        long elapsedHours = different / DateUtils.HOUR_IN_MILLIS;
        different = different % DateUtils.HOUR_IN_MILLIS;
        long elapsedMinutes = different / DateUtils.MINUTE_IN_MILLIS;
        different = different % DateUtils.MINUTE_IN_MILLIS;
        long elapsedSeconds = different / DateUtils.SECOND_IN_MILLIS;
        String eventTimeElapsed = "";
        if (elapsedDays > 0) {
            eventTimeElapsed += elapsedDays + "d ";
        }
        if (elapsedHours > 0) {
            eventTimeElapsed += elapsedHours + "h ";
        }
        // For a future date the difference is negative. Within one minute ahead this still prints
        // "0m ", and further ahead every part is negative and the result is empty.
        if (elapsedMinutes >= 0) {
            eventTimeElapsed += elapsedMinutes + "m ";
        }
        return eventTimeElapsed;

    }

    /**
     * Returns midnight at the start of the same day in the device's default time zone.
     */
    public static Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Always returns all four keys: name, phone, email and address. Any value never saved comes
     * back as an empty string.
     */
    public static HashMap<String, Object> getBusinessInfo() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("name", Prefs.getString(Helper.BUSINESS_NAME_PREFS_KEY, ""));
        info.put("phone", Prefs.getString(Helper.BUSINESS_PHONE_PREFS_KEY, ""));
        info.put("email", Prefs.getString(Helper.BUSINESS_EMAIL_PREFS_KEY, ""));
        info.put("address", Prefs.getString(Helper.BUSINESS_ADDRESS_PREFS_KEY, ""));
        return info;
    }

    public static String[] getTaskTypes(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.general),
                mContext.getResources().getString(R.string.dashboard_title_vaccination)
        };
    }

    /**
     * Multiplies by 0.453592, treating the input as decimal pounds, so 10 gives 4.53592. A round
     * trip through getWeightLb loses about 2 parts per million: 10 kg becomes 22.0462 lb, which
     * comes back as about 9.99998 kg.
     */
    public static double lbOzToKg(double lboz) {
        return lboz * 0.453592;
    }

    /**
     * Multiplies kilograms by 2.20462; for example, 3 kg gives 6.61386 lb.
     */
    public static double getWeightLb(double kg) {
        return kg * 2.20462;
    }

    /**
     * Ten status labels, the same count as the flags in feedingStatus.
     */
    public static String[] getStatusArray(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.active),
                mContext.getResources().getString(R.string.sold),
                mContext.getResources().getString(R.string.culled),
                mContext.getResources().getString(R.string.died),
                mContext.getResources().getString(R.string.retired),
                mContext.getResources().getString(R.string.immature),
                mContext.getResources().getString(R.string.pedigree),
                mContext.getResources().getString(R.string.forsale),
                mContext.getResources().getString(R.string.growouts),
                mContext.getResources().getString(R.string.kits),
        };
    }

    /**
     * Seven entries. Positions 3 to 5 are fixed English text rather than resources, so they do not
     * change with the locale.
     */
    public static String[] getAgeFilterArray(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.month_old),
                mContext.getResources().getString(R.string.twomonth_old),
                mContext.getResources().getString(R.string.threemonth_old),
                "4 months old",
                "5 months old",
                "6 months old",
                mContext.getResources().getString(R.string.older),
        };
    }

    /**
     * The only button is a negative one with no listener, which just closes the dialog.
     */
    public static void showAlertDialog(Context mContext, String title, String message) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Same layout as showAlertDialog, plus a positive button that opens the premium screen.
     */
    public static void showPremiumAlertDialog(Context mContext, String title, String message) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Free", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Uses the caller's context to start the activity. A context that is not
                        // an Activity needs the new-task flag to start one, and this call does not
                        // add it.
                        mContext.startActivity(new Intent(mContext, PremiumActivity.class));

                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Fixed choices of one to five tiles per row.
     */
    public static String[] getDashboardTilePerRow(Context mContext) {
        return new String[]{"1", "2", "3", "4", "5"};
    }

    /**
     * With withAll the list gains exp_fil_0 at the front, shifting every other entry by one.
     * Position i without it matches position i + 1 with it, so exp_fil_3 is at 2 in one list and
     * at 3 in the other.
     */
    public static String[] getExpenseProfitCategory(Context mContext, boolean withAll) {
        if (withAll) {
            return new String[]{
                    mContext.getResources().getString(R.string.exp_fil_0),
                    mContext.getResources().getString(R.string.exp_fil_1),
                    mContext.getResources().getString(R.string.exp_fil_2),
                    mContext.getResources().getString(R.string.exp_fil_3),
                    mContext.getResources().getString(R.string.exp_fil_4),
                    mContext.getResources().getString(R.string.exp_fil_5),
                    mContext.getResources().getString(R.string.exp_fil_6),
                    mContext.getResources().getString(R.string.exp_fil_7),
                    mContext.getResources().getString(R.string.exp_fil_8),
                    mContext.getResources().getString(R.string.exp_fil_9),
                    mContext.getResources().getString(R.string.exp_fil_10),
            };
        } else {
            return new String[]{
                    mContext.getResources().getString(R.string.exp_fil_1),
                    mContext.getResources().getString(R.string.exp_fil_2),
                    mContext.getResources().getString(R.string.exp_fil_3),
                    mContext.getResources().getString(R.string.exp_fil_4),
                    mContext.getResources().getString(R.string.exp_fil_5),
                    mContext.getResources().getString(R.string.exp_fil_6),
                    mContext.getResources().getString(R.string.exp_fil_7),
                    mContext.getResources().getString(R.string.exp_fil_8),
                    mContext.getResources().getString(R.string.exp_fil_9),
                    mContext.getResources().getString(R.string.exp_fil_10),
            };
        }
    }

    public static String[] getExpenseProfit(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.cost),
                mContext.getResources().getString(R.string.profit),
        };
    }

    public static String[] getSlaughterReasonArray(Context mContext) {
        return new String[]{
                mContext.getResources().getString(R.string.personal),
                mContext.getResources().getString(R.string.retail),
                mContext.getResources().getString(R.string.wholesale),
                mContext.getResources().getString(R.string.other),
        };
    }

    /**
     * Prints the number as given with two decimals in the default locale and only appends the
     * unit. Conversion happens in getWeightPlain, so 2.5 in lb mode shows as "2.50 lb".
     */
    public static String getWeightFormatted(double weight) {
        if (getWeightUnit() == WeightUnit.kg) {
            return String.format("%.2f", weight) + " kg";
        } else {
            return String.format("%.2f", weight) + " lb";
        }
    }

    /**
     * An unset preference or the exact text kg gives kg. Any other stored text gives lb.
     */
    public static WeightUnit getWeightUnit() {
        String unit = Prefs.getString("weight_unit", null);
        if (unit != null && !unit.equals("kg")) {
            return WeightUnit.lb;
        } else {
            return WeightUnit.kg;
        }
    }

    /**
     * A dob of 0 returns null. Other values are milliseconds since the epoch, and the text form
     * depends on isAgeFormatWeeks.
     */
    public static String getAgeFormatted(long dob) {
        if (dob == 0) {
            return null;
        }
        // Weeks mode counts whole days, truncated, then splits them into weeks and leftover days.
        // For example, 17 days gives "2w 3d", 14 days gives "2w " and less than one day gives an
        // empty string.
        if (isAgeFormatWeeks()) {
            String ageFormatted = "";
            Date now = new Date();

            long diff = now.getTime() - new Date(dob).getTime();
            long age = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            long weeks = age / 7L;
            if (weeks != 0) {
                ageFormatted = weeks + "w ";
            }
            long days = age % 7;

            if (days > 0) {
                ageFormatted += days + "d";
            }
            return ageFormatted;
        }
        // Calendar mode subtracts day, month and year in turn, borrowing from the next larger unit
        // when a part would go negative.
        int yearBorrow = 0;
        int ageInYears;
        int ageInMonths;
        int ageInDays;

        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        cal.setTime(new Date(dob));
        int curMonth;
        int curDay;
        // When the birth day of month is past today's, a month is borrowed and the birth month's
        // length is added to the days. Example: birth day 20, today day 5 and a 31-day birth month
        // give 5 + 31 - 20 = 16 days.
        if (cal.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
            curMonth = 1;
            curDay = cal.getActualMaximum(Calendar.DATE);
        } else {
            curMonth = 0;
            curDay = 0;
        }
        if (curDay != 0) {
            ageInDays = now.get(Calendar.DAY_OF_MONTH) + curDay - cal.get(Calendar.DAY_OF_MONTH);
        } else {
            ageInDays = now.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
        }
        // The borrowed month is added to the birth month before comparing. Continuing the example
        // with birth month index 2 and current month index 0, 3 > 0, so months = 0 + 12 - 3 = 9
        // and one year is borrowed.
        if (cal.get(Calendar.MONTH) + curMonth > now.get(Calendar.MONTH)) {
            ageInMonths = now.get(Calendar.MONTH) + 12 - (cal.get(Calendar.MONTH) + curMonth);
            yearBorrow = 1;
        } else {
            ageInMonths = now.get(Calendar.MONTH) - (cal.get(Calendar.MONTH) + curMonth);
        }
        // Continuing the example, a calendar year difference of 2 minus the borrowed year gives 1,
        // so the result reads "1y 9m 16d ".
        ageInYears = now.get(Calendar.YEAR) - (cal.get(Calendar.YEAR) + yearBorrow);

        // Zero parts are left out, so a birth earlier today gives an empty string rather than
        // null. Every part ends with a space.
        String age_formatted = "";
        if (ageInYears > 0) {
            age_formatted += ageInYears + "y ";
        }
        if (ageInMonths > 0) {
            age_formatted += ageInMonths + "m ";
        }
        if (ageInDays > 0) {
            age_formatted += ageInDays + "d ";
        }
        return age_formatted;


    }

    /**
     * An unset preference counts as weeks; any stored value other than weeks selects calendar
     * mode.
     */
    public static boolean isAgeFormatWeeks() {
        return Prefs.getString(Helper.AGE_FORMAT, "weeks").equals("weeks");
    }

    /**
     * This and the other path builders put the current user's uid under users/ and expect a
     * signed-in user. Only the litter kits path takes an id, placing it after /litterkits/ and
     * ending with a slash.
     */
    public static String getLitterKitsPath(String litterId) {
        return "users/" + FirebaseAuth.getInstance().getUid() + "/litterkits/" + litterId + "/";
    }

    public static String getCagesPath() {
        return "users/" + FirebaseAuth.getInstance().getUid() + "/cages/";
    }

    public static String getCagesUpdatePath() {
        return "users/" + FirebaseAuth.getInstance().getUid() + Helper.LAST_UPDATED_CAGES;
    }

    public static String getTasksPath() {
        return "users/" + FirebaseAuth.getInstance().getUid() + "/tasks/";
    }

    /**
     * Maps the purchases library's active subscription ids onto stored limits, a package index,
     * the chosen id and its period. With no active ids it falls back to the free limits.
     */
    public static void updatePaymentInformation(CustomerInfo customerInfo) {
        // The full set is stored as text before any filtering, so getActiveSubsFullList shows
        // every active id, including unknown ones.
        Prefs.putString(Helper.ACTIVE_SUBSCRIPTION_NAME, customerInfo.getActiveSubscriptions().toString());

        if (customerInfo.getActiveSubscriptions().size() > 0) {
            Set<String> activeSubs = customerInfo.getActiveSubscriptions();
            // Ids run in ascending rank from getSortedSubs, and each match overwrites the earlier
            // values, so the highest-ranked active id wins. Example: the 100 monthly id at rank 2
            // and the inf yearly id at rank 15 leave limits of 5000 and package 5.
            for (String sub : getSortedSubs(activeSubs)) {
                // Matching uses substrings. The promo 50 id matches through 50_rabbits_ent, and
                // the 100 promo id does not, because it contains 00_rabbits_ent without the
                // leading 5.
                if (sub.contains("rabbitry_monthly") || sub.contains("rabbitry_50_50_yearly") || sub.contains("50_rabbits_ent")) {
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, 50);
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, 50);
                    Prefs.putInt(Helper.PREMIUM_SELECTED_PACKAGE, 0);
                } else if (sub.contains("rabbitry_100_100_monthly") || sub.contains("rabbitry_100_100_yearly") || sub.contains("100_rabbits_ent")) {
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, 100);
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, 100);
                    Prefs.putInt(Helper.PREMIUM_SELECTED_PACKAGE, 1);
                } else if (sub.contains("rabbitry_200_200_monthly") || sub.contains("rabbitry_200_200_yearly") || sub.contains("200_rabbits_ent")) {
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, 200);
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, 200);
                    Prefs.putInt(Helper.PREMIUM_SELECTED_PACKAGE, 2);
                } else if (sub.contains("rabbitry_300_300_monthly") || sub.contains("rabbitry_300_300_yearly") || sub.contains("300_rabbits_ent")) {
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, 300);
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, 300);
                    Prefs.putInt(Helper.PREMIUM_SELECTED_PACKAGE, 3);
                } else if (sub.contains("rabbitry_400_400_monthly") || sub.contains("rabbitry_400_400_yearly") || sub.contains("400_rabbits_ent")) {
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, 400);
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, 400);
                    Prefs.putInt(Helper.PREMIUM_SELECTED_PACKAGE, 4);
                } else if (sub.contains("rabbitry_inf_inf_monthly") || sub.contains("rabbitry_inf_inf_yearly") || sub.contains("unlimited_rabbits_ent")) {
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, 5000);
                    Prefs.putInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, 5000);
                    Prefs.putInt(Helper.PREMIUM_SELECTED_PACKAGE, 5);
                }

                // Every active id is written, including ids that matched no tier. Unknown ids rank
                // -1 and run first, so a known id later in the loop replaces them.
                Prefs.putString(Helper.ACTIVE_SUBSCRIPTION, sub);
                // An id containing neither month nor year leaves the stored period unchanged.
                if (sub.contains("month")) {
                    Prefs.putString(Helper.ACTIVE_SUBSCRIPTION_PERIOD, Helper.ACTIVE_SUBSCRIPTION_TYPE_MONTHLY);
                } else if (sub.contains("year")) {
                    Prefs.putString(Helper.ACTIVE_SUBSCRIPTION_PERIOD, Helper.ACTIVE_SUBSCRIPTION_TYPE_YEARLY);
                }
            }

        } else {
            // Package index and period are left as they were. Clearing the subscription makes
            // isPremium false and getSubscription return null.
            Prefs.putInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, Helper.MAXIMUM_ALLOWS_RABBITS_FREE);
            Prefs.putInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, Helper.MAXIMUM_ALLOWS_LOGS_FREE);
            Prefs.putString(Helper.ACTIVE_SUBSCRIPTION, null);
        }
    }

    /**
     * Returns the stored limit, or 10 if updatePaymentInformation has never run.
     */
    public static int getMaxRabbitsAllowed() {
        return Prefs.getInt(Helper.MAXIMUM_ALLOWS_RABBITS_KEY, Helper.MAXIMUM_ALLOWS_RABBITS_FREE);
    }

    /**
     * Returns null when no subscription is stored.
     */
    public static String getSubscription() {
        return Prefs.getString(Helper.ACTIVE_SUBSCRIPTION, null);
    }

    /**
     * Returns the stored limit, or 2 if nothing has been saved yet.
     */
    public static int getMaxLogsAllowed() {
        return Prefs.getInt(Helper.MAXIMUM_ALLOWS_LOGS_KEY, Helper.MAXIMUM_ALLOWS_LOGS_FREE);
    }

    /**
     * Same midnight truncation as the Date version, in the device time zone, but works in epoch
     * milliseconds.
     */
    public static long removeTime(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * Creates an indeterminate spinner with a white colour filter in MULTIPLY mode. The half scale
     * shrinks only how it is drawn; its measured layout size stays the same.
     */
    public static ProgressBar getProgressView(Context context) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        progressBar.setScaleX(0.5f);
        progressBar.setScaleY(0.5f);
        return progressBar;
    }

    public static String getBreederVaccinationPath() {
        return "users/" + FirebaseAuth.getInstance().getUid() + "/vaccination/";
    }

    public static String getVaccinationsUpdatePath() {
        return "users/" + FirebaseAuth.getInstance().getUid() + "/updated/vaccinations/";
    }

    public static String getLogsUpdatePath() {
        return "users/" + FirebaseAuth.getInstance().getUid() + "/updated/logs/";
    }

    /**
     * Returns "--" when nothing has been stored, and "[]" after an update with no active
     * subscriptions.
     */
    public static String getActiveSubsFullList() {
        return Prefs.getString(ACTIVE_SUBSCRIPTION_NAME, "--");
    }

    /**
     * Sorts entries by ascending value. Collections.sort is stable, so equal values keep the order
     * of the source map's entry set, and a null value would throw during comparison.
     */
    public static HashMap<String, Integer> sortByValue(HashMap<String, Integer> map) {
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> o1,
                               Map.Entry<String, Integer> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });
        // The result is a LinkedHashMap behind the HashMap type, so its iteration order is the
        // sorted order.
        HashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Ranks each active id by its position in the list below and returns the ids in ascending
     * rank. Monthly tiers rank before yearly tiers, and the unlimited ids rank last.
     */
    public static Set<String> getSortedSubs(Set<String> activeSubs) {
        List<String> arr = Arrays.asList(
                "rabbitry_monthly",
                "rc_promo_50_rabbits_ent_monthly",
                "rabbitry_100_100_monthly",
                "rc_promo_100_rabbits_ent_monthly",
                "rabbitry_200_200_monthly",
                "rc_promo_200_rabbits_ent_monthly",
                "rabbitry_300_300_monthly",
                "rabbitry_400_400_monthly",
                "rabbitry_50_50_yearly",
                "rabbitry_100_100_yearly",
                "rabbitry_200_200_yearly",
                "rabbitry_300_300_yearly",
                "rabbitry_400_400_yearly",
                "rc_promo_400_rabbits_ent_monthly",
                "rabbitry_inf_inf_monthly",
                "rabbitry_inf_inf_yearly",
                "rc_promo_unlimited_rabbits_ent_monthly",
                "rc_promo_unlimited_rabbits_ent_yearly"
        );
        HashMap<String, Integer> map = new HashMap<>();
        for (String s : activeSubs) {
            // An id not in the list gets -1 from indexOf, so unknown ids come first in the result.
            map.put(s, arr.indexOf(s));
        }
        // The key set comes from the LinkedHashMap, so iterating it follows the rank order.
        return Helper.sortByValue(map).keySet();
    }

    /**
     * Thirteen labels in a new, modifiable list on each call.
     */
    public static List<String> getMethods(Context context) {
        List<String> methods = new ArrayList<>();
        methods.add(context.getString(R.string.method_0));
        methods.add(context.getString(R.string.method_1));
        methods.add(context.getString(R.string.method_2));
        methods.add(context.getString(R.string.method_3));
        methods.add(context.getString(R.string.method_4));
        methods.add(context.getString(R.string.method_5));
        methods.add(context.getString(R.string.method_6));
        methods.add(context.getString(R.string.method_7));
        methods.add(context.getString(R.string.method_8));
        methods.add(context.getString(R.string.method_9));
        methods.add(context.getString(R.string.method_10));
        methods.add(context.getString(R.string.method_11));
        methods.add(context.getString(R.string.method_12));
        return methods;
    }

    /**
     * Six entries, matching the six package indexes 0 to 5 that updatePaymentInformation can
     * store.
     */
    public static String[] getSubscriptionArray(Context context) {
        return new String[]{
                context.getResources().getString(R.string.rabbitry_50),
                context.getResources().getString(R.string.rabbitry_100),
                context.getResources().getString(R.string.rabbitry_200),
                context.getResources().getString(R.string.rabbitry_300),
                context.getResources().getString(R.string.rabbitry_400),
                context.getResources().getString(R.string.rabbitry_unlimited),
        };
    }

    /**
     * Returns monthly, yearly or null, as last written by updatePaymentInformation.
     */
    public static String getSubscriptionPeriod() {
        return Prefs.getString(ACTIVE_SUBSCRIPTION_PERIOD, null);
    }

    /**
     * The argument is milliseconds. Hours are not capped at 24 and seconds are dropped, so
     * 5,400,000 gives "01h:30m" and 90,000,000 gives "25h:00m".
     */
    public static String convertSecondsToHMmSs(long millis) {
        return String.format("%02dh:%02dm",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
        );
    }

    /**
     * Returns the stored package index, or 0 when none has been saved.
     */
    public static int getSubscriptionIndex() {
        return Prefs.getInt(Helper.PREMIUM_SELECTED_PACKAGE, 0);
    }

    /**
     * getWeightUnit returns kg when the weight_unit preference is unset or exactly kg, and lb for
     * any other stored text.
     */
    public enum WeightUnit {
        kg,
        lb
    }

}
