/*
 * Drives the debugger and its simulator through their real windows. The debugger is launched once
 * for the class, and its simulator frame is found among the open frames. Before each test the
 * simulator connects and sends a source if no connection is open. Each test calls debugger
 * actions, then polls with await until the debugger, its status bar or the simulator's log shows
 * the answer, since the exchange runs on other threads.
 */
package com.ixvodex.x3.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debugger (port 1789) and its simulator playing the engine over loopback. Needs a
 * display (Xvfb).
 */
public class CAppDebuggerTest {

	private static CAppDebugger sApp;
	private static CClient sSimu;

	@BeforeClass
	public static void startDebugger() {
		// the simulator reads 004_com/files/ZTEST*.TRT
		String wDir = System.getProperty("user.dir");
		// The working directory is switched only around main and then restored, so the simulator
		// finds its files under 004_com.
		System.setProperty("user.dir", new File(wDir, "004_com").getAbsolutePath());
		CAppDebugger.main(new String[] {"ENG"});
		System.setProperty("user.dir", wDir);
		// The simulator is the CClient frame opened by main; its pAppDebugger is the debugger
		// under test.
		for (Frame wFrame : Frame.getFrames()) {
			if (wFrame instanceof CClient) sSimu = (CClient) wFrame;
		}
		sApp = sSimu.pAppDebugger;
		assertTrue(sApp.isWithSimu());
	}

	/** the simulator opens its connection and sends a source */
	@Before
	public void connect() throws Exception {
		// Some tests end disconnected, so the connection and source are set up again only when
		// missing.
		if (!sApp.isConnected()) {
			sSimu.doActionOpen();
			await(() -> state().equals("Opened"));
			sSimu.doActionAddSrc();
			await(() -> sApp.getMainFrame().getTabbedPane().getTabCount() == 1);
		}
	}

	@Test
	public void stepsAndRuns() throws Exception {
		CSource wSource = sApp.getSources().getTopSource();
		int wLine = wSource.getCurentLine();
		// the simulator answers 1, 2, 3 and 10 lines further
		sApp.actionPerformed_StepIn();
		// The awaited lines add up from wLine: 1, then 1+2=3, 3+3=6 and 6+10=16.
		await(() -> wSource.getCurentLine() == wLine + 1);
		sApp.actionPerformed_StepOver();
		await(() -> wSource.getCurentLine() == wLine + 3);
		sApp.actionPerformed_StepOut();
		await(() -> wSource.getCurentLine() == wLine + 6);
		sApp.actionPerformed_NextBreakP();
		await(() -> wSource.getCurentLine() == wLine + 16);
		sApp.actionPerformed_RunDbgOff();
		await(() -> simuLog().contains("=[46] Id=[" + wSource.getTitle()));
		sApp.actionPerformed_SaveRun();
		await(() -> !sApp.isConnected() && simuLog().contains("=[5] Id=[MEMO]") && state().equals("Closed"));
	}

	@Test
	public void contextAndState() throws Exception {
		assertEquals("ADAPI:SIM:debug.on=on;", sApp.getProgramInfos());
		sApp.actionPerformed_Save("CTX1");
		sApp.actionPerformed_Load("CTX1");
		sApp.actionPerformed_AskState();
		await(() -> dialog() instanceof CDialogState);
		assertTrue(sApp.getStateText().contains("Id=[DBGSTR(1) ] Value=[SOH4] Lib=[Default mask list]"));
		assertTrue(simuLog().contains("=[5] Id=[CTX1]") && simuLog().contains("=[6] Id=[CTX1]"));
		dialog().dispose();
	}

	@Test
	public void breakPoints() throws Exception {
		// a line of a bare program name comes back in the source's id
		String wId = "@GX3APP.TRT/ZTEST1$adx";
		// Counting from wBefore keeps the test independent of break points other tests left
		// behind.
		int wBefore = sApp.getBreakPoints().size();
		sApp.actionPerformed_AddBreakP("ZTEST1", 5);
		sApp.sendCmdAddBkpPointLine("TOTAL>50", -1);
		sApp.sendCmdAddBkpPointLine("TOTAL", -2);
		sApp.sendCmdAddBkpPointLine(CBreakPoint.INSTR_IF, -3);
		// Four break points are added and two removed below, leaving wBefore + 2 with "TOTAL>50"
		// still set.
		await(() -> sApp.getBreakPoints().size() == wBefore + 4);
		assertTrue(sApp.getBreakPoints().isBreakPoint(wId, 5));
		sApp.actionPerformed_RemoveBreakP(wId, 5);
		sApp.actionPerformed_RemoveBreakP("TOTAL", -2);
		await(() -> sApp.getBreakPoints().size() == wBefore + 2);
		assertTrue(sApp.getBreakPoints().isBreakPoint("TOTAL>50", -1));
	}

