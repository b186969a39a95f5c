/*
 * Choices for the format of returned data: JSON or XML.
 */
package com.ixvodex.x3web.bus.wsvc;

public enum EWsvcOptReturn
{
  JSON, XML;
}
