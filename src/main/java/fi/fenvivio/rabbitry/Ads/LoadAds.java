/*
 * Static helpers that decide ad behaviour from Helper.getSubscription() and hold the free and
 * premium usage limits. A banner is added to a container the caller supplies, but only when there
 * is no subscription. The interstitial pair is meant to be used together: callers keep the result
 * of initInterstitialAd and later pass it to showInterstitialAd. Here the first returns null and
 * the second finishes the activity, so a caller's screen closes at the point where it would show
 * the ad.
 */
package fi.fenvivio.rabbitry.Ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import fi.fenvivio.rabbitry.Helper;

public class LoadAds {
    /**
     * These three limits are non-final statics, so any code can reassign them while the app runs.
     */
    public static int RABBIT_COUNT_ALLOWED_FREE = 10;
    public static int RABBIT_COUNT_ALLOWED_PREMIUM = 1000;
    public static int RABBIT_COUNT_DOWNLOAD_FREE = 1000;
    public static final int LOGS_COUNT_ALLOWED_FREE = 2;
    public static final String PURCHASE_TOKEN_CONFIG_KEY = "purchase_token";
    public static final String ORDER_ID_CONFIG_KEY = "order_id";
    private static final String ADS_COUNT_CONFIG_KEY = "ads_count";
    private static final int MAX_ADS_SHOW_COUNT = 3;


    /**
     * A subscriber gets the container hidden and no ad. Otherwise an AdView is created, added and
     * loaded, and the container height is fixed to the smart-banner height. The container is made
     * visible only in onAdLoaded, so if loading fails it keeps whatever visibility the caller gave
     * it.
     */
    public static void loadSmartBannerAds(final LinearLayout adsHolder, Activity activity, Context context) {

        if (Helper.getSubscription() != null) {
            adsHolder.setVisibility(View.GONE);
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(context, initializationStatus -> {
        });

        final AdView adView = new AdView(context);

        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Add the new ad view to the ad container.
        adsHolder.addView(adView);

        // Start loading the ad in the background.
        adView.loadAd(new AdRequest.Builder().build());

        // Adjust layout params to the new ad height.
        ViewGroup.LayoutParams params = adsHolder.getLayoutParams();
        // The smart-banner height depends on screen size and density, so it is computed from the
        // context rather than taken from the layout.
        params.height = AdSize.SMART_BANNER.getHeightInPixels(context);
        adsHolder.setLayoutParams(params);
        adsHolder.requestLayout();

        // Once the ad is loaded, make the ad container visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adsHolder.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Always returns null; showInterstitialAd never reads the ad, so passing that null on is
     * harmless.
     */
    public static InterstitialAd initInterstitialAd(Context context, Activity activity, boolean isStart) {
        return null;
    }

    /**
     * Ignores the ad and the flag and finishes the activity, so callers must set their result
     * before calling it.
     */
    public static void showInterstitialAd(Activity activity, InterstitialAd mInterstitialAd, boolean isFinish) {
        activity.finish();
    }
}