	@Test
	public void variables() throws Exception {
		CSource wSource = sApp.getSources().getTopSource();
		String wText = wSource.getTextPane().getText();
		wSource.getTextPane().select(wText.indexOf("TOTAL"), wText.indexOf("TOTAL") + 5);
		sApp.actionPerformed_AddVariable();
		sApp.actionPerformed_StepIn();
		// The value is awaited only after a step, until it is no longer "???".
		await(() -> !"???".equals(sApp.getVariables().get("TOTAL").getValue()));
		CVariable wVariable = sApp.getVariables().get("TOTAL");
		sApp.actionPerformed_SetVariable(wVariable, "42");
		sApp.actionPerformed_RemoveVariable(wVariable);
		await(() -> simuLog().contains("=[32] Id=[TOTAL]"));
		assertTrue(simuLog().contains("=[36] Id=[TOTAL] Line=[0] Value=[42]"));
		assertTrue(sApp.getVariables().isEmpty());
	}

	@Test
	public void openAndFindSource() throws Exception {
		openSource("ztest9");
		CSource wSource = sApp.getSources().getSource("ZTEST9");
		wSource.findFirstText("TOTAL");
		wSource.findText("TOTAL");
		assertEquals(4, wSource.getSelectedLine());
		wSource.selectLine(20);
		assertEquals(20, wSource.getSelectedLine());
	}

	@Test
	public void reopenSourceAfterClose() throws Exception {
		// Two rounds check that a source opens again after each close and reconnect; the last
		// close leaves the next test to reconnect in connect().
		for (int wI = 0; wI < 2; wI++) {
			close();
			connect();
			openSource("ztest9");
			assertTrue(sApp.getMainFrame().getTabbedPane().indexOfComponent(sApp.getSources().getSource("ZTEST9")) >= 0);
		}
		close();
	}

	@Test
	public void simulatorRemovesBreakPoint() throws Exception {
		int wBefore = sApp.getBreakPoints().size();
		sSimu.doActionAddBkp();
		await(() -> sApp.getBreakPoints().size() == wBefore + 1);
		sSimu.doActionRemoveBkp();
		await(() -> sApp.getBreakPoints().size() == wBefore);
	}

	/** the simulator closes its connection */
	private static void close() throws Exception {
		sSimu.doActionClose(false);
		await(() -> !sApp.isConnected() && state().equals("Closed"));
	}

	/** opens the source aId through the dialog of Open source */
	private static void openSource(String aId) throws Exception {
		// invokeLater lets the test thread go on while the dialog is shown, so it can find and
		// fill the dialog itself.
		SwingUtilities.invokeLater(() -> sApp.actionPerformed_OpenSource());
		await(() -> dialog() instanceof CDialogGetSource);
		// The field is the second element of the option pane's message; its text is set and its
		// action posted on the event thread through invokeAndWait.
		JTextField wField = (JTextField) ((Object[]) ((JOptionPane) dialog().getContentPane()).getMessage())[1];
		SwingUtilities.invokeAndWait(() -> {
			wField.setText(aId);
			wField.postActionEvent();
		});
		await(() -> sApp.getSources().hasSource(aId.toUpperCase()));
	}

	private static JDialog dialog() {
		for (Window wWindow : Window.getWindows()) {
			// Returns the first showing JDialog, or null; a null fails the instanceof checks, so
			// await keeps polling.
			if (wWindow instanceof JDialog && wWindow.isShowing()) return (JDialog) wWindow;
		}
		return null;
	}

	/** @return the connection state shown in the debugger's status bar */
	private static String state() {
		return sApp.getMainFrame().pJPanelStatus.pJLabelConnection.getText();
	}

	private static String simuLog() {
		return sSimu.jTextArea1.getText();
	}

	/** waits for aCondition, waking the simulator from its second of work on each message */
	private static void await(BooleanSupplier aCondition) throws Exception {
		// 250 tries of 20 ms give about five seconds, and the final assertion turns a timeout into
		// a failure. notifyAll needs the monitor of sSimu, hence the synchronized block.
		for (int wI = 0; wI < 250 && !aCondition.getAsBoolean(); wI++) {
			synchronized (sSimu) {
				sSimu.notifyAll();
			}
			Thread.sleep(20);
		}
		assertTrue(aCondition.getAsBoolean());
	}
}
