/*
 * Builds the program's secondary dialogs on one JDialog subclass: adding, editing and copying a
 * log's include and exclude text filters and minimum duration, backing up the downtime database,
 * logging a user in, and setting up a downtime plot. The constructor fixes size, icon and
 * placement; a caller then invokes one create method, which lays out a fresh panel and wires its
 * button listeners but does not itself show the dialog. The forms read and write shared state
 * through static fields of BoosterDT, chiefly the log list on controlsFrame, and the edit and copy
 * forms load stored filter rows through DTDBAccess. Inner renderer and editor classes draw colour
 * and Boolean cells and pick trace colours through a modal chooser.
 */
package gov.velvetro.controls.applications.BoosterDT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings({"MagicConstant", "ForLoopReplaceableByForEach"})
public class DTDialog extends JDialog {

    // One renderer instance serves the colour column of both plot tables, so the borders it caches
    // are shared between them too.
    private TableCellRenderer cellColorRenderer = new CellColorRenderer();

    // Database access used to load a log's stored filter rows for the edit and copy forms, and to
    // remove a backup entry before a new backup runs.
    private DTDBAccess dbAccess = new DTDBAccess();

    // Default colour for each trace row in the plot form; row i of the ten-row trace table gets
    // entry i, so the trace table must never have more rows than this array has entries.
    public static Color traceColors[] = {Color.RED, Color.ORANGE, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.PINK, Color.GRAY, Color.BLACK};

    // Sizes the dialog to 500 by 302, loads the icon from a resource beside this class, disposes
    // on close and stays non-modal so the main frame remains usable; placement is computed
    // relative to the controls frame at this size, which is why createUserDialog re-centres after
    // changing it.
    public DTDialog() {
        setSize(500, 302);
        setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(BoosterDT.controlsFrame);
        setModal(false);
    }

