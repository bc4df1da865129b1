/*
 * Modal test dialog that reads an expression, start, end and step count, samples the expression
 * over the interval and plots the samples. Pressing Go runs `validateFields()`, which parses the
 * fields into `start`, `end`, `steps` and a new GenericFunction and stops at the first bad input.
 * `goButtonActionPerformed()` then copies these values into the function and checks its domain. It
 * samples the points, sets the trace extrema and grid labels, and updates the min/max labels. Each
 * press adds another trace to the same plot; this class never removes one.
 */
package gov.velvetro.controls.applications.studies;

import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;
import gov.velvetro.controls.tools.plot.Trace;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for evaluating a generic function expression over an interval and plotting it.
 */
public class GenericFunctionFrame extends JDialog {
	private static final long serialVersionUID = 1L;
	private JLabel functionLabel, startLabel, endLabel, stepsLabel;

    private JTextField functionField, startField, endField, stepsField;

    private JButton goButton, closeButton;

    private double start, end;

    private int steps;

    private GenericFunction function;

    private PlotDisplay plot;

    private Trace trace;

    private JLabel minLabel, maxLabel;

    private static final String defaultMinLabel = "min (f($N)) = ";

    private static final String defaultMaxLabel = "max (f($N)) = ";

    /**
     * Fractions of the axis used for the grid lines and for placing labels interpolated between
     * the minimum and maximum.
     */
    private final double[] grid = {0.0, 0.25, 0.5, 0.75, 1.0};

    public GenericFunctionFrame(JFrame owner) {
	super(owner, true);
	// Needed so the `processWindowEvent` override receives window events.
	enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
	jbInit();
    }

