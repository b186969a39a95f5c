/*
 * Builds a page of JVM runtime figures followed by every system property, each shown as a list
 * item with its name, value and a short description. genDoc hands the HTML from displayInfos to
 * the parent's genDoc together with the page id. Memory sizes are printed with digit grouping,
 * system properties are sorted through a comparator before rendering, and any value containing a
 * semicolon is split into a nested list of its parts instead of being shown inline.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
* Page showing the JVM runtime and system properties.
* 
*/ 
public class CInfosPageJvm extends CPage {
	/**
	 * Groups digits by thousands, e.g. 268435456 prints as "268,435,456"; DecimalFormat takes the
	 * grouping character from the default locale.
	 */
	static final String MEMORY_FORMAT = "#,###,###,##0";
	/** Descriptions */
	static final String LIB_MEMORY_FREE = "The amount of free memory in the Java Virtual Machine.";
	static final String LIB_MEMORY_MAX = "The maximum amount of memory that the Java virtual machine will attempt to use.";
	static final String LIB_MEMORY_TOTAL = "The total amount of memory in the Java virtual machine.";
	static final String LIB_AVAILABLE_PROC = "The number of processors available to the Java virtual machine.";

	/** Page title */
	static final String PAGE_TITLE = "infos.jvm";
	
	static final String FLDSET_JVM = "infos.jvm.properties";
	static final String FLDSET_RUNTIME = "infos.jvm.runtime";

