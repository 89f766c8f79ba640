package com.ibm.slp;

import java.util.Locale;
import java.util.Vector;

/**
 * Finds services, service types and service attributes through SLP
 * service agents (SAs) and directory agents (DAs), without the caller
 * having to work with the details of the request and reply messages.
**/
public interface Locator {
    ///////////////////////////////////////////////////////////////////////
    // Instance Management
    ///////////////////////////////////////////////////////////////////////

    /**
     * Gets the locale for which this Locator object is valid.
     *
     * @return the Locale for which this Locater object is valid.
     */
    Locale getLocale();


    ///////////////////////////////////////////////////////////////////////
    // Discovery methods
    ///////////////////////////////////////////////////////////////////////    

    /**
     * Finds service types using the SLP service type find mechanism.
     *
     * This method uses the Locator object's default locale.
     * 
     * @param naStr naming authority string.
     *
     * Note: This string must either be ""
     *	that is the empty string if you want services registered against
     *	all NA's otherwise it must be a String specifying a Naming Authority
     *
     * @param scopes scopes to be searched for the requested service types.
     *
     * @return an enumeration of the service types found.
     *
     */
    ServiceLocationEnumeration findServiceTypes(String naStr, Vector scopes)
    throws ServiceLocationException;



    /** 
     * Finds service types using the SLP service type find mechanism.
     *
     * A Vector of DA addresses specifies the DAs to be used.
     * <p>
     * This method uses the locator object's default locale.
     *
     *
     * @param naStr naming authority string.
     * Note: This string must either be ""
     *	that is the empty string if you want services registered against
     *	all NA's otherwise it must be a String specifying a Naming Authority
     *
     * @param scopes scopes to be searched for the requested service types.
     *
     * @param das A Vector of DA addresses to use.
     *
     * @return an enumeration of the service types found.
     *
     */
    ServiceLocationEnumeration findServiceTypes(String naStr, Vector scopes, Vector das)
    throws ServiceLocationException;


    /**
     * Finds services that satisfy a service request.
     *
     * This method uses the Locator object's default locale.
     *
     *
     * @param type service type to be found.
     *
     * @param scopes scopes to be searched for the requested services.
     *
     * @param query filter to narrow down the matches.
     *
     * @return an enumeration of the service URLs found.
     */
    ServiceLocationEnumeration findServices(ServiceType type, 
                Vector scopes,
                String query)
    throws ServiceLocationException;


    /**
     * Finds services that satisfy a service request.
     *
     * A Vector of DA addresses specifies the DAs to be used.
     * <p>
     * This method uses the locator object's default locale.
     *
     * @param type service type to be found.
     *
     * @param scopes scopes to be searched for the requested services.
     *
     * @param query filter to narrow down the matches.
     *
     * @param das A Vector of DA addresses to use.
     *
     * @return an enumeration of the service URLs found.
     */

    ServiceLocationEnumeration findServices(ServiceType type, 
                Vector scopes, String query, 
                Vector das)
    throws ServiceLocationException;

    /**
     * Find the attributes of a service.
     * 
     * @param serviceURL URL of the service whose attributes are to be obtained.
     *
     * @param scopes list of scopes to be searched for the service.
     *
     * @param attributeIds		Attribute ids to be returned from this service.
     * <p>
     * For example, the following list of attributes  request the location and sealed-tag attributes:
     * <p>
     * 	 {location, sealed-tag}
     * .(replace "{" and "}" with "(" and ")").
     *
     */
    ServiceLocationEnumeration findAttributes(ServiceURL serviceURL,
                        Vector scopes,
                        Vector attributeIds)
    throws ServiceLocationException;

    /** 
     * Find the attributes of a service using the specified DAs.
     * 
     * @param serviceURL URL of the service whose attributes are to be obtained.
     *
     * @param scopes list of scopes to be searched for the service.
     *
     * @param attributeIds Attribute ids to be returned from this service.
     * <p>
     * For example, the following list of attributes  request the location and sealed-tag attributes:
     * <p>
     * 	 {location, sealed-tag}
     * .(replace "{" and "}" with "(" and ")").
     *
     * @param das A Vector of DA addresses to use.
     *
     */

    ServiceLocationEnumeration findAttributes(ServiceURL serviceURL,
                 Vector scopes,
                 Vector attributeIds, Vector das)
    throws ServiceLocationException;


    /**
     * Finds the attributes of one or more services of a given service type 
     * in specified scopes.
     *
     * @param type the SLP type of the service to be searched.
     *
     * @param scopes list of scopes to be searched for the service.
     *
     * @param attributeIds attribute ids to be returned from this service.
     * <p>
     * For example, the following list of attributes  request the location and sealed-tag attributes:
     * <p>
     * 	 {location, sealed-tag}
     * .(replace "{" and "}" with "(" and ")").
     *
     */
    ServiceLocationEnumeration findAttributes(ServiceType type,
                         Vector scopes,
                                  Vector attributeIds)
    throws ServiceLocationException;

    /**
     * Finds the attributes of one or more services of a given service type 
     * in specified scopes using the specified DAs.
     * 
     * @param type the SLP type of the service to be searched.
     *
     * @param scopes list of scopes to be searched for the service.
     *
     * @param attributeIds attribute ids to be returned from this service.
     * <p>
     * For example, the following list of attributes  request the location and sealed-tag attributes:
     * <p>
     * 	 {location, sealed-tag}
     * .(replace "{" and "}" with "(" and ")").
     *
     * @param das A Vector of DA addresses to use.
     *
     */
    ServiceLocationEnumeration findAttributes(ServiceType type,
                Vector scopes,
                Vector attributeIds,
                Vector das)
    throws ServiceLocationException;
}
