/*
 * A window with one labelled scatter chart whose data source holds 362 sets: sets 0 to 359 named
 * by number, then a high-limit set and a low-limit set. The constructor fills the static name
 * table, builds the chart and adds the sets in index order. addData then replaces one set by its
 * index. The name table is static, so every instance shares it and each construction rewrites it.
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class LBQPlotCL extends JControlsFrame
{
    private static final long serialVersionUID = 1L;
    private Chart chart;
    private double lowLim, highLim;
    private JLabel title;
    private JPanel titlePanel;
    private JPanel chartPanel;
    private JLabel titleLabel;
    private DateFormat  defaultDate, shortTime;

    private String dateTime;
    private ScatterChartRenderer renderer;
    static String[] houses =  {"B0QPM","D0QPM"};
    static String[] categories = {"+","Center","-"};
    /**
     * The names "0" to "359", then the two limit names, line up with the data-set indices used by
     * addData and the constructor.
     */
    static String[] series = new String[362];
    public  void addData( final int line, final double[] data )
    {
        DefaultDataSet dataSet = new DefaultDataSet(series[line]);
        for(int i=0; i<data.length ; i++ )
            dataSet.add(line, data[i]);
        
        dataSet.setDataLabels(categories);
        renderer.getDataSource().setDataSet(line, dataSet);
    }
    
    public LBQPlotCL(final String label,final double lowLimit, final double highLimit,final double lowTrip, final double hiTrip ) 
    {
        // Disposing on close releases the window; a new instance is needed to show the chart
        // again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(700,900);
        defaultDate = DateFormat.getDateInstance();
        shortTime = DateFormat.getTimeInstance();
        dateTime = new String(shortTime.format(new Date()) + new String("  on  ") + defaultDate.format(new Date()));
        titleLabel = new JLabel(label); 
        // The label and the trip limits are printed to standard output on each construction.
        System.out.println("label ="+label);
        System.out.println("limits  low="+lowTrip+ "\t high="+hiTrip);
        for(int i=0; i<360; i++)
            series[i] = new Integer(i).toString();
        
        series[360] = "Hi Limit";
        series[361] = "Low Limit";
 
        chart        = new Chart();
        renderer = new ScatterChartRenderer();

        renderer.setDataSource(new DefaultDataSource());
        chart.addRenderer( renderer );
        // The y range uses lowLimit and highLimit; the trip values appear only as the limit
        // series.
        chart.getYAxis().setMax(highLimit);
        chart.getYAxis().setMin(lowLimit);
        chart.setBackground(Color.getHSBColor(120f, 240f, 200f));
        chart.getXScale().setCategory(true);
        chart.getXScale().setLabelVisible(true);
        chart.getXAxis().setMin(-1.0);
        chart.getXAxis().setMax(3.0);
        chart.getYScale().setTitle("Volts");

        // This is interactor 0, which the casts below rely on; zoom is allowed in y only.
        chart.addInteractor(new ZoomInteractor());
        ((ZoomInteractor) chart.getInteractor(0)).setXZoomAllowed(false);
        ((ZoomInteractor) chart.getInteractor(0)).setOutOfRangeZoomAllowed(true);
        chart.addInteractor(new DataPickerInteractor());
        chart.getArea().setBackground(Color.getHSBColor(120f, 240f, 200f));
        // The set at index 0 holds three zero points, sets 1 to 359 start empty, and sets 360 and
        // 361 hold hiTrip and lowTrip at x 0 to 2.
        DefaultDataSet dataset = new DefaultDataSet(series[0]);
        DefaultDataSet hiSet = new DefaultDataSet(series[360]);
        DefaultDataSet lowSet = new DefaultDataSet(series[361]);
        { 
            int j = 0;
            
            for ( j=0; j < 3; j++)
            dataset.add( j, 0 );
            for ( j=0; j < 3; j++)
            {
                hiSet.add( j, hiTrip );
                lowSet.add( j, lowTrip );
            }
            
        dataset.setDataLabels( categories );  
        hiSet.setDataLabels( categories );
        lowSet.setDataLabels( categories );
        // Styles are set by index before the sets exist, so the two limit sets take orange once
        // they are added at 360 and 361.
        renderer.setStyle( 360, new Style(Color.orange ) );
        renderer.setStyle( 361, new Style(Color.orange ) );
        renderer.getDataSource().addDataSet( dataset);
        // Empty sets fill indices 1 to 359, so hiSet and lowSet land at 360 and 361, matching
        // their names and styles.
        for ( j=1; j < 360; j++)
            renderer.getDataSource().addDataSet( new DefaultDataSet(series[j]) );
        renderer.getDataSource().addDataSet( hiSet );
        renderer.getDataSource().addDataSet( lowSet );
        }
   
        chartPanel = new JPanel();
        chartPanel.add(titleLabel);
        chartPanel.setBackground(Color.getHSBColor(120f, 240f, 200f));
        chart.setHeader(chartPanel);
        chart.getHeader().setVisible(true);      
         

        title = new JLabel("<html><pre><font size=+1>Low Beta Volts to Ground Chart</font><br><center>"+dateTime+"</center></pre>") ;
        titlePanel = new JPanel();
        titlePanel.setBackground(Color.getHSBColor(120f, 240f, 200f));
        titlePanel.add(title);
 
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(titlePanel, BorderLayout.NORTH);
        getContentPane().add(chart, BorderLayout.CENTER);
         
        validate();
  }
}
