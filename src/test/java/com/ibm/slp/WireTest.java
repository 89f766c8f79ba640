/*
 * A DAAdvert is built byte by byte in the SLPv2 wire layout and parsed through MessageDispatcher,
 * then two encoding errors are checked: a short hex escape and a list of previous responders too
 * long for the MTU. The last test checks how ServiceLocationException keeps a cause that is set
 * after construction and what toString prints.
 */
package com.ibm.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

/**
 * What no job reaches through the API: a DAAdvert read from bytes made by
 * hand, two slips of the wire code, and the exception's own cause and text.
 */
public class WireTest {

    @Test
    public void daAdvertIsParsed() throws Exception {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(body);
	out.writeShort(0);                // error code
	out.writeInt(12345);              // stateless boot time stamp
	out.writeShort(35);
	out.writeBytes("service:directory-agent://127.0.0.1");
	out.writeShort(7);
	out.writeBytes("default");
	// 11 is the length of "(x=1),(y=a)": two attributes of 5 characters and a comma.
	out.writeShort(11);
	out.writeBytes("(x=1),(y=a)");
	out.writeShort(0);                // SLP SPI list
	out.writeByte(0);                 // authentication blocks
	ByteArrayOutputStream msg = new ByteArrayOutputStream();
	out = new DataOutputStream(msg);
	out.writeByte(2);                 // version
	out.writeByte(8);                 // DAAdvert
	// The 16 header bytes are version 1, function code 1, length 3, flags 2, extension offset 3,
	// XID 2, language tag length 2 and "en" 2.
	int length = 16 + body.size();
	// The length takes three bytes: its high byte here, then writeShort writes its low 16 bits.
	out.writeByte(length >> 16);
	out.writeShort(length);
	out.writeShort(0);                // flags
	// The next extension offset also takes three bytes, written as a byte and then a short.
	out.writeByte(0);                 // next extension offset
	out.writeShort(0);
	out.writeShort(77);               // XID
	out.writeShort(2);
	out.writeBytes("en");
	body.writeTo(out);

	// Function code 8 in the header is expected to make parseMsg return an SLPDAAdvert.
	SLPDAAdvert advert = (SLPDAAdvert)MessageDispatcher.parseMsg(
	    new DataInputStream(new ByteArrayInputStream(msg.toByteArray())));
	assertEquals(77, advert.getHeader().xid);
	assertEquals("service:directory-agent://127.0.0.1", advert.URL.toString());
	assertEquals("[(x=1), (y=a)]", advert.attrs.toString());
	assertEquals("[default]", advert.scopes.toString());
    }

    @Test
    public void backslashWithOneHexDigitIsAParseError() throws Exception {
	try {
	    // A backslash must be followed by two hex digits, and here only one follows.
	    Utils.unescapeAttributeString("ab\\2");
	    fail();
	} catch (ServiceLocationException e) {
	    assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
	}
    }

    @Test
    public void previousRespondersPastTheMTUOverflow() throws Exception {
	Vector scopes = new Vector();
	scopes.addElement("default");
	// Ten addresses of nine or ten characters make a comma separated list of about 100 bytes,
	// which together with the header and the rest of the request passes 128.
	System.setProperty("net.slp.MTU", "128");
	try {
	    ServiceLocationMessage request = new SLPServiceRequestMessage(
		Locale.US, new ServiceType("service:x"), scopes, "");
	    for (int i = 1; i <= 10; i++)
		MessageDispatcher.addPreviousResponder(request, InetAddress.getByName("127.0.0." + i));
	    // The request is expected to fail with PREVIOUS_RESPONDER_OVERFLOW rather than be sent
	    // with the list cut short.
	    MessageDispatcher.getBytes(request, true, false);
	    fail();
	} catch (ServiceLocationException e) {
	    assertEquals(ServiceLocationException.PREVIOUS_RESPONDER_OVERFLOW, e.getErrorCode());
	} finally {
	    System.clearProperty("net.slp.MTU");
	}
    }

    @Test
    public void exceptionTakesALateCauseAndPrintsWithoutReasons() throws Exception {
	ServiceLocationException e = new ServiceLocationException(ServiceLocationException.NETWORK_ERROR);
	IllegalStateException cause = new IllegalStateException();
	// The cause is attached only after construction, through initCause.
	e.initCause(cause);
	assertEquals(cause, e.getCause());
	// With an empty parameter array, toString is expected to show the error name and the nested
	// cause and nothing else.
	e.setParams(new Object[0]);
	assertEquals("com.ibm.slp.ServiceLocationException: NETWORK_ERROR; nested exception is: \n\t"
		     + "java.lang.IllegalStateException", e.toString());
    }
}
