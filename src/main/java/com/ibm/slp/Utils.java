package com.ibm.slp;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Collection of static methods which are helpful in parsing and checking SLP
 * strings
 */
public class Utils {

	/*
	 * Escape all strings in the given vector, modifying the Vector in place.
	 * The strings in the vector should not be url escaped already.
	 */
	static void escapeScopeStrings(Vector scopeStrings)
			throws ServiceLocationException {
		// Each element must be a String. Backslashes are escaped too, so an already escaped string
		// would be escaped a second time.
		for (int i = 0, n = scopeStrings.size(); i < n; i++)
			scopeStrings.setElementAt(
					escapeAttributeString((String) scopeStrings.elementAt(i)),
					i);
	}

	/*
	 * Unescape all strings in the given vector, modifying the vector in place.
	 */
	static void unescapeScopeStrings(Vector scopeStrings)
			throws ServiceLocationException {
		for (int i = 0, n = scopeStrings.size(); i < n; i++)
			scopeStrings.setElementAt(
					unescapeAttributeString((String) scopeStrings.elementAt(i)),
					i);
	}

	static void escapeTags(Vector tags) throws ServiceLocationException {
		Object element;
		for (int i = 0, n = tags.size(); i < n; i++) {
			element = tags.elementAt(i);
			if (!(element instanceof String))
				throw new IllegalArgumentException();
			// Escaping runs before trimming, so control characters are already escaped and the
			// trim removes only spaces.
			tags.setElementAt(escapeAttributeString((String) element).trim(),
					i);
		}
	}

	static void unescapeTags(Vector tags) throws ServiceLocationException {
		// Trimming after unescaping also drops escaped control characters at either end, such as a
		// leading "\09".
		for (int i = 0, n = tags.size(); i < n; i++)
			tags.setElementAt(
					unescapeAttributeString((String) tags.elementAt(i)).trim(),
					i);
	}

	/**
	 * Each reserved or control character becomes a backslash and two hex digits, e.g. "a,b"
	 * becomes "a\2cb". Every escapable character is one UTF-8 byte, so a one-digit result only
	 * needs a leading zero: 0x01 becomes "\01".
	 */
	static String escapeAttributeString(String src)
			throws ServiceLocationException

	{
		StringBuffer dst = new StringBuffer();
		int i = 0;
		int n = src.length();
		char ch;
		while (i < n) {
			ch = src.charAt(i);
			if (escapable(ch)) {
				dst.append('\\');
				String s = escapeChar(ch);
				if (s.length() <= 1)
					s = "0" + s;
				dst.append(s);
			} else
				dst.append(ch);
			i++;
		}
		return dst.toString();
	}

	private static boolean escapable(char x) {

		// Reserved characters plus ASCII control characters; space is not escapable.
		return ("(),\\!<=>~".indexOf(x) > -1) || (x >= 0x00 && x <= 0x1F)
				|| x == 0x7F;
	}

	static String unescapeAttributeString(String src)
			throws ServiceLocationException {
		int n = src.length();
		StringBuffer dst = new StringBuffer(n);
		char ch;
		for (int i = 0; i < n; ++i) {
			ch = src.charAt(i);
			// Every backslash introduces two hex digits, so "a\2cb" decodes to "a,b". The index
			// advances by three for each escape.
			if (ch == '\\') {
				if (i > n - 3)
					throw new ServiceLocationException(
							ServiceLocationException.PARSE_ERROR);
				ch = unescapeChar(src.substring(++i, i + 2));
				++i;
				// An escape that decodes to an ordinary character is rejected, as is a reserved
				// character left unescaped.
				if (!escapable(ch))
					throw new ServiceLocationException(
							ServiceLocationException.PARSE_ERROR);
			} else if (escapable(ch)) {
				// Printable, but not escaped?
				throw new ServiceLocationException(
						ServiceLocationException.PARSE_ERROR);
			}
			dst.append(ch);
		}

		return dst.toString();
	}

