/*
 * Each public job of the Locator and Advertiser is tested against the one service agent started in
 * this JVM. Most tests register under a service type of their own, so registrations left by one
 * test do not change what another finds. Tests that pass TestAgent.da() ask the agent directly, as
 * a DA. The last tests check the errors that bad input raises: an unknown URL, a null argument, a
 * stray parenthesis, and the hashing of equal attributes.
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
 * One test a job, through ServiceLocationManager against the agent running
 * in the test JVM, then the mistakes the code checks.
 */
public class LocatorAdvertiserTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Locator and Advertiser
     * over the shared agent.
     */
    private Locator locator = ServiceLocationManager.getLocator(Locale.US);
    private Advertiser advertiser = ServiceLocationManager.getAdvertiser(Locale.US);

    @BeforeClass
    public static void startAgent() throws Exception {
	// TestAgent.start returns at once if the agent is already running, so every test class can
	// call it.
	TestAgent.start();
    }

    private static Vector attrs(String attr) throws ServiceLocationException {
	Vector attrs = new Vector();
	attrs.addElement(new ServiceLocationAttribute(attr));
	return attrs;
    }

    private Vector findServices(String type) throws ServiceLocationException {
	return TestAgent.list(locator.findServices(new ServiceType(type), TestAgent.scopes(), ""));
    }

    @Test
    public void registeredServicesAreFoundByType() throws Exception {
	advertiser.register(new ServiceURL("service:find:a://host1:1", 60), attrs("(n=1)"));
	advertiser.register(new ServiceURL("service:find:b://host2:2", 60), attrs("(n=2)"));
	// The abstract type service:find is expected to match both concrete types service:find:a and
	// service:find:b.
	Vector found = findServices("service:find");
	assertEquals(2, found.size());
	assertTrue(found.contains("service:find:a://host1:1"));
	assertTrue(found.contains("service:find:b://host2:2"));
    }

    @Test
    public void serviceTypesAreFound() throws Exception {
	advertiser.register(new ServiceURL("service:types:x://host:1", 60), new Vector());
	assertTrue(TestAgent.list(locator.findServiceTypes("*", TestAgent.scopes()))
		   .contains("service:types:x"));
    }

    @Test
    public void attributesAreFoundByURLAndByType() throws Exception {
	ServiceURL url = new ServiceURL("service:attrs:x://host:1", 60);
	Vector attrs = attrs("(color=red)");
	attrs.addElement(new ServiceLocationAttribute("(pages=12)"));
	advertiser.register(url, attrs);
	Vector ids = new Vector();
	// The wildcard id selects color but not pages.
	ids.addElement("col*");
	assertEquals("[(color=red)]",
		     TestAgent.list(locator.findAttributes(url, TestAgent.scopes(), ids)).toString());
	// By service type with an empty id list, every attribute of the type is expected.
	assertEquals("[(color=red), (pages=12)]",
		     TestAgent.list(locator.findAttributes(new ServiceType("service:attrs"),
							   TestAgent.scopes(), new Vector())).toString());
    }

    @Test
    public void deregisteredServiceIsNotFound() throws Exception {
	ServiceURL url = new ServiceURL("service:gone:x://host:1", 60);
	advertiser.register(url, new Vector());
	advertiser.deregister(url);
	assertEquals(0, findServices("service:gone").size());
    }

    @Test
    public void attributesAreAddedThenDeleted() throws Exception {
	ServiceURL url = new ServiceURL("service:incr:x://host:1", 60);
	advertiser.register(url, attrs("(a=1)"));
	advertiser.addAttributes(url, attrs("(b=2)"));
	// Adding a second value for a does not matter here, because deleting the id a below removes
	// the tag whatever its values are.
	advertiser.addAttributes(url, attrs("(a=3)"));
	Vector ids = new Vector();
	ids.addElement("a");
	advertiser.deleteAttributes(url, ids);
	assertEquals("[(b=2)]", TestAgent.list(locator.findAttributes(url, TestAgent.scopes(),
								     new Vector(), TestAgent.da())).toString());
    }

    @Test
    public void servicesAreFoundThroughADA() throws Exception {
	ServiceType type = new ServiceType("service:da");
	advertiser.register(new ServiceURL("service:da:x://host:1", 60), new Vector());
	assertEquals("[service:da:x://host:1]",
		     TestAgent.list(locator.findServices(type, TestAgent.scopes(), "",
							 TestAgent.da())).toString());
	// an error reaches the caller only from a unicast request
	try {
	    // The unbalanced predicate is expected to surface as PARSE_ERROR when hasMoreElements
	    // reads the reply, not when findServices is called.
	    locator.findServices(type, TestAgent.scopes(), "(a=1", TestAgent.da()).hasMoreElements();
	    fail();
	} catch (ServiceLocationException e) {
	    assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
	}
    }

    @Test
    public void repliesComeOutOfTheEnumeratorByNext() throws Exception {
	// dispatchUAMsg hands back the raw reply messages, without turning them into URLs, so next()
	// yields an SLPServiceReplyMessage.
	ServiceLocationEnumeration replies = (ServiceLocationEnumeration)
	    ServiceLocationEnumeratorStreamed.dispatchUAMsg(TestAgent.da(), new SLPServiceRequestMessage(
		Locale.US, new ServiceType("service:find"), TestAgent.scopes(), ""), null);
	assertTrue(replies.hasMoreElements());
	assertTrue(replies.next() instanceof SLPServiceReplyMessage);
    }

    /** LocatorImpl, which collects all replies, asking the agent as a DA. */
    @Test
    public void collectingLocatorThrowsASoleErrorAndSkipsAReplyWithoutAttributes() throws Exception {
	Locator collecting = new LocatorImpl(Locale.US);
	Vector badScopes = TestAgent.scopes();
	// An empty scope at the front makes the scope list one the agent cannot parse.
	badScopes.insertElementAt("", 0);   // an empty scope, which the agent can't read
	// The property points the collecting locator at the loopback agent as a DA even when no DA
	// list is passed; it is cleared in finally so that later tests do not see it.
	System.setProperty("net.slp.DAAddresses", "127.0.0.1");
	try {
	    try {
		collecting.findServices(new ServiceType("service:find"), TestAgent.scopes(), "(a=1",
					TestAgent.da());
		fail();
	    } catch (ServiceLocationException e) {
		assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
	    }
	    try {
		// Without a DA list, this call relies on the net.slp.DAAddresses property set above.
		collecting.findServices(new ServiceType("service:find"), TestAgent.scopes(), "(a=1");
		fail();
	    } catch (ServiceLocationException e) {
		assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
	    }
	    try {
		collecting.findServiceTypes("*", badScopes);
		fail();
	    } catch (ServiceLocationException e) {
		assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
	    }
	    // a service reply, to the service request that the DA type asks, holds no attributes
	    assertFalse(collecting.findAttributes(new ServiceType("service:directory-agent"),
						  TestAgent.scopes(), new Vector()).hasMoreElements());
	} finally {
	    System.clearProperty("net.slp.DAAddresses");
	}
    }

    @Test
    public void replyOverTheMTUComesWholeByTCP() throws Exception {
	// A 128 byte MTU is smaller than five URLs of 37 characters each (185 bytes), so a complete
	// reply is expected only if it is sent whole, not cut at the MTU.
	System.setProperty("net.slp.MTU", "128");
	try {
	    for (int i = 0; i < 5; i++)
		advertiser.register(new ServiceURL("service:big:x://host" + i + ".example.org:515", 60),
				    new Vector());
	    assertEquals(5, findServices("service:big").size());
	} finally {
	    // The property is cleared in finally so that later tests use the configured MTU again.
	    System.clearProperty("net.slp.MTU");
	}
    }

    @Test
    public void serviceAgentAdvertIsFound() throws Exception {
	// The agent's own SA advert is expected to be found, and results turns an SLPSAAdvert into its
	// single URL.
	assertEquals("[service:service-agent://127.0.0.1]",
		     findServices("service:service-agent").toString());
    }

    @Test
    public void deregisteringAnUnknownURLIsAnInvalidRegistration() throws Exception {
	try {
	    advertiser.deregister(new ServiceURL("service:never:x://host:1", 60));
	    fail();
	} catch (ServiceLocationException e) {
	    assertEquals(ServiceLocationException.INVALID_REGISTRATION, e.getErrorCode());
	}
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullArgumentIsRefused() throws Exception {
	// A null scope list is expected to be refused when the call is made, before any request is
	// sent.
	locator.findServices(new ServiceType("service:find"), null, "");
    }

    @Test
    public void strayParenthesisIsAParseError() throws Exception {
	try {
	    // An opening parenthesis in the middle of a tag, with no closing one, must be rejected by
	    // the constructor.
	    new ServiceLocationAttribute("color(red");
	    fail();
	} catch (ServiceLocationException e) {
	    assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
	}
    }

    @Test
    public void equalAttributesHashAlike() throws Exception {
	ServiceLocationAttribute attr = new ServiceLocationAttribute("(Color=red,blue)");
	ServiceLocationAttribute same = new ServiceLocationAttribute("(color=blue,red)");
	// Tags differ in case and values differ in order, yet the two attributes must be equal and
	// hash alike so that hash based collections treat them as one.
	assertEquals(attr, same);
	assertEquals(attr.hashCode(), same.hashCode());
    }
}
