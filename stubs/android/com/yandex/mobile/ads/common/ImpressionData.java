// Stand-in for Yandex Mobile Ads' impression data (the ad service is not rebuilt).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
