/*
 * Builds the window for saving, listing, viewing and comparing wire position snapshots kept in the
 * nml_wpm_data table. Saving copies 28 live values from NmlWirePosition.myDataBuffer into a shared
 * array and hands them to an NmlWpmStorer on one background thread, which calls updateDirectory
 * once the row is stored. The combo boxes and message window are static so that the static
 * updateDirectory can refill them, which means a SaveFile must be constructed before that call.
 * Viewing queries one row by the id parsed from the selected entry, and comparing turns two
 * selections into ids, with 0 meaning live readings, then plots horizontal and vertical
 * differences.
 */
package gov.velvetro.controls.applications.nmlWirePosition;

import cern.jdve.Chart;
import cern.jdve.InteractorsToolbar;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

public class SaveFile extends JSimpleControlsFrame implements DbServer.Constants {
	private static final long serialVersionUID = 1L;
	private static final int NUM_WIRE_PICKUPS = 7;
	/**
	 * Ids chosen in the compare boxes by the latest Compare Files click; 0 stands for live
	 * readings.
	 */
	private static int file1;
	private static int file2;
	private JPanel topPanel = new JPanel();
	/**
	 * Static so that the static updateDirectory can rebuild them; they stay null until the
	 * constructor runs.
	 */
	private static JComboBox fileChooser;
	private static JComboBox compareFile1;
	private static JComboBox compareFile2;
	private JPanel centerPanel = new JPanel();
	private String fileDescription;
	private static JSimpleControlsFrame diffPlot;
	private Box buttonBox;
	private Box buttonBox2;
	private static final Color backgroundColor = new Color(200, 220, 240);
	private JButton saveNow;
	private JButton plotFile;
	private JButton viewFile;
	private static ApplicationMessageWindow messageWindow;
	/**
	 * Reused buffer holding the description of the save in progress.
	 */
	private static StringBuffer fileName = new StringBuffer(20);
	/**
	 * Staging array shared by all saves, laid out as four groups of seven; NmlWpmStorer copies it,
	 * so the next save can overwrite it.
	 */
	private static double[] fileData = new double[28];
	private static double[][] horzPosFileData = new double[2][NUM_WIRE_PICKUPS];
	private static double[][] vertPosFileData = new double[2][NUM_WIRE_PICKUPS];
	private static double[][] intensityFileData = new double[2][NUM_WIRE_PICKUPS];
	private static double[][] vSagFileData = new double[2][NUM_WIRE_PICKUPS];

