/*
 * Models access to one X3 server and one folder. The constructor reads the hostname, folder,
 * generate, archiveof and lib attributes, and runtimes are then registered by port through
 * addRuntime. The folder is attached separately with setX3Folder, and getAddress, getDefaultLib,
 * toStream and toXml all dereference it, so that call must come first. The description methods
 * fill string builders or trace buffers and delegate the server part to CX3Server. toXml emits
 * only the services the server reports as belonging to this application's solution.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * The CX3Application instances describes an access to one X3 Server for one X3 folder with one or more X3 Services.
 * <hr>
 * <table border=1> <tr><th>Traces Levels</th><th>Is traced</th></tr>
 * <tr><td>ITracer.TRACE_DEBUG</td>				   <td>Each modification of Application (Runtime Associations)</td></tr>
 * </table>
 * <hr>
 * 
 *
 */
public class CX3Application extends CChild implements Comparator<CX3Application>, IDescriber,  ITraceDescriber {
	/**
	 * Method name written into the debug trace by addRuntime.
	 */
	static final String LIB_METODD_AR = "addRuntime";
	
	public final static int KIND_APPX3 = 99; //Kind of Application
	public final static String KIND_APPX3_LIB = "X3APPLICATION";
	public final static String KIND_APPX3_PREFIX = "APPX3"; 
	
	static final String LIB_NBRUNTIME = "nbRuntime";
	static final String LIB_X3SRV    = "X3Server";
	
	private CAdapiApplication pAdapiApplication;
	private CX3Folder         pX3Folder = null;
	private String            pX3FolderArchiveOf  = null;
	private CX3Server         pX3Server;
	private CX3Solution       pX3Solution;
	private ITracer           pTracer;
	private String            pId;
	private String            pLib;
	private boolean           pGenerator;
	
	private CX3RuntimeList   pRuntimes;
	
	/**
	 * The tracer comes from the solution's world and must be set before the runtime list is built,
	 * because the list receives it. The hostname and folder attributes must be non-null, since
	 * buildX3AppId upper-cases them.
	 */
	CX3Application(CX3Solution aX3Solution, CAdapiApplication aAdapiApplication, CX3Server aX3Server, CXmlAttributs aAttrs) {
		super();
		pTracer = aX3Solution.getX3World().getTracer();
		pRuntimes = new CX3RuntimeList(pTracer);
		
		pX3Solution = aX3Solution;
		pAdapiApplication = aAdapiApplication;
		pX3Server = aX3Server;
		
		setId(buildX3AppId(
				aAttrs.getProperty("hostname"), 
				aAttrs.getProperty("folder"))
		);    
		setGenerator(aAttrs.getProperty("generate"));
		setArchiveFolder(aAttrs.getProperty("archiveof"));
		setLib(aAttrs.getProperty("lib"));
	}
	
