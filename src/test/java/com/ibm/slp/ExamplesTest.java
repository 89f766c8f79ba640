/*
 * Each example program's main is run with standard output captured, and its printed text is
 * checked against two services the test registers first. The run helper swaps System.out for a
 * buffer and restores it afterwards. The steps depend on order: the deregistration example must
 * run after the three finders and before the last search, which then expects no output.
 */
package com.ibm.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

import com.ibm.slp.example.SLPDeregistration;
import com.ibm.slp.example.SLPFindAttributes;
import com.ibm.slp.example.SLPFindServiceTypes;
import com.ibm.slp.example.SLPFindServices;

/**
 * The four example programs against the agent, after the README's library
 * example has registered its services.
 */
public class ExamplesTest {

    /** What the example printed. */
    private static String run(Class example) throws Exception {
	PrintStream out = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	// Autoflush makes every println reach the buffer before it is read.
	System.setOut(new PrintStream(printed, true));
	try {
	    example.getMethod("main", new Class[] { String[].class })
		.invoke(null, new Object[] { new String[0] });
	} finally {
	    // Restoring in finally keeps a failing example from leaving System.out pointed at the
	    // buffer for later tests.
	    System.setOut(out);
	}
	// Trimming drops the trailing newline, so a single printed line compares exactly and no output
	// compares as "".
	return printed.toString().trim();
    }

    @Test
    public void examplesFindWhatWasRegisteredThenDeregister() throws Exception {
	TestAgent.start();
	Advertiser advertiser = ServiceLocationManager.getAdvertiser(Locale.US);
	Vector attrs = new Vector();
	attrs.addElement(new ServiceLocationAttribute("(interop-namespace=root/interop)"));
	attrs.addElement(new ServiceLocationAttribute("(port=5988)"));
	advertiser.register(new ServiceURL("service:wbem:https://myWBEMService:5988", 300), attrs);
	// This URL's type is service:wbem:http, not https, and the first assertion below expects only
	// the https URL to be printed.
	advertiser.register(new ServiceURL("service:wbem:http://203.0.113.10:5989", 300), attrs);

	assertEquals("service:wbem:https://myWBEMService:5988", run(SLPFindServices.class));
	String types = run(SLPFindServiceTypes.class);
	assertTrue(types, types.indexOf("service:wbem:https") >= 0);
	assertEquals("(interop-namespace=root/interop)\n(port=5988)", run(SLPFindAttributes.class));
	assertEquals("", run(SLPDeregistration.class));
	// The same search now prints nothing, which shows that the deregistration example removed the
	// https registration.
	assertEquals("", run(SLPFindServices.class));
    }
}
