package com.ibm.slp;

import java.util.Arrays;

/**
 * An opaque attribute value: a byte array, written as "\ff" followed by each
 * byte escaped, e.g. "\ff\01\0a", the form Utils.unescapeByteArray reads back.
 */
public class Opaque {

    private byte[] bytes;

    public Opaque(byte[] bytes) {
	this.bytes = bytes;
    }

    public String toString() {
	StringBuffer buf = new StringBuffer("\\ff");
	for (int i = 0; i < bytes.length; i++) {
	    String hex = Integer.toHexString(bytes[i] & 0xFF);
	    buf.append(hex.length() < 2 ? "\\0" : "\\").append(hex);
	}
	return buf.toString();
    }

    public boolean equals(Object o) {
	return (o instanceof Opaque) && Arrays.equals(bytes, ((Opaque)o).bytes);
    }

    public int hashCode() {
	return Arrays.hashCode(bytes);
    }
}
