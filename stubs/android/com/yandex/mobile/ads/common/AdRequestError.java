// Stand-in for Yandex Mobile Ads' load error (the ad service is not rebuilt; it never fails).
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }
}
