/*
 * Declares a main entry point whose body does nothing.
 */
package com.ixvodex.testers.x3.clients;

public class CTesterSerializer
{

    public static void
    main( String[] args )
    {
    }

}
