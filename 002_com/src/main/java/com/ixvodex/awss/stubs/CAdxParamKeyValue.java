/*
 * Plain key/value bean passed to the web services; its getters and setters let the registered Axis
 * bean serializer map it both ways.
 */
package com.ixvodex.awss.stubs;

/**
 * A part of the key of an object (or a criterion of a query): the name of a field and its value.
 */
public class CAdxParamKeyValue {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String aKey) {
		key = aKey;
	}

	public void setValue(String aValue) {
		value = aValue;
	}
}
