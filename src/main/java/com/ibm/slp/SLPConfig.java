/*
 * Holds process-wide SLP settings, read from Java system properties that are merged once, at class
 * load, with an optional configuration file. The static initializer merges the file into the
 * system properties so that values already set win. It then caches the broadcast-only flag, the
 * scope lists and the preconfigured directory agents, and builds a console logger when tracing is
 * on. Most getters re-read a property on every call and check it through getIntProperty or
 * parseTimeouts, falling back to SLPDefaults values. Interface and address lookups are resolved
 * lazily and cached in static fields.
 */
package com.ibm.slp;

import com.ibm.log.ConsoleHandler;
import com.ibm.log.Level;
import com.ibm.log.LevelFilter;
import com.ibm.log.PDLogger;
import com.ibm.log.mgr.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class SLPConfig {
  /**
   * Upper bound for net.slp.DAActiveDiscoveryGranularity; a value above it falls back to the 900
   * default passed in getActiveDiscoveryGranularity.
   */
  private static final int maxDiscoveryGranularity = 800;
  private static final int minMulticastRadius = 1;
  private static final int maxMulticastRadius = 255;
  private static final int minMTU = 128;
  private static final int maxMTU = 8192;
  /**
   * True for a service agent, and isDA reports the opposite; it is protected, so the package and
   * subclasses can switch the role.
   */
  protected static boolean isSA = true;
  /**
   * This first read is repeated in the static block after the configuration file has been merged,
   * because the file can set this flag.
   */
  private static boolean isBroadcastOnly = Boolean
      .getBoolean("net.slp.isBroadcastOnly");

  /**
   * The scope and directory-agent lists are filled once in the static block, and the scope getters
   * return clones so callers cannot change the cached lists.
   */
  private static Vector configuredScopes = null;
  private static Vector saConfiguredScopes = null;
  private static Vector saOnlyScopes = null;
  private static Vector preconfiguredDAs;
  protected static SLPServer theSLPServer = null;

  private static InetAddress broadcastAddress;
  private static InetAddress multicastAddress;

  private static Vector interfaces = null;

  private static final int multiMin = 1000; // Multicast wait legal values:
                                            // [1000,60000]
  private static final int multiMax = 60000;

  Properties properties;

  static SLPConfig currentConfig;

  static DatagramSocket broadSocket = null;

  private static LogManager logMgr;
  static PDLogger logger;

  static {
    // The clone snapshots the values set before loading, for example on the command line, while
    // newProperties is the live object that is updated in place below.
    Properties oldProperties = (Properties) System.getProperties().clone();
    Properties newProperties = System.getProperties();

    // Properties loaded from the configuration file
    Properties properties = new Properties(new Properties());
    // A missing or unopenable file gives a null stream and is skipped silently; only a failure
    // while reading an opened stream is reported.
    try {
      InputStream is = getConfigURLStream();
      if (is != null) {
        properties.load(is);
        is.close();
        // This replacement lasts only until the merged object is installed a few lines below.
        System.setProperties(properties);
      }
    } catch (IOException ioe) {
      System.out.println("Error while parsing property file");
      ioe.printStackTrace();
    }
    // Example: if the file sets net.slp.MTU=1000 and the JVM was started with -Dnet.slp.MTU=1200,
    // the second putAll leaves 1200.
    newProperties.putAll(properties);
    // Put the original properties back so they take priority over the
    // values from the configuration file.
    newProperties.putAll(oldProperties);
    System.setProperties(newProperties);
    // Reget the value as conf file may exist
    isBroadcastOnly = Boolean.getBoolean("net.slp.isBroadcastOnly");
    // These values must be read after the merge, because getScopes and getPreconfiguredDAs read
    // System properties.
    configuredScopes = getScopes("net.slp.useScopes");
    saConfiguredScopes = (Vector) configuredScopes.clone();
    // A service agent always has at least the default scope, while configuredScopes itself may
    // stay empty.
    if (saConfiguredScopes.size() <= 0)
      saConfiguredScopes.addElement(SLPDefaults.DEFAULT_SCOPE);
    saOnlyScopes = getScopes("net.slp.SAOnlyScopes");
    preconfiguredDAs = getPreconfiguredDAs();

    // The logger is created only when net.slp.traceMsg is true; otherwise it stays null.
    if (getTraceMsg()) {
      Level level = Level.ALL;
      logger = new PDLogger();
      LevelFilter levelFilter = new LevelFilter("LevelFilter", level);
      levelFilter.addLogEventListener(new ConsoleHandler());
      logger.addLogEventListener(levelFilter);
    }
  }

  // Singleton
  protected SLPConfig() {
  }

  /**
   * Lazily creates the single instance; synchronized so concurrent first calls cannot create two.
   */
  static synchronized SLPConfig getSLPConfig() {
    if (currentConfig == null) {
      currentConfig = new SLPConfig();
    }
    return currentConfig;
  }

  /**
   * Resolved once; if resolution fails, the trace is printed, the field stays null and the next
   * call tries again.
   */
  static InetAddress getMulticastAddress() {
    if (multicastAddress == null) {
      try {
        multicastAddress = InetAddress.getByName(SLPDefaults.generalSLPMCAddress);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
    }
    return multicastAddress;
  }

  /**
   * A value outside [1000, 60000], or one not parsable as an integer, gives
   * SLPDefaults.multicastMaxWait.
   */
  static int getMulticastMaximumWait() {
    return getIntProperty("net.slp.multicastMaximumWait",
        SLPDefaults.multicastMaxWait, multiMin, multiMax);
  }

  static int[] getMulticastTimeouts() {
    return parseTimeouts("net.slp.multicastTimeouts",
        SLPDefaults.daDiscoveryTimeout);
  }

  static Vector getSAConfiguredScopes() {
    return (Vector) saConfiguredScopes.clone();
  }

  static Vector getSAOnlyScopes() {
    return (Vector) saOnlyScopes.clone();
  }

  static int getServerSocketQueueLength() {
    return getIntProperty("net.slp.serverSocketQueueLength", 10, 0,
        Integer.MAX_VALUE);
  }

  static int getTCPTimeout() {
    return getIntProperty("net.slp.TCPTimeout", 20000, 100, 360000);
  }

  /**
   * Reads the same property and default as getMulticastTimeouts.
   */
  static int[] getDADiscoveryTimeouts() {
    return parseTimeouts("net.slp.multicastTimeouts",
        SLPDefaults.daDiscoveryTimeout);
  }

  static int[] getDatagramTimeouts() {
    return parseTimeouts("net.slp.datagramTimeouts",
        SLPDefaults.datagramTimeout);
  }

  /**
   * Parses a comma-separated list of integers, so "1000,2000,3000" becomes {1000, 2000, 3000}. An
   * absent or empty property, a list that Utils rejects, or any entry that is not an integer
   * returns the default array itself rather than a partial result.
   */
  private static int[] parseTimeouts(String key, int[] def) {
    String timeouts = System.getProperty(key);

    if (timeouts == null || timeouts.length() <= 0) {
      return def;
    }

    Vector v = null;
    try {
      v = Utils.parseCommaSeparatedList(timeouts, true);
    } catch (ServiceLocationException e) {
      return def;
    }

    int[] ret = new int[v.size()];
    int i = 0;
    for (Enumeration e = v.elements(); e.hasMoreElements();) {
      String s = (String) e.nextElement();
      try {
        ret[i++] = Integer.parseInt(s);
      } catch (NumberFormatException nfe) {
        return def;
      }
    }

    return ret;
  }

  /**
   * Uses net.slp.configURL or else SLPDefaults.CONF_URL; a malformed URL or a failure to open
   * gives null, which the static block treats as no file.
   */
  private static InputStream getConfigURLStream() {
    String url = System.getProperty("net.slp.configURL");
    if (url == null)
      url = SLPDefaults.CONF_URL;
    InputStream is = null;
    try {
      is = (new URL(url)).openStream();
    } catch (MalformedURLException mue) {
      is = null;
    } catch (IOException ioe) {
      is = null;
    }
    return is;
  }

  /**
   * Returns the parsed, unescaped scopes, or a new empty Vector when the property is absent or
   * empty, parses to nothing, or is rejected by Utils.
   */
  private static Vector getScopes(String key) {
    String scopes = System.getProperty(key);
    if (scopes == null || scopes.length() <= 0)
      return new Vector();
    try {
      Vector v = Utils.parseCommaSeparatedList(scopes, true);
      Utils.unescapeScopeStrings(v);
      if (v.size() <= 0)
        return new Vector();
      return v;
    } catch (ServiceLocationException e) {
      e.printStackTrace();
    }
    return new Vector();
  }

  /**
   * Integer.getInteger already returns defaultVal when the property is missing or not a decimal
   * integer, and a parsed value outside [min, max] also falls back. Example: net.slp.MTU=100 is
   * below 128, so getMTU returns 1400.
   */
  static int getIntProperty(String key, int defaultVal, int min, int max) {
    int i = Integer.getInteger(key, defaultVal);
    if (i >= min && i <= max) {
      return i;
    }
    return defaultVal;
  }

  /**
   * Built on the first call and cached, so later changes to net.slp.interfaces are not seen.
   */
  static Vector getInterfaces() {
    if (interfaces == null) {
      InetAddress localhost = null;
      // If the local host cannot be resolved it stays null, so only the loopback name is used by
      // default and no address is moved to the front.
      try {
        localhost = InetAddress.getLocalHost();
      } catch (UnknownHostException uhe) {
      }

      Vector ifs = new Vector();
      String interfacesString = System.getProperty("net.slp.interfaces");

      interfaces = new Vector();

      if (interfacesString == null || interfacesString.length() == 0) {
        ifs.add(SLPDefaults.LOOPBACK_NAME);
        if (localhost != null)
          ifs.add(localhost.getHostName());
      } else {
        try {
          // A parse failure leaves ifs as the empty Vector, which then takes the same fallback as
          // an empty list.
          ifs = Utils.parseCommaSeparatedList(interfacesString, false);
        } catch (ServiceLocationException sle) {
        }

        if (ifs == null || ifs.size() == 0) {
          // Fall back to localhost and the local host name.
          if (ifs == null)
            ifs = new Vector();
          ifs.add(SLPDefaults.LOOPBACK_NAME);
          if (localhost != null)
            ifs.add(localhost.getHostName());
        }
      }

      int size = ifs.size();

      // Names that do not resolve are dropped and repeated addresses are kept once; the local
      // host's address is put first so that getLocalHost can take element 0.
      for (int i = 0; i < size; i++) {
        String hostname = (String) ifs.elementAt(i);
        InetAddress addr = null;
        try {
          addr = InetAddress.getByName(hostname);
        } catch (UnknownHostException uhe) {
          continue;
        }

        if (interfaces.contains(addr))
          continue;

        if (addr.equals(localhost))
          interfaces.insertElementAt(addr, 0);
        else
          interfaces.addElement(addr);
      }
    }

    return interfaces;
  }

  static int getMulticastRadius() {
    return getIntProperty("net.slp.multicastTTL",
        SLPDefaults.multicastRadius, minMulticastRadius, maxMulticastRadius);
  }

  static int getMTU() {
    return getIntProperty("net.slp.MTU", SLPDefaults.MTU, minMTU, maxMTU);
  }

  static InetAddress getBroadcastAddress() {
    if (broadcastAddress == null) {
      try {
        broadcastAddress = InetAddress.getByName(SLPDefaults.broadcast);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
    }
    return broadcastAddress;
  }

  static boolean isBroadcastOnly() {
    return isBroadcastOnly;
  }

  static boolean isSA() {
    return isSA;
  }

  static boolean isDA() {
    return !isSA;
  }

  /**
   * Each entry of net.slp.DAAddresses is replaced in place by its InetAddress. Entries that do not
   * resolve are removed, and the index is stepped back so the element that moves into that slot is
   * still checked. A parse failure gives an empty Vector.
   */
  public static Vector getPreconfiguredDAs() {
    String daAddrs = System.getProperty("net.slp.DAAddresses", "");
    daAddrs.trim();
    Vector addresses = new Vector();

    if (daAddrs.length() <= 0)
      return addresses;

    try {
      addresses = Utils.parseCommaSeparatedList(daAddrs, true);
    } catch (ServiceLocationException e) {
      return addresses;
    }

    for (int i = 0; i < addresses.size(); i++) {
      try {
        addresses.setElementAt(
            InetAddress.getByName((String) addresses.elementAt(i)), i);
      } catch (UnknownHostException e) {
        addresses.removeElementAt(i);
        i--;
      }
    }

    return addresses;
  }

  /**
   * Relies on getInterfaces putting the local host's address first when it is among the resolved
   * interfaces; otherwise this is the first configured interface.
   */
  public static InetAddress getLocalHost() {
    return (InetAddress) getInterfaces().elementAt(0);
  }

  public static InetAddress getLoopback() {
    InetAddress localhost = null;
    try {
      localhost = InetAddress.getByName(SLPDefaults.LOOPBACK_ADDRESS);
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
    return localhost;
  }

  /**
   * A value of -1 means no limit and becomes Integer.MAX_VALUE; zero or any other negative value
   * falls back to SLPDefaults.maximumResults.
   */
  static int getMaximumResults() {
    int maxResults = Integer.getInteger("net.slp.maxResults",
        SLPDefaults.maximumResults);
    if (maxResults == -1) {
      maxResults = Integer.MAX_VALUE;
    }

    if (maxResults < 1 || maxResults > Integer.MAX_VALUE) {
      maxResults = SLPDefaults.maximumResults;
    }

    return maxResults;
  }

  static int getActiveDiscoveryGranularity() {
    return getIntProperty("net.slp.DAActiveDiscoveryGranularity", 900, 0,
        maxDiscoveryGranularity);
  }

  /**
   * Zero is kept as is, and a positive value below 300 is raised to 300, so 120 becomes 300; a
   * value outside [0, 10800] gives 900.
   */
  static int getActiveDiscoveryInterval() {
    int adi = getIntProperty("net.slp.DAActiveDiscoveryInterval", 900, 0, 10800);
    if ((adi > 0) && (adi < 300))
      adi = 300;
    return adi;
  }

  static boolean getTraceMsg() {
    return Boolean.getBoolean("net.slp.traceMsg");
  }
}
