/*
 * A Swing frame that collects a stop time, a machine choice (Debuncher or Accumulator) and a plane
 * choice (horizontal or vertical), then on "RunAction" analyses three minutes of datalogger data
 * and plots the results. init builds the widgets and registers RunAction. That action sets the
 * start and stop fields, picks search limits from the four point arrays and calls
 * getDataLoggerData to fill three parallel arrays. It then runs three touchPoint searches and
 * passes their MTP values to makePlot, whose chart is shown in a chartFrame. The machine and plane
 * flags are shared by RunAction, getDataLoggerData and makePlot, so all three see the same
 * selection within one run. MenuAction routes the four named actions to a SettingsDialog, which
 * can use the getter and setter pairs for the limit arrays.
 */
package gov.velvetro.controls.applications.TouchPointApp;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** 
 * Finds scraper touch and extinction points from datalogger data
 */
public class  TouchPointApp extends JControlsFrame  implements PropertyChangeListener

{

	JPanel graphPanel = new JPanel();

	/**
	 * Set from the framework's "Status" widget in init, so displaySomeStatus works only after a
	 * TouchPointApp has been constructed.
	 */
	public static ControlsWidget statusbar;

	static boolean didIt=false;
	static boolean getData = false;
    static boolean firstTime = true;
    static boolean classBugs = true;
    
	/**
	 * Assigned in init but not read by any shown code.
	 */
	private static ControlsWidget stopWidget;
	/**
	 * Disabled while RunAction is working and enabled again at its end, so a second run cannot
	 * start from this widget in the meantime.
	 */
	private static ControlsWidget runWidget;
	
	/**
	 * Static reference to the most recently constructed frame, used as the owner of every
	 * SettingsDialog.
	 */
	static TouchPointApp tApp;
	
	protected ChartPanel panel;

	protected JFreeChart chart;
	protected XYPlot plotFrequency;
	/**
	 * Parallel to lossMonitor and spectrumAnalyzer by index. After a successful fetch its length
	 * is at most the length of each of the other two, which makePlot's loop relies on.
	 */
	private double [] scraperPosition;
	private double [] lossMonitor;
	private double [] spectrumAnalyzer;
	private SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	/**
	 * Indices 0 and 1 bound the touch point search and indices 2 and 3 bound both extinction
	 * searches, in scraper position mm. For Debuncher horizontal, for example, tp gets 20 to 30
	 * and ep and ep2 get 5 to 15.
	 */
	private double [] debHpoints = {20., 30., 5., 15.};
	private double [] debVpoints = {12., 22., 0., 10.};
	private double [] accHpoints = {15., 25., 3., 13.};
	private double [] accVpoints = {10., 20., -5., 5.};
	/**
	 * Start and end of the fetch window: start is always set to three minutes before stop by
	 * RunAction.
	 */
	private Date start;
	private Date stop = new Date();
	
	/**
	 * true selects the Debuncher device set and false the Accumulator set; changed only by the
	 * radio buttons.
	 */
	private boolean machine = true;
	/**
	 * true selects the horizontal device pair and false the vertical pair.
	 */
	private boolean plane = true;
	/**
	 * Holds the stop time. Its text turns green when a new value is committed and red again when a
	 * run takes the value.
	 */
	private JFormattedTextField TField;
	private SimpleDateFormat TFormat;
	private Date TDate;
	private JLabel TLabel;
	private static String TString = "Stop Time ";
	
	
	int iCall=0;
	
    /**
     * Position in this array is the action index, so the order must match the ACTION_ constants
     * below.
     */
    private static final String[] ACTION_NAMES =
        { "DebH", "DebV", "AccH", "AccV", };

	private static final int
		ACTION_DEBH = 0,
		ACTION_DEBV = 1,
		ACTION_ACCH = 2,
		ACTION_ACCV = 3;

    private MenuAction menuAction;
    
	/** 
	 * constructor
	 */
    public TouchPointApp() {
    
        init();
    }
    
