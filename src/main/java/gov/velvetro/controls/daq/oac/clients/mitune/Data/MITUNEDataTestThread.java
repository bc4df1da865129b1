/*
 * Runs the data thread alongside a generator thread that fakes the arm, sample and disarm cycle
 * and fills the data queue with random readings. The acquisition hooks are overridden with empty
 * bodies. run starts the generator before the inherited run and interrupts it once that run
 * returns or throws.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;

import java.util.Date;
import java.util.Random;
import java.util.logging.Logger;

public class MITUNEDataTestThread extends MITUNEDataThread {

	public MITUNEDataTestThread(String threadName,MITUNEControlSetup setup) {
		super(threadName,setup);
		// The logger name joins the class name and the setup id, so id 7 gives the class name
		// followed by _7.
		logger = Logger.getLogger(String.format("%1$s_%2$d",MITUNEDataTestThread.class.getName(),this.setup.getId()));
	}
	
	/**
	 * {@link Runnable} run method used for by the MI Tune thread.
	 */
	@Override
	public void run() {
		Thread generator = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each cycle waits one second. Then, for every arm event, it arms, walks every
					// sample event after sleeping its delay in milliseconds, and disarms with the
					// first configured disarm event. An interrupt during any sleep ends the loop
					// through the catch below.
					while(!Thread.currentThread().isInterrupted()) {
						Thread.sleep(1000);
						double[][] nominals = getSetup().getNonMaskedNominals();
						Random random = new Random();
						for(int arm = 0;arm < getSetup().getArmEvents().length;arm++) {
							MITUNEEvent armEvent = new MITUNEEvent(getSetup().getArmEvents()[arm]);
							armEvent.setDate(new Date());
							arm(armEvent);
							for(int sample = 0;sample < getSetup().getSampleEvents().length;sample++) {
								Thread.sleep(getSetup().getSampleEvents()[sample].getDelay());
								MITUNEEvent sampleEvent = new MITUNEEvent(getSetup().getSampleEvents()[sample]);
								sampleEvent.setDate(new Date());
								for(MITUNEDataThreadListener listener:listeners)
									listener.handleSampleEvent(MITUNEDataTestThread.this,sampleEvent);
								
								// Add fake data for testing offline
								for(int deviceIndex = 0;deviceIndex < inputDevices.length;deviceIndex++) {
									double start = inputDevices[deviceIndex].getMinimumValueStandardDeviation();
									double end = inputDevices[deviceIndex].getMaximumValueStandardDeviation() - inputDevices[deviceIndex].getMinimumValueStandardDeviation();
									// Draws start plus or minus end times u, with u uniform in
									// [0,1). For standard deviations 1 and 3, start is 1 and end
									// is 2, giving a value between -1 and 3. A tenth of it is
									// added to the nominal for this sample and device, so nominals
									// needs a row per sample event.
									double inputData = start+(end*random.nextDouble())*(random.nextBoolean()? 1 : -1);
									dataQueue.addInputData(deviceIndex,sampleEvent,nominals[sample][deviceIndex]+(0.1*inputData));
								}
								
								for(int deviceIndex = 0;deviceIndex < validationDevices.length;deviceIndex++) {
									double start = validationDevices[deviceIndex].getMinimumValueStandardDeviation();
									double end = validationDevices[deviceIndex].getMaximumValueStandardDeviation() - validationDevices[deviceIndex].getMinimumValueStandardDeviation();
									double validationData = start+(end*random.nextDouble())*(random.nextBoolean()? 1 : -1);
									// Validation and output readings centre on the midpoint of the
									// device's minimum and maximum value instead; 0 and 10 give 5
									// plus a tenth of the draw.
									dataQueue.addValidationData(deviceIndex,sampleEvent,(validationDevices[deviceIndex].getMaximumValue()+validationDevices[deviceIndex].getMinimumValue())/2.0+(0.1*validationData));
								}
								
								for(int deviceIndex = 0;deviceIndex < outputDevices.length;deviceIndex++) {
									double start = outputDevices[deviceIndex].getMinimumValueStandardDeviation();
									double end = outputDevices[deviceIndex].getMaximumValueStandardDeviation() - outputDevices[deviceIndex].getMinimumValueStandardDeviation();
									double outputData = start+(end*random.nextDouble())*(random.nextBoolean()? 1 : -1);
									dataQueue.addOutputData(deviceIndex,sampleEvent,(outputDevices[deviceIndex].getMaximumValue()+outputDevices[deviceIndex].getMinimumValue())/2.0+(0.1*outputData));
								}
							}
							MITUNEEvent disarmEvent = new MITUNEEvent(getSetup().getDisarmEvents()[0]);
							disarmEvent.setDate(new Date());
							disarm(disarmEvent);
						}
					}
				} catch(InterruptedException exception) {
					// Break out
				}
			}
		});
		generator.start();
		try {
			super.run();
		} finally {
			generator.interrupt();
		}
	}
	
	@Override
	protected void startDaqJob() {}
	
	@Override
	protected void startEventJobs() {}
}
