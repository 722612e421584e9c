/*
 * A single shared header that marks gzip as the content encoding, so that NetworkRequest can tag
 * compressed bodies. getElements returns null rather than parsed elements.
 */
package syvino.framework.net;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

public final class GzipContentEncodingHeader
	implements Header {

	private static final GzipContentEncodingHeader INSTANCE = new GzipContentEncodingHeader();
	
	public final HeaderElement[] getElements() throws ParseException { return null; }
	public final String getName() { return "Content-Encoding"; }
	public final String getValue() { return "gzip"; }

	public static GzipContentEncodingHeader getInstance() { return(GzipContentEncodingHeader.INSTANCE); }
	
}
