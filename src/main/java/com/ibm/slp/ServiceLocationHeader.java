package com.ibm.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * The fields of an SLP message header and the readers and writers of the
 * wire format. The readers and the instance writers count the bytes they
 * handle in nbytes.
 */
abstract class ServiceLocationHeader extends ServiceLocationMessage {

    private static short nextXID = (short)new Random().nextInt();

    int version;
    int funcCode;
    int length;
    boolean overflow;
    boolean fresh;
    boolean mcast;
    short xid;
    Locale locale;
    short errCode;
    int packetLength = SLPConfig.getMTU();
    int nbytes;
    /** The body of the message, after the error code and the previous responders. */
    byte[] payload = new byte[0];
    /** The previous responders of a request, as address strings; null in a reply. */
    Vector prevResp;
    int numReplies;

    ServiceLocationHeader getHeader() {
	return this;
    }

    static synchronized short getUniqueXID() {
	return nextXID++;
    }

    int getInt(DataInputStream dis) throws IOException {
	nbytes += 2;
	return dis.readUnsignedShort();
    }

    void putInt(int i, ByteArrayOutputStream baos) {
	putInteger(i, baos);
	nbytes += 2;
    }

    static void putInteger(int i, ByteArrayOutputStream baos) {
	baos.write((i >> 8) & 0xFF);
	baos.write(i & 0xFF);
    }

    int getInt24(DataInputStream dis) throws IOException {
	int i = dis.readUnsignedByte() << 16;
	nbytes += 3;
	return i | dis.readUnsignedShort();
    }

    void putInt24(int i, ByteArrayOutputStream baos) {
	baos.write((i >> 16) & 0xFF);
	putInt(i, baos);
	nbytes += 1;
    }

    /**
     * Read a string: its length in two bytes, then its UTF-8 bytes.
     *
     * @return the bytes of the string
     */
    byte[] getString(StringBuffer sb, DataInputStream dis) throws IOException {
	byte[] b = new byte[getInt(dis)];
	dis.readFully(b);
	nbytes += b.length;
	sb.append(new String(b, "UTF8"));
	return b;
    }

    String getString(DataInputStream dis) throws IOException {
	StringBuffer sb = new StringBuffer();
	getString(sb, dis);
	return sb.toString();
    }

    void putString(String s, ByteArrayOutputStream baos) {
	byte[] b = Utils.getStringBytes(s, "UTF8");
	putInt(b.length, baos);
	baos.write(b, 0, b.length);
	nbytes += b.length;
    }

    /**
     * Write a list of scopes or of tags, each escaped, as one comma separated
     * string.
     */
    void putList(Vector list, boolean tags, ByteArrayOutputStream baos)
	throws ServiceLocationException {
	Vector escaped = (Vector)list.clone();
	if (tags)
	    Utils.escapeTags(escaped);
	else
	    Utils.escapeScopeStrings(escaped);
	putString(Utils.vectorToCommaSeparatedList(escaped), baos);
    }

    /**
     * Read a comma separated list of scopes or of tags, each unescaped.
     */
    Vector getList(boolean tags, DataInputStream dis)
	throws ServiceLocationException, IOException {
	Vector list = Utils.parseCommaSeparatedList(getString(dis), true);
	if (tags)
	    Utils.unescapeTags(list);
	else
	    Utils.unescapeScopeStrings(list);
	return list;
    }
}