    /**
     * Initialize the components
     */
    private void jbInit() {
	// Content size; the insets are added to it when the dialog is sized below.
	int width = 430;
	int height = 525;
	setTitle("Generic Function Test");
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	JPanel contentPane = (JPanel) getContentPane();
	// With no layout manager, every component is placed by the absolute bounds set below.
	contentPane.setLayout(null);
	// init components
	functionLabel = new JLabel("Function:");
	startLabel = new JLabel("Start:");
	endLabel = new JLabel("End:");
	stepsLabel = new JLabel("Steps:");
	functionField = new JTextField();
	startField = new JTextField();
	endField = new JTextField();
	stepsField = new JTextField();
	plot = new PlotDisplay();
	plot.setBackground(new Color(200, 200, 200));
	plot.setPlotBackground(new Color(250, 250, 250));
	minLabel = new JLabel(defaultMinLabel);
	maxLabel = new JLabel(defaultMaxLabel);
	goButton = new JButton("Go");
	closeButton = new JButton("Close");
	// graphics plot
	plot.setXGrid(grid);
	plot.setYGrid(grid);
	plot.setUnitsLabel("Points");
	// set components bounds
	Insets insets = contentPane.getInsets();
	functionLabel.setBounds(insets.left + 25, insets.top + 25, 60, 30);
	functionField.setBounds(insets.left + 85, insets.top + 30, 305, 20);
	startLabel.setBounds(insets.left + 25, insets.top + 55, 60, 30);
	startField.setBounds(insets.left + 70, insets.top + 60, 70, 20);
	endLabel.setBounds(insets.left + 160, insets.top + 55, 40, 30);
	endField.setBounds(insets.left + 190, insets.top + 60, 70, 20);
	stepsLabel.setBounds(insets.left + 280, insets.top + 55, 50, 30);
	stepsField.setBounds(insets.left + 320, insets.top + 60, 70, 20);
	plot.setBounds(insets.left + 25, insets.top + 90, 365, 300);
	minLabel.setBounds(insets.left + 45, insets.top + 400, 250, 25);
	maxLabel.setBounds(insets.left + 45, insets.top + 420, 250, 25);
	goButton.setBounds(insets.left + 45, insets.top + 455, 150, 25);
	closeButton.setBounds(insets.left + 225, insets.top + 455, 150, 25);
	// add components
	contentPane.add(functionLabel);
	contentPane.add(startLabel);
	contentPane.add(endLabel);
	contentPane.add(stepsLabel);
	contentPane.add(functionField);
	contentPane.add(startField);
	contentPane.add(endField);
	contentPane.add(stepsField);
	contentPane.add(plot);
	contentPane.add(minLabel);
	contentPane.add(maxLabel);
	contentPane.add(goButton);
	contentPane.add(closeButton);
	// set frame bounds
	setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
	setResizable(false);
	// action listeners
	goButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		goButtonActionPerformed(e);
	    }
	});
	closeButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		closeButtonActionPerformed(e);
	    }
	});
    }

    /**
     * Switches to disposing the dialog once it is being closed.
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
	super.processWindowEvent(e);
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
    }

    private void closeButtonActionPerformed(ActionEvent event) {
	Log.debug("Cancel");
	// Only hides the dialog, which ends the modal `setVisible(true)` call in the caller.
	setVisible(false);
    }

    private void goButtonActionPerformed(ActionEvent event) {
	// validate fields
	if (validateFields()) {
	    function.setStart(start);
	    function.setEnd(end);
	    function.setSteps(steps);
	    // check interval
	    if (!function.checkDomain()) {
		JOptionPane
		.showMessageDialog(null, "Failed to evaluate function for the specified domain. "
			+ "Please verify the expression and the interval.");
	    }
	    // create trace
	    trace = new SequentialTrace();
	    // trace renderer properties
	    trace.setColor(new Color(0, 110, 0));
	    trace.setLineWidth(0.5f);
	    // set trace points/limits
	    double inc = (end - start) / (double) steps;
	    double point = start;
	    // Infinite seeds make the first successful value set both bounds.
	    double maxY = Double.NEGATIVE_INFINITY;
	    double minY = Double.POSITIVE_INFINITY;
	    for (int i = 0; i < steps; i++) {
		try {
		    Double value = function.value(point);
		    trace.queuePoints(plot, point, value.doubleValue());
		    if (value > maxY) {
			maxY = value;
		    }
		    if (value < minY) {
			minY = value;
		    }
		}
		catch (Exception e) {
		    Log.warning("Failed on point " + point + ".");
		}
		point += inc;
	    }
	    try {
		trace.setXExtrema(start, end);
		trace.setYExtrema(minY, maxY);
	    }
	    catch (PropertyVetoException e) {
		Log.warning(e);
	    }
	    // add grid
	    DecimalFormat formatter = new DecimalFormat(".##");
	    double maxX = end;
	    double minX = start;
	    for (int i = 0; i < grid.length; i++) {
		// For start 0, end 2 and grid fraction 0.25, the label value is 0.5.
		plot.setXLabel(minX + (maxX - minX) * grid[i], grid[i]);
		String value = formatter.format(minY + (maxY - minY) * grid[i]);
		plot.setYLabel((Trace) null, value, grid[i]);
	    }
	    // add trace
	    plot.addTrace(trace);
	    plot.setYAxis(trace, Side.LEFT);
	    // update min/max labels
	    minLabel.setText(defaultMinLabel + minY);
	    maxLabel.setText(defaultMaxLabel + maxY);
	}
    }

    /**
     * Fields are parsed in order: start, end, the end-after-start check, steps, then the
     * expression. The first failure shows a message and returns false, with earlier fields already
     * updated. The step count is not range-checked here.
     */
    private boolean validateFields() {
	// start
	try {
	    start = Double.parseDouble(startField.getText());
	}
	catch (NumberFormatException e) {
	    JOptionPane.showMessageDialog(null, "Invalid number format for starting point.");
	    return false;
	}
	// end
	try {
	    end = Double.parseDouble(endField.getText());
	}
	catch (NumberFormatException e) {
	    JOptionPane.showMessageDialog(null, "Invalid number format for ending point.");
	    return false;
	}
	if (end <= start) {
	    JOptionPane.showMessageDialog(null, "End point cannot be smaller or equal to start point.");
	    return false;
	}
	// steps
	try {
	    steps = Integer.parseInt(stepsField.getText());
	}
	catch (NumberFormatException e) {
	    JOptionPane.showMessageDialog(null, "Invalid number format for steps.");
	    return false;
	}
	// function
	function = new GenericFunction();
	try {
	    function.setExpression(functionField.getText());
	    return true;
	}
	catch (Exception e) {
	    // The parser's exception message is shown to the user.
	    JOptionPane.showMessageDialog(null, "Failed to evaluate function expression. Error:\n"
		    + e.getMessage());
	    return false;
	}
    }

    // main method for testing
    public static void main(String[] argv) {
	try {
	    // Logging is set up before the dialog is built. The dialog has no owner, and any exception
	    // exits with status -1.
	    Log.checkEnabled();
	    GenericFunctionFrame genericFunctionFrame = new GenericFunctionFrame(null);
	    genericFunctionFrame.setVisible(true);
	}
	catch (Exception e) {
	    Log.warning(e);
	    System.exit(-1);
	}
    }
}
