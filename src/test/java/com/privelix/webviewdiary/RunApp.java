/*
 * Hosts the real MainActivity under Robolectric and plays the WebView's side around it. Input
 * lines become bridge calls run on a separate JavaBridge thread. Every loadUrl, caught by the
 * PlayedWebView shadow, is printed and then really fetched over HTTP, so the WebViewClient gets
 * onPageFinished with the final URL. The static current field links the shadows back to this run,
 * so launch sets it before building the activity. After each step, settle drives the main looper
 * until nothing is running and nothing has printed for a while, so callers can assert on output as
 * soon as line returns.
 */
package com.privelix.webviewdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import diarystub.DiaryServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's start here: Robolectric hosts MainActivity and this class plays the WebView's part.
 * Run by {@code mvn -B test -Dtest=RunApp -Dapp.input=<file>}; each input line is a call the
 * page's scripts make ({@code Android.<method>(<args>)}), or {@code back}, {@code wait <seconds>},
 * {@code restart}. Every loadUrl, toast and the end of the activity is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Matches a whole call with an optional trailing semicolon: group 1 is the method name and
     * group 2 is the raw argument text.
     */
    private static final Pattern CALL = Pattern.compile("Android\\.(\\w+)\\((.*)\\)\\s*;?");
    /**
     * Reads one argument at a time, followed by a comma or the end. An argument is either a
     * single- or double-quoted string with backslash escapes, which may itself contain commas, or
     * any run of non-commas.
     */
    private static final Pattern ARG = Pattern.compile("\\s*('(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"|[^,]+)\\s*(,|$)");
    /**
     * settle returns after 300 ms without a print once all else is idle, and gives up after 30 s
     * even if the app never goes quiet.
     */
    private static final long QUIET_MS = 300;
    private static final long SETTLE_LIMIT_MS = 30_000;

    /**
     * Set by launch and read by the shadows, which have no other path back to the running
     * instance; each launch overwrites it.
     */
    static RunApp current;

    /** Everything this run printed, in order. */
    public final List<String> output = new ArrayList<>();
    /**
     * Counts bridge calls and page loads still running on other threads; settle waits for it to
     * reach zero.
     */
    private final AtomicInteger busy = new AtomicInteger();
    /**
     * fetch follows redirects itself, so the Set-Cookie headers of each hop reach CookieManager.
     */
    private final OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
    private final HandlerThread bridge = new HandlerThread("JavaBridge");
    private ActivityController<MainActivity> controller;
    /**
     * volatile because print runs on the bridge and loader threads while settle reads it on the
     * test thread.
     */
    private volatile long lastEvent;
    /**
     * Index of the next shown toast to print, so each toast is reported once.
     */
    private int toastsSeen;
    private boolean finishReported;

    @Test
    public void run() throws Exception {
        String input = System.getProperty("app.input");
        launch();
        if (input != null) {
            for (String line : Files.readAllLines(Path.of(input))) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    line(line.trim());
                }
            }
        }
    }

    /** Starts the stand-in diary server and the app: onCreate, onResume and the first layout. */
    public RunApp launch() throws Exception {
        // The server is started on every launch, restart included, before building the activity,
        // whose onCreate may already load a site page.
        DiaryServer.start();
        current = this;
        // A HandlerThread can be started only once, so a restart reuses the running bridge.
        if (!bridge.isAlive()) {
            bridge.start();
        }
        // Reset so that a relaunched activity reports its own finish.
        finishReported = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return this;
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** Plays one input line and runs the app until it is quiet. */
    public RunApp line(String line) throws Exception {
        print("> " + line);
        Matcher call = CALL.matcher(line);
        if (call.matches()) {
            callBridge(call.group(1), arguments(call.group(2)));
        } else if (line.equals("back")) {
            pressBack();
        } else if (line.startsWith("wait ")) {
            // the app reads both clocks: the looper's, and System.currentTimeMillis()
            long seconds = Long.parseLong(line.substring(5).trim());
            Thread.sleep(seconds * 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        } else if (line.equals("restart")) {
            // The whole lifecycle is torn down before a fresh activity launches on the same
            // RunApp, so output keeps accumulating across both.
            controller.pause().stop().destroy();
            launch();
        } else {
            print("unknown input: " + line);
        }
        settle();
        return this;
    }

    private void print(String line) {
        synchronized (output) {
            // Lines are appended from several threads, hence the lock; tests read them after
            // settle, when those threads are done.
            output.add(line);
        }
        System.out.println(line);
        lastEvent = System.currentTimeMillis();
    }

    /** Calls the @JavascriptInterface method of the object the page knows as "Android". */
    private void callBridge(String name, List<Object> args) {
        Object jsi = shadowOf(activity().mainWebView).getJavascriptInterface("Android");
        Method target = null;
        for (Method m : jsi.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                // Only annotated methods are reachable, as on a device. If overloads match by both
                // name and count, the last one getMethods returns is used.
                target = m;
            }
        }
        if (target == null) {
            print("no @JavascriptInterface method " + name + " with " + args.size() + " arguments");
            return;
        }
        Method method = target;
        // Counted before posting, so settle cannot see zero between the post and the run.
        busy.incrementAndGet();
        new Handler(bridge.getLooper()).post(() -> {
            try {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
                method.invoke(jsi, values);
            } catch (InvocationTargetException e) {
                // Exceptions thrown by the app are printed with their cause and do not stop the
                // run.
                print("exception: " + e.getCause());
            } catch (Exception e) {
                print("exception: " + e);
            } finally {
                busy.decrementAndGet();
            }
        });
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            // JS numbers arrive as Double, so 3.0 becomes int 3 by truncation; a string argument
            // is parsed instead.
            return value instanceof Double ? ((Double) value).intValue() : Integer.parseInt(String.valueOf(value));
        }
        if (type == String.class) {
            // A whole Double loses its .0, so 4 reaches a String parameter as "4" while 4.5 stays
            // "4.5"; other parameter types get the value unchanged.
            return value == null ? null : value instanceof Double && (Double) value == Math.rint((Double) value)
                    ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
        }
        return value;
    }

    /** JS string, number, boolean and null literals. */
    static List<Object> arguments(String text) {
        List<Object> args = new ArrayList<>();
        if (text.isBlank()) {
            return args;
        }
        Matcher m = ARG.matcher(text);
        // lookingAt anchors each match at the region start, so text that does not match stops the
        // loop and the rest is dropped.
        while (m.lookingAt()) {
            String arg = m.group(1).trim();
            if (arg.startsWith("'") || arg.startsWith("\"")) {
                // Quotes are stripped and each backslash keeps only the next character, so \'
                // gives ' and \n gives n, not a newline.
                args.add(arg.substring(1, arg.length() - 1).replaceAll("\\\\(.)", "$1"));
            } else if (arg.equals("true") || arg.equals("false")) {
                args.add(Boolean.valueOf(arg));
            } else if (arg.equals("null") || arg.equals("undefined")) {
                args.add(null);
            } else {
                // Any other unquoted text must parse as a number, or Double.valueOf throws
                // NumberFormatException out of line.
                args.add(Double.valueOf(arg));
            }
            if (m.group(2).isEmpty()) {
                break;
            }
            // Moves past the comma; an empty group 2 means the last argument was just read.
            m.region(m.end(), text.length());
        }
        return args;
    }

    private void pressBack() {
        // Sends both a down and an up event, as a real key press delivers both.
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs the main looper until nothing has happened for a moment and no request is running. */
    public void settle() throws InterruptedException {
        long limit = System.currentTimeMillis() + SETTLE_LIMIT_MS;
        while (System.currentTimeMillis() < limit) {
            // idle runs only tasks due now, so work posted later from other threads is picked up
            // on the next pass, after the 10 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            report();
            // The OkHttp check covers requests the app makes itself, which busy does not count.
            if (busy.get() == 0 && !requestRunning()
                    && System.currentTimeMillis() - lastEvent > QUIET_MS
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static boolean requestRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The prefix matches threads named after a URL, covering http and https alike.
            if (t.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    private void report() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (toastsSeen < toasts.size()) {
            // Reads the toast text from a private field of Robolectric's toast shadow by
            // reflection.
            print("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen++)), "text"));
        }
        // Printed once per activity, so after a log-off the last line is finished.
        if (!finishReported && activity().isFinishing()) {
            finishReported = true;
            print("finished");
        }
    }

    /** A loadUrl on one of the app's WebViews: printed, then played as the WebView would. */
    void loaded(WebView view, String url) {
        // Any WebView other than mainWebView prints as webView, which is the name the tests match
        // on.
        String name = view.getId() == R.id.mainWebView ? "mainWebView" : "webView";
        print(name + " <- " + url);
        // javascript: URLs are only printed; they run nothing here and fire no onPageFinished.
        if (url.startsWith("javascript:")) {
            return;
        }
        busy.incrementAndGet();
        new Thread(() -> {
            try {
                String finalUrl = url;
                if (url.startsWith("file:///android_asset/")) {
                    // Asset loads only check that the file opens; a missing asset throws and is
                    // printed as "cannot load".
                    RuntimeEnvironment.getApplication().getAssets()
                            .open(url.substring("file:///android_asset/".length())).close();
                } else {
                    finalUrl = fetch(url);
                }
                String finished = finalUrl;
                // Posted to the main looper, where a WebView would call onPageFinished, and
                // skipped once the view has been destroyed.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!shadowOf(view).wasDestroyCalled()) {
                        shadowOf(view).getWebViewClient().onPageFinished(view, finished);
                    }
                });
            } catch (Exception e) {
                print(name + ": cannot load " + url + ": " + e);
            } finally {
                busy.decrementAndGet();
            }
        }).start();
    }

    /** GETs a page, following redirects and keeping cookies in CookieManager; the final URL. */
    private String fetch(String url) throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        // Follows at most 10 redirects; after that, the last target is returned unfetched as the
        // final URL.
        for (int hop = 0; hop < 10; hop++) {
            Request.Builder request = new Request.Builder().url(url);
            String cookie = cookies.getCookie(url);
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            try (Response response = http.newCall(request.build()).execute()) {
                for (String set : response.headers("Set-Cookie")) {
                    // Cookies are stored under the URL that set them before a redirect moves on,
                    // so the next hop can send them back.
                    cookies.setCookie(url, set);
                }
                String location = response.header("Location");
                if (!response.isRedirect() || location == null) {
                    return url;
                }
                // Resolved against the request URL, so a relative Location works.
                url = response.request().url().resolve(location).toString();
            }
        }
        return url;
    }

    /** Sees every loadUrl of the app's WebViews. */
    @Implements(WebView.class)
    public static class PlayedWebView extends ShadowWebView {
        @RealObject
        private WebView webView;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The shadow's own loadUrl runs first, so Robolectric still records the last loaded
            // URL.
            super.loadUrl(url);
            if (current != null) {
                current.loaded(webView, url);
            }
        }
    }

    /** Delivers an injected key to the resumed activity, as the system does on a device. */
    @Implements(Instrumentation.class)
    public static class DeliveredInstrumentation extends ShadowInstrumentation {
        @Implementation
        protected void sendKeyDownUpSync(int keyCode) {
            // Posted to the main looper so the activity gets the keys there, whatever thread
            // asked; settle then runs the posted events.
            new Handler(Looper.getMainLooper()).post(() -> {
                current.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                current.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            });
        }
    }
}
