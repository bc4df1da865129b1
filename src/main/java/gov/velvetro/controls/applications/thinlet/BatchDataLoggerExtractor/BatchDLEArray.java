/*
 * A Thinlet window where the user lists devices with element index ranges and data-logger nodes.
 * It fetches each device's array samples from a server by HTTP POST and writes them as
 * tab-separated text files inside one zip archive. proceed walks the device rows of the "devices
 * holder" panel, builds the request and one DeviceDescription per row, and passes them to
 * loadBinaryData. There a worker thread fills each description's time and value buffers from a
 * gzip-compressed object stream, then writes the descriptions to the zip, one entry per target
 * filename. The row list can also be saved as, or rebuilt from, a small XML task description
 * through getXML and startElement, with batchDLPSelector choosing which handler receives parse
 * events.
 */
package gov.velvetro.controls.applications.thinlet.BatchDataLoggerExtractor;

import gov.velvetro.controls.applications.thinlet.D44.AbstractDLP;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.primitiveCollections.IntArrayList;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import thinlet.FrameLauncher;

public class BatchDLEArray extends AbstractDLP {
    private static final long serialVersionUID = 1L;

    public static Color bkgroung = new Color(0xE6E6E6);

    /**
     * Builds the window from the layout resource, runs init, then appends a "Precision (ms)" label
     * and text field to the bottom panel at run time; a layout parse failure is only printed, so
     * the later lookups may then find nothing.
     */
    public BatchDLEArray() {
        try {
            add(parse("BatchDataLoggerExtractor.xml"));
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        context = "http://dataloggers.example/D44/";

        init();

        Object panel = find("bottom panel");

        Object label = create("label");
        setString(label, "text", "Precision (ms)");

        add(panel, label);

        Object inp = create("textfield");
        setString(inp, "text", "1000");
        // proceed finds this field by the name "prec" and sends its text unchanged as the prec
        // parameter; the default is 1000.
        setString(inp, "name", "prec");

        add(panel, inp);

    }

    public static void main(String[] args) {
        try {
            // Loading the class by name runs its static initialisation before
            // ApplicationManager.init receives the command-line arguments; any failure is printed
            // and the window still opens.
            Class.forName("gov.velvetro.controls.framework.ApplicationManager");

            ApplicationManager.init(args);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        BatchDLEArray dlp = null;
        new FrameLauncher("Batch Data Logger Extractor (Arrays)", dlp = new BatchDLEArray(), 970, 700);

    }

    /**
     * Method about.
     */
    public void about() {
        // The about dialog is parsed once and cached in aboutDialog; if parsing fails the method
        // returns without showing anything, and the next call tries again.
        initializeContextFromApplet();

        if (aboutDialog == null) {
            try {
                aboutDialog = parse("aboutDialog.xml");
            } catch (Exception exc) {
                return;
            }
        }

        add(aboutDialog);
    }

    /**
     * Method init.
     */
    public void init() {
        // The default time range is the last hour: t1 is now minus 3,600,000 ms and t2 is now.
        setTime("t1", new Date(System.currentTimeMillis() - 60 * 60 * 1000));
        setTime("t2", new Date());

        createAllNodesDialog();

        yName("y name 0", getString(find("y name 0"), "text"));

        setBoolean(find("root"), "scrollable", true);
        setBoolean(find("devices holder"), "scrollable", true);

    }

    /**
     * Counts the device rows sent in the last request; proceed resets it and adds one per row.
     */
    private int devNumber = 0;

    /**
     * Shared per-row scratch values that proceed overwrites for each device row it reads.
     */
    private int startIdx = 0;
    private int endIdx = 0;

    /**
     * When non-null, yName selects in row 0 the first node whose "event" property matches this
     * value, ignoring case.
     */
    private String levt = null;

    /**
     * Method proceed.
     */
    public void proceed() {
        initializeContextFromApplet();
        // The link is built as a GET-style URL, but loadBinaryData splits it at '?' and posts the
        // query part as the request body.
        StringBuffer theLink = new StringBuffer(context);
        theLink.append("binary_array?start=").append(getTime("t1").getTime()).append("&finish=")
                .append(getTime("t2").getTime());
        theLink.append("&prec=").append(getString(find("prec"), "text"));

        // Device specs follow as a comma-separated list such as DEV[1:36],DEV2[0:9], with logger
        // ids and events appended only after the loop.
        theLink.append("&devices=");

        Object panel = find("devices holder");

        // Loggers and events are collected in separate buffers so the three lists stay in row
        // order; events are joined with '|' while devices and loggers use ','.
        StringBuffer loggers = new StringBuffer("&loggers=");
        StringBuffer events = new StringBuffer("&events=");

        devNumber = 0;

        // Keyed by DeviceDescription.toString, so a later row with identical name, range, node and
        // filename replaces the earlier entry.
        Map<String, DeviceDescription> devName2FileName = new HashMap<String, DeviceDescription>();

        int order = 0;
        // The server tags each record with an int that is used as an index into this list, so rows
        // must be added here in the same order as they appear in the devices parameter.
        ArrayList<Object[]> traces = new ArrayList<Object[]>();
        DeviceDescription dd = null;
        for (int cIdx = 0; cIdx < getCount(panel); cIdx++) {
            int dn = 0;

            Object cmp = getItem(panel, cIdx);

            // A device row is recognised by its first component, named "y name N"; the following
            // components are read by position, so the loop index is advanced by hand inside this
            // block.
            if (!(getString(cmp, "name") == null) && getString(cmp, "name").startsWith("y name")) {
                String dev = getString(cmp, "text").trim();

                cIdx++;
                cmp = getItem(panel, cIdx);
                startIdx = Integer.parseInt(getString(cmp, "text"));

                cIdx++;
                cmp = getItem(panel, cIdx);
                endIdx = Integer.parseInt(getString(cmp, "text"));

                cIdx++;
                cmp = getItem(panel, cIdx);

                // selected is -1 when the node was typed rather than picked; the label then comes
                // from the text field and the id from allNodes under the upper-cased text.
                int nodeIdx = getInteger(cmp, "selected");
                String nodeName = nodeIdx >= 0 ? getString(getItem(cmp, nodeIdx), "text").trim() : getString(cmp, "text").trim();

                // Skips the units and description components to land on the row's filename field;
                // the loop's own increment then moves to the next row's name.
                cIdx += 3;

                String fname = getString(getItem(panel, cIdx), "text");
                if (fname.trim().length() == 0) {
                    fname = "default.txt";
                }

                String nodeId = null;

                if (nodeIdx == -1) {
                    String node = getString(cmp, "text").toUpperCase();
                    nodeId = allNodes.get(node);

                } else {
                    nodeId = getString(getItem(cmp, nodeIdx), "name").trim();
                }

                // One unresolved node aborts the whole request before anything is sent.
                if (nodeId == null || nodeId.length() == 0) {
                    messageBox("cannot find node for " + dev);
                    return;
                }

                dd = new DeviceDescription(dev, nodeName, fname, startIdx, endIdx, order);

                devName2FileName.put(dd.toString(), dd);

                // Separators go before every entry but the first, so order doubles as the row
                // counter; for two rows the tail reads &loggers=id1,id2&events=e1|e2.
                if (order != 0) {
                    theLink.append(',');
                    loggers.append(',');
                    events.append('|');

                }

                theLink.append(dev).append('[').append(startIdx).append(':').append(endIdx).append(']');

                dn++;

                loggers.append(nodeId);
                // The event comes from the selected node item's "event" property and is appended
                // as text, so an absent property adds the word null.
                String evt = (String) getProperty(getItem(cmp, nodeIdx), "event");

                events.append(evt);

                devNumber += dn;
                order++;

                // getTrace hands over the description's own lists, so records the worker stores
                // through traces end up in the matching DeviceDescription.
                traces.add(dd.getTrace());

            }

        }

        theLink.append(loggers.toString()).append(events.toString());

        traces.trimToSize();

        loadBinaryData(theLink.toString(), devName2FileName, traces);

    }

    /**
     * this class describes one devices (or array) to be saved into file
     */
    private static class DeviceDescription {

        /**
         * create device description
         * 
         * @param dn
         *            -- device name
         * @param ln
         *            -- name of the data logger NODE
         * @param fname
         *            -- filename (relative) where to save data
         * @param s
         *            -- start idx
         * @param f
         *            -- finish idx
         * @param o
         *            -- device read order form all the devices
         */
        DeviceDescription(String dn, String ln, String fname, int s, int f, int o) {
            // The divider defaults to a tab, matching the tab that loadBinaryData puts between
            // devices on the same line.
            this(dn, ln, fname, "\t", s, f, o);
        }

        DeviceDescription(String dn, String ln, String fname, String d, int s, int f, int o) {
            devName = dn;
            logNode = ln;
            filename = fname;
            divider = d;

            startIdx = s;
            finishIdx = f;
            order = o;

            // times holds each sample's offset in milliseconds from the request start t1; values
            // holds one float array per sample at the same position.
            times = new IntArrayList(4096, 4096);
            values = new ArrayList();

        }

        /**
         * Read cursor for getNextLine; once it reaches the number of samples, finished becomes
         * true and stays true.
         */
        int curIdx = 0;
        IntArrayList times;
        ArrayList values;
        boolean finished = false;

        double percentage;

        Object[] getTrace() {
            // Returns the live lists, not copies, so the worker thread writes straight into this
            // description.
            return new Object[] { times, values };
        }

        /**
         * get the next data line from this device's data poll
         * 
         * @param df
         *            -- how to format number
         * @param t0
         *            -- relative time 0 purose
         * @return next line
         */
        String getNextLine(DecimalFormat df, long t0, boolean fill999) {
            // A device with fewer samples than its neighbours in the same file keeps returning
            // blank rows after its data runs out, keeping columns aligned.
            if (curIdx == times.size()) {
                finished = true;
            }

            StringBuffer sb = new StringBuffer();
            if (finished) {
                //--empty time cell
                sb.append(' ').append(divider);

                // A blank row has finishIdx - startIdx + 1 value cells, one per header column; for
                // range 1..36 that is 36 cells after the empty time cell.
                for (int i = 0; i <= finishIdx - startIdx; i++) {
                    if (fill999) {
                        sb.append("999999").append(divider);
                    } else {
                        sb.append(' ').append(divider);
                    }
                }
            } else {
                //--put time into sb
                sb.append(0.001 * times.get(curIdx)).append(divider);
                //--format data
                float[] data = (float[]) values.get(curIdx);
                for (int i = 0; i < data.length; i++) {
                    // NaN and infinite values become 999999 when fill999 is set, or a single space
                    // otherwise.
                    if (Float.isNaN(data[i]) || Float.isInfinite(data[i])) {
                        if (fill999) {
                            sb.append("999999").append(divider);
                        } else {
                            sb.append(' ').append(divider);
                        }
                    } else {
                        // With no DecimalFormat the float's default string form is used;
                        // loadBinaryData always passes null.
                        if (df != null) {
                            sb.append(df.format(data[i])).append(divider);
                        } else {
                            sb.append(data[i]).append(divider);
                        }
                    }
                }

            }
            curIdx++;
            //--drop the trailing divider so joined devices line up with the header
            sb.setLength(sb.length() - divider.length());
            return sb.toString();
        }

        /**
         * get the header line for this device's data
         * 
         * @return -- header line
         */
        String getHeaderLine() {
            // Produces "Time" followed by one column per element index, such as DEV[1]
            // (NODE)<tab>DEV[2] (NODE) for range 1..2.
            StringBuffer sb = new StringBuffer("Time");
            sb.append(divider);

            for (int i = startIdx; i <= finishIdx; i++) {
                if (i > startIdx) {
                    sb.append(divider);
                }
                sb.append(devName).append('[').append(i).append(']').append(" (").append(logNode).append(")");
            }

            return sb.toString();
        }

        /**
         * Empties both buffers and drops the references, so getTrace and getNextLine cannot be
         * used afterwards.
         */
        void clear() {
            times.clear();
            values.clear();
            times = null;
            values = null;
        }

        /**
         * output into the string
         * 
         * @return formated string
         */
        public String toString() {
            // Serves as the map key in proceed, so two descriptions are merged only when name,
            // range, node and filename all match.
            StringBuffer sb = new StringBuffer();

            sb.append(devName).append('[').append(startIdx).append(':').append(finishIdx).append("]@").append(logNode)
                    .append("-->").append(filename).append('\n');

            return sb.toString();
        }

        String devName;
        String logNode;
        String filename;
        String divider;
        int startIdx;
        int finishIdx;
        int order;

    }

    /**
     * Snapshot of the chosen time range taken when a load starts; the worker uses them for
     * offsets, progress and the file header even if the fields change later.
     */
    private long t1 = -1;
    private long t2 = -1;
    /**
     * Reset at each load start so yName's warning about a missing data logger appears at most once
     * between loads.
     */
    private boolean messageFired = false;

    /**
     * Starts a worker thread that first downloads the records and then writes the zip; the
     * progress dialog stays up until the thread ends.
     */
    private void loadBinaryData(final String inputUrl, final Map<String,DeviceDescription> devName2FileName, final List<Object[]> traces) {
        System.out.println(inputUrl);
        initializeContextFromApplet();

        setProgress("taking data from server", "stop taking data");

        // The field th holds the running worker and is set back to null at every exit of run, so a
        // second request is refused until the first finishes.
        if (th != null) {
            messageBox("thread is in progress!");
            return;
        }

        final Object progress = find(progressDialog, "progress");

        final String url = inputUrl;

        t1 = getTime("t1").getTime();
        t2 = getTime("t2").getTime();

        add(progressDialog);

        th = new Thread() {

            public void run() {
                //--data taking start time
                long t0 = System.currentTimeMillis();

                ObjectInputStream ois = null;
                boolean nodata = true;

                try {
                    // Splits the link into endpoint and query; the query has no second '?', so
                    // parts[1] is the full parameter string that becomes the POST body.
                    String[] parts = url.split("\\?");
                    pln(parts[0]);
                    pln(parts[1]);

                    URL sincURL = new URL(parts[0]);
                    HttpURLConnection conn = (HttpURLConnection) sincURL.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();

                    OutputStream os = conn.getOutputStream();
                    os.write(parts[1].getBytes());
                    os.close();

                    // Any status other than 200 is thrown and caught by the outer handler, leaving
                    // nodata true, so the user sees "No data".
                    if (conn.getResponseCode() != 200) {
                        throw new Exception("Response Code is bad:" + conn.getResponseCode());
                    }
                    // Deserialisation is limited to float[]; any other class or a proxy in the
                    // stream raises InvalidClassException, which ends the download through the
                    // generic catch.
                    ois = new ObjectInputStream(new GZIPInputStream(conn.getInputStream())) {
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!float[].class.getName().equals(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "unexpected class in data stream");
                            }
                            return super.resolveClass(desc);
                        }

                        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                            throw new InvalidClassException("proxy classes are not expected in data stream");
                        }
                    };

                    int trace;
                    long ts;
                    float[] rawdata;
                    Object[] traceData;
                    int old = 0;

                    // records are read until the stream ends (EOFException)
                    try {
                        while (true) {
                            trace = ois.readInt();
                            if (interrupted()) {
                                break;
                            }
                            ts = ois.readLong();
                            if (interrupted()) {
                                break;
                            }
                            rawdata = (float[]) ois.readObject();
                            if (interrupted()) {
                                break;
                            }
                            traceData = traces.get(trace);
                            nodata = false;
                            IntArrayList times = (IntArrayList) traceData[0];
                            ArrayList<float[]> vals = (ArrayList<float[]>) traceData[1];

                            // Offsets are narrowed to int milliseconds, which holds ranges up to
                            // about 24 days.
                            times.add((int) (ts - t1));

                            vals.add(rawdata);

                            // Progress is the mean of every trace's latest offset as a percentage
                            // of the range; with t2 - t1 = 3,600,000 and a mean of 900,000 it is
                            // 25.
                            long avg = 0;
                            for (Iterator<Object[]> tr = traces.iterator(); tr.hasNext();) {
                                Object[] entry = tr.next();
                                IntArrayList entryTimes = (IntArrayList) entry[0];
                                if (entryTimes.size() == 0) {
                                    avg += 0;
                                } else {
                                    avg += entryTimes.get(entryTimes.size() - 1);
                                }
                            }

                            avg /= traces.size();
                            // The bar is moved only when progress rises by more than one point,
                            // which limits UI updates to about one per percent.
                            if ((100 * avg / (t2 - t1) - old) > 1) {
                                setInteger(progress, "value", old = (int) (100 * avg / (t2 - t1)));
                            }
                        }

                    } catch (OutOfMemoryError exc) {
                        messageBox("Out of memory taking data!");
                    }
                } catch (EOFException exc) {
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {

                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (Exception eee) {
                        }
                    }
                    ois = null;

                }

                // nodata stays true unless at least one record was stored, covering bad responses,
                // empty streams and early stops.
                if (nodata) {
                    remove(progressDialog);
                    messageBox("No data");
                    th = null;
                    return;
                }

                //--collect filenames -->devices from device description
                String zipFileName = getString(find("zip name"), "text");
                if (!zipFileName.endsWith(".zip")) {
                    zipFileName = zipFileName + ".zip";
                }

                StringBuffer commonHeader = new StringBuffer();
                commonHeader.append("Data taking starts at ").append(new Date(t0)).append(" and tooks ")
                        .append(0.001 * (System.currentTimeMillis() - t0)).append(" seconds\n");

                commonHeader.append("Start time: ").append(new Date(t1)).append(" stop time ").append(new Date(t2))
                        .append(" duration ").append(0.001 * (t2 - t1)).append(" seconds\n");

                List<DeviceDescription> dds = new ArrayList(devName2FileName.values());
                // Sorting by filename makes all devices for one file adjacent, and order keeps
                // them in their row order inside that file.
                Collections.sort(dds, new Comparator() { //sort by filename then by order
                            public int compare(Object o1, Object o2) {
                                DeviceDescription dd1 = (DeviceDescription) o1;
                                DeviceDescription dd2 = (DeviceDescription) o2;

                                int c = dd1.filename.compareTo(dd2.filename);
                                if (c != 0) {
                                    return c;
                                }
                                return dd1.order - dd2.order;

                            }
                        });

                String fname = null;

                ZipOutputStream zos = null;
                pln(dds);
                try {
                    zos = new ZipOutputStream(new FileOutputStream(zipFileName));
                    boolean alvin = getBoolean(find("alvin"), "selected");

                    ListIterator<DeviceDescription> iter = dds.listIterator();
                    // Each pass writes one zip entry; the inner loop gathers the run of
                    // descriptions sharing the first filename and steps the iterator back once it
                    // meets a different name.
                    while (iter.hasNext() && (!interrupted())) {

                        List<DeviceDescription> tmp = new LinkedList();
                        do {
                            DeviceDescription dd = iter.next();
                            if (fname == null) {
                                fname = dd.filename;
                                tmp.add(dd);
                                zos.putNextEntry(new ZipEntry(fname));
                            } else if (fname.equals(dd.filename)) {
                                tmp.add(dd);
                            } else {
                                iter.previous();
                                break;
                            }
                        } while (iter.hasNext());

                        setInteger(progress, "value", 0);
                        setProgress("writing data to disk: " + fname, "stop writing data");

                        // Every entry repeats the common header with the download start, its
                        // duration and the requested time range.
                        zos.write(commonHeader.toString().getBytes());

                        //----------------------header line
                        StringBuffer sb = new StringBuffer();
                        // Device headers are joined with a tab, matching the tab placed between
                        // device parts on each data line.
                        for (ListIterator<DeviceDescription> tmpi = tmp.listIterator(); tmpi.hasNext();) {
                            if (tmpi.hasPrevious()) {
                                sb.append('\t');
                            }
                            sb.append(tmpi.next().getHeaderLine());
                        }
                        sb.append('\n');
                        zos.write(sb.toString().getBytes());
                        //----------------------data lines
                        boolean finished;

                        // Lines are aligned by sample position, not by timestamp: line k holds
                        // each device's k-th sample next to its own time column.
                        do {
                            finished = true;
                            sb = new StringBuffer();

                            double percentage = 100;
                            for (ListIterator<DeviceDescription> tmpi = tmp.listIterator(); tmpi.hasNext();) {
                                if (tmpi.hasPrevious()) {
                                    sb.append('\t');
                                }
                                DeviceDescription dd = tmpi.next();
                                sb.append(dd.getNextLine(null, t1,alvin));

                                // finished is true only when every device in the file has run out;
                                // that final all-blank line is not written.
                                finished &= dd.finished;
                                percentage = Math.min(percentage, dd.percentage);
                            }
                            if (!finished) {
                                sb.append('\n');
                                zos.write(sb.toString().getBytes());
                            }
                            setInteger(progress, "value", (int) percentage);

                        } while (!interrupted() && !finished);
                        // Clearing fname makes the next group open a new zip entry.
                        fname = null;
                        zos.closeEntry();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    if (zos != null) {
                        try {
                            zos.close();
                        } catch (Exception ignore) {
                        }
                    }
                }

                remove(progressDialog);
                repaint();

                th = null;
            }

        };
        th.start();
        messageFired = false;

    }

