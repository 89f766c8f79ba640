package com.ibm.slp;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 ** An Attribute associates a value with an Attribute Id.
 **/ 
public class ServiceLocationAttribute implements Serializable
{
	// Attribute Identifier 
	String id;

	// Vector of objects
	Vector values;

	/**
	 ** Creates an attribute
	 **
	 ** @param id Attribute's id
	 ** @param values The attribute's values (Integer, String, or Boolean)
	 **/
	public ServiceLocationAttribute(String id, Vector values)
	{
		// TODO Check id for escaped characters
		this.id = id;

		// A null or empty vector leaves values null, which makes this a keyword attribute. The
		// clone is shallow, so later changes to the caller's vector do not change this attribute,
		// but the elements are shared.
		if (values != null && values.size() > 0) {
           		this.values = (Vector)values.clone();
		}
	} 

        public static void main(String s[]){
        }

	/**
	 ** Creates an Attribute from a serialized string
	 **
	 ** @param serialized ASCII escaped string containing textual 
	 **   representation of this attribute
	 ** @throws ServiceLocationException if the string is incorrectly
	 **   formatted (ServiceLocationException.PARSE_ERROR)
	 **/
	public ServiceLocationAttribute(String serialized) 
	throws ServiceLocationException
	{
		values = null;
		id = null;

		// An empty string is rejected rather than read as a keyword with an empty id.
		if (serialized == null || serialized.length() <= 0)
			throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);

		// Any string not wrapped in parentheses is read as a keyword id, and a stray parenthesis
		// inside it is an error.
		if (!serialized.startsWith("(") || !serialized.endsWith(")")) {
			// If it doesn't start with a ( or end with a ) then it must
			// be a boolean attribute. If it does contain a ( or a ) then
			// its an error.
			if (serialized.indexOf('(') != -1 ||
				serialized.indexOf(')') != -1) 
   				throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);

