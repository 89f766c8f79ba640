/*
 * Declares read-only queries that describe one attribute: its id, value type, text, allowed and
 * default values, and flags for how it may be used.
 */
package com.ibm.slp;

import java.util.Enumeration;

public interface ServiceLocationAttributeDescriptor
{
	public String getId();
	public String getValueType();
	public String getDescription();
	public Enumeration getAllowedValues();
	public Enumeration getDefaultValues();
	public boolean getRequiresExplicitMatch();
	public boolean getIsMultivalued();
	public boolean getIsOptional();
	public boolean getIsLiteral();
	public boolean getIsKeyword();
}
