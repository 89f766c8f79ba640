package com.ibm.slp;

/**
 * An SLP message: its header, which holds the error code of a reply, and
 * the fields of its body.
 */
abstract class ServiceLocationMessage {

    /**
     * The header of this message; a bare header is a message of its own and
     * returns itself.
     */
    ServiceLocationHeader header;

    ServiceLocationHeader getHeader() {
	return header;
    }

    short getErrorCode() {
	return getHeader().errCode;
    }
}
