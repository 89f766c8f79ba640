/*
 * Constants used as fallbacks by SLPConfig and elsewhere: the agent service types, the default
 * scope, the loopback names, the configuration file URL, port 427 with the SLP multicast group and
 * broadcast address, and timeout arrays. The static block resolves the local host at class load
 * and prints a trace if that fails.
 */
package com.ibm.slp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Vector;

public class SLPDefaults {

  static final ServiceType DA_SERVICE_TYPE = new ServiceType(
      "service:directory-agent");

  static final ServiceType SA_SERVICE_TYPE = new ServiceType(
      "service:service-agent");

  protected static final String ALL_AUTHORITIES = "*";

  // Used if there are no other scopes configured.
  static final String DEFAULT_SCOPE = "default";

  static final Vector defaultSAAttributes = new Vector();

  static final String LOOPBACK_ADDRESS = "127.0.0.1";
  static final String LOOPBACK_NAME = "localhost";

  static final String CONF_URL = "file:slp.conf";

  // These are defaults for all the properties settable in slp.conf
  static final int version = 2;

  /*
   * Minimum is 1, maximum is 255, default is 255.
   */
  static final int multicastRadius = 255;

  static final int randomWaitBound = 1000;

  static final int multicastMaxWait = 15000;

  /**
   * SLPConfig maps a net.slp.maxResults of -1 to this same value, meaning no limit.
   */
  static final int maximumResults = Integer.MAX_VALUE;
  static final Locale locale = new Locale("en", "");

  static final int MTU = 1400;

  static final int SLP_PORT = 427;
  static final String generalSLPMCAddress = "239.255.255.253";

  static final String broadcast = "255.255.255.255";

  // These are defaults used throughout the system.
  static final int[] datagramTimeout = { 1000, 2000, 3000 };
  /**
   * This array and datagramTimeout are returned by SLPConfig.parseTimeouts as the same array
   * objects, not copies, when the matching property is absent or invalid.
   */
  static final int[] daDiscoveryTimeout = { 2000, 2000, 2000, 2000, 3000,
      4000 };
  static final int[] convergeTimeout = { 3000, 3000, 3000, 3000, 3000 };
  static {
    InetAddress localhost;
    try {

      localhost = InetAddress.getLocalHost();

      String name = localhost.getHostName();
      int i = name.indexOf('.');
      if (i != -1) {
        name.substring(0, i);
      }
    } catch (UnknownHostException uhe) {
      uhe.printStackTrace();
    }
  }
}
