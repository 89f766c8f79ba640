package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Service reply (function code 2): the URLs of the services found.
 */
class SLPServiceReplyMessage extends ServiceLocationMessage {

    Vector serviceURLs = new Vector();

    /**
     * @param tcp whether the reply goes over TCP; in a datagram, a URL past
     *            the MTU is left out and the overflow flag set
     */
    SLPServiceReplyMessage(SLPHeaderV2 hdr, Vector urls, boolean tcp)
	throws ServiceLocationException {
	header = hdr;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.putInt(urls.size(), baos);
	for (Enumeration e = urls.elements(); e.hasMoreElements(); )
	    if (!hdr.serializeServiceURL((ServiceURL)e.nextElement(), baos, tcp))
		hdr.overflow = true;
	hdr.payload = baos.toByteArray();
    }

    /**
     * Parse the body of a reply; a reply with an error code, or one cut
     * short by the overflow flag, has none to parse.
     */
    SLPServiceReplyMessage(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	if (hdr.errCode != 0 || hdr.overflow)
	    return;
	hdr.numReplies = hdr.getInt(dis);
	for (int i = 0; i < hdr.numReplies; i++)
	    serviceURLs.addElement(hdr.parseServiceURL(dis, ServiceLocationException.PARSE_ERROR));
    }
}
