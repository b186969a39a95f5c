/*
 * Loads a key/value parameter file into this Properties map, normalizing each key and stripping
 * the # part of values, and provides the tools and data install paths read from it.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXListUtils;
import com.ixvodex.util.CXStringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CAdminParams130 extends Properties {

	private static final long serialVersionUID = 1109026653786682245L;
	public static final String SEP_KEYVALUE = "=";

	
	//-----------------------------------------------------------------------------
	public CAdminParams130(String aPath) throws Exception {
		this(new CXFileText(aPath));
	}
	
	//-----------------------------------------------------------------------------
	public CAdminParams130(CXFileText aFile) throws Exception {
		super();		
		// A null or missing file is posted as misc.file.notfound; the path in the message is empty
		// when the file object is null.
		if (aFile==null || !aFile.exists())
			CAdminError.errPost("misc.file.notfound",aFile==null?"":aFile.getAbsolutePath());
		loadFromFile(aFile);
	}

	//-----------------------------------------------------------------------------
	public String getDirTools() {
		// Returns null when no key in the file reduced to installtoolspath.
		return getProperty("installtoolspath");
	}

	//-----------------------------------------------------------------------------
	public String getDirData(){
		return getProperty("installdatapath");
	}

	//-----------------------------------------------------------------------------
	protected void loadFromFile(CXFileText aFile) throws Exception {
		// Clearing first means a reload replaces all earlier entries instead of merging with them.
		clear();
		Properties wProp = CXListUtils.getPropertiesFromFile(aFile);
		
		Iterator<Map.Entry<Object, Object>> wIt = wProp.entrySet().iterator();
		Map.Entry<Object, Object> wEnt;
		String wKey;
		String wValue;
		while (wIt.hasNext()){
			wEnt = wIt.next();
			// Keys go through strRight on '-' and are lower-cased, so the getters use lower-case
			// names. If two keys reduce to the same name, the one iterated last wins, and
			// Properties does not define that order.
			wKey = CXStringUtils.strRight((String)wEnt.getKey(),'-').toLowerCase();
			wValue = (String)wEnt.getValue();
			// Only values that contain '#' are cut at it and then trimmed; values without '#' are
			// stored exactly as read, including any surrounding spaces.
			if (wValue.indexOf('#') != -1)
				wValue = CXStringUtils.strFullTrim(CXStringUtils.strLeft(wValue,'#'));
			put(wKey,wValue);			
		}
	}

}
