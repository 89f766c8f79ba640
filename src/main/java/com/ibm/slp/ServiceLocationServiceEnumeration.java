package com.ibm.slp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The ServiceURLs of the replies to a service request: those of service
 * replies, SA adverts and DA adverts, no more than the maximum results.
 */
class ServiceLocationServiceEnumeration implements 
	ServiceLocationEnumeration 
{
	Enumeration enum_;
	int totalResults = 0;
	/**
	 * The limit is read once, when the enumeration is created.
	 */
	int maxResults = SLPConfig.getMaximumResults();
	Vector list = new Vector();

	public ServiceLocationServiceEnumeration(Enumeration enum_) {
		this.enum_ = enum_;
	}

	public Object next() throws ServiceLocationException {
		return nextElement();
	}

	public boolean hasMoreElements() {
		getNext();
		return (totalResults < maxResults && list.size() > 0);
	}

	private void getNext() {
		// Messages are drained until one yields results or the source runs out.
		while (list.size() == 0 && enum_.hasMoreElements()) {
			ServiceLocationMessage msg = 
				(ServiceLocationMessage)enum_.nextElement();
			short errorCode = msg.getErrorCode();
			// An error code throws only if it is in the last message and nothing has been
			// returned yet.
			if (errorCode != ServiceLocationException.OK && !enum_.hasMoreElements() &&
				totalResults == 0)
				throw new ServiceLocationException(errorCode);
			list.addAll(results(msg));
		}
	}

	/**
	 * The results that one reply holds.
	 */
	Vector results(ServiceLocationMessage msg) {
		if (msg instanceof SLPServiceReplyMessage)
			return ((SLPServiceReplyMessage)msg).serviceURLs;
		ServiceURL url = null;
		if (msg instanceof SLPSAAdvert)
			url = ((SLPSAAdvert)msg).URL;
		else if (msg instanceof SLPDAAdvert)
			url = ((SLPDAAdvert)msg).URL;
		Vector urls = new Vector();
		if (url != null)
			urls.addElement(url);
		return urls;
	}

	public Object nextElement() {
		if (!hasMoreElements())
			return null;
		totalResults++;
		return list.remove(0);
	}
}
