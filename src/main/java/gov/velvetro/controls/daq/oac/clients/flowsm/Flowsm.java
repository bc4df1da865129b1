/*
 * Keeps eight output devices loaded with sums of 164 input device readings. Each completed
 * download starts a DAQ job over all inputs, whose FlowsmDisposition fills a name-to-value table
 * that readingTable also points at. It then starts a timer that calls setValue every 2 s, which
 * sums each group of inputs and writes the sum to its output through the client repository.
 * setValue depends on startReadingJob having set readingTable first.
 */
package gov.velvetro.controls.daq.oac.clients.flowsm;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This OAC sums groups of input device readings into the output devices.
 */
public class Flowsm extends OpenAccessClientStub implements FlowsmConstant {

    /**
     * Gates the pt debug output.
     */
    public static boolean classBugs = false;

    /**
     * Counts timer runs across all instances and is only printed.
     */
    static int timerRun = 0;

    // Misc statistics
    static int numDownloadComplete = 0;

    /**
     * Holds the most recently constructed instance, which dumpPools and startReadingJob read.
     */
    static Flowsm thisClient = null;
    
    DaqJob readJob = null;
    Timer timer = null;
    OpenAccessClientDataRepository repository = this.getClientRepository();
    OpenAccessClientReadingSettingData clientData = null;

    /**
     * Is the same Hashtable object the disposition fills, so new readings show up here without
     * reassignment.
     */
    Hashtable<String, Double> readingTable;

    /**
     * Holds one sum per output, in output order, and is reset to 0 after each write.
     */
    private double[] outputValue = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

    /**
     * Constructor.
     */
    public Flowsm(OpenAccessClient client) {
        super(client);
        thisClient = this;
    }

    /**
     * Client factory.
     */
    public static Flowsm getFlowsm() {
        return new Flowsm(OpenAccessHost.getClient("FLOWSM"));
    }

    public static void setClassBugs(boolean isOn) {
        classBugs = isOn;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    @Override
    public String toString() {
        return "FLOWSM";
    }

    public static void pt(String msg) {
        if (classBugs)
            System.out.println(msg);
    }

    // ---------------------------------------------------------------------------------------------
    // The methods below are client-specific "callbacks" from the Server or
    // "hooks" into the Server implementation.
    // ---------------------------------------------------------------------------------------------

    public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries,
            boolean stats, boolean troubles, boolean details) {
        // Only entries and details change the result, and entries are listed only once an instance
        // exists.
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient FLOWSM[entries][details][stats]:");
        if (entries) {
            if (thisClient != null)
                sb.append("\r\n"
                        + thisClient.getClientRepository().listEntries(true, details, details, details));
        }
        sb.append("\r\n");
        return sb.toString();
    }

    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        numDownloadComplete += 1;

        pt("");
        // The reading job is started before the timer so that readingTable is set when the first
        // run comes 5 s later.
        startReadingJob();
        // Every completed download replaces the previous timer. The first run is 5 s later, then one
        // run every 2 s.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerRun++;
                pt("timer run " + timerRun);
                setValue();
            }
        }, 5000, 2000); // 5s delay, 2s period

    }

    void setValue() {
        int sp;
        int ep;
        // Maps output i to an input range, for example i=0 to inputs 0 to 23, i=5 to 120 to 143,
        // i=6 to 144 to 153, and i=7 to 154 to 163.
        for (int i = 0; i < output.length; i++) {
            // the first six outputs sum 24 inputs each, the rest 10 each
            if (i < 6) {
                sp = i * 24;
                ep = (i + 1) * 24;
            }

            else {
                sp = 144 + (i - 6) * 10;
                ep = sp + 10;
            }

            pt("---------- " + output[i]);
            double sum = 0.0;

            for (int j = sp; j < ep; j++) {
                double value = 0.0;
                // An input with no reading yet adds 0 to the sum.
                Object o = readingTable.get(input[j]);
                if (o == null) {
                    pt("no reading for......" + input[j]);
                }
                else {
                    value = ((Double) o);
                    // Skips the value FlowsmDisposition stores on a read error, so error readings
                    // never enter the sum.
                    if (value == -1000.0)
                        pt("get error reading ..... " + input[j]);
                    else {
                        sum += value;
                        pt("device=" + input[j] + " value=" + value + " sum=" + sum);
                    }
                }
            }

            outputValue[i] = sum;
        }


        for (int i = 0; i < output.length; i++) {
            try {
                // Each write has its own try, so one failing output does not stop the others from
                // being set.
                clientData = (OpenAccessClientReadingSettingData) (repository.getClientData(output[i], 12));
                clientData.putScaled(outputValue[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clears the slot so the next run starts its sum from zero.
            outputValue[i] = 0.0;
        }

    }

    void startReadingJob() {
        DeviceNameArrayItem item = new DeviceNameArrayItem(input, true, false, false, false, false, true);
        FlowsmDisposition disposition = new FlowsmDisposition();
        DataSource dataSource = new AcceleratorSource();
        DataEvent event = new DeltaTimeEvent(2000);

        readJob = new DaqJob(dataSource, disposition, item, event, thisClient.getDaqUser(), new DaqJobControl());
        try {
        	readJob.start();
        	// This runs only if start did not throw, so a failed start leaves readingTable as it
        	// was.
        	readingTable = disposition.inputReadingTable;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
