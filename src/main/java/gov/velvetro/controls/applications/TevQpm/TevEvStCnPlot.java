/*
 * Builds a window of three stacked scatter charts that show, for each sample, which of 16 bits are
 * set in the event, status and control words. The constructor stores the three int arrays and the
 * x window in the shared statics start and end. It then calls initComponents, which turns each
 * array into a DataSource through createDataSource and createTrace, one data set per bit, and
 * wraps each in a ChartPanel. The three x axes and the three cursors are linked, so zooming the
 * control chart or moving a cursor carries over to the other two.
 */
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
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * defines the event plot window.
 */

public class TevEvStCnPlot extends JSimpleControlsFrame
{
	private static final long serialVersionUID = 1L;
	
	// plot variables
    private final int NUMBER_OF_POINTS = 360;
    /**
     * One panel per word, stacked top to bottom in this order; the chart type passed to each panel
     * (0, 1, 2) must match the type passed to createDataSource.
     */
    ChartPanel eventChart;
    ChartPanel statusChart;
    ChartPanel controlChart;


    /**
     * Index i labels bit i of the event word; the index is also the data set index and the y
     * category, since createTrace draws bit i at y = 2*i.
     */
    private static final String[] eventNames = {
        "CB stopped",              // bit0
        "Beam Aborted",            // bit1
        "Link Failure",            // bit2
        "Delta I Failure",         // bit3
        "TCR FB/Volt-Gnd",         // bit4
        "Lnk Sat. Timeout",        // bit5
        "TC Tclk err/Ln sync",     // bit6
        "Heatr Dmp Fail back",     // bit7
        "Fast Beam Abort",         // bit8
        "DeExcit check fail",      // bit9
        "Ramp Reset inhibit",      // bit10
        "Mul Heatr Fired",         // bit11
        "Over cur/single htr",     // bit12
        "Lead Failure",            // bit13
        "Delta dI/dt fail",        // bit14
        "Quench"                   // bit15
        
    };

    /**
     * Blank entries keep bits 4, 5, 14 and 15 in their slots so every later label still lines up
     * with its bit number.
     */
    private static final String[] statusNames = {
        "Frig Not Ready",          // bit0
        "HWL not reset",           // bit1
        "Abort Link",              // bit2
        "QX Quench Buf Stop",      // bit3
        " ",                       // bit4
        " ",                       // bit5
        "Vac cir break open",      // bit6
        "UPS not ready",           // bit7
        "Pow Sup not ready",       // bit8
        "Dump not ready",          // bit9
        "QBS A not ready",         // bit10
        "QBS B not ready",         // bit11
        "HWL dump",                // bit12
        "HWL bypass",              // bit13
        " ",                       // bit14
        " "                        // bit15
        
    };
    
    /**
     * Index i labels bit i of the control word; createTrace uses a zero mask for bits 2 to 6, so
     * the QPU rows always stay empty.
     */
    private static final String[] controlNames = {
        "TC reg cmd/new qch",      // bit0
        "QPU 0",                   // bit1
        "QPU 1",                   // bit2
        "QPU 2",                   // bit3
        "QPU 3",                   // bit4
        "QPU 4",                   // bit5
        "HWL interface rst",       // bit6
        "Beam Abort",              // bit7
        "Power Supply",            // bit8
        "Dump",              // bit9
        "QBS A",              // bit10
        "QBS B",             // bit11
        "Hardwire Loop A",         // bit12
        "Hardwire Loop B",         // bit13
        "Qch to funct gen",        // bit14
        "720 Hz sync"              // bit15
        
    };

    private String title;
    /**
     * These initial arrays are replaced in the constructor by the caller's arrays, which are then
     * read directly; each must hold at least NUMBER_OF_POINTS (360) samples, or createTrace
     * indexes past its end.
     */
    int[] evData = new int[NUMBER_OF_POINTS];
    int[] stData = new int[NUMBER_OF_POINTS];
    int[] cnData = new int[NUMBER_OF_POINTS];
    /**
     * These are static, so every open window shares them. Each chart panel copies them when it is
     * built, so the range policies of windows already open keep their own x range.
     */
    public static int start=0;
    public static int end=360;


    /**
     * Creates new event/status/control plot window.
     * @param label             title
     * @param eData             events data
     * @param sData             status data
     * @param cData             control data
     * @param offset            location for plot start
     * @param stop              location for plot end 
     */
    public TevEvStCnPlot(String label, int[] eData, int[] sData, int[] cData, int offset, int stop)
    {

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Event/Status/Control");
        title=label;
        evData = eData;
        stData = sData;
        cnData = cData;
        // Must be assigned before initComponents, because each ChartPanel copies start and end
        // into its own fields when it is constructed.
        start = offset;
        end = stop;
        initComponents();
        setVisible(true);
        pack();
    }
    