    /**
     * Initialize the application; set up the widgets
     */
    void init() {
    		new Utilities();
        menuAction = new MenuAction();
        
		System.out.println("Into TouchPointApp?");
        // Prints the host name; any lookup failure is ignored.
        try {
        	System.out.println( java.net.InetAddress.getLocalHost().getHostName() );
            } catch(Exception e) { }
                 
          // getWidget comes from JControlsFrame and must find a widget named "Run", otherwise the
          // setEnabled call fails.
          runWidget = getWidget("Run");  
          runWidget.setEnabled(true);
          
          statusbar = getWidget("Status");
          
        
        Container container = getContentPane();
        
        container.setLayout(new BorderLayout());
        
        Calendar calendar = Calendar.getInstance();

        TDate = new Date();
	   	TLabel = new JLabel(TString);

              // The field parses typed text with this pattern; text that does not parse does not
              // become the new value.
              TFormat = new  SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
              TField = new JFormattedTextField(TFormat);
              TField.setValue(TDate);
              TField.setColumns(20);
              TField.setEditable(true);
              TField.setForeground(Color.red);
              // Only "value" changes reach propertyChange, which is what turns the text green.
              TField.addPropertyChangeListener("value",this);
            
              TLabel.setLabelFor(TField);
              JPanel labelPane = new JPanel(new GridLayout(0,1));
              labelPane.add(TLabel);
              
              JPanel fieldPane = new JPanel(new GridLayout(0,1));
              fieldPane.add(TField);
              
              JRadioButton hButton = new JRadioButton("Horizontal");
              JRadioButton vButton = new JRadioButton("Vertical");
                 
              
              // The initial selection mirrors the default flags so the buttons and the flags agree
              // before any click.
              if(plane){
              	hButton.setSelected(true);
              	vButton.setSelected(false);
              }
              else {
              	hButton.setSelected(false);
              	vButton.setSelected(true);
              }
              // The group makes the two buttons mutually exclusive. Each listener below sets the
              // flag only when its own button is clicked.
              ButtonGroup planeGroup = new ButtonGroup();
              planeGroup.add(hButton);
              planeGroup.add(vButton);
              
        JRadioButton dButton = new JRadioButton("Debuncher");
        JRadioButton aButton = new JRadioButton("Accumulator");
                 
              
              if(machine){
              	dButton.setSelected(true);
              	aButton.setSelected(false);
              }
              else {
              	dButton.setSelected(false);
              	aButton.setSelected(true);
              }
              ButtonGroup machineGroup = new ButtonGroup();
              machineGroup.add(dButton);
              machineGroup.add(aButton);
              
              JPanel pmPanel = new JPanel(new GridLayout(2,2));
              pmPanel.add(hButton);
              pmPanel.add(vButton);
              pmPanel.add(dButton);
              pmPanel.add(aButton);
              
              // Listener for plane
              hButton.addActionListener(new java.awt.event.ActionListener() {
                   public void actionPerformed(ActionEvent e) {
                       plane = true;
                     }
                   });
              vButton.addActionListener(new java.awt.event.ActionListener() {
                   public void actionPerformed(ActionEvent e) {
                       plane = false;
                     }
                   });
              // Listener for Machine
              dButton.addActionListener(new java.awt.event.ActionListener() {
                   public void actionPerformed(ActionEvent e) {
                       machine = true;
                     }
                   });
              
              aButton.addActionListener(new java.awt.event.ActionListener() {
                   public void actionPerformed(ActionEvent e) {
                       machine = false;
                     }
                   });
        
           JButton t2Button = new JButton("Set Stop Time Now");
            
        JPanel buttonPane = new JPanel(new GridLayout(0,2));        
        buttonPane.add(t2Button);
        
        
        // The handler sets the field to the current time. That value change reaches propertyChange
        // like a typed edit.
        ButtonHandler okHandler = new ButtonHandler();
        t2Button.addActionListener(okHandler);
        
            
           container.add(labelPane,BorderLayout.WEST);
           container.add(fieldPane,BorderLayout.EAST);
            
           container.add(pmPanel,BorderLayout.NORTH);
           container.add(buttonPane,BorderLayout.SOUTH);

        
        
        setVisible(true);
        pack();
        
        // Kept for the non-static dialog owner in actionPerformed(int).
        tApp = this;
        
        // The work runs synchronously inside this action call: status message, window, limits,
        // fetch, three searches, then the plot.
        getActionMap().put("RunAction", new AbstractAction(){

            public void actionPerformed(ActionEvent ce) {
            	runWidget.setEnabled(false);
            	try {
					displaySomeStatus("Time: " + timeStamper() + " Fetching Datalogger data ");
					publishMessage("Time: " + timeStamper() + " Fetching Datalogger data ");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
            	// The stop time is copied from the field and start is 180000 ms earlier. A stop of
            	// 12:03:00 gives a window of 12:00:00 to 12:03:00.
            	stop = new Date(((Date)TField.getValue()).getTime());
            	start = new Date(stop.getTime() - 180000L);
            	TField.setForeground(Color.red);
            	// Create the touch point object and assign limits by worst case(using scraper position units of mm)
            	touchPoint tp = new touchPoint();
            	touchPoint ep = new touchPoint();
            	touchPoint ep2 = new touchPoint();
            	
            	if(machine){
            		if(plane){
            			tp.setLimits(debHpoints[0], debHpoints[1]);
            			ep.setLimits(debHpoints[2], debHpoints[3]);
            			ep2.setLimits(debHpoints[2], debHpoints[3]);
            		}
            		else {
            			tp.setLimits(debVpoints[0], debVpoints[1]);
            			ep.setLimits(debVpoints[2], debVpoints[3]);
            			ep2.setLimits(debVpoints[2], debVpoints[3]);
            		}
            	}
            	
            	else {
            		if(plane){
            			tp.setLimits(accHpoints[0], accHpoints[1]);
            			ep.setLimits(accHpoints[2], accHpoints[3]);
            			ep2.setLimits(accHpoints[2], accHpoints[3]);
            		}
            		else {
            			tp.setLimits(accVpoints[0], accVpoints[1]);
            			ep.setLimits(accVpoints[2], accVpoints[3]);
            			ep2.setLimits(accVpoints[2], accVpoints[3]);
            		}
            	}
            	
            	// Reads start, stop, machine and plane, and leaves scraperPosition null on any
            	// failure.
            	getDataLoggerData();
            
            // If data retrieved, find the touch and extinction points
            if(scraperPosition != null){
				try {
					tp.setData(scraperPosition, lossMonitor);
					tp.Run();
				} catch(Exception ex){System.out.println("touchPoint failure "); ex.printStackTrace();}
				try {
					ep.setData(scraperPosition, spectrumAnalyzer);
					// Only the spectrum analyzer search gets this step size; tp and ep2 keep their
					// default.
					ep.stepSize = 0.2;
					ep.Run();
				} catch(Exception ecp){System.out.println("extinctionPoint failure "); ecp.printStackTrace();}
				try {
					ep2.setData(scraperPosition, lossMonitor);
					ep2.Run();
				} catch(Exception ecp){System.out.println("extinctionPoint failure "); ecp.printStackTrace();}

				System.out.println("Touch point is " + tp.MTP + " Extinction Point SA " + ep.MTP + " Extinction Point Loss Monitor " + ep2.MTP);
        
				
        // put a plot of the results up
				JFreeChart lastChart = null;
        		// makePlot reads the same arrays fetched above and the current flags for its
        		// labels.
        		lastChart = makePlot(tp.MTP, ep.MTP, ep2.MTP);
				new chartFrame(lastChart);
            }     	
            // Reached whether or not data came back, so the Run widget is always re-enabled after
            // the block above.
            runWidget.setEnabled(true);
            }
			
		});


    }
    /*
     * Fetch scraper position, loss monitor and spectrum analyzer data from the datalogger
     */
	public void  getDataLoggerData(){
		
		// Reset first so a fetch that throws before assignment still leaves null for RunAction to
		// test.
		scraperPosition = null;
		lossMonitor = null;
		
		D44Variable scraperVar = new D44Variable();
		D44Variable lossMonitorVar = new D44Variable();
		D44Variable sa13VOVar = new D44Variable();

		
		try {
			// Machine and plane choose the scraper and loss monitor names. The spectrum analyzer
			// fetch below uses the same name in all four cases.
			if (machine) {
				if (plane) {

					scraperVar.fetchOnLineData(this.start, this.stop,
							"D:RJ306", "Pbar3");
					lossMonitorVar.fetchOnLineData(this.start, this.stop,
							"D:LM3Q5", "Pbar3");

				} else {
					scraperVar.fetchOnLineData(this.start, this.stop,
							"D:TJ308", "Pbar3");
					lossMonitorVar.fetchOnLineData(this.start, this.stop,
							"D:LM3Q8", "Pbar3");

				}
			}

			else {
				if (plane) {
					scraperVar.fetchOnLineData(this.start, this.stop,
							"A:RJ500", "Pbar3");
					lossMonitorVar.fetchOnLineData(this.start, this.stop,
							"A:LM4Q1", "Pbar3");
					}
				else {
					scraperVar.fetchOnLineData(this.start, this.stop,
							"A:TJ307", "Pbar3");
					lossMonitorVar.fetchOnLineData(this.start, this.stop,
							"A:LM306", "Pbar3");
				}
			}

			sa13VOVar.fetchOnLineData(this.start, this.stop, "D:SA13VO", "Pbar3");

			scraperPosition = scraperVar.getAllValues(0);
			lossMonitor = lossMonitorVar.getAllValues(0);
			spectrumAnalyzer = sa13VOVar.getAllValues(0);
			
			// all arrays should really have the same length, but just in case, neutralize the mismatch of
			// arrays
			System.out.println("Lengths "+scraperPosition.length + " " + lossMonitor.length + " " + spectrumAnalyzer.length);
			// When two lengths differ, the longer array is rebuilt from getOneValue(i) for i below
			// the shorter length. For example, scraper 100 and loss 98 rebuild the scraper array
			// with 98 values.
			if(scraperPosition.length != lossMonitor.length){
				if(scraperPosition.length < lossMonitor.length){
					lossMonitor =  new double [scraperPosition.length];
					for(int i=0; i<scraperPosition.length; ++i){
						lossMonitor[i] = lossMonitorVar.getOneValue(i);
					}
				}
				if(scraperPosition.length > lossMonitor.length){
					scraperPosition = new double [lossMonitor.length];
					for(int i=0; i<scraperPosition.length; ++i){
						scraperPosition[i] = scraperVar.getOneValue(i);
					}
				}
			}
				// Runs after the loss monitor pass, and scraperPosition can only shrink here. With
				// lengths 100, 98 and 95 the scraper ends at 95 and the loss monitor stays at 98,
				// so scraperPosition ends no longer than either other array.
				if(scraperPosition.length != spectrumAnalyzer.length){
					if(scraperPosition.length < spectrumAnalyzer.length){
						spectrumAnalyzer = new double [scraperPosition.length];
						for(int i=0; i<scraperPosition.length; ++i){
							spectrumAnalyzer[i] = sa13VOVar.getOneValue(i);
						}
					}
					if(scraperPosition.length > spectrumAnalyzer.length){
						scraperPosition = new double [spectrumAnalyzer.length];
						for(int i=0; i<scraperPosition.length; ++i){
							scraperPosition[i] = scraperVar.getOneValue(i);
						}
					}
			}		
		}

		catch(Exception e){scraperPosition = null; e.printStackTrace(); System.out.println("Error fetching datalogger data");}
		
	}

    
    /**
     * Builds a chart with two datasets. The primary axis shows loss monitor counts plus three
     * vertical marker lines, and a second axis shows the spectrum analyzer trace in red.
     */
    public JFreeChart makePlot(double tPoint, double ePoint, double ePoint2){
    	// Plot the collected data
		XYSeriesCollection data = new XYSeriesCollection();
		XYSeriesCollection data2 = new XYSeriesCollection();
       
		String xAxisLabel = new String("Scraper Position (mm)");
		String yAxisLabel = new String("Loss Monitor Counts");
		String plotTitle  = " ";
        
		XYSeries seriesLossMonitor;
		
		if (machine) {
			if (plane) {
				seriesLossMonitor = new XYSeries("D:LM3Q5");
				plotTitle = "Debuncher Horizontal Scraper Scan "+stop;

			} else {
				seriesLossMonitor = new XYSeries("D:LM3Q8");
				plotTitle = "Debuncher Vertical Scraper Scan "+stop;
			}
		}

		else {
			if (plane) {
				seriesLossMonitor = new XYSeries("A:LM4Q1");
				plotTitle = "Accumulator Horizontal Scraper Scan "+stop;
				}
			else {
				seriesLossMonitor = new XYSeries("A:LM306");
				plotTitle = "Accumulator Vertical Scraper Scan "+stop;
			}
		}
		
			XYSeries seriesSpectrumAnalyzer =     new XYSeries("D:SA13VO");
			
           	// Loops to the scraper length, which the trimming in getDataLoggerData keeps within
           	// both other arrays.
           	for(int i=0; i<scraperPosition.length; ++i){
               seriesLossMonitor.add(scraperPosition[i],lossMonitor[i]);
               seriesSpectrumAnalyzer.add(scraperPosition[i],spectrumAnalyzer[i]);
            }
        // scale the touch point and extinction point lines to go from top to bottom of graph
        double upperBound = 200000;
        double lowerBound = 0;
	    // The legend shows at most two decimals with no trailing zeros: 7.25 shows as "7.25" and
	    // 7.0 as "7".
	    final DecimalFormat decF = new DecimalFormat("##0.##");
	    XYSeries seriesTouchPoint =     new XYSeries("Touch Point "+decF.format(tPoint));
        XYSeries seriesExtinctionPoint = new XYSeries("Extinction using SA "+decF.format(ePoint));
        XYSeries seriesExtinctionPoint2 = new XYSeries("Extinction using Loss Monitor "+decF.format(ePoint2));
        seriesTouchPoint.add(tPoint,lowerBound-40.);
        seriesTouchPoint.add(tPoint,upperBound+40.);
        seriesExtinctionPoint.add(ePoint,upperBound+40.);
        seriesExtinctionPoint.add(ePoint,lowerBound-40.);
        seriesExtinctionPoint2.add(ePoint2,upperBound+40.);
        seriesExtinctionPoint2.add(ePoint2,lowerBound-40.);
        
        data.removeAllSeries();
        data.addSeries(seriesLossMonitor);
        data.addSeries(seriesTouchPoint);
        data.addSeries(seriesExtinctionPoint);
        data.addSeries(seriesExtinctionPoint2);
        
        data2.removeAllSeries();
        data2.addSeries(seriesSpectrumAnalyzer);

        

        // Arguments after the orientation turn on the legend and tooltips and turn off URLs.
        final JFreeChart gpchart =
	        ChartFactory.createXYLineChart(
	        	plotTitle,
	            xAxisLabel,
	            yAxisLabel,
	            data,
	            PlotOrientation.VERTICAL,
	            true,
	            true,
	            false
	        );   
       
        XYPlot thePLot = gpchart.getXYPlot();
        // Explicit bounds replace automatic ranging, so counts above 200000 fall outside the
        // visible area.
        thePLot.getRangeAxis().setUpperBound(upperBound);
        thePLot.getRangeAxis().setLowerBound(lowerBound);
        
        XYItemRenderer rend2 = new StandardXYItemRenderer(
                StandardXYItemRenderer.LINES, 
                new StandardXYToolTipGenerator());
        		

        final ValueAxis yAxis2 = new NumberAxis("Spectrum Analyzer Video Out");
        // Dataset 1 gets its own range axis and a line renderer; its only series, index 0, is
        // painted red.
        thePLot.setDataset(1,data2);
        thePLot.setRangeAxis(1,yAxis2);
        thePLot.mapDatasetToRangeAxis(1,new Integer(1));
        thePLot.setRenderer(1,rend2);
        rend2.setSeriesPaint(0, Color.red);
        
		return(gpchart);
    }

    
    public static void main(String[] args) 
    {
        // The framework is initialised from the command-line arguments before the frame looks up
        // its widgets.
        ApplicationManager.init(args);
        new TouchPointApp();
    }
    /**
     * Returns the array itself, so changes made through it alter the limits used by the next run.
     */
    public double [] getDebHValues(){

    	return debHpoints;
    }
    
    public double [] getDebVValues(){

    	return debVpoints;
    }
    
    public double [] getAccHValues(){

    	return accHpoints;
    }
    
    public double [] getAccVValues(){

    	return accVpoints;
    }
    
    
    /**
     * Copies element by element into the existing array. Returns -1 and changes nothing when the
     * length is not 4; otherwise returns 1.
     */
    public int setDebHValues(double [] points){
    	if(points.length != debHpoints.length) return -1;
    	for(int i=0; i<debHpoints.length; ++i){
    		debHpoints[i] = points[i];
    	}
    	return 1;
    }
    
    public int setDebVValues(double [] points){
    	if(points.length != debVpoints.length) return -1;
    	for(int i=0; i<debVpoints.length; ++i){
    		debVpoints[i] = points[i];
    	}
    	return 1;
    }
    
    public int setAccHValues(double [] points){
    	if(points.length != accHpoints.length) return -1;
    	for(int i=0; i<accHpoints.length; ++i){
    		accHpoints[i] = points[i];
    	}
    	return 1;
    }
    
    public int setAccVValues(double [] points){
    	if(points.length != accVpoints.length) return -1;
    	for(int i=0; i<accVpoints.length; ++i){
    		accVpoints[i] = points[i];
    	}
    	return 1;
    }
    
    /**
     * Get the current time as a locale string
     */
    public static String  timeStamper(){
	 
	 String timeString;
	 Date date = new Date();
	 java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();
	 timeString = df.format(date);
	 
	 return(timeString);
    }

    /*
     * A few static methods to interface with  JControlsFrame
     */
    public static void  displaySomeStatus(String msg)
	 {
		statusbar.setText(msg);
	 }
    
    /**
     * Sends the text to the framework's MessageViewer.
     */
    public static void  publishMessage(String msg)
	 {
	 	MessageViewer.publish(msg);
	 }

    /**
     * Property change listener for the stop time field
     */
     public void propertyChange(PropertyChangeEvent e) {
        // Only events from the stop time field are handled.
        Object source = e.getSource();
   
        if (source == TField) {
           
            // The copy equals the current value, so setting it back does not fire another value
            // change. The green text marks an edit that RunAction has not yet used.
            TDate = new Date(((Date)TField.getValue()).getTime());
            TField.setValue(TDate);
            TField.setForeground(Color.green);
        }

    }
    

	// Just leave the pop-up for now
     protected void actionPerformed(int n)
    {
        System.out.println("Action performed with action "+n);
    	SettingsDialog dlg = new SettingsDialog(tApp, true, n);
 		
        switch (n) {
           case ACTION_DEBH:
           	  break;
           
           default:
              break;
        }
    }
    
     /**
      * Backs the "Set Stop Time Now" button.
      */
     private class ButtonHandler  implements ActionListener{
	
	 public ButtonHandler(){}

	 public void actionPerformed(ActionEvent event){
	     
	     Date now = new Date();

	     TField.setValue(now);
	 
	 }
     }
     /**
      * The constructor registers this one instance in the frame's action map under each of the
      * four names. actionPerformed matches the event's action command against those names, and an
      * unmatched command does nothing.
      */
     class MenuAction extends
     AbstractAction {
       public MenuAction() {
       for(int i = 0; i < ACTION_NAMES.length; i++)
	getActionMap().put(ACTION_NAMES[i], this); 
       System.out.println (" into MenuAction ");
       }
       public void actionPerformed(ActionEvent e) {
       String s = e.getActionCommand();
       for( int i = 0; i < ACTION_NAMES.length; i++ )
	   if( ACTION_NAMES[i].equals(s) ) {
	       TouchPointApp.this.actionPerformed(i);
	       break;
	   }
       }
     }


}
