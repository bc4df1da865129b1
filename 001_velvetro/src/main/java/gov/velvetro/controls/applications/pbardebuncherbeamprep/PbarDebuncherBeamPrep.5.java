package gov.velvetro.controls.applications.pbardebuncherbeamprep;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.BitSet;
import javax.swing.JCheckBox;

/**
 * The frame itself is registered as the reading, setting, setting-complete, digital-status and
 * data-event callback, as well as the action listener.
 */
public final class PbarDebuncherBeamPrep extends JControlsFrame
		implements ReadingCallback, SettingCallback, SettingCompleteCallback,
			ActionListener, DigitalStatusCallback, DataEventObserver {
	// Program variables
	private static boolean classBugs = false;
	/**
	 * Every waited step except momentum scraping disposes this frame once its completion bit is
	 * set, so it must be non-null by then.
	 */
	private JSimpleControlsFrame testingProgressFrame = null;
		private JCheckBox cb10;
		/**
		 * Restored onto cb10 after the DRF-2 ramp step finishes.
		 */
		private static Color checkBoxBackground;

	/**
	 * One bit per Action List entry, bits 0 to 16, run in ascending order by ExecuteActionList.
	 */
	private static BitSet actionsToTakeBitSet = null;
		/**
		 * Completion flags for the running steps. Some bits are shared: 9, 31 and 33 each serve
		 * two different list entries.
		 */
		private static BitSet actionsSubStepsBitSet = null;
		/**
		 * Checked between steps and during each wait. It is reset to false at the start of every
		 * run.
		 */
		private static boolean abortActions = false;
		private String[] acnetDAQDevices = null;

	/**
	 * A value of 0.0 makes the heating step call only stage 3, skipping stage 2.
	 */
	private double horizEmittance = 0.0;
	private double vertEmittance = 0.0;
	/**
	 * Cleared after each clock event step, so a later run does not start with the previous status.
	 */
	private BasicStatus d_varevtStatus = null;
	
// Begin defining threads here
// This thread steps through the selected Action List items in order, waiting for each
// step to report completion and checking for abort requests between steps.
class ExecuteActionList extends Thread{
	/**
	 * Steps run one at a time in bit order. A step starts only after the previous step's
	 * completion bit has been seen, and the list is re-enabled when the run ends, whether or not
	 * it was aborted.
	 */
	public void run(){
		displaySomeStatus("Time: " + timeStamper() + " executeActionList class");
		publishMessage("Time: " + timeStamper() + " executeActionList class");
		if (classBugs) System.out.println("Time: " + timeStamper() + " executeActionList class");
		// Without this reset, an abort left over from an earlier run would skip every step of this
		// one.
		abortActions = false;
		// This keeps the selections from changing while the run is still reading
		// actionsToTakeBitSet.
		enableDisableActionList(false);  // Disable the list selections in the ActionList
		if (actionsToTakeBitSet.get(0) && !abortActions){  // Bunch the Beam
			// The bit is cleared before the action starts, so a completion left from an earlier
			// run cannot end the wait at once.
			actionsSubStepsBitSet.set(3, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " BUNCH_BEAM");
			bunchBeamWithDRF3(1);
			// This loop never sets bit 3 itself, so it ends only when completion is reported from
			// outside the thread.
			do{ //Test the status of the bunchBeamWithDRF3
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for beam bunching in executeActionList class");
				  // The do-while always sleeps at least once. Each of the 16 waited steps
				  // therefore takes 2 s or more, so a full list spends at least 32 s sleeping, and
				  // each completion is noticed up to 2 s late.
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(3));
			testingProgressFrame.dispose();
			// The bit is cleared again so the next run, or a later step sharing the bit, starts
			// from false.
			actionsSubStepsBitSet.set(3, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(1) && !abortActions){  //  Momentum Beam Scrapping (first part)
			actionsSubStepsBitSet.set(7, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " MOMENTUM_SCRAPE");
			momentumScrapeBeam(1);
			do{ //Test the status of the momentumScrapeBeam
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for momentum beam scraping in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(7));
			actionsSubStepsBitSet.set(7, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(2) && !abortActions){  // Retract Momentum Beam Scrapper
			actionsSubStepsBitSet.set(9, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_MOMENTUM_SCRAPER");
			retractMomentumScraper();
			do{ //Test status of retracting the momentum scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract momentum scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(9));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(9, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(3) && !abortActions){  // Move Beam To Freq
			actionsSubStepsBitSet.set(11, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " MOVE_BEAM_TO_FREQ");
			moveBeamToFreq();
			do{ //  Test status of move the beam 
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to move the beam in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(11));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(11, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(4) && !abortActions){  // Unbunch the Beam
			actionsSubStepsBitSet.set(13, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " UNBUNCH_BEAM");
			unbunchBeam();
			do{ // Test the status of the unbunch the beam operation
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to unbunch the beam in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(13));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(13, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(5) && !abortActions){  // Heat Beam Vertically
			actionsSubStepsBitSet.set(21, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " HEAT_BEAM_V");
			addActionResultsText("Time: " + timeStamper() + " Heat Beam Vertically\n");
			createProgressBar(0, 100, "Heat Beam Vertically", true);
			// With no stored emittance only stage 3 runs; otherwise stage 2 runs first and then
			// stage 3.
			if (vertEmittance == 0.0)  
				heatBeamVert(3);
			else{
				heatBeamVert(2);
				heatBeamVert(3);
			}
			do{ // Test the status of the heat beam vertically 
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to heat the beam vertically in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(21));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(21, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(6) && !abortActions){  // Heat Beam Horizontally
			actionsSubStepsBitSet.set(29, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " HEAT_BEAM_H");
			addActionResultsText("Time: " + timeStamper() + " Heat Beam Horizontally \n");
			createProgressBar(0, 100, "Heat Beam Horizontally", true);
			if (horizEmittance == 0.0){
				heatBeamHoriz(3);
			}else{
				heatBeamHoriz(2);
				heatBeamHoriz(3);
			}
			do{ // Test the status of heating the beam horizontally
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to heat the beam horizontally in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(29));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(29, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(7) && !abortActions){  // Retract Vertical Scraper
			actionsSubStepsBitSet.set(31, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_V_SCRAPER");
			retractVerticalScraper();
			do{ // Test status of retract vertical scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract vertical scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(31));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(31, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(8) && !abortActions){  // Retract Horizontal Scraper
			actionsSubStepsBitSet.set(33, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_H_SCRAPER");
			retractHorizontalScraper();
			do{ // Test status of retract horizontal scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract horizontal scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(33));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(33, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(9) && !abortActions){  //  Ramping of  DRF-2 voltage 
			// This step has no completion wait. It counts as done when rampDRF2 returns, and cb10
			// is then unchecked and given back its default colour.
			if (classBugs) System.out.println("Time: " + timeStamper() + " RAMP_DRF2");
			rampDRF2();
			cb10.setSelected(false);
			cb10.setBackground(checkBoxBackground);
		}
		if (abortActions)
			abortActionListSelections();
		if (actionsToTakeBitSet.get(10) && !abortActions){  // Clock Event $82
			actionsSubStepsBitSet.set(45, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " CLOCK_EVENT");
			displaySomeStatus("Time: " + timeStamper() + " clockEvent()");
			publishMessage("Time: " + timeStamper() + " clockEvent()");
			if (classBugs) System.out.println("Time: " + timeStamper() + " clockEvent()");
			createProgressBar(0, 100, "Setting up D:VAREVT", true);
			addActionResultsText("Time: " + timeStamper() + " Get basic status for D:VAREVT in ExecuteActionList class detected\n");
			String[] retractVertScraperDeviceNameStatus = new String[]{"D|VAREVT"};
			// The shared device list is replaced by this single entry before the read.
			acnetDAQDevices = retractVertScraperDeviceNameStatus;
			readACNETDevices(acnetDAQDevices, "Clock event action.  Reading D:VAREVT status");
			do{ // Test status of clock event 82
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for clock event $82 in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(45));
			testingProgressFrame.dispose();
			// The status is dropped only after bit 45 is seen, so it stays available while the
			// step is still waiting.
			d_varevtStatus = null;
			actionsSubStepsBitSet.set(45, false);
		}		
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(11) && !abortActions){  // Retract Vertical Scraper Again
			// Bit 31 is shared with the first vertical scraper retract (list bit 7), so it is
			// cleared here before waiting.
			actionsSubStepsBitSet.set(31, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_V_SCRAPER_");
			retractVerticalScraper();
			do{ // Test status of retract vertical scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract vertical scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(31));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(31, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(12) && !abortActions){  // Retract Horizontal Scraper Again
			// Bit 33 is shared with the first horizontal scraper retract (list bit 8).
			actionsSubStepsBitSet.set(33, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_H_SCRAPER_");
			retractHorizontalScraper();
			do{ // Test status of retract horizontal scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract horizontal scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(33));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(33, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(13) && !abortActions){  // Retract Momentum Beam Scrapper
			// Bit 9 is shared with the first momentum scraper retract (list bit 2).
			actionsSubStepsBitSet.set(9, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_MOMENTUM_SCRAPER_");
			retractMomentumScraper();
			do{ //Test status of retracting the momentum scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract momentum scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(9));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(9, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(14) && !abortActions){  // Set DRF-2 Voltage to zero volts
			actionsSubStepsBitSet.set(35, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " SET_DRF2");
			setDRF2();
			do{ // Test status of setting DRF-2 to zero volts
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to set DRF2 to zero volts in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(35));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(35, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(15) && !abortActions){  // Set DRF-3
			actionsSubStepsBitSet.set(38, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " SET_DRF3");
			setDRF3(1);
			do{ // Test status of setting DRF-3
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to setting DRF3 in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(38));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(38, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(16) && !abortActions){  // Move Horizontal Scraper
			actionsSubStepsBitSet.set(46, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " MOVE_HORIZONTAL_SCRAPER");
			// Unlike most steps, this one creates its progress bar here, before the move is
			// started.
			createProgressBar(0, 100, "Moving Horizontal Scraper", true);
			moveHorizontalScraper();
			do{ // Test status of moving the horizontal scraper 
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for moving horizontal scrapper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(46));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(46, false);
		}
		// Reached on every run, aborted or not, so the list always becomes usable again.
		enableDisableActionList(true);  // Enable the ActionList Menu selections
		// The checkbox selections are reset only after every step has finished or been skipped.
		setActionListSelections();  // Set the ActionList Menu (checkBoxes) selections
		prepareActionResultsText();  // Prepare the action results text
	} //  public void run()
} //  class ExecuteActionList	
} //  public final class PbarDebuncherBeamPrep extends JControlsFrame
