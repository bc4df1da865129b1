/*
 * Provides a Swing panel that shows time traces in a PlotDisplay, with a right-click popup menu
 * and public Action objects for setting X and Y ranges, autoscaling, inverting Y, printing, and
 * saving or mailing a JPEG of the plot. Shared state lives in fields: commonMin/commonMax and
 * minY/maxY hold the common axis ranges, and the setters push them to each Trace and rewrite the
 * tick labels at quarter positions. A Swing Timer advances counter by quant seconds per tick and
 * wraps it, resetting the traces, once it leaves the X range. Mouse handlers turn Control-drag
 * into a zoom with an undo stack, Alt-drag into a pan, and clicks into coordinate readouts, the
 * popup menu or an undo. Autoscaling reads each trace's current data through SnapFTPTrace helpers
 * and feeds the result back through setExtrema or setYExtrema.
 */
package gov.velvetro.controls.tools.plotWrappers;

import gov.velvetro.controls.applications.correlation.CorrelatorTrace;
import gov.velvetro.controls.base.util.Misc;
import gov.velvetro.controls.framework.swing.JControlsCheckButton;
import gov.velvetro.controls.framework.swing.JControlsCheckMenuItem;
import gov.velvetro.controls.tools.dialogs.MessageWindow;
import gov.velvetro.controls.tools.dialogs.NumberField;
import gov.velvetro.controls.tools.email.EMailParameters;
import gov.velvetro.controls.tools.email.SendJPEG;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.Side;
import gov.velvetro.controls.tools.plot.Trace;
import gov.velvetro.controls.tools.print.PrintUtil;
import gov.velvetro.controls.tools.svgtools.SVGColorMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

/**
    The GUI wrapper for SlowPlot
*/

public class SlowPlotGUI extends JPanel {
    /**
     * Static lookup of named colors. It is initialized before stdColors because static fields
     * initialize in textual order, and stdColors reads from it.
     */
    protected static SVGColorMap cmap = new SVGColorMap();

    /**
     * Routes a message. With needMess set, the message is appended on a new line to the message
     * window below the plot; otherwise showMessage shows it in a modal dialog. The window branch
     * calls toString on o, so o must not be null there.
     */
    public void printMessage(Object o) {
        if(needMess) mess.append("\n" + o.toString());
        else showMessage(o);
    }

    /**
     * Chooses between the split-pane layout with a message window and a bare plot. It must hold
     * its final value before jbInit runs, which is why the boolean constructor assigns it first.
     */
    protected boolean needMess = true;

