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
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* This class implements the TevQpmRingPlot window.  It uses the JDVE chart package to display the 66 voltage taps of
* the upper and lower busses.  
*/

public class RingPlotCL extends  JControlsFrame {
   private static final long serialVersionUID = 1L;
   /** Names of the data traces, one per trace number */
   private String []	series			= new String [360];
   private Chart		chart1, chart2;
   private JLabel		title1, title2;
   private ScatterChartRenderer	rendererUp, rendererLo;
   private DateFormat	defaultDate, shortTime;
   private String	dateTime;

   /** Define the arrays of names for the 66 taps on both the upper and lower busses */
   static String []	categoriesUp	=	{"B1.4",
    	"B1.3", "B2.7", "B2.6", "B3.7", "B3.6", "B3.5", "B3.4", "B3.3", "B4.4", "B4.3", "C1.4", "C1.3", "C2.7", "C2.6", 
    	"C3.7", "C3.6", "C3.5", "C3.4", "C3.3", "C4.4", "C4.3", "D1.4", "D1.3", "D2.7", "D2.6", "D3.7", "D3.6", "D3.5",
    	"D3.4", "D3.3", "D4.4", "D4.3", "E1.4", "E1.3", "E2.7", "E2.6", "E3.7", "E3.6", "E3.5", "E3.4", "E3.3", "E4.4",
    	"E4.3", "F1.4", "F1.3", "F2.7", "F2.6", "F3.7", "F3.6", "F3.5", "F3.4", "F3.3", "F4.4", "F4.3", "A1.4", "A1.3",
    	"A2.7", "A2.6", "A3.7", "A3.6", "A3.5", "A3.4", "A3.3", "A4.4", "A4.3"					} ;

static String []	categoriesLo	=	{"B1.1",
     	"B1.2", "B2.1", "B2.2", "B2.3", "B2.4", "B2.5", "B3.1", "B3.2", "B4.1", "B4.2", "C1.1", "C1.2", "C2.1", "C2.2", 
     	"C2.3", "C2.4", "C2.5", "C3.1", "C3.2", "C4.1", "C4.2", "D1.1", "D1.2", "D2.1", "D2.2", "D2.3", "D2.4", "D2.5",
     	"D3.1", "D3.2", "D4.1", "D4.2", "E1.1", "E1.2", "E2.1", "E2.2", "E2.3", "E2.4", "E2.5", "E3.1", "E3.2", "E4.1",
     	"E4.2", "F1.1", "F1.2", "F2.1", "F2.2", "F2.3", "F2.4", "F2.5", "F3.1", "F3.2", "F4.1", "F4.2", "A1.1", "A1.2",
     	"A2.1", "A2.2", "A2.3", "A2.4", "A2.5", "A3.1", "A3.2", "A4.1", "A4.2"					} ;


/**
* Method to update all 66 taps of the Ring Plot with new data.
* @param RingData1 - The upper bus data for the ring plot
* @param RingData2 - The lower bus data for the ring plot
*/
public void updateData(double []RingData1, double []RingData2)
{
// The data set is named series[0] ("0"), the same name the constructor gives trace 0.
DefaultDataSet dataset1 = new DefaultDataSet(series[0]) ;
DefaultDataSet dataset2 = new DefaultDataSet(series[0]) ;


	// Both arrays must hold at least 66 values, one per tap; a shorter array throws
	// ArrayIndexOutOfBoundsException before either chart changes.
	for (int i=0; i < 66; i++)
	{
	dataset1.add(i, RingData1[i]) ;
	dataset2.add(i, RingData2[i]) ;

	}
dataset1.setDataLabels(categoriesUp) ;
dataset2.setDataLabels(categoriesLo) ;
// Replaces trace 0, the zero-filled data set the constructor adds, so a call never adds another
// trace.
rendererUp.getDataSource().setDataSet( 0, dataset1);
rendererLo.getDataSource().setDataSet( 0, dataset2);

}



/**
* Method to add data traces to the plot to allow displaying multiple traces of data.
* @param n				- the trace number
* @param RingData1 - The upper bus data for the ring plot
* @param RingData2 - The lower bus data for the ring plot
*/
public void addData(int n, double []RingData1, double []RingData2)
{
DefaultDataSet dataset1 = new DefaultDataSet(series[n]) ;
DefaultDataSet dataset2 = new DefaultDataSet(series[n]) ;


	for (int i=0; i < 66; i++)
	{
	dataset1.add(i, RingData1[i]) ;
	dataset2.add(i, RingData2[i]) ;

	}
dataset1.setDataLabels(categoriesUp) ;
dataset2.setDataLabels(categoriesLo) ;
// Trace n replaces or sets slot n in each data source, so the same n redrawn later overwrites the
// earlier trace.
rendererUp.getDataSource().setDataSet( n, dataset1);
rendererLo.getDataSource().setDataSet( n, dataset2);

}


/**
 * This constructor sets all of the objects and listeners for the 
 * TevQpmRingPlot window
 * @param lowLimit  Min limit for the ring plot
 * @param highLimit  Max limit for the ring plot
 */
public RingPlotCL(double lowLimit, double highLimit) {
	this.setSize(800,600) ;
	this.setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE) ;

