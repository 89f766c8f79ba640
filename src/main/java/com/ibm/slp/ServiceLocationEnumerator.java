package com.ibm.slp;

import java.util.Enumeration;
import java.util.Vector;

/**
 ** This class is used to implement a ServiceLocationEnumeration,
 ** so that service finding methods that return potentially large amounts
 ** of data can be iterated using an extension to java.util.Enumeration
 ** that allows for ServiceLocationExceptions to be thrown.
 **/
public class ServiceLocationEnumerator implements ServiceLocationEnumeration
{
	Enumeration enum_;

	ServiceLocationEnumerator(Vector list) {
		// A null list gives an empty enumeration, so hasMoreElements is false.
		if (list != null)
			this.enum_ = list.elements();
		else
			this.enum_ = (new Vector()).elements();
	}

	/**
	 * Behaves like nextElement, so running past the end throws NoSuchElementException.
	 */
	public Object next() throws ServiceLocationException{
		return enum_.nextElement();
	}

	public boolean hasMoreElements() {
		return enum_.hasMoreElements();
	}

	public Object nextElement() {
		return enum_.nextElement();
	}

}
