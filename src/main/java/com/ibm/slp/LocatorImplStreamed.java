package com.ibm.slp;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Implementation of the Locator interface whose results are
 * enumerations over the replies as they are received.
 *
 * @see Locator
 *
 */

public class LocatorImplStreamed implements Locator {

    /**
     * Package-visible. It is filled from the shared SLPConfig in the constructor.
     */
    SLPConfig       config;

    ///////////////////////////////////////////////////////////////////////
    // Private Data Members
    ///////////////////////////////////////////////////////////////////////

    private Locale locale;



    ///////////////////////////////////////////////////////////////////////
    // Constructor 
    ///////////////////////////////////////////////////////////////////////

    /**
     * Create new Locator object.
     *
     * The default locale is passed to the instance at creation time.
     *
     * @param lang default locale of the Locator object
     */
    LocatorImplStreamed(Locale lang) {
        // The field has no initializer, so this test always passes in a new instance.
        if (config == null)
            config = SLPConfig.getSLPConfig();

	locale = lang;
    }

    ///////////////////////////////////////////////////////////////////////
    // Message management
    ///////////////////////////////////////////////////////////////////////

    /**
     * Builds the outgoing request for the given function code
     * (1 service request, 6 attribute request, 9 service type request),
     * dispatches it to the given DAs (or the preconfigured ones) and
     * the multicast address, and returns an enumeration of the replies.
     *
     */
    private Enumeration createMessages(int messageType, String query, String naStr, ServiceURL sURL, ServiceType type, 
	Vector scopes, Vector attrList, Vector da)
	throws ServiceLocationException {
	ServiceLocationMessage msg = null;
	Vector dav = null;

	// A non-null da is used as given, even if empty. Only null falls back to the preconfigured
	// DAs.
	if (da != null)
	    dav = da;
	else 
	    dav = SLPConfig.getPreconfiguredDAs();


	Vector scopev = new Vector();
	// Copying throws NullPointerException on null scopes. The public methods reject null scopes
	// earlier.
	scopev.addAll(scopes);
	
	// DA and SA adverts are always requested with a service request
	if ((messageType == 1 || 
	     messageType == 6 ) && 
	    (type != null && (type.equals(SLPDefaults.DA_SERVICE_TYPE) || 
			      type.equals(SLPDefaults.SA_SERVICE_TYPE)))) {
	    // Here the type can be null, because URL attribute requests pass none, so it is tested
	    // before equals. With a null type, an attribute request always takes the else branch.
	    String qbuf = "";
	    if (messageType == 1 && query != null)
		qbuf = query;
	    
	    msg = new SLPServiceRequestMessage(locale,
					       type,
					       scopes,
					       qbuf);
	}
	else {
	    // Function codes other than 1, 6 and 9 leave msg null.
	    switch (messageType) {
	    case 9:
		msg = new SLPServiceTypeRequestMessage(locale, 
						       naStr, 
						       scopes);
		break;
	    case 1:
		msg = new SLPServiceRequestMessage(locale, 
						   type, 
						   scopes, query);
		break;
	    case 6:
		// With a URL, the request asks for the attributes of that one service. Without one, it
		// covers the whole service type.
		if (sURL != null)
		    msg = new SLPAttributeRequestMessage(locale,
							 sURL, 
						     scopes, 
							 attrList);
		else
		    msg = new SLPAttributeRequestMessage(locale, 
							 type, 
						     scopes, 
							 attrList);
		break;
	    }
	}
	/* 
	   The replies are returned as an enumeration; the callers wrap it
	   to pick out their results.
	   */
	// The request is handed to the enumerator, which returns the replies as they are received
	// rather than as a collected list.
	return(ServiceLocationEnumeratorStreamed.dispatchUAMsg(dav, msg, SLPConfig.getMulticastAddress()));
    }


    ///////////////////////////////////////////////////////////////////////
    // Discovery methods
    ///////////////////////////////////////////////////////////////////////    


	/**
	 * Find the URLs of services of a given service type in specified scopes.
         * Hide all of the request message generation and invocation here.
	 *
	 * @param	type		the service type to be searched for 
         * @param       scopes          list of scopes to be searched for the service
         * @param       query 
         *                              filter that narrows down the matches.
	 * @return			the ServiceLocationEnumeration of all Service URLs discovered 
	 *
	 */
    public synchronized ServiceLocationEnumeration findServices(ServiceType type, Vector scopes, String query) 
	throws ServiceLocationException {

	if (type == null)
	    throw new IllegalArgumentException("null type");

	if (scopes == null)
	    throw new IllegalArgumentException("null scopes");

	if (query == null)
	    throw new IllegalArgumentException("null query");

	// The URL slot stays null, so createMessages builds a service request from the type.
	Enumeration messages = 
	    createMessages(1, query, null, null, type, scopes, null, null);
	// Nothing is merged, de-duplicated or capped at the maximum results in this class. The wrapper
	// receives the raw reply enumeration.
	return(new ServiceLocationServiceEnumeration(messages));
    }



