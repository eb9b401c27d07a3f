/*
 * Runs a diary app inside two WebViews: mainWebView shows a local asset page and exposes jsi to
 * its scripts, while msWebView goes through the stored diary site's login pages. When msWebView
 * reaches a diary page with cookies, the cookies are parsed into getData and, if they yield a
 * token, fetching is started through jsi. Shared preferences link the steps: the host and diary
 * domains build the URLs, firstrun and index decide what onResume's client runs in the asset page.
 * A banner ad is requested once the ad view has been laid out.
 */
package com.privelix.webviewdiary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.privelix.webviewdiary.Ads.Yandex;
import com.privelix.webviewdiary.databinding.ActivityMainBinding;
import com.yandex.mobile.ads.banner.BannerAdSize;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.io.IOException;
import java.text.ParseException;

public class MainActivity extends AppCompatActivity {
    public WebView msWebView, mainWebView;
    /**
     * redirect is the query marker that sends msWebView on to the login endpoint; swiper is the
     * bundled page shown in mainWebView.
     */
    final String redirect = "?backUrl=", swiper = "file:///android_asset/www/mySwiper.html";
    /**
     * Static and starting at zero, so the first back press after launch can never exit: 0 + 2000
     * is always below the current time.
     */
    private static long back_pressed;
    SharedPreferences prefs;
    GetData getData = new GetData();
    /**
     * Field initializers run before onCreate, so jsi and yandex receive the activity before its
     * views exist.
     */
    JavaScriptInterface jsi = new JavaScriptInterface(this, MainActivity.this);
    Yandex yandex = new Yandex(this);

    private ActivityMainBinding mBinding;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @JavascriptInterface
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        AppMetrica.activate(this, AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build());
        mBinding = ActivityMainBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);
        // Waits for a layout pass so getAdSize can read the view's real width; removing the
        // listener first means Banner is requested only once.
        mBinding.adView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener before proceeding
                        mBinding.adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Load the banner once the ad view has been laid out
                        yandex.Banner(getAdSize());
                    }
                });

        prefs = this.getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);

        jsi.setGetData(getData);
        // Empty string when no host has been saved yet.
        getData.host = prefs.getString("host", "");

        mainWebView = findViewById(R.id.mainWebView);
        WebSettings webSettings = mainWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        // Page scripts reach jsi as the global object "Android".
        mainWebView.addJavascriptInterface(jsi, "Android");
        mainWebView.setWebChromeClient(new WebChromeClient());
        mainWebView.setWebViewClient(new WebViewClient());
        mainWebView.loadUrl(swiper);
        msWebView = findViewById(R.id.webView);
        WebSettings ms_webSettings = msWebView.getSettings();
        ms_webSettings.setDefaultTextEncodingName("utf-8");
        ms_webSettings.setJavaScriptEnabled(true);
        ms_webSettings.setDomStorageEnabled(true);
        msWebView.setWebChromeClient(new WebChromeClient());
        msWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                System.out.println(error.getDescription());
            }

            public void onPageFinished(WebView view, String url) {
                System.out.println(url);
                // Login pages hand control to jsi.Start; any other finished page toggles
                // visibility through jsi and shows the loader element in the asset page.
                if (url.contains("esia.gosuslugi.ru") || url.contains("esia/login")) {
                    jsi.Start();
                }
                else{
                    jsi.onOffWebViewVisibility(true);
                    jsi.RunInMainWebView("loader.style.display = 'block';");
                }
                // The else-if means a URL carrying the redirect marker never goes through cookie
                // parsing on the same callback.
                if (url.contains(redirect)) {
                    view.loadUrl("https://" + prefs.getString("host", "") + "/v3/auth/esia/login");
                } else if (url.contains("https://" + prefs.getString("diary", "") + "/diary")) {
                    String cookies = CookieManager.getInstance().getCookie(url);
                        if (cookies != null){
                            try {
                                // Parse failures are rethrown unchecked and end the app from
                                // inside this callback.
                                getData.cookieParse(cookies);
                            } catch (IOException | ParseException e) {
                                throw new RuntimeException(e);
                            }
                            // With a token, data loading starts, firstrun is cleared for later
                            // resumes and this WebView is destroyed; without one, all cookies are
                            // cleared so the next login starts from nothing.
                            if(getData.getToken() != null){
                                getData.startGetData(jsi);
                                prefs.edit().putBoolean("firstrun", false).apply();
                                view.destroy();
                            }else CookieManager.getInstance().removeAllCookies(aBoolean -> System.out.println("done"));
                        }
                }
            }
        });

        // With no saved diary domain nothing is loaded, and msWebView stays empty.
        if (!prefs.getString("diary", "").isEmpty()) {
            msWebView.loadUrl("https://" + prefs.getString("diary", "") + "/diary/schedules/schedule");
        }
    }

    /**
     * Converts the ad view's width from pixels to dp for a sticky banner; for example, 1080 px at
     * density 2.75 gives 392.7, rounded to 393.
     */
    private BannerAdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        // Calculate the width and height
        float widthPixels = mBinding.adView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (widthPixels == 0) {
            // A zero width means layout has not run, so the full display width is used.
            widthPixels = outMetrics.widthPixels;
        }

        float density = outMetrics.density;
        int adWidth = Math.round(widthPixels / density);

        return BannerAdSize.stickySize(this, adWidth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the plain client from onCreate on every resume. firstrun defaults to true, so a
        // fresh install clears the page's localStorage and calls its Start(); later runs restore
        // the saved option index (default 0) in the first select element.
        mainWebView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(prefs.getBoolean("firstrun", true)){
                    view.loadUrl("javascript:(function() {localStorage.clear(); Start();})()");
                    System.out.println("it is first run");
                }else{
                    view.loadUrl("javascript:(function() {document.getElementsByTagName(\"select\")[0].selectedIndex = " + prefs.getInt("index", 0) + ";})()");
                    System.out.println("it is NOT first run");
                }
            }});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * True only when a single ping exits with code 0; it blocks the calling thread until the
     * process ends.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        String command = "ping -c 1 ya.ru";
        return Runtime.getRuntime().exec(command).waitFor() == 0;
    }
    // A second back press within two seconds exits the app
    @Override
    public void onBackPressed() {
        // While the login WebView is visible, back hides it through jsi instead of leaving.
        if (msWebView.getVisibility() == View.VISIBLE){
            jsi.onOffWebViewVisibility(true);
        }
        else{
            // Exits only if the previous press was under 2000 ms ago, e.g. presses at 10000 and
            // 11500 ms: 12000 > 11500, so the app closes.
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                jsi.RunInMainWebView("showToast('Нажмите еще раз, чтобы выйти!')");
            }
        }
        // Updated on every press, including the one that only toggles the WebView.
        back_pressed = System.currentTimeMillis();
    }
}
