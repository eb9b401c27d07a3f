/*
 * Bridges the diary's two WebViews and the native side: methods marked @JavascriptInterface are
 * called from page scripts, and the rest push data back by building JavaScript strings that
 * RunInMainWebView or RunInMsWebView run on the UI thread. Login goes through setHostSetDiary,
 * which picks the host pair, then LogIn, which either loads a bundled demo page or gets a token
 * from LPOkHttpAuth and opens the callback in the second WebView. Diary pages are requested on
 * worker threads through getDiaryPage and the GetData helper, and showPage draws a filled Page
 * slide by slide while keeping the prev and next dates for the swipe handlers. getTermPage draws
 * the per-term and yearly marks tables.
 */
package com.privelix.webviewdiary;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.privelix.webviewdiary.Ads.Yandex;
import com.privelix.webviewdiary.entities.Mark;
import com.privelix.webviewdiary.entities.Page;
import com.privelix.webviewdiary.entities.Period;
import com.privelix.webviewdiary.entities.Subject;
import com.privelix.webviewdiary.entities.Table;
import com.privelix.webviewdiary.entities.User;

import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;

public class JavaScriptInterface {
    /**
     * Set by LogIn from the values the page passes in, before the connectivity check.
     */
    String login = null;

    String password = null;
    public Activity activity;

    /**
     * Shared helper that does the network fetches; it must be set through setGetData before
     * changeUser, getTerm, getDiaryPage or setHostSetDiary is called, since they all reach through
     * it.
     */
    GetData getData;

    Context mContext;

    /**
     * Filled only by setHostSetDiary from the stored preference; LPOkHttpAuth reads host for the
     * callback GET and diary for the session POST.
     */
    private String host;

    private String diary;

    public String getHost(){
        return host;
    }

    public String getDiary(){
        return diary;
    }

    public void setGetData(GetData getData) {
        this.getData = getData;
    }

    public JavaScriptInterface(Activity activity, Context mContext) {
        this.activity = activity;
        this.mContext = mContext;
    }

    /**
     * Start dates of the pages next to the loaded range; showPage updates them and SlideLeft and
     * SlideRight pass them on to getDiaryPage.
     */
    private LocalDate prev;
    private LocalDate next;

    public void setPrev(LocalDate prev) {
        this.prev = prev;
    }

    public void setNext(LocalDate next) {
        this.next = next;
    }

    /**
     * HTML-encodes any value through its String form, so a null value becomes the four-letter text
     * null and is shown as such.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Wraps the script in an immediately invoked function and loads it as a javascript: URL, so
     * var declarations in the script stay local to that call. The work is posted to the UI thread
     * because a WebView may only be used there, while bridge methods arrive on a different thread.
     */
    public void RunInMainWebView(final String s){
        this.activity.runOnUiThread(() -> {
            final WebView myWebView = activity.findViewById(R.id.mainWebView);
            myWebView.loadUrl("javascript:(function() { " + s + "})()");
        });
    }

    /**
     * Same as RunInMainWebView but targets the second WebView, the one that shows the remote
     * sign-in pages.
     */
    public void RunInMsWebView(final String s){
        this.activity.runOnUiThread(() -> {
            final WebView myWebView = activity.findViewById(R.id.webView);
            myWebView.loadUrl("javascript:(function() { " + s + "})()");
        });
    }

