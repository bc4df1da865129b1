/*
 * Gathers the status and output of one finite-state machine, either from a DaqJob callback or by
 * polling devices on a timer. It stores the results as string arrays in per-category queues, which
 * web requests later drain through getServletData. The constructor loads the FSM display from the
 * database and starts acquisition. It then loads the stored view, whose panels turn graphing,
 * parsing and statistics logging on or off. Every incoming matrix goes through messagePost, which
 * queues FSM records and feeds output text to the graph and parser setups. Static helpers flatten
 * FSM layout, graph setup and view lists into string arrays, and stopJob shuts down every thread
 * and timer this object started.
 */
package gov.velvetro.controls.webapps.Fsm.server;

import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.FsmItem;
import gov.velvetro.controls.daq.items.PetriNetItem;
import gov.velvetro.controls.tools.FsmEmulator.ComplexExpressionParser;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.DisplayView;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.ReadDevices;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * <code>Disposition</code> class works with DaqJobControl as well as local polling devices to order
 * to store data fetched by DaqJob to be dispatched by web-related requests later.
 * <code>Disposition</code> also re-construct FSM graphical or parser view from DataBase 
 * and manages actual data collection either through <i>DaqJob</i> or local polling mechanism
 * @see AcceleratorSource
 * @see DaqJobControl
 */
public class Disposition implements gov.velvetro.controls.daq.acquire.MessagePostInterface {
    
    //====================================================================================
    // Members
    //====================================================================================
    private int fsmID = 0;
    /**
     * Kept as passed (1-based); every database lookup subtracts one, because stored views are
     * indexed from zero.
     */
    private int viewID = 0;
    /**
     * Holds the bounds for the SVG conversion: the "GRAPH" and "PARSER" entries are each an
     * Object[] passed to panelToSVG for panels of that category.
     */
    private HashMap bounds = null;
    /**
     * Built by getDisplay before acquisition starts; it stays null if the database read failed,
     * because getDisplay swallows the exception.
     */
    private FsmDisplay fsmDisplay = null;
    /**
     * Period in milliseconds used three ways: the polling rate, the pause after each posted entry
     * or transition, and the minimum spacing isAdded enforces between non-transition FSM records.
     */
    private long updateRate = 500;
    private DisplayView dspView = null;
    private javax.swing.JPanel graphPanel = null;
    private ReadDevices graphDevices = null;
    private DaqUser user = null;
    private DaqJob job = null;
    /**
     * Monitor supplied by the caller. Every panel-to-SVG conversion synchronizes on it, so
     * Dispositions given the same object render one at a time.
     */
    protected Boolean lock = null;
    private ParserSetup parserSetup = null;
    private GraphSetup graphSetup = null;
    private RunParserThread parserThread = null;
    private HashMap graphMap = null;
    private DataGenerator generator = null;
    /**
     * Category name to a Vector of String[] records, read first-in first-out by getServletData.
     * Every access synchronizes on this map.
     */
    protected HashMap servletData = new HashMap();
    /**
     * Newest FSM record per key, written inside the servletData lock. isAdded compares against it
     * once the queue has been drained, so throttling still works after a fetch.
     */
    protected HashMap lastData = new HashMap();
    /**
     * Time of the last FSM record isAdded accepted; the throttle measures from here.
     */
    private long lastAdded = System.currentTimeMillis();
    private transient ReadDevices readDevices = null;
    private transient double[] persistentData = null;
    private transient Task task = null;
    /**
     * Setup array read from the database for local polling; run uses its element 5 to build the
     * lookup key.
     */
    private transient int[] setup = null;
    /**
     * Map from device key to Object[] whose element 1 is the latest double[] of readings. The
     * ReadDevices poller fills it and run reads it.
     */
    protected transient HashMap readingDevices = null;
    
