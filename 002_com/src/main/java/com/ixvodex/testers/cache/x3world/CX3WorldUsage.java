/*
 * Loads an X3 world from a tool root through CX3World.getX3World when the object is built, and
 * turns it into text for a tester. The text covers dumps of solutions, ADAPI applications, X3
 * applications, servers and addresses, an XML DOM of solution-folder-server links, and lookups by
 * host, port and folder. Every dump and test method reads the single pX3World field, which read or
 * read(String) replaces, so each result reflects the latest load. The nested traverser is handed
 * to traverseWorld and pushes one line per visited solution, ADAPI application and runtime into
 * the tester. Lookup failures arrive as CX3WorldException and are turned into readable messages
 * instead of being thrown on.
 */
package com.ixvodex.testers.cache.x3world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3Application;
import com.ixvodex.x3web.world.CX3Runtime;
import com.ixvodex.x3web.world.CX3RuntimeKind;
import com.ixvodex.x3web.world.CX3Server;
import com.ixvodex.x3web.world.CX3Service;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3Version;
import com.ixvodex.x3web.world.CX3World;
import com.ixvodex.x3web.world.CX3WorldException;
import com.ixvodex.x3web.world.CX3WorldTraverser;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only the tracer, the tool root and the loaded world; each method returns a string for
 * display rather than printing it.
 */
public class CX3WorldUsage {
    /**
     * Visitor that records a line into the tester for each node the base traverser reaches; it
     * writes only through its own tester field.
     */
    class CMyX3WorldTraverser extends CX3WorldTraverser {
        CTesterX3World pTester;

        CMyX3WorldTraverser(ITracer aTracer, CTesterX3World aTester) {
            super(aTracer);
            pTester = aTester;
        }

        /**
         * Writes the folder id, then returns the base class result so the base traverser still
         * decides whether traversal goes on.
         */
        @Override
        public boolean doWhenAdapiApplication(CAdapiApplication aAdapiApplication, int aIdx) {
            String ws = "- dossier=[%s]";
            ws = String.format(ws, aAdapiApplication.getFolderId());
            pTester.addLine(ws);
            return super.doWhenAdapiApplication(aAdapiApplication, aIdx);
        }

        /**
         * The "  . " prefix makes runtime lines appear nested under the preceding folder line in
         * the tester output.
         */
        @Override
        public boolean doWhenX3Runtime(CX3Runtime aX3Runtime, int aIdx) {
            String ws = "  . host=[%s] port=[%s] user=[%s] pass=[%s]";
            ws = String.format(ws, aX3Runtime.getHost(), aX3Runtime.getPortNumInString(), aX3Runtime.getOsUserId(),
                    aX3Runtime.getOsPassword());
            pTester.addLine(ws);
            return super.doWhenX3Runtime(aX3Runtime, aIdx);
        }

        /**
         * Top-level line of the traversal output; solution lines carry no indent.
         */
        @Override
        public boolean doWhenX3Solution(CX3Solution aX3Solution, int aIdx) {
            String ws = "solution=[%s]";
            ws = String.format(ws, aX3Solution.getId());
            pTester.addLine(ws);
            return super.doWhenX3Solution(aX3Solution, aIdx);
        }
    }

    static final int DEV140 = 1;
    static final int GX3APP = 2;

    /**
     * Directory passed to CX3World.getX3World on every read.
     */
    private final String pToolRoot;

    private final ITracer pTracer;

    /**
     * Not final because read(String) can reload the world with another suffix, replacing what all
     * dump methods see.
     */
    private CX3World pX3World;

    /**
     * Loads the world at once, so the instance can be used without an explicit read call.
     */
    CX3WorldUsage(ITracer aTraceCli, String aToolRoot) {
        pTracer = aTraceCli;
        pToolRoot = aToolRoot;
        read();
    }

