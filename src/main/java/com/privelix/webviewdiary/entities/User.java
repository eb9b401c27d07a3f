/*
 * A child record whose fields are set once by the constructor and only read afterwards. The diary
 * holds the list of that child's pages.
 */
package com.privelix.webviewdiary.entities;

/**
 * A child of the signed-in account. Jackson writes it for the page's setUser(...), so each field
 * has a getter named after its JSON key.
 */
public class User {
  private String first_name;
  private String last_name;
  private String middle_name;
  private String class_name;
  private String contingent_guid;
  private String user_id;
  private String id;
  private Diary diary;

  /**
   * Stores the arguments as given, with no checks. The order must match the parameters, because
   * most of them are strings and a swap still compiles.
   */
  public User(String first_name, String last_name, String middle_name, String class_name,
      String contingent_guid, String user_id, String id, Diary diary) {
    this.first_name = first_name;
    this.last_name = last_name;
    this.middle_name = middle_name;
    this.class_name = class_name;
    this.contingent_guid = contingent_guid;
    this.user_id = user_id;
    this.id = id;
    this.diary = diary;
  }

  public String getFirst_name() {
    return first_name;
  }

  public String getLast_name() {
    return last_name;
  }

  public String getMiddle_name() {
    return middle_name;
  }

  public String getClass_name() {
    return class_name;
  }

  /**
   * The schedule requests send this value as person_ids, as RulesTest shows with "guid".
   */
  public String getContingent_guid() {
    return contingent_guid;
  }

  public String getUser_id() {
    return user_id;
  }

  public String getId() {
    return id;
  }

  public Diary getDiary() {
    return diary;
  }
}
