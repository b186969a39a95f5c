/*
 * Adds the solution id to a library URI path. CRsrcProviders uses the id to find the solution and
 * the path to find the file.
 */
package websrv;

import com.ixvodex.util.rsrc.CXRsrcUriPath;

/**
 * The path of a resource of a solution ("/a/b.xml" of "X3_SOL").
 */
public class CRsrcPath extends CXRsrcUriPath {

	private final String pSolutionId;

	public CRsrcPath(String aSolutionId, String aPath) {
		super(aPath);
		pSolutionId = aSolutionId;
	}

	public String getSolutionId() {
		return pSolutionId;
	}
}
