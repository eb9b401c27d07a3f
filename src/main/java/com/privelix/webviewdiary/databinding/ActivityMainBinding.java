/*
 * Inflates the activity_main layout and looks up its three required child views by ID, keeping
 * them in final fields next to the root. bind is the one place where views are checked: any
 * missing ID makes it throw at once, naming that ID, so callers never receive a half-filled
 * binding.
 */
package com.privelix.webviewdiary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privelix.webviewdiary.R;
import com.yandex.mobile.ads.banner.BannerAdView;

/**
 * A view binding implementation reference for the view identified by the
 * id <code>@layout/activity_main</code>.
 * Holds the views of activity_main: the banner and both WebViews.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final BannerAdView adView;
    public final WebView mainWebView;
    public final WebView webView;

    private ActivityMainBinding(ConstraintLayout rootView, BannerAdView adView, WebView mainWebView,
            WebView webView) {
        this.rootView = rootView;
        this.adView = adView;
        this.mainWebView = mainWebView;
        this.webView = webView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always inflated unattached, then added by hand when asked; attachToParent true therefore
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view ID, used in the error message if a view is missing.
        int id;
        // Each lookup sets id before searching, so breaking out of this labeled block leaves id
        // holding the ID that was not found; only full success returns from inside it.
        missingId: {
            id = R.id.adView;
            BannerAdView adView = ViewBindings.findChildViewById(rootView, id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.mainWebView;
            WebView mainWebView = ViewBindings.findChildViewById(rootView, id);
            if (mainWebView == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout, otherwise a
            // ClassCastException is thrown.
            return new ActivityMainBinding((ConstraintLayout) rootView, adView, mainWebView,
                    webView);
        }
        // The full resource name, in package:id/name form, makes the error message say which view
        // is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
