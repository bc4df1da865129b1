/*
 * Shows two category scatter charts, upper bus and lower bus, each with three series (Lo Extrema,
 * Res Volts, Hi Extrema) over 102 positions. The constructor starts a data job for the 24 devices,
 * seeds every series with zeros, sets axes, zoom and styles, then schedules Updater. From two
 * seconds on, every second Updater has the event thread fetch Qpm.data.getResVoltsSummaryData()
 * and pass it to updateData, which replaces the three data sets of both renderers and restamps the
 * title.
 */
package gov.velvetro.controls.applications.TevQpm;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ResVoltagePlot extends JControlsFrame {


	private static final long serialVersionUID = 1L;
	private String[] series;
	private Chart chart1;
	private Chart chart2;
	private DateFormat defaultDate;
	private DateFormat shortTime;
	private JLabel title;
	private String dateTime;

	private ScatterChartRenderer rendererUp;
	private ScatterChartRenderer rendererLo;

	/**
	 * Runs on the java.util.Timer thread, not the Swing event thread, so it hands the chart update
	 * to the event thread.
	 */
	class Updater extends TimerTask
	{
		public void run() {
			// The summary is read inside the lambda, so both the read and updateData run on the
			// event thread.
			SwingUtilities.invokeLater(() -> updateData(Qpm.data.getResVoltsSummaryData()));
		}
	}         

   static String[] devices = {
  /*QAQDRV*/      "T:QAQDRV[]", "T:QBQDRV[]", "T:QCQDRV[]", "T:QDQDRV[]", "T:QEQDRV[]",
  /*QFQDRV*/      "T:QFQDRV[]", "T:QGQDRV[]", "T:QHQDRV[]", "T:QIQDRV[]", "T:QJQDRV[]",
  /*QKQDRV*/      "T:QKQDRV[]", "T:QLQDRV[]", "T:QMQDRV[]", "T:QNQDRV[]", "T:QOQDRV[]",
  /*QPQDRV*/      "T:QPQDRV[]", "T:QQQDRV[]", "T:QRQDRV[]", "T:QSQDRV[]", "T:QTQDRV[]",
                  "T:QUQDRV[]", "T:QVQDRV[]", "T:QWQDRV[]", "T:QXQDRV[]",
              };

  	/**
  	 * Six rows of 17 labels, 102 in all, matching the positions updateData fills.
  	 */
  	static String[] categories = {
  	/*A11*/ "A11","A13","A15","A17","A19","A22","A24","A26","A28","A32","A34","A36","A38","A42","A44","A46","A48",	
  	/*B11*/ "B11","B13","B15","B17","B19","B22","B24","B26","B28","B32","B34","B36","B38","B42","B44","B46","B48",
  	/*C11*/ "C11","C13","C15","C17","C19","C22","C24","C26","C28","C32","C34","C36","C38","C42","C44","C46","C48",
  	/*D11*/ "D11","D13","D15","D17","D19","D22","D24","D26","D28","D32","D34","D36","D38","D42","D44","D46","D48",
  	/*E11*/ "E11","E13","E15","E17","E19","E22","E24","E26","E28","E32","E34","E36","E38","E42","E44","E46","E48",
  	/*F11*/ "F11","F13","F15","F17","F19","F22","F24","F26","F28","F32","F34","F36","F38","F42","F44","F46","F48",};


  	/**
  	 * Needs RingData with 24 rows of at least 30 values: for series k the lower chart reads
  	 * columns k*10 to k*10+4 and the upper chart the five after them. Houses form six groups of
  	 * four, the first giving five points and the rest four, so 17 positions per group.
  	 */
  	public void updateData(double[][] RingData){
		
	
		int k, i, j, dp; 
    	for(k = 0; k < 3; k++){
    		DefaultDataSet set1 = new DefaultDataSet(series[k]);
    		DefaultDataSet set2 = new DefaultDataSet(series[k]);
    		for(i = 0; i < 24; i++){
    			// the first house of each sector carries five points, the others four
    			if(i%4 == 0){	
    				for(j=0; j<5; j++){
    					// The first house of group i/4 fills positions 17*(i/4) to 17*(i/4)+4; for
    					// i=8 that is 34 to 38.
    					dp= j + (17 * (i/4) ); 
    					int index = j+(k*10);
    					set1.add(dp,RingData[i][index]);
    					set2.add(dp,RingData[i][index+5]);
    				}
    			}else
    				for(j=0; j<4; j++){
    					// Example: i=6, k=1, j=2 gives dp = 5+17+4+2 = 28 and temp = 13, so
    					// position 28 takes RingData[6][13] below and RingData[6][18] above.
    					dp =  5 + (17*(i/4)) + (4*((i%4) -1) ) + j;
       					int temp = j+1+(k*10);

       					set1.add(dp,RingData[i][temp]);
    					set2.add(dp,RingData[i][temp+5]);
    				}
    		}
		set1.setDataLabels(categories);
		set2.setDataLabels(categories);
		// setDataSet(k, ...) replaces the k-th set added in the constructor, so those three sets
		// must exist before the first update; set2, the +5 columns, goes to the upper chart.
		rendererUp.getDataSource().setDataSet(k,set2);
		rendererLo.getDataSource().setDataSet(k,set1);

    	}
    	// Rebuilt on every update, so the title shows when the last data was drawn.
    	dateTime = new String(shortTime.format(new Date())+"&nbsp &nbsp &nbsp "+ defaultDate.format(new Date()));
 		title.setText("<html><font size=+2>Resistive Voltage Plot with Extrema</font><br><center>"+dateTime+"</center>");
		
    }
    public ResVoltagePlot(){
    	super();
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
      	// Both y axes span -0.75 to 0.75 until the user zooms.
      	double lowLimit = -.75;
    	double highLimit =  .75;
    	setSize(800,700);
    	
		rendererUp = new ScatterChartRenderer();
		rendererUp.setDataSource(new DefaultDataSource());
        rendererLo = new ScatterChartRenderer();
        rendererLo.setDataSource(new DefaultDataSource());
        
        defaultDate = DateFormat.getDateInstance();
		shortTime = DateFormat.getTimeInstance();
        dateTime =  new String(shortTime.format(new Date()) + new String("  on  ") + defaultDate.format(new Date()));
        try{
	  		// A failure is only printed and posted in red to the message area; the frame is still
	  		// built and the timer still started.
	  		TevQpm.startJob(Qpm.tevQpm.initJob(devices,2000));
        } catch(Exception e) {
        	System.out.println(e.getMessage());
        	Qpm.tevQpm.messages.info(e.getMessage(),Color.red);
        }
    	series = new String[]{"Lo Extrema", "Res Volts", "Hi Extrema"};
        for(int j = 0; j < 3; j++){
          DefaultDataSet set1 = new DefaultDataSet(series[j]);
        	DefaultDataSet set2 = new DefaultDataSet(series[j]);
    					// Seeds 102 zeros per series, giving updateData set indices 0 to 2 to
    					// replace.
    					for(int i=0; i<102; i++){
    						set1.add(i,0.0);
    						set2.add(i,0.0);
    					}
    					set1.setDataLabels(categories);
    					set2.setDataLabels(categories);
    					rendererUp.getDataSource().addDataSet(set1);
    					rendererLo.getDataSource().addDataSet(set2);
    		}

        chart1 = new Chart();
        chart2 = new Chart();
        title = new JLabel("<html><pre><font size=+2>Resistive Voltage Plot with Extrema</font><br><center>"+dateTime+"</center></pre>");

		JPanel headerPanel = new JPanel();
		headerPanel.setBackground(Color.getHSBColor(120, 240, 200));
		headerPanel.add(title);
		
		chart1.setHeader(headerPanel);
      	chart1.addInteractor( new DataPickerInteractor());
      	chart2.addInteractor( new DataPickerInteractor());

		chart1.getXScale().setCategory(true);
		chart2.getXScale().setCategory(true);
		chart1.getXScale().setLabelRotation(90);
		chart2.getXScale().setLabelRotation(90);
		chart1.getXAxis().setMin( -1.0 );
		// The range -1 to 103 leaves one empty slot on each side of positions 0 to 101.
		chart1.getXAxis().setMax( categories.length+1);
		chart2.getXAxis().setMin( -1.0 );
		chart2.getXAxis().setMax( categories.length+1);
		chart1.getYAxis().setMax(highLimit);
		chart1.getYAxis().setMin(lowLimit);
		chart2.getYAxis().setMax(highLimit);
		chart2.getYAxis().setMin(lowLimit);

		
        // Each zoom interactor is added after the data picker, so the getInteractor(1) casts below
        // depend on this order.
        chart1.addInteractor( new ZoomInteractor());
       	chart2.addInteractor( new ZoomInteractor());
      ((ZoomInteractor)chart1.getInteractor(1)).setXZoomAllowed(false );
	((ZoomInteractor)chart2.getInteractor(1)).setXZoomAllowed(false );
	((ZoomInteractor)chart1.getInteractor(1)).setOutOfRangeZoomAllowed ( true );
	((ZoomInteractor)chart2.getInteractor(1)).setOutOfRangeZoomAllowed ( true );

        chart1.addRenderer( rendererUp );
        chart2.addRenderer( rendererLo );
		chart1.setYScaleTitle("Upper  Bus");
		chart2.setYScaleTitle("Lower  Bus");
		chart1.getArea().setBackground(Color.getHSBColor(120, 240, 200));
		chart2.getArea().setBackground(Color.getHSBColor(120, 240, 200));

		// Create styles for the data series
      rendererUp.setStyle( 0, new Style(Color.blue));
      rendererUp.setStyle( 1, new Style(Color.green ));
      rendererUp.setStyle( 2, new Style(Color.blue ));

      // Extrema series 0 and 2 are blue and Res Volts, series 1, green, on both charts.
      rendererLo.setStyle( 0, new Style(Color.blue));
      rendererLo.setStyle( 1, new Style(Color.green ));
      rendererLo.setStyle( 2, new Style(Color.blue ));

		getContentPane().setLayout(new GridLayout(2,1));
		getContentPane().add(chart1);
		getContentPane().add(chart2);
		Timer displayTimer = new Timer();
		// First update after 2000 ms, then every 1000 ms on this Timer's own thread.
		displayTimer.schedule(new Updater(), 2000, 1000);
		validate();
    }
    
    public class FrameWindowAdapter extends WindowAdapter{	
		public void windowClosing( WindowEvent e )
			{
			// Routes closing through safeClose inherited from JControlsFrame.
			safeClose();
			}
		}


}
