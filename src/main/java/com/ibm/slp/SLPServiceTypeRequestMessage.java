package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Service type request (function code 9): asks for the service types
 * registered in the given scopes, for one naming authority: "" for IANA's,
 * "*" for every one.
 */
class SLPServiceTypeRequestMessage extends ServiceLocationMessage {

    /** Written on the wire as a length of 0xFFFF, with no string. */
    private static final int ALL_AUTHORITIES = 0xFFFF;

    String namingAuthority;
    Vector scopes;

    SLPServiceTypeRequestMessage(Locale locale, String naStr, Vector scopes)
	throws ServiceLocationException {
	SLPHeaderV2 hdr = new SLPHeaderV2(9, false, locale);
	header = hdr;
	hdr.prevResp = new Vector();
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	if (SLPDefaults.ALL_AUTHORITIES.equals(naStr))
	    hdr.putInt(ALL_AUTHORITIES, baos);
	else
	    hdr.putString(naStr, baos);
	hdr.putList(scopes, false, baos);
	hdr.payload = baos.toByteArray();
    }

    SLPServiceTypeRequestMessage(SLPHeaderV2 hdr, DataInputStream dis)
	throws ServiceLocationException, IOException {
	header = hdr;
	hdr.prevResp = hdr.getList(false, dis);
	int naLength = hdr.getInt(dis);
	if (naLength == ALL_AUTHORITIES) {
	    namingAuthority = SLPDefaults.ALL_AUTHORITIES;
	} else {
	    byte [] na = new byte[naLength];
	    dis.readFully(na);
	    hdr.nbytes += naLength;
	    namingAuthority = new String(na, "UTF8");
	}
	scopes = hdr.getList(false, dis);
    }
}
