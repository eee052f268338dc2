/*
 * Shows full-screen ads from one of two networks, Audience Network or AppLovin MAX, chosen once in
 * the constructor from the stored pic number. Callers construct it, then call setAdListener once
 * to attach the network's listener and start the first load. They may register a close callback
 * with setAdCloseListener and call display whenever an ad may appear. display shows a loaded ad or
 * else only starts a load, and each dismissed ad starts the next load before the close callback
 * runs. destroy releases both ad objects, after which display and setAdListener do nothing.
 */
package com.nordedex.cloud.tv.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class InterstitialAdUtils {
    private String CLASSNAME = this.getClass().getSimpleName();
    private InterstitialAd interstitialAd;
    private MaxInterstitialAd interstitialAdMax;
    private InterstitialInAdListener interstitialInAdListener;
    /**
     * Fixed in the constructor; both ad objects are built either way, but only the chosen one is
     * loaded or shown.
     */
    private boolean mIsShowFbAD = true;
    /**
     * DISPLAY_AD_THR also sets the rate dialog interval in NordeDexApiUtils, so changing it moves
     * both.
     */
    public static int DISPLAY_AD_THR = 6;
    public static String AD_INFO = "ad_info";
    public static String TOUCH_VIDEO_COUNT = "touch_video_count"; //for touch video count
    /**
     * Pic numbers up to this value keep Audience Network; anything above switches to MAX.
     */
    public static int CHANGE_AD_MODE_TO_APPLOVIN = 16;
    public static int TOUCH_AD_COUNT_DEFAULT_VALUE = 1;

    /**
     * Make sure no complicated command in here
     */
    public InterstitialAdUtils(Context context, Activity activity) {
        interstitialAd = new InterstitialAd(context, "YOUR_FB_PLACEMENT_ID");
        interstitialAdMax = new MaxInterstitialAd("YOUR_MAX_AD_UNIT_ID", activity);
        // Example: with no stored value getPicNum returns 100, and 100 <= 16 is false, so MAX is
        // used; a stored 16 keeps Audience Network.
        mIsShowFbAD = NordeDexApiUtils.getPicNum(context) <= CHANGE_AD_MODE_TO_APPLOVIN;
        Logs.d("AppDebug", "AppDebug", "interstitial mIsShowFbAD: " + mIsShowFbAD);
    }

    public void display() {
        if (mIsShowFbAD) {
            try {
                if(interstitialAd == null){
                    return;
                }
                // When no ad is ready yet, this call only starts a load, so nothing appears until
                // a later display call.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    interstitialAd.loadAd();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if(interstitialAdMax == null){
                    return;
                }
                if (interstitialAdMax.isReady()) {
                    Log.d("AppDebug", "applovin test");
                    interstitialAdMax.showAd();
                } else {
                    interstitialAdMax.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call once after the constructor, because besides attaching callbacks it starts the first
     * load. The Audience Network listener goes in through the load config, and the MAX one through
     * setListener.
     */
    public void setAdListener() {
        if(mIsShowFbAD) {
            InterstitialAdListener adListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    try {
                        // The next ad is requested before the close callback runs, so it can load
                        // while the caller carries on.
                        interstitialAd.loadAd();
                        if(interstitialInAdListener != null) {
                            interstitialInAdListener.onInterstitialAdClosed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            };
            // Load a new advertisement
            try {
                if (interstitialAd != null) {
                    interstitialAd.loadAd(
                            interstitialAd.buildLoadAdConfig()
                                    .withAdListener(adListener)
                                    .build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(interstitialAdMax == null) {
                return;
            }

            interstitialAdMax.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad)
                {
                    // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {}

                @Override
                public void onAdHidden(final MaxAd ad)
                {
                    try {
                        // Same order as the Audience Network path: reload first, then tell the
                        // caller the ad closed.
                        interstitialAdMax.loadAd();

                        if(interstitialInAdListener != null){
                            interstitialInAdListener.onInterstitialAdClosed();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(final MaxAd ad) {}

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {}

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {}
            });

            // Load the first ad
            interstitialAdMax.loadAd();
        }
    }

    /**
     * The callbacks read this field only when an ad closes, so it may be set before or after
     * setAdListener; null turns the notice off.
     */
    public void setAdCloseListener(InterstitialInAdListener inAdListener){
        interstitialInAdListener = inAdListener;
    }

    /**
     * Each field is set to null after release, so later display or setAdListener calls return
     * without touching the released objects.
     */
    public void destroy() {
        if(interstitialAdMax != null){
            interstitialAdMax.destroy();
            interstitialAdMax = null;
        }

        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Implemented by callers that need to resume once an interstitial is dismissed or hidden.
     */
    public interface InterstitialInAdListener {
        public void onInterstitialAdClosed();
    }
}
