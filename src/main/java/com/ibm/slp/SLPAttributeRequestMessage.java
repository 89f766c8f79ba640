package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Attribute request (function code 6): asks for the attributes of one
 * service URL, or of all the services of a type, in the given scopes. A
 * non-empty list of attribute ids keeps only those.
 */
class SLPAttributeRequestMessage extends ServiceLocationMessage {

    /** The URL asked about, or null when the request names a service type. */
    ServiceURL url;
    ServiceType serviceType;
    Vector scopes;
    Vector tags;

    SLPAttributeRequestMessage(Locale locale, ServiceURL url, Vector scopes,
			       Vector attrIds) throws ServiceLocationException {
	this(locale, url.toString(), scopes, attrIds);
    }

    SLPAttributeRequestMessage(Locale locale, ServiceType type, Vector scopes,
			       Vector attrIds) throws ServiceLocationException {
	this(locale, type.toString(), scopes, attrIds);
    }

    private SLPAttributeRequestMessage(Locale locale, String urlOrType, Vector scopes,
				       Vector attrIds) throws ServiceLocationException {
	SLPHeaderV2 hdr = new SLPHeaderV2(6, false, locale);
	header = hdr;
	hdr.prevResp = new Vector();
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.putString(urlOrType, baos);
	hdr.putList(scopes, false, baos);
	hdr.putList(attrIds, true, baos);
	hdr.putString("", baos); // no SLP SPI
	hdr.payload = baos.toByteArray();
    }

    SLPAttributeRequestMessage(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	hdr.prevResp = hdr.getList(false, dis);
	String urlOrType = hdr.getString(dis);
	if (urlOrType.indexOf("://") >= 0)
	    url = new ServiceURL(urlOrType, 0);
	else
	    serviceType = new ServiceType(urlOrType);
	scopes = hdr.getList(false, dis);
	tags = hdr.getList(true, dis);
	hdr.getString(dis); // SLP SPI
    }
}
