/*
 * Fetches diary data over HTTP and routes each JSON reply by its URL. startGetData stores the
 * JavaScriptInterface and either requests the profile or asks the main web view to run getLP().
 * Profile replies build users through createUsers, setCurrentUser picks one and asks jsi for a
 * page, and getSchedule or getHalfWeekSchedule issue requests through getJSON. Each reply comes
 * back on an OkHttp thread into handleResponse, which builds Day objects with CreateEntities and
 * fills a Page through addDay or addDays before jsi.showPage. The token, role and JSESSIONID come
 * from cookieParse or the setters and go out as headers on every request, and host must be set
 * before any URL is built.
 */
package com.privelix.webviewdiary;

import com.privelix.webviewdiary.entities.Day;
import com.privelix.webviewdiary.entities.Page;
import com.privelix.webviewdiary.entities.Subject;
import com.privelix.webviewdiary.entities.Table;
import com.privelix.webviewdiary.entities.User;

import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetData{
    /**
     * Set from outside this class; startGetData and both URL builders read it.
     */
    String host;
    private String token;
    private String role;
    private String JSESSIONID;
    /**
     * Filled only by a profile reply; setCurrentUser reads it, so it must come after that reply.
     */
    private List<User> users;
    private User currentUser;
    JavaScriptInterface jsi;
    CreateEntities ce = new CreateEntities();

    public String getToken(){
        return this.token;
    }
    public User getCurrentUser(){
        return this.currentUser;
    }
    public void setToken(String token){
        this.token = token;
    }
    public void setRole(String role){
        this.role = role;
    }
    /**
     * Branch order matters: the profile and subject_marks URLs carry no begin_date, so they are
     * matched first, before the date branches split on "begin_date=". A URL whose begin and end
     * dates differ is a half-week reply; equal dates mean a single-day reply.
     */
    public void handleResponse(String url, String response, Page page) throws JSONException, ParseException, IOException {
        if (url.contains("profile")){
            this.users = createUsers(response);
        }else if(url.contains("subject_marks?student_id=")){
            printTable(ce.createTable(response));
        }else if(page != null && !(LocalDate.parse(url.split("begin_date=")[1].split("&")[0])).isEqual(LocalDate.parse(url.split("end_date=")[1].split("&")[0]))){
            List<Day> days = ce.createDays(response, url, page);
            // Three days means every requested date had lessons. If the first day still has a
            // lesson without a task, the same URL is fetched again; with fewer than three days the
            // page is rebuilt from three single-day requests starting at begin_date.
            if(days.size() == 3){
                if(checkSubjects(days.get(0))){
                    getJSON(url,page);
                }else{
                    addDays(days, page);
                }
            }else {
                getSchedule(LocalDate.parse(url.split("begin_date=")[1].split("&")[0]), page);
            }
        }else if((LocalDate.parse(url.split("begin_date=")[1].split("&")[0])).isEqual(LocalDate.parse(url.split("end_date=")[1].split("&")[0]))){
            // A single-day reply is fetched again while any lesson lacks a task, otherwise it is
            // added to the page.
            Day day = ce.createDay(response, url);
            if(checkSubjects(day)){
                getJSON(url, page);
            }else{
                addDay(day, page);
            }
        }
    }

    /**
     * Each child is saved to local storage through jsi as it is built, and jsi.Start() runs once
     * after all of them, even when "children" is empty.
     */
    public List<User> createUsers(String response) throws JSONException, IOException {

        List<User> ret = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(response);

        for(int i = 0; i < jsonObject.getJSONArray("children").length(); ++i){
            User user = ce.createUser(jsonObject.getJSONArray("children").getJSONObject(i));
            jsi.setUsersToLocalStorage(user);
            ret.add(user);
        }

        jsi.Start();
        return ret;
    }

    /**
     * Groups users by contingent_guid and takes the first user of the matching group; if no guid
     * matches, currentUser keeps its earlier value. It then asks jsi for page 0 at today's date.
     */
    public void setCurrentUser(String uuid){

        Map<String,List<User>> lu = this.users.stream()
                .collect(Collectors.groupingBy(User::getContingent_guid));

        for (Map.Entry<String,List<User>> entry: lu.entrySet()) {
            if(entry.getKey().equals(uuid)){
                this.currentUser = entry.getValue().get(0);
            }
        }
        jsi.getDiaryPage(0, LocalDate.now());
    }

    /**
     * Returns true at the first lesson whose task is null; a day with no lessons returns false.
     */
    public Boolean checkSubjects(Day day){
        for (Subject subject : day.getSubjects()) {
            if (subject.getTask() == null) {
                System.out.println("NULL ATTENSION!!!  " + day.getDate());
                return true;
            }
        }
        return false;
    }

    public synchronized void addDay(Day day, Page page){

        page.getDays().add(day);

        // The three single-day responses arrive asynchronously and in any order, on separate
        // threads, so adding runs one at a time. The page is sorted and shown only when the third
        // one is added.
        if(page.getDays().size() == 3) {
            Collections.sort(page.getDays());
            // The page id is the earliest of the three dates; pageAdd is set to 0 only when today
            // is one of them.
            page.setPageId(page.getDays().get(0).getDate());

            for (Day item : page.getDays()) {
                if (item.getDate().equals(LocalDate.now())) {
                    page.setPageAdd(0);
                }
            }

            // The month label is the Russian standalone month name of the first day, in upper
            // case.
            page.setMonth(page.getDays().get(0).getDate().getMonth().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")).toUpperCase());
            page.setMonday(page.getDays().get(0).getDate().getDayOfWeek().toString());

            // Pages cover Monday to Wednesday or Thursday to Saturday. A Monday page gets next =
            // Monday + 3 = Thursday and previous = Monday - 4 = the prior Thursday; otherwise the
            // page starts on Thursday, so next = Thursday + 4 = Monday and previous = Thursday - 3
            // = the same week's Monday.
            if (Objects.equals(page.getMonday(), "MONDAY")) {
                page.setNext(page.getPageId().plusDays(3));
                page.setPrevious(page.getPageId().minusDays(4));
                System.out.println(page.getNext().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
                System.out.println(page.getPrevious().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
            } else {
                page.setNext(page.getPageId().plusDays(4));
                page.setPrevious(page.getPageId().minusDays(3));
                System.out.println(page.getNext().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
                System.out.println(page.getPrevious().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
            }
            jsi.showPage(currentUser, page);
        }
    }

    /**
     * Does the same finishing work as addDay, but for a whole half-week that arrived in one reply,
     * so nothing is accumulated across threads. It needs at least one day, since it reads the
     * first one; handleResponse calls it only with three.
     */
    public void addDays(List<Day> days, Page page){
        page.setDays(days);
        Collections.sort(page.getDays());
        page.setPageId(page.getDays().get(0).getDate());

        for (Day item: page.getDays()) {
            if(item.getDate().equals(LocalDate.now())){
                page.setPageAdd(0);
            }
        }

        page.setMonth(page.getDays().get(0).getDate().getMonth().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")).toUpperCase());
        page.setMonday(page.getDays().get(0).getDate().getDayOfWeek().toString());

        if(Objects.equals(page.getMonday(), "MONDAY")){
            page.setNext(page.getPageId().plusDays(3));
            page.setPrevious(page.getPageId().minusDays(4));
            System.out.println(page.getNext().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
            System.out.println(page.getPrevious().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
        }else {
            page.setNext(page.getPageId().plusDays(4));
            page.setPrevious(page.getPageId().minusDays(3));
            System.out.println(page.getNext().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
            System.out.println(page.getPrevious().getDayOfWeek().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
        }
        jsi.showPage(currentUser,page);
    }

    /**
     * getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday. Values below 4 start at
     * that week's Monday, others at its Thursday. For Friday, value 5, the offsets i - 5 + 4 give
     * Thursday, Friday and Saturday; Sunday, value 7, gives the same three days. Each date is a
     * separate single-day request whose reply reaches addDay.
     */
    public void getSchedule(LocalDate date,Page page){

        if(date.getDayOfWeek().getValue() < 4) {
            for (int i = 0; i < 3; ++i) {
                int value = date.getDayOfWeek().getValue();
                getJSON(dayUrlCreate(currentUser.getContingent_guid(), (date.plusDays(i - value + 1)).toString()), page);
            }
        }else {
            for (int i = 0; i < 3; ++i) {
                int value = date.getDayOfWeek().getValue();
                getJSON(dayUrlCreate(currentUser.getContingent_guid(), (date.plusDays(i - value + 4)).toString()), page);
            }
        }
    }

    /**
     * Picks the same Monday or Thursday start as getSchedule but sends one request that spans
     * three days.
     */
    public void getHalfWeekSchedule(LocalDate date, Page page){

        if(date.getDayOfWeek().getValue() < 4){
            getJSON(halfWeekUrlCreate(currentUser.getContingent_guid(),(date.plusDays(-date.getDayOfWeek().getValue() + 1)).toString()), page);
        }else {
            getJSON(halfWeekUrlCreate(currentUser.getContingent_guid(),(date.plusDays(-date.getDayOfWeek().getValue() + 4)).toString()), page);
        }
    }

    /**
     * Begin and end dates are equal, which is how handleResponse recognises a single-day reply.
     */
    String dayUrlCreate(String contingent_guid, String date){
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme("https")
                .host(this.host)
                .addPathSegment("api")
                .addPathSegment("eventcalendar")
                .addPathSegment("v1")
                .addPathSegment("api")
                .addPathSegment("events")
                .addQueryParameter("person_ids", contingent_guid)
                .addQueryParameter("begin_date",date)
                .addQueryParameter("end_date",date)
                .addQueryParameter("expand","marks,homework,absence_reason_id,health_status,nonattendance_reason_id");
        return urlBuilder.build().toString();
    }

    /**
     * The end date is the start plus 2 days, so begin and end differ and handleResponse takes the
     * half-week branch.
     */
    String halfWeekUrlCreate(String contingent_guid, String date){
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme("https")
                .host(this.host)
                .addPathSegment("api")
                .addPathSegment("eventcalendar")
                .addPathSegment("v1")
                .addPathSegment("api")
                .addPathSegment("events")
                .addQueryParameter("person_ids", contingent_guid)
                .addQueryParameter("begin_date",date)
                .addQueryParameter("end_date",String.valueOf(LocalDate.parse(date).plusDays(2)))
                .addQueryParameter("expand","marks,homework,absence_reason_id,health_status,nonattendance_reason_id");
        return urlBuilder.build().toString();
    }

    public void printTable(Table table) throws IOException {
        jsi.getTermPage(table);
    }

    public void setJSESSIONID(String JSESSIONID){
        this.JSESSIONID = JSESSIONID;
    }

    public String getJSESSIONID(){
        return this.JSESSIONID;
    }

    /**
     * Splits the cookie header on "; ". For "aupd_token=abc; JSESSIONID=x=y" the token becomes abc
     * and JSESSIONID becomes x=y.
     */
    public void cookieParse(String cookies) throws IOException, ParseException {
        Map<String, String> values = new HashMap<>();
        for (String pair: cookies.split("; ")) {
            String name = pair.split("=")[0];

            // A pair ending in '=' or with no '=' at all maps to null; a value keeps every '=' after
            // the first.
            values.put(name,pair.contains("=") && name.length() != pair.length() - 1 ? pair.split("=", 2)[1] : null);
        }
        // A missing cookie prints NULL and leaves the earlier value in place.
        if(values.get("aupd_token") == null){
            System.out.println("NULL");
        }else {
            setToken(Objects.requireNonNull(values.get("aupd_token")));
        }
        if(values.get("aupd_current_role") == null){
            System.out.println("NULL");
        }else {
            // Any aupd_current_role value, when present, sets the role to the fixed string
            // "parent".
            setRole("parent");
        }
        if(values.get("JSESSIONID") == null){
            System.out.println("NULL");
        }else {
            setJSESSIONID(Objects.requireNonNull(values.get("JSESSIONID")));
        }
    }

    /**
     * Must run before any request, since every reply handler calls jsi.
     */
    public void startGetData(JavaScriptInterface jsi) {
        this.jsi = jsi;
        if (this.token != null) {
            getJSON("https://" + this.host + "/api/family/web/v1/profile", null);
        } else {
            jsi.RunInMainWebView("getLP();");
        }
    }

    /**
     * Each call builds its own Dispatcher and client, so the limits of 100 requests and 10 per
     * host apply only within that one call. The token goes out both as a Bearer Authorization
     * header and as Auth-Token.
     */
    public void getJSON(String url, Page page) {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(100);
        dispatcher.setMaxRequestsPerHost(10);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .dispatcher(dispatcher)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-mes-subsystem","familyweb")
                .addHeader("Authorization","Bearer " + this.token)
                .addHeader("Auth-Token", this.token)
                .addHeader("X-Mes-Role", this.role)
                .build();

        // enqueue returns at once; url and page are captured so the reply is routed with the same
        // values that were requested.
        client.newCall(request).enqueue(new Callback() {
            // On a network failure only a toast is shown, and the page is left unchanged.
            @Override
            public void onFailure(Call call, IOException e) {
                //Принимает ошибку
                jsi.RunInMainWebView("showToast('No internet connection');");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //Принимает ответ сервера

                try (ResponseBody responseBody = response.body()) {
                    // On a non-2xx status the stored data is cleared before the throw. The body is
                    // closed by the try block either way. Network failures in onFailure show a
                    // toast.
                    if (!response.isSuccessful()) {
                        jsi.clearAll();
                        throw new IOException("Запрос к серверу не был успешен: " +
                                response.code() + " " + response.message());
                    }

                    // This runs on an OkHttp worker thread, where a throw would end the app, so a
                    // reply that fails JSON or date parsing shows a toast instead.
                    handleResponse(url, responseBody.string(), page);
                } catch (JSONException | ParseException | DateTimeParseException e) {
                    jsi.RunInMainWebView("showToast('Нет данных для отображения');");
                }
            }
        });
    }
}
