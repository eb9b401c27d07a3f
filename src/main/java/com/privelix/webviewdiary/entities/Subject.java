/*
 * One class serves two shapes. A diary lesson fills the times, task, marks and missed flag, while
 * a term-table row fills the name, year mark and periods. The fields of the other shape stay null
 * or false. Lessons sort by start time, so a day's list can be put into timetable order.
 */
package com.privelix.webviewdiary.entities;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A lesson of the diary, or a subject's row of the term marks; ordered by the lesson's start.
 */
public class Subject implements Comparable<Subject> {
  private LocalDate date;
  /**
   * Holds the local time with the offset dropped, not converted: RulesTest reads an 08:00 start
   * with a +03:00 offset back as 08:00. The date field is that start's calendar date.
   */
  private LocalDateTime start_at;
  private LocalDateTime finish_at;
  private String lesson_name;
  private String lesson_theme;
  private String name;
  /**
   * Null when the lesson had no homework object, empty text when the homework had no descriptions,
   * and otherwise the description text.
   */
  private String task;
  private boolean missed;
  private List<Mark> marks;
  private String average;
  private String year_mark;
  private String average_by_all;
  private List<Period> periods;

  public LocalDate getDate() {
    return date;
  }

  public void setDate(LocalDate date) {
    this.date = date;
  }

  public LocalDateTime getStart_at() {
    return start_at;
  }

  public void setStart_at(LocalDateTime start_at) {
    this.start_at = start_at;
  }

  public LocalDateTime getFinish_at() {
    return finish_at;
  }

  public void setFinish_at(LocalDateTime finish_at) {
    this.finish_at = finish_at;
  }

  public String getLesson_name() {
    return lesson_name;
  }

  public void setLesson_name(String lesson_name) {
    this.lesson_name = lesson_name;
  }

  public String getLesson_theme() {
    return lesson_theme;
  }

  public void setLesson_theme(String lesson_theme) {
    this.lesson_theme = lesson_theme;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTask() {
    return task;
  }

  public void setTask(String task) {
    this.task = task;
  }

  public boolean isMissed() {
    return missed;
  }

  public void setMissed(boolean missed) {
    this.missed = missed;
  }

  public List<Mark> getMarks() {
    return marks;
  }

  public void setMarks(List<Mark> marks) {
    this.marks = marks;
  }

  public void setAverage(String average) {
    this.average = average;
  }

  public String getYear_mark() {
    return year_mark;
  }

  public void setYear_mark(String year_mark) {
    this.year_mark = year_mark;
  }

  public void setAverage_by_all(String average_by_all) {
    this.average_by_all = average_by_all;
  }

  public List<Period> getPeriods() {
    return periods;
  }

  public void setPeriods(List<Period> periods) {
    this.periods = periods;
  }

  @Override
  public int compareTo(Subject other) {
    // Compares start times only, so sorting a term-table row that has no start_at throws a
    // NullPointerException.
    return start_at.compareTo(other.start_at);
  }
}
