package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends SLP messages and reads the replies: the wire bytes of a message,
 * the parsing of a reply, the previous responder list of a request, and the
 * exchanges over TCP with an agent or a DA.
 */
class MessageDispatcher {

    static byte[] getBytes(ServiceLocationMessage msg, boolean mcast, boolean tcp)
	throws ServiceLocationException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	((SLPHeaderV2)msg.getHeader()).serialize(baos, mcast, tcp);
	return baos.toByteArray();
    }

    /**
     * Read one reply. Bytes that end too soon or don't make a reply are a
     * PARSE_ERROR; a version other than 2 is VERSION_NOT_SUPPORTED.
     */
    static ServiceLocationMessage parseMsg(DataInputStream dis)
	throws ServiceLocationException {
	try {
	    return parseHeader(dis).parseMsg(dis);
	} catch (IOException e) {
	    throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR, e);
	} catch (IllegalArgumentException e) {
	    throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR, e);
	}
    }

    /**
     * Read the header of a message, that of a request or of a reply; a
     * version other than 2 is VERSION_NOT_SUPPORTED.
     */
    static SLPHeaderV2 parseHeader(DataInputStream dis)
	throws ServiceLocationException, IOException {
	if (dis.readUnsignedByte() != 2)
	    throw new ServiceLocationException(ServiceLocationException.VERSION_NOT_SUPPORTED);
	SLPHeaderV2 hdr = new SLPHeaderV2();
	hdr.parseHeader(dis.readUnsignedByte(), dis);
	return hdr;
    }

    /**
     * Add the address to the previous responders of the request.
     *
     * @return true when the address was not in the list yet
     */
    static boolean addPreviousResponder(ServiceLocationMessage msg, InetAddress address) {
	Vector prevResp = msg.getHeader().prevResp;
	String responder = address.getHostAddress();
	if (prevResp.contains(responder))
	    return false;
	prevResp.addElement(responder);
	return true;
    }

    /**
     * Send the message over TCP to the SLP port of the address and read the
     * reply.
     *
     * @param raise whether a failure throws NETWORK_ERROR; otherwise it
     *              returns null
     */
    static ServiceLocationMessage dispatchStreamMsg(InetAddress address,
						    ServiceLocationMessage msg,
						    boolean raise)
	throws ServiceLocationException {
	Socket socket = null;
	try {
	    socket = new Socket(address, SLPDefaults.SLP_PORT);
	    socket.setSoTimeout(SLPConfig.getTCPTimeout());
	    socket.getOutputStream().write(getBytes(msg, false, true));
	    InputStream in = socket.getInputStream();
	    if (SLPConfig.logger != null)
		in = new DebugInputStream(in, System.out);
	    return parseMsg(new DataInputStream(in));
	} catch (Exception e) {
	    if (raise)
		throw new ServiceLocationException(ServiceLocationException.NETWORK_ERROR, e);
	    return null;
	} finally {
	    try {
		if (socket != null)
		    socket.close();
	    } catch (IOException e) {
	    }
	}
    }

    /**
     * Ask the DAs in turn, over TCP, until one answers, and add its reply to
     * the results.
     *
     * @return null once a DA answered, else the exception of the last one
     */
    static ServiceLocationException dispatchDAMsg(Vector daList,
						  ServiceLocationMessage msg,
						  Vector results, int max) {
	ServiceLocationException last = null;
	for (int i = 0; i < daList.size() && results.size() < max; i++) {
	    try {
		results.addElement(dispatchStreamMsg((InetAddress)daList.elementAt(i), msg, true));
		return null;
	    } catch (ServiceLocationException e) {
		last = e;
	    }
	}
	return last;
    }

    /**
     * Ask the DAs, or else by multicast, and return all the replies.
     */
    static Vector dispatchUAMsg(Vector daList, ServiceLocationMessage msg,
				InetAddress address) throws ServiceLocationException {
	Vector replies = new Vector();
	Enumeration e = ServiceLocationEnumeratorStreamed.dispatchUAMsg(daList, msg, address);
	while (e.hasMoreElements())
	    replies.addElement(e.nextElement());
	return replies;
    }
}
