/*
 * Wraps SlowPlotGUI for snapshot traces. Each trace is kept by name in myTraces as well as in the
 * display, so the popup dialogs can pick one to delete, rescale or show as a table. When every
 * trace has time on x, setExtrema shifts the range by the trace start time. setTimeLabels then
 * picks the axis extrema and a tick unit, from milliseconds up to calendar dates, based on the
 * span. updateTimeLabels stores the start of the range in startTime, and left clicks add that to
 * the clicked offset to report an absolute time. A right click opens the popup menu, and Ctrl with
 * a right click runs the first listener in the undo list.
 */
package gov.velvetro.controls.tools.plotWrappers;

import gov.velvetro.controls.tools.dialogs.NumberField;
import gov.velvetro.controls.tools.dialogs.TraceTable;
import gov.velvetro.controls.tools.plot.Trace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class adds to SlowPlotGUI addition functionality for snapshot plots.
 * Particularly it adds:<ul>
 *<li> more Menu items;
 *<li> different format to updateing label; (xAxes in example of run time)
 *<li> readOut value and coordinates when the plot is left-clicked
 *</ul>
 *
 * Addition Menu Items include: Scale individual Traces Y, Delete Traces,
 * Show Trace Data, etc.  Plots that use SnapPlotGUI include those that
 * contain snapShot traces.
 */
public class SnapPlotGUI extends SlowPlotGUI {
    /**
     * reject extrema with T2 less than T1.
     */
    public void setExtrema(double commonMin, double commonMax) {
        // An inverted range is ignored entirely, so neither the parent extrema nor the time labels
        // change.
        if(commonMin > commonMax) return;
        super.setExtrema(commonMin, commonMax);
        Trace[] ts = display.getTrace();
        
        // Stays true when the display holds no traces; setTimeLabels then gets the bare range in
        // milliseconds with no start time added.
        boolean trueTimeFlag = true;
        // commonMin and commonMax are in seconds; multiplying by 1000 and casting truncates to
        // whole milliseconds, e.g. 2.0004 s gives 2000.
        long beg = (long)(commonMin * 1000);
        long end = (long)(commonMax * 1000);
        
        // Any trace whose x is not time turns off the absolute labels. Time traces shift beg and end
        // by their start time, and the last such trace decides the values.
        for (int i = 0; i < ts.length; i++) {
            if ((
                !(ts[i] instanceof SnapFTPTrace) || !(((SnapFTPTrace)ts[i]).isXIsTime()))) {
                trueTimeFlag = false;
            } else {
                beg = (long)(commonMin * 1000) +
                ((SnapFTPTrace)ts[i]).getStartTime();
                end = (long)(commonMax * 1000) +
                ((SnapFTPTrace)ts[i]).getStartTime();
            }
            
        }
        // A single trace without time on x keeps the axis in plain numbers, and the parent extrema
        // set above stay in force.
        if (trueTimeFlag) {
            setTimeLabels(5, beg, end);
        }
    }
    
