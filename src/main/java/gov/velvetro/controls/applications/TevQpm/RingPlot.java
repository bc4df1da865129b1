/*
 * Displays two scatter charts, upper and lower bus volts to ground, each plotting 66 voltage taps
 * on a category X axis in five series: max, volts, min, and flat low and high limit lines. The
 * constructor builds both renderers with zero data and the limit lines, fixes the Y range and
 * styles, and stacks the charts. updateData then replaces each dataset by index with fresh
 * readings and restamps the upper title with the time, relying on the formatters and renderers the
 * constructor creates.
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
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RingPlot extends JControlsFrame {

	private static final long serialVersionUID = 1L;
	private Chart chart1,chart2;
	private JLabel title1,title2;
	private DateFormat defaultDate;
	private DateFormat shortTime;
	private String dateTime;
	private double lowLim, highLim;
	private ScatterChartRenderer rendererUp;
	private ScatterChartRenderer rendererLo;
    /**
     * Position k is both the dataset index in each renderer and the style index set in the
     * constructor; updateData fills k 0 to 2 from the data arrays and 3 and 4 from the limits.
     */
    private String[] series = {"Max Values", "Volts", "Min Values","Low Limit","Hi Limit"};

    /**
     * Eleven labels per letter group, B through F and then A, 66 in all to match the 66 points per
     * dataset, so tap index i gets label i; categoriesLo follows the same pattern.
     */
    static String[] categoriesUp = {
    	"B1.4","B1.3","B2.7","B2.6","B3.7","B3.6","B3.5","B3.4","B3.3","B4.4","B4.3",
    	"C1.4","C1.3","C2.7","C2.6","C3.7","C3.6","C3.5","C3.4","C3.3","C4.4","C4.3",
    	"D1.4","D1.3","D2.7","D2.6","D3.7","D3.6","D3.5","D3.4","D3.3","D4.4","D4.3",
    	"E1.4","E1.3","E2.7","E2.6","E3.7","E3.6","E3.5","E3.4","E3.3","E4.4","E4.3",
    	"F1.4","F1.3","F2.7","F2.6","F3.7","F3.6","F3.5","F3.4","F3.3","F4.4","F4.3" ,
    	"A1.4","A1.3","A2.7","A2.6","A3.7","A3.6","A3.5","A3.4","A3.3","A4.4","A4.3"	};
    static String[] categoriesLo = {
    	"B1.1","B1.2","B2.1","B2.2","B2.3","B2.4","B2.5","B3.1","B3.2","B4.1","B4.2",			
    	"C1.1","C1.2","C2.1","C2.2","C2.3","C2.4","C2.5","C3.1","C3.2","C4.1","C4.2",			
    	"D1.1","D1.2","D2.1","D2.2","D2.3","D2.4","D2.5","D3.1","D3.2","D4.1","D4.2",			
    	"E1.1","E1.2","E2.1","E2.2","E2.3","E2.4","E2.5","E3.1","E3.2","E4.1","E4.2",			
    	"F1.1","F1.2","F2.1","F2.2","F2.3","F2.4","F2.5","F3.1","F3.2","F4.1","F4.2",			
    	"A1.1","A1.2","A2.1","A2.2","A2.3","A2.4","A2.5","A3.1","A3.2","A4.1","A4.2"	};
    
    // each data array holds max, volts and min values, 66 taps apiece
    public void updateData( double [] RingData1, double [] RingData2) {
    // Only title1 receives the new time and date; title2 keeps the text it was built with.
    dateTime = new String(
    			shortTime.format(new Date())+"&nbsp &nbsp &nbsp "+
    			defaultDate.format(new Date()));
    title1.setText("<html><font size=+1>Upper Bus Volts to Ground Chart</font><br><center>"+dateTime+"</center>");
    DefaultDataSet [] dataset1 = new DefaultDataSet [5];
    DefaultDataSet [] dataset2 = new DefaultDataSet [5];
    for (int k = 0; k < 5; k++) {
        dataset1[k] = new DefaultDataSet(series[k]);
        dataset2[k] = new DefaultDataSet(series[k]);
        // Each input array holds three blocks of 66: element i + k*66 is series k at tap i, so for
        // tap 5 max is at 5, volts at 71 and min at 137, and arrays need at least 198 elements.
        // Limit series repeat lowLim or highLim at every tap.
        for (int i = 0; i < 66; i++ ) {
     	if(k<3) {
	      	 dataset1[k].add(i, RingData1[i+k*66]);
	      	 dataset2[k].add(i, RingData2[i+k*66]); }
      	  if(k==3) { dataset1[k].add(i, lowLim);
	      	 dataset2[k].add(i, lowLim); }
          if(k==4) { dataset1[k].add(i, highLim);
	      	 dataset2[k].add(i, highLim); }
          }
        dataset1[k].setDataLabels(categoriesUp);
        dataset2[k].setDataLabels(categoriesLo);
        // setDataSet(k, ...) replaces the dataset at the index created by the constructor's
        // addDataSet calls, which ran in the same series order.
        rendererUp.getDataSource().setDataSet(k, dataset1[k]);
        rendererLo.getDataSource().setDataSet(k, dataset2[k]);
		}
     }

	public RingPlot (double lowLimit, double highLimit, String lowl, String highl) {
		super();
		setSize(800,600);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    // The limit lines take their values from the string arguments parsed here, while the Y
	    // axis range below uses the double arguments, so the two can differ; a non-numeric string
	    // makes new Double throw NumberFormatException.
	    lowLim=new Double(lowl).doubleValue();
	    highLim=new Double(highl).doubleValue();
        rendererUp = new ScatterChartRenderer();
        rendererUp.setDataSource(new DefaultDataSource());
        rendererLo = new ScatterChartRenderer();
        rendererLo.setDataSource(new DefaultDataSource());
        DefaultDataSet [] set1 = new DefaultDataSet [5];
	    DefaultDataSet [] set2 = new DefaultDataSet [5];
   		// Zeros for the three measured series keep every dataset at 66 points before the first
   		// updateData call.
   		for (int j = 0; j < 5; j++) {
        set1[j] = new DefaultDataSet(series[j]);
        set2[j] = new DefaultDataSet(series[j]);
        for (int i = 0; i < 66; i++ ) {
          if(j<3) { set1[j].add(i, 0.0);
	      	 set2[j].add(i, 0.0); }
          if(j==3) { set1[j].add(i, lowLim);
	      	 set2[j].add(i, lowLim); }
          if(j==4) { set1[j].add(i, highLim);
	      	 set2[j].add(i, highLim); }
          }
        set1[j].setDataLabels(categoriesUp);
        set2[j].setDataLabels(categoriesLo);
        rendererUp.getDataSource().addDataSet(set1[j]);
        rendererLo.getDataSource().addDataSet(set2[j]);
		}
   	    chart1 = new Chart();
	    chart2 = new Chart();
	    // These formatters must exist before updateData runs, since it formats the time with them.
	    defaultDate = DateFormat.getDateInstance();
    	shortTime = DateFormat.getTimeInstance();
	    dateTime = new String(
    			shortTime.format(new Date()) + "&nbsp &nbsp &nbsp " +
    			defaultDate.format(new Date()));
	   	title1 = new JLabel("<html><pre><font size=+1>Upper Bus Volts to Ground Chart</font><br><center>" +
			dateTime + "</center></pre>");
	   	title2 = new JLabel("<html><pre><font size=+1>Lower Bus Volts to Ground Chart</font><br><center>" +
				"" + "</center></pre>");
	   	JPanel upperPanel = new JPanel();
	   	JPanel lowerPanel = new JPanel();
	   	upperPanel.setBackground (Color.getHSBColor (120, 240, 200));
	   	lowerPanel.setBackground (Color.getHSBColor (120, 240, 200));
	   	upperPanel.add(title1);
	   	lowerPanel.add(title2);
	   	chart1.setHeader(upperPanel);
	   	chart2.setHeader(lowerPanel);
        chart1.addInteractor (new DataPickerInteractor ());	      
        chart2.addInteractor (new DataPickerInteractor ());
        chart1.getXScale().setCategory(true);
        chart2.getXScale().setCategory(true);
	    chart1.getXScale().setLabelRotation(90);
	    chart2.getXScale().setLabelRotation(90);
	    chart1.getXScale().setTitle("Voltage Taps");
	    chart1.getXScale().setLabelVisible(true);
	    chart2.getXScale().setTitle("Voltage Taps");
	    chart2.getXScale().setLabelVisible(true);
	    chart1.getYAxis().setMax(highLimit);
	    chart1.getYAxis().setMin(lowLimit);
	    chart2.getYAxis().setMax(highLimit);
	    chart2.getYAxis().setMin(lowLimit);
        // getInteractor(1) reaches this ZoomInteractor only because the DataPickerInteractor was
        // added first at index 0; the settings limit zoom to the Y axis and let it go past the
        // data range.
        chart1.addInteractor(new ZoomInteractor ());
        chart2.addInteractor(new ZoomInteractor ());
        ((ZoomInteractor) chart1.getInteractor (1)).setXZoomAllowed(false);
        ((ZoomInteractor) chart2.getInteractor (1)).setXZoomAllowed(false);
        ((ZoomInteractor) chart1.getInteractor (1)).setOutOfRangeZoomAllowed(true);
        ((ZoomInteractor) chart2.getInteractor (1)).setOutOfRangeZoomAllowed(true);
        chart1.addRenderer (rendererUp);
        chart2.addRenderer (rendererLo);
        chart1.setYScaleTitle("VOLTS");
        chart2.setYScaleTitle("VOLTS");
	    chart1.getArea().setBackground (Color.getHSBColor (120, 240, 200));
	    chart2.getArea().setBackground (Color.getHSBColor (120, 240, 200));
	    // Style indices follow the series order: max and min blue, volts green, both limits
	    // orange.
	    rendererUp.setStyle( 0, new Style( Color.blue ));
	    rendererUp.setStyle( 1, new Style( Color.green ));
	    rendererUp.setStyle( 2, new Style( Color.blue ));
	    rendererUp.setStyle( 3, new Style( Color.ORANGE ));
	    rendererUp.setStyle( 4, new Style( Color.ORANGE ));
		rendererLo.setStyle( 0, new Style( Color.blue ));
		rendererLo.setStyle( 1, new Style( Color.green ));
		rendererLo.setStyle( 2, new Style( Color.blue ));
		rendererLo.setStyle( 3, new Style( Color.ORANGE ));
		rendererLo.setStyle( 4, new Style( Color.ORANGE ));
	    // One column of two rows puts the upper chart above the lower.
	    getContentPane().setLayout(new GridLayout(2,1));
	    getContentPane().add (chart1);
	    getContentPane().add (chart2);
	    validate();
	}
}
