package com.ibm.slp;

import java.util.Enumeration;

/**
 ** An extension to the java.util.Enumeration class that allows
 ** checked ServiceLocationExceptions to be thrown when getting 
 ** elements from an enumeration.  The same functionality could be 
 ** gained with the use of the hasMoreElements and nextElement methods 
 ** inherited from java.util.Enumeration.
 **/
public interface ServiceLocationEnumeration extends Enumeration
{
	/**
	 ** Returns the next element in the enumeration.
	 ** A ServiceLocationException will be thrown if the operation fails.
	 ** 
	 ** @return The next element in this enumeration
	 ** @throws ServiceLocationException if the operation fails.
	 **/
	public Object next() throws ServiceLocationException;
}
