package com.ibm.slp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Starts the service agent in the test JVM, once, with short multicast
 * waits, and gathers what the Locator finds.
 */
class TestAgent {

    static Vector scopes() {
	Vector scopes = new Vector();
	scopes.addElement("default");
	return scopes;
    }

    /** The agent's address, as a DA list. */
    static Vector da() throws IOException {
	Vector da = new Vector();
	da.addElement(InetAddress.getByName("127.0.0.1"));
	return da;
    }

    static synchronized void start() throws InterruptedException {
	if (SLPConfig.theSLPServer != null)
	    return;
	System.setProperty("net.slp.multicastMaximumWait", "1000");
	System.setProperty("net.slp.multicastTimeouts", "200,200");
	Thread agent = new Thread() {
		public void run() {
		    try {
			SLPServer.main(new String[0]);
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
	    };
	agent.setDaemon(true);
	agent.start();
	for (int i = 0; i < 200 && SLPConfig.theSLPServer == null; i++)
	    Thread.sleep(50);
	if (SLPConfig.theSLPServer == null)
	    throw new IllegalStateException("the service agent did not start");
    }

    /** The elements' texts, in order. */
    static Vector list(Enumeration e) {
	Vector texts = new Vector();
	while (e.hasMoreElements())
	    texts.addElement(e.nextElement().toString());
	return texts;
    }
}
