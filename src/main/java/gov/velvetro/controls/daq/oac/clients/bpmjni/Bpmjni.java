/*
 * A client stub that counts its lifecycle callbacks in static counters and starts a background UDP
 * reading thread when it is constructed. The constructor stores the instance in the static
 * thisClient, which the reading thread, BpmjniData, clientDownloadComplete, updateLabviewFile and
 * the static dump methods use to reach the client repository. clientStatistics delegates to
 * reportStatistics, which builds its text from the counters. The twelve device names are filled
 * once by the static initializer and looked up in the repository with property index 12.
 */
package gov.velvetro.controls.daq.oac.clients.bpmjni;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class Bpmjni extends OpenAccessClientStub {
    /**
     * When true, the classes in this package print extra diagnostic output to the console.
     */
    static boolean classBugs = true;
    /**
     * The counters are static, so every instance adds to the same totals, and reportStatistics
     * prints only the ones that are nonzero.
     */
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    final static int NUM_DEVICES = 12;
    static String deviceName[] = new String[NUM_DEVICES];

    JniLoadTest loadTest;
    FSBlocksAvailDevice blocksAvailDevice;
    /**
     * Holds the most recently constructed instance and stays null until the first constructor
     * runs; dumpPools is the only reader that checks it for null.
     */
    static Bpmjni thisClient = null;

    static {
        deviceName[0] = "Z:FILOO1";
        deviceName[1] = "Z:FILOO2";
        deviceName[2] = "Z:FILOO3";
        deviceName[3] = "Z:FILOO4";
        deviceName[4] = "Z:FILOO5";
        deviceName[5] = "Z:FILOO6";
        deviceName[6] = "Z:FILOO7";
        deviceName[7] = "Z:FILOO8";
        deviceName[8] = "Z:FILO09";
        deviceName[9] = "Z:FILO10";
        deviceName[10] = "Z:FILO11";
        deviceName[11] = "Z:FILO12";
    }

    public Bpmjni(OpenAccessClient client)
    {
        super(client);

        // This is set before the reading thread starts, so a packet that arrives at once already
        // finds a client to write through.
        thisClient = this;

        numStub++;
        // If the socket cannot be bound, for example because an earlier instance in the same
        // process already holds the port, the error is printed and the client is still built, but
        // it has no reader.
        try {
            BpmjniReadingThread reader = new BpmjniReadingThread();
            reader.start();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        if (classBugs)
            System.out.println("Bpmjni: initialization ...");
    }

    public static Bpmjni getBpmjni()
    {
        // A new instance is built on each call, so each call also tries to start another reading
        // thread.
        return new Bpmjni(OpenAccessHost.getClient("BPMJNI"));
    }

    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }

    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload)
    {
        numDownloadComplete++;
        System.out.println("Hello Fermi");
        // All four listEntries flags are passed as true, giving the fullest listing.
        if (classBugs)
            System.out.println(thisClient.getClientRepository().listEntries(true, true, true, true));

        System.out.println("end of clientDownloadComplete()");
    }

    /**
     * The path is relative, so it resolves against the process working directory. The first line
     * is echoed, and the twelve devices are then looked up; the first lookup that fails stops the
     * loop and is reported once.
     */
    public void updateLabviewFile() {
        try {
            FileReader reader = new FileReader("Z:BPM data.txt");

            BufferedReader buffer = new BufferedReader(reader);

            String inputline = buffer.readLine();
            OpenAccessClientReadingSettingData bpmReadingDevice = null;

            System.out.println(inputline);
            inputline = buffer.readLine();

            try {
                for (int ii = 0; ii < deviceName.length; ii++) {
                    bpmReadingDevice = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData(deviceName[ii],
                            12);
                }
             } catch (Exception e) {
                 System.out.println(" couldnt create device");
             }

             reader.close();

        } catch (FileNotFoundException e) {
            System.out.println("file requested couldnt be opened");
        } catch (Exception e) {
            System.out.println("Bpmjni, " + e);
        }
    }

    @Override
    public void clientActivation()
    {
        numActivation++;
    }

    @Override
    public void clientTermination()
    {
        numTermination++;
    }

    @Override
    public String clientStatistics()
    {
        return reportStatistics();
    }

    /**
     * The dump is separated by CRLF and ends with a trailing CRLF. Statistics are added when stats
     * is set, and repository entries are added when entries is set and a client exists. The
     * details flag is passed to all three detail arguments of listEntries.
     */
    public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details)
    {
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("OpenAccessClient Bpmjni[entries][details][stats]:");

        if (stats == true) {
            returnBuffer.append("\r\n" + reportStatistics());
        }
        if (entries == true) {
            if (thisClient != null) {
                returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
            }
        }

        returnBuffer.append("\r\n");
        return (returnBuffer.toString());
    }

    public static String reportStatistics()
    {
        // This counter is incremented before the text is built, so the report counts the current
        // call. For example, after one construction and one activation, the first call reports
        // numStub: 1, numActivation: 1 and numReportStatistics: 1.
        numReportStatistics++;
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\nOpenAccessClientStub Bpmjni:");

        if (numStub != 0)
            returnBuffer.append("\r\n\tnumStub: " + numStub);
        if (numDownloadComplete != 0)
            returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if (numActivation != 0)
            returnBuffer.append("\r\n\tnumActivation: " + numActivation);
        if (numTermination != 0)
            returnBuffer.append("\r\n\tnumTermination: " + numTermination);
        if (numReportStatistics != 0)
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        return (returnBuffer.toString());
    }
}
