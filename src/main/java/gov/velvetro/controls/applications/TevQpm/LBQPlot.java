/*
 * A window that shows low-beta volts-to-ground readings in eight scatter charts: B0 items in the
 * top row and D0 items in the bottom row. Each chart has three category positions (+, Center, -)
 * and five series: the Now, Max and Min readings plus two flat lines for the low and high trip
 * limits. The constructor builds every chart with zero readings so the limit lines show at once.
 * Each updateData call then replaces all five series in all eight charts, sets their colours and
 * stamps the current time into the title.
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
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class LBQPlot extends JControlsFrame
{
    private static final long serialVersionUID = 1L;
    /**
     * Chart i pairs with renderer i and titleLabel i; indices 0-3 form the top row and 4-7 form
     * the bottom row.
     */
    private Chart[] chart = new Chart[8];
    /**
     * These are the trip limits, drawn as series 3 and 4 in every chart; the y-axis range comes
     * from separate plot limits.
     */
    private double lowLim, highLim;
    private JLabel title;
    private JPanel titlePanel;
    private JPanel[] chartPanel = new JPanel[8];
    private JLabel[] titleLabel = new JLabel[8];
    private DateFormat  defaultDate, shortTime;

    private String dateTime;
    private ScatterChartRenderer[] renderer = new ScatterChartRenderer[8];
    static String[] houses =  {"B0QPM","D0QPM"};
    static String[] categories = {"+","Center","-"};
    static String[] series = { "Now ", "Max ", "Min ", "LowLim", "HiLim"  };
    /**
     * Data rows 0, 1 and 2 are Now, Max and Min, and each row needs at least 24 columns, three per
     * chart in the order +, Center, -; for example, chart i=2 at category k=1 reads column 1+2*3 =
     * 7.
     */
    public  void updateData( double[][] Data )
    {
    // The time and date are refreshed on every update, so the title shows when the data last
    // arrived.
    dateTime = new String(shortTime.format(new Date()) + new String("  on  ") + defaultDate.format(new Date()));
    title.setText("<html><pre><font size=+1>Low Beta Volts to Ground Chart</font><br><center>"+dateTime+"</center></pre>") ;
    for( int i=0; i<8; i++ )
        { 
            DefaultDataSet[] dataSet = new DefaultDataSet[5];
            for( int j=0; j<5; j++ ) 
        {
            dataSet[j]  = new DefaultDataSet( series[j] );
            for( int k=0; k<3; k++ )
           
               {
                 if( j<3 ) dataSet[j].add( k, Data[j][k+i*3] );
            if( j==3 )  dataSet[j].add( k, lowLim );
            if( j==4 )  dataSet[j].add( k, highLim );
            }
            dataSet[j].setDataLabels( categories );  
            // This replaces set j at the index where the constructor added it, so each series
            // keeps its name and position.
            renderer[i].getDataSource().setDataSet( j, dataSet[j] ); 
           
            // The constructor sets no styles, so they are applied here on each update: Now is
            // green, Max and Min are blue, and both limits are orange.
            switch( j )
           {
        case 0:  renderer[i].setStyle( j, new Style(Color.GREEN ) );
        break;
        case 1:  renderer[i].setStyle( j, new Style(Color.BLUE ) );
        break;
        case 2:  renderer[i].setStyle( j, new Style(Color.BLUE) );
        break;
        case 3:  renderer[i].setStyle( j, new Style(Color.ORANGE) );
        break;
        case 4:  renderer[i].setStyle( j, new Style( Color.orange) );
        break;
           }
        }
        }
    }
    
    public LBQPlot(double lowPlotLimit,double highPlotLimit,double lowTripLimit,double hiTripLimit ) 
    {
        // Hiding on close keeps the frame and its charts, so later updateData calls still reach
        // them and the window can be shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setSize(700,900);
        lowLim = lowTripLimit;
        highLim = hiTripLimit;
        defaultDate = DateFormat.getDateInstance();
        shortTime = DateFormat.getTimeInstance();
        dateTime = new String(shortTime.format(new Date()) + new String("  on  ") + defaultDate.format(new Date()));

        titleLabel[0] = new JLabel("B0Q2-4"); 
        titleLabel[1] = new JLabel("B0Q3"); 
        titleLabel[2] = new JLabel("B0Q5"); 
        titleLabel[3] = new JLabel("B0Q6"); 
        titleLabel[4] = new JLabel("D0Q2-4"); 
        titleLabel[5] = new JLabel("D0Q3"); 
        titleLabel[6] = new JLabel("D0Q5"); 
        titleLabel[7] = new JLabel("D0Q6"); 
 
        for(int i=0; i<8; i++) {
      
            chart[i]        = new Chart();
            renderer[i] = new ScatterChartRenderer();

            renderer[i].setDataSource(new DefaultDataSource());
            chart[i].addRenderer( renderer[i] );

            // The y range comes from the plot limits, not the trip limits, so a limit line outside
            // this range is off-screen until the user zooms.
            chart[i].getYAxis().setMax(highPlotLimit);
            chart[i].getYAxis().setMin(lowPlotLimit);
            chart[i].setBackground(Color.getHSBColor(120f, 240f, 200f));
            chart[i].getXScale().setCategory(true);
            chart[i].getXScale().setLabelVisible(true);
            // An x range from -1 to 3 leaves one unit of margin on each side of the category
            // positions 0, 1 and 2.
            chart[i].getXAxis().setMin(-1.0);
            chart[i].getXAxis().setMax(3.0);
            chart[i].getYScale().setTitle("Volts");

            // The zoom interactor is added first so that getInteractor(0) returns it for the two
            // casts below; it allows zooming in y only.
            chart[i].addInteractor(new ZoomInteractor());
            ((ZoomInteractor) chart[i].getInteractor(0)).setXZoomAllowed(false);
            ((ZoomInteractor) chart[i].getInteractor(0)).setOutOfRangeZoomAllowed(true);
            chart[i].addInteractor(new DataPickerInteractor());
            chart[i].getArea().setBackground(Color.getHSBColor(120f, 240f, 200f));
            // Placeholder sets are added in series order: the three reading series sit at zero and
            // the limit series sit at the trip values.
            DefaultDataSet[] dataset = new DefaultDataSet[5];
            for( int k=0; k<5; k++ )
        {
                dataset[k]  = new DefaultDataSet( series[k] );
                int j = 0;
                for ( j=0; j < 3; j++)
       {     
                   if( k<3 ) dataset[k].add( j, 0 );
                   if( k==3) dataset[k].add( j, lowTripLimit );
                   if( k==4) dataset[k].add( j, hiTripLimit );
                }

                dataset[k].setDataLabels( categories );  
                renderer[i].getDataSource().addDataSet( dataset[k]);
            }
    
            chartPanel[i] = new JPanel();
            chartPanel[i].add(titleLabel[i]);
            chartPanel[i].setBackground(Color.getHSBColor(120f, 240f, 200f));
            chart[i].setHeader(chartPanel[i]);
            chart[i].getHeader().setVisible(true);      
         }

        title = new JLabel("<html><pre><font size=+1>Low Beta Volts to Ground Chart</font><br><center>"+dateTime+"</center></pre>") ;
        titlePanel = new JPanel();
        titlePanel.setBackground(Color.getHSBColor(120f, 240f, 200f));
        titlePanel.add(title);

        // Charts 0-3 go in the top row and charts 4-7 in the bottom row, matching the B0 and D0
        // labels.
        JPanel chartPanel1 = new JPanel(new GridLayout(1,4));
        JPanel chartPanel2 = new JPanel(new GridLayout(1,4));
        for (int i=0; i<4; i++) {
            chartPanel1.add(chart[i]);
            chartPanel2.add(chart[i+4]);
        }
      
        JPanel chartPanel = new JPanel(new GridLayout(2,1));
        chartPanel1.setBorder(BorderFactory.createLineBorder(Color.black));
        chartPanel2.setBorder(BorderFactory.createLineBorder(Color.black));
        chartPanel.add(chartPanel1);
        chartPanel.add(chartPanel2);
 
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(titlePanel, BorderLayout.NORTH);
        getContentPane().add(chartPanel, BorderLayout.CENTER);
         
        validate();
  }
}
