package com.privelix.webviewdiary.Ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privelix.webviewdiary.R;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

/**
 * Loads Yandex Mobile Ads banners and interstitials for one activity.
 */
public class Yandex {
    private InterstitialAd mInterstitialAd;
    public Activity activity;

    public Yandex(Activity activity) {
        this.activity = activity;
    }
    /**
     * The activity's layout must contain R.id.adView. The SDK is initialized on every call with an
     * empty callback, and the banner load does not wait for that callback.
     */
    public void Banner(BannerAdSize adSize){
        // Initialize the ads SDK and set up the banner view.
        MobileAds.initialize(activity, () -> {
        });
        BannerAdView adView = activity.findViewById(R.id.adView);
        adView.setAdSize(adSize);

        // The size and unit ID are set before loadAd, which issues the request.
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        // Now that the banner is ready to be loaded, set up an ad listener.
        adView.setBannerAdEventListener(new BannerAdEventListener() {

            @Override
            public void onAdLoaded() {
                // Load results are only logged. A failed banner is not retried here.
                Log.d("ContentValues", "onAdLoaded: ");
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                Log.d("ContentValues", "onAdFailedToLoad: ");
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
            }

            @Override
            public void onLeftApplication() {
                // Called when user is about to leave application (e.g., to go to the browser),
                // as a result of clicking on the ad.
            }

            @Override
            public void onReturnedToApplication() {
                // Called when user returned to application after click.
            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {
                // Called when an impression is recorded for an ad.
                Log.d("ContentValues", "onImpression: ");
                System.out.println("impression");
            }
        });

// Load ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    public void Interstitial() {
        // Each call builds a new loader. The ad is shown as soon as it loads, and a failed load
        // does nothing.
        final InterstitialAdLoader adLoader = new InterstitialAdLoader(activity);

        adLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                // The ad was loaded successfully. Now you can show loaded ad
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError adRequestError) {
            }
        });

        final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder("YOUR_INTERSTITIAL_AD_UNIT_ID")
                .build();

        // Pass the request configuration to the loadAd() method.
        adLoader.loadAd(adRequestConfiguration);
    }


}
