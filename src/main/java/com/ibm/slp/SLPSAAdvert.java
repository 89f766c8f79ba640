package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Service agent advertisement (function code 11): the URL, scopes and
 * attributes of an SA, the answer to a request for service:service-agent.
 */
class SLPSAAdvert extends ServiceLocationMessage {

    ServiceURL URL;
    Vector scopes;
    Vector attrs = new Vector();

    SLPSAAdvert(SLPHeaderV2 hdr, ServiceURL url, Vector scopes, Vector attrs)
	throws ServiceLocationException {
	header = hdr;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.putString(url.toString(), baos);
	hdr.putList(scopes, false, baos);
	hdr.serializeAttributeVector(attrs, baos, true);
	hdr.payload = baos.toByteArray();
    }

    /**
     * Parse the body of an advert; one cut short by the overflow flag has
     * none to parse.
     */
    SLPSAAdvert(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	if (hdr.overflow)
	    return;
	URL = new ServiceURL(hdr.getString(dis), 0);
	scopes = hdr.getList(false, dis);
	hdr.parseAuthenticatedAttributeVector(attrs, dis, false);
	hdr.numReplies = 1;
    }
}
