/*
 * Runs one acquisition job for a single device and writes each changed raw packet as a hex row
 * into a database table. init creates the shared queue and then starts the job, whose disposition
 * callback offers changed packets into that queue. A Consumer thread drains the queue and builds
 * insert statements into a buffer, writing them out in batches. A timer deletes old rows. The
 * device is read only when the job is built, while DBTABLE is read each time SQL is built.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VmeSwicReader implements DbServer.Constants {

    /**
     * Static, so it turns pt output on or off for every instance at once.
     */
    public static boolean classBugs = true;
    public static int instanceCount = 0;
    public int id = 0;
    public String swicDevice = "";
    /**
     * Starts at 1 and counts only changed packets, so the every-100th log line fires while this
     * value sits on a multiple of 100.
     */
    public int numReceivedPacket = 1;
    private String DBTABLE = "apvdb.swicuser.swic_test";

    private Timer dbcleanTimer;
    private TimerTask cleanTask;
    /**
     * Serves as both the timer period and the age cutoff. With 2, rows at least 2 hours old are
     * deleted every 2 hours.
     */
    private int DB_CLEAN_HOURS = 2;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Unbounded. The disposition callback offers into it and the Consumer thread polls from it.
     */
    protected LinkedBlockingQueue<byte[]> pushDataQueue;
    DaqUser user;
    DaqJob readJob = null;

    public VmeSwicReader() {
        init();
    }

    /**
     * Fields are set before init because startReadJob reads swicDevice while it builds the job.
     */
    public VmeSwicReader(String device, String dbtable, int theid) {
        id = theid;
        swicDevice = device;
        DBTABLE = dbtable;
        init();
    }

    /**
     * Takes effect on the next insert or delete built, since each statement reads DBTABLE when it
     * is built.
     */
    public void setDBTABLE(String db) {
        pt("set dbtable=" + db);

        DBTABLE = db;

    }

    /**
     * Has no effect on a job that is already running unless startReadJob is called again.
     */
    public void setDevice(String device) {
        swicDevice = device;
    }

    public void init() {
        pt("begin init()");

        // Created before the job starts, because the job's callback offers into this queue.
        this.pushDataQueue = new LinkedBlockingQueue<byte[]>();


        startReadJob();

        Consumer consumer = new Consumer(pushDataQueue);
        new Thread(consumer).start();
        dbcleanTimer = new Timer();
        cleanTask = new TimerTask() {
            @Override
            public void run() {
                cleanDb();
            }
        };
        // The first cleanup runs one period after init, then it repeats at the same fixed period.
        dbcleanTimer.schedule(cleanTask, TimeUnit.HOURS.toMillis(DB_CLEAN_HOURS), TimeUnit.HOURS.toMillis(DB_CLEAN_HOURS));


        pt("end init");
    }


    public void startReadJob() {
        pt("startReadJob");
        try {

            user = DaqUser.get("SwicReader");
// Build DaqEvent
            DataEvent event = new DeltaTimeEvent(VmeConstant.FTP);
            // Build DataSource objects
            RawDataItem rawItem = new RawDataItem();
            DataSource rawDisposition = rawItem.disposition;
            TheRawDisposition rawinterface = new TheRawDisposition();
            rawItem.setDispositionInterface(rawinterface);
            // Get Accelerator devices
            AcceleratorDevice ad = new AcceleratorDevice(swicDevice, 12, 432, 0);
            // Add to Accelerator Source
            rawItem.addDevice(ad);
            DataSource datasource = new AcceleratorSource();
            // If building or starting the job throws, the error is only printed, and init still
            // starts the consumer and the timer.
            readJob = new DaqJob(datasource, rawDisposition, rawItem, event, user, new DaqJobControl());
            readJob.start();

            pt("read job started!!");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the acquisition job for each delivery.
     */
    public class TheRawDisposition implements RawDataDispositionInterface {

        private final long serialVersionUID = 743563264L;

        @Override
        public void RawDataUpdate(WhatDaq whatDaq, int id, int error,
                                  int offset, byte[] data, java.util.Date timeStamp,
                                  CollectionContext context, boolean isChanged) {

            if (numReceivedPacket % 100 == 0) {
                pt("receive data " + numReceivedPacket + " lenth=" + data.length + " isChanged " + isChanged + " dev=" + whatDaq.getDeviceName());
            }
            // Unchanged packets are logged at most and never queued. The array itself is queued,
            // not a copy.
            if (isChanged) {

                numReceivedPacket++;
                pushDataQueue.offer(data);
            }
        }
    }

    /**
     * clean the db table, by deleting data older than DB_CLEAN_HOURS
     */
    private void cleanDb() {
        pt("begin cleanDb");

        GregorianCalendar gb = new GregorianCalendar();
        // For example, at 14:00 with 2 hours, since becomes 12:00:00.000 of the same day.
        gb.add(Calendar.HOUR, -DB_CLEAN_HOURS);

        String since = sdf.format(gb.getTime());
        String sql = "delete from " + DBTABLE + " where timestamp<='" + since + "'";
        pt("cleaDb sql=" + sql);
        try {

            ADBS.executeUpdate(sql);

            pt("end cleanDb");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs one whole batch off the consumer thread, so the consumer can keep polling while the
     * update runs.
     */
    public class InsertDb implements Runnable, DbServer.Constants {
        String sql = null;

        public InsertDb(String ss) {
            sql = ss;
        }

        @Override
        public void run() {
            try {
                ADBS.executeUpdate(sql);
                pt(id + " done execute queue.size=" + pushDataQueue.size());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public class Consumer implements Runnable {

        private LinkedBlockingQueue<byte[]> consumerQueue;
        byte[] data;
        /**
         * Collects statements that are joined by CRLF and sent as one executeUpdate call.
         */
        StringBuffer sb = new StringBuffer();
        java.math.BigInteger bigint;
        int consumed = 0;

        public Consumer(LinkedBlockingQueue<byte[]> q) {
            this.consumerQueue = q;
        }

        /**
         * Runs on the consumer thread and blocks it until the update returns. Failures are printed
         * along with the SQL, and the batch is dropped.
         */
        public void insertBatch(String sql) {
            try {

                ADBS.executeUpdate(sql);
            } catch (Exception ex) {
                pt("execute sql=" + sql);
                ex.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                pt("Consumer.run()");

                // Batches are handed off when consumed reaches this reader's slot. With id 3, that
                // happens at 3, 53, 103 and so on, giving batches of up to 50 statements.
                while (true) {
                    // hand the collected batch to its own thread when the consumed count hits this reader's slot
                    if (sb.length() > 0 && consumed % 50 == id % 50) {

                        (new Thread(new InsertDb(sb.toString()))).start();
                        sb = new StringBuffer();
                    }
                    // Waits up to 10 seconds and returns null if nothing arrives in that time.
                    data = consumerQueue.poll(10, TimeUnit.SECONDS);
                    if (data == null) {
                        // On a quiet queue the partial batch is written at once and synchronously,
                        // and consumed is not reset, so the 50-slot alignment holds.
                        if (sb.length() > 0) {
                            insertBatch(sb.toString());
                        }
                        sb = new StringBuffer();
                        continue;

                    }

                    // The bytes are read as big-endian unsigned, and a marker bit above the
                    // top byte keeps leading zero bytes in the hex. For example, {0x00, 0x0A}
                    // gives "0x000a", and a zero-length packet gives "0x".
                    consumed++;
                    // A failure while building one statement drops only that packet, even though
                    // consumed has already counted it.
                    try {
                        bigint = new java.math.BigInteger(1, data).setBit(data.length * 8);
                        sb.append("\r\n insert into " + DBTABLE + " (timestamp,pushdata) values ('"
                                + sdf.format(System.currentTimeMillis()) + "',0x" + bigint.toString(16).substring(1) + ")");
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception exq) {
                // An interrupt stops this consumer for good, and the pending batch is written
                // before it ends.
                pt(numReceivedPacket + " interrupted " + sb.toString());
                exq.printStackTrace();
                if (sb.length() > 0) {
                    insertBatch(sb.toString());
                }
            }
        }
    }

    /**
     * Static setter, so it affects all readers.
     */
    public static void setClassBugs(boolean bugs) {
        classBugs = bugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Prints the instance id and a tab before the message.
     */
    public void pt(String msg) {
        if (classBugs) {
            System.out.println(id + "\t" + msg);
        }
    }


    @Override
    public String toString() {
        // The same fixed text for every instance, with no device or id.
        return "VmeSwicReader";
    }
}
