package com.ibm.slp;

import java.util.Locale;
import java.util.Vector;

/**
 * Registers and deregisters service advertisements and their attributes.
**/

public interface Advertiser {
    /**
     * Gets the locale for which registered services are relevant.
     * This value is set when the instance of Advertiser is created.
     *
     */
    Locale getLocale();


    /**
     *
     * This method is used to register a service and its attributes.
     *
     * @param serviceurl   the URL of the service to be registered.
     *		        
     * @param atts         the attributes of the service to be registered.
     *		        
     */
    void register(ServiceURL serviceurl, Vector atts)
    throws ServiceLocationException;
    
    /**
     * Deregister a Service URL. The url should be exactly as returned by
     * the register method, in particular the service type, host & lang tags
     * must match exactly.
     *
     * @param serviceurl The complete url of the service to be deregistered.
     *
     */
    void deregister(ServiceURL serviceurl)
    throws ServiceLocationException;

    
    /**
     *
     * Adds attributes to a registered service.
     *
     * @param serviceurl   A URL of the service to whose attributes are to be added.
     *		        
     * @param atts         the attributes to be added.
     *		        
     */
    void addAttributes(ServiceURL serviceurl, Vector atts)
    throws ServiceLocationException;
    
    /**
     * Deletes attributes of a registered service.
     *
     * @param serviceurl   the URL of the service for attributes to be deleted.
     *		        
     * @param atts         the attributes to be deleted.
     *		        
     */
    void deleteAttributes(ServiceURL serviceurl, Vector atts)
    throws ServiceLocationException;
    
}