	// Return the hex point value of the given UTF-8 character
	static String escapeChar(char ch) {
		// UTF-8 bytes are packed with the first byte lowest and printed without leading zeros, so
		// ',' (0x2C) gives "2c".
		int val = 0;
		byte[] utf8 = null;
		try {

			/*
			 * use getBytes() method to convert string into byte[]
			 */
			utf8 = String.valueOf(ch).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (utf8.length > 3)
			System.out.println("illegal UTF-8 character");
		val = utf8[0] & 0xFF;
		if (utf8.length > 1) {
			val = val | (utf8[1] & 0xFF) << 8;
			if (utf8.length > 2)
				val = val | (utf8[2] & 0xFF) << 16;
		}

		return Integer.toHexString(val);
	}

	// Return the character value from the given hex point value
	static char unescapeChar(String seq) throws ServiceLocationException {
		int val;

		try {
			val = Integer.parseInt(seq, 16);
		} catch (NumberFormatException e) {
			throw new ServiceLocationException(
					ServiceLocationException.PARSE_ERROR, e);
		}
		// validate as UTF-8
		byte val3 = (byte) (val & 0xFF);
		byte val2 = (byte) (val >> 8 & 0xFF);
		byte val1 = (byte) (val >> 16 & 0xFF);
		byte val0 = (byte) (val >> 24 & 0xFF);
		String str = "";
		byte[] b = null;
		if (val0 != 0x00)
			b = new byte[] { val3, val2, val1, val0 };
		else if (val1 != 0x00)
			b = new byte[] { val3, val2, val1 };
		else if (val2 != 0x00)
			b = new byte[] { val3, val2 };
		else
			b = new byte[] { val3 };

		try {
			str = new String(b, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int l = str.length();
		// A sequence that decodes to more than one character is a parse error; an empty decode
		// gives 0x00.
		if (str.length() > 1)
			throw new ServiceLocationException(
					ServiceLocationException.PARSE_ERROR);

		char ch = l == 1 ? str.charAt(0) : 0x00;

		return ch;
	}

	// Break a string into elements separated by commas, return Vector of
	// resulting strings
	/*
	 * If nested_type_ignore is true, it means that nesting ('(' and ')') is
	 * ignored. In other words, commas contained in nested parentheses are
	 * treated as token separators.
	 * 
	 * If nested_type_ignore is false, it means that nesting is not ignored. In
	 * other words, commas contained in a parentheses delimited string are not
	 * taken as token separators, and parentheses are scanned to check for
	 * matching closing parentheses.
	 */
	static Vector parseCommaSeparatedList(String text,
			boolean nested_type_ignore) throws ServiceLocationException {
		if (text == null || text.length() == 0)
			return new Vector();

		// Delimiters come back as tokens so commas and parentheses can be tracked, and whitespace
		// stays in elements. With nesting honoured, "(a,b),c" gives ["(a,b)", "c"]; with it
		// ignored, ["(a", "b)", "c"].
		StringTokenizer sta = new StringTokenizer(text, ",()", true);
		try {
			int nestedLevel = 0;
			String element = "";
			Vector retval = new Vector();
			String s;
			while (sta.hasMoreElements()) {
				s = sta.nextToken();
				if (s.equals("("))
					if (!nested_type_ignore) {
						nestedLevel++;
						element += s;
					} else
						element += s;
				else if (s.equals(")"))
					if (!nested_type_ignore) {
						nestedLevel--;
						element += s;
					} else
						element += s;
				else if (s.equals(",")) {
					if (nestedLevel != 0) {
						element += s;
					} else {
						// An empty element from a leading, doubled or trailing comma is a parse
						// error.
						if (element.length() <= 0)
							throw new ServiceLocationException(
									ServiceLocationException.PARSE_ERROR);
						retval.addElement(element);
						element = "";
					}
				} else
					element += s;
			}
			if (element.length() <= 0)
				throw new ServiceLocationException(
						ServiceLocationException.PARSE_ERROR);
			retval.addElement(element);
			// When nesting is honoured, the parentheses must balance by the end of the text.
			if (nestedLevel != 0)
				throw new ServiceLocationException(
						ServiceLocationException.PARSE_ERROR);
			return retval;
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		}
		return null;

	}

	/*
	 * Translate an escaped byte array ( ex: \ff\01\01 ) into a native byte array
	 * 
	 * @input: A string encoding of the bytes
	 * 
	 * @return: The array of bytes described by the input string parameter
	 * 
	 * @throw: ServiceLocationException if parameter is improperly formed
	 */
	static byte[] unescapeByteArray(String bytes)
			throws ServiceLocationException {
		byte[] retval;

		/*
		 * Make sure it starts with the escaped 0xFF "cookie"
		 */
		if (!bytes.startsWith("\\ff"))
			throw new ServiceLocationException(
					ServiceLocationException.PARSE_ERROR);

		/*
		 * strip off \ff prefix
		 */

		bytes = bytes.substring(3);

		int n = bytes.length();
		// Each byte takes three characters, so "\ff\01\0a" leaves six characters and yields {0x01,
		// 0x0a}. Nothing after the prefix gives an empty array.
		retval = new byte[n / 3];
		int nRetval = 0;
		for (int i = 0; i < n;) {
			if (bytes.charAt(i) != '\\')
				throw new ServiceLocationException(
						ServiceLocationException.PARSE_ERROR);
			if (i > (n - 2))
				throw new ServiceLocationException(
						ServiceLocationException.PARSE_ERROR);
			// Rejects a trailing partial group that would need a slot beyond n / 3.
			if (nRetval >= retval.length)
				throw new ServiceLocationException(
						ServiceLocationException.PARSE_ERROR);
			try {
				// Both pre-increments leave i on the second hex digit, so the substring spans two
				// digits; the ++i below moves to the next backslash.
				retval[nRetval++] = (byte) (Integer.parseInt(bytes.substring(
						++i, ++i + 1), 16) & 0xFF);
				++i;
			} catch (NumberFormatException e) {
				throw new ServiceLocationException(
						ServiceLocationException.PARSE_ERROR);
			}
		}

		return retval;
	}

	/* Return the String representation of the given Vector of Strings */
	static String vectorToCommaSeparatedList(Vector v) {
		String retval;
		// Elements are joined without escaping; an empty Vector gives an empty string.
		int size = v.size();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < size; i++) {
			retval = (String) v.elementAt(i);
			if (i > 0)
				s.append(',');
			s.append(retval);
		}
		return s.toString();
	}

	/* Return a byte array with contents equal to the given String's contents */
	static byte[] getStringBytes(String s, String encoding) {
		// An unsupported encoding yields an empty array instead of an exception.
		try {
			return s.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return new byte[] {};
		}
	}

}
