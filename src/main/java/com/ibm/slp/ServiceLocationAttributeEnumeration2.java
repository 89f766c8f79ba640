/*
 * Lazily turns reply messages into attributes like ServiceLocationAttributeEnumeration, but SA and
 * DA adverts contribute only when their URL equals the ServiceURL given at construction; attribute
 * replies are taken whatever their URL. getNext pulls messages until the buffer is non-empty or
 * the input runs out. An error code on the final message is thrown only if nextElement has counted
 * nothing yet. hasMoreElements turns false once that count reaches the configured maximum.
 */
package com.ibm.slp;

import java.util.Enumeration;
import java.util.Vector;

class ServiceLocationAttributeEnumeration2 implements 
	ServiceLocationEnumeration 
{
	Enumeration enum_;
	int totalResults = 0;
	int maxResults = SLPConfig.getMaximumResults();
	Vector list = new Vector();
	ServiceURL serviceurl;

	public ServiceLocationAttributeEnumeration2(ServiceURL su, Enumeration enum_) {
		this.enum_ = enum_;
		this.serviceurl = su;
	}

	public Object next() throws ServiceLocationException {
		getNext();
		if (list.size() == 0) 
			return null;
		return list.remove(0);
	}

	public boolean hasMoreElements() {
		getNext();
		return (totalResults < maxResults && list.size() > 0);
	}

	private void getNext() {
		if (list.size() == 0) {
			while (list.size() == 0 && enum_.hasMoreElements()) {
				ServiceLocationMessage msg = 
					(ServiceLocationMessage)enum_.nextElement();
				short errorCode = msg.getErrorCode();
				if (errorCode != ServiceLocationException.OK && !enum_.hasMoreElements() &&
					totalResults == 0)
					throw new ServiceLocationException(errorCode);

				Vector curList = null;
				if (msg instanceof SLPAttributeReplyMessage)
					curList = ((SLPAttributeReplyMessage)msg).attrList;
				else if (msg instanceof SLPSAAdvert) {
					// Only adverts for the requested URL are used.
					SLPSAAdvert m = (SLPSAAdvert)msg;
					// Continue skips this advert without touching the buffer. If every remaining
					// advert mismatches, the loop ends empty and next returns null.
					if (!serviceurl.equals(m.URL))
						continue;
					curList = m.attrs;
				} else if (msg instanceof SLPDAAdvert) {
					SLPDAAdvert m = (SLPDAAdvert)msg;
					if (!serviceurl.equals(m.URL))
						continue;
					curList = m.attrs;
				}
				list.addAll(curList);
			}
		}
	}
		
	public Object nextElement() {
		getNext();	
		if (list.size() == 0) 
			return null;
		totalResults++;
		return list.remove(0);
	}


}