    /**
     * sets only absolute labels.
     */
    public void setTimeLabelsOnly(long beg, long end) {
        // Only the two corner labels change; the x tick labels and startTime keep their previous
        // values, so clicks still use the previous start.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        t1label.setText("T1:" + sdf.format(new Date(beg)));
        t2label.setText("T2:" + sdf.format(new Date(end)));
    }
    
    
    /** start time of the last labelled range, -1 if none yet. */
    protected long startTime = -1L;
    /**
     * sets the display with the right scale.
     */
    public void setTimeLabels(int numberOfLabels, long beg, long end) {
        // Every branch sets the parent extrema in seconds from millisecond inputs using long
        // division, so fractions of a second are dropped before the conversion to double; spans of
        // at least 1000000 ms always start the axis at zero.
        if (end - beg < 1000l) {
            // An end above 1000000 ms makes the axis run from zero over the span; otherwise beg
            // and end are kept as their own positions.
            if (end > 1000000) super.setExtrema(0,
                (end - beg) / 1000);
            else super.setExtrema(beg / 1000,
                end/ 1000);
        } else if (end - beg < 1000000l) {
            // Same rule for spans under 1000000 ms, e.g. beg 2000 and end 602000 give extrema 2 to
            // 602.
            if (end > 1000000) super.setExtrema(0,
                (end - beg) / 1000);
            else super.setExtrema(beg / 1000,
                end/ 1000);
        } else if (end - beg < 4 * 3600l * 1000) { // until 4 hours
            super.setExtrema(0, (end - beg) / 1000);
        } else if (end - beg < 4 * 24 * 3600l * 1000) { // until 4 day
            super.setExtrema(0, (end - beg) / 1000);
        } else if (end - beg < 14 * 24 * 3600l * 1000) { // until 2 w
            super.setExtrema(0, (end - beg) / 1000);
        }else if (end - beg < 543432704L) {
            super.setExtrema(0, (end - beg) / 1000);
        }else {
            super.setExtrema(0, (end - beg) / 1000);
        }
        // Ticks are rebuilt after the extrema, using the original millisecond beg and end.
        updateTimeLabels(numberOfLabels, beg, end);
    }
    public void updateTimeLabels(int numberOfLabels, long beg, long end){
        // Saved before any rebasing below, so it holds the millisecond value of beg that
        // display_mouseClicked adds to the clicked offset.
        this.startTime = beg;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        // Step in relative x between ticks; with numberOfLabels 5 it is 0.25, putting ticks at 0,
        // 0.25, 0.5, 0.75 and 1, while a value of 1 makes dx infinite.
        double dx = 1. / (double)(numberOfLabels - 1);
        // five labels are drawn; numberOfLabels only sets their spacing
        int labels = 5;
        long point;
        // The corner labels show beg and end formatted as dates before any rebasing, whatever unit
        // the ticks use below.
        t1label.setText("T1:" + sdf.format(new Date(beg)));
        t2label.setText("T2:" + sdf.format(new Date(end)));
        
        if (end - beg < 1000l) {
            display.setUnitsLabel("ms");
            // now mseconds
            if (end > 1000000) {
                // Rebased to zero so the ticks show elapsed milliseconds.
                end -= beg; beg = 0;
            }
            for (int i = 0; i < labels; i++) {
                // Long division happens before the cast, so ticks are whole milliseconds, e.g. beg
                // 0 and end 999 give 0.0, 249.0, 499.0, 749.0, 999.0.
                display.updateXLabel("" +(double)((beg * (labels - 1 - i) + end * i)
                    /(labels - 1)), dx * i);
            }
            return;
        }else if (end - beg < 1000000l) {
            display.setUnitsLabel("sec");
            // now seconds
            if (end > 1000000) {
                end -= beg;
                beg = 0;
            }
            // Both ends are truncated to whole seconds before interpolating.
            end /= 1000;
            beg /= 1000;
            for (int i = 0; i < labels; i++) {
                // Here the division is done in double, so beg 0 and end 10000 ms give ticks 0.0,
                // 2.5, 5.0, 7.5, 10.0.
                display.updateXLabel("" +(double)(beg * (labels - 1 - i) + end * i)
                    /(double)(labels - 1), dx * i);
            }
            return;
        }else if (end - beg < 4 * 3600l * 1000) { // until 4 hours
            //now - in minutes
            display.setUnitsLabel("minutes");
            // Spans from 1000000 ms up to 4 hours are always rebased and shown in whole minutes,
            // e.g. a 90-minute span gives 0.0, 22.5, 45.0, 67.5, 90.0.
            end -= beg;
            beg = 0;
            end /= (1000 * 60);
            for (int i = 0; i < labels; i++) {
                display.updateXLabel("" +(double)(beg * (labels - 1 - i) + end * i)
                    /(double)(labels - 1), dx * i);
            }
            return;
        } else if (end - beg < 4 * 24 * 3600l * 1000) { // until 4 day
            // now houres
            display.setUnitsLabel("houres");
            end -= beg;
            beg = 0;
            // Whole hours with long division again, e.g. a 50-hour span gives 0.0, 12.0, 25.0,
            // 37.0, 50.0.
            end /= (1000 * 60 * 60);
            for (int i = 0; i < labels; i++) {
                display.updateXLabel("" +(double)((beg * (labels - 1 - i) + end * i)
                    /(labels - 1)), dx * i);
            }
            return;
        } else if (end - beg < 14 * 24 * 3600l * 1000) { // until 2 w
            // now drop the minutes
            display.setUnitsLabel("");
            // Longer spans fall through to the loop below, which labels ticks with absolute dates
            // instead of a unit; this pattern keeps the hour and zeroes the minutes.
            sdf.applyPattern("MM/dd/yy HH:00");
        }else if (end - beg < 543432704L) {
            // now drop the time of day
            display.setUnitsLabel("");
            sdf.applyPattern("MM/dd/yy");
        } else{ // large periods
            // For the longest spans only the date is printed.
            display.setUnitsLabel("");
            sdf.applyPattern("MM/dd/yy");
        }
        // beg and end are unchanged in the date branches, so each point is an absolute millisecond
        // time, e.g. beg 0 and end of 20 days put ticks every 5 days.
        long[] increasedLabelsArray = new long[labels];
        for (int i = 0; i < increasedLabelsArray.length; i++) {
            point = (beg * (increasedLabelsArray.length - 1 - i) + end * i)
            / (increasedLabelsArray.length - 1);
            display.updateXLabel(sdf.format(new Date(point)), dx * i);
        }

    }
    /** sometimes User wants to have separate window. */
    public static JFrame createFrame() {
        // Builds a standalone window whose single SnapPlotGUI fills the grid bag cell with a
        // 3-pixel inset, then shows it at 500 by 300.
        JFrame frame = new JFrame();
        frame.setTitle("Snap Plot Panel");
        frame.getContentPane().setLayout(new GridBagLayout());
        SnapPlotGUI plotGui = new SnapPlotGUI();
        frame.getContentPane().add(plotGui, new GridBagConstraints(0, 0,
            1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        frame.setSize(500, 300);
        frame.setVisible(true);
        return frame;
    }
    /** use this to react user requests for overlayed Traces. */
    public void setOverlayed(boolean toOverlayed) {
        // Overlay and sweep are opposites, so isOverlayed reads back the inverse of the sweep
        // flag.
        display.setSweep(!toOverlayed);
    }
    
    /** for user control. */
    public boolean isOverlayed() {
        return !display.isSweep();
    }
    
    
    /**
     * Popup entries that jbInit adds to jMenuBar1; the Action fields below run the same handlers.
     */
    protected javax.swing.JMenuItem deleteTrace = new javax.swing.JMenuItem(
    "Delete Trace");
    protected javax.swing.JMenuItem showTraceTable = new
    javax.swing.JMenuItem("Show Trace data");
    
    
    /** to delete all Traces. */
    public void removeAllTraces() {
        Trace[] traces = display.getTrace();
        for (int i = 0; i < traces.length; i ++) {
            // Each trace is asked to clear its queued data, with this panel as the owner, before
            // it is detached from the display.
            traces[i].queueClear(this);
            double[] xymas;
            // Prints the length of the current data array to standard output when the trace has
            // any.
            if (( xymas = traces[i].getCurrentData()) != null)
                System.out.println("current " + xymas.length);
            display.removeTrace(traces[i]);
            // curColIndex goes back to 0 whenever at least one trace is removed.
            curColIndex = 0;
        }
        // Clearing the name map keeps the selection dialogs in step with the now empty display.
        myTraces.clear();
    }
    /** to delete all Traces. */
    public Action removeAllTracesAction = new AbstractAction
    ("remove all traces") {
        // Each Action delegates to the matching method, so a control bound to it behaves like the
        // popup entry.
        public void actionPerformed(ActionEvent e) {
            removeAllTraces();
        }
    };
    
    /** to delete Trace. */
    public Action deleteTraceAction = new AbstractAction("delete trace") {
        public void actionPerformed(ActionEvent e) {
            deleteTrace_actionPerformed(e);
        }
    };
    /** to show Trace Data. */
    public Action showTraceDataAction = new AbstractAction("show trace data") {
        public void actionPerformed(ActionEvent e) {
            showTraceTable_actionPerformed(e);
        }
    };
    /** Construct Me. */
    public SnapPlotGUI() { this(true); }
    /** whether left clicks report absolute time coordinates. */
    protected boolean needT1T2 = true;
    /** Construct Me. */
    public SnapPlotGUI(boolean needMessages) {
        // The parent is built first; jbInit then adds the corner labels and menu entries, and any
        // failure there is printed rather than thrown.
        super(needMessages);
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void showMessage(Object obj){
        // Plain modal message dialog centred on the enclosing frame.
        JOptionPane.showMessageDialog(getFrame(), obj,
            "Message from SnapPlotDisposition",
            JOptionPane.PLAIN_MESSAGE);
    }

    /** Hash remembers all trace objects. */
    protected transient HashMap myTraces = new HashMap();
    public void addTrace(String name, Trace trace, double myMin, double myMax,
        double commonMin, double commonMax ) {
        // A repeated name replaces the earlier map entry, so the earlier trace can no longer be
        // picked by name.
        myTraces.put(name, trace);
        super.addTrace(name, trace, myMin, myMax,
            commonMin, commonMax);
    }
    /** names of all remembered traces. */
    public Object[] getTraceNames() {
        // HashMap order is unspecified, so the default choice offered first in the dialogs is
        // arbitrary.
        return myTraces.keySet().toArray();
    }
    
    /** dialog for selection of the trace. */
    public Trace selectTrace(String action) {
        Object[] names = getTraceNames();
        // No dialog is shown when nothing is registered, and a cancelled dialog also yields null.
        if (names.length == 0) return null;
        Object choice = JOptionPane.showInputDialog(getFrame(),
            "select trace to " + action, action + " trace dialog",
            JOptionPane.PLAIN_MESSAGE, null,
            names, names[0]);
        if (choice == null) return null;
        return  (Trace)myTraces.get(choice);
    }
    /**
     * deletes the selected trace from hash and Display.
     */
    public void deleteTrace_actionPerformed(ActionEvent e) {
        Trace tr = selectTrace("delete");
        if (tr == null) return;
        display.removeTrace(tr);
        // The cast requires a SnapFTPTrace, and the map entry is only removed when its getName
        // equals the key passed to addTrace.
        myTraces.remove(((SnapFTPTrace)tr).getName());
    }
    
    /** sets the Y extrema of a selected trace to user input. */
    public void individualY_actionPerformed(ActionEvent e) {
        Trace tr = selectTrace("scale");
        if (tr == null) return;
        JPanel jp = new JPanel();
        NumberField maxy = new NumberField();
        NumberField miny = new NumberField();
        JLabel max = new JLabel("Y min:");
        JLabel min = new JLabel("Y max:");
        
        maxy.setText("" + tr.getMaxY());
        miny.setText("" + tr.getMinY());
        // Each add inserts at index 0, which reverses the order: the label "Y min:" ends up beside
        // miny, then "Y max:" beside maxy.
        jp.add(maxy, 0);
        jp.add(min, 0);
        jp.add(miny, 0);
        jp.add(max, 0);
        // Only Cancel aborts; OK or closing the dialog goes on to read the fields.
        if (JOptionPane.showConfirmDialog(this, jp,
            "Input y min & max",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
            null) == JOptionPane.CANCEL_OPTION)
            return;
        double ymin = miny.doubleValue();
        double ymax = maxy.doubleValue();
        // Equal bounds are rejected too, leaving the trace scale unchanged.
        if (ymax <= ymin) {
            JOptionPane.showMessageDialog(this, "Error: Max (" + ymax
                + ") less or equal then Min (" + ymin + ")!");
            return;
        } else {
            // Per-trace Y labels are switched on before the trace gets its own extrema; a failing
            // setYExtrema is only printed, and the labels are still redrawn.
            super.setMultyYLabelsFlag(true);
            try {
                tr.setYExtrema(ymin, ymax);
            } catch (Exception E) {
                E.printStackTrace();
            }
            showYLabels(tr);
        }
    }
    
    /**
     * Puts T1 at the left and T2 at the right of grid bag row 1, then adds the delete and
     * show-data entries to the popup.
     */
    private void jbInit() throws Exception {
        add(t1label, new GridBagConstraints(0, 1, 1, 1, 0, 0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(3, 3, 3, 0), 0, 0));
        add(t2label, new GridBagConstraints(1, 1, 1, 1, 0, 0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
            new Insets(3, 3, 3, 3), 0, 0));
        // The inherited timer is stopped at construction, and nothing in this class restarts it.
        timer.stop();
        jMenuBar1.add(deleteTrace);
        deleteTrace.addActionListener(
            new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteTrace_actionPerformed(e);
            }
        });
        jMenuBar1.add(showTraceTable);
        showTraceTable.addActionListener(
            new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTraceTable_actionPerformed(e);
            }
        });
    }
    /** get selected Trace and its Data. */
    public void showTraceTable_actionPerformed(ActionEvent e) {
        Object[] traceNames = getTraceNames();
        // Same selection flow as selectTrace with its own wording; an empty map or a cancelled
        // dialog returns quietly.
        if (traceNames == null || traceNames.length == 0) return;
        Object choice = JOptionPane.showInputDialog(getFrame(),
            "select trace to show",
            "trace dialog",
            JOptionPane.PLAIN_MESSAGE, null,
            traceNames, traceNames[0]);
        if (choice == null) return;
        Trace tr = (Trace)myTraces.get(choice);
        if (tr == null) return;
        // An error while reading the data is logged and then handled like missing data.
        double[] xymas = null;
        try {
            xymas = tr.getCurrentData();
        } catch (Exception ex) {
            pln("" + ex + " occured when take trace data");
            ex.printStackTrace();
        }
        if (xymas == null) return;
        // The title counts points as half the array length, two values per point.
        final TraceTable tt = new TraceTable(getFrame(),
            display.getNameLabel(tr).getText() +
            " N of points: " + xymas.length / 2);
        tt.setData(xymas);
        // Only snapshot traces with time on x hand their start time to the table.
        if (tr instanceof SnapFTPTrace)
            if(((SnapFTPTrace)tr).getXIsTime())
                tt.setStartTime(((SnapFTPTrace)tr).getStartTime());
        tt.modify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Editing switches the display back to sweep mode, then replaces the trace's
                // points with the table contents; the anonymous listener itself is passed as the
                // owner of both queued requests.
                display.setSweep(true);
                tr.queueClear(this);
                tr.queuePoints(this, tt.getData());
            }
        });
        tt.show();
    }


    /** saving to text is disabled for snapshot plots. */
    protected void txtSave_actionPerformed(java.awt.event.ActionEvent e) {
    }
    /** rewritten to support Undo by right-click + Ctrl. */
    protected void display_mouseClicked(MouseEvent evt) {
        // Ctrl with the right button is checked first, because the plain right-button test below
        // would otherwise open the popup.
        if(((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) &
            evt.isControlDown()){
            // Runs and discards the first undo listener, passing a null event.
            if(undo != null && undo.size() > 0){
                ((ActionListener)undo.remove(0)).actionPerformed(null);
            }
            return;
        }
        if(((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)){
            jMenuBar1.show(display, evt.getX(), evt.getY());
        }
        else if(((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)){
            // When no time range has been labelled yet, or needT1T2 is off, the parent handles the
            // click.
            if(!needT1T2 || startTime == -1){
                super.display_mouseClicked(evt);
                return;
            }
            Point2D result = display.getRelativeLocation(
                evt.getX(), evt.getY());
            // The relative location is scaled into the current ranges, so y comes out in data
            // units.
            double dy = minY + result.getY() * (maxY - minY);
            // x is in seconds, so dms is milliseconds from the range origin; e.g. commonMin 0,
            // commonMax 10 and x 0.25 give 2500.0.
            double dms = (commonMin + result.getX()
                * (commonMax - commonMin)) * 1000;
            long time = (long)dms;
            // The fraction of a millisecond, times 1000, is reported as microseconds; a dms of
            // 2500.5 gives time 2500 and ms 500.
            int ms = (int)((dms - time) * 1000);
            // Adding startTime turns the offset into an absolute time for the date formatter.
            time +=  startTime;
            SimpleDateFormat df = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss SSS \'ms \'");
            printMessage("Coordinates are ("
                + df.format(new Date(time)) + ms + " micro seconds, "
                + dy + ")");
            
        }
        
    }
    
    
    public void remakeLabels() {
        // After the parent rebuilds its labels, the first trace alone sets the time range, as its
        // start time plus its x limits in milliseconds.
        super.remakeLabels();
        Trace[] ts = display.getTrace();
        if (ts != null && ts.length > 0) {
            // The first trace must be a SnapFTPTrace for these casts to succeed.
            long beg = (long)(((SnapFTPTrace)ts[0]).getStartTime() +
                ((SnapFTPTrace)ts[0]).getMinX() * 1000);
            long end = (long)(((SnapFTPTrace)ts[0]).getStartTime() +
                ((SnapFTPTrace)ts[0]).getMaxX() * 1000);
            setTimeLabelsOnly(beg, end);
            // Only the labels are rebuilt; unlike setTimeLabels, the parent extrema are left
            // alone, while startTime is updated.
            updateTimeLabels(5, beg, end);
        }
        // revalidate and repaint run even with no traces, so the parent's rebuilt labels are
        // shown.
        display.revalidate();
        display.repaint();
    }
}
