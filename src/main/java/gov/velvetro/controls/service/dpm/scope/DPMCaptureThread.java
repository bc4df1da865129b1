/*
 * Records the activity of one DPM service's scope port in a text file and mirrors each active list
 * it reports onto a DPMList opened to dstNode. The constructor connects, creates the file and
 * starts the thread. run() then reads length-prefixed replies and dispatches each to the matching
 * handle overload on this thread. The handlers write one line per event and keep listMap, keyed by
 * list id, in step with the remote lists. Requests go out through sendRequest using the same frame
 * layout the reader expects.
 */
package gov.velvetro.controls.service.dpm.scope;

import gov.velvetro.controls.service.dpm.DPMDataHandler;
import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DPM;
import gov.velvetro.controls.service.proto.DPMScope;

import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

class DPMCaptureThread extends Thread implements DPMScope.Reply.Receiver {

    final static Logger logger = Logger.getLogger(DPMCaptureThread.class.getName());
    static {
        // Sets a JVM-wide system property, so every SimpleFormatter created afterwards prints the
        // level padded to 8 characters, the date, the time and milliseconds, the message and any
        // thrown exception.
        System.setProperty("java.util.logging.SimpleFormatter.format",
                "[%4$-8s %1$tF %1$tT %1$tL] %5$s %6$s%n");
    }


    /**
     * Shared by every capture thread; it runs the delayed List.Task starts on its own thread, not
     * on the reader thread.
     */
    private final static Timer timer = new Timer();

    /**
     * Month-day-two-digit-year, an underscore, then 24-hour time; it makes each capture file name
     * unique to the second.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy_HH:mm:ss");

    /**
     * Outgoing frame buffers: a 4-byte length header and a body of up to 131072 bytes, filled and
     * written together by sendRequest.
     */
    final ByteBuffer[] obufs = { ByteBuffer.allocate(4), ByteBuffer.allocate(131072) };


    final DPMScope.Reply.ServiceDiscovery dpm;
    final String dstNode;


    final SocketChannel channel;

    final String fileName;
    final FileWriter file;

    final HashMap<Integer, List> listMap;


    /**
     * All fields, including startTime, are set before start() runs, because the reader thread
     * immediately calls handlers that use file and listMap.
     */
    DPMCaptureThread(DPMScope.Reply.ServiceDiscovery dpm, String dstNode) throws IOException {
        this.dpm = dpm;
        this.dstNode = dstNode;

        channel = SocketChannel.open(new InetSocketAddress(dpm.hostName, dpm.scopePort));
        channel.finishConnect();

        channel.configureBlocking(true);

        channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
        channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
        // A linger value of -1 turns SO_LINGER off, so close returns without waiting for unsent
        // data.
        channel.setOption(StandardSocketOptions.SO_LINGER, -1);


        fileName = "dpmcapture_" + dpm.nodeName.trim() + "_" + dateFormat.format(new Date());
        file = new FileWriter(fileName);


        listMap = new HashMap<>();

        setName(fileName);
        start();

        System.err.println(fileName);
    }

    long startTime = System.currentTimeMillis();

