/*
 * Runs a polling loop that, for each active particle panel and each selected BPM, sets up an
 * oscilloscope over GPIB, routes a switch to that BPM, reads two waveform channels into a
 * BPMSignalInfo, then plots them and passes the signal difference to the panel for display and
 * ACNET. The helpers share the single bpmSignalInfo and the dataValid flag, and each is
 * synchronized on this instance. run calls them in a fixed order per BPM: prepareScope,
 * switchToBPM, getDataFromScope, updateVisualInfo. GPIB errors are printed or logged rather than
 * thrown, so the loop keeps going.
 */
package gov.velvetro.controls.applications.tel2bpm.bpmLogic;

import gov.velvetro.controls.applications.tel2bpm.constants.PropertiesConstants;
import gov.velvetro.controls.applications.tel2bpm.graphs.BaseGraph;
import gov.velvetro.controls.applications.tel2bpm.graphs.GraphData;
import gov.velvetro.controls.applications.tel2bpm.graphs.properties.GraphDataPropeties;
import gov.velvetro.controls.applications.tel2bpm.manipulations.BPMSignalInfo;
import gov.velvetro.controls.applications.tel2bpm.properties.PropertiesManager;
import gov.velvetro.controls.applications.tel2bpm.ui.BPMSelectorPanel;
import gov.velvetro.controls.applications.tel2bpm.ui.MessageLoggerDialog;
import gov.velvetro.controls.applications.tel2bpm.ui.TEL2BeamPositionInfoPanel;

import java.awt.Color;
import java.util.List;

import net.sf.jgpib.GPIBException;
import net.sf.jgpib.IGPIBDevice;

/**
 * Polling worker: for every active particle panel and every selected BPM it sets up the scope,
 * routes the switch, reads both channels, plots them and publishes the position. It runs until
 * interrupted.
 */
public class BpmSignalTreater implements Runnable{
	
	
	/**
	 * Walked in list order on every sweep; only panels reporting isActive are processed.
	 */
	private List<TEL2BeamPositionInfoPanel> bpmInfoPanels;
	private BPMSelectorPanel bpmSelectorPanel;
	/**
	 * Both GPIB handles come from the caller; this class only writes commands to them and reads
	 * answers from them.
	 */
	private IGPIBDevice tdsScope = null;
	private IGPIBDevice keithleySwitch = null;
	
	private BaseGraph graph;
	
	/**
	 * Holds the two channels of the last successful read; getDataFromScope fills it and run and
	 * updateVisualInfo read it, so it always reflects the most recently read BPM.
	 */
	private BPMSignalInfo bpmSignalInfo = new BPMSignalInfo();
	/**
	 * Reset to false at the start of each getDataFromScope call and set true only after both
	 * channels were parsed and stored.
	 */
	private boolean dataValid = false;
		
	public BpmSignalTreater(List<TEL2BeamPositionInfoPanel> bpmInfoPanels, BPMSelectorPanel bpmSelectorPanel, IGPIBDevice tdsScope, IGPIBDevice keithleySwitch, BaseGraph graph) {
		super();
		this.bpmInfoPanels = bpmInfoPanels;
		this.bpmSelectorPanel = bpmSelectorPanel;
		this.tdsScope = tdsScope;
		this.keithleySwitch = keithleySwitch;
		this.graph = graph;
	}


	public void run(){
		
		// initScope runs once before the loop; its one-byte data width is what
		// treatBinarySignal1Byte assumes.
		try {
			
//setting up scope
			initScope();
			
			// Only an interrupt ends this loop; getDataFromScope restores the thread's interrupt
			// flag, so the 100 ms pause below then throws.
			while(true){	
				
				for (TEL2BeamPositionInfoPanel info : bpmInfoPanels){
					if (info.isActive()){
					
						// Order matters: scale and delay are set, then the switch is routed, then
						// the curves are read. Display and ACNET both read bpmSignalInfo, so a BPM
						// whose read failed is skipped for this sweep.
						for (int i : bpmSelectorPanel.getActiveBPMs()){
						
							//custommize scope for particular particle
							
							prepareScope(info, i);
							
							//send command to scope
							//treat output answer
							switchToBPM(i);
							
							getDataFromScope();
							if (!dataValid){
								continue;
							}
							
							//show data on the screen
							updateVisualInfo(info, i);
							// Display and ACNET receive the same signal difference for this BPM.
							info.displayBeamPosition(bpmSignalInfo.getSignalDifference(), i);
							
							//send info to ACNET
							info.sendBeamPositionToACNET(bpmSignalInfo.getSignalDifference(), i);
						}
					}
				
				}
				
				// Pause between full sweeps over all panels and BPMs, not between single BPMs.
				Thread.sleep(100);
			}
		} catch (InterruptedException ee) {
			// Any interrupt lands here and run returns, ending the thread.
			MessageLoggerDialog.addMessage("Waiting process (in BpmSignalTreater.run()) interrupted...\n");
		}
	}
	
