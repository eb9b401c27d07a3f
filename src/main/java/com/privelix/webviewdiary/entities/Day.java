/*
 * One school day of a half-week page, holding its date, day of month and lessons, and ordered by
 * date so that a page's days sort into calendar order.
 */
package com.privelix.webviewdiary.entities;

import java.time.LocalDate;
import java.util.List;

/**
 * One school day of a page, ordered by its date.
 */
public class Day implements Comparable<Day> {
  private LocalDate date;
  private int day_of_week;
  private int day_of_month;
  private List<Subject> subjects;

  public LocalDate getDate() {
    return date;
  }

  public void setDate(LocalDate date) {
    this.date = date;
  }

  public void setDay_of_week(int day_of_week) {
    this.day_of_week = day_of_week;
  }

  public int getDay_of_month() {
    return day_of_month;
  }

  public void setDay_of_month(int day_of_month) {
    this.day_of_month = day_of_month;
  }

  public List<Subject> getSubjects() {
    return subjects;
  }

  public void setSubjects(List<Subject> subjects) {
    this.subjects = subjects;
  }

  @Override
  public int compareTo(Day other) {
    // Orders by date alone, so two days with the same date compare equal. Sorting a day whose date
    // was never set throws a NullPointerException.
    return date.compareTo(other.date);
  }
}
