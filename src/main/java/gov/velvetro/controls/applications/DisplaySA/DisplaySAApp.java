/*
 * A Swing control window for choosing a stop time and plotting logged spectrum-analyzer data from
 * around it. Clicking Run only raises the getLoggedData flag. A java.util.Timer task polls that
 * flag and calls getLoggedData(), which sets a window of five minutes either side of the chosen
 * time. It then calls getDataLoggerData() to fill the parallel frequency and spectrumAnalyzer
 * arrays and plots them in a new chart window. When Overlay is selected and a chart exists, it
 * instead appends them as another data set to that chart's data source.
 */
package gov.velvetro.controls.applications.DisplaySA;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public  final  class DisplaySAApp 
	extends JControlsFrame 
	implements PropertyChangeListener
	{

	private static final long serialVersionUID = 1L;

	JPanel graphPanel = new JPanel();
	public static ControlsWidget statusbar;
	static boolean didIt = false;
	static boolean getData = false;;
	static boolean firstTime = true;
	/**
	 * When true, the prints guarded by this flag write timestamps, fetch windows and search steps
	 * to standard output.
	 */
	static boolean classBugs = false;
	private static ControlsWidget runWidget;
	/**
	 * Y values for the plot, index-aligned with frequency; getDataLoggerData() resets it to null
	 * first, so it stays null after a failed fetch.
	 */
	private double[] spectrumAnalyzer = null;
	private double[] frequency = null;
	private Date start;
	private Date stop = new Date();
	private Date closeTime;
	/**
	 * False selects the A: device names in getDataLoggerData(), true the D: ones; in the shown
	 * code only the accumulator listener assigns it, and always to false.
	 */
	private boolean machine = false;
	private boolean overlay = false;
	private  JLabel timeLabel;
	private  JFormattedTextField timeField;
	private  SimpleDateFormat timeFormat;
	private  Date timeDate; 
	int iCall = 0 ;
	/**
	 * Raised by RunAction on the event thread and polled by the timer task, which clears it in its
	 * finally block.
	 */
	private boolean getLoggedData = false;
	/**
	 * Data source of the most recently opened chart; overlays append to it, so it must be non-null
	 * before setDataSource() runs.
	 */
	private DefaultDataSource saData = null;
	private DefaultDataSet saDataSet = null;
	private PolylineChartRenderer polylineChartRenderer = null;
	private Chart plot = null;
	private Timer retrieveLoggedDataTimer = null;
	private JProgressBar progress = null;
	private JSimpleControlsFrame progressFrame = null;
	private JRadioButton overlayButton = null;
	/**
	 * Index for the next overlay data set; index 0 holds the set from createDataSource(), and a
	 * new chart resets this to 1.
	 */
	private int nextValues = 1;
	private JRadioButton accumulatorButton = null;
	private JRadioButton debuncherButton = null;

	// -------------------------------
	// constructor for class
	// -------------------------------
	public DisplaySAApp()
		{
			super();
			initProgram();
		}

	/**
	   * initProgram() sets up the GUI for the main class
	   */

	void initProgram()
		{

			// get widgets and assign them to variables

			DisplaySAApp.statusbar = getWidget("Status");

			displaySomeStatus("Time: " + timeStamper() + " DisplaySAApp.initProgram() method called");
			publishMessage("Time: " + timeStamper() + " DisplaySAApp.initProgram() method called");
			if(DisplaySAApp.classBugs)System.out.println("Time: " + timeStamper() + " DisplaySAApp.initProgram() method called");

			// The Run widget is disabled while a fetch runs and re-enabled at the end of
			// getLoggedData().
			DisplaySAApp.runWidget = getWidget("Run");
			DisplaySAApp.runWidget.setEnabled( true );

			// Five rows, filled in order: spacer, machine selector, spacer, stop-time row, spacer.
			this.setLayout(new GridLayout(5, 1));

			// machine selector

			accumulatorButton = new JRadioButton("  Accumulator Longitudinal");
			debuncherButton = new JRadioButton("  Debuncher Bunch Rotation");
			overlayButton = new JRadioButton("  Overlay");
			overlayButton.setSelected(false);
			overlayButton.setEnabled(false);
			// machine is false at construction, so the accumulator button starts selected.
			if (this.machine)
				{
					debuncherButton.setSelected(true);
					accumulatorButton.setSelected(false);
				}
			else
				{
					debuncherButton.setSelected(false);
					accumulatorButton.setSelected(true);
				}

			ButtonGroup machineGroup = new ButtonGroup();
			machineGroup.add(accumulatorButton);
			machineGroup.add(debuncherButton);

			// The warning is shown, then the accumulator button is reselected, so the group never
			// stays on the debuncher and machine is not changed.
			debuncherButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
						{
							DisplaySAApp.postWarningMessage("The Debuncher is currently out of service");
							accumulatorButton.setSelected(true);
						}
				});

			accumulatorButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
						{
  							DisplaySAApp.this.machine = false;
						}
				});

			// Flips the overlay field; the fetch path decides overlays by reading
			// overlayButton.isSelected() directly.
			overlayButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
						{
							if (!overlay)

							    overlay = true;
							else
							
							    overlay = false;
							    
						}
				});
			JPanel dummyPanel1 = new JPanel(new GridLayout(1, 1));
			getContentPane().add(dummyPanel1);
			JPanel topPanel = new JPanel(new GridLayout(1, 3));
			topPanel.add(accumulatorButton);
			topPanel.add(debuncherButton);
			topPanel.add(overlayButton);
			getContentPane().add(topPanel);

			String timeString = "                           Stop Time => ";

			timeLabel = new JLabel(timeString);

			timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			// The formatter shows and parses text as MM/dd/yyyy HH:mm:ss, so the field's value is
			// a Date.
			timeField = new JFormattedTextField(timeFormat);

			timeDate = new Date();

			timeField.setValue(timeDate);

			timeField.setColumns(10);

			timeField.setEditable(true);
			timeField.setForeground(Color.red);
			// Only the "value" property is watched, so propertyChange fires when an edit is
			// committed or setValue changes the value, not on each keystroke.
			timeField.addPropertyChangeListener("value", this);

			timeLabel.setLabelFor(timeField);

			JButton stopTimeButton = new JButton("Set Stop Time To Now");

			DisplaySAApp.ButtonHandler okHandler = new DisplaySAApp.ButtonHandler();

			stopTimeButton.addActionListener(okHandler);

			JPanel bottomPanel = new JPanel(new GridLayout(1, 3));
			
			bottomPanel.add(timeLabel);
			bottomPanel.add(timeField);
			bottomPanel.add(stopTimeButton);
			JPanel dummyPanel2 = new JPanel(new GridLayout(1, 1));
			getContentPane().add(dummyPanel2);
			getContentPane().add(bottomPanel);
			JPanel dummyPane3 = new JPanel(new GridLayout(1, 1));
			getContentPane().add(dummyPane3);
			this.setVisible(true);
			this.pack();
					    
			// The action only raises a flag, so the click returns at once and the timer thread
			// does the slow fetch and plotting.
			getActionMap().put("RunAction", new AbstractAction()
				{

					private static final long serialVersionUID = 1L;
			    
					public void actionPerformed(ActionEvent e)
						{
							getLoggedData = true;
						}
				});

			retrieveLoggedDataTimer = new Timer();
			// First check after 1 s, then every 2 s; a Run click can wait up to about 2 s before
			// the fetch starts.
			retrieveLoggedDataTimer.schedule( new RetrieveLoggedDataTimer(), 1000, 2000);

		}
    
	/*
	 * This method obtains the DataLogger data
	 */
	public void getDataLoggerData() 
		{
            
			spectrumAnalyzer = null;

			D44Variable saVar =  new D44Variable();
			D44Variable sa2Var =  new D44Variable();

			try
				{

					// Two fetches: element [0] over the whole window supplies timestamps, then the
					// full array is fetched around the timestamp closest to the chosen time.
					if (machine){

						if (DisplaySAApp.classBugs) System.out.println("Fetching Debuncher Bunch Rotation Data from Estats from " + start + " - " + stop);



						saVar.fetchOnLineData( start, stop, "D:BRDISP[0]", "EStats" );	    
					} else {

						if (DisplaySAApp.classBugs) System.out.println("Fetching Accumulator Longitudinal Data from Estats from " + start + " - " + stop);

						saVar.fetchOnLineData( start, stop, "A:STDISP[0]", "EStats" );	    
					}

					double[][] dValue = saVar.getAllValues();
				
					long[][] lTime = saVar.getAllTimes();
 
					// Search limit in the same units as lTime, which are seconds because they are
					// multiplied by 1000 to build Dates; only samples closer than this can be
					// picked.
					long dTime = 360000;

					// start is the chosen time minus 300 s, so this is the chosen time in seconds;
					// e.g. field 12:00:00 gives start 11:55:00, and 11:55:00 plus 300 s is
					// 12:00:00.
					long compareTime = start.getTime() / 1000l + 300l;

					int tPointer = 0;

					if (DisplaySAApp.classBugs) System.out.println("found data " + dValue.length);
					if (DisplaySAApp.classBugs) System.out.println("second is " + dValue[0].length);

					// Nearest-sample search: the strict < keeps the earliest of equally close
					// samples, and if none is within the limit tPointer stays 0.
					for (int i = 0; i < lTime[0].length; i++)
						{
							if (DisplaySAApp.classBugs) System.out.println(compareTime + " " + lTime[0][i] + " " + dTime);
							if ((Math.abs(compareTime - lTime[0][i]) < dTime)){ 
							
								dTime = Math.abs(compareTime - lTime[0][i]);
								tPointer = i;
							}
						}

					if (DisplaySAApp.classBugs) System.out.println("tPointer = " + tPointer);

					// obtain the closest time to the data 

					closeTime = new Date(lTime[0][tPointer] * 1000l);
					// A window of one second either side of the chosen sample, so the second fetch
					// returns the array logged at that moment.
					Date begin  = new Date(lTime[0][tPointer] * 1000l - 1000l);
					Date end  = new Date(lTime[0][tPointer] * 1000l + 1000l);

					if (DisplaySAApp.classBugs) System.out.println("Close time = " + closeTime);
					if (DisplaySAApp.classBugs) System.out.println("Begin time = " + begin);
					if (DisplaySAApp.classBugs) System.out.println("End time = " + end);
					if (machine){

						System.out.println("Fetching Debuncher Bunch Rotation Data from Estats from " + begin + " - " + end);

						sa2Var.fetchOnLineData( begin, end, "D:BRDISP[0:1003]", "EStats" );	    

					} else {
						System.out.println("Fetching Accumulator Longitudinal Data from Estats from " + begin + " - " + end);

						sa2Var.fetchOnLineData( begin, end, "A:STDISP[0:1003]", "EStats" );	    
					}
			    
																  
					dValue = sa2Var.getAllValues();
					
					if (DisplaySAApp.classBugs) System.out.println("Second data fetch has " + dValue[0].length + " data points");

					// The output length is the first dimension of dValue minus 4. Entry [0][0] is
					// used as a point count, [1][0] and [2][0] as the frequency bounds, and
					// entries from index 3 as the values.
					frequency = new double[dValue.length - 4];
					spectrumAnalyzer = new double[dValue.length - 4];

					for( int i = 0; i < dValue.length - 4; i++){

						// Linear interpolation in double arithmetic: with [1][0]=1.0, [2][0]=2.0,
						// [0][0]=1000 and i=500, frequency is 1.0 + 0.5 * 1.0 = 1.5.
						frequency[i] = dValue[1][0] + ((i / dValue[0][0]) * (dValue[2][0] - dValue[1][0]));
						spectrumAnalyzer[i] = dValue[i + 3][0];
						
					}

				}
			catch(Exception e)
				{
					// Any failure is reported here and not rethrown, so getLoggedData() carries on
					// and skips plotting because spectrumAnalyzer is null.
					System.out.println("Error fetching datalogger data");
					e.printStackTrace();

					 JOptionPane.showMessageDialog(null, "Error fetching datalogger data",
								       "Error fetching datalogger data",
								       JOptionPane.ERROR_MESSAGE);
					
				}
		}	

	/**
	 * Needs polylineChartRenderer from createChart(), so createChart() must run first; this
	 * replaces saData with a fresh source for the new chart.
	 */
	private void createDataSource(){

		saData = new DefaultDataSource();
		String dataSetName = new String("Values0");
		saDataSet = new DefaultDataSet(dataSetName);
		double[] yValues = spectrumAnalyzer;
		double[] xValues = frequency;
		saDataSet.set(xValues, yValues);
		saData.addDataSet(0, saDataSet);
		
		polylineChartRenderer.setDataSource(saData);

	}
	
	/**
	 * Adds the latest arrays as "Values" plus nextValues at that index, then advances the index;
	 * e.g. the first overlay becomes "Values1" at index 1.
	 */
	private void setDataSource(){

		String dataSetName = new String("Values");
		DefaultDataSet newDefaultDataSet = new DefaultDataSet(dataSetName + nextValues);
		double[] yValues = spectrumAnalyzer;
		double[] xValues = frequency;
		newDefaultDataSet.set(xValues, yValues);
		saData.addDataSet(nextValues++, newDefaultDataSet);

	}

	private Chart createChart(){

		plot = new Chart();
		polylineChartRenderer = new PolylineChartRenderer();

		plot.addRenderer(0, polylineChartRenderer);
		plot.getYScale(0).setTitle("Value dB");
		plot.setXScaleTitle("Frequency MHz");
		plot.setHeaderText("Accumulator Longitudinal Density  ");
		plot.setAntiAliasingText(true);
		plot.setLegendVisible(true);
		plot.setLegendTitle("Data");
		plot.setAntiAliasing(true);
		plot.addInteractor(new DataPickerInteractor());
		plot.addInteractor(new ZoomInteractor());
		plot.setPreferredSize(new Dimension(500, 270));

		return plot;

		
	}

	/**
	 * Runs on the timer thread. It disables Run, sets the window, shows a progress bar, fetches,
	 * closes the bar, then overlays or opens a new chart, and finally re-enables Run and Overlay.
	 */
	private void getLoggedData(){

		displaySomeStatus("Time: " + timeStamper() + " DisplaySAApp.getLoggeData() method called");
		publishMessage("Time: " + timeStamper() + " DisplaySAApp.getLoggedData() method called");
		if(DisplaySAApp.classBugs)System.out.println("Time: " + timeStamper() + " SDisplaySAApp.getLoggedData() method called");

		DisplaySAApp.runWidget.setEnabled( false );

		displaySomeStatus("Time: " + timeStamper() + " Fetching Datalogger data ");
		publishMessage("Time: " + timeStamper() + " Fetching Datalogger data ");

		// Example: a field time of 12:00:00 gives stop 12:05:00 and start 11:55:00, a ten-minute
		// window centred on the chosen time.
		stop = new Date(((Date) timeField.getValue()).getTime() + 300000L);

		start = new Date(stop.getTime() - 600000L);
	
		// Red marks the time as used for a fetch; propertyChange turns it green again after the
		// next edit.
		timeField.setForeground(Color.red);

		// create progress bar

		createProgressBar(0, 100, "Retrieving Data Logger data...",true);

		// Fetch the datalogger data

		this.getDataLoggerData();

		// kill the progress bar

		progressFrame.dispose();
	    
		// Overlay applies only when the button is selected and a chart's data source already
		// exists; otherwise a new chart window is opened.
		if (overlayButton.isSelected() && saData != null){

			if ( spectrumAnalyzer != null) setDataSource();
	  
		} else {

			JSimpleControlsFrame theFrame = new JSimpleControlsFrame();
		
			theFrame.add(createChart());

			theFrame.setTitle("Accumulator Longitudinal Density  " + closeTime);
			// createChart() above has already made the renderer that createDataSource() attaches
			// to.
			if ( spectrumAnalyzer != null) createDataSource();
			theFrame.setVisible(true);
			theFrame.pack();
			theFrame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );

			nextValues = 1;
		}

		// Overlay becomes selectable only after the first fetch, when saData may exist.
		overlayButton.setEnabled(true);
		DisplaySAApp.runWidget.setEnabled( true );
					
	}

	/**
	   * main method for DisplaySAApp 
	   * 
	   * @param args
	   *            The command line arguments
	   */

	public static void main(final String[] args)
		{ 
			ApplicationManager.init( args );

			new DisplaySAApp();

		}

	// utility methods

	/**
	   * Method timeStamper() - returns the current date and time
	   */
	public static String timeStamper() 

		{
			Date date = new Date();

			// Formats the current time with the default locale's date-time style.
			return( DateFormat.getDateTimeInstance().format( date ));

		}

	/**
	   * Method displaySomeStatus() displays the message in the status bar
	   */
	public static void displaySomeStatus( String message )

		{ 

			// statusbar is assigned in initProgram(), so this needs the frame to have been
			// constructed.
			statusbar.setText( message );

		}

	/**
	   * Method publishMessage() Publishes Message String to the controls message bus
	   * for all subscribing applications to see
	   */
	public static void publishMessage( String message )

		{
            
			MessageViewer.publish( message );

		}

	/**
	   * Method postErrorMessage() creates an error ALARM box
	   */
	public static void postErrorMessage(  String message )

		{
			JOptionPane.showMessageDialog( null , message , " ERROR! " ,  JOptionPane.ERROR_MESSAGE );

		}

	/**
	   * Method postInformationMessage() creates an Informational MESSAGE box
	   */
	public static void postInformationMessage(  String message )

		{
			JOptionPane.showMessageDialog( null , message , " MESSAGE! " ,  JOptionPane.INFORMATION_MESSAGE );

		}
	/**
	   * Method postWarningMessage() creates a WARNING ALARM box
	   */
	public static void postWarningMessage(  String message )

		{
			JOptionPane.showMessageDialog( null , message , " WARNING! " ,  JOptionPane.WARNING_MESSAGE );

		}

	/**
	   * Listen for changes to the timeField and mark the new stop time in green
	   */

	public void propertyChange( PropertyChangeEvent e )

		{                
			Object source = e.getSource();
	    
			if ( source == timeField ) 
				{
		
					// Copies the committed Date into a new instance and stores it back, then marks
					// the field green.
					timeDate = new Date(((Date) timeField.getValue()).getTime());
					timeField.setValue( timeDate );                  
					timeField.setForeground(Color.green);
                
				}
		}


	/**
	   * ButtonHandler allows us to handle button pushes
	   */

	private class ButtonHandler implements ActionListener 

		{

			public ButtonHandler()
				{

				}
	    
			public void actionPerformed(ActionEvent event)
				{

					Date now = new Date();

					// Setting a new Date changes the value property, which reaches propertyChange
					// and turns the field green.
					timeField.setValue(now);
		
				}
	    
		}

	/**
	 * start and end here are the bar's bounds and shadow the start Date field; getLoggedData
	 * passes 0 and 100 with an indeterminate bar.
	 */
	private void createProgressBar(int start, int end, String title, boolean state)
		{
			progress = new JProgressBar(start, end);
			progress.setIndeterminate(state);
			progress.setEnabled(true);
			progress.setVisible(true);
			// Percentage text is only painted for a determinate bar.
			if(!state){progress.setStringPainted(true);}

			progressFrame = new JSimpleControlsFrame() ; 
			progressFrame.getContentPane().setLayout(new GridLayout(1,1));
			progressFrame.getContentPane().add(progress);
			progressFrame.setTitle(title);
			progressFrame.setResizable(false);
			progressFrame.setEnabled(true);
			progressFrame.setVisible(true);
			progressFrame.setSize(400, 75);

			return;
		}

	class RetrieveLoggedDataTimer extends TimerTask
		{
			/**
			 * Runs on the Timer's background thread every 2 s and does nothing unless Run has
			 * raised the flag.
			 */
			public void run()
				{
				
					if (getLoggedData){

						try
							{
								getLoggedData();
							}  catch ( Exception e )

							{
							
								postErrorMessage("Error retriving data!");
								e.printStackTrace();
							}
				
						finally
							{
								// Clearing the flag even on failure makes each Run click trigger
								// exactly one fetch attempt.
								getLoggedData = false;
								progressFrame.dispose();                 
							}


					}
				
				}
			
		}

    }
