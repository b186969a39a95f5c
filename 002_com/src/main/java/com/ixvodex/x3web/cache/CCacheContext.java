/*
 * Holds the language and application id that select a cache area, and splits the application id
 * into solution and dossier whenever it is set. Both constructors set the id through
 * setApplicationId, so the solution and dossier fields always match pApplicationId. The methods
 * below write the same pair as a description, trace entry, CSV, XML or key string.
 */
package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

import java.net.URLEncoder;

public class CCacheContext implements IDescriber,  ITraceDescriber
{
	private String pLanguage;      //Pour le cache, possibilité de faire vers un document différent selon la langue.

	//Identifiant d'application: "Solution+Dossier" ou seulement le dossier.
    private String pApplicationId;

    /**
     * Both fields are derived from pApplicationId by setApplicationId and are never set on their
     * own.
     */
    private String pX3Solution; //SOLUTION=X3_SOL
    private String pX3Dossier;  //PRODUCTION...
    
    public CCacheContext(String aLanguage, String aApplicationId)
    {
    	pLanguage = aLanguage;
    	this.setApplicationId( aApplicationId); //Maj Solution + Dossier
    }
    
    /**
     * Reads the tags written by toXml. The application id must be present, since setApplicationId
     * calls indexOf on it.
     */
    public CCacheContext(String aXmlFlow)
    {
    	pLanguage = CXmlFacilities.extractXmlTagValue(aXmlFlow, "cc:lang");
    	setApplicationId( CXmlFacilities.extractXmlTagValue(aXmlFlow, "cc:applicationid")); //Maj Solution + Dossier
    }

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
    	CStringFacilities.addInStringDescr(aSB, "Language",  pLanguage);
    	CStringFacilities.addInStringDescr(aSB, "AppId",     pApplicationId);
    	return aSB;
    }
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr("Language",  new String[]{pLanguage});
		aTB.appendDescr("AppId",     new String[]{pApplicationId});
		return aTB;
	}

    public String getApplicationId()
    {
    	return pApplicationId;
    }
    
    //Pour se protéger des URLcoded (++  -> espace au décodage)
    String getEncodedApplicationId()
    {
    	try
    	{
            // Encoding turns '+' into %2B, so "S1+PROD" comes back as "S1+PROD" after URL decoding
            // instead of "S1 PROD".
            return URLEncoder.encode(pApplicationId, "UTF-8");
    	}
    	catch (Exception e)
    	{
    		return ("Can't encode CCacheContext ApplicationId : " + e.getMessage()); 
    	}
    }
    public String getLanguage()
    {
    	return pLanguage;
    }
    
    public String getX3Dossier()
    {
    	return pX3Dossier;
    }
    public String getX3Solution()
    {
    	return pX3Solution;
    }
    
    public void setApplicationId(String aApplicationId)
    {
    	// aApplicationId must not be null. The split is at the first '+': "PROD" gives solution
    	// X3_SOL and dossier PROD, "S1+PROD" gives S1 and PROD, and "A+B+C" gives A and B+C.
    	pApplicationId = aApplicationId;
    	
    	//Extrait le dossier et la Solution.
    	int wPos = aApplicationId.indexOf('+');
    	if (wPos == -1)
        {
    		pX3Solution = "X3_SOL";
    		pX3Dossier = pApplicationId;
        }
    	else
    	{
    		pX3Solution = pApplicationId.substring(0, wPos);
    		pX3Dossier = pApplicationId.substring(wPos + 1);
        }
    }
    public void setLanguage(String aLanguage)
    {
    	pLanguage = aLanguage;
    }
    @Override
    public String toString()
    {
        return toStringDescr();
    }
    @Override
    public int getLengthOfDescr() { return 32; }
    @Override
    public String toStringDescr()
    {
       // getLengthOfDescr serves only as the initial buffer capacity.
       return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
    
    //========================================
    public String toCsv()
    {
 	   StringBuilder wSB = new StringBuilder(16);
 	   // Each value is followed by ';', so language fr and id S1+PROD give "fr;S1+PROD;".
 	   wSB.append(pLanguage).append(';');
       wSB.append(pApplicationId).append(';');
       
 	   return wSB.toString();
    }
    
    //UId pour le mapping
    public String toUId()
    {
 	   StringBuilder wSB = new StringBuilder(16);
 	   // There is no separator, so fr and S1+PROD give "frS1+PROD".
 	   wSB.append(pLanguage);
 	   wSB.append(pApplicationId);
       
 	   return wSB.toString();
    }
    
    //========================================

    public String toXml()
    {
    	// These tag names match the ones read by the XML constructor.
    	StringBuilder wSB = new StringBuilder();

    	//Langue:
    	wSB.append(CXmlFacilities.genXmlOneTagFlow("cc:lang", pLanguage));

    	//Application Id
    	wSB.append(CXmlFacilities.genXmlOneTagFlow("cc:applicationid", pApplicationId));
    	
    	return wSB.toString();
    }
}
