/*
 * Builds one service URL and asks the US-locale advertiser to deregister it; any SLP failure only
 * prints a stack trace.
 */
package com.ibm.slp.example;

import com.ibm.slp.ServiceLocationException;
import com.ibm.slp.ServiceLocationManager;
import com.ibm.slp.ServiceURL;

import java.util.Locale;

public class SLPDeregistration {

	public static void main(String[] args) {
		int lifetime = 10;
		ServiceURL url = new ServiceURL("service:wbem:https://myWBEMService:5988", lifetime);
		try {

			ServiceLocationManager.getAdvertiser(Locale.US).deregister(url);

		} catch (ServiceLocationException e) {
			e.printStackTrace();
		}

	}

}
