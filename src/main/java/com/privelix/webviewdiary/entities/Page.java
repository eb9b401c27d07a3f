/*
 * Mutable holder for one page of the view, with a LocalDate key, neighbouring dates, month and
 * Monday labels and a list of Day entries, read and written through plain accessors that do no
 * validation.
 */
package com.privelix.webviewdiary.entities;

import java.time.LocalDate;
import java.util.List;

public class Page {
  /**
   * Date that identifies this page; nothing here keeps it consistent with next or previous.
   */
  private LocalDate pageId;
  /**
   * Stays 0 until setPageAdd is called.
   */
  private int pageAdd;
  private LocalDate next;
  private LocalDate previous;
  private String month;
  private String monday;
  private List<Day> days;

  public String getMonday() {
    return monday;
  }

  public void setMonday(String monday) {
    this.monday = monday;
  }

  /**
   * Returns the same list that setDays received, so changes made by callers are shared.
   */
  public List<Day> getDays() {
    return days;
  }

  public void setDays(List<Day> days) {
    this.days = days;
  }

  public LocalDate getNext() {
    return next;
  }

  public void setNext(LocalDate next) {
    this.next = next;
  }

  public LocalDate getPrevious() {
    return previous;
  }

  public void setPrevious(LocalDate previous) {
    this.previous = previous;
  }

  public String getMonth() {
    return month;
  }

  public void setMonth(String month) {
    this.month = month;
  }

  public LocalDate getPageId() {
    return pageId;
  }

  public void setPageId(LocalDate pageId) {
    this.pageId = pageId;
  }

  public int getPageAdd() {
    return pageAdd;
  }

  public void setPageAdd(int pageAdd) {
    this.pageAdd = pageAdd;
  }
}
