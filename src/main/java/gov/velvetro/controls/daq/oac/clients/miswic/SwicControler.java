/*
 * Controls a SWIC device over UDP and stores the data it pushes. Commands are arrays of 16-bit
 * words, packed big-endian and sent by sendRequest1234 on a socket connected to port 1234, which
 * waits for a reply sized from word 3 of the command. init creates the packet queue, schedules an
 * hourly delete of old rows and sends the TCLK sync command. startPushReceiver then starts a
 * receiver thread that sends the ownership command on port 1235 and queues each pushed packet. A
 * Consumer thread turns queued packets into batched insert statements, runs them on InsertDb
 * threads or directly, and resends ownership when the queue stays idle.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.db.DbServer;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Talks to a SWIC device over UDP: port 1234 carries commands,
// port 1235 carries the pushed data, which is queued and written to the database.
public class SwicControler implements DbServer.Constants
{
    /**
     * Gate for pt; when false, debug output from every instance is silenced, since the field is
     * static.
     */
    static public boolean classBugs = true;
    /**
     * Shared by all instances and incremented in each constructor, so it counts instances built;
     * log lines print this count, not an instance's own number.
     */
    static public int id = 0;

    /**
     * Resolved with InetAddress.getByName each time a socket is opened; the address constructors
     * replace it.
     */
    public String SWIC_NAME = SwicConstant.SWIC_1_NAME;

    private DatagramSocket sendSocket;
    private DatagramSocket receiveSocket;
    private DatagramPacket sendPacket;
    private DatagramPacket receivePacket;

    // get count
    public int numReceivedPacket = 0;

    /**
     * Read each time cleanDb or Consumer builds SQL, so setDBTABLE changes only statements built
     * afterwards.
     */
    private String DBTABLE = "apvdb.devuser.swic_test";
    private Timer dbcleanTimer;
    private TimerTask cleanTask;
    private int DB_CLEAN_DAYS = 2;
    /**
     * Formats both the insert timestamps and the cleanDb cutoff, so both use the same text form.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Set once the socket is created and connected; the open method returns early while it is
     * true, and stays false after a failed open so a later call retries.
     */
    private boolean isOpenControl1234 = false; 
    private boolean isOpenPush1235 = false; 

    /**
     * The receiver thread offers packet copies here and Consumer polls them; created only in init.
     */
    protected LinkedBlockingQueue<byte[]> pushDataQueue;

    /**
     * These refer to the SwicConstant arrays themselves, not copies, so writing word 5 changes
     * that constant array.
     */
    private short[] eventCom = null; 
    private short[] startEventCom = null;
    private short[] stopEventCom = null;

    /**
     * When set, each pushed packet is also handed to this client as it arrives.
     */
    OpenAccessClientReadingSettingData pushClient = null;

    public SwicControler() {
        id++;
        init();
    }

    /**
     * Does not call init, so no queue or clean timer exists; the trigger command opens port 1234
     * on demand.
     */
    public SwicControler(int triggerEvent) {
        id++;
        eventCom = SwicConstant.comSetTCLKTrigger;
        eventCom[5] = (short)triggerEvent;
        sendRequest1234(eventCom);

    }

    // sets address and table only, without init()
    public SwicControler(String address, String dbtable) {
        id++;
        SWIC_NAME = address;
        DBTABLE = dbtable;
    }

    // use for external info push
    public SwicControler(String address, String db, OpenAccessClientReadingSettingData client) {
        id++;
        SWIC_NAME = address;
        DBTABLE = db;
        pushClient = client;
        init();
    }

    /**
     * Word 5 carries the event; the cast keeps the low 16 bits, so 0x10018 is sent as 0x0018.
     */
    public void setTriggerEvent(int event) {
        eventCom = SwicConstant.comSetTCLKTrigger;
        eventCom[5] = (short)event;
        sendRequest1234(eventCom);
    }

    public void setStartEvent(short startEvent) {
        startEventCom = SwicConstant.comSetStartEvent;
        startEventCom[5] = startEvent;
        sendRequest1234(startEventCom);
    }

    public void setStopEvent(short stopEvent) {
        stopEventCom = SwicConstant.comSetStopEvent;
        stopEventCom[5] = stopEvent;
        sendRequest1234(stopEventCom);
    }

    public void setSyncTCLK() {
        pt("sync tclk 0x4401");
        sendRequest1234(SwicConstant.comSetSyncTclk);
    }
    
    public void setDBTABLE(String db) {
        pt("set dbtable=" + db);
        DBTABLE = db;
    }

    public void softStartServer() {
        pt("soft start server");
        sendRequest1234(SwicConstant.comSetSoftStart);
    }

    public void softStopServer() {
        pt("soft STOP server ......");
        sendRequest1234(SwicConstant.comSetSoftStop);
    }

    public void test () {
        pt("begin test: set tclk trigger 0x18");
        sendRequest1234(SwicConstant.comSetDuration0);
        sendRequest1234(SwicConstant.comSetDuration1);
        pt("end test");
    }

    public void softStop() {
        pt("soft stop ...");
        sendRequest1234(SwicConstant.comSetSoftStop);
    }

    public void softStart() {
        pt("start soft ...");
        sendRequest1234(SwicConstant.comSetSoftStart);
    }

    /**
     * Binds an ephemeral local port and connects it to the device's port 1234, so this socket only
     * exchanges datagrams with that endpoint. On failure the stack trace is printed and false
     * returned.
     */
    public boolean openPort1234(){
        if (isOpenControl1234) {
            pt("port 1234 is already open!");
            return isOpenControl1234;
        }
        try {
            sendSocket = new DatagramSocket();
            sendSocket.connect(InetAddress.getByName(SWIC_NAME), 1234);
            isOpenControl1234 = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOpenControl1234;
    }

    public void closePort1234() {
        if (sendSocket != null) {
            sendSocket.close();
        }
    }
    
    /**
     * Same pattern as openPort1234; this socket both sends the ownership command and receives
     * every pushed packet.
     */
    public boolean openPush1235() {
        if (isOpenPush1235) {
            pt("push 1235 is already open!");
            return isOpenPush1235;
        }
        try {
            receiveSocket = new DatagramSocket();
            receiveSocket.connect(InetAddress.getByName(SWIC_NAME), 1235);
            isOpenPush1235 = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOpenPush1235;
    }

    /**
     * Clears the flag so a later openPush1235 builds a new socket.
     */
    private void closePush1235(){
        isOpenPush1235 = false;
        receiveSocket.close();
    }

    /**
     * Packs six words into 12 big-endian bytes, sends them on the 1235 socket, then blocks for a
     * 12-byte reply and logs it as six words; errors are printed, not thrown.
     */
    private void writePush1235(short[] command) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(12);
            // The short view shares the byte storage but keeps its own position, so the byte
            // buffer stays at position 0 and the get below copies from the start.
            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();  // handy shared buffer!
            shortBuffer.put(command, 0, 6);
            byte[] raw = new byte[12];
            byteBuffer.get(raw, 0, 12);
            // Opens the socket if needed; when it is already open this only logs.
            openPush1235(); //might be open
            sendPacket = new DatagramPacket(raw, 12);
            receiveSocket.send(sendPacket);
            pt("\r\n succeed send request!!!");
            // read the 12-byte reply
            byte[] receiveData = new byte[12];
            receivePacket = new DatagramPacket(receiveData, 12);
            receiveSocket.receive(receivePacket);
            ShortBuffer aBuffer = ByteBuffer.wrap(receiveData).asShortBuffer();
            for (int i = 0; i < receiveData.length/2; i++) {
                pt("receive: " + i + "\t" + aBuffer.get(i));
            }
            pt("\r\n done receive writePush1235()");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Packs the whole command as big-endian words, sends it to port 1234 and blocks for one reply.
     * Returns the reply as words, which receivePushData reads, or null if anything throws.
     */
    private ShortBuffer sendRequest1234(short[] command) {
        pt("send request to port 1234 " + id + " of " + SWIC_NAME);
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(command.length*2);
            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();  // handy shared buffer!
            shortBuffer.put(command, 0, command.length);
            byte[] sendData = new byte[command.length*2];
            byteBuffer.get(sendData, 0, command.length*2);
            openPort1234(); //might be open
            sendPacket = new DatagramPacket(sendData, sendData.length);
            sendSocket.send(sendPacket);
            // reply size: 10 header bytes plus command[3] data words
            int returnSize = 10 + command[3]*2;
            // For example, command[3] = 2 gives 14 bytes, logged as 7 words; a longer reply
            // datagram is cut to this size by the receive.
            byte[] receiveData = new byte[returnSize];
            receivePacket = new DatagramPacket(receiveData, receiveData.length);
            // analyze return packet
            sendSocket.receive(receivePacket);
            ShortBuffer aBuffer = ByteBuffer.wrap(receiveData).asShortBuffer();
            for (int i = 0; i < returnSize/2; i++) {
                pt("receive data: " + i + "\t" + aBuffer.get(i));
            }
            pt("\r\n done send request");
            return aBuffer;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the five-word read-sample command on a fresh unconnected socket addressed to port
     * 1234, and closes that socket afterwards.
     */
    public void testReadSampleData() {
        pt("read sample data");
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(10);
            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();  // handy shared buffer!
            shortBuffer.put(SwicConstant.comReadSample, 0, 5);
            byte[] sendData = new byte[10];
            byteBuffer.get(sendData, 0, 10);
            for (int i = 0; i < 5; i++) {
                pt("send " + i + " short " + byteBuffer.getShort(2*i));
            }
            byte[] receiveData = new byte[1024];
            sendSocket = new DatagramSocket();
            sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(SWIC_NAME), 1234);
            sendSocket.send(sendPacket);
            pt("\r\nSucceed sending");
            receivePacket = new DatagramPacket(receiveData, receiveData.length);
            sendSocket.receive(receivePacket);
            byte[] data = receivePacket.getData();
            pt("\r\n receive packet len=" + receivePacket.getLength() + "; data len=" + data.length);
            ShortBuffer shortData = ByteBuffer.wrap(data).asShortBuffer();
            // Prints the first 200 words of the 1024-byte buffer whatever the packet length; bytes
            // past the received data stay zero from allocation.
            for (int i = 0; i < 200; i++) {
                pt("data " + i + "\t" + shortData.get(i));
            }
        sendSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("begin read sample data");
    }

    /**
     * Must run before startPushReceiver, since it creates the queue the receiver and Consumer
     * share.
     */
    public void init() {
        pt("begin init()");

        pushDataQueue = new LinkedBlockingQueue<byte[]>();

        // new Timer() starts a non-daemon thread, so this timer keeps the JVM running.
        dbcleanTimer = new Timer();
        // need clean up the database at certain interval
        // here every one hour is reasonable
        cleanTask = new TimerTask() {
            @Override
            public void run() {
                cleanDb();
            }
        };
        // schedule to run every hour after 5 seconds
        dbcleanTimer.scheduleAtFixedRate(cleanTask, 5000, 3600000);

        // Opens port 1234 on first use through sendRequest1234.
        setSyncTCLK();
        pt("end init");
    }

    /**
     * Each call starts one receiver thread, which in turn starts its own Consumer thread.
     */
    public void startPushReceiver(){
        pt("start push receiver() id=" + id + " name=" + SWIC_NAME + " db=" + DBTABLE);
        Receiver receiver = new Receiver();
        new Thread(receiver).start();
    }

    public class Receiver implements Runnable {
        public void run() {
            pt("Receiver run()");
            receivePushData();
        }
    }

    // remove 2 days ago data. use automatically
    private void cleanDb(){
        pt("begin cleanDb");
        // Example: run at noon, the cutoff is noon two days earlier, quoted in sdf's format, and
        // rows stamped at or before it are deleted.
        Calendar now = new GregorianCalendar();
        now.add(Calendar.DATE, -DB_CLEAN_DAYS);
        String since = sdf.format(now.getTime());
        String sql = "delete from " + DBTABLE +
            " where timestamp<='" + since + "'";
        pt("cleaDb sql=" + sql);
        try {
            ADBS.executeUpdate(sql);
            pt("end cleanDb");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the five-word duration-read command on a fresh unconnected socket and logs the 20-byte
     * reply buffer as ten words, read by byte offset.
     */
    public void testinit(){
        pt("SwicControler testinit()");
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(10);
            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();  // handy shared buffer!
            shortBuffer.put(SwicConstant.comReadDuration0, 0, 5);
            byte[] sendData = new byte[10];
            byteBuffer.get(sendData, 0, 10);
            for (int i = 0; i < 10; i = i+2) {
                pt("send " + i + " short " + byteBuffer.getShort(i));
            }
            byte[] receiveData = new byte[20];
            sendSocket = new DatagramSocket();
            sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(SWIC_NAME), 1234);
            sendSocket.send(sendPacket);
            pt("succeed send command!! ");
            receivePacket = new DatagramPacket(receiveData, receiveData.length);
            sendSocket.receive(receivePacket);
            byte[] data = receivePacket.getData();
            pt("\r\n receive packet len = " + receivePacket.getLength() + " data len = " + data.length);
             ByteBuffer dataBuffer = ByteBuffer.wrap(data);
             for (int i = 0; i < data.length; i = i+2) {
                pt(i + " data " + dataBuffer.getShort(i));
             }
             sendSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("end SwicControler testinit()");
    }

    /**
     * Runs on the receiver thread and loops until a receive throws.
     */
    public void receivePushData() {
        pt("1. read 1234 0x7000 " + id);
        // The Consumer starts before the handshake so the queue is drained as soon as packets
        // arrive.
        Consumer consumer = new Consumer(pushDataQueue);
        new Thread(consumer).start();
        long heartbeatTime = System.currentTimeMillis();
        // Word 5 of this reply decides below whether the push phase begins.
        ShortBuffer shortBuffer = sendRequest1234(SwicConstant.comReadPush1234);
        // stop unless the reading word is zero
         short reading = shortBuffer.get(5);
         pt("reading = " + reading);
        if (reading != 0) {
            return;
        }
        pt("2. write 1235 ownership " + id);
        // The ownership command goes out on the same 1235 socket that then receives the pushes.
        writePush1235(SwicConstant.comSetPush1235);
        pt("3. read continue from 1235 " + id);
        // One 290-byte buffer and packet are reused for every receive.
        byte[] pushData = new byte[290];
        DatagramPacket pushPacket = new DatagramPacket(pushData, 290);
        try {
            while (true) {
                // Counted before each receive, so the count starts at 1 and includes the pending
                // packet.
                numReceivedPacket++;
                // heart beat every 50 seconds with safety factor
                if (numReceivedPacket%200 == 0) {
                    // Checked only on every 200th loop, so renewal waits at least 50 s and then
                    // until the next multiple of 200.
                    if (System.currentTimeMillis() - heartbeatTime > 50000) {
                        pt("4. write 1235 ownership heartbeat=" + (System.currentTimeMillis() - heartbeatTime));
                        writePush1235(SwicConstant.comSetPush1235);
                        heartbeatTime = System.currentTimeMillis();
                        pt("succeed send request!!!");
                    }
                }

                receiveSocket.receive(pushPacket);

                if (numReceivedPacket%100 == 0)
                    pt("push " + numReceivedPacket);

                // The client gets the live buffer, not a copy, before the copy is queued.
                if (pushClient != null) {
                    pushClient.setData(false, 0, 0, pushData, new Date(), false);
                }
                // add a copy to queue, the buffer is reused by the next receive
                pushDataQueue.offer(pushData.clone());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // takes pushed packets from the queue and inserts them into the database in batches
    public class Consumer implements Runnable {

        private LinkedBlockingQueue<byte[]> consumerQueue;
        byte[] data;
        /**
         * Counts loop turns, timeouts included, not packets.
         */
        private int count = 0;
        StringBuffer sb = new StringBuffer();
        BigInteger bigint;
        public Consumer(LinkedBlockingQueue<byte[]> q) {
            consumerQueue = q;
        }

        /**
         * Runs the batch on the calling thread, unlike InsertDb.
         */
        public void insertBatch(String sql) {
            try {
                ADBS.executeUpdate(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void run() {
            try {
                while (true) {
                    count++;
                    // every 400 packets, insert the batch on its own thread
                    if (count%400 == 0) {
                        // Example: the hand-off at count 400 carries what turns 1 to 399 appended,
                        // less anything a timeout flushed; the new buffer starts the next batch.
                        new Thread(new InsertDb(sb.toString())).start();
                        sb = new StringBuffer();
                    }
                    // Waits at most 30 s; null means the wait ran out.
                    data = consumerQueue.poll(30, TimeUnit.SECONDS);
                    if (data == null) {
                        // nothing pushed within 30 seconds: flush the batch and renew push ownership
                        if (sb.length() > 0) {
                           insertBatch(sb.toString());
                        }
                        sb = new StringBuffer();

                        pt("5. write 1235 ownership count=" + numReceivedPacket);
                        writePush1235(SwicConstant.comSetPush1235);
                        pt("succeed send request!!!");

                        continue; // get next
                   }
                   // The packet is read as an unsigned value and written as two hex digits per
                   // byte, so leading zero bytes are kept.
                   bigint = new BigInteger(1, data);
                   // For a 290-byte packet the format is %0580x; bytes {0x00, 0x0A} give 000a.
                   // Each statement starts with a line break, so a batch is one string of inserts.
                   sb.append("\r\n insert into " + DBTABLE + " (timestamp,pushdata) values ('"
                           + sdf.format(System.currentTimeMillis()) + "',0x" +
                           String.format("%0" + (data.length * 2) + "x", bigint) + ")");
                }
            } catch (final Exception exq) {
                // Reached on interruption or any other exception; the loop ends and statements not
                // yet sent are only logged.
                pt(count + " interrupted " + sb.toString());
                exq.printStackTrace();
            }
        }
    }

    /**
     * Runs one batch string on its own thread and logs the count that executeUpdate returns.
     */
    public class InsertDb implements Runnable, DbServer.Constants {

        String sql = null;

        public InsertDb(String ss) {
            sql = ss;
        }
        public void run() {
            try {
            int i = ADBS.executeUpdate(sql);
            pt("done execute " + i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void setClassBugs(boolean isOn) {
        classBugs = isOn;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /*
     * print to screen when class debugging is on
     */
    public static void pt(final String msg) {
        if (classBugs)
           System.out.println(msg);
    }

    public String toString() {
        return "SwicControler";
    }
}