	/**
	 * Skips a 6-byte header and joins each following byte pair into one big-endian signed 16-bit
	 * value; 10 bytes give (10-6)/2 = 2 points, built from indices 6-7 and 8-9.
	 */
	public double[] treatBinarySignal2Byte (byte[] byteArrayAnswer){

		
		double[] dataPoints = new double[(byteArrayAnswer.length-6)/2];
		
		int n = 0;
		for (int i=7; i< byteArrayAnswer.length;i+=2){
			
			// Java bytes are signed, so a low byte of 0xFF reads as -1; adding one to the high
			// byte offsets this, so high 1 with low -1 becomes 256*2-1 = 511 = 0x01FF. The
			// increment is written into the caller's array.
			if (byteArrayAnswer[i]<0){
				byteArrayAnswer[i-1]++;
			}
			
			dataPoints[n] = 1.0*(256*byteArrayAnswer[i-1]+byteArrayAnswer[i]);
			n++;
		}
		
		
		return dataPoints;
	}
	

	/**
	 * Takes every byte from index 7 on as one signed sample in -128..127. The array has one slot
	 * more than the bytes read, so its last entry stays 0.0; 512 bytes give 506 slots, of which
	 * 505 are filled.
	 */
	public double[] treatBinarySignal1Byte (byte[] byteArrayAnswer){

		
		int startIndex = 7;
		double[] dataPoints = new double[byteArrayAnswer.length-startIndex+1];
		
		int n = 0;
		for (int i=startIndex; i< byteArrayAnswer.length;i++){
				
				dataPoints[n] = 1.0*byteArrayAnswer[i];
				n++;
		}
		
		
		return dataPoints;
	}
	

	/**
	 * A token that is not a number makes Double.valueOf throw NumberFormatException, which is not
	 * caught here.
	 */
	public double[] treatASCIISignal (String answer) {
		String[] splitedAnswer = answer.split(",");
		double[] dataPoints = new double[splitedAnswer.length];
		
		int n = 0;
		for (String s : splitedAnswer){
			dataPoints[n] = Double.valueOf(s);
			n++;
		}
		
		return dataPoints;
	}
	
