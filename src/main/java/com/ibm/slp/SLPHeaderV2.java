/*
 * Builds and parses the SLP version 2 message header and the body pieces that follow it: URL
 * entries, attribute lists and the previous-responder list. When sending, serialize writes the
 * header, then the error code where the function code needs one, the responder list and the
 * payload. On the UDP path the body is cut to packetLength and the overflow flag is set. When
 * receiving, parseHeader must run before parseMsg. parseMsg reads the error code and hands this
 * header and the stream to the matching message class. The nbytes counter tracks bytes consumed or
 * produced; parseMsg checks it against the declared length, and the URL writers check it against
 * packetLength.
 */
package com.ibm.slp;

import com.ibm.log.Level;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

class SLPHeaderV2 extends ServiceLocationHeader implements Cloneable {

  protected static Hashtable optClasses = new Hashtable();
  /**
   * Extension offset; zero means no extensions. parseHeader fills it from the wire and serialize
   * writes it back unchanged.
   */
  private int extOff = 0;
  Hashtable optTable = new Hashtable();

  /**
   * 16777215 is 2^24 - 1, the largest value the three-byte length field written by putInt24 can
   * hold.
   */
  private static final int MAX_MESSAGE_LENGTH = 16777215;
  protected static final int FLAG_BYTE = 4;
  protected static final int NOFLAG = 0;
  /**
   * Bit masks for the first flag byte: 0x80 overflow, 0x40 fresh, 0x20 multicast.
   */
  protected static final int OVERFLOW = 128;
  protected static final int FRESH = 64;
  protected static final int MCAST = 32;
  /**
   * Fixed header bytes: version, function code, three-byte length, two flag bytes, three-byte
   * extension offset, plus four bytes shared by the XID and the locale length.
   */
  protected static final int HEADER_SIZE = 14;

  SLPHeaderV2() {
    version = 2;
  }

  /**
   * Rejects a header that leaves fewer than two bytes of packetLength after the fixed part and
   * locale tag. For example, locale "en-US" encodes to 5 bytes, so headerSize is 19 and a
   * packetLength below 21 throws PARSE_ERROR.
   */
  SLPHeaderV2(int _funcCode, boolean _fresh, Locale _locale) throws ServiceLocationException {
    version = 2;
    funcCode = _funcCode;
    locale = _locale;
    xid = ServiceLocationHeader.getUniqueXID();
    fresh = _fresh;

    String country = _locale.getCountry();
    // The tag is the language alone when there is no country, so "en" stays "en" while English/US
    // becomes "en-US".
    country = (country == null || country.length() <= 0) ? "" : "-" + country;
    byte [] tmpLocale = Utils.getStringBytes(_locale.getLanguage() + country, "UTF8");
    int headerSize = HEADER_SIZE + tmpLocale.length;
    if((packetLength - headerSize) < 2)
      throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
  }

  public Object clone() throws CloneNotSupportedException {
    SLPHeaderV2 tmp = (SLPHeaderV2)super.clone();
    // Resets the clone's byte counter to the fixed header plus the locale bytes plus two, so later
    // body writes on the copy start counting from there.
    tmp.nbytes = HEADER_SIZE + Utils.getStringBytes(locale.toString(),"UTF8").length +
             2;
    return tmp;
  }

  public void serialize(ByteArrayOutputStream baos, boolean m, boolean tcpFlag) throws ServiceLocationException {
    mcast = m;
    String country = locale.getCountry();
    country = (country == null || country.length() <= 0) ? "" : "-" + country;
    byte [] tmpl = Utils.getStringBytes(locale.getLanguage() + country, "UTF8");
    int localeLen = tmpl.length;
    ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();

    // replies and adverts carry an error code
    if(funcCode == 5 ||
       funcCode == 10 ||
       funcCode == 2 ||
       funcCode == 7 ||
       funcCode == 8) {
      putInt(errCode, bodyStream);
    }

    // Space left for the previous-responder list once the header, locale and payload are taken out
    // of packetLength.
    int ovFlowSize = packetLength - (HEADER_SIZE + payload.length + localeLen);
    Vector responders = new Vector();

    if(prevResp != null) {
      // Only a multicast request sends the real responder list; otherwise the empty vector still
      // writes a zero-length list.
      if(mcast) responders = prevResp;
      serializePreviousResponders(responders, bodyStream, ovFlowSize);
    }

    // A nonzero error code sends the header and error code without the payload.
    if (errCode == 0) {
      bodyStream.write(payload, 0, payload.length);
    }

    byte [] bData = bodyStream.toByteArray();
    length = bData.length + HEADER_SIZE + localeLen;

    /* RETURN ERROR IF length IS > than max message length*/
    if(length > MAX_MESSAGE_LENGTH) {
      throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR,
                                         "size overflow - maximum size reached");
    }

