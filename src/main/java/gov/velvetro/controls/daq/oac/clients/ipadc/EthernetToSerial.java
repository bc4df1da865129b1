/*
 * Drives ethernet-attached serial instruments, one per row of the parallel static arrays for host,
 * port, control device and wakeup event. firstDownload builds one instance per row. Each
 * constructor passes its row to the IpInstrument base and immediately runs a greeting exchange
 * whose outcome is logged through clientLog. Each collection writes a numbered command and reads
 * one reply, which is only printed when tracing is on. Before a disconnect the instrument is sent
 * a farewell and the reply is logged. Static counters are shared by all instances and feed
 * reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.ipadc;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/** This instrument driver initializes instrument and hands commands to the reporter
  * or reads a reporter. It does not care what state the reporter is in.  There
  * are no intervals for this reporter, it should be returning data when polled.
  */

public class EthernetToSerial  extends IpInstrument
{
    /**
     * Gates the console tracing in every method of this class.
     */
    static boolean  classBugs = false;
    static int numReadInstrumentData=0;
    static int numReadInstrumentLines=0;
    static int numCollections=0;
    static int numSetDevice=0;
    static int numSetDeviceFail=0;
    static int numReportStatistics=0;

    // one entry per dedicated ethernet instrument
    static int NUM_EIS = 1;

    // one entry for server name, per instrument
   static String[] servers = null;

    // one entry for port number, per instrument
    static int[] ports = null;

    // one entry for control devices, per data acquisition
    static String[] controlDevices  = null;

    // one entry for wakeup events, per data acquisition
    static DataEvent[] wakeupEvents = null;

    /**
     * Filled by firstDownload in index order.
     */
    static LinkedList<EthernetToSerial> instrumentList = null;

    OpenAccessClientStub clientStub;
    int instrumentIndex;

    OpenAccessClientReadingSettingData[] eisReadings;
    /**
     * Set from initializeInstrument's result; collectInstrument and beforeDisconnectingInstrument
     * do nothing while it is false.
     */
    boolean instrumentInitialized = false;

    static {
        servers = new String[NUM_EIS];
        servers[0] = "serial-host.example";

        ports = new int[NUM_EIS];
        ports[0] = 1000;

        controlDevices   = new String[NUM_EIS];
        controlDevices[0] = "G:IPADC2";

        wakeupEvents = new DataEvent[NUM_EIS];
        wakeupEvents[0] = new DeltaTimeEvent(5000L);

        instrumentList = new LinkedList<EthernetToSerial>();
    }

    /**
     * index selects the row of every static array, so it must be below NUM_EIS or the array reads
     * in the super call throw.
     */
    public EthernetToSerial(OpenAccessClientStub stub, int index) {
        // (OpenAccessClientStub parentStub, String host, int port, String controlDeviceSsdnLocalDesc, DataEvent dataEvent)

        super(stub, servers[index], ports[index], controlDevices[index], wakeupEvents[index]);

        clientStub = stub;
        instrumentIndex = index;

        // The greeting runs inside the constructor, after the base class has been given the
        // connection settings.
        instrumentInitialized = initializeInstrument();
    }

    public boolean
    initializeInstrument() {
        StringBuffer initReport = new StringBuffer();

        String response = null;

        if (classBugs) {
            System.out.println("initializeInstrument: " + this.toString());
        }

        initReport.append("\r\ninitializeInstrument, begin at: " + new Date() + " " + this.toString());
        // Sends a fixed greeting and reads one reply; if that reply is null, readRawInstrument is
        // tried and its result is logged as well.
        writeInstrument("HelloWorld\r\n");

        response = readInstrument();
        initReport.append("\r\n\tresponse: " + response);

        if (response == null) {
            String rawResponse = readRawInstrument();
            initReport.append("\r\n\trawResponse: " + rawResponse);
        }

        initReport.append("\r\ninitializeInstrument complete at: " + new Date() +  " " + this.toString());

        clientLog.initialReport(initReport.toString());

        if (classBugs) {
            System.out.println("initialReport: " + this.toString() + " " + initReport.toString());
        }

        // Always true, whatever the reply, so instrumentInitialized is set even when the
        // instrument did not answer.
        return true;
    }

    public synchronized void
    beforeDisconnectingInstrument() {
        if (instrumentInitialized) {
            if (classBugs) {
                System.out.println("disconnectingInstrument: " + this.toString());
            }

            // Only instruments that finished initialization get the farewell; its reply goes to
            // the client log.
            writeInstrument("goodbyeWorld\r\n");
            String response = readInstrument();

            clientLog.updateReport("disconnectInstrument: " + response);

            if (classBugs) {
                System.out.println("disconnectingInstrument: " + this.toString() + ", response: " + response);
            }
        }
    }

    public synchronized void
    afterDisconnectingInstrument() {
    }

    public synchronized void
    beforeConnectingInstrument() {
    }

    public synchronized void
    afterConnectingInstrument() {
    }

    public synchronized void
    collectInstrument() {
        if (classBugs) {
            System.out.println("collectInstrument: " + this.toString());
        }

        if (! instrumentInitialized) {
            return;
        }

        // Static counter shared by all instances, so the number in the command counts collections
        // across every instrument.
        numCollections++;

        String command = "collectInstrument, number " + numCollections;
        String response = null;

        // The reply is read but used only for tracing.
        writeInstrument(command);

        response = readInstrument();

        if (classBugs) {
            System.out.println(command + " returned " + response);
        }
    }

    public String
    toString() {
        return super.toString() + ", index: " + instrumentIndex;
    }

    public static void
    firstDownload(OpenAccessClientStub stub) {
        // Each call adds a fresh set of instances; calling it twice doubles the list.
        for (int ii=0; ii < NUM_EIS; ii++) {
            instrumentList.add(new EthernetToSerial(stub, ii));
        }
    }

    public static void
    additionalDownload() {
        // Walks the list without acting on any element.
        Iterator<EthernetToSerial> instruments = instrumentList.iterator();

        while (instruments.hasNext()) {
            instruments.next();
        }
    }

    public static boolean
    isClassBugs() {
        return classBugs;
    }

    public static void
    setClassBugs(boolean onOff) {
        classBugs = onOff;
    }

    public static String
    reportStatistics() {
        // Incremented first, so this counter always appears in the report; the collection count is
        // omitted while it is zero.
        numReportStatistics++;

        StringBuffer returnBuffer = new StringBuffer();

        returnBuffer.append("\r\nEthernetToSerial statistics:");

        if (numCollections != 0) {
            returnBuffer.append("\r\n\tnumCollections: " + numCollections);
        }

        if (numReportStatistics != 0) {
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }

        returnBuffer.append("\r\n");

        return returnBuffer.toString();
    }
}
