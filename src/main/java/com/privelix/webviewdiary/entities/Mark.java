/*
 * Pairs the text of a mark with the title of its work. Both stay plain strings, with no parsing or
 * checks on either.
 */
package com.privelix.webviewdiary.entities;

/**
 * One mark and the kind of work it was given for.
 */
public class Mark {
  private String mark;
  private String title;

  public String getMark() {
    return mark;
  }

  public void setMark(String mark) {
    this.mark = mark;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
