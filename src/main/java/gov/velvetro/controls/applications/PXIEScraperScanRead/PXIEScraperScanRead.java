/*
 * Builds a Swing window that loads a comma-separated scraper scan file, lets the user set plot
 * ranges and options, and opens plot, fit, derivative and difference windows for the loaded data.
 * Read File calls readFile, which parses the header and the data rows into a ScanData made of
 * ScanDataPoint rows; the result is kept in scanData, and its device names are shown in the form.
 * Plot draws each checked measurement in one new ScanPlotFrame and records the first of them in
 * fitIndex, which Fit, Derivative Plot and Difference Plot then use. Fits are held in
 * beamSizeFits, paired by index with the checkboxes in beamSizeFitCBs, and their input parameters
 * are edited in a modal dialog. Form widgets write straight into plain fields through listeners,
 * and each button reads those fields when it is pressed.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class PXIEScraperScanRead extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Dark green used for informational messages, such as the start-up notice and the
	 * successful-read notice.
	 */
	public final static Color darkGreen = new Color(0,100,0);
	ApplicationMessageWindow messageWindow;
	/**
	 * Set to this frame at the end of the constructor and used as the owner of the file chooser
	 * and the parameter dialog; because it is static, the last frame constructed is the one used.
	 */
	public static JFrame jFrame = null;
	JLabel timeLabel;
	/**
	 * Formats the running clock and the file date label: day name, day, month abbreviation, year
	 * and 24-hour time with seconds.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	/**
	 * Parses the timestamp field of the first data row; the pattern ends in milliseconds, so text
	 * without them fails to parse and the default date is kept.
	 */
	SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");
	/**
	 * Shared by every decimal text field: at least one integer digit and at most three decimals,
	 * so 1.23456 shows as 1.235 and 2.0 shows as 2.
	 */
	NumberFormat nf = new DecimalFormat("#0.###");
	
	/**
	 * Starting directory for the first file chooser; lastDir replaces it once a file has been
	 * picked.
	 */
	String filePathString = "\\\\fileserver.example\\data\\PXIE MEBT\\Shifts\\ScraperScans";
	/**
	 * lastDir and fileName persist between reads, so the chooser reopens in the last directory
	 * with the last file preselected.
	 */
	File lastDir = null;
	String fileName = "";
	
	/**
	 * Scraper name from the last loaded file; the scraper text field's listener keeps forcing the
	 * field back to this value.
	 */
	String scraperDevice = "";
	/**
	 * Scraper axis limits, passed together with scraperAutoScale to every plot, derivative and
	 * difference window.
	 */
	double scraperMin = 0.;
	double scraperMax = 0.;
	boolean scraperAutoScale = true;
	
	/**
	 * Upper bound on measurement columns; every per-device array below has this length, and
	 * readFile rejects headers with more than 2*4+3 = 11 fields.
	 */
	int maxMeasurementDevices = 4;
	/**
	 * Per-device settings indexed by the device's order in the file header, so index 0 is the
	 * first measurement column.
	 */
	String measurementDevice[] = {"", "", "", ""};
	double measurementMin[] = {0., 0., 0., 0.};
	double measurementMax[] = {0., 0., 0., 0.};
	boolean measurementAutoScale[] = {true, true, true, true};
	/**
	 * Selects which devices Plot includes; the first checked device also becomes fitIndex.
	 */
	boolean plotMeasurement[] = {true,  true, true, true};
	
	/**
	 * At least one of showPoints and connectPoints stays true, because each checkbox listener
	 * turns the other back on when both would be off.
	 */
	boolean showPoints = true;
	boolean connectPoints = true;
	/**
	 * lineWidth and pointSize are kept at 1 or more by their field listeners.
	 */
	int lineWidth = 1;
	int pointSize = 6;
	boolean grid = true;

	/**
	 * Parallel lists: fit i is enabled by checkbox i. The constructor fills them at its end in the
	 * order edge Gaussian, edge uniform, hole Gaussian, and Fit and the plot windows receive both
	 * lists together. A new fit must therefore be added to both lists at the same position.
	 */
	ArrayList<BeamSizeFit> beamSizeFits = new ArrayList<BeamSizeFit>();
	ArrayList<JCheckBox> beamSizeFitCBs = new ArrayList<JCheckBox>();
	
	JButton readButton;
	JButton plotButton;
	JLabel fileNameLabel;
	JLabel fileDateLabel;
	JFormattedTextField scraperDeviceTF;
	JFormattedTextField scraperMinTF;
	JFormattedTextField scraperMaxTF;
	JCheckBox scraperAutoScaleCB;
	JFormattedTextField measurementDeviceTF[];
	JFormattedTextField measurementMinTF[];
	JFormattedTextField measurementMaxTF[];
	JCheckBox measurementAutoScaleCB[];
	JCheckBox plotMeasurementCB[];
	JCheckBox showPointsCB;
	JCheckBox connectPointsCB;
	JFormattedTextField lineWidthTF;
	JFormattedTextField pointSizeTF;
	JCheckBox gridCB;
	JCheckBox fitEdgeGaussianCB;
	JCheckBox fitEdgeUniformCB;
	JCheckBox fitHoleGaussianCB;
	JButton beamSizeFitParamB;
	JButton beamSizeFitB;
	JButton beamSizeFitDerivativeB;
	JButton beamSizeFitDifferenceB;
	
	/**
	 * The last loaded file, or null after a failed or cancelled read; every action button checks
	 * this before doing anything.
	 */
	ScanData scanData = null;
	/**
	 * The most recent plot window. Fit sends its results here, and each Plot press replaces it
	 * with a new window.
	 */
	ScanPlotFrame scanPlotFrame = null;
	/**
	 * Measurement index used by Fit, Derivative Plot and Difference Plot. Plot sets it to the
	 * first checked device; before the first Plot it is 0.
	 */
	int fitIndex = 0;
	
	/**
	 * Builds the form from top to bottom: title and clock, Action buttons with file info, the Scan
	 * Devices grid, Options with the plot and fit settings, and then the message area. After that
	 * it shows the frame, registers the fits and starts the clock.
	 */
	public PXIEScraperScanRead() {
		super();
		// Registers a UI delegate class name under a custom UIManager key. This happens before any
		// component is created, so a component that looks up that key while it is being
		// constructed finds it.
		UIManager.put("FermiTextAreaUI","gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		setTitle("PIP2IT Scraper Scan Read");
		getContentPane().setLayout(new BorderLayout());
		
		final JPanel mainPanel = new JPanel(new BorderLayout());
		getContentPane().add(mainPanel);
		
		final JPanel titleOuterPanel = new JPanel(new BorderLayout());
		mainPanel.add(titleOuterPanel , BorderLayout.NORTH);
		
		final JPanel titlePanel = new JPanel();
		final GridBagLayout titleLayout = new GridBagLayout();
		titlePanel.setLayout(titleLayout);
		final GridBagConstraints titleConstraints = new GridBagConstraints();
		titleOuterPanel.add(titlePanel , BorderLayout.CENTER);
		
		final JPanel titleLabelPanel = new JPanel();
		titleLabelPanel.setLayout(new BorderLayout());
		final JLabel titleLabel = new JLabel("PIP2IT Scraper Scan Read");
		final Font titleFont = titleLabel.getFont();
		// The title font is the label's default font enlarged by 6 points.
		titleLabel.setFont( titleFont.deriveFont((float)(titleFont.getSize() + 6)) );
		titleLabelPanel.add(titleLabel , BorderLayout.CENTER);
		titleConstraints.gridx = 0;
		titleConstraints.gridy = 0;
		titleConstraints.gridwidth = 1;
		titleConstraints.anchor = GridBagConstraints.CENTER;
		titleLayout.setConstraints(titleLabelPanel, titleConstraints);
		titlePanel.add(titleLabelPanel);
		
		// DisplayUpdater replaces this text with the current time. The placeholder shows only
		// until the first tick, one second after start-up.
		timeLabel = new JLabel("No Data Yet");
		titleConstraints.gridx = 0;
		titleConstraints.gridy = 1;
		titleConstraints.gridwidth = 1;
		titleConstraints.anchor = GridBagConstraints.CENTER;
		titleLayout.setConstraints(timeLabel, titleConstraints);
		titlePanel.add(timeLabel);
		
		final JPanel bodyPanel = new JPanel(new BorderLayout());
		mainPanel.add(bodyPanel , BorderLayout.CENTER);
		bodyPanel.setLayout(new BorderLayout());
		
		final JPanel actionPanel = new JPanel(new BorderLayout());
		actionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Action", TitledBorder.CENTER, TitledBorder.TOP));
		bodyPanel.add(actionPanel, BorderLayout.NORTH);
		
		final JPanel actionButtonPanel = new JPanel();
		final GridBagLayout actionButtonLayout = new GridBagLayout();
		actionButtonPanel.setLayout(actionButtonLayout);
		final GridBagConstraints actionButtonConstraints = new GridBagConstraints();
		actionPanel.add(actionButtonPanel , BorderLayout.CENTER);
		
		// GridBagLayout.setConstraints stores a copy, so one constraints object can be changed and
		// reused for every cell. Fields that are not reset, such as anchor and insets here, carry
		// over to later cells.
		actionButtonConstraints.gridx = 0;
		actionButtonConstraints.gridy = 0;
		actionButtonConstraints.gridwidth = 1;
		actionButtonConstraints.anchor = GridBagConstraints.CENTER;
		actionButtonConstraints.insets = new Insets(2,10,2,10);
		readButton = new JButton("Read File");
		readButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any result, including null from a cancelled or rejected read, replaces the
				// current data. Cancelling the chooser therefore also drops the previous file, and
				// Plot and Fit then report that there is no data.
				scanData = readFile();
				
				scraperDeviceTF.setValue("");
				scraperDevice = "";
				// All four device slots are cleared, not only those used by the new file, so a
				// file with fewer devices leaves the extra name fields blank.
				for (int i=0; i<maxMeasurementDevices; i++) {
					measurementDevice[i] = "";
					measurementDeviceTF[i].setValue("");
				}
				fileNameLabel.setText("");
				fileDateLabel.setText("");
				
				if (scanData != null) {
					// The name is stored before the field is set because the field's value
					// listener copies scraperDevice back into the field; in the other order the
					// field would show the previous name.
					scraperDevice = scanData.getScraperDevice();
					scraperDeviceTF.setValue(scanData.getScraperDevice());
					
					// readFile guarantees between 1 and 4 devices, so this loop stays inside the
					// four text fields; the stored name is set before each field for the same
					// reason as above.
					int numMeasurementDevice = scanData.numMeasurementDevice();
					for (int i=0; i<numMeasurementDevice; i++) {
						measurementDevice[i] = scanData.getMeasurementDevice(i);
						measurementDeviceTF[i].setValue(scanData.getMeasurementDevice(i));
					}
					fileNameLabel.setText(scanData.getFileName());
					// The date is the first data row's timestamp, or the ScanData creation time if
					// that timestamp did not parse.
					fileDateLabel.setText(simpleDateFormat.format(scanData.getDate()));
				}
			}
		});
		actionButtonLayout.setConstraints(readButton, actionButtonConstraints);
		actionButtonPanel.add(readButton);
		
		plotButton = new JButton("Plot");
		plotButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Three guards each stop with a message: no file, no measurement devices, or no
				// data rows.
				if (scanData == null) {
					messageWindow.severe("Not Data to Plot" , Color.red);
					return;
				}
				int numMeasurementDevice = scanData.numMeasurementDevice();
				if (numMeasurementDevice <= 0) {
					messageWindow.severe("Not Data to Plot" , Color.red);
					return;
				}
				if (scanData.numDataPoints() <= 0) {
					messageWindow.severe("Not Data to Plot" , Color.red);
					return;
				}
				
				String scraper = scanData.getScraperDevice();
				// The x data is the read-back scraper position, shared by every device.
				double[] xData = scanData.getScraperPositionsRead();
				int count = 0;
				// The first checked device opens a new plot window and sets fitIndex, and each
				// further checked device is added to that window as another data set. For example,
				// with devices 0 and 2 checked, device 0 opens the window, fitIndex becomes 0, and
				// device 2 is added. With no device checked, nothing opens and fitIndex keeps its
				// old value.
				for (int m=0; m<numMeasurementDevice; m++) {
					if (plotMeasurement[m]) {
						String measurement = scanData.getMeasurementDevice(m);
						double[] yData = scanData.getMeasurementData(m);
						if (count == 0) {
							// scanPlotFrame is replaced on each Plot press, so Fit only updates
							// the window from the latest Plot.
							scanPlotFrame = new ScanPlotFrame(scraper, scraperMin, scraperMax, scraperAutoScale,
									                          measurement, measurementMin[m], measurementMax[m], measurementAutoScale[m],
									                          showPoints, connectPoints, pointSize, lineWidth,
									                          grid, beamSizeFits, xData, yData, 
									                          scanData.getFileName(), scanData.getDate());
							fitIndex = m;
						}
						else {
							if (scanPlotFrame == null) {
								continue;
							}
							scanPlotFrame.addMeasurementDeviceDataSet(measurement, measurementMin[m], measurementMax[m], measurementAutoScale[m],
																      beamSizeFits, xData, yData);
						}
						count++;
					}
				}	
			}
		});
		// Only the grid position changes here; the anchor and insets carry over from the Read File
		// button.
		actionButtonConstraints.gridx = 1;
		actionButtonConstraints.gridy = 0;
		actionButtonConstraints.gridwidth = 1;
		actionButtonLayout.setConstraints(plotButton, actionButtonConstraints);
		actionButtonPanel.add(plotButton);
		
		final JPanel fileInfoPanel = new JPanel();
		final GridBagLayout fileInfoLayout = new GridBagLayout();
		fileInfoPanel.setLayout(fileInfoLayout);
		final GridBagConstraints fileInfoConstraints = new GridBagConstraints();
		actionPanel.add(fileInfoPanel , BorderLayout.SOUTH);
		
		final JPanel fileNamePanel = new JPanel();
		final JLabel fileNameCaption = new JLabel("File: ");
		fileNameLabel = new JLabel("");
		fileNamePanel.add(fileNameCaption);
		fileNamePanel.add(fileNameLabel);
		fileInfoConstraints.gridx = 0;
		fileInfoConstraints.gridy = 0;
		fileInfoConstraints.gridwidth = 1;
		fileInfoConstraints.anchor = GridBagConstraints.WEST;
		fileInfoLayout.setConstraints(fileNamePanel, fileInfoConstraints);
		fileInfoPanel.add(fileNamePanel);
		
		final JPanel fileDatePanel = new JPanel();
		final JLabel fileDateCaption = new JLabel("File Date: ");
		fileDateLabel = new JLabel("");
		fileDatePanel.add(fileDateCaption);
		fileDatePanel.add(fileDateLabel);
		fileInfoConstraints.gridx = 0;
		fileInfoConstraints.gridy = 1;
		fileInfoConstraints.gridwidth = 1;
		fileInfoConstraints.anchor = GridBagConstraints.WEST;
		fileInfoLayout.setConstraints(fileDatePanel, fileInfoConstraints);
		fileInfoPanel.add(fileDatePanel);
		
		actionPanel.add(fileInfoPanel, BorderLayout.SOUTH);
		
		final JPanel scanDevicesPanel = new JPanel();
		final GridBagLayout scanDevicesLayout = new GridBagLayout();
		scanDevicesPanel.setLayout(scanDevicesLayout);
		final GridBagConstraints scanDevicesConstraints = new GridBagConstraints();
		scanDevicesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Scan Devices", TitledBorder.CENTER, TitledBorder.TOP));
		bodyPanel.add(scanDevicesPanel, BorderLayout.CENTER);
		
		// These settings apply to every cell of the device grid, which is right-aligned with a
		// small margin. Row 0 holds the scraper, rows 1 to 4 hold the measurement devices, and
		// each cell sets only gridx and gridy.
		scanDevicesConstraints.gridx = 0;
		scanDevicesConstraints.gridy = 0;
		scanDevicesConstraints.gridwidth = 1;
		scanDevicesConstraints.anchor = GridBagConstraints.EAST;
		scanDevicesConstraints.insets = new Insets(2,5,2,5);
		int row = 0;
		
		// scraper device
		final JPanel scraperDevicePanel = new JPanel();
		final JLabel scraperDeviceLabel = new JLabel("Scraper Device:");
		// Starts from the stored name and is refreshed by Read File. The listener below puts the
		// stored name back after any commit, so typed text does not change which device is used.
		scraperDeviceTF = new JFormattedTextField(new String(scraperDevice));
		scraperDeviceTF.setColumns(14);
		// When focus is lost, valid text is committed and invalid text reverts to the last value.
		scraperDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		scraperDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent arg0) {
		        // Restores the stored name. The follow-up event sets the same value again, which
		        // fires no further change event, so this does not loop.
		        scraperDeviceTF.setValue(scraperDevice);
			}
		});
		scraperDeviceLabel.setLabelFor(scraperDeviceTF);
		scraperDevicePanel.add(scraperDeviceLabel);
		scraperDevicePanel.add(scraperDeviceTF);
		scanDevicesConstraints.gridx = 0;
		scanDevicesConstraints.gridy = row;
		scanDevicesConstraints.gridwidth = 1;
		scanDevicesLayout.setConstraints(scraperDevicePanel, scanDevicesConstraints);
		scanDevicesPanel.add(scraperDevicePanel);
		
		// scraper min
		final JPanel scraperMinPanel = new JPanel();
		final JLabel scraperMinLabel = new JLabel("Scraper Min (mm):");
		// Uses the shared decimal format, so the field accepts numbers and shows at most three
		// decimals.
		scraperMinTF = new JFormattedTextField(nf);
		scraperMinTF.setColumns(10);
		scraperMinTF.setValue(new Double(scraperMin));
		scraperMinLabel.setLabelFor(scraperMinTF);
		scraperMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent arg0) {
		        // Reads the committed value through Number so the conversion works for whichever
		        // Number type the field holds. The next line sets the same value again, which
		        // fires no new event.
		        scraperMin = ((Number)scraperMinTF.getValue()).doubleValue();
		        scraperMinTF.setValue(scraperMinTF.getValue());
			}
		});
		scraperMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		scraperMinPanel.add(scraperMinLabel);
		scraperMinPanel.add(scraperMinTF);
		scanDevicesConstraints.gridx = 1;
		scanDevicesConstraints.gridy = row;
		scanDevicesConstraints.gridwidth = 1;
		scanDevicesLayout.setConstraints(scraperMinPanel, scanDevicesConstraints);
		scanDevicesPanel.add(scraperMinPanel);
		
		// scraper max
		final JPanel scraperMaxPanel = new JPanel();
		final JLabel scraperMaxLabel = new JLabel("Scraper Max (mm):");
		scraperMaxTF = new JFormattedTextField(nf);
		scraperMaxTF.setColumns(10);
		scraperMaxTF.setValue(new Double(scraperMax));
		scraperMaxLabel.setLabelFor(scraperMaxTF);
		scraperMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent arg0) {
		        // Same handling as the minimum: the committed value is stored for the next plot
		        // window.
		        scraperMax = ((Number)scraperMaxTF.getValue()).doubleValue();
		        scraperMaxTF.setValue(scraperMaxTF.getValue());
			}
		});
		scraperMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		scraperMaxPanel.add(scraperMaxLabel);
		scraperMaxPanel.add(scraperMaxTF);
		scanDevicesConstraints.gridx = 2;
		scanDevicesConstraints.gridy = row;
		scanDevicesConstraints.gridwidth = 1;
		scanDevicesLayout.setConstraints(scraperMaxPanel, scanDevicesConstraints);
		scanDevicesPanel.add(scraperMaxPanel);
		
		// scraper auto scale
		scraperAutoScaleCB = new JCheckBox("Auto Scale");
		scraperAutoScaleCB.setSelected( scraperAutoScale );
		scraperAutoScaleCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stored on each click and read when Plot, Derivative Plot or Difference Plot is
				// pressed.
				scraperAutoScale = scraperAutoScaleCB.isSelected();
			}
		});
		scanDevicesConstraints.gridx = 3;
		scanDevicesConstraints.gridy = row;
		scanDevicesConstraints.gridwidth = 1;
		scanDevicesLayout.setConstraints(scraperAutoScaleCB, scanDevicesConstraints);
		scanDevicesPanel.add(scraperAutoScaleCB);
		
		row++;
		
		// measurement devices
		measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];
		measurementAutoScaleCB = new JCheckBox[maxMeasurementDevices];
		plotMeasurementCB = new JCheckBox[maxMeasurementDevices];
		for (int i=0; i<maxMeasurementDevices; i++) {
			// measurement device name
			final JPanel measurementDevicePanel = new JPanel();
			final JLabel measurementDeviceLabel = new JLabel("Measurement Device " + (i+1) + ":");
			measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
			measurementDeviceTF[i].setColumns(14);
			measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			// The listeners are named inner classes that hold the slot index, because the loop
			// variable changes and so cannot be captured by an anonymous class.
			measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFListener(i));
			measurementDeviceLabel.setLabelFor(measurementDeviceTF[i]);
			measurementDevicePanel.add(measurementDeviceLabel);
			measurementDevicePanel.add(measurementDeviceTF[i]);
			scanDevicesConstraints.gridx = 0;
			scanDevicesConstraints.gridy = row;
			scanDevicesConstraints.gridwidth = 1;
			scanDevicesLayout.setConstraints(measurementDevicePanel, scanDevicesConstraints);
			scanDevicesPanel.add(measurementDevicePanel);
			
			// measurement min
			final JPanel measurementMinPanel = new JPanel();
			final JLabel measurementMinLabel = new JLabel("Measurement Min " + (i+1) + ":");
			measurementMinTF[i] = new JFormattedTextField(nf);
			measurementMinTF[i].setColumns(10);
			// Every slot starts with min and max at 0 and Auto Scale on.
			measurementMinTF[i].setValue(new Double(measurementMin[i]));
			measurementMinLabel.setLabelFor(measurementMinTF[i]);
			measurementMinTF[i].addPropertyChangeListener("value", new MeasurementMinTFListener(i));
			measurementMinTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			measurementMinPanel.add(measurementMinLabel);
			measurementMinPanel.add(measurementMinTF[i]);
			scanDevicesConstraints.gridx = 1;
			scanDevicesConstraints.gridy = row;
			scanDevicesConstraints.gridwidth = 1;
			scanDevicesLayout.setConstraints(measurementMinPanel, scanDevicesConstraints);
			scanDevicesPanel.add(measurementMinPanel);			
			
			// measurement max
			final JPanel measurementMaxPanel = new JPanel();
			final JLabel measurementMaxLabel = new JLabel("Measurement Max " + (i+1) + ":");
			measurementMaxTF[i] = new JFormattedTextField(nf);
			measurementMaxTF[i].setColumns(10);
			measurementMaxTF[i].setValue(new Double(measurementMax[i]));
			measurementMaxLabel.setLabelFor(measurementMaxTF[i]);
			measurementMaxTF[i].addPropertyChangeListener("value", new MeasurementMaxTFListener(i));
			measurementMaxTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			measurementMaxPanel.add(measurementMaxLabel);
			measurementMaxPanel.add(measurementMaxTF[i]);
			scanDevicesConstraints.gridx = 2;
			scanDevicesConstraints.gridy = row;
			scanDevicesConstraints.gridwidth = 1;
			scanDevicesLayout.setConstraints(measurementMaxPanel, scanDevicesConstraints);
			scanDevicesPanel.add(measurementMaxPanel);	
			
			// measurement auto scale
			measurementAutoScaleCB[i] = new JCheckBox("Auto Scale");
			measurementAutoScaleCB[i].setSelected( measurementAutoScale[i] );
			measurementAutoScaleCB[i].addActionListener(new MeasurementAutoScaleCBListener(i));
			scanDevicesConstraints.gridx = 3;
			scanDevicesConstraints.gridy = row;
			scanDevicesConstraints.gridwidth = 1;
			scanDevicesLayout.setConstraints(measurementAutoScaleCB[i], scanDevicesConstraints);
			scanDevicesPanel.add(measurementAutoScaleCB[i]);
			
			// Unchecking removes the device from the next Plot and can change which device becomes
			// fitIndex.
			plotMeasurementCB[i] = new JCheckBox ("Plot Measurement");
			plotMeasurementCB[i].setSelected(plotMeasurement[i]);
			plotMeasurementCB[i].addActionListener(new PlotMeasurementCBListener(i));
			scanDevicesConstraints.gridx = 4;
			scanDevicesConstraints.gridy = row;
			scanDevicesConstraints.gridwidth = 1;
			scanDevicesLayout.setConstraints(plotMeasurementCB[i], scanDevicesConstraints);
			scanDevicesPanel.add(plotMeasurementCB[i]);

			row++;
		}
		
		final JPanel optionsPanel = new JPanel();
		final GridBagLayout optionsLayout = new GridBagLayout();
		optionsPanel.setLayout(optionsLayout);
		final GridBagConstraints optionsConstraints = new GridBagConstraints();
		optionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Options", TitledBorder.CENTER, TitledBorder.TOP));
		bodyPanel.add(optionsPanel, BorderLayout.SOUTH);
		
		optionsConstraints.gridx = 0;
		optionsConstraints.gridy = 0;
		optionsConstraints.gridwidth = 1;
		optionsConstraints.anchor = GridBagConstraints.CENTER;
		
		final JPanel plotOptionsPanel = new JPanel();
		final GridBagLayout plotOptionsLayout = new GridBagLayout();
		plotOptionsPanel.setLayout(plotOptionsLayout);
		final GridBagConstraints plotOptionsConstraints = new GridBagConstraints();
		plotOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Plot Options", TitledBorder.CENTER, TitledBorder.TOP));
		optionsConstraints.gridx = 0;
		optionsConstraints.gridy = 0;
		optionsLayout.setConstraints(plotOptionsPanel, optionsConstraints);
		optionsPanel.add(plotOptionsPanel);
		
		showPointsCB = new JCheckBox("Show Points");
		showPointsCB.setSelected(showPoints);
		showPointsCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPoints = showPointsCB.isSelected();
				// Keeps at least one drawing style on: with Connect Points already off, unchecking
				// Show Points turns Connect Points back on and ticks its box.
				if (!showPoints && !connectPoints) {
					connectPoints = true;
					connectPointsCB.setSelected(connectPoints);
				}
			}
		});
		plotOptionsConstraints.gridx = 0;
		plotOptionsConstraints.gridy = 0;
		plotOptionsConstraints.anchor = GridBagConstraints.WEST;
		plotOptionsLayout.setConstraints(showPointsCB, plotOptionsConstraints);
		plotOptionsPanel.add(showPointsCB);
		
		connectPointsCB = new JCheckBox("Connect Points");
		connectPointsCB.setSelected(connectPoints);
		connectPointsCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				connectPoints = connectPointsCB.isSelected();
				// The mirror rule: with Show Points off, unchecking Connect Points turns Show
				// Points back on.
				if (!showPoints && !connectPoints) {
					showPoints = true;
					showPointsCB.setSelected(showPoints);
				}
			}
		});
		plotOptionsConstraints.gridx = 0;
		plotOptionsConstraints.gridy = 1;
		plotOptionsConstraints.anchor = GridBagConstraints.WEST;
		plotOptionsLayout.setConstraints(connectPointsCB, plotOptionsConstraints);
		plotOptionsPanel.add(connectPointsCB);
		
		gridCB = new JCheckBox("Grid");
		gridCB.setSelected(grid);
		gridCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				grid = gridCB.isSelected();
			}
		});
		plotOptionsConstraints.gridx = 0;
		plotOptionsConstraints.gridy = 2;
		plotOptionsConstraints.anchor = GridBagConstraints.WEST;
		plotOptionsLayout.setConstraints(gridCB, plotOptionsConstraints);
		plotOptionsPanel.add(gridCB);

		final JPanel lineWidthPanel = new JPanel();
		final JLabel lineWidthLabel = new JLabel("Line Width: ");
		lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
		lineWidthTF.setColumns(4);
		lineWidthLabel.setLabelFor(lineWidthTF);
		lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent arg0) {
				// Values under 1 are raised to 1. For example, entering 0 stores 1 and puts 1 back
				// in the field, which fires this listener once more with 1; it stops there because
				// the value no longer changes.
				lineWidth = ((Number)lineWidthTF.getValue()).intValue();
				Integer val = (Integer)lineWidthTF.getValue();
				if (lineWidth < 1) {
					lineWidth = 1;
					val = new Integer(lineWidth);
				}
				lineWidthTF.setValue(val);
			}
		});
		lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		lineWidthPanel.add(lineWidthLabel);
		lineWidthPanel.add(lineWidthTF);
		plotOptionsConstraints.gridx = 1;
		plotOptionsConstraints.gridy = 0;
		plotOptionsConstraints.anchor = GridBagConstraints.EAST;
		plotOptionsLayout.setConstraints(lineWidthPanel, plotOptionsConstraints);
		plotOptionsPanel.add(lineWidthPanel);

		final JPanel pointSizePanel = new JPanel();
		final JLabel pointSizeLabel = new JLabel("Point Size: ");
		pointSizeTF = new JFormattedTextField(new Integer(pointSize));
		pointSizeTF.setColumns(4);
		pointSizeLabel.setLabelFor(pointSizeTF);
		pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent arg0) {
				// Same clamp as the line width: the point size is at least 1.
				pointSize = ((Number)pointSizeTF.getValue()).intValue();
				Integer val = (Integer)pointSizeTF.getValue();
				if (pointSize < 1) {
					pointSize = 1;
					val = new Integer(pointSize);
				}
				pointSizeTF.setValue(val);
			}
		});
		pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		pointSizePanel.add(pointSizeLabel);
		pointSizePanel.add(pointSizeTF);
		plotOptionsConstraints.gridx = 1;
		plotOptionsConstraints.gridy = 1;
		plotOptionsConstraints.anchor = GridBagConstraints.EAST;
		plotOptionsLayout.setConstraints(pointSizePanel, plotOptionsConstraints);
		plotOptionsPanel.add(pointSizePanel);
		
		final JPanel beamSizeFitPanel = new JPanel();
		final GridBagLayout beamSizeFitLayout = new GridBagLayout();
		beamSizeFitPanel.setLayout(beamSizeFitLayout);
		final GridBagConstraints beamSizeFitConstraints = new GridBagConstraints();
		// The fit panel's cells share a horizontal margin of 10 on each side.
		beamSizeFitConstraints.insets = new Insets(0,10,0,10);
		beamSizeFitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Beam Size Fit", TitledBorder.CENTER, TitledBorder.TOP));
		optionsConstraints.gridx = 1;
		optionsConstraints.gridy = 0;
		optionsLayout.setConstraints(beamSizeFitPanel, optionsConstraints);
		optionsPanel.add(beamSizeFitPanel);
		
		// fit type
		final JPanel fitTypePanel = new JPanel();
		final GridBagLayout fitTypeLayout = new GridBagLayout();
		fitTypePanel.setLayout(fitTypeLayout);
		final GridBagConstraints fitTypeConstraints = new GridBagConstraints();
		fitTypeConstraints.insets = new Insets(0,10,0,10);
		fitTypePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Fit Type", TitledBorder.CENTER, TitledBorder.TOP));
		beamSizeFitConstraints.gridx = 0;
		beamSizeFitConstraints.gridy = 0;
		beamSizeFitConstraints.gridwidth = 1;
		// The fit type box spans two rows so the buttons to its right can stack in two rows; the
		// Parameters button resets gridheight to 1.
		beamSizeFitConstraints.gridheight = 2;
		beamSizeFitLayout.setConstraints(fitTypePanel, beamSizeFitConstraints);
		beamSizeFitPanel.add(fitTypePanel);
		
		fitEdgeGaussianCB = new JCheckBox("Edge Gaussian");
		// Edge Gaussian and Edge Uniform start checked and Hole Gaussian starts unchecked; Fit
		// reads each box's state directly through beamSizeFitCBs when it is pressed.
		fitEdgeGaussianCB.setSelected(true);
		fitEdgeGaussianCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		fitTypeConstraints.gridx = 0;
		fitTypeConstraints.gridy = 0;
		fitTypeConstraints.anchor = GridBagConstraints.WEST;
		fitTypeLayout.setConstraints(fitEdgeGaussianCB, fitTypeConstraints);
		fitTypePanel.add(fitEdgeGaussianCB);
		
		fitEdgeUniformCB = new JCheckBox("Edge Uniform");
		fitEdgeUniformCB.setSelected(true);
		fitEdgeUniformCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		fitTypeConstraints.gridx = 0;
		fitTypeConstraints.gridy = 1;
		fitTypeConstraints.anchor = GridBagConstraints.WEST;
		fitTypeLayout.setConstraints(fitEdgeUniformCB, fitTypeConstraints);
		fitTypePanel.add(fitEdgeUniformCB);
		
		fitHoleGaussianCB = new JCheckBox("Hole Gaussian");
		fitHoleGaussianCB.setSelected(false);
		fitHoleGaussianCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		fitTypeConstraints.gridx = 1;
		fitTypeConstraints.gridy = 0;
		fitTypeConstraints.anchor = GridBagConstraints.WEST;
		fitTypeLayout.setConstraints(fitHoleGaussianCB, fitTypeConstraints);
		fitTypePanel.add(fitHoleGaussianCB);		
		
		beamSizeFitParamB = new JButton("Parameters");
		beamSizeFitParamB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens a modal dialog, so this handler returns only after the dialog is closed.
				createFitParamDialog();
			}
		});
		beamSizeFitConstraints.gridx = 1;
		beamSizeFitConstraints.gridy = 0;
		beamSizeFitConstraints.gridwidth = 1;
		beamSizeFitConstraints.gridheight = 1;
		beamSizeFitLayout.setConstraints(beamSizeFitParamB, beamSizeFitConstraints);
		beamSizeFitPanel.add(beamSizeFitParamB);
		
		beamSizeFitB = new JButton("Fit");
		beamSizeFitB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Fits the data of device fitIndex against the read positions, using each checked
				// fit in list order.
				if (scanData == null) {
					messageWindow.severe("No Data to Fit" , Color.red);
					return;
				}
				double[] xData = scanData.getScraperPositionsRead();
				double[] yData = scanData.getMeasurementData(fitIndex);
				String measurementDevice = scanData.getMeasurementDevice(fitIndex);
				// Index i pairs a fit with its checkbox. Each checked fit is initialized and then
				// fitted to the same x and y arrays.
				for (int i=0; i<beamSizeFits.size(); i++) {
					if (!beamSizeFitCBs.get(i).isSelected()) {
						continue;
					}
					BeamSizeFit fit = beamSizeFits.get(i);
					fit.initialize();
					try {
						fit.fit(xData, yData);					
					}
					catch (Exception e) {
						messageWindow.severe(fit.getFitTypeDescription() + " Error in Fitting" , Color.red);
						messageWindow.severe(e.toString() , Color.red);
						return;
					}
				}
				BeamSizeRMS beamSizeRMS = null;
				// The RMS size is computed only when at least one edge fit is checked; otherwise
				// null is passed to the plot.
				if (fitEdgeGaussianCB.isSelected() || fitEdgeUniformCB.isSelected()) {
					beamSizeRMS = new BeamSizeRMS(measurementDevice, xData, yData);
				}
				// If no plot window exists yet, the fits still run but no window receives them.
				if (scanPlotFrame != null) {
					scanPlotFrame.updateFits(beamSizeFits, beamSizeFitCBs, beamSizeRMS);
				}
			}
		});
		beamSizeFitConstraints.gridx = 2;
		beamSizeFitConstraints.gridy = 0;
		beamSizeFitConstraints.gridwidth = 1;
		beamSizeFitLayout.setConstraints(beamSizeFitB, beamSizeFitConstraints);
		beamSizeFitPanel.add(beamSizeFitB);
		
		beamSizeFitDerivativeB = new JButton("Derivative Plot");
		beamSizeFitDerivativeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Each press opens a new derivative window for device fitIndex, passing the
				// current scraper limits, plot options and both fit lists.
				if (scanData == null) {
					messageWindow.severe("No Data to Fit" , Color.red);
					return;
				}
				double[] xData = scanData.getScraperPositionsRead();
				double[] yData = scanData.getMeasurementData(fitIndex);
				new DerivativePlotFrame(scraperDevice, scraperMin, scraperMax, scraperAutoScale,
						                xData, yData, 
						                showPoints, connectPoints, pointSize, lineWidth, grid, beamSizeFits, beamSizeFitCBs, 
						                scanData.getFileName(), scanData.getDate());
			}
		});
		// Derivative Plot sits at column 3, row 0, and Difference Plot sits below it at row 1.
		beamSizeFitConstraints.gridx = 3;
		beamSizeFitConstraints.gridy = 0;
		beamSizeFitConstraints.gridwidth = 1;
		beamSizeFitLayout.setConstraints(beamSizeFitDerivativeB, beamSizeFitConstraints);
		beamSizeFitPanel.add(beamSizeFitDerivativeB);
		
		beamSizeFitDifferenceB = new JButton("Difference Plot");
		beamSizeFitDifferenceB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (scanData == null) {
					messageWindow.severe("No Data to Fit" , Color.red);
					return;
				}
				double[] xData = scanData.getScraperPositionsRead();
				double[] yData = scanData.getMeasurementData(fitIndex);
				// Each press opens a new difference window for device fitIndex with the same
				// inputs as the derivative window.
				new DifferencePlotFrame(scraperDevice, scraperMin, scraperMax, scraperAutoScale,
						                xData, yData, 
						                showPoints, connectPoints, pointSize, lineWidth, grid, beamSizeFits, beamSizeFitCBs, 
						                scanData.getFileName(), scanData.getDate());
			}
		});
		beamSizeFitConstraints.gridx = 3;
		beamSizeFitConstraints.gridy = 1;
		beamSizeFitConstraints.gridwidth = 1;
		beamSizeFitLayout.setConstraints(beamSizeFitDifferenceB, beamSizeFitConstraints);
		beamSizeFitPanel.add(beamSizeFitDifferenceB);
		
		final JPanel messageOuterPanel = new JPanel();
		messageOuterPanel.setLayout(new BorderLayout());
		final JPanel messagePanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(3 , 80);
		messageWindow.setBackground(Color.white);
		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Messages", TitledBorder.CENTER, TitledBorder.TOP));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow, BorderLayout.CENTER);
		messageOuterPanel.add(messagePanel, BorderLayout.CENTER);
		mainPanel.add(messageOuterPanel, BorderLayout.SOUTH);
		
		// Closing the window exits the JVM, which also ends the clock Timer's thread.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// pack sizes the frame to fit the form; main then overrides this with a fixed size.
		pack();
		setVisible(true);	
		
		// The fits are registered after the frame is shown, each paired with its checkbox at the
		// same index. This order is the order in which Fit runs them and the parameter dialog
		// lists them.
		beamSizeFits.add( new EdgeGaussianBeamSizeFit() );
		beamSizeFitCBs.add(fitEdgeGaussianCB);
		
		beamSizeFits.add( new EdgeUniformBeamSizeFit() );
		beamSizeFitCBs.add(fitEdgeUniformCB);
		
		beamSizeFits.add( new HoleGaussianBeamSizeFit() );
		beamSizeFitCBs.add(fitHoleGaussianCB);
		
		// display updater
		final Timer displayUpdateTimer = new Timer();
		// java.util.Timer runs the updater on its own thread, first after 1000 ms and then every
		// 200 ms.
		displayUpdateTimer.schedule(new DisplayUpdater(), 1000 , 200);
		
		// Published last, once the frame is fully built.
		jFrame = this;
		
		messageWindow.info("Program Started", darkGreen);
	}
	
	/**
	 * Keeps name field i showing measurementDevice[i]: a committed edit is replaced by the stored
	 * name, and the follow-up event with an unchanged value ends the chain.
	 */
	class MeasurementDeviceTFListener implements PropertyChangeListener {
		int index;
		MeasurementDeviceTFListener(int index) {
			this.index = index;
		}
		public void propertyChange(PropertyChangeEvent arg0) {
			measurementDeviceTF[index].setValue(measurementDevice[index]);
		}
	}
	
	/**
	 * Stores a committed minimum for device i, read when Plot is pressed; setting the same value
	 * again fires no further event.
	 */
	class MeasurementMinTFListener implements PropertyChangeListener {
		int index;
		MeasurementMinTFListener(int index) {
			this.index = index;
		}
		public void propertyChange(PropertyChangeEvent arg0) {
			measurementMin[index] = ((Number)measurementMinTF[index].getValue()).doubleValue();
			measurementMinTF[index].setValue(measurementMinTF[index].getValue());
		}
	}
	
	/**
	 * Stores a committed maximum for device i, handled the same way as the minimum.
	 */
	class MeasurementMaxTFListener implements PropertyChangeListener {
		int index;
		MeasurementMaxTFListener(int index) {
			this.index = index;
		}
		public void propertyChange(PropertyChangeEvent arg0) {
			measurementMax[index] = ((Number)measurementMaxTF[index].getValue()).doubleValue();
			measurementMaxTF[index].setValue(measurementMaxTF[index].getValue());
		}
	}
	
	/**
	 * Copies Auto Scale box i into measurementAutoScale[i] on each click.
	 */
	class MeasurementAutoScaleCBListener implements ActionListener {
		int index;
		MeasurementAutoScaleCBListener(int index) {
			this.index = index;
		}
		public void actionPerformed(ActionEvent e) {
			measurementAutoScale[index] = measurementAutoScaleCB[index].isSelected();
		}
	}
	
	/**
	 * Copies Plot Measurement box i into plotMeasurement[i] on each click; Plot reads the array.
	 */
	class PlotMeasurementCBListener implements ActionListener {
		int index;
		PlotMeasurementCBListener(int index) {
			this.index = index;
		}
		public void actionPerformed(ActionEvent arg0) {
			plotMeasurement[index] = plotMeasurementCB[index].isSelected();			
		}
		
	}

	/**
	 * The constructor already packs and shows the frame; the size and location set here then
	 * replace the packed size, giving an 1100 by 600 window at 100,100.
	 */
	public static void main(String[] args) {
		PXIEScraperScanRead scraperRead = new PXIEScraperScanRead();
		scraperRead.setSize(1100, 600);
		scraperRead.setLocation(100,100);
	}
	
	/**
	 * Runs on the Timer's thread and writes the current time, formatted with simpleDateFormat,
	 * into the clock label at each tick.
	 */
	class DisplayUpdater extends TimerTask {
		public void run() {
			timeLabel.setText(simpleDateFormat.format(new Date()));
		}
	}
	
	/**
	 * Asks for a file, parses it and returns a ScanData. It returns null when the chooser is
	 * cancelled, the pick is not a regular file, or the file cannot be read or fails a format
	 * check; every failure except a cancel writes a message. Expected layout: a comma-separated
	 * header whose first field is the scraper name followed by '(', with measurement names in
	 * fields 4, 6, 8 and 10, then data rows with the same number of fields.
	 */
	public ScanData readFile() {
		ScanData scanData = null;
		BufferedReader reader = null;
		
		// The default directory is used only until the first file is picked.
		if (lastDir == null) {
			lastDir = new File(filePathString);
		}
		
		JFileChooser fileChooser = new JFileChooser();	
		if (fileName != null) {			
			fileChooser.setSelectedFile(new File(lastDir, fileName));
		}
		fileChooser.setCurrentDirectory(lastDir);
		// Any choice other than Open, including closing the chooser, returns null with no message.
		int returnVal = fileChooser.showOpenDialog(jFrame);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
	        return null;
		}
		File file;
		file = fileChooser.getSelectedFile();
        // Directories, and anything else that is not a regular file, are rejected with a message.
        if (file.isDirectory()) {
        	if (messageWindow != null) {
        		messageWindow.info("No File Selected", Color.red);
        	}
        	return null;
        }
        if (!file.isFile()) {
        	if (messageWindow != null) {
        		messageWindow.info("No File Selected", Color.red);
        	}
        	return null;
        }
        
        // Stored before parsing, so the chooser reopens here even when this file turns out to be
        // invalid.
        lastDir = file.getParentFile();
        fileName = file.getName();
        
		// Decoded strictly as US-ASCII: a byte outside that set makes readLine throw a
		// CharacterCodingException, an IOException, which is reported as a read error.
		Charset charset = Charset.forName("US-ASCII");
		try {
			reader = Files.newBufferedReader(file.toPath(), charset);
		}
		catch (IOException ex) {
			messageWindow.severe("Read Error " + ex.getMessage() , Color.red);
			return null;
		}
		String line;
		try {
			line = reader.readLine();
			// An empty file has no header and is rejected here.
			if (line == null) {
				reader.close();
				messageWindow.severe("No Data in File" , Color.red);
				return null;
			}
		} catch (IOException x) {
			messageWindow.severe("Read Error " + x.getMessage() , Color.red);
			try {
				reader.close();
			}
			catch (IOException ex) {
			}
			return null;
		}
		
		try {
			// the first line is the header
			String[] fields = line.split(",");
			int numFields = fields.length;
			// The header must have an odd field count from 5 to 11: three leading fields plus a
			// pair for each device. For example, 9 fields give (9-3)/2 = 3 devices, while 6 or 13
			// fields are rejected.
			if (numFields < 5 || numFields > 2*maxMeasurementDevices+3 || (numFields%2) != 1) {
				messageWindow.severe("Illegal Scraper Scan File" , Color.red);
				try {
					reader.close();
				}
				catch (IOException ex) {
				}
				return null;
			}
			int numMeasurementDevices = (numFields-3) / 2;
			
			String field = new String(fields[0]);
			// The scraper name is the text before the first '(', which must be at index 3 or
			// later. A first field XYZ(pos) gives XYZ, while XY(pos) has the parenthesis at index
			// 2 and is rejected; a missing '(' gives -1 and is rejected too.
			int pos = field.indexOf("(");
			if (pos < 3) {
				messageWindow.severe("Illegal Scraper Scan File" , Color.red);
				try {
					reader.close();
				}
				catch (IOException ex) {
				}
				return null;
			}
			String scraperDevice = field.substring(0, pos);
			scanData = new ScanData(scraperDevice, file);
			
			// The measurement names sit in every second field starting at 4: fields 4, 6, 8 and 10
			// for up to four devices.
			for (int i=0; i<numMeasurementDevices; i++) {
				scanData.addMeasurementDevice(fields[i*2+4]);
			}
			
			int lineCount = 0;
			while ( (line = reader.readLine()) != null) {
				fields = line.split(",");
				// Every row must have exactly the header's field count, so a single short or long
				// row rejects the whole file.
				if (fields.length != numFields) {
					messageWindow.severe("Illegal Scraper Scan File" , Color.red);
					try {
						reader.close();
					}
					catch (IOException ex) {
					}
					return null;					
				}
				
				// Only the first data row's second field sets the file date. If it does not match
				// timeStampFormat, the exception is ignored and ScanData keeps its creation time.
				if (lineCount == 0) {
					try {
						scanData.setDate(timeStampFormat.parse(fields[1]));
					}
					catch (ParseException ex) {
					}
				}
				
				// One value per device, read from the same columns as the header names.
				double[] measurement = new double[numMeasurementDevices];
				// Column 0 is the set position and column 2 the read position; plots and fits use
				// the read value. Double.parseDouble throws NumberFormatException on non-numeric
				// text, and that rejects the whole file.
				double scraperSet = Double.parseDouble(fields[0]);
				double scraperRead = Double.parseDouble(fields[2]);
				for (int i=0; i<numMeasurementDevices; i++) {
					measurement[i] = Double.parseDouble(fields[i*2+4]);
				}
				ScanDataPoint point = new ScanDataPoint(scraperSet, scraperRead, measurement);
				// Rows are kept in file order, which is the order of every array ScanData returns.
				scanData.addPoint(point);
				lineCount++;
			}
			reader.close();
			// A header with no data rows is rejected, so a returned ScanData always has at least
			// one device and at least one point.
			if (scanData.numDataPoints() < 1) {
				messageWindow.severe("Illegal Scraper Scan File" , Color.red);
				try {
					reader.close();
				}
				catch (IOException ex) {
				}
				return null;													
			}
		}
		catch (NumberFormatException x) {
			// Non-numeric text in field 0, field 2 or a measurement field lands here and rejects
			// the file.
			messageWindow.severe("Illegal Scraper Scan File" , Color.red);
			try {
				reader.close();
			}
			catch (IOException ex) {
			}
			return null;
		}
		catch (IOException x) {
			// Read failures during the data rows, including decoding errors, land here.
			messageWindow.severe("Read Error " + x.getMessage() , Color.red);
			try {
				reader.close();
			}
			catch (IOException ex) {
			}
			return null;
		}
		
		// The message shows the full path of the file that was read.
		messageWindow.info(file.getPath() + " Read Successfully", darkGreen);
		return scanData;
	}
	
	/**
	 * Holds one loaded scan: the scraper name, measurement names in header order, data rows in
	 * file order, the file path and a date. Each array getter builds a new array on every call and
	 * returns null, not an empty array, when there are no rows or the index is out of range.
	 */
	class ScanData {
		String scraperDevice;
		ArrayList<String> measurementDevices = new ArrayList<String>();
		ArrayList<ScanDataPoint> measurements = new ArrayList<ScanDataPoint>();
		String fileName = "";
		/**
		 * Holds the creation time until readFile sets the first row's timestamp.
		 */
		Date date = new Date();
		
		ScanData(String scraper, File file) {
			this.scraperDevice = new String(scraper);
			setFileName(file);
		}
		
		void addMeasurementDevice(String s) {
			measurementDevices.add(new String(s));
		}
		
		void addPoint(ScanDataPoint point) {
			measurements.add(point);
		}
		
		int numMeasurementDevice() {
			return measurementDevices.size();
		}
		
		int numDataPoints() {
			return measurements.size();
		}
		
		String getScraperDevice() {
			return new String(scraperDevice);
		}
		
		/**
		 * An out-of-range index returns an empty string instead of throwing.
		 */
		String getMeasurementDevice(int i) {
			if (i < 0 || i >= measurementDevices.size()) {
				return "";
			}
			return measurementDevices.get(i);
		}
		
		/**
		 * Returns null for an index outside the row list.
		 */
		ScanDataPoint getScanDataPoint(int i) {
			if (i < 0 || i >= measurements.size()) {
				return null;
			}
			return measurements.get(i);
		}
		
		/**
		 * Builds a fresh array with one read-back position per row, or returns null when there are
		 * no rows. Plots and fits use this array rather than the set positions.
		 */
		double[] getScraperPositionsRead() {
			int n = measurements.size();
			if (n <= 0) {
				return null;
			}
			double[] positions = new double[n];
			for (int i=0; i<n; i++) {
				positions[i] = measurements.get(i).scraperRead;
			}
			return positions;
		}
		
		/**
		 * Same as getScraperPositionsRead, but collects the set positions parsed from field 0.
		 */
		double[] getScraperPositionsSet() {
			int n = measurements.size();
			if (n <= 0) {
				return null;
			}
			double[] positions = new double[n];
			for (int i=0; i<n; i++) {
				positions[i] = measurements.get(i).scraperSet;
			}
			return positions;
		}
		
		/**
		 * Returns the column for device index across all rows. For example, with rows holding
		 * {1.0, 5.0} and {2.0, 6.0}, index 1 gives {5.0, 6.0}. It returns null when there are no
		 * devices, the index is out of range or there are no rows.
		 */
		double[] getMeasurementData(int index) {
			if (measurementDevices.size() <= 0) {
				return null;
			}
			if (index < 0 || index >= measurementDevices.size()) {
				return null;
			}
			int n = measurements.size();
			if (n <= 0) {
				return null;
			}
			double[] data = new double[n];
			for (int i=0; i<n; i++) {
				data[i] = measurements.get(i).measurement[index];
			}
			return data;
		}
		
		void setFileName(File file) {
			// Stores the full path, not just the file name; the file label and the plot windows
			// receive this string.
			fileName = file.getPath();
		}
		
		String getFileName() {
			return fileName;
		}
		
		void setDate(Date date) {
			this.date = date;
		}
		
		Date getDate() {
			return date;
		}
	}
	
	/**
	 * One data row: the set and read scraper positions plus one value per measurement device.
	 */
	class ScanDataPoint {
		public double scraperSet;
		public double scraperRead;
		double[] measurement;
		
		ScanDataPoint(double scraperSet, double scraperRead, double[] measurement) {
			this.scraperSet = scraperSet;
			this.scraperRead = scraperRead;
			// Copies the array, so later writes to the caller's array do not change this point.
			this.measurement = Arrays.copyOf(measurement, measurement.length);
		}
	}
	
	/**
	 * Builds a modal dialog with one titled panel per fit, in beamSizeFits order, each listing
	 * that fit's input parameters. Each edit goes straight into the parameter object and is passed
	 * back to the fit through setInputParameters, so there is no apply step; OK only hides and
	 * disposes the dialog.
	 */
	void createFitParamDialog() {
		// Modal with jFrame as owner, so setVisible(true) at the end blocks until the dialog
		// closes.
		final JDialog dialog = new JDialog(jFrame, "Fit Parameters", true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(new Dimension(400,650));
		dialog.setBackground(Color.white);
		dialog.getContentPane().setLayout( new BorderLayout() );
		
		final JPanel fitParametersPanel = new JPanel();
		final TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , "Fit Parameters", TitledBorder.CENTER, TitledBorder.TOP);
		final Font font = new Font( "Dialog" , Font.PLAIN , 12 );
		tb.setTitleFont( font.deriveFont(Font.BOLD , (((float)font.getSize()) + 4)) );
		fitParametersPanel.setBorder( tb );
		final GridBagLayout layout = new GridBagLayout();
		fitParametersPanel.setLayout(layout);
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0,10,0,10);
		dialog.getContentPane().add(fitParametersPanel , BorderLayout.CENTER);
		
		int row = 0;
		// row counts the fit panels in the dialog, while parameterRow restarts at 0 inside each
		// fit's panel.
		for (int r=0; r<beamSizeFits.size(); r++) {
			BeamSizeFit beamSizeFit = beamSizeFits.get(r);
			ArrayList<BeamSizeFitParameter> params = beamSizeFit.getInputParameters();
			final JPanel fitPanel = new JPanel();
			final GridBagLayout fitPanelLayout = new GridBagLayout();
			fitPanel.setLayout(fitPanelLayout);
			final GridBagConstraints fitPanelConstraints = new GridBagConstraints();
			fitPanelConstraints.insets = new Insets(0,10,0,10);
			fitPanelConstraints.anchor = GridBagConstraints.EAST;
			String fitName;
			fitName = beamSizeFit.getFitTypeDescription();
			fitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue) , fitName, TitledBorder.CENTER, TitledBorder.TOP));
			constraints.gridx = 0;
			constraints.gridy = row;
			constraints.gridwidth = 1;
			layout.setConstraints(fitPanel, constraints);
			fitParametersPanel.add(fitPanel);
			row++;
			int parameterRow = 0;
			for (int i=0; i<params.size(); i++) {
				BeamSizeFitParameter param = params.get(i);
				
				// input parameter
				final JPanel inputParamPanel = new JPanel();
				// The label reads 'label (unit):', or 'label:' when the unit is empty; for
				// example, label Width with unit mm gives 'Width (mm):'.
				String labelText = new String(param.label);
				if (param.unit.length() > 0) {
					labelText += " (" + new String(param.unit) + ")";
				}
				labelText += ":";
				final JLabel label = new JLabel(labelText);
				final JFormattedTextField paramTF = new JFormattedTextField(nf);
				paramTF.setColumns(6);
				paramTF.setValue(new Double(param.value));
				label.setLabelFor(paramTF);
				// Each field gets its own listener holding this parameter, the fit's parameter
				// list and the fit.
				paramTF.addPropertyChangeListener("value" , new BeamSizeFitParameterValueListener(param, params, beamSizeFit));
				paramTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
				inputParamPanel.add(label);
				inputParamPanel.add(paramTF);
				fitPanelConstraints.gridx = 0;
				fitPanelConstraints.gridy = parameterRow;
				fitPanelConstraints.gridwidth = 1;
				fitPanelLayout.setConstraints(inputParamPanel, fitPanelConstraints);
				fitPanel.add(inputParamPanel);		
				// Only fitable parameters get a Freeze box; all others show just the value field.
				if (param.fitable) {
					// freeze parameter
					final JCheckBox freezeCB = new JCheckBox("Freeze");
					freezeCB.setSelected( param.freeze );
					// Constructing this listener already calls setInputParameters once with the
					// current list.
					freezeCB.addActionListener(new BeamSizeFitParameterFreezeListener(param, params, beamSizeFit));
					fitPanelConstraints.gridx = 1;
					fitPanelConstraints.gridy = parameterRow;
					fitPanelConstraints.gridwidth = 1;
					fitPanelLayout.setConstraints(freezeCB, fitPanelConstraints);
					fitPanel.add(freezeCB);
				}
				
				parameterRow++;
			}
		}
		
		final JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		final JPanel buttonPanel = new WhiteJPanel();
		buttonPanel.add(okButton);
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		dialog.setLocationRelativeTo( jFrame );
		dialog.setVisible(true);
	}

	/**
	 * On a committed value, writes it into the parameter, sets the same value in the field again
	 * (which fires no further event), and passes the whole list back to the fit.
	 */
	class BeamSizeFitParameterValueListener implements PropertyChangeListener {
		BeamSizeFitParameter param;
		ArrayList<BeamSizeFitParameter> params;
		BeamSizeFit beamSizeFit;
		
		BeamSizeFitParameterValueListener(BeamSizeFitParameter param, ArrayList<BeamSizeFitParameter> params, BeamSizeFit beamSizeFit) {
			this.param = param;
			this.params = params;
			this.beamSizeFit = beamSizeFit;
		}
		public void propertyChange(PropertyChangeEvent arg0) {			
			// Ignores events that do not come from a formatted text field, so the cast below
			// cannot fail.
			if (!(arg0.getSource() instanceof JFormattedTextField)) {
				return;
			}
			final JFormattedTextField TF = (JFormattedTextField)arg0.getSource();
			// Read through Number so that any Number subclass held by the field works.
			final double value = ((Number)TF.getValue()).doubleValue();
			param.value = value;
			TF.setValue(TF.getValue());
			// The full list is passed back, not just the changed parameter.
			beamSizeFit.setInputParameters(params);
		}
	}
	
	/**
	 * Writes a Freeze box's state into its parameter and passes the whole list back to the fit.
	 */
	class BeamSizeFitParameterFreezeListener implements ActionListener {
		BeamSizeFitParameter param;
		ArrayList<BeamSizeFitParameter> params;
		BeamSizeFit beamSizeFit;
		
		BeamSizeFitParameterFreezeListener(BeamSizeFitParameter param, ArrayList<BeamSizeFitParameter> params, BeamSizeFit beamSizeFit) {
			this.param = param;
			this.params = params;
			this.beamSizeFit = beamSizeFit;
			// Passes the current list to the fit as soon as the listener is created, before any
			// click.
			beamSizeFit.setInputParameters(params);
		}
		public void actionPerformed(ActionEvent arg0) {
			// Ignores events that do not come from a checkbox, so the cast below cannot fail.
			if (!(arg0.getSource() instanceof JCheckBox)) {
				return;
			}
			final JCheckBox CB = (JCheckBox)arg0.getSource();
			final boolean freeze = CB.isSelected();
			param.freeze = freeze;
			beamSizeFit.setInputParameters(params);
		}
		
	}
	
	// pads shorter text with figure spaces up to a fixed length
	class JLabelFixedSize extends JLabel {
		private static final long serialVersionUID = 1L;
		/**
		 * Reused buffer holding the padded text; after the first padded call its length stays at
		 * size.
		 */
		StringBuffer sb;
		/**
		 * Target length in characters.
		 */
		int size;
		
		JLabelFixedSize(int size) {
			super();
			// The size only sets the buffer's capacity; the buffer starts empty.
			sb = new StringBuffer(size);
			this.size = size;
		}
		
		public void setText(String string) {
			// JLabel's constructor calls setText before this subclass's fields are assigned, so sb
			// is still null at that point and the text is passed through unpadded.
			if (sb == null) {
				super.setText(string);
				return;
			}
			
			// Text longer than size is shown as it is, with no padding or truncation.
			if (string.length() > size) {
				super.setText(string);
				return;
			}
			
			// Overwrites the start of the buffer and fills the rest with U+2007 figure spaces;
			// where the buffer is shorter, replace at its end appends. For example, size 6 and
			// '3.5' give '3.5' plus three figure spaces, and a later '12' overwrites the first two
			// characters and refills positions 2 to 5.
			sb.replace(0, string.length(), string);
			for (int i=string.length(); i<size; i++) {
				sb.replace(i, i+1, "\u2007");
			}
			super.setText(sb.toString());
		}
	}
}
