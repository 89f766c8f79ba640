/*
 * Stand-in for the com.ibm.log logging package, which no registry serves: a logger that hands
 * each event to its listeners.
 */
package com.ibm.log;

import java.util.Enumeration;
import java.util.Vector;

public class PDLogger {

  private Vector listeners = new Vector();

  public void addLogEventListener(LogEventListener listener) {
    listeners.addElement(listener);
  }

  public void entry(Level level, Class source, String method) {
    fire(level, source, method, "entry");
  }

  public void exit(Level level, Class source, String method, Object result) {
    fire(level, source, method, "exit, returns " + result);
  }

  public void text(Level level, Class source, String method, String text) {
    fire(level, source, method, text);
  }

  public void message(Level level, Class source, String method, String text) {
    fire(level, source, method, text);
  }

  public void exception(Level level, Class source, String method, Throwable t) {
    fire(level, source, method, t.toString());
  }

  public void exception(Level level, Class source, String method, Throwable t, String text) {
    fire(level, source, method, text + " " + t);
  }

  private void fire(Level level, Class source, String method, String text) {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();)
      ((LogEventListener) e.nextElement()).handleEvent(level, source, method, text);
  }
}