    /**
     * Builds adxlinks > solution > folder > server elements. Services are requested per solution
     * through getX3Services(wX3Solution), and one server element is added per service, each
     * repeating the server host name. A server with no service for that solution adds nothing
     * under the folder. Example: host h with services on ports 1800 and 1801 for the solution
     * gives two server elements, h/1800 and h/1801.
     */
    Document buildAdxLinksDom() throws Exception {
        Document wDoc = CDomFacilities.getEmptyDocument();
        Element wRootElemt = wDoc.createElement("adxlinks");
        wDoc.appendChild(wRootElemt);

        Enumeration<CX3Solution> wSols = pX3World.getEnumOfSolutions();
        while (wSols.hasMoreElements()) {
            CX3Solution wX3Solution = wSols.nextElement();
            Element wSolElemt = wDoc.createElement("solution");
            wSolElemt.setAttribute("id", wX3Solution.getId());
            wSolElemt.setAttribute("lib", wX3Solution.getLib());
            wSolElemt.setAttribute("product", wX3Solution.getProductId());
            wRootElemt.appendChild(wSolElemt);

            Enumeration<CAdapiApplication> wAdapiApplis = wX3Solution.getAdapiAppList();
            while (wAdapiApplis.hasMoreElements()) {
                CAdapiApplication wAdapiAppli = wAdapiApplis.nextElement();
                Element wFolderElemt = wDoc.createElement("folder");
                wFolderElemt.setAttribute("id", wAdapiAppli.getFolderId());
                wSolElemt.appendChild(wFolderElemt);

                Enumeration<CX3Server> wServers = wAdapiAppli.getX3Servers();
                while (wServers.hasMoreElements()) {
                    CX3Server wX3Server = wServers.nextElement();
                    Iterator<CX3Service> wServices = wX3Server.getX3Services(wX3Solution).iterator();
                    while (wServices.hasNext()) {
                        CX3Service wService = wServices.next();
                        Element wServerElemt = wDoc.createElement("server");
                        wServerElemt.setAttribute("hostname", wX3Server.getHostName());
                        wServerElemt.setAttribute("port", wService.getPortNumInString());
                        wFolderElemt.appendChild(wServerElemt);
                    }
                }
            }
        }
        return wDoc;
    }

    /**
     * Reads up to two optional tokens, a runtime kind and then a version. Missing tokens leave
     * CX3RuntimeKind.ALL and CX3Version.FAMILYALL. A kind that strToRuntimeKind returns null for
     * adds an error line to the tester and returns "KO" before the world is queried.
     */
    String dumpAdapiAddresses(CTesterX3World aTheTester, StringTokenizer aST) {
        CX3RuntimeKind wRuntimeKind = CX3RuntimeKind.ALL;
        if (aST.hasMoreTokens()) {
            String wStr = aST.nextToken();
            wRuntimeKind = CX3RuntimeKind.strToRuntimeKind(wStr);
            if (wRuntimeKind == null) {
                aTheTester.addLine('[' + wStr + "] is not a valid \"CX3RuntimeKind\".");
                return "KO";
            }
        }
        {
            CX3Version wVersion = CX3Version.FAMILYALL;
            if (aST.hasMoreTokens()) {
                wVersion = CX3Version.strToVersion(aST.nextToken());
            }
            // The kind and version actually used are echoed to the tester, while the formatted
            // address list is the return value.
            aTheTester.addLine("Runtime " + wRuntimeKind.toStringDescr());
            aTheTester.addLine("Version " + wVersion.toStringDescr());
            return formatAdapiAddresses(pX3World.getAdapiAppListWithAddresses(wRuntimeKind, wVersion));
        }
    }

    String dumpAdapiApplis() {
        return formatAdapiApplis(pX3World.getAdapiApplications());
    }

    /**
     * Text counterpart of buildAdxLinksDom that uses tab depth for nesting; unlike the DOM, each
     * server gets its own line even when it has no service for the solution.
     */
    String dumpAdxLinks() {
        StringBuilder wSB = new StringBuilder();
        Enumeration<CX3Solution> wSols = pX3World.getEnumOfSolutions();
        while (wSols.hasMoreElements()) {
            CX3Solution wX3Solution = wSols.nextElement();
            wSB.append('\n');
            wSB.append(wX3Solution.toStringDescrMini());

            Enumeration<CAdapiApplication> wAdapiApplis = wX3Solution.getAdapiAppList();
            while (wAdapiApplis.hasMoreElements()) {
                CAdapiApplication wAdapiAppli = wAdapiApplis.nextElement();
                wSB.append("\n\t").append(wAdapiAppli.toStringDescrMini());
                CStringFacilities.addInStringDescr(wSB, "Folder", wAdapiAppli.getFolderId());

                Enumeration<CX3Server> wServers = wAdapiAppli.getX3Servers();
                while (wServers.hasMoreElements()) {
                    CX3Server wX3Server = wServers.nextElement();
                    wSB.append("\n\t\t").append(wX3Server.toStringDescrMini());
                    Iterator<CX3Service> wServices = wX3Server.getX3Services(wX3Solution).iterator();
                    while (wServices.hasNext()) {
                        CX3Service wService = wServices.next();
                        wSB.append("\n\t\t\t").append(wService.toStringDescrMini());
                    }
                }

            }
        }
        return wSB.toString();
    }

