package com.ibm.slp;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Directory agent advertisement (function code 8): the URL, scopes and
 * attributes of a DA. Only parsed: this agent is no DA.
 */
class SLPDAAdvert extends ServiceLocationMessage {

    ServiceURL URL;
    Vector scopes;
    Vector attrs = new Vector();

    /**
     * Parse the body of an advert; one with an error code, or one cut short
     * by the overflow flag, has none to parse.
     */
    SLPDAAdvert(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	if (hdr.errCode != 0 || hdr.overflow)
	    return;
	dis.readInt(); // the DA's stateless boot time stamp
	hdr.nbytes += 4;
	URL = new ServiceURL(hdr.getString(dis), 0);
	scopes = hdr.getList(false, dis);
	hdr.parseAttributeVector(attrs, dis);
	hdr.getString(dis); // SLP SPI list
	dis.readUnsignedByte(); // authentication blocks, not parsed
	hdr.nbytes += 1;
	hdr.numReplies = 1;
    }
}
