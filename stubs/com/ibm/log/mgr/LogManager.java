/*
 * Stand-in for the com.ibm.log logging package, which no registry serves: the log manager, which
 * the code names as a type only.
 */
package com.ibm.log.mgr;

public class LogManager {
}
