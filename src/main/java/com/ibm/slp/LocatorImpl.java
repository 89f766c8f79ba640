package com.ibm.slp;

import java.util.Locale;
import java.util.Vector;

/**
 * Implementation of the Locator interface that collects all replies
 * before returning the results.
 *
 * @see Locator
 *
**/


public class LocatorImpl implements Locator {

    /**
     * Package-visible. It is filled from the shared SLPConfig in the constructor and is not
     * reassigned elsewhere in this class.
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
     */
    LocatorImpl(Locale lang) {
        // The field has no initializer, so this test always passes in a new instance, and the
        // shared configuration is fetched once per Locator.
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
     * the multicast address, and returns all replies.
     */
    private Vector createMessages(int messageType, String query, String naStr, ServiceType type, 
				  Vector scopes, Vector attrList, Vector da)
    throws ServiceLocationException {
	Vector msgs = null;
	ServiceLocationMessage msg = null;
	Vector dav = null;

	// A null da means the preconfigured DAs are used. A non-null Vector, even an empty one, is
	// passed through as given.
	if (da == null)
	    dav = SLPConfig.getPreconfiguredDAs();
	else 
	    dav = da;

	// Copying the scopes throws NullPointerException on null, so a null scope list fails before
	// any message is built. The public methods reject null earlier with IllegalArgumentException.
	Vector scopev = new Vector();
	scopev.addAll(scopes);
	
	// DA and SA adverts are always requested with a service request
	if ((messageType == 1 || 
	     messageType == 6 ) && 
	    (type.equals(SLPDefaults.DA_SERVICE_TYPE) || 
	      type.equals(SLPDefaults.SA_SERVICE_TYPE))) {
	    // The type test above runs only for codes 1 and 6, so a null type is never dereferenced
	    // for a service type request (9). For an attribute request (6) on the DA or SA type, the
	    // filter is emptied, because the request becomes a service request for the adverts
	    // themselves.
	    String qbuf = "";
	    if (messageType == 1 && query != null)
		qbuf = query;
	    
	    msg = new SLPServiceRequestMessage(locale,
					       type,
					       scopes,
					       qbuf);
	}
	else {
	    // Any function code other than 1, 6 or 9 leaves msg null. This class only passes those
	    // three.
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
		msg = new SLPAttributeRequestMessage(locale, 
						     type, 
						     scopes, 
						     attrList);
		break;
	    }
	}
	/* 
	   All replies are returned; the callers merge them into
	   their results.
	   */
	msgs = MessageDispatcher.dispatchUAMsg(dav, msg, SLPConfig.getMulticastAddress());

	// The Vector can mix service replies, SA adverts and DA adverts. Each caller sorts them by
	// class.
	return(msgs);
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
         *                              filter to narrow down the matches.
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


	Vector msgs = 
	    createMessages(1, query, null, type, scopes, null, null);

	Vector result = new Vector();
	// maximum caps the merged list. Replies past the cap are still walked but add nothing.
	int maximum = SLPConfig.getMaximumResults();
	int msize = msgs.size();

	// Now coalesce the results in a vector
	for (int a=0; a<msize; a++) {
	    ServiceLocationMessage msg = (ServiceLocationMessage)msgs.elementAt(a);
	    short errorCode;

	    if ((errorCode = msg.getErrorCode()) != 0) {
		if (msgs.size() == 1)	{
		    throw new ServiceLocationException(errorCode);
		}
	    }

	    Vector svcObj = null;		    

	    // SA and DA adverts each contribute their single URL. Replies of any other class leave
	    // svcObj null and are skipped.
	    if (msg instanceof SLPServiceReplyMessage) {
		svcObj = ((SLPServiceReplyMessage)msg).serviceURLs;
	    }
	    else if (msg instanceof SLPSAAdvert) {
		svcObj = new Vector();
		svcObj.addElement(((SLPSAAdvert)msg).URL);
	    }
	    else if (msg instanceof SLPDAAdvert) {
		svcObj = new Vector();
		svcObj.addElement(((SLPDAAdvert)msg).URL);
	    }

	    if (svcObj != null) {
		int cursize = svcObj.size();
		for (int u = 0; u<cursize; u++) {
		    // contains uses equals, so a URL reported by several agents is kept once, in the order
		    // it first arrived. For example, replies [a,b] and [b,c] with maximum 2 give [a,b].
		    Object o = svcObj.elementAt(u);
		    // Eliminate duplicates
		    if (!result.contains(o) && result.size() < maximum)
			result.addElement(o);
		}
	    }
	}
	
	return(new ServiceLocationEnumerator(result));
    }