    private Pattern emptyStrings = Pattern.compile("(?:(?:NaN)|(?:Inf))", Pattern.MULTILINE);

    /**
     * Method addDeviceLine.
     */
    public void addDeviceLine() {
        // Appends a new device row by cloning the seven components of row 0, renumbered one past
        // the last row in the panel.
        Object panel = find("devices holder");

        // The last component's name ends in the highest row number, e.g. "y filename 2" gives 3
        // for the new row.
        String tmp = getString(getItem(panel, getCount(panel) - 1), "name");
        tmp = tmp.substring(tmp.lastIndexOf(' ')).trim();
        int idx = Integer.parseInt(tmp) + 1;
        tmp = Integer.toString(idx);

        Object comp = null;

        // Row 0's components start at index 8 of the panel; each copy keeps its class and
        // editability and has the first '0' in its name replaced, so "y node 0" becomes "y node
        // 3".
        for (int i = 0; i < 7; i++) {
            Object c = getItem(panel, 8 + i);
            comp = create(getClass(c));

            setString(comp, "name", getString(c, "name").replaceFirst("0", tmp));

            setBoolean(comp, "editable", getBoolean(c, "editable"));

            // Only the name and node fields get action handlers; start and end default to 1 and
            // 36, and the filename is copied from row 0.
            switch (i) {
            case 0:
                setMethod(comp, "action", "yName(this.name, this.text)", comp, this);
                break;
            case 1:
                setString(comp, "text", "1");
                break;
            case 2:

                setString(comp, "text", "36");
                break;
            case 3:
                setMethod(comp, "action", "selectNode(this, this.text)", comp, this);
                break;
            case 6:
                setString(comp, "text", getString(c, "text"));
                break;
            default:
            }
            add(panel, comp);
        }
    }

