/*
 * Declares a checker for one service type and locale: it exposes the type's descriptive details
 * and per-id attribute descriptors, and checks one attribute or a whole registration.
 */
package com.ibm.slp;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public interface ServiceLocationAttributeVerifier 
{

	public ServiceType getServiceType();
	public Locale getLocale();
	public String getVersion();
	public String getURLSyntax();
	public String getDescription();
	public ServiceLocationAttributeDescriptor getAttributeDescriptor(
		String id);

	public Enumeration getAttributeDescriptors();
	public void verifyAttribute(ServiceLocationAttribute attr)
		throws ServiceLocationException; 

	public void verifyRegistration(Vector attrs)
		throws ServiceLocationException;

}
