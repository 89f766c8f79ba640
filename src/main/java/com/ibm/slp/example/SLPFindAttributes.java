/*
 * Queries the US-locale locator for the attributes of one service URL within the "default" scope
 * and prints each returned element; an SLP failure only prints a stack trace.
 */
package com.ibm.slp.example;

import com.ibm.slp.Locator;
import com.ibm.slp.ServiceLocationException;
import com.ibm.slp.ServiceLocationManager;
import com.ibm.slp.ServiceURL;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class SLPFindAttributes {

	public static void main(String[] args) {

		try {
			Locator locator = ServiceLocationManager.getLocator(Locale.US);
			Vector scopes = new Vector();
			scopes.add("default");
			// The empty tag vector puts no tag restriction on which attributes come back.
			Enumeration enu = locator
					.findAttributes(new ServiceURL(
							"service:wbem:http://203.0.113.10:5989", -1), scopes,
							new Vector());
			while (enu.hasMoreElements()) {
				System.out.println(enu.nextElement());
			}

		} catch (ServiceLocationException e) {
			e.printStackTrace();
		}

	}

}