    // Over TCP the full body is kept. Over UDP the body is cut so the whole message equals
    // packetLength. For example, with packetLength 1400, a 2-byte locale and a 2000-byte body,
    // length is 2016, so the body is cut to 1400 - 16 = 1384 bytes.
    if (!tcpFlag && length > packetLength) {
      overflow = true;
      /* TRUNCATE THE PACKET */
      length = packetLength;
      byte [] nData = new byte[length - (HEADER_SIZE + localeLen)];
      System.arraycopy(bData, 0, nData, 0, length - (HEADER_SIZE + localeLen));
      bData = nData;
    }

    baos.write((byte)(0xff & version));
    baos.write((byte)(0xff & funcCode));
    putInt24(length, baos);

    byte flg = NOFLAG;

    if(overflow) flg = (byte)(flg | OVERFLOW);
    if(fresh) flg = (byte)(flg | FRESH);
    if(mcast) flg = (byte)(flg | MCAST);

    baos.write((byte)(0xff & flg));
    // The second flag byte is always written as zero.
    baos.write(0);

    putInt24(extOff, baos);
    putInt(xid, baos);
    putInt(localeLen, baos);
    baos.write(tmpl, 0, tmpl.length);
    baos.write(bData, 0, bData.length);
  }

  void parseHeader(int _funcCode, DataInputStream dis) throws ServiceLocationException, IOException {
    funcCode = _funcCode;
    nbytes += 2; // 1 byte for version + 1 byte for function code

    // Version and function code were already read by the caller. The next field is the three-byte
    // total message length.
    length = getInt24(dis);
    byte[] flag = new byte[2];
    dis.readFully(flag, 0, 2);
    nbytes += 2;

    byte flg = flag[0];
    // Only the first of the two flag bytes is inspected; the second is read and ignored.
    overflow = (flg & OVERFLOW) != 0;
    fresh = (flg & FRESH) != 0;
    mcast = (flg & MCAST) != 0;

    extOff = getInt24(dis);
    // An extension offset beyond the declared message length cannot point inside the message, so
    // the header is rejected.
    if(extOff > length) throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);

    xid = (short)getInt(dis);
    StringBuffer sb = new StringBuffer();
    getString(sb, dis);

    String tmp = sb.toString();

    // The locale tag is split at the first dash, so "en-US" gives language "en" and country "US",
    // and "fr" gives country "".
    int sep = tmp.indexOf('-');
    if(sep > -1) {
      locale = new Locale(tmp.substring(0, sep), tmp.substring(sep + 1));
    } else {
      locale = new Locale(tmp, "");
    }

    // Cleared here because parseMsg reads the real error code from the body afterwards.
    errCode = 0;
  }

  /**
   * Requires parseHeader to have set funcCode and length. An unknown function code throws
   * PARSE_ERROR.
   */
  ServiceLocationMessage parseMsg(DataInputStream dis) throws ServiceLocationException, IOException {
    if (SLPConfig.logger != null) SLPConfig.logger.entry(Level.INFO, SLPHeaderV2.class, "parseMsg");
    ServiceLocationMessage slpMsg = null;

    // SA adverts carry no error code
    if(funcCode != 11)
      errCode = (short)getInt(dis);

    switch(funcCode) {

      case 5:
        if (SLPConfig.logger != null) SLPConfig.logger.text(Level.INFO, SLPHeaderV2.class, "parseMsg", "SLPAck()");
        // An acknowledgement has no body beyond the error code, so the header itself is returned
        // as the message.
        numReplies = 1;
        slpMsg = this;
        break;

      case 7:
        if (SLPConfig.logger != null) SLPConfig.logger.message(Level.INFO, SLPHeaderV2.class, "parseMsg", "SLPAttributeReplyMessage()");
        slpMsg = new SLPAttributeReplyMessage(this, dis);
        break;

      case 10:
        if (SLPConfig.logger != null) SLPConfig.logger.message(Level.INFO, SLPHeaderV2.class, "parseMsg", "SLPServiceTypeReplyMessage()");
        slpMsg = new SLPServiceTypeReplyMessage(this, dis);
        break;

      case 2:
        if (SLPConfig.logger != null) SLPConfig.logger.text(Level.INFO, SLPHeaderV2.class, "parseMsg", "SLPServiceReplyMessage()");
        slpMsg = new SLPServiceReplyMessage(this, dis);
        break;

      case 8:
        if (SLPConfig.logger != null) SLPConfig.logger.message(Level.INFO, SLPHeaderV2.class, "parseMsg", "SLPDAAdvert()");
        slpMsg = new SLPDAAdvert(this, dis);
        break;

      case 11:
        if (SLPConfig.logger != null) SLPConfig.logger.message(Level.INFO, SLPHeaderV2.class, "parseMsg", "SLPSAAdvert()");
        slpMsg = new SLPSAAdvert(this, dis);
        break;

      default:
        throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
    }

    // After the message class has read its body, consuming more bytes than the header declared is
    // treated as a parse error.
    if(nbytes > length) throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
    return slpMsg;
  }

  /**
   * Reads one URL entry: a reserved byte, the lifetime, the URL string and a one-byte
   * authentication block count.
   */
  ServiceURL parseServiceURL(DataInputStream dis, short errCode) throws ServiceLocationException, IOException {
    byte [] b = new byte[1];
    dis.readFully(b, 0, 1);
    nbytes++;
    int lifetime = getInt(dis);
    StringBuffer sb = new StringBuffer();
    getString(sb, dis);
    byte [] auth = new byte[1];
    dis.readFully(auth, 0, 1);
    nbytes += 1;

    int nAuth = auth[0];

    if(nAuth > 0) {
      // authentication blocks are not parsed
    }

    ServiceURL slpurl = null;
    try {
      slpurl = new ServiceURL(sb.toString(), lifetime);
    } catch (IllegalArgumentException ia) {
      // A URL string that ServiceURL rejects is rethrown under the error code supplied by the
      // caller, not the header's errCode field.
      throw new ServiceLocationException(errCode, ia);
    }
    return slpurl;
  }

  void parseOptions(DataInputStream dis) throws ServiceLocationException, IOException, IllegalArgumentException {
    // Without an extension offset there are no options to read.
    if (extOff == 0) {
      if (SLPConfig.logger != null) SLPConfig.logger.text(Level.INFO, ServiceLocationHeader.class, "parseOptions", "parsing options...");
      return;
    }

    if (SLPConfig.logger != null) SLPConfig.logger.text(Level.INFO, ServiceLocationHeader.class, "parseOptions", "Warning: Parsing Options is not implemented on this release");
  }

  private void serializePreviousResponders(Vector v, ByteArrayOutputStream baos, int ovFlowSize) throws ServiceLocationException {
    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    int size = v.size();
    int i = 0;
    while(i < size) {
      String s = (String)v.elementAt(i++);
      s = (i > 1) ? ("," + s) : s;
      byte [] tmp = Utils.getStringBytes(s, "UTF8");
      if(tmp.length > ovFlowSize) throw new ServiceLocationException(ServiceLocationException.PREVIOUS_RESPONDER_OVERFLOW, new IllegalStateException("prev responders overflow"));
      bs.write(tmp, 0, tmp.length);
      ovFlowSize -= tmp.length;
    }

    byte [] tmp = bs.toByteArray();
    // The list is written as a length prefix followed by its UTF-8 bytes.
    putInt(tmp.length, baos);
    baos.write(tmp, 0, tmp.length);
    nbytes += tmp.length;
  }

  /**
   * Encodes the entry into a scratch buffer first, so nothing reaches baos if it does not fit.
   */
  boolean serializeServiceURL(ServiceURL ss, Hashtable attrs, ByteArrayOutputStream baos, boolean tcp) throws ServiceLocationException {
    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
    int beg = nbytes;
    byte [] tmp = Utils.getStringBytes(ss.toString(),"UTF8");
    baos2.write(0); // 1 byte
    nbytes += 1;
    putInt(ss.getLifetime(), baos2);
    int nAuthBlks = 0;
    putInt(tmp.length, baos2);
    baos2.write(tmp, 0, tmp.length);
    nbytes += tmp.length;
    baos2.write((byte)(nAuthBlks & 0xff));
    nbytes += 1;
    tmp = baos2.toByteArray();

    // On UDP, an entry that would push nbytes past packetLength is dropped. The counter is
    // restored and false is returned, so the caller can stop adding entries.
    if(!tcp && nbytes > packetLength) {
      nbytes = beg;
      return false;
    }

    /* WRITE THE RESULTS TO OUTPUT STREAM */
    baos.write(tmp, 0, tmp.length);
    return true;
  }

  /**
   * Parses the attribute list, then the one-byte authentication block count that follows it.
   */
  void parseAuthenticatedAttributeVector(Vector v, DataInputStream dis, boolean strict) throws ServiceLocationException, IOException {
    parseAttributeVector(v, dis);
    byte [] auth = new byte[1];
    dis.readFully(auth, 0, 1);
    nbytes += 1;

    int nAuth = auth[0];

    if(nAuth > 0) {
      // authentication blocks are not parsed
    }
  }

  /**
   * Appends one attribute per comma-separated item to v without clearing it. The method returns
   * the raw bytes of the list string.
   */
  byte [] parseAttributeVector(Vector v, DataInputStream dis) throws ServiceLocationException, IOException {
    StringBuffer sb = new StringBuffer();
    byte [] ret = getString(sb, dis);
    Vector list = Utils.parseCommaSeparatedList(sb.toString(), false);
    int i = 0;
    int s = list.size();
    while(i < s) {
      String tmp = (String)list.elementAt(i++);
      v.addElement(new ServiceLocationAttribute(tmp));
    }
    return ret;
  }

  void parseSignatureAndValidateAttributes(Vector v, DataInputStream dis) throws ServiceLocationException, IOException {
  }

  /**
   * Serializes each attribute, joins them with commas, and writes a length prefix followed by the
   * UTF-8 bytes. When auth is set, a zero authentication block count byte is appended.
   */
  byte [] serializeAttributeVector(Vector attrVec, ByteArrayOutputStream baos, boolean auth) throws ServiceLocationException {
    byte [] ser = null;
    int nAuthBlks = 0;
    Vector tmp = new Vector();
    Enumeration e = attrVec.elements();
    while(e.hasMoreElements()) {
      ServiceLocationAttribute attr = (ServiceLocationAttribute)e.nextElement();
      tmp.addElement(attr.serialize());
    }
    ser = Utils.getStringBytes(Utils.vectorToCommaSeparatedList(tmp),"UTF8");
    putInt(ser.length, baos);
    baos.write(ser, 0, ser.length);
    nbytes += ser.length;
    if (auth) {
      baos.write((byte)(nAuthBlks & 0xff));
      nbytes += 1;
    }
    return ser;
  }

  /**
   * Same entry layout and UDP fit check as the overload that also takes an attribute table:
   * reserved byte, lifetime, URL length, URL and a zero authentication block count.
   */
  boolean serializeServiceURL(ServiceURL url, ByteArrayOutputStream baos, boolean tcp) throws ServiceLocationException {
    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
    int beg = nbytes;
    byte [] tmp = Utils.getStringBytes(url.toString(),"UTF8");
    baos2.write(0); // 1 byte
    nbytes += 1;
    putInt(url.getLifetime(), baos2);
    int nAuthBlks = 0;
    putInt(tmp.length, baos2);
    baos2.write(tmp, 0, tmp.length);
    nbytes += tmp.length;
    baos2.write((byte)(nAuthBlks & 0xff));
    nbytes += 1;
    tmp = baos2.toByteArray();

    if(!tcp && nbytes > packetLength) {
      nbytes = beg;
      return false;
    }

    /* WRITE THE RESULTS TO OUTPUT STREAM */
    baos.write(tmp, 0, tmp.length);
    return true;
  }
}
