package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Service request (function code 1): asks for the URLs of the services of a
 * type, in the given scopes, whose attributes satisfy the predicate.
 */
class SLPServiceRequestMessage extends ServiceLocationMessage {

    ServiceType serviceType;
    Vector scopes;
    String predicate;

    SLPServiceRequestMessage(Locale locale, ServiceType type, Vector scopes,
			     String predicate) throws ServiceLocationException {
	SLPHeaderV2 hdr = new SLPHeaderV2(1, false, locale);
	header = hdr;
	hdr.prevResp = new Vector();
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.putString(type.toString(), baos);
	hdr.putList(scopes, false, baos);
	hdr.putString(predicate, baos);
	hdr.putString("", baos); // no SLP SPI
	hdr.payload = baos.toByteArray();
    }

    SLPServiceRequestMessage(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	hdr.prevResp = hdr.getList(false, dis);
	serviceType = new ServiceType(hdr.getString(dis));
	scopes = hdr.getList(false, dis);
	predicate = hdr.getString(dis);
	hdr.getString(dis); // SLP SPI
    }
}
