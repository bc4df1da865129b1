/*
 * Runs an emittance scan: moves one probe through evenly spaced positions, and at each waits for
 * fresh wire and beam-current data taken with enough beam, then records position, current and wire
 * values in a ProbeScanData. ProbeControl does the moves and the study pulse, and ProbeWireReader
 * supplies the readings. A ScanAbort owned by the caller is polled before each step and inside the
 * wait loop to end the scan early. The finally block, which turns the pulse off and moves the
 * probe out, runs on normal end, abort or exception.
 */
package gov.velvetro.controls.applications.Linac.Probe750.updateProbe750.emittanceProbe750;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProbeScan {

	ProbeControl probeControl;
	ProbeWireReader probeWireReader;

	/**
	 * Both parts use the same probe number and client; circulatorTarget is appended to every wire
	 * and beam-current device name.
	 */
	public ProbeScan(int probeNumber, DaqClient daqClient, String circulatorTarget) throws Exception {
		
		probeControl = new ProbeControl(probeNumber, daqClient);
	    probeWireReader = new ProbeWireReader(probeNumber, circulatorTarget, daqClient);
        
	}
	
	/**
	 * Returns the data collected so far, so an aborted scan yields fewer lines than numTraverses.
	 */
	public ProbeScanData scan(double startPos, double endPos, int numTraverses, ScanAbort scanAbort) throws Exception {
		
			
		ProbeScanData probeScanData = new ProbeScanData(probeControl.getProbePositionReading().getDeviceName(),
				probeWireReader.getBeamCurrentName(),
				probeWireReader.getWireNames());

		System.out.println("Scanning " + probeControl.getProbePositionReading().getDeviceName() +"....");
		try {
		System.out.println("Moving probe to " + Double.toString(startPos));
		probeControl.moveProbeToPos(startPos, 3, 2000);
		System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()));	
		System.out.println("Turning on study pulse");
		probeControl.turnStudyPulseOn();
		probeScanData.setStartDate(new Date());
		
		
		for (int n = 0; n < numTraverses; n++ ) {
			
			if (scanAbort.scanAborted()) {break;}
			
			// The product is a double before the division, so no integer truncation; e.g. 7.5 to
			// 6.5 in 3 traverses gives 7.5, 7.0 and 6.5.
			double desiredPosition = startPos + (endPos-startPos)*n/(numTraverses-1);
			
			// The first position was reached before the pulse was turned on, so n = 0 needs no
			// move.
			if (n > 0) {
				System.out.println("Moving probe to " + Double.toString(desiredPosition));
				probeControl.moveProbeToPos(desiredPosition, 3, 2000);
				System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()));
			}
			
			// only accept data taken at least 500 ms after the last setting
			Date minDate = new Date(probeControl.getProbePositionSetting().getTimeStamp().getTime()+500);
			// Samples below 5.0 are rejected and minDate is moved to now, so the next wait accepts
			// only data newer than the rejected sample.
			double currentThreshold = 5.0;
			double beamCurrent = 0;
			while (beamCurrent < currentThreshold) {
				
			    // Breaking here leaves the inner loop; the check below then skips recording and
			    // the outer loop breaks on its next pass.
			    if (scanAbort.scanAborted()) {break;}
			    
			    // The result is not checked, so after a 10 s timeout the current values are still
			    // read and tested against the threshold.
			    probeWireReader.waitForNewData(minDate, 10000, scanAbort);
				  
			    beamCurrent = probeWireReader.getBeamCurrent();
				
				if (beamCurrent < currentThreshold) {
					minDate = new Date();
				}
				
				System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()) + " Beam current = " + Double.toString(beamCurrent));
				
			}
			// Position, current and wires are read again here, so the recorded current is a fresh
			// read, not the value tested in the loop.
			if (!scanAbort.scanAborted()) {

				probeScanData.addProbeScanDataLine(new ProbeScanDataLine(
					probeControl.getProbePositionReading().getDevicedata().doubleValue(),
					probeWireReader.getBeamCurrent(),
					probeWireReader.getWireValues()));
		    }
		}
		
		} finally { // the study pulse is turned off and the probe moved out also when a read or move throws
		System.out.println("Turning off study pulse");
		probeControl.turnStudyPulseOff();
		// The stop time is taken after the pulse is off but before the probe move.
		probeScanData.setStopDate(new Date());
	    System.out.println("Moving Probe out");
		probeControl.moveProbeOut();
		System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()));
		}
		
		return probeScanData;
	}
	
	/**
	 * The single & evaluates both connection checks.
	 */
	public boolean connected() {
		return (probeControl.connected() & probeWireReader.connected());
	}
	
    public void stop() {
        probeControl.stop();
        probeWireReader.stop();
    }
	

    /**
     * Stops both parts, then disposes the client, swallowing any exception from dispose.
     */
    private static class ShutdownHookImpl
    extends Thread
    {
        final ProbeScan instance;
        final DaqClient daqClient;

        ShutdownHookImpl(ProbeScan instance, DaqClient daqClient)
        {
            assert instance != null;
            this.instance = instance;
            this.daqClient = daqClient;
        }

        @Override
        public void run()
        {
            instance.stop();
            try {
                daqClient.dispose();
            } catch (Exception e) {}
        }
    }
    
    static void snooze(int delay) {
        try {
        	Thread.sleep(delay);
        } catch (InterruptedException e) {
    	e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
         
    	DaqClient daqClient = new DaqClient();
		DefaultCredentialHandler credentialHandler = new DefaultCredentialHandler();
		daqClient.setCredentialHandler(credentialHandler);
		daqClient.enableSetting(2,TimeUnit.MINUTES);
		
		ProbeScan probeScan = new ProbeScan(1, daqClient, "@e,10");
		
		while (!probeScan.connected()) {
			snooze(100);
		}
		
		Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(probeScan, daqClient));
		
		ProbeScanData probeScanData = probeScan.scan(7.5, 6.5, 3, new ScanAbort());
		System.out.println("Saving file");
		probeScanData.saveToFile("test.dat");

     }
	
}
