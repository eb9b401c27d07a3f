// Stand-in for AppMetrica analytics, a service that can't be had here: it keeps the configuration
// it is given and sends nothing.
package io.appmetrica.analytics;

import android.content.Context;

public final class AppMetrica {
    private static AppMetricaConfig activeConfig;

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        activeConfig = config;
    }
}