			this.id = Utils.unescapeAttributeString(serialized);
			return;
		}

		try {
                int startparen = 0;
                // check and chop off startparen and end paren.

                String idStr, vStr;

                // The first '=' splits the id from the values: "(a=1,x)" gives id "a" and values
                // "1,x", while "(a)" gives id "a" with an empty value string.
                int equalsIndex = serialized.indexOf('=');
                if (equalsIndex == -1) {
                    idStr = serialized.substring(startparen+1, serialized.length()-1);
                    vStr = "";
                } else {
                    idStr = serialized.substring(startparen+1, equalsIndex);
                    vStr = serialized.substring(equalsIndex+1, serialized.length()-1);
                }

				id = Utils.unescapeAttributeString(idStr);

				// A zero length attribute id is rejected.
				if (id.length() <= 0) 
					throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);

                // Values come back as strings and are replaced in place below, keeping their
                // order.
                values = Utils.parseCommaSeparatedList(vStr, true);

                // Change Strings back to Integer or Boolean objects.
                for (int i=0, c = values.size(); i < c; i++)
                    values.setElementAt(
                        parseObjectFromString((String)values.elementAt(i))
                        , i);

            } catch (NoSuchElementException e) {
                // A NoSuchElementException from splitting the list is reported as PARSE_ERROR.
                throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR, e);
			}
	}

	/**
	 * The order of checks decides the type: "12" becomes an Integer, "TRUE" a Boolean, text
	 * starting with "\ff" an Opaque, and anything else an unescaped String.
	 */
	private static Object parseObjectFromString(String value) 
	throws ServiceLocationException 
	{
		Object obj = null;

		try {
			// Try an Integer first; fall back to other types on failure.
			obj = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			if ("true".equalsIgnoreCase(value) || 
				"false".equalsIgnoreCase(value)) {
				obj = Boolean.valueOf(value);
			} else if (value.startsWith("\\ff")) {
				obj = new Opaque(Utils.unescapeByteArray(value));
			} else {
				// should unescape anything x'd out.
				obj = Utils.unescapeAttributeString(value);
			}
		}
		return obj;
	}

	/**
	 ** Takes care of escaping characters in an attribute id 
	 ** that need escaping. This should not be done more than once.
	 **
	 ** @param id Attribute string to escape
	 ** @return Escaped id
	 ** @throws IllegalArgumentException If an error occurs when escaping
	 **         the string
	 **/
	public static String escapeId(String id) 
	{
		try {
			return Utils.escapeAttributeString(id);
		} catch (ServiceLocationException e) {
    			// The escaping error is replaced by an unchecked exception without a message or
    			// cause.
    			throw new IllegalArgumentException();
		}
	}

	/**
	 ** Takes care of escaping characters in the AttributeValue
	 ** that need escaping. This should not be done more than once.
	 **
	 ** @param attrValue Attribute value to escape
	 ** @return Escaped value
	 ** @throws IllegalArgumentException If the value is of an invalid type
	 **         or if an error occurs when escaping the value.
	 **/
	public static String escapeValue(Object attrValue) 
	{
		if (attrValue == null)
			throw new IllegalArgumentException("null value");
		// An empty string is rejected before the type check, even though String is an allowed
		// type.
		if ("".equals(attrValue))
			throw new IllegalArgumentException("empty string");
		if (!(attrValue instanceof Integer) && 
			!(attrValue instanceof Boolean) &&
			!(attrValue instanceof String) &&
			!(attrValue instanceof byte[])) {
			throw new IllegalArgumentException("invalid type");
		}

		//  turn byte[] into Opaque			
		if (attrValue instanceof byte[])
			attrValue = new Opaque((byte[])attrValue);

		String escaped;
		if (attrValue instanceof String) {
			try {
          		escaped = Utils.escapeAttributeString((String)attrValue);
			} catch (ServiceLocationException e) {
				throw new IllegalArgumentException();
			}
		} else {
			// Ints, Booleans and Opaques are ok.
			escaped = attrValue.toString(); 
		}
		return escaped;
	}

	/**
	 ** Returns a *copy* of all values of this Attribute as a Vector
	 ** of Objects, or null if this Attribute is a keyword attribute
	 **
	 ** @return All values of this Attribute as a Vector of Objects
	 **/
	public Vector getValues() 
	{
		// Simulate immutability
		if (values != null) {
			// A keyword attribute returns null, not an empty vector.
			return (Vector)values.clone();
		} else 
			return values;
	}

	/**
	 ** Returns the identifier (or name of this attribute)
	 **
	 ** @return The Attribute's identifier
	 **/
	public String getId() 
	{
		return id;
	}

	/**
	 ** Returns true if an object is semantically equal to this 
	 **
	 ** @param o Object to compare to
	 **/
	public boolean equals(Object o) 
	{
		if (!(o instanceof ServiceLocationAttribute))
			return false;

		if (o == this) 
			return true;

		ServiceLocationAttribute toCompare = 
			(ServiceLocationAttribute)o;

		// Ids are compared ignoring case.
		if (!toCompare.getId().equalsIgnoreCase(id)) 
			return false;

		if (values == null && toCompare.values == null)
			return true;
		if (values == null && toCompare.values != null ||
			values != null && toCompare.values == null)
			return false;
		if (values.size() != toCompare.values.size())
			return false;
		// Values are compared as an unordered collection, so sizes must match, only the first
		// elements' classes are compared, and each side's values must be present in the other.
		if (values.size() > 0 && 
			toCompare.values.elementAt(0).getClass() !=
				values.elementAt(0).getClass())
			return false;
		for (int i=0, c = toCompare.values.size(); i < c; i++) 
			if (!values.contains(toCompare.values.elementAt(i)) ||
				!toCompare.values.contains(values.elementAt(i)))
				return false;

		return true;
	}

	/**
	 ** Returns a String containing the textual representation of this
	 ** ServiceLocationAttribute
	 **
	 ** @return textual representation of this attribute
	 **/
	public String toString() 
	{
	        StringBuffer buf = new StringBuffer("(");

		// Unlike serialize, nothing is escaped here.
		buf.append(id);

		if (values != null) {
			buf.append("=");
			for (int i=0, c = values.size(); i < c; i++) {
				Object value = values.elementAt(i);
				if (i > 0)
					buf.append(",");
				buf.append(value.toString());
			}
		}		
		buf.append(")");

		return buf.toString();
	}

	String serialize()
	throws ServiceLocationException
	{
		String encoded;
		// A keyword attribute is written as the bare escaped id without parentheses, the form the
		// string constructor reads as a keyword.
		if (values == null) {
			encoded = Utils.escapeAttributeString(id);
			return encoded;
		}

		String escaped;
		Vector encodeValues = new Vector();

		for (Enumeration e = values.elements(); e.hasMoreElements(); ) {
			Object value = e.nextElement();
			if (value instanceof String) {
				try {
            		escaped = Utils.escapeAttributeString((String)value);
				} catch (ServiceLocationException exc) {
					// A string that cannot be escaped is written as it is.
					escaped = value.toString();
				}
			} else {
				escaped = value.toString();
			}
			encodeValues.addElement(escaped);
		}

        StringBuffer buf =
                new StringBuffer("(" + Utils.escapeAttributeString(id) + "=");
                buf.append(Utils.vectorToCommaSeparatedList(encodeValues));
                buf.append(")");

		return buf.toString();
	}

	/**
	 ** Returns the hash code for this attribute, combining the
	 ** hash code of its values and the hash code of its identifier.
	 **
	 ** @return Hash code for this object
	 **/
	public int hashCode() { 
		// As in equals, the id counts without case and the values without order or repeats: each
		// distinct value adds its hash once. Null values and a null id each add 0.
		int valuesHash = 0;
		for (int i=0, c = (values != null ? values.size() : 0); i < c; i++)
			if (values.indexOf(values.elementAt(i)) == i)
				valuesHash += values.elementAt(i).hashCode();
		return (valuesHash * 37
			+ (id != null ? id.toLowerCase().hashCode() : 0));
	}

}
