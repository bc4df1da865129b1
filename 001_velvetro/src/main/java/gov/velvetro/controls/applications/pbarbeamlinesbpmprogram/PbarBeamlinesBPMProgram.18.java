package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.plot.XYPlot;

/**
 * Main frame of the beamline BPM display. It also serves as the DAQ reading callback, the action
 * listener, the property change listener and the data event observer. The menu and toolbar actions
 * built in setupMenuActions reach its state through the static pbarBeamlinesBPMProgram reference.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener,
		PropertyChangeListener, DataEventObserver {

	private DaqJob bpmDatajob = null;

	private JRadioButton position;
	private JRadioButton positionLive;
	private JRadioButton positionLiveMinusRecall;
	private JRadioButton positionCategory;
	private JRadioButton intensity;
	private JRadioButton intensityLiveRaw;
	private JRadioButton intensityLiveNormalized;
	private JRadioButton intensityLiveDivRecall;

	/**
	 * When true, each action also echoes its status line to the console.
	 */
	private static boolean classBugs = false; // typically false
	private boolean canSaveData = false;
	private boolean circularDAQ = false;
	private boolean circularDAQBeamPasses = false;
	private boolean repeatEventsOnly = false;
	private boolean repeatEventsOnlyFirstTime = false;
	private boolean working = false;

	/**
	 * Stop copies this into beamPassNumber, and the database save stores it with the record.
	 */
	private int requestedBeamPasses = 4;
	private int beamPassNumber = 0;

	/**
	 * The anonymous actions read and write fields through this static reference, not through the
	 * enclosing instance. It must point at the running frame before any action fires, or those
	 * actions fail on null.
	 */
	private static PbarBeamlinesBPMProgram pbarBeamlinesBPMProgram = null;

	private double[] allAverageIntensityValues = null;
	private double[] allAveragePositionValues = null;
	private double[] allRmsValues = null;
	private double[] allAverageAcnetDeviceValues = null;

	private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotVertical = null;
	private CategoryPlot positionValuesHorizontal = null;
	private CategoryPlot positionValuesVertical = null;
	private CategoryPlot activeHorizontalPlaneCategoryplot = null;
	private CategoryPlot activeVerticalPlaneCategoryplot = null;

	private XYPlot horizontalPositionsXYPlot = null;
	private XYPlot verticalPositionsXYPlot = null;
	private XYPlot activeHorizontalXYPlot = null;
	private XYPlot activeVerticalXYPlot = null;

	private JTextArea horizontalBpmDataText = null;
	private JTextArea verticalBpmDataText = null;
	private JTextArea bothPlanesBpmDataText = null;

	private PbarBeamlinesBPMData currentBPMData = null;

	/**
	 * Half-width of the manual graph range. For example, 2.5 gives an axis from -2.5 to 2.5.
	 */
	private double scalingValue = 1.0; // use for graph ranges in both
										// directions

	private long timeOld = 0L;
	/**
	 * Run resets all three timing fields to 0 before each acquisition.
	 */
	private long timeNew = 0L;
	private long timeDelta = 0L;

	// BEAMLINE ******************************************************
	public static int BEAMLINE = 3; // selected beamline, D to A line by default

	private PbarBeamlinesBPMDataBase pbarBeamlinesBPMDataBase = null;

	private PbarBeamlinesBPMConstants pbarBeamlinesBPMConstants = null;

	// *************************************************************************
	/**
	 * Creates the menu and toolbar actions and registers them in the frame's
	 * action map.
	 */
	private void setupMenuActions() {


		AbstractAction SaveAction = new AbstractAction() { // build the save
															// element

			@Override
			public void actionPerformed(ActionEvent e) { // implement the
															// action

				if (false == pbarBeamlinesBPMProgram.canSaveData) {
					postWarningMessage("Displayed data is NOT raw orbit data!  No save allowed...");
					return;
				}

				displaySomeStatus("Time: " + timeStamper() + " Save");
				publishMessage("Time: " + timeStamper() + " Save");

				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Save");
				}

				// The job is stopped before saving so the arrays being written can't change while
				// the dialog is open.
				if (pbarBeamlinesBPMProgram.working == true) { // collecting
																// data
					stopBPMJob("Stopping DAQ on a request to save data.");

					JOptionPane.showMessageDialog(null,
							" Data Aquistion job has been stopped to save the data currently being displayed ",
							" STOPPING DAQ! ", JOptionPane.INFORMATION_MESSAGE);
				}

				// The decision checks below depend on this order: 0 is the database, 1 is the
				// file, 2 is cancel. Closing the dialog returns -1, which matches no branch, so
				// nothing is saved.
				Object[] options = { "Application Database", "PBAR y:\\Debuncher BPM Data Folder", "Cancel Save" };
				int decision = JOptionPane.showOptionDialog(null, "Save BPM Data ", "Save Data Location Select?",
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

				if (2 == decision) {
					return; // no action
				}

				if (1 == decision) { // FILE...WRITE DATA TO Y: DRIVE
					if (false == pbarBeamlinesBPMProgram.canSaveData) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					writeBPMFileData();
				}

				if (0 == decision) { // SAVE DATA TO THE DATABASE
					if (false == pbarBeamlinesBPMProgram.canSaveData) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The record gets the averaged arrays and the requested pass count of the
					// latest acquisition just before it is written.
					pbarBeamlinesBPMProgram.currentBPMData.setAllBpmPositions(pbarBeamlinesBPMProgram.allAveragePositionValues);
					pbarBeamlinesBPMProgram.currentBPMData.setAllBpmIntensities(pbarBeamlinesBPMProgram.allAverageIntensityValues);
					pbarBeamlinesBPMProgram.currentBPMData.setAllBpmRmsValues(pbarBeamlinesBPMProgram.allRmsValues);
					pbarBeamlinesBPMProgram.currentBPMData.setSavedAcnetDevices(pbarBeamlinesBPMProgram.allAverageAcnetDeviceValues);
					pbarBeamlinesBPMProgram.currentBPMData.setBeamPassesValue(pbarBeamlinesBPMProgram.requestedBeamPasses);

					pbarBeamlinesBPMProgram.pbarBeamlinesBPMDataBase.writeDataBaseRecord(currentBPMData);
				}
			}// end action code
		};// end new abstract action

		// ********************************************************************
		// ********************************************************************

		AbstractAction RunAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Run toolbar button selected.");
				publishMessage("Time: " + timeStamper() + " Run toolbar button selected.");

				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Run toolbar button selected.");
				}

				// Starts at 0, so if neither intensity nor position is selected, both checks pass
				// and no job is started.
				int status = 0;

				// These resets run before the reentrancy check below, so they take effect even
				// when the run is refused.
				pbarBeamlinesBPMProgram.circularDAQ = false;
				pbarBeamlinesBPMProgram.circularDAQBeamPasses = false;
				pbarBeamlinesBPMProgram.repeatEventsOnlyFirstTime = false;

				pbarBeamlinesBPMProgram.timeNew = 0;
				pbarBeamlinesBPMProgram.timeOld = 0;
				pbarBeamlinesBPMProgram.timeDelta = 0;

				// A second Run while a job is collecting is refused rather than starting another
				// job.
				if (true == working) {
					postErrorMessage("Program is collecting data.  Run action aborted.");
					return; // reentrancy problem...
				}

				// This finds its items by position: menu 4, items 0 and 1. Reordering the menu bar
				// or that menu changes which items get toggled.
				JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
				JMenu menu = menuBar.getMenu(4);
				JMenuItem item = menu.getItem(0);
				item.setSelected(true);
				item = menu.getItem(1);
				item.setSelected(false);
				// Argument 1 is used when a run starts. Stop and the getLiveDAQInfo failure path
				// pass 2.
				setRadioButtons(1);

				setIntensityThresholdParamsMenuItem(1);


				// The pass count restarts at zero. Saving stays refused until canSaveData is set
				// again.
				pbarBeamlinesBPMProgram.beamPassNumber = 0;
				pbarBeamlinesBPMProgram.canSaveData = false;

				// The scaling actions test the active plot references to decide which axes to
				// touch. Clearing them here means only the plots set up by this run get rescaled.
				pbarBeamlinesBPMProgram.horizontalBpmDataText = null;
				pbarBeamlinesBPMProgram.verticalBpmDataText = null;
				pbarBeamlinesBPMProgram.bothPlanesBpmDataText = null;

				pbarBeamlinesBPMProgram.activeHorizontalXYPlot = null;
				pbarBeamlinesBPMProgram.activeVerticalXYPlot = null;

				pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot = null;
				pbarBeamlinesBPMProgram.activeVerticalPlaneCategoryplot = null;

				// A nonzero status means the live DAQ settings could not be read. The buttons and
				// menu item are returned to their stopped state.
				status = getLiveDAQInfo();
				if (0 != status) {
					setRadioButtons(2);
					setIntensityThresholdParamsMenuItem(2);
					return;
				}

				// Intensity always uses a category plot. Position uses one only when
				// positionCategory is selected, otherwise an XY plot.
				if (pbarBeamlinesBPMProgram.intensity.isSelected()) {
					status = setupCategoryPlotType();
				}

				if (0 != status) {
					postErrorMessage("ERROR...One of the measurment parameters in the main GUI is" + 
							" incorrect.  Measurement aborted.");
					return;
				}

				if (pbarBeamlinesBPMProgram.position.isSelected()) {

					if (pbarBeamlinesBPMProgram.positionCategory.isSelected()) {
						status = setupCategoryPlotType();
					} else {
						status = setupXYPlotType();
					}

				}

				if (0 != status) {
					postErrorMessage("ERROR...One of the measurment parameters in the main GUI is "
							+ "incorrect.  Measurement aborted.");

					return; // one of the above failed
				}

				// A job starts only for the live sub-modes. Any other sub-mode ends after the plot
				// setup without starting acquisition.
				if (pbarBeamlinesBPMProgram.position.isSelected()
						&& (pbarBeamlinesBPMProgram.positionLive.isSelected() || pbarBeamlinesBPMProgram.positionLiveMinusRecall
								.isSelected())) {
					startBPMJob();
				}

				if (pbarBeamlinesBPMProgram.intensity.isSelected()
						&& (pbarBeamlinesBPMProgram.intensityLiveRaw.isSelected() || pbarBeamlinesBPMProgram.intensityLiveNormalized
								.isSelected() || pbarBeamlinesBPMProgram.intensityLiveDivRecall.isSelected())) {
					startBPMJob();
				}
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction StopAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " DAQ Job Stopped");
				publishMessage("Time: " + timeStamper() + " DAQ Job Stopped");				
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " DAQ Job Stopped");
				}


				// Marking every requested pass as taken makes the run count as complete. The
				// buttons are restored even when no job exists.
				pbarBeamlinesBPMProgram.beamPassNumber = pbarBeamlinesBPMProgram.requestedBeamPasses; // mark all requested
																		// beam passes
																		// as taken
				if (null != pbarBeamlinesBPMProgram.bpmDatajob) {
					stopBPMJob("Toolbar Stop button depressed");
				}

				
				setRadioButtons(2);
				setIntensityThresholdParamsMenuItem(2);
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AutoScalingAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + 
						" Auto Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + 
						" Auto Scaling menu item selected");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Auto Scaling menu item selected");
				}

				// Axis ranges are not changed while a job is collecting.
				if (pbarBeamlinesBPMProgram.working == true) {
					postErrorMessage("ERROR...Program is collecting data.  No scaling changes allowed");
					return;
				}

				if (!pbarBeamlinesBPMProgram.working) {

					// The active reference only gates the call. The axis changed belongs to the
					// stored plot field.
					if (null != pbarBeamlinesBPMProgram.activeHorizontalXYPlot) {
						ValueAxis horizontalXYPlotAxis = pbarBeamlinesBPMProgram.horizontalPositionsXYPlot.getRangeAxis();
						horizontalXYPlotAxis.setAutoRange(true);
					}

					if (null != pbarBeamlinesBPMProgram.activeVerticalXYPlot) {
						ValueAxis verticalXYPlotAxis = pbarBeamlinesBPMProgram.verticalPositionsXYPlot.getRangeAxis();
						verticalXYPlotAxis.setAutoRange(true);
					}

					if (null != pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot) {
						ValueAxis horizontalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesHorizontal.getRangeAxis();
						horizontalCategoryPlotAxis.setAutoRange(true);
					}

					if (null != pbarBeamlinesBPMProgram.overlaidVerticalCategoryPlotVertical) {
						ValueAxis verticalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesVertical.getRangeAxis();
						verticalCategoryPlotAxis.setAutoRange(true);
					}
				}

			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction ManualScalingAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + 
						" Manual Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + 
						" Manual Scaling menu item selected");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Manual Scaling menu item selected");
				}

				// manualGraphScaling runs before the working check, so it is called even during
				// acquisition. The new range is applied only when no job is running.
				manualGraphScaling();

				if (pbarBeamlinesBPMProgram.working == true) {
					postErrorMessage("ERROR...Program is collecting data.  No scaling changes allowed");
					return;
				}

				if (!pbarBeamlinesBPMProgram.working) {

					if (pbarBeamlinesBPMProgram.activeHorizontalXYPlot != null) {
						ValueAxis horizontalXYPlotAxis = pbarBeamlinesBPMProgram.horizontalPositionsXYPlot.getRangeAxis();
						// The range is symmetric about zero: scalingValue 3.0 gives -3.0 to 3.0.
						horizontalXYPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}

					if (pbarBeamlinesBPMProgram.activeVerticalXYPlot != null) {
						ValueAxis verticalXYPlotAxis = pbarBeamlinesBPMProgram.verticalPositionsXYPlot.getRangeAxis();
						verticalXYPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}

					if (pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot != null) {
						ValueAxis horizontalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesHorizontal.getRangeAxis();
						horizontalCategoryPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}

					if (pbarBeamlinesBPMProgram.overlaidVerticalCategoryPlotVertical != null) {
						ValueAxis verticalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesVertical.getRangeAxis();
						verticalCategoryPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}
				}
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction MailBPMDataAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Mail BPM Data");
				publishMessage("Time: " + timeStamper() + " Mail BPM Data");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Mail BPM Data");
				}

				emailBPMData();
			}

		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction ProgramParametersAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Program Parameters");
				publishMessage("Time: " + timeStamper() + " Program Parameters");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Program Parameters");
				}

				// A new frame is built on every selection, so repeated selections open separate
				// windows.
				JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();

				JTextArea text = new JTextArea();

				text.setEditable(false);

				text.setText(" Nothing has been defined to be displayed yet!");

				programParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
				programParametersTextFrame.setSize(500, 300);
				programParametersTextFrame.setTitle("PBAR AP2Line Beam Position Program Parameters");
				programParametersTextFrame.getContentPane().add(text);
				programParametersTextFrame.setLocationRelativeTo(null);
				programParametersTextFrame.setVisible(true);
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AcnetParametersAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Acnet Parameters");
				publishMessage("Time: " + timeStamper() + " Acnet Parameters");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Acnet Parameters");
				}

				JSimpleControlsFrame acnetParametersTextFrame = new JSimpleControlsFrame();

				JTextArea text = new JTextArea();

				text.setEditable(false);

				text.setText(" Nothing has been defined to be displyed yet\n");

				acnetParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
				acnetParametersTextFrame.setSize(500, 300);
				acnetParametersTextFrame.setTitle("PBAR AP2 Line Beam Position Acnet Parameters");
				acnetParametersTextFrame.getContentPane().add(text);
				acnetParametersTextFrame.setLocationRelativeTo(null);
				acnetParametersTextFrame.setVisible(true);
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction DetectorSelectAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Detector Select");
				publishMessage("Time: " + timeStamper() + " Detector Select");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Detector Select");
				}


				selectIntensityThresholdDetector();

			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction IntensityThresholdValueAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Intensity Threshold Value");
				publishMessage("Time: " + timeStamper() + " Intensity Threshold Value");				
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Intensity Threshold Value");
				}

				setIntensityThresholdValue();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AP2Action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Beamline Select Action - AP2");
				publishMessage("Time: " + timeStamper() + " Beamline Select Action - AP2");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action - AP2");
				}

				// Written through the instance reference, but BEAMLINE is static. It must be set
				// before beamlineSetup runs.
				pbarBeamlinesBPMProgram.BEAMLINE = 0; // AP2

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction P1_P2_AP1_120_GeVAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_120_GeV");
				publishMessage("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_120_GeV");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action P1_P2_AP1_120_GeV");
				}

				pbarBeamlinesBPMProgram.BEAMLINE = 1; // P1_P2_AP1_120_GeV

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction P1_P2_AP1_AP3_8GeVAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_AP3_8GeV");
				publishMessage("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_AP3_8GeV");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action P1_P2_AP1_AP3_8GeV");
				}

				pbarBeamlinesBPMProgram.BEAMLINE = 2; // P1_P2_AP1_AP3_8GeV

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction D_to_AAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Beamline Select Action - D to A");
				publishMessage("Time: " + timeStamper() + " Beamline Select Action - D to A");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action - D to A");
				}

				pbarBeamlinesBPMProgram.BEAMLINE = 3; // D to A

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AllOrbitsAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " All Orbits Action");
				publishMessage("Time: " + timeStamper() + " All Orbits Action");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " All Orbits Action");
				}

				// Only the flag changes here. A job that is already running is not restarted.
				pbarBeamlinesBPMProgram.repeatEventsOnly = false;
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction RepeatEventsOnlyAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Repeat Events Only" );
				publishMessage("Time: " + timeStamper() + " Repeat Events Only" );
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Repeat Events Only");
				}

				pbarBeamlinesBPMProgram.repeatEventsOnly = true;
			}
		};


		// ********************************************************************
		// ********************************************************************
		// ********************************************************************

		ActionMap am = this.getActionMap();

		// The action is found by these key strings. A renamed key no longer reaches its action.
		am.put("SaveAction", SaveAction);
		am.put("RunAction", RunAction);
		am.put("StopAction", StopAction);
		am.put("AutoScalingAction", AutoScalingAction);
		am.put("ManualScalingAction", ManualScalingAction);
		am.put("MailBPMDataAction", MailBPMDataAction);
		am.put("ProgramParametersAction", ProgramParametersAction);
		am.put("AcnetParametersAction", AcnetParametersAction);
		am.put("DetectorSelectAction", DetectorSelectAction);
		am.put("IntensityThresholdValueAction", IntensityThresholdValueAction);
		am.put("AP2Action", AP2Action);
		am.put("P1_P2_AP1_120_GeVAction", P1_P2_AP1_120_GeVAction);
		am.put("P1_P2_AP1_AP3_8GeVAction", P1_P2_AP1_AP3_8GeVAction);
		am.put("D_to_AAction", D_to_AAction);
		am.put("AllOrbitsAction", AllOrbitsAction);
		am.put("RepeatEventsOnlyAction", RepeatEventsOnlyAction);
	}
}
