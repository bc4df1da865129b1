/*
 * Reads a swept spectrum from a VSA instrument over the network, plots it and estimates the tune
 * from the strongest peak. jbInit connects first, builds the chart and a control row, then fills
 * the chart once through updateDataSet. Each Update click runs updateDataSet on a single worker
 * thread and keeps the button disabled until that run ends. The static frequency fields are
 * shared: the text-field listeners write revFreq and harmRevFreq, and updateDataSet and the cursor
 * listener read them when computing tune as 1 + (peak - revFreq) / harmRevFreq.
 */
package gov.velvetro.controls.applications.drvsaapp;

import cern.jdve.Chart;
import cern.jdve.Scale;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.interactor.CursorInteractor;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.tools.vxi11.hpvsa.HPVSAControlIP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Drvsaapp extends JControlsFrame {


	/**
	 * Default instrument address; main replaces it with the first command-line argument before the
	 * frame is constructed.
	 */
	private static String vsaAddr = "203.0.113.97";
	private static int vsaPort = 5025;

	// number of points on X axis
	private static int numberOfPoints = 401;

	// fundamentals

	public static double revFreq = 21827965.0;      // 37th harmonic of the revolution frequency in Hz
	public static double harmRevFreq = 589978.0;    // revolution frequency in Hz

	
	
	/**
	 * peakFormat is used for the peak annotation, tuneFormat for the tune annotation and
	 * tuneField, xAxisFormat for the X tick labels and the initial revFreq text, and
	 * harmRevFreqFormat for the initial harmRevFreq text.
	 */
	private static DecimalFormat peakFormat = new DecimalFormat("00.0000E0");
	private static DecimalFormat tuneFormat = new DecimalFormat("0.0000");
	private static DecimalFormat harmRevFreqFormat = new DecimalFormat("000000");
	private static DecimalFormat xAxisFormat = new DecimalFormat("00.0000E0");

	// single worker thread for reading sweeps from the VSA
	private final ExecutorService cron = Executors.newSingleThreadExecutor();


	/**
	 * Created once in jbInit and then used by the worker thread for every sweep read.
	 */
	private static HPVSAControlIP vsa = null;
	private static Chart chart;


	static JButton updateButton;
	static JSpinner countSpinner;
	static JCheckBox connectCheckBox;
	public static JTextField revFreqInputField;
	public static JTextField harmRevFreqInputField;
	public static JTextField tuneField;

	static JLabel revFreqLabel, harmRevFreqlabel, tunelabel;

	static int nAverage = 1 ;     // number of sweeps to average

	/**
	 * Set when either frequency field accepts an edit; the next finished update clears it and
	 * turns both fields back to white, so green marks edits not yet used in a plot.
	 */
	static boolean setBackgroundWhite = false ;

	public static void main(String[] args) {

		if (args.length > 0)
			vsaAddr = args[0];

		// ApplicationManager is initialised before the frame is created.
		ApplicationManager.init(args);
		Drvsaapp panel = new Drvsaapp();

		panel.setSize(1000, 750);
		panel.setLocation(100, 100);
	}
	
	private static final long serialVersionUID = 1L;


	protected void jbInit() throws Exception {

		System.out.println("Entered jbInit() method");

		// The connection and ID query come before any Swing component is built, so if either
		// throws, jbInit exits before any panel is made.
		vsa = new HPVSAControlIP(vsaAddr,vsaPort );

		String reply = vsa.hpVSAGetInstrumentID();
		System.out.println(reply);
		publishMessage(reply);

		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());

		setTitle("Delivery Ring VSA Tune Plotter");

		chart = createJDVChart();
		chart.setBorder(BorderFactory.createRaisedBevelBorder());
		mainpanel.add(chart, BorderLayout.CENTER);


		JPanel updateButtonPanel = new JPanel();
		updateButtonPanel.setLayout(new FlowLayout());

		updateButton = new JButton("Update");
		updateButton.setFont(new Font("Dialog", Font.PLAIN,16));
		updateButton.setBorder( BorderFactory.createRaisedBevelBorder());
		updateButton.setBackground(Color.green);

		JDVFTPAction action = new JDVFTPAction();
		updateButton.addActionListener(action);

		// Add the button
		updateButtonPanel.add(updateButton);

		// The value is formatted with the axis pattern, parsed back into a Double and shown with
		// Double's toString, so the field holds a value rounded to that pattern's digits.
		revFreqInputField = new JTextField(new Double(xAxisFormat.format(revFreq)).toString(),6);

		revFreqInputField.setSelectedTextColor(Color.red);
		revFreqInputField.setSelectionColor(Color.yellow);
		revFreqInputField.setBorder( BorderFactory.createRaisedBevelBorder());
		revFreqInputField.setFont(new Font("Dialog", Font.BOLD,16));

		harmRevFreqInputField = new JTextField(new Double(harmRevFreqFormat.format(harmRevFreq)).toString(),6);
		harmRevFreqInputField.setSelectedTextColor(Color.red);
		harmRevFreqInputField.setSelectionColor(Color.yellow);
		harmRevFreqInputField.setBorder( BorderFactory.createRaisedBevelBorder());
		harmRevFreqInputField.setFont(new Font("Dialog", Font.BOLD,16));

		revFreqInputField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent f){
				System.out.println("Revolution Frequency = " + revFreqInputField.getText());
				try {
					// A value only takes effect when Enter fires this listener; text that fails to
					// parse is replaced with a fixed fallback, which is written back into the
					// field.
					revFreq = new Double(revFreqInputField.getText());		     
				}
				catch (Exception e) {
					revFreq = 21828500.0;
					revFreqInputField.setText( new Double(revFreq).toString());
				}
				System.out.println("revFreq = " + revFreq);	     
				revFreqInputField.setBackground(Color.green);
				// Green shows the value was accepted; updateDataSet resets it after the next plot.
				setBackgroundWhite = true;		    
			}
		});

		harmRevFreqInputField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent f){
				System.out.println("Harmonic Revolution Frequency = " + harmRevFreqInputField.getText());
				try {
					harmRevFreq = new Double(harmRevFreqInputField.getText());		     
				}
				catch (Exception e) {
					harmRevFreq = 589945.0;
					harmRevFreqInputField.setText( new Double(harmRevFreq).toString());
				}
				System.out.println("harmRevFreq = " + harmRevFreq);	     
				harmRevFreqInputField.setBackground(Color.green);
				setBackgroundWhite = true;		    
			}
		});

		revFreqLabel = new JLabel("    37th Harm Freq  ");
		revFreqLabel.setFont(new Font("Dialog", Font.PLAIN,16));

		harmRevFreqlabel = new JLabel("    Rev Freq  ");
		harmRevFreqlabel.setFont(new Font("Dialog", Font.PLAIN,16));

		tunelabel = new JLabel("    Tune  ");
		tunelabel.setFont(new Font("Dialog", Font.PLAIN,16));

		// Read-only; only the cursor listener in updateDataSet writes it.
		tuneField = new JTextField(5);
		tuneField.setEditable(false);
		tuneField.setBorder( BorderFactory.createRaisedBevelBorder());
		tuneField.setFont(new Font("Dialog", Font.BOLD,16));


		updateButtonPanel.add(revFreqLabel);
		updateButtonPanel.add(revFreqInputField);
		updateButtonPanel.add(harmRevFreqlabel);
		updateButtonPanel.add(harmRevFreqInputField);
		updateButtonPanel.add(tunelabel);
		updateButtonPanel.add(tuneField);

		updateButtonPanel.setBorder( BorderFactory.createRaisedBevelBorder());

		mainpanel.add(updateButtonPanel,BorderLayout.NORTH);

		getContentPane().setLayout(new BorderLayout());	
		getContentPane().add(mainpanel, BorderLayout.CENTER);


	}

	private Chart createJDVChart() {
		Chart chart = new Chart();

		ZoomInteractor zoomInteractor = new ZoomInteractor();
		zoomInteractor.setAnimationStep(1);
		chart.addInteractor(zoomInteractor);

		chart.addInteractor(new DataPickerInteractor());	
		chart.getXAxis().setRange(0,numberOfPoints);
		chart.addInteractor(new CursorInteractor(true));
		// The data sets are created here, and that call also runs updateDataSet, so building the
		// chart performs one sweep read on the calling thread.
		createJDVDataSets(chart);
		chart.setLegendVisible(false);
		return chart;
	}

	private void createJDVDataSets(Chart chart) {
		chart.removeAllRenderers();
		DefaultDataSet data = null;

		// One data set at renderer index 0, data-set index 0; updateDataSet looks it up by those
		// indexes.
		ScatterChartRenderer pointRenderer = new PolylineChartRenderer();
		pointRenderer.setStyles(new Style[]{new Style(Color.magenta), new Style(Color.yellow)});
		pointRenderer.setDataSource(new DefaultDataSource());		
		data = new DefaultDataSet("VSA Waveform", numberOfPoints,true);
		pointRenderer.getDataSource().addDataSet(0,data);		
		chart.addRenderer(pointRenderer);

		chart.getYAxis().setAutoRange(true);
		chart.getYScale().setTitle("Signal Strength [dBm]");
		chart.getXScale().setTitle("Frequency [MHz]");
		chart.getXAxis().setAutoRange(true);

		Scale xScale = chart.getXScale(); 
		DefaultStepsDefinition stepsDefinition = new DefaultStepsDefinition();
		stepsDefinition.setNumberFormat(xAxisFormat);
		xScale.setStepsDefinition(stepsDefinition);

		updateDataSet(chart);

	}
	/**
	 * Handles only the Update button: work goes to the single-thread executor so the sweep read
	 * runs off the event thread.
	 */
	class JDVFTPAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			if(e.getSource()== updateButton ){
				cron.submit(new Runnable() {
					public void run() {
						try {
							updateDataSet(chart);
						} catch (final RuntimeException ex) {
							ex.printStackTrace();
							// A RuntimeException would otherwise leave the button disabled,
							// because the re-enable at the end of updateDataSet is never reached;
							// this restores it and reports the error.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									publishMessage("Update failed: " + ex);
									updateButton.setEnabled(true);
								}
							});
						}
					}
				});

			}
			// Disabled on every action; it is re-enabled only when updateDataSet finishes or fails
			// with a RuntimeException.
			updateButton.setEnabled(false);

		}
	}
	
	/**
	 * Reads nAverage sweeps, averages their amplitudes, replaces the plotted points, finds the
	 * highest point, then annotates the chart and moves the cursor to it. It runs both from jbInit
	 * during start-up and on the worker thread.
	 */
	private void updateDataSet(final Chart chart) {


		double[][] vsaDvals = null;		

		for (int i = 0; i < nAverage ; i++){
			System.out.println("vsa.hpVSAGetSweepWaveformAscii() @ " + DateFormat
					.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
					.format(new Date()));
			publishMessage("vsa.hpVSAGetSweepWaveformAscii() @ " + DateFormat
					.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
					.format(new Date()));
			double[][] vals = vsa.hpVSAGetSweepWaveformAscii(0);
			System.out.println("vsa.hpVSAGetSweepWaveformAscii() @ " + DateFormat.
					getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
					.format(new Date()));
			publishMessage("vsa.hpVSAGetSweepWaveformAscii() @ " + DateFormat.
					getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
					.format(new Date()));
			// The result array is sized from the first sweep; each row keeps the latest frequency
			// and a running amplitude sum.
			if ( vsaDvals == null)
				vsaDvals = new double[vals.length][];

			for (int j = 0; j < vals.length; j++) {
				if (vsaDvals[j] == null)
					vsaDvals[j] = new double[2];
				vsaDvals[j][0] = vals[j][0];
				// Amplitudes add up across sweeps, e.g. with nAverage 2, readings of -40 and -42
				// dBm at one point sum to -82.
				vsaDvals[j][1] = vals[j][1] + vsaDvals[j][1];
			}
		}

		for (int i =0; i <vsaDvals.length; i++) {
			// Turns each sum into a mean; in the example -82 / 2 gives -41 dBm.
			vsaDvals[i][1] = vsaDvals[i][1]/nAverage;
		}

		final DefaultDataSet data = (DefaultDataSet) chart.getRenderer(0)
				.getDataSource()
				.getDataSet(0);
		// Old points are removed so each update shows only the latest averaged sweep.
		data.clear();
		double maxAmp = -100000.0;  
		double[] maxVals = null;
		for (int i = 0; i < vsaDvals.length; i++) {
			// The comparison is strict, so when amplitudes tie the earliest point is kept as the
			// peak.
			if (vsaDvals[i][1] > maxAmp) {
				maxAmp = vsaDvals[i][1];
				maxVals = vsaDvals[i];
			}
			data.add(vsaDvals[i][0], vsaDvals[i][1]);
		}

		// Removed first so the annotations from earlier updates do not stack on top of the new
		// ones.
		chart.removeAllDecorations();
		String peakfreq = peakFormat.format(maxVals[0]);
		// E.g. a peak at 22,000,000 Hz gives 1 + (22,000,000 - 21,827,965) / 589,978 = 1 + 172,035
		// / 589,978 ≈ 1.2916.
		double tune =  1 + (maxVals[0] - revFreq)/harmRevFreq;
		// Labels sit at x 10 and their values at x 100, in rows at y 10, 30 and 50.
		chart.addDecoration(new ChartAnnotation("Last Update : ", 10, 10, false));
		chart.addDecoration(new ChartAnnotation(DateFormat
				.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
				.format(new Date()),
				100, 10, false));
		chart.addDecoration(new ChartAnnotation("Peak Freq : ", 10, 30, false));
		chart.addDecoration(new ChartAnnotation(peakfreq, 100, 30, false));
		chart.addDecoration(new ChartAnnotation("Tune : ", 10, 50, false));
		chart.addDecoration(new ChartAnnotation(tuneFormat.format(tune), 100, 50, false));
		// Places the cursor on the peak frequency and shows its value label.
		CursorInteractor ci = (CursorInteractor) chart.getInteractorOfType(212);
		ci.setValue(maxVals[0]);
		ci.setValueLabelVisible(true);

		ci.addChartInteractionListener(new ChartInteractionListener(){

			public void interactionPerformed(ChartInteractionEvent ev) {
				// Uses the same tune formula at the cursor's current frequency, reading revFreq
				// and harmRevFreq when the event fires, so edited values apply on the next cursor
				// move.
				tuneField.setText(new Double(tuneFormat.format(1 + (ci.getValue() - revFreq)/harmRevFreq )).toString() );			    				
			}			
		});

		if (setBackgroundWhite) {
			setBackgroundWhite = false;
			revFreqInputField.setBackground(Color.white);
			harmRevFreqInputField.setBackground(Color.white);
		}
		
		// On the first call from jbInit the button has not been built yet, so it is still null.
		if ( updateButton != null) {
			updateButton.setEnabled(true);
		}

	}

    /**
     * Static so both the UI code and the worker-thread code can post to the message viewer.
     */
    public static void publishMessage(String mesg) {
        MessageViewer.publish(mesg);
    }
}