	/** Duration */
	static final String LIB_DURATION = "duration";
	
/** Standard constructor */
public CInfosPageJvm(CInfosSvc aInfosSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu)
{
	super(aInfosSvc, aMenu, aInfosSvc.getResources().getTitle(PAGE_TITLE));
}

/**
* Generates the document from a request.
*
* @param aContext Context for the parsing tasks
*/
public CServletResponse genDoc (CInfosContext aContext)  throws CServletException
{
	// displayInfos is evaluated before the parent call, so the duration it prints covers building
	// the two fieldsets but not the parent's own rendering.
	return super.genDoc(aContext, CInfosContext.PAGE_INFOS_JVM, displayInfos());
}

private String displayInfos()
{
	long wStartTime = System.currentTimeMillis();

	StringBuilder wSB = new StringBuilder();

	// -- Fieldset Runtime properties ----------------------------------------------
	wSB.append(CHtmlDoc.genFiedlset(FLDSET_RUNTIME, displayRuntimeProperties()));	

	// -- Fieldset JVM properties --------------------------------------------------
	wSB.append(CHtmlDoc.genFiedlset(FLDSET_JVM, displaySystemProperties()));	

	wSB.append( genPageDuration( LIB_DURATION , System.currentTimeMillis()-wStartTime));

	return wSB.toString();

}

private String displayRuntimeProperties()
{
	StringBuilder wSB = new StringBuilder();
	wSB.append("<ul>");

	// -- Memory -------------------------------------------------------
	DecimalFormat wMemory = new DecimalFormat(MEMORY_FORMAT);

	// Total is the heap currently reserved, free is the unused part of it, max is the limit the
	// heap may grow to; the three are read one after another, so they may shift between calls.
	long wTotalMemory = Runtime.getRuntime().totalMemory();
	long wFreeMemory = Runtime.getRuntime().freeMemory();
	long wMaxMemory = Runtime.getRuntime().maxMemory();

	wSB.append(displayProperty("java.memory.free",wMemory.format(wFreeMemory),LIB_MEMORY_FREE));
	wSB.append(displayProperty("java.memory.max",wMemory.format(wMaxMemory),LIB_MEMORY_MAX));
	wSB.append(displayProperty("java.memory.total",wMemory.format(wTotalMemory),LIB_MEMORY_TOTAL));
	// -- Available processors -----------------------------------------
	String wNbProcs = String.valueOf(Runtime.getRuntime().availableProcessors());
	wSB.append(displayProperty("java.available.processors",wNbProcs,LIB_AVAILABLE_PROC));
	wSB.append("</ul>");
	return wSB.toString();
}

private String displaySystemProperties()
{

	StringBuilder wSB = new StringBuilder();
	wSB.append("<ul>");
	wSB.append(displayJvmVariable());
	wSB.append("</ul>");
	return wSB.toString();
}


private String displayJvmVariable()
{
	StringBuilder wSB = new StringBuilder();

	// The TreeSet orders entries by CGenericMapEntryComparator; any two entries that comparator
	// reports as equal would be kept only once.
	TreeSet<Map.Entry<Object, Object>> wTreeSet = new TreeSet<Map.Entry<Object, Object>>(new CGenericMapEntryComparator());
	wTreeSet.addAll(System.getProperties().entrySet());
	Iterator<Map.Entry<Object, Object>> wJvmVars = wTreeSet.iterator();
	while (wJvmVars.hasNext() == true)
	{
		Map.Entry<Object, Object> wEntry = wJvmVars.next();
		// Both key and value are cast to String, so a property stored with a non-String key or
		// value throws ClassCastException here and the page is not built.
		wSB.append(displaySystemProperty((String) wEntry.getKey(), (String) wEntry.getValue()));
	}
	return wSB.toString();
}

private String displaySystemProperty(String aId, String aValue)
{
	return displayProperty(aId, aValue, varIdToComment(aId));
}

private String displayProperty(String aProperty, String aValue, String aComment)
{
	// A semicolon anywhere switches to multi-line display: the bracketed inline value is left out,
	// two spaces separate the name from the comment, and the parts follow in a nested list, e.g.
	// "a.jar;b.jar" shows [a.jar] and [b.jar] on separate lines.
	boolean wMultiLine = aValue.indexOf(';') > -1;
	StringBuilder wSB = new StringBuilder(128);
	wSB.append("<li>");
	wSB.append(CHtmlDoc.genFont("green", aProperty));
	wSB.append(' ');
	if (wMultiLine == false)
	{
		wSB.append('[').append(CHtmlDoc.genFont("blue", aValue)).append(']');
	}
	wSB.append(' ');
	wSB.append(aComment);
	wSB.append("</li>");
	if (wMultiLine == true)
	{
		wSB.append(displayValue(aValue));
	}
	return wSB.toString();
}

private String displayValue(String aValue)
{
	StringBuilder wSB = new StringBuilder();
	wSB.append("<ul>");
	// A value of exactly ";" arrives with length 1 and is printed as is; a value such as "a.jar;"
	// yields a single token and is also printed whole.
	if (aValue.length() == 1)
	{
		wSB.append(CHtmlDoc.genLine(aValue));
	}
	else
	{
		StringTokenizer wLines = new StringTokenizer(aValue, ";");
		if (wLines.countTokens() < 2)
		{
			wSB.append(CHtmlDoc.genLine(aValue));
		}
		else
		{
			StringBuilder wSB2 = new StringBuilder();
			while (wLines.hasMoreTokens() == true)
			{
				// A fresh builder per token keeps each bracketed line separate; the one created
				// above the loop is never appended.
				wSB2 = new StringBuilder();
				wSB2.append('[').append(CHtmlDoc.genFont("blue", wLines.nextToken())).append(']');
				wSB.append(CHtmlDoc.genLine(wSB2.toString()));
			}
		}
	}
	wSB.append("</ul>");
	return wSB.toString();
}

/**
 * Matching ignores case; every key not listed here gets an empty description, so most properties
 * show no comment.
 */
private String varIdToComment(String aId)
{

	if (aId.equalsIgnoreCase("file.separator")) // $NON-NLS
	{
		return "File separator, for example='/'";
	}
	if (aId.equalsIgnoreCase("java.class.path")) // $NON-NLS
	{
		return "Java classpath";
	}
	if (aId.equalsIgnoreCase("java.class.version")) // $NON-NLS
	{
		return "Java class version number";
	}
	if (aId.equalsIgnoreCase("java.home")) // $NON-NLS
	{
		return "Java installation directory";
	}
	if (aId.equalsIgnoreCase("java.vendor")) // $NON-NLS
	{
		return "Java vendor-specific string";
	}
	if (aId.equalsIgnoreCase("java.vendor.url")) // $NON-NLS
	{
		return "Java vendor URL";
	}
	if (aId.equalsIgnoreCase("java.version")) // $NON-NLS
	{
		return "Java version number";
	}
	if (aId.equalsIgnoreCase("line.separator")) // $NON-NLS
	{
		return "Line separator";
	}
	if (aId.equalsIgnoreCase("os.arch")) // $NON-NLS
	{
		return "Operating system architecture";
	}
	if (aId.equalsIgnoreCase("os.name")) // $NON-NLS
	{
		return "Operating system name";
	}
	if (aId.equalsIgnoreCase("os.version")) // $NON-NLS
	{
		return "Operating system version";
	}
	if (aId.equalsIgnoreCase("path.separator")) // $NON-NLS
	{
		return "Path separator, for example=':'";
	}
	if (aId.equalsIgnoreCase("user.dir")) // $NON-NLS
	{
		return "User's current working directory";
	}
	if (aId.equalsIgnoreCase("user.home")) // $NON-NLS
	{
		return "User home directory";
	}
	if (aId.equalsIgnoreCase("user.name")) // $NON-NLS
	{
		return "User account name";
	}
	return "";
}

}