    /**
     * true shows the main WebView and hides the second, false does the reverse; INVISIBLE keeps
     * both views in the layout, so switching does not change the layout.
     */
    public void onOffWebViewVisibility(Boolean bool){
        this.activity.runOnUiThread(() -> {
            if (!bool) {
                activity.findViewById(R.id.mainWebView).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.webView).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.mainWebView).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Calls the page's Start() function; since this is only injected script, the main page must
     * already be loaded.
     */
    public void Start(){
        RunInMainWebView("Start();");
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void consoleLog(String message) {
        System.out.println("console: "+message);
    }

    /**
     * Loads the sign-in path on the stored host into the second WebView and brings that view to
     * the front; the host comes from preferences, so setHostSetDiary must have stored one first.
     */
    @JavascriptInterface
    public void ESIALogin(){
        this.activity.runOnUiThread(() -> {
            final WebView myWebView = activity.findViewById(R.id.webView);
            SharedPreferences sharedPreferences = activity.getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);
            myWebView.loadUrl("https://" + sharedPreferences.getString("host", "") + "/v3/auth/esia/login");
            onOffWebViewVisibility(false);
        });
    }

    public void getMsWebViewURL(){
        this.activity.runOnUiThread(() -> {
            final WebView myWebView = activity.findViewById(R.id.webView);
            System.out.println("test: "+ myWebView.getUrl());
        });
    }

    /**
     * Forwards the selected student id to GetData, whose getCurrentUser supplies the id for later
     * API URLs such as the one in getTerm.
     */
    @JavascriptInterface
    public void changeUser(String student_id){
        System.out.println(student_id);
        getData.setCurrentUser(student_id);
    }


    /**
     * Serializes the user with Jackson into pretty-printed JSON and passes it as an object literal
     * to the page's setUser(). A serialization failure is rethrown unchecked, so the declared
     * IOException never leaves this method.
     */
    public void setUsersToLocalStorage(User user) throws IOException {
        try {
            ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
            RunInMainWebView("setUser("+ow.writeValueAsString(user)+")");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Runs on the bridge thread and blocks it, first on the ping in isConnected and, for real
     * accounts, on the synchronous HTTP calls in authPost. The login demo skips the network login
     * and loads the bundled demo page instead.
     */
    @JavascriptInterface
    public void LogIn(String login, String password) throws IOException, InterruptedException {
        this.login = login;
        this.password = password;
        if (isConnected()) {
            if (login.equals("demo")) {
                WebView myWebView = activity.findViewById(R.id.mainWebView);
                if (isConnected()) {
                    this.activity.runOnUiThread(() -> {
                        myWebView.loadUrl("file:///android_asset/www/2.html");
                    });
                } else {
                    RunInMainWebView("myform.style.display='block'; loader.style.display='none'; addUser_I = 0;");
                }
            } else {
                System.out.println(login);
                // authPost also makes the callback GET itself; a failure there shows a toast and
                // reaches this caller as a RuntimeException.
                String token = new LPOkHttpAuth().authPost(login, password, this);
                setMsWebViewURL(token);
            }
        }
        else {
            RunInMainWebView("showToast('No internet connection');");
        }
    }


    /**
     * Joins the marks with slashes and appends the absence letter when the lesson was missed. For
     * example, marks 5 and 4 plus a miss give 5/4н; the trailing slash is removed once the loop
     * ends.
     */
    public String setMark(Subject s){
        StringBuilder builder = new StringBuilder();
        if (s.getMarks() != null) {
            for (Mark j : s.getMarks()
            ) {
                builder.append(j.getMark());
                builder.append("/");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        if (s.isMissed()){
            builder.append("н");
        }
        return builder.toString();
    }

    /**
     * Builds the tooltip text with one line per mark as title - mark. Each part is HTML-encoded
     * while the <br> separators stay markup, and the final <br> is cut off by shortening the
     * buffer by its length, e.g. two marks give A - 5<br>B - 4.
     */
    public String setTitle(Subject s){
        StringBuilder builder = new StringBuilder();
        if (s.getMarks() != null) {
            for (Mark j : s.getMarks()
            ) {
                builder.append(htmlText(j.getTitle()));
                builder.append(" - ");
                builder.append(htmlText(j.getMark()));
                builder.append("<br>");
            }
            builder.setLength(builder.length() - "<br>".length());
        }
        return builder.toString();
    }

    /**
     * Draws one Page into a new swiper slide. A pageAdd below 1 (0 or -1) prepends the slide and
     * passes direction 0 to currentPageCreate, and 1 appends it with direction 1. Text values go
     * in HTML-encoded and wrapped by JSONObject.quote into JS string literals.
     */
    public void showPage(User user, Page page){
        int i = 0;
        String slideDirection;
        int direction;
        if (page.getPageAdd() < 1) {
            slideDirection = "prepend";
            direction = 0;
        } else {
            slideDirection = "append";
            direction = 1;
        }
        RunInMainWebView("mySwiper."+ slideDirection +"Slide('<li class=\"swiper-slide\"></li>');" +
                " currentPageCreate('" + page.getPageId() + "','" + page.getMonday() + "','" + page.getMonth() + "','" + direction + "');");
        // Days are filled in list order, and the date cell at index i belongs to day i.
        while (i < page.getDays().size()) {
            RunInMainWebView("document.getElementById('" + page.getPageId() + "')" +
                    ".getElementsByClassName('date')[" + i + "].innerHTML = ('<u>&nbsp;" + page.getDays().get(i).getDay_of_month() +
                    "&nbsp;<u>');");
            // each day occupies 8 rows in the page, skipping the header row
            int q = 1 + i * 8;
            // q advances for every slot, null ones included, so an empty lesson leaves its row
            // blank and the later lessons keep their own rows; day 1, for example, writes rows 9
            // through 16.
            for (Subject s : page.getDays().get(i).getSubjects()) {
                if (s != null) {
                    RunInMainWebView("document.getElementById('" + page.getPageId() + "')" +
                            ".getElementsByClassName('tt-subj')[" + q + "]" +
                            ".getElementsByTagName('div')[0].innerHTML = " + JSONObject.quote(htmlText(s.getName())) + ";" +
                            " document.getElementById('" + page.getPageId() + "')" +
                            ".getElementsByClassName('tt-task')[" + q + "]" +
                            ".getElementsByTagName('div')[0].innerHTML = " + JSONObject.quote(htmlText(s.getTask())) + ";" +
                            "" +
                            " document.getElementById('" + page.getPageId() + "')" +
                            ".getElementsByClassName('tt-mark')[" + q + "]" +
                            ".getElementsByTagName('div')[0].innerHTML = " + JSONObject.quote(htmlText(setMark(s))) + ";");
                    if (s.getMarks() != null) {
                        // setTitle already encodes each part, so its result is quoted without
                        // another htmlText pass, which keeps its <br> line breaks working.
                        RunInMainWebView("var span = document.createElement('span'); span.classList.add('tooltiptext');" +
                                "span.innerHTML = " + JSONObject.quote(setTitle(s)) + ";" +
                                "document.getElementById('" + page.getPageId() + "')" +
                                ".getElementsByClassName('tt-mark')[" + q + "].appendChild(span);");
                    }
                    // The lesson tooltip is skipped when the name is empty or the literal string
                    // null. The start and end times are the part after T in the ISO date-time
                    // text, i.e. the time of day.
                    if (!s.getLesson_name().equals("") && !s.getLesson_name().equals("null")) {
                        RunInMainWebView("var span = document.createElement('span'); span.classList.add('tooltiptext');" +
                                "span.innerHTML = " + JSONObject.quote(
                                htmlText((s.getStart_at().toString()).split("T")[1]) + "&mdash;" + htmlText((s.getFinish_at().toString()).split("T")[1]) +
                                "<br><b>Название урока:</b> <br>" + htmlText(s.getLesson_name()) + "<br>" +
                                "<b>Тема урока:</b> <br>" + htmlText(s.getLesson_theme())) + ";" +
                                "document.getElementById('" + page.getPageId() + "')" +
                                ".getElementsByClassName('tt-subj')[" + q + "].appendChild(span);");
                    }
                }
                q += 1;
            }
            i += 1;
        }
        // The first page (pageAdd 0) records both neighbour dates and at once requests both
        // neighbours. Those come back as pageAdd -1 and 1 and each moves only its own boundary, so
        // one initial load yields three slides.
        if(page.getPageAdd()==0) {
            this.setPrev(page.getPrevious());
            this.setNext(page.getNext());
            this.SlideLeft();
            this.SlideRight();
        }
        else if (page.getPageAdd()==1){
            this.setNext(page.getNext());
        }
        else if (page.getPageAdd()==-1){
            this.setPrev(page.getPrevious());
        }
        System.out.println(user.getDiary().getPages().size());
        // Hides the loader only after all the row scripts have been posted; they run in order on
        // the UI thread.
        RunInMainWebView("loader.style.display = 'none'; mymenu.style.display = 'block';");
    }

    /**
     * Builds one term slide for each period of the subject with the most periods, plus the yearly
     * table. The first loop finds that subject's index, and on a tie the earlier subject is kept
     * because the comparison is strict.
     */
    public void getTermPage(Table table){
        int longestSubject = 0;
        int num = 0;
        for (Subject s : table.getSubjects()
             ) {
            if (table.getSubjects().get(longestSubject).getPeriods().size() < s.getPeriods().size()) {
                longestSubject = num;
            }
            num += 1;
        }
        // num counts down from the last period index while the loop below walks the periods
        // forward. Each slide's cells come from every subject's period at index num, and the year
        // table is built on the final pass, when num reaches 0.
        num = table.getSubjects().get(longestSubject).getPeriods().size() - 1;
        for (Period p : table.getSubjects().get(longestSubject).getPeriods()
        ) {
            // Keeps only the digits of the period title, so a title containing 3 gives 3 and the
            // slide id term3; a title without digits makes parseInt throw NumberFormatException.
            int period_n = Integer.parseInt(p.getTitle().replaceAll("\\D+", ""));
            // termCreate gets the subject count plus one, so the slide has an extra last row for
            // the totals.
            RunInMainWebView("termSwiper.updateSlides(); " +
                    "termSwiper.prependSlide('<div class=\"swiper-slide\" id=\"term' + "+ period_n +" + '\">Slide'" +
                    " + "+ period_n +" + \"</div>\"); termCreate('term"+ period_n +"','" + (table.getSubjects().size() + 1) + "'); loader.style.display = 'none';  termSwiper.updateSlides();");
            if (num == 0)
                RunInMainWebView("YearTerm();");
            int subj_n = 0;
            double mid = 0;
            double count = 0;
            for (Subject s: table.getSubjects()
                 ) {
                RunInMainWebView("document.getElementById('term"+period_n+"').getElementsByClassName('subject')["+subj_n+"].innerHTML = "+ JSONObject.quote(htmlText(s.getName())) +";");
                if (num == 0) {
                    // Runs only on the last pass: each subject gets a row with its name, four
                    // period cells, an exam cell and the year mark, or an empty cell when the year
                    // mark is the string null.
                    RunInMainWebView("var yeartable = document.getElementById('yeartable'); var tri = document.createElement('tr'); tri.classList.add('tri'); yeartable.appendChild(tri);");
                    RunInMainWebView("var td = document.createElement('td'); document.getElementsByClassName('tri')[" + subj_n + "].appendChild(td);" +
                            " td.innerHTML= "+ JSONObject.quote(htmlText(s.getName())) +";");

                    for ( int i = 0; i < 4; i++) {
                        RunInMainWebView("var td = document.createElement('td'); document.getElementsByClassName('tri')[" + subj_n + "].appendChild(td);" +
                                " td.classList.add('period');");
                    }
                    RunInMainWebView("var td = document.createElement('td'); document.getElementsByClassName('tri')[" + subj_n + "].appendChild(td);" +
                            " td.classList.add('exam');");
                    if (!s.getYear_mark().equals("null")) {
                        RunInMainWebView("var td = document.createElement('td'); document.getElementsByClassName('tri')[" + subj_n + "].appendChild(td);" +
                                " td.innerHTML= '" + s.getYear_mark() + "';");
                    } else
                        RunInMainWebView("var td = document.createElement('td'); document.getElementsByClassName('tri')[" + subj_n + "].appendChild(td);" +
                                " td.innerHTML= '';");
                }


                StringBuilder periodMarks = new StringBuilder();
                String val_mark;
                String final_mark;
                // A subject with fewer than num + 1 periods shows dashes for its marks, average
                // and final mark, and adds nothing to the totals.
                if (s.getPeriods().size() > num) {
                    RunInMainWebView("document.getElementById('term" + period_n + "').getElementsByClassName('square')[0].innerText " +
                            "= '                    "+s.getPeriods().get(num).getTitle() +"';");
                    // The fixed mark goes into the year row's period cell at the title number
                    // minus one, so period number 2 lands in cell 1.
                    if (!s.getPeriods().get(num).getFixed_value().equals("null"))
                        RunInMainWebView("document.getElementsByClassName('tri')[" +subj_n+ "].getElementsByClassName('period')[" +
                                Integer.parseInt(s.getPeriods().get(num).getTitle().replaceAll("\\D+", "")) +
                                "-1].innerHTML='"+ s.getPeriods().get(num).getFixed_value() +"'");
                    for (Mark m : s.getPeriods().get(num).getMarks()
                    ) {
                        periodMarks.append(m.getMark());
                        periodMarks.append(", ");
                    }
                    // Removes the comma of the last separator and leaves one trailing space; with
                    // no marks the buffer stays empty and nothing is removed.
                    if (periodMarks.length() > 2)
                        periodMarks.deleteCharAt(periodMarks.length() - 2);
                    val_mark = s.getPeriods().get(num).getValue();
                    final_mark = s.getPeriods().get(num).getFixed_value();
                    // Only numeric, non-zero averages count toward the total; values of 4.5 and
                    // 3.5, for example, give 4.00 in the totals row, and a null or zero value is
                    // skipped.
                    if (!val_mark.equals("null") && Double.parseDouble(val_mark) != 0) {
                        mid += Double.parseDouble(val_mark);
                        count += 1;
                    }
                }
                else {
                    val_mark = "&mdash;"; final_mark = "&mdash;";
                    periodMarks.append(val_mark);
                }

                RunInMainWebView("document.getElementById('term"+period_n+"').getElementsByClassName('marks')[" +subj_n+ "]" +
                        ".innerHTML = '" + periodMarks + "'; ");
                // The literal string null marks a missing value and leaves that cell as it was.
                if (!val_mark.equals("null"))
                    RunInMainWebView("document.getElementById('term"+period_n+"').getElementsByClassName('middle-mark')[" +subj_n+ "].innerHTML = '" + val_mark + "';");

                if (!final_mark.equals("null"))
                    RunInMainWebView("document.getElementById('term"+period_n+"').getElementsByClassName('finish-mark')[" +subj_n+ "].innerHTML = '" + final_mark + "';");
                subj_n +=1;
            }
            // subj_n now equals the subject count, so it addresses the extra row that termCreate
            // reserved.
            RunInMainWebView("document.getElementById('term" + period_n + "').getElementsByClassName('subject')[" + subj_n + "].innerHTML = 'ИТОГО';");
            // The average is formatted with two decimals in the device locale, and a dash is shown
            // when no values were counted.
            RunInMainWebView("document.getElementById('term" + period_n + "').getElementsByClassName('middle-mark')[" + subj_n + "].innerHTML = '" + (count == 0 ? "&mdash;" : String.format("%.2f", mid / count)) + "';");
            num -= 1;
        }
    }


    /**
     * Sends a BACK key press through Instrumentation; sendKeyDownUpSync may not be called on the
     * main thread, and bridge calls arrive on a background thread.
     */
    @JavascriptInterface
    public void Back(int a){
        Instrumentation inst = new Instrumentation();
        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Builds the marks summary URL for the current student on the stored host, shows an
     * interstitial first and then hands the URL to getJSON with no page.
     */
    @JavascriptInterface
    public void getTerm(){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);

        final String urlTerm = "https://" + sharedPreferences.getString("host", "") + "/api/family/web/v1/subject_marks?student_id=" + getData.getCurrentUser().getId();
        Yandex ya = new Yandex(getData.jsi.activity);
        ya.Interstitial();
        getData.getJSON(urlTerm, null);
    }

    /**
     * Loads the page before the leftmost one, using the date kept in prev; it is called both from
     * the page and from showPage.
     */
    @JavascriptInterface
    public void SlideLeft(){
        getDiaryPage(-1, this.prev);
    }

    @JavascriptInterface
    public void SlideRight(){
        getDiaryPage(1, this.next);
    }

    /**
     * Creates the page, sets its direction and adds it to the current user's page list before the
     * fetch starts, then runs getHalfWeekSchedule on a new thread because that call blocks. arrow
     * 0 clears the existing slides first, and any exception ends in a no-data toast.
     */
    public void getDiaryPage(int arrow, LocalDate start){
        Page page = getData.ce.createPage();
        page.setPageAdd(arrow);
        getData.getCurrentUser().getDiary().getPages().add(page);
        new Thread(() -> {
            try {
                if (arrow == 0) {
                    RunInMainWebView("clearSlides();");
                    getData.getHalfWeekSchedule(start, page);
                } else {
                    getData.getHalfWeekSchedule(start, page);
                }
            } catch (Exception e) {
                RunInMainWebView("showToast('Нет данных для отображения');");
            }
        }).start();
    }

    /**
     * Clears localStorage in both WebViews, all cookies and the app preferences, then closes the
     * task. Cookie removal runs asynchronously on the UI thread, and its callback only prints.
     */
    @JavascriptInterface
    public void logOff(){
        RunInMainWebView("localStorage.clear();");
        RunInMsWebView("localStorage.clear();");
        this.activity.runOnUiThread(()->{
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies((value) -> System.out.println("done"));
        });
        SharedPreferences sharedPreferences = activity.getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
        activity.finishAndRemoveTask();
    }

    /**
     * Does the same clearing as logOff but recreates the activity instead of closing it, so the
     * activity starts again with empty preferences.
     */
    @JavascriptInterface
    public void clearAll(){
        RunInMainWebView("localStorage.clear();");
        RunInMsWebView("localStorage.clear();");
        this.activity.runOnUiThread(()->{
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies((value) -> System.out.println("done"));
        });
        SharedPreferences sharedPreferences = activity.getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.recreate();
            }
        });
    }

    /**
     * Runs the same network login as LogIn but discards the token, so the callback is not loaded
     * in the second WebView; there is no connectivity check.
     */
    @JavascriptInterface
    public void setLoginPassword(String login, String password){
        System.out.println(login);
        new LPOkHttpAuth().authPost(login, password, this);
    }

    /**
     * Stores the region index, then maps it to a host and a diary domain in preferences; ids
     * without a case of their own fall to the default pair. In two regions host and diary differ,
     * so the session POST and the callback go to different domains. Both values are then cached in
     * fields and the host is copied into GetData; this must run before LogIn.
     */
    @JavascriptInterface
    public void setHostSetDiary(int region_id){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("index",region_id).apply();
        switch (region_id) {
            case 1 -> {
                sharedPreferences.edit().putString("host", "education.admoblkaluga.ru").apply();
                sharedPreferences.edit().putString("diary", "education.admoblkaluga.ru").apply();
            }
            case 2 -> {
                sharedPreferences.edit().putString("host", "myschool.05edu.ru").apply();
                sharedPreferences.edit().putString("diary", "myschool.05edu.ru").apply();
            }
            case 3 -> {
                sharedPreferences.edit().putString("host", "authedu.mosreg.ru").apply();
                sharedPreferences.edit().putString("diary", "authedu.mosreg.ru").apply();
            }
            case 4 -> {
                sharedPreferences.edit().putString("host", "school.yanao.ru").apply();
                sharedPreferences.edit().putString("diary", "school.mos.ru").apply();
            }
            case 5 -> {
                sharedPreferences.edit().putString("host", "school.mon95.ru").apply();
                sharedPreferences.edit().putString("diary", "school.mos.ru").apply();
            }
            case 6 -> {
                sharedPreferences.edit().putString("host", "myschool.72to.ru").apply();
                sharedPreferences.edit().putString("diary", "myschool.72to.ru").apply();
            }
            default -> {
                sharedPreferences.edit().putString("host", "ms-edu.tatar.ru").apply();
                sharedPreferences.edit().putString("diary", "ms-edu.tatar.ru").apply();
            }
        }

        System.out.println("HERE PREFS: "+sharedPreferences.getString("host", "")+"     "+sharedPreferences.getString("diary", ""));
        this.host = sharedPreferences.getString("host", "");
        this.diary = sharedPreferences.getString("diary", "");
        getData.host = host;
    }

    /**
     * Loads the same callback URL that authGet already requested, this time inside the second
     * WebView so the sign-in also completes there.
     */
    public void setMsWebViewURL(String token){
        this.activity.runOnUiThread(() -> {
            final WebView myWebView = activity.findViewById(R.id.webView);
            SharedPreferences sharedPreferences = activity.getSharedPreferences("com.privelix.webviewdiary", Context.MODE_PRIVATE);
            myWebView.loadUrl("https://" + sharedPreferences.getString("host", "") + "/v3/auth/kauth/callback?&code=" + token);
            getMsWebViewURL();
        });
    }


    /**
     * Pings a fixed public host once and treats exit code 0 as online. It blocks the calling
     * thread until the ping ends and always destroys the process afterwards.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        String command = "ping -c 1 ya.ru";
        Process ping = Runtime.getRuntime().exec (command);
        try {
            return (ping.waitFor() == 0);
        } finally {
            ping.destroy();
        }
    }

}
