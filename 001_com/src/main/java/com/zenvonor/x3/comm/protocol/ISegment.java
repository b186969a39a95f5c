/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.zenvonor.x3.comm.protocol;

public class ISegment {
}