	/**
	 * Find the URLs of services of a given service type in specified scopes.
         * Hide all of the request message generation and invocation here.
	 *
	 * @param	type		the service type to be searched for 
         * @param       scopes          list of scopes to be searched for the service
         * @param       query 
         *                              filter to narrow down the matches.
	 * @param       da              a Vector of the DA addresses that should be used for
	 *				searching.
	 * @return			a ServiceLocationEnumeration of the Service URLS applicable to the 
	 *                              specified service type that 
	 *				satisfy the request criteria
	 *
	 */
    public synchronized ServiceLocationEnumeration findServices(ServiceType type, Vector scopes, String query, Vector da) 
	throws ServiceLocationException {

	if (type == null)
	    throw new IllegalArgumentException("null type");

	if (scopes == null)
	    throw new IllegalArgumentException("null scopes");

	if (query == null)
	    throw new IllegalArgumentException("null query");


	// A null da falls back to the preconfigured DAs.
	Enumeration messages = 
	    createMessages(1, query, null, null, type, scopes, null, da);
	return(new ServiceLocationServiceEnumeration(messages));
    }
	

	/**
	 * Gets the locale relevant to this Locater
	 *
	 * @return the locale for which this Locater object is valid.
	 *
	 */
    public Locale getLocale() {
	return(locale);
    }


    /**
     * Enumerate all service types.
     *
     * Hide all of the request message generation and invocation here.
     *
     * @param	naStr		naming authority string 
     * @param       scopes          list of scopes to be searched for the service types
     * Note: This string must either be ""
     * that is the empty string if you want services registered with all NAs 
     *	otherwise it must be a String specifying a Naming Authority
     *
     * Note that there might not be any services registered for the named 
     * naming authority.
     *
     * @return the ServiceLocationEnumeration of all service types discovered 
     *
     */

    public ServiceLocationEnumeration findServiceTypes(String naStr, Vector scopes)
	throws ServiceLocationException {

	if (naStr == null)
	    throw new IllegalArgumentException("Naming Authority");
	if (scopes == null)
	    throw new IllegalArgumentException("scopes");

	// Both the URL and the type are null for function code 9. Only naStr and scopes go into the
	// request.
	Enumeration messages = 
	    createMessages(9, 
			   null, naStr, null, null, scopes, null, null);
	
	return(new ServiceLocationServiceTypeEnumeration(messages));
    }


    /**
     * Enumerate all service types handled by the da.
     *
     * Hide all of the request message generation and invocation here.
     *
     * @param	naStr		naming authority string 
     * @param       scopes          list of scopes to be searched for the service types
     * @param       da		Vector of the DA addresses to use for searching for the service types
     *
     * Note: This string must either be ""
     * that is the empty string if you want services registered with all NAs 
     *	otherwise it must be a String specifying a Naming Authority
     *
     * Note that there might not be any services registered for the named 
     * naming authority.
     *
     * @return the ServiceLocationEnumeration of all service types discovered 
     *
     */        

    public ServiceLocationEnumeration findServiceTypes(String naStr, Vector scopes, Vector da) 
	throws ServiceLocationException {

	if (naStr == null)
	    throw new IllegalArgumentException("Naming Authority");
	if (scopes == null)
	    throw new IllegalArgumentException("scopes");

	// The caller's DAs are used. A null da falls back to the preconfigured DAs.
	Enumeration messages = 
	    createMessages(9, 
			   null, naStr, null, null, scopes, null, da);
	
	return(new ServiceLocationServiceTypeEnumeration(messages));
    }



    /**
     * Find the attributes of a service from that can satisfy the given 
     * service request.
     *
     * Hide all of the request message generation and invocation here.
     * @param serviceurl      the URL of the service whose attributes are to be obtained
     * @param scopes          list of scopes to be searched for the service
     * @param attrIds         Vector of attributes ids for 
     *                        which attribute-value pairs are to be discovered.
     * For example, the following list of attributes requests the 
     * location and sealed-tag attributes:
     * (location, sealed-tag)
     *
     * @return	the ServiceLocationEnumeration object, containing attribute names and values for 
     *          the service that satisfied the find request.
     *	       This enumeration actually encapsulates a list of messages
     *	       which must be traversed in order to obtain the actual results
     *
     * @exception com.ibm.slp.ServiceLocationException if there is a problem with the call
     */
    public ServiceLocationEnumeration findAttributes(ServiceURL serviceurl, 
						 Vector scopes, 
						 Vector attrIds)
	throws ServiceLocationException {

	if (serviceurl == null)
	    throw new IllegalArgumentException("serviceurl");
	if (scopes == null)
	    throw new IllegalArgumentException("scopes");
	if (attrIds == null)
	    throw new IllegalArgumentException("attributeIds");

	// The URL goes into the URL slot and the type stays null. The URL form of the attribute
	// request is therefore built even for a DA or SA URL, since the advert branch needs a non-null
	// type.
	Enumeration msgs = 
	    createMessages(6, 
			   null, null, serviceurl, null, scopes, attrIds, null);
	
 	// The URL is given to the enumeration as well as to the request, alongside the replies.
 	return(new ServiceLocationAttributeEnumeration2(serviceurl,msgs));
    }