    private void initComponents()
    {
    	
        setLayout(new BorderLayout());
        
        // pack, called after setVisible, sizes the frame from this preferred 900 by 900 size.
        setPreferredSize(new Dimension(900,900));

        eventChart = new ChartPanel(0,createDataSource(0, eventNames, evData));
        statusChart = new ChartPanel(1,createDataSource(1, statusNames, stData));
        controlChart = new ChartPanel(2,createDataSource(2, controlNames, cnData));
        
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(new Color(170,200,250));
        titlePanel.add(new JLabel(title));

        // The three calls link the axes in a ring (event to status, status to control, control to
        // event), so a zoom on any one x axis reaches both others.
        eventChart.chart.getXAxis().synchronizeWith(statusChart.chart.getXAxis(), true);
        statusChart.chart.getXAxis().synchronizeWith(controlChart.chart.getXAxis(), true);
        controlChart.chart.getXAxis().synchronizeWith(eventChart.chart.getXAxis(), true);

        // The cursor's interactor index differs per chart: the event and status charts add the
        // cursor first (index 0), while the control chart adds its zoom interactor first, so its
        // cursor sits at index 1.
        CursorInteractor interactor1 =
            (CursorInteractor) eventChart.chart.getInteractor(0);
        CursorInteractor interactor2 =
            (CursorInteractor) statusChart.chart.getInteractor(0);
        CursorInteractor interactor3 =
            (CursorInteractor) controlChart.chart.getInteractor(1);

        // synchronize cursor interactors
        interactor1.synchronizeWith(interactor2, true);
        interactor2.synchronizeWith(interactor3, true);
        // Hides the value labels on the top two charts, so only the control chart's cursor shows
        // its x value.
        interactor1.setValueLabelVisible(false);
        interactor2.setValueLabelVisible(false);

        // add data picker to the chart
        eventChart.chart.addInteractor(new DataPickerInteractor(false, true,
                false));

        // The data pickers are added after the cursors were fetched by index, so they don't shift
        // the indices used above.
        statusChart.chart.addInteractor(new DataPickerInteractor(false, true,
                false));
        controlChart.chart.addInteractor(new DataPickerInteractor(false, true,
                false));

        // The top and bottom panels get weighty 1.1 against 1.0 for the middle one, so extra
        // height goes slightly more to the event and control charts.
        GridBagConstraints constraints1 = new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);
        // A gridy of -1 is GridBagConstraints.RELATIVE, which places this panel in the row after
        // the one added before it.
        GridBagConstraints constraints2 = new GridBagConstraints(0, -1, 1, 1,
                1.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);
        GridBagConstraints constraints3 = new GridBagConstraints(0, -1, 1, 1,
                1.0, 1.1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);

        JPanel plot = new JPanel();
        plot.setLayout(new GridBagLayout());
        plot.setBackground(new Color(170,200,250));
      
        plot.add(eventChart, constraints1);
        plot.add(statusChart, constraints2);        
        plot.add(controlChart, constraints3);
        
