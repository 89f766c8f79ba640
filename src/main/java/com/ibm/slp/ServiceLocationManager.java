package com.ibm.slp;

import java.util.Locale;

/**
 * Hands out the Locator and the Advertiser of a locale.
 */
public class ServiceLocationManager {

    /**
     * @return a Locator whose results are enumerations over the replies as
     *         they are received
     */
    public static Locator getLocator(Locale locale) {
	return new LocatorImplStreamed(locale);
    }

    /**
     * @return an Advertiser that registers with the local service agent
     */
    public static Advertiser getAdvertiser(Locale locale) {
	return new AdvertiserImpl(locale);
    }
}
