package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Service registration (function code 3): a service URL with its scopes and
 * attributes. A fresh registration replaces an earlier one of the same URL;
 * one that is not fresh adds its attributes to it.
 */
class SLPServiceRegistration extends ServiceLocationMessage {

    ServiceURL url;
    Vector scopes;
    Vector attrs = new Vector();

    SLPServiceRegistration(boolean fresh, Locale locale, ServiceURL url,
			   Vector scopes, Vector attrs) throws ServiceLocationException {
	SLPHeaderV2 hdr = new SLPHeaderV2(3, fresh, locale);
	header = hdr;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.serializeServiceURL(url, baos, true);
	hdr.putString(url.getServiceType().toString(), baos);
	hdr.putList(scopes, false, baos);
	hdr.serializeAttributeVector(attrs, baos, true);
	hdr.payload = baos.toByteArray();
    }

    SLPServiceRegistration(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	url = hdr.parseServiceURL(dis, ServiceLocationException.INVALID_REGISTRATION);
	hdr.getString(dis); // the service type, that of the URL
	scopes = hdr.getList(false, dis);
	hdr.parseAuthenticatedAttributeVector(attrs, dis, false);
    }
}
