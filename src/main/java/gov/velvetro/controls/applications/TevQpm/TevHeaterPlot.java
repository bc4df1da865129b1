package gov.velvetro.controls.applications.TevQpm;

import cern.jdve.Axis;
import cern.jdve.Chart;
import cern.jdve.DataRangePolicy;
import cern.jdve.Style;
import cern.jdve.data.AbstractDataSet;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.event.CursorInteractionEvent;
import cern.jdve.interactor.CursorInteractor;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.CategoryStepsDefinition;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Window of five stacked status charts, one per HFU, sharing one cursor and one time axis; only
 * the bottom chart offers zooming.
 */
public class TevHeaterPlot extends JSimpleControlsFrame {

   ChartPanel[] statusChart = new ChartPanel[5];
   private static final String[] statusNames = {"A_1","B_1","A_2","B_2",
                                 "A_3","B_3","A_4","B_4"};
   private String title;
   int[][] stData;
   CursorInteractor[] hfuCursor = new CursorInteractor[5];
   /**
    * Static, so they hold the offset and stop of the most recently constructed plot; each plot's
    * StatusDataRangePolicy keeps its own copy taken when the plot is built.
    */
   public static int start = 0;
   public static int end = 360;
   
   /**
    * sData needs at least six rows: rows 1 to 5 feed charts 0 to 4, and row 0 is not plotted.
    * offset and stop are sample indexes.
    */
   public TevHeaterPlot(String label,int[][] sData,int offset,int stop){
      super();

      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

      setTitle("Heater Status");
      title = label;
      stData = new int[6][sData.length];
      stData = sData;
      start = offset;
      end = stop;
     
      initComponents();
      setVisible(true);
      pack();
   }


   private void initComponents(){
      
      setLayout(new BorderLayout() );

      setPreferredSize(new Dimension(1000, 800));
      this.setBackground(new Color(170,200,250));

 // Add a zoom interactor
      ZoomInteractor htrZoom = new ZoomInteractor();
      htrZoom.setXZoomAllowed( true );
      htrZoom.setYZoomAllowed( false );
      htrZoom.setOutOfRangeZoomAllowed(true);

      for (int i=0; i<5; i++ ) {
         // Each chart gets one trace per status name, so each word in a row must carry its eight
         // bits in statusNames order.
         statusChart[i] = new ChartPanel( createDataSource( statusNames, stData[i+1]) );
         statusChart[i].chart.setYScaleTitle( "HFU #"+i );
      }
      JPanel titlePanel = new JPanel();
      titlePanel.setBackground(new Color(170,200,250));
      titlePanel.add(new JLabel(title));
      // Chart 0 is added last and sits at the bottom, so it alone shows the time scale.
      statusChart[0].chart.setXScaleVisible(true);
      statusChart[0].chart.setXScaleTitle( "Time (seconds)       zoom on bottom plot" );
    

      // synchronize cursors
      for ( int i=0; i<5; i++ ) {
         // Index 1 is the cursor only because initComponent adds the data picker before it;
         // changing that order breaks this cast.
         hfuCursor[i] = (CursorInteractor) statusChart[i].chart.getInteractor(1);
         hfuCursor[i].setValueLabelVisible(false);
      }
      hfuCursor[0].setValueLabelVisible(true);
		// Each chart's cursor and X axis are linked to the chart below, down to chart 0. Only
		// chart 0 gets the zoom interactor, and the others follow it through these links.
		for (int i = 4; i > 0; i-- ) {
			hfuCursor[i].synchronizeWith( hfuCursor[i - 1], true );
            statusChart[i].chart.getXAxis().synchronizeWith( statusChart[i - 1].chart.getXAxis(), true );
		}
		statusChart[0].chart.addInteractor( htrZoom );

      
      // add the charts to the layout
      GridBagConstraints[] chartConstraints = new GridBagConstraints[5];
      // Chart 4 takes row 0 and the rest use RELATIVE rows, so the add loop below must run from 4
      // down to 0 to stack them top to bottom.
      chartConstraints[4] = new GridBagConstraints( 0, 0, 1, 1, 1, 1,
                 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                 new Insets( 0, 0, 0, 0), 0, 0 );
      chartConstraints[3] = new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,1,1,
              GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
      chartConstraints[2] =  new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,1,1,
              GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
      chartConstraints[1] =  new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,1,1,
              GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
      // A height of 0 is REMAINDER, and the weight of 1.45 gives the bottom chart extra height for
      // its visible time scale.
      chartConstraints[0] = new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,0,1,1.45,
              GridBagConstraints.CENTER,GridBagConstraints.BOTH,  new Insets(0,0,0,0),0,0);

