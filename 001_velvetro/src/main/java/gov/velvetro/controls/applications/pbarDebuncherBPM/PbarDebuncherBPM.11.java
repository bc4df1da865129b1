package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Frame whose actions switch between one-time live data, periodically updated live data, a
 * recalled database record, and differences between live data or records.
 */
public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {
	private DaqJob bpmDatajob = null;
	/**
	 * Every mode flag and record number is static, so all instances of this frame share one set of
	 * display and acquisition state.
	 */
	private static boolean oneTime = false;
	private static boolean updateDAQ = false;
	private static boolean running = false;
	private static long updateTime = 2000L;
	private static boolean firstPlot = false;
	private static boolean displayDifferenceValues = false;
	private static boolean updateLiveDataMinusRecalledRecord = false;
	private static boolean oneTimeLiveDataMinusRecalledRecord = false;
	private static boolean canSaveData = false;
	private static boolean oneTimePosition = false;
	private static boolean oneTimeIntensityHoriz = false;
	private static boolean oneTimeIntensityVert = false;
	private static boolean graphTextDisplayed = false;
	private static boolean recordRecalled = false;
	private static boolean autoScaling = true;	
	private static boolean manualScaling = false;
	private static boolean plotPosition;
	private static boolean plotIntensitydBm = false;
	private static boolean plotIntensityVolts = false;
	private static boolean horizPosAndIntVolts = false;
	private static boolean vertPosAndIntVolts = false;
	private static boolean horizPosAndIntdBm = false;
	private static boolean vertPosAndIntdBm = false;
	private static boolean bothPlanes = true;
	private static boolean horizPlane = false;
	private static boolean vertPlane = false;
	private static boolean positionScaleFactorSet = false;
	private static boolean noQuadDisplay = true;
	private static boolean quadDiffPositionDisplayOnly = false;
	private static boolean quadAdjustedDiffPositionDisplayOnly = false;
	private static boolean quadDiffAndAdjustedPositionDisplay = false;
	private static boolean classBugs = false;
	private static int recalledRecordNumberOne = 0;
	private static int recalledRecordNumberTwo = 0;	
	private double positionScaling = 1.0;
	/**
	 * Each plane holds one row of 60 BPM values. Flat record arrays hold 120 values with the two
	 * planes interleaved as described at the split loops.
	 */
	private double[][] horizontalPositionValues = new double[1][60];
	private double[][] verticalPositionValues = new double[1][60];
	private double[][] horizontalIntensityValuesVolts = new double[1][60];
	private double[][] verticalIntensityValuesVolts = new double[1][60];
	private double[][] horizontalIntensityValuesdBm = new double[1][60];
	private double[][] verticalIntensityValuesdBm = new double[1][60];
	/**
	 * Indices 0-9 line up with the ten ACNET readings listed in the Acnet parameters view. It is
	 * filled only when a single record is recalled for display.
	 */
	private static double[] recalledAcnetDevicesData = new double[10];
	private double[] differenceMovableQuadStandValues = new double[50];
	/**
	 * Index-wise record A minus record B over all 120 BPM values before they are split into
	 * planes.
	 */
	double[] differenceBPMPositionValuesRecAMinusB = new double[120];
	double[] differenceBPMIntensitiesValuesVoltsRecAMinusB = new double[120];
	double[] differenceBPMIntensitiesValuesdBmRecAMinusB = new double[120];
	private PbarDebuncherBPMData currentBPMData = null;
	private PbarDebuncherBPMData recalledRecordData = null;
	private static JTable dataBaseRecordsTitlesTable;

	/**
	 * Builds every menu and toolbar action and registers it in the frame's ActionMap under a
	 * string key.
	 */
	private 
	void setupMenuActions() {
		// Save the displayed BPM data to the application database or to the data folder.
		AbstractAction SaveAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// canSaveData is false while a recalled record or any difference is on screen.
				// Saving is allowed only for raw live data, and Run, one-time live and update live
				// turn it back on.
				if (!canSaveData) {
					postWarningMessage("Displayed data is NOT raw orbit data!  No save allowed...");
					return;
				}
				displaySomeStatus("Time: " + timeStamper() + " Save");
				publishMessage("Time: " + timeStamper() + " Save");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Save");
				// The job is stopped before the location dialog so the data being saved cannot be
				// replaced by a new reading while the operator chooses.
				if (running &&  updateDAQ) {
					stopBPMJob();
					JOptionPane.showMessageDialog(null, " Data Aquistion job has been stopped to save the data currently being displayed ", " STOPPING DAQ! ", JOptionPane.INFORMATION_MESSAGE);
				}
				Object[] options = { "Application Database", "PBAR y:\\Debuncher BPM Data Folder", "Cancel Save" };
				int decision = JOptionPane.showOptionDialog (null,  "Save BPM Data ", "Save Data Location Select?", JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options, options[0] );
				// Option indices follow the options array: 0 is the application database, 1 the
				// data folder, 2 cancel. Closing the dialog returns JOptionPane.CLOSED_OPTION
				// (-1), which matches no branch, so nothing is saved.
				if (2 == decision) return;
				if (1 == decision) {
					// firstPlot doubles as the "data in memory" test for both save targets.
					if (!firstPlot) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ", JOptionPane.ERROR_MESSAGE);
						return;
					}
					writeBPMFileData();
				}
				if (0 == decision) {
					if (!firstPlot) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Only currentBPMData is written, never the recalled record or the difference
					// arrays, which is why difference views refuse to save.
					PbarDebuncherBPMDataBase.writeDataBaseRecord(currentBPMData);
				}
			}
		};

		
		
		
		AbstractAction RunAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
				publishMessage("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
				// Run marks the display as raw data so Save is allowed again after a recalled or
				// difference view.
				canSaveData = true;
			}
		};
				
		
		AbstractAction StopAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " DAQ Job Stopped");
				publishMessage("Time: " + timeStamper() + " DAQ Job Stopped");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " DAQ Job Stopped");	
			}
		};
		
		AbstractAction PositionScaleFactorAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Scale Factor menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Scale Factor menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Position Scale Factor menu item selected");

				// Once a scale factor has been set and data plotted, it can't be changed in this session.
				if ((positionScaleFactorSet) && (firstPlot)) {
					postErrorMessage("Current Position Scale Factor has been used once for a DAQ in this session.\n" + " Start a new session, set to a new value and restart DAQ!");
					return;			
				}
				Double currentPositionScaleFactorValue = new Double(positionScaleFactor);
				StringBuffer currentPositionScaleFactorValueString = new StringBuffer(currentPositionScaleFactorValue.toString());
				String input = (String)JOptionPane.showInputDialog(null, "Enter Position Scaling Factor Value:  Current value is " + positionScaleFactor, 
						" Position Scale Factor ", JOptionPane.QUESTION_MESSAGE, null, null, currentPositionScaleFactorValueString );
				try {
					// Cancel makes input null, and parseDouble(null) throws NullPointerException
					// rather than NumberFormatException. That is why it falls through to the
					// general catch below.
					double enteredPositionScaleFactor = Double.parseDouble(input);										
					// Accepted factors are greater than 0 and at most 1000, so 0.0 is refused and
					// 1000.0 is kept. A refused value leaves positionScaleFactor and
					// positionScaleFactorSet unchanged.
					if ((enteredPositionScaleFactor <= 0.0) || (enteredPositionScaleFactor > 1000.0)) {
						postErrorMessage("Out-Of-Bounds Value Entered!");
						displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
						publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
						if ( classBugs )System.out.println("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");	
						return;
					}
					positionScaleFactor = enteredPositionScaleFactor;
				} catch (NumberFormatException nfe) {
					postErrorMessage("Incorrect Value Entered!");
					displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
					publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
					if ( classBugs )System.out.println("Time: " + timeStamper() + " Incorrect Scaling Value Entered");	
					return;
				} catch (Exception ex) {
					// Cancel on the dialog leaves no input; reply to the operator that no change has been made.
					displaySomeStatus("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
					publishMessage("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
					if ( classBugs )System.out.println("Time: " + timeStamper() + " No Scaling Change Has Been Made!");	
					return;
				}
				displaySomeStatus("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);			
				publishMessage("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);			
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);				
				// Only reached after a valid value is stored, so Cancel or bad input never locks
				// the factor.
				positionScaleFactorSet = true;
			}
		};
		
		AbstractAction PositionBothPlanesAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Both Planes menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Both Planes menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Position Both Planes menu item selected");
				// Before the first plot these plot-mode items only log. The mode flags change only
				// once there is something to redraw.
				if (!firstPlot) return;
				// The plot-mode flags form one selection. Each action sets its own flags and
				// clears all the others before reloadGraph(), so a new mode flag must also be
				// cleared in every sibling action.
				plotPosition = bothPlanes = true;
				horizPlane = vertPlane = plotIntensityVolts = plotIntensitydBm = graphTextDisplayed = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		 
		AbstractAction PositionHorizontalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Horizontal Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Horizontal Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Position Horizontal Plane menu item selected");
				if (!firstPlot) return;
				plotPosition = horizPlane = true;
				vertPlane = bothPlanes = plotIntensityVolts = plotIntensitydBm = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		
			
		AbstractAction PositionVerticalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Vertical Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Vertical Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Position Vertical Plane menu item selected");
				if (!firstPlot) return;
				plotPosition = vertPlane = true;
				horizPlane = bothPlanes = plotIntensityVolts = plotIntensitydBm = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		
			
		AbstractAction IntensityVoltsBothPlanesAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity Volts Both Planes menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity Volts Both Planes menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity Volts Both Planes menu item selected");
				if (!firstPlot) return;
				bothPlanes = plotIntensityVolts = true;
				vertPlane = horizPlane = plotPosition = plotIntensitydBm = graphTextDisplayed = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
			
		
		
		AbstractAction IntensityVoltsHorizontalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity Volts Horizontal Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity Volts Horizontal Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity Volts Horizontal Plane menu item selected");		
				if (!firstPlot) return;
				horizPlane = plotIntensityVolts = true;
				bothPlanes = vertPlane = plotPosition = plotIntensitydBm  = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
			
		AbstractAction IntensityVoltsVerticalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity Volts Vertical Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity Volts Vertical Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity Volts Vertical Plane menu item selected");
				if (!firstPlot) return;
				plotIntensityVolts = vertPlane = true;
				horizPlane = bothPlanes = plotPosition = plotIntensitydBm = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};	
		
		
		
		
			
		AbstractAction IntensitydBmBothPlanesAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity dBm Both Planes menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity dBm Both Planes menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity dBm Both Planes menu item selected");
				if (!firstPlot) return;
				bothPlanes = plotIntensitydBm = true;
				vertPlane = horizPlane = plotPosition = plotIntensityVolts = graphTextDisplayed = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		
		AbstractAction IntensitydBmHorizontalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity dBm Horizontal Plane on menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity dBm Horizontal Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity dBm Horizontal Plane menu item selected");
				if (!firstPlot) return;
				horizPlane = plotIntensitydBm = true;
				bothPlanes = vertPlane = plotPosition = plotIntensityVolts = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
			
		AbstractAction IntensitydBmVerticalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity dBm Vertical Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity dBm Vertical Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity dBm Vertical Plane menu item selected");
				if (!firstPlot) return;
				vertPlane = plotIntensitydBm = true;
				bothPlanes = horizPlane = plotPosition = plotIntensityVolts = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};

		
			
		AbstractAction HorizontalPositionAndIntensityVoltsAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Horizontal Position And Intensity Volts menu item selected");
				publishMessage("Time: " + timeStamper() + " Horizontal Position And Intensity Volts menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Horizontal Position And Intensity Volts item selected");
				if (!firstPlot) return;
				// Position and intensity plots set both plotPosition and a plotIntensity flag
				// together with their combined flag. The single-plane flag decides which plane is
				// drawn.
				horizPlane = plotPosition = plotIntensityVolts = horizPosAndIntVolts = true;
				bothPlanes = vertPlane = horizPosAndIntdBm = vertPosAndIntVolts = plotIntensitydBm = vertPosAndIntdBm = graphTextDisplayed =false;				
				reloadGraph();
			}
		};
			
		
			
		AbstractAction VerticalPositionAndIntensityVoltsAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Vertical Position And Intensity Volts menu item selected");
				publishMessage("Time: " + timeStamper() + " Vertical Position And Intensity Volts menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Vertical Position And Intensity Volts menu item selected");
				if (!firstPlot) return;
				vertPlane = plotPosition = plotIntensityVolts = vertPosAndIntVolts = true;
				bothPlanes = horizPlane = vertPosAndIntdBm = horizPosAndIntVolts = plotIntensitydBm = horizPosAndIntdBm =graphTextDisplayed = false;				
				reloadGraph();
			}
		};	
		
		
		
			
		AbstractAction HorizontalPositionAndIntensitydBmAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Horizontal Position And Intensity dBm menu item selected");
				publishMessage("Time: " + timeStamper() + " Horizontal Position And Intensity dBm menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Horizontal Position And Intensity dBm menu item selected");
				if (!firstPlot) return;
				horizPlane = plotPosition = plotIntensitydBm = horizPosAndIntdBm = true;
				bothPlanes = vertPlane = horizPosAndIntVolts = vertPosAndIntVolts = plotIntensityVolts = vertPosAndIntdBm =graphTextDisplayed = false;				
				reloadGraph();
			}
		};
			
		
			
		AbstractAction VerticalPositionAndIntensitydBmAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Vertical Position And Intensity dBm menu item selected");
				publishMessage("Time: " + timeStamper() + " Vertical Position And Intensity dBm menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Vertical Position And Intensity dBm menu item selected");
				if (!firstPlot) return;
				vertPlane = plotPosition = plotIntensitydBm = vertPosAndIntdBm = true;
				bothPlanes = horizPlane = vertPosAndIntVolts = horizPosAndIntVolts = plotIntensityVolts = horizPosAndIntdBm =graphTextDisplayed = false;				
				reloadGraph();
			}
		};	
		
		
			
		AbstractAction AutoScalingAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Auto Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + " Auto Scaling menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Auto Scaling menu item selected");
				autoScaling = true;
				manualScaling = false;
				scaleBPMData();
				updatePlot();
			}
		};
		
		AbstractAction ManualScalingAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Manual Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + " Manual Scaling menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Manual Scaling menu item selected");
				// manualGraphScaling() runs while the old flags are still set. The flags flip only
				// afterwards, just before rescaling and redrawing.
				manualGraphScaling();
				autoScaling = false;
				manualScaling = true;
				scaleBPMData();
				updatePlot();
			}
		};
		
		
		AbstractAction OneTimeLiveDataAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " One Time Live Data menu item selected");
				publishMessage("Time: " + timeStamper() + " One Time Live Data menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " One Time Live Data menu item selected");
				// Any running job is stopped first so its callbacks cannot write into the arrays
				// replaced below.
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(1);
				horizontalPositionValues = new double[1][60];
				verticalPositionValues = new double[1][60];
				updateDAQ = updateLiveDataMinusRecalledRecord = oneTimeLiveDataMinusRecalledRecord = 
					recordRecalled = displayDifferenceValues = false;
				// Setting positionScaleFactorSet here locks the scale factor after the first plot.
				// Clearing the two record numbers tells the Acnet parameters view that no A minus
				// B pair is shown.
				oneTime = positionScaleFactorSet = canSaveData = true;
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;	
			}
		};
		
		AbstractAction UpdateLiveDataAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Update Live Data Action menu item selected");
				publishMessage("Time: " + timeStamper() + " Update Live Data Action menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Update Live Data Action menu item selected");
				if (bpmDatajob != null) stopBPMJob();
				// ask for an update time if none has been set
				if (updateTime == 0) setUpdateTime();
				updateDAQ = positionScaleFactorSet = canSaveData = true;
				oneTime = recordRecalled = displayDifferenceValues =updateLiveDataMinusRecalledRecord = oneTimeLiveDataMinusRecalledRecord = false;
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				setQuadDisplayMenu(1);
				horizontalPositionValues = new double[1][60];
				verticalPositionValues = new double[1][60];
			}	
		};
		
		
		AbstractAction OneTimeLiveDataActionMinusRecalledRecord = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Update Recalled Record Minus Live Data menu item selected");
				publishMessage("Time: " + timeStamper() + " Update Recalled Record Minus Live Data menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Update Recalled Record Minus Live Data menu item selected");
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(2);
				// Difference views pass 2 to setQuadDisplayMenu() and raw or single-record views
				// pass 1.
				checkQuadDisplayMenu();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
				displayDatabaseRecordsTitles();	
				// recordSelectedFromMenu is read right after the titles dialog, and a value of 0
				// or below means nothing was picked. In that case only the record numbers and
				// recordRecalled are reset, and the other mode flags keep their previous values.
				if (recordSelectedFromMenu > 0) {
					recalledRecordData = PbarDebuncherBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
					if (updateTime == 0) setUpdateTime();
					oneTimeLiveDataMinusRecalledRecord = oneTime = true;
					updateLiveDataMinusRecalledRecord = updateDAQ = false;
					// Live minus recalled data is a difference, so saving is disabled.
					canSaveData = false;
					recordRecalled = true;
					recalledRecordNumberOne = recordSelectedFromMenu;
					recalledRecordNumberTwo = 0;
					positionScaleFactorSet = true;
					displayDifferenceValues = true;
				}				
			}
		};

		
		AbstractAction UpdateLiveDataMinusRecalledRecord = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
				publishMessage("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(2);
				checkQuadDisplayMenu();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
				displayDatabaseRecordsTitles();
				if (recordSelectedFromMenu > 0) {
					recalledRecordData = PbarDebuncherBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
					if (updateTime == 0) setUpdateTime();
					updateLiveDataMinusRecalledRecord = updateDAQ = true;
					oneTimeLiveDataMinusRecalledRecord = oneTime = false;
					canSaveData =false;
					recordRecalled = true;
					recalledRecordNumberOne = recordSelectedFromMenu;
					recalledRecordNumberTwo = 0;
					positionScaleFactorSet = true;
					displayDifferenceValues = true;
				}
			}
		};
		
		AbstractAction MailBPMDataAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Mail BPM Data");	
				publishMessage("Time: " + timeStamper() + " Mail BPM Data");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Mail BPM Data");
				emailBPMData();
			}
		};
		
				
		AbstractAction DisplayRecalledRecord = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Display Recalled Record");
				publishMessage("Time: " + timeStamper() + " Display Recalled Record");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Display Recalled Record");
				if (bpmDatajob != null) stopBPMJob();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				setQuadDisplayMenu(1);
				horizontalPositionValues = new double[1][60];
				verticalPositionValues = new double[1][60];
				dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
				displayDatabaseRecordsTitles();
				if (recordSelectedFromMenu > 0) {
					recalledRecordData = PbarDebuncherBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
					double[] recalledBPMPositions = new double[120];
					double[] recalledBPMIntensitiesVolts = new double[120];
					double[] recalledBPMIntensitiesdBm = new double[120];
					recalledBPMPositions = recalledRecordData.getBpmPositions();
					recalledBPMIntensitiesVolts = recalledRecordData.getBpmIntensitiesVolts();
					recalledBPMIntensitiesdBm = recalledRecordData.getBpmIntensitiesdBm();					
					recalledAcnetDevicesData = recalledRecordData.getSavedAcnetDevices();					
					// ii counts horizontal slots, jj vertical slots and kk the source index. Every
					// recalled array must hold at least 120 values, and each plane gets exactly
					// 60.
					int ii = 0, jj = 0, kk = 0;
					// Split the 120 recalled BPM readings into the horizontal and vertical planes
					do {
						// In blocks 0-19, 40-59 and 80-99, even indices go to the horizontal plane
						// and odd ones to the vertical. The next test reverses this for the other
						// three blocks. For example kk = 0 gives horizontal[0], kk = 1 gives
						// vertical[0], kk = 20 gives vertical[10] and kk = 21 gives
						// horizontal[10].
						if (((kk >= 0) && (kk <= 19)) || ((kk >= 40) && (kk <= 59)) || ((kk >= 80) && (kk <= 99))) {
							if ((kk == 0) || ((kk % 2) == 0)) {
								horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
								horizontalIntensityValuesVolts[0][ii] = recalledBPMIntensitiesVolts[kk];
								horizontalIntensityValuesdBm[0][ii] = recalledBPMIntensitiesdBm[kk];
								if ( classBugs ) System.out.println("Odd sector horizontal kk = " + kk);
								ii = ii + 1;
							} else { 							
								verticalPositionValues[0][jj] = recalledBPMPositions[kk];
								verticalIntensityValuesVolts[0][jj] = recalledBPMIntensitiesVolts[kk];
								verticalIntensityValuesdBm[0][jj] = recalledBPMIntensitiesdBm[kk];
								if ( classBugs ) System.out.println("Odd sector vertical kk = " + kk);
								jj = jj + 1;
							}
						}
						if (((kk >= 20) && (kk <= 39)) || ((kk >= 60) && (kk <= 79))  || ((kk >= 100) && (kk <= 119))) {
							if ((kk % 2) != 0) {
								horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
								horizontalIntensityValuesVolts[0][ii] = recalledBPMIntensitiesVolts[kk];
								horizontalIntensityValuesdBm[0][ii] = recalledBPMIntensitiesdBm[kk];		
								if ( classBugs ) System.out.println("Even sector horizontal kk = " + kk);
								ii = ii + 1;
								// This break is the loop's only real exit. Horizontal slots fill
								// at 30 even indices in blocks 0-19, 40-59, 80-99 and at 30 odd
								// indices in blocks 20-39, 60-79, 100-119, so ii reaches 60 at kk
								// = 119. jj is 60 by then, so the jj < 121 test never ends the
								// loop, and without the break kk would run past the 120-entry
								// arrays.
								if (ii == 60) break;
							} else { 							
								verticalPositionValues[0][jj] = recalledBPMPositions[kk];
								verticalIntensityValuesVolts[0][jj] = recalledBPMIntensitiesVolts[kk];
								verticalIntensityValuesdBm[0][jj] = recalledBPMIntensitiesdBm[kk];		
								if ( classBugs ) System.out.println("Even sector vertical kk = " + kk);
								jj = jj + 1;
							}
						}
						kk = kk + 1;			
					} while (jj < 121);
					recordRecalled = true;
					oneTime = updateDAQ = false;
					canSaveData = false;
					recalledRecordNumberOne = recordSelectedFromMenu;
					recalledRecordNumberTwo = 0;
					scaleBPMData();
					// The first display of data builds the plot with plotBPMData(). Later ones
					// only call updatePlot().
					if (!firstPlot) {
						plotBPMData();
					} else updatePlot();
					displaySomeStatus("Time: " + timeStamper() + " Displaying recalled record: " + recalledRecordData.getRecordNumber());
					publishMessage("Time: " + timeStamper() + " Displaying recalled record: " + recalledRecordData.getRecordNumber());
					if ( classBugs )System.out.println("Time: " + timeStamper() + "Displaying recalled record: " + recalledRecordData.getRecordNumber());
				} else {
					// No record chosen: the position arrays were already cleared above and the
					// mode flags keep their previous values.
					recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				}
			}
		};
		
		
		AbstractAction DisplayRecord_A_Minus_Record_B = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Display Record A - Record B");
				publishMessage("Time: " + timeStamper() + " Display Record A - Record B");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Display Record A - Record B");
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(2);
				checkQuadDisplayMenu();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				PbarDebuncherBPMData recalledRecord1 = new PbarDebuncherBPMData();
				PbarDebuncherBPMData recalledRecord2 = new PbarDebuncherBPMData();
				double[] recalledBPMPositions1 = new double[120];
				double[] recalledBPMPositions2 = new double[120];
				double[] recalledBPMIntensitiesVolts1 = new double[120];
				double[] recalledBPMIntensitiesVolts2 = new double[120];
				double[] recalledBPMIntensitiesdBm1 = new double[120];
				double[] recalledBPMIntensitiesdBm2 = new double[120];
				double[] recalledMovableQuadStandValues1 = new double[50];
				double[] recalledMovableQuadStandValues2 = new double[50];
				// Counts the records taken so far. The loop asks twice, and choosing no record at
				// either step leaves without changing any plotted values.
				int recordsRecalled = 0;
				// Ask the operator for record A, then record B
				do {		
					dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
					displayDatabaseRecordsTitles();
					if (recordSelectedFromMenu <= 0) {
						recalledRecordNumberOne = recalledRecordNumberTwo = 0;
						return;
					}
					if (recordsRecalled == 0) {
						recalledRecord1 = PbarDebuncherBPMDataBase.retrieveDataBaseRecord ( recordSelectedFromMenu );
						recalledRecordNumberOne = recordSelectedFromMenu;
						recalledBPMPositions1 = recalledRecord1.getBpmPositions();
						recalledBPMIntensitiesVolts1 = recalledRecord1.getBpmIntensitiesVolts();
						recalledBPMIntensitiesdBm1 = recalledRecord1.getBpmIntensitiesdBm();
						recalledMovableQuadStandValues1 = recalledRecord1.getbpmMovableQuads();
					}
					if (recordsRecalled == 1) {
						recalledRecord2 = PbarDebuncherBPMDataBase.retrieveDataBaseRecord ( recordSelectedFromMenu );
						recalledRecordNumberTwo = recordSelectedFromMenu;
						// A record minus itself would be all zeros, so picking the same record
						// twice is refused. This return leaves both record numbers set.
						if (recalledRecordNumberOne == recalledRecordNumberTwo) {
							postErrorMessage("ERROR...Subtracting record " + recalledRecordNumberOne + 
									" from " + recalledRecordNumberTwo + " not allowed!");
							return;
						}
						recalledBPMPositions2 = recalledRecord2.getBpmPositions();
						recalledBPMIntensitiesVolts2 = recalledRecord2.getBpmIntensitiesVolts();
						recalledBPMIntensitiesdBm2 = recalledRecord2.getBpmIntensitiesdBm();
						recalledMovableQuadStandValues2 = recalledRecord2.getbpmMovableQuads();
					}
					recordsRecalled = recordsRecalled + 1;
				} while (recordsRecalled != 2);
				for (int iii = 0; iii < 120; iii++) {
					if ( classBugs )System.out.println("Recalled record 1 position value " + iii + " = " + recalledBPMPositions1[iii]);
					if ( classBugs )System.out.println("Recalled record 2 position value " + iii + " = " + recalledBPMPositions2[iii]);				
					// Element-wise A minus B. For example, a position of 1.5 in A and 0.25 in B
					// gives 1.25. Both records must carry at least 120 positions and intensities.
					differenceBPMPositionValuesRecAMinusB[iii] = recalledBPMPositions1[iii] - recalledBPMPositions2[iii];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 position value " + iii + " = " + differenceBPMPositionValuesRecAMinusB[iii]);
					if ( classBugs )System.out.println("Recalled record 1 intensity value Volts " + iii + " = " + recalledBPMIntensitiesVolts1[iii]);
					if ( classBugs )System.out.println("Recalled record 2 intensity value Volts " + iii + " = " + recalledBPMIntensitiesVolts2[iii]);
					differenceBPMIntensitiesValuesVoltsRecAMinusB[iii] = recalledBPMIntensitiesVolts1[iii] - recalledBPMIntensitiesVolts2[iii];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 intensity value Volts " + iii + " = " + differenceBPMIntensitiesValuesVoltsRecAMinusB[iii]);
					if ( classBugs )System.out.println("Recalled record 1 intensity value dBm " + iii + " = " + recalledBPMIntensitiesdBm1[iii]);
					if ( classBugs )System.out.println("Recalled record 2 intensity value dBm " + iii + " = " + recalledBPMIntensitiesdBm2[iii]);
					differenceBPMIntensitiesValuesdBmRecAMinusB[iii] = recalledBPMIntensitiesdBm1[iii] - recalledBPMIntensitiesdBm2[iii];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 intensity value dBm " + iii + " = " + differenceBPMIntensitiesValuesdBmRecAMinusB[iii]);
				}
				// Movable quad stand values are compared over 50 entries, so each record's quad
				// array must hold at least 50.
				for (int jjj = 0; jjj <50; jjj++) {
					if ( classBugs )System.out.println("Recalled record 1 movable quad value mm " + jjj + " = " + recalledMovableQuadStandValues1[jjj]);
					if ( classBugs )System.out.println("Recalled record 2 movable quad value mm " + jjj + " = " + recalledMovableQuadStandValues2[jjj]);
					differenceMovableQuadStandValues[jjj] = recalledMovableQuadStandValues1[jjj] - recalledMovableQuadStandValues2[jjj];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 movable quad value mm " + jjj + " = " + differenceMovableQuadStandValues[jjj]);
				}
				int ii = 0, jj = 0, kk = 0;
				// Split the 120 difference values into the horizontal and vertical planes
				do {
					// Same plane mapping as for a single recalled record, applied to the A minus B
					// differences. Even indices of blocks 0-19, 40-59 and 80-99 and odd indices of
					// the other blocks go to horizontal, so each plane ends with 60 values.
					if (((kk >= 0) && (kk <= 19)) || ((kk >= 40) && (kk <= 59)) || ((kk >= 80) && (kk <= 99))) {
						if ((kk == 0) || ((kk % 2) == 0)) {
							horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];	
							horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
							if ( classBugs ) System.out.println("Odd sector horizontal kk = " + kk);
							ii = ii + 1;		
						} else { 							
							verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
							verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];					
							if ( classBugs ) System.out.println("Odd sector vertical kk = " + kk);
							jj = jj + 1;
						}
					}
					if (((kk >= 20) && (kk <= 39)) || ((kk >= 60) && (kk <= 79))  || ((kk >= 100) && (kk <= 119))) {
						if ((kk % 2) != 0) {
							horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
							horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];							
							if ( classBugs ) System.out.println("Even sector horizontal kk = " + kk);
							ii = ii + 1;
							// As with the single-record split, this break at kk = 119 (ii = 60) is
							// what stops the loop. jj stays at 60, so the while condition never
							// does, and removing the break walks kk past index 119.
							if (ii == 60) break;
						} else {
							verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
							verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];							
							if ( classBugs ) System.out.println("Even sector vertical kk = " + kk);
							jj = jj + 1;
						}
					}
					kk = kk + 1;			
				} while (jj < 121);
				// The quad stand differences are passed on before the flags and the plot are
				// updated.
				assignMovableQuadDiffValues(differenceMovableQuadStandValues);
				recordRecalled = true;
				oneTime = updateDAQ = false;
				canSaveData = false;
				// Both record numbers stay nonzero from here on, which makes the Acnet parameters
				// view refuse to show a single record's devices.
				displayDifferenceValues = true;
				scaleBPMData();
				if (!firstPlot) {
					plotBPMData();
				} else updatePlot();
				displaySomeStatus("Time: " + timeStamper() + " Displaying recalled records " + 
						recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
				publishMessage("Time: " + timeStamper() + " Displaying recalled records " + 
						recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
			}
		};
				
		AbstractAction DAQUpdateTimeAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " DAQ Update Time");
				publishMessage("Time: " + timeStamper() + " DAQ Update Time");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " DAQ Update Time");
				}
		};
		
		AbstractAction ProgramParametersAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Program Parameters");	
				publishMessage("Time: " + timeStamper() + " Program Parameters");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Program Parameters");
				DecimalFormat positionFormat = new DecimalFormat("0.000000");
				DecimalFormat valueFormat = new DecimalFormat("000.00");
				JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();
				JTextArea text = new JTextArea();
				JScrollPane scrollPane = new JScrollPane(text);
				text.setEditable(false);
				// updateTime is in milliseconds. The default 2000 is shown as 2.0 seconds.
				text.setText(" Data Acquisition Time = " + updateTime * 0.001 + " Seconds \n");
				// "0.000000" always prints six decimals, so 0.274 appears as 0.274000. The
				// "000.00" format below pads to three integer digits, so 1.0 appears as 001.00.
				text.append(	" Position Scale Factor = " + positionFormat.format(positionScaleFactor) + "\n");
				text.append( " Manual Position Plotting Scale Value = +/- " + valueFormat.format(positionScaling) + " mm \n");
				text.append( " running = " + running + "\n");					
				text.append( " canSaveData = " + canSaveData + "\n");
				text.append( " oneTime = " + oneTime + "\n");
				text.append( " bothPlanes = " + bothPlanes + "\n");
				text.append( " horizPlane = " + horizPlane + "\n");
				text.append( " vertPlane = " + vertPlane + "\n");
				text.append( " autoScaling = " + autoScaling + "\n");
				text.append(  " manualScaling = " + manualScaling + "\n");
				text.append(  " plotPosition = " + plotPosition + "\n");
				text.append(  " plotIntensitydBm = " + plotIntensitydBm + "\n");
				text.append(  " plotIntensityVolts = " + plotIntensityVolts + "\n");
				text.append( " horizPosAndIntVolts = " + horizPosAndIntVolts + "\n");
				text.append( " vertPosAndIntVolts = " + vertPosAndIntVolts + "\n");
				text.append( " horizPosAndIntdBm = " + horizPosAndIntdBm + "\n");
				text.append( " recalledRecordNumberOne = " + recalledRecordNumberOne + "\n");
				text.append(  " recalledRecordNumberTwo = " + recalledRecordNumberTwo + "\n");
				text.append( " oneTimePosition = " + oneTimePosition + "\n");
				text.append( " oneTimeIntensityHoriz = " + oneTimeIntensityHoriz + "\n");
				text.append(  " oneTimeIntensityVert = " + oneTimeIntensityVert + "\n");
				text.append(  " graphTextDisplayed = " + graphTextDisplayed + "\n");
				text.append(  " recordRecalled = " + recordRecalled + "\n");
				text.append( " displayDifferenceValues = " + displayDifferenceValues + "\n");
				text.append(  " updateLiveDataMinusRecalledRecord = " + updateLiveDataMinusRecalledRecord + "\n");
				programParametersTextFrame.getContentPane().setLayout(new GridLayout( 1, 1 ));
				programParametersTextFrame.setSize(500,300);
				programParametersTextFrame.setTitle( "PBAR Debuncher Beam Position Program Parameters" );
				programParametersTextFrame.getContentPane().add(scrollPane);
				programParametersTextFrame.setVisible(true);
				programParametersTextFrame.setLocationRelativeTo(null);
				pack();
			}
		};
		
		AbstractAction AcnetParametersAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Acnet Parameters");	
				publishMessage("Time: " + timeStamper() + " Acnet Parameters");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Acnet Parameters");

				// Both numbers are nonzero only after an A minus B display, and there is no single
				// set of ACNET readings for a difference.
				if ((recalledRecordNumberOne != 0) && (recalledRecordNumberTwo != 0)) {
					postWarningMessage("Can't display acnet parameters for Recalled Record A - Recalled Record B!");
					return;
				}
				DecimalFormat positionFormat = new DecimalFormat("0.000000");
				// "000.000" pads to three integer digits, so 1.0 prints as 001.000.
				DecimalFormat valueFormat = new DecimalFormat ("000.000");
				JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();
				JTextArea text = new JTextArea();				
				text.setEditable(false);
				text.setText(" Data Acquisition Time = " + updateTime * 0.001 + " Seconds \n");
				text.append(  " Manual Position Plotting Scale Value = +/- " + valueFormat.format(positionScaling) + " mm \n");
				text.append(  " Position Scale Factor = " + positionFormat.format(positionScaleFactor) + "\n\n");

				// Current readings are shown only while live data is displayed. The recalled
				// section below is used whenever recordRecalled is set.
				if ((currentBPMData != null) && (!recordRecalled)) {
					text.append(  " Current ACNET Parameters:\n\n");
					text.append(  " D:R3LLAM DRF3 Amplitude = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(0)) + " Bits \n");
					text.append(  " D:R3HLFB DRF3 Fanback Voltage = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(1)) + " Volts \n");
					text.append(  " D:R3LLFR DRF3 Frequency = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(2)) + " Hz \n");
					text.append(  " D:IBEAM ( 1mA = 10^10 Pbars ) = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(3)) + " mA \n");
					text.append(  " D:IB Debuncher Dipole Bus = "  + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(4)) + " Amps \n");
					text.append(  " D:BFIELD Debuncher Magnetic Field = " +
							valueFormat.format(currentBPMData.getSavedAcnetDevices(5)) + " Gauss \n");
					text.append(  " D:BPMGA1 Debuncher BPM House One Gain = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(6)) + "\n");
					text.append(  " D:BPMFI1 Debuncher BPM House One Filter Points = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(7)) + "\n");
					text.append(  " D:BPMTI1 Debuncher BPM House One Conversion Timer = " + 
							valueFormat.format(currentBPMData.getSavedAcnetDevices(8)) + " 8us \n");
					text.append(  " D:BPMPS1 Debuncher BPM House One Timer Prescaler = " + 
							valueFormat.format(currentBPMData.getSavedAcnetDevices(9)) + " 8us \n\n");
					text.append(  " Position Scale Factor = " + currentBPMData.getPositionScaleFactor());
				}
				// The recalled section relies on recalledRecordData and recalledAcnetDevicesData.
				// recalledAcnetDevicesData is filled only by the single-record display, and the
				// live minus recalled actions set recordRecalled without refilling it.
				if (recordRecalled)  {
					text.append(  " Recalled Record Number: " + recalledRecordNumberOne + "\n");
					text.append(  " Recalled Record Title: " + recalledRecordData.getRecordTitle() + "\n");
					text.append(  " Recalled Record Date & Time: " + recalledRecordData.getRecordDateTime() + 
							"\n\n");		
					text.append(  " ACNET parameters for recalled record: " + recalledRecordNumberOne + "\n\n");
					text.append(  " D:R3LLAM DRF3 Amplitude = " + valueFormat.format(recalledAcnetDevicesData[0]) + " Bits \n");
					text.append(  " D:R3HLFB DRF3 Fanback Voltage = " + valueFormat.format(recalledAcnetDevicesData[1]) + " Volts \n");
					text.append(  " D:R3LLFR DRF3 Frequency = " + valueFormat.format(recalledAcnetDevicesData[2]) + " Hz \n");
					text.append(  " D:IBEAM ( 1mA = 10^10 Pbars ) = " + valueFormat.format(recalledAcnetDevicesData[3]) + " mA \n");
					text.append(  " D:IB Debuncher Dipole Bus = "  + valueFormat.format(recalledAcnetDevicesData[4]) + " Amps \n");
					text.append(  " D:BFIELD Debuncher Magnetic Field = " + valueFormat.format(recalledAcnetDevicesData[5]) + " Gauss \n");
					text.append(  " D:BPMGA1 Debuncher BPM House One Gain = "  +
							valueFormat.format(recalledAcnetDevicesData[6]) + "\n");
					text.append(  " D:BPMFI1 Debuncher BPM House One Filter Points = "  +
							valueFormat.format(recalledAcnetDevicesData[7]) + "\n");
					text.append(  " D:BPMTI1 Debuncher BPM House One Conversion Timer = " + 
							valueFormat.format(recalledAcnetDevicesData[8]) + " 8us \n");
					text.append(  " D:BPMPS1 Debuncher BPM House One Timer Prescaler = "  +
							valueFormat.format(recalledAcnetDevicesData[9]) + " 8us \n\n");
					text.append(  " Position Scale Factor = " + recalledRecordData.getPositionScaleFactor());

				}
				programParametersTextFrame.getContentPane().setLayout(new GridLayout( 1, 1 ));		
				programParametersTextFrame.setSize(500,400);
				programParametersTextFrame.setTitle( "PBAR Debuncher Beam Position Program Parameters" );
				programParametersTextFrame.getContentPane().add(text);
				programParametersTextFrame.setLocationRelativeTo(null);
				programParametersTextFrame.setVisible(true);				
				pack();
			}
		};	
		
		
		AbstractAction SetVerboseTrueAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Set Verbose True");	
				publishMessage("Time: " + timeStamper() + " Set Verbose True");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Set Verbose True");
				// The message above is printed to the console only if verbose output was already
				// on, so this action's own line is never echoed.
				classBugs = true;
			}
		};
		
		
		AbstractAction SetVerboseFalseAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Set Verbose False");	
				publishMessage("Time: " + timeStamper() + " Set Verbose False");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Set Verbose False");
				// Printed before the flag clears, so turning verbose off still echoes this one
				// line.
				classBugs = false;
			}
		};
		
		
		AbstractAction BPMTestGeneratorAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " BPM Test Generator");
				publishMessage("Time: " + timeStamper() + " BPM Test Generator");	
				if ( classBugs )System.out.println("Time: " + timeStamper() + " BPM Test Generator");
				setMenusForTesting(1);
				new PbarDebuncherBPMTestGenerator(pbarDebuncherBPM);	
			}
		};
		
		AbstractAction NoQuadPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " No Quad Position Display");	
				publishMessage("Time: " + timeStamper() + " No Quad Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " No Quad Position Display");
				// The quad display flags are one choice, like the plot modes. Unlike those
				// actions, these have no firstPlot check, so reloadGraph() runs even before the
				// first plot.
				noQuadDisplay = true;
				quadDiffPositionDisplayOnly = quadAdjustedDiffPositionDisplayOnly = quadDiffAndAdjustedPositionDisplay = false;
				reloadGraph();
			}
		};
		
		AbstractAction QuadDiffPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Quad Diff Position Display");	
				publishMessage("Time: " + timeStamper() + " Quad Diff Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Quad Diff Position Display");
				noQuadDisplay = false;
				quadDiffPositionDisplayOnly = true;
				quadAdjustedDiffPositionDisplayOnly = quadDiffAndAdjustedPositionDisplay = false;
				reloadGraph();
			}
		};
		
		AbstractAction QuadAdjustedDiffPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");	
				publishMessage("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
				noQuadDisplay = false;
				quadDiffPositionDisplayOnly = quadDiffAndAdjustedPositionDisplay = false;
				quadAdjustedDiffPositionDisplayOnly = true;
				reloadGraph();
			}
		};
		
		AbstractAction BothDiffAndAdjustedQuadPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");	
				publishMessage("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
				noQuadDisplay = false;
				quadDiffPositionDisplayOnly = quadAdjustedDiffPositionDisplayOnly = false;
				quadDiffAndAdjustedPositionDisplay = true;
				reloadGraph();
			}
		};

		
		// Actions are found by these string keys. Renaming a key detaches anything that looks the
		// action up by name.
		ActionMap am = getActionMap();
		am.put("SaveAction", SaveAction);  
		am.put("RunAction",RunAction);    
		am.put("StopAction",StopAction);  
		am.put("PositionScaleFactorAction",PositionScaleFactorAction);
		am.put("PositionBothPlanesAction",PositionBothPlanesAction);
		am.put("PositionHorizontalPlaneAction",PositionHorizontalPlaneAction);
		am.put("PositionVerticalPlaneAction",PositionVerticalPlaneAction);
		am.put("IntensityVoltsBothPlanesAction",IntensityVoltsBothPlanesAction);
		am.put("IntensityVoltsHorizontalPlaneAction",IntensityVoltsHorizontalPlaneAction);
		am.put("IntensityVoltsVerticalPlaneAction",IntensityVoltsVerticalPlaneAction);
		am.put("IntensitydBmBothPlanesAction",IntensitydBmBothPlanesAction);
		am.put("IntensitydBmHorizontalPlaneAction",IntensitydBmHorizontalPlaneAction);
		am.put("IntensitydBmVerticalPlaneAction",IntensitydBmVerticalPlaneAction);
		am.put("HorizontalPositionAndIntensityVoltsAction",HorizontalPositionAndIntensityVoltsAction);
		am.put("VerticalPositionAndIntensityVoltsAction",VerticalPositionAndIntensityVoltsAction);
		am.put("HorizontalPositionAndIntensitydBmAction",HorizontalPositionAndIntensitydBmAction);
		am.put("VerticalPositionAndIntensitydBmAction",VerticalPositionAndIntensitydBmAction);
		am.put("AutoScalingAction",AutoScalingAction);
		am.put("ManualScalingAction",ManualScalingAction);
		am.put("OneTimeLiveDataAction",OneTimeLiveDataAction);
		am.put("UpdateLiveDataAction",UpdateLiveDataAction);
		am.put("OneTimeLiveDataActionMinusRecalledRecord",OneTimeLiveDataActionMinusRecalledRecord);
		am.put("UpdateLiveDataMinusRecalledRecord",UpdateLiveDataMinusRecalledRecord);
		am.put("MailBPMDataAction",MailBPMDataAction);	
		am.put("DisplayRecalledRecord",DisplayRecalledRecord);
		am.put("DisplayRecord_A_Minus_Record_B",DisplayRecord_A_Minus_Record_B);
		// Putting the same key again just replaces the entry with the same action object.
		am.put("PositionScaleFactorAction",PositionScaleFactorAction);
		am.put("DAQUpdateTimeAction",DAQUpdateTimeAction);
		am.put("ProgramParametersAction",ProgramParametersAction);
		am.put("AcnetParametersAction",AcnetParametersAction);
		am.put("BPMTestGeneratorAction",BPMTestGeneratorAction);
		am.put("NoQuadPositionDisplayAction",NoQuadPositionDisplayAction);
		am.put("QuadDiffPositionDisplayAction",QuadDiffPositionDisplayAction);
		am.put("QuadAdjustedDiffPositionDisplayAction",QuadAdjustedDiffPositionDisplayAction);
		am.put("BothDiffAndAdjustedQuadPositionDisplayAction",BothDiffAndAdjustedQuadPositionDisplayAction);
	}  	
	/**
	 * Static, so one factor is shared by all instances. Only values greater than 0 and at most
	 * 1000 are accepted from the dialog.
	 */
	private static double positionScaleFactor = 0.274;	
	private static PbarDebuncherBPM pbarDebuncherBPM;
	/**
	 * Starts at -1, and any value of 0 or below is treated as no record chosen.
	 */
	private static int recordSelectedFromMenu = -1;
		
}
