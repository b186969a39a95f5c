package com.ixvodex.util.xml.serialiser;

/**
 * Handles, for a serialiser, the members that carry one kind of annotation.
 */
public interface ISerialiserHandler {
}