      JPanel plot = new JPanel();
      plot.setLayout(new GridBagLayout() );
      plot.setBackground( new Color(170, 200, 250) );
      for ( int i=4; i>-1; i-- ) 
         plot.add(statusChart[i], chartConstraints[i]);


      getContentPane().add(titlePanel, BorderLayout.NORTH);
      getContentPane().add(plot, java.awt.BorderLayout.CENTER);
   }

   // One point per sample whose status bit for this trace is clear
   private DataSet createTrace(double ycoord, String name, int numPoints, int[] stData){
 
      int j=0,k=0;
      DefaultDataSet ds = null;
      int [] stMasks = new int[]{0x1,0x2,0x4,0x8,0x10,0x20,0x40,0x80};
      // Counts the matching samples first so that both arrays can be sized exactly for the second
      // pass.
      for (int i=0; i<numPoints; i++){
          if ((stData[i] & stMasks[(int)ycoord])==0){
             j++;
          }
      }
      double[] data=new double[j];
      double[] xdata=new double[j];

     for (int i=0; i<numPoints; i++){
         if ((stData[i] & stMasks[(int)ycoord])==0){
            data[k]=ycoord*2;
            // Samples are taken as 60 per second and shifted by one second: sample 0 maps to -1 s
            // and sample 90 to 0.5 s.
            xdata[k]= new Double(i)/60-1;
            k++;
         }
      }
      ds = new DefaultDataSet(name, xdata, data);

      return(ds);
    
   }

   /**
    * Creates a data source with one trace per status name.
    *
    * @param names the names of data sets to add.
    * @param stData the status words to plot.
    * @return the data source with data.
    */

   private DataSource createDataSource( String[] names, int[] stData ) {
      DefaultDataSource ds = new DefaultDataSource();

      // The loop index is the bit number, so names may hold at most eight entries.
      for ( int i=0; i<names.length; i++ ) { 
         ds.addDataSet( createTrace( i, names[i], stData.length, stData ) );
      }
      return ds;
   }

   private static class ChartPanel extends JPanel implements ChartInteractionListener {

      private Chart chart;
      private JTable table;
      private CategoryStepsDefinition stepper;


      public ChartPanel(DataSource dataSource) {
         super();

         initComponent();

         setDataSource( dataSource );
      }

 
      private void setDataSource(DataSource dataSource) {
         chart.setDataSource(dataSource);
         ((PlotsTableModel) table.getModel()).setDataSource(dataSource);
      }

      public void interactionPerformed(ChartInteractionEvent evt) {
         ((PlotsTableModel) table.getModel()).setCurrentValue(
                 ((CursorInteractionEvent) evt).getCurrentValue()
         );
      }

      private void initComponent() {
          
      // Create the layout
         this.setLayout(new BorderLayout());

         this.setBackground( new Color(170, 200, 250) );

         // Create the UI items
         ScatterChartRenderer renderRed = new ScatterChartRenderer();
         chart = new Chart();
         chart.setXScaleTitle(" ");
       
         table = new JTable(new PlotsTableModel(null));

         chart.setXGridVisible(true);
         chart.setYScaleVisible(true );
         // Styles 0 to 19 cover all eight traces, so every trace draws red.
         for (int i=0; i<20; i++){
         renderRed.setStyle(i, new Style(Color.RED) );
         }
         CursorInteractor cursorInteractor = new CursorInteractor( true );
         // By the mapping in createTrace, x = -0.5 is sample 30.
         cursorInteractor.setValue( -0.5 );

         chart.addInteractor( new DataPickerInteractor( false, true, false ) );

         stepper = new CategoryStepsDefinition(true, statusNames);
         chart.getXScale().setTitleVisible(true);
         chart.setXScaleVisible(false);
         chart.addRenderer(renderRed);

         chart.setDataRangePolicy(new StatusDataRangePolicy());
         chart.getYAxis().setRange( new DataRange( -1, 15) );
         chart.getYAxis().setAutoRange(false);

         cursorInteractor.setValueLabelVisible(true);
         chart.addInteractor( cursorInteractor );
         chart.getYScale().setStepsDefinition(stepper);
         chart.getArea().setLeftMargin(50);
         chart.getArea().setRightMargin(5);
         chart.getArea().setBackground(new Color(170,200,250));
         this.add(chart, BorderLayout.CENTER);
      }

      /**
       * The data range policy fixing the X range to the plotted time window
       * and the Y range to the status traces.
       **/
      class StatusDataRangePolicy implements DataRangePolicy {

         private final int rangeStart = start;
         private final int rangeEnd = end;

         /**
          * Computes the fixed range for the X (type 1) and Y (type 2) axes.
          *
          * @param axisRange {@inheritDoc} <b>Not Modified!</b>
          * @return {@inheritDoc}
          */
         @Override
         public DataRange computeDataRange(Chart chart, cern.jdve.Axis axis, DataRange axisRange) {
            // Axes of any other type keep the range passed in.
            DataRange stDataRange = axisRange;
            if (axis.getType() == 1) {

            // Uses the same mapping as the trace X values: start 0 and end 360 give -1 to 5 s.
            stDataRange = new DataRange( new Double((rangeStart-60.0)/60.0).doubleValue(),
                                         new Double((rangeEnd-60.0)/60.0).doubleValue() ); 
            }
            if (axis.getType() == 2) {

            stDataRange = new DataRange( 0, 18 );
            
            }

           return stDataRange;

         }
      }

      // Inner Class to hold the values of cursorInteraction at a particular position
      private class PlotsTableModel extends AbstractTableModel {

         private String[] COLUMN_NAMES = new String[]{
            "Name",
            "Value"};
         private DataSource dataSource;
         private double currentValue;

         private PlotsTableModel(DataSource dataSource) {
            this.setDataSource( dataSource );
         }

         // Sets the current value
         private void setCurrentValue(double value) {
            this.currentValue = value;
            // Fires only when there are rows, because an empty source would give the row range 0
            // to -1.
            if (dataSource != null && dataSource.getDataSetsCount() > 0) {
               super.fireTableRowsUpdated(0, dataSource.getDataSetsCount() - 1);
            }
         }

         // Sets the datasource
         private void setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            if (dataSource != null && dataSource.getDataSetsCount() > 0) {
               super.fireTableRowsUpdated(0, dataSource.getDataSetsCount() - 1);
            }
         }

         /**
          * Returns 2 (the name of the data set and the value)
          *
          * @return Returns 2
          */
         @Override
         public int getColumnCount() {
            return COLUMN_NAMES.length;
         }

         /**
          * Gets the column name
          *
          * @param column the column index
          * @return the name of the specified column
          */
         @Override
         public String getColumnName(int column) {
            return COLUMN_NAMES[column];
         }

         /**
          * Returns the number of rows which is the number of dataset
          *
          * @return Returns the number of dataset
          */
         @Override
         public int getRowCount() {
            return dataSource != null ? dataSource.getDataSetsCount() : 0;
         }

         /**
          * Gets the table value at th given row and column
          *
          * @param rowIndex row (dataset index)
          * @param columnIndex column (name or value)
          * @return the table value at the given row and column
          */
         @Override
         public Object getValueAt(int rowIndex, int columnIndex) {
            AbstractDataSet ds = (AbstractDataSet) dataSource.getDataSet(rowIndex);

            if (columnIndex == 0) { // Sets the name
               return ds.getName();
            }
            int index = ds.getDataPointIndex(currentValue);
            return new Double(ds.getY(index));
         }
      }
   }
}
