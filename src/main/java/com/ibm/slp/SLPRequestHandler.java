package com.ibm.slp;

import com.ibm.log.Level;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Answers one SLP request, received as a datagram or on a TCP connection,
 * from the registrations that the service agent holds. A reply carries the
 * XID and the language of its request.
 */
class SLPRequestHandler implements Runnable {

    private DatagramPacket packet;
    private Socket socket;
    /** The address of this agent that the request reached. */
    private InetAddress address;
    private SLPServer server = SLPConfig.theSLPServer;
    private SLPHeaderV2 request;

    /** The search filter being evaluated, and the position in it. */
    private String filter;
    private int pos;

    SLPRequestHandler(DatagramPacket packet, InetAddress address) {
	this.packet = packet;
	this.address = address;
    }

    SLPRequestHandler(Socket socket) {
	this.socket = socket;
	this.address = socket.getLocalAddress();
    }

    /**
     * Read the request and send the answer: to the sender of a datagram, or
     * on the connection. An error is answered to a unicast request only; a
     * request that can't be read or answered is dropped.
     */
    public void run() {
	try {
	    InputStream in = (socket != null) ? socket.getInputStream()
		: new ByteArrayInputStream(packet.getData(), 0, packet.getLength());
	    DataInputStream dis = new DataInputStream(in);
	    request = MessageDispatcher.parseHeader(dis);
	    ServiceLocationMessage reply;
	    try {
		reply = answer(dis);
	    } catch (ServiceLocationException e) {
		if (request.mcast)
		    return;
		int funcCode = request.funcCode;
		reply = replyHeader((funcCode == 3 || funcCode == 4) ? 5 : funcCode + 1);
		reply.getHeader().errCode = e.getErrorCode();
	    }
	    if (reply == null)
		return;
	    if (socket != null) {
		socket.getOutputStream().write(MessageDispatcher.getBytes(reply, false, true));
	    } else {
		byte[] bytes = MessageDispatcher.getBytes(reply, false, false);
		DatagramSocket replySocket = new DatagramSocket();
		replySocket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
		replySocket.close();
	    }
	} catch (Exception e) {
	    if (SLPConfig.logger != null)
		SLPConfig.logger.exception(Level.INFO, SLPRequestHandler.class, "run", e);
	} finally {
	    try {
		if (socket != null)
		    socket.close();
	    } catch (IOException e) {
	    }
	}
    }

    /**
     * @return the reply, or null when the request goes unanswered
     */
    private ServiceLocationMessage answer(DataInputStream dis)
	throws ServiceLocationException, IOException {
	switch (request.funcCode) {
	case 1:
	    return findServices(new SLPServiceRequestMessage(request, dis));
	case 3:
	    return register(new SLPServiceRegistration(request, dis));
	case 4:
	    return deregister(new SLPServiceDeregistration(request, dis));
	case 6:
	    return findAttributes(new SLPAttributeRequestMessage(request, dis));
	case 9:
	    return findServiceTypes(new SLPServiceTypeRequestMessage(request, dis));
	}
	return null;
    }

    private SLPHeaderV2 replyHeader(int funcCode) throws ServiceLocationException {
	SLPHeaderV2 hdr = new SLPHeaderV2(funcCode, false, request.locale);
	hdr.xid = request.xid;
	return hdr;
    }

    /**
     * A multicast request goes unanswered when this agent is among its
     * previous responders, or when nothing matched.
     */
    private boolean silent(boolean nothingMatched) {
	if (!request.mcast)
	    return false;
	if (nothingMatched)
	    return true;
	for (Enumeration e = SLPConfig.getInterfaces().elements(); e.hasMoreElements(); )
	    if (request.prevResp.contains(((InetAddress)e.nextElement()).getHostAddress()))
		return true;
	return false;
    }

    ///////////////////////////////////////////////////////////////////////
    // Registration
    ///////////////////////////////////////////////////////////////////////

