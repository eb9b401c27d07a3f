/*
 * A mutable holder for the list of pages that a User carries; the list stays null until setPages
 * is called.
 */
package com.privelix.webviewdiary.entities;

import java.util.List;

/**
 * The half-week pages fetched for one child.
 */
public class Diary {
  private List<Page> pages;

  public List<Page> getPages() {
    return pages;
  }

  public void setPages(List<Page> pages) {
    this.pages = pages;
  }
}
