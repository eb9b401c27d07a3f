// Stand-in for Yandex Mobile Ads' banner request (the ad service is not rebuilt).
package com.yandex.mobile.ads.common;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
