/*
 * Checked exception that carries an integer reason code along with an optional message. toString
 * shows the code by name when it is CONFIG_WRONG and as a decimal number otherwise, then the
 * message.
 */
package com.ixvodex.testers.report;

/**
 * CTesterException : Exception du testeur
 */
public class CTesterException extends Exception
{
	private static final long serialVersionUID = 3985078141719965626L;
	public static final int CONFIG_WRONG = 1;

	private int pWhy=0;
	public CTesterException(int aWhy)
	{ setWhy(aWhy);
	}

	public CTesterException(int aWhy, String s)
	{ super(s);
		setWhy(aWhy);
	}

	private void setWhy(int aWhy)
	{ pWhy = aWhy;
	}

	public int getWhy()
	{ return pWhy;
	}

	public String toString()
	{ StringBuilder wStrBuff = new StringBuilder("[TesterException=(");
		wStrBuff.append(causeToString(pWhy));
		wStrBuff.append(")(").append(super.getMessage()).append(")]");
		return wStrBuff.toString();
	}

	private String causeToString(int aWhy)
	{ String wStr;
		switch(aWhy)
		{
		case CONFIG_WRONG: wStr = "CONFIG_WRONG";
		break;
		// Any other code, for example 7, prints as "7", giving "[TesterException=(7)(msg)]"; with
		// no message the second pair shows "(null)".
		default: wStr =Integer.toString(aWhy);
		break;
		}

		return wStr;
	}
}
