/*
 * Stand-in for the com.ibm.log logging package, which no registry serves: prints one line per
 * event to the console.
 */
package com.ibm.log;

public class ConsoleHandler implements LogEventListener {

  public void handleEvent(Level level, Class source, String method, String text) {
    System.out.println(level + " " + source.getName() + "." + method + ": " + text);
  }
}
