/*
 * A dialog that plots a study while it runs, with one colored trace per actuator and one per
 * responder. setStudy rebuilds the plot, sizes the X axis from the study's point counts and the Y
 * axis from the actuators' function limits, and creates all the traces. Traces are stored under
 * device keys tagged 100 for actuators and 200 for responders. update then routes each incoming
 * StudyPoint to its trace. setStudy must run before update, because the trace table only exists
 * after it. main runs a demo against a FakeStudyJob.
 */
package gov.velvetro.controls.applications.studies;

import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;
import gov.velvetro.controls.tools.plot.Trace;

import java.awt.Color;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OutputGraphicsPanel extends JDialog implements Observer {
    private static final long        serialVersionUID = 1L;
    private Study                   study;
    /**
     * Filled in setStudy with one trace per actuator and per responder, including those not
     * displayed; it stays null until setStudy runs.
     */
    private Hashtable<Key, Trace>  pointsTrace;
    private PlotDisplay             plot;
    /**
     * The Y range computed by getStudyBounds. It labels the Y axis and, widened by 1 on each side,
     * becomes every trace's Y extrema.
     */
    double minY, maxY;

    public OutputGraphicsPanel(JFrame aFrame) {
        super(aFrame);
        jbInit();
    }
    
    public OutputGraphicsPanel() {
        jbInit();
    }

    /**
     * Builds a 600 by 400 placeholder dialog holding an empty plot; setStudy removes that plot and
     * adds a freshly configured one.
     */
    public void jbInit() {
        int myWidth = 600;
        int myHeight = 400;
        
        this.setTitle("Output");

        JPanel contentPane = (JPanel)this.getContentPane();

        contentPane.getInsets();

        plot = new PlotDisplay();
        plot.setBackground(new Color(30, 30, 30));
        plot.setPlotBackground(new Color(250, 250, 250));

        contentPane.add(plot);

        this.setSize(myWidth, myHeight);
    } 

    /**
     * Resets all plot state for a study: new trace table, new PlotDisplay, title, bounds, grid
     * labels, then one trace per actuator followed by one per responder.
     */
    public void setStudy(Study aStudy) {
        study = aStudy;
        
        int minX = 0;
        // Each point after the first adds the extra reads. For example, 5 points with 2 additional
        // reads give 5 + 2 * 4 = 13.
        int maxX = study.getPoints() + study.getAdditionalReads() * (study.getPoints() - 1);
        
        Random generator;       
        generator = new Random();
        
        pointsTrace = new Hashtable<Key, Trace>();

        JPanel contentPane = (JPanel)this.getContentPane();
        
        Insets insets = contentPane.getInsets();
        
        contentPane.remove(plot);
        
        plot = new PlotDisplay();
        plot.setBackground(new Color(150, 150, 150));
        plot.setPlotBackground(new Color(250, 250, 250));
        plot.setBounds(25 + insets.left, 25 + insets.top, 300, 300);

        contentPane.add(plot);

        Log.debug("*** Setting study ***");

        this.setTitle(study.getName());
        
        getStudyBounds();
        Log.debug("^^^ Bounds Max = " + maxY + "; Min = " + minY);
       
        // Grid fractions shared by both axes. With maxX 13, the X labels fall at 0, 3.25, 6.5,
        // 9.75 and 13. The Y labels interpolate minY to maxY in the same way and are formatted to
        // at most two decimals.
        double[] grid = {0.0, 0.25, 0.5, 0.75, 1};
        
        plot.setXGrid(grid);
        plot.setYGrid(grid);
        plot.setUnitsLabel("Points");

        DecimalFormat formatter = new DecimalFormat(".##");
        for(int i = 0; i < grid.length; i++) {
            plot.setXLabel(minX + (maxX - minX) * grid[i], grid[i]);
            String aValue = formatter.format(minY + (maxY - minY) * grid[i]);
            plot.setYLabel((Trace)null, aValue, grid[i]);
        }
        
        Vector<Actuator> actuators = study.getActuators();
        
        for(int i = 0; i < actuators.size(); i++) {
            Actuator actuator = actuators.elementAt(i);
            Trace aTrace = new SequentialTrace();
            // nextInt(156) yields 0 to 155, so the red channel falls between 100 and 255, while
            // green and blue stay below 10. Responders below use the same scheme on the blue
            // channel.
            aTrace.setColor(new Color(100 + generator.nextInt(156), generator.nextInt(10), generator.nextInt(10)));

            // actuator traces are keyed with type 100
            Key key = new Key(actuator.getName(), actuator.getArrayIndex(), 100);
            // The trace is stored even when the device is not displayed, so update still queues
            // points into traces that were never added to the plot.
            pointsTrace.put(key, aTrace);

            if(actuator.getDisplay() == true) {
                Log.debug("*A* Adding trace for " + actuator.getName() + "[" + actuator.getArrayIndex() + "]");

                plot.addTrace(aTrace);
                plot.setYAxis(aTrace, Side.LEFT);
                plot.setNameLabel(aTrace, actuator.getName() + "[" + actuator.getArrayIndex() + "] (Actuator)"); 
            }
            
            try {
                aTrace.setXExtrema(0, maxX);
                // The margin of 1 on each side keeps values that sit exactly on an actuator limit
                // off the plot edge.
                aTrace.setYExtrema(minY - 1, maxY + 1);
            } catch(PropertyVetoException e) {
                Log.warning(e);
            }
        }
        
        Vector<Responder> responders = study.getResponders();
        
        for(int i = 0; i < responders.size(); i++) {
            Responder responder = responders.elementAt(i);
            Trace aTrace = new SequentialTrace();
            aTrace.setColor(new Color(generator.nextInt(10), generator.nextInt(10), 100 + generator.nextInt(156)));

            // responder traces are keyed with type 200
            Key key = new Key(responder.getName(), responder.getArrayIndex(), 200);
            pointsTrace.put(key, aTrace);

            if(responder.getDisplay() == true) {
                Log.debug("*R* Adding trace for " + responder.getName() + "[" + responder.getArrayIndex() + "]");

                plot.addTrace(aTrace);
                plot.setYAxis(aTrace, Side.LEFT);
                plot.setNameLabel(aTrace, responder.getName() + "[" + responder.getArrayIndex() + "] (Responder)"); 
            }
            
            try {
                aTrace.setXExtrema(0, maxX);
                aTrace.setYExtrema(minY - 1, maxY + 1);
            } catch(PropertyVetoException e) {
                Log.warning(e);
            }
        }
    }
    
    private void getStudyBounds() {
        // The first actuator's limits replace the start values, so the start values never clip the
        // bounds. With no actuators, maxY stays -10000 and minY stays 10000.
        maxY = -10000;
        minY = 10000;
        double aMax, aMin;
        
        Vector<Actuator> actuators = study.getActuators();
        
        for(int i = 0; i < actuators.size(); i++) {
            Actuator anActuator = actuators.elementAt(i);
            
            // Only actuator function limits shape the range; responder values do not widen it.
            aMax = anActuator.getFunction().getMax();
            if(i == 0 || aMax > maxY) {
                maxY = aMax;
            }
            
            aMin = anActuator.getFunction().getMin();
            if(i == 0 || aMin < minY) {
                minY = aMin;
            }
        }
    }

    /**
     * Read points (type 0) go to the responder trace and set points (type 1) go to the actuator
     * trace. Any other type, such as a read of the setting, is dropped.
     */
    public void update(Observable job, Object arg) {
        if(arg instanceof StudyPoint) {
            StudyPoint pointUpdate = (StudyPoint)arg;
            Key key;
            
            if(pointUpdate.pointType == 0) {
                key = new Key(pointUpdate.deviceName, pointUpdate.deviceIndex, 200);
                Log.debug("*R* Adding responder ***");
            } else if(pointUpdate.pointType == 1) {
                key = new Key(pointUpdate.deviceName, pointUpdate.deviceIndex, 100);
                Log.debug("*A* Adding actuator ***");
            } else {
                return;
            }
            
            // A missing trace means the device was not part of the study given to setStudy, and
            // the point is skipped.
            Trace aTrace = (SequentialTrace)pointsTrace.get(key);
            
            if(aTrace != null) {
                Log.debug("*** Adding new point " + pointUpdate.point + " to graphic: "+ pointUpdate.deviceName + 
                          "[" + pointUpdate.deviceIndex + "]=" + pointUpdate.deviceData);
                
                // The study point number is the X coordinate, which is why setStudy sizes the X
                // axis from the total number of points.
                aTrace.queuePoints(plot, pointUpdate.point, pointUpdate.deviceData.doubleValue());
            }
        }
    }

    /**
     * Expects exactly one argument, the study file to parse. setStudy runs before the observer is
     * attached so that the traces already exist when the first point arrives. The job then runs on
     * the calling thread after the dialog is shown.
     */
    public static void main(String argv[]) {

        try {
            Log.checkEnabled();

            if(argv.length != 1) {
                System.err.println("Usage: cmd filename");
                System.exit(1);
            }

            StudyParser studyParser = new StudyParser();
            try {
                studyParser.parse(argv[0]);
            } catch(Exception e) {
            	Log.warning(e);            	
            	System.exit(-1);
            }
            Study study = studyParser.getStudy();
            
            OutputGraphicsPanel op = new OutputGraphicsPanel();
            op.setStudy(study);
            
            FakeStudyJob job = new FakeStudyJob(study);
            job.addObserver(op);
            
            op.setVisible(true);
            
            job.run();
        } catch(Exception e) {
            Log.warning(e);
            System.exit(-1);
        }
    }
}
