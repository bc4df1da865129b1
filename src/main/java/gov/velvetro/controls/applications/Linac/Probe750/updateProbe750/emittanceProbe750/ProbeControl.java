/*
 * Drives one emittance probe's stepper and the study-pulse control through two device list jobs on
 * a shared DaqClient: a reader job for the probe position and the study-pulse readback, and a
 * setter job for the raw step setting and the study-pulse control. Moves are relative, so
 * moveProbeToPos reads the current position, turns the distance into a step count and sends it,
 * repeating with waits so each pass corrects what the previous one left. connected() stays false
 * while the position reading has no data, so callers should wait for it before moving. stop() ends
 * both jobs.
 */
package gov.velvetro.controls.applications.Linac.Probe750.updateProbe750.emittanceProbe750;

import gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper.DeviceReader;
import gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper.DeviceReaderListJob;
import gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper.DeviceSetterListJob;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedBasicControl;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.util.concurrent.TimeUnit;

public class ProbeControl {
	
	private DeviceSetterListJob setterListJob;
	private DeviceReaderListJob readerListJob;
	
	private DeviceReader probePositionReading;
	private DeviceReader probePositionSetting;
	private DeviceReader studyPulseReading;
	private DeviceReader studyPulseControl;
	
	public ProbeControl(int probeNumber, DaqClient daqClient) throws Exception {
		
        // Probe 0 maps to the PROBE3 devices and probe 1 to PROBE4; any other number assigns
        // neither probe device.
        if (probeNumber == 0){
            probePositionReading = new DeviceReader("L:PROBE3");
            probePositionSetting = new DeviceReader("L:PROBE3.SETTING.RAW");
        }
        if (probeNumber == 1){
            probePositionReading = new DeviceReader("L:PROBE4");
            probePositionSetting = new DeviceReader("L:PROBE4.SETTING.RAW");
        }
        studyPulseReading = new DeviceReader("L:BSTUDY");
        studyPulseControl = new DeviceReader("L:BSTUDY.CONTROL");
	    
        DeviceReader deviceReaders[] = new DeviceReader[2];
        deviceReaders[0] = probePositionReading;
        deviceReaders[1] = studyPulseReading;
        
        DeviceReader deviceSetters[] = new DeviceReader[2];
        deviceSetters[0] = probePositionSetting;
        deviceSetters[1] = studyPulseControl;

        readerListJob = new DeviceReaderListJob(deviceReaders, daqClient);
        setterListJob = new DeviceSetterListJob(deviceSetters, daqClient);

	}
	
	/**
	 * Stores the step count on the setting device, then has the setter job send that device's
	 * data; the int is narrowed to short, so counts beyond -32768..32767 wrap around.
	 */
	public void setSteps(int steps) throws Exception {
	    probePositionSetting.setDevicedata(new TimedShort((short)steps));
	    setterListJob.setData(probePositionSetting, true);
	}

	/**
	 * Per the step rule in moveProbeToPos, negative steps move toward larger positions, so -9999
	 * drives the probe a long way in that direction.
	 */
	public void moveProbeOut() throws Exception {
		setSteps(-9999);
	}
	
	/**
	 * Each try reads the position again and sends only the remaining distance. Example: at 6.0
	 * with target 7.0, steps = -100*(1.0)/0.5 = -200; the cast truncates toward zero. No wait
	 * follows the last try, so the caller gets control back at once.
	 */
	public void moveProbeToPos(double position, int tries, int waitMillis) throws Exception {
		for (int i = 0; i < tries; i++) {
			double posCurrent = probePositionReading.getDevicedata().doubleValue();
			// 100 steps per 0.5 position units, negative steps move towards larger positions
			int steps = (int) (-100.0*(position - posCurrent)/0.5);
			setSteps(steps);
			if (i+1 < tries) {
			    snooze(waitMillis);
			}
			
		}
		
	}
	
	/**
	 * The control value is stored on the device first because the setter job sends whatever data
	 * that device holds.
	 */
	public void turnStudyPulseOn() throws JobException {
		studyPulseControl.setDevicedata(new TimedBasicControl(DAQData.BasicControl.On));
		setterListJob.setData(studyPulseControl, true);
	}

	public void turnStudyPulseOff() throws JobException {
		studyPulseControl.setDevicedata(new TimedBasicControl(DAQData.BasicControl.Off));
		setterListJob.setData(studyPulseControl, true);
	}
	
	public DeviceReader getProbePositionReading() {
		return probePositionReading;
	}
	
	public DeviceReader getProbePositionSetting() {
		return probePositionSetting;
	}
	
	/**
	 * The single & evaluates both isConnected calls; the && then reads the position only if both
	 * jobs are connected.
	 */
	public boolean connected() {
		return (readerListJob.isConnected() & setterListJob.isConnected() && (probePositionReading.getDevicedata() != null));
	    
	}
	
    public void stop() {
        readerListJob.stop();
        setterListJob.stop();
    }
    
    /**
     * Stops the jobs before disposing the client; any exception from dispose is swallowed so the
     * hook finishes.
     */
    private static class ShutdownHookImpl
    extends Thread
    {
        final ProbeControl instance;
        final DaqClient daqClient;

        ShutdownHookImpl(ProbeControl instance, DaqClient daqClient)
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

    /**
     * An interrupt ends the sleep early and is only printed.
     */
    static void snooze(int delay) {
      try {
      	Thread.sleep(delay);
      } catch (InterruptedException e) {
  	e.printStackTrace();
      }
    }

    /**
     * Enables settings for two minutes, waits 6 s for data, moves probe 1 to 7.0 with three tries
     * 2 s apart, then 10 s later moves it out; the shutdown hook is registered only after these
     * steps.
     */
    public static void main(String[] args) throws Exception {
         
	DaqClient daqClient = new DaqClient();
	DefaultCredentialHandler credentialHandler = new DefaultCredentialHandler();
	daqClient.setCredentialHandler(credentialHandler);
	daqClient.enableSetting(2,TimeUnit.MINUTES);
	
	ProbeControl instance = new ProbeControl(1, daqClient);
	
	snooze(6000);
	instance.moveProbeToPos(7.0, 3, 2000);
	snooze(10000);
	instance.moveProbeOut();
	Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(instance, daqClient));
     

 }
	
}
