package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Attribute reply (function code 7): the attributes found.
 */
class SLPAttributeReplyMessage extends ServiceLocationMessage {

    Vector attrList = new Vector();

    SLPAttributeReplyMessage(SLPHeaderV2 hdr, Vector attrs)
	throws ServiceLocationException {
	header = hdr;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	hdr.serializeAttributeVector(attrs, baos, true);
	hdr.payload = baos.toByteArray();
    }

    /**
     * Parse the body of a reply; a reply with an error code, or one cut
     * short by the overflow flag, has none to parse.
     */
    SLPAttributeReplyMessage(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	if (hdr.errCode != 0 || hdr.overflow)
	    return;
	hdr.parseAuthenticatedAttributeVector(attrList, dis, false);
	hdr.numReplies = attrList.size();
    }
}
