/*
 * Logging contract for servlets: formatted messages and throwables, used for supervisor traces.
 */
package com.ixvodex.x3web.servlet.templates;

public interface IWebAppLogger {
   void log(String aFormat, Object... aArgs);

   void log(Throwable aError);
}
