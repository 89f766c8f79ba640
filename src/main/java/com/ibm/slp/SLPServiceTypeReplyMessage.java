package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Service type reply (function code 10): the service types found.
 */
class SLPServiceTypeReplyMessage extends ServiceLocationMessage {

    /** The types found, as ServiceType objects. */
    Vector serviceTypes = new Vector();

    SLPServiceTypeReplyMessage(SLPHeaderV2 hdr, Vector types) {
	header = hdr;
	Vector names = new Vector();
	for (Enumeration e = types.elements(); e.hasMoreElements(); )
	    names.addElement(e.nextElement().toString());
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.putString(Utils.vectorToCommaSeparatedList(names), baos);
	hdr.payload = baos.toByteArray();
    }

    /**
     * Parse the body of a reply; a reply with an error code, or one cut
     * short by the overflow flag, has none to parse.
     */
    SLPServiceTypeReplyMessage(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	if (hdr.errCode != 0 || hdr.overflow)
	    return;
	Vector names = Utils.parseCommaSeparatedList(hdr.getString(dis), true);
	for (Enumeration e = names.elements(); e.hasMoreElements(); )
	    serviceTypes.addElement(new ServiceType((String)e.nextElement()));
	hdr.numReplies = serviceTypes.size();
    }
}
