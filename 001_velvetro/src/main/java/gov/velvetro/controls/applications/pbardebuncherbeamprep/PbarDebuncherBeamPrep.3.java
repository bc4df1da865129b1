package gov.velvetro.controls.applications.pbardebuncherbeamprep;

import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Operator frame that holds the beam preparation setup values. Each value starts at a default
 * below and changes only through a basic setup window, where typed text is stored only if it
 * parses and lies inside that value's inclusive limits.
 */
public final class PbarDebuncherBeamPrep extends JControlsFrame implements ReadingCallback, SettingCallback, SettingCompleteCallback, ActionListener, DigitalStatusCallback,
				DataEventObserver {

	/**
	 * Fields and labels are rebuilt each time their window opens and carry no state between
	 * openings. The double fields below are the only lasting copy of each value, and a new window
	 * shows that copy.
	 */
	private JTextField freqBunchInputField = null;
	
	private JTextField  freqMomentumScrapeField = null;
	
	private JTextField xMomentumScrapeField = null;
	
	private JTextField	scraperExtinctPointYField = null;
	
	private JTextField	scraperDamperAttnVertField = null;
	
	private JTextField	scraperBetaYField = null;
	
	private JTextField	scraperExtinctPointXField = null;
	
	private JTextField	scraperDamperAttnHorizField = null;
	
	private JTextField	scraperBetaXField = null;
	
	private JLabel	freqBunchInputFieldLabel = null;
	
	private JLabel  freqMomentumScrapeLabel = null;
	
	private JLabel xMomentumScrapeLabel = null;
	
	private JLabel	scraperExtinctPointYLabel = null;
	
	private JLabel	scraperDamperAttnVertLabel = null;
	
	private JLabel	scraperBetaYLabel = null;
	
	private JLabel	scraperExtinctPointXLabel = null;
	
	private JLabel	scraperDamperAttnHorizLabel = null;
	
	private JLabel	scraperBetaXLabel = null;
	
	/**
	 * Static switch that echoes each step and each parsed entry to standard output. While it is
	 * false, only the status and report messages appear.
	 */
	private static boolean classBugs = false;
	
	// Parent container for the setups.
	private Container basicSetupsContainer = null;

	private GridBagLayout basicSetupsLayout = null;

	private GridBagConstraints basicSetupsConstraints = null;

	// Sub-window for all basic setups.
	private JSimpleControlsFrame basicSetupFrame = null;

	// Store the basic setup pop-up windows.
	private HashMap<Integer, JSimpleControlsFrame> basicSetupWindowReferences;

	// Need to generate a unique ID for each subwindow created.
	private static int basicSetupWindowCount = 0;
	
	/**
	 * Every default lies inside the limits its listener enforces. For example, 590029.0 is within
	 * 589850.0 to 590180.0 Hz. A default outside its limits would still be shown and used until an
	 * operator enters a new value, because limits are only checked on entry.
	 */
	private double bunchBeamFrequency = 590029.0;
	
	private double momentumScrapeFrequency = 590000.0;
	
	/**
	 * Limits on entry: -50.0 to 60.0 mm, so negative values are allowed.
	 */
	private double xMomentumScrape = 10.0;
	
	/**
	 * Both extinct points accept 0.0 to 25.0 mm.
	 */
	private double scraperExtinctPointX = 13.1;

	private double scraperExtinctPointY = 4.0;
	
	/**
	 * Both attenuations accept 0.0 to 5.0 dB.
	 */
	private double scraperDamperAttnVert = 3.75;
	
	private double scraperDamperAttnHoriz = 0.75;
	
	/**
	 * Both betas accept 4.0 to 40.0 meters.
	 */
	private double scraperBetaX = 13.1;
	
	private double scraperBetaY = 13.9;
	
	// Creates a 'BASIC SETUPS' window for the chosen action, given by its key number.
	private void createBasicSetupFrame(String title, int whichOne) {

		// Precondition: basicSetupWindowReferences must already hold a map, or the put at the end
		// throws NullPointerException after the window has been shown. Only keys 0, 1, 5 and 6
		// build entry fields. Keys 2 to 4, 7 to 10, 14 and 15 show a placeholder text. Any other
		// key builds a frame that is never sized, titled or shown, yet it is still counted and
		// stored in the map. The window counter is static, so keys are unique across every
		// instance in the JVM. The first window gets key 1. This method only adds to the map, so
		// it grows by one entry per call.
		displaySomeStatus("Time: " + timeStamper() + " createBasicSetupFrame()");

		publishMessage("Time: " + timeStamper() + " createBasicSetupFrame()");

		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " createBasicSetupFrame()");
		}

		// Create a new window for entry of basic set up values.
		basicSetupFrame = new JSimpleControlsFrame();

		JTextArea basicSetupText = null;

		// Add a scroll capability.
		JScrollPane scrollPane = null;

		// Now get a container and set a layout for the contents.
		basicSetupsContainer = basicSetupFrame.getContentPane();

		basicSetupsLayout = new GridBagLayout();

		basicSetupsContainer.setLayout(basicSetupsLayout);

		basicSetupsConstraints = new GridBagConstraints();

		// Based upon the key number, setup the position and content of the controls.
		switch (whichOne) {
		case 0:
			// Set up bunching frequency entry.
			freqBunchInputFieldLabel = new JLabel("                 Bunching Frequency Hz. ");

			// Convert the numeric value into text.
			Double bunchBeamFrequencyAsDouble = new Double(bunchBeamFrequency);

			String bunchBeamFrequencyText = bunchBeamFrequencyAsDouble.toString();

			freqBunchInputField = new JTextField(bunchBeamFrequencyText, 10);

			freqBunchInputField.setSelectedTextColor(Color.red);

			// A JTextField fires its ActionListener when Enter is pressed. An edited value that is
			// left without Enter, or whose window is closed, is never stored. Every listener below
			// follows the same order: parse, optional echo, range check, store, status, report.
			// The store comes before the two messages so they print the new value.
			freqBunchInputField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newBunchBeamFrequency = 0.0;

					String newBunchFreqText = new String(freqBunchInputField.getText());

					// Convert the string into a numeric value.
					try {
						// Double.parseDouble ignores surrounding whitespace. It throws
						// NumberFormatException on empty or non-numeric text, which the catch
						// below handles.
						newBunchBeamFrequency = Double.parseDouble(newBunchFreqText);
						if (classBugs) {
							System.out.println("New bunching frequency = " + newBunchBeamFrequency);
						}
						// Check if bad data.
						if (newBunchBeamFrequency < 589850.0 || newBunchBeamFrequency > 590180.0) {
							// Limits are inclusive: 589850.0 and 590180.0 are accepted, and
							// 589849.9 is rejected. A rejected value leaves bunchBeamFrequency
							// unchanged and is only posted, not published to the report.
							postErrorMessage(
								"ERROR...New bunching frequency value entered is incorrect!  Value entered = "
									+ newBunchBeamFrequency + "\nLimits are: " + 589850.0 + " to " + 590180.0 + " Hz.");
							return;
						}
					} catch (Exception ex) {
						// On a parse failure the local still holds 0.0, so both messages show 0.0
						// rather than the typed text. The typed text appears only inside
						// ex.toString(), for example 'For input string: "abc"'. The stored value
						// is left unchanged.
						postErrorMessage("Incorrect bunching frequency value entered: " + newBunchBeamFrequency);
						publishMessage("Incorrect bunching frequency value entered: " + newBunchBeamFrequency + " " + ex.toString());
						return;
					}

					// Update the property's frequency value.
					bunchBeamFrequency = newBunchBeamFrequency;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Beam Bunching Frequency = " + bunchBeamFrequency + " Hz");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Beam Bunching Frequency = " + bunchBeamFrequency + " Hz");
				}
			});
			// Set on the shared constraints object before this window's components are added.
			// Every case sets it again because a new constraints object is created on each call.
			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(freqBunchInputFieldLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(freqBunchInputField, 0, 1, 1, 1, 1, 1);

			// The height grows by 25 px per entry row: 75 for one row (case 0), 100 for two (case
			// 1) and 125 for three (cases 5 and 6). The placeholder window uses 85.
			basicSetupFrame.setSize(400, 75);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			// Runs after setVisible, so the window is moved to the screen center after it first
			// appears.
			basicSetupFrame.setLocationRelativeTo(null);

			// Packs this main frame, not basicSetupFrame. The setup window keeps the fixed size
			// given by setSize.
			this.pack();
			break;
		// The momentum scrape frequency shares the bunching frequency's limits, 589850.0 to
		// 590180.0 Hz, a 330 Hz span. It is stored separately, so changing one does not change the
		// other.
		case 1:
			// Set up momentum scrape frequency and X momentum scrape entry.
			freqMomentumScrapeLabel = new JLabel("                 Momentum Scrape Frequency Hz. ");

			// Convert the numeric value into text.
			Double momentumScrapeFrequencyAsDouble = new Double(momentumScrapeFrequency);

			String momentumScrapeFrequencyText = momentumScrapeFrequencyAsDouble.toString();

			freqMomentumScrapeField = new JTextField(momentumScrapeFrequencyText, 10);

			freqMomentumScrapeField.setSelectedTextColor(Color.red);

			freqMomentumScrapeField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newMomentumScrapeFrequency = 0.0;

					String newMomentumScrapeFrequencyText = new String(freqMomentumScrapeField.getText());

					// Convert the string into a numeric value.
					try {
						newMomentumScrapeFrequency = Double.parseDouble(newMomentumScrapeFrequencyText);
						if (classBugs) {
							System.out.println("New momentum scrape frequency = " + newMomentumScrapeFrequency);
						}
						// Check if bad data.
						if (newMomentumScrapeFrequency < 589850.0 || newMomentumScrapeFrequency > 590180.0) {
							postErrorMessage(
								"ERROR...New momentum scrape frequency value entered is incorrect!  Value entered = "
									+ newMomentumScrapeFrequency + "\nLimits are: " + 589850.0 + " to " + 590180.0 + " Hz.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect momentum scrape frequency value entered: " + newMomentumScrapeFrequency);
						publishMessage("Incorrect momentum scrape frequency value entered: " + newMomentumScrapeFrequency + " " + ex.toString());
						return;
					}

					// Update the property's frequency value.
					momentumScrapeFrequency = newMomentumScrapeFrequency;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Momentum Scrape Frequency = "
						+ momentumScrapeFrequency + " Hz");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Momentum Scrape Frequency = " + momentumScrapeFrequency
						+ " Hz");
				}
			});

			// Convert the numeric value into text.
			Double xMomentumScrapeAsDouble = new Double(xMomentumScrape);

			momentumScrapeFrequencyText = momentumScrapeFrequencyAsDouble.toString();

			xMomentumScrapeLabel = new JLabel("                 X Momentum Scrape mm ");

			xMomentumScrapeAsDouble = new Double(xMomentumScrape);

			String xMomentumScrapeText = xMomentumScrapeAsDouble.toString();

			xMomentumScrapeField = new JTextField(xMomentumScrapeText, 10);

			xMomentumScrapeField.setSelectedTextColor(Color.red);

			xMomentumScrapeField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newXMomentumScrape = 0.0;

					String newXMomentumScrapeText = new String(xMomentumScrapeField.getText());

					// Convert the string into a numeric value.
					try {
						newXMomentumScrape = Double.parseDouble(newXMomentumScrapeText);
						if (classBugs) {
							System.out.println("New x momentum scrape = " + newXMomentumScrape);
						}
						// Check if bad data.
						if (newXMomentumScrape < -50.0 || newXMomentumScrape > 60.0) {
							// The range is asymmetric: 110 mm wide, from 50 mm below zero to 60 mm
							// above.
							postErrorMessage(
								"ERROR...New x momentum scrape value entered is incorrect!  Value entered = "
									+ newXMomentumScrape + "\nLimits are: " + -50.0 + " to " + 60.0 + " mm.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect x momentum scrape value entered: " + newXMomentumScrape);
						publishMessage("Incorrect x momentum scrape value entered: " + newXMomentumScrape + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					xMomentumScrape = newXMomentumScrape;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " X Momentum Scrape = "
						+ xMomentumScrape + " mm");

					// Update report.
					publishMessage("Time: " + timeStamper() + " X Momentum Scrape = " + xMomentumScrape
						+ " mm");
				}
			});	
			
			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(freqMomentumScrapeLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(freqMomentumScrapeField, 0, 1, 1, 1, 1, 1);

			addComponentBasicSetup(xMomentumScrapeLabel, 1, 0, 1, 1, 1, 1);

			addComponentBasicSetup(xMomentumScrapeField, 1, 1, 1, 1, 1, 1);

			basicSetupFrame.setSize(400, 100);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		// Cases 2, 3, 4, 7, 8, 9, 10, 14 and 15 are identical placeholders. These are the only
		// cases that assign basicSetupText and scrollPane. Nothing is stored from this window.
		case 2:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 3:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 4:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		// Case 5 (vertical) and case 6 (horizontal) mirror each other. They have the same three
		// rows, the same limits and the same 400 by 125 size. Only the stored fields and their
		// defaults differ.
		case 5:
			// Set up the vertical scraper properties.
			// Convert the numeric value into text.
			Double scraperExtinctPointYAsDouble = new Double(scraperExtinctPointY);

			String scraperExtinctPointYText = scraperExtinctPointYAsDouble.toString();

			scraperExtinctPointYLabel = new JLabel("                 Scraper Extinct Point Y mm ");
			
			scraperExtinctPointYField = new JTextField(scraperExtinctPointYText, 10);

			scraperExtinctPointYField.setSelectedTextColor(Color.red);

			scraperExtinctPointYField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperExtinctPointY = 0.0;

					String newScraperExtinctPointYText = new String(scraperExtinctPointYField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperExtinctPointY = Double.parseDouble(newScraperExtinctPointYText);
						if (classBugs) {
							System.out.println("New scraper extinct point Y = " + newScraperExtinctPointY);
						}
						// Check if bad data.
						if (newScraperExtinctPointY < 0.0 || newScraperExtinctPointY > 25.0) {
							postErrorMessage(
								"ERROR...Scraper extinct point Y value entered is incorrect!  Value entered = "
									+ newScraperExtinctPointY + "\nLimits are: " + 0.0 + " to " + 25.0 + " mm.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper extinct point Y value entered: " + newScraperExtinctPointY);
						publishMessage("Incorrect scraper extinct point Y value entered: " + newScraperExtinctPointY + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperExtinctPointY = newScraperExtinctPointY;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Extinct Point Y = "
						+ scraperExtinctPointY + " mm");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Extinct Point Y = " + scraperExtinctPointY
						+ " mm");
				}
			});	
			
			// Convert the numeric value into text.
			Double scraperDamperAttnVertAsDouble = new Double(scraperDamperAttnVert);

			String scraperDamperAttnVertText = scraperDamperAttnVertAsDouble.toString();

			scraperDamperAttnVertLabel = new JLabel("                 Scraper Damper Attn Vert dB ");
			
			scraperDamperAttnVertField = new JTextField(scraperDamperAttnVertText, 10);

			scraperDamperAttnVertField.setSelectedTextColor(Color.red);

			scraperDamperAttnVertField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperDamperAttnVert = 0.0;

					String newScraperDamperAttnVertText = new String(scraperDamperAttnVertField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperDamperAttnVert = Double.parseDouble(newScraperDamperAttnVertText);
						if (classBugs) {
							System.out.println("New scraper damper attenuation vert = " + newScraperDamperAttnVert);
						}
						// Check if bad data.
						if (newScraperDamperAttnVert < 0.0 || newScraperDamperAttnVert > 5.0) {
							postErrorMessage(
								"ERROR...Scraper damper vert attenuation value entered is incorrect!  Value entered = "
									+ newScraperDamperAttnVert + "\nLimits are: " + 0.0 + " to " + 5.0 + " dB.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper damper attn vert value entered: " + newScraperDamperAttnVert);
						publishMessage("Incorrect scraper damper attn vert value entered: " + newScraperDamperAttnVert + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperDamperAttnVert = newScraperDamperAttnVert;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Damper Attn Vert = "
						+ scraperDamperAttnVert + " dB");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Damper Attn Vert = " + scraperDamperAttnVert
						+ " dB");
				}
			});
			
			// Convert the numeric value into text.
			Double scraperBetaYAsDouble = new Double(scraperBetaY);

			String scraperBetaYText = scraperBetaYAsDouble.toString();

			scraperBetaYLabel = new JLabel("                 Scraper Beta Y ");
			
			scraperBetaYField = new JTextField(scraperBetaYText, 10);

			scraperBetaYField.setSelectedTextColor(Color.red);

			scraperBetaYField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperBetaY = 0.0;

					String newScraperBetaYText = new String(scraperBetaYField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperBetaY = Double.parseDouble(newScraperBetaYText);
						if (classBugs) {
							System.out.println("New scraper beta y = " + newScraperBetaY);
						}
						// Check if bad data.
						if (newScraperBetaY < 4.0 || newScraperBetaY > 40.0) {
							// Limits are inclusive: 4.0 and 40.0 are accepted. A value below 4.0,
							// including 0.0, is rejected and scraperBetaY keeps its previous
							// value.
							postErrorMessage(
								"ERROR...Scraper beta Y value entered is incorrect!  Value entered = "
									+ newScraperBetaY + "\nLimits are: " + 4.0 + " to " + 40.0 + " Meters.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper beta Y value entered: " + newScraperBetaY);
						publishMessage("Incorrect scraper beta Y value entered: " + newScraperBetaY + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperBetaY = newScraperBetaY;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Beta Y = "
						+ scraperBetaY + " meters");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Beta Y = " + scraperBetaY
						+ " meters");
				}
			});

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			// Rows go in the order extinct point, attenuation, beta, which matches the three
			// fields built above. The horizontal window in case 6 uses the same order.
			addComponentBasicSetup(scraperExtinctPointYLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperExtinctPointYField, 0, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnVertLabel, 1, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnVertField, 1, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaYLabel, 2, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaYField, 2, 1, 1, 1, 1, 1);
			
			basicSetupFrame.setSize(400, 125);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 6:
			// Set up the horizontal scraper properties.
			// Convert the numeric value into text.
			Double scraperExtinctPointXAsDouble = new Double(scraperExtinctPointX);

			String scraperExtinctPointXText = scraperExtinctPointXAsDouble.toString();

			scraperExtinctPointXLabel = new JLabel("                 Scraper Extinct Point X mm ");
			
			scraperExtinctPointXField = new JTextField(scraperExtinctPointXText, 10);

			scraperExtinctPointXField.setSelectedTextColor(Color.red);

			scraperExtinctPointXField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperExtinctPointX = 0.0;

					String newScraperExtinctPointXText = new String(scraperExtinctPointXField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperExtinctPointX = Double.parseDouble(newScraperExtinctPointXText);
						if (classBugs) {
							System.out.println("New scraper extinct point X = " + newScraperExtinctPointX);
						}
						// Check if bad data.
						if (newScraperExtinctPointX < 0.0 || newScraperExtinctPointX > 25.0) {
							// Same inclusive 0.0 to 25.0 mm check as the vertical extinct point in
							// case 5.
							postErrorMessage(
								"ERROR...Scraper extinct point X value entered is incorrect!  Value entered = "
									+ newScraperExtinctPointX + "\nLimits are: " + 0.0 + " to " + 25.0 + " mm.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper extinct point X value entered: " + newScraperExtinctPointX);
						publishMessage("Incorrect scraper extinct point X value entered: " + newScraperExtinctPointX + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperExtinctPointX = newScraperExtinctPointX;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Extinct Point X = "
						+ scraperExtinctPointX + " mm");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Extinct Point X = " + scraperExtinctPointX
						+ " mm");
				}
			});	
			
			// Convert the numeric value into text.
			Double scraperDamperAttnHorizAsDouble = new Double(scraperDamperAttnHoriz);

			String scraperDamperAttnHorizText = scraperDamperAttnHorizAsDouble.toString();

			scraperDamperAttnHorizLabel = new JLabel("                 Scraper Damper Attn Horiz dB ");
			
			scraperDamperAttnHorizField = new JTextField(scraperDamperAttnHorizText, 10);

			scraperDamperAttnHorizField.setSelectedTextColor(Color.red);

			scraperDamperAttnHorizField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperDamperAttnHoriz = 0.0;

					String newScraperDamperAttnHorizText = new String(scraperDamperAttnHorizField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperDamperAttnHoriz = Double.parseDouble(newScraperDamperAttnHorizText);
						if (classBugs) {
							System.out.println("New scraper damper attn horiz = " + newScraperDamperAttnHoriz);
						}
						// Check if bad data.
						if (newScraperDamperAttnHoriz < 0.0 || newScraperDamperAttnHoriz > 5.0) {
							// Same inclusive 0.0 to 5.0 dB check as the vertical attenuation. The
							// horizontal default of 0.75 dB differs from the vertical 3.75 dB.
							postErrorMessage(
								"ERROR...Scraper damper horiz attenuation value entered is incorrect!  Value entered = "
									+ newScraperDamperAttnHoriz + "\nLimits are: " + 0.0 + " to " + 5.0 + " dB.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper damper attn horiz value entered: " + newScraperDamperAttnHoriz);
						publishMessage("Incorrect scraper damper attn horiz value entered: " + newScraperDamperAttnHoriz + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperDamperAttnHoriz = newScraperDamperAttnHoriz;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Damper Attn Horiz = "
						+ scraperDamperAttnHoriz + " dB");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Damper Attn Horiz = " + scraperDamperAttnHoriz
						+ " dB");
				}
			});

			// Convert the numeric value into text.
			Double scraperBetaXAsDouble = new Double(scraperBetaX);

			String scraperBetaXText = scraperBetaXAsDouble.toString();

			scraperBetaXLabel = new JLabel("                 Scraper Beta X ");
			
			scraperBetaXField = new JTextField(scraperBetaXText, 10);

			scraperBetaXField.setSelectedTextColor(Color.red);

			scraperBetaXField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperBetaX = 0.0;

					String newScraperBetaXText = new String(scraperBetaXField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperBetaX = Double.parseDouble(newScraperBetaXText);
						if (classBugs) {
							System.out.println("New scraper beta X = " + newScraperBetaX);
						}
						// Check if bad data.
						if (newScraperBetaX < 4.0 || newScraperBetaX > 40.0) {
							// Same inclusive 4.0 to 40.0 meter check as scraper beta Y. The
							// message uses "Meters" while the status line uses "meters".
							postErrorMessage(
								"ERROR...Scraper beta X value entered is incorrect!  Value entered = "
									+ newScraperBetaX + "\nLimits are: " + 4.0 + " to " + 40.0 + " Meters.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper beta X value entered: " + newScraperBetaX);
						publishMessage("Incorrect scraper beta X value entered: " + newScraperBetaX + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperBetaX = newScraperBetaX;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Beta X = "
						+ scraperBetaX + " meters");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Beta X = " + scraperBetaX
						+ " meters");
				}
			});

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scraperExtinctPointXLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperExtinctPointXField, 0, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnHorizLabel, 1, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnHorizField, 1, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaXLabel, 2, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaXField, 2, 1, 1, 1, 1, 1);
			
			basicSetupFrame.setSize(400, 125);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;			
		case 7:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 8:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 9:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 10:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 14:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 15:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		}

		// Increment the number of basic setups windows in play.
		basicSetupWindowCount++;

		// Create a reference which uniquely defines this window.
		Integer newWindow = new Integer(basicSetupWindowCount);

		// Add this window to the HashMap.
		basicSetupWindowReferences.put(newWindow, basicSetupFrame);
	}

}
