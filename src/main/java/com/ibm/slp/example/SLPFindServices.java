package com.ibm.slp.example;

import com.ibm.slp.Locator;
import com.ibm.slp.ServiceLocationException;
import com.ibm.slp.ServiceLocationManager;
import com.ibm.slp.ServiceType;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class SLPFindServices {

	public static void main(String[] args) {

		try {
			Locator locator = ServiceLocationManager.getLocator(Locale.US);
			ServiceType type = new ServiceType("service:wbem:https");
			Vector scopes = new Vector();
			scopes.add("default");
			String query = "";
			// Looks up services of type "service:wbem:https" in the "default" scope, with an empty
			// query. Each result is printed.
			Enumeration enu = locator.findServices(type, scopes,
					query);
			while (enu.hasMoreElements()) {
				System.out.println(enu.nextElement());
			}

		} catch (ServiceLocationException e) {
			e.printStackTrace();
		}

	}

}