    /**
     * Any exception from building or serializing the DOM is returned as text instead of
     * propagating, so callers always get a string.
     */
    String dumpAdxLinksDom() {
        try {
            return CDomFacilities.toXml(buildAdxLinksDom());
        } catch (Exception e) {
            return CException.eInString(e);
        }
    }

    String dumpConnectLangs() {
        return formatTableOfString(pX3World.getListOfAllConnectLangs());
    }

    String dumpFirstAdapiApplis() {
        return pX3World.getFirstAdapiApplication().toStringDescr();
    }

    String dumpX3Applications() {
        return formatX3Application(pX3World.getEnumOfX3Applications());
    }

    /**
     * Puts the count from getNbX3Applications before the per-application lines produced by
     * formatApplis.
     */
    String dumpX3Applis() {
        StringBuilder wSB = new StringBuilder();
        CStringFacilities.addInStringDescr(wSB, "NbX3Applications", pX3World.getNbX3Applications());
        wSB.append('\n');
        wSB.append(formatApplis(pX3World.getEnumOfX3Applications()));
        return wSB.toString();
    }

    /**
     * Both counts come first, then one numbered line per address from formatApplisAddress.
     */
    String dumpX3ApplisAddress() {
        StringBuilder wSB = new StringBuilder();
        CStringFacilities.addInStringDescr(wSB, "NbX3Applications", pX3World.getNbX3Applications());
        CStringFacilities.addInStringDescr(wSB, "NbX3ApplisAddresses", pX3World.getNbX3ApplisAddresses());
        wSB.append('\n');
        wSB.append(formatApplisAddress(pX3World.getX3ApplisAddresses()));
        return wSB.toString();
    }

    String dumpX3Servers() {
        return pX3World.dumpX3Servers();
    }

    String dumpX3ServersAdresses() {
        return pX3World.dumpX3ServersAdresses();
    }

    String dumpX3Solutions() {
        return formatDumpX3Solutions(pX3World.getEnumOfSolutions());
    }

    String dumpX3World() {
        return formatX3WorldDump(pX3World);
    }

    String dumpX3WorldXml() {
        return formatX3WorldDumpXml(pX3World);
    }

    String dumpyFirstAdapiAddresse() {
        return pX3World.getFirstAdapiApplication().getGeneratorAddress();
    }

    /**
     * Lines are joined with '\n' only between entries, so a two-item list gives two lines with no
     * trailing newline and an empty list gives "". Each line pairs the index label with the
     * address after a tab.
     */
    String formatAdapiAddresses(List<String> aAddresses) {
        StringBuilder wSB = new StringBuilder();

        int wMax = aAddresses.size();
        for (int wI = 0; wI < wMax; ++wI) {
            if (wI > 0) {
                wSB.append('\n');
            }
            wSB.append(CStringFacilities.toStringDescr("AdapiAppli", wI));
            wSB.append('\t').append(aAddresses.get(wI));
        }
        return wSB.toString();

    }

    /**
     * Same layout as formatAdapiAddresses, with the full description of each application in place
     * of an address.
     */
    String formatAdapiApplis(CAdapiApplication[] aAdapiApplications) {
        StringBuilder wSB = new StringBuilder();

        int wMax = aAdapiApplications.length;
        for (int wI = 0; wI < wMax; ++wI) {
            if (wI > 0) {
                wSB.append('\n');
            }
            wSB.append(CStringFacilities.toStringDescr("AdapiAppli", wI));
            wSB.append('\t');
            wSB.append(aAdapiApplications[wI].toStringDescr());
        }

        return wSB.toString();
    }

    /**
     * Numbers from 1, since wI is incremented before it is appended, and ends every line, the last
     * included, with '\n'. Example: two applications give "[1] X3AppliLib=[lib](host)\n[2] ...\n",
     * where the host is that of the application's X3 server.
     */
    String formatApplis(Enumeration<CX3Application> aX3Applications) {
        StringBuilder wSB = new StringBuilder();
        int wI = 0;
        while (aX3Applications.hasMoreElements()) {
            CX3Application wX3Application = aX3Applications.nextElement();
            ++wI;
            wSB.append('[');
            wSB.append(wI);
            wSB.append(']');
            wSB.append(' ');
            wSB.append("X3AppliLib=[").append(wX3Application.getLib()).append(']');
            wSB.append('(');

            wSB.append(wX3Application.getX3Server().getHostName());
            wSB.append(')');
            wSB.append('\n');
        }
        return wSB.toString();
    }

