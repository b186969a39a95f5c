package com.ixvodex.util;

/**
 * Root of the plain objects of the project.
 */
public class CObject {
}