    private javax.swing.JFileChooser chooser = null;

    /**
     * Accepts directories so the user can browse, plus names ending in "zip".
     */
    private FileFilter zipFilter = new FileFilter() {

        public final boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            if (f.getName().endsWith("zip")) {
                return true;
            }

            return false;
        }

        public final String getDescription() {
            return "zip files";
        }

    };

    private FileFilter xmlFilter = new FileFilter() {

        public final boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            if (f.getName().endsWith("xml")) {
                return true;
            }

            return false;
        }

        public final String getDescription() {
            return "xml files";
        }

    };

    /**
     * After the inherited handling, may also preselect in row 0 the node whose event equals levt.
     */
    public void yName(String n, String value) {

        super.yName(n, value);

        if (levt != null) {

            boolean found = false;

            // Takes the first match in list order; the combo's text is set along with its index so
            // the visible label agrees with the selection.
            for (int i = 0; i < getCount(find("y node 0")); i++) {
                if (levt.equalsIgnoreCase((String) getProperty(getItem(find("y node 0"), i), "event"))) {
                    found = true;
                    setInteger(find("y node 0"), "selected", i);
                    setString(find("y node 0"), "text", getString(getItem(find("y node 0"), i), "text"));
                    break;
                }
            }

            if (!messageFired && !found) {
                messageBox("data logger with selected frequency\nnot found for this device!");
                messageFired = true;
            }

        }

    }

    public static void pln(Object o) {
        System.out.println(o);
    }

    /**
     * Only fills the "zip name" field; the file is created when loadBinaryData writes the data.
     */
    public void selectZipFile() {

        if (chooser == null) {
            chooser = new javax.swing.JFileChooser();
        }

        chooser.setFileFilter(zipFilter);

        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        setString(find("zip name"), "text", chooser.getSelectedFile().getAbsolutePath());
    }

    /**
     * Switching to tab 0 rebuilds the rows from the XML text, and switching to tab 1 regenerates
     * that text from the rows, so the two views stay in sync.
     */
    public void changeTab() {
        switch (getSelectedIndex(find("the tab"))) {
        case 0:
            try {
                batchDLPSelector = true;
                parseXML(new ByteArrayInputStream(getString(find("xml"), "text").getBytes()));
            } catch (Exception exc) {
                exc.printStackTrace();
                messageBox("Cannot parse that XML");
                // After a parse failure the XML tab is reselected so the user can correct the
                // text; the flag is cleared in finally either way.
                setInteger(find("the tab"), "selected", 1);
            } finally {
                batchDLPSelector = false;
            }
            break;
        case 1:
            setString(find("xml"), "text", getXML());
        }
    }

    /**
     * Writes the rows as one dl-task element with a device element per row, the form that
     * startElement reads back.
     */
    @SuppressWarnings("deprecation")
    private String getXML() {
        Object panel = find("devices holder");

        StringBuffer sb = new StringBuffer();

        int order = 0;

        String zipfname = getString(find("zip name"), "text");
        if (zipfname.trim().length() == 0) {
            zipfname = "unknown.zip";
        }

        // Backslashes in the zip path become '/', so a Windows path like C:\data\out.zip is stored
        // as C:/data/out.zip.
        sb.append("<dl-task zip-fname='").append(zipfname.replace('\\', '/')).append("'>\n");

        for (int cIdx = 0; cIdx < getCount(panel); cIdx++) {
            Object cmp = getItem(panel, cIdx);

            if (!(getString(cmp, "name") == null) && getString(cmp, "name").startsWith("y name")) {
                String dev = getString(cmp, "text").trim();

                cIdx++;
                cmp = getItem(panel, cIdx);

                int startIdx = Integer.parseInt(getString(cmp, "text"));

                cIdx++;
                cmp = getItem(panel, cIdx);

                int endIdx = Integer.parseInt(getString(cmp, "text"));

                cIdx++;
                cmp = getItem(panel, cIdx);

                int nodeIdx = getInteger(cmp, "selected");

                String nodeName = nodeIdx > 0 ? getString(getItem(cmp, nodeIdx), "text").trim() : getString(cmp, "text").trim();
                // Keeps only the text before the first '(' of the node label, so "NODE A (10 Hz)"
                // becomes "NODE A ".
                nodeName = nodeName.substring(0, nodeName.indexOf('('));

                cIdx += 3;

                String fname = getString(getItem(panel, cIdx), "text");
                if (fname.trim().length() == 0) {
                    fname = "default.txt";
                }

                // A missing event is appended as the text null, which startElement treats as no
                // event filter.
                String evt = (String) getProperty(getItem(cmp, nodeIdx), "event");

                String nodeId = null;

                if (nodeIdx == -1) {
                    String node = getString(cmp, "text").toUpperCase();
                    nodeId = allNodes.get(node);

                } else {
                    nodeId = getString(getItem(cmp, nodeIdx), "name").trim();
                }

                sb.append("    <device name='").append(dev).append("' startIdx='").append(startIdx).append("' finishIdx='").append(endIdx).append("' ");
                sb.append("loggerId='").append(nodeId).append("' loggerName='").append(nodeName).append("' event='").append(evt);
                sb.append("' filename='").append(fname).append("'/>\n");
                order++;
            }

        }

        sb.append("</dl-task>\n");

        return sb.toString();
    }

    /**
     * Index of the next row to fill while parsing device elements; reset by each dl-task element.
     */
    private int devorder = 0;

    /**
     * While true, parse events go to this class's task handler instead of the inherited one;
     * callers set it just for their parseXML call and clear it in finally.
     */
    private boolean batchDLPSelector = false;

    /**
     * Handles one element of a task description: dl-task resets the row list and the zip name, and
     * each device element fills the next row; any other element throws and aborts the load.
     */
    public void startElement(String name, Hashtable aList) {
        if (!batchDLPSelector) {
            super.startElement(name, aList);
            return;
        }

        if ("dl-task".equals(name)) {

            setString(find("zip name"), "text", aList.get("zip-fname").toString());

            devorder = 0;
            // Removes rows 1 and up, stopping at the first missing number, so only row 0 remains
            // to be reused by the first device element.
            for (int i = 1; find("y name " + i) != null; i++) {
                remove(find("y name " + i));
                remove(find("y start " + i));
                remove(find("y end " + i));
                remove(find("y node " + i));
                remove(find("y units " + i));
                remove(find("y description " + i));
                remove(find("y filename " + i));
            }

            // Components were just removed, so cached name lookups are cleared before later find
            // calls.
            clearName2CompCache();

            return;
        }

        if ("device".equals(name)) {
            // Rows are created only as needed; the first device element reuses row 0.
            if (find("y name " + devorder) == null) {
                addDeviceLine();
            }

            setString(find("y name " + devorder), "text", aList.get("name").toString());
            setString(find("y start " + devorder), "text", aList.get("startIdx").toString());
            setString(find("y end " + devorder), "text", aList.get("finishIdx").toString());
            setString(find("y filename " + devorder), "text", aList.get("filename").toString());

            // The flag is dropped around the yName call and restored after, so startElement calls
            // made meanwhile go to the superclass handler.
            batchDLPSelector = false;
            yName("y name " + devorder, aList.get("name").toString());
            batchDLPSelector = true;

            Object evt = aList.get("event");

            if (evt.equals("null")) {
                evt = null;
            }

            for (int i = 0; i < getCount(find("y node " + devorder)); i++) {
                // With a loggerId the node is matched by item name, and if an event is given by
                // event too; without one, the first item whose label starts with loggerName,
                // ignoring case, is taken.
                if (aList.get("loggerId") != null) {

                    if (getString(getItem(find("y node " + devorder), i), "name").equals(aList.get("loggerId"))) {
                        if ((evt != null) && (!evt.equals(getProperty(getItem(find("y node " + devorder), i), "event")))) {
                            continue;
                        }
                        setInteger(find("y node " + devorder), "selected", i);
                        setString(find("y node " + devorder), "text", getString(getItem(find("y node " + devorder), i), "text"));

                        break;
                    }
                } else {
                    if (getString(getItem(find("y node " + devorder), i), "text").toUpperCase()
                            .startsWith(aList.get("loggerName").toString().toUpperCase().trim())) {
                        setInteger(find("y node " + devorder), "selected", i);
                        setString(find("y node " + devorder), "text", getString(getItem(find("y node " + devorder), i), "text"));
                        break;
                    }
                }

            }

            devorder++;
            return;
        }

        throw new RuntimeException("Unknown element:" + name);

    }

    /**
     * Writes getXML's output to the chosen file, adding ".xml" when missing; the outcome is
     * reported in a message box.
     */
    public void saveXML() {
        if (chooser == null) {
            chooser = new javax.swing.JFileChooser();
        }

        chooser.setFileFilter(xmlFilter);

        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        String fname = chooser.getSelectedFile().getAbsolutePath();
        if (!fname.endsWith(".xml")) {
            fname = fname + ".xml";
        }

        try {

            FileOutputStream fos = new FileOutputStream(fname);

            fos.write(getXML().getBytes());

            fos.close();
        } catch (Exception exc) {
            exc.printStackTrace();
            messageBox("XML file was NOT saved!");
            return;
        }

        messageBox("XML file was saved succesfully!");
    }

    /**
     * Parses the chosen file with batchDLPSelector set so startElement rebuilds the rows; the flag
     * is cleared in finally even when parsing fails.
     */
    public void loadXML() {
        if (chooser == null) {
            chooser = new javax.swing.JFileChooser();
        }

        chooser.setFileFilter(xmlFilter);

        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        try {

            FileInputStream fis = new FileInputStream(chooser.getSelectedFile());
            batchDLPSelector = true;
            parseXML(fis);

            fis.close();

        } catch (Exception exc) {
            exc.printStackTrace();
            messageBox("XML file was NOT sucessfully loaded!");
            return;
        } finally {
            batchDLPSelector = false;
        }

        messageBox("XML file was succesfully loaded!");
    }

}