	public SaveFile() {
		super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		saveNow = new JButton("Save Data");

		// A single worker thread, so queued saves run one at a time in submission order.
		final ExecutorService ex = Executors.newSingleThreadExecutor();
		saveNow.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// showInputDialog returns null on Cancel, which skips the save; an empty
				// description is still saved.
				fileDescription = JOptionPane
						.showInputDialog("File Description");
				DateFormat defaultDate = DateFormat
						.getDateInstance(DateFormat.SHORT);
				DateFormat shortTime = DateFormat
						.getTimeInstance(DateFormat.SHORT);
				// Uses the default locale's short date and short time styles; this text is stored
				// as file_date.
				String idate = new String(defaultDate.format(new Date())
						.toString()
						+ " " + shortTime.format(new Date()));
				
				if (fileDescription != null) {
					// The new id is read from the database here, on the calling thread, before the
					// insert is queued.
					int newRec = getNextFileID();
					fileName.replace(0, fileName.length(), fileDescription);
					// Fills index i with the horizontal position, 7+i with the adjusted vertical
					// position, 14+i with the intensity and 21+i with the offset; for i = 2 that
					// is indices 2, 9, 16 and 23.
					for (int i = 0; i < NUM_WIRE_PICKUPS; i++) {

						Array.setDouble(fileData, i,
								NmlWirePosition.myDataBuffer.getHorzPosValues()[i]);
						Array.setDouble(fileData, i + NUM_WIRE_PICKUPS,
								NmlWirePosition.myDataBuffer.getAdjVertPosValues()[i]);
						Array.setDouble(fileData,  (2 * NUM_WIRE_PICKUPS) + i,
								NmlWirePosition.myDataBuffer.getIntValues()[i]);
						Array.setDouble(fileData,  (3 * NUM_WIRE_PICKUPS) + i,
								NmlWirePosition.myDataBuffer.getOffsets()[i]);

					}
					NmlWpmStorer storer = new NmlWpmStorer(newRec, fileName.toString(), idate, fileData);
					ex.submit(storer);
				}
			}
		});

		topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder("Save a file"));
		topPanel.add(saveNow);
		Box retrieve = Box.createVerticalBox();
		Box diffFiles = Box.createVerticalBox();

		buttonBox = Box.createHorizontalBox();
		plotFile = new JButton("Compare Files");
		plotFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Converts a list position into a file id. The list holds entries in descending id
				// order with "current readings" last, so with ids 3, 2, 1 plus that entry, index 0
				// gives 4 - 1 = 3 and the last index gives 4 - 4 = 0, the live-data case. This
				// relies on saved ids running from 1 upward with no gaps.
				file1 = compareFile1.getItemCount()
						- (compareFile1.getSelectedIndex() + 1);
				file2 = compareFile2.getItemCount()
						- (compareFile2.getSelectedIndex() + 1);
				// Each click opens a new frame; diffPlot keeps only the latest one.
				diffPlot = new JSimpleControlsFrame();
				diffPlot.setMaximumSize(new Dimension(420, 420));
				diffPlot.setTitle("Compare File " + file1 + " minus file "
						+ file2);
				JPanel plotPanel = createDiffChartPanel(file1, file2);
				diffPlot.getContentPane().setLayout(new BorderLayout());
				diffPlot.getContentPane().add(plotPanel,
						BorderLayout.CENTER);
				diffPlot.setVisible(true);
			}
		});

		buttonBox2 = Box.createHorizontalBox();
		buttonBox2.add(plotFile);
		viewFile = new JButton("View File");

		viewFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String title = new String(fileChooser.getSelectedItem()
						.toString());
				// Takes the number that follows "File#  " in the entry built in updateDirectory,
				// up to the two spaces after it. "File#  42  ..." yields "42".
				String fileNo = title.substring(7, title.indexOf("  ", 7));
				JSimpleControlsFrame fileDisplay = new JSimpleControlsFrame();
				fileDisplay.setTitle(title);
				JScrollPane scroller = new JScrollPane();
				JTextPane pane = new JTextPane();
				pane.setCharacterAttributes(new SimpleAttributeSet(), true);
				Document doc = pane.getDocument();
				
				try {
					// Fetches the single row for the parsed id; the groups below read its columns
					// in SELECT order.
					CachedResultSet fileDisplayData = ADBS
							.executeQuery("SELECT  file_date, file_desc,h_pos1,h_pos2,h_pos3,h_pos4,h_pos5,h_pos6, h_pos7 ,v_pos1, v_pos2,"
									+ "v_pos3, v_pos4 ,v_pos5,v_pos6,v_pos7, int1, int2, int3, int4, int5, int6, int7,v_off1, v_off2,"
									+ "v_off3, v_off4 ,v_off5, v_off6, v_off7 FROM apvdb.slackey.nml_wpm_data "
									+ "WHERE file_id=" + fileNo);
					
					doc.insertString(
							doc.getLength(),
							new String("File# = " + fileNo + "\t"
									+ fileDisplayData.get(0, 1).toString()
									+ "\t"
									+ fileDisplayData.get(0, 2).toString() + "\r\n"),
							new SimpleAttributeSet());

					// A # before the decimal point drops a leading zero, so 0.25 prints as .2500
					// under #.0000 and as .25 under #.00, while 2.5 prints as 2.5000.
					doc.insertString(
							doc.getLength(),
							new String(
									"Horz Positions = \n" + 
									new DecimalFormat("#.00").format(fileDisplayData.get(0, 3)).toString() + "\t"
											+ new DecimalFormat("#.0000").format(fileDisplayData.get(0, 4)).toString()
											+ "\t"
											+ new DecimalFormat("#.0000").format(fileDisplayData.get(0, 5)).toString()
											+ "\t"
											+ new DecimalFormat("#.0000").format(fileDisplayData.get(0, 6)).toString()
											+ "\t"
											+ new DecimalFormat("#.0000").format(fileDisplayData.get(0, 7)).toString()
											+ "\t"
											+ new DecimalFormat("#.0000").format(fileDisplayData.get(0, 8)).toString()
											+ "\t"
											+ new DecimalFormat("#.0000").format(fileDisplayData.get(0, 9)).toString()
											+ "\r\n" + "\r\n"), new SimpleAttributeSet());

					doc.insertString(
							doc.getLength(),
							new String(
									"Vert Positions = \n" + new DecimalFormat(
											"#.0000").format(
											fileDisplayData.get(0, 10))
											.toString()
											+ "\t"
											+ new DecimalFormat("#.0000")
													.format(
															fileDisplayData
																	.get(0, 11))
													.toString()
											+ "\t"
											+ new DecimalFormat("#.0000")
													.format(
															fileDisplayData
																	.get(0, 12))
													.toString()
											+ "\t"
											+ new DecimalFormat("#.0000")
													.format(
															fileDisplayData
																	.get(0, 13))
													.toString()
											+ "\t"
											+ new DecimalFormat("#.0000")
													.format(
															fileDisplayData
																	.get(0, 14))
													.toString()
											+ "\t"
											+ new DecimalFormat("#.0000")
													.format(
															fileDisplayData
																	.get(0, 15))
													.toString()
											+ "\t"
											+ new DecimalFormat("#.0000")
													.format(
															fileDisplayData
																	.get(0, 16))
													.toString() + "\r\n"
											+ "\r\n"),
							new SimpleAttributeSet());
					
					doc.insertString(
							doc.getLength(),
							new String("ints = \n"
									+ new DecimalFormat("#.00").format(
											fileDisplayData.get(0, 17))
											.toString()
									+ "\t"
									+ new DecimalFormat("#.00").format(
											fileDisplayData.get(0, 18))
											.toString()
									+ "\t"
									+ new DecimalFormat("#.00").format(
											fileDisplayData.get(0, 19))
											.toString()
									+ "\t"
									+ new DecimalFormat("#.00").format(
											fileDisplayData.get(0, 20))
											.toString()
									+ "\t"
									+ new DecimalFormat("#.00").format(
											fileDisplayData.get(0, 21))
											.toString()
									+ "\t"
									+ new DecimalFormat("#.00").format(
											fileDisplayData.get(0, 22))
											.toString()
									+ "\t"
									+ new DecimalFormat("#.00").format(
											fileDisplayData.get(0, 23))
											.toString() + "\r\n"
									+ "\r\n"), new SimpleAttributeSet());
					
					// Sag values are printed with toString, without a DecimalFormat.
					doc.insertString(
							doc.getLength(),
							new String("vert sag  = \n"
									+ fileDisplayData.get(0, 24).toString()
									+ "\t"
									+ fileDisplayData.get(0, 25).toString()
									+ "\t"
									+ fileDisplayData.get(0, 26).toString()
									+ "\t"
									+ fileDisplayData.get(0, 27).toString()
									+ "\t"
									+ fileDisplayData.get(0, 28).toString()
									+ "\t"
									+ fileDisplayData.get(0, 29).toString()
									+ "\t"
									+ fileDisplayData.get(0, 30).toString()
									+ "\r\n"), new SimpleAttributeSet());
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
					messageWindow.info("Database error = " + ex.getMessage(), Color.red);
				}
				scroller.setViewportView(pane);
				scroller.setPreferredSize(new Dimension(740, 400));
				fileDisplay.getContentPane().add(scroller);
				fileDisplay.pack();
				fileDisplay.setVisible(true);
			}
		});
		buttonBox.add(viewFile);
		retrieve.setBorder(new TitledBorder("Select file to view"));
		diffFiles.setBorder(new TitledBorder("Choose Files for difference"));
		fileChooser = new JComboBox<>();
		fileChooser.setBackground(Color.white);
		fileChooser.setMaximumSize(new Dimension(400, 20));
		fileChooser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {

			}
		});

		retrieve.add(fileChooser);
		retrieve.add(Box.createVerticalStrut(30));
		retrieve.add(buttonBox);
		compareFile1 = new JComboBox<>();
		compareFile1.setMaximumSize(new Dimension(400, 20));
		compareFile2 = new JComboBox<>();
		compareFile2.setMaximumSize(new Dimension(400, 20));
		diffFiles.add(compareFile1);
		diffFiles.add(Box.createVerticalStrut(30));
		diffFiles.add(compareFile2);
		diffFiles.add(Box.createVerticalStrut(30));
		diffFiles.add(buttonBox2);
		centerPanel.setLayout(new GridLayout(2, 1));
		centerPanel.add(retrieve);
		centerPanel.add(diffFiles);
		JPanel messagePanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(5, 80);
		messageWindow.setBackground(Color.black);
		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.blue), "Messages", 2, 0));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow, BorderLayout.CENTER);
		// Fills the three lists now that all three boxes exist.
		updateDirectory();
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(messagePanel, BorderLayout.SOUTH);
	}

	/**
	 * Computes MAX(file_id) + 1. On SQLException it reports the error in the message window and
	 * returns 0.
	 */
	private int getNextFileID() {
		// return an int which is one greater than the highest file id number
		int newFileID = 0;
		try {
			CachedResultSet numbers = ADBS
					.executeQuery("SELECT MAX(file_id) FROM apvdb.slackey.nml_wpm_data ");
			numbers.next();
			newFileID = numbers.getInt(1) + 1;
		} catch (SQLException e) {
			messageWindow.info("Database SQL error = " + e.getMessage(),
					Color.red);
		}
		System.out.println(newFileID);
		return newFileID;
	}

	/**
	 * Rebuilds all three lists from the table, newest id first. Each entry reads "File#  <id>
	 * <date>  <description>", and the View File handler parses this layout by position. Both
	 * compare lists end with "current readings", which the Compare Files index arithmetic counts
	 * on. Called by the constructor and after each successful save.
	 */
	public static void updateDirectory() {
		fileChooser.removeAllItems();
		compareFile1.removeAllItems();
		compareFile2.removeAllItems();

		try {
			CachedResultSet directory = ADBS
					.executeQuery("SELECT file_id, file_date, file_desc FROM apvdb.slackey.nml_wpm_data ORDER BY file_id DESC");
			StringBuffer entry = new StringBuffer();
			for (int i = 0; i < directory.size(); i++) {
				directory.next();
				int fileNumber = directory.getShort(1);
				String date = directory.getString(2);
				String text
					= directory.getString(3);
				// The same buffer is cleared and refilled for each row; addItem receives a new
				// String from toString each time.
				entry.delete(0, entry.length());
				entry.append("File#  " + fileNumber + "  ");
				entry.append(date + "  ");
				entry.append(text);
				fileChooser.addItem(entry.toString());
				compareFile1.addItem(entry.toString());
				compareFile2.addItem(entry.toString());
			}
			if (directory.size() == 0) {
				fileChooser.addItem("no files");
				compareFile1.addItem("current readings");
				compareFile2.addItem("current readings");
			}
		} catch (SQLException e) {
			// After a failure the compare lists still get the "current readings" entry below.
			messageWindow.info("Database SQL error =" + e.getMessage(),
					Color.red);
		}
		compareFile1.addItem("current readings");
		compareFile2.addItem("current readings");
		fileChooser.validate();
		compareFile1.validate();
		compareFile2.validate();
	}

	/**
	 * Reads the 28 stored values for one id, in the same layout as fileData, by taking result
	 * columns 1 to 28. After a SQLException it returns the array with unread slots left at 0.
	 */
	private double[] getData(int id) {
		double[] retrievedData = new double[4 * NUM_WIRE_PICKUPS];
		try {
			CachedResultSet selectedData = ADBS
					.executeQuery("SELECT h_pos1, h_pos2, h_pos3, h_pos4,"
							+ "h_pos5, h_pos6, h_pos7, v_pos1, v_pos2, v_pos3, "
							+ "v_pos4, v_pos5,v_pos6, v_pos7, int1, int2, int3, int4, int5, int6, "
							+ "int7,v_off1, v_off2, v_off3, v_off4, v_off5, v_off6, v_off7 "
							+ "from apvdb.slackey.nml_wpm_data where file_id = "
							+ id);
			for (int i = 0; i < retrievedData.length; i++) {
				retrievedData[i] = new Double(selectedData.get(i + 1)
						.toString());
			}
		} catch (SQLException e) {
			messageWindow.info("Database SQL  read error ="
					+ e.getMessage(), Color.red);
		}
		return retrievedData;
	}

	/**
	 * An id of 0 takes live readings from NmlWirePosition.myDataBuffer.getRealTimeData; any other
	 * id reads the stored row. The result is the first set minus the second, element by element,
	 * over the first array's length, so the second array must be at least as long.
	 */
	private double[] getDiffData(int id1, int id2) {
		double[] fileID1Data = new double[4 * NUM_WIRE_PICKUPS];
		double[] fileID2Data = new double[4 * NUM_WIRE_PICKUPS];
		double[] diffData = new double[4 * NUM_WIRE_PICKUPS];

		if (id1 != 0) {
			fileID1Data = getData(id1);
		} else {
			fileID1Data = NmlWirePosition.myDataBuffer.getRealTimeData();
		}
		if (id2 != 0) {
			fileID2Data = getData(id2);
		} else {
			fileID2Data = NmlWirePosition.myDataBuffer.getRealTimeData();
		}
		for (int i = 0; i < fileID1Data.length; i++) {
			diffData[i] = fileID1Data[i] - fileID2Data[i];
		}
		return diffData;
	}

	public void sendMessage(String message) {
		JOptionPane.showMessageDialog(this, message);
	}

	/**
	 * Returns a two-row panel with the horizontal difference chart above the vertical one.
	 */
	private JPanel createDiffChartPanel(int file1, int file2) {
		double[] horzData = new double[NUM_WIRE_PICKUPS + 2];
		double[] vertData = new double[NUM_WIRE_PICKUPS + 2];
		double[] diffData = new double[4 * NUM_WIRE_PICKUPS];
		diffData = getDiffData(file1, file2);
		// Each plot array has nine points: indices 0 and 8 stay 0 and pickups 1 to 7 sit at
		// indices 1 to 7. Point i takes diffData[i - 1] for the horizontal plot and diffData[i +
		// 6] for the vertical plot, so pickup 1 reads diffData[0] and diffData[7]. Intensities and
		// offsets are not plotted.
		for (int i = 1; i < horzData.length - 1; i++) {
			horzData[i] = diffData[i - 1];
			vertData[i] = diffData[i + (NUM_WIRE_PICKUPS - 1)];
		}

		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.add(createDiffChart("Horz ",
				new DefaultDataSet("Horz Diff", horzData)));
		panel.add(createDiffChart("Vert ",
				new DefaultDataSet("Vert Diff", vertData)));
		panel.setSize(new Dimension(400, 400));
		return panel;

	}

	/**
	 * Builds one chart with a header holding the interactor toolbar and the label, Y-only zooming
	 * that may go past the data range, and point picking. The dataset is set on both the chart and
	 * its first renderer.
	 */
	private Chart createDiffChart(String label, DefaultDataSet dataset) {
		Chart chart = new Chart();
		chart.setSize(new Dimension(400, 200));
		chart.getArea().setBackground(backgroundColor);
		ZoomInteractor zoom = new ZoomInteractor();
		chart.setForeground(new Color(186, 186, 250));
		InteractorsToolbar autoScale = chart.getInteractorsToolbar();
		autoScale.setBackground(new Color(200, 220, 238));
		chart.setRenderingType(4);
		chart.setYScaleTitle("mm");
		chart.setBorder(BorderFactory.createRaisedBevelBorder());
		chart.setXScaleTitle("pickup #");
		zoom = new ZoomInteractor();
		// Only the Y axis zooms, so every pickup on the X axis stays in view.
		zoom.setXZoomAllowed(false);
		zoom.setOutOfRangeZoomAllowed(true);
		chart.addInteractor(zoom);
		chart.setDataSet(dataset);
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(new JLabel(label), BorderLayout.EAST);
		headerPanel.add(autoScale, BorderLayout.WEST);
		headerPanel.setBackground(backgroundColor);
		chart.setHeader(headerPanel);
		chart.getHeader().setVisible(true);
		JPanel footer = new JPanel(new BorderLayout());
		footer.add(new JLabel(" "));
		footer.setBackground(backgroundColor);
		chart.setFooter(footer);
		chart.addInteractor(new DataPickerInteractor());
		chart.getRenderer(0).setDataSet(dataset);
		return chart;
	}

} // end SaveFile
