package com.ibm.slp;

/**
 * The URL of a service, with the lifetime of its registration in seconds.
 * The service type is the part before "://".
 */
public class ServiceURL {

    private String url;
    private int lifetime;

    /**
     * Create a service URL.
     *
     * @param url      the URL, as "service:type://address"
     * @param lifetime the lifetime of the registration in seconds
     * @exception IllegalArgumentException if the URL has no "://" or nothing before it
     */
    public ServiceURL(String url, int lifetime) {
	if (url == null || url.indexOf("://") <= 0)
	    throw new IllegalArgumentException("malformed service URL: " + url);
	this.url = url;
	this.lifetime = lifetime;
    }

    public ServiceType getServiceType() {
	return new ServiceType(url.substring(0, url.indexOf("://")));
    }

    public int getLifetime() {
	return lifetime;
    }

    public String toString() {
	return url;
    }

    /**
     * Two service URLs are equal when their URLs are; the lifetime is not compared.
     */
    public boolean equals(Object o) {
	return (o instanceof ServiceURL) && url.equals(((ServiceURL)o).url);
    }

    public int hashCode() {
	return url.hashCode();
    }
}
