/*
 * Runs snapshot data acquisition for every device in a SnapShotDeviceList. The constructor builds
 * one DaqJob per device, and all jobs share one data source, one immediate trigger event, one
 * user, one clock trigger and one re-arm policy. Each job's disposition calls back into plotData,
 * which finds the device by name and stores the arrived samples in that device's SnapShotData.
 * Callers construct the object, then call startDaq, read the devices from the same list as data
 * arrives, and finish with stopDaq. main runs a demonstration of this sequence with three devices.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.framework.ApplicationManager;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the PlotCallback for every job it creates, so one instance receives the data for all
 * devices in its list.
 */
public class DeviceSnapShot implements PlotCallback {
    /**
     * Holds one job per device, in the list's iteration order. It is filled by initDaqJob during
     * construction, which the start, stop and local methods rely on.
     */
    private DaqJob daqJob[] = null;
    /**
     * Kept so that plotData can turn an incoming request back into the device object that stores
     * its data.
     */
    private SnapShotDeviceList snapShotList = null;

    // Simple constructors used to configure a
    // SnapShot data acquisition job.
    public DeviceSnapShot(SnapShotDeviceList deviceList, ClockEvent clockEvent) {
        // Builds the re-arm policy from a boolean flag. The other constructor builds it from a
        // time interval instead.
        snapShotList = deviceList;
        initDaqJob(deviceList, clockEvent, new ReArm(true));
    }

    /**
     * The re-arm policy here wraps a DeltaTimeEvent built from rearmInterval, passed with a count
     * of -1.
     */
    public DeviceSnapShot(SnapShotDeviceList deviceList, ClockEvent clockEvent, long rearmInterval) {
        snapShotList = deviceList;
        initDaqJob(deviceList, clockEvent,
                new ReArm(new DeltaTimeEvent(rearmInterval, false), -1));
    }

