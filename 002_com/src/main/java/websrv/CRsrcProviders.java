/*
 * getRsrc resolves a CRsrcPath in two roots, the solution's sources first and then the web-app
 * folder, and returns the first file found as bytes. The tracer and the world given at
 * construction are used for each lookup.
 */
package websrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.rsrc.CXRsrcProviderFile;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3World;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/**
 * The resources (pages...) of the solutions of the X3 world: a resource is the file of its path in
 * the sources of its solution (its direct source folder, else SOURCE/&lt;solution&gt; of the data
 * root), else in the folder of the web app.
 */
public class CRsrcProviders {

	private final ITracer pTracer;
	private final String pWebAppPath;
	private final CX3World pX3World;

	public CRsrcProviders(ITracer aTracer, String aWebAppPath, CX3World aX3World) {
		pTracer = aTracer;
		pWebAppPath = aWebAppPath;
		pX3World = aX3World;
	}

	/** ----
	 * @throws FileNotFoundException if the solution is unknown, the path goes out of its folder or
	 *         no folder has the resource
	 */
	public CRsrcByte getRsrc(CRsrcPath aPath) throws Exception {
		CX3Solution wSolution = pX3World.findX3SolutionsById(aPath.getSolutionId());
		// The path is wrapped in slashes so that a .. segment is caught anywhere: "a/../b" becomes
		// "/a/../b/" and is refused, while "a..b" is not.
		if (wSolution == null || ("/" + aPath.getPath() + "/").contains("/../"))
			throw new FileNotFoundException("No resource [" + aPath.getPath() + "] of the solution [" + aPath.getSolutionId() + "].");
		// Without a direct source folder, the data root comes from the install parameters of the
		// program root, which is read from the system property.
		File wSources = wSolution.hasDirectSourcePath() ? new File(wSolution.getDirectSourcePath())
				: new File(CInstallParams.getInstallParams(pTracer, System.getProperty(CInstallParams.PARAM_SYS_PROGROOT)).getDataRoot(), "SOURCE/" + aPath.getSolutionId());
		for (File wRoot : new File[] { wSources, new File(pWebAppPath) }) {
			CXRsrcProviderFile wProvider = new CXRsrcProviderFile(wRoot, StandardCharsets.UTF_8);
			// getFile gives null when this root lacks the file, and the next root is then tried.
			if (wProvider.getFile(aPath) != null) return new CRsrcByte(wProvider.rsrcReadByte(aPath));
		}
		throw new FileNotFoundException("No resource [" + aPath.getPath() + "] of the solution [" + aPath.getSolutionId() + "].");
	}
}
