/*
 * Wraps the subject rows that JavaScriptInterface.getTermPage draws; each row carries its periods
 * and year mark.
 */
package com.privelix.webviewdiary.entities;

import java.util.List;

/**
 * The term marks of every subject.
 */
public class Table {
  private List<Subject> subjects;

  public List<Subject> getSubjects() {
    return subjects;
  }

  public void setSubjects(List<Subject> subjects) {
    this.subjects = subjects;
  }
}