	/**
	 * Find the URLs of services of a given service type in specified scopes.
         * Hide all of the request message generation and invocation here.
	 *
	 * @param	type		the service type to be searched for 
         * @param       scopes          list of scopes to be searched for the service
         * @param       query 
         *                              filter to narrow down the matches.
	 * @param       das             a Vector of the DA addresses that should be used for
	 *				searching.
	 * @return			a enumeration of the Service URLs applicable to the specified 
	 *				service type that 
	 *				satisfy the request criteria
	 *
	 */
    public synchronized ServiceLocationEnumeration findServices(ServiceType type, Vector scopes, String query, Vector das) throws ServiceLocationException {
	if (type == null)
	    throw new IllegalArgumentException("null type");

	if (scopes == null)
	    throw new IllegalArgumentException("null scopes");

	if (query == null)
	    throw new IllegalArgumentException("null query");

	// The merging is the same as in the three-argument form. Only the DA list differs, and a null
	// das falls back to the preconfigured DAs.
	Vector msgs = 
	    createMessages(1, query, null, type, scopes, null, das );

	Vector result = new Vector();
	int maximum = SLPConfig.getMaximumResults();
	int msize = msgs.size();

	// Now coalesce the results in a vector
	for (int a=0; a<msize; a++) {
	    ServiceLocationMessage msg = (ServiceLocationMessage)msgs.elementAt(a);
	    short errorCode;

	    if ((errorCode = msg.getErrorCode()) != 0) {
		if (msgs.size() == 1)	{
		    throw new ServiceLocationException(errorCode);
		}
	    }

	    Vector svcObj = null;		    

	    if (msg instanceof SLPServiceReplyMessage) {
		svcObj = ((SLPServiceReplyMessage)msg).serviceURLs;
	    }
	    else if (msg instanceof SLPSAAdvert) {
		svcObj = new Vector();
		svcObj.addElement(((SLPSAAdvert)msg).URL);
	    }
	    else if (msg instanceof SLPDAAdvert) {
		svcObj = new Vector();
		svcObj.addElement(((SLPDAAdvert)msg).URL);
	    }

	    if (svcObj != null) {
		int cursize = svcObj.size();
		for (int u = 0; u<cursize; u++) {
		    Object o = svcObj.elementAt(u);
		    // Eliminate duplicates
		    if (!result.contains(o) && result.size() < maximum)
			result.addElement(o);
		}
	    }
	}
	
	return(new ServiceLocationEnumerator(result));
    }




	/**
	 * Gets the locale relevant to this Locater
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
     * @return			the ServiceLocationEnumeration of all service types discovered 
     *
     * Note: This string must either be ""
     *	that is the empty string if they want services registered against
     *	all NA's otherwise it must be a String specifying a Naming Authority
     *
     */

