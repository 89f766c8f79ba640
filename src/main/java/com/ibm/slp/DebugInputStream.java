package com.ibm.slp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Passes the bytes of a stream through and prints each byte read, in hex,
 * to a print stream: the trace of a message when net.slp.traceMsg is true.
 */
class DebugInputStream extends FilterInputStream {

    private PrintStream out;

    DebugInputStream(InputStream in, PrintStream out) {
	super(in);
	this.out = out;
    }

    public int read() throws IOException {
	int b = super.read();
	if (b >= 0)
	    out.println(toHex(b));
	return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
	int n = super.read(b, off, len);
	StringBuffer line = new StringBuffer();
	for (int i = 0; i < n; i++)
	    line.append(toHex(b[off + i] & 0xFF)).append(' ');
	if (n > 0)
	    out.println(line.toString().trim());
	return n;
    }

    private static String toHex(int b) {
	String hex = Integer.toHexString(b);
	return hex.length() < 2 ? "0" + hex : hex;
    }
}
