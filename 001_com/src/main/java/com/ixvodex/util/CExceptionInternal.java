/*
 * Carries only a message; being a RuntimeException, callers need no throws clause to let it pass
 * up.
 */
package com.ixvodex.util;

/**
 * An error of the program itself (a bad configuration, a missing element), not of its user:
 * unchecked, it goes up to the one that handles every error.
 */
public class CExceptionInternal extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CExceptionInternal(String aMessage) {
		super(aMessage);
	}
}
