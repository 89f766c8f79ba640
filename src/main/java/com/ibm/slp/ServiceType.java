package com.ibm.slp;

/**
 * A service type, such as "service:wbem:https". Service types compare without case.
 */
public class ServiceType {

    private String type;

    public ServiceType(String type) {
	this.type = type;
    }

    public String toString() {
	return type;
    }

    public boolean equals(Object o) {
	return (o instanceof ServiceType) && type.equalsIgnoreCase(((ServiceType)o).type);
    }

    public int hashCode() {
	return type.toLowerCase().hashCode();
    }
}