    /**
     * A fresh registration replaces the one of the same URL and language; one
     * that is not fresh adds its attributes to it.
     */
    private ServiceLocationMessage register(SLPServiceRegistration reg)
	throws ServiceLocationException {
	synchronized (server.registrations) {
	    SLPServiceRegistration old = registration(reg.url);
	    if (request.fresh) {
		server.registrations.removeElement(old);
		server.registrations.addElement(reg);
	    } else {
		if (old == null)
		    throw new ServiceLocationException(ServiceLocationException.INVALID_UPDATE);
		for (Enumeration e = reg.attrs.elements(); e.hasMoreElements(); ) {
		    ServiceLocationAttribute attr = (ServiceLocationAttribute)e.nextElement();
		    removeAttributes(old.attrs, attr.getId());
		    old.attrs.addElement(attr);
		}
	    }
	}
	return replyHeader(5);
    }

    /**
     * Without tags, remove the registration; with tags, those attributes of
     * it.
     */
    private ServiceLocationMessage deregister(SLPServiceDeregistration dereg)
	throws ServiceLocationException {
	synchronized (server.registrations) {
	    SLPServiceRegistration reg = registration(dereg.url);
	    if (reg == null)
		throw new ServiceLocationException(ServiceLocationException.INVALID_REGISTRATION);
	    if (dereg.tags.isEmpty())
		server.registrations.removeElement(reg);
	    for (Enumeration e = dereg.tags.elements(); e.hasMoreElements(); )
		removeAttributes(reg.attrs, (String)e.nextElement());
	}
	return replyHeader(5);
    }

    /**
     * @return the registration of the URL in the request's language, or null
     */
    private SLPServiceRegistration registration(ServiceURL url) {
	for (Enumeration e = server.registrations.elements(); e.hasMoreElements(); ) {
	    SLPServiceRegistration reg = (SLPServiceRegistration)e.nextElement();
	    if (reg.url.equals(url) && sameLanguage(reg))
		return reg;
	}
	return null;
    }

    private static void removeAttributes(Vector attrs, String tag) {
	for (int i = attrs.size() - 1; i >= 0; i--)
	    if (wildcardMatch(tag, ((ServiceLocationAttribute)attrs.elementAt(i)).getId()))
		attrs.removeElementAt(i);
    }

    ///////////////////////////////////////////////////////////////////////
    // Discovery
    ///////////////////////////////////////////////////////////////////////

    /**
     * The URLs of the services of the type, or of a concrete type of it, in
     * the scopes and language, whose attributes satisfy the predicate. A
     * request for service:service-agent is answered with this agent's advert.
     */
    private ServiceLocationMessage findServices(SLPServiceRequestMessage rqst)
	throws ServiceLocationException {
	if (rqst.serviceType.equals(SLPDefaults.SA_SERVICE_TYPE)) {
	    if (silent(false))
		return null;
	    ServiceURL url = new ServiceURL(SLPDefaults.SA_SERVICE_TYPE + "://"
					    + address.getHostAddress(), 0);
	    return new SLPSAAdvert(replyHeader(11), url,
				   SLPConfig.getSAConfiguredScopes(),
				   SLPDefaults.defaultSAAttributes);
	}
	Vector urls = new Vector();
	synchronized (server.registrations) {
	    for (Enumeration e = server.registrations.elements(); e.hasMoreElements(); ) {
		SLPServiceRegistration reg = (SLPServiceRegistration)e.nextElement();
		if (sameLanguage(reg) && sharesScope(reg, rqst.scopes)
		    && typeMatches(reg.url.getServiceType(), rqst.serviceType)
		    && satisfies(rqst.predicate, reg.attrs))
		    urls.addElement(reg.url);
	    }
	}
	if (silent(urls.isEmpty()))
	    return null;
	return new SLPServiceReplyMessage(replyHeader(2), urls, socket != null);
    }

