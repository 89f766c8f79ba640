/*
 * Stand-in for the com.ibm.log logging package, which no registry serves: passes on the events
 * at or above its level to its own listeners.
 */
package com.ibm.log;

import java.util.Enumeration;
import java.util.Vector;

public class LevelFilter implements LogEventListener {

  private Level level;
  private Vector listeners = new Vector();

  public LevelFilter(String name, Level level) {
    this.level = level;
  }

  public void addLogEventListener(LogEventListener listener) {
    listeners.addElement(listener);
  }

  public void handleEvent(Level eventLevel, Class source, String method, String text) {
    if (eventLevel.value < level.value)
      return;
    for (Enumeration e = listeners.elements(); e.hasMoreElements();)
      ((LogEventListener) e.nextElement()).handleEvent(eventLevel, source, method, text);
  }
}
