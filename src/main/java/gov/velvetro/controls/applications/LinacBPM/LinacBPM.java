/*
 * Builds a Swing window that plots linac beam position monitor readings along the beam line, with
 * one tab each for positions, their variation, intensities, phases and per-monitor bull's-eye
 * plots. Readings arrive through ReadDeviceList readers built from request strings that join
 * device names with the current event suffix, and each chart registers its callback on a reader.
 * Choosing a beam rate action changes the suffix and rebuilds every reader and the whole tab pane.
 * Order matters here: setupDAQ creates the readers and positionArray before any view attaches
 * listeners. Closing the window stops every reader.
 */
package gov.velvetro.controls.applications.LinacBPM;

import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class LinacBPM extends JControlsFrame {
	private static final long	serialVersionUID	= -5582409572695763250L;
	/**
	 * Rebuilt from scratch on every setupGUI call rather than updated in place.
	 */
	private JTabbedPane			internal;
	/**
	 * Appended to each device name when building request strings; changing it has no effect until
	 * setupGUI runs again.
	 */
	private String				eventSuffix;
	private ChartControls		controls			= new ChartControls(this);
	/**
	 * One reader per chart set; the position and variation charts use separate readers over the
	 * same device sets. beamGateReader is stopped and replaced in setupBeamCurrentGate, the others
	 * in setupDAQ.
	 */
	private ReadDeviceList			hPositionReader,
								vPositionReader,
								hIntensityReader,
								hRMSReader,
								vRMSReader,
								phaseReader,
								newPositionReader,
								newIntensityReader,
								intensityRMSReader,
								phaseRMSReader,
								beamGateReader;
	/**
	 * X coordinates shared by all line charts, sized to the number of horizontal position
	 * requests.
	 */
	private double[]			positionArray;

	public static void main(String[] args) {
		ApplicationManager.init(args);
		new LinacBPM();
	}

	@Override
	public void close() {
		// Gathers all eleven readers, including the beam gate one, so each is stopped before the
		// frame itself closes.
		ReadDeviceList[] temp = { hPositionReader, vPositionReader,
				hIntensityReader, hRMSReader, vRMSReader, phaseReader,
				newPositionReader, newIntensityReader, intensityRMSReader,
				phaseRMSReader, beamGateReader };
		for (ReadDeviceList current : temp)
			current.stop();
		super.close();
	}

	protected void jbInit() throws Exception {
		setTitle("LinacBPM");
		// The default suffix is the same one the AllBeam command selects.
		this.eventSuffix = "@e,a0,e,0";

		// Actions are registered before the GUI is built.
		setupActions();
		setupGUI();
	}

	// Actions
	// -------
	private void setupActions() {
		// The AbstractAction for the beam rate choice
		AbstractAction beamRateAction = new AbstractAction() {
			private static final long serialVersionUID = 7616722695580014173L;

			public void actionPerformed(ActionEvent ae) {
				String command = ae.getActionCommand();
				// Maps each known command to its suffix; any other command returns here without
				// rebuilding anything.
				if (command.equals("Periodic"))
					eventSuffix = "@p,66";
				else if (command.equals("HEPBeam"))
					eventSuffix = "@e,59,e,0";
				else if (command.equals("AllBeam"))
					eventSuffix = "@e,a0,e,0";
				else if (command.equals("LinacStudies"))
					eventSuffix = "@e,0A,e,0";
				else if (command.equals("NTFBeam"))
					eventSuffix = "@e,09,e,0";
				else if (command.equals("MTABeam"))
					eventSuffix = "@e,03,e,0";
				else if (command.equals("All15Hz"))
					eventSuffix = "@e,0c,e,0";
				else return;
				try {
					// Rebuilding recreates every reader and tab with the new suffix; an exception
					// is only printed, and because setContentPane is the last step the old content
					// pane then stays on screen.
					setupGUI();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		AbstractAction chartControlsAction = new AbstractAction() {
			private static final long serialVersionUID = 5961541663119744543L;

			public void actionPerformed(ActionEvent ae) {
				// Only toggles the chart controls created together with this frame.
				controls.toggleVisibility();
			}
		};
		// One action instance serves all seven rate commands and tells them apart by action
		// command, so each command string must match one of its branches.
		getActionMap().put("Periodic", beamRateAction);
		getActionMap().put("AllBeam", beamRateAction);
		getActionMap().put("HEPBeam", beamRateAction);
		getActionMap().put("LinacStudies", beamRateAction);
		getActionMap().put("NTFBeam", beamRateAction);
		getActionMap().put("MTABeam", beamRateAction);
		getActionMap().put("All15Hz", beamRateAction);
		getActionMap().put("ChartControls", chartControlsAction);
	}

	// Application
	// -----------
	private void setupGUI() throws Exception {
		internal = new JTabbedPane();
		// Must run before the view builders, which attach listeners to these readers and read
		// positionArray.
		setupDAQ();
		setupBeamCurrentGate(eventSuffix);

		DataViewer tempViewer = new DataViewer();
		tempViewer.addView(getPositionView(eventSuffix));
		internal.add("S vs. BPM Positions", tempViewer);

		tempViewer = new DataViewer();
		tempViewer.addView(getRMSView(eventSuffix));
		internal.add("BPM RMS'es", tempViewer);

		tempViewer = new DataViewer();
		tempViewer.addView(getIntensityView(eventSuffix));
		internal.add("BPM Intensities", tempViewer);

		tempViewer = new DataViewer();
		tempViewer.addView(getPhaseView(eventSuffix));
		internal.add("Beam Phases", tempViewer);

		internal.add("Bull's Eye Plots", getBullsEyes(eventSuffix));

		Box allContent = Box.createVerticalBox();
		allContent.add(internal);
		// Shows which suffix the readers were built with.
		allContent.add(new JLabel("Event suffix: '" + eventSuffix + "'"));
		setContentPane(allContent);
	}

	private void setupDAQ() throws Exception {
		// Each set holds the request strings for one device list with the current suffix appended.
		Set<String> VHDeviceSet = LinacBPMDevices.getDAQStrings(
				LinacBPMDevices.HorizontalPositions, eventSuffix);
		Set<String> HDeviceSet = LinacBPMDevices.getDAQStrings(
				LinacBPMDevices.VerticalPositions, eventSuffix);
		Set<String> IntensitySet = LinacBPMDevices.getDAQStrings(
				LinacBPMDevices.HorizontalIntensities, eventSuffix);
		Set<String> PhaseSet = LinacBPMDevices.getDAQStrings(
				LinacBPMDevices.BeamPhases, eventSuffix);
		Set<String> newPositions = LinacBPMDevices.getDAQStrings(
				LinacBPMDevices.NewBPMPositions, eventSuffix);
		Set<String> newIntensities = LinacBPMDevices.getDAQStrings(
				LinacBPMDevices.NewBPMIntensities, eventSuffix);

		// Stops the previous readers before replacing them; on the first run they are all null.
		// The beam gate reader is handled separately in setupBeamCurrentGate.
		for (ReadDeviceList old : new ReadDeviceList[] { hPositionReader,
				vPositionReader, hIntensityReader, hRMSReader, vRMSReader,
				phaseReader, newPositionReader, newIntensityReader,
				intensityRMSReader, phaseRMSReader })
			if (old != null)
				old.stop();
		// The counter only numbers the log lines, 0 through 9, one per reader created.
		int i = 0;
		System.out.println("Starting list " + (i++));
		hPositionReader = new ReadDeviceList(VHDeviceSet);
		System.out.println("Starting list " + (i++));
		vPositionReader = new ReadDeviceList(HDeviceSet);
		System.out.println("Starting list " + (i++));
		hIntensityReader = new ReadDeviceList(IntensitySet);
		System.out.println("Starting list " + (i++));
		// The variation readers reuse the position, intensity and phase sets, so those charts get
		// readers of their own.
		hRMSReader = new ReadDeviceList(VHDeviceSet);
		System.out.println("Starting list " + (i++));
		vRMSReader = new ReadDeviceList(HDeviceSet);
		System.out.println("Starting list " + (i++));
		phaseReader = new ReadDeviceList(PhaseSet);
		System.out.println("Starting list " + (i++));
		newPositionReader = new ReadDeviceList(newPositions);
		System.out.println("Starting list " + (i++));
		newIntensityReader = new ReadDeviceList(newIntensities);
		System.out.println("Starting list " + (i++));
		intensityRMSReader = new ReadDeviceList(IntensitySet);
		System.out.println("Starting list " + (i++));
		phaseRMSReader = new ReadDeviceList(PhaseSet);
		// Arrays.copyOf truncates BPMLocations or pads it with 0.0 to the request count; for
		// example 5 locations and a set of 3 keep the first 3 locations, while a set of 7 adds two
		// zeros.
		positionArray = Arrays.copyOf(LinacBPMDevices.BPMLocations,
				VHDeviceSet.size());
	}

	/**
	 * Only stores the suffix; the readers keep the old one until setupGUI runs again.
	 */
	public void setEventSuffix(String suffix) {
		eventSuffix = suffix;
	}

	public String getEventSuffix() {
		return eventSuffix;
	}

	private void setupBeamCurrentGate(String suffix) throws Exception {
		// Its readings are ignored.
		String[] arr = { "L:D7TOR" };
		// Uses the suffix argument, which setupGUI passes in as the current field value.
		Set<String> infoSet = LinacBPMDevices.getDAQStrings(arr, suffix);
		System.out.println("Starting list for d7tor");
		if (beamGateReader != null)
			beamGateReader.stop();
		(beamGateReader = new ReadDeviceList(infoSet)).addListener(new TimedNumberCallback() {
			public void dataChanged(String device, TimedNumber newData) {
				// Readings are not acted upon
			}
		});
	}

	private DVView getPositionView(String suffix) throws Exception {
		BPMChart horizontal = new BPMChart(positionArray,
				LinacBPMDevices.HorizontalPositions, Color.blue,
				"Linac distance [m]", "Position [mm]");
		// Horizontal and vertical plots use different fixed ranges, ±8 and ±10.
		horizontal.setLimits(-8, 8);
		hPositionReader.addListener(horizontal.getCallback());
		BPMChart vertical = new BPMChart(positionArray,
				LinacBPMDevices.VerticalPositions, Color.red,
				"Linac distance [m]", "Position [mm]");
		vertical.setLimits(-10, 10);
		vPositionReader.addListener(vertical.getCallback());
		
		
		DVView view = new DVView("BPM Positions");
		DataView horizontalDV = new DataView(horizontal);
		horizontalDV.setName("H BPMs");
		view.addDataView(horizontalDV);
		DataView verticalDV = new DataView(vertical);
		verticalDV.setName("V BPMs");
		view.addDataView(verticalDV);
		// Stacks the two plots one above the other.
		view.setLayout(DVView.VERTICAL_LAYOUT);
		return view;
	}

	private DVView getIntensityView(String suffix) throws Exception {
		BPMChart intensity = new BPMChart(positionArray,
				LinacBPMDevices.HorizontalIntensities, Color.green.darker(),
				"Linac distance [m]", "Intensity [cnts]");
		intensity.setLimits(0, 40);
		hIntensityReader.addListener(intensity.getCallback());

		DVView view = new DVView("BPM Intensities");
		DataView intensityDV = new DataView(intensity);
		intensityDV.setName("BPM Intensity");
		view.addDataView(intensityDV);
		view.setLayout(DVView.VERTICAL_LAYOUT);
		return view;
	}

	private DVView getRMSView(String suffix) throws Exception {
		// The trailing true argument is passed for all four variation charts and for none of the
		// value charts.
		BPMChart horizontalRMS = new BPMChart(positionArray,
				LinacBPMDevices.HorizontalPositions, Color.blue,
				"Linac distance [m]", "Position Variation [mm]", true);
		hRMSReader.addListener(horizontalRMS.getCallback());

		BPMChart verticalRMS = new BPMChart(positionArray,
				LinacBPMDevices.VerticalPositions, Color.red,
				"Linac distance [m]", "Position Variation [mm]", true);
		vRMSReader.addListener(verticalRMS.getCallback());

		BPMChart intensityRMS = new BPMChart(positionArray,
				LinacBPMDevices.HorizontalIntensities, Color.green.darker(),
				"Linac distance [m]", "Intensity Variation", true);
		intensityRMSReader.addListener(intensityRMS.getCallback());

		BPMChart phasesRMS = new BPMChart(positionArray,
				LinacBPMDevices.BeamPhases, Color.gray, "Linac distance [m]",
				"Phase Variation [degrees]", true);
		phaseRMSReader.addListener(phasesRMS.getCallback());

		DVView RMSView = new DVView("BPM RMS'es");
		DataView horizontalRMSDV = new DataView(horizontalRMS);
		horizontalRMSDV.setName("H RMS");
		RMSView.addDataView(horizontalRMSDV);
		DataView verticalRMSDV = new DataView(verticalRMS);
		verticalRMSDV.setName("V RMS");
		RMSView.addDataView(verticalRMSDV);
		DataView intensityRMSDV = new DataView(intensityRMS);
		intensityRMSDV.setName("Intensity RMS");
		RMSView.addDataView(intensityRMSDV);
		DataView phasesRMSDV = new DataView(phasesRMS);
		phasesRMSDV.setName("Phase RMS");
		RMSView.addDataView(phasesRMSDV);
		// Grid layout places the four variation plots together in one view.
		RMSView.setLayout(DVView.GRID_LAYOUT);
		return RMSView;
	}

	private DVView getPhaseView(String suffix) throws Exception {
		BPMChart phases = new BPMChart(positionArray,
				LinacBPMDevices.BeamPhases, Color.gray, "Linac distance [m]",
				"Beam Phase [degrees]");
		// The range covers a full phase turn in degrees.
		phases.setLimits(-180, 180);
		phaseReader.addListener(phases.getCallback());

		DVView phasesView = new DVView("Beam Phases");
		DataView phasesDV = new DataView(phases);
		phasesDV.setName("Beam Phases");
		phasesView.addDataView(phasesDV);
		return phasesView;
	}

	private Component getBullsEyes(String suffix) throws Exception {
		final Box holder = Box.createHorizontalBox();
		// Builds two identical viewers side by side; only their starting view and config label
		// differ.
		for (int BPMChoice = 0; BPMChoice < 2; BPMChoice++) {
			// Each viewer has its own chart list, so its config action changes only its own
			// charts.
			final List<BullsEyeChart> allCharts = new ArrayList<BullsEyeChart>();
			DataViewer aViewer = new DataViewer();
			aViewer.getToolbar().add(
					getSetLimitsAction(allCharts, "Config "
							+ (BPMChoice == 0 ? "Left" : "Right")));

			DVView currentView = null;
			// One chart per index pairs the horizontal and vertical device names at that index, so
			// VerticalPositions must be at least as long as HorizontalPositions.
			for (int i = 0; i < LinacBPMDevices.HorizontalPositions.length; i++) {
				final String BPMname = LinacBPMDevices.HorizontalPositions[i];
				BullsEyeChart aChart = new BullsEyeChart(30, Color.blue,
						BPMname, BPMname, LinacBPMDevices.VerticalPositions[i]);
				allCharts.add(aChart);
				aChart.setLegendVisible(true);
				// The same callback is registered on both position readers so the chart receives
				// both coordinates.
				TimedNumberCallback aListener = aChart.getCallback();
				hPositionReader.addListener(aListener);
				vPositionReader.addListener(aListener);

				DVView view = new DVView(BPMname);
				DataView dv = new DataView(aChart);
				view.addDataView(dv);
				aViewer.addView(view);
				// The left viewer starts on the first monitor and the right on the second; with
				// fewer than two monitors the right viewer's currentView stays null.
				if (i == BPMChoice)
					currentView = view;
			}
			aViewer.setCurrentView(currentView);
			holder.add(aViewer);
		}

		return holder;
	}

	private Action getSetLimitsAction(final List<BullsEyeChart> charts,
			final String action) {
		// Shared by the dialog and its listeners; each opening of the dialog replaces all four
		// fields.
		final JTextField[] fields = new JTextField[4];
		return new AbstractAction(action) {
			// The current limits persist across openings of this action's dialog, starting at ±30.
			double	xMin	= -30, xMax = 30, yMin = -30, yMax = 30;
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				ActionListener limitListener = new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// All four values are parsed before any is assigned, so a non-numeric
						// entry throws NumberFormatException and leaves the stored limits
						// unchanged.
						double xMin1 = Double.parseDouble(fields[0].getText()), xMax1 = Double
								.parseDouble(fields[1].getText());
						double yMin1 = Double.parseDouble(fields[2].getText()), yMax1 = Double
								.parseDouble(fields[3].getText());

						// Reversed bounds are swapped; for example xMin 5 and xMax -5 become -5
						// and 5.
						if (xMin1 > xMax1) {
							xMin = xMax1;
							xMax = xMin1;
						} else {
							xMin = xMin1;
							xMax = xMax1;
						}

						if (yMin1 > yMax1) {
							yMin = yMax1;
							yMax = yMin1;
						} else {
							yMin = yMin1;
							yMax = yMax1;
						}
						for (BullsEyeChart chart : charts) {
							// The y range is widened by ten percent, so y limits of -30 and 30
							// become -33 and 33.
							if (chart != null)
								chart.setLimits(xMin, xMax, 1.1 * yMin,
										1.1 * yMax);
						}
					}
				};
				// Shows at least one decimal and at most three: 30 becomes 30.0 and 1.23456
				// becomes 1.235.
				DecimalFormat format = new DecimalFormat("0.0##");
				// Zero rows with two columns lays out label and field pairs row by row.
				JPanel controls = new JPanel(new GridLayout(0, 2));
				int cols = 6;
				controls.add(new JLabel("xMin :"));
				fields[0] = new JTextField(format.format(xMin), cols);
				fields[0].addActionListener(limitListener);
				controls.add(fields[0]);

				controls.add(new JLabel("xMax :"));
				fields[1] = new JTextField(format.format(xMax), cols);
				fields[1].addActionListener(limitListener);
				controls.add(fields[1]);

				controls.add(new JLabel("yMin :"));
				fields[2] = new JTextField(format.format(yMin), cols);
				fields[2].addActionListener(limitListener);
				controls.add(fields[2]);

				controls.add(new JLabel("yMax :"));
				fields[3] = new JTextField(format.format(yMax), cols);
				fields[3].addActionListener(limitListener);
				controls.add(fields[3]);

				// Two spacers fill an empty row before the radius entry.
				controls.add(Box.createRigidArea(new Dimension(1, 1)));
				controls.add(Box.createRigidArea(new Dimension(1, 1)));
				controls.add(new JLabel("Radius :"));
				// Remembers the starting radius so a change can be detected after the dialog
				// closes.
				final double init = xMax;
				final JTextField radius = new JTextField(format.format(xMax),
						cols);
				radius.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// The sign is dropped, so -12 and 12 give the same symmetric limits.
						double newRadius = Math.abs(Double.parseDouble(radius
								.getText()));
						// Setup the new limits
						for (BullsEyeChart chart : charts) {
							// Applies the limits at once without updating the stored fields; those
							// are set from the radius only after the dialog closes.
							if (chart != null)
								chart.setLimits(-newRadius, newRadius,
										-1.1 * newRadius, 1.1 * newRadius);
						}
					}
				});

				// Actually display the dialog
				controls.add(radius);
				JPanel jp = new JPanel();
				jp.add(controls);
				// The dialog is modal, so the code below runs only once it is dismissed.
				JOptionPane.showMessageDialog(LinacBPM.this, jp, action,
						JOptionPane.QUESTION_MESSAGE);
				double radiusValue = Math.abs(Double.parseDouble(radius
						.getText()));
				// If radius has been changed
				if (radiusValue != init) {
					xMin = yMin = -radiusValue;
					yMax = xMax = radiusValue;
				}
				// Reapplies the stored limits to every chart whether or not anything was edited.
				for (BullsEyeChart chart : charts) {
					if (chart != null)
						chart.setLimits(xMin, xMax, 1.1 * yMin, 1.1 * yMax);
				}
			}
		};
	}
}