    /**
     * Numbers from 0, unlike formatApplis, and ends every line with '\n'.
     */
    String formatApplisAddress(List<String> aList) {
        StringBuilder wSB = new StringBuilder();
        int wMax = aList.size();
        for (int wI = 0; wI < wMax; ++wI) {
            wSB.append('[');
            wSB.append(wI);
            wSB.append(']');
            wSB.append(' ');
            wSB.append("X3AppliAddress=[").append(aList.get(wI)).append(']');
            wSB.append('\n');
        }
        return wSB.toString();
    }

    String formatDumpX3Solutions(Enumeration<CX3Solution> aCX3Solutions) {
        StringBuilder wSB = new StringBuilder();
        while (aCX3Solutions.hasMoreElements()) {
            CX3Solution wSolution = aCX3Solutions.nextElement();
            wSB.append(wSolution.toStringDescr());
            wSB.append('\n');
        }
        return wSB.toString();
    }

    /**
     * Example: {"FRA","ENG"} becomes "- (0) FRA\n- (1) ENG", with no trailing newline; an empty
     * array gives "".
     */
    String formatTableOfString(String[] aList) {
        StringBuilder wSB = new StringBuilder();
        int wMax = aList.length;
        for (int wI = 0; wI < wMax; ++wI) {
            if (wI > 0) {
                wSB.append('\n');
            }
            wSB.append("- (").append(wI).append(") ").append(aList[wI]);
        }
        return wSB.toString();
    }

    /**
     * The counter only decides whether a separator goes before each description after the first.
     */
    String formatX3Application(Enumeration<CX3Application> aX3Applications) {
        StringBuilder wSB = new StringBuilder();
        int wI = 0;
        while (aX3Applications.hasMoreElements()) {

            if (wI > 0) {
                wSB.append('\n');
            }
            wSB.append(aX3Applications.nextElement().toStringDescr());
            ++wI;
        }
        return wSB.toString();
    }

    String formatX3WorldDump(CX3World aX3World) {
        return aX3World.toStringDescrAll();
    }

    /**
     * The toXml output is passed through CXmlFormater for layout before being returned.
     */
    String formatX3WorldDumpXml(CX3World aX3World) {
        CXmlFormater wXmlFormater = new CXmlFormater();
        return wXmlFormater.format(aX3World.toXml());
    }

    String formatX3WorldView(CX3World aX3World) {
        return aX3World.toStringDescr();
    }

    CX3World getX3World() {
        return pX3World;
    }

    /**
     * Loads with a null suffix; read(String) takes another suffix and replaces the current world.
     */
    void read() {
        read(null);
    }

    void read(String aSuffixe) {
        pX3World = CX3World.getX3World(pTracer, pToolRoot, aSuffixe);
    }

    /**
     * The traverser's lines go to the tester, and the returned value is always "OK".
     */
    String taverseX3World(CTesterX3World aTester) {
        CMyX3WorldTraverser wTraverser = new CMyX3WorldTraverser(pTracer, aTester);
        pX3World.traverseWorld(wTraverser);
        return "OK";
    }

