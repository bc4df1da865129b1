/*
 * Runs a position scan. The probe moves from startPos to stopPos in numMeas evenly spaced points.
 * At each point the scan waits for fresh wire data with enough beam current and records the
 * position, current and wire values into one ProbeScanData. ProbeControl does the moves and
 * study-pulse control, ProbeWireReader supplies the readings, and a shared ScanAbort lets another
 * thread stop the scan between reads. The setters go before run(), which is meant for its own
 * thread. Callers poll isScanFinished and check the abort flag before using the data.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProbeScan implements Runnable {
    public enum Probe {KEV750, MEV10, TEST, RFQ};

    /**
     * Rate passed to moveProbeToPos, where it sets how long each move waits.
     */
    private double probeStepsPerSec = 180.0;

    private ProbeControl probeControl;
    private ProbeWireReader probeWireReader;
    private double startPos, stopPos;
    private int numMeas;
    private boolean controlStudyPulse, scanFinished;
    private Exception scanException;
    public ScanAbort scanAbort;

    private ProbeScanData data;

    /**
     * Blocks until both device jobs report connected, polling every 100 ms with no time limit. The
     * data header can then be built from the device names.
     */
    public ProbeScan(ProbeScan.Probe probeSelected, int readerSelected, DaqClient daqClient, String acnet_node_pcint, ScanAbort abort) throws Exception {
        probeControl = new ProbeControl(probeSelected, readerSelected, daqClient);
        probeWireReader = new ProbeWireReader(probeSelected, readerSelected, acnet_node_pcint, daqClient);
        this.scanAbort = abort;

        while(!connected()) {
            snooze(100);
        }

        data = new ProbeScanData(probeControl.getProbePositionReading().getDeviceName(), probeWireReader.getBeamCurrentName(), probeWireReader.getWireNames());
    }
    /**
     * Errors go on to run(). The finally block still turns the pulse off, stamps the stop date and
     * retracts the probe.
     */
    private void scan() throws Exception {
        // Rows from a previous scan are cleared so that each row's index equals its measurement
        // number.
        data.clearDataLines();
        System.out.println("Scanning " + probeControl.getProbePositionReading().getDeviceName() + "....");
        try {
        System.out.println("Moving probe to " + Double.toString(startPos));
        probeControl.moveProbeToPos(startPos, 3, probeStepsPerSec);
        System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()));
        if(controlStudyPulse) {
            System.out.println("Turning on study pulse");
            probeControl.turnStudyPulseOn();
        }
        data.setStartDate(new Date());
        // Abort is checked before each measurement. An abort set during a move takes effect only
        // after moveProbeToPos returns.
        for(int i=0; i<numMeas && !scanAbort.isAborted(); i++) {
            // Example: startPos 7.5, stopPos 7.0 and numMeas 4 give 7.5, 7.333, 7.167 and 7.0. The
            // first point was already reached by the move before the loop.
            double pos = startPos+(stopPos-startPos)*i/(numMeas-1);
            if(i>0) {
                System.out.println("Moving probe to " + Double.toString(pos));
                probeControl.moveProbeToPos(pos, 3, probeStepsPerSec);
                System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()));
            }
            // A reading counts only if it is newer than 500 ms after the position setting's
            // timestamp.
            Date lastDate = new Date(probeControl.getProbePositionSetting().getTimeStamp().getTime()+500);
            double current = 0.0;
            // keep reading until there is enough beam current
            while(current<5.0 && !scanAbort.isAborted()) {
                // Waits up to 10 s. After a timeout the loop goes on with whatever value is held.
                probeWireReader.waitForNewData(lastDate, 10000, scanAbort);
                current = probeWireReader.getBeamCurrent();
                if(current<5){
                    // Low current moves the threshold to now, so the next pass waits for a reading
                    // newer than this one.
                    lastDate = new Date();
                }
                System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()) + " Beam current = " + Double.toString(current));
            }
            if(!scanAbort.isAborted()) {
                // Position and wire values are read again here rather than kept from the wait
                // loop.
                ProbeScanDataLine dataLine = new ProbeScanDataLine(probeControl.getProbePositionReading().getDevicedata().doubleValue(), probeWireReader.getBeamCurrent(), probeWireReader.getWireValues());
                // Here i equals the list size, because a row is added for every completed
                // measurement and an abort ends the loop. ArrayList.add throws if i exceeds the
                // size.
                data.addProbeScanDataLine(i, dataLine);
            }
        }

        } finally {
        // Reached after the loop ends normally, by abort, or by an exception in the steps above;
        // an exception then still goes on to run().
        if(controlStudyPulse) {
            System.out.println("Turning off study pulse");
            probeControl.turnStudyPulseOff();
        }
        data.setStopDate(new Date());

        System.out.println("Moving Probe out");
        probeControl.moveProbeOut();
        System.out.println("Probe at " + Double.toString(probeControl.getProbePositionReading().getDevicedata().doubleValue()));
        }

    }
    public void setProbeStepsPerSec(double spo) {
        probeStepsPerSec = spo;
    }
    public void setStartPos(double sp) {
        startPos = sp;
    }
    public void setStopPos(double sp) {
        stopPos = sp;
    }
    public void setNumMeas(int nm) {
        numMeas = nm;
    }
    public void setControlStudyPulse(boolean csp) {
        controlStudyPulse = csp;
    }
    public boolean isScanFinished() {
        return scanFinished;
    }
    public Exception getScanException() {
        return scanException;
    }
    public ProbeScanData getProbeScanData() {
        return data;
    }
    public ProbeControl getProbeControl() {
        return probeControl;
    }
    public ProbeWireReader getProbeWireReader() {
        return probeWireReader;
    }
    public boolean connected() {
        return probeControl.connected() && probeWireReader.connected();
    }
    public void stop() {
        probeControl.stop();
        probeWireReader.stop();
    }
    private static class ShutdownHookImpl extends Thread {
        final ProbeScan instance;
        final DaqClient daqClient;

        ShutdownHookImpl(ProbeScan inst, DaqClient client) {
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
    public static void snooze(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void run() {
        // Clears the shared flag, so an abort set before run() has no effect.
        scanAbort.resetAbort();
        scanFinished = false;
        try {
            scan();
            scanFinished = true;
        } catch (Exception e) {
            // A failed scan also sets the abort, so callers that skip saving on abort skip failed
            // scans too. The cause is kept wrapped in scanException.
            scanFinished = true;
            scanAbort.setScanAbort();
            scanException = new Exception(e);
        }
    }

    /**
     * Demo run. It connects, registers the shutdown hook and scans 7.5 to 7.0 in four points
     * without the study pulse on a separate thread. It polls every second, saves only when not
     * aborted, then exits.
     */
    public static void main(String[] args) throws Exception {
        DaqClient client = new DaqClient();
        client.setCredentialHandler(new DefaultCredentialHandler());
        client.enableSetting(8, TimeUnit.MINUTES);
        ScanAbort scanAbort = new ScanAbort();

        ProbeScan probeScan = new ProbeScan(ProbeScan.Probe.KEV750, 1, client, "@e,02", scanAbort);
        while(!probeScan.connected()){
            snooze(100);
        }
        Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(probeScan, client));
        probeScan.setStartPos(7.5);
        probeScan.setStopPos(7.0);
        probeScan.setNumMeas(4);
        probeScan.setControlStudyPulse(false);


        Thread t = new Thread(probeScan);
        t.start();
        while(!probeScan.isScanFinished()) {
            System.out.println("Wait...");
            snooze(1000);
        }
        if(!probeScan.scanAbort.isAborted()) {
            System.out.println("Saving file");
            probeScan.getProbeScanData().saveToFile("crapData.dat");
        }

        System.exit(0);
    }
}
