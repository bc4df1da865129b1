/*
 * Drives an emittance scan one slit step at a time. run picks the starting step, then for each
 * step scanWire positions the wire, fires the wire scan, waits for it and saves it, and stepScan
 * moves the slit on. Each hardware command is a one-shot DAQ setting job built by initSetJob and
 * started by startJob. All scan state is static, so constructing a Scanner resets it for every
 * instance. The pause and abort flags and the paused step live in the shared HinsEmittance buffer,
 * which lets a later run resume.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.util.Arrays;
import java.util.Date;

public class Scanner implements Runnable, SettingCompleteCallback {

	private static int plane = 0;
	private static boolean slitMoving = false;
	private static boolean scanPaused = false;
	private static boolean scanAborted = false;
	private static int slitStepNumber = 0;
	private static int pausedSlitStepNumber = 0;
	private static int emitScanNumber = 0;
	private static int fileNmb = 0;
	private static int wireStart;
	
	private static double[] scanSettings = new double[15];
	
	private static SaveData saver;

	/**
	 * horz selects plane 0, otherwise plane 1; wireStart is the integer part of settings[0], and
	 * the wire is returned there after the last step.
	 */
	public Scanner(int scanNumber, boolean horz, int startFileNmb){

		if (horz) Scanner.plane=0;
		else Scanner.plane=1;
		slitMoving = false;
		scanPaused = false;
		scanAborted = false;
		slitStepNumber = 0;
		emitScanNumber = scanNumber;
		fileNmb = startFileNmb;
		saver = new SaveData();
		
		scanSettings = Arrays.copyOf(HinsEmittance.myBuffer.getSettings(), HinsEmittance.myBuffer.getSettings().length);
		wireStart = new Double(scanSettings[0]).intValue();
			
	}

	public void run(){

		if (plane == 0) 
			HinsEmittance.displayMessage("Starting horizontal scan", Color.cyan);
		if (plane == 1) System.out.println("Starting vertical scan");
		/*
		 * A paused step > 0 means a paused scan is resumed at the following step;
		 * otherwise the scan starts at the configured first slit step.
		 */
		if (HinsEmittance.myBuffer.getPausedStep() > 0){
			slitStepNumber = HinsEmittance.myBuffer.getPausedStep() + 1;
			System.out.println("Resuming paused scan at step = "+slitStepNumber);
		}
		else{
			slitStepNumber =(int) HinsEmittance.myBuffer.getSettings()[13];
			System.out.println("New scan starting at slit step = "+slitStepNumber);
		}		
			
			System.out.println("Slit status = "+HinsEmittance.myBuffer.getSlitStatus(plane));			
	
			if(!HinsEmittance.myBuffer.isScanAborted()){
				
				// The loop bound is settings index 8 for horizontal and 11 for vertical, hence 8 +
				// 3*plane; for example, plane 1 reads index 11.
				while(!HinsEmittance.myBuffer.isScanAborted() && 
						!HinsEmittance.myBuffer.isScanPaused() &&
						slitStepNumber <= HinsEmittance.myBuffer.getSettings()[8 + 3*plane]){
					
					// A return of 0 means scanWire saw the final step or an abort and has already
					// sent the wire back to its start, so the scan is ended rather than stepped.
					if (scanWire(plane, slitStepNumber) ==  0){
						System.out.println("last wire scan finished, aborting emittance scan");
						abort(plane);
					}
					else{
						System.out.println("sending 1 to H:ExSTEP");
						stepScan(plane);
					}
					slitStepNumber++;
					fileNmb++;
				} //end while
				
			}
			else System.out.println("Horz Scan was aborted");
	}	//end run()

	/**
	 * Sends 1 to the plane's step device, marks that plane busy, and blocks, polling every 2 s,
	 * until the buffer's scan status for the plane is cleared.
	 */
	private void stepScan(int plane){
		if (plane == 0){
			startJob(initSetJob("H_EHSTEP", 1, 2,0));
			HinsEmittance.myBuffer.setScanStatus(0, true);
		}
		else {
			startJob(initSetJob("H_EVSTEP", 1, 2,0));
			HinsEmittance.myBuffer.setScanStatus(1, true);
		}
		while (HinsEmittance.myBuffer.getScanStatus(plane)){
			HinsEmittance.displayMessage("waiting for slit; status = "
						+HinsEmittance.myBuffer.getSlitStatus(plane));
			try {
				Thread.sleep(2000);
			} 
			catch (Exception e) {
				System.out.println("sleep exception ="+e.getMessage());
			}
		}
	}

	/**
	 * Synchronized, so only one thread at a time runs a wire scan sequence on this Scanner; each
	 * call blocks first on the previous save, then on the slit, then on the wire scan itself.
	 */
	private synchronized int scanWire(int plane, int number) {

		System.out.println("starting scan number ="+number+"\t plane = "+plane);
		int index = 8;
		if (plane==1) index = 11;
		
		while (!saver.isSaveDone()){
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				HinsEmittance.displayMessage("sleep exception = "+e.toString());
			}
		}

		if (number > 1){ //if re-starting wire scan dont reset to start
			// Moves the wire start to settings[0] + settings[14] * slit step size, truncated; for
			// example, 100 + 2 * 5.5 gives 111.
			int newStart = new Double(HinsEmittance.
									myBuffer.getSettings()[0]
									+HinsEmittance.
										myBuffer.getSettings()[14]
									*HinsEmittance.
										myBuffer.getSlitStepSize(plane)).intValue();
			startJob(initSetJob("H_S1SPOS" , newStart, 2, 0));
		}
		
		while (isSlitMoving()){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				HinsEmittance.displayMessage("Waiting for slit to stop");
				e1.printStackTrace();
			}
		}
		
		// Raised before the start command, so the busy wait below holds until the buffer reports
		// that the wire scan has finished.
		HinsEmittance.myBuffer.setWireScanning(true);
		startJob(initSetJob("H_S1STRT", 1, 2,0));
		
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			HinsEmittance.displayMessage(e.toString());
		}
		
		while (HinsEmittance.myBuffer.getWireScanning()) HinsEmittance.setWireScanIndicator(true);
		HinsEmittance.setWireScanIndicator(false);
		
		saver.setUpScan(new String("SlitStep "+slitStepNumber+" of emitScan# "+emitScanNumber), emitScanNumber, fileNmb);
		// Called directly, so this thread only submits the new store; the next scanWire call waits
		// for it through isSaveDone.
		saver.run();

		System.out.println("just started save of scan number ="+number);
		
		// Any step other than the plane's last, while not aborted, is recorded as the paused step
		// so that a later run resumes at number + 1; the last step or an abort sends the wire back
		// to wireStart and returns 0.
		if (number != HinsEmittance.myBuffer.getSettings()[index]
		           && !HinsEmittance.myBuffer.isScanAborted()){
			HinsEmittance.myBuffer.setPausedStep(number);
			return number;
		}
		else {
			startJob(initSetJob("H_S1SPOS", wireStart, 2, 0));
			return 0;
		}
		
	}
	
	/**
	 * Clearing the paused step makes the next run start from settings[13] instead of resuming.
	 */
	public void abort(int plane){
		System.out.println("Aborting Scan after wire scan completes");
		
		HinsEmittance.myBuffer.setPausedStep(0);
		if (plane==0){
			startJob(initSetJob("H_EHABOT", 1,2,0));
			}

		else{
			startJob(initSetJob("H_EVABOT", 1,2,0));
		}

		HinsEmittance.myBuffer.setScanAborted(true);
		scanAborted = true;

	}

	/**
	 * Waits only for job setup; any exception is shown to the user and swallowed, so callers carry
	 * on as though the setting went out.
	 */
	public void startJob(DaqJob anyJob) {
		try {
			anyJob.start();
			anyJob.waitForSetup();
		} catch (Exception e) {
			HinsEmittance.displayMessage("exception =" + e);
		}
	}
	
	/**
	 * Builds a one-shot job that writes setting to setdevice with the given length and offset;
	 * this Scanner is the job's setting source, so settingComplete receives its completion
	 * callbacks.
	 */
	private DaqJob initSetJob(String setdevice, int setting, int length,int offset) {
		DaqUser user;
		DaqJob ajob;
		user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		item.addDevice(new AcceleratorDevice(setdevice, 13,
				length, offset, new SettingHolder(
						new Double(setting))));
	
//      User setting source
		DataSource from = new UserSettingSource(this);

//		Accelerator readback disposition
		AcceleratorDisposition to = new AcceleratorDisposition();

//		Once/immediate event
		OnceImmediateEvent event = new OnceImmediateEvent();

//		Job control parameters - use defaults
		DaqJobControl control = new DaqJobControl();

//		DaqJob parameters
		ajob = new DaqJob(from, to, item, event, user, control);

		return ajob;
	}

	public static void setPlane(int plane){
		Scanner.plane = plane;
	}

	public static int getPlane(){
		return plane;
	}

	public static boolean isSlitMoving() {
		return slitMoving;
	}

	public static boolean isScanPaused() {
		return scanPaused;
	}

	public int getSlitStepNumber() {
		return slitStepNumber;
	}

	public boolean isAborted(){
		return scanAborted;
	}

	/**
	 * Logs each completed setting and raises the wire-scanning flag again when the completed
	 * device is the wire start command.
	 */
	public void settingComplete(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context) {
		System.out.println("setting complete to "+device.getNameString());
		if (device.getNameString().contains("s1strt"))
			HinsEmittance.myBuffer.setWireScanning(true);			
	}	
}