    rendererUp  = new ScatterChartRenderer();
    rendererUp.setDataSource( new DefaultDataSource() );
    rendererLo  = new ScatterChartRenderer();
    rendererLo.setDataSource( new DefaultDataSource() );

    // setup the date formatters.
    defaultDate = DateFormat.getDateInstance() ;
    shortTime   = DateFormat.getTimeInstance() ;

    // Formatted once, so the upper title shows when the window was opened, not when data last
    // arrived.
    dateTime = new String(shortTime.format(new Date()) + new String ("  on  ") + defaultDate.format(new Date()));


	// Trace names are just the decimal index: series[0] is "0" and series[359] is "359".
	for (int i=0; i < 360; i++)
	{
	series[i] = new Integer(i).toString() ;
	}

// Create a dummy data set for the renderer, otherwise the whole thing needs to be instantiated globally.
DefaultDataSet dataset1 = new DefaultDataSet(series[0]) ;
DefaultDataSet dataset2 = new DefaultDataSet(series[0]) ;



	// Trace 0 starts as 66 zeros so updateData always has a data set at index 0 to replace.
	for (int i=0; i < 66; i++)
	{
	dataset1.add(i, 0.0) ;
	dataset2.add(i, 0.0) ;
	}


// With category scales, x values 0..65 are shown as these tap names instead of numbers.
dataset1.setDataLabels(categoriesUp) ;
dataset2.setDataLabels(categoriesLo) ;

rendererUp.getDataSource().addDataSet(dataset1);
rendererLo.getDataSource().addDataSet(dataset2);

   
	// Create a Chart...
    	chart1 = new Chart();
    	chart2 = new Chart();

    	// Give the Charts a Title...
    	title1 = new JLabel( "<html><pre><font size=+1>Upper Bus Volts to Ground Chart</font><br><center>" + 
                       	dateTime + "</center></pre>" );
       title2 = new JLabel( "<html><pre><font size=+1>Lower Bus Volts to Ground Chart</font><br><center>" +
				"</center></pre>" );

       JPanel upperPanel = new JPanel() ;
       JPanel lowerPanel = new JPanel() ;
       upperPanel.setBackground(Color.getHSBColor(120,240,200));
       lowerPanel.setBackground(Color.getHSBColor(120,240,200));
       upperPanel.add(title1) ;
       lowerPanel.add(title2) ;

       chart1.setHeader(upperPanel);
       chart2.setHeader(lowerPanel);
       // Add Interactors to the Chart
       chart1.addInteractor(new DataPickerInteractor());
       chart2.addInteractor(new DataPickerInteractor());

    // The Chart's XScale.
    chart1.getXScale().setCategory(true);
    chart2.getXScale().setCategory(true);
    // Vertical labels let all 66 tap names fit along the axis.
    chart1.getXScale().setLabelRotation(90);
    chart2.getXScale().setLabelRotation(90);

    chart1.getXScale().setTitle("Voltage Taps");
    chart1.getXScale().setLabelVisible(true);
    chart2.getXScale().setTitle("Voltage Taps");
    chart2.getXScale().setLabelVisible(true);
    chart1.getYAxis().setMax(highLimit) ;
    chart1.getYAxis().setMin(lowLimit) ;
    chart2.getYAxis().setMax(highLimit) ;
    chart2.getYAxis().setMin(lowLimit) ;

    // The zoom interactor is added after the data picker, so it sits at index 1; the casts below
    // depend on that order.
    chart1.addInteractor(new ZoomInteractor());
    chart2.addInteractor(new ZoomInteractor());
    ((ZoomInteractor)chart1.getInteractor(1)).setXZoomAllowed(false);
    ((ZoomInteractor)chart2.getInteractor(1)).setXZoomAllowed(false);
    ((ZoomInteractor)chart1.getInteractor(1)).setOutOfRangeZoomAllowed(true) ;
    ((ZoomInteractor)chart2.getInteractor(1)).setOutOfRangeZoomAllowed(true) ;

    chart1.addRenderer(rendererUp);
    chart2.addRenderer(rendererLo);
    chart1.setYScaleTitle("VOLTS") ;
    chart2.setYScaleTitle("VOLTS") ;


    chart1.getArea().setBackground(Color.getHSBColor(120,240,200));
    chart2.getArea().setBackground(Color.getHSBColor(120,240,200));

	// Styles of the first five traces
	rendererUp.setStyle(0, new Style(Color.blue));
	rendererUp.setStyle(1, new Style(Color.green));
	rendererUp.setStyle(2, new Style(Color.blue));
	rendererUp.setStyle(3, new Style(Color.ORANGE));
	rendererUp.setStyle(4, new Style(Color.ORANGE));

    rendererLo.setStyle(0, new Style(Color.blue));
    rendererLo.setStyle(1, new Style(Color.green));
    rendererLo.setStyle(2, new Style(Color.blue));
    rendererLo.setStyle(3, new Style(Color.ORANGE));
    rendererLo.setStyle(4, new Style(Color.ORANGE));

    // Two rows: the upper bus chart is above the lower bus chart.
    getContentPane().setLayout(new GridLayout(2,1)) ;
    getContentPane().add(chart1) ;
    getContentPane().add(chart2) ;

this.setSize(800,600) ;
this.validate() ;
}

}
