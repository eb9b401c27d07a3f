/*
 * Drives each user-visible job end to end through RunApp: it launches the activity and feeds it
 * the lines that the page's scripts would send to the Android bridge. It then checks the printed
 * lines, the stored preferences, the cookies and the state of the WebViews. Assertions match
 * RunApp's printed forms, "mainWebView <- url" and "webView <- url", so any change to how RunApp
 * names views or prints loads breaks these checks. Each test builds its own RunApp, and
 * Robolectric gives each test a fresh application, so preferences seeded in one test do not carry
 * into the next.
 */
package com.privelix.webviewdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** One test a job of the app, driven as RunApp drives it, against the stand-in diary server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The contingent_guid of a child that sign-in hands to the page and that changeUser selects.
     */
    static final String ANNA = "a1f0c2d4-0001-4e5b-9a11-5a0000000001";
    /**
     * The script loaded while the firstrun preference is unset; it also clears the page's
     * localStorage. Later runs load Start() alone.
     */
    static final String FIRST_RUN = "mainWebView <- javascript:(function() {localStorage.clear(); Start();})()";

    private final RunApp app = new RunApp();

    /**
     * Opens the same preferences file the app writes, so tests can seed state before launch and
     * inspect it afterwards.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);
    }

    private boolean printed(String part) {
        return app.output.stream().anyMatch(line -> line.contains(part));
    }

    /**
     * Matches substrings line by line, so this counts lines rather than occurrences inside one
     * line, and a single long script can satisfy several parts.
     */
    private int count(String part) {
        return (int) app.output.stream().filter(line -> line.contains(part)).count();
    }

    private interface Step {
        void run() throws Exception;
    }

    /** What the app printed to System.out while the step ran. */
    private static String stdoutOf(Step step) throws Exception {
        // Swaps System.out only while the step runs and restores it in finally, so a failing step
        // still leaves output going to the console. RunApp's own print lines land in the capture
        // too.
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            step.run();
        } finally {
            System.setOut(stdout);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private RunApp signedIn() throws Exception {
        // Selects region 0 and signs in with the valid account; most later jobs start from this
        // signed-in state.
        return app.launch().line("Android.setHostSetDiary(0)").line("Android.LogIn('ivanova', 'parol2024')");
    }

    @Test
    public void startOnFirstRunLoadsThePageRegistersAndroidShowsTheBannerAndStartsThePage() throws Exception {
        app.launch();
        assertEquals("mainWebView <- file:///android_asset/www/mySwiper.html", app.output.get(0));
        // The bridge registered as "Android" must be the activity's jsi, because RunApp.callBridge
        // looks up exactly this object.
        assertSame(app.activity().jsi, shadowOf(app.activity().mainWebView).getJavascriptInterface("Android"));
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream().anyMatch(l -> l.msg.startsWith("onAdLoaded")));
        assertTrue(app.output.contains(FIRST_RUN));
        // A first run stores no region or session, so the site WebView loads nothing.
        assertFalse(printed("webView <- "));
    }

    @Test
    public void startOnALaterRunRestoresTheRegionAndLoadsTheSchedule() throws Exception {
        // Seeds a previous run: index 3 comes back as the page's selected region, and the stored
        // diary host picks the schedule URL.
        prefs().edit().putBoolean("firstrun", false).putInt("index", 3).putString("diary", "authedu.mosreg.ru").apply();
        app.launch();
        assertTrue(app.output.contains("webView <- https://authedu.mosreg.ru/diary/schedules/schedule"));
        assertTrue(printed("document.getElementsByTagName(\"select\")[0].selectedIndex = 3;"));
        assertFalse(app.output.contains(FIRST_RUN));
    }

    @Test
    public void regionStoresHostDiaryAndIndex() throws Exception {
        app.launch().line("Android.setHostSetDiary(4)");
        assertEquals("school.yanao.ru", prefs().getString("host", ""));
        assertEquals("school.mos.ru", prefs().getString("diary", ""));
        assertEquals(4, prefs().getInt("index", -1));
        assertEquals("school.yanao.ru", app.activity().getData.host);
        // An index outside the listed regions, here 99, stores the same diary host that region 0
        // signs in to.
        app.line("Android.setHostSetDiary(99)");
        assertEquals("ms-edu.tatar.ru", prefs().getString("diary", ""));
    }

    @Test
    public void loginReachesTheDiaryAndTheSessionHandsTheChildrenToThePage() throws Exception {
        signedIn();
        // Sign-in ends on the site's auth callback, and then two setUser scripts reach the page,
        // each written as JSON keyed by User's getter names.
        assertTrue(printed("webView <- https://ms-edu.tatar.ru/v3/auth/kauth/callback?&code="));
        assertEquals(2, count("setUser({"));
        assertTrue(printed("\"contingent_guid\" : \"" + ANNA + "\""));
        // After the session, the last load starts the page without clearing localStorage, firstrun
        // becomes false, and the sign-in WebView is destroyed.
        assertEquals("mainWebView <- javascript:(function() { Start();})()", app.output.get(app.output.size() - 1));
        assertFalse(prefs().getBoolean("firstrun", true));
        assertTrue(shadowOf(app.activity().msWebView).wasDestroyCalled());
    }

    @Test
    public void loginInAnotherRegionAsksThatRegionsServer() throws Exception {
        app.launch().line("Android.setHostSetDiary(6)").line("Android.LogIn('sidorova', 'parol7272')");
        assertTrue(printed("webView <- https://myschool.72to.ru/v3/auth/kauth/callback?&code="));
    }

    @Test
    public void wrongPasswordShowsTheToastAndTheFormAgain() throws Exception {
        app.launch().line("Android.setHostSetDiary(0)").line("Android.LogIn('ivanova', 'wrong')");
        // A rejected password touches only the page, with a toast and the form shown again, and no
        // site load follows.
        assertTrue(printed("showToast(\"Неверный логин, пароль или регион\"); myform.style.display='block'"));
        assertFalse(printed("webView <- "));
    }

    @Test
    public void anApiReplyThatIsNoJsonShowsNoDataToDraw() throws Exception {
        // Fetches a profile URL directly with no page, so a reply that is not JSON takes the
        // no-data path; settle waits for the request thread to finish.
        signedIn().activity().getData.getJSON("https://ms-edu.tatar.ru/diary/family/web/v1/profile", null);
        app.settle();
        assertTrue(printed("showToast('Нет данных для отображения');"));
    }

    @Test
    public void demoShowsTheDemoPage() throws Exception {
        // The demo login needs no region and loads only a bundled page, and none of its loads may
        // fail.
        app.launch().line("Android.LogIn('demo', 'any')");
        assertTrue(app.output.contains("mainWebView <- file:///android_asset/www/2.html"));
        assertFalse(printed("cannot load"));
    }

    @Test
    public void aSessionPageWithoutTokenGoesToTheEsiaLoginAndAPageWithoutTokenClearsCookies() throws Exception {
        // A stored host with firstrun false sends the site WebView to its ESIA login at launch.
        prefs().edit().putBoolean("firstrun", false).putString("host", "ms-edu.tatar.ru")
                .putString("diary", "ms-edu.tatar.ru").apply();
        app.launch();
        assertTrue(app.output.contains("webView <- https://ms-edu.tatar.ru/v3/auth/esia/login"));
        assertTrue(app.output.contains("mainWebView <- javascript:(function() { Start();})()"));

        // Finishing a site page whose URL carries no token must remove the cookie planted here.
        CookieManager.getInstance().setCookie("https://ms-edu.tatar.ru", "JSESSIONID=1");
        shadowOf(app.activity().msWebView).getWebViewClient()
                .onPageFinished(app.activity().msWebView, "https://ms-edu.tatar.ru/diary/x");
        assertNull(CookieManager.getInstance().getCookie("https://ms-edu.tatar.ru"));
    }

    @Test
    public void esiaLoginShowsTheSiteAndStartsThePageWhenItsLoginPageIsLoaded() throws Exception {
        // The ESIA login for region 1 loads that region's login page and starts the page once the
        // load finishes.
        app.launch().line("Android.setHostSetDiary(1)").line("Android.ESIALogin()");
        assertTrue(app.output.contains("webView <- https://education.admoblkaluga.ru/v3/auth/esia/login"));
        assertTrue(app.output.contains("mainWebView <- javascript:(function() { Start();})()"));
    }

    @Test
    public void diaryWeekDrawsTheCurrentHalfWeekThenBothNeighbours() throws Exception {
        signedIn().line("Android.changeUser('" + ANNA + "')");
        // Clears the slides and then draws three half-weeks, two prepended and one appended. The
        // tt-subj and tooltip scripts show lesson cells and mark titles being filled.
        assertTrue(printed("clearSlides();"));
        assertEquals(2, count("prependSlide('<li class=\"swiper-slide\"></li>'); currentPageCreate("));
        assertEquals(1, count("appendSlide('<li class=\"swiper-slide\"></li>'); currentPageCreate("));
        assertTrue(printed("getElementsByClassName('tt-subj')[1].getElementsByTagName('div')[0].innerHTML = "));
        assertTrue(printed("span.classList.add('tooltiptext')"));
        assertEquals(3, count("mymenu.style.display = 'block'"));
    }

    @Test
    public void browsingAddsTheNextAndThePreviousHalfWeek() throws Exception {
        signedIn().line("Android.changeUser('" + ANNA + "')");
        // Counts are taken after the first draw, so each swipe must add exactly one slide on its
        // own side.
        int appended = count("appendSlide(");
        int prepended = count("prependSlide(");
        app.line("Android.SlideRight()");
        assertEquals(appended + 1, count("appendSlide("));
        app.line("Android.SlideLeft()");
        assertEquals(prepended + 1, count("prependSlide("));
    }

    @Test
    public void termMarksShowTheInterstitialAndDrawTermsYearTableAndTotal() throws Exception {
        signedIn().line("Android.changeUser('" + ANNA + "')").line("Android.getTerm()");
        // The term job shows an interstitial first, then four term tables, the year table and a
        // total row averaging 4.25.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.equals("show")));
        assertEquals(4, count("termCreate('term"));
        assertTrue(printed("YearTerm();"));
        assertTrue(printed("td.innerHTML= '4';"));
        assertTrue(printed("getElementsByClassName('subject')[2].innerHTML = 'ИТОГО';"));
        assertTrue(printed("getElementsByClassName('middle-mark')[2].innerHTML = '4.25';"));
    }

    @Test
    public void logOffClearsEverythingAndEndsTheTask() throws Exception {
        signedIn().line("Android.logOff()");
        // Log-off clears the page storage, every preference and the site's cookies, then finishes
        // the activity, which RunApp reports last.
        assertTrue(printed("mainWebView <- javascript:(function() { localStorage.clear();})()"));
        assertTrue(prefs().getAll().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("https://ms-edu.tatar.ru"));
        assertEquals("finished", app.output.get(app.output.size() - 1));
    }

    @Test
    public void resetClearsEverythingAndRecreatesTheActivity() throws Exception {
        signedIn();
        MainActivity before = app.activity();
        app.line("Android.clearAll()");
        assertTrue(prefs().getAll().isEmpty());
        // The reset recreates the activity, so the new one sees empty preferences and runs the
        // first-run script again.
        assertNotSame(before, app.activity());
        assertEquals(FIRST_RUN, app.output.get(app.output.size() - 1));
    }

    @Test
    public void aRefusedApiCallResetsTheApp() throws Exception {
        signedIn().line("Android.changeUser('" + ANNA + "')");
        MainActivity before = app.activity();
        // A bad token makes the next API call be refused. The app then resets as clearAll does and
        // draws no term table.
        before.getData.setToken("expired");
        app.line("Android.getTerm()");
        assertTrue(prefs().getAll().isEmpty());
        assertNotSame(before, app.activity());
        assertFalse(printed("termCreate("));
    }

    @Test
    public void backHidesTheSiteOrAsksOnceThenLeaves() throws Exception {
        app.launch().line("Android.setHostSetDiary(0)").line("Android.ESIALogin()").line("back");
        // Back while the site WebView shows hides it and returns to the page without leaving.
        assertEquals(View.INVISIBLE, app.activity().msWebView.getVisibility());
        assertEquals(View.VISIBLE, app.activity().mainWebView.getVisibility());
        assertFalse(app.activity().isFinishing());

        // After three seconds on both clocks, a back request from the page only shows the warning
        // toast; the next system back then finishes the activity.
        app.line("wait 3").line("Android.Back(1)");
        assertTrue(printed("showToast('Нажмите еще раз, чтобы выйти!')"));
        assertFalse(app.activity().isFinishing());
        app.line("back");
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void toastAndConsoleLog() throws Exception {
        String stdout = stdoutOf(() -> app.launch().line("Android.showToast('Привет')").line("Android.consoleLog('ReferenceError: x')"));
        // The toast is seen through Robolectric's list of shown toasts, while consoleLog writes
        // straight to System.out and is checked in the captured text.
        assertTrue(app.output.contains("toast: Привет"));
        assertTrue(stdout.contains("console: ReferenceError: x"));
    }

    @Test
    public void setLoginPasswordSignsInWithoutChangingScreens() throws Exception {
        String stdout = stdoutOf(() -> app.launch().line("Android.setHostSetDiary(0)").line("Android.setLoginPassword('ivanova', 'parol2024')"));
        // Signing in this way prints the auth JSON to System.out and loads nothing in the site
        // WebView.
        assertTrue(stdout.contains("{\"authentication_token\":"));
        assertFalse(printed("webView <- "));
        assertFalse(printed("exception"));
    }

    @Test
    public void lpWebAuthFillsAndSubmitsTheSiteFormAndMyWebViewClientKeepsNavigation() throws Exception {
        app.launch();
        LPWebAuth auth = new LPWebAuth();
        auth.activity = app.activity();
        // The apostrophe and quote check escaping: values sit inside double quotes, so only the
        // double quote gains a backslash.
        auth.loginPassword("ivan'ova", "pa\"ss");
        app.settle();
        String script = app.output.get(app.output.size() - 1);
        assertTrue(script.startsWith("webView <- javascript:(function() { input = document.forms[0].elements[0];input.value = \"ivan'ova\";"));
        assertTrue(script.contains("input.value = \"pa\\\"ss\";"));
        assertTrue(script.contains("document.forms[0].elements[2].click()"));
        // MyWebViewClient must return false so the site WebView loads every URL itself. The
        // request passed here is null, so the method cannot depend on it.
        assertFalse(new MyWebViewClient().shouldOverrideUrlLoading(app.activity().msWebView, (android.webkit.WebResourceRequest) null));
    }
}
