/*
 * Reads multi-channel analog values from ethernet ADC instruments, one instance per configured
 * index, and writes per-channel averages into the local repository. At construction, an instance
 * maps repository entries to its channels by their SSDN bytes. initializeInstrument sends setup
 * and query commands and stores the reported delimiters in shared static fields. Each collection
 * requests a report, discards two reads, then parses up to numSamplesToAverage lines, each a
 * counter followed by channel values. If nothing went wrong, it writes each channel's sum divided
 * by the sample count. On disconnect every mapped channel is set to zero, and static counters
 * shared by all instances feed reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.ipadc;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/** This IP instrument driver supports IP analog digital converters (IpAdc)
  * which accept IVEE or SCPI commands. With the exception of the generic 
  * IpInstrument class, this class has no knowledge of the command set or
  * communications protocol. The system designer must consult a vendor
  * provided command set to determine the proper strings to supply to the 
  * ADC's via ethernet.
 */

public class IpAnalogDigitalConverter  extends IpInstrument
{
    /**
     * Gates the console tracing in every method of this class.
     */
    static boolean classBugs = false;

    static int numReadInstrumentData=0;
    static int numReadInstrumentLines=0;
    static int numCollections=0;
    static int numCollectionsEnd=0;
    static int numNullResponse=0;
    static int numNoTokens=0;
    static int numIgnored=0;
    static int numSamplesIgnored=0;
    static int numIgnoreRemainder=0;
    static int numParseCounter=0;
    static int numElements=0;
    static int numSamples=0;
    static int numParseFloat=0;
    static int numNoSamples=0;
    static int numLessElements=0;
    static int numNullDevice=0;
    static int numSetDevice=0;
    static int numSetDeviceFail=0;
    static int numReportStatistics=0;

    // one entry per dedicated ethernet ADC instrument
    static int NUM_ADCS = 2;

    // one entry for server name, per adc device
    static String[] servers = null;

    // one entry for port number, per adc device
    static int[] ports = null;

    // one entry for control devices, per adc device
    static String[] controlDevices  = null;

    // one entry for wakeup events, per adc device
    static DataEvent[] wakeupEvents = null;

    // one entry for averaging sample count, per adc device
    static int[] samplesToAverage = null;

    // one entry per channel
    static int[] instrumentChannels = null;

    /**
     * Filled by firstDownload and walked by additionalDownload to re-map each instance.
     */
    static LinkedList<IpAnalogDigitalConverter> instrumentList = null;
    /**
     * Report name embedded in the delimiter queries during initialization and in the data command
     * of every collection.
     */
    static String ipReport = "Scan#&AllChs"; // report in instrument software
    /**
     * Used only in the collection data command.
     */
    static String interval = "Last100Scans"; // report in instrument software
    /**
     * Static, so each instance's initialization overwrites the value seen by all instances; it
     * holds the raw reply to the query.
     */
    static String rowDelimiter = null;       // discovered during initialization
    static String columnDelimiter = null;    // discovered during initialization
    static String endDelimiter = null;       // discovered during initialization

    OpenAccessClientStub clientStub;
    int instrumentIndex;

    /**
     * Once a collection has parsed this many lines, later data lines are counted but not used.
     */
    int numSamplesToAverage;

    /**
     * Length of adcReadings and the number of values expected after the counter on each data line.
     */
    int numChannels;
    /**
     * Indexed by channel; a slot stays null when no repository device maps to that channel.
     */
    OpenAccessClientReadingSettingData[] adcReadings;
    /**
     * Set only at the end of the constructor, after mapping; collection and disconnect handling
     * skip work while it is false.
     */
    boolean instrumentInitialized;

