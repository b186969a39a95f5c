/*
 * The two lifecycle phases whose counts, errors and reports are tracked.
 */
package com.ixvodex.x3web.servlet.templates;

enum EEvent {
   DESTROY,
   INIT;
   boolean is(EEvent aEvent) {
      return this == aEvent;
   }
}