    /**
     * The attributes of the registration of a URL, or of every registration
     * of a type, in the scopes and language; a non-empty tag list keeps only
     * the attributes whose ids match one of its tags.
     */
    private ServiceLocationMessage findAttributes(SLPAttributeRequestMessage rqst)
	throws ServiceLocationException {
	Vector attrs = new Vector();
	synchronized (server.registrations) {
	    for (Enumeration e = server.registrations.elements(); e.hasMoreElements(); ) {
		SLPServiceRegistration reg = (SLPServiceRegistration)e.nextElement();
		if (!sameLanguage(reg) || !sharesScope(reg, rqst.scopes)
		    || !(rqst.url != null ? reg.url.equals(rqst.url)
			 : typeMatches(reg.url.getServiceType(), rqst.serviceType)))
		    continue;
		for (Enumeration a = reg.attrs.elements(); a.hasMoreElements(); ) {
		    ServiceLocationAttribute attr = (ServiceLocationAttribute)a.nextElement();
		    if (!attrs.contains(attr) && (rqst.tags.isEmpty() || matchesTag(rqst.tags, attr.getId())))
			attrs.addElement(attr);
		}
	    }
	}
	if (silent(attrs.isEmpty()))
	    return null;
	return new SLPAttributeReplyMessage(replyHeader(7), attrs);
    }

    /**
     * The service types registered in the scopes, for every naming authority
     * ("*"), for IANA's (""), or for the one named.
     */
    private ServiceLocationMessage findServiceTypes(SLPServiceTypeRequestMessage rqst)
	throws ServiceLocationException {
	Vector types = new Vector();
	synchronized (server.registrations) {
	    for (Enumeration e = server.registrations.elements(); e.hasMoreElements(); ) {
		SLPServiceRegistration reg = (SLPServiceRegistration)e.nextElement();
		ServiceType type = reg.url.getServiceType();
		if (sharesScope(reg, rqst.scopes) && !types.contains(type)
		    && (SLPDefaults.ALL_AUTHORITIES.equals(rqst.namingAuthority)
			|| rqst.namingAuthority.equalsIgnoreCase(namingAuthority(type))))
		    types.addElement(type);
	    }
	}
	if (silent(types.isEmpty()))
	    return null;
	return new SLPServiceTypeReplyMessage(replyHeader(10), types);
    }

    private boolean sameLanguage(SLPServiceRegistration reg) {
	return reg.getHeader().locale.getLanguage().equalsIgnoreCase(request.locale.getLanguage());
    }

    private static boolean sharesScope(SLPServiceRegistration reg, Vector scopes) {
	for (Enumeration e = scopes.elements(); e.hasMoreElements(); ) {
	    String scope = (String)e.nextElement();
	    for (Enumeration r = reg.scopes.elements(); r.hasMoreElements(); )
		if (scope.equalsIgnoreCase((String)r.nextElement()))
		    return true;
	}
	return false;
    }

    /**
     * A registered type matches the type asked for, or the abstract type of
     * it: service:wbem matches service:wbem:https.
     */
    private static boolean typeMatches(ServiceType registered, ServiceType requested) {
	String type = registered.toString();
	int concrete = type.indexOf(':', "service:".length());
	return registered.equals(requested)
	    || (concrete > 0 && requested.equals(new ServiceType(type.substring(0, concrete))));
    }

    /**
     * The naming authority of a type, after the '.' of its abstract name
     * ("service:x-printer.acme:lpr" has "acme"); "" for IANA's.
     */
    private static String namingAuthority(ServiceType type) {
	String name = type.toString();
	if (name.toLowerCase().startsWith("service:"))
	    name = name.substring("service:".length());
	int colon = name.indexOf(':');
	if (colon >= 0)
	    name = name.substring(0, colon);
	int dot = name.indexOf('.');
	return (dot < 0) ? "" : name.substring(dot + 1);
    }

    private static boolean matchesTag(Vector tags, String id) {
	for (Enumeration e = tags.elements(); e.hasMoreElements(); )
	    if (wildcardMatch((String)e.nextElement(), id))
		return true;
	return false;
    }

