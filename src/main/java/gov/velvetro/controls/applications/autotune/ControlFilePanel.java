/*
 * Swing panel that shows one control file: header fields in a grid of label and value pairs, a
 * button that opens a matrix dialog, and three tables (trims and aux intensities side by side in a
 * split pane, BPMs below). The constructor fills everything from a ControlFile using static table
 * models. Each update call copies a ReadingData's header values into the same labels. The first
 * update call swaps each table onto a live model; later calls refresh those live models in place
 * and restore the user's row selection. The matrix dialog is built on the first button press and
 * reused after that.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.AuxTableModel;
import gov.velvetro.controls.applications.autotune.tables.BpmTableModel;
import gov.velvetro.controls.applications.autotune.tables.LiveAuxTableModel;
import gov.velvetro.controls.applications.autotune.tables.LiveBpmTableModel;
import gov.velvetro.controls.applications.autotune.tables.LiveTrimTableModel;
import gov.velvetro.controls.applications.autotune.tables.TrimTableModel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class ControlFilePanel extends JPanel {

    static final long serialVersionUID = 7003850844029804536L;

    /**
     * Shared by the constructor and update(). The pattern is read once, at class load, from the
     * system property autotune.dateFormat. SimpleDateFormat rejects a null pattern, so that
     * property must be set before this class is first used, or class initialization fails.
     */
    private static final Format dateFormat = new SimpleDateFormat(
        System.getProperty("autotune.dateFormat"));

    /**
     * These value labels are created once in the constructor; update() only changes their text, so
     * the layout is never rebuilt.
     */
    final JLabel nameValue;
    final JLabel dateValue;
    final JLabel authorValue;
    final JLabel eventValue;
    final JLabel fileIdValue;
    final JLabel parentIdValue;
    final JLabel autogenValue;

    /**
     * Null until the first Matrix press; popupMatrix creates it then and keeps it for every later
     * press.
     */
    private Window matrixDialog;

    private final JSplitPane trimAuxSplitPane;

    private final JTable trimTable;
    private final JScrollPane trimScrollPane;

    private final JTable auxTable;
    private final JScrollPane auxScrollPane;

    private final JTable bpmTable;
    private final JScrollPane bpmScrollPane;

    /**
     * All three stay null until the first update() call. Null marks "still showing the static
     * model from the constructor"; update() also reads the aux model's null state to detect its
     * first call.
     */
    private LiveTrimTableModel liveTrimTableModel = null;
    private LiveAuxTableModel liveAuxTableModel = null;
    private LiveBpmTableModel liveBpmTableModel = null;

    /**
     * Builds the grid top to bottom. Rows 0 to 3 hold the header, with labels in columns 0 and 2
     * and values in columns 1 and 3. The button sits in column 4, the first separator in row 4,
     * the tables in rows 6 and 7, and the closing separator in row 8.
     */
    public ControlFilePanel(final ControlFile controlFile, final String serverName) {

        super(new GridBagLayout());

        matrixDialog = null;

        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0; 
        gbc.gridy = 0;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Label cells get a left inset of 5 and value cells a left inset of 0, so each value sits
        // next to its label. Only row 0 has a top inset; the rows below rely on the bottom inset
        // of the row above for spacing.
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        JComponent die = new JLabel("Name:", JLabel.RIGHT);
        die.setToolTipText("The name of this control file");
        add(die, gbc);

        gbc.gridx = 1; 
        gbc.gridy = 0;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        nameValue = new JLabel(controlFile.getFileName(), JLabel.LEFT);
        nameValue.setToolTipText("The name of this control file");
        add(nameValue, gbc);

        gbc.gridx = 0; 
        gbc.gridy = 1;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        die = new JLabel("Date:", JLabel.RIGHT);
        die.setToolTipText("Date this control file was created");
        add(die, gbc);

        gbc.gridx = 1; 
        gbc.gridy = 1;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        dateValue = new JLabel(dateFormat.format(controlFile.getCreateTime()), JLabel.LEFT);
        dateValue.setToolTipText("Date this control file was created");
        add(dateValue, gbc);

        gbc.gridx = 0; 
        gbc.gridy = 2;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        die = new JLabel("Author:", JLabel.RIGHT);
        die.setToolTipText("Creator of this control file");
        add(die, gbc);

        gbc.gridx = 1; 
        gbc.gridy = 2;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        authorValue = new JLabel(controlFile.getUserName(), JLabel.LEFT);
        authorValue.setToolTipText("Creator of this control file");
        add(authorValue, gbc);

        gbc.gridx = 0; 
        gbc.gridy = 3;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        JComponent evntLabel = new JLabel("Event:", JLabel.RIGHT);
        evntLabel.setToolTipText("Event for BPM readings");
        add(evntLabel, gbc);

        gbc.gridx = 1; 
        gbc.gridy = 3;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        // toString is called directly on the result, so the control file must have a non-null data
        // event here. update() makes the same call on ReadingData.
        eventValue = new JLabel(controlFile.getDataEvent().toString(), JLabel.LEFT);
        eventValue.setToolTipText("Event for BPM readings");
        add(eventValue, gbc);

        gbc.gridx = 2; 
        gbc.gridy = 0;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        die = new JLabel("Id:", JLabel.RIGHT);
        die.setToolTipText("File Id number of this control file");
        add(die, gbc);

        gbc.gridx = 3; 
        gbc.gridy = 0;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        fileIdValue = new JLabel(String.valueOf(controlFile.getFileId()), JLabel.LEFT);
        fileIdValue.setToolTipText("File Id number of this control file");
        add(fileIdValue, gbc);

        gbc.gridx = 2; 
        gbc.gridy = 1;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        die = new JLabel("Parent:", JLabel.RIGHT);
        die.setToolTipText("File Id number of parent control file");
        add(die, gbc);

        gbc.gridx = 3; 
        gbc.gridy = 1;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        parentIdValue = new JLabel(String.valueOf(controlFile.getParentId()), JLabel.LEFT);
        parentIdValue.setToolTipText("File Id number of parent control file");
        add(parentIdValue, gbc);

        gbc.gridx = 2; 
        gbc.gridy = 2;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        die = new JLabel("Auto:", JLabel.RIGHT);
        die.setToolTipText("True if automatically generated");
        add(die, gbc);

        gbc.gridx = 3; 
        gbc.gridy = 2;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        autogenValue = new JLabel(String.valueOf(controlFile.getAutogen()), JLabel.LEFT);
        autogenValue.setToolTipText("True if automatically generated");
        add(autogenValue, gbc);

        final JButton getMatrixButton;
        getMatrixButton = new JButton("Matrix ...");
        // The listener captures the constructor's controlFile and serverName. The dialog is
        // therefore built from this file, not from any ReadingData passed to update() later.
        getMatrixButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                popupMatrix(controlFile, serverName);
            }
        });
        getMatrixButton.setToolTipText("Display the matrix");

        // The button spans columns 4 to 5 and rows 2 to 3 and is anchored to the south-east. With
        // fill NONE it keeps its natural size instead of stretching to the cell.
        gbc.gridx = 4; 
        gbc.gridy = 2;
        gbc.gridwidth  = 2;
        gbc.gridheight = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        add(getMatrixButton, gbc);

        // The separator spans all six columns. Row 5 holds no component; GridBagLayout gives empty
        // rows no height, so the tables follow the separator directly.
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth  = 6;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor  = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        add(new JSeparator(), gbc);

        trimTable = new AbstractTable(new TrimTableModel(controlFile));
        trimScrollPane = new JScrollPane(
            trimTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        trimScrollPane.setBorder(BorderFactory.createTitledBorder("Trims"));

        auxTable = new AbstractTable(new AuxTableModel(controlFile));
        auxScrollPane = new JScrollPane(
            auxTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        auxScrollPane.setBorder(BorderFactory.createTitledBorder("Aux Intensities"));

        // The trim and aux scroll panes share one horizontal row; the user can drag the divider
        // between them.
        trimAuxSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, trimScrollPane, auxScrollPane);

        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth  = 6;
        gbc.gridheight = 1;
        // Both table rows (6 and 7) have weighty 1.0, so they split extra vertical space equally.
        // Their weightx of 1.0 lets them take all extra width, while the header cells, at weight
        // 0, keep their preferred sizes.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        add(trimAuxSplitPane, gbc);

        bpmTable = new AbstractTable(new BpmTableModel(controlFile));
        bpmScrollPane = new JScrollPane(
            bpmTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        bpmScrollPane.setBorder(BorderFactory.createTitledBorder("BPMs and Intensities"));

        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth  = 6;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        add(bpmScrollPane, gbc);

        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth  = 6;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // The closing separator has weight 0 and is anchored south, so it stays a thin line under
        // the BPM table.
        gbc.anchor  = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        add(new JSeparator(), gbc);
    }

    /**
     * The dialog's owner is chosen from this panel's top-level ancestor: a JDialog or JFrame is
     * passed through its typed constructor, and anything else as a plain Container. Before the
     * panel is placed in a window, getTopLevelAncestor returns null, and that null is what gets
     * passed.
     */
    private void popupMatrix(final ControlFile controlFile, final String serverName) {

        // Only the first press builds the dialog. Later presses just show it again, so it keeps
        // the owner and control file chosen that first time.
        if (matrixDialog == null) {
            Container container = this.getTopLevelAncestor();
            if (container instanceof JDialog) {
                matrixDialog = new MatrixDialog((JDialog)container, controlFile, serverName);
            } else if (container instanceof JFrame) {
                matrixDialog = new MatrixDialog((JFrame)container, controlFile, serverName);
            } else {
                matrixDialog = new MatrixDialog(container, controlFile, serverName);
            }
        }

        matrixDialog.setVisible(true);
    }

    /**
     * Refreshes the header labels from readingData, then each table. On the first call each table
     * switches from its static model to a new live model; on later calls the existing live models
     * are updated. The live flag matters only on the first call, when the BPM model is created.
     */
    public void update(final ReadingData readingData, final boolean live) {

        nameValue.setText(readingData.getFileName());
        dateValue.setText(dateFormat.format(readingData.getCreateTime()));
        authorValue.setText(readingData.getUserName());
        eventValue.setText(readingData.getDataEvent().toString());
        fileIdValue.setText(String.valueOf(readingData.getFileId()));
        parentIdValue.setText(String.valueOf(readingData.getParentId()));
        autogenValue.setText(String.valueOf(readingData.getAutogen()));

        // liveAuxTableModel is still null only on the first call, because updateAux runs after
        // this check. invokeLater delays the divider reset until after this event finishes, by
        // which time the tables hold their live models and their new preferred sizes.
        if (liveAuxTableModel == null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    trimAuxSplitPane.resetToPreferredSizes();
                }
            });
        }

        // This check-then-update order matters: moving updateAux above the null check would stop
        // the divider reset from ever running.
        updateBpm(readingData, live);
        updateTrim(readingData);
        updateAux(readingData);
    }

    /**
     * First call: create the live aux model and install it on the table. Later calls: update that
     * same model instance and restore the selection around the change.
     */
    private void updateAux(final ReadingData readingData) {

        if (liveAuxTableModel == null) {
            liveAuxTableModel = new LiveAuxTableModel(readingData);
            auxTable.setModel(liveAuxTableModel);
        } else {
            // The selected rows and the anchor and lead indexes are saved before the model changes
            // and reapplied afterwards by row index. For example, if rows 1 and 3 are selected
            // with anchor 1 and lead 3, both rows are selected again afterwards, and shift-click
            // still extends from row 1. The selection follows row numbers, not row contents.
            final int[] selectedRows = auxTable.getSelectedRows();
            final ListSelectionModel tableSelectionModel = auxTable.getSelectionModel();
            final int anchorSelectionIndex = tableSelectionModel.getAnchorSelectionIndex();
            final int leadSelectionIndex = tableSelectionModel.getLeadSelectionIndex();
            liveAuxTableModel.update(readingData);
            // addSelectionInterval adds to whatever selection is still in place, so a row that
            // stayed selected is not dropped. Each saved row is re-added as a one-row interval.
            for (int row : selectedRows) {
                tableSelectionModel.addSelectionInterval(row, row);
            }
            tableSelectionModel.setAnchorSelectionIndex(anchorSelectionIndex);
            tableSelectionModel.setLeadSelectionIndex(leadSelectionIndex);
        }
    }

    /**
     * Same pattern as updateAux for the trim table: create and install the live model once, then
     * update it in place and restore the saved selection.
     */
    private void updateTrim(final ReadingData readingData) {

        if (liveTrimTableModel == null) {
            liveTrimTableModel = new LiveTrimTableModel(readingData);
            trimTable.setModel(liveTrimTableModel);
        } else {
            final int[] selectedRows = trimTable.getSelectedRows();
            final ListSelectionModel tableSelectionModel = trimTable.getSelectionModel();
            final int anchorSelectionIndex = tableSelectionModel.getAnchorSelectionIndex();
            final int leadSelectionIndex = tableSelectionModel.getLeadSelectionIndex();
            liveTrimTableModel.update(readingData);
            for (int row : selectedRows) {
                tableSelectionModel.addSelectionInterval(row, row);
            }
            tableSelectionModel.setAnchorSelectionIndex(anchorSelectionIndex);
            tableSelectionModel.setLeadSelectionIndex(leadSelectionIndex);
        }
    }

    /**
     * Same pattern for the BPM table. The live flag is passed only when the model is created;
     * later updates pass only readingData, so a changed flag has no effect after the first call.
     */
    private void updateBpm(final ReadingData readingData, final boolean live) {

        if (liveBpmTableModel == null) {
            liveBpmTableModel = new LiveBpmTableModel(readingData, live);
            bpmTable.setModel(liveBpmTableModel);
        } else {
            final int[] selectedRows = bpmTable.getSelectedRows();
            final ListSelectionModel tableSelectionModel = bpmTable.getSelectionModel();
            final int anchorSelectionIndex = tableSelectionModel.getAnchorSelectionIndex();
            final int leadSelectionIndex = tableSelectionModel.getLeadSelectionIndex();
            liveBpmTableModel.update(readingData);
            for (int row : selectedRows) {
                tableSelectionModel.addSelectionInterval(row, row);
            }
            tableSelectionModel.setAnchorSelectionIndex(anchorSelectionIndex);
            tableSelectionModel.setLeadSelectionIndex(leadSelectionIndex);
        }
    }
}
