/*
 * List of the .log files in one directory as CSubPatchLog items. It stays empty until refresh,
 * which rebuilds it from the directory, and removeAll empties the directory and then reloads.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class CSubPatchLogList extends ArrayList<CSubPatchLog>{
	
	private static final long serialVersionUID = -1613121313129641992L;
	private CXFileDir pPatchLogDir;

	public CSubPatchLogList(CXFileDir  aLogDir) throws Exception   {
		super();
		pPatchLogDir = aLogDir;
	}
	
	public CXFileDir getPatchLogDir() {
		return pPatchLogDir;
	}
	
	public void refresh() throws Exception {
		this.clear();
		FileFilter wFilter = CXFileDir.getFilterExtension("log");
		ArrayList<File> wFiles = getPatchLogDir().getMyFiles(wFilter, false);
		int wLfiles = wFiles.size();
		// En mettant tous les paches du dossier
		for (int i = 0; i < wLfiles; i++) {
			this.add(new CSubPatchLog(wFiles.get(i)));
		}
	}
	
	@Override
	public void clear() {
		 int wL = this.size();
		 for (int i = wL - 1; i >= 0; i--) this.remove(i);
	}

	public void removeAll() throws Exception {
		getPatchLogDir().clean();
		// Reloading after clean makes the list show only what is left in the directory.
		refresh();
	}

}