    /**
        Static method, which creates new JFrame and
        adds to it this new instance of SlowPlotGUI().
        Method adds to the parent frame gridBagLayout.
    */
    public static JFrame createFrame() {
        // The panel fills the frame's single grid cell in both directions with a 3-pixel margin.
        // The frame is made visible at 500 by 300 pixels before it is returned, so callers get a
        // window already on screen.
        JFrame f = new JFrame();
        f.setTitle("Slow Plot Panel");
        f.getContentPane().setLayout(new GridBagLayout());
        SlowPlotGUI me = new SlowPlotGUI();
        f.getContentPane().add(me, new GridBagConstraints(0,0,1,1,1,1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3,3,3,3),0,0));
        f.setSize(500,300);
        f.setVisible(true);
        return f;
    }

    /** Main plot's display. */
    protected PlotDisplay display = new PlotDisplay();
    /**
     * Popup menu that jbInit fills with the File, X, Y and Autoscale submenus, and that
     * display_mouseClicked shows on a right click.
     */
    protected JPopupMenu jMenuBar1 = new JPopupMenu();
    protected JMenu jMenu1 = new JMenu();
    protected JMenuItem exit = new JMenuItem();

    /**
     * Builds the widgets in jbInit, printing any exception and carrying on. It then puts grid
     * lines at the quarter positions, writes five X and Y labels, and starts the tick timer.
     * Fields declared further down are already initialized here, because field initializers run
     * before the constructor body.
     */
    public SlowPlotGUI() {
        try {
            jbInit();
        }
        catch(Exception e)  { e.printStackTrace(); }
        // Initialize a few things.
        display.setXGrid(new double[] { 0.25, 0.5, 0.75 });
        display.setYGrid(new double[] { 0.25, 0.5, 0.75 });
        // For i from 0 to 4 the label value is commonMin + (i/4)(commonMax − commonMin), written
        // as a weighted sum of the two ends. With the defaults 0..100 on both axes, the labels
        // read 0, 25, 50, 75 and 100 at positions 0 to 1.
        for(int i=0; i<5; ++i) {
            display.setXLabel(0.25*(commonMax*i + commonMin*(4-i)) , i*0.25);
            display.setYLabel(Side.LEFT, 0.25*(maxY*i + minY*(4-i)) , i*0.25);
        }
        display.setUnitsLabel("sec");
        timer.start();
    }

    public void setUnitsLabel(String units) { display.setUnitsLabel(units); }

    /**
     * Same setup as the no-argument constructor, except that needMess is assigned before jbInit.
     * The layout choice (split pane with a message window, or a bare plot) and printMessage's
     * routing therefore follow the argument.
     */
    public SlowPlotGUI(boolean needMess) {
        this.needMess = needMess;
        try {
            jbInit();
        }
        catch(Exception e)  { e.printStackTrace(); }
        // Initialize a few things.
        display.setXGrid(new double[] { 0.25, 0.5, 0.75 });
        display.setYGrid(new double[] { 0.25, 0.5, 0.75 });
        for(int i=0; i<5; ++i) {
            display.setXLabel(0.25*(commonMax*i + commonMin*(4-i)) , i*0.25);
            display.setYLabel(Side.LEFT, 0.25*(maxY*i + minY*(4-i)) , i*0.25);
        }
        display.setUnitsLabel("sec");
        timer.start();
    }

    protected JMenu jMenu2 = new JMenu();
    protected JMenuItem xMin = new JMenuItem();
    protected JMenuItem xMax = new JMenuItem();
    protected JMenuItem xExtr = new JMenuItem();
    protected JMenuItem xQuant = new JMenuItem();
    protected JMenu jMenu3 = new JMenu();
    protected JMenuItem yMin = new JMenuItem();
    protected JMenuItem yMax = new JMenuItem();
    protected JMenuItem yExtr = new JMenuItem();
    protected JMenuItem print = new JMenuItem();
    protected JMenuItem saveJPEG = new JMenuItem();
    protected GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Message window that sits below the plot; it is only placed in the layout when needMess is
     * true.
     */
    protected MessageWindow mess = new MessageWindow();
    /**
     * Cache filled by getFrame on the first successful search.
     */
    protected Frame frame = null;
    protected JLabel t1label = new JLabel();
    protected JLabel t2label = new JLabel();
    protected JMenu jMenu4 = new JMenu();
    protected JMenuItem autoScale = new JMenuItem("Autoscale to fit all");
    protected JMenuItem autoscaleY = new JMenuItem();
    protected JMenuItem autoscaleX = new JMenuItem();
    protected JSplitPane jSplitPane1 = new JSplitPane();

    protected boolean needT1T2 = false;

    /**
     * Sets menu texts, wires each menu item to its matching *_actionPerformed method through an
     * anonymous listener, installs the mouse listeners on the plot, lays out the panel and
     * assembles the popup menu. Items declared later in the class, such as mailJPEG, txtSave and
     * individualY, already exist here because instance field initializers run before any
     * constructor body.
     */
    private void jbInit() throws Exception {
        jMenu1.setText("File");
        exit.setText("Exit");
        exit.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    exit_actionPerformed(e);
                }
            }
        );
        jMenu2.setText("X scale/timer settings");
        xMin.setText("X min");
        xMin.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    xMin_actionPerformed(e);
                }
            }
        );
        xMax.setText("X max");
        xMax.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    xMax_actionPerformed(e);
                }
            }
        );
        xExtr.setText("X extremas");
        xExtr.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    xExtr_actionPerformed(e);
                }
            }
        );
        xQuant.setText("X quant");
        xQuant.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    xQuant_actionPerformed(e);
                }
            }
        );
        jMenu3.setText("Y scale");
        yMin.setText("Y minimum");
        yMin.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    yMin_actionPerformed(e);
                }
            }
        );
        yMax.setText("Y maximum");
        yMax.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    yMax_actionPerformed(e);
                }
            }
        );
        yExtr.setText("Y extremas");
        yExtr.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    yExtr_actionPerformed(e);
                }
            }
        );
        display.setSweep(true);
        // Drag events feed the rubber-band zoom and live panning. The press, release and click
        // handlers below start and finish those gestures.
        display.addMouseMotionListener(
            new MouseMotionAdapter()
            {
                public void mouseDragged(MouseEvent e)
                {
                    display_mouseDragged(e);
                }
            }
        );
        display.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    display_mouseClicked(e);
                }
                public void mousePressed(MouseEvent e)
                {
                    display_mousePressed(e);
                }
                public void mouseReleased(MouseEvent e)
                {
                    display_mouseReleased(e);
                }
            }
        );
        print.setText("Print");
        print.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    print_actionPerformed(e);
                }
            }
        );
        saveJPEG.setText("Save as JPEG");
        saveJPEG.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    saveJPEG_actionPerformed(e);
                }
            }
        );
        mailJPEG.setText("Mail JPEG");
        mailJPEG.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    mailJPEG_actionPerformed(e);
                }
            }
        );
        this.setLayout(gridBagLayout1);
        // Font style 1 is Font.BOLD.
        t1label.setFont(new Font("Dialog", 1, 12));
        t1label.setText("T1:");
        t2label.setFont(new Font("Dialog", 1, 12));
        t2label.setText("T2:");
        jMenu4.setText("Autoscale");
        autoScale.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    autoScale_actionPerformed(e);
                }
            }
        );
        autoscaleY.setText("Autoscale Y");
        autoscaleY.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    autoscaleY_actionPerformed(e);
                }
            }
        );
        autoscaleX.setText("Autoscale X");
        autoscaleX.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    autoscaleX_actionPerformed(e);
                }
            }
        );
        txtSave.setText("Save Traces data in TEXT (CSV)");
        txtSave.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    txtSave_actionPerformed(e);
                }
            }
        );
        // With needMess, the plot sits above the message window in a vertical split whose divider
        // starts 400 pixels from the top. Otherwise the plot alone fills a grid cell spanning two
        // columns.
        if(needMess) {
            this.add(jSplitPane1, new GridBagConstraints(0,0,2,1,1,1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3,3,3,3),0,0));
            jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
            jSplitPane1.add(display,JSplitPane.TOP);
            jSplitPane1.add(mess,JSplitPane.BOTTOM);
            jSplitPane1.setDividerLocation(400);
        }
        else
            this.add(display, new GridBagConstraints(0,0,2,1,1,1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3,3,3,3),0,0));

        autoscaleYTraces.setText("Autoscale Y - Individual Traces");
        autoscaleYTraces.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    autoscaleYTraces_actionPerformed(e);
                }
            }
        );
        individualY.setText("Individual trace Y extremas");
        individualY.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    individualY_actionPerformed(e);
                }
            }
        );
        // The popup holds four submenus: File, X scale/timer settings, Y scale and Autoscale. The
        // order of these add calls is the order shown to the user.
        jMenuBar1.add(jMenu1);
        jMenuBar1.add(jMenu2);
        jMenuBar1.add(jMenu3);
        jMenu1.add(mailJPEG);
        jMenu1.add(saveJPEG);
        jMenu1.add(txtSave);
        jMenu1.add(print);
        jMenu1.addSeparator();
        jMenu1.add(exit);
        jMenu2.add(xMin);
        jMenu2.add(xMax);
        jMenu2.add(xExtr);
        jMenu2.add(xQuant);
        jMenu3.add(yMin);
        jMenu3.add(yMax);
        jMenu3.add(yExtr);
        jMenu3.add(individualY);
        jMenuBar1.add(jMenu4);
        jMenu4.add(autoScale);
        jMenu4.add(autoscaleY);
        jMenu4.add(autoscaleX);
        jMenu4.add(autoscaleYTraces);
    }

    // Actions:
    public Action autoscaleAction = new AbstractAction("autoscale") {
            // These public Action objects let other components, such as toolbar or check buttons,
            // trigger the same handlers as the popup menu. Each one only forwards its event.
            public void actionPerformed(ActionEvent e) { autoScale_actionPerformed(e); }};
    public Action autoscaleXAction = new AbstractAction("autoscale x") {
            public void actionPerformed(ActionEvent e) { autoscaleX_actionPerformed(e); }};
    public Action autoscaleYAction = new AbstractAction("autoscale y") {
            public void actionPerformed(ActionEvent e) { autoscaleY_actionPerformed(e); }};
    public Action autoscaleYTracesAction = new AbstractAction("autoscale y - individual trace") {
            public void actionPerformed(ActionEvent e) { autoscaleYTraces_actionPerformed(e); }};
    /**
     * Runs the same per-trace Y autoscale as autoscaleYTracesAction.
     */
    public Action individualYTracesAction = new AbstractAction("individual traces scale") {
            public void actionPerformed(ActionEvent e) { autoscaleYTraces_actionPerformed(e); }};
    public Action xExtremumsAction = new AbstractAction("set x min & max") {
            public void actionPerformed(ActionEvent e) { xExtr_actionPerformed(e); }};
    public Action yExtremumsAction = new AbstractAction("set y min & max") {
            public void actionPerformed(ActionEvent e) { yExtr_actionPerformed(e); }};
    public Action yMaxAction = new AbstractAction("set y max") {
            public void actionPerformed(ActionEvent e) { yMax_actionPerformed(e); }};
    public Action yMinAction = new AbstractAction("set y min") {
            public void actionPerformed(ActionEvent e) { yMin_actionPerformed(e); }};
    public Action xMaxAction = new AbstractAction("set x max") {
            public void actionPerformed(ActionEvent e) { xMax_actionPerformed(e); }};
    public Action xMinAction = new AbstractAction("set x min") {
            public void actionPerformed(ActionEvent e) { xMin_actionPerformed(e); }};
    public Action switchARAction = new AbstractAction("absolute/relative") {
            // Reads the selected state of the JControlsCheckButton or JControlsCheckMenuItem that
            // fired; selected means absolute time in autoscaleX. Events from any other source are
            // ignored.
            public void actionPerformed(ActionEvent e) {
                Object o = e.getSource();
                boolean flag = false;
                if(o instanceof JControlsCheckButton)
                    flag = ((JControlsCheckButton) o).isSelected();
                else if(o instanceof JControlsCheckMenuItem)
                     flag = ((JControlsCheckMenuItem) o).isSelected();
                else
                    return;
                autoscaleX(flag); }
    };
    public Action invertAction = new AbstractAction("invert Y") {
            // Uses the same source check as switchARAction. When selected, the Y axis of every
            // trace and of the common range is inverted.
            public void actionPerformed(ActionEvent e) {
                Object o = e.getSource();
                boolean flag = false;
                if(o instanceof JControlsCheckButton)
                    flag = ((JControlsCheckButton) o).isSelected();
                else if(o instanceof JControlsCheckMenuItem)
                     flag = ((JControlsCheckMenuItem) o).isSelected();
                else
                    return;
                invertY(flag);
            }
    };
    public Action saveTextAction = new AbstractAction("save traces in ASCII") {
            public void actionPerformed(ActionEvent e) { txtSave_actionPerformed(e); }};

    /**
     * When true, Y labels are drawn per trace in trace colors by showIndividualYLabels. When
     * false, one common set appears on the left side.
     */
    protected boolean multyYLabelsFlag = false;

    public boolean getMultyYLabelsFlag() { return multyYLabelsFlag; }
    /**
     * Always hides the right-side labels. The labels are only rebuilt when the flag actually
     * changes, so passing the current value does nothing more.
     */
    public void setMultyYLabelsFlag(boolean vis) {
        display.setYLabelDisplay(Side.RIGHT, false);
        if(multyYLabelsFlag != vis) {
            multyYLabelsFlag = vis;
            showYLabels();
        }
    }

    /**
     * Makes every trace's Y extrema descending when vis is true and ascending when false, swapping
     * only pairs in the wrong order, so repeated calls with the same flag change nothing. For
     * example, a trace at 0..100 with vis true becomes setYExtrema(100, 0); a second call finds
     * 100 > 0 and leaves it. Equal ends are never swapped. The common minY/maxY pair follows the
     * same rule before the labels are rebuilt.
     */
    public void invertY(boolean vis) {
        Trace[] t = display.getTrace();
        if(t == null) return;
        for(int i = 0; i < t.length; ++i){
            double y0 = t[i].getMinY();
            double y1 = t[i].getMaxY();
            if((vis && y0 < y1) || (!vis && y0 > y1))
                try{
                    t[i].setYExtrema(y1,y0);
                } catch(Exception e){ e.printStackTrace(); }
        }
        if((vis && minY < maxY) || (!vis &&minY> maxY)) {
            double y0 = minY;
            minY = maxY;
            maxY = y0;
        }
        showYLabels();
        repaint();
    }

    public void addTrace(String name, Trace t) {
        // Uses the current common X range and a default Y range of 0 to 100.
        addTrace(name, t, commonMin, commonMax, 0., 100.);
    }

    /**
     * Eight colors handed out in turn to traces that have no color of their own.
     */
    protected static final Color[] stdColors = new Color[] {
        (Color) cmap.get("black"),
        (Color) cmap.get("green"),
        (Color) cmap.get("blue"),
        (Color) cmap.get("red"),
        (Color) cmap.get("brown"),
        (Color) cmap.get("darkgreen"),
        (Color) cmap.get("darkblue"),
        (Color) cmap.get("crimson")};
    protected static final int colorsAmount = stdColors.length;
    /**
     * Index of the next stdColors entry. addTrace wraps it to 0 after the last color, and clean
     * resets it.
     */
    protected int curColIndex = 0;

    protected boolean leftSide = true;

    /**
     * Ignores a trace already in the display, compared by identity rather than equals. Otherwise
     * it adds the trace with its name label, applies the given bounds, and assigns a color.
     */
    public void addTrace(String name, Trace t, double x0, double x1, double y0, double y1 ) {
        Trace[] existingTraces = display.getTrace();
        if (existingTraces != null) {
            for(int i = 0; i < existingTraces.length; ++i) {
                if(existingTraces[i] == t) return;
            }
        }
        display.addTrace(t);
        display.setNameLabel(t, name);
        try {
        // only finite, increasing X bounds are applied
        if(!(Double.isNaN(x0) || Double.isNaN(x1) ||
            Double.isInfinite(x0) || Double.isInfinite(x1) ||
                x1 <= x0 )) {
            t.setXExtrema(x0, x1);
        }
        // Y bounds only need to be finite. A y0 greater than y1 is accepted, which is how an
        // inverted axis is stored (see invertY).
        if(!(Double.isNaN(y0) || Double.isNaN(y1) || Double.isInfinite(y0) || Double.isInfinite(y1))) {
            t.setYExtrema(y0, y1);
        }

        // SnapFTPTrace and CorrelatorTrace remember their color. An existing own color is reused
        // without advancing curColIndex; otherwise the next standard color is taken and saved as
        // the own color, so re-adding the trace keeps it. Other trace types always take the next
        // standard color.
        if(t instanceof SnapFTPTrace){
            if (((SnapFTPTrace) t).getOwnColor() != null) {
                t.setColor(((SnapFTPTrace)t).getOwnColor());
            } else {
                t.setColor(stdColors[curColIndex++]);
            }
            ((SnapFTPTrace) t).setOwnColor(t.getColor());
        }
        else if(t instanceof CorrelatorTrace){
            if (((CorrelatorTrace) t).getOwnColor() != null) {
                t.setColor(((CorrelatorTrace)t).getOwnColor());
            } else {
                t.setColor(stdColors[curColIndex++]);
            }
            ((CorrelatorTrace) t).setOwnColor(t.getColor());
        }
        else
            t.setColor(stdColors[curColIndex++]);
        // Wraps after the eighth color. For example, with curColIndex at 7 a new trace gets
        // crimson and the index returns to 0.
        if(curColIndex == colorsAmount) curColIndex = 0;
        } catch (PropertyVetoException ex) {pln("Strange things happens:" + ex); }
    }
    /**
     * Console helper used for exception reports and debug output throughout the class.
     */
    public static void pln(String s) { System.out.println(s); }

    /** Maximum value for x scale, in seconds. */
    protected double commonMax = 100.0;

    /** Minimum value for x scale, in seconds. */
    protected double commonMin = 0.0;

    /** Time delay between two consecutive ticks, in seconds. */
    protected double quant = 0.1;

    /** Minimum value for y scale. */
    protected double minY = 0;
    /** Maximum value for y scale. */
    protected double maxY = 100;

    /**
     * Shows a modal plain dialog over the enclosing frame, or over the default frame when getFrame
     * finds none.
     */
    public void showMessage(Object o) {
        JOptionPane.showMessageDialog(this.getFrame(), o, "Message from SlowPlotGUI", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Rejects a maximum below the current minimum but accepts one equal to it. The new maximum is
     * pushed to each trace and the five X labels are rewritten through cutOffZeros. For example,
     * min 0 and max 60 give 0.0, 15.0, 30.0, 45.0 and 60.0.
     */
    public void setMax(double Max) {
        if(Max < commonMin) return;
        this.commonMax = Max;
        Trace[] t = display.getTrace();
        try{
        if(t != null) for(int i = 0; i < t.length; ++i)
            t[i].setMaxX(commonMax);
        for(int i=0; i<5; ++i) {
            display.updateXLabel( cutOffZeros(0.25*(commonMax*i + commonMin*(4-i))), i*0.25);
        }
        } catch (PropertyVetoException ex) {pln("Strange things happens:" + ex); }
    }

    /**
     * Unlike setMax, accepts any value, including one above commonMax. The traces and labels are
     * updated the same way.
     */
    public void setMin(double min) {
        commonMin = min;
        Trace[] t = display.getTrace();
        try{
        if(t != null)
            for(int i = 0; i < t.length; ++i)
                t[i].setMinX(commonMin);
        for(int i=0; i<5; ++i)
            display.updateXLabel( cutOffZeros( 0.25*(commonMax*i + commonMin*(4-i))), i*0.25);
        } catch (PropertyVetoException ex) {pln("Strange things happens:" + ex); }
    }

    /**
     * Returns unchanged when min > max. Equal ends are stored in the fields but not pushed to
     * traces or labels, because that update only runs for min < max.
     */
    public void setExtrema(double min, double max) {
        if(min > max) return;
        commonMin = min;
        commonMax = max;
        Trace[] t = display.getTrace();
        if(commonMin < commonMax)
        try{
            if(t != null)
                for(int i = 0; i < t.length; ++i)
                    t[i].setXExtrema(commonMin, commonMax);
            for(int i=0; i<5; ++i)
                display.updateXLabel( cutOffZeros(0.25*(commonMax*i + commonMin*(4-i))), i*0.25);
            } catch (PropertyVetoException ex) {pln("Strange things happens:" + ex); }
    }

    /**
     * Restarts the timer so the new period applies at once. The delay is quant seconds in whole
     * milliseconds, truncated: 0.25 gives 250 ms and 0.0005 gives 0.
     */
    public void setQuant(double Quant) {
        quant = Quant;
        timer.stop();
        timer.setDelay((int) (1000.0*quant));
        timer.start();
    }

    public double getQuant() {return quant; }

    public double getMax() { return commonMax; }
    public double getMin() { return commonMin; }
    public double getYMax() { return maxY; }
    public double getYMin() { return minY; }

    /**
     * Trims floating-point noise from the decimal text of a. A run of four zeros after the point
     * cuts the text there while keeping any exponent, so 0.30000000000000004 becomes 0.3. Text
     * without a point is returned as it is.
     */
    protected static String cutOffZeros(double a) {
        String s = "" + a;
        int k = s.indexOf(".");
        if(k == -1) return s;
        int n = s.indexOf("0000", k);
        if(n != -1 && k < n) {
            int exp = s.indexOf("E");
            if(exp != -1) s = s.substring(0, n) + s.substring(exp);
            else s = s.substring(0, n);
        }
        // A run of nines is rounded at the same place, applied to the result of the zeros step.
        n = s.indexOf("9999", k);
        if(n != -1 && k < n) {
            int exp = s.indexOf("E");
            // The scale is the number of digits between the point and the run of nines. In
            // 0.7999999999999999 the point is at index 1 and the nines start at 3, so the scale is
            // 1 and HALF_UP gives 0.8. Only the mantissa is rounded; the exponent is appended back
            // afterwards.
            String r = new BigDecimal(exp != -1 ? s.substring(0, exp) : s).setScale(n - k - 1, RoundingMode.HALF_UP).toPlainString();
            if(exp != -1) s = r + s.substring(exp);
            else s = r;
        }
        return s;
    }

    /**
     * Stores the maximum without checking it against minY, so it can produce an inverted axis. It
     * pushes the value to every trace and rewrites the common left labels.
     */
    public void setYMax(double Max){
        maxY = Max;
        Trace[] t = display.getTrace();
        try{
            if(t != null)
                for(int i = 0; i < t.length; ++i)
                    t[i].setMaxY(maxY);
            for(int i=0; i<5; ++i) {
                display.updateYLabel(Side.LEFT,
                        cutOffZeros(0.25*(maxY*i + minY*(4-i))) , i*0.25);
             }
        } catch (PropertyVetoException ex) {pln("Strange things happens:" + ex); }
    }

    /**
     * Mirror of setYMax for the lower end.
     */
    public void setYMin(double min) {
        minY = min;
        Trace[]  t = display.getTrace();
        try{
            if(t != null)
                for(int i = 0; i < t.length; ++i)
                    t[i].setMinY(minY);
            for(int i=0; i<5; ++i)
                display.updateYLabel(Side.LEFT,
                    cutOffZeros(0.25*(maxY*i + minY*(4-i))) , i*0.25);
            } catch (PropertyVetoException ex) {pln("Strange things happens:" + ex); }
    }

    /**
     * Stores both ends and pushes them to each trace but leaves the labels alone. Callers such as
     * yExtr_actionPerformed and autoscaleY_actionPerformed follow it with showYLabels.
     */
    public void setYExtrema(double min, double max) {
        minY = min;
        maxY = max;
        Trace[]  t = display.getTrace();
        try{
            if(t != null)
                for(int i = 0; i < t.length; ++i)
                    t[i].setYExtrema(minY, maxY);
        } catch (PropertyVetoException ex) {pln("Strange things happens:" + ex); }
    }

    /** Last tick. */
    protected double counter = commonMin;
    /**
     * Only stored and returned by its accessors within this class.
     */
    protected int pointsNumber = 100;

    public double getCurrentTick(){ return counter; }

    public void setPointsNumber(int number) { pointsNumber = number; }
    public int getPointsNumber() { return pointsNumber; }
    /** Timer used to generate ticks. */
    protected Timer timer = new Timer((int) (1000*quant), new ActionListener(){
                // Each tick advances counter by quant seconds. The initial delay uses quant's
                // default of 0.1, or 100 ms, because quant is initialized earlier in textual
                // order. When counter leaves [commonMin, commonMax], it restarts at commonMin and
                // every trace gets queueReset with this listener as the source. With 0..100 and
                // quant 0.1, the wrap comes after about 1001 ticks.
                public void actionPerformed(ActionEvent e) {
                    counter += quant;
                    if(counter > commonMax || counter < commonMin) {
                        counter = commonMin;
                        Trace[] t = display.getTrace();
                        if(t != null)
                            for(int i = 0; i < t.length; ++i)
                                t[i].queueReset(this);
                    }
                }
            });

    /**
     * Disposes the frame found by getFrame.
     */
    protected void exit_actionPerformed(ActionEvent e) {
        getFrame().dispose();
    }

    /**
     * Opens a number field prefilled with the current minimum. Only the Cancel button aborts; any
     * other result applies the value through setMin.
     */
    protected void xMin_actionPerformed(ActionEvent e) {
        NumberField f = new NumberField();
        f.setText(commonMin + "");
        int res = JOptionPane.showConfirmDialog(this, f,
        "Input x minimum (seconds)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // do nothing:
        if(res == JOptionPane.CANCEL_OPTION) return;
        // set range and set labels:
        setMin(f.doubleValue());
    }

    protected void xMax_actionPerformed(ActionEvent e) {
        NumberField f = new NumberField();
        f.setText(commonMax + "");
        int res = JOptionPane.showConfirmDialog(this, f,
        "Input x maximum (seconds)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // do nothing:
        if(res == JOptionPane.CANCEL_OPTION) return;
        // set range and set labels:
        setMax(f.doubleValue());
    }

    /**
     * The entered period in seconds goes to setQuant, which restarts the timer.
     */
    protected void xQuant_actionPerformed(ActionEvent e) {
        NumberField f = new NumberField();
        f.setText(quant + "");
        int res = JOptionPane.showConfirmDialog(this, f,
        "Input x quant (seconds)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // do nothing:
        if(res == JOptionPane.CANCEL_OPTION) return;
        // set timer period:
        setQuant(f.doubleValue());
    }

    /**
     * Adding each component at index 0 reverses their order, so the row reads "X min:", f2, "X
     * max:", f1. f2 therefore holds commonMin and f1 holds commonMax, which matches the argument
     * order of setExtrema below.
     */
    protected void xExtr_actionPerformed(ActionEvent e) {
        JPanel panel = new JPanel();
        NumberField f1 = new NumberField(), f2 = new NumberField();
        JLabel l1 = new JLabel("X min:"), l2 = new JLabel("X max:");
        f1.setText(commonMax + ""); f2.setText(commonMin + "");
        panel.add(f1,0); panel.add(l2,0); panel.add(f2,0); panel.add(l1,0);
        int res = JOptionPane.showConfirmDialog(this, panel,
        "Input x min & max (seconds)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // do nothing:
        if(res == JOptionPane.CANCEL_OPTION) return;
        // set range and set labels:
        setExtrema(f2.doubleValue(), f1.doubleValue() );
    }

    /**
     * Uses the same reversed layout as xExtr_actionPerformed: f2 shows minY and f1 shows maxY.
     * setYExtrema does not touch the labels, so showYLabels is called afterwards.
     */
    protected void yExtr_actionPerformed(ActionEvent e) {
        JPanel panel = new JPanel();
        NumberField f1 = new NumberField(), f2 = new NumberField();
        JLabel l1 = new JLabel("Y min:"), l2 = new JLabel("Y max:");
        f1.setText(maxY + ""); f2.setText(minY + "");
        panel.add(f1,0); panel.add(l2,0); panel.add(f2,0); panel.add(l1,0);
        int res = JOptionPane.showConfirmDialog(this, panel,
        "Input y min & max", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // do nothing:
        if(res == JOptionPane.CANCEL_OPTION) return;
        // set range and set labels:
        setYExtrema(f2.doubleValue(), f1.doubleValue() );
        showYLabels();
    }

    /**
     * setYMin already rewrites the common labels. The following showYLabels then chooses between
     * common and per-trace labels according to multyYLabelsFlag.
     */
    protected void yMin_actionPerformed(ActionEvent e) {
        NumberField f = new NumberField();
        f.setText("" + minY);
        int res = JOptionPane.showConfirmDialog(this, f,
        "Input y minimum (seconds)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // do nothing:
        if(res == JOptionPane.CANCEL_OPTION) return;
        // set range and set labels:
        setYMin(f.doubleValue());
        showYLabels();
    }

    /**
     * Same flow as yMin_actionPerformed, for the upper end.
     */
    protected void yMax_actionPerformed(ActionEvent e) {
        NumberField f = new NumberField();
        f.setText("" + maxY);
        int res = JOptionPane.showConfirmDialog(this, f,
        "Input y maximum", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // do nothing:
        if(res == JOptionPane.CANCEL_OPTION) return;
        // set range and set labels:
        setYMax(f.doubleValue());
        showYLabels();
    }

    /**
     * Prints only the plot component, not the menus or the message window.
     */
    protected void print_actionPerformed(ActionEvent e) {
        PrintUtil.printComponent(display);
    }

    /**
     * Created on first use by getFileName and kept, so the chooser remembers its last directory
     * between dialogs. Marking it transient keeps it out of serialized state.
     */
    protected transient JFileChooser chooser = null;
    /**
     * Shows directories so the user can navigate, plus files whose name ends in jpg. The test is
     * case-sensitive and does not accept a jpeg ending.
     */
    static FileFilter jpegFilter = new FileFilter() {
        public boolean accept(File f) {
            if(f.isDirectory()) return true;
            if(f.getName().endsWith("jpg")) return true;
            return false;
        }
        public String getDescription() {
            return "image (JPEG) files";
        }
    };

    /**
     * Returns the selected path, or null when the user cancels or closes the dialog. The given
     * filter replaces whatever filter the shared chooser had before.
     */
    public String getFileName(java.awt.Frame parent, boolean save, FileFilter filter) {
        if (chooser == null) chooser = new JFileChooser();
        chooser.setFileFilter(filter);
        int choice = save? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if(choice != JFileChooser.APPROVE_OPTION ) return null;
        return chooser.getSelectedFile().getPath();
    }

    protected JMenuItem mailJPEG = new JMenuItem();

    /**
     * Walks up the parent chain to the first Frame and caches it. Until the panel is inside a
     * Frame this returns null, and the search is repeated on the next call.
     */
    public java.awt.Frame getFrame() {
        if(frame != null) return frame;
        Component c = this;
        while( c != null && !(c instanceof Frame)) c = c.getParent();
        if(c != null ) frame = (java.awt.Frame) c;
        return frame;
    }

    /**
     * Renders the plot to an image and writes it as a JPEG to the chosen path. Nothing happens on
     * cancel, and write errors are only printed.
     */
    protected void saveJPEG_actionPerformed(ActionEvent e) {
        String fileName = getFileName(getFrame(), true, jpegFilter);
        if(fileName != null)
            try{
                Misc.imageToJPEG(fileName, Misc.imageFromComponent(display));
            }catch(IOException ex){ pln("exception during writing to file: " + ex); }
    }

    /**
     * Pre-fills the parameter dialog from a fresh message. Only if the user confirms does it copy
     * the parameters back, attach the plot when a JPEG was requested, and send.
     */
    protected void mailJPEG_actionPerformed(ActionEvent e){
        SendJPEG message = new SendJPEG();
        EMailParameters params = new EMailParameters();
        params.getFromMessage(message);
        if(params.showDialog(getFrame())) {
            params.fillMessage(message);
            if(params.isJPEG()) message.setJComponent(display);
            message.send();
        } else return;
    }

    /**
     * The order of the tests matters. A right click with Control is checked first and pops the
     * newest undo entry at index 0, so it never reaches the plain right-click popup. A left click
     * converts the relative position to data coordinates with the common ranges: relative (0.5,
     * 0.25) on X 0..100 and Y 0..40 prints (50.0, 10.0).
     */
    protected void display_mouseClicked(MouseEvent e) {
        if((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 & e.isControlDown()) {
            if(undo != null && undo.size() > 0)
                ((ActionListener) undo.remove(0)).actionPerformed(null);
            return;
        }
        if((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            jMenuBar1.show(display, e.getX(), e.getY());
            return;
        }
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            Point2D r = display.getRelativeLocation(e.getX(), e.getY());
            printMessage("Coordinates are (" + (commonMin + r.getX()*(commonMax-commonMin)) +
                ", " + (minY + r.getY()*(maxY-minY)) + ")");
        }
    }

    /**
     * Removes every trace from the display and restarts color assignment from the first standard
     * color. The common ranges keep their values.
     */
    public void clean() {
        Trace[] t = display.getTrace();
        for(int i = 0; i < t.length; ++i)
            display.removeTrace(t[i]);
        curColIndex = 0;
    }

    public void autoScale_actionPerformed(ActionEvent e) {
        // Autoscales X in relative mode first, then Y.
        autoscaleX_actionPerformed(null);
        autoscaleY_actionPerformed(null);
    }

    public int countTraces() {
        Trace[] t = display.getTrace();
        return (t == null? 0 : t.length);
    }

    public void setColumns(int i) {
        display.setNameColumns(i);
        display.setStackHeight(7);
    }

    /**
     * Judges membership by whether the display holds a name label for the trace, which addTrace
     * always sets.
     */
    public boolean containTrace(Trace t) {
        return display.getNameLabel(t) != null;
    }

    /**
     * Switches back to common labels, then computes each trace's data range, rounds it with
     * alignToPowerOf10, and takes the overall minimum and maximum of those rounded pairs as the
     * common Y range. Every trace must be a SnapFTPTrace: otherwise the cast in the log line
     * throws, and the catch logs it and returns with the ranges unchanged.
     */
    public void autoscaleY_actionPerformed(ActionEvent e) {
        if(multyYLabelsFlag) setMultyYLabelsFlag(false);
        Trace[] t = display.getTrace();
        if(t == null ||  t.length == 0) return;
        double[] res = new double[2 * t.length];
        double[] currentData;
        int index = 0;
        try {
            for(int i= 0; i < t.length; ++i) {
                pln("1.auto trace[" + i + "]= " + ((SnapFTPTrace)t[i]).getName() + " trace="+t[i].toString());
                currentData = t[i].getCurrentData();
                // The arguments 2 and 1 here, compared with 2 and 0 in autoscaleX, select the Y
                // rather than the X values of the interleaved x,y data.
                currentData = SnapFTPTrace.findExtrema(currentData, 2, 1);
                currentData = SnapFTPTrace.alignToPowerOf10(currentData);
                res[2*index] = currentData[0];
                res[2*index + 1] = currentData[1];
                index++;
            }
        } catch(Exception ex) {
            pln("Exception " + ex);
            ex.printStackTrace();
            return;
        }
        // res holds a min,max pair for every trace, and a step of 1 from index 0 takes the
        // extremes over all of them. For example, trace ranges [0, 10] and [-5, 3] give res {0,
        // 10, -5, 3} and the result [-5, 10] before alignment.
        res = SnapFTPTrace.findExtrema(res, 1, 0);
        res = SnapFTPTrace.alignToPowerOf10(res);
        pln("1.autoscaleY Y0=" + res[0] + " Y1=" + res[1]);
        setYExtrema(res[0], res[1]);
        showYLabels();
    }

    /**
     * Moves each trace's X values onto a common time base and sets the common X range to cover
     * them; t0 is the earliest startTime. In absolute mode, each trace is shifted right by its
     * start minus t0: for traces starting at 1000 s and 1005 s, the second trace's points move 5 s
     * later and both startTimes become 1000. In relative mode, each trace is shifted so its first
     * X is 0, and the shift is added to its startTime. A trace that is not a SnapFTPTrace makes a
     * cast throw, and the method logs and returns.
     */
    public void autoscaleX(boolean absolute) {
        Trace[] t = display.getTrace();
        if(t == null ||  t.length == 0) return;
        double res[] = new double[2 * t.length];
        double[] currentData;
        double shift;
        int index = 0;
        try {
        double t0 = ((SnapFTPTrace) t[0]).startTime, t1 = 0;

        for (int i = 1; i < t.length; ++i)
            if (((SnapFTPTrace) t[i]).startTime < t0) t0 = ((SnapFTPTrace) t[i]).startTime;

        for (int i = 0; i < t.length; ++i) {
            currentData = t[i].getCurrentData();
            if (currentData == null || currentData.length == 0) continue;
            if (absolute) {
                shift = ((SnapFTPTrace) t[i]).startTime - t0;
                if (shift > 0) {
                    for (int j = 0; j < currentData.length; j += 2)
                        currentData[j] += shift;
                    // Clearing before queuing the shifted points replaces the trace's data instead
                    // of appending to it. startTime is then updated so that startTime plus X still
                    // gives the same absolute time.
                    t[i].queueClear(this);
                    t[i].queuePoints(this, currentData);
                    ((SnapFTPTrace) t[i]).startTime = t0;
                }
            } else { // not absolute
                // The shift is the first X value. A trace whose data already starts at 0 or
                // earlier is left as it is.
                shift = currentData[0];
                if (shift > 0) {
                    for (int j = 0; j < currentData.length; j += 2)
                        currentData[j] -= shift;
                    t[i].queueClear(this);
                    t[i].queuePoints(this, currentData);
                    ((SnapFTPTrace) t[i]).startTime += shift;
                }
            }
            currentData = SnapFTPTrace.findExtrema(currentData, 2, 0);
            currentData = SnapFTPTrace.alignToPowerOf10(currentData);
            // finishTime is the absolute end of this trace. t1 keeps the largest one and is only
            // used for the T2 label.
            double finishTime = ((SnapFTPTrace) t[i]).startTime + currentData[1];
            if(i == 0) t1 = finishTime;
            else if (finishTime > t1) t1 = finishTime;
            res[2 * index] = currentData[0];
            res[2 * index + 1] = currentData[1];
            index++;
        }
        if(absolute){
            // startTime values are treated as seconds since the epoch and scaled to milliseconds
            // for Date.
            SimpleDateFormat form = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            t1label.setText("T1:" + form.format(new Date((long) (t0*1000.))) );
            t2label.setText("T2:" + form.format(new Date((long) (t1*1000.))) );
        }
        } catch (Exception ex) {
            pln("Exception " + ex);
            ex.printStackTrace();
            return;
        }
        res = SnapFTPTrace.findExtrema(res, 1, 0);
        res = SnapFTPTrace.alignToPowerOf10(res);
        setExtrema(res[0], res[1]);
        }

    public void autoscaleX_actionPerformed(ActionEvent e) {
        // The menu's X autoscale is always relative; absolute mode is reached through
        // switchARAction.
        autoscaleX(false);
    }

    protected void txtSave_actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(getFrame(), "Method not implemented",
            "SlowPlotGUI", JOptionPane.PLAIN_MESSAGE, null);
    }
    protected JMenuItem txtSave = new JMenuItem();
    protected JMenuItem autoscaleYTraces = new JMenuItem();
    protected JMenuItem individualY = new JMenuItem();

    /**
     * Gives each trace its own Y range, shared among traces of the same device, then turns on
     * per-trace labels. The device key is the short name up to the first '(', so "A1(x)" and
     * "A1(y)" share the key "A1" and get the union of their aligned ranges; a name that starts
     * with '(' or has none is used whole. Setting the flag to false first and to true at the end
     * guarantees a change, so the labels are rebuilt.
     */
    public void autoscaleYTraces_actionPerformed(ActionEvent e) {
        pln("2.autoscalYtraces action");
        setMultyYLabelsFlag(false);
        Trace[] t = display.getTrace();
        if(t == null || t.length == 0) return;
        double res[] = new double[2 * t.length];
        double[] currentData;
        int index = 0;
        TreeMap map = new TreeMap();
        double[] curr;
        try {
            for (int i = 0; i < t.length; ++i) {
                currentData = t[i].getCurrentData();
                curr = SnapFTPTrace.alignToPowerOf10(SnapFTPTrace.findExtrema(currentData,2,1));
                // A range of zero or negative width is widened downward to 1e-8, so the axis never
                // has zero height.
                if(curr[0] >= curr[1]) curr[0] = curr[1] - 1.0E-8;
                String deviceName = t[i].getShortName();
                int k = deviceName.indexOf('(');
                if(k > 0) deviceName = deviceName.substring(0,k);
                if (map.containsKey(deviceName)) {
                    double[] tt = (double[]) map.get(deviceName);
                    // Merging widens the stored range: an existing [0, 10] and a new [-2, 5]
                    // become [-2, 10].
                    if (tt[0] < curr[0]) curr[0] = tt[0];
                    if (tt[1] > curr[1]) curr[1] = tt[1];
                }
                map.put(deviceName, curr);
            }
            for (int i = 0; i < t.length; ++i) {
                String deviceName = t[i].getShortName();
                int k = deviceName.indexOf('(');
                if (k > 0) deviceName = deviceName.substring(0, k);
                curr = (double[]) map.get(deviceName);
                pln("2. trace.setYExtrema() y0=" + curr[0] +
                    " y1=" + curr[1] + " trace short name=" + t[i].getShortName() + " device=" + deviceName);
                    // Traces whose merged range is not finite keep their current Y extrema.
                    if(curr != null && !(Double.isNaN(curr[0]) || Double.isNaN(curr[1]) ||
                        Double.isInfinite(curr[0]) || Double.isInfinite(curr[1])))
                    t[i].setYExtrema(curr[0], curr[1]);
            }
        } catch (Exception ex) {
            pln("Exception " + ex);
            ex.printStackTrace();
            return;
        }
        setMultyYLabelsFlag(true);
    }

    public void individualY_actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(this, "Not implemented!");
    }

    /**
     * Press position of the current gesture and the latest drag or release position. Both are null
     * when no gesture is active.
     */
    protected Point mpPoint = null, endPoint = null;
    /**
     * At most one of zooming and panning is set, chosen by Control or Alt at press time, and
     * mouseReleased clears both.
     */
    protected boolean zooming = false;
    protected boolean panning = false;

    /**
     * Control plus the left button starts a zoom, and Alt plus the left button starts a pan.
     * Control wins when both keys are held.
     */
    protected void display_mousePressed(MouseEvent e) {
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.isControlDown()) {
            mpPoint = e.getPoint();
            zooming = true;
        }
        else if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.isAltDown()) {
            mpPoint = e.getPoint();
            panning = true;
        }
    }

    /**
     * Finishes the gesture only if the same modifier is still held at release. In every case the
     * gesture state is cleared afterwards.
     */
    protected void display_mouseReleased(MouseEvent e) {
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.isControlDown() && mpPoint != null && zooming)  {
            endPoint = e.getPoint();
            zoom(mpPoint, endPoint);
        }
        else if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.isAltDown() && mpPoint != null && panning) {
            endPoint = e.getPoint();
            pan(mpPoint, endPoint);
        }
        mpPoint = null; endPoint = null; zooming = false; panning = false;
    }

    /**
     * Undo stack of zoom inverses, newest at index 0. Only zoom pushes entries, and a Control
     * right click pops them.
     */
    protected ArrayList undo = new ArrayList();

    /**
     * Builds a 2×2 matrix per axis whose rows interpolate between the old minimum and maximum at
     * the two drag positions, so applying it maps the range onto the dragged span. For example, X
     * 0..100 with a drag from relative 0.2 to 0.6 gives rows {0.8, 0.2} and {0.4, 0.6}, hence
     * 20..60.
     */
    public void zoom(Point p0, Point p1){
        Point2D r0 = display.getRelativeLocation(p0.getX(), p0.getY());
        Point2D r1 = display.getRelativeLocation(p1.getX(), p1.getY());
        final double[][] Uview = new double[][]{ { 1 - r0.getX(), r0.getX() }, {1 - r1.getX(), r1.getX() } };
        final double[][] Vview = new double[][]{ { 1 - r0.getY(), r0.getY() }, {1 - r1.getY(), r1.getY() } };
        relativeZoom(Uview, Vview);
        // replace the matrices with their inverses for undo
        double det = 1/(Uview[0][0]*Uview[1][1] - Uview[1][0]*Uview[0][1]);
        // Here det is the reciprocal of the determinant, which works out to r1 − r0 (0.4 in the
        // example, so 2.5). The rows come out in the opposite order to the usual inverse; this
        // does not matter because relativeZoom sorts each pair, so 20..60 maps to 100 and 0,
        // sorted to 0..100.
        Uview[0][0] = -(1 - r1.getX()) * det; Uview[0][1] = (1 - r0.getX()) * det;
        Uview[1][0] = r1.getX() * det; Uview[1][1] = - r0.getX() * det;
        det = 1/(Vview[0][0]*Vview[1][1] - Vview[1][0]*Vview[0][1]);
        Vview[0][0] = -(1 - r1.getY()) * det; Vview[0][1] = (1 - r0.getY()) * det;
        Vview[1][0] = r1.getY() * det;  Vview[1][1] = - r0.getY() * det;
        // The listener captures these matrices, so an undo later reapplies exactly these inverse
        // values.
        undo.add(0, new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                relativeZoom(Uview, Vview);
        }});
    }

    /**
     * Applies the two matrices to every trace: each new bound is a weighted sum of the old minimum
     * and maximum, sorted ascending afterwards. X bounds are used as computed, while Y bounds are
     * rounded with alignToPowerOf10. The common minY/maxY are transformed and aligned the same way
     * before the labels are rebuilt; commonMin and commonMax keep their values.
     */
    public void relativeZoom(final double[][] Uview, final double[][] Vview){
        Trace[] t = display.getTrace();
        double x0;
        double[] bounds, alignedBounds;
        double[] yiBounds, alignedYiBounds;
        for(int i = 0; i < t.length; ++i){
            bounds = new double[2];
            yiBounds = new double[2];
            bounds[0] = t[i].getMinX() * Uview[0][0] + t[i].getMaxX() * Uview[0][1];
            bounds[1] = t[i].getMinX() * Uview[1][0] + t[i].getMaxX() * Uview[1][1];
            yiBounds[0] = t[i].getMinY() * Vview[0][0] + t[i].getMaxY() * Vview[0][1];
            yiBounds[1] = t[i].getMinY() * Vview[1][0] + t[i].getMaxY() * Vview[1][1];
            if(bounds[0] > bounds[1]) { x0 = bounds[0]; bounds[0] = bounds[1]; bounds[1] = x0; }
            if(yiBounds[0] > yiBounds[1]) { x0 = yiBounds[0]; yiBounds[0] = yiBounds[1]; yiBounds[1] = x0; }
            alignedYiBounds = SnapFTPTrace.alignToPowerOf10(yiBounds);
            try {
                t[i].setXExtrema(bounds[0], bounds[1]);
                t[i].setYExtrema(alignedYiBounds[0], alignedYiBounds[1]);
            } catch (Exception ex) { ex.printStackTrace(); }
        }

        bounds = new double[2];
        bounds[0] = minY * Vview[0][0] + maxY * Vview[0][1];
        bounds[1] = minY * Vview[1][0] + maxY * Vview[1][1];
        if(bounds[0] > bounds[1]) { x0 = bounds[0]; bounds[0] = bounds[1]; bounds[1] = x0; }
        alignedBounds = SnapFTPTrace.alignToPowerOf10(bounds);
        minY = alignedBounds[0];
        maxY = alignedBounds[1];
        remakeLabels();
        display.revalidate();
        display.repaint();
    }

    /**
     * Draws the zoom rubber band over the children. Mouse points are in the plot's coordinates, so
     * the plot's offset inside this panel is added. The XOR steps swap each pair into order so the
     * width and height are never negative: a press at (80, 50) dragged to (20, 10) draws from (20,
     * 10) with size 60 by 40.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if(endPoint != null && mpPoint != null && zooming) {
            java.awt.Color color = g.getColor(); g.setColor(java.awt.Color.black);
            int mpx,mpy,epx,epy;
            mpx = (int) mpPoint.getX(); mpy = (int) mpPoint.getY();
            epx = (int) endPoint.getX(); epy = (int) endPoint.getY();
            if(mpx > epx) { mpx = mpx ^ epx; epx = mpx ^ epx; mpx = mpx ^ epx; }
            if(mpy > epy) { mpy = mpy ^ epy; epy = mpy ^ epy; mpy = mpy ^ epy; }
            g.drawRect(display.getX()+mpx, display.getY()+mpy, epx - mpx, epy - mpy);
            g.setColor(color);
        }
    }

    /**
     * During a zoom, only the end point moves and the band is repainted. During a pan, the view
     * shifts at every event and the press point advances to the current point, so each event
     * applies only the movement since the previous one. Any other drag cancels the gesture.
     */
    protected void display_mouseDragged(MouseEvent e) {
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.isControlDown() && mpPoint != null && zooming) {
            endPoint = e.getPoint();
            repaint();
        }
        else if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.isAltDown() && mpPoint != null && panning){
            endPoint = e.getPoint();
            pan(mpPoint, endPoint);
            mpPoint = endPoint;
        } else { endPoint = null; mpPoint = null; panning = false; zooming = false; }
    }

    /**
     * Shifts every trace's range opposite to the mouse movement so the content follows the
     * pointer. X moves by the range width times the relative drag: X 0..100 dragged by +0.1
     * becomes -10..90. The Y shift keeps its sign, but its size is rounded up by
     * alignUpToPowerOf10; the common minY/maxY are shifted the same way before the labels are
     * rebuilt.
     */
    public void pan(Point p0, Point p1) {
        int sign;
        Point2D r0 = display.getRelativeLocation(p0.getX(), p0.getY());
        Point2D r1 = display.getRelativeLocation(p1.getX(), p1.getY());
        Trace[] t = display.getTrace();
        double x0, y0, y1, x1, delta, deltai, alignedDelta;
        for(int i = 0; i < t.length; ++i){
            x0 = t[i].getMinX(); x1 = t[i].getMaxX();
            y0 = t[i].getMinY(); y1 = t[i].getMaxY();
            delta = (x1 - x0) * (r1.getX() - r0.getX());
            deltai = (y1 - y0) * (r1.getY() - r0.getY());
            sign = (deltai < 0? -1:1); deltai = Math.abs(deltai);
            alignedDelta = sign * SnapFTPTrace.alignUpToPowerOf10(deltai);
            try {
                t[i].setXExtrema(x0 - delta, x1 - delta);
                t[i].setYExtrema(y0 - alignedDelta, y1 - alignedDelta);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        delta = (maxY - minY) * (r1.getY() - r0.getY());
        sign = delta < 0? -1:1;
        delta = Math.abs(delta);
        alignedDelta = sign * SnapFTPTrace.alignUpToPowerOf10(delta);
        minY = minY - alignedDelta;
        maxY = maxY - alignedDelta;
        display.revalidate();
        display.repaint();
        remakeLabels();
    }

    /**
     * Returns 1 for zero and for NaN, since only a value below zero gives -1.
     */
    public static double sign(double d) { return d < 0? -1.:1.; }

    /**
     * Dispatches on multyYLabelsFlag; remakeLabels is an alias for this method.
     */
    public void showYLabels() {
        if(multyYLabelsFlag)  showIndividualYLabels();
        else showCommonYLabels();
    }

    /**
     * Removes any per-trace labels, then writes the five common left labels from minY to maxY.
     */
    public void showCommonYLabels() {
        Trace[] t = display.getTrace();
        for (int j = 0; j < t.length; ++j) {
            display.setYLabelDisplay(t[j], false);
            display.removeYLabel(t[j]);
        }

        for (int i = 0; i < 5; ++i)
            display.updateYLabel(Side.LEFT,
                    cutOffZeros(0.25 * (maxY * i + minY * (4 - i))), i * 0.25);
    }

    /**
     * Blanks the common left labels but keeps the left label area visible, then adds each trace's
     * own labels.
     */
    public void showIndividualYLabels() {
        Trace[] t = display.getTrace();
        for (int i = 0; i < 5; ++i)
            display.updateYLabel(Side.LEFT, "", i * 0.25);
        display.setYLabelDisplay(Side.LEFT, true);
        for (int j = 0; j < t.length; ++j)
            showYLabels(t[j]);
    }

    /**
     * Replaces one trace's five labels at quarter positions from its own Y minimum to maximum. The
     * labels take the trace's color and a font two points smaller than the default.
     */
    public void showYLabels(Trace t) {
        display.setYLabelDisplay(t, false);
        display.removeYLabel(t);
        display.setYLabelDisplay(t, true);
        JLabel l;
        String s;
        double miny = t.getMinY(), maxy = t.getMaxY();
        DecimalFormat form = new DecimalFormat();
        for(double i = 0; i < 5; ++i) {
            double y = miny + i * 0.25 *(maxy - miny);
            // Values within 1e-12 of zero print as "0", magnitudes below 0.001 or above 100000 in
            // scientific notation, and the rest with up to three decimals.
            if(Math.abs(y) < 1.E-12) s = "0";
            else if(Math.abs(y) < 1.E-3 || Math.abs(y) > 100000.){
                // For example, for a trace spanning 0..0.002 the labels are "0", then 0.0005 in
                // scientific notation, then 0.001 and higher values in fixed notation.
                form.applyPattern("0.##E0#");
                s = form.format(y);
            } else {
                form.applyPattern("####0.###");
                s = form.format(y);
            }
            l = new JLabel(s);
            l.setForeground(t.getColor());
            Font f = l.getFont();
            l.setFont(new Font( f.getName(), f.getStyle(), f.getSize() - 2));
            display.setYLabel(t, l, i*0.25);
        }
    }

    public void remakeLabels() { showYLabels(); }

    /**
     * Appends the length of each trace's current data array, in parentheses, to its name label.
     * The text is extended rather than replaced, so each call adds another suffix.
     */
    public void setNumberOfPointsInTheLabel() {
        Trace[] tr = display.getTrace();
        if(tr != null)
            for (int i = 0; tr != null && i < tr.length; ++i) {
                JLabel l = display.getNameLabel(tr[i]);
                if(l != null)
                    l.setText(l.getText() + "(" + tr[i].getCurrentData().length + ")");
        }
    }
}