    public ServiceLocationEnumeration findServiceTypes(String naStr, Vector scopes)
	throws ServiceLocationException {

	if (naStr == null)
	    throw new IllegalArgumentException("Naming Authority");
	if (scopes == null)
	    throw new IllegalArgumentException("scopes");

	// For a service type request the type argument is null. createMessages does not dereference it
	// on that path.
	Vector msgs = 
	    createMessages(9, 
			   null, naStr, null, scopes, null, null);
	
	Vector result = new Vector();
	int msize = msgs.size();
	int maximum = SLPConfig.getMaximumResults();

	// Now coalesce the results in a vector
	for (int a=0; a<msize; a++) {
	    // Every reply is cast to a service type reply, so a reply of any other class throws
	    // ClassCastException.
	    SLPServiceTypeReplyMessage msg = 
		(SLPServiceTypeReplyMessage)msgs.elementAt(a);
	    short errorCode = msg.getErrorCode();

	    if (errorCode != 0) {
		if (msgs.size() == 1)	{
		    throw new ServiceLocationException(errorCode);
		}
	    }

	    // A reply without a type list is skipped. Types are kept once each, in arrival order, up
	    // to maximum.
	    Vector typeList = msg.serviceTypes;
	    if (typeList != null) {
		int usize = typeList.size();
		for (int u = 0; u<usize; u++) {
		    Object o = typeList.elementAt(u);		    

		    // Eliminate duplicates
		    if (!result.contains(o) && result.size() < maximum)
			result.addElement(o);
		}
	    }
	}

	return(new ServiceLocationEnumerator(result));
    }



    /**
     * Find the attributes of a service from that can satisfy the given service request.
     * The attributes of the first matching reply are returned.
     *
     * Hide all of the request message generation and invocation here.
     * @param serviceurl      the URL of the service whose attributes are to be obtained
     * @param scopes          list of scopes to be searched for the service
     * @param attrIds         Vector of attributes ids for which values are to be discovered
     * @return                the ServiceLocationEnumeration object, containing attribute names and values for 
     *			      the service that satisfied the find request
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

	// The request is built from the URL's service type only, so attribute replies may describe
	// other services of that type. Only adverts are matched against the URL below.
	ServiceType servicetype = serviceurl.getServiceType();
	Vector msgs = 
	    createMessages(6, 
			   null, null, servicetype, scopes, attrIds, null);
	Vector result = new Vector();
	int msize = msgs.size();

	int maximum = SLPConfig.getMaximumResults();
	// Take the first usable reply
	int a = 0;
	// The loop breaks on the first reply that yields a result. All later replies are ignored.
	while(a<msize) {
	    ServiceLocationMessage msg = (ServiceLocationMessage)msgs.elementAt(a);
	    short errorCode;

	    if ((errorCode = msg.getErrorCode()) != 0) {
		// An error code is thrown only when it came in the sole reply. With several replies, an
		// error reply is read like the rest.
		if (msgs.size() == 1)	{
		    throw new ServiceLocationException(errorCode);
		}
	    }

	    // An attribute reply is taken as is, whatever service it describes.
	    if (msg instanceof SLPAttributeReplyMessage) {
		result = ((SLPAttributeReplyMessage)msg).attrList;
	    }
	    else if (msg instanceof SLPSAAdvert) {
		SLPSAAdvert advert = (SLPSAAdvert)msg;
		// An advert counts only when its URL equals the requested one. Otherwise the next reply is
		// tried.
		if (serviceurl.equals(advert.URL)) {
		    result = advert.attrs;
		}
		else {
		    a++;
		    continue;
		}
	    }
	    else if (msg instanceof SLPDAAdvert) {
		SLPDAAdvert advert = (SLPDAAdvert)msg;
		if (serviceurl.equals(advert.URL)) {
		    result = advert.attrs;
		}
		else {
		    // To process a DA advert fully as a composite message
		    // The relevent section needs to be pieced out and 
		    // recorded as an SLPAttributeReplyMessage....
		    // not yet implemented
		    a++;
		    continue;
		}
	    }

	    // setSize shortens the reply's own list in place. With maximum 3 and 5 attributes, the
	    // last 2 are dropped.
	    int cursize = result.size();
	    if (cursize > maximum) {
		result.setSize(maximum);
	    }
	    break;
	}

	// If no reply matched, this returns the empty Vector created above.
	return(new ServiceLocationEnumerator(result));
    }

    /** 
     * Not supported; always returns null.
     * @param serviceurl      the URL of the service whose attributes are to be obtained
     * @param scopes          list of scopes to be searched for the service
     * @param attrIds         Vector of attributes ids for which values are to be discovered
     * @param da	      Vector of the DA addresses to be used for the search
     * @return                null
     */
    public ServiceLocationEnumeration findAttributes(ServiceURL serviceurl, 
						 Vector scopes, 
						 Vector attrIds, Vector da)
	throws ServiceLocationException {
	return(null);
    }


