/*
 * Turns JSON reply text into the diary's entity objects: users with an empty diary, pages, days of
 * lessons, lessons with homework and marks, and a table of per-subject period marks. createDay and
 * createDays both build lessons through createSubjects, createSubject, createMarks and createMark.
 * createDay takes its date from the request URL, while createDays groups lessons by each lesson's
 * own date. createTable reads a "payload" array through createTableSubjects, which reuses
 * createMarks for each period. No state is kept between calls, so one instance can be shared.
 */
package com.privelix.webviewdiary;

import com.privelix.webviewdiary.entities.Day;
import com.privelix.webviewdiary.entities.Diary;
import com.privelix.webviewdiary.entities.Mark;
import com.privelix.webviewdiary.entities.Page;
import com.privelix.webviewdiary.entities.Period;
import com.privelix.webviewdiary.entities.Subject;
import com.privelix.webviewdiary.entities.Table;
import com.privelix.webviewdiary.entities.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateEntities {
    /**
     * Reads seven string fields from one child object; getString throws JSONException when any of
     * them is absent, so a partial child aborts the whole user.
     */
    public User createUser(JSONObject child) throws JSONException {
        User currentUser = new User(child.getString("first_name"),child.getString("last_name"),
                child.getString("middle_name"), child.getString("class_name"), child.getString("contingent_guid"),
                child.getString("user_id"), child.getString("id"), new Diary());

        System.out.println(currentUser.getContingent_guid());
        // The diary starts with an empty, mutable page list so callers can add pages without a
        // null check.
        List<Page> pages = new ArrayList<>();

        currentUser.getDiary().setPages(pages);

        return currentUser;
    }

    public Page createPage(){
        Page page = new Page();
        page.setDays(new ArrayList<>());

        return page;
    }

    /**
     * Builds a single day whose date comes from the URL, not from the lessons, so a day with no
     * lessons still gets its date.
     */
    public Day createDay(String json, String url) throws JSONException {
        System.out.println("day");

        Day day = new Day();
        // Takes the text after the first "date=" up to the next '&'. For a URL
        // "...begin_date=X&end_date=X&expand=..." the split gives "X&end_", so X, the begin_date
        // value, is used. A value that is not ISO yyyy-MM-dd makes LocalDate.parse throw
        // DateTimeParseException.
        String request = url.split("date=")[1].split("&")[0];

        day.setDate(LocalDate.parse(request));
        day.setDay_of_week(day.getDate().getDayOfWeek().getValue());
        day.setDay_of_month(day.getDate().getDayOfMonth());

        JSONObject jsonObject = new JSONObject(json);
        day.setSubjects(createSubjects(jsonObject.getJSONArray("response")));

        return day;
    }

    /**
     * Builds one Day per distinct lesson date found in the reply, so a date with no lessons
     * produces no Day and the list can be shorter than the range requested.
     */
    public List<Day> createDays(String json, String url, Page page) throws JSONException {
        System.out.println("week");

        JSONObject jsonObject = new JSONObject(json);

        List<Subject> tempSubjects = createSubjects(jsonObject.getJSONArray("response"));

        // Sorting before grouping keeps each day's lessons in Subject's natural order, because
        // groupingBy keeps encounter order inside each list.
        Collections.sort(tempSubjects);

        Map<LocalDate, List<Subject>> map = tempSubjects.stream()
                .collect(Collectors.groupingBy(Subject::getDate));

        List<Day> list = new ArrayList<>() ;

        // groupingBy returns a hash map, so the days come out in no fixed date order; addDays in
        // GetData sorts them afterwards.
        for (Map.Entry<LocalDate, List<Subject>> entry : map.entrySet()) {
            Day day = new Day();
            day.setDate(entry.getKey());
            day.setDay_of_week(day.getDate().getDayOfWeek().getValue());
            day.setDay_of_month(day.getDate().getDayOfMonth());
            day.setSubjects(entry.getValue());
            list.add(day);
        }
        return list;
    }

    /**
     * One Subject per array element, in array order; an empty array gives an empty list.
     */
    public List<Subject> createSubjects(JSONArray jsonArray) throws JSONException {

        List<Subject> list = new ArrayList<>();

        for (int i=0; i < jsonArray.length(); i++){
            list.add(createSubject(jsonArray.getJSONObject(i)));
        }

        return list;
    }

    public Subject createSubject(JSONObject curJson) throws JSONException {
        Subject subject = new Subject();

        String startDate= curJson.getString("start_at");

        // The lesson date is the part of start_at before 'T'.
        startDate = startDate.split("T")[0];
        subject.setDate(LocalDate.parse(startDate));

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

        String startAt = curJson.getString("start_at");
        String finishAt = curJson.getString("finish_at");
        // Drops a "+hh:mm" offset so the text fits the pattern; a start_at of the form
        // yyyy-MM-ddTHH:mm:ss+hh:mm becomes the local date-time with the offset discarded.
        startAt = startAt.split("\\+")[0];
        finishAt = finishAt.split("\\+")[0];

        subject.setStart_at(LocalDateTime.parse(startAt, formatter));
        subject.setFinish_at(LocalDateTime.parse(finishAt, formatter));
        subject.setLesson_name(curJson.getString("lesson_name"));
        subject.setLesson_theme(curJson.getString("lesson_theme"));
        System.out.println();
        subject.setName(curJson.getString("subject_name"));
        subject.setMissed(Boolean.parseBoolean(curJson.getString("is_missed_lesson")));

        // The homework check compares its string form with "null"; when it matches, task stays
        // null, which GetData.checkSubjects treats as data not yet complete.
        if(!curJson.getString("homework").equals("null")) {
            String desc = curJson.getJSONObject("homework").getJSONArray("descriptions").toString();
            // The descriptions array is turned back into JSON text and its brackets stripped. An
            // empty array "[]" has length 2 and becomes "". A one-item array ["Read page 5"] loses
            // two characters at each end and becomes Read page 5; with several items the ","
            // separators stay inside the text.
            if(desc.length() == 2) {
                desc = desc.substring(1, desc.length() - 1);
            }else{
                desc = desc.substring(2, desc.length() - 2);
            }
            subject.setTask(desc);
        }
        // Marks follow the same "null" check, so a lesson without marks keeps whatever default
        // Subject gives its marks.
        if (!curJson.getString("marks").equals("null")) {
            subject.setMarks(createMarks(curJson.getJSONArray("marks")));
        }

        return subject;
    }

    public List<Mark> createMarks(JSONArray jsonArray) throws JSONException {

        List<Mark> list = new ArrayList<>();

        for (int i=0; i < jsonArray.length(); i++){
            list.add(createMark(jsonArray.getJSONObject(i)));
        }

        return list;
    }

    /**
     * Both fields are read with getString, so the mark value is stored as text.
     */
    public Mark createMark(JSONObject json) throws JSONException {
        Mark mark = new Mark();

        mark.setMark(json.getString("value"));
        mark.setTitle(json.getString("control_form_name"));

        return mark;
    }

    public Table createTable(String json) throws JSONException {
        Table table = new Table();

        JSONObject jsonObject = new JSONObject(json);

        table.setSubjects(createTableSubjects(jsonObject.getJSONArray("payload")));

        return table;
    }

    /**
     * Builds the per-subject summary rows: average, year mark and class average as strings, plus
     * one Period per element of "periods", each with its own mark list. The same element is
     * fetched again for every field; the result is unchanged.
     */
    public List<Subject> createTableSubjects(JSONArray jsonArray) throws JSONException {

        List<Subject> list = new ArrayList<>();

        for (int i=0; i < jsonArray.length(); i++){
            Subject subject = new Subject();
            subject.setName(jsonArray.getJSONObject(i).getString("subject_name"));
            subject.setAverage(jsonArray.getJSONObject(i).getString("average"));
            subject.setYear_mark(jsonArray.getJSONObject(i).getString("year_mark"));
            subject.setAverage_by_all(jsonArray.getJSONObject(i).getString("average_by_all"));
            List<Period> periods = new ArrayList<>();
            for (int u=0; u < jsonArray.getJSONObject(i).getJSONArray("periods").length(); u++){
                Period period = new Period();
                period.setTitle(jsonArray.getJSONObject(i).getJSONArray("periods").getJSONObject(u).getString("title"));
                period.setFixed_value(jsonArray.getJSONObject(i).getJSONArray("periods").getJSONObject(u).getString("fixed_value"));
                period.setValue(jsonArray.getJSONObject(i).getJSONArray("periods").getJSONObject(u).getString("value"));
                period.setMarks(createMarks(jsonArray.getJSONObject(i).getJSONArray("periods").getJSONObject(u).getJSONArray("marks")));
                periods.add(period);
            }
            subject.setPeriods(periods);
            list.add(subject);
        }

        return list;
    }
}
