/*
 * Asks the US-locale locator for the service types known in the "default" scope and prints each
 * one; an SLP failure only prints a stack trace.
 */
package com.ibm.slp.example;

import com.ibm.slp.Locator;
import com.ibm.slp.ServiceLocationException;
import com.ibm.slp.ServiceLocationManager;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class SLPFindServiceTypes {

	public static void main(String[] args) {

		try {
			Locator locator = ServiceLocationManager.getLocator(Locale.US);
			// The "*" naming authority asks for types under every naming authority, not just the
			// default one.
			String namingAuthority = "*";
			Vector scopes = new Vector();
			scopes.add("default");
			Enumeration enu = locator.findServiceTypes(namingAuthority, scopes);
			while (enu.hasMoreElements()) {
				System.out.println(enu.nextElement());
			}

		} catch (ServiceLocationException e) {
			e.printStackTrace();
		}

	}

}
