/*
 * Shows one log file as a read-only panel. A grid of labels holds its header fields, and three
 * tables (trims, aux intensities, BPMs) are each backed by a model built over that file. The
 * constructor lays everything out and then calls update, which fills the labels. update can be
 * called again later to show another file; it keeps each table's selected rows and closes any
 * matrix dialog built for the old file. The logFile field is shared state: the matrix button, the
 * two set buttons and saveFile all read the current file when they run. saveFile writes that
 * file's header, tables and both matrices to CSV.
 */
package gov.velvetro.controls.applications.autotune;

import com.Ostermiller.util.CSVPrint;
import com.Ostermiller.util.ExcelCSVPrinter;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.LogAuxTableModel;
import gov.velvetro.controls.applications.autotune.tables.LogBpmTableModel;
import gov.velvetro.controls.applications.autotune.tables.LogTrimTableModel;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class LogFilePanel extends JPanel {
	static final long serialVersionUID = 4326960364687037197L;

	private static final Logger logger = Logger.getLogger(LogFilePanel.class.getName());

	/**
	 * Built once, when the class loads, from a system property. SimpleDateFormat throws
	 * NullPointerException for a null pattern, so if the property is not set the class cannot
	 * initialise. All panels share this one formatter.
	 */
	private static final Format dateFormat = new SimpleDateFormat(System.getProperty("autotune.dateFormat"));

	/**
	 * Replaced by every update call. The matrix button, doSet and saveToCSV read it when they run,
	 * not when the panel was built.
	 */
	private LogFile logFile = null;
	/**
	 * Created lazily by popupMatrix and reused across clicks. update disposes it and clears it to
	 * null, because it was built for the previous log file.
	 */
	private Window matrixDialog = null;
	private final JLabel fileNameLabel = new JLabel();
	private final JLabel dateLabel = new JLabel();
	private final JLabel userNameLabel = new JLabel();
	private final JLabel logFileLabel = new JLabel();
	private final JLabel fileIdLabel = new JLabel();
	private final JLabel statusLabel = new JLabel();
	private final JLabel parentIdLabel = new JLabel();
	private final JLabel autogenLabel = new JLabel();

	private final JTable trimTable;
	private final JTable auxTable;
	private final JTable bpmTable;

	/**
	 * Read from the servlet once, at construction. It sets the "Set Trim Reading" button once, and
	 * update applies it to afterButton for each file.
	 */
	private final boolean isAdmin;
	/**
	 * Kept as a field, unlike the other button, because update must recompute its enabled state
	 * for every new log file.
	 */
	private final AbstractButton afterButton;

	/**
	 * Header layout: caption/value pairs sit in columns 0-1 and 2-3 on rows 0-3, and the matrix
	 * button is in columns 4-5. The full-width rows use widely spaced gridy values (4, 10, 50, 51,
	 * 52, 100); GridBagLayout gives rows with no components zero height, so the gaps only fix the
	 * order. logFile must be non-null, since update dereferences it.
	 */
	public LogFilePanel(final Servlet servlet, LogFile logFile, final String serverName) {
		super( new GridBagLayout() );
		this.logFile = logFile;
		this.isAdmin = servlet.isAdmin();

		// A single constraints object is reused for every add. GridBagLayout stores a copy at each
		// add, so every field is reset before the next component to keep earlier values from
		// leaking through.
		GridBagConstraints preferences = new GridBagConstraints();

		preferences.gridx = 0;
		preferences.gridy = 0;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(5, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		// Captions are right-aligned in the even columns. The value label beside each caption has
		// a left inset of 0, so it sits right against its caption.
		this.add(new JLabel("Name:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 1;
		preferences.gridy = 0;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(5, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(fileNameLabel, preferences);

		preferences.gridx = 0;
		preferences.gridy = 1;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JLabel("Date:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 1;
		preferences.gridy = 1;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(dateLabel, preferences);

		preferences.gridx = 0;
		preferences.gridy = 2;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JLabel("Author:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 1;
		preferences.gridy = 2;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(userNameLabel, preferences);

		preferences.gridx = 0;
		preferences.gridy = 3;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JLabel("Event:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 1;
		preferences.gridy = 3;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(logFileLabel, preferences);

		// Second caption/value column pair, starting at column 2, with the same insets pattern as
		// columns 0-1.
		preferences.gridx = 2;
		preferences.gridy = 0;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(5, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JLabel("Status:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 3;
		preferences.gridy = 0;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(5, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(statusLabel, preferences);

		preferences.gridx = 2;
		preferences.gridy = 1;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JLabel("Id:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 3;
		preferences.gridy = 1;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(fileIdLabel, preferences);

		preferences.gridx = 2;
		preferences.gridy = 2;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JLabel("Parent:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 3;
		preferences.gridy = 2;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(parentIdLabel, preferences);

		preferences.gridx = 2;
		preferences.gridy = 3;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JLabel("Auto:", SwingConstants.RIGHT), preferences);

		preferences.gridx = 3;
		preferences.gridy = 3;
		preferences.gridwidth = 1;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(autogenLabel, preferences);

		AbstractButton matrixButton = new JButton("Matrix ...");
		matrixButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Reads the panel's current logFile field when clicked, not the constructor
				// argument, so after update the matrix opens for the newly shown file.
				popupMatrix(LogFilePanel.this.logFile, serverName);
			}
		});
		// Spans columns 4-5 on the last header row. SOUTHEAST anchoring with fill NONE keeps the
		// button at its preferred size in the bottom-right corner of the header.
		preferences.gridx = 4;
		preferences.gridy = 3;
		preferences.gridwidth = 2;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.SOUTHEAST;
		preferences.fill = GridBagConstraints.NONE;
		preferences.insets = new Insets(5, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(matrixButton, preferences);

		preferences.gridx = 0;
		preferences.gridy = 4;
		preferences.gridwidth = 6;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTH;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 0, 0);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JSeparator(), preferences);

		Container buttonPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );

		preferences.gridx = 0;
		// Row 10 places the button strip below the row-4 separator and above the row-50 separator.
		preferences.gridy = 10;
		preferences.gridwidth = 6;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTH;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 0, 0);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(buttonPanel, preferences);

		AbstractButton beforeButton = new JButton("Set Trim Reading");
		beforeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				doSet(servlet, true);
			}
		});
		// Enabled by admin rights alone and never changed afterwards. The other button's state
		// also depends on the log file's trim settings.
		beforeButton.setEnabled(isAdmin);
		buttonPanel.add(beforeButton);

		afterButton = new JButton("Set Trim Setting");
		afterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				doSet(servlet, false);
			}
		});
		buttonPanel.add(afterButton);

		preferences.gridx = 0;
		preferences.gridy = 50;
		preferences.gridwidth = 6;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.NORTH;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 0, 0);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JSeparator(), preferences);

		// Each table model starts from the constructor's log file. Later files reach the models
		// through model.update in the updateX methods, which cast back to these exact model
		// classes.
		trimTable = new AbstractTable( new LogTrimTableModel(logFile) );

		JScrollPane trimPane = new JScrollPane(
				trimTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		trimPane.setBorder( BorderFactory.createTitledBorder("Trims") );

		auxTable = new AbstractTable( new LogAuxTableModel(logFile) );

		JScrollPane auxPane = new JScrollPane(
				auxTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		auxPane.setBorder( BorderFactory.createTitledBorder("Aux Intensities") );

		// Trims on the left and aux intensities on the right, sharing one grid row.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, trimPane, auxPane);

		preferences.gridx = 0;
		preferences.gridy = 51;
		preferences.gridwidth = 6;
		preferences.gridheight = 1;
		preferences.weightx = 1.0;
		// The split pane and the BPM pane both have weighty 1.0. The extra vertical space is
		// therefore split between the two rows, and the header rows (weight 0) stay at their
		// preferred height.
		preferences.weighty = 1.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.BOTH;
		preferences.insets = new Insets(5, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(splitPane, preferences);

		bpmTable = new AbstractTable( new LogBpmTableModel(logFile) );

		JScrollPane bpmPane = new JScrollPane(
				bpmTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		bpmPane.setBorder( BorderFactory.createTitledBorder("BPMs and Intensities") );

		preferences.gridx = 0;
		preferences.gridy = 52;
		preferences.gridwidth = 6;
		preferences.gridheight = 1;
		preferences.weightx = 1.0;
		preferences.weighty = 1.0;
		preferences.anchor = GridBagConstraints.NORTHWEST;
		preferences.fill = GridBagConstraints.BOTH;
		preferences.insets = new Insets(0, 5, 5, 5);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(bpmPane, preferences);

		preferences.gridx = 0;
		preferences.gridy = 100;
		preferences.gridwidth = 6;
		preferences.gridheight = 1;
		preferences.weightx = 0.0;
		preferences.weighty = 0.0;
		preferences.anchor = GridBagConstraints.SOUTH;
		preferences.fill = GridBagConstraints.HORIZONTAL;
		preferences.insets = new Insets(0, 0, 5, 0);
		preferences.ipadx = 0;
		preferences.ipady = 0;
		this.add(new JSeparator(), preferences);

		// Must come after all three tables and afterButton are assigned, because update writes to
		// each of them.
		update(logFile);

	} // end constructor

	/**
	 * If the panel is not yet inside a window, owner may be null; it then falls to the third
	 * constructor. An existing dialog is shown again as it is, even though a different logFile
	 * argument is passed.
	 */
	private void popupMatrix(LogFile logFile, String serverName) {
		// The owner's concrete type picks which MatrixDialog constructor is used, so the dialog is
		// parented to a JDialog or a JFrame when there is one.
		if ( matrixDialog == null ) {
			Container owner = this.getTopLevelAncestor();
			if ( owner instanceof JDialog  ) {
				matrixDialog = new MatrixDialog((JDialog)owner, logFile, serverName);
			} else if ( owner instanceof JFrame ) {
				matrixDialog = new MatrixDialog((JFrame)owner, logFile, serverName);
			} else {
				matrixDialog = new MatrixDialog(owner, logFile, serverName);
			}
		}
		
		matrixDialog.setVisible(true);
	}

	/**
	 * Disposes the old matrix dialog first, so the next click on the matrix button builds one for
	 * the new file. The tables are refreshed in BPM, trim, aux order.
	 */
	public void update(LogFile logFile) {
		this.logFile = logFile;
		if ( matrixDialog != null ) {
			matrixDialog.dispose();
			matrixDialog = null;
		}
		fileNameLabel.setText( logFile.getFileName() );
		dateLabel.setText( dateFormat.format(logFile.getCreateTime()) );
		userNameLabel.setText( logFile.getUserName() );
		logFileLabel.setText( logFile.getDataEvent().toString() );
		fileIdLabel.setText( String.valueOf(logFile.getFileId()) );
		statusLabel.setText( logFile.getStatus().toString() );
		parentIdLabel.setText( String.valueOf(logFile.getParentId()) );
		autogenLabel.setText( String.valueOf(logFile.getAutogen()) );
		updateBpm(logFile);
		updateTrim(logFile);
		updateAux(logFile);
		// Admins start enabled, and any trim setting that is not a usable Double disables the
		// button. Example: settings [1.2, NaN] → disabled. Settings [1.2, "n/a"] → disabled. An
		// empty settings list → stays enabled. Non-admins are always disabled.
		afterButton.setEnabled(isAdmin);
		if ( isAdmin ) {
			for ( Object setting : logFile.getTrimSettings() )
				if ( !(setting instanceof Double) || ((Double)setting).isNaN() )
					afterButton.setEnabled(false);
		}
	}

	/**
	 * Saves the selected row indices, anchor and lead before the model update, which can change
	 * the selection, then adds each saved index back. Selection is restored by row position, not
	 * by content. Example: rows 2 and 5 selected → rows 2 and 5 selected in the new data, whatever
	 * those rows now hold.
	 */
	private void updateAux(LogFile logFile ) {
		int[] selected = auxTable.getSelectedRows();
		ListSelectionModel selModel = auxTable.getSelectionModel();
		int anchor = selModel.getAnchorSelectionIndex();
		int lead = selModel.getLeadSelectionIndex();
		LogAuxTableModel model = (LogAuxTableModel) auxTable.getModel();
		model.update(logFile);
		// addSelectionInterval adds to whatever selection the update left, so rows still selected
		// simply stay selected.
		for ( int index : selected )
			selModel.addSelectionInterval(index, index);
		// Restored after the loop, because each addSelectionInterval call moves the anchor and
		// lead to the row just added.
		selModel.setAnchorSelectionIndex(anchor);
		selModel.setLeadSelectionIndex(lead);
	}

	/**
	 * Same selection-preserving refresh as updateAux, applied to the trim table and its model.
	 */
	private void updateTrim(LogFile logFile ) {
		int[] selected = trimTable.getSelectedRows();
		ListSelectionModel selModel = trimTable.getSelectionModel();
		int anchor = selModel.getAnchorSelectionIndex();
		int lead = selModel.getLeadSelectionIndex();
		LogTrimTableModel model = (LogTrimTableModel) trimTable.getModel();
		model.update(logFile);
		for ( int index : selected )
			selModel.addSelectionInterval(index, index);
		selModel.setAnchorSelectionIndex(anchor);
		selModel.setLeadSelectionIndex(lead);
	}

	/**
	 * Same selection-preserving refresh as updateAux, applied to the BPM table and its model.
	 */
	private void updateBpm(LogFile logFile ) {
		int[] selected = bpmTable.getSelectedRows();
		ListSelectionModel selModel = bpmTable.getSelectionModel();
		int anchor = selModel.getAnchorSelectionIndex();
		int lead = selModel.getLeadSelectionIndex();
		LogBpmTableModel model = (LogBpmTableModel) bpmTable.getModel();
		model.update(logFile);
		for ( int index : selected )
			selModel.addSelectionInterval(index, index);
		selModel.setAnchorSelectionIndex(anchor);
		selModel.setLeadSelectionIndex(lead);
	}

	/**
	 * asReading true comes from "Set Trim Reading" and calls setBefore; false comes from "Set Trim
	 * Setting" and calls setAfter. Both pass the current file's creation time.
	 */
	private void doSet(Servlet servlet, boolean asReading) {
		try {
			if ( asReading )
				servlet.setBefore( logFile.getCreateTime() );
			else
				servlet.setAfter( logFile.getCreateTime() );
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error setting trims", e);
			Autotune.displayException( e, "Error setting trims" );
		}
	}

	/**
	 * Only the CSV constant is accepted, compared by reference. Any other type throws
	 * IllegalArgumentException before a file is opened.
	 */
	public void saveFile(File file, FileType type) throws IOException {
		if ( type == FileType.Constants.CSV )
			saveToCSV(file);
		else
			throw new IllegalArgumentException( "Unknown file type: " + type );
	}

	private void saveToCSV(File file) throws IOException {
		// If the FileWriter cannot be opened, the IOException reaches the caller and nothing has
		// been written.
		final CSVPrint out = new ExcelCSVPrinter( new FileWriter(file) );
		try {
			// Header block of label/value rows. The date uses the create time's toString, not
			// dateFormat, so it differs from the panel's label. Status uses String.valueOf, so a
			// null status is written as "null".
			out.write("Beam"); out.writeln( logFile.getBeamName() );
			out.write("File Name"); out.writeln( logFile.getFileName() );
			out.write("File ID"); out.writeln( String.valueOf(logFile.getFileId()) );
			out.write("Status"); out.writeln( String.valueOf(logFile.getStatus()) );
			out.write("Date"); out.writeln( logFile.getCreateTime().toString() );
			out.write("Author"); out.writeln( logFile.getUserName() );
			out.write("Event"); out.writeln( logFile.getDataEvent().toString() );
			out.write("Auto"); out.writeln( String.valueOf(logFile.getAutogen()) );
			// A writeln with no arguments ends the row with nothing in it, leaving a blank line
			// between sections.
			out.writeln();
			out.write("Trim");
			out.write("Reading");
			out.write("Setting");
			out.write("Limit");
			out.writeln("Orientation");
			// trims
			int trims = logFile.getTrimCt();
			// One row per trim, in the same five columns as the header above.
			for ( int t=0; t<trims; ++t ) {
				out.write( logFile.getTrimNames(t).toString() );
				out.write( logFile.getTrimReadings(t).toString() );
				out.write( logFile.getTrimSettings(t).toString() );
				out.write( String.valueOf(logFile.getTrimLimits(t)) );
				out.writeln( logFile.getTrimOrientations(t).toString() );
			}
			// aux intensities
			if ( logFile.getAuxCt() > 0 ) {
				out.writeln();
				out.write("Aux");
				out.write("Reading");
				out.write("Lower");
				out.writeln("Upper");
				int auxCt = logFile.getAuxCt();
				for ( int a=0; a<auxCt; ++a ) {
					out.write( logFile.getAuxNames(a).toString() );
					out.write( logFile.getAuxReadings(a).toString() );
					// The Lower and Upper columns hold out-of-range flags, not the limits.
					// Example: reading 0.5, lower 1.0, upper 3.0 → "true","false". A non-Double
					// reading writes "false","false", and so does NaN, because both comparisons
					// are false.
					boolean belowLower = false;
					boolean aboveUpper = false;
					if ( logFile.getAuxReadings(a) instanceof Double ) {
						Double reading = (Double) logFile.getAuxReadings(a);
						belowLower = reading < logFile.getAuxLowerLimits(a);
						aboveUpper = reading > logFile.getAuxUpperLimits(a);
					}
					out.write( String.valueOf(belowLower) );
					out.writeln( String.valueOf(aboveUpper) );
				}
			}
			// bpms
			out.writeln();
			// Eleven columns in total, with "Reading" appearing twice. The first is the BPM
			// reading and the second is the intensity reading. Each BPM row is paired with the
			// intensity entry at the same index b.
			out.write("BPM");
			out.write("Reading");
			out.write("Nominal");
			out.write("Tolerance");
			out.write("Inner Tol");
			out.write("Limit");
			out.write("Conv. Coeff.");
			out.write("Orientation");
			out.write("Intensity");
			out.write("Reading");
			out.writeln("Min Inten.");
			int bpms = logFile.getBpmCt();
			for ( int b=0; b<bpms; ++b ) {
				out.write( logFile.getBpmNames(b).toString() );
				out.write( logFile.getBpmReadings(b).toString() );
				out.write( String.valueOf(logFile.getBpmNominals(b)) );
				out.write( String.valueOf(logFile.getBpmTolerances(b)) );
				out.write( String.valueOf(logFile.getBpmInnerTols(b)) );
				out.write( String.valueOf(logFile.getBpmLimits(b)) );
				out.write( String.valueOf(logFile.getBpmConvergences(b)) );
				out.write( logFile.getBpmOrientations(b).toString() );
				out.write( logFile.getIntensityNames(b).toString() );
				out.write( logFile.getIntensityReadings(b).toString() );
				out.writeln( String.valueOf(logFile.getIntensityLimits(b)) );
			}
			//Response matrix
			out.writeln();
			// Grid block: the corner cell holds the units, the header row lists the trim names,
			// and each following row is one BPM with getMatrix(b,t) for each trim. Example: 2 BPMs
			// and 3 trims → 3 rows of 4 cells.
			out.write("mm/A");
			int nt1 = logFile.getTrimCt();
			for ( int t=0; t<nt1; ++t )
				out.write( logFile.getTrimNames(t).toString() );
			out.writeln();
			int nb1 = logFile.getBpmCt();
			for ( int b=0; b<nb1; ++b ) {
				out.write( logFile.getBpmNames(b).toString() );
				int nt2 = logFile.getTrimCt();
				for ( int t=0; t<nt2;++t )
					out.write( String.valueOf(logFile.getMatrix(b,t)) );
				out.writeln();
			}
			// response inverse
			out.writeln();
			// Same shape as the forward matrix, again indexed by (BPM, trim).
			out.write("A/mm");
			int nt3 = logFile.getTrimCt();
			for ( int t=0; t<nt3; ++t )
				out.write( logFile.getTrimNames(t).toString() );
			out.writeln();
			int nb3 = logFile.getBpmCt();
			for ( int b=0; b<nb3; ++b ) {
				out.write( logFile.getBpmNames(b).toString() );
				int nt4 = logFile.getTrimCt();
				for ( int t=0; t<nt4;++t )
					out.write( String.valueOf(logFile.getInverseMatrix(b,t)) );
				out.writeln();
			}
		} finally {
			// In finally, so the file is closed even if a getter throws partway through. In that
			// case a partly written file is left on disk.
			out.close();
		}
	}

}
