/*
 * Stand-in for the com.ibm.log logging package, which no registry serves: the levels of log
 * events, ordered by value.
 */
package com.ibm.log;

public class Level {

  public static final Level ALL = new Level("ALL", 0);
  public static final Level INFO = new Level("INFO", 40);

  private String name;
  int value;

  private Level(String name, int value) {
    this.name = name;
    this.value = value;
  }

  public String toString() {
    return name;
  }
}