    //====================================================================================
    // Construction
    //====================================================================================
    /** Construct Disposition based on FSM id and corresponding view id
     * (1-based, as ordered in database)
     * @param fsmID FSM id to access appropriate test stand
     * @param viewID 1-based view id
     * @param updateRate period in milliseconds to request status (FSM and output) from accelerator
     * @param user valid <i>DAQ</i> user to communicate with the accelerator
     */
    public Disposition(Boolean lock, boolean persistent, int fsmID, int viewID, long updateRate, DaqUser user, HashMap bounds) {
        // All fields are assigned before either start method runs. The DaqJob or the timer can
        // call messagePost or run on another thread at once, and those read fsmDisplay, updateRate
        // and bounds.
        this.lock = lock;
        this.fsmDisplay = getDisplay(fsmID);
        this.user = user;
        this.fsmID = fsmID;
        this.viewID = viewID;
        this.bounds = bounds;
        this.updateRate = updateRate;
        try {
            // True selects local polling with a ReadDevices thread and a Timer; false selects a
            // DaqJob. Both paths end with startView, so the view is loaded only if acquisition
            // setup did not throw. A failure is printed and leaves the object built but idle.
            if (persistent) {
                startPersistentJob(fsmID, viewID, updateRate, true);
            } else {
                startJob(fsmID, viewID, updateRate, true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //====================================================================================
    // Methods
    //====================================================================================
    private void startJob(int fsmID, int viewID, long rate, boolean persistent) throws Exception {
        // Builds the FsmItem from the lock string stored for this FSM, with the transmission mode
        // and caching values as they stand. The item is paired with a DeltaTimeEvent firing every
        // rate milliseconds. Results come back through a DelegatingCallbackDisposition that wraps
        // this object as its MessagePostInterface.
        try {
            String unqual = FsmDataBaseHandler.getLock(fsmID).trim();
            FsmItem item = new FsmItem(fsmID, true, persistent, unqual);
            item.setTransmission(FsmDefinitions.getTransmit(persistent));
            item.setupCaching(true, 512, 1024, 512);
            AcceleratorSource source = new AcceleratorSource();
            DeltaTimeEvent event = new DeltaTimeEvent(rate);
            DaqJobControl control = new DaqJobControl();
            // The job is kept in a field because stopJob stops it and sendUserData sends user
            // input through it.
            job = new DaqJob(source, new DelegatingCallbackDisposition(this), item, event, user, control);
            job.start();
            startView(fsmID, viewID);
        } catch(Exception exception) {
            // Rethrown unchanged; the constructor catches it and prints the stack trace.
            throw exception;
        }
    }
    
    /**
     * Polls locally instead of using a DaqJob. A ReadDevices thread refreshes readingDevices every
     * rate milliseconds, and a Task calls run on the same period, starting after 10 ms. The view
     * is loaded only after both have started.
     */
    private void startPersistentJob(int fsmID, int viewID, long rate, boolean persistent) throws Exception {
        try {
            setup = FsmDataBaseHandler.getOacSetup();
            readingDevices = ComputeThread.getReadingMap(false, fsmID, setup, 0, 0);
            // Stops any earlier poller before replacing it, so two threads never fill the same
            // map. On a fresh instance readDevices is still null and this is skipped.
            if (readDevices != null) {
                readDevices.stop();
            }
            readDevices = new ReadDevices(user, readingDevices, (int) rate);
            readDevices.start();
            // Only the task is kept; stopJob ends polling by cancelling the task rather than the
            // Timer.
            Timer timer = new Timer();
            task = new Task(this);
            timer.schedule(task, 10, rate);
            startView(fsmID, viewID);
        } catch(Exception exception) {
            throw exception;
        }
    }
    
    /**
     * TimerTask that forwards each timer tick to Disposition.run on the Timer's thread.
     */
    public class Task extends TimerTask {
        private transient Disposition disposition = null;
        public Task(Disposition disposition) {
            this.disposition = disposition;
        }

        public void run() {
            disposition.run();
        }
    }
    
    /**
     * First element of the previously polled vector. A value of 0 tells handleEntry that nothing
     * has been seen yet.
     */
    private double last = 0;
    /**
     * Runs on every timer tick. It fetches the polled vector for this FSM and posts only when the
     * vector's first element has changed since the last tick.
     */
    public void run() {
        // The key is built from setup[5] and 4 * fsmID, with the other arguments as they stand; it
        // must match a key that getReadingMap put into readingDevices.
        String buffer = ReadDevices.getUniqueString(setup[5], 12, 4 * fsmID, 40);
        // Element 1 of the map entry holds the readings. The key must exist and the array must
        // hold at least ten values. An exception here escapes the TimerTask, and java.util.Timer
        // then stops running its tasks.
        double[] data = (double[]) ((Object[]) readingDevices.get(buffer))[1];
        data = map(data);
        // Change detection is on data[0] only. If two ticks poll vectors whose first element is 7
        // in both, the second tick posts nothing even if other elements differ.
        if (last != data[0]) {
            handleEntry(data);
            last = data[0];
            // Builds a 16-slot header: data[1..9] go to matrix[0..8], and data[9] is also copied
            // to matrix[14]. For example, data[1] = 4 puts 4 in matrix[0], which messagePost
            // dispatches as an output record.
            double[] matrix = new double[16];
            for(int i = 0; i < 9; i++) {
                matrix[i] = data[i + 1];
            }
            matrix[14] = data[9];
            // Pairs the header with the matched readings and routes it through messagePost, the
            // same entry point the DaqJob callback uses, so both acquisition modes queue identical
            // records.
            messagePost(PetriNetItem.createMatrix(matrix, ComputeThread.getMatchedData(false, readingDevices, matrix)));
        }
    }
    
    /**
     * State index taken from the previous accepted poll; it starts at 0.
     */
    private double lastState = 0;
    /**
     * Turns polled vectors into entry and transition headers. It posts an initial code-1 matrix on
     * the first poll and code-3 matrices (from-state at index 3, to-state at index 4) when the
     * state changes.
     */
    private void handleEntry(double[] data) {
        // Only data[1] values of 1, 4 or 11 select index 4 as the state slot; any other value
        // gives -1. For example, data[1] = 11 makes the state data[4].
        int output = (data[1] == 1) ? 4 : (data[1] == 4) ? 4 : (data[1] == 11) ? 4 : -1;
        // First poll with an unrecognised code: posts just the initial code-1 matrix so a reader
        // still gets a starting record, then pauses.
        if ((output == -1) && (last == 0)) {
            double[] matrix = new double[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            double[] data0 = ComputeThread.getMatchedData(false, readingDevices, matrix);
            messagePost(PetriNetItem.createMatrix(matrix, data0));
            try {
                // The sleep runs on the timer thread. Under schedule's fixed-delay timing the next
                // tick slips by the same amount, which spaces this post apart from the next one.
                Thread.sleep(updateRate);
            } catch(Exception e) {}
            return;
        } else if (output == -1) {
            return;
        }
        double state = data[output];
        // First recognised poll: posts the initial code-1 matrix, waits updateRate, then posts a
        // transition from 0 to the current state. With state 5, the entry header is {3, 0, 0, 0,
        // 5, ...}.
        if (last == 0) {
            double[] matrix = new double[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            double[] entry = new double[]{3, 0, 0, 0, state, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            double[] data0 = ComputeThread.getMatchedData(false, readingDevices, matrix);
            messagePost(PetriNetItem.createMatrix(matrix, data0));
            try {
                Thread.sleep(updateRate);
            } catch(Exception e) {}
            data0 = ComputeThread.getMatchedData(false, readingDevices, entry);
            messagePost(PetriNetItem.createMatrix(entry, data0));
        } else if (state != lastState) {
            double[] matrix = new double[]{3, 0, 0, lastState, state, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            double[] data0 = ComputeThread.getMatchedData(false, readingDevices, matrix);
            messagePost(PetriNetItem.createMatrix(matrix, data0));
            try {
                Thread.sleep(updateRate);
            } catch(Exception e) {}
        }
        // Updated on every recognised poll, including the first, so the next comparison is made
        // against this poll's state.
        lastState = state;
    }
    
    /**
     * For output codes 4 or 11, treats data[3] as the state. When it differs from lastState, it
     * posts a code-3 transition header, pauses updateRate and records the new state.
     */
    private void handleOutput(double[] data) {
        if ((data[1] == 4) | (data[1] == 11)) {
            int state = (int) data[3];
            if (state != lastState) {
                double[] matrix = new double[]{3, 0, 0, lastState, state, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                double[] data0 = ComputeThread.getMatchedData(false, readingDevices, matrix);
                messagePost(PetriNetItem.createMatrix(matrix, data0));
                try {
                    Thread.sleep(updateRate);
                } catch(Exception e) {}
                lastState = state;
            }
        }
    }
    
    /**
     * Returns its argument unchanged, so run works directly on the array stored in readingDevices.
     */
    private double[] map(double[] data) {
        return data;
    }

    /** Stops <code>Disposition</code> from collecting data from accelerator. 
     * Does not run garbage collection 
     */
    public void stopJob() {
        // Each step has its own try block, so a null or failing member does not stop the rest. In
        // polling mode job is null and job.stop() throws, yet graphDevices, readDevices, the task
        // and the generator are still stopped.
        try {
            job.stop();
        } catch(Exception exception) {}
        try {
            graphDevices.stop();
        } catch(Exception exception) {}
        try {
            readDevices.stop();
        } catch(Exception exception) {}
        try {
            if (task != null) {
                task.cancel();
            }
        } catch(Exception exception) {}
        try {
            if (generator != null) {
                generator.stop();
            }
        } catch(Exception exception) {}
        // Called outside any try block because stopParser handles a missing parserSetup itself.
        stopParser();
    }
    
    /**
     * The database indexes views from zero, hence viewID - 1. A null or empty view leaves
     * graphing, parsing and statistics logging off.
     */
    private void startView(int fsmID, int viewID) {
        try {
            double[] data = FsmDataBaseHandler.getView(fsmID, viewID - 1);
            if ((data != null) && (data.length > 0)) {
                loadView(data);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /** Accelerator data are reported through this callback. All received information is
     * handled differently for the Web interface and some post-processing is applied
     * to return pure text or SVG images.
     * Received information is stored upon arrival but it dispatched later through
     * <code>getServletData</code>
     * @return <code>null</code> all the time
     * @see Disposition#getServletData(String[])
     */
    public Message messagePost(Object object) {
        // The argument must be an ExpressionObject[] of at least two elements: element 0 is the
        // header matrix and element 1 the payload. Anything else throws ClassCastException, which
        // is caught and printed.
        try {
            ExpressionObject[] objects = (ExpressionObject[]) object;
            double[] v0 = objects[0].compressObject();
            double[] v1 = objects[1].compressObject();
            // Integer copy of the header. value[3] and value[4] are used as display indices, and
            // value[0], value[4] and value[5] go to getOutput.
            int[] value = new int[v0.length];
            for(int i = 0; i < value.length; i++) {
                value[i] = (int) v0[i];
            }
            // Every message is queued under "FSM" before the switch, with header[3] as the display
            // index. resolveData decides whether it becomes a Transition or an Output record.
            addServletData("FSM", value[3], object);
            switch((int) v0[0]) {
                case 3: // transition
                    // Statistics lines are written only when isStatsLogged is on, which loadView
                    // sets when the view's fourth panel has a width. value[3] and value[4] name
                    // the from-state and the to-state.
                    if (fsmDisplay.isStatsLogged()) {
                    addServletData("STATISTICS", 0, "" + new Date() + " | Transition : " + fsmDisplay.getStateDisplay(value[3]).getName() + " ===>>> " + fsmDisplay.getStateDisplay(value[4]).getName());
                }
                break;
                case 8: if (fsmDisplay.isStatsLogged()) {
                    addServletData("STATISTICS", 0, "" + new Date() + " | Seting");
                }
                break;
                case 9: if (fsmDisplay.isStatsLogged()) {
                    addServletData("STATISTICS", 0, "" + new Date() + " | Database write");
                }
                break;
                // Output codes. header[3] selects which output display formats the payload.
                case 4:
                case 11:
                    FsmDisplay.OutputDisplay outputDisplay = fsmDisplay.getOutputDisplay(value[3]);
                    String string = "";
                    String[] strings;
                    // A binary output produces no text lines. The graph then receives no names,
                    // while the parser is given the raw payload v1 instead.
                    if (outputDisplay.isBinary()) {
                        boolean test = true;
                        for(int i = 0; (test) && (i < Math.min(256, v1.length)); i++) {
                            test = Math.abs(v1[i]) < 256;
                        }
                        double[] b = (test) ? v1 : v1;
                        // binary output yields no text lines
                        strings = new String[]{};
                    } else {
                        // Text is produced only if at least one consumer exists: the output is
                        // logged, graphed or parsed. Otherwise the line list stays empty.
                        strings = ((!outputDisplay.isLogged()) && (!fsmDisplay.isOutputGraphed()) && (!fsmDisplay.isOutputParsed())) ? new String[]{} : outputDisplay.getOutput(value[0], value[4], value[5], v1);
                    }
                    // Each line is prefixed with the current date and " | " and ended with a
                    // newline. The date's time of day contains colons, but parse keeps the last
                    // token that parses as a number, so a line "A: 1.5" still yields 1.5.
                    StringBuffer buffer = new StringBuffer();
                    for(int i = 0; i < strings.length; i++) {
                        buffer.append("" + new Date() + " | " + strings[i] + "\n");
                    }
                    string = buffer.toString();
                    
                    // Graph settings get one name and one value per text line. parse and parseName
                    // split on the same newlines, so index k in both arrays refers to the same
                    // line.
                    if (fsmDisplay.isOutputGraphed()) {
                        graphSetup.addSetting(parseName(string.trim()), System.currentTimeMillis(), parse(string.trim()));
                    }
                    if (fsmDisplay.isOutputParsed()) {
                        // The parser gets the raw payload with null names for binary outputs, and
                        // the parsed names and values otherwise.
                        addParserData(outputDisplay.isBinary(), outputDisplay.isBinary()? null : parseName(string.trim()), outputDisplay.isBinary()? v1 : parse(string.trim()));
                    }
                // Cases 4 and 11 fall through to default, which does nothing.
                default:
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        // The return value is always null, whether or not the message was handled.
        return null;
    }
    
    /**
     * Adds data for <code>Disposition</code> to transmit to Web. Data added here 
     * belongs to data group <code>key</code> and should be converted to proper format when added
     * @param key DG identification
     * @param index index (of bit) related to data added
     * @param object data itself. Could be either be string packed in <code>String[]</code> array 
     * or image packed in <code>JPanel</code> object
     * @return <code>true</code> all the time
     * @see Disposition#getServletData(String[])
     */
    private  boolean addServletData(String key, int index, Object object) {
        // Converting to strings happens before taking the servletData lock. resolveData may render
        // SVG under the shared lock, and doing it here keeps getServletData from waiting on
        // rendering.
        try {
            String[] strings = resolveData(key, index, object);
            synchronized(servletData) {
                // The first record for a key creates its queue and is enqueued without passing
                // through isAdded.
                if (!servletData.containsKey(key)) {
                    Vector vector = new Vector();
                    vector.add(strings);
                    servletData.put(key, vector);
                } else {
                    Vector vector = (Vector) servletData.get(key);
                    // Later records go through the throttle first. add then decides whether they
                    // append or replace.
                    if (isAdded(key, vector, strings)) {
                        add(key, vector, strings);
                    }
                }
                // lastData is updated for FSM keys even when isAdded rejects the record. It is
                // consulted only when the queue is empty.
                if (key.startsWith("FSM")) {
                    lastData.put(key, strings);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        // Always returns true; failures are printed, not reported.
        return true;
    }

    /**
     * Rejects an FSM record only when both it and the previous record are non-transition records
     * and no more than updateRate ms have passed since the last accepted one. With updateRate 500
     * and accepts at time 1000: a record at 1300 is dropped, one at exactly 1500 is also dropped
     * (strict comparison), and one at 1600 is kept.
     */
    private boolean isAdded(String key, Vector vector, String[] strings) {
        boolean added = true;
        if (key.indexOf("FSM") >= 0) {
            long cur = System.currentTimeMillis();
            // Compares against the queue's tail, or against lastData when a reader has already
            // drained the queue.
            String[] previous = (vector.isEmpty()) ? (String[]) lastData.get(key) : 
                (String[]) vector.lastElement();
            String[] current = strings;
            // With no usable previous record, the record is accepted.
            if ((previous != null) && (previous[0] != null) && (current != null) && (current[0] != null)) {
                if (((previous[0].indexOf("Transition") < 0) && (current[0].indexOf("Transition") < 0))) {
                    added = cur > lastAdded + updateRate;
                } else {
                    added = true;
                }
            }
            // lastAdded advances only on acceptance, so a burst of rejected outputs does not
            // postpone the next accepted one.
            lastAdded = (added) ? cur : lastAdded;
        } else {
            added = true;
        }
        return added;
    }

    /**
     * Non-FSM queues keep only their newest record: the queue is cleared before appending. FSM
     * queues keep every record. For example, two STATISTICS lines added before a fetch leave only
     * the second to be read.
     */
    private void add(String key, Vector vector, String[] strings) {
        if ((!key.startsWith("FSM")) && (vector.size() > 0)) {
            vector.clear();
        }
        vector.add(strings);
    }

    /**
     * Always returns three slots. FSM records become [kind, index, value]; other categories use
     * slot 0, unless a String[] is passed through as the whole record.
     */
    private String[] resolveData(String key, int index, Object object) {
        String[] strings = new String[3];
        if (key.indexOf("FSM") >= 0) {
            // FSM objects must be DefaultMatrixExpressionObject[]: slot 0 is the header and slot 1
            // the payload.
            double[][] v0 = new double[][]{((DefaultMatrixExpressionObject[]) object)[0].compressObject(), 
            ((DefaultMatrixExpressionObject[]) object)[1].compressObject()};
            // shown and format are read before the switch from the state and output displays at
            // index, whatever kind of record this is.
            boolean shown = fsmDisplay.getStateDisplay(index).isShown();
            java.lang.String format = fsmDisplay.getOutputDisplay(index).getFormat();
            switch((int) v0[0][0]) {
                // Code 1, the initial entry, reports header[3] as both the from-state and the
                // to-state.
                case 1:
                    strings[0] = "Transition";
                    strings[1] = "" + (int) v0[0][3];
                    strings[2] = "" + (int) v0[0][3];
                break;
                // Code 3 reports from header[3] to header[4]. For example, {3, 0, 0, 2, 5} becomes
                // ["Transition", "2", "5"].
                case 3:
                    strings[0] = "Transition";
                    strings[1] = "" + (int) v0[0][3];
                    strings[2] = "" + (int) v0[0][4];
                break;
                case 4:
                case 11:
                    strings[0] = "Output";
                    strings[1] = "" + index;
                    // A hidden output still produces a record, with "<EMPTY>" as its value.
                    if (!shown) {
                        strings[2] = "<EMPTY>";
                    } else if (format.indexOf("b") >= 0) {
                        strings[2] = "bytes";
                    } else if ((format.indexOf("s") >= 0) || (format.indexOf("S") >= 0)) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < v0[1].length; i++) {
                            buffer.append((char) v0[1][i]);
                        }
                        strings[2] = buffer.toString().trim().replace("$", "").replace("_", "").replace(":", "");
                    } else {
                        // Numeric format uses only the first payload value, as a float with a
                        // leading space. An "i" format truncates it to an integer first: 3.7 gives
                        // " 3.0" with "i" and " 3.7" without. An empty payload leaves slot 2 null.
                        for (int i = 0;  i < Math.min(v0[1].length, 1); i++) {
                            strings[2] = " " + ((format.indexOf("i") >= 0) ?
                                (float) ((int) v0[1][i]) : (float) v0[1][i]);
                        }
                    }
                // Other codes leave all three slots null.
                default:
            }
        } else if (key.indexOf("GRAPH") >= 0) {
            // A panel is rendered to an SVG data URI, a String[] (such as a DataGenerator record)
            // is used whole, and a lone String fills slot 0.
            if (object instanceof JPanel) {
                strings[0] = panelToSVG((javax.swing.JPanel) object, (Object[]) bounds.get("GRAPH"));
            } else if (object instanceof String[]) {
                strings = (String[]) object;
            } else if (object instanceof String) {
                strings[0] = (String) object;
            }
        } else if (key.indexOf("PARSER") >= 0) {
            // Only panels are converted for PARSER. Any other object yields three null slots.
            if (object instanceof JPanel) {
                strings[0] = panelToSVG((javax.swing.JPanel) object, (Object[]) bounds.get("PARSER"));
            }
        } else if (object instanceof String) {
            strings[0] = (String) object;
        }
        return strings;
    }
    
    /**
     * Delegates using this instance's lock field.
     */
    private String panelToSVG(javax.swing.JPanel panel, Object[] bounds) {
        return panelToSVG(lock, panel, bounds);
    }
    
    /**
     * Serialises rendering on lock. The steps are: cut everything before "<svg", remove every
     * "&apos", turn double quotes into single quotes, and prefix the data URI scheme. For example,
     * a prolog followed by <svg width="10"> becomes data:image/svg+xml,<svg width='10'>. Any
     * exception returns "".
     */
    private static String panelToSVG(Boolean lock, javax.swing.JPanel panel, Object[] bounds) {
        String string = "";
        try {
            synchronized(lock) {
                string = FsmSVGFactory.panelToSVG(panel, bounds);
                int idx = string.indexOf("<svg");
                string = (idx == -1) ? string : string.substring(idx);
                string = replace(string, "&apos", "");
                string = string.replaceAll("\"", "'");
                string = "data:image/svg+xml," + string;
            }
        } catch(Exception exception) {}
        return string;
    }
    
    /**
     * Repeats String.replace until no occurrence remains, because a removal can join the text into
     * a new match. For example, "&ap&aposos" becomes "&apos" on the first pass and "" on the
     * second. part1 must not contain part0, otherwise the loop never ends.
     */
    private static String replace(String input0, String part0, String part1) {
        String input = new String(input0);
        try {
            for (boolean test = input.indexOf(part0) >= 0; test; test = input.indexOf(part0) >= 0) {
                input = input.replace(part0, part1);
            }
        } catch(Exception exception) {
        }
        return input;
    }
    
    /** Acquires data from <code>Disposition</code> by supplying list of data group names 
     * formatting it to the tool. The names belong to the local lists
     * @param category a list, string packed, of data category names to get available data
     * @return <code>Object</code> array each element of which corresponds DG name passed by category.
     * Returned data could be <code>String</code> array or transformed to SVG image.
     * In case of image, the string containing SVG tags should be preceeded by 
     * <code>data:image/svg+xml,<data string></code>
     * @see Disposition#addServletData(String, int, Object)
     */
    public Object[] getServletData(String[] category) {
        // The result lines up with category by position. Each present category yields its oldest
        // record, which is removed; absent or empty categories yield null. For example, ["FSM",
        // "GRAPH"] with FSM holding r1 and r2 and no GRAPH queue returns [r1, null] and leaves r2
        // queued.
        Object[] objects = new Object[category.length];
        try {
            synchronized(servletData) {
                for(int i = 0; i < category.length; i++) {
                    if (servletData.containsKey(category[i])) {
                        Vector vector = (Vector) servletData.get(category[i]);
                        objects[i] = (vector.isEmpty()) ? null : vector.firstElement();
                        // Removes only when an element was taken, so an empty queue is left as it
                        // is.
                        if (vector.size() > 0) {
                            vector.removeElementAt(0);
                        }
                    }
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return objects;
    }
    
    /** Returns DG available for the view: always FSM, followed by those of
     * OUTPUT, ERRORS, STATISTICS, GRAPH, COMMAND and PARSER that have a non-zero width in the view.
     * @param fsmID FSM id to access appropriate test stand
     * @param viewID 1-based view id
     * @return names of available DG
     */
    public static String[] getServletViews(int fsmID, int viewID) {
        // "FSM" is added first and is returned even if the database read fails.
        Vector vector = new Vector();
        vector.add("FSM");
        try {
            // index[i] - 1 selects view positions 1 to 6 for OUTPUT to PARSER. GRAPH reads
            // position 4, PARSER position 6 and STATISTICS position 3, the same slots loadView
            // checks before starting graph, parser and statistics.
            int[] index = new int[]{0 + 2, 1 + 2, 2 + 2, 3 + 2, 4 + 2, 5 + 2};
            String[] views = new String[]{"OUTPUT", "ERRORS", "STATISTICS", "GRAPH", "COMMAND", "PARSER"};
            double[] data = FsmDataBaseHandler.getView(fsmID, viewID - 1);
            // A null or empty view skips the loop, leaving just "FSM".
            boolean test = (data != null) && (data.length > 0);
            DisplayView dspView = new DisplayView();
            int len = (test) ? dspView.expand(0, data) : 0;
            for(int i = 0; (test) && (i < index.length); i++) {
                if (((DisplayView.View) dspView.view.get(index[i] - 1)).width != 0) {
                    vector.add(views[i]);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        String[] strings = new String[vector.size()];
        for(int i = 0; i < strings.length; i++) {
            strings[i] = (String) vector.get(i);
        }
        return strings;
    }
    
    /** Returns servlet view type for those fetched by the method <code>getServletViews</code>:
     * <ul>
     * <li>FSM : "0:0"</li>
     * <li>GRAPH : "1:0"</li>
     * <li>PARSER : "2:1"</li>
     * <li>any other : "3:3"</li>
     * </ul>
     * @return view type
     */
    public static String getServletViewType(String view) {
        // Matches by substring in order FSM, GRAPH, PARSER, so a name containing "FSM" anywhere
        // returns "0:0" even if it also contains "GRAPH".
        String string = "3:3";
        if (view.indexOf("FSM") >= 0) {
            string = "0:0";
        } else if (view.indexOf("GRAPH") >= 0) {
            string = "1:0";
        } else if (view.indexOf("PARSER") >= 0) {
            string = "2:1";
        }
        return string;
    }
    
    /**
     * Returns one value per non-empty line: the last ':'-separated token that parses as a double,
     * or 0 if none parses. For example, "a: 2\nb" gives [2.0, 0.0].
     */
    private double[] parse(String input) {
        double[] values = new double[0];
        try {
            Vector vector = new Vector();
            StringTokenizer tokenizer0 = new StringTokenizer(input, "\n");
            while(tokenizer0.hasMoreTokens()) {
                StringTokenizer tokenizer1 = new StringTokenizer(tokenizer0.nextToken(), ":");
                double value = 0;
                while(tokenizer1.hasMoreTokens()) {
                    try {
                        value = Double.parseDouble(tokenizer1.nextToken().trim());
                    } catch(Exception exception) {}
                }
                vector.add(new Double(value));
            }
            values = new double[vector.size()];
            for(int i = 0; i < values.length; i++) {
                values[i] = ((Double) vector.get(i)).doubleValue();
            }
        } catch(Exception exception) {}
        return values;
    }
    
    /**
     * Splits on newlines exactly as parse does, so names[k] and the parsed values[k] describe the
     * same line. Each name keeps its whole trimmed line.
     */
    private String[] parseName(String input) {
        String[] names = new String[0];
        try {
            StringTokenizer tokenizer = new StringTokenizer(input, "\n");
            int cnt = 0;
            names = new String[tokenizer.countTokens()];
            while(tokenizer.hasMoreTokens()) {

                names[cnt ++] = tokenizer.nextToken().trim();
            }
        } catch(Exception exception) {}
        return names;
    }
    
    /** Loads graph from database cutting some graph attributes specific for GUI environment 
     * @param fsmID FSM id to access appropriate test stand
     * @param viewID 1-based view id
     * @return <code>Object</code> pointing to <code>Disposition.GraphSetup</code>
     * @see Disposition.GraphSetup
     */
    public static Object loadGraph(int fsmID, int viewID) {
        // Builds a GraphSetup from view position 4, the graph panel, without starting anything.
        // Any failure prints and returns null.
        GraphSetup graphSetup = null;
        DisplayView dspView = new DisplayView();
        try {
            dspView.expand(0, FsmDataBaseHandler.getView(fsmID, viewID - 1));
            GraphSetup setup = new GraphSetup();
            map(((DisplayView.View) dspView.view.get(5 - 1)).setup, setup);
            graphSetup = setup;
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return graphSetup;
    }
    
    /**
     * View positions used here: 4 for the graph, 6 for the parser and 3 for statistics. A zero
     * width leaves that feature off. The statistics flag is only ever set, never cleared here.
     */
    private void loadView(double[] data) {
        dspView = new DisplayView();
        try {
            dspView.expand(0, data);
            int graphView = 5;
            if (((DisplayView.View) dspView.view.get(graphView - 1)).width != 0) {
                graphSetup = new GraphSetup();
                // The setup is copied from the view before startGraph runs, because startGraph
                // reads period, update, plot and nPoints from it.
                map(((DisplayView.View) dspView.view.get(graphView - 1)).setup, graphSetup);
                startGraph();
            }
            int parserView = 7;
            if (((DisplayView.View) dspView.view.get(parserView - 1)).width != 0) {
                parserSetup = new ParserSetup();
                map(((DisplayView.View) dspView.view.get(parserView - 1)).setup, parserSetup);
                startParser();
            }
            if (((DisplayView.View) dspView.view.get(4 - 1)).width != 0) {
                this.fsmDisplay.setStatsLogged(true);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Plain assignments, so range and plot are the same objects as in the DisplayView setup, not
     * copies.
     */
    private static void map(DisplayView.View.Setup setup0, GraphSetup setup1) {
        setup1.title = setup0.title;
        setup1.type = setup0.type;
        setup1.period = setup0.period;
        setup1.update = setup0.update;
        setup1.range = setup0.range;
        setup1.nPoints = setup0.nPoints;
        setup1.isMerged = setup0.isMerged;
        setup1.nPlots = setup0.nPlots;
        setup1.plot = setup0.plot;
    }
    
    /**
     * The search and expression Vectors are shared with the view setup, so setExpression also
     * changes the view's list.
     */
    private static void map(DisplayView.View.Setup setup0, ParserSetup setup1) {
        setup1.nSearch = setup0.nSearch;
        setup1.search = setup0.search;
        setup1.nExpression = setup0.nExpression;
        setup1.expression = setup0.expression;
    }
    
    private void pln(String message) {
        System.out.println(new Date() + " : " + message);
    }
    
    //====================================================================================
    // Parser
    //====================================================================================
    /** Activates data parser so that accelerator output is submitted to it */
    private void startParser() {
        // isStarted lets addParserData accept input. reset drops the cached parser and the last
        // result, so the next execute begins with flag 1.
        parserSetup.isStarted = true;
        parserSetup.isShown = false;
        parserSetup.reset();
        // This flag makes messagePost build output text and hand it to addParserData.
        fsmDisplay.setOutputParsed(true);
    }
    
    /** Deactivates data parser if any active */
    private void stopParser() {
        // The display flag is cleared first, so messagePost stops feeding the parser even when
        // parserSetup was never created.
        fsmDisplay.setOutputParsed(false);
        if (parserSetup == null) {
            return;
        }
        parserSetup.isStarted = false;
        try {
            // The thread may be null or already finished; either case is caught.
            parserThread.interrupt();
            parserThread = null;
        } catch(Exception exception) {}
        try {
            // Pending input is dropped under the same lock addData and execute use.
            synchronized(parserSetup.data) {
                parserSetup.data.clear();
            }
        } catch(Exception exception) {}
    }

    /** Adds data to parse. Input data coming from accelerator right now are
     * filtered by <code>ParserSetup</code> according to specified search items
     * @param binary whether the output is binary
     * @param input0 names of output lines, <code>null</code> for binary output
     * @param input1 values of output lines, or the raw binary data
     */
    private void addParserData(boolean binary, String[] input0, double[] input1) {
        // Starts a thread only when the new input matched a search term or is binary. A new thread
        // is created only when none has been created yet or the last one has set isRunning to
        // false.
        if (parserSetup.isStarted) {
            if (parserSetup.addData(binary, input0, input1)) {
                if ((this.parserThread == null) || (!this.parserThread.isRunning)) {
                    this.parserThread = new RunParserThread();
                    try {
                        this.parserThread.start();
                    } catch(Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Drains every pending entry under the data lock. Each entry is [name, payload]: binary
     * entries carry a double[], and text entries carry a Vector of one-element arrays.
     */
    private void execute() {
        try {
            synchronized(this.parserSetup.data) {
                int size = this.parserSetup.data.size();
                for(int i = 0; i < size; i++) {
                    Object[] object = (Object[]) this.parserSetup.data.get(i);
                    ExpressionObject expressionObject = null;
                    if (((String) object[0]).startsWith("<BINARY>")) {
                        expressionObject = (ExpressionObject) this.parserSetup.execute((String) object[0], (double[]) object[1]);
                        // Queues the result's attached object when there is one, otherwise the
                        // ExpressionObject itself. resolveData renders only panels for PARSER.
                        addServletData("PARSER", 0, (expressionObject.getObject() == null) ? expressionObject : expressionObject.getObject());
                    } else {
                        Vector vector = (Vector) object[1];
                        double[] values = new double[vector.size()];
                        for(int j = 0; j < values.length; j++) {
                            // Takes element 0 of each match. A search matching three lines with
                            // values 1.5, 2 and 3 gives [1.5, 2.0, 3.0].
                            values[j] = ((double[]) vector.get(j))[0];
                        }
                        expressionObject = (ExpressionObject) this.parserSetup.execute((String) object[0], values);
                        // PARSER keeps only its newest record, so a later result in the same batch
                        // replaces an earlier one unless a reader fetched it in between.
                        addServletData("PARSER", 0, (expressionObject.getObject() == null) ? expressionObject : expressionObject.getObject());
                    }
                }
                // Cleared only after the whole batch is processed, still inside the lock.
                this.parserSetup.data.clear();
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * One-shot worker: it processes the current backlog once and then reports that it has
     * finished.
     */
    public class RunParserThread extends Thread {
        /**
         * Starts true, so addParserData does not start a second thread while this one has not yet
         * run.
         */
        public boolean isRunning = true;
        
        public void run() {
            execute();
            // Set after execute returns; execute catches its own exceptions, so this line is
            // always reached.
            this.isRunning = false;
        }
    }
    
    /**
     * Holds the view's expressions and search terms, the queue of pending input and a
     * ComplexExpressionParser reused across runs until reset.
     */
    public class ParserSetup {
        public boolean isStarted = false;
        
        /** Control whether data parsed are set for GUI rendering */
        public boolean isShown = true;
        
        /** A list of parsing expressions */
        public int nExpression = 0;
        /**
         * nExpression must equal the number of used entries, because getText and getExpression
         * read only that many.
         */
        public Vector expression = new Vector();
        
        /** List of search items, comma-delimitered */
        public int nSearch = 0;
        /**
         * Each entry is a comma-separated list of substrings matched against output line names.
         */
        public Vector search = new Vector();
        
        private ComplexExpressionParser complex = null;
        /**
         * Previous parser result. It sets the flag to 0 and is attached to the third matrix on the
         * next run.
         */
        private Object lastCompute = null;
        /**
         * Pending [name, payload] entries; every access synchronizes on this Vector.
         */
        protected Vector data = new Vector();
        
        /**
         * Joins the first nExpression expressions, each followed by a newline. ["x", "y"] gives
         * "x\ny\n".
         */
        public String getText() {
            String string = "";
            for(int i = 0; i < this.nExpression; i++) {
                string = string.concat((String) this.expression.get(i) + "\n");
            }
            return string;
        }
        
        public String[] getExpression() {
            String[] expressions = new String[this.nExpression];
            for(int i = 0; i < this.nExpression; i++) {
                expressions[i] = (String) this.expression.get(i);
            }
            return expressions;
        }

        /**
         * StringTokenizer skips blank lines, so nExpression matches the entries stored. "a\n\nb"
         * gives 2 expressions.
         */
        public void setExpression(String string) {
            StringTokenizer tokenizer = new StringTokenizer(string, "\n");
            this.nExpression = tokenizer.countTokens();
            this.expression.clear();
            while(tokenizer.hasMoreTokens()) {

                this.expression.add(tokenizer.nextToken().trim());
            }
        }
        
        /**
         * Binary input adds a single "<BINARY>" entry and skips the search loop. Text input adds
         * one entry per search term even when nothing matched, but returns true only if some line
         * matched. For example, terms ["X,Y"] with lines ["X1", "Z"] and values [5, 6] add ["X,Y",
         * [[5]]] and return true.
         */
        public boolean addData(boolean binary, String[] input0, double[] input1) {
            boolean test = false;
            synchronized(this.data) {
                if (binary) {
                    test = true;
                    Object[] object = new Object[] {"<BINARY>", input1};
                    this.data.add(object);
                }
                for(int i = 0; (!binary) && (i < this.nSearch); i++) {
                    String search = (String) this.search.get(i);
                    Vector vector = new Vector();
                    // input0 and input1 are parallel arrays, one element per output line.
                    for(int k = 0; k < input0.length; k++) {
                        boolean test1 = isFound(input0[k], search);
                        test = test || test1;
                        if (test1) {
                            vector.add(new double[]{input1[k]});
                        }
                    }
                    Object[] object = new Object[] {search, vector};
                    this.data.add(object);
                }
            }
            return test;
        }

        /**
         * True when input contains any of the trimmed comma-separated terms; "I:TEMP" matches
         * "TEMP, PRES". A term of only spaces trims to "" and matches every input.
         */
        private boolean isFound(String input, String search) {
            boolean test = false;
            StringTokenizer tokenizer = new StringTokenizer(search, ",");
            while((!test) && (tokenizer.hasMoreTokens())) {
                test = input.indexOf(tokenizer.nextToken().trim()) >= 0;
            }
            return test;
        }
        
        /**
         * Deletes the cached parser so execute builds a fresh one. Clearing lastCompute makes the
         * next run pass flag 1.
         */
        public void reset() {
            if (this.complex != null) {
                complex.delete();
                this.complex = null;
            }
            this.lastCompute = null;
        }
        
        /**
         * Creates the parser on first use. It then evaluates all expressions with x.1 bound to the
         * name's character codes, x.2 to the values and x.3 to the flag. On any exception
         * isStarted turns off, so no input is accepted until startParser runs again, and the
         * previous result is returned.
         */
        public Object execute(String device, double[] input) {
            try {
                this.complex = (this.complex == null) ? new ComplexExpressionParser() : this.complex;
                String[] variables = new String[]{"x.1", "x.2", "x.3"};
                this.lastCompute = this.complex.parseExpression(true, getExpression(), variables, matrices(device, input), new HashMap());
            } catch(Exception exception) {
                this.isStarted = false;
                exception.printStackTrace();
            }
            return this.lastCompute;
        }
        
        /**
         * The name becomes a column of character codes: "AB" gives [65, 66] with size {2, 1}. The
         * flag is 1 on the first run after reset and 0 afterwards. On later runs the third matrix
         * also carries the previous result's object.
         */
        private ExpressionObject[] matrices(String device, double[] input) {
            int[][] sizes = new int[][]{{device.length(), 1}, {input.length, 1}, {1, 1}};
            double[] charBuffer = new double[device.length()];
            double[] flag = new double[]{(this.lastCompute == null) ? 1 : 0};
            for(int i = 0; i < charBuffer.length; i++) {
                charBuffer[i] = (double) device.charAt(i);
            }
            return new ExpressionObject[]{
                new DefaultMatrixExpressionObject(sizes[0], charBuffer), 
                new DefaultMatrixExpressionObject(sizes[1], input), 
                new DefaultMatrixExpressionObject(sizes[2], flag, (this.lastCompute == null) ? null : 
                ((ExpressionObject) this.lastCompute).getObject())};
        }
    }

    //====================================================================================
    // Graph
    //====================================================================================
    public static javax.swing.JPanel createChart(final GraphSetup setup, HashMap series) {
        // Fills series with keys "0" to "nPlots-1" mapped to the created TimeSeries, so the caller
        // can add points to each plot.
        return ((setup.isMerged) ? createMergedCharts(setup, series) : createSingleChart(setup, series));
    }
    
    /**
     * One XYPlot with a shared time axis. Each plot i gets its own dataset i, mapped to range axis
     * i, with its own renderer.
     */
    private static javax.swing.JPanel createMergedCharts(final GraphSetup setup, HashMap series) {
        org.jfree.chart.plot.XYPlot xyPlot = new org.jfree.chart.plot.XYPlot();
        xyPlot.setDomainAxis(new org.jfree.chart.axis.DateAxis("Time"));
        for(int i = 0; i < setup.nPlots; i++) {
            org.jfree.chart.axis.NumberAxis plotAxis = new org.jfree.chart.axis.NumberAxis(setup.getLabel(i));
            org.jfree.data.time.TimeSeriesCollection collection = new org.jfree.data.time.TimeSeriesCollection();
            String label = setup.getLabel(i);
            org.jfree.data.time.TimeSeries timeSeries = new org.jfree.data.time.TimeSeries(label, org.jfree.data.time.Millisecond.class);
            xyPlot.setRangeAxis(i, plotAxis);
            collection.addSeries(timeSeries);
            xyPlot.setDataset(i, collection);
            xyPlot.mapDatasetToRangeAxis(i, i);
            xyPlot.setRenderer(i, new org.jfree.chart.renderer.xy.StandardXYItemRenderer());
            // The global range wins when its bounds differ; otherwise the plot's own range is
            // used; equal bounds leave the axis on auto-range. With global {0, 0} and plot range
            // {-1, 1}, the axis runs from -1 to 1.
            if (setup.range[0] != setup.range[1]) {
                plotAxis.setLowerBound(setup.range[0]);
                plotAxis.setUpperBound(setup.range[1]);
            } else if (setup.getRange(i)[0] != setup.getRange(i)[1]) {
                plotAxis.setLowerBound(setup.getRange(i)[0]);
                plotAxis.setUpperBound(setup.getRange(i)[1]);
            }
            // The map is not cleared here, so keys from an earlier chart beyond nPlots remain.
            series.put("" + i, timeSeries);
        }
        String xyTitle = setup.title;
        org.jfree.chart.JFreeChart xyChart = new org.jfree.chart.JFreeChart(xyTitle, org.jfree.chart.JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        org.jfree.chart.ChartPanel xyChartPanel = new org.jfree.chart.ChartPanel(xyChart, true, false, true, true, true);
        return xyChartPanel;
    }
    
    /**
     * Stacks one subplot per plot under a shared auto-ranged time axis, with a gap of 10 and equal
     * weight 1 for each. The series map is cleared first.
     */
    private static javax.swing.JPanel createSingleChart(final GraphSetup setup, HashMap series) {
        org.jfree.chart.axis.DateAxis domainAxis = new org.jfree.chart.axis.DateAxis("Time");
        
        org.jfree.chart.plot.CombinedDomainXYPlot xyPlot = new org.jfree.chart.plot.CombinedDomainXYPlot(domainAxis);
        domainAxis.setAutoRange(true);
        xyPlot.setGap(10);
        xyPlot.setOrientation(org.jfree.chart.plot.PlotOrientation.VERTICAL);
        series.clear();

        int len = setup.nPlots;
        for(int i = 0; i < len; i++) {
            org.jfree.data.time.TimeSeriesCollection xyData = new org.jfree.data.time.TimeSeriesCollection();
            String label = setup.getLabel(i);
            org.jfree.data.time.TimeSeries timeSeries = new org.jfree.data.time.TimeSeries(label, org.jfree.data.time.Millisecond.class);
            xyData.addSeries(timeSeries);

            org.jfree.chart.axis.NumberAxis numberAxis = new org.jfree.chart.axis.NumberAxis(setup.getLabel(i));
            numberAxis.setAutoRange(true);
            // Same range priority as the merged chart: the global range first, then the plot's own
            // range.
            if (setup.range[0] != setup.range[1]) {
                numberAxis.setLowerBound(setup.range[0]);
                numberAxis.setUpperBound(setup.range[1]);
            } else if (setup.getRange(i)[0] != setup.getRange(i)[1]) {
                numberAxis.setLowerBound(setup.getRange(i)[0]);
                numberAxis.setUpperBound(setup.getRange(i)[1]);
            }
            series.put("" + i, timeSeries);
            org.jfree.chart.plot.XYPlot subPlot = new org.jfree.chart.plot.XYPlot(xyData, null, numberAxis, new org.jfree.chart.renderer.xy.StandardXYItemRenderer());
            subPlot.setRangeAxisLocation(org.jfree.chart.axis.AxisLocation.BOTTOM_OR_LEFT);
            xyPlot.add(subPlot, 1);
        }
        String xyTitle = setup.title;
        org.jfree.chart.JFreeChart xyChart = new org.jfree.chart.JFreeChart(xyTitle, org.jfree.chart.JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        org.jfree.chart.ChartPanel xyChartPanel = new org.jfree.chart.ChartPanel(xyChart, true, false, true, true, true);
        return xyChartPanel;
    }
    
    /**
     * setup() must run first, because it builds the label-to-type map and the output list that
     * DataGenerator and startGraphing read. The earlier generator is stopped, so only one timer
     * publishes GRAPH records.
     */
    public void startGraph() {
        this.graphSetup.isStarted = true;
        this.graphSetup.setup();
        if (this.generator != null) {
            this.generator.stop();
        }
        this.generator = new DataGenerator(this.graphSetup.period);
        this.generator.start();

        startGraphing();

    }
    
    /**
     * Stops polling and publishing. startGraph can turn graphing back on.
     */
    public void stopGraph() {
        stopGraphing();
        if (this.generator != null) {
            this.generator.stop();
        }
        this.graphSetup.isStarted = false;
    }
    
    /**
     * Replaces any earlier graph poller. Output graphing is turned on only if some plot label did
     * not resolve to a device (type 1).
     */
    public void startGraphing() {
        try {
            if (graphDevices != null) {
                graphDevices.stop();
            }
        } catch (Exception exception) {}
        fsmDisplay.setOutputGraphed(graphSetup.isOutput);
        HashMap map =  graphSetup.reading;
        // Iterates plot.size() rather than nPlots. Every label must have an entry in map(), which
        // setup() guarantees for the first nPlots labels.
        int N = graphSetup.plot.size();
        int cnt = 0;
        for(int i = 0; i < N; i++) {
            String label = graphSetup.getLabel(i);
            int[] type = (int[]) graphSetup.map().get(label);
            // Type 2 labels are device readings. Their key is built from type[1] to type[4], the
            // same key getData uses to find the buffer. The empty Vector registered here is filled
            // by the poller and drained by getData.
            if (type[0] == 2) {
                int[] buffer = new int[]{type[1], type[2], type[3], type[4], type[5], type[6]};
                Vector vector = new Vector();
                map.put(ReadDevices.getUniqueString(buffer[0], buffer[1], buffer[2], buffer[3]), new Object[]{buffer, vector});
                cnt ++;
            }
        }
        // The poller starts only when at least one device plot exists. It uses the update period
        // and is given nPoints through setGraph.
        if (cnt > 0) {
            try {
                graphDevices = new ReadDevices(user, map, graphSetup.update);
                graphDevices.setGraph(graphSetup.nPoints);
                graphDevices.start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    
    public void stopGraphing() {
        try {
            if (graphDevices != null) {
                graphDevices.stop();
            }
            fsmDisplay.setOutputGraphed(false);
        } catch (Exception exception) {}
    }
    
    /**
     * Swing Timer firing on the event dispatch thread every period ms. Each tick drains the
     * buffered samples and publishes them as one GRAPH record.
     */
    public class DataGenerator extends javax.swing.Timer implements java.awt.event.ActionListener {
        public DataGenerator(int period) {
            super(period, null);
            this.addActionListener(this);
        }
        
        private int sndIndex = 0;
        private int cycleID = 0;
        
        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            // For example, nPoints 30, update 1000 and period 5000 give 30 * 1000 / 5000 = 6, so
            // sndIndex cycles through 0 to 5.
            int cycleLen = graphSetup.nPoints * graphSetup.update / graphSetup.period;
            Vector stream = new Vector();
            // Record layout: the plot count, then for each plot its sample count followed by pairs
            // of (time offset from the plot's first sample, value). Samples (1000, 2) and (1500,
            // 3) become "2", "0.0", "2.0", "500.0", "3.0".
            stream.add("" + graphSetup.nPlots);
            for(int i = 0; i < graphSetup.nPlots; i++) {
                // getData empties the buffer, so each sample is published only once.
                double[][] v = graphSetup.getData(i);
                int len = v.length;
                stream.add("" + len);
                if (len > 0) {
                    double start = v[0][0];
                    for(int k = 0; k < len; k++) {
                        stream.add("" + (float) (v[k][0] - start));
                        stream.add("" + (float) v[k][1]);
                    }
                } else if (len > 0) {
                    org.jfree.data.time.TimeSeries series = (org.jfree.data.time.TimeSeries) graphMap.get("" + i);
                    for(int k = 0; k < len; k++) {
                        try {
                            series.add(
                                new org.jfree.data.time.Millisecond(new java.util.Date((long) v[k][0])), 
                                v[k][1]);
                        } catch(Exception exception) {}
                    }
                }
            }
            String[] strings = new String[stream.size()];
            for(int i = 0; i < strings.length; i++) {
                strings[i] = (String) stream.get(i);
            }
            // GRAPH keeps only its newest record. If no reader fetches between ticks, the earlier
            // batch is replaced, and its samples were already drained.
            addServletData("GRAPH", 0, strings);
            this.sndIndex = (this.sndIndex + 1) % cycleLen;
            this.cycleID = (sndIndex == 0) ? cycleID + 1 : cycleID;
        }
    }
    
    /**
     * Graph panel settings copied from the view, plus the sample buffers shared between the
     * pollers, messagePost and the DataGenerator.
     */
    public static class GraphSetup  {
        public static int WIDTH = 460;
        public static int HEIGHT = 460;
        public static int BACK_XSEP = 40;
        public static int BACK_YSEP = 40;
        public static int N_MAJOR = 5;
        public static int N_MINOR = 10;
        
        public String title = "";
        public int type = 0;
        
        public int period = 5000;
        public int update = 1000;
        public double[] range = new double[]{0, 0};
        public int nPoints = 30;
        public boolean isMerged = false;
        public boolean isStarted = false;
        public boolean isOutput = false;
        public int nPlots = 0;
        /**
         * Each element is an Object[] of {String label, double[] range}.
         */
        public Vector plot = new Vector();
        private HashMap resized = new HashMap();
        /**
         * Device key to Object[] of {int[] buffer, Vector of {time, value} samples}. The graph
         * poller fills it; access synchronizes on the map.
         */
        protected HashMap reading = new HashMap();
        /**
         * Plot index as a string to a Vector of {time, value} samples taken from output text.
         */
        protected HashMap setting = new HashMap();
        /**
         * Label to the type array from getType; rebuilt by setup().
         */
        protected HashMap map = new HashMap();
        /**
         * Object[] of {label, plot index string} for each output-type plot that addSetting feeds.
         */
        protected Vector out = new Vector();

        public HashMap reading() {
            return reading;
        }

        public HashMap map() {
            return map;
        }

        public String getLabel(int i) {
            return (String) ((Object[]) this.plot.get(i))[0];
        }
        
        public double[] getRange(int i) {
            return (double[]) ((Object[]) this.plot.get(i))[1];
        }
        
        public boolean isResized(int i) {
            // A plot never set reports false.
            return (this.resized.containsKey("" + i)) ? ((Boolean) this.resized.get("" + i)).booleanValue() : false;
        }
        public void setResized(int i, boolean test) {
            this.resized.put("" + i, new Boolean(test));
        }
        
        /**
         * Computes drawing geometry. The dimension minus 40 is used when it exceeds the default by
         * more than 40; otherwise 460 is used. Margins scale as 40/460 of the size. With defaults
         * the result is [40, 40, 460, 460, 380, 380, 440, 20, 440, 230, 20].
         */
        public int[] getSource(java.awt.Dimension dimension) {
            boolean wide = (dimension != null) && (dimension.width > WIDTH + 40);
            boolean high = (dimension != null) && (dimension.height > HEIGHT + 40);
            double wx = (wide) ? (dimension.width - 40) : WIDTH;
            double hy = (high) ? (dimension.height - 40) : HEIGHT;
            double[] sep = new double[]{(double) Disposition.GraphSetup.BACK_XSEP / WIDTH, (double) Disposition.GraphSetup.BACK_YSEP / HEIGHT};
            return new int[]{
                (int) (sep[0] * wx),
                (int) (sep[1] * hy),
                (int) wx,
                (int) hy,
                (int) (wx - 2 * sep[0] * wx),
                (int) (hy - 2 * sep[1] * hy),
                (int) (hy - sep[1] * hy / 2),
                (int) (sep[0] * wx / 2),
                (int) (wx - sep[0] * wx / 2),
                (int) wx / 2,
                (int) (sep[1] * hy / 2)};
        }
        
        /**
         * Rebuilds the type map and output list from the first nPlots labels. The sample buffers
         * are cleared under their own locks because poller and timer threads may be using them.
         */
        public void setup() {
            this.map.clear();
            this.out.clear();
            synchronized(reading) {
                reading.clear();
            }
            synchronized(setting) {
                setting.clear();
            }
            this.isOutput = false;
            for(int i = 0; i < this.nPlots; i++) {
                int[] type = getType(getLabel(i));
                this.isOutput = (this.isOutput) || (type[0] == 1);
                this.map.put(getLabel(i), type);
                if (type[0] == 1) {
                    Object[] object = new Object[]{getLabel(i), "" + i};
                    this.out.add(object);
                }
            }
        }
        
        /**
         * Returns {kind, device index, 13 if the label has no ':' otherwise 12, bracket number, 0,
         * 0, 0}. Kind defaults to 1 (output) and becomes 2 when the device lookup gives a positive
         * index.
         */
        public int[] getType(String attr) {
            int[] type = new int[]{1, 0, 0, 0, 0, 0, 0};
            try {
                type[2] = (attr.indexOf(":") == -1) ? 13 : 12;
                int[] idx0 = new int[]{attr.indexOf("["), attr.indexOf("]")};
                if ((idx0[0] == -1) && (idx0[1] == -1)) {
                    // Every occurrence of the label's second character becomes ':'. "M_TEMP[3]"
                    // becomes "M:TEMP[3]", giving device "M:TEMP" and bracket number 3.
                    type[1] = DeviceNameIndex.deviceNameToIndex(attr.replace(attr.charAt(1), ':'));
                } else {
                    String string = attr.replace(attr.charAt(1), ':');
                    type[1] = DeviceNameIndex.deviceNameToIndex(string.substring(0, idx0[0]));
                    type[3] = Integer.parseInt(string.substring(idx0[0] + 1, idx0[1]));
                }
                type[0] = (type[1] > 0) ? 2 : type[0];
            } catch (Exception exception) {}
            return type;
        }
        
        /**
         * For each output plot, appends (time + 10 * k, value) for every line k whose name
         * contains one of the label's terms. The 10 ms step keeps lines from the same message at
         * distinct times. Once a buffer exceeds nPoints, its oldest sample is dropped.
         */
        public boolean addSetting(String[] names, double time, double[] values) {
            boolean test = false;
            int len = this.out.size();
            for(int i = 0; i < len; i++) {
                String format = (String) ((Object[]) this.out.get(i))[0];
                String key = (String) ((Object[]) this.out.get(i))[1];
                Vector vector = (Vector) setting.get(key);
                vector = (vector == null) ? new Vector() : vector;
                for(int k = 0; k < names.length; k++) {
                    test = isFound(names[k], format);
                    if (test) {
                        vector.add(new double[]{time + 10 * k, values[k]});
                        if (vector.size() > this.nPoints) {
                            vector.remove(0);
                        }
                    }
                }
                setting.remove(key);
                setting.put(key, vector);
            }
            return test;
        }

        /**
         * Same substring test as ParserSetup.isFound: true if input contains any trimmed
         * comma-separated term.
         */
        private boolean isFound(String input, String search) {
            boolean test = false;
            StringTokenizer tokenizer = new StringTokenizer(search, ",");
            while((!test) && (tokenizer.hasMoreTokens())) {
                test = input.indexOf(tokenizer.nextToken().trim()) >= 0;
            }
            return test;
        }
        
        /**
         * Returns the buffered {time, value} pairs for plot i and clears the buffer. Output plots
         * are looked up by index string, device plots by the device key. A missing buffer yields
         * an empty array.
         */
        public double[][] getData(int i) {
            double[][] xy = new double[][]{};
            int[] type = (int[]) this.map.get(getLabel(i));
            switch(type[0]) {
                case 1: // setting data
                    synchronized(setting) {
                        Vector vector = (Vector) setting.get("" + i);
                        xy = (vector == null) ? xy : new double[vector.size()][2];
                        for(int k = 0; k < xy.length; k++) {
                            xy[k] = (double[]) vector.get(k);
                        }
                        if (vector != null) {
                            vector.clear();
                        }
                    }
                break;
                case 2: // reading data
                    synchronized(reading) {
                        Object[] object = (Object[]) this.reading.get(
                            ReadDevices.getUniqueString(type[1], type[2], type[3], type[4]));
                        Vector vector = (object == null) ? null : (Vector) object[1];
                        xy = (vector == null) ? xy : new double[vector.size()][2];
                        for(int k = 0; k < xy.length; k++) {
                            xy[k] = (double[]) vector.get(k);
                        }
                        if (vector != null) {
                            vector.clear();
                        }
                    }
                break;
                default:;
            }
            return xy;
        }
    }
    
    /** Getting view description of one FSM in format appropriate for the tool:
     * name, type code, size, counts, then transitions, states and inputs
     * @return <code>String[]</code> string packed FSM view
     */
    public static String[] getFsmView(int fsmID) {
        // Layout: name, type code, width, height, the number of transition strings, nstates,
        // ninputs, "extra", then the transition, state and input lists. The transition count is
        // the number of strings (five per segment), not the number of transitions.
        FsmDisplay fsmDisplay = getDisplay(fsmID);
        Vector vector = new Vector();
        int[] size = (int[]) query("Size", fsmDisplay);
        String[] transitions = (String[]) query("Transitions", fsmDisplay);
        String[] states = (String[]) query("States", fsmDisplay);
        String[] inputs = (String[]) query("Inputs", fsmDisplay);
        int nstates = fsmDisplay.getNstates();
        int ninputs = fsmDisplay.getNinputs();
        vector.add(fsmDisplay.getName());
        vector.add("" + fsmDisplay.getTypecode());
        vector.add("" + size[0]);
        vector.add("" + size[1]);
        vector.add("" + transitions.length);
        vector.add("" + nstates);
        vector.add("" + ninputs);
        vector.add("extra");
        for(int i = 0; i < transitions.length; i++) {
            vector.add(transitions[i]);
        }
        for(int i = 0; i < states.length; i++) {
            vector.add(states[i]);
        }
        for(int i = 0; i < inputs.length; i++) {
            vector.add(inputs[i]);
        }
        String[] info = new String[vector.size()];
        for(int i = 0; i < info.length; i++) {
            info[i] = (String) vector.get(i);
        }
        return info;
    }
    
    /**
     * Reads the display data and position data stored for fsmID. It expands the display, then
     * returns the display of a 400 by 400 panel built from it. Any failure returns null.
     */
    private static FsmDisplay getDisplay(int fsmID) {
        FsmDisplay fsmDisplay = null;
        try {
            double[][] data = new double[][]{
                FsmDataBaseHandler.read("appdb.fsmuser.fsmDisplayData", 
                1, fsmID),
                FsmDataBaseHandler.read("appdb.fsmuser.fsmPositionData", 
                1, fsmID)};
                FsmDisplay fsmDisplay0 = new FsmDisplay();
                fsmDisplay0.expand(data[0], 0);
                fsmDisplay = new FsmDispositionPanel(true, 0, fsmDisplay0, 
                    400, 400, data[1]).getDisplay();
        } catch(Exception exception) {}
        
        return fsmDisplay;
    }
    
    /**
     * Layout: 17 leading "0" strings, then title, merged flag, the two range bounds, period,
     * nPoints, "Time" and nPlots. Each plot then adds its label, its two range bounds and five "0"
     * strings. One plot gives 17 + 8 + 8 = 33 strings.
     */
    public static String[] getGraphView(int fsmID, int viewID) {
        GraphSetup graphSetup = (GraphSetup) loadGraph(fsmID, viewID);
        Vector vector = new Vector();
        vector.add("0");
        for(int i = 0; i < 16; i++) {
            vector.add("0");
        }
        vector.add("" + graphSetup.title);
        vector.add("" + ((graphSetup.isMerged) ? 1 : 0));
        vector.add("" + graphSetup.range[0]);
        vector.add("" + graphSetup.range[1]);
        vector.add("" + graphSetup.period);
        vector.add("" + graphSetup.nPoints);
        vector.add("Time");
        vector.add("" + graphSetup.nPlots);
        for(int i = 0; i < graphSetup.nPlots; i++) {
            vector.add("" + graphSetup.getLabel(i));
            vector.add("" + graphSetup.getRange(i)[0]);
            vector.add("" + graphSetup.getRange(i)[1]);
            for(int k = 0; k < 5; k++) {
                vector.add("0");
            }
        }
        String[] graph = new String[vector.size()];
        for(int i = 0; i < graph.length; i++) {
            graph[i] = (String) vector.get(i);
        }
        return graph;
    }
    
    /**
     * Performs different queries to access information from FSM in <i>String</i> format 
     * @param key which query to perform?
     * @param display FSM definition to query
     * @return the result object is data object corresponding to query key
     * which could be string array, numeric vector, etc.
     */
    private static Object query(String key, FsmDisplay display) {
        // Each branch flattens part of the display into a value for getFsmView; any other key
        // returns null.
        Object result = null;
        if (key.startsWith("Size")) {
            // Starts from the display's pixel size and grows it to fit each state's right edge and
            // twice its height below its top, plus 8. Connector points add 8 more. A state at x
            // 100 with width 50 makes the width at least 158.
            int[] size = new int[] {display.getXpixel(), display.getYpixel()};
            int offset = 8;
            for(int i = 0; i < display.getNstates(); i++) {
                FsmDisplay.StateDisplay stateDisplay = display.getStateDisplay(i);
                int[][] t = display.getTransitionDisplay(i).listConnectors();
                size[0] = Math.max(size[0], stateDisplay.getXpixel() + stateDisplay.getWidth() + offset);
                size[1] = Math.max(size[1], stateDisplay.getYpixel() + 2 * stateDisplay.getHeight() + offset);
                for(int k = 0; k < t.length; k++) {
                    size[0] = Math.max(size[0], t[k][3] + 8 + offset);
                    size[1] = Math.max(size[1], t[k][4] + 8 + offset);
                }
            }
            result = size;
        } else if (key.startsWith("Transitions")) {
            Vector vector = new Vector();
            for(int i = 0; i < display.getNstates(); i++) {
                int[][] t = display.getTransitionDisplay(i).listConnectors();
                for(int k = 0; k < t.length; k++) {
                    // Connector row layout as used here: [1] source, [2] target, [3] and [4]
                    // position. A negative source or target means the segment ends at a connector
                    // centre rather than a state.
                    int jSource = t[k][1];
                    int jTarget = t[k][2];
                    // Clamped to 0 so getStateDisplay is never called with a negative index; the
                    // clamped values are used only when the real index is not negative.
                    int p = Math.max(jSource, 0);
                    int q = Math.max(jTarget, 0);
                    int[] stateSource = new int[]{display.getStateDisplay(p).getXpixel(), 
                        display.getStateDisplay(p).getYpixel()};
                    int[] stateTarget = new int[]{display.getStateDisplay(q).getXpixel(), 
                        display.getStateDisplay(q).getYpixel()};
                    int[] jCenter = new int[]{t[k][3] + 4, t[k][4] + 4};
                    // A negative target points to the next connector's centre. On the last
                    // connector there is no next one, and the point is (0, 0).
                    int[] jNext = new int[]{(k < t.length - 1) ? t[k + 1][3] + 4 : 0, (k < t.length - 1) ? t[k + 1][4] + 4 : 0};
                    int[] source = new int[]{(jSource >= 0) ? stateSource[0] + display.getStateDisplay(jSource).getWidth() / 2 : jCenter[0],
                        (jSource >= 0) ? stateSource[1] + display.getStateDisplay(jSource).getHeight() / 2 : jCenter[1]};
                    int[] target = new int[]{(jTarget >= 0) ? stateTarget[0] + display.getStateDisplay(jTarget).getWidth() / 2 : jNext[0],
                        (jTarget >= 0) ? stateTarget[1] + display.getStateDisplay(jTarget).getHeight() / 2 : jNext[1]};
                    // Each segment is five strings: x1, y1, x2, y2, flag. A connector with a state
                    // source emits state-to-centre (flag 1) and centre-to-target (flag 0), 10
                    // strings in all. One with a negative source emits only the second segment.
                    if (jSource >= 0) {
                        vector.add("" + source[0]);
                        vector.add("" + source[1]);
                        vector.add("" + jCenter[0]);
                        vector.add("" + jCenter[1]);
                        vector.add("1");
                    }
                    vector.add("" + jCenter[0]);
                    vector.add("" + jCenter[1]);
                    vector.add("" + target[0]);
                    vector.add("" + target[1]);
                    vector.add("0");
                }
            }
            String[] strings = new String[vector.size()];
            for(int i = 0; i < strings.length; i++) {
                strings[i] = (String) vector.get(i);
            }
            result = strings;
        } else if (key.startsWith("States")) {
            Vector vector = new Vector();
            for(int i = 0; i < display.getNstates(); i++) {
                FsmDisplay.StateDisplay stateDisplay = display.getStateDisplay(i);
                // Nine strings per state: name, x, y, width, height, a font name and size, colour
                // and "0".
                vector.add("" + stateDisplay.getName());
                vector.add("" + stateDisplay.getXpixel());
                vector.add("" + stateDisplay.getYpixel());
                vector.add("" + stateDisplay.getWidth());
                vector.add("" + stateDisplay.getHeight());
                vector.add("fantasy");
                vector.add("8");
                // Drops the alpha byte from the ARGB hex; opaque red 0xFFFF0000 gives "#ff0000".
                vector.add("#" + Integer.toHexString(stateDisplay.getBack().getRGB()).substring(2));
                vector.add("0");
            }
            String[] strings = new String[vector.size()];
            for(int i = 0; i < strings.length; i++) {
                strings[i] = (String) vector.get(i);
            }
            result = strings;
        } else if (key.startsWith("Inputs")) {
            Vector vector = new Vector();
            for(int i = 0; i < display.getNinputs(); i++) {
                FsmDisplay.UserInput userInput = display.getUserInput(i);
                // Thirteen fixed strings per input, then widget data depending on getUnused()[0].
                // Values 1 and 2 append rows * cols values. Value 3 appends the widget count, then
                // each widget's name followed by rows * cols numbers.
                vector.add("" + userInput.getName());
                vector.add("" + userInput.getXpixel());
                vector.add("" + userInput.getYpixel());
                vector.add("" + userInput.getWidth());
                vector.add("" + userInput.getHeight());
                vector.add("fantasy");
                vector.add("8");
                vector.add("#" + Integer.toHexString(userInput.getBack().getRGB()).substring(2));
                vector.add("" + userInput.getAction());
                vector.add("" + userInput.getUnused()[0]);
                vector.add("" + userInput.getUnused()[1]);
                vector.add("" + userInput.getNrows());
                vector.add("" + userInput.getNcols());
                if ((userInput.getUnused()[0] == 1) || (userInput.getUnused()[0] == 2)) {
                    int len = userInput.getNrows() * userInput.getNcols();
                    for(int k = 0; k < len; k++) {
                        vector.add("" + userInput.getWidgits().get(k));
                    }
                } else if (userInput.getUnused()[0] == 3) {
                    int len = userInput.getNrows() * userInput.getNcols();
                    int len1 = userInput.getWidgits().size();
                    vector.add("" + len1);
                    for(int k = 0; k < len1; k++) {
                        Object[] object = (Object[]) userInput.getWidgits().get(k);
                        vector.add("" + object[0]);
                        for(int j = 0; j < len; j++) {
                            vector.add("" + ((double[]) object[1])[j]);
                        }
                    }
                }
            }
            String[] strings = new String[vector.size()];
            for(int i = 0; i < strings.length; i++) {
                strings[i] = (String) vector.get(i);
            }
            result = strings;
        }
        return result;
    }
    
    /** Sends data values of one of the FSM user inputs back to accelerator
     * through the running job.
     * @param inputID user input id
     * @param data input data loaded into the user input
     */
    public void sendUserData(int inputID, double[] data) throws Exception {
        // Loads the values into the user input and sends it through the job created by startJob.
        // Any exception is rethrown to the caller unchanged.
        try {
            fsmDisplay.getUserInput(inputID).setData(data);
            fsmDisplay.getUserInput(inputID).send(job);
        } catch(Exception exception) {
            throw exception;
        }
    }
    
}
