/*
 * Lazily turns an enumeration of reply messages into a stream of attributes, buffering one
 * message's attribute list at a time. Each of next, hasMoreElements and nextElement first calls
 * getNext, which pulls messages until the buffer is non-empty or the input runs out. Only
 * nextElement counts returned results. An error code on the final message is thrown as
 * ServiceLocationException only while that count is still zero.
 */
package com.ibm.slp;

import java.util.Enumeration;
import java.util.Vector;

class ServiceLocationAttributeEnumeration implements 
	ServiceLocationEnumeration 
{
	Enumeration enum_;
	int totalResults = 0;
	int maxResults = SLPConfig.getMaximumResults();
	Vector list = new Vector();

	public ServiceLocationAttributeEnumeration(Enumeration enum_) {
		this.enum_ = enum_;
	}

	public Object next() throws ServiceLocationException {
		getNext();
		if (list.size() == 0)
			return null;
		return list.remove(0);
	}

	public boolean hasMoreElements() {
		getNext();
		// Example: with maxResults 3, after three nextElement calls this returns false even if the
		// buffer still holds attributes; next does not raise the count.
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
				else if (msg instanceof SLPSAAdvert)
					curList = ((SLPSAAdvert)msg).attrs;
				else if (msg instanceof SLPDAAdvert)
					curList = ((SLPDAAdvert)msg).attrs;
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
