/*
 * Shows the subscription plans and sells them through the RevenueCat Purchases library. onResume
 * fetches the current offering's packages. updateUI then picks the tier to show: the 50/50 tier
 * for non-subscribers, otherwise the user's current tier. chooseSubtype fills in the limits,
 * localized prices, button labels and yearly discount from the matching packages. purchase looks
 * up the package for the pressed button's selected SKU and either buys it fresh or replaces the
 * old product. restore re-fetches entitlements. After a purchase or restore, the customer info is
 * passed to Helper.updatePaymentInformation and updateUI redraws. The selected SKU and price
 * fields carry state from chooseSubtype to updatePercentOff and purchase.
 */
package fi.fenvivio.rabbitry;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.chip.Chip;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.GoogleProrationMode;
import com.revenuecat.purchases.models.StoreTransaction;

import fi.fenvivio.rabbitry.UserChat.UserChatActivity;

import java.util.List;

public class PremiumActivity extends AppCompatActivity {

    BillingClient mBillingClient;
    AppCompatButton purchase_hobbyist_monthly_btn;
    AppCompatButton purchase_hobbyist_yearly_btn;
    AppCompatButton restore_btn;
    TextView bucks;
    TextView litter;
    TextView price_monthly_lbl;
    TextView price_yearly_lbl;
    Chip hobbyist_sale_percent;
    TextView rabbitryActive;
    MaterialSpinner subscriptions;

    private DatabaseReference mDatabase;

    ImageView premium_checked;
    ImageView free_checked;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Product ids for the 50/50 tier; the other tiers' ids are literals in
     * chooseSubscriptionDetails. They must match a package SKU in the current offering, or
     * getPackages returns null for them.
     */
    private static final String RABBITRY_HOBBYIST_YEARLY_SUB = "rabbitry_50_50_yearly";
    private static final String RABBITRY_HOBBYIST_MONTHLY_SUB = "rabbitry_monthly";

    /**
     * Written by chooseSubtype and read by purchase, so a button buys the tier that was last
     * shown.
     */
    String selected_sku_monthly;
    String selected_sku_yearly;
    ProgressBar progressBar;
    /**
     * Prices in micros (millionths of the currency unit) from getAmountMicros. A value of 0 means
     * not yet known, and updatePercentOff then skips the calculation.
     */
    long priceHobbyistMonth = 0L;
    long priceHobbyistYearly = 0L;

