// Stand-in for Yandex Mobile Ads' SDK entry point (the ad service is not rebuilt): initializing
// completes at once.
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
