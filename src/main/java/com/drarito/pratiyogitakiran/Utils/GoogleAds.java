/*
 * Both methods use a plain AdRequest with no targeting. getInterstitialAd creates an
 * InterstitialAd for the fixed unit id and calls show from onAdLoaded, so the ad appears as soon
 * as loading completes. The listener handles only the loaded event, so a failed load shows
 * nothing.
 */
package com.drarito.pratiyogitakiran.Utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Builds the banner request and shows a full-screen ad once one has loaded.
 */
public class GoogleAds {
    public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static AdRequest getBannerAd() {
        return new AdRequest.Builder().build();
    }

    public static void getInterstitialAd(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        // The listener is attached before loadAd, so the loaded event cannot arrive unheard.
        interstitialAd.loadAd(getBannerAd());
    }
}
