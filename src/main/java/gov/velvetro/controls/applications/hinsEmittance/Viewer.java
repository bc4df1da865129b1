/*
 * Shows a window that lists emittance scans from the database, lets the user pick a scan and a
 * slice, and plots them. Pressing Plot File reads the scan ID back out of the selected list text,
 * loads that scan's files in file_id order, and fills the static slit, wire and plot arrays one
 * file at a time. It then hands those arrays to HinsEmittance.plot, creating the chart on the
 * first plot and updating its data set afterwards. Every query runs on ADBS from the implemented
 * DbServer.Constants. A failed query is reported to the message window or HinsEmittance and leaves
 * a default result.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class Viewer extends JSimpleControlsFrame implements DbServer.Constants {
	private static final long serialVersionUID = 1L;
	private JPanel topPanel = new JPanel();
	/**
	 * Static, so every Viewer shares one list. Its entry text is built in updateDirectory and
	 * parsed back by the Plot File handler, so the two must agree on the format.
	 */
	private static JComboBox fileChooser;
	private static JLabel displaySlice;
	private static int sliceLength = 0;
	private static int slices = 0;
	private Box buttonBox;
	private JButton plotFile;
	private ApplicationMessageWindow messageWindow;
	/**
	 * Holds one slit position per file of the plotted scan, in the same order as plotData rows.
	 */
	private static double[] slitPositions;
	/**
	 * Holds one row of wire pot readings per file, but only row 0 is passed to the plot.
	 */
	private static double[][] wirePositions;
	private static double[][] plotData;
	private static JComboBox sliceChooser;

	public Viewer() {
		super.setDefaultCloseOperation(HIDE_ON_CLOSE);

		// -- SLICE SELECTOR
		displaySlice = new JLabel("plot slice:  ", JLabel.LEFT);
		sliceChooser = new JComboBox();
		// Must run after sliceChooser is created on the line above, since it adds items to it; (0,
		// 20) gives the items "0" to "19".
		setSliceChooser(0, 20);
		sliceChooser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the index, not the item text; because the items start at 0, the index
				// equals the slice number.
				HinsEmittance.setSelectedSlice(sliceChooser.getSelectedIndex());
			}
		});
		// --------------TOP PANEL ---------------------------------
		topPanel = new JPanel();
		Box retrieve = Box.createVerticalBox();
		Box sliceBox = Box.createHorizontalBox();

		// -----------------BUTTON BOX-----------------------------
		buttonBox = Box.createHorizontalBox();
		plotFile = new JButton("Plot File");
		plotFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String title = new String(fileChooser.getSelectedItem()
						.toString());
				int scanID = 0;

				// The title starts with the 7-character prefix "Scan#  " written in
				// updateDirectory, so the digits begin at index 7. The window grows until it holds
				// a space. For "Scan#  42   ..." the window "42 " at i=3 has a space, giving 42.
				// The window may grow to the end of the title, so IDs of any length are read.
				for (int i = 0; i < title.length() - 6; i++) {
					if (title.substring(7, 7 + i).contains(" ")) {
						// The title "no files" holds 's' at index 7 and never gives a window with
						// a space, so scanID stays 0 for that entry.
						scanID = new Integer(title.substring(7, 7 + i - 1));
						// Setting i to the title length ends the loop after the first match.
						i = title.length();
					}
				}
				// The type later picks the query column as type + 1: 0 reads the h_ column and 1
				// the v_ column.
				int type = getScanType(scanID);
				int[] fileIDs = getFileIDs(scanID);
				// Index 2 of the header array is the steps column, the third name in that query's
				// select list.
				int steps = (int) getHeaderData(fileIDs[0])[2];

				slitPositions = new double[fileIDs.length];
				// Each row is replaced below by the array getPlotData returns, so row lengths
				// follow that query's row count rather than steps.
				plotData = new double[fileIDs.length][steps];
				for (int i = 0; i < fileIDs.length; i++) {
					slitPositions[i] = getSlitPosition(type, fileIDs[i]);
					plotData[i] = getPlotData(fileIDs[i],
							sliceChooser.getSelectedIndex(), type);
				}
				// Runs the same ordered query again, so files[i] lines up with fileIDs[i].
				int[] files = getFileIDs(scanID);
				wirePositions = new double[files.length][steps];

				for (int i = 0; i < files.length; i++) {
					wirePositions[i] = getWirePositions(files[i]);
				}

				sliceLength = getSliceLength(scanID);
				slices = getSlices(scanID);

				// The first plot builds the chart and its data set; later plots only replace the
				// data. The title in both cases shows the same slice number, since item text and
				// index match.
				if (HinsEmittance.plot.getChart() == null) {
					HinsEmittance.plot.createChart(slitPositions.length,
							wirePositions[0].length, new String(
									fileChooser.getSelectedItem().toString()
											+ " slice = "
											+ sliceChooser.getSelectedItem()));
					HinsEmittance.plot.createDataSet(slitPositions,
							wirePositions[0], plotData, fileChooser
									.getSelectedItem().toString());
				} else {
					HinsEmittance.plot.updateDataSet(slitPositions,
							wirePositions[0], plotData, new String(fileChooser
									.getSelectedItem().toString()
									+ " slice = "
									+ sliceChooser.getSelectedIndex()));
				}
			}
		});

		buttonBox.add(plotFile);

		// -------------------------------------------------------
		// --------------------SELECT CHART BOX-------------------
		retrieve.setBorder(new TitledBorder("Select file and slice to plot"));
		fileChooser = new JComboBox();
		fileChooser.setBackground(Color.white);
		fileChooser.setMaximumSize(new Dimension(750, 20));
		sliceChooser.setMaximumSize(new Dimension(100, 20));

		fileChooser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
			}
		});
		retrieve.add(fileChooser);
		retrieve.add(Box.createVerticalStrut(30));
		sliceBox.add(displaySlice);
		sliceBox.add(sliceChooser);
		retrieve.add(sliceBox);
		retrieve.add(Box.createVerticalStrut(30));
		retrieve.add(buttonBox);

		// --------------MESSSAGE WINDOW------------------------------------
		JPanel messagePanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(5, 80);
		messageWindow.setBackground(Color.black);

		messagePanel
				.setBorder(BorderFactory.createTitledBorder(BorderFactory
						.createLineBorder(Color.blue), "Messages",
						TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow, BorderLayout.CENTER);

		// Fill with the set of scan files
		updateDirectory();
		// ---------------------------------------------------------
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(retrieve, BorderLayout.CENTER);
		getContentPane().add(messagePanel, BorderLayout.SOUTH);
	}

	/**
	 * Returns column type + 1 of the first row, h_slit_pos for type 0 and v_slit_pos for type 1,
	 * or 0.0 after reporting an error.
	 */
	private double getSlitPosition(int type, int file) {
		double result = 0.0;
		try {
			CachedResultSet Data = ADBS
					.executeQuery("SELECT h_slit_pos, v_slit_pos FROM apvdb.emuser.hins_ws_header where file_id = "
							+ file);
			result = (Double) Data.get(0, type + 1);
		} catch (Exception e) {
			HinsEmittance.displayMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Reads the scan's type from the first row; after any exception it reports the message and
	 * returns 3.
	 */
	private int getScanType(int scanID) {
		int results;
		try {
			CachedResultSet type = ADBS
					.executeQuery("SELECT type FROM apvdb.emuser.hins_emScan_header where scan_id ="
							+ scanID);
			results = (Integer) type.get(0, 1);

		} catch (Exception e) {
			HinsEmittance.displayMessage(e.getMessage());

			results = 3;
		}
		return results;
	}

	/**
	 * Returns the scan's file IDs in ascending order, or null after an exception.
	 */
	private int[] getFileIDs(int scanID) {
		int[] results;

		try {
			CachedResultSet files = ADBS
					.executeQuery("SELECT file_id FROM apvdb.emuser.hins_ws_header where scan_id = "
							+ scanID + " ORDER BY file_id");
			results = new int[files.getRowCount()];
			for (int i = 0; i < results.length; i++) {
				results[i] = (Integer) files.get(i, 1);
			}

		} catch (Exception e) {
			HinsEmittance.displayMessage(e.getMessage());
			results = null;
		}

		return results;
	}

	// ---------------------------DATABASE QUERIES------------
	private double[] getWirePositions(int fileId) {
		// Sized first by the header's step count; the successful query replaces it below with an
		// array sized by the rows found, so only a SQLException returns this zero-filled array.
		double[] fileResults = new double[getWireSteps(fileId)];
		try {
			// Get the wire positions from the data table
			CachedResultSet wirePos = ADBS
					.executeQuery("SELECT step, pot_reading FROM apvdb.emuser.hins_ws_potSteps where file_id = "
							+ fileId + " order by step");

			fileResults = new double[wirePos.getRowCount()];

			for (int i = 0; i < wirePos.getRowCount(); i++) {
				// Column 2 is pot_reading; the step column only fixes the order.
				fileResults[i] = (Double) wirePos.get(i, 2);
			}
		} catch (SQLException e) {
			HinsEmittance.displayMessage(e.getMessage());
		}

		return fileResults;
	}

	private int getWireSteps(int fileId) {
		int result;
		try {
			// Get the steps taken for a specific file.
			CachedResultSet steps = ADBS
					.executeQuery("SELECT steps FROM apvdb.emuser.hins_ws_header WHERE file_id ="
							+ fileId);
			// Moves to the first row before reading it; any exception is reported and gives 0.
			steps.next();
			result = steps.getInt(1);

		} catch (Exception e) {
			messageWindow.info("Database SQL error = " + e.getMessage(),
					Color.red);
			result = 0;
		}
		return result;
	}

	/**
	 * Returns one more than the highest file_id, or -1 when the query fails.
	 */
	private int getNextFileID() {
		int newFileID = -1;
		try {
			CachedResultSet numbers = ADBS
					.executeQuery("SELECT MAX(file_id) FROM apvdb.emuser.hins_ws_header ");
			numbers.next();
			newFileID = numbers.getInt(1) + 1;
		} catch (SQLException e) {
			messageWindow.info("Database SQL error = " + e.getMessage(),
					Color.red);
		}
		return newFileID;
	}

	public void updateDirectory() {
		// Clears the list first so repeated calls, including those from Updater, do not add
		// duplicate entries.
		fileChooser.removeAllItems();
		try {
			CachedResultSet directory = ADBS
					.executeQuery("SELECT scan_id, " + "file_date, file_desc, "
							+ "type, slit_start, no_slit_steps, slit_stepsize "
							+ "FROM apvdb.emuser.hins_emScan_header "
							+ "ORDER BY scan_id DESC");
			int fileNumber;
			String date;
			String text;
			int type;
			int start;
			int noSteps;
			int stepSize;
			// One buffer is reused for each row and emptied before the row is written.
			StringBuffer entry = new StringBuffer();
			for (int i = 0; i < directory.size(); i++) {
				directory.next();
				fileNumber = directory.getShort(1);
				date = directory.getString(2);
				text = directory.getString(3);
				type = directory.getShort(4);
				start = directory.getShort(5);
				noSteps = directory.getShort(6);
				stepSize = directory.getShort(7);
				entry.delete(0, entry.length());
				// display in descending order of fileNumber
				entry.append("Scan#  " + fileNumber + "   ");
				entry.append(date + "   ");
				entry.append(text + "   ");
				entry.append(" slitStart=" + new Integer(start).toString());
				entry.append(", slitSteps=" + new Integer(noSteps).toString());
				entry.append(", stepSize=" + new Integer(stepSize).toString());
				// Types other than 0 and 1 add no scan-direction suffix.
				if (type == 0)
					entry.append(",  Horz Scan ");
				if (type == 1)
					entry.append(",  Vert Scan ");
				// add the entry to the scan choices
				fileChooser.addItem(entry.toString());
			}
			// With no scans the placeholder entry is added, which the Plot File handler reads as
			// scan 0.
			if (directory.size() == 0)
				fileChooser.addItem("no files");
		} catch (SQLException e) {
			messageWindow.info("Database SQL error =" + e.getMessage(),
					Color.red);
		}
		fileChooser.validate();
	}

	// pull the sliceLength from the file
	private int getSliceLength(int id) {
		int length = 0;
		try {
			CachedResultSet sliceL = ADBS
					.executeQuery("SELECT steps from apvdb.emuser.hins_ws_header where file_id ="
							+ id);
			// The value goes through toString and Double, so any numeric column type is accepted
			// and truncated to int.
			length = new Double(sliceL.get(1).toString()).intValue();
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error =" + ex.getMessage(),
					Color.red);
		}
		return length;
	}

	// pull the number of slices from the file
	private int getSlices(int id) {
		int noSlices = 0;
		try {
			CachedResultSet sliceNo = ADBS
					.executeQuery("SELECT slices from apvdb.emuser.hins_ws_header where file_id ="
							+ id);
			noSlices = new Double(sliceNo.get(1).toString()).intValue();
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error =" + ex.getMessage(),
					Color.red);
		}
		return noSlices;
	}

	private double[] getHeaderData(int id) {
		// The ten header values sit in the order of the select list; on a SQLException the slots
		// not yet filled stay 0.
		double[] headerData = new double[10];
		try {
			CachedResultSet header = ADBS
					.executeQuery("SELECT start, size, steps, shots, slices, width, t_avg, v_cnt,h_cnt,d_cnt from apvdb.emuser.hins_ws_header where file_id = "
							+ id);
			for (int i = 0; i < 10; i++) {
				headerData[i] = new Double(header.get(i + 1).toString());
			}
		} catch (SQLException e) {
			messageWindow
					.info("Database SQL error =" + e.getMessage(), Color.red);
		}

		return headerData;
	}

	// get the plotable data from the file
	private double[] getPlotData(int id, int sliceNumb, int type) {
		// Stays null if the query fails.
		double[] fileData = null;
		try {
			CachedResultSet data = ADBS
					.executeQuery("SELECT h_val, v_val from apvdb.emuser.hins_ws_data where file_id ="
							+ id
							+ " and slice_no = "
							+ sliceNumb
							+ " order by step");
			int steps;
			steps = Integer.valueOf(data.getRowCount());
			fileData = new double[steps];
			for (int i = 0; i < steps; i++) {
				// Column type + 1 selects h_val for type 0 and v_val for type 1, one value per
				// step in step order.
				fileData[i] = (Double) data.get(i, type + 1);
			}
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error =" + ex.getMessage(),
					Color.red);
		}
		return fileData;
	}

	// get the statistic value results from the file.
	private double[][][] getStatsData(int id) {
		// The layout is [group][measure][row]: group 0 holds the v_ columns, 1 the h_ columns, 2
		// the d_ columns, and measure 0, 1 and 2 are rms, amp and cnt.
		double[][][] statData = (double[][][]) null;
		int steps = 0;
		try {
			CachedResultSet data = ADBS
					.executeQuery("SELECT v_rms,v_amp, v_cnt, h_rms, h_amp, h_cnt, d_rms, d_amp, d_cnt from apvdb.emuser.hins_ws_stats where file_id ="
							+ id);
			statData = new double[3][3][20];

			// A row count other than 20 is reported in red but the copy still runs.
			if (data.getRowCount() != 20) {
				messageWindow.info("data.getRowCount()=" + data.getRowCount()
						+ "not the expected 20", Color.red);
			}
			for (int i = 0; i < data.getRowCount(); i++) {
				for (int j = 0; j < 3; j++) {
					// Each group's three columns start at 1, 4 and 7, so j + 1, j + 4 and j + 7
					// read rms, amp and cnt of that group.
					statData[0][j][i] = new Double(data.get(i, j + 1)
							.toString());
					statData[1][j][i] = new Double(data.get(i, j + 4)
							.toString());
					statData[2][j][i] = new Double(data.get(i, j + 7)
							.toString());
				}
			}
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error =" + ex.getMessage(),
					Color.red);
		}
		return statData;
	}

	private int getScannerNo(int id) {
		int scannerNo = 0;

		try {
			CachedResultSet scanner = ADBS
					.executeQuery("SELECT scanner from apvdb.emuser.hins_ws_header where file_id = "
							+ id);
			// Converts the scanner value through Double and truncates it to int; it stays 0 on a
			// SQLException.
			scannerNo = new Double(scanner.get(1).toString()).intValue();
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error = " + ex.getMessage(),
					Color.red);
		}
		return scannerNo;
	}

	public void sendMessage(String message) {
		JOptionPane.showMessageDialog(this, message);
	}

	/**
	 * Meant to be run by a java.util.Timer; each run refreshes the scan list when the database's
	 * highest file_id exceeds the number of list entries.
	 */
	class Updater extends TimerTask {
		@Override
		public void run() {
			try {

				// get the highest used file number
				CachedResultSet directory = ADBS
						.executeQuery("SELECT max(file_id) FROM apvdb.emuser.hins_ws_header");

				directory.next();

				// getShort reads the maximum file_id as a short before widening it to int.
				int fileNumber = directory.getShort(1);

				// if there are new files in database not yet displayed in the
				// JCombobox,
				// then update the listing.
				if (fileChooser.getItemCount() < fileNumber) {
					updateDirectory();
				}
			} catch (SQLException e) {
				messageWindow.info("Database SQL error =" + e.getMessage(),
						Color.red);
			}
		}
	}

	/**
	 * Adds nSlices items labelled from sSlice upward; for example (5, 3) gives "5", "6" and "7".
	 */
	public void setSliceChooser(int sSlice, int nSlices) {
		sliceChooser.removeAll();
		for (int i = 0; i < nSlices; i++) {
			sliceChooser.addItem(new Integer(sSlice + i).toString());
		}
	}

}