    static {
        servers = new String[NUM_ADCS];

        // IadcFilamentPos
        servers[0] = "adc-host-a.example";

        // IadcCaptureBox
        servers[1] = "adc-host-b.example";

        ports = new int[NUM_ADCS];
        ports[0] = 300;
        ports[1] = 300;

        controlDevices   = new String[NUM_ADCS];
        controlDevices[0] = "G:IPADC0";
        controlDevices[1] = "G:IPADC1";

        wakeupEvents = new DataEvent[NUM_ADCS];
        wakeupEvents[0] = new DeltaTimeEvent(5000L);
        wakeupEvents[1] = new DeltaTimeEvent(5000L);

        samplesToAverage = new int[NUM_ADCS];
        // Each ADC averages up to three data lines per collection.
        samplesToAverage[0] = 3;
        samplesToAverage[1] = 3;

        instrumentChannels = new int[NUM_ADCS];
        // Sixteen channels per device, so valid channel bytes are 0 to 15.
        instrumentChannels[0] = 16; 
        instrumentChannels[1] = 16;

        instrumentList = new LinkedList<IpAnalogDigitalConverter>();
    }

    /**
     * index selects the row of every static array, so it must be below NUM_ADCS or the array reads
     * in the super call throw.
     */
    public IpAnalogDigitalConverter(OpenAccessClientStub stub, int index) {
        // (OpenAccessClientStub parentStub, String host, int port, String controlDeviceSsdnLocalDesc, DataEvent dataEvent)

        super(stub, servers[index], ports[index], controlDevices[index], wakeupEvents[index]);

        clientStub = stub;
        instrumentIndex = index;
        instrumentInitialized = false;

        if (classBugs) {
            System.out.println("constructor: " + this.toString());
        }

        // figure out how many samples to average for this instrument
        numSamplesToAverage = samplesToAverage[instrumentIndex];

        // one reading per adc channel
        numChannels = instrumentChannels[instrumentIndex];
        // Sized before mapChannels runs, because mapping checks channel bytes against numChannels
        // and stores into this array.
        adcReadings = new OpenAccessClientReadingSettingData[numChannels];

        mapChannels();

        instrumentInitialized = true;
    }

    // search local access point repository for any instruments matching this adc object
    public void
    mapChannels() {
	StringBuffer complaints = new StringBuffer();

        Iterator<OpenAccessClientData> adcDevices = null;
        OpenAccessClientData next = null;
        byte ssdn[] = null;
        byte adcIndex;
        byte channelIndex;

        if (classBugs) {
            System.out.println("mapChannels: " + this.toString());
        }

        // Walks every entry in the client's repository; entries not for this driver or this ADC
        // are skipped, and malformed ones are recorded.
        adcDevices = clientStub.getClientRepository().getClientDataEntries();
 
        while (adcDevices.hasNext()) {
            next = adcDevices.next();

            // Bytes 2 and 3 select entries for this driver, byte 4 the ADC and byte 5 the channel,
            // so the SSDN must be at least six bytes long.
            ssdn = next.getDevice().getSSDN();

            // check that this device is from class 1, instrument 0
            if ((ssdn[2] != 1) || (ssdn[3] != 0)) {
                continue;
            }

            // get the secondary (per channel index) and tertiary (per channel)
            // number specified for this device. The array keeps track of
            // the channels for each adc instrument.
            adcIndex = ssdn[4];
            // Java bytes are signed, so raw values 128 to 255 read as negative and fail the
            // lower-bound checks below.
            channelIndex = ssdn[5];

            // Range checks run before the ownership test, so every instance records the same bad
            // entries, and each complaint appears once per ADC.
            if ((adcIndex < 0) || (adcIndex >= NUM_ADCS)) {
		complaints.append("invalid adcIndex " + next);
                continue;
            }

            if ((channelIndex < 0) || (channelIndex >= numChannels)) {
                complaints.append("invalid channelIndex " + next);
                continue;
            }

            // finally, check that this device is for this instrument object
            if (adcIndex != instrumentIndex) {
                // Valid entries for other ADCs are skipped without complaint.
                continue;
            }

            // A slot already holding a different device index is a conflict, and the newcomer is
            // rejected. The same device seen again, as on a later download, just replaces the
            // slot.
            if ((adcReadings[channelIndex] != null) && (adcReadings[channelIndex].getDevice().getDeviceIndex() != next.getDevice().getDeviceIndex())) {
                complaints.append("duplicate channelIndex " + next + ", " +  adcReadings[channelIndex]);
                continue;
            }

            // The cast requires reading/setting entries; any other type throws ClassCastException
            // out of mapChannels.
            adcReadings[channelIndex] = (OpenAccessClientReadingSettingData)next;

            if (classBugs) {
                System.out.println("mapChannels, adding " + adcReadings[channelIndex] + ", index: " + channelIndex + ", " + this.toString());
            }

            try {
                // A newly mapped channel starts at zero; a failure is printed and mapping
                // continues.
                adcReadings[channelIndex].putScaled(0.0);
            }
            catch (Exception e) {
                System.out.println(this + ", " + e);
            }
        }

	// Complaints are printed and sent to the initial report only when at least one was recorded.
	if (complaints.length() != 0) {
	    System.out.println(this + complaints.toString());
 	    clientLog.initialReport(complaints.toString());
	}
    }

