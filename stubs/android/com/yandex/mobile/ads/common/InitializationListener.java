// Stand-in for Yandex Mobile Ads' initialization callback (the ad service is not rebuilt).
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
