/*
 * Produces a page describing the servlet container, the shared build number of CVersion, the web
 * application's real root path, and a sorted list of the package names the JVM reports. genDoc
 * hands the HTML built by displayInfos to the parent's genDoc with the page id. Fieldset legends
 * and the duration label come from the info service's resources, and the duration printed covers
 * only the building of both fieldsets.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;
import com.ixvodex.x3web.shared.CVersion;

import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletContext;

/**
* Page showing the servlet container and the loaded packages.
*
*/ 
public class CInfosPageServer extends CPage {
	/** Page title */
	static final String PAGE_TITLE = "infos.container";
	static final String FLDSET_SERVER = "infos.container.legend.container";
	static final String FLDSET_PACKAGES = "infos.container.legend.packages";

	/** Duration */
	static final String LIB_DURATION = "duration";
	
	private CInfosSvc pInfosSvc;
	private CResources pResources;

	/** Standard constructor */
	public CInfosPageServer(CInfosSvc aInfosSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu)
	{
		super(aInfosSvc, aMenu, aInfosSvc.getResources().getTitle(PAGE_TITLE));
		pInfosSvc = aInfosSvc;
		pResources = aInfosSvc.getResources();
	}
	
	/**
	* Generates the document from a request.
	*
	* @param aContext Context for the parsing tasks
	*/
	public CServletResponse genDoc (CInfosContext aContext) throws CServletException
	{
		return super.genDoc(aContext, CInfosContext.PAGE_INFOS_SERVER, displayInfos());
	}
	
	private String displayInfos()
	{
		long wStartTime = System.currentTimeMillis();
	
		StringBuilder wSB = new StringBuilder();
	
		// -- Server informations -----------------------------------------------------
		wSB.append(CHtmlDoc.genFiedlset(pResources.getLabel(FLDSET_SERVER), displayServerInfos()));
		wSB.append(CHtmlDoc.genFiedlset(pResources.getLabel(FLDSET_PACKAGES), displayClassesInfos()));
		wSB.append( genPageDuration( pResources.getLabel(LIB_DURATION) , System.currentTimeMillis()-wStartTime));
		return wSB.toString();
	
	}
	
	private String displayServerInfos()
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append("<ul>");

		ServletContext wServletContext = pInfosSvc.getServletContext();
		// getServerInfo returns the container's name and version as a single string.
		wSB.append("<li>").append(wServletContext.getServerInfo()).append("</li>");
		wSB.append("<li>").append(getSharedInfo()).append("</li>");
		// getRealPath returns null when the container cannot map "/" to a disk path, such as when
		// running from an unexpanded archive; StringBuilder then appends the text "null".
		wSB.append("<li>").append(wServletContext.getRealPath("/")).append("</li>");
		wSB.append("</ul>");

		return wSB.toString();
	}
	
	/*
	* Lists the names of all packages known to the JVM, sorted.
	*/
	private String displayClassesInfos()
	{
		//-- Global package listing ----------------------------------
		StringBuilder wSB = new StringBuilder();
		wSB.append("<ul>");
		// Package.getPackages returns the packages defined by the calling class's loader and its
		// ancestors, so packages from other web applications' loaders are not listed.
		Package[] wPackagesArray = Package.getPackages();
	
		// Ordering comes from CPackageComparator; packages it treats as equal collapse into one
		// entry of the TreeSet.
		TreeSet<Package> wTreeSet = new TreeSet<Package>(new CPackageComparator());
		int wMax = wPackagesArray.length;
		for (int wI = 0; wI < wMax; wI++)
		{
			wTreeSet.add(wPackagesArray[wI]);
		}
		
		Iterator<Package> wPackages = wTreeSet.iterator();
		while (wPackages.hasNext() == true)
		{
			wSB.append("<li>").append(wPackages.next().getName()).append("</li>");
		}
		wSB.append("</ul>");
	
		return wSB.toString();
	}
	
	private String getSharedInfo()
	{
		StringBuilder wSB = new StringBuilder(128);
		// The class name of CVersion and its shared build number are written into the builder by
		// addInStringDescr, giving the text of the second list item.
		CStringFacilities.addInStringDescr(wSB, CVersion.class.getName(),CVersion.getSharedBuildNum());
		return wSB.toString();
	}
}