	protected synchronized void getDataFromScope (){
		String question;
		String answer;
		
		int dTWait = 20; 
		// 3000/20 gives 150 polls, and each poll sleeps 100 ms, so the wait lasts at most about 15
		// s plus query time.
		int limitN = 3000/dTWait;
		
		int nBytesToRead = 512;
		
		dataValid = false;
		try{
			question = "ACQUIRE:STATE 1";
			tdsScope.write(question);
			boolean isRunning = true;
			
			// poll until the acquisition has finished or the attempt limit is reached
			while (isRunning && (limitN>0)){
				limitN --;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					MessageLoggerDialog.addMessage("Waiting process (in getDataFromScope()) interrupted...\n");
					// Restoring the flag makes the 100 ms sleep in run throw, which ends the loop.
					Thread.currentThread().interrupt();
					return;
				}
			
				question = "ACQUIRE:STATE?";
				tdsScope.write(question);
				answer = tdsScope.readAnswer();
				
				// Any answer not starting with "1" counts as stopped.
				isRunning = answer.startsWith("1");
			}
			//Collect data from Ch1
			question = "DATa:SOURCE CH1";
			tdsScope.write(question);
			question = "CURVe?";
			tdsScope.write(question);
			// At most 512 bytes per channel; treatBinarySignal1Byte then drops the first 7.
			byte[] answerByteArr = tdsScope.read(nBytesToRead);
			double[] dataPointsCh1 = treatBinarySignal1Byte(answerByteArr);
			
			//Collect data from Ch2
			question = "DATa:SOURCE CH2";
			tdsScope.write(question);
			question = "CURVe?";
			tdsScope.write(question);
			answerByteArr = tdsScope.read(nBytesToRead);
			double[] dataPointsCh2 = treatBinarySignal1Byte(answerByteArr);
			
			//get x,y beam position
			bpmSignalInfo.setData(dataPointsCh1, dataPointsCh2);
			dataValid = true;
		}
		catch (GPIBException e) {
			// dataValid stays false, so run skips this BPM for the sweep.
			e.printStackTrace();
			MessageLoggerDialog.addMessage("GPIB exception (in getDataFromScope()), restart programm for correct work...\n");
		}
		
	}
		
	protected synchronized void updateVisualInfo(TEL2BeamPositionInfoPanel infoPanel, int bpmNumber){
		
		
		double[] dataPointsCh1 = bpmSignalInfo.getCh1Info().getDataPoints();
		double[] dataPointsCh2 = bpmSignalInfo.getCh2Info().getDataPoints();
		
		
		
		double xPointsCh1[] = new double [dataPointsCh1.length];
		// Both x arrays take CH1's length.
		double xPointsCh2[] = new double [dataPointsCh1.length];
		
		
		for (int i=0; i<dataPointsCh1.length; i++){
			xPointsCh1[i] = 1.0*i;
			// CH2 is drawn shifted left by the whole part of getShift; the cast truncates toward
			// zero, so 3.7 gives x = i-3 and -2.5 gives x = i+2.
			xPointsCh2[i] = 1.0*i - (int)bpmSignalInfo.getShift();	
		}
		
		
		// setData replaces the previous plot; the addData calls that follow stack on top of it.
		graph.setData(new GraphData(xPointsCh1, dataPointsCh1, new GraphDataPropeties(true, Color.RED, 1.0, 2)));
		graph.addData(new GraphData(xPointsCh2, dataPointsCh2, new GraphDataPropeties(true, Color.BLUE, 1.0, 2)));
		
		GraphData gd = bpmSignalInfo.getVisualizedBeamPositionInfo();
		if (gd != null){
			graph.addData(gd);
		}
		
		// bpmNumber must be 0..3 to index BPM_NAMES.
		graph.setMainCaption(infoPanel.getParticlesName() + ": " +   PropertiesConstants.BPM_NAMES[bpmNumber]);
		
		graph.plot();
	
	}
	
	/**
	 * Keys are the particle name plus a suffix, so "Protons" with VOLTAGE_SCALE_KEY reads
	 * "ProtonsVoltageScale" and BPM 0 reads "ProtonsDelayBPM1". Both channels share one voltage
	 * scale, and delay and main timebase share one time scale.
	 */
	protected synchronized void prepareScope(TEL2BeamPositionInfoPanel infoPanel, int bpmNumber){
		
		try {
			tdsScope.write("CH1:SCAle " + PropertiesManager.getInstance().getCurrentProperty(infoPanel.getParticlesName() + PropertiesConstants.VOLTAGE_SCALE_KEY));
			tdsScope.write("CH2:SCAle " + PropertiesManager.getInstance().getCurrentProperty(infoPanel.getParticlesName() + PropertiesConstants.VOLTAGE_SCALE_KEY));

			tdsScope.write("HORizontal:DELay:SCAle " + PropertiesManager.getInstance().getCurrentProperty(infoPanel.getParticlesName() + PropertiesConstants.TIME_SCALE_KEY));
			tdsScope.write("HORizontal:MAIn:SCAle " + PropertiesManager.getInstance().getCurrentProperty(infoPanel.getParticlesName() + PropertiesConstants.TIME_SCALE_KEY));
			tdsScope.write("HORizontal:DELay:TIMe " + PropertiesManager.getInstance().getCurrentProperty(infoPanel.getParticlesName() + PropertiesConstants.DELAY_KEYS[bpmNumber]));
		} catch (GPIBException e) {
			// Failures are only printed; run then reads with whatever settings the scope still
			// holds.
			e.printStackTrace();
		}

	}
	
	protected synchronized void initScope(){
	
		try { 
			tdsScope.write("DATa:ENCdg RIBinary");
			tdsScope.write("DATa:WIDTH 1");
			tdsScope.write("ACQuire:MODe SAMple");
			
		} catch (GPIBException e) {
			e.printStackTrace();
		}
	}
	
	protected synchronized void switchToBPM(int bpmNumber){
		
		try { 
			keithleySwitch.write(":route:open ALL");
			// All relays are opened first so only the new pair stays closed; BPM 0 closes
			// (@1!1,1!6) and BPM 3 closes (@1!4,1!9).
			keithleySwitch.write(":route:close (@1!" + (bpmNumber+1) + ",1!" + (bpmNumber+6) + ")");
		} catch (GPIBException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
}
