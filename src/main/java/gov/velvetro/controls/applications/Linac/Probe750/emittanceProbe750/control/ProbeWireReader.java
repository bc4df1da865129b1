/*
 * Reads a beam-current device and a bank of wire devices chosen by probe and reader index, all
 * through one DeviceReaderListJob on the caller's DaqClient. The ramp string is appended to every
 * device name. The scan code calls waitForNewData to block until the job holds readings newer than
 * a given time, then reads the current and all wire values. connected() should be true before
 * values are read.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

import gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper.DeviceReader;
import gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper.DeviceReaderListJob;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class ProbeWireReader {
    int numWires;
    DeviceReader [] wire;
    DeviceReader beamCurrent;
    DeviceReaderListJob readerListJob;

    /**
     * Precondition: readerSelected is 0 or 1, since only those branches fill wire[]. TEST has 48
     * wires and its own current device. Every other probe has 21 wires, and RFQ has a separate
     * current device.
     */
    public ProbeWireReader(ProbeScan.Probe probeSelected, int readerSelected, String ramp, DaqClient daqClient) throws Exception {
        if (probeSelected != ProbeScan.Probe.TEST) {
            numWires = 21;
            wire = new DeviceReader[numWires];
            if (probeSelected != ProbeScan.Probe.RFQ) {
                beamCurrent = new DeviceReader("L:IHTOR2" + ramp);
            } else {
                beamCurrent = new DeviceReader("Z:ATOR" + ramp);
            }
        } else {
            numWires = 48;
            wire = new DeviceReader[numWires];
            beamCurrent = new DeviceReader("Z:TBTOR" + ramp);
        }

        // Two-digit index: wire 5 of KEV750 with reader 0 is named L:HEM05 followed by ramp.
        NumberFormat nf = new DecimalFormat ("00");
        if (readerSelected == 0) {
            switch (probeSelected) {
                case KEV750:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("L:HEM" + nf.format(i) + ramp);
                    }
                    System.out.println("L:HEM wires");
                    break;
                case MEV10:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("L:H10E" + nf.format(i) + ramp);
                    }
                    System.out.println("L:H10E wires");
                    break;
                case TEST:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("Z:VEW" + nf.format(i) + ramp);
                    }
                    System.out.println("Z:VEW wires");
                    break;
                // RFQ and TEST read the same Z:VEW wires for both readers. With 21 wires, RFQ uses
                // only Z:VEW00 to Z:VEW20.
                case RFQ:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("Z:VEW" + nf.format(i) + ramp);
                    }
                    System.out.println("Z:VEW wires");
                    break;
                default:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("L:HEM" + nf.format(i) + ramp);
                    }
                    System.out.println("L:HEM wires");
                    break;
            }
        }
        if (readerSelected == 1) {
            switch (probeSelected) {
                case KEV750:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("L:VEM" + nf.format(i) + ramp);
                    }
                    System.out.println("L:VEM wires");
                    break;
                case MEV10:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("L:V10E" + nf.format(i) + ramp);
                    }
                    System.out.println("L:V10E wires");
                    break;
                case TEST:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("Z:VEW" + nf.format(i) + ramp);
                    }
                    System.out.println("Z:VEW wires");
                    break;
                case RFQ:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("Z:VEW" + nf.format(i) + ramp);
                    }
                    System.out.println("Z:VEW wires");
                    break;
                default:
                    for (int i = 0; i < numWires; i++) {
                        wire[i] = new DeviceReader("L:VEM" + nf.format(i) + ramp);
                    }
                    System.out.println("L:VEM wires");
                    break;
            }
        }

        // Beam current is element 0 and wire i is element i+1, giving 22 entries for 21 wires.
        DeviceReader[] readerList = new DeviceReader[numWires + 1];
        readerList[0] = beamCurrent;
        for (int i = 0; i < numWires; i++) {
            readerList[i + 1] = wire[i];
        }
        readerListJob = new DeviceReaderListJob(readerList, daqClient);
    }

    public String getBeamCurrentName() {
        return beamCurrent.getDeviceName();
    }

    public String getBeamCurrentNameWithEvent() {
        return beamCurrent.getDeviceNameWithEvent();
    }
    /**
     * Builds a new array on each call, in the same wire order as getWireValues.
     */
    public String[] getWireNames() {
        String [] wireNames = new String [numWires];
        for(int i=0; i<numWires; i++) {
            wireNames[i] = wire[i].getDeviceName();
        }
        return wireNames;
    }
    /**
     * Throws when no reading has arrived yet, rather than returning a value.
     */
    public double getBeamCurrent() throws Exception {
        TimedNumber t = beamCurrent.getDevicedata();
        if (t == null) {
            throw new Exception("null data");
        }
        return t.doubleValue();
    }
    /**
     * Takes each wire's latest value at call time, so values may come from different updates.
     * Every wire needs a reading.
     */
    public double[] getWireValues() {
        double[] wv = new double[numWires];
        for (int i = 0; i < numWires; i++) {
            wv[i] = wire[i].getDevicedata().doubleValue();
        }
        return wv;
    }
    static void snooze(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Polls staleData every 100 ms until it reports fresh data, the time limit passes or the abort
     * is set. Returns true only if fresh data arrived. With timeOutMillis 10000 that is about 100
     * polls; data that is already fresh returns at once without sleeping.
     */
    public boolean waitForNewData(Date date, int timeOutMillis, ScanAbort scanAbort) {
        Date currentDate = new Date();
        long timeOutDate = currentDate.getTime()+timeOutMillis;
        boolean stale=readerListJob.staleData(date);
        while(stale && currentDate.getTime()<=timeOutDate && !scanAbort.isAborted()) {
            snooze(100);
            stale=readerListJob.staleData(date);
            currentDate = new Date();
        }

        return !stale;
    }
    /**
     * Checks only the job state, not whether readings have arrived.
     */
    public boolean connected() {
        if(readerListJob.isConnected()) {
            return true;
        }
        return false;
    }
    public void stop() {
        readerListJob.stop();
    }

    /**
     * Stops the reader job, then disposes the client, dropping any disposal exception.
     */
    private static class ShutdownHookImpl extends Thread {
        final ProbeWireReader instance;
        final DaqClient daqClient;

        ShutdownHookImpl(ProbeWireReader inst, DaqClient client) {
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
     * Demo run. It builds the reader for KEV750 with reader 0, registers the shutdown hook and
     * returns.
     */
    public static void main(String[] args) throws Exception {
        DaqClient client = new DaqClient();
        client.setCredentialHandler(new DefaultCredentialHandler());

        ProbeWireReader wireReader = new ProbeWireReader(ProbeScan.Probe.KEV750, 0, "@e,02", client);

        Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(wireReader, client));
    }
}
