/*
 * Shows the trace server's connected clients and their chanels as a two-level tree, with action
 * buttons for the selected node and a Close button. updateTree, called through the ITraceTree
 * interface, discards the tree and rebuilds it from the given connections. It places each
 * CTraceSrvConn under the root and each of its CTraceSrvCanal objects under that connection. The
 * inner selection listener stores the chosen connection or chanel in two fields and enables only
 * the matching button, and updateTree clears both. The three-argument constructor supplies the
 * tracer and resources that these methods use.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.trace.CTraceSrvCanal;
import com.ixvodex.trace.CTraceSrvConn;
import com.ixvodex.trace.ITraceTree;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class is the dialog box which contains the tree of the differents clients and 
 * trace chanels and the buttons acting on the selected client or chanel. 
* 
 */
class CFrameTreeChanels extends JDialog implements ActionListener, ITraceTree {

	private static final long serialVersionUID = -7315435247762218758L;

	private CAppTraceServer pTraceServer;
	private ITracer pTracer;
	private CAppTraceServerResources pResources;

	/**
	 * At most one of these is non-null, matching the selected node. Both are null when nothing or
	 * the root is selected, and after every rebuild.
	 */
	private CTraceSrvConn pSelectedTraceSrvConn = null;
	private CTraceSrvCanal pSelectedTraceSrvCanal = null;

	BorderLayout pBorderLayoutMain = new BorderLayout();
	JPanel pPanelClose = new JPanel();
	JButton pBtnClose = new JButton();
	FlowLayout pFlowLayoutClose = new FlowLayout();
	JScrollPane jScrollPane1 = new JScrollPane();

	/**
	 * Starts with the key as its text; the three-argument constructor replaces it with the
	 * resource label.
	 */
	DefaultMutableTreeNode pRootNode =
		new DefaultMutableTreeNode("lib.conn.noconnection");
	DefaultTreeModel pTreeModel = new DefaultTreeModel(pRootNode);
	JTree pTree = new JTree(pTreeModel);
	JPanel pPanelAction = new JPanel();
	TitledBorder pTitledBorderActions;
	GridBagLayout pGridBagLayoutAction = new GridBagLayout();
	JButton pBtnSetLevel = new JButton();
	JButton pBtnCloseConn = new JButton();

	CFrameTreeChanels(Frame parent) {
		super(parent);
		// Lets processWindowEvent receive window events without a registered WindowListener.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
	}