    /**
     * Creates the shared objects once, outside the loop, and hands the same instances to every
     * job, so a change to any of them affects all devices.
     */
    private void initDaqJob(SnapShotDeviceList deviceList, ClockEvent clockEvent, ReArm reArm) {
        // Construct a DaqJob object using the above parameters.
        AcceleratorSource dataSource = new AcceleratorSource();
        // Used only when no existing DaqUser is found and a new one has to be created.
        String defaultNode = "dpe05";
        DataEvent triggerEvent;
        DaqUser daqUser;

        // Configure the DaqJob object using the following defaults:
        // 1) ImmediateEvent when constructing the DaqJob object,
        // 2) the default user of the ApplicationManager if available.
        triggerEvent = new OnceImmediateEvent();

        // Picks the user in this order: the ApplicationManager's user if it is initialized, then
        // DaqUser.get(), then a new DaqUser named after the user.name system property on the
        // default node.
        if (ApplicationManager.isInitialized())
            daqUser = (DaqUser) (ApplicationManager.getDaqUser());
        else {
            daqUser = DaqUser.get();

            if (daqUser == null)
                daqUser = new DaqUser(System.getProperty("user.name"), defaultNode);
        }

        // The event number is cast to byte, which keeps its low 8 bits. The int cast binds to the
        // delay before the multiply, so the delay is truncated first and then scaled by 1000 in
        // int arithmetic.
        ClockTrigger trigger = new ClockTrigger((byte) clockEvent.getClockEventNumber(),
                ((int) clockEvent.getDelay() * 1000));

        // Build a DaqJob object for each active SnapShotDevice.
        daqJob = new DaqJob[deviceList.getEntries()];

        // Write index into daqJob. The array was sized to getEntries(), so every entry yields
        // exactly one slot, in iteration order.
        int thisDaqJob = 0;
        Iterator iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            // The list's iterator yields entries keyed by device name, with the SnapShotDevice as
            // the value.
            Map.Entry entry = (Map.Entry) iterator.next();
            SnapShotDevice device = (SnapShotDevice) entry.getValue();

            // Create a new SnapShotRequest using parameters from the
            // currently active SnapShotDevice.
            SnapScope snapScope = device.getSnapShotRate();
            // Each job gets its own disposition, but every disposition registers this object, so
            // plotData handles the data for all jobs.
            GenericPlotDisposition disposition = new GenericPlotDisposition();
            disposition.establishCallback(this);

            // Pairs this device's name and its own SnapScope with the shared trigger and re-arm
            // policy.
            SnapRequest snapRequest = new SnapRequest(
                    device.getDeviceName(), null, trigger, snapScope, disposition, reArm);

            // Build the unique DaqJob for the above SnapShotRequest.
            DaqJobControl control = new DaqJobControl();

            // Keeps the job's control object only inside the DaqJob. This class calls start, stop
            // and setLocalJob on the job itself.
            daqJob[thisDaqJob++] = new DaqJob(dataSource, disposition,
                    snapRequest, triggerEvent, daqUser, control);
        }
    }

    /**
     * Starts the jobs one at a time, waiting for each job's setup before starting the next. An
     * exception is printed, and the loop goes on to the remaining jobs.
     */
    public void startDaq() {
        for (int i = 0; i < daqJob.length; i++) {
            try {
                // Start the data acquisition job.
                daqJob[i].start();
                daqJob[i].waitForSetup();
            } catch (Exception ex) {
                System.out.println("Error! daqJob.start for DeviceSnapShot caught: " + ex.getMessage());
            }
        }
    }

    /**
     * Stops every job. A failure on one job is printed and does not prevent the others from being
     * stopped.
     */
    public void stopDaq() {
        // Stop the data acquisition job.
        for (int i = 0; i < daqJob.length; i++) {
            try {
                daqJob[i].stop();
            } catch (Exception ex) {
                System.out.println("Error! daqJob.stop for DeviceSnapShot caught: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches every job to a local job. A failure on one job is printed and the loop continues.
     */
    public void setLocalDaq() {
        // Set the data acquisition job local.
        for (int i = 0; i < daqJob.length; i++) {
            try {
                daqJob[i].setLocalJob();
            } catch (Exception ex) {
                System.out.println("Error! daqJob.setLocalJob for DeviceSettings caught: " + ex.getMessage());
            }
        }
    }

    /**
     * Parses an event string with DataEventFactory. If parsing throws any exception, it falls back
     * to a new DefaultDataEvent, so a bad string yields an event object rather than an exception.
     */
    public static DataEvent getDataEvent(String event) {
        DataEvent dataEvent;

        try {
            dataEvent = DataEventFactory.stringToEvent(event);
        } catch (Exception ex) {
            System.out.println("Don't understand event! Will use DefaultDataEvent.");
            dataEvent = new DefaultDataEvent();
        }

        return dataEvent;
    }

    // Receives snapshot data and stores it with the matching device.
    @Override
    public void plotData(Object plotIdentifier, Date timestamp, CollectionContext context,
                         int errorCode, int dataCount, long[] dataTimes,
                         short[] deviceStatus, double[] deviceValues) {
        // Ignores any identifier that is not a SnapRequest.
        if (plotIdentifier instanceof SnapRequest) {
            SnapRequest req = (SnapRequest) plotIdentifier;
            // The device name from the request is the lookup key, which matches the key the list
            // stored because SnapShotDevice uses its name as its key.
            String deviceKey = req.getDevice().getNameString();
            SnapShotDevice dev = snapShotList.getDevice(deviceKey);
            // Stores the samples and the error code, which also marks the device as having unread
            // data.
            dev.setSnapShotData(timestamp, dataTimes, deviceValues, dataCount, errorCode);
        }
    }

    /**
     * Demonstration run with three devices, each at rate 13 and duration 40. It does two rounds of
     * three passes, two seconds apart, printing part of each device's latest snapshot, then stops
     * the jobs and exits.
     */
    public static void main(String args[]) {
        int i, j, n;
        double d_value[] = null;
        // Formats values in scientific notation with two decimal places.
        DecimalFormat format = new DecimalFormat("#0.00E00");
        String device_name[] = {"B:RFSUM", "B:CHG0", "B:BLM181"};
        SnapShotDeviceList list = new SnapShotDeviceList();

        // Construct a SnapShotDeviceList object to store our data.
        for (i = 0; i < device_name.length; i++)
            list.putDevice(device_name[i], 13, 40);

        // Clock event used by every job's ClockTrigger.
        ClockEvent clockEvent = new ClockEvent(25, true, 0);
        // Uses the constructor whose re-arm policy is built from a boolean flag.
        DeviceSnapShot snapshot = new DeviceSnapShot(list, clockEvent);

        // Start the SnapShot data acquisition.
        snapshot.startDaq();

        //Display random SnapShot data as it becomes available.
        System.out.println("==================== Random Output ====================");
        // First round walks the list itself, so devices appear in insertion order because the list
        // is backed by a LinkedHashMap.
        for (n = 0; n < 3; n++) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
            }

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                SnapShotDevice device = (SnapShotDevice) entry.getValue();

                // Report on current SnapShot status of each device.
                while (!device.hasNewSnapShotData())
                    ;
                System.out.println("====== Short dump of snapshot data for " + device.getDeviceName() + " ======");

                int snapShotError;
                // An error code of zero means samples were stored. Any other code goes to the text
                // lookup in the else branch.
                if ((snapShotError = device.getSnapShotError()) == 0) {
                    int d_data_count, max_print;
                    boolean need_new_buf;

                    need_new_buf = false;

                    // The valid sample count can be smaller than the length of the returned
                    // arrays, because SnapShotData reuses its buffers.
                    d_data_count = device.getSnapShotSamples();

                    // Verify valid arrays to display snapshot data.
                    if (d_value == null)
                        need_new_buf = true;
                    else if (d_data_count > d_value.length)
                        need_new_buf = true;

                    if (need_new_buf) {
                        long snapshot_time[] = new long[d_data_count];
                        double snapshot_data[] = new double[d_data_count];
                    }

                    // Reading the times and values clears the device's unread flag, so the next
                    // pass waits for a fresh snapshot.
                    long snapshot_time[] = device.getSnapShotTimes();
                    d_value = device.getSnapShotValues();

                    j = 0;
                    // Prints indexes 0 through 24, each with its time taken relative to the first
                    // sample.
                    max_print = 25;

                    do {
                        System.out.println((snapshot_time[j] - snapshot_time[0]) + " " + format.format(d_value[j]));
                        j++;
                    } while (j < max_print);

                    // Always report on the last item.
                    System.out.println((snapshot_time[d_data_count - 1] - snapshot_time[0]) + " " + format.format(d_value[d_data_count - 1]));
                } else {
                    // Report on any SnapShot data error.
                    String desc;
                    try {
                        // If AcnetError cannot turn the code into text and throws, the raw code is
                        // printed instead.
                        desc = AcnetError.errorCodeToText(snapShotError);
                        System.out.println(" SnapShot data ACNET Error " + snapShotError + ": " + desc);
                    } catch (Exception ex) {
                        System.out.println(" SnapShot data error code: " + snapShotError);
                    }
                }
            }
            System.out.println("===========================================================================================");
        }

        //Display SnapShot data in array order as it becomes available.
        System.out.println("==================== Array Ordered Output ====================");
        // Second round looks devices up by name from device_name, so the output follows that
        // array's order.
        for (n = 0; n < 3; n++) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
            }

            for (i = 0; i < device_name.length; i++) {
                SnapShotDevice device = list.getDevice(device_name[i]);

                // Display snapshot information in order as it arrives.
                while (!device.hasNewSnapShotData())
                    ;
                System.out.println("====== Short dump of snapshot data for " + device.getDeviceName() + " ======");

                int snapShotError;
                if ((snapShotError = device.getSnapShotError()) == 0) {
                    int d_data_count, max_print;
                    boolean need_new_buf;

                    need_new_buf = false;

                    d_data_count = device.getSnapShotSamples();

                    // Verify valid arrays to display snapshot data.
                    if (d_value == null)
                        need_new_buf = true;
                    else if (d_data_count > d_value.length)
                        need_new_buf = true;

                    if (need_new_buf) {
                        long snapshot_time[] = new long[d_data_count];
                        double snapshot_data[] = new double[d_data_count];
                    }

                    long snapshot_time[] = device.getSnapShotTimes();
                    d_value = device.getSnapShotValues();

                    // This section of code is just for ordering the data in
                    // this example.
                    j = 0;
                    max_print = 25;

                    do {
                        System.out.println((snapshot_time[j] - snapshot_time[0]) + " " + format.format(d_value[j]));
                        j++;
                    } while (j < max_print);

                    // Always report on the last item.
                    System.out.println((snapshot_time[d_data_count - 1] - snapshot_time[0]) + " " + format.format(d_value[d_data_count - 1]));
                } else {
                    // Report on any SnapShot data error.
                    String desc;
                    try {
                        desc = AcnetError.errorCodeToText(snapShotError);
                        System.out.println(" SnapShot data ACNET Error " + snapShotError + ": " + desc);
                    } catch (Exception ex) {
                        System.out.println(" SnapShot data error code: " + snapShotError);
                    }
                }
            }
            System.out.println("===========================================================================================");
        }

        // Stop the SnapShot data acquisition and exit.
        snapshot.stopDaq();
        // Exits the JVM after the jobs are stopped.
        System.exit(0);
    }
}