        getContentPane().setBackground(new Color(170,200,250));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(titlePanel,  BorderLayout.NORTH);
        getContentPane().add(plot,  BorderLayout.CENTER);
       
          
    }
    
        

    /**
     * Builds the trace for one bit of one word. A first pass counts the samples whose masked bit
     * is set, so the arrays can be sized exactly. A second pass fills them: each hit becomes a
     * point at x = i/60 - 1 and y = 2*ycoor. Example: bit 3 set at sample 120 gives the point
     * (1.0, 6.0). A word with the bit never set yields an empty data set.
     */
    private DataSet createTrace(int type, double ycoor, String name,
    		int length, int[] idata ) {
   	 	int j=0;
   	 	int k=0;
   	 	DefaultDataSet ds = null;
   	 	// Entry b is 1 << b; ycoor, cast to int, picks the entry, so ycoor must lie in 0..15.
   	 	int event_masks[] = new int[]{0x1,0x2,0x4,0x8,0x10,0x20,0x40,0x80,0x100,
   	 			0x200,0x400,0x800,0x1000,0x2000,0x4000,0x8000};
   	 	// Bits 14 and 15 use a zero mask here, so the AND is always zero and those status traces
   	 	// are always empty.
   	 	int status_masks[] = new int[]{0x1,0x2,0x4,0x8,0x10,0x20,0x40,0x80,0x100,
	 			0x200,0x400,0x800,0x1000,0x2000,0,0};
   	 	// Bits 2 to 6 use a zero mask, so those control traces are always empty.
   	 	int control_masks[] = new int[]{0x1,0x2,0,0,0,0,0,0x80,0x100,
	 			0x200,0x400,0x800,0x1000,0x2000,0x4000,0x8000};

   	 	double[] data;
   	 	double[] xdata;


   	 	// Only types 0, 1 and 2 are handled; any other type leaves ds null, and null is returned.
   	 	switch (type)
   	 	{
   	 	case 0:  //events

   	 		// Counting pass: j ends as the number of set samples and sizes both arrays below.
   	 		for(int i=0; i<length; i++)
   	 		{
   	 			if((idata[i] & event_masks[(int)ycoor]) != 0) j++;
   	 		}

   	 		data = new double[j];
   	 		xdata = new double[j];
   	 
   	 		for(int i=0; i<length; i++)
   	 		{
   	 			if((idata[i] & event_masks[(int)ycoor]) != 0)
   	 			{
   	 				// Each bit gets its own row two units apart, so bit 15 lands at y = 30.
   	 				data[k] = ycoor*2;
   	 				// Sample index to seconds at 60 samples per second, shifted by one second:
   	 				// sample 0 gives -1.0, sample 60 gives 0.0, sample 359 gives about 4.98.
   	 				xdata[k] = new Double(i)/60 - 1 ;
   	 				k++;
   	 			}
   	 		}

   	 		ds = new DefaultDataSet(name , xdata, data);
   	 		break;

   	 	case 1:   //status
   	 		for(int i=0; i<length; i++)
   	 		{
   	 			if((idata[i] & status_masks[(int)ycoor]) != 0) j++;
   	 		}

   	 		data = new double[j];
   	 		xdata = new double[j];

   	 		for(int i=0; i<length; i++)
   	 		{
   	 			if((idata[i] & status_masks[(int)ycoor]) != 0)
   	 			{
   	 				data[k] = ycoor*2;
   	 				xdata[k] = new Double(i)/60 - 1 ;
   	 				k++;
   	 			}
   	 		}

   	 		ds = new DefaultDataSet(name , xdata, data);
   	 		break;

   	 	case 2:   //control
   	 		for(int i=0; i<length; i++)
   	 		{
   	 			if((idata[i] & control_masks[(int)ycoor]) != 0) j++;
   	 		}

   	 		data = new double[j];
   	 		xdata = new double[j];

   	 		for(int i=0; i<length; i++)
   	 		{
   	 			if((idata[i] & control_masks[(int)ycoor]) != 0)
   	 			{
   	 				data[k] = ycoor*2;
   	 				xdata[k] = new Double(i)/60 - 1;
   	 				k++;
   	 			}
   	 		}

   	 		ds = new DefaultDataSet(name , xdata, data);
   	 		break;
   	 	}
   	 	return ds;
    }

    /**
     * Wraps one word's samples into a DataSource holding one trace per name, added in bit order,
     * so data set i is bit i. The traces read the caller's array, not a copy.
     */
    private DataSource createDataSource(int type, String[] names, int[] data)
    {
        DefaultDataSource ds = new DefaultDataSource();
        int[] idata= new int[NUMBER_OF_POINTS];
        idata = data;

        for (int i = 0; i < names.length; ++i)
            ds.addDataSet(createTrace(type,i, names[i], NUMBER_OF_POINTS, idata));

        return ds;
    }

    /**
     * One chart, with its y scale labelled by bit names and an x window fixed by this panel's copy
     * of start and end; it also holds a name/value table model that follows the cursor.
     */
    private static class ChartPanel extends JPanel implements
    ChartInteractionListener
    {
        private Chart chart;
        /**
         * Selects the word shown: 0 events, 1 status, 2 control; it chooses the labels, colour,
         * range policy and interactors in initComponent.
         */
        private int chartType = 0;
        // Copies of the outer range, taken when this panel is built, for the range policies.
        private final int start = TevEvStCnPlot.start;
        private final int end = TevEvStCnPlot.end;
        private JTable table;
        /**
         * Turns the y scale steps into the bit names of the chosen word.
         */
        private CategoryStepsDefinition stepper;

        /**
         * initComponent must run first, because setDataSource uses the chart and the table it
         * creates.
         */
        public ChartPanel(int type, DataSource dataSource)
        {
        	chartType = type;
            initComponent();
            setDataSource(dataSource);
        }

        private void setDataSource(DataSource dataSource)
        {
            chart.setDataSource(dataSource);
            ((PlotsTableModel) table.getModel()).setDataSource(dataSource);
        }

        /**
         * Casts the event to a cursor event and passes the cursor's x value to the table model,
         * which then refreshes every row's value.
         */
        public void interactionPerformed(ChartInteractionEvent evt)
        {
            ((PlotsTableModel) table.getModel())
                    .setCurrentValue(((CursorInteractionEvent) evt)
                            .getCurrentValue());
        }

        private void initComponent()
        { 	
            setLayout(new BorderLayout());
            ScatterChartRenderer renderRed = new ScatterChartRenderer();
            ScatterChartRenderer renderBlue = new ScatterChartRenderer();
            ScatterChartRenderer renderGreen = new ScatterChartRenderer();
            chart = new Chart();
            chart.setXScaleTitle("Time (seconds)");
            table = new JTable(new PlotsTableModel(null));
            chart.setXGridVisible(true);
            chart.setMaximumSize(new Dimension(800,200));
            
            // Styles are set for data set indices 0 to 14 only; each chart then uses just one of
            // the three renderers, which gives the event, status and control charts their blue,
            // red and green colours.
            for (int i = 0; i < 15; ++i)
            {
                renderRed.setStyle(i, new Style(Color.RED));
                renderGreen.setStyle(i, new Style(Color.GREEN));
                renderBlue.setStyle(i, new Style(Color.BLUE));
            }
            
            ZoomInteractor cnZoom = new ZoomInteractor();
            CursorInteractor cursorInteractor = new CursorInteractor(true);
            // Starts the cursor at x = -0.5 seconds, which is sample 30 under the x = i/60 - 1
            // mapping.
            cursorInteractor.setValue(-0.5);
            cnZoom.setXZoomAllowed(true);
            // Zoom acts on time only; the y rows stay fixed, and out-of-range zoom lets the x
            // window leave the data's extent.
            cnZoom.setYZoomAllowed(false);
            cnZoom.setOutOfRangeZoomAllowed(true);
 
            if (chartType==0)   // events
            {
            	chart.setYScaleTitle("EVENTS");
                stepper = new CategoryStepsDefinition(true,eventNames);
                chart.getXScale().setTitleVisible(false);
                chart.setXScaleVisible(false);

                chart.addRenderer(renderBlue);
                chart.setDataRangePolicy(new EventDataRangePolicy());
                // The range -1 to 31 frames the highest event row, bit 15 at y = 30.
                chart.getYAxis().setRange(new DataRange(-1,31));
                chart.getYAxis().setAutoRange(false);
      
            }
            
            if (chartType==1)   //status
            {
            	chart.setYScaleTitle("STATUS");
                stepper = new CategoryStepsDefinition(true,statusNames);
                chart.setXScaleVisible(false);

                chart.addRenderer(renderRed);
                chart.setDataRangePolicy(new StatusDataRangePolicy());
                // Status tops out at -1 to 27, enough for bit 13 at y = 26, the last bit with a
                // non-zero mask.
                chart.getYAxis().setRange(new DataRange(-1,27));
                chart.getYAxis().setAutoRange(false);
            }
            
            // Only the control chart shows the x scale and a header, and only it carries the zoom
            // interactor; the linked x axes pass its zoom up to the two charts above.
            if (chartType==2)   // control
            {
            	setBackground(new Color(170,200,250));
    
                // header text is for control only
            	chart.setHeaderText( "zoom on plot below: ");
            	chart.getHeader().setFont(new Font("TimesRoman", Font.ITALIC, 12));
            	chart.getHeader().setForeground(Color.blue);
            	chart.getHeader().setLayout(new BorderLayout());
            	chart.setYScaleTitle("CONTROL");
            	stepper = new CategoryStepsDefinition(true,controlNames);
            	chart.getXScale().setTitleVisible(true);
            	chart.setXScaleVisible(true);

            	chart.addRenderer(renderGreen);
            	chart.setDataRangePolicy(new ControlDataRangePolicy());
            	chart.getYAxis().setRange(new DataRange(-1,31));
            	chart.getYAxis().setAutoRange(false);
            	// This zoom is added before the cursor below, which is why initComponents fetches
            	// this chart's cursor at index 1.
            	chart.addInteractor(cnZoom);
            }
         
            cursorInteractor.setValueLabelVisible(true);
            chart.addInteractor(cursorInteractor);
            chart.getYScale().setStepsDefinition(stepper);
            // All three panels use the same margins, so their plot areas share one width and the
            // linked x axes line up vertically.
            chart.getArea().setLeftMargin(155);
            chart.getArea().setRightMargin(5);
	    
            chart.getArea().setBackground(new Color(170,200,250));
            add(chart, BorderLayout.CENTER);
        }

        /**
         * Fixes the x window to the panel's start and end samples, converted with the same (i -
         * 60)/60 mapping as createTrace: the defaults 0 and 360 give -1.0 to 5.0 seconds.
         */
        class EventDataRangePolicy implements DataRangePolicy
        {
            public DataRange computeDataRange(Chart chart, Axis axis,
                DataRange range)
            {
                DataRange evDataRange = range;

                // axis type 1 is the x axis, 2 the y axis
                if (axis.getType() == 1)
                    evDataRange = new DataRange(new Double((start-60.0)/60.0).doubleValue(),
				   new Double((end-60.0)/60.0).doubleValue());
                
                // On the y axis the policy returns 0 to 21 regardless of the range passed in; any
                // other axis type gets that range back unchanged.
                if (axis.getType() == 2)
                    evDataRange = new DataRange(0, 21);
                
                return evDataRange;
            }
        }
        
        /**
         * Same x window as the event policy; the y range returned is 0 to 15.
         */
        class StatusDataRangePolicy implements DataRangePolicy
        {
            public DataRange computeDataRange(Chart chart, Axis axis,
                DataRange range)
            {
                DataRange stDataRange = range;

                if (axis.getType() == 1)
                    stDataRange = new DataRange(new Double((start-60.0)/60.0).doubleValue(),
				   new Double((end-60.0)/60.0).doubleValue());
                if (axis.getType() == 2)
                   stDataRange = new DataRange(0, 15);
                return stDataRange;
            }
        }
        
        /**
         * Same x window as the event policy; the y range returned is 0 to 19.
         */
        class ControlDataRangePolicy implements DataRangePolicy
        {
            public DataRange computeDataRange(Chart chart, Axis axis,
                DataRange range)
            {
                DataRange cnDataRange = range;

                if (axis.getType() == 1)
                    cnDataRange = new DataRange(new Double((start-60.0)/60.0).doubleValue(),
				   new Double((end-60.0)/60.0).doubleValue());
                
                if (axis.getType() == 2)
                    cnDataRange = new DataRange(0, 19);
                
                return cnDataRange;
            }
        }

        /**
         * Table model with one row per data set (bit): column 0 is the set's name, and column 1 is
         * its y value at the current cursor position.
         */
        private class PlotsTableModel extends AbstractTableModel
        {
            private String[] COLUMN_NAMES = new String[] { "Name", "Value" };
            private DataSource dataSource;
            private double currentValue;

            private PlotsTableModel(DataSource dataSource)
            {
                setDataSource(dataSource);
            }

            private void setCurrentValue(double currentValue)
            {
                this.currentValue = currentValue;

                // Fires only when at least one data set exists, since a data source with no sets
                // would give the row range 0 to -1.
                if ((dataSource != null) && (dataSource.getDataSetsCount() > 0))
                    super.fireTableRowsUpdated(0,
                        dataSource.getDataSetsCount() - 1);
            }

            private void setDataSource(DataSource ds)
            {
                dataSource = ds;

                if ((dataSource != null) && (dataSource.getDataSetsCount() > 0))
                    super.fireTableRowsUpdated(0,
                        dataSource.getDataSetsCount() - 1);
            }

            public int getColumnCount()
            {
                return COLUMN_NAMES.length;
            }

            public String getColumnName(int column)
            {
                return COLUMN_NAMES[column];
            }

            public int getRowCount()
            {
                return (dataSource != null) ? dataSource.getDataSetsCount() : 0;
            }

            /**
             * Needs a non-null data source; rows map to data sets by index, so row i is bit i.
             */
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                AbstractDataSet ds = (AbstractDataSet) dataSource.getDataSet(rowIndex);

                if (columnIndex == 0)
                    return ds.getName();

                // Looks up the point index for the cursor's x value in this data set and returns
                // that point's y, which is twice the bit number for any point that exists.
                int index = ds.getDataPointIndex(currentValue);

                return new Double(ds.getY(index));
            }
        }
    }	
}