	CFrameTreeChanels(
		Frame parent,
		CAppTraceServer aTraceServer,
		CAppTraceServerResources aResources) {
		this(parent);
		pTraceServer = aTraceServer;
		// The tracer comes from the server here, so aTraceServer has to be non-null.
		pTracer = pTraceServer.getTracer();
		pResources = aResources;

		// Le noeud racine accepte des enfants
		pRootNode.setAllowsChildren(true);

		// Écouteur de sélection de l'arbre
		pTree.addTreeSelectionListener(new CTreeSelectionListener());

		// Les arbres n'autorisent que l'option de sélection simple
		pTree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Affiche les poignées du noeud racine
		pTree.setShowsRootHandles(true);

		setTitle(aResources.getTitle("chanels"));
		pTitledBorderActions.setTitle(aResources.getLabel("border.actions"));

		// nodeChanged makes the tree repaint the root with its new text.
		pRootNode.setUserObject(aResources.getLabel("lib.conn.noconnection"));
		pTreeModel.nodeChanged(pRootNode);

		pBtnSetLevel.setText(aResources.getLabel("btn.setlevel"));
		pBtnCloseConn.setText(aResources.getLabel("btn.closeclient"));

		pBtnClose.setText(aResources.getLabel("btn.close"));
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == pBtnClose) {
			cancel();
		}
	}

	/**
	 * Keeps track of the selected client or chanel and enables the matching buttons.
     *
	 */
	class CTreeSelectionListener implements TreeSelectionListener {
		@Override
		public void valueChanged(TreeSelectionEvent e) {

			// Reads the selection from the tree rather than from the event. The value is null when
			// the selection was cleared, for example by a rebuild.
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode) pTree.getLastSelectedPathComponent();

			// Both fields are reset first. Selecting the root, whose user object is a String,
			// therefore leaves neither set and disables both buttons.
			pSelectedTraceSrvConn = null;
			pSelectedTraceSrvCanal = null;

			if (node == null)
				return;

			Object wUserObject = node.getUserObject();
			if (wUserObject instanceof CTraceSrvConn) {
				pSelectedTraceSrvConn = (CTraceSrvConn) wUserObject;
				pTracer.trace(
					this,
					".valueChanged\tClient: " + pSelectedTraceSrvConn.toString());
			}
			else if (wUserObject instanceof CTraceSrvCanal) {
				pSelectedTraceSrvCanal = (CTraceSrvCanal) wUserObject;
				pTracer.trace(
					this,
					".valueChanged\tChanel: " + pSelectedTraceSrvCanal.toString());
			}

			// Set level needs a chanel; closing a client needs a connection.
			pBtnSetLevel.setEnabled(pSelectedTraceSrvCanal != null);
			pBtnCloseConn.setEnabled(pSelectedTraceSrvConn != null);
		}
	}

	DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
		return addObject(parent, child, false);
	}

	/**
	 * A null parent means the root. The node is appended at index parent.getChildCount(), so
	 * children keep insertion order, and insertNodeInto notifies the model so the tree updates.
	 * With shouldBeVisible, the path is expanded and scrolled until the new node shows.
	 */
	DefaultMutableTreeNode addObject(
		DefaultMutableTreeNode parent,
		Object child,
		boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

		if (parent == null) {
			parent = pRootNode;
		}

		pTreeModel.insertNodeInto(childNode, parent, parent.getChildCount());

		if (shouldBeVisible) {
			pTree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}

	void cancel() {
		dispose();
	}

	DefaultMutableTreeNode getRootNode() {
		return pRootNode;
	}

	JTree getTree() {

		return pTree;
	}

	private void jbInit() throws Exception {
		pTitledBorderActions =
			new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white,
					new Color(148, 145, 140)),
				"border.actions");

		// Panel arbre
		pTree.putClientProperty("JTree.lineStyle", "Angled");

		// panel bouton
		pPanelClose.setLayout(pFlowLayoutClose);

		getContentPane().setLayout(pBorderLayoutMain);
		pBtnClose.setText("btn.close");
		pBtnClose.addActionListener(this);
		pFlowLayoutClose.setAlignment(2);
		jScrollPane1.setPreferredSize(new Dimension(600, 250));
		pPanelAction.setBorder(pTitledBorderActions);
		pPanelAction.setLayout(pGridBagLayoutAction);

		// Boutons d'action
		pBtnSetLevel.setEnabled(false);
		pBtnSetLevel.setText("btn.setlevel");
		pBtnSetLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pBtnSetLevel_actionPerformed(e);
			}
		});

		// Boutons d'action
		pBtnCloseConn.setEnabled(false);
		pBtnCloseConn.setText("btn.closeclient");
		pBtnCloseConn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pBtnCloseConn_actionPerformed(e);
			}
		});

		pTree.setFont(new Font("Monospaced", Font.PLAIN, 12));
		pPanelClose.add(pBtnClose, null);
		getContentPane().add(pPanelAction, BorderLayout.EAST);
		// The close-client button at row 0 has a 10-pixel bottom inset and sits above set level at
		// row 2. Both fill the column width.
		pPanelAction.add(
			pBtnSetLevel,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		pPanelAction.add(
			pBtnCloseConn,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 10, 0),
				0,
				0));

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		// The tree is placed in the scroll pane's viewport, so the 600x250 preferred size bounds
		// it and scrollPathToVisible can scroll it.
		jScrollPane1.getViewport().add(pTree, null);
		getContentPane().add(pPanelClose, BorderLayout.SOUTH);
	}

	void pBtnCloseConn_actionPerformed(ActionEvent e) {
		// This button is enabled only while a connection node is selected, so the field is set
		// whenever this runs.
		pSelectedTraceSrvConn.close();
	}

	void pBtnSetLevel_actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(
			this,
			pResources.getMessage("function.notavalable"),
			"",
			JOptionPane.ERROR_MESSAGE);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing the window disposes the dialog, the same as the Close button.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Synchronized on the dialog, so two rebuilds never interleave their removals and insertions.
	 */
	@Override
	public synchronized void updateTree(Vector<CTraceSrvConn> aConnections) {
		pTracer.trace(this, ".updateTree\t");

		try {

			// reload refreshes the view after the children are removed. The step is skipped when
			// the root is already empty.
			if (pRootNode.getChildCount() > 0) {
				pRootNode.removeAllChildren();
				pTreeModel.reload();
			}
			// The old selection points at removed nodes, so both fields are cleared and both
			// buttons disabled.
			pSelectedTraceSrvConn = null;
			pSelectedTraceSrvCanal = null;

			pBtnSetLevel.setEnabled(pSelectedTraceSrvCanal != null);
			pBtnCloseConn.setEnabled(pSelectedTraceSrvConn != null);

			if (aConnections != null && aConnections.size() > 0) {

				// The root label is the resource format with the connection count substituted
				// through CStringFacilities.sprintf.
				String wLabel =
					pResources.getLabel("lib.conn.nbconnections");
				wLabel =
					CStringFacilities.sprintf(
						wLabel,
						String.valueOf(aConnections.size()));

				pRootNode.setUserObject(wLabel);

				Enumeration<CTraceSrvConn> wEnumConn = aConnections.elements();

				while (wEnumConn.hasMoreElements()) {

					CTraceSrvConn wTraceSrvConn = wEnumConn.nextElement();
					// Each connection, and below each of its chanels, gets its resource format
					// string before it becomes a node.
					wTraceSrvConn.setStringFormat(
						pResources.getLabel("lib.conn.client.infos"));
					// The returned node is kept so that the chanels go under their own connection.
					DefaultMutableTreeNode wConnectionNode =
						addObject(pRootNode, wTraceSrvConn, true);

					Enumeration<CTraceSrvCanal> wEnumCanaux =
						wTraceSrvConn.getCanaux().elements();

					while (wEnumCanaux.hasMoreElements()) {
						CTraceSrvCanal wTraceSrvCanal =
							wEnumCanaux.nextElement();
						wTraceSrvCanal.setStringFormat(
							pResources.getLabel("lib.conn.chanel.infos"));
						addObject(wConnectionNode, wTraceSrvCanal, true);
					}
				}
			}

			else {
				// A null or empty vector shows the no-connection label, and nodeChanged repaints
				// the root.
				pRootNode.setUserObject(
					pResources.getLabel("lib.conn.noconnection"));
				pTreeModel.nodeChanged(pRootNode);
			}
		}
		catch (Throwable e) {
			// Any Throwable is traced and swallowed, so a failure mid-loop leaves the nodes added
			// so far in place.
			pTracer.trace(this, "updateTree", e);
		}
	}
}
