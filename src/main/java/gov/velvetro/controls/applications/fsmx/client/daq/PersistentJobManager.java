/*
 * Follows an FSM that runs persistently, by polling data devices derived from its persistent ID on
 * one background thread and passing new statistics to the client. startJob builds a PersistentTask
 * and submits it to a single-thread executor; stopJob sets the task's stop flag, stops its reader
 * and shuts the executor down. Each loop pass reads the device arrays and flattens them into a
 * short buffer. It unpacks consecutive FsmStatistics records from that buffer and reports only
 * those with a time after the newest time already seen. The loop ends when stopped or on the first
 * exception.
 */
package gov.velvetro.controls.applications.fsmx.client.daq;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmClientDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;
import gov.velvetro.controls.applications.fsmx.builder.components.source.DaeReading;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class PersistentJobManager {

    /**
     * Number of device requests read each pass; getDeviceList builds one request per slot.
     */
    public static final int HISTORY = 2;

    private PersistentTask persistentTask;
    private final DaqUser user;

    /**
     * One executor per manager; once shut down it cannot accept a new task, and DaeJobManager
     * creates a fresh manager on each persistent start.
     */
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();


    public PersistentJobManager(final DaqUser user) {

        this.user = user;
    }


    public void stopJob() {
        try {
            // The flag is set first so the loop exits at its next check; shutdownNow then
            // interrupts the worker thread, which may be blocked in a read.
            persistentTask.stop();
            exec.shutdownNow();
        } catch (Exception e) {
            return;
        }
    }

    public void startJob(final FsmRuntimeContext context, final FsmClientInterface client, final FsmEmulator fsm) throws Exception {
        try {
            persistentTask = new PersistentTask(context, client, fsm);
            // submit returns at once; run proceeds on the executor thread, not on the caller's.
            exec.submit(persistentTask);
        } catch (Exception e) {
            return;
        }

    }

    public class PersistentTask implements Runnable {

        private final FsmRuntimeContext context;
        private final FsmClientInterface client;
        private final FsmEmulator fsm;
        private final DaeReading daeReading;
        private final HashMap<String, String> outputMap;
        protected boolean isStopped;

        public PersistentTask(final FsmRuntimeContext context, final FsmClientInterface client, final FsmEmulator master) {
            // The reader uses the outer manager's DaqUser, shared by every task made from this
            // manager.
            this.daeReading = new DaeReading(user);

            this.context = context;
            this.client = client;
            this.fsm = master;

            // Maps output ids to names; the names label outputs sent to the client.
            this.outputMap = FsmUtilities.getIdToNameMap(master, 64);
        }

        public void stop() {
            isStopped = true;
            daeReading.stop();
        }

        @Override
        public void run() {

            final List<String> deviceList = new LinkedList<String>();
            // The request list depends only on the persistent ID, so it is built once and reused
            // each pass.
            deviceList.addAll(Arrays.asList(getDeviceList(fsm.getPersistentID())));

            // firstTime makes fsmStarted fire once, for the first accepted record; lastTime holds
            // the newest record time seen so far, -1 before any, so a start record (time 0) counts.
            boolean firstTime = true;
            long lastTime = -1;


            while (!isStopped) {

                try {

                    // Read through DAE(s)
                    final List<MatrixData> dataList;

                    synchronized (daeReading) {
                        // Each call reads every device for one data period and yields one array
                        // per device.
                        dataList = daeReading.readDevices(deviceList, context.getDataPeriod());
                    }

                    // Report Statistics to client
                    int count = 0;
                    // The first pass only counts elements to size the buffer; the second copies
                    // them. Two arrays of 2048 values give a 4096-element buffer.
                    for (final MatrixData data : dataList) {
                        count += data.data().length;
                    }
                    final short[] inputs = new short[count];
                    int m = 0;

                    for (final MatrixData data : dataList) {
                        final double[] datum = data.data();
                        for (final double d : datum) {
                            // Each value is narrowed to short by a cast, dropping any fractional
                            // part.
                            inputs[m++] = (short)d;
                        }
                    }

                    // Unpack consecutive statistics records from the raw buffer
                    int position = 0;
                    boolean done = false;
                    final List<FsmStatistics> statList = new LinkedList<FsmStatistics>();
                    while (!done) {
                        final FsmStatistics stat = new FsmStatistics();
                        final int newPosition = stat.expand(position, inputs);
                        // The loop ends when expand does not advance, reaches or passes the buffer
                        // end, or yields a record that is not running. A record is kept whenever
                        // the position advanced, so that last non-running record is still
                        // reported.
                        done = newPosition == position || newPosition >= inputs.length || !stat.isRunning();
                        if (newPosition != position) {
                            statList.add(stat);
                        }
                        position = newPosition;
                    }

                    if (!statList.isEmpty()) {

                        // Look for latest set ...
                        Collections.sort(statList);

                        // Collects the largest time in this batch, counting old records too, and
                        // becomes lastTime. With lastTime 180 and batch times 100, 250 and 180,
                        // only the record at 250 is reported and lastTime becomes 250.
                        long correctedTime = 0;

                        for (final FsmStatistics item : statList) {
                            // If we're sending back the whole history, then ignore old
                            // data.  We may not start reporting quite as far back as we like,
                            // but we won't repeat

                            if (item.getTime() > lastTime) {

                                // fsmStarted reports the state of the first record ever accepted,
                                // once per task.
                                if (firstTime) {
                                    firstTime = false;
                                    client.fsmStarted(item.currentState());
                                }
                                client.fsmStatistics(item);

                                if (!item.getTransition().isEmpty()) {
                                    // Only the first listed transition of a record is reported.
                                    client.fsmTransition(item.currentState(), item.getTransition().get(0).nextState);
                                }

                                // Only send external outputs
                                if (!item.getOutputs().isEmpty()) {
                                    for (final FsmStatistics.Output output : item.getOutputs()) {
                                        final FsmBase base = FsmUtilities.getBase(fsm, output.id);
                                        // An output is sent only when its id resolves to an
                                        // FsmOutput with a client destination; other outputs are
                                        // skipped.
                                        if (base instanceof FsmOutput && ((FsmOutput)base).getDestination() instanceof FsmClientDestination) {
                                            client.fsmOutput(outputMap.get(output.id), MatrixData.buildVector(new double[] {output.result}));
                                        }
                                    }
                                }

                            }
                            correctedTime = Math.max(correctedTime, item.getTime());
                        }

                        lastTime = correctedTime;
                    }

                } catch (Exception e) {
                    // Any failure sets the flag, so the loop exits and the task ends without
                    // further reads.
                    isStopped = true;
                }
            }
        }

        /**
         * Builds HISTORY requests for one device whose offsets depend on the ID: offset = 32 × ID
         * + 2 × slot. ID 3 gives offsets 96 and 98, each with 4096 after the colon in braces and
         * an array suffix. The requests are joined with commas, then split back into an array of
         * HISTORY entries.
         */
        private String[] getDeviceList(final int persistentID) {
            final StringBuilder deviceList = new StringBuilder();

            for (int m = 0; m < HISTORY; m++) {
                final int offset = 32 * persistentID + 2 * m;
                deviceList.append("Z:WEKTAX{");
                deviceList.append(offset).append(":").append(4096).append("}[2048 x 1]");
                deviceList.append((m == HISTORY - 1) ? "" : ",");
            }
            return deviceList.toString().split(",");

        }
    }

}
