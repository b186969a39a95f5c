/*
 * Loads a properties file once, at construction, into a ResourceBundle and answers lookups from
 * it. getProperty returns raw strings, getIntProperty and getPort parse them, and dumpProperties
 * renders every key/value pair with a format the caller gives. Construction fails with a
 * CEchoException when the file is absent or unreadable, so every instance that gets built holds a
 * loaded bundle.
 */
package com.ixvodex.testers.echo;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXFile;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class CEchoConfig {

    /**
     * Filled once by load during construction and never replaced afterwards.
     */
    private ResourceBundle  pResourceBundle   = null;

    //--------------------------------------------------------------------------------
    CEchoConfig( CXFile aConfigFile ) throws CException
    //--------------------------------------------------------------------------------
    {
        load( aConfigFile );       
    }

    //--------------------------------------------------------------------------------
    public String dumpProperties( String aFormat, String aSeparator )
    //--------------------------------------------------------------------------------
    {
        return dumpPropertiesInSB( new StringBuilder(), aFormat, aSeparator ).toString();
    }

    //--------------------------------------------------------------------------------
    public StringBuilder dumpPropertiesInSB( StringBuilder aSB, String aFormat, String aSeparator )
    //--------------------------------------------------------------------------------
    {
        // Iterates the bundle's key set, which is not sorted, so the entries can come out in any
        // order.
        final Iterator<String> wKeys = pResourceBundle.keySet().iterator();

        while( wKeys.hasNext() )
        {
            final String wKey = wKeys.next();

            // The separator goes only between entries, but if the caller's builder already holds
            // text, one is also put before the first entry. Example with " - %s=[%s]" and "\n",
            // keys port=7 and host=h, and an empty builder: " - port=[7]\n - host=[h]", in key-set
            // order.
            if( aSB.length() > 0 ) aSB.append( aSeparator );
            aSB.append( String.format( aFormat, wKey, getProperty(wKey) ) );
        }
        return aSB;
    }
    
    //----------------------------------
    int getIntProperty(String aId) 
    //----------------------------------
    {
        try
        {
            // Any failure, such as a missing key or a value like "abc", yields -1, so callers
            // cannot tell a bad value from a stored -1.
            return Integer.parseInt(getProperty(aId));
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    //----------------------------------
    int getPort() 
    //----------------------------------
    {
        return getIntProperty( "port" );
    }

    //----------------------------------
    String getProperty(String aId) 
    //----------------------------------
    {
        // Throws MissingResourceException when the key is absent.
        return pResourceBundle.getString(aId);
    }
    
    //------------------------------------------------------------------
    private void load( CXFile aConfigFile ) throws CException
    //------------------------------------------------------------------
    {
        // Checked first so that a missing file gives a message naming its absolute path instead of
        // the stream's own exception.
        if( !aConfigFile.exists() )
        {
            throw new CEchoException( CEchoException.CANT_LOAD_CONFIG, "unknown file [%s].", aConfigFile.getAbsolutePath() );
        }

        try
        {
            pResourceBundle = new PropertyResourceBundle( new FileInputStream(aConfigFile) );
        }
        catch (Exception e)
        {
            // Any stream or parse error is wrapped with the same CANT_LOAD_CONFIG code.
            throw new CEchoException( CEchoException.CANT_LOAD_CONFIG, e );
        }
    }
}
