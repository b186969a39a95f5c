package com.ixvodex.x3.traceserver.console;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**Table des paramètres de démarrage du serveur de traces, par exemple :
    - le numéro de port,
    - le flag trace sur la sortie standard
    - le flag trace sur fichier local*/
public class CParamsTable
{
    /**
     * Filled by setParams; a later duplicate key replaces the earlier value.
     */
    private Hashtable<String,String> pParams;
    
    /**Fournis la valeur du parametre recherché.*/
    public String getValue(String aKey)
    {
        return pParams.get(aKey);
    }
    
    /**Crée une table de parametres formes clef/valeur:
        - les parametres sont séparés par '&',
        - clef et valeur sont separés par '='.*/
    public void setParams(String aParamsString)
    {
        String wPair;
        //créée la liste initiale de type clef/valeur
        StringTokenizer wPair_tokenizer = new StringTokenizer(aParamsString,"&");
        while(wPair_tokenizer.hasMoreTokens())
        {
            // Decoding happens after the split on '&', so an encoded "%26" stays inside its pair.
            wPair = getUrlDecode(wPair_tokenizer.nextToken());
            int wPos = wPair.indexOf('=');
            // A pair with no '=' or with an empty key ("=x") is dropped.
            if(wPos > 0)
            {
                String wKey = wPair.substring(0,wPos);
                String wValue;
                // A trailing '=' gives an empty value, e.g. "a=" -> ("a", "").
                if(wPos<(wPair.length()-1))
                {                   
                    wValue = wPair.substring(wPos+1);
                } else
                    wValue = "";                
                pParams.put( wKey, wValue);
            }
        }
    }
    
    public String getUrlDecode(String aIn)
    {
        StringBuilder wOut = new StringBuilder(aIn.length());
        for ( int i = 0; i < aIn.length();)
        {
            char wCh = aIn.charAt( i++ );
            if ( wCh == '%')
            {
                // Each '%' must be followed by two hex digits, e.g. "%41" gives 'A'; a short or
                // non-hex escape throws. '+' is kept as is.
                wCh = (char) Integer.parseInt( aIn.substring( i, i+2), 16 );
                i += 2;                
            }
            wOut.append( wCh );
        }
        return new String(wOut);
    }
    
    public CParamsTable()
    {
        pParams = new Hashtable<String,String>();
    }
}
