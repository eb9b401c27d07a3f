// Stand-in for Yandex Mobile Ads' interstitial ad (the ad service is not rebuilt): showing it
// draws nothing and only logs that it was shown.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
    InterstitialAd() {
    }

    public void show(Activity activity) {
        Log.d("InterstitialAd", "show");
    }
}