    public boolean
    initializeInstrument() {
        StringBuffer initReport = new StringBuffer();

        String command = null;
        String response = null;


        if (classBugs) {
            System.out.println("initializeInstrument: " + this.toString());
        }

        initReport.append("initializeInstrument, begin at: " + new Date() + " " + this.toString());

        command = ":acq:run";

        if (classBugs) {
            System.out.println(this + " initializeInstrument " + command);
        }

        // The run command is written without a read, so the following read is taken as the status
        // reply.
        writeInstrument(command);

        command = ":acq:status?";

        writeInstrument(command);

        response = readInstrument();

        initReport.append(command + " returned: " + response + " " + this.toString() + "\r\n");

        if (classBugs) {
            System.out.println(this + "\r\n" + command + " returned " + response);
        }

        command = ":repo:names?";

        writeInstrument(command);

        response = readInstrument();

        initReport.append(command + " returned: " + response + " " + this.toString() + "\r\n");

        if (classBugs) {
            System.out.println(command + " returned " + response);
        }

        command = ":repo:inte:names?";

        writeInstrument(command);

        response = readInstrument();

        initReport.append(command + " returned: " + response + " " + this.toString() + "\r\n");

        if (classBugs) {
            System.out.println(command + " returned " + response);
        }

        command = ":report:" + ipReport + ":rowDelimiter?";

        writeInstrument(command);

        response = readInstrument();

        // Each delimiter reply lands in a shared static field, overwriting whatever another
        // instance stored.
        rowDelimiter = response;
        initReport.append(command + " returned: " + response + " " + this.toString() + "\r\n");

        if (classBugs) {
            System.out.println(command + " returned " + response);
        }

        command = ":report:" + ipReport + ":colDelimiter?";

        writeInstrument(command);

        response = readInstrument();

        columnDelimiter = response;
        initReport.append(command + " returned: " + response + " " + this.toString() + "\r\n");

        if (classBugs) {
            System.out.println(command + " returned " + response);
        }

        command = ":report:" + ipReport + ":endDelimiter?";

        writeInstrument(command);

        response = readInstrument();

        endDelimiter = response;
        initReport.append(command + " returned: " + response + " " + this.toString() + "\r\n");

        if (classBugs) {
            System.out.println(command + " returned " + response);
        }

        initReport.append("initializeInstrument complete at: " + new Date() + " " +  this.toString());

        if (classBugs) {
            System.out.println(initReport.toString());
        }

        clientLog.initialReport(initReport.toString());

        if (classBugs) {
            System.out.println("initialReport: " + this.toString() + " " + initReport.toString());
        }

        // Always true, whatever the replies were.
        return true;
    }

    public synchronized void
    beforeDisconnectingInstrument() {
    }