    /**
     * Whether the text matches the pattern, without case; a * in the pattern
     * stands for any run of characters.
     */
    private static boolean wildcardMatch(String pattern, String text) {
	String[] parts = pattern.toLowerCase().split("\\*", -1);
	text = text.toLowerCase();
	if (parts.length == 1)
	    return parts[0].equals(text);
	if (!text.startsWith(parts[0]))
	    return false;
	int at = parts[0].length();
	for (int i = 1; i < parts.length - 1; i++) {
	    at = text.indexOf(parts[i], at);
	    if (at < 0)
		return false;
	    at += parts[i].length();
	}
	String last = parts[parts.length - 1];
	return text.length() - last.length() >= at && text.endsWith(last);
    }

    ///////////////////////////////////////////////////////////////////////
    // Predicate: an LDAPv3 search filter
    ///////////////////////////////////////////////////////////////////////

    /**
     * Whether the attributes satisfy the predicate; an empty one is
     * satisfied by all.
     */
    private boolean satisfies(String predicate, Vector attrs) throws ServiceLocationException {
	filter = predicate.trim();
	if (filter.length() == 0)
	    return true;
	pos = 0;
	boolean result = evaluate(attrs);
	if (pos != filter.length())
	    throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
	return result;
    }

    /**
     * Evaluate the filter that starts at pos, "(" then &amp;, | or ! and
     * their filters, or a comparison, then ")", and move pos past it.
     */
    private boolean evaluate(Vector attrs) throws ServiceLocationException {
	expect('(');
	char op = peek();
	boolean result;
	if (op == '&' || op == '|') {
	    pos++;
	    result = (op == '&');
	    do {
		boolean operand = evaluate(attrs);
		result = (op == '&') ? (result && operand) : (result || operand);
	    } while (peek() == '(');
	} else if (op == '!') {
	    pos++;
	    result = !evaluate(attrs);
	} else {
	    int end = filter.indexOf(')', pos);
	    if (end < 0)
		throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
	    result = compare(filter.substring(pos, end), attrs);
	    pos = end;
	}
	expect(')');
	return result;
    }

    private char peek() throws ServiceLocationException {
	if (pos >= filter.length())
	    throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
	return filter.charAt(pos);
    }

    private void expect(char c) throws ServiceLocationException {
	if (peek() != c)
	    throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
	pos++;
    }

    /**
     * One comparison, id=value, id&lt;=value, id&gt;=value or id=* (present). Ids
     * and strings compare without case, integers by value; a * in the value
     * of = stands for any run of characters.
     */
    private static boolean compare(String item, Vector attrs) throws ServiceLocationException {
	int eq = item.indexOf('=');
	if (eq <= 0)
	    throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
	char op = item.charAt(eq - 1);
	if (op != '<' && op != '>')
	    op = '=';
	String id = Utils.unescapeAttributeString(item.substring(0, (op == '=') ? eq : eq - 1).trim());
	String value = item.substring(eq + 1);
	boolean presence = (op == '=') && value.equals("*");
	if (!presence)
	    value = Utils.unescapeAttributeString(value);
	for (Enumeration e = attrs.elements(); e.hasMoreElements(); ) {
	    ServiceLocationAttribute attr = (ServiceLocationAttribute)e.nextElement();
	    if (!attr.getId().equalsIgnoreCase(id))
		continue;
	    if (presence)
		return true;
	    Vector values = attr.getValues();
	    for (int i = 0; values != null && i < values.size(); i++)
		if (compareValue(values.elementAt(i), op, value))
		    return true;
	}
	return false;
    }

    private static boolean compareValue(Object attrValue, char op, String value) {
	int order;
	if (attrValue instanceof Integer) {
	    try {
		order = ((Integer)attrValue).compareTo(Integer.valueOf(value.trim()));
	    } catch (NumberFormatException e) {
		return false;
	    }
	} else if (op == '=') {
	    return wildcardMatch(value, attrValue.toString());
	} else {
	    order = attrValue.toString().compareToIgnoreCase(value);
	}
	return (op == '<') ? order <= 0 : (op == '>') ? order >= 0 : order == 0;
    }
}
