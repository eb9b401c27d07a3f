/*
 * Performs the password login over HTTP: authPost sends the credentials as JSON to the session
 * endpoint on the diary domain, getAuthToken pulls authentication_token from the reply, and
 * authGet requests the callback on the host domain with that token and parses the cookies it sets.
 * The token is returned up the chain so JavaScriptInterface can open the same callback in its
 * WebView. Every call is synchronous, so none of them may run on the UI thread.
 */
package com.privelix.webviewdiary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LPOkHttpAuth {
    OkHttpClient client;
    {
        // One client per instance, built in the initializer, so every request this object makes
        // shares its connection pool.
        client = new OkHttpClient().newBuilder()
                .build();
    }
    public String authPost(String login, String password, JavaScriptInterface jsi){
        // JSONObject.quote escapes both values, so any characters in them still give a valid JSON
        // body.
        String json = "{\"login\":" + JSONObject.quote(login) + ",\"password_plain\":" + JSONObject.quote(password) + "}";
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url("https://"+jsi.getDiary()+"/lms/api/sessions")
                .method("POST", body)
                .addHeader("sec-ch-ua", "\"Not A(Brand\";v=\"99\", \"Google Chrome\";v=\"121\", \"Chromium\";v=\"121\"")
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("DNT", "1")
                .addHeader("host",jsi.getDiary())
                .build();
        String result = "";
        try {
            // When the credentials are wrong, the reply lacks authentication_token and getString
            // throws JSONException, which lands in the same branch as a network error: the form is
            // shown again and the error is rethrown unchecked to the caller.
            result = client.newCall(request).execute().body().string();
            return getAuthToken(result, jsi.getHost());
        } catch (IOException | JSONException e) {
            jsi.RunInMainWebView("showToast(\"Неверный логин, пароль или регион\"); myform.style.display='block'; loader.style.display='none';");
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls authGet before returning, so the callback request has already been made by the time
     * the caller loads it in the WebView.
     */
    public String getAuthToken(String response, String host) throws JSONException {
        System.out.println(response);
        JSONObject obj = new JSONObject(response);
        String s = obj.getString("authentication_token");
        authGet(s, host);
        return obj.getString("authentication_token");
    }

    public void authGet(String authToken, String host){
        Request request = new Request.Builder()
                .url("https://"+host+"/v3/auth/kauth/callback?&code="+authToken)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            Headers responseHeaders = response.headers();
            parseAll(request.url(),responseHeaders);
            // Closed once the headers are read, which releases the connection; the body is never
            // read.
            response.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
    /**
     * Turns every Set-Cookie header into a Cookie for url and skips any that fail to parse; the
     * list is created only when a first cookie parses, and the result is read-only either way.
     */
    public static List<Cookie> parseAll(HttpUrl url, Headers headers) {
        List<String> cookieStrings = headers.values("Set-Cookie");
        List<Cookie> cookies = null;
        int i = 0;
        for (int size = cookieStrings.size(); i < size; i++) {
            Cookie cookie = Cookie.parse(url, cookieStrings.get(i));
            System.out.println(cookie);
            if (cookie != null) {
                if (cookies == null) cookies = new ArrayList<>();
                cookies.add(cookie);
            }
        }
        return cookies != null
                ? Collections.unmodifiableList(cookies)
                : Collections.emptyList();
    }
}