	/**
	 * When lib is null or empty, the combined folder and server default lib is described instead.
	 * addDescrInSB and addDescrMiniInSB share this common part.
	 */
	public StringBuilder addDescrComonInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "lib", hasLib() ? getLib() : getDefaultLib() );
		CStringFacilities.addInStringDescr(aSB, "generate",  pGenerator);
		CStringFacilities.addInStringDescr(aSB, LIB_NBRUNTIME, getNbRuntime());
		
		return aSB;
	}
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		addDescrComonInSB(aSB);
		
	    aSB.append('\n');
	    aSB.append(LIB_X3SRV);
	    pX3Server.addDescrInSB(aSB);
	    return aSB;
	}
	
	/**
	 * The trace form reuses the mini part and then appends the full server description.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		addDescrMiniInTB(aTB);
		
	    aTB.append('\n');	
	    aTB.append(LIB_X3SRV);
	    pX3Server.addDescrInTB(aTB);
	    return aTB;
	}	
	public StringBuilder addDescrMiniInSB(StringBuilder aSB) {	
	    addDescrComonInSB(aSB);
	    aSB.append('\n');
	    aSB.append(LIB_X3SRV);
	    pX3Server.addDescrMiniInSB(aSB);
	    return aSB;
	}
	
	public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {
	    aTB.appendDescr("lib", new String[] {hasLib() ? getLib() : getDefaultLib() } );
	    aTB.appendDescr("generate",  pGenerator);
	    aTB.appendDescr(LIB_NBRUNTIME, getNbRuntime());

	    return aTB;
	}
	
	/**
	 * Each runtime is keyed by its port number as a string, and any CX3WorldException from the
	 * list propagates before tracing. The trace buffer is built only when debug is on, and it is
	 * pushed back after use so the tracer can reuse it.
	 */
	void addRuntime(CX3Runtime aRuntime ) throws CX3WorldException {
		pRuntimes.add(aRuntime.getPortNumInString(), aRuntime);
		
		if( pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            
            wTB.appendMethodName(LIB_METODD_AR);
            wTB.appendDescr(LIB_NBRUNTIME, pRuntimes.size());
            aRuntime.addDescrInTB(wTB);
            // 9 : debug trace level
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }   
	}
	
	/**
	 * Example: host "srv1" and folder "demo" give "APPX3_SRV1_DEMO_" followed by this object's
	 * hashCode() value.
	 */
	private String buildX3AppId(String aHost,String aFolder) {
		StringBuilder wSB = new StringBuilder(32);
		wSB.append(KIND_APPX3_PREFIX);
		wSB.append('_').append(aHost.toUpperCase());
		wSB.append('_').append(aFolder.toUpperCase());
		wSB.append('_').append(hashCode());
		return wSB.toString();
	}
	
    /**
     * Orders by id strings only; the receiver's own state plays no part.
     */
    public int compare(CX3Application o1, CX3Application o2) throws ClassCastException {
        return o1.getId().compareTo(o2.getId());
    }
    
    /**
     * Equality is by id only. Any argument that is not a CX3Application, including null, gives
     * false.
     */
    public boolean equals(Object obj) throws ClassCastException {
    	if(!(obj instanceof CX3Application)){
            return false;
        }
        return ((CX3Application) obj).getId().equals(getId());
    }
    
    public CAdapiApplication getAdapiApplication() {
		return pAdapiApplication;
	}
    
    /**
     * Example: host "srv1", default port 1801 and folder id "DEMO" give "srv1/1801/DEMO".
     */
    public String getAddress() {
		StringBuilder wSB = new StringBuilder();
		wSB.append( getX3Server().getHostName() ).append('/');
		wSB.append( getX3Server().getDefaultPortNum() ).append('/');
		wSB.append( getX3Folder().getId() );
		return wSB.toString();
	}
    
    public String getArchiveFolderOf() {return pX3FolderArchiveOf;}

    /**
     * Folder default lib, then a comma, then server default lib; used wherever no explicit lib is
     * set.
     */
    public String getDefaultLib() {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(getX3Folder().getDefaultLib()).append(',');
		wSB.append(getX3Server().getDefaultLib());
		return wSB.toString();
	}

	public String getId() {return pId;}

	public int getLengthOfDescr() {return 256;}

	public String getLib() {return pLib;}

	public int     getNbRuntime() {return pRuntimes.size();}

    /**
     * The array is sized before the enumeration runs, so the copy assumes the runtime list does
     * not change meanwhile. Elements keep the enumeration order.
     */
    public CX3Runtime[] getRuntimes() {
		CX3Runtime[] wRuntimes = new CX3Runtime[pRuntimes.size()];
		Enumeration<CX3Runtime> wEnum = pRuntimes.elements();
		int wI =0;
		while ( wEnum.hasMoreElements()) {
			wRuntimes[wI] = wEnum.nextElement();
			wI ++;
		}
		return wRuntimes;
	}
	
	public CX3Folder getX3Folder() {return pX3Folder;}

	CX3Runtime getX3Runtime(String aPort){
		return pRuntimes.get(aPort);
    }

	public CX3Runtime getX3MainRuntime() {return pX3Solution.getMainRuntime(); }

	public CX3Server getX3Server() {return pX3Server;}

	/*
	 * @return Returns the pX3Solution.
	 */
	public CX3Solution getX3Solution() {
		return pX3Solution;
	}

	/**
	 * A null lib and an empty lib both count as having no lib.
	 */
	public boolean hasLib() {return pLib != null && pLib.length() > 0;}
	
	public boolean isArchive() {return pX3FolderArchiveOf != null;}

	public boolean isGenerator() {return pGenerator;}
	
	/**
	 * A null argument leaves the current value unchanged. Any non-null value, even an empty one,
	 * is stored upper-cased and makes isArchive true.
	 */
	public void setArchiveFolder(String aFolder) {
		if(aFolder != null) {
			pX3FolderArchiveOf     = aFolder.toUpperCase();
		}
	}
	
	private void setGenerator(String aGenerator){
		pGenerator = paramToBoolean(aGenerator);
    }

	private void setId(String aId) {
		pId = paramToString(aId);
    }

	void setLib(String aLib) {
		pLib = paramToString(aLib);
    }

	public void setX3Folder(CX3Folder aX3Folder) {
        pX3Folder = aX3Folder;
    }
	
	/**
	 * Produces host/folder/lib/yes-or-no, followed by every service of the server, not only those
	 * of this solution. A null lib is written as "null".
	 */
	public String toStream() {
		StringBuilder wSB = new StringBuilder();
		wSB.append( pX3Server.getHostName() ).append('/');
		wSB.append( pX3Folder.getId()      ).append('/');
		wSB.append( pLib                   ).append('/');
		if(pGenerator) wSB.append("yes");
		else           wSB.append("no" );
		
		Enumeration<CX3Service> wServices = pX3Server.getAllX3Services();
		while (wServices.hasMoreElements()) {
		    wSB.append('/');
		    wSB.append( wServices.nextElement().toStream());
        }
		return wSB.toString();
	}

	public String toString() {return toStringDescr();}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	
	public String toStringDescrMini(){
		return addDescrMiniInSB(new StringBuilder( 64 )).toString();
	}
	
	/**
	 * Child content holds only the services tied to pX3Solution. The lib attribute falls back to
	 * the default lib, and generate, archiveof and hostnamepublic are written only when they
	 * apply.
	 */
	String toXml() {
		StringBuilder wSB = new StringBuilder (128);
		Enumeration<CX3Service> wServices = pX3Server.getAllX3Services();
		while (wServices.hasMoreElements()) {
		    CX3Service wService = wServices.nextElement();
		    if(wService.isServiceOfSolution(pX3Solution)) {
		        wSB.append(wService.toXml());
		    }
        }
		
		StringBuilder wSBatt = new StringBuilder (128);
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("hostname", getX3Server().getHostName()));
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("folder",   pX3Folder.getId()));
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("lib",      
				hasLib() ? getLib() : getDefaultLib()));
		if(pGenerator) wSBatt.append(CXmlFacilities.genXmlOneAttrib("generate", "yes"));
		if(isArchive()) {
		    wSBatt.append(CXmlFacilities.genXmlOneAttrib("archiveof", getArchiveFolderOf()));
        }
		if(getX3Server().hasPublicHostName()) {
			wSBatt.append(CXmlFacilities.genXmlOneAttrib("hostnamepublic", getX3Server().getPublicHostName())) ;
		}	
		return CXmlFacilities.genXmlOneTag("x3application", wSBatt.toString(), wSB.toString());
	}
}