    /** 
     * Find the attributes of a service from that can satisfy the given 
     * service request.
     * Hide all of the request message generation and invocation here.
     * If no DAs are given, the preconfigured DAs are used.
     * @param serviceurl      the URL of the service whose attributes are to be obtained
     * @param scopes          list of scopes to be searched for the service
     * @param attrIds         Vector of attributes ids for which attribute-value pairs are to be discovered.
     * For example, the following list of attributes  request the location and sealed-tag attributes:
     * (location, sealed-tag)
     *
     * @param da A vector of da addresses to use for searching.
     *
     * @return The ServiceLocationEnumeration object, containing attribute names and values for 
     *         the service that satisfied the find request
     * @exception com.ibm.slp.ServiceLocationException if there is a problem with the call
     */
    public ServiceLocationEnumeration findAttributes(ServiceURL serviceurl, 
						 Vector scopes, 
						 Vector attrIds, Vector da)
	throws ServiceLocationException {
	if (serviceurl == null)
	    throw new IllegalArgumentException("serviceurl");
	if (scopes == null)
	    throw new IllegalArgumentException("scopes");
	if (attrIds == null)
	    throw new IllegalArgumentException("attributeIds");

	// Same as the three-argument form, with the caller's DAs.
	Enumeration msgs = 
	    createMessages(6, 
			   null, null, serviceurl, null, scopes, attrIds, da);
	
 	return(new ServiceLocationAttributeEnumeration2(serviceurl,msgs));
    }


    /**
     * Find the attributes of the services of a given service type.
     *
     * Hide all of the request message generation and invocation here.
     *
     * 
     * @param       type            the SLP type of the service whose attributes are to be obtained
     * @param       scopes          list of scopes to be 
     *                              searched for the service
     * @param       attrIds         Vector of attributes ids 
     *                              for which values are to be discovered
     *
     * @return			the ServiceLocationEnumeration object, containing attribute names and values for 
     *				the service type that 
     *				satisfies the given find request
     *
     * @exception com.ibm.slp.ServiceLocationException if there is a problem with the call
     */
    public ServiceLocationEnumeration findAttributes(ServiceType type, 
						 Vector scopes, 
						 Vector attrIds)
	throws ServiceLocationException {

	if (type == null)
	    throw new IllegalArgumentException("servicetype");
	if (scopes == null)
	    throw new IllegalArgumentException("scopes");
	if (attrIds == null)
	    throw new IllegalArgumentException("attributeIds");

	// With a null URL, the type form of the attribute request is built. For the DA or SA type, it
	// becomes a service request for the adverts instead.
	Enumeration msgs = 
	    createMessages(6, null, null, null, type, scopes, attrIds, null);

 	return(new ServiceLocationAttributeEnumeration(msgs));
    }
    

    /** 
     * Find the attributes of the services of a given service type.
     * Hide all of the request message generation and invocation here.
     * If no DAs are given, the preconfigured DAs are used.
     * @param type            the SLP type of the service whose attributes are to be obtained
     * @param scopes         list of scopes to be searched for the service
     * @param attrIds         Vector of attributes ids for which values are to be discovered
     * @param da	      Vector of the DA addresses to be used for the search
     * @return                the ServiceLocationEnumeration object, containing attribute names and values for 
     *			      the service type that satisfied the find request
     * @exception com.ibm.slp.ServiceLocationException if there is a problem with the call
     */
    public ServiceLocationEnumeration findAttributes(ServiceType type, 
						 Vector scopes, 
						 Vector attrIds, Vector da)
	throws ServiceLocationException {

	if (type == null)
	    throw new IllegalArgumentException("servicetype");
	if (scopes == null)
	    throw new IllegalArgumentException("scopes");
	if (attrIds == null)
	    throw new IllegalArgumentException("attributeIds");

	Enumeration msgs = 
	    createMessages(6, null, null, null, type, scopes, attrIds, da);
 	// A null da falls back to the preconfigured DAs inside createMessages.
 	return(new ServiceLocationAttributeEnumeration(msgs));
    }

}