    /**
     * Each line starts with the milliseconds since startTime, right-aligned in 10 columns, then
     * the id as four hex digits. For example, 1234 ms and id 26 give "      1234 001a ". The file
     * is flushed after each line, and write errors are logged rather than thrown.
     */
    void writeLine(int id, String format, Object... args) {
        try {
            file.write(String.format("%10d %04x ", System.currentTimeMillis() - startTime, id));
            file.write(String.format(format, args));
            file.write(System.getProperty("line.separator"));
            file.flush();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "exception writing to file", ex);
        }
    }


    /**
     * The frame is a big-endian int with the body length, followed by the marshalled body.
     * Synchronizing keeps two callers from overwriting the shared obufs before the gathering write
     * on the blocking channel finishes.
     */
    synchronized void sendRequest(DPMScope.Request r) throws IOException {
        obufs[0].clear();
        obufs[1].clear();
        r.marshal(obufs[1]).flip();
        obufs[0].putInt(obufs[1].remaining()).flip();
        channel.write(obufs);
    }


    /**
     * Asks the service for the current state of one list. The answer returns through run() as a
     * DPMScope.Reply.List and is handled by handle(DPMScope.Reply.List).
     */
    void fetchList(int listId) {
        try {
            DPMScope.Request.List r = new DPMScope.Request.List();
            r.id = listId;
            sendRequest(r);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "exception sending request", ex);
        }
    }



    /**
     * Wraps a DPMList opened to dstNode for one remote list id and acts as its data handler. Every
     * data callback below is empty, so values returned by the mirrored list are not written to the
     * file.
     */
    class List implements DPMDataHandler {
        int id;
        private final DPMList list;
        private Task task;
        /**
         * Runs on the shared timer thread. It clears task before starting, so a later
         * scheduleStart does not cancel an already finished task.
         */
        class Task extends TimerTask {
            @Override
            public void run() {
                task = null;
                list.start(List.this);
            }
        };

        List(int id) {
            this.id = id;
            list = DPMList.open(DPMCapture.acnetConnection, dstNode);
            scheduleStart();       // start after 500ms
        }

        /**
         * Cancelling the pending task means that a burst of calls ends in a single start, 500 ms
         * after the last call.
         */
        void scheduleStart() {
            if( task != null ) task.cancel();
            task = new Task();
            timer.schedule(task, 500);
        }



        void clear() {
            list.removeAllRequests();
        }

        void addProperty(String name, String value) {
            list.addProperty(name, value);
        }

        void addRequest(long refId, String request) {
            list.addRequest(refId, request);
        }

        void close() {
            list.close();
        }


        void handle(DPMScope.Reply.ListReplyCount reply) {
        }


        @Override
        public void serviceFound(DPM.Reply.ServiceDiscovery sd) {
        }
        @Override
        public void serviceNotFound() {
        }

        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Status reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Raw reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Scalar reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.ScalarArray reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Text reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.TextArray reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.TimedScalarArray reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.AnalogAlarm reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.DigitalAlarm reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.BasicStatus reply) { }
        @Override
        public void handle(DPM.Reply.DeviceInfo[] dis, DPM.Reply.ApplySettings reply) { }
    };


    /**
     * Closes the socket and then the file, ignoring errors so that the file is still closed if the
     * socket close fails.
     */
    void close() {
        try { channel.close(); } catch (Exception ex) {}
        try { file.close(); } catch (Exception ex) {}
    }


    @Override
    public void run() {

        // Separate from obufs because receiving happens only on this thread while sendRequest may
        // use obufs.
        final ByteBuffer header = ByteBuffer.allocate(4);
        final ByteBuffer body = ByteBuffer.allocate(131072);

        try {

            while( true ) {

                header.clear().limit(4);
                while( header.remaining() != 0 ) {
                    int len = channel.read(header);
                    // End of stream is turned into an exception so that the loop leaves through
                    // the logging catch and then reaches close().
                    if( len == -1 ) throw new Exception();
                }

                header.flip();
                int len = header.getInt();

                // A length above 131072, or a negative one, makes limit throw
                // IllegalArgumentException, which also ends the loop through the general catch.
                body.clear().limit(len);
                while( body.remaining() != 0 ) {
                    int l = channel.read(body);
                    if( l == -1 ) throw new Exception();
                }

                body.flip();

                // deliverTo calls back whichever handle overload below matches the decoded reply
                // type.
                DPMScope.Reply.unmarshal(body).deliverTo(this);

            }

        } catch (ClosedByInterruptException ex) {
        } catch (Exception ex) {
            logger.log(Level.WARNING, "exception handling socket", ex);
        }

        // Reached after an interrupt, an end of stream or any read or decode failure.
        close();

    }






    @Override
    public void handle(DPMScope.Reply.Restart reply) { }

    /**
     * Joins the entries, following each with a space. For example, {"A:1","B:2"} gives "A:1 B:2 ".
     */
    String properties(String[] props) {
        StringBuilder sb = new StringBuilder();
        for( String p : props ) {
            sb.append(p).append(' ');
        }
        return sb.toString();
    }

    /**
     * A nonzero disposedDate marks the list as disposed. An active list that is not yet known gets
     * a new mirror tagged with an ID property. A known one has its start pushed back another 500
     * ms. A disposed one is removed from listMap and closed.
     */
    @Override
    public void handle(DPMScope.Reply.List reply) {
        boolean isDisposed = (reply.disposedDate != 0);
        writeLine(reply.id, "LIST %4d %s", reply.requestCount, isDisposed ? "DISPOSED" : "ACTIVE");
        writeLine(reply.id, "PROPERTIES %s", properties(reply.properties));

        List list = listMap.get(reply.id);

        if( !isDisposed ) {
            if( list == null ) {
                list = new List(reply.id);
                listMap.put(reply.id, list);
                for( String prop : reply.properties) {
                    try {
                        String pair[] = prop.split(":");
                    } catch (Exception ex) {
                    }
                }
                list.addProperty("ID", String.format("%04x", reply.id));
                list.scheduleStart();       // start after 500ms
            } else {
                list.scheduleStart();
            }
        } else {
            list = listMap.remove(reply.id);
            if( list != null ) {
                list.close();
            }
        }

    }

    /**
     * Creates a mirror for the newly opened list. put replaces any entry already stored under the
     * same id.
     */
    @Override
    public void handle(DPMScope.Reply.ListOpened reply) {
        writeLine(reply.id, "OPEN");

        List list = new List(reply.id);

        listMap.put(reply.id, list);

    }

    /**
     * Logs the request count and fetches the list's state, which brings its properties and
     * disposal status.
     */
    @Override
    public void handle(DPMScope.Reply.ListStarted reply) {
        writeLine(reply.id, "START %s", reply.requestCount);

        fetchList(reply.id);

    }

    @Override
    public void handle(DPMScope.Reply.ListSettingsStarted reply) {
    }

    /**
     * Fetches the list again so the mirror can react once the list's settings have finished.
     */
    @Override
    public void handle(DPMScope.Reply.ListSettingsComplete reply) {
        fetchList(reply.id);
    }

    /**
     * Closes the mirror before removing it; DISPOSE is logged even when the id was unknown.
     */
    @Override
    public void handle(DPMScope.Reply.ListDisposed reply) {

        List list = listMap.get(reply.id);
        if( list != null ) {
            list.close();
            listMap.remove(reply.id);
        }

        writeLine(reply.id, "DISPOSE");
    }

    /**
     * Only a list already held in listMap gets its ID property set again, as four hex digits of
     * the id.
     */
    @Override
    public void handle(DPMScope.Reply.ListProperties reply) {
        writeLine(reply.id, "PROPERTIES %s", properties(reply.properties));

        List list = listMap.get(reply.id);
        if( list != null ) {
            for(String p : reply.properties) {
                String[] pair;
                try {
                    pair = p.split(":");
                } catch (Exception ex) {
                }
            }
            list.addProperty("ID", String.format("%04x", reply.id));
        }
    }

    /**
     * The rates are logged here; List.handle does nothing with them.
     */
    @Override
    public void handle(DPMScope.Reply.ListReplyCount reply) {
        writeLine(reply.id, "REPLYCOUNT %d %d", reply.repliesPerSecond, reply.repliesPerSecondMax);
        List list = listMap.get(reply.id);
        if( list != null ) {
            list.handle(reply);
        }
    }

    /**
     * Host and user replies are only logged; the looked-up List is not used.
     */
    @Override
    public void handle(DPMScope.Reply.ListHost reply) {
        writeLine(reply.id, "HOST %s", reply.hostName);
        List list = listMap.get(reply.id);

    }

    @Override
    public void handle(DPMScope.Reply.ListUser reply) {
        writeLine(reply.id, "USER %s", reply.userName);
        List list = listMap.get(reply.id);

    }

    /**
     * Builds a DRF string of the form name.property{offset:length}.RAW@event. For example, name X,
     * property READING, offset 0, length 2 and event E give "X.READING{0:2}.RAW@E".
     */
    String toDrf(DPMScope.DrfRequest r) {
        StringBuilder sb = new StringBuilder();
        sb.append(r.name);
        sb.append('.');
        sb.append(r.property);
        sb.append("{").append(r.offset).append(":").append(r.length).append("}");
        sb.append(".RAW@").append(r.event);
        return sb.toString();
    }

    /**
     * Each request is logged with a count starting at 1 and added to the mirror under its refId.
     */
    @Override
    public void handle(DPMScope.Reply.Requests reply) {
        writeLine(reply.id, "REQUESTS %4d", reply.requests.length);

        List list = listMap.get(reply.id);

        if( list != null ) {
            int count = 1;
            for(DPMScope.DrfRequest r : reply.requests) {
                String drf = toDrf(r);
                writeLine(reply.id, "REQUEST %4d %s", count++, drf);
                list.addRequest(r.refId, drf);
            }
            // Restarting after the batch makes the mirror start 500 ms after the last batch of
            // requests arrives.
            list.scheduleStart();
        } else {
            writeLine(reply.id, "REQUESTS WITH OUT LIST");
        }

    }




    @Override
    public void handle(DPMScope.Reply.SettingRequests reply) {
    }




    @Override
    public void handle(DPMScope.Reply.DisposeList reply) {
    }
    @Override
    public void handle(DPMScope.Reply.SetLogLevel reply) {
    }
    @Override
    public void handle(DPMScope.Reply.DumpPools reply) {
    }
    @Override
    public void handle(DPMScope.Reply.ServiceDiscovery sd) {
    }




}
