package com.ibm.slp;

import java.util.Locale;
import java.util.Vector;

/**
 * Implementation of the Advertiser interface.
 * Instances of this class are used to register services in the local 
 * SA (Service Agent).
**/
public class AdvertiserImpl implements Advertiser {

    ///////////////////////////////////////////////////////////////////////
    // Private Data Members
    ///////////////////////////////////////////////////////////////////////

    private Locale locale;

    ///////////////////////////////////////////////////////////////////////
    // Constructor 
    ///////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param lang language in which the SLPAdvertiser is created.
     */
    public AdvertiserImpl(Locale lang) {
	// The locale is fixed here for the life of the instance. Every registration and deregistration
	// message built below is stamped with it.
	locale = lang;
    }

    ///////////////////////////////////////////////////////////////////////
    // Instance Management 
    ///////////////////////////////////////////////////////////////////////

    /**
     * Gets the locale for which registered services are relevant.
     * This value is set when the instance of Advertiser is created
     * and cannot be set directly.
     *
     * @return the locale for which this Advertiser is valid.
     */
    public Locale getLocale() {
	return locale;
    }

    ///////////////////////////////////////////////////////////////////////
    // Advertisement and DA management
    ///////////////////////////////////////////////////////////////////////


    /**
     *
     * This method is used to register a service and its attributes in the
     * configured SA scopes.
     *
     * @param serviceurl   the URL of the service to be registered.
     *		        
     * @param atts         the attributes of the service to be registered.
     *		        
     */

    public void register(ServiceURL serviceurl, Vector atts) 
    throws ServiceLocationException {
	register(true, serviceurl, atts);
    }


    /**
     * Send a registration to the local SA, fresh or incremental, and check
     * its acknowledgement.
     */
    private void register(boolean fresh, ServiceURL serviceurl, Vector atts) 
    throws ServiceLocationException {
	// Both arguments are checked before any scope lookup or message is built, so a null never
	// reaches the local agent.
	if (serviceurl == null)
	    throw new IllegalArgumentException();

	if (atts == null)
	    throw new IllegalArgumentException();

	// The scopes come from the SA configuration, not from the caller, so every registration
	// through this class lands in the same configured scopes.
	Vector scopes = SLPConfig.getSAConfiguredScopes();
	SLPServiceRegistration reg = new SLPServiceRegistration(fresh, locale,
						    serviceurl,
						    scopes, atts);

	// Dispatch the message via stream to the local host.
	ServiceLocationMessage replymsg = 
	    MessageDispatcher.dispatchStreamMsg(SLPConfig.getLoopback(), reg, true);
	// Anything but a service acknowledgement (function code 5) is an error
	if (replymsg == null || replymsg.getHeader().funcCode != 5) 
	    throw new ServiceLocationException(ServiceLocationException.NETWORK_ERROR);

	// An acknowledgement still carries a status. A nonzero code from the local agent is rethrown
	// unchanged as the exception code.
	short errorcode = replymsg.getErrorCode();
	if (errorcode != 0)
	    throw new ServiceLocationException(errorcode);
    }


    /** 
     * Deregister a Service URL. The url should be exactly as returned by
     * the register method, in particular the service type, host & lang tags
     * must match exactly. The deregistration is sent to the local host.
     *
     * @param serviceurl The complete url of the service to be deregistered.
     *
     */
    public void deregister(ServiceURL serviceurl) throws ServiceLocationException {
	deregister(serviceurl, null);
    }


    /**
     * Send a deregistration to the local SA, of the whole service or, with
     * tags, of those attributes, and check its acknowledgement.
     */
    private void deregister(ServiceURL serviceurl, Vector tags) throws ServiceLocationException {
	if (serviceurl == null)
	    throw new IllegalArgumentException("URL");

	// Deregistration uses the same configured scopes as register, so a URL registered here is
	// removed from the scopes it was placed in.
	Vector scopes = SLPConfig.getSAConfiguredScopes();
	SLPServiceDeregistration dereg = 
	    new SLPServiceDeregistration(locale, serviceurl, 
					 scopes, tags);

	// Dispatch the message via stream to the local host.
	ServiceLocationMessage replymsg = 
	    MessageDispatcher.dispatchStreamMsg(SLPConfig.getLoopback(), dereg, true);
	if (replymsg == null || replymsg.getHeader().funcCode != 5) 
	    throw new ServiceLocationException(ServiceLocationException.NETWORK_ERROR);
	// A nonzero code is rethrown as is. Zero means the deregistration was accepted.
	short errorcode = replymsg.getErrorCode();
	if (errorcode != 0)
	    throw new ServiceLocationException(errorcode);
    }


    /**
     *
     * Adds attributes to a registered service, with an incremental
     * registration: an attribute of the same id is replaced.
     *
     * @param serviceurl   A URL of the service to whose attributes are to be added.
     *		        
     * @param atts         the attributes to be added.
     *		        
     */
    public void addAttributes(ServiceURL serviceurl, Vector atts) 
	throws ServiceLocationException {
	register(false, serviceurl, atts);
    }


    /**
     * Deletes attributes of a registered service, with a deregistration
     * whose tags are their ids.
     *
     * @param serviceurl   the URL of the service for attributes to be deleted.
     *		        
     * @param atts         the ids of the attributes to be deleted.
     *		        
     */
    public void deleteAttributes(ServiceURL serviceurl, Vector atts) 
	throws ServiceLocationException {
	if (atts == null)
	    throw new IllegalArgumentException("attributeIds");
	deregister(serviceurl, atts);
    }
}
