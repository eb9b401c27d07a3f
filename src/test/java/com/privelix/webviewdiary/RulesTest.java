/*
 * Tests the parsing, date and drawing rules directly by overriding the two outputs. getJSON
 * records URLs instead of fetching, and RunInMainWebView and showPage record scripts and pages
 * instead of touching a WebView. The instance initializer gives GetData a host, this recording
 * bridge and a child, setting the private currentUser by reflection. The fixed Monday makes every
 * half-week split predictable.
 */
package com.privelix.webviewdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privelix.webviewdiary.entities.Day;
import com.privelix.webviewdiary.entities.Diary;
import com.privelix.webviewdiary.entities.Mark;
import com.privelix.webviewdiary.entities.Page;
import com.privelix.webviewdiary.entities.Period;
import com.privelix.webviewdiary.entities.Subject;
import com.privelix.webviewdiary.entities.Table;
import com.privelix.webviewdiary.entities.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: CreateEntities, GetData and JavaScriptInterface. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * A Monday, so adding 1 and 2 days gives the rest of its first half-week.
     */
    private static final LocalDate MONDAY = LocalDate.of(2026, 12, 14);

    private final List<String> requested = new ArrayList<>();
    private final List<Page> shown = new ArrayList<>();
    private final List<String> scripts = new ArrayList<>();

    /** A JavaScriptInterface that keeps the scripts and pages it would send to the page. */
    private final JavaScriptInterface jsi = new JavaScriptInterface(null, null) {
        @Override
        public void RunInMainWebView(String s) {
            scripts.add(s);
        }

        @Override
        public void showPage(User user, Page page) {
            shown.add(page);
        }
    };

    /** A GetData that keeps the URLs it would fetch. */
    private final GetData getData = new GetData() {
        @Override
        public void getJSON(String url, Page page) {
            requested.add(url);
        }
    };

    {
        getData.host = "ms-edu.tatar.ru";
        getData.jsi = jsi;
        // The URL builders read currentUser and put its contingent_guid into person_ids, so every
        // request here carries "guid".
        ReflectionHelpers.setField(getData, "currentUser", user());
    }

    private static User user() {
        Diary diary = new Diary();
        diary.setPages(new ArrayList<>());
        return new User("Анна", "Иванова", "С", "5А", "guid", "31001", "7001", diary);
    }

    private static JSONObject lesson(String startAt, Object homework, Object marks) throws Exception {
        // finish_at is start_at with "08:" replaced by "09:", which gives an hour-long lesson only
        // for starts in the eight o'clock hour.
        return new JSONObject().put("start_at", startAt).put("finish_at", startAt.replace("08:", "09:"))
                .put("subject_name", "Математика").put("lesson_name", "Дроби").put("lesson_theme", JSONObject.NULL)
                .put("is_missed_lesson", false).put("homework", homework).put("marks", marks);
    }

    private static JSONObject homework(String... descriptions) throws Exception {
        return new JSONObject().put("descriptions", new JSONArray(List.of(descriptions)));
    }

    private static Day day(LocalDate date) {
        Day day = new Day();
        day.setDate(date);
        day.setSubjects(new ArrayList<>());
        return day;
    }

    @Test
    public void createEntitiesReadsHomeworkMarksAndTimesAndGroupsAHalfWeekByDate() throws Exception {
        CreateEntities ce = new CreateEntities();
        // Three homework shapes are read here. A homework object with no descriptions gives an
        // empty task, one description gives that text, and a null homework gives a null task,
        // which handleResponse later treats as not ready.
        Subject none = ce.createSubject(lesson("2026-12-14T08:00:00+03:00", homework(), JSONObject.NULL));
        Subject one = ce.createSubject(lesson("2026-12-14T08:00:00+03:00", homework("№ 245"),
                new JSONArray().put(new JSONObject().put("value", "5").put("control_form_name", "Диктант"))));
        Subject notReady = ce.createSubject(lesson("2026-12-14T08:00:00+03:00", JSONObject.NULL, JSONObject.NULL));
        assertEquals("", none.getTask());
        assertNull(none.getMarks());
        assertEquals("№ 245", one.getTask());
        assertEquals("5", one.getMarks().get(0).getMark());
        assertEquals("Диктант", one.getMarks().get(0).getTitle());
        assertNull(notReady.getTask());
        // The +03:00 offset is dropped: an 08:00 start stays 08:00, and its date is that same day.
        assertEquals(LocalDateTime.of(2026, 12, 14, 8, 0), one.getStart_at());
        assertEquals(MONDAY, one.getDate());

        JSONArray response = new JSONArray()
                .put(lesson("2026-12-15T08:55:00+03:00", homework(), JSONObject.NULL))
                .put(lesson("2026-12-14T08:55:00+03:00", homework(), JSONObject.NULL))
                .put(lesson("2026-12-15T08:00:00+03:00", homework(), JSONObject.NULL));
        // Lessons arrive out of order across two dates and are grouped into two days. Within the
        // later day the 08:00 lesson comes before 08:55, so the subjects are sorted by start.
        List<Day> days = ce.createDays(new JSONObject().put("response", response).toString(), "", null);
        assertEquals(2, days.size());
        // The order of days in the result is not fixed, so the later day is found by its date.
        Day tuesday = days.get(0).getDate().equals(MONDAY) ? days.get(1) : days.get(0);
        assertEquals(15, tuesday.getDay_of_month());
        assertEquals(LocalDateTime.of(2026, 12, 15, 8, 0), tuesday.getSubjects().get(0).getStart_at());
        assertEquals(2, tuesday.getSubjects().size());
    }

    @Test
    public void cookieParseKeepsTokenRoleAndSessionAndReadsAnEmptyValueAsNull() throws Exception {
        // The token and session values are kept as given, and the role cookie's value is read as
        // the role parent; a name with an empty value is accepted.
        getData.cookieParse("aupd_token=T1; aupd_current_role=2:1; JSESSIONID=J1; empty=");
        assertEquals("T1", getData.getToken());
        assertEquals("parent", ReflectionHelpers.getField(getData, "role"));
        assertEquals("J1", getData.getJSESSIONID());

        GetData fresh = new GetData();
        // An empty token value leaves the token null rather than an empty string, so callers can
        // test for null.
        fresh.cookieParse("aupd_token=; other=1");
        assertNull(fresh.getToken());
    }

    @Test
    public void halfWeekAndDayByDayDatesForAWednesdayAndASunday() {
        // Half-weeks run Monday to Wednesday and Thursday to Saturday. A Wednesday asks for its
        // own Monday through Wednesday, and a Sunday asks for the Thursday through Saturday just
        // before it.
        getData.getHalfWeekSchedule(LocalDate.of(2026, 12, 16), null);
        getData.getHalfWeekSchedule(LocalDate.of(2026, 12, 20), null);
        assertTrue(requested.get(0).contains("person_ids=guid&begin_date=2026-12-14&end_date=2026-12-16"));
        assertTrue(requested.get(1).contains("begin_date=2026-12-17&end_date=2026-12-19"));

        requested.clear();
        // getSchedule asks day by day, with one single-date URL per day of the same half-week, so
        // the two calls make six requests.
        getData.getSchedule(LocalDate.of(2026, 12, 16), null);
        getData.getSchedule(LocalDate.of(2026, 12, 20), null);
        String[] dates = {"14", "15", "16", "17", "18", "19"};
        for (int i = 0; i < 6; i++) {
            assertTrue(requested.get(i).contains("begin_date=2026-12-" + dates[i] + "&end_date=2026-12-" + dates[i]));
        }
    }

    @Test
    public void addDaysSortsNamesAndLinksThePage() {
        LocalDate first = LocalDate.of(2025, 12, 1);
        Page monday = new Page();
        monday.setPageAdd(1);
        // Days given out of order are sorted, and the page id becomes the first day. From a Monday
        // page, next is three days on and previous is four days back. From a Thursday page, next
        // is four days on and previous is three days back. Either way, both links land on a
        // neighbouring half-week's first day.
        getData.addDays(new ArrayList<>(List.of(day(first.plusDays(2)), day(first), day(first.plusDays(1)))), monday);
        assertEquals(first, monday.getDays().get(0).getDate());
        assertEquals(first, monday.getPageId());
        assertEquals("ДЕКАБРЬ", monday.getMonth());
        assertEquals("MONDAY", monday.getMonday());
        assertEquals(first.plusDays(3), monday.getNext());
        assertEquals(first.minusDays(4), monday.getPrevious());
        // A pageAdd of 1 is kept, while a -1 page holding today's date becomes 0, as tested below.
        assertEquals(1, monday.getPageAdd());
        assertEquals(monday, shown.get(0));

        Page thursday = new Page();
        LocalDate th = first.plusDays(3);
        getData.addDays(new ArrayList<>(List.of(day(th), day(th.plusDays(1)), day(th.plusDays(2)))), thursday);
        assertEquals(first.plusDays(7), thursday.getNext());
        assertEquals(first, thursday.getPrevious());

        Page today = new Page();
        today.setPageAdd(-1);
        LocalDate now = LocalDate.now();
        getData.addDays(new ArrayList<>(List.of(day(now), day(now.plusDays(1)), day(now.plusDays(2)))), today);
        assertEquals(0, today.getPageAdd());
    }

    @Test
    public void addDayShowsThePageOnceWhenTheThreeDaysArriveTogether() throws Exception {
        Page page = new Page();
        // Each add sleeps, so the three replies overlap inside addDay; exactly one showPage must
        // still follow.
        page.setDays(new ArrayList<>() {
            @Override
            public boolean add(Day day) {
                super.add(day);
                try {
                    Thread.sleep(100); // the other replies arrive meanwhile
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
        List<Thread> replies = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Day day = day(MONDAY.plusDays(i));
            replies.add(new Thread(() -> getData.addDay(day, page)));
        }
        for (Thread reply : replies) {
            reply.start();
        }
        for (Thread reply : replies) {
            reply.join();
        }
        assertEquals(1, shown.size());
        assertEquals(MONDAY, page.getPageId());
    }

    @Test
    public void handleResponseDrawsAWholeHalfWeekAsksDayByDayForFewerDaysAndAgainForMissingHomework() throws Exception {
        // A half-week URL for the Monday, passed through the same parse that a live reply takes.
        String url = getData.halfWeekUrlCreate("guid", "2026-12-14");
        JSONArray three = new JSONArray().put(lesson("2026-12-14T08:00:00+03:00", homework(), JSONObject.NULL))
                .put(lesson("2026-12-15T08:00:00+03:00", homework(), JSONObject.NULL))
                .put(lesson("2026-12-16T08:00:00+03:00", homework(), JSONObject.NULL));
        Page page = new CreateEntities().createPage();
        // Three days with homework draw the page at once, with no further request.
        getData.handleResponse(url, new JSONObject().put("response", three).toString(), page);
        assertEquals(1, shown.size());
        assertTrue(requested.isEmpty());

        // With one day missing, the half-week is asked again day by day, giving three single-date
        // URLs that start at the Monday.
        three.remove(2);
        getData.handleResponse(url, new JSONObject().put("response", three).toString(), new CreateEntities().createPage());
        assertEquals(3, requested.size());
        assertTrue(requested.get(0).contains("begin_date=2026-12-14&end_date=2026-12-14"));

        requested.clear();
        three.put(lesson("2026-12-16T08:00:00+03:00", homework(), JSONObject.NULL));
        for (int i = 0; i < 3; i++) {
            // All three days are present but every homework is null, so the same half-week URL is
            // requested once more and nothing new is drawn.
            three.getJSONObject(i).put("homework", JSONObject.NULL);
        }
        getData.handleResponse(url, new JSONObject().put("response", three).toString(), new CreateEntities().createPage());
        assertEquals(List.of(url), requested);
        assertEquals(1, shown.size());
    }

    @Test
    public void setMarkAndSetTitle() {
        Subject missed = new Subject();
        missed.setMissed(true);
        Mark five = new Mark();
        five.setMark("5");
        five.setTitle("Ответ <устный>");
        Mark four = new Mark();
        four.setMark("4");
        four.setTitle("Тест");
        missed.setMarks(List.of(five, four));
        // Marks join with a slash and a missed lesson adds н, so 5 and 4 give 5/4н. With no marks,
        // only н remains.
        assertEquals("5/4н", jsi.setMark(missed));
        // Titles are HTML-escaped and listed as "title - mark" lines joined by <br>; no marks
        // gives an empty title.
        assertTrue(jsi.setTitle(missed).startsWith("Ответ &lt;устный&gt; - 5<br>Тест - 4"));

        Subject absent = new Subject();
        absent.setMissed(true);
        assertEquals("н", jsi.setMark(absent));
        assertEquals("", jsi.setTitle(absent));
    }

    @Test
    public void showPagePrependsOrAppendsAndFillsTheDaysCells() {
        JavaScriptInterface drawing = new JavaScriptInterface(null, null) {
            @Override
            public void RunInMainWebView(String s) {
                scripts.add(s);
            }
        };
        Subject lesson = new Subject();
        lesson.setName("Математика");
        lesson.setTask("№ 1");
        lesson.setLesson_name("null");
        Day tuesday = day(MONDAY.plusDays(1));
        tuesday.setDay_of_month(15);
        tuesday.getSubjects().add(lesson);
        Page page = new Page();
        page.setPageId(MONDAY);
        page.setMonday("MONDAY");
        page.setMonth("ДЕКАБРЬ");
        page.setDays(List.of(day(MONDAY), tuesday, day(MONDAY.plusDays(2))));
        page.setPageAdd(1);
        // pageAdd 1 appends the slide, and currentPageCreate receives the page id, its Monday, the
        // month and the pageAdd text.
        drawing.showPage(user(), page);
        assertTrue(scripts.get(0).startsWith("mySwiper.appendSlide("));
        assertTrue(scripts.get(0).endsWith("currentPageCreate('2026-12-14','MONDAY','ДЕКАБРЬ','1');"));
        // The date cell index follows the day's position in the page, so Tuesday is cell 1.
        assertTrue(scripts.get(2).contains("getElementsByClassName('date')[1].innerHTML = ('<u>&nbsp;15&nbsp;<u>')"));
        assertTrue(scripts.get(3).contains("getElementsByClassName('tt-subj')[9].getElementsByTagName('div')[0].innerHTML = \"Математика\""));
        assertTrue(scripts.get(3).contains("getElementsByClassName('tt-task')[9].getElementsByTagName('div')[0].innerHTML = \"№ 1\""));

        scripts.clear();
        page.setPageAdd(-1);
        // pageAdd -1 prepends, and the last argument becomes 0.
        drawing.showPage(user(), page);
        assertTrue(scripts.get(0).startsWith("mySwiper.prependSlide("));
        assertTrue(scripts.get(0).endsWith("'0');"));
    }

    @Test
    public void termTotalAveragesThePeriodsThatHaveMarks() {
        Table table = new Table();
        // Values of 0.00 and "null" are skipped, so the total is the mean of 4.50 and 3.50, which
        // is 4.00. It is written in the row after the four subjects, at index 4.
        table.setSubjects(List.of(termSubject("4.50"), termSubject("0.00"), termSubject("null"), termSubject("3.50")));
        jsi.getTermPage(table);
        assertTrue(scripts.contains("document.getElementById('term1').getElementsByClassName('subject')[4].innerHTML = 'ИТОГО';"));
        assertTrue(scripts.contains("document.getElementById('term1').getElementsByClassName('middle-mark')[4].innerHTML = '4.00';"));
    }

    private static Subject termSubject(String value) {
        Period period = new Period();
        period.setTitle("1 четверть");
        // fixed_value and year_mark hold the text "null", the form of an absent value that the
        // term drawing must accept.
        period.setFixed_value("null");
        period.setValue(value);
        period.setMarks(List.of());
        Subject subject = new Subject();
        subject.setName("Предмет");
        subject.setYear_mark("null");
        subject.setPeriods(List.of(period));
        return subject;
    }
}
