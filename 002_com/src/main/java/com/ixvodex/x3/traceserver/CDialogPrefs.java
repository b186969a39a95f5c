/*
 * Preferences dialog where the user picks a look-and-feel from those the platform reports, a trace
 * buffer size from a fixed four-entry list, and a storage root path. The three-argument
 * constructor first builds every component through lazy getters, then fills both combo boxes from
 * parallel info arrays, so a combo index always points at the matching info entry. A caller
 * presets the values with the setters, shows the dialog, and once it closes reads isOk and the
 * getters. Each filling step is written to the tracer at level 9.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class CDialogPrefs extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Both constructors set this field. The button listeners close the dialog
     * through it.
     */
    private CDialogPrefs pMe;

    /**
     * Le flag d'approbation des préférences.
     */
    private boolean pOk = false;

    private CAppTraceServerResources pResources;

    /**
     * Display names parallel to BS_SIZES; initJComboBoxBSInfos takes its count from this array and
     * indexes BS_SIZES with it, so both arrays must keep the same length and order.
     */
    static final String[] BS_NAMES = {"128 Ko", "256 Ko", "512 Ko", "1 Mo",};

    /**
     * Size strings returned by getBufferSize and matched by setBufferSize, for example "512 Ko"
     * maps to "512000".
     */
    static final String[] BS_SIZES = {"128000", "256000", "512000", "1024000",};

    private CJComboBoxBSInfo[] pBSInfos;

    private CJComboBoxLFInfo[] pLFInfos;

    private JButton jButtonCancel = null;

    private JButton jButtonOk = null;

    private JComboBox jComboBoxBS = null;

    private JComboBox jComboBoxLF = null;

    private JPanel jContentPane = null;

    private JLabel jLabelBS = null;

    private JPanel jPanelButtons = null;

    private JPanel jPanelLF = null;

    private JPanel jPanelSize = null;

    private CAppTraceServer pTraceServer;
    /**
     * Method name written into every entry logged by traceInitInfos, whether it comes from the
     * buffer size list or the look-and-feel list.
     */
    static final String LIB_METHOD_ILFNS = "initLFNames";

    private ITracer pTracer;
    private JPanel jPanelPath = null;
    private JLabel jLabelSFP = null;
    private JTextField jTextFieldSFP = null;

    /**
     * @param parent
     * @see JDialog#JDialog(Frame)
     */
    public CDialogPrefs(Frame parent) {
        // Through initialize this builds the whole component tree, so jComboBoxBS and jComboBoxLF
        // are non-null before the other constructor fills them. This constructor alone leaves the
        // tracer and both info arrays unset and the combos empty.
        super(parent);
        pMe = this;
        initialize();
    }

    /**
     *
     * @param aFrame
     * @param aTraceServer
     * @param aResources
     */
    CDialogPrefs(
        Frame aFrame,
        CAppTraceServer aTraceServer,
        CAppTraceServerResources aResources) {
        this(aFrame);

        pMe = this;
        pTraceServer = aTraceServer;
        // The tracer must be set before the combos are filled, since both init methods and
        // traceInitInfos trace through it.
        pTracer = pTraceServer.getTracer();
        pResources = aResources;
        setTitle(pResources.getTitle(CAppTraceServerResources.KEY_TITLE_PREFS));

        initJComboBoxLF();
        initJComboBoxBS();

        // The title set here replaces the default one that initialize gave.
        traceConstructor();
    }

    /**
     * Linear search on the size strings; returns -1 when nothing matches, including for null,
     * since String.equals(null) is false.
     */
    private int getBSSizeIdx(String aBufferSize) {
        int wMax = pBSInfos.length;
        for (int wI = 0; wI < wMax; wI++) {
            if (pBSInfos[wI].getSize().equals(aBufferSize)) {
                return wI;
            }
        }
        return -1;
    }

    String getBufferSize() {
        // Combo items were added in the same order as pBSInfos, so the selected index maps
        // straight to its size: index 2 gives "512000". With no selection the index is -1 and null
        // is returned.
        int wIdx = jComboBoxBS.getSelectedIndex();
        return (wIdx > -1) ? pBSInfos[wIdx].getSize() : null;
    }

    String getStorageFilePath() {
        // Returns whatever text the field holds, an empty string if nothing was ever set or typed.
        return getJTextFieldSFP().getText();
    }

    /**
     * This method initializes jButtonCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText("Annuler");
            jButtonCancel.setHorizontalAlignment(SwingConstants.RIGHT);
            jButtonCancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    System.out.println("actionPerformed()");
                    // Closes without touching pOk, so isOk still reports false afterwards.
                    pMe.dispose();

                }
            });
        }
        return jButtonCancel;
    }

    /**
     * This method initializes jButtonOk
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonOk() {
        if (jButtonOk == null) {
            jButtonOk = new JButton();
            jButtonOk.setName("");
            jButtonOk.setText("Ok");
            jButtonOk.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    System.out.println("actionPerformed()");
                    // The flag is set before dispose, so a caller checking isOk once the dialog
                    // has closed sees true.
                    pMe.pOk = true;
                    pMe.dispose();
                }
            });
        }
        return jButtonOk;
    }

    /**
     * This method initializes jComboBoxBS
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxBS() {
        if (jComboBoxBS == null) {
            jComboBoxBS = new JComboBox();
        }
        return jComboBoxBS;
    }

    /**
     * This method initializes jComboBoxLF
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxLF() {
        if (jComboBoxLF == null) {
            jComboBoxLF = new JComboBox();
        }
        return jComboBoxLF;
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            // The nested getJContentPane call returns at once because the field was assigned just
            // before, so there is no recursion. Panels are added top to bottom: look-and-feel,
            // size, path, buttons.
            jContentPane
                .setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
            jContentPane.add(getJPanelLF(), null);
            jContentPane.add(getJPanelSize(), null);
            jContentPane.add(getJPanelPath(), null);
            jContentPane.add(getJPanelButtons(), null);
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanelButtons
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelButtons() {
        if (jPanelButtons == null) {
            jPanelButtons = new JPanel();
            // As in getJContentPane, the field is already assigned, so the inner getter call
            // returns the same panel.
            jPanelButtons.setLayout(
                new BoxLayout(getJPanelButtons(), BoxLayout.X_AXIS));
            jPanelButtons.setComponentOrientation(
                ComponentOrientation.UNKNOWN);
            jPanelButtons.add(getJButtonCancel(), null);
            jPanelButtons.add(getJButtonOk(), null);
        }
        return jPanelButtons;
    }

    /**
     * This method initializes jPanelLF
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelLF() {
        if (jPanelLF == null) {
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints1.weightx = 1.0D;
            jPanelLF = new JPanel();
            jPanelLF.setLayout(new GridBagLayout());
            jPanelLF.setBorder(BorderFactory.createTitledBorder(
                null,
                "Look & Feek",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 12),
                new Color(51, 51, 51)));
            // Vertical fill with weightx 1 gives the cell the spare width, but the combo keeps its
            // preferred width.
            jPanelLF.add(getJComboBoxLF(), gridBagConstraints1);
        }
        return jPanelLF;
    }

    /**
     * This method initializes jPanelSize
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelSize() {
        if (jPanelSize == null) {
            // ===== gridBagConstraints
            GridBagConstraints gridBagConstraints =
                new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints.weightx = 1.0D;

            jLabelBS = new JLabel();
            jLabelBS.setText("Taille de la trace affichée");

            jPanelSize = new JPanel();
            jPanelSize.setLayout(new GridBagLayout());
            jPanelSize.setBorder(BorderFactory.createTitledBorder(
                null,
                "Taille buffer liste",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 12),
                new Color(51, 51, 51)));
            // The label uses default constraints, so it is placed in the next free column, to the
            // left of the combo.
            jPanelSize.add(jLabelBS, new GridBagConstraints());
            jPanelSize.add(getJComboBoxBS(), gridBagConstraints);
        }
        return jPanelSize;
    }

    private int getLFClassNameIdx(String aLFClassName) {
        int wMax = pLFInfos.length;
        for (int wI = 0; wI < wMax; wI++) {
            if (pLFInfos[wI].getClassName().equals(aLFClassName)) {
                return wI;
            }
        }
        return -1;
    }

    String getLookAndFeel() {
        // Works like getBufferSize: the combo index maps to pLFInfos, and -1 gives null.
        int wIdx = jComboBoxLF.getSelectedIndex();
        return (wIdx > -1) ? pLFInfos[wIdx].getClassName() : null;
    }

    private int initJComboBoxBSInfos() {

        // Rebuilds pBSInfos on each call and returns its length, which the caller uses to fill the
        // combo.
        int wMax = BS_NAMES.length;
        pBSInfos = new CJComboBoxBSInfo[wMax];
        traceInitInfos(wMax);

        for (int wI = 0; wI < wMax; wI++) {
            String wName = BS_NAMES[wI];
            traceInitInfos(wI, wName);
            pBSInfos[wI] = new CJComboBoxBSInfo(wName, BS_SIZES[wI]);
        }
        return wMax;
    }

    private void initJComboBoxBS() {
        pTracer.trace(this, ".initComboBoxBS");
        // Clearing first means a second call does not append a duplicate list.
        if (jComboBoxBS.getItemCount() > 0) {
            jComboBoxBS.removeAllItems();
        }
        int wMax = initJComboBoxBSInfos();
        for (int wI = 0; wI < wMax; wI++) {
            // Only the display name goes into the combo; the size stays in pBSInfos at the same
            // index.
            jComboBoxBS.addItem(makeObj(pBSInfos[wI].getName()));
        }
    }

    private void initJComboBoxLF() {
        pTracer.trace(this, ".initComboBoxLF");
        if (jComboBoxLF.getItemCount() > 0) {
            jComboBoxLF.removeAllItems();
        }
        int wMax = initJComboBoxLFInfos();
        for (int wI = 0; wI < wMax; wI++) {
            jComboBoxLF.addItem(makeObj(pLFInfos[wI].getName()));
        }
    }

    /**
     * This method initializes this
     *
     */
    private void initialize() {
        // Builds the content pane and all its components; the title set here is only a default.
        this.setSize(522, 290);
        this.setContentPane(getJContentPane());
        this.setTitle("Préférences");
    }

    private int initJComboBoxLFInfos() {

        // ===== Les Look And Feel de la plate forme
        UIManager.LookAndFeelInfo[] wLFI =
            UIManager.getInstalledLookAndFeels();
        // Array length is the sum of installed and auxiliary look-and-feels, for example 4
        // installed plus 1 auxiliary gives 5 slots.
        int wMax = (wLFI != null) ? wLFI.length : 0;
        // ===== Les Look And Feel Auxiliaires
        LookAndFeel[] wLFA = UIManager.getAuxiliaryLookAndFeels();
        // UIManager.getAuxiliaryLookAndFeels returns null when there are none, hence the check.
        wMax += (wLFA != null) ? wLFA.length : 0;

        pLFInfos = new CJComboBoxLFInfo[wMax];
        traceInitInfos(wMax);

        // ===== Les auxiliaires sont rangés après ceux de la plate forme
        int wOffset = 0;
        if (wLFI != null) {
            // Installed entries take slots 0 to n-1 and loadLFINames returns n, so auxiliary
            // entries start at n; with 4 installed, the single auxiliary goes to slot 4.
            wOffset = loadLFINames(wLFI);
        }
        if (wLFA != null) {
            loadLFANames(wLFA, wOffset);
        }
        return wMax;
    }

    boolean isOk() {
        return pOk;
    }

    private int loadLFANames(LookAndFeel[] aLFAs, int aOffset) {
        int wMax = aLFAs.length;
        for (int wI = 0; wI < wMax; wI++) {
            String wName = aLFAs[wI].getName();
            traceInitInfos(aOffset + wI, wName);
            pLFInfos[aOffset + wI] =
                new CJComboBoxLFInfo(wName, aLFAs[wI].getClass().getName());
        }
        return wMax;
    }

    private int loadLFINames(UIManager.LookAndFeelInfo[] aLFIs) {
        int wMax = aLFIs.length;
        for (int wI = 0; wI < wMax; wI++) {
            String wName = aLFIs[wI].getName();
            traceInitInfos(wI, wName);
            pLFInfos[wI] =
                new CJComboBoxLFInfo(wName, aLFIs[wI].getClassName());
        }
        return wMax;
    }

    private Object makeObj(final String aLFName) {
        // The combo shows the name through toString. Each wrapper is a distinct object compared by
        // identity, so two equal names stay separate items and selection is read by index, never
        // by item value.
        return new Object() {

            @Override
            public String toString() {
                return aLFName;
            }
        };
    }

    void setBufferSize(String aBufferSize) {
        // An unknown or null value leaves the current selection unchanged.
        int wIdx = getBSSizeIdx(aBufferSize);
        if (wIdx > -1) {
            jComboBoxBS.setSelectedIndex(wIdx);
        }
    }

    void setStorageFilePath(String aFilePath) {
        getJTextFieldSFP().setText(aFilePath);
    }

    void setLookAndFeel(String aLookAndFeel) {
        // Same rule as setBufferSize: a class name not in the list changes nothing.
        int wIdx = getLFClassNameIdx(aLookAndFeel);
        if (wIdx > -1) {
            jComboBoxLF.setSelectedIndex(wIdx);
        }
    }

    private void traceConstructor() {
        // Borrows a buffer from the tracer and pushes it back after tracing, and traceInitInfos
        // does the same.
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendConstructorName();
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    private void traceInitInfos(int aSize) {
        // Logs the number of entries about to be loaded, with "Size" as the label.
        traceInitInfos("Size", String.valueOf(aSize));
    }

    private void traceInitInfos(int aIdx, String aName) {
        // Logs one entry's index and display name as it is loaded.
        traceInitInfos(String.valueOf(aIdx), aName);
    }

    private void traceInitInfos(String aId, String aInfo) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_ILFNS);
        wTB.appendDescr(aId, new String[] {aInfo});
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * This method initializes jPanelPath
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelPath() {
        if (jPanelPath == null) {
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints2.weightx = 1.0D;
            jLabelSFP = new JLabel();
            jLabelSFP.setText("Chemin");
            jPanelPath = new JPanel();
            jPanelPath.setLayout(new GridBagLayout());
            jPanelPath.setBorder(BorderFactory.createTitledBorder(
                null,
                "Racine de stockage des fichiers",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 12),
                new Color(51, 51, 51)));
            jPanelPath.add(jLabelSFP, new GridBagConstraints());
            // With vertical fill the field does not stretch across, so the 200-pixel preferred
            // width set in getJTextFieldSFP sets its width.
            jPanelPath.add(getJTextFieldSFP(), gridBagConstraints2);
        }
        return jPanelPath;
    }

    /**
     * This method initializes jTextFieldSFP
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldSFP() {
        if (jTextFieldSFP == null) {
            jTextFieldSFP = new JTextField();
            jTextFieldSFP.setPreferredSize(new Dimension(200, 20));
        }
        return jTextFieldSFP;
    }

}
