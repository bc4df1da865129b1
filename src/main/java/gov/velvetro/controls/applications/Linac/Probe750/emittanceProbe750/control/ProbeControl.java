/*
 * Sets up control of one probe's position and the study pulse, choosing device names from the
 * probe and the reader index. Position and study-pulse readbacks go into one DeviceReaderListJob,
 * and the two matching settings go into one DeviceSetterListJob, both on the caller's DaqClient. A
 * move writes a step count to the raw position setting. moveProbeToPos closes the loop by
 * rereading the position before each pass. connected() should be true before moves, since they
 * read the position readback, and stop() ends both jobs.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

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

    /**
     * Precondition: readerSelected is 0 or 1, because only those branches assign the probe
     * devices. TEST and RFQ use the same devices for both readers. A probe not matched by a case
     * falls back to that reader's KEV750 devices.
     */
    public ProbeControl(ProbeScan.Probe probeSelected, int readerSelected, DaqClient daqClient) throws Exception {
        if(readerSelected==0) {
            switch(probeSelected) {
                case KEV750:
                    probePositionReading = new DeviceReader("L:PROBE3");
                    probePositionSetting = new DeviceReader("L:PROBE3.SETTING.RAW");
                    System.out.println("L:PROBE3");
                    break;
                case MEV10:
                    probePositionReading = new DeviceReader("L:PROBE5");
                    probePositionSetting = new DeviceReader("L:PROBE5.SETTING.RAW");
                    System.out.println("L:PROBE5");
                    break;
                case TEST:
                    probePositionReading = new DeviceReader("Z:EMPOS");
                    probePositionSetting = new DeviceReader("Z:EMPOS.SETTING.RAW");
                    System.out.println("Z:EMPOS");
                    break;
                case RFQ:
                    probePositionReading = new DeviceReader("L:PROBE2");
                    probePositionSetting = new DeviceReader("L:PROBE2.SETTING.RAW");
                    System.out.println("L:PROBE2");
                    break;
                default:
                    probePositionReading = new DeviceReader("L:PROBE3");
                    probePositionSetting = new DeviceReader("L:PROBE3.SETTING.RAW");
                    System.out.println("L:PROBE3");
                    break;
            }
        }
        if(readerSelected==1) {
            switch(probeSelected) {
                case KEV750:
                    probePositionReading = new DeviceReader("L:PROBE4");
                    probePositionSetting = new DeviceReader("L:PROBE4.SETTING.RAW");
                    System.out.println("L:PROBE4");
                    break;
                case MEV10:
                    probePositionReading = new DeviceReader("L:PROBE6");
                    probePositionSetting = new DeviceReader("L:PROBE6.SETTING.RAW");
                    System.out.println("L:PROBE6");
                    break;
                case TEST:
                    probePositionReading = new DeviceReader("Z:EMPOS");
                    probePositionSetting = new DeviceReader("Z:EMPOS.SETTING.RAW");
                    System.out.println("Z:EMPOS");
                    break;
                case RFQ:
                    probePositionReading = new DeviceReader("L:PROBE2");
                    probePositionSetting = new DeviceReader("L:PROBE2.SETTING.RAW");
                    System.out.println("L:PROBE2");
                    break;
                default:
                    probePositionReading = new DeviceReader("L:PROBE4");
                    probePositionSetting = new DeviceReader("L:PROBE4.SETTING.RAW");
                    System.out.println("L:PROBE4");
                    break;
            }
        }
        // The study-pulse devices are the same for every probe and reader.
        studyPulseReading = new DeviceReader("L:BSTUDY");
        studyPulseControl = new DeviceReader("L:BSTUDY.CONTROL");

        // Readbacks share one job and settings another, in matching order. stop() ends both, and
        // the shutdown hook calls it before disposing the client.
        DeviceReader [] readerList = {probePositionReading, studyPulseReading};
        DeviceReader [] setterList = {probePositionSetting, studyPulseControl};

        readerListJob = new DeviceReaderListJob(readerList, daqClient);
        setterListJob = new DeviceSetterListJob(setterList, daqClient);
    }
    /**
     * The count is narrowed to short, so values outside -32768..32767 wrap; for example, 40000
     * becomes -25536. Only the position setting is then sent through the setter job.
     */
    public void setSteps(int steps) throws Exception{
        probePositionSetting.setDevicedata(new TimedShort((short)steps));
        setterListJob.setData(probePositionSetting, true);
    }
    /**
     * Sends the fixed count -9999 through setSteps. The readback is not checked afterwards.
     */
    public void moveProbeOut() throws Exception {
        setSteps(-9999);
    }
    /**
     * Runs numItt correction passes. Each pass computes steps from the latest readback, so later
     * passes correct what earlier ones left. numItt 0 makes no move. The calling thread blocks for
     * every pass.
     */
    public void moveProbeToPos(double pos, int numItt, double stepsPerSec) throws Exception {
        double steps, timeToSnooze;
        for(int i=0; i<numItt; i++) {
            // Example: pos 7.0 and readback 7.5 give -100*(7.0-7.5)/0.5 = 100 steps. A readback
            // above the target gives positive steps and one below gives negative steps. The
            // readback must be non-null.
            steps = -100.0*(pos - probePositionReading.getDevicedata().doubleValue())/0.5;
            setSteps((int)steps);

            // wait for the move to finish plus a fixed settling time
            timeToSnooze = Math.abs(1000.0*steps/stepsPerSec) + 2000.0;
            // With 100 steps at 180 steps per second, this is 555.6 + 2000, truncated to 2555 ms.
            snooze((int)timeToSnooze);
        }
    }
    /**
     * Sends only the study-pulse control through the setter job. turnStudyPulseOff differs only in
     * the value written.
     */
    public void turnStudyPulseOn() throws JobException{
        TimedBasicControl setting = new TimedBasicControl(DAQData.BasicControl.On);
        studyPulseControl.setDevicedata(setting);
        setterListJob.setData(studyPulseControl, true);
    }
    public void turnStudyPulseOff() throws JobException{
        TimedBasicControl setting = new TimedBasicControl(DAQData.BasicControl.Off);
        studyPulseControl.setDevicedata(setting);
        setterListJob.setData(studyPulseControl, true);
    }
    public DeviceReader getProbePositionReading() {
        return probePositionReading;
    }
    public DeviceReader getProbePositionSetting() {
        return probePositionSetting;
    }
    /**
     * Also needs a first position readback, because moveProbeToPos calls doubleValue on it.
     */
    public boolean connected() {
        return readerListJob.isConnected() && setterListJob.isConnected() && probePositionReading.getDevicedata()!=null;
    }
    public void stop() {
        readerListJob.stop();
        setterListJob.stop();
    }
    /**
     * Stops both jobs, then disposes the client, discarding any disposal exception so shutdown
     * goes on.
     */
    private static class ShutdownHookImpl extends Thread {
        final ProbeControl instance;
        final DaqClient daqClient;

        ShutdownHookImpl(ProbeControl inst, DaqClient client) {
            assert inst != null;
            instance = inst;
            daqClient = client;
        }

        public void run() {
            instance.stop();
            try {
                daqClient.dispose();
            } catch(Exception e) {
            }
        }
    }
    /**
     * An interrupt ends the sleep early after printing the stack trace. The caller is not told.
     */
    static void snooze(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Demo run. It waits 6 s without checking connected(), moves to 7.0 in three passes at 180
     * steps per second, waits 10 s and retracts the probe. The hook is registered only after these
     * steps.
     */
    public static void main(String[] args) throws Exception {

        DaqClient client = new DaqClient();
        client.setCredentialHandler(new DefaultCredentialHandler());
        client.enableSetting(2, TimeUnit.MINUTES);

        ProbeControl probeControl = new ProbeControl(ProbeScan.Probe.KEV750, 1, client);
        snooze(6000);
        probeControl.moveProbeToPos(7.0, 3, 180.0);
        snooze(10000);
        probeControl.moveProbeOut();
        Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(probeControl, client));
    }

}
