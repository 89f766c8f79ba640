package com.ibm.slp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The ServiceTypes of the replies to a service type request, no more than
 * the maximum results.
 */
class ServiceLocationServiceTypeEnumeration extends 
	ServiceLocationServiceEnumeration 
{
	public ServiceLocationServiceTypeEnumeration(Enumeration enum_) {
		super(enum_);
	}

	Vector results(ServiceLocationMessage msg) {
		if (msg instanceof SLPServiceTypeReplyMessage)
			return ((SLPServiceTypeReplyMessage)msg).serviceTypes;
		return new Vector();
	}
}
