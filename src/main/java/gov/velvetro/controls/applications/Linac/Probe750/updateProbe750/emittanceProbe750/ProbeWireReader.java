/*
 * Reads the beam current and the 21 wire signals of one probe through a single reader list job,
 * with the circulator target appended to each device name. waitForNewData polls that job until its
 * data is newer than a given time, a timeout passes or the scan is aborted. getBeamCurrent and
 * getWireValues then return the latest values.
 */
package gov.velvetro.controls.applications.Linac.Probe750.updateProbe750.emittanceProbe750;

import gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper.DeviceReader;
import gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper.DeviceReaderListJob;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class ProbeWireReader {
	
	/**
	 * Sets both the array size below and the wire suffixes 00 to 20.
	 */
	int numWires = 21;
	DeviceReader wire[] = new DeviceReader[numWires];
	DeviceReader beamCurrent;
	DeviceReaderListJob readerListJob;
	
	public ProbeWireReader(int probeNumber, String circulatorTarget, DaqClient daqClient) throws Exception {

		// The device name includes the target, while getBeamCurrentName returns only the bare
		// name.
		beamCurrent = new DeviceReader("L:IHTOR2" + circulatorTarget);
		
		// Pads to two digits: wire 3 with target "@e,02" reads "L:HEM03@e,02".
		NumberFormat df = new DecimalFormat("00");
		// Probe 0 reads HEM devices and probe 1 VEM devices; any other number leaves every wire
		// entry null.
		if (probeNumber == 0){
			for (int i = 0; i < numWires; i++) {
				wire[i] = new DeviceReader("L:HEM" + df.format(i) + circulatorTarget);
			}
		}
		if (probeNumber == 1) {
			for (int i = 0; i < numWires; i++) {			
				wire[i] = new DeviceReader("L:VEM" + df.format(i) + circulatorTarget);
			}
		}

		// Index 0 is the beam current and index i+1 is wire i.
		DeviceReader deviceReaders[] = new DeviceReader[numWires + 1];
		deviceReaders[0] = beamCurrent;
		for (int i = 0; i < numWires; i++) {
			deviceReaders[i+1] = wire[i];
		}
	    
		readerListJob = new DeviceReaderListJob(deviceReaders, daqClient);
        
	}
	
	public String getBeamCurrentName() {
		return "L:IHTOR2";
	}

	public String[] getWireNames() {
		
		String[] wireNames = new String[numWires];
		for (int i = 0; i < numWires; i++) {			
			wireNames[i] = wire[i].getDeviceName();
		}
		
		return wireNames;
	}

	public double getBeamCurrent() {
		return beamCurrent.getDevicedata().doubleValue();
	}
		
	/**
	 * Builds a new array on each call, in wire order 0 to 20.
	 */
	public double[] getWireValues() {
		
		double[] wireValues = new double[numWires];
		for (int i = 0; i < numWires; i++) {			
			wireValues[i] = wire[i].getDevicedata().doubleValue();
		}
		
		return wireValues;
			
	}
	
	
    static void snooze(int delay) {
        try {
        	Thread.sleep(delay);
        } catch (InterruptedException e) {
    	e.printStackTrace();
        }
    }
	
    
	/**
	 * Checks once before sleeping, so already fresh data returns at once; after that it polls
	 * every 100 ms, and the last poll can overrun the timeout by about that much. Returns false
	 * when the timeout or abort ends the wait with data still stale.
	 */
	public boolean waitForNewData(Date minDate, int timeoutMillis, ScanAbort scanAbort) {
	
	    Date now = new Date();
	    
	    long endTime = now.getTime() + timeoutMillis;
	    boolean staleData = readerListJob.staleData(minDate);
	    while (staleData && now.getTime() <= endTime && !scanAbort.scanAborted()) {
	        snooze(100);
		    staleData = readerListJob.staleData(minDate);
		    now = new Date();
		}
	
	    return (!staleData);
	}
	
	public boolean connected() {
	    return readerListJob.isConnected();
	}
	
    public void stop() {
        readerListJob.stop();
    }

    
    private static class ShutdownHookImpl
    extends Thread
    {
        final ProbeWireReader instance;
        final DaqClient daqClient;

        ShutdownHookImpl(ProbeWireReader instance, DaqClient daqClient)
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

    public static void main(String[] args) throws Exception {
         
    	DaqClient daqClient = new DaqClient();
		DefaultCredentialHandler credentialHandler = new DefaultCredentialHandler();
		daqClient.setCredentialHandler(credentialHandler);
			
		ProbeWireReader instance = new ProbeWireReader(0, "@e,02", daqClient);
		
		Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(instance, daqClient));
		
     

     }
	

}