    // Builds the new-log form: a name field in the toolbar, two 25-row filter tables side by side,
    // and a slider for minimum duration. Add passes the trimmed name, the duration in hours and
    // both tables themselves to the list's addListItem, then disposes, so any cell edit in
    // progress must already be committed.
    public void createNewLogDialog() {
        setTitle("Booster DownTime:  New Log Item");

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 15));
        add(panel);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new GridLayout(1, 2, 10, 0));
        northPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Text Deliminators"));

        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        southPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Minimum Duration"));

        final JTextField titleTextField = new JTextField();

        DefaultTableModel tableModel = new DefaultTableModel();
        // Column 0 holds a Boolean flag per row, drawn as a check box; columns 1 to 4 hold four
        // free-text fields per row for the include side.
        tableModel.setColumnIdentifiers(new Object[]{"C", "+", "+", "+", "+"});
        tableModel.setRowCount(25);
        final JTable includeFieldTable = new JTable(tableModel);
        // Commits a cell that is still being edited when focus leaves the table, so pressing Add
        // reads the last value typed instead of losing it.
        includeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        TableColumn tableColumn = includeFieldTable.getColumnModel().getColumn(0);
        tableColumn.setMaxWidth(30);
        tableColumn.setCellRenderer(new CellCheckBoxRenderer());
        tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));

        final JScrollPane includeFieldTableScrollPane = new JScrollPane(includeFieldTable);
        // The include side never shows its own vertical scroll bar; its view follows the exclude
        // table through the viewport listener below.
        includeFieldTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        northPanel.add(includeFieldTableScrollPane, BorderLayout.WEST);

        tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(new Object[]{"C", "-", "-", "-", "-"});
        tableModel.setRowCount(25);
        final JTable excludeFieldTable = new JTable(tableModel);
        excludeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        tableColumn = excludeFieldTable.getColumnModel().getColumn(0);
        tableColumn.setMaxWidth(30);
        tableColumn.setCellRenderer(new CellCheckBoxRenderer());
        tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));

        final JScrollPane excludeFieldTableScrollPane = new JScrollPane(excludeFieldTable);
        // Whenever the exclude viewport moves, the include viewport is set to the same position,
        // so row numbers stay lined up across both tables while the one visible scroll bar is
        // used.
        excludeFieldTableScrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                includeFieldTableScrollPane.getViewport().setViewPosition(excludeFieldTableScrollPane.getViewport().getViewPosition());
            }
        });

        // Every row of both tables starts with its column 0 flag set to true; both models have 25
        // rows, so one loop bound serves both.
        for (int i = 0; i < excludeFieldTable.getRowCount(); i++) {
            includeFieldTable.setValueAt(new Boolean(true), i, 0);
            excludeFieldTable.setValueAt(new Boolean(true), i, 0);
        }

        northPanel.add(excludeFieldTableScrollPane, BorderLayout.EAST);
        panel.add(northPanel, BorderLayout.CENTER);

        final JLabel durationLabel = new JLabel("0.0 hrs");
        durationLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        // The slider counts tenths of an hour from 0 to 240, that is 0.0 to 24.0 hours; the label
        // and the value passed on both divide by 10.0, so a position of 35 shows and is saved as
        // 3.5 hrs.
        final JSlider durationSlider = new JSlider(JSlider.HORIZONTAL, 0, 240, 0);
        durationSlider.setValue(0);
        durationSlider.setMajorTickSpacing(1);
        durationSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                durationLabel.setText(durationSlider.getValue() / 10.0 + " hrs");
            }
        });
        southPanel.add(durationSlider);
        southPanel.add(durationLabel);
        panel.add(southPanel, BorderLayout.SOUTH);

        JButton addButton = new JButton("Add");
        addButton.setFocusable(true);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no logs in the list the duplicate loop below would not run at all, so this
                // branch checks only for a blank name before adding.
                if (BoosterDT.controlsFrame.list.getModel().getSize() == 0) {
                    if (titleTextField.getText().trim().length() < 1) {
                        JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
                                "Please provide a name for the log.", "Linac DownTime:  Error",
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        BoosterDT.controlsFrame.list.addListItem(titleTextField.getText().trim(), (durationSlider.getValue() / 10.0), includeFieldTable, excludeFieldTable);
                        dispose();
                    }
                    return;
                }
                // The loop stops at the first duplicate or at a blank name, and adds the item only
                // when it reaches the last index; for list [A, B] and name B, index 0 passes,
                // index 1 matches and the error is shown without adding anything.
                for (int i = 0; i < BoosterDT.controlsFrame.list.getModel().getSize(); i++) {
                    // The typed name is compared with each existing name as plain text.
                    if (BoosterDT.controlsFrame.list.getModel().getElementAt(i).toString().equals(titleTextField.getText().trim())) {
                        JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
                                "Log name already exists, please choose a different log name.", "Linac DownTime:  Error",
                                JOptionPane.ERROR_MESSAGE);
                        break;
                    } else if (titleTextField.getText().trim().length() < 1) {
                        JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
                                "Please provide a name for the log.", "Linac DownTime:  Error",
                                JOptionPane.ERROR_MESSAGE);
                        break;
                    } else if ((!BoosterDT.controlsFrame.list.getModel().getElementAt(i).toString().equals(titleTextField.getText().trim())) &&
                            i == BoosterDT.controlsFrame.list.getModel().getSize() - 1) {
                        BoosterDT.controlsFrame.list.addListItem(titleTextField.getText().trim(), (durationSlider.getValue() / 10.0), includeFieldTable, excludeFieldTable);
                        dispose();
                        break;
                    }
                }
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // The toolbar holds the buttons, a 10-pixel gap and then the name field, which takes the
        // remaining width; its preferred width comes from the dialog width set in the constructor.
        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(getWidth(), 25));
        toolBar.add(addButton);
        toolBar.add(cancelButton);
        toolBar.addSeparator(new Dimension(10, 0));
        panel.add(toolBar, BorderLayout.NORTH);
        toolBar.add(titleTextField);
    }

    // Builds the edit form with the same layout as the new-log form, prefilled with logName, and
    // then fills both tables and the slider from the stored rows of the list's selected item.
    // Submit passes the old name, the trimmed new name, the duration and both tables to the list's
    // editListItem and disposes.
    public void createEditLogDialog(final String logName) {
        setTitle("Booster DownTime:  Edit Log Item");

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 15));
        add(panel);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new GridLayout(1, 2, 10, 0));
        northPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Text Deliminators"));

        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        southPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Minimum Duration"));

        final JTextField titleTextField = new JTextField();
        titleTextField.setText(logName);

        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(new Object[]{"C", "+", "+", "+", "+"});
        tableModel.setRowCount(25);
        final JTable includeFieldTable = new JTable(tableModel);
        includeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        TableColumn tableColumn = includeFieldTable.getColumnModel().getColumn(0);
        tableColumn.setMaxWidth(30);
        tableColumn.setCellRenderer(new CellCheckBoxRenderer());
        tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));

        final JScrollPane includeFieldTableScrollPane = new JScrollPane(includeFieldTable);
        includeFieldTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        northPanel.add(includeFieldTableScrollPane, BorderLayout.WEST);

        tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(new Object[]{"C", "-", "-", "-", "-"});
        tableModel.setRowCount(25);
        final JTable excludeFieldTable = new JTable(tableModel);
        excludeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        tableColumn = excludeFieldTable.getColumnModel().getColumn(0);
        tableColumn.setMaxWidth(30);
        tableColumn.setCellRenderer(new CellCheckBoxRenderer());
        tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));

        final JScrollPane excludeFieldTableScrollPane = new JScrollPane(excludeFieldTable);
        excludeFieldTableScrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                includeFieldTableScrollPane.getViewport().setViewPosition(excludeFieldTableScrollPane.getViewport().getViewPosition());
            }
        });

        northPanel.add(excludeFieldTableScrollPane, BorderLayout.EAST);
        panel.add(northPanel, BorderLayout.CENTER);

        // The slider starts at 0.0 hrs here and is moved to the stored duration when the rows are
        // loaded at the end of this method.
        final JLabel durationLabel = new JLabel("0.0 hrs");
        durationLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        final JSlider durationSlider = new JSlider(JSlider.HORIZONTAL, 0, 240, 0);
        durationSlider.setValue(0);
        durationSlider.setMajorTickSpacing(1);
        durationSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                durationLabel.setText(durationSlider.getValue() / 10.0 + " hrs");
            }
        });
        southPanel.add(durationSlider);
        southPanel.add(durationLabel);
        panel.add(southPanel, BorderLayout.SOUTH);

        JButton submitButton = new JButton("Submit");
        submitButton.setFocusable(true);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A blank trimmed name is rejected before any lookup in the list.
                if (titleTextField.getText().trim().length() >= 1) {
                    // Matching the selected entry's own name is allowed, so keeping the name
                    // unchanged is not a duplicate. The edit is applied on the last index, either
                    // when that entry differs from the new name or when it is the selected entry
                    // itself. Example: list [A, B, C] with B selected and left as B; index 1
                    // matches but is the selection, index 2 holds C and is last, so the edit goes
                    // through.
                    for (int i = 0; i < BoosterDT.controlsFrame.list.getModel().getSize(); i++) {
                        if (BoosterDT.controlsFrame.list.getModel().getElementAt(i).toString().equals(titleTextField.getText().trim())
                                && i != BoosterDT.controlsFrame.list.getSelectedIndex()) {
                            JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
                                    "Log name already exists, please choose a different log name.", "Linac DownTime:  Error",
                                    JOptionPane.ERROR_MESSAGE);
                            break;
                        } else if ((i == BoosterDT.controlsFrame.list.getModel().getSize() - 1 &&
                                (!BoosterDT.controlsFrame.list.getModel().getElementAt(i).toString().equals(titleTextField.getText().trim()))) ||
                                (i == BoosterDT.controlsFrame.list.getSelectedIndex() &&
                                        i == BoosterDT.controlsFrame.list.getModel().getSize() - 1)) {
                            BoosterDT.controlsFrame.list.editListItem(logName, titleTextField.getText().trim(),
                                    (durationSlider.getValue() / 10.0), includeFieldTable, excludeFieldTable);
                            dispose();
                            break;
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
                            "Please provide a name for the log.", "Linac DownTime:  Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(getWidth(), 25));
        toolBar.add(submitButton);
        toolBar.add(cancelButton);
        toolBar.addSeparator(new Dimension(10, 0));
        panel.add(toolBar, BorderLayout.NORTH);
        toolBar.add(titleTextField);

        // The rows are fetched by the list's selectedItem rather than by logName. Each result row
        // fills the table row of the same index from 0 upward, and the tables hold 25 rows. Every
        // text value has each occurrence of the text null removed before it goes into its cell.
        ResultSet logItemRS = dbAccess.getLogItem(BoosterDT.controlsFrame.list.selectedItem.toString());
        try {
            for (int i = 0; logItemRS.next(); i++) {
                includeFieldTable.getModel().setValueAt(logItemRS.getBoolean("includeCase"), i, 0);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField0").toString().replace("null", ""), i, 1);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField1").toString().replace("null", ""), i, 2);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField2").toString().replace("null", ""), i, 3);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField3").toString().replace("null", ""), i, 4);
                excludeFieldTable.getModel().setValueAt(logItemRS.getBoolean("excludeCase"), i, 0);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField0").toString().replace("null", ""), i, 1);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField1").toString().replace("null", ""), i, 2);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField2").toString().replace("null", ""), i, 3);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField3").toString().replace("null", ""), i, 4);
                // The stored duration in hours is scaled back to slider tenths and truncated by
                // the cast, so 2.57 becomes 25; each row overwrites the slider, so the last row's
                // value is the one that remains.
                durationSlider.setValue((int) (logItemRS.getDouble("durationTime") * 10));
            }
        } catch (Exception e) {
            // A failure while reading rows is printed and passed to BoosterDT.reportError; rows
            // filled before the failure stay in the tables and the form remains usable.
            e.printStackTrace();
            BoosterDT.reportError(e, null, false);
        }
    }

    // Builds the backup form: two labels show the last backup time and the result of validating
    // the backup database, both read once when the form is built. Backup asks for confirmation and
    // then runs a full backup up to the current time.
    public void createBackupDBDialog() {
        setTitle("Booster DownTime:  Backup DownTime DB");

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 15));
        add(panel);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout(0, 0));
        centerPanel.add(new JLabel("    Last backup entry:    " + BoosterDT.controlsFrame.dbBackup.getLastBackupTime()), BorderLayout.NORTH);
        centerPanel.add(new JLabel(BoosterDT.controlsFrame.dbBackup.validateBackupDB()), BorderLayout.CENTER);

        JButton submitButton = new JButton("Backup");
        submitButton.setFocusable(true);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only Yes proceeds; No, Cancel or closing the prompt leaves this dialog open with
                // nothing changed.
                if (JOptionPane.showConfirmDialog(BoosterDT.controlsFrame, "Warning: This may take several minutes. Proceed?", "Linac DownTime:  Prompt",
                        JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
                    BoosterDT.controlsFrame.list.clearSelection();
                    // The list selection is cleared first. The end of the backup range is the
                    // current time formatted with acnetDateFormat; the backup entry stored under a
                    // fixed timestamp is removed, then backupDT runs from a fixed start, and only
                    // after it returns is the dialog closed.
                    String currentDate = BoosterDT.acnetDateFormat.format(new Date());
                    dbAccess.removeBackupItem("1977-01-01 00:00:00.0");
                    BoosterDT.controlsFrame.dbBackup.backupDT("01-JAN-1977-00:00", currentDate);
                    dispose();
                }
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(getWidth(), 25));
        toolBar.add(submitButton);
        toolBar.add(cancelButton);
        toolBar.addSeparator(new Dimension(10, 0));
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);
    }

    // Builds an activity-log form whose toolbar holds only a Cancel button.
    public void createEditActivityDialog() {
        setTitle("Booster DownTime:  Edit Activity Log");

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 15));
        add(panel);

        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(getWidth(), 25));
        toolBar.add(cancelButton);
        toolBar.addSeparator(new Dimension(10, 0));
        panel.add(toolBar, BorderLayout.NORTH);
    }

    // Builds the login form. Resizing happens before re-centring because setLocationRelativeTo
    // places the dialog using its current size, and the constructor's centring used 500 by 302.
    public void createUserDialog() {
        setSize(225, 185);
        setResizable(false);
        setLocationRelativeTo(BoosterDT.controlsFrame);
        setTitle("Booster DownTime:  User Log In");

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 15));
        add(panel);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridLayout(3, 1));

        final JLabel messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment(JLabel.CENTER);
        messageLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        centerPanel.add(messageLabel);

        JPanel userNamePanel = new JPanel();
        userNamePanel.setBorder(new TitledBorder(new LineBorder(null, 0), "User Name"));
        userNamePanel.setLayout(new BorderLayout(0, 0));
        centerPanel.add(userNamePanel);
        final JTextField userNameTextField = new JTextField();
        userNamePanel.add(userNameTextField);

        JPanel passWordPanel = new JPanel();
        passWordPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Password"));
        passWordPanel.setLayout(new BorderLayout(0, 0));
        centerPanel.add(passWordPanel);
        final JPasswordField passWordTextField = new JPasswordField();
        passWordPanel.add(passWordTextField);

        JButton loginButton = new JButton("Log In");
        loginButton.setFocusable(true);
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // validateUser returns the name that becomes BoosterDT.userName, and a result of
                // Guest counts as a failed login. matches with a plain word needs the whole string
                // to equal Guest exactly, so any other returned name closes the dialog.
                BoosterDT.userName = BoosterDT.controlsFrame.validateUser(userNameTextField.getText().trim(), passWordTextField.getText().trim(), false);

                if (!BoosterDT.userName.matches("Guest")) { //user name and password correct, exit manager
                    dispose();

                } else { // User name or password is incorrect, clear fields
                    // On failure the message is shown and both fields are cleared so the user
                    // types them again; the dialog stays open for another attempt.
                    messageLabel.setText("User name or password incorrect.");
                    userNameTextField.setText("");
                    passWordTextField.setText("");
                }
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(getWidth(), 25));
        toolBar.add(loginButton);
        toolBar.add(cancelButton);
        toolBar.addSeparator(new Dimension(10, 0));
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.SOUTH);
    }

    // Builds the plot setup form: a one-row table for plot-wide options, a ten-row table pairing a
    // colour with a log name for each trace, and a title field. Choosing a log in the trace table
    // at once selects the matching logs in the main list and refreshes its table; Plot hands both
    // tables and the title to a new DTPlotFrame.
    public void createNewPlotDialog() {
        setTitle("Booster DownTime:  New Plot Item");

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 15));
        add(panel);

        JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new BorderLayout(0, 0));
        panel.add(rootPanel, BorderLayout.CENTER);

        JPanel plotPanel = new JPanel();
        plotPanel.setLayout(new BorderLayout(5, 25));
        plotPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Setup Plot"));

        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(new Object[]{"Color", "Labels", "Renderer", "X Unit", "Y Unit"});
        // The single options row starts as white, labels on, Bars, Day on the x axis and Count on
        // the y axis; the Plot button reads column 3 of this row to choose the calendar step.
        tableModel.insertRow(0, new Object[]{Color.WHITE, Boolean.TRUE, "Bars", "Day", "Count"});

        final JTable setupTable = new JTable(tableModel);
        setupTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        JScrollPane scrollPane = new JScrollPane(setupTable);
        scrollPane.setPreferredSize(new Dimension(400, 33));
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        plotPanel.add(scrollPane, BorderLayout.NORTH);
        rootPanel.add(plotPanel, BorderLayout.NORTH);

        // These three combo boxes become the editors of columns 2, 3 and 4, so those cells can
        // only be set to the listed words; the Plot button compares column 3 with Year, Month and
        // Day exactly.
        final JComboBox rendererComboBox = new JComboBox();
        rendererComboBox.setBackground(Color.WHITE);
        rendererComboBox.addItem("Bars");
        rendererComboBox.addItem("Lines");
        rendererComboBox.addItem("Points");

        final JComboBox xUnitComboBox = new JComboBox();
        xUnitComboBox.setBackground(Color.WHITE);
        xUnitComboBox.addItem("Year");
        xUnitComboBox.addItem("Month");
        xUnitComboBox.addItem("Day");
        xUnitComboBox.setSelectedIndex(0);
        final JComboBox yUnitComboBox = new JComboBox();
        yUnitComboBox.setBackground(Color.WHITE);
        yUnitComboBox.addItem("Count");
        yUnitComboBox.addItem("Duration");

        // Column 0 shows the colour as a filled cell and edits it through the colour chooser;
        // column 1 shows and edits the labels flag as a centred check box.
        TableColumn tableColumn = setupTable.getColumnModel().getColumn(0);
        tableColumn.setCellRenderer(cellColorRenderer);
        tableColumn.setCellEditor(new ColorEditor());
        tableColumn.setMaxWidth(75);

        tableColumn = setupTable.getColumnModel().getColumn(1);
        tableColumn.setCellRenderer(new CellCheckBoxRenderer());
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(JCheckBox.CENTER);
        tableColumn.setCellEditor(new DefaultCellEditor(checkBox));
        tableColumn.setMaxWidth(75);

        setupTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(rendererComboBox));
        setupTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(xUnitComboBox));
        setupTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(yUnitComboBox));

        JPanel tracePanel = new JPanel();
        tracePanel.setLayout(new BorderLayout(5, 15));
        tracePanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Setup Traces"));

        tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(new Object[]{"Color", "Log"});
        tableModel.setRowCount(10);
        // Reacts only to edits of the Log column while the dialog is shown. Values written into
        // the model while the form is built, before it is visible, and the colour writes to column
        // 0 therefore trigger nothing.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (isVisible() && e.getColumn() == 1) {
                    Vector<Integer> si = new Vector<Integer>();
                    // Blank or empty cells are skipped; every other cell's text is looked up in
                    // the main list and each matching index is collected, so two rows naming the
                    // same log add that index twice.
                    for (int i = 0; i < ((DefaultTableModel) e.getSource()).getRowCount(); i++) {
                        if (((DefaultTableModel) e.getSource()).getValueAt(i, 1) == null ||
                                ((DefaultTableModel) e.getSource()).getValueAt(i, 1).toString().length() <= 0)
                            continue;

                        for (int j = 0; j < BoosterDT.controlsFrame.list.getModel().getSize(); j++) {
                            // Each list entry is compared with the cell text as plain text, and every
                            // matching index is selected.
                            if (((DefaultTableModel) e.getSource()).getValueAt(i, 1).toString().equals(BoosterDT.controlsFrame.list.getModel().getElementAt(j).toString())) {
                                System.out.println(BoosterDT.controlsFrame.list.getModel().getElementAt(j).toString());
                                si.add(j);
                            }
                        }
                    }

                    // The collected indices replace the main list's selection, and the selected
                    // values, in index order, are what the main table is refreshed with.
                    int[] selectedIndices = new int[si.size()];
                    for (int i = 0; i < si.size(); i++)
                        selectedIndices[i] = si.get(i);

                    BoosterDT.controlsFrame.list.setSelectedIndices(selectedIndices);
                    Object[] logs = BoosterDT.controlsFrame.list.getSelectedValues();
                    Date startDate = new Date();

                    // The main table is refreshed with the current time as start date and range
                    // strings built from the toolbar's date and time fields, joined by three
                    // spaces the same way the Plot button joins them before parsing.
                    BoosterDT.controlsFrame.table.updateTable(startDate, logs,
                            BoosterDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() + "   " + BoosterDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim(),
                            BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim() + "   " + BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim());

                    // The list's selectionChanged flag is reset after the refresh that this
                    // programmatic selection caused.
                    BoosterDT.controlsFrame.list.selectionChanged = false;
                }
            }
        });

        // Only one trace row can be selected at a time.
        final JTable setupTraceTable = new JTable(tableModel);
        setupTraceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setupTraceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        scrollPane = new JScrollPane(setupTraceTable);
        scrollPane.setPreferredSize(new Dimension(400, 150));
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        tracePanel.add(scrollPane, BorderLayout.CENTER);
        rootPanel.add(tracePanel, BorderLayout.CENTER);

        // The Log editor offers a blank first entry, which the listener above skips, followed by
        // the text of every list entry as it stands when the form is built.
        JComboBox logComboBox = new JComboBox();
        logComboBox.setBackground(Color.WHITE);
        logComboBox.addItem("");
        for (int i = 0; i < BoosterDT.controlsFrame.list.getModel().getSize(); i++)
            logComboBox.addItem(BoosterDT.controlsFrame.list.getModel().getElementAt(i).toString());

        // The currently selected logs fill the Log column from row 0 in list order, up to the
        // table's row count.
        if (BoosterDT.controlsFrame.list.getSelectedValues() != null) {
            for (int i = 0; i < BoosterDT.controlsFrame.list.getSelectedValues().length && i < tableModel.getRowCount(); i++)
                tableModel.setValueAt(BoosterDT.controlsFrame.list.getSelectedValues()[i].toString(), i, 1);
        }

        tableColumn = setupTraceTable.getColumnModel().getColumn(0);
        tableColumn.setCellRenderer(cellColorRenderer);
        tableColumn.setCellEditor(new ColorEditor());
        tableColumn.setMaxWidth(75);
        setupTraceTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(logComboBox));

        // Each trace row receives the colour at the same index of traceColors; the row count of 10
        // matches the array length of 10, and a larger row count would index past the array.
        for (int i = 0; i < tableModel.getRowCount(); i++)
            tableModel.setValueAt(traceColors[i], i, 0);

        final JTextField titleTextField = new JTextField();
        JButton submitButton = new JButton("Plot");
        submitButton.setFocusable(true);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The calendar field is chosen by an exact match on the x unit; it keeps its
                // initial value only when none of the three words matches.
                int field = 0;
                if (setupTable.getValueAt(0, 3).toString().matches("Year"))
                    field = Calendar.YEAR;

                else if (setupTable.getValueAt(0, 3).toString().matches("Month"))
                    field = Calendar.MONTH;

                else if (setupTable.getValueAt(0, 3).toString().matches("Day"))
                    field = Calendar.DATE;

                // dataPoints counts the start point once and then one more for every step from
                // start up to and including the end. Example with Day, from day 1 to day 3 at the
                // same time of day: the first increment gives 1, the loop runs for days 1, 2 and
                // 3, giving 4.
                int dataPoints = 0;
                try {
                    Date startDate = BoosterDT.normalDateOutFormat.parse(BoosterDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() + "   " +
                            BoosterDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim());
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(startDate);

                    Date endDate = BoosterDT.normalDateOutFormat.parse(BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim() + "   " +
                            BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim());
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(endDate);

                    Calendar currentCal = Calendar.getInstance();
                    currentCal.setTime(startCal.getTime());
                    dataPoints++;

                    // compareTo on the two calendars compares their instants, so the loop ends as
                    // soon as the current instant passes the end.
                    while (currentCal.compareTo(endCal) <= 0) {
                        dataPoints++;
                        currentCal.add(field, 1);
                    }

                } catch (ParseException e1) {
                    // If either field fails to parse, the error is reported and dataPoints stays
                    // 0, because the first increment comes only after both dates are parsed; the
                    // plot then opens without the warning.
                    e1.printStackTrace();
                    BoosterDT.reportError(e1, null, false);
                }

                // At 500 or more points a confirmation is required; only Yes builds the plot, and
                // any other answer leaves this dialog open with its settings.
                if (dataPoints >= 500) {
                    if (JOptionPane.showConfirmDialog(BoosterDT.controlsFrame,
                            "Warning: The selected plot setup may take a few minutes to calculate, continue?", "Linac DownTime:   Warning",
                            JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
                        // The plot frame is placed relative to this dialog before dispose, then
                        // shown; it receives the setup tables themselves together with the trimmed
                        // title.
                        DTPlotFrame newPlot = new DTPlotFrame(titleTextField.getText().trim(), setupTable, setupTraceTable);
                        newPlot.setLocationRelativeTo(DTDialog.this);
                        dispose();
                        newPlot.setVisible(true);
                    }
                } else {
                    DTPlotFrame newPlot = new DTPlotFrame(titleTextField.getText().trim(), setupTable, setupTraceTable);
                    newPlot.setLocationRelativeTo(DTDialog.this);
                    dispose();
                    newPlot.setVisible(true);
                }
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(getWidth(), 25));
        toolBar.add(submitButton);
        toolBar.add(cancelButton);
        toolBar.addSeparator(new Dimension(10, 0));
        toolBar.add(titleTextField);
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(rootPanel, BorderLayout.CENTER);
    }

    // Builds a copy form with the new-log layout, filled from the stored rows of the list's
    // selected item, and adds the result as a new log under the name typed in the toolbar.
    public void createCopyLogDialog() {
        setTitle("Booster DownTime:  New Log Item");

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 15));
        add(panel);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new GridLayout(1, 2, 10, 0));
        northPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Text Deliminators"));

        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        southPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Minimum Duration"));

        final JTextField titleTextField = new JTextField();


        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(new Object[]{"C", "+", "+", "+", "+"});
        tableModel.setRowCount(25);

        final JTable includeFieldTable = new JTable(tableModel);
        includeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        TableColumn tableColumn = includeFieldTable.getColumnModel().getColumn(0);
        tableColumn.setMaxWidth(30);
        tableColumn.setCellRenderer(new CellCheckBoxRenderer());
        tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));

        final JScrollPane includeFieldTableScrollPane = new JScrollPane(includeFieldTable);
        includeFieldTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        northPanel.add(includeFieldTableScrollPane, BorderLayout.WEST);

        tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(new Object[]{"C", "-", "-", "-", "-"});
        tableModel.setRowCount(25);
        final JTable excludeFieldTable = new JTable(tableModel);
        excludeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        tableColumn = excludeFieldTable.getColumnModel().getColumn(0);
        tableColumn.setMaxWidth(30);
        tableColumn.setCellRenderer(new CellCheckBoxRenderer());
        tableColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));

        final JScrollPane excludeFieldTableScrollPane = new JScrollPane(excludeFieldTable);
        excludeFieldTableScrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                includeFieldTableScrollPane.getViewport().setViewPosition(excludeFieldTableScrollPane.getViewport().getViewPosition());
            }
        });

        northPanel.add(excludeFieldTableScrollPane, BorderLayout.EAST);
        panel.add(northPanel, BorderLayout.CENTER);

        final JLabel durationLabel = new JLabel("0.0 hrs");
        durationLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        final JSlider durationSlider = new JSlider(JSlider.HORIZONTAL, 0, 240, 0);
        durationSlider.setValue(0);
        durationSlider.setMajorTickSpacing(1);
        durationSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                durationLabel.setText(durationSlider.getValue() / 10.0 + " hrs");
            }
        });
        southPanel.add(durationSlider);
        southPanel.add(durationLabel);
        panel.add(southPanel, BorderLayout.SOUTH);

        JButton submitButton = new JButton("Submit");
        submitButton.setFocusable(true);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // As in the new-log form, the loop ends at the first duplicate or blank name; for
                // list [A, B] and name C, index 0 passes and index 1, the last, adds C and closes
                // the dialog.
                for (int i = 0; i < BoosterDT.controlsFrame.list.getModel().getSize(); i++) {
                    // The typed name is compared with each existing name as plain text; the item is
                    // added only on the last iteration with no earlier match.
                    if (BoosterDT.controlsFrame.list.getModel().getElementAt(i).toString().equals(titleTextField.getText().trim())) {
                        JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
                                "Log name already exists, please choose a different log name.", "Linac DownTime:  Error",
                                JOptionPane.ERROR_MESSAGE);
                        break;
                    } else if (titleTextField.getText().trim().length() < 1) {
                        JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
                                "Please provide a name for the log.", "Linac DownTime:  Error",
                                JOptionPane.ERROR_MESSAGE);
                        break;
                    } else if ((!BoosterDT.controlsFrame.list.getModel().getElementAt(i).toString().equals(titleTextField.getText().trim())) &&
                            i == BoosterDT.controlsFrame.list.getModel().getSize() - 1) {
                        BoosterDT.controlsFrame.list.addListItem(titleTextField.getText().trim(), durationSlider.getValue() / 10.0, includeFieldTable, excludeFieldTable);
                        dispose();
                        break;
                    }
                }
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(getWidth(), 25));
        toolBar.add(submitButton);
        toolBar.add(cancelButton);
        toolBar.addSeparator(new Dimension(10, 0));
        panel.add(toolBar, BorderLayout.NORTH);
        toolBar.add(titleTextField);

        // Loads exactly as the edit form does: rows of the selected item fill both tables from row
        // 0, text has each occurrence of null removed, and the slider ends at the last row's
        // duration scaled to tenths.
        ResultSet logItemRS = dbAccess.getLogItem(BoosterDT.controlsFrame.list.selectedItem.toString());
        try {
            for (int i = 0; logItemRS.next(); i++) {
                includeFieldTable.getModel().setValueAt(logItemRS.getBoolean("includeCase"), i, 0);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField0").toString().replace("null", ""), i, 1);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField1").toString().replace("null", ""), i, 2);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField2").toString().replace("null", ""), i, 3);
                includeFieldTable.getModel().setValueAt(logItemRS.getString("includeField3").toString().replace("null", ""), i, 4);
                excludeFieldTable.getModel().setValueAt(logItemRS.getBoolean("excludeCase"), i, 0);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField0").toString().replace("null", ""), i, 1);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField1").toString().replace("null", ""), i, 2);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField2").toString().replace("null", ""), i, 3);
                excludeFieldTable.getModel().setValueAt(logItemRS.getString("excludeField3").toString().replace("null", ""), i, 4);
                durationSlider.setValue((int) (logItemRS.getDouble("durationTime") * 10));
            }
        } catch (Exception e) {
            e.printStackTrace();
            BoosterDT.reportError(e, null, false);
        }
    }

    // Draws a colour cell as a filled opaque label framed by a matte border in the table's
    // selection or background colour and a thin line in a darker shade of the cell colour. The
    // type check reads the model value at the row and column passed in.
    public class CellColorRenderer extends JLabel implements TableCellRenderer {
        Border unselectedBorder = null;
        Border selectedBorder = null;
        boolean isBordered = true;

        public Component getTableCellRendererComponent(JTable table, Object color,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            if (table.getModel().getValueAt(row, column) instanceof Color) {
                setBackground((Color) color);
                setOpaque(true);
                if (isSelected) {
                    // The border for each state is built once, from the colour of the first cell
                    // drawn in that state, and reused for every later cell this shared renderer
                    // draws.
                    if (selectedBorder == null)
                        selectedBorder = BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground()),
                                BorderFactory.createLineBorder(((Color) color).darker()));
                    setBorder(selectedBorder);
                } else {
                    if (unselectedBorder == null)
                        unselectedBorder = BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground()),
                                BorderFactory.createLineBorder(((Color) color).darker()));
                    setBorder(unselectedBorder);
                }
                return this;

            } else if (table.getModel().getValueAt(row, column) instanceof JComboBox) {
                // A combo box value is drawn as a plain white cell with no border.
                setBackground(Color.WHITE);
                setBorder(null);
                return this;

            } else return null;
        }
    }

    // Draws Boolean cells as a check box ticked to match the value, on the table's selection or
    // normal background.
    class CellCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {

            if (table.getValueAt(row, column) instanceof Boolean) {
                setOpaque(true);
                setBackground(null);
                setAlignmentX(0.5f);
                // The cast yields 0, the value of SwingConstants.CENTER, so the box is centred
                // horizontally.
                setHorizontalAlignment((int) 0.5);

                if ((Boolean) table.getValueAt(row, column)) setSelected(true);
                else setSelected(false);

                if (isSelected) setBackground(table.getSelectionBackground());
                else setBackground(table.getBackground());

                return this;

            } else return null;
        }
    }

    // Edits a colour cell by returning a button; clicking it opens a modal chooser dialog holding
    // only the first chooser panel and an empty preview. Any change of the chosen colour stores it
    // and hides the chooser, so the first pick ends the edit, and fireEditingStopped then hands
    // currentColor to the table.
    @SuppressWarnings("deprecation")
    private class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        Color currentColor;
        JButton button = new JButton();
        JColorChooser colorChooser;
        JDialog colorChooserDialog;
        private int currentRow;
        protected static final String EDIT = "edit";

        /**
         * The chooser dialog and its listener are built once per editor and reused for every edit
         * in that column.
         */
        public ColorEditor() {
            button.addActionListener(this);
            button.setBorderPainted(false);
            colorChooserDialog = new JDialog();
            colorChooserDialog.setModal(true);
            colorChooserDialog.setSize(420, 130);
            colorChooserDialog.setTitle("Booster DownTime:  Choose Color");
            colorChooserDialog.setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
            colorChooser = new JColorChooser(Color.WHITE);
            AbstractColorChooserPanel[] panels = {colorChooser.getChooserPanels()[0]};
            colorChooser.setChooserPanels(panels);
            colorChooser.setPreviewPanel(new JPanel());
            // Runs on every change of the selection model: it makes the outer DTDialog modal
            // again, records the picked colour and hides the chooser, which returns control to
            // actionPerformed.
            colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setModal(true);
                    currentColor = colorChooser.getColor();
                    colorChooserDialog.setVisible(false);
                }
            });
            colorChooserDialog.add(colorChooser);
        }

        public void actionPerformed(ActionEvent e) {
            // The outer dialog is made non-modal while the chooser is open. The chooser's colour
            // is set before it is shown, since the listener hides the chooser on any change and
            // setting it while visible would close it at once. setVisible blocks until the
            // listener hides it, and only then is editing stopped.
            if (e.getSource() == button) {
                setModal(false);
                button.setBackground(currentColor);
                colorChooser.setColor(currentColor);
                colorChooserDialog.setLocationRelativeTo(DTDialog.this);
                colorChooserDialog.setVisible(true);
                fireEditingStopped(); //Make the renderer reappear.
            }
        }

        /**
         * Returns the colour last picked, or the cell's starting colour when the chooser is closed
         * without a change.
         */
        public Object getCellEditorValue() {
            return currentColor;
        }

        /**
         * Keeps the cell's colour as the starting value; the value must be a Color or null, since
         * the cast fails on anything else.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            currentColor = (Color) value;
            currentRow = row;
            return button;
        }
    }

    // Wraps a combo box created here with a white background; the edited value is the text of its
    // selected item.
    private class ComboBoxEditor extends AbstractCellEditor implements TableCellEditor {
        private JComboBox logChooserComboBox = new JComboBox();

        public ComboBoxEditor(JTable table) {
            logChooserComboBox.setBackground(Color.WHITE);
        }

        public Object getCellEditorValue() {
            return logChooserComboBox.getSelectedItem().toString();
        }

        public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int row, int column) {
            return logChooserComboBox;
        }
    }
}
