/*
 * Key-to-value store of tester parameters; as a Hashtable it refuses null keys and values.
 */
package com.ixvodex.util.tester;

import java.util.Hashtable;

/**
 * The typed parameters (Boolean, Integer, String) of a console tester, by key.
 */
public class CConfigTester extends Hashtable<String, Object> {

	private static final long serialVersionUID = 1L;
}
