/*
 * Computes a helium usage report for four dewars from data logger history over a fixed time
 * window, on a background thread that the constructor starts. run() issues three retrieval jobs
 * one after another, and all of them deliver batches to plotData. The first job returns valve
 * states, which plotData turns into open/close ValveCycle intervals for each dewar. The second
 * returns level probe readings, which plotData feeds into the matching cycles, and the third
 * returns one flow channel that plotData integrates over time. The cyclesReady and volumeReady
 * flags tell plotData which phase a batch belongs to, and failure carries an error or a
 * cancellation to isResultReady.
 */
package gov.velvetro.controls.webapps.herec;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.tools.serbal.BestDae;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class implements helium recovery calculations.
 **/
public class HeRecCalc implements PlotCallback, Runnable,
        HttpSessionBindingListener {

    /**
     * Logger that the DataLoggerSource reads in all three phases of run.
     */
    private static final String DATALOGGER_NAME = "ArkIv";
    /**
     * Added to a dewar's delivered total for each cycle that ended below ValveCycle.LOW_LEVEL; for
     * example, three such cycles give 1,500 L.
     */
    private static final double VD_COEFF = 500.0; // Liters
    /**
     * Vertical range of the chart drawn by paintResult; cycle volumes outside it are clamped to
     * it.
     */
    private static final double MIN = 0.0;
    private static final double MAX = 550.0;

    private static final DateFormat DATE_FORMAT =
        new SimpleDateFormat("MM/dd/yy HH:mm");
    private static final NumberFormat NUMBER_FORMAT0 =
        new DecimalFormat("#,##0");
    private static final NumberFormat NUMBER_FORMAT1 =
        new DecimalFormat("#,##0.0");

    /**
     * The shared format objects keep internal state, so every static helper is synchronized on the
     * class.
     */
    static synchronized String format(Date val) {
        return DATE_FORMAT.format(val);
    }

    static synchronized String format0(double val) {
        // NaN marks a value that was never computed or is undefined, and it prints as "N/A" rather
        // than "NaN".
        return Double.isNaN(val) ? "N/A" : NUMBER_FORMAT0.format(val);
    }

    static synchronized String format1(double val) {
        return Double.isNaN(val) ? "N/A" : NUMBER_FORMAT1.format(val);
    }

    /**
     * Sizes the per-dewar arrays; PROBES, VALVES, NAMES and COLORS are parallel arrays indexed by
     * dewar, so each must keep this length.
     */
    private static final int DEWAR_COUNT = 4;

    /**
     * Level probe channels requested in the second phase; entry i belongs to dewar i.
     */
    private static final String PROBES[] = {
        "T:A0LLH1",
        "T:A0LLH2",
        "T:A0LLH3",
        "T:A0LLHV"
    };

    /**
     * Valve channels requested in the first phase; plotData reads a value of 1.0 as open and 0.0
     * as closed.
     */
    private static final String VALVES[] = {
        "T|A0PV01",
        "T|A0PV02",
        "T|A0PV03",
        "T|A0PVHE"
    };

    private static final String NAMES[] = {
        "DEWAR 1", 
        "DEWAR 2",
        "DEWAR 3",
        "N. CAVE"
    };

    private static final Color COLORS[] = {
        new Color(0xcc3333),
        new Color(0x33cc33),
        new Color(0x3333cc),
        new Color(0xcc33cc)
    };

    private final Date startTime;
    private final Date endTime;

    /**
     * Collection begins as soon as the object exists; cancel, which also runs when the object
     * leaves its session, stops it.
     */
    public HeRecCalc(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            DaqUser daqUser = new DaqUser("HeRecovery",
                BestDae.getName("default"));

            try {
                DataSource source = new DataLoggerSource(DATALOGGER_NAME);
                DataEvent event = new LoggerRetrievalEvent(startTime, endTime);

                // Each phase gets its own disposition, all built with this object as the
                // PlotCallback.
                DelegatingCallbackDisposition disposition0 =
                    new DelegatingCallbackDisposition(this);
                DelegatingCallbackDisposition disposition1 =
                    new DelegatingCallbackDisposition(this);

                DataLoggerRetrievalItem item0 =
                    new DataLoggerRetrievalItem();
                DataLoggerRetrievalItem item1 =
                    new DataLoggerRetrievalItem();

                // The cycle lists must exist before the first job starts, because plotData appends
                // to them.
                for (int i=0; i<DEWAR_COUNT; i++) {
                    cycles[i] = new ArrayList<ValveCycle>();
                    item0.add(new DataLoggerPlotRequest(VALVES[i], disposition0));
                    item1.add(new DataLoggerPlotRequest(PROBES[i], disposition1));
                }

                // waitForCompletion blocks this thread, so the phases run strictly in order. job
                // stays set while a phase runs so that cancel can stop it.
                job = new DaqJob(source, disposition0, item0, event, daqUser, null);
                job.start();
                job.waitForCompletion();
                job = null;

                // A failure recorded by plotData or cancel ends the run without setting the later
                // flags, so isResultReady throws it instead.
                if (failure != null)
                    return;
                
                // Set before the probe job starts, so plotData sends its points to cycle filling
                // rather than valve edge detection.
                cyclesReady = true;
                // A valve still open at the end of the window keeps VOID_TIME as its end. Closing
                // it at endTime lets ValveCycle.nextPoint accept probe points, because nextPoint
                // ignores every point while endTime is VOID_TIME.
                for (int i=DEWAR_COUNT-1; i>=0; i--) {
                    int cnt = cycles[i].size(); 
                    if (cnt != 0) {
                        ValveCycle cyc = (ValveCycle)cycles[i].get(cnt-1);
                        if (cyc.endTime == ValveCycle.VOID_TIME)
                            cyc.endTime = endTime.getTime();
                    }
                }

                job = new DaqJob(source, disposition1, item1, event, daqUser, null);
                job.start();
                job.waitForCompletion();
                job = null;

                if (failure != null)
                    return;
                
                // The totals start as NaN and are reset to zero just before summing.
                vl0 = 0.0;
                vd0 = 0.0;

                for (int i=0; i<DEWAR_COUNT; i++) {
                    vl[i] = 0.0;
                    vd[i] = 0.0;
                    Iterator z = cycles[i].listIterator();
                    while(z.hasNext()) {
                        ValveCycle cyc = (ValveCycle)z.next();
                        // A cycle with no usable probe points yields a NaN volume; skipping it
                        // keeps the dewar sum from turning into NaN.
                        double vol = cyc.getUsedVolume();
                        if (!Double.isNaN(vol))
                            vl[i] += vol;
                        if (cyc.isLowLevel())
                            vd[i] += VD_COEFF;
                    }
                    vl0 += vl[i];
                    vd0 += vd[i];
                }

                // For example, vl0 = 1,200 and vd0 = 1,500 give 0.8, printed as 80.0. With no
                // low-level cycles vd0 is 0, so ef0 is NaN (printed as N/A) when vl0 is also 0,
                // and infinite otherwise.
                ef0 = vl0/vd0;
                // With both flags set, plotData treats every later batch as flow data.
                volumeReady = true;

                DelegatingCallbackDisposition disposition2 =
                    new DelegatingCallbackDisposition(this);

                DataLoggerRetrievalItem item2 =
                    new DataLoggerRetrievalItem();
                // Only one channel is requested here, so in this phase plotData does not look the
                // channel up by name.
                item2.add(new DataLoggerPlotRequest("T:CHC46", disposition2));
                job = new DaqJob(source, disposition2, item2, event, daqUser, null);
                job.start();
                job.waitForCompletion();
                job = null;

                if (failure != null)
                    return;

                // Reached only after all three phases finish with no failure recorded.
                resultReady = true;
                
            } finally {
                // Disconnects whether run completes, returns early on failure, or throws.
                daqUser.disconnectDataAcquisitionServer();
            }
        } catch (Exception ex) {
            // Any exception, including one raised while setting up a job, becomes the failure that
            // isResultReady rethrows.
            failure = ex;
        }
    }
    
    /**
     * Lets callers poll for completion. A stored failure or cancellation is thrown here instead of
     * reporting an unready result.
     */
    public boolean isResultReady() throws Exception {
        if (failure != null)
            throw failure;
        return resultReady;
    }

    /**
     * Stops the running job if there is one and ignores errors from stop. It then records a
     * failure, so run exits at its next check and plotData discards any further batches.
     */
    public void cancel() {
        if (job != null) {
            try {
                job.stop();
            } catch (Exception ignored) {
            }
        }
        failure = new Exception("Operation canceled");
    }
    
    /**
     * Requires a finished result. Writes a totals table and then a per-cycle table, each wrapped
     * in its own paragraph.
     */
    public void printResult(PrintWriter out) throws Exception {
        
        if (!isResultReady())
            throw new IllegalStateException("Result not ready");
            
        out.println("<p>");
        
        out.println("<table class=\"totals\" cellpadding=\"5\" cellspacing=\"0\" border=\"1\" align=\"center\" width=\"100%\">");
        out.println("<caption>Total Values</caption>");
        out.println("<tr>");
        out.println("<th align=\"center\" colspan=\"5\">Used Amount, <i>L</i></th>");
        out.println("<th align=\"center\" rowspan=\"2\">Delivered<br/>Amount,<br/><i>L</i></th>");
        out.println("<th align=\"center\" rowspan=\"2\">Efficiency,<br/><i>%</i></th>");
        out.println("<th align=\"center\" rowspan=\"2\">CHL Flow</th>");
        out.println("</tr>");
        out.println("<tr>");
        for (int i=0; i<DEWAR_COUNT; i++)
            out.println("<th align=\"center\">"+NAMES[i]+"</th>");
        out.println("<th align=\"center\">Total</th>");
        out.println("</tr>");
        out.println("<tr>");
        for (int i=0; i<DEWAR_COUNT; i++)
            out.println("<td align=\"center\" rowspan=\"2\">"+format0(vl[i])+"</td>");
        out.println("<td align=\"center\" rowspan=\"2\">"+format0(vl0)+"</td>");
        out.println("<td align=\"center\" rowspan=\"2\">"+format0(vd0)+"</td>");
        out.println("<td align=\"center\" rowspan=\"2\">"+format1(ef0 * 100.0)+"</td>");
        // The integrated flow fills a two-row cell: the first row shows it divided by 1,000 and
        // labelled kscf, the second shows it divided by 26.63 and labelled L. The other cells span
        // both rows.
        out.println("<td align=\"center\">"+format0(flow / 1000.0)+" <i>kscf</i></td>");
        out.println("</tr>");
        out.println("<tr>");
        out.println("<td align=\"center\">"+format0(flow / 26.63)+" <i>L</i></td>");
        out.println("</tr>");
        out.println("</table>");
        
        out.println("</p>");
        
        out.println("<p>");
        
        out.println("<table class=\"details\" cellpadding=\"5\" cellspacing=\"0\" border=\"1\" align=\"center\" width=\"100%\">");
        out.println("<caption>Detailed Valve Operation</caption>");
        out.println("<tr>");
        out.println("<th>Valve Opened</th>");
        out.println("<th>Valve Closed</th>");
        out.println("<th>Used Level, <i>in.</i></th>");
        out.println("<th>Used Volume, <i>L</i></th>");
        // The header shows the threshold, for example "< 4.0 in. left".
        out.println("<th>&lt; "+format1(ValveCycle.LOW_LEVEL)+" <i>in.</i> left</th>");
        out.println("</tr>");
        for (int i=0; i<DEWAR_COUNT; i++) {
            // A dewar's heading row is written only when that dewar has at least one cycle.
            boolean has = false;
            Iterator z = cycles[i].listIterator();
            while(z.hasNext()) {
                if (!has) {
                    out.println("<tr><td align=\"center\" colspan=\"5\">" + NAMES[i] + "</td></tr>");
                    has = true;
                }
                ValveCycle c = (ValveCycle)z.next();
                out.println("<tr>");
                out.println("<td align=\"left\">"+format(new Date(c.startTime))+"</td>");
                out.println("<td align=\"left\">"+format(new Date(c.endTime))+"</td>");
                out.println("<td align=\"right\">"+format1(c.getUsedLevel())+"</td>");
                out.println("<td align=\"right\">"+format1(c.getUsedVolume())+"</td>");
                out.println("<td align=\"center\">"+(c.isLowLevel() ? "YES" : "NO")+"</td>");
                out.println("</tr>");
            }
        }
        out.println("</table>");
        
        out.println("</p>");
    }

    /**
     * Paints white over the clip bounds, then draws the plot frame, time and volume labels and a
     * color legend. Each cycle becomes a filled bar whose width is its open duration and whose
     * height is its used volume.
     */
    public void paintResult(Graphics g) throws Exception {
        
        if (!isResultReady())
            throw new IllegalStateException("Result not ready");

        // Margin in pixels around every element.
        int M = 5;
        Rectangle r = g.getClipBounds();
        int w0 = r.width;
        int h0 = r.height;

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w0, h0);
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        FontMetrics e = g.getFontMetrics();

        double yMin = MIN;
        double yMax = MAX;
        // The left edge of the plot leaves room for the wider of the two volume labels plus two
        // margins.
        int x1 = 2 * M +
            Math.max(e.stringWidth(format0(yMin)), e.stringWidth(format0(yMax)));
        int w1 = w0 - x1 - M;
        // Top offset of the plot; h1 subtracts it twice so the same space remains below for the
        // time labels.
        int y1 = 2 * M + e.getHeight();
        int h1 = h0 - 2 * y1;
        double xMin = startTime.getTime();
        double xMax = endTime.getTime();

        g.setColor(Color.GRAY);
        g.drawRect(x1, y1, w1, h1);

        g.setColor(Color.BLACK);

        // Baseline shared by the start and end time labels along the bottom edge.
        int y = h0 - e.getDescent() - e.getLeading()/2 - M;
        String str = format(startTime);
        g.drawString(str, x1, y);
        str = format(endTime);
        g.drawString(str, w0 - e.stringWidth(str) - M, y);

        str = format0(yMin);
        // Adding a third of the ascent roughly centers each volume label on the bottom or top edge
        // of the frame.
        g.drawString(str, x1 - e.getLeading()/2 - e.stringWidth(str) - M, h0 - y1 + e.getAscent()/3 );
        str = format0(yMax);
        g.drawString(str, x1 - e.getLeading()/2 - e.stringWidth(str) - M, y1 + e.getAscent()/3 );

        int x = x1;
        // Legend baseline at the top; entries are separated by 10 px and drawn in their dewar
        // colors.
        y = M + e.getLeading()/2 + e.getAscent();
        str = "Amount of helium used from:";
        g.drawString(str, x, y);
        x += e.stringWidth(str) + 10;
        for (int i=0; i<DEWAR_COUNT; i++) {
            str = NAMES[i];
            g.setColor(COLORS[i]);
            g.drawString(str, x, y);
            x += e.stringWidth(str) + 10;
        }

        // Moves the plot area one pixel inside the gray frame so the bars do not paint over it.
        x1 += 1;
        y1 += 1;
        w1 -= 1;
        h1 -= 1;

        // Pixels per millisecond and per liter. For example, a width of 640 over a one-day window
        // gives about 7.4e-6 px per ms, so a one-hour cycle is about 26 px wide.
        double xs = w1/(xMax-xMin);
        double ys = h1/(yMax-yMin);
        int y2 = y1 + h1;
        for (int i=0; i<DEWAR_COUNT; i++) {
            g.setColor(COLORS[i]);
            Iterator z = cycles[i].listIterator();
            while(z.hasNext()) {
                ValveCycle cyc = (ValveCycle)z.next();
                double v = cyc.getUsedVolume();
                // A NaN volume fails both tests and casts to a bar of zero height.
                if (v > MAX)
                    v = MAX;
                else if (v < MIN)
                    v = MIN;
                int x2 = (int)((cyc.startTime-xMin) * xs + x1);
                int w2 = (int)((cyc.endTime-cyc.startTime) * xs);
                int h2 = (int)((v-yMin) * ys);
                // Bars grow upward from the bottom of the plot area.
                g.fillRect(x2, y1+h1-h2, w2, h2);
            }
        }
    }

    /**
     * Applies cycle detection over received plot data.
     * @param request Plot request.
     * @param timestamp Delivery time.
     * @param context Plot context.
     * @param error ACNET error code.
     * @param numPoints Number of points delivered.
     * @param microSecs Point timestamps.
     * @param nanoSecs Excessive nanoseconds.
     * @param values Values.
     */
    @Override
    public void plotData(Object request, Date timestamp,
        CollectionContext context, int error, int numPoints,
        long[] microSecs, short[] nanoSecs, double[] values) {

        // Once a failure is set, including one from cancel, every later batch is dropped.
        if (failure != null)
            return;

        // A nonzero error code becomes the failure. If the text lookup itself fails, the message
        // keeps the numeric code.
        if (error != 0) {
            String message = "ACNET Error " + error;
            try {
                message = AcnetError.errorCodeToText(error) + ": " +
                    AcnetError.errorCodeToVerboseText(error);
            } catch (SQLException ignored) {
            }
            failure = new Exception(message);
            return;
        }

        // Flow phase: each positive reading is weighted by the microseconds since the previous
        // point. The first point only sets flowTime, because flow starts as NaN. For example, a
        // reading of 100 over 1,000,000 μs adds 0.36.
        if (cyclesReady && volumeReady) {            
            for (int i=0; i<numPoints; i++) {
                long t0 = microSecs[i];
                if (Double.isNaN(flow)) {
                    flow = 0.0;
                } else if (values[i] > 0.0) {
                    flow += values[i] * (t0-flowTime)  * 3.6e-9;
                }
                // flowTime advances on zero or negative readings too, so those intervals add
                // nothing.
                flowTime = t0;
            }
            return;
        }
        
        String name = ((DataLoggerPlotRequest)request).getLoggedName();
        // The phase decides which table is searched; a name missing from that table is a failure.
        int dew = find(cyclesReady ? PROBES : VALVES, name);
        if (dew == -1) {
            failure = new Exception(name+" not found.");
            return;
        }
        
        // Probe phase: cycles are created in time order, so one forward iterator is enough for
        // each batch. A point goes to the first cycle whose end is not before it, and nextPoint
        // ignores points before that cycle's start. Points after the last cycle end the batch.
        if (cyclesReady) {
            Iterator cycles = this.cycles[dew].listIterator();
            ValveCycle cyc = null;
            for (int i=0; i<numPoints; i++) {
                // Microseconds are converted to milliseconds to match the cycle timestamps.
                long t0 = microSecs[i] / 1000;
                while (cyc == null || t0 > cyc.endTime) {
                    if (!cycles.hasNext())
                        return;
                    cyc = (ValveCycle)cycles.next();
                }
                cyc.nextPoint(t0, values[i]);
            }
            return;
        }

        // Valve phase: if the last cycle of this dewar is still open from an earlier batch, it
        // continues; otherwise the batch starts with no cycle open.
        int cnt = this.cycles[dew].size();
        ValveCycle cyc = cnt == 0 ? null : (ValveCycle)this.cycles[dew].get(cnt-1);
        if (cyc != null && cyc.endTime != ValveCycle.VOID_TIME)
            cyc = null;

        for (int i=0; i<numPoints; i++) {
            // Edge detection: 1.0 while no cycle is open starts a new one, and 0.0 while one is
            // open closes it. Repeated values and all other values change nothing.
            if (cyc == null) {
                if (values[i] == 1.0) {
                    cyc = new ValveCycle();
                    cyc.startTime = microSecs[i] / 1000;
                    this.cycles[dew].add(cyc);
                }
            } else {
                if (values[i] == 0.0) {
                    cyc.endTime = microSecs[i] / 1000;
                    cyc = null;
                }
            }
        }
    }

    /**
     * Scans from the end and returns the last matching index, or -1 when nothing matches.
     */
    private int find(String[] array, String value) {
        for (int i=array.length-1; i>=0; i--) {
            if (array[i].equals(value))
                return i;
        }
        return -1;
    }

    /** Data collection cycles. **/
    @SuppressWarnings("unchecked")
    private List[]  cycles = new List[DEWAR_COUNT];

    /** Used volumes, liters. **/
    private double vl[] = new double[DEWAR_COUNT];
    /** Delivered volumes, liters. **/
    private double vd[] = new double[DEWAR_COUNT];

    /** Total volumes, liters. **/
    private double vl0 = Double.NaN;
    /** Total volumes, liters. **/
    private double vd0 = Double.NaN;
    /** Total efficiency. **/
    private double ef0 = Double.NaN;
    /** Last observed timestamp. **/
    private long flowTime = 0;
    /** Flow integral. **/
    private double flow = Double.NaN;

    /**
     * Phase flags that run sets in order; plotData reads the first two to decide how to interpret
     * a batch.
     */
    private boolean cyclesReady = false;
    private boolean volumeReady = false;
    private boolean resultReady = false;

    /**
     * The job currently running, or null between phases, so that cancel can stop it.
     */
    private DaqJob job = null;
    /**
     * Set by plotData, cancel or the catch in run. Once it is non-null, run stops at its next
     * check and isResultReady throws it.
     */
    private Exception failure = null;

    public void valueBound(HttpSessionBindingEvent event) {}
    
    /**
     * Called when the object is removed from its session, including when the session times out or
     * is invalidated, so collection stops along with the session.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        cancel();
    }

}