    private String rabbitry_sub_type;
    /**
     * Stays null until getOfferings answers with a current offering; getPackages returns null
     * while it is null.
     */
    List<com.revenuecat.purchases.Package> availablePackages;
    /**
     * First item of subs_menu, set in onCreateOptionsMenu. It serves as the slot for a progress
     * action view during purchase and restore.
     */
    MenuItem showLoader;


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
    protected void onResume() {
        super.onResume();
        // Fetched on every resume. The UI is redrawn only when a current offering exists, so with
        // none the labels keep their earlier text.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.getCurrent() != null){
                    availablePackages = offerings.getCurrent().getAvailablePackages();
                    updateUI();
                }

            }

            @Override
            public void onError(@NonNull PurchasesError error) {

            }
        });

    }

    /**
     * With no subscription, it shows the 50/50 tier directly through chooseSubtype, so no
     * entitlements_selected event is logged and the spinner is not moved. Otherwise it selects the
     * spinner entry at the user's subscription index and shows that tier through
     * chooseSubscriptionDetails.
     */
    private void updateUI(){
        if(Helper.getSubscription() == null) {
            chooseSubtype("50", "50", RABBITRY_HOBBYIST_MONTHLY_SUB, RABBITRY_HOBBYIST_YEARLY_SUB);
            premium_checked.setVisibility(View.GONE);
            free_checked.setVisibility(View.VISIBLE);
        } else {
            Helper.Log("index" + Helper.getSubscriptionIndex());
            subscriptions.setSelectedIndex(Helper.getSubscriptionIndex());
            chooseSubscriptionDetails(Helper.getSubscriptionIndex());
            premium_checked.setVisibility(View.VISIBLE);
            free_checked.setVisibility(View.GONE);
        }
        rabbitryActive.setText(Helper.getActiveSubsFullList());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.subs_menu, menu);

        // Assumes the loader slot is the menu's first item.
        showLoader = menu.getItem(0);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_layout);
        // Sets up the Prefs library on the app's default shared preferences, named after the
        // package.
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        //plan limits
        bucks = (TextView) findViewById(R.id.bucks);
        litter = (TextView) findViewById(R.id.litters);


        //subscription details
        price_monthly_lbl = (TextView) findViewById(R.id.price_monthly);
        price_yearly_lbl = (TextView) findViewById(R.id.price_yearly);
        rabbitryActive = (TextView) findViewById(R.id.rabbitryActive);
        // Filled once here and refreshed by updateUI after offerings or purchases arrive.
        rabbitryActive.setText(Helper.getActiveSubsFullList());
        purchase_hobbyist_monthly_btn = (AppCompatButton) findViewById(R.id.purchase_monthly_btn);
        restore_btn = (AppCompatButton) findViewById(R.id.restore_btn);
        hobbyist_sale_percent = (Chip) findViewById(R.id.hobbyist_sale_percent);



        //firebase vars
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The spinner position is used directly as the tier number in chooseSubscriptionDetails,
        // so the order of these labels must match cases 0 to 5 there.
        final String[] subscriptions_type = Helper.getSubscriptionArray(this);      //get subscription values

        subscriptions = (MaterialSpinner)findViewById(R.id.subscriptions);
        purchase_hobbyist_yearly_btn = (AppCompatButton)findViewById(R.id.purchase_yearly_btn);
        free_checked = (ImageView)findViewById(R.id.free_checked);
        premium_checked = (ImageView)findViewById(R.id.premium_checked);

        TextView toc = (TextView) findViewById(R.id.toc);
        // LinkMovementMethod makes the links inside these texts clickable.
        toc.setMovementMethod(LinkMovementMethod.getInstance());

        TextView privacy = (TextView) findViewById(R.id.privacy);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("PRICING PLANS");
        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        subscriptions.setItems(subscriptions_type);
        subscriptions.setSelectedIndex(0);      //default selection is the 50 / 50 plan
        subscriptions.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                chooseSubscriptionDetails(position);
            }
        });
    }

    /**
     * Maps a spinner position to a tier's two limit labels and its monthly and yearly product ids,
     * logging the selection first. For example, position 2 shows 200 and 200 and selects
     * rabbitry_200_200_monthly and rabbitry_200_200_yearly. A position outside 0 to 5 is logged
     * but changes nothing.
     */
    private void chooseSubscriptionDetails(int position){
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        Helper.LogEvent(this, "entitlements_selected", bundle);
        switch (position) {
            case 0:
                chooseSubtype("50", "50", RABBITRY_HOBBYIST_MONTHLY_SUB, RABBITRY_HOBBYIST_YEARLY_SUB);
                break;

            case 1:
                chooseSubtype("100", "100", "rabbitry_100_100_monthly", "rabbitry_100_100_yearly");
                break;

            case 2:
                chooseSubtype("200", "200", "rabbitry_200_200_monthly", "rabbitry_200_200_yearly");
                break;

            case 3:
                chooseSubtype("300", "300", "rabbitry_300_300_monthly", "rabbitry_300_300_yearly");
                break;

            case 4:
                chooseSubtype("400", "400", "rabbitry_400_400_monthly", "rabbitry_400_400_yearly");
                break;

            case 5:
                chooseSubtype("400+", "400+", "rabbitry_inf_inf_monthly", "rabbitry_inf_inf_yearly");
                break;
        }
    }

    /**
     * Linear scan comparing each package's product SKU; the first match wins. It returns null when
     * the offerings have not loaded or no package matches.
     */
    public com.revenuecat.purchases.Package getPackages(String sku){
        if(availablePackages == null){
            return null;
        }

        for(com.revenuecat.purchases.Package pk : availablePackages){
            if(pk.getProduct().getSku().equals(sku)){
               return pk;
            }
        }
        return null;

    }

    /**
     * Sets the labels and selected SKUs first, then prices from the packages. A missing monthly
     * package only leaves its label unchanged. A missing yearly package raises the error dialog,
     * and the monthly micros are recorded only when the yearly package exists.
     */
    private void chooseSubtype(String bk, String lt, String sku_monthly, String sku_yearly){
        bucks.setText(bk);              //update text to relevant subscription
        litter.setText(lt);
        this.selected_sku_monthly = sku_monthly;
        this.selected_sku_yearly = sku_yearly;

        // For monthly subscription
        com.revenuecat.purchases.Package pkg_monthly = getPackages(selected_sku_monthly);
        if(pkg_monthly != null)
        {
            price_monthly_lbl.setText(pkg_monthly.getProduct().getPrice().getFormatted());
        }


        // For yearly subscription
        com.revenuecat.purchases.Package pkg_yearly = getPackages(selected_sku_yearly);
        if(pkg_yearly != null)
        {
            price_yearly_lbl.setText(pkg_yearly.getProduct().getPrice().getFormatted());
            priceHobbyistYearly = pkg_yearly.getProduct().getPrice().getAmountMicros();
            if(pkg_monthly != null) {
                priceHobbyistMonth = pkg_monthly.getProduct().getPrice().getAmountMicros();
            }
        } else {
            // Also reached when a spinner selection happens before the offerings arrive, because
            // getPackages returns null then.
            Helper.showAlertDialog(this, "Error", "Seems like there is some issue with payment on your mobile, please email or send a message to support for help");
        }


        // For subscribers, both buttons read UPGRADE. When the tier being shown is their current
        // one, only the other billing period's button stays visible, so a monthly subscriber
        // viewing their own tier sees only the yearly button.
        if(Helper.getSubscription() != null) {
            //existing subscribers are offered an upgrade
            purchase_hobbyist_monthly_btn.setText("UPGRADE");
            purchase_hobbyist_yearly_btn.setText("UPGRADE");

            if (Helper.getSubscriptionIndex() == subscriptions.getSelectedIndex()) {
                // A null period, or one that is neither monthly nor yearly, leaves both buttons'
                // visibility unchanged.
                if (Helper.getSubscriptionPeriod() != null) {
                    if(Helper.getSubscriptionPeriod().equals("monthly")){
                        purchase_hobbyist_monthly_btn.setVisibility(View.GONE);
                        purchase_hobbyist_yearly_btn.setVisibility(View.VISIBLE);
                    }else if(Helper.getSubscriptionPeriod().equals("yearly")){
                        purchase_hobbyist_monthly_btn.setVisibility(View.VISIBLE);
                        purchase_hobbyist_yearly_btn.setVisibility(View.GONE);
                    }
                }
            } else {
                purchase_hobbyist_monthly_btn.setVisibility(View.VISIBLE);
                purchase_hobbyist_yearly_btn.setVisibility(View.VISIBLE);

            }
        } else {
            // Non-subscribers get BUY labels; visibility is not touched in this branch.
            purchase_hobbyist_monthly_btn.setText("BUY");
            purchase_hobbyist_yearly_btn.setText("BUY");
        }

        updatePercentOff();
    }

    /**
     * Computes the yearly saving against twelve monthly payments, rounded up. For example, monthly
     * 2,990,000 × 12 = 35,880,000 and yearly 29,990,000 give 5,890,000 / 35,880,000 = 16.4%, shown
     * as "17% off". If either price is 0, the chip keeps its old text.
     */
    private void updatePercentOff() {
        if (priceHobbyistMonth > 0 && priceHobbyistYearly > 0) {
            // These locals shadow the fields and are doubles, so the division is done in floating
            // point.
            double priceHobbyistMonth = this.priceHobbyistMonth * 12;
            double priceHobbyistYearly = this.priceHobbyistYearly;
            int percent = (int) Math.ceil(((priceHobbyistMonth - priceHobbyistYearly) / (priceHobbyistMonth)) * 100);
            hobbyist_sale_percent.setText(percent + "% off");
        }
    }

    /**
     * Click handler for both buy buttons; the view id picks the monthly or the yearly SKU. With no
     * matching package, no purchase is started.
     */
    public void purchase(View view){
        showLoader.setActionView(Helper.getProgressView(this));
        com.revenuecat.purchases.Package pkg =null;
        if (view.getId() == R.id.purchase_monthly_btn) {
            pkg = getPackages(this.selected_sku_monthly);
        } else if(view.getId() == R.id.purchase_yearly_btn) {
            pkg = getPackages(this.selected_sku_yearly);
        }
        if(pkg != null) {

            // A non-subscriber buys with purchasePackage. A subscriber goes through purchase with
            // oldProductId, so Google Play replaces the old product immediately and without
            // proration. The old id is the part of Helper.getSubscription() before the first
            // colon, or the whole string if it has none.
            if(Helper.getSubscription()==null) {
                Purchases.getSharedInstance().purchasePackage(this, pkg, new PurchaseCallback() {
                    @Override
                    public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
                        // completion code
                        Helper.updatePaymentInformation(customerInfo);
                        // Runs after Helper receives the new customer info, so the redraw reflects
                        // whatever subscription Helper now reports.
                        updateUI();
                        Helper.showAlertDialog(PremiumActivity.this, "Subscription Successful", "You have successfully subscribed to Rabbitry Premium! ");
                        showLoader.setActionView(null);

                        Bundle bundle = new Bundle();
                        // The "New" key sets first purchases apart from the "Upgraded" events
                        // logged below.
                        bundle.putInt("New", 1);
                        Helper.LogEvent(PremiumActivity.this, "purchase", bundle);
                    }

                    @Override
                    public void onError(@NonNull PurchasesError purchasesError, boolean userCancelled) {
                        // error handling here
                        showError(purchasesError.getMessage());
                        // userCancelled is not checked, so a cancellation also shows the library's
                        // message as a toast.
                        showLoader.setActionView(null);

                    }
                });
            } else {
                // Upgrade / Downgrade
                Purchases.getSharedInstance().purchase(
                        new PurchaseParams.Builder(this, pkg)
                                .oldProductId(Helper.getSubscription().split(":")[0])
                                .googleProrationMode(GoogleProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                                .build(),
                        new PurchaseCallback() {
                            @Override
                            public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
                                // completion code
                                Helper.updatePaymentInformation(customerInfo);
                                updateUI();
                                Helper.showAlertDialog(PremiumActivity.this, "Subscription Successful", "You have successfully subscribed to Rabbitry Premium! ");
                                showLoader.setActionView(null);
                                Bundle bundle = new Bundle();
                                bundle.putInt("Upgraded", 1);
                                Helper.LogEvent(PremiumActivity.this, "purchase", bundle);
                            }

                            @Override
                            public void onError(@NonNull PurchasesError purchasesError, boolean userCancelled) {
                                //error handling here
                                showError(purchasesError.getMessage());
                                showLoader.setActionView(null);


                            }
                        }
                );

            }
        }
    }


    private void showError(String msg) {
        Toast.makeText(this, msg,  Toast.LENGTH_LONG).show();
    }


    /**
     * Restores through the library's restorePurchases. With no active entitlements the user is
     * told there is nothing to restore, but the customer info is still passed to Helper and the UI
     * redrawn either way.
     */
    public void restore(View view){
        showLoader.setActionView(Helper.getProgressView(this));

        showLoader.setActionView(Helper.getProgressView(this));
        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                showLoader.setActionView(null);
                if(customerInfo.getEntitlements().getActive().isEmpty()){
                    Helper.showAlertDialog(PremiumActivity.this, "Restore unsuccessful", "Nothing to restore ;) ");
                }else{
                    Helper.showAlertDialog(PremiumActivity.this, "Restore successful", "You have successfully restored Rabbitry Premium! ");
                    Helper.LogEvent(PremiumActivity.this, "subscription_restored", null);
                }
                Helper.updatePaymentInformation(customerInfo);
                updateUI();
                showLoader.setActionView(null);
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                Helper.Toast(PremiumActivity.this, error.getMessage());
                showLoader.setActionView(null);

            }
        });
    }

    public void close(View view){
        this.finish();
    }

    /**
     * Menu action that logs its own analytics event before opening the user chat.
     */
    public void openChat(MenuItem mi){
        mFirebaseAnalytics.logEvent("activity_premium_userchat_clicked", null);
        Intent i = new Intent(this, UserChatActivity.class);
        startActivity(i);
    }


    /**
     * Opens the same chat screen as openChat under a different event name, so analytics can tell
     * the two entry points apart.
     */
    public void payAsYouGo(View view){
        mFirebaseAnalytics.logEvent("activity_payasyougo_support_clicked", null);
        Intent i = new Intent(this, UserChatActivity.class);
        startActivity(i);
    }

}