    public synchronized void
    afterDisconnectingInstrument() {
        // Zeroes every mapped channel so the repository no longer shows the last collected values;
        // unmapped slots are skipped.
        if (instrumentInitialized) {
            if (classBugs) {
                System.out.println("disconnectingInstrument: " + this.toString());
            }

            // zero out all entries in the local data repository
            for (int ii=0; ii < numChannels; ii++) {
                if (adcReadings[ii] != null) {
                    try {
                        adcReadings[ii].putScaled(0.0);
                    }
                    catch (Exception e) {
                        System.out.println(this + ", " + e);
                    }
                }
            }
        }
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

        numCollections++;

        StringTokenizer st = null;
        int samples = 0;
        int element = 0;
        int counter = 0;

        String token = null;
        // With the defaults this is ":report:Scan#&AllChs:interval:Last100Scans:data?".
        String command = ":report:" + ipReport + ":interval:" + interval + ":data?";
        String response = null;

        writeInstrument(command);

        // Fresh zeroed accumulators on each call, so sums never carry over between collections.
        float[] values = new float[numChannels];

        // Two reads are consumed before data; only the second is kept, for the headers trace.
        response = readInstrument();
        response = readInstrument();

        boolean ignoreRemainder = false;
        boolean ignoreOtherSamples = false;

        if (classBugs) {
            System.out.println("\tIPADC, headers: " + response);
        }

        // Reads until a null reply or an END line, so the reply is drained up to its end marker
        // even while lines are being ignored.
        while (true) {
            response = readInstrument();

            if (response == null) {
                numNullResponse++;
                break;
            }

            // Any line containing END anywhere ends the loop.
            if (response.indexOf("END") != -1) {
                numCollectionsEnd++;
                break;
            }

            numReadInstrumentData++;

            // Lines beyond the averaging count are only counted.
            if (ignoreOtherSamples) {
                numSamplesIgnored++;
                continue;
            }

            if (ignoreRemainder) {
                numIgnored++;
                continue;
            }

            if (classBugs) {
                System.out.println("\tIPADC, values: " + response);
            }

            // Commas become spaces so the default tokenizer splits on both.
            response = response.replace(',', ' ');

            st = new StringTokenizer(response);

            // A blank line stops parsing for this collection, and ignoreRemainder blocks the final
            // write.
            if (! st.hasMoreTokens()) {
                numNoTokens++;
                ignoreRemainder = true;
                numIgnoreRemainder++;
                numIgnored++;
                continue;
            }

            try {
                token = st.nextToken();
                // The first token is the scan counter, kept only for tracing; element restarts at
                // zero for each line.
                counter = Integer.parseInt(token);
                numReadInstrumentLines++;
                element = 0;
            }
            catch (Exception e) {
                System.out.println("IpAdc counter parseException, tok: " + token + ", samples: " + samples + " " + e + ", response: " + response);
                numParseCounter++;
                ignoreRemainder = true;
                continue;
            }

            // Tokens beyond numChannels are ignored; a short line leaves element below
            // numChannels.
            while ((element < numChannels) && st.hasMoreTokens()) {
                try {
                    token = st.nextToken();
                    // Each channel's values accumulate across lines until the division at write
                    // time.
                    values[element] += Float.parseFloat(token);
                    element++;
                    numElements++;
                }
                catch (Exception e) {
                    System.out.println("IpAdc float parseException, tok: " + token + " " + e  + ", reponse: " + response);
                    System.out.println("\tcounter: " + counter + ", element: " + element + ", samples: " + samples);
                    numIgnoreRemainder++;
                    numIgnored++;
                    numParseFloat++;
                    ignoreRemainder = true;
                    break;
                }
            }

            // one sample per data line
            samples++;
            numSamples++;

            // did we get too many samples?
            if (samples >= numSamplesToAverage) {
                ignoreOtherSamples = true;
            }
        }

        // if this sample set is good, set the values into the local repository
        if (! ignoreRemainder) {
            if ((samples == 0) || (element != numChannels)) {
                if (samples == 0) {
                    numNoSamples++;
                }

                if (element != numChannels) {
                    numLessElements++;
                }
            }
            else {
                for (int ii=0; ii < numChannels; ii++) {
                    if (adcReadings[ii] != null) {
                        try {
                            // Example: channel 0 reads 1.0, 2.0 and 3.0 over three lines, summing
                            // to 6.0, and 6.0 / 3 stores 2.0.
                            adcReadings[ii].putScaled(values[ii]/samples);
                        }
                        catch (Exception e) {
                            numSetDeviceFail++;
                            System.out.println(this + ", " + e);
                        }

                        // Incremented after the catch, so it counts attempts, failed ones
                        // included.
                        numSetDevice++;
                    }
                    else {
                        numNullDevice++;
                    }
                }

                if (classBugs) {
                    System.out.println(this + " counter: " + counter + ", samples: " + samples + ", ignoreRemainder: " + ignoreRemainder);

                    for (int ii=0; ii < element; ii++) {
                        System.out.print(values[ii]/samples + " ");
                    }

                    System.out.println("");
                }
            }
        }
    }

