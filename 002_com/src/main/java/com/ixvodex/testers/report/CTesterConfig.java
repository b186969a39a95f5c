package com.ixvodex.testers.report;

import com.ixvodex.util.CQueryString;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * CTesterConfig: Objet capable de traiter un fichier de configuration au format : key=value sur une seule ligne
 */
public class CTesterConfig
{
	/**
	 * Only "on" is held here; the SRVTRACE switch in CTesterReport compares against "yes" instead.
	 */
	public static              String PARAM_TRUE ="on";
	private static             String PARAM_ERROR ="Undefined parameter";
	public static              String PARAM_INIPATH ="inipath";

	private Hashtable<String,String> pParams       = new Hashtable<>();

	/**
	 * constructor de base
	 */
	public CTesterConfig()
	{ this(null);
	}

	/**
	 * Constructor a partir d'une chaine de description des paramattres
	 */
	public CTesterConfig(String aParamstring)
	{ pParams = new Hashtable<>();
		addParamString(aParamstring);
	}

	/**
	 * Analyse le contenu d'un fichier ini et charge la map des 'key' 'value'
	 * @param aFileIniContent
	 */
	public void addFileIni(String aFileIniContent)
	{
		if(aFileIniContent != null && aFileIniContent.length() > 0)
		{
			// Splits on '\n' only. StringTokenizer drops empty tokens, so blank lines never reach
			// charAt(0), and CRLF lines keep their '\r' until it is stripped below.
			StringTokenizer wST = new StringTokenizer(aFileIniContent,"\n");
			while(wST.hasMoreTokens())
			{
				String wLine = wST.nextToken();
				if(wLine.charAt(0) != '#')
				{ // Si la ligne n'est pas commentee
					int wPos = wLine.indexOf('=');
					// A line needs '=' with at least one character after it, so "a=" and lines
					// without '=' are skipped. Keys are not trimmed, and a later duplicate key
					// replaces the earlier value.
					if(wPos > -1 && (wPos+1) < wLine.length())
					{
						String wKey   = wLine.substring(0,wPos);
						String wValue = wLine.substring(wPos+1) ;
						// For example, "port=80\r" stores port -> "80", and a value of just "\r"
						// becomes empty.
						if(wValue.charAt(wValue.length()-1)=='\r')
							wValue = wValue.substring(0,wValue.length()-1) ;
						pParams.put(wKey, wValue);
					}
				}
			}
		}
	}

	/**
	 * Tranformation de la chaine passee en parametre en couple key, value ainsi qu'un stockage dans une map<BR>
	 * <BR>
	 * @param aParamstring chaine doit etre de la forme key1=value1[&key2=value2[&key3=value3...]]
	 */
	public void addParamString(String aParamstring)
	{
		if(aParamstring != null && aParamstring.length() > 0)
		{
			CQueryString wQueryString = new CQueryString(aParamstring);

			// Keys and values are paired by position, so both enumerations must walk the query
			// string in the same order.
			Enumeration<Object> wKeys  = wQueryString.keys();
			Enumeration<Object> wElems = wQueryString.elements();

			while(wKeys.hasMoreElements())
			{
				String wKey   = (String) wKeys.nextElement();
				String wValue = (String) wElems.nextElement();

				pParams.put(wKey, wValue);
			}
		}
	}

	/**
	 * @return Returns the params.
	 */
	public Hashtable<String,String> getHashtable()
	{ return pParams;
	}


	/**
	 * @param aKey String
	 * @return la valeur String associee a la key
	 */
	public String getStringValue(String aKey)
	{ String wValue = PARAM_ERROR;
		// A missing key returns null, not PARAM_ERROR. Only a null key, which makes Hashtable.get
		// throw, leaves PARAM_ERROR.
		try
		{ wValue=pParams.get(aKey);
		} catch(Exception e) { ; }

		return wValue;
	}

	/**
	 * @param aKey String
	 * @return la valeur Int associee a la key
	 */
	public int getIntValue(String aKey)
	{ int wValue = -1;
		// A missing key, a null key and a non-numeric value all give -1, so a stored "-1" cannot
		// be told apart from them.
		try
		{ wValue=Integer.parseInt(pParams.get(aKey));
		} catch(Exception e) { ; }

		return wValue;
	}


	/**
	 * For example, {a=1,b=2} gives "a=(1),b=(2)," in hash order, with a trailing comma.
	 */
	public String toString()
	{ StringBuilder wStrBuff = new StringBuilder();
		Enumeration<String> wKeys     = pParams.keys   ();
		Enumeration<String> wElements = pParams.elements();

		while(wKeys.hasMoreElements())
		{ wStrBuff.append(wKeys.nextElement()).append("=(").append(wElements.nextElement()).append("),");
		}

		return wStrBuff.toString();
	}
}
