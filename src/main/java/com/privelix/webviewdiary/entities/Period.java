/*
 * A plain mutable holder in which nothing converts the strings. An absent value written as the
 * text "null" stays a string, so callers must test for that text.
 */
package com.privelix.webviewdiary.entities;

import java.util.List;

/**
 * A subject's term: its title, fixed mark, average and marks, all as the server's text.
 */
public class Period {
  private String title;
  private String fixed_value;
  /**
   * The term total in RulesTest averages only the values that hold a mark: 4.50, 0.00, "null" and
   * 3.50 give 4.00, which is the mean of 4.50 and 3.50.
   */
  private String value;
  private List<Mark> marks;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getFixed_value() {
    return fixed_value;
  }

  public void setFixed_value(String fixed_value) {
    this.fixed_value = fixed_value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public List<Mark> getMarks() {
    return marks;
  }

  public void setMarks(List<Mark> marks) {
    this.marks = marks;
  }
}
