/*
 * Signs in by scripting the remote login page in the second WebView instead of calling the API: it
 * writes the login and password into the first two elements of the page's first form and then
 * clicks the third. The activity field has no constructor or setter, so it must be assigned before
 * loginPassword runs, and the page must already be loaded.
 */
package com.privelix.webviewdiary;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.IOException;

public class LPWebAuth {
    public Activity activity;

    /**
     * Posted to the UI thread because the WebView may only be touched there. JSONObject.quote
     * turns both values into JS string literals, and the submit click fires 1500 ms after the
     * fields are filled.
     */
    public void loginPassword(String login, String password) throws IOException {
        System.out.println("test");
        this.activity.runOnUiThread(() -> {
            final WebView myWebView = activity.findViewById(R.id.webView);
            // fills the login form field by field, firing the events the page listens for
            myWebView.loadUrl("javascript:(function() { " +
                    "input = document.forms[0].elements[0];" +
                    "input.value = " + JSONObject.quote(login) + ";" +
                    "input.dispatchEvent(new KeyboardEvent('keydown', { bubbles: true }));" +
                    "input.dispatchEvent(new KeyboardEvent('keypress', { bubbles: true }));" +
                    "input.dispatchEvent(new KeyboardEvent('keyup', { bubbles: true }));" +
                    "input.dispatchEvent(new Event('input', { bubbles: true }));" +
                    "input.dispatchEvent(new Event('change', { bubbles: true }));" +

                    "input = document.forms[0].elements[1];" +
                    "input.value = " + JSONObject.quote(password) + ";" +
                    "input.dispatchEvent(new KeyboardEvent('keydown', { bubbles: true }));" +
                    "input.dispatchEvent(new KeyboardEvent('keypress', { bubbles: true }));" +
                    "input.dispatchEvent(new KeyboardEvent('keyup', { bubbles: true }));" +
                    "input.dispatchEvent(new Event('input', { bubbles: true }));" +
                    "input.dispatchEvent(new Event('change', { bubbles: true }));" +

                    "setTimeout(() => document.forms[0].elements[2].click(), 1500);" +
                    "})()");

        });
    }
}