    /**
     * The findAttributes coalesces the attributes from all replies, up to
     * the configured maximum number of results.
     * <p> 
     * Hide all of the request message generation and invocation here.
     * @param       type            the SLP type of the service whose attributes are to be obtained
     * @param       scopes          list of scopes to be searched for the service
     * @param       attrIds         Vector of attributes ids for which values are to be discovered
     * @return			the ServiceLocationEnumeration object, containing attribute names and values for 
     *				the service type that 
     *				satisfies the given find request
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

	Vector msgs = 
	    createMessages(6, null, null, type, scopes, attrIds, null);
	Vector result = new Vector();
	int msize = msgs.size();
	int maximum = SLPConfig.getMaximumResults();

	// Now coalesce the results in a vector
	for (int a=0; a<msize && result.size() < maximum; a++) {
	    ServiceLocationMessage msg = (ServiceLocationMessage)msgs.elementAt(a);
	    short errorCode;

	    if ((errorCode = msg.getErrorCode()) != 0) {
		if (msgs.size() == 1)	{
		    throw new ServiceLocationException(errorCode);
		}
	    }

	    Vector advert = null;
	    // Unlike the URL form, SA and DA adverts contribute all their attributes here without any
	    // URL match. A reply of any other class contributes none.
	    if (msg instanceof SLPAttributeReplyMessage) {
		advert = ((SLPAttributeReplyMessage)msg).attrList;
	    }
	    else if (msg instanceof SLPSAAdvert) {		
		advert = ((SLPSAAdvert)msg).attrs;
	    }
	    else if (msg instanceof SLPDAAdvert) {
		advert = ((SLPDAAdvert)msg).attrs;
	    }

	    // Attributes are appended without removing duplicates. With maximum 4 and two replies of 3
	    // attributes, all 3 from the first and 1 from the second are kept.
	    int cursize = (advert != null) ? advert.size() : 0;
	    for (int x=0; x < cursize; x++) {		    
		// Each element is cast to ServiceLocationAttribute, so a list holding any other class
		// throws ClassCastException.
		result.add((ServiceLocationAttribute)advert.elementAt(x));
		if(result.size() >= maximum)
		    break;
	    }
	}

	return(new ServiceLocationEnumerator(result));
    }
    

    /** 
     * Not supported; always returns null.
     * @param type            the SLP type of the service whose attributes are to be obtained
     * @param scopes          list of scopes to be searched for the service
     * @param attrIds         Vector of attributes ids for which values are to be discovered
     * @param da	      Vector of the DA addresses to be used for the search
     * @return                null
     */
    public ServiceLocationEnumeration findAttributes(ServiceType type, 
						 Vector scopes, 
						 Vector attrIds, Vector da)
	throws ServiceLocationException {
	return(null);
    }


    /** 
	 * Not supported; always returns null.
	 *
	 * @param	naStr		naming authority string 
         * @param       scopes          list of scopes to be searched for the service types
	 * @param       da		Vector of the DA addresses for the request
	 * @return			null
	 *
	 */
    public ServiceLocationEnumeration findServiceTypes(String naStr, Vector scopes, Vector da)
	throws ServiceLocationException {
	return(null);
    }  

}
