/*
 * Predicate matching, naming authority filtering and incremental update errors are checked through
 * the public Locator and Advertiser. The @BeforeClass method registers three printers once: one
 * with a string, an integer and a keyword attribute, one whose type carries the acme naming
 * authority, and one with an IANA type. Every query passes TestAgent.da(), so the agent itself
 * answers it as a DA.
 */
package com.ibm.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service agent's own rules, through the Locator and Advertiser, asking
 * the agent as a DA so that each answer comes at once.
 */
public class ServiceAgentTest {

    private static Locator locator = ServiceLocationManager.getLocator(Locale.US);
    private static Advertiser advertiser = ServiceLocationManager.getAdvertiser(Locale.US);

    @BeforeClass
    public static void startAgent() throws Exception {
	TestAgent.start();
	Vector attrs = new Vector();
	attrs.addElement(new ServiceLocationAttribute("(name=Printer One)"));
	attrs.addElement(new ServiceLocationAttribute("(pages=120)"));
	// A keyword attribute has no value; it matches only a presence test such as (duplex=*).
	attrs.addElement(new ServiceLocationAttribute("duplex"));
	advertiser.register(new ServiceURL("service:filter:lpr://printer1", 60), attrs);
	advertiser.register(new ServiceURL("service:x-pr.acme:lpr://printer2", 60), new Vector());
	advertiser.register(new ServiceURL("service:x-pr:lpr://printer3", 60), new Vector());
    }

    /**
     * A predicate matches when at least one URL of type service:filter comes back.
     */
    private static boolean matches(String predicate) throws Exception {
	return locator.findServices(new ServiceType("service:filter"), TestAgent.scopes(),
				    predicate, TestAgent.da()).hasMoreElements();
    }

    @Test
    public void predicateOperators() throws Exception {
	assertTrue(matches(""));
	assertTrue(matches("(pages=120)"));
	assertTrue(matches("(pages>=99)"));    // by value, not as text
	assertFalse(matches("(pages<=99)"));
	// Both tag and value compare without case.
	assertTrue(matches("(NAME=printer one)"));
	// Wildcards at both ends match any substring of the value.
	assertTrue(matches("(name=*ter o*)"));
	assertFalse(matches("(name=*two)"));
	assertTrue(matches("(duplex=*)"));
	assertFalse(matches("(color=*)"));
	assertTrue(matches("(&(pages>=100)(name=printer*))"));
	assertFalse(matches("(&(pages>=100)(name=x))"));
	assertTrue(matches("(|(pages<=1)(duplex=*))"));
	assertFalse(matches("(!(pages=120))"));
    }

    @Test
    public void namingAuthorityChoosesTheTypes() throws Exception {
	// The naming authority acme selects only the type ending in .acme.
	assertEquals("[service:x-pr.acme:lpr]",
		     TestAgent.list(locator.findServiceTypes("acme", TestAgent.scopes(),
							     TestAgent.da())).toString());
	// The empty naming authority means IANA, which leaves out types that carry a naming authority.
	Vector iana = TestAgent.list(locator.findServiceTypes("", TestAgent.scopes(), TestAgent.da()));
	assertTrue(iana.contains("service:x-pr:lpr"));
	assertFalse(iana.contains("service:x-pr.acme:lpr"));
	Vector all = TestAgent.list(locator.findServiceTypes("*", TestAgent.scopes(), TestAgent.da()));
	assertTrue(all.contains("service:x-pr:lpr"));
	assertTrue(all.contains("service:x-pr.acme:lpr"));
    }

    @Test
    public void incrementalRegistrationOfAnUnknownURLIsAnInvalidUpdate() throws Exception {
	try {
	    // addAttributes for a URL that was never registered is expected to fail with
	    // INVALID_UPDATE rather than register it.
	    advertiser.addAttributes(new ServiceURL("service:filter:lpr://unknown", 60), new Vector());
	    fail();
	} catch (ServiceLocationException e) {
	    assertEquals(ServiceLocationException.INVALID_UPDATE, e.getErrorCode());
	}
    }
}