    public String
    toString() {
        return super.toString() + ", index: " + instrumentIndex;
    }

    public static void
    firstDownload(OpenAccessClientStub stub) {
        // Each instance maps its channels during construction; calling this again adds another
        // full set to the list.
        for (int ii=0; ii < NUM_ADCS; ii++) {
            instrumentList.add(new IpAnalogDigitalConverter(stub, ii));
        }
    }

    public static void
    additionalDownload() {
        Iterator<IpAnalogDigitalConverter> instruments = instrumentList.iterator();
        IpAnalogDigitalConverter iadc = null;

        while (instruments.hasNext()) {
            iadc = instruments.next();
            // Re-mapping picks up repository entries added since the last download; existing slots
            // holding the same device are simply overwritten.
            iadc.mapChannels();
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
        // Incremented first, so this counter always appears in the report; every other counter is
        // omitted while it is zero.
        numReportStatistics++;

        StringBuffer returnBuffer = new StringBuffer();

        returnBuffer.append("\r\nIpAnalogDigitalConverter statistics:");

        if (numCollections != 0) {
            returnBuffer.append("\r\n\tnumCollections: " + numCollections);
        }

        if (numCollectionsEnd != 0) {
            returnBuffer.append("\r\n\tnumCollectionsEnd: " + numCollectionsEnd);
        }

        if (numNullResponse != 0) {
            returnBuffer.append("\r\n\tnumNullResponse: " + numNullResponse);
        }

        if (numIgnoreRemainder != 0) {
            returnBuffer.append("\r\n\tnumIgnoreRemainder: " + numIgnoreRemainder);
        }

        if (numIgnored != 0) {
            returnBuffer.append("\r\n\tnumIgnored: " + numIgnored);
        }

        if (numSamplesIgnored != 0) {
            returnBuffer.append("\r\n\tnumSamplesIgnored: " + numSamplesIgnored);
        }

        if (numNoTokens != 0) {
            returnBuffer.append("\r\n\tnumNoTokens: " + numNoTokens);
        }

        if (numParseCounter != 0) {
            returnBuffer.append("\r\n\tnumParseCounter: " + numParseCounter);
        }

        if (numParseFloat != 0) {
            returnBuffer.append("\r\n\tnumParseFloat: " + numParseFloat);
        }

        if (numSamples != 0) {
            returnBuffer.append("\r\n\tnumSamples: " + numSamples);
        }

        if (numElements != 0) {
            returnBuffer.append("\r\n\tnumElements: " + numElements);
        }

        if (numNoSamples != 0) {
            returnBuffer.append("\r\n\tnumNoSamples: " + numNoSamples);
        }

        if (numLessElements != 0) {
            returnBuffer.append("\r\n\tnumLessElements: " + numLessElements);
        }

        if (numReadInstrumentData != 0) {
            returnBuffer.append("\r\n\tnumReadInstrumentData: " + numReadInstrumentData);
        }

        if (numReadInstrumentLines != 0) {
            returnBuffer.append("\r\n\tnumReadInstrumentLines: " + numReadInstrumentLines);
        }

        if (numNullDevice != 0) {
            returnBuffer.append("\r\n\tnumNullDevice: " + numNullDevice);
        }

        if (numSetDevice != 0) {
            returnBuffer.append("\r\n\tnumSetDevice: " + numSetDevice);
        }

        if (numSetDeviceFail != 0) {
            returnBuffer.append("\r\n\tnumSetDeviceFail: " + numSetDeviceFail);
        }

        if (numReportStatistics != 0) {
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }

        returnBuffer.append("\r\n");

        return returnBuffer.toString();
    }
}