    /**
     * Looks up the ADAPI application by host, port and folder. With "full", in any case, it adds
     * the full description, the host, port and folder of the application's own main runtime, then
     * the host and numeric port of the solution's main runtime. Any other kind gives only the
     * short description.
     */
    String testFindAdapiApp(String aHostName, int aPortNum, String aFolderId, String aKindInfo) {
        try {
            CAdapiApplication wAdapiApplication = pX3World.retreaveAdapiAppByX3AppId(aHostName, aPortNum, aFolderId);

            StringBuilder wSB = new StringBuilder(256);

            if (aKindInfo.equalsIgnoreCase("full")) {
                wSB.append("\n----\n").append(wAdapiApplication.toStringDescr());
                CX3Solution wSolution = wAdapiApplication.getX3Solution();
                String wX3ServerHost = wAdapiApplication.getMainRuntime().getHost();
                String wX3ServerService = wAdapiApplication.getMainRuntime().getPortNumInString();
                String wX3ServerDossier = wAdapiApplication.getFolderId();
                wSB.append("\n----\nX3ApplicationGenerator: ").append(wX3ServerHost).append(' ')
                        .append(wX3ServerService).append(' ').append(wX3ServerDossier).append(' ');
                CX3Runtime wMainRuntime = wSolution.getMainRuntime();
                wSB.append("\n----\nMainRuntime: ").append(wMainRuntime.getHost()).append(' ')
                        .append(wMainRuntime.getPort()).append(' ');
                // Only at trace level 9 is a buffer popped from the tracer, filled with the
                // identifiers, traced, and then pushed back to the tracer.
                if (pTracer.traceLevelFilter(9)) {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName("lauchTransportJob");
                    wTB.appendDescr("AdapiApplication", new String[] { wAdapiApplication.getId() });
                    wTB.appendDescr("Solution", new String[] { wSolution.getId() });
                    wTB.appendDescr("X3ServerHost", new String[] { wX3ServerHost });
                    wTB.appendDescr("X3ServerService", new String[] { wX3ServerService });
                    wTB.appendDescr("X3ServerDossier", new String[] { wX3ServerDossier });
                    pTracer.trace(this, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }

            } else {
                wSB.append("\n----\n").append(wAdapiApplication.toStringDescrMini());
            }
            return wSB.toString();
        } catch (CX3WorldException e) {
            StringBuilder wSB = new StringBuilder();
            wSB.append("Application innexistante: ");
            switch (e.getWhy()) {
            case 200:
                wSB.append("serveur '").append(aHostName).append("' inconnu.");
                break;
            case 201:
                wSB.append("service '").append(aPortNum).append("' inconnu  pour le serveur '").append(aHostName)
                        .append("'.");
                break;
            case 202:
                wSB.append("dossier '").append(aFolderId).append("' inconnu pour le serveur '").append(aHostName)
                        .append("' et le service '").append(aPortNum).append("'.");
                break;
            }
            return wSB.toString();
        }
    }

    /**
     * Output starts with a header echoing both arguments. A null lookup result appends "==> not
     * found"; otherwise the solution description follows, plus one line per runtime when aKindInfo
     * is "full" in any case. A null aKindInfo counts as not full, since equalsIgnoreCase is called
     * on the literal.
     */
    String testFindSol(String aSolId, String aKindInfo) {
        StringBuilder wSB = new StringBuilder(256);

        wSB.append("testFindSol");
        CStringFacilities.addInStringDescr(wSB, "aSolId", aSolId);
        CStringFacilities.addInStringDescr(wSB, "aKindInfo", aKindInfo);
        wSB.append('\n');

        CX3Solution wSol = pX3World.findX3SolutionsById(aSolId);
        if (wSol == null) {
            wSB.append("==> not found");
        } else {
            wSol.addDescrInSB(wSB);
            if ("full".equalsIgnoreCase(aKindInfo)) {
                CX3Runtime[] wRuntimes = wSol.getRuntimes();
                int wMax = wRuntimes.length;
                for (int wI = 0; wI < wMax; ++wI) {
                    wSB.append('\n');
                    wRuntimes[wI].addDescrInSB(wSB);
                }
            }
        }
        return wSB.toString();
    }

    /**
     * Writes the short description of the X3 application, then each runtime on its own line,
     * whatever aKindInfo holds. Lookup failures are mapped to the same messages as in
     * testFindAdapiApp.
     */
    String testFindX3App(String aHostName, int aPortNum, String aFolderId, String aKindInfo) {
        try {
            CX3Application wX3App = pX3World.retreaveX3AppByX3AppId(aHostName, aPortNum, aFolderId);

            StringBuilder wSB = new StringBuilder(256);

            wX3App.addDescrMiniInSB(wSB);

            CX3Runtime[] wRuntimes = wX3App.getRuntimes();
            int wMax = wRuntimes.length;
            for (int wI = 0; wI < wMax; ++wI) {
                wSB.append('\n');
                wRuntimes[wI].addDescrInSB(wSB);
            }
            return wSB.toString();
        } catch (CX3WorldException e) {
            StringBuilder wSB = new StringBuilder();
            wSB.append("Application innexistante: ");
            switch (e.getWhy()) {
            case 200:
                wSB.append("serveur '").append(aHostName).append("' inconnu.");
                break;
            case 201:
                wSB.append("service '").append(aPortNum).append("' inconnu  pour le serveur '").append(aHostName)
                        .append("'.");
                break;
            case 202:
                wSB.append("dossier '").append(aFolderId).append("' inconnu pour le serveur '").append(aHostName)
                        .append("' et le service '").append(aPortNum).append("'.");
                break;
            }
            return wSB.toString();
        }
    }

    String viewX3World() {
        return formatX3WorldView(pX3World);
    }
}
