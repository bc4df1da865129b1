/*
 * Builds a demo window whose plot display shows traces, each fed by a data-generating TestDA and
 * controlled from its own non-modal dialog. The constructor builds the menus, tool bar and x grid,
 * then hands any traces the display already holds to installTrace. newSeqTrace and newRandTrace
 * configure a new trace, add it to the display and also end in installTrace. installTrace pairs
 * the trace with a TestDA and builds its dialog, menu item and tool bar button. It also links
 * listeners so that a scale X change on any TestDA moves the max X of every trace, through the
 * shared fields currentMaxX, updatingX and testDAs.
 */
package gov.velvetro.controls.tools.plot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlotFrame extends JFrame implements SideConstants {

    static final long serialVersionUID = 2883656187963129746L;

    /**
     * Read by the hide/show action and by each trace's Delete button, which removes that trace's
     * button from it.
     */
    private final JToolBar toolBar;
    private final JMenu traceMenu;

    private final PlotDisplay plotDisplay;
    /**
     * Every TestDA that is still attached; the max X listener walks this list to give them all the
     * new scale, and Delete removes its own entry.
     */
    private final List<TestDA> testDAs= new ArrayList<TestDA>();

    public PlotFrame() {
        // create and populate the menu bar
        JMenuBar menuBar= new JMenuBar();
        toolBar= new JToolBar();

        JMenu theMenu= new JMenu("File", true);
        menuBar.add(theMenu);
        // A single action object backs the File menu item, the tool bar button and the popup item,
        // so all three end the JVM the same way.
        Action exitAction= new AbstractAction() {
            static final long serialVersionUID = -7891625911498588136L;

            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        };
        exitAction.putValue(Action.NAME, "Exit");
        theMenu.add(new JMenuItem(exitAction));
        toolBar.add(new JButton(exitAction));
        toolBar.addSeparator();

        theMenu= new JMenu("Options", true);
        menuBar.add(theMenu);
        // Toggles tool bar visibility and renames itself, so every menu or popup item built from
        // this action relabels to match the new state.
        Action hideToolBarAction= new AbstractAction() {
            static final long serialVersionUID = 7885689433507703446L;

            public void actionPerformed(ActionEvent e) {
                if (toolBar.isVisible()) {
                    // hide the toolbar
                    toolBar.setVisible(false);
                    putValue(Action.SHORT_DESCRIPTION, "Show Tool Bar");
                    putValue(Action.NAME, "Show Tool Bar");
                    putValue(Action.LONG_DESCRIPTION, "Show Tool Bar");
                } else {
                    // show the toolbar
                    toolBar.setVisible(true);
                    putValue(Action.SHORT_DESCRIPTION, "Hide Tool Bar");
                    putValue(Action.NAME, "Hide Tool Bar");
                    putValue(Action.LONG_DESCRIPTION, "Hide Tool Bar");
                }
                // Asks Swing to lay the frame out again so the space the tool bar held is given up
                // or taken back.
                toolBar.revalidate();
            } // end of actionPerformed()

        };
        // These starting texts must say "Hide" because the tool bar starts visible and the toggle
        // decides by isVisible().
        hideToolBarAction.putValue(Action.SHORT_DESCRIPTION, "Hide Tool Bar");
        hideToolBarAction.putValue(Action.NAME, "Hide Tool Bar");
        hideToolBarAction.putValue(Action.LONG_DESCRIPTION, "Hide Tool Bar");
        theMenu.add(new JMenuItem(hideToolBarAction));

        // Create the trace Menu
        traceMenu= new JMenu("Traces", true);
        menuBar.add(traceMenu);
        // Runs newSeqTrace from both the Traces menu and the tool bar.
        AbstractAction newSeqTraceAction= new AbstractAction() {
            static final long serialVersionUID = -2114430129144405424L;

            public void actionPerformed(ActionEvent e) {
                newSeqTrace();
            }
        };
        newSeqTraceAction.putValue(Action.NAME, "New Seq. Trace");
        traceMenu.add(new JMenuItem(newSeqTraceAction));
        toolBar.add(new JButton(newSeqTraceAction));

        // Runs newRandTrace from both the Traces menu and the tool bar.
        AbstractAction newRandTraceAction= new AbstractAction() {
            static final long serialVersionUID = -192837910935878549L;

            public void actionPerformed(ActionEvent e) {
                newRandTrace();
            }
        };
        newRandTraceAction.putValue(Action.NAME, "New Random Trace");
        traceMenu.add(new JMenuItem(newRandTraceAction));
        toolBar.add(new JButton(newRandTraceAction));

        // set up main PlotFrame
        setTitle("PlotDisplay Demo");
        setJMenuBar(menuBar);
        getContentPane().add(toolBar, BorderLayout.NORTH);

        // Set up the plot display
        plotDisplay= new PlotDisplay();

        // setup x axis labeling
        double pos[]= { 0.0, 0.25, 0.5, 0.75, 1.0 };
        // Grid lines sit at fractions 0 to 1 of the x range, and each label first shows its own
        // fraction; the max X listener in installTrace later rewrites these labels as fraction
        // times currentMaxX.
        plotDisplay.setXGrid(pos);
        for (int i= 0; i < pos.length; ++i) plotDisplay.setXLabel(pos[i], pos[i]);
        plotDisplay.setUnitsLabel("pi");

        // setup y axis labeling
        pos= new double[] { 0.5 };
        // One horizontal grid line, at the middle of the y range.
        plotDisplay.setYGrid(pos);

        // Finish display
        getContentPane().add(plotDisplay);
        // theMenu was reassigned to the Options menu above, so the trace configuration submenu
        // lands there and not under File.
        theMenu.add(plotDisplay.getConfigureMenu("Configure Traces"));

        // Reuses the same action objects, so the popup items stay in step with the menu and tool
        // bar.
        JPopupMenu popupMenu= new JPopupMenu();
        popupMenu.add(new JMenuItem(hideToolBarAction));
        popupMenu.add(plotDisplay.getConfigureMenu());
        popupMenu.addSeparator();
        popupMenu.add(new JMenuItem(exitAction));
        plotDisplay.installPopupMenu(popupMenu);

        // only for existing traces
        Trace trace[]= plotDisplay.getTrace();
        // Gives each trace already in the display its own TestDA and dialog; each call also takes
        // one traceCt number.
        for (int i= 0; i < trace.length; ++i) installTrace(trace[i]);

        // Locate the frame and pack
        pack();
        Dimension sd= Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the frame: on a 1920-pixel-wide screen an 800-pixel frame gets x = (1920 - 800)
        // / 2 = 560.
        setLocation((sd.width - getSize().width) / 2, (sd.height - getSize().height) / 2);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    } // end of constructor()

    /**
     * Next trace number, starting at 1. The new*Trace methods read it for the axis side and
     * labels; installTrace uses the same value for the dialog title and then increments it, so
     * each trace keeps one number throughout.
     */
    private int traceCt= 1;
    /**
     * Creates a SequentialTrace, sets its limits, colour and starting points, places it on a y
     * axis, labels it and adds it to the display before installing its controls.
     */
    public void newSeqTrace() {
        Trace trace;
        try {
            trace= new SequentialTrace();

            // business rules
            trace.setXExtrema(0.0, 1.0);
            trace.setYExtrema(-1.0, 1.0);
            (trace).setColor(Color.red);
            // The setters here may throw PropertyVetoException; a veto skips every later step, so
            // the trace is neither added nor installed and traceCt is left as it was.
            trace.setAllowSetMinX(false);
            trace.setConnect(true);

            // create and queue initial points
            if (traceCt == 1) trace.queuePoints(this, new double[] { 0.0, -0.5, 0.25, -0.25, 0.50, 0.0, 0.75, 0.25, 1.0, 0.5 });
            else trace.queuePoints(this, new double[] { 0.0, -0.05, 0.25, -0.025, 0.50, 0.0, 0.75, 0.025, 1.0, 0.05 });

            // add trace to the plot
            plotDisplay.setYAxis(trace, ((traceCt % 2) == 1 ? LEFT : RIGHT));
            plotDisplay.setYLabel(trace, new double[] { 1.0, 0.5, 0.0 });
            plotDisplay.setXLabel(trace, new double[] { 0.0, 0.5, 1.0 });
            plotDisplay.setUnitsLabel(trace, "Trace " + traceCt);
            plotDisplay.setNameLabel(trace, "Trace " + traceCt);
            plotDisplay.addTrace(trace);

            // other action
            installTrace(trace);
        } // end of try{}
        catch (PropertyVetoException e) {
        } // end of catch{}
    } // end of newSeqTrace()

    /**
     * Same steps as newSeqTrace but with a RandomTrace and with y labels set one at a time.
     */
    public void newRandTrace() {
        Trace trace;
        try {
            trace= new RandomTrace();

            // business rules
            trace.setXExtrema(0.0, 1.0);
            // A veto from any setter in this try skips adding and installing the trace and leaves
            // traceCt unchanged.
            trace.setYExtrema(-1.0, 1.0);
            (trace).setColor(Color.red);
            trace.setAllowSetMinX(false);
            trace.setConnect(true);

            // create initial points
            if (traceCt == 1) trace.queuePoints(this, new double[] { 0.0, -0.5, 0.25, -0.25, 0.50, 0.0, 0.75, 0.25, 1.0, 0.5 });
            else trace.queuePoints(this, new double[] { 0.0, -0.05, 0.25, -0.025, 0.50, 0.0, 0.75, 0.025, 1.0, 0.05 });

            // add trace to the plot
            plotDisplay.setYAxis(trace, ((traceCt % 2) == 1 ? LEFT : RIGHT));
            // Unlike the array form used for sequential traces, these three calls pair the values
            // 1.0, 0.0 and -1.0 with the positions 1.0, 0.5 and 0.0.
            plotDisplay.setYLabel(trace, 1.0, 1.0);
            plotDisplay.setYLabel(trace, 0.0, 0.5);
            plotDisplay.setYLabel(trace, -1.0, 0.0);
            plotDisplay.setXLabel(trace, new double[] { 0.0, 0.5, 1.0 });
            plotDisplay.setUnitsLabel(trace, "Trace " + traceCt);
            plotDisplay.setNameLabel(trace, "Trace " + traceCt);
            plotDisplay.addTrace(trace);

            // other actions
            installTrace(trace);
        } // end of try(){}
        catch (PropertyVetoException e) {
        } // end of catch{}
    } // end of newRandTrace()

    /**
     * Guards against re-entry: setting scaleX on every TestDA fires scaleX events that call
     * setMaxX on each trace, which would fire maxXProperty again without this flag.
     */
    private boolean updatingX= false;
    /**
     * Max X shared by all traces; NaN until the first installTrace call seeds it from that
     * TestDA's own scale X.
     */
    private double currentMaxX= Double.NaN;
    /**
     * Attaches a TestDA to the trace, ties it into shared max X tracking, and builds the trace's
     * dialog, menu item, tool bar button and Delete and Clear actions.
     */
    public void installTrace(final Trace trace) {
        TestDA testDA;
        // Only these two trace kinds are handled; any other type throws before anything is wired,
        // which would also stop the constructor's loop over existing traces.
        if (trace instanceof SequentialTrace) testDA= new SeqTestDA();
        else if (trace instanceof RandomTrace) testDA= new RandTestDA();
        else throw new IllegalArgumentException("Unknown Trace type");

        // ensure a maxX
        if (Double.isNaN(currentMaxX)) currentMaxX= testDA.getScaleX();
        // A new TestDA takes the shared max X, so every trace covers the same x range; a veto from
        // the trace is ignored.
        testDA.setScaleX(currentMaxX);
        try {
            trace.setMaxX(currentMaxX);
        } catch (PropertyVetoException e) {
            // conflict
        } // end of catch{}

        // track scaleX property changes
        testDA.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only scaleX events pass; the value goes to this TestDA's own trace, whose
                // maxXProperty listener below spreads it to the rest.
                if (evt.getPropertyName() != "scaleX") return;
                try {
                    trace.setMaxX(testDA.getScaleX());
                } catch (PropertyVetoException e) {
                    System.out.println("Unexpected property veto");
                    e.printStackTrace();
                }
            } // end of propertyChange()

        });

        // Track trace property changes
        trace.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Example: moving trace 1's Scale X slider to 9 sets its trace's max X to 9, so
                // currentMaxX becomes 9. The x labels at 0, 0.25, 0.5, 0.75 and 1 then read 0,
                // 2.25, 4.5, 6.75 and 9, and every TestDA gets scale X 9. The max X events that
                // follow from the other traces return at the updatingX check.
                if (evt.getPropertyName() != "maxXProperty") return;
                if (updatingX) return;
                updatingX= true;

                // the maxX of the trace has changed -> update the scale X of all the test DA's and the X
                // label values.
                currentMaxX= trace.getMaxX();
                double position[]= plotDisplay.getXLabelPosition();
                for (int i= 0; i < position.length; ++i)
                    plotDisplay.updateXLabel(position[i] * currentMaxX, position[i]);

                for (final Iterator it= testDAs.iterator(); it.hasNext();) {
                    final TestDA testDA= (TestDA) it.next();
                    testDA.setScaleX(currentMaxX);
                } // end of for{}

                // finish up
                updatingX= false;
            } // end of propertyChange()

        });


        // connect the testDA
        testDA.addDataListener(trace);
        testDAs.add(testDA);

        // construct the gui components
        // top level
        JPanel controlPanel= new JPanel();
        controlPanel.setBorder(BorderFactory.createEtchedBorder());

        // construct and populate the control panel
        final JButton startButton= new JButton("Start");
        final JButton stopButton= new JButton("Stop");
        final JButton deleteButton= new JButton("Delete");
        // Only random traces get a Clear button; null marks its absence for both the panel and the
        // listener at the end.
        final JButton clearButton= (trace instanceof RandomTrace) ? new JButton("Clear") : null;
        controlPanel.add(startButton);
        controlPanel.add(stopButton);
        controlPanel.add(deleteButton);
        if (clearButton != null) controlPanel.add(clearButton);
        // Exactly one of Start and Stop is enabled; the waiting listener below keeps that true as
        // the state changes.
        startButton.setEnabled(testDA.isWaiting());
        stopButton.setEnabled(!testDA.isWaiting());

        // Data Collector tracking
        testDA.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() != "waiting") return;
                startButton.setEnabled(testDA.isWaiting());
                stopButton.setEnabled(!testDA.isWaiting());
            } // end of propertyChange()

        });

        // Control panel
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Queues a clear of the trace before setting waiting to false, so each start
                // begins with an empty trace.
                trace.queueClear(this);
                testDA.setWaiting(false);
            }
        });
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testDA.setWaiting(true);
            }
        });

        // Rate Panel
        final NumberFormat format= NumberFormat.getInstance();
        format.setMaximumFractionDigits(3);
        final JLabel rateLabel= new JLabel(format.format(testDA.getPointsPerSec()) + " Pts/sec");
        // The slider runs from 1 to 500001, with labels every 100000.
        final JSlider rateSlider= new JSlider(JSlider.HORIZONTAL, 1, 500001, testDA.getPointsPerSec());
        rateSlider.setPaintTicks(true);
        rateSlider.setPaintLabels(true);
        rateSlider.setMajorTickSpacing(100000);
        rateSlider.setMinorTickSpacing(50000);
        java.util.Hashtable rateLabels= new java.util.Hashtable();
        rateLabels.put(new Integer(1), new JLabel("1"));
        rateLabels.put(new Integer(100000), new JLabel("100k"));
        rateLabels.put(new Integer(200000), new JLabel("200k"));
        rateLabels.put(new Integer(300000), new JLabel("300k"));
        rateLabels.put(new Integer(400000), new JLabel("400k"));
        rateLabels.put(new Integer(500000), new JLabel("500k"));
        rateSlider.setLabelTable(rateLabels);
        rateSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                try {
                    testDA.setPointsPerSec(rateSlider.getValue());
                } catch (PropertyVetoException e) {
                    // On a veto the slider snaps back to the rate the TestDA kept; the label below
                    // then shows that rate either way.
                    rateSlider.setValue(testDA.getPointsPerSec());
                } // end of catch{}
                rateLabel.setText(format.format(testDA.getPointsPerSec()) + " Pts/sec");
            } // end of stateChanged()

        });
        JPanel rate= new JPanel();
        rate.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Points/Sec", TitledBorder.LEFT, TitledBorder.TOP));
        rate.setLayout(new BoxLayout(rate, BoxLayout.Y_AXIS));
        rate.add(rateLabel);
        rate.add(rateSlider);

        // Points Panel
        final JLabel pointsLabel= new JLabel("" + testDA.getPointCount());
        // The slider runs from 1 to 50001; the label shows the raw slider value and is set before
        // the count is passed on.
        final JSlider pointsSlider= new JSlider(JSlider.HORIZONTAL, 1, 50001, testDA.getPointCount());
        pointsSlider.setPaintTicks(true);
        pointsSlider.setPaintLabels(true);
        pointsSlider.setMajorTickSpacing(10000);
        pointsSlider.setMinorTickSpacing(5000);
        java.util.Hashtable pointLabels= new java.util.Hashtable();
        pointLabels.put(new Integer(1), new JLabel("1"));
        pointLabels.put(new Integer(10000), new JLabel("10000"));
        pointLabels.put(new Integer(20000), new JLabel("20000"));
        pointLabels.put(new Integer(30000), new JLabel("30000"));
        pointLabels.put(new Integer(40000), new JLabel("40000"));
        pointLabels.put(new Integer(50000), new JLabel("50000"));
        pointsSlider.setLabelTable(pointLabels);
        pointsSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                pointsLabel.setText("" + pointsSlider.getValue());
                testDA.setPointCount(pointsSlider.getValue());
            } // end of stateChanged()

        });
        JPanel points= new JPanel();
        points.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "# Points", TitledBorder.LEFT, TitledBorder.TOP));
        points.setLayout(new BoxLayout(points, BoxLayout.Y_AXIS));
        points.add(pointsLabel);
        points.add(pointsSlider);

        // Scale X Panel
        final JLabel scaleXLabel= new JLabel("" + ((int) testDA.getScaleX()));
        // The double scale X is cut to an int for this 1 to 21 slider, so a scale of 2.7 shows as
        // 2.
        final JSlider scaleXSlider= new JSlider(JSlider.HORIZONTAL, 1, 21, (int) testDA.getScaleX());
        scaleXSlider.setPaintTicks(true);
        scaleXSlider.setPaintLabels(true);
        scaleXSlider.setMajorTickSpacing(4);
        scaleXSlider.setMinorTickSpacing(2);
        java.util.Hashtable scaleXLabels= new java.util.Hashtable();
        scaleXLabels.put(new Integer(1), new JLabel("1"));
        scaleXLabels.put(new Integer(5), new JLabel("5"));
        scaleXLabels.put(new Integer(9), new JLabel("9"));
        scaleXLabels.put(new Integer(13), new JLabel("13"));
        scaleXLabels.put(new Integer(17), new JLabel("17"));
        scaleXLabels.put(new Integer(21), new JLabel("21"));
        scaleXSlider.setLabelTable(scaleXLabels);
        scaleXSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                scaleXLabel.setText("" + scaleXSlider.getValue());
                // The TestDA's scaleX event from this call starts the max X update chain above, so
                // moving one trace's slider rescales every trace.
                testDA.setScaleX(scaleXSlider.getValue());
            } // end of stateChanged()

        });
        JPanel scaleX= new JPanel();
        scaleX.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Scale X", TitledBorder.LEFT, TitledBorder.TOP));
        scaleX.setLayout(new BoxLayout(scaleX, BoxLayout.Y_AXIS));
        scaleX.add(scaleXLabel);
        scaleX.add(scaleXSlider);

        // Scale Y Panel
        final JLabel scaleYLabel= new JLabel("" + testDA.getScaleY());
        // Maps scale Y at 50 steps per unit into 0..100, clamping out-of-range values; a scale of
        // 1.3 starts the slider at 65, and the listener turns 65 back into 1.3f.
        final JSlider scaleYSlider= new JSlider(JSlider.HORIZONTAL, 0, 100, Math.max(0, Math.min(100, (int) (50.0 * testDA.getScaleY()))));
        scaleYSlider.setPaintTicks(true);
        scaleYSlider.setPaintLabels(true);
        scaleYSlider.setMajorTickSpacing(50);
        scaleYSlider.setMinorTickSpacing(25);
        java.util.Hashtable scaleYLabels= new java.util.Hashtable();
        scaleYLabels.put(new Integer(1), new JLabel("0.0"));
        scaleYLabels.put(new Integer(50), new JLabel("1.0"));
        scaleYLabels.put(new Integer(100), new JLabel("2.0"));
        scaleYSlider.setLabelTable(scaleYLabels);
        scaleYSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                scaleYLabel.setText("" + (((float) scaleYSlider.getValue()) / 50.0f));
                testDA.setScaleY(((float) scaleYSlider.getValue()) / 50.0f);
            } // end of stateChanged()

        });
        JPanel scaleY= new JPanel();
        scaleY.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Scale Y", TitledBorder.LEFT, TitledBorder.TOP));
        scaleY.setLayout(new BoxLayout(scaleY, BoxLayout.Y_AXIS));
        scaleY.add(scaleYLabel);
        scaleY.add(scaleYSlider);

        // Done button
        JButton doneButton= new JButton("Done");

        // put it all together
        final JOptionPane optionPane= new JOptionPane(new Object[] { controlPanel, rate, points, scaleX, scaleY, }, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                new Object[] { doneButton }, doneButton);
        // Non-modal, so several trace dialogs can stay open while the plot runs; the title uses
        // traceCt before the increment below.
        final JDialog dialog= new JDialog(this, "Trace " + traceCt, false);
        dialog.setContentPane(optionPane);
        dialog.pack();

        // Done button
        doneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            } // end of actionPerformed()

        });

        // the configure menu item
        AbstractAction traceAction= new AbstractAction() {
            static final long serialVersionUID = -4419590730017843549L;

            public void actionPerformed(ActionEvent e) {
                // A dialog still at 0,0 is taken as never placed and is centered on the frame;
                // later openings keep wherever the user moved it.
                if ((dialog.getX() == 0) && (dialog.getY() == 0)) dialog.setLocationRelativeTo(getContentPane());
                // Gives focus to the initial value, the Done button.
                optionPane.selectInitialValue();
                dialog.setVisible(true);
            }
        };
        // Post-increment: this trace is named with the current number, and the next trace gets the
        // next one.
        traceAction.putValue(Action.NAME, "Trace " + traceCt++);
        // The added menu item and tool bar component are kept so Delete can remove exactly these
        // entries.
        final JMenuItem traceMenuItem= traceMenu.add(new JMenuItem(traceAction));
        final Component traceToolbarComponent= toolBar.add(new JButton(traceAction));

        // the Delete button
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disposes the dialog, then kills the TestDA and waits on it with join before
                // detaching the trace from menus, the list and the display; an interrupt only cuts
                // that wait short.
                dialog.dispose();

                // Clean-up
                testDA.kill();
                try {
                    testDA.join();
                } catch (InterruptedException ee) {
                    // we were interrupted, oh well
                } // end of catch{}
                try {
                    traceMenu.remove(traceMenuItem);
                } catch (NullPointerException ee) {
                    // oh well
                } // end of catch{}
                testDAs.remove(testDA);
                plotDisplay.removeTrace(trace);
                toolBar.remove(traceToolbarComponent);
                // Removing a component does not repaint the tool bar, so the deleted trace's
                // button would stay drawn without this.
                toolBar.repaint();
            } // end of actionPerformed()

        });

        // Clear button
        if (clearButton != null) clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Queues a clear without changing the waiting state, so a running TestDA keeps
                // sending points.
                trace.queueClear(this);
            } // end of actionPerformed()

        });
    } // end of installTrace()

    public static void main(String[] args) {
        // Echoes each command-line argument, then builds and shows the frame.
        for (int i= 0; i < args.length; ++i) System.out.println(args[i]);
        (new PlotFrame()).setVisible(true);
    } // end of main()

} // end of class PlotFrame
