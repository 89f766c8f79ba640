package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Service deregistration (function code 4): removes the registration of a
 * service URL or, where tags are given, those attributes of it.
 */
class SLPServiceDeregistration extends ServiceLocationMessage {

    ServiceURL url;
    Vector scopes;
    Vector tags;

    /**
     * @param tags the ids of the attributes to remove, or null to remove the
     *             whole registration
     */
    SLPServiceDeregistration(Locale locale, ServiceURL url, Vector scopes,
			     Vector tags) throws ServiceLocationException {
	SLPHeaderV2 hdr = new SLPHeaderV2(4, false, locale);
	header = hdr;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.putList(scopes, false, baos);
	hdr.serializeServiceURL(url, baos, true);
	hdr.putList(tags == null ? new Vector() : tags, true, baos);
	hdr.payload = baos.toByteArray();
    }

    SLPServiceDeregistration(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	scopes = hdr.getList(false, dis);
	url = hdr.parseServiceURL(dis, ServiceLocationException.INVALID_REGISTRATION);
	tags = hdr.getList(true, dis);
    }
}
