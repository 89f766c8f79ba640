/*
 * Stand-in for the com.ibm.log logging package, which no registry serves: what a logger or a
 * filter hands its events to.
 */
package com.ibm.log;

public interface LogEventListener {

  void handleEvent(Level level, Class source, String method, String text);
}
