/*
 * Builds a Swing panel for choosing where a data buffer is read from (a file or a database table)
 * and where it is written, for setting plot options, and for viewing the loaded data as stacked
 * JFreeChart subplots or as a tab-separated text table. The display and selection state lives in
 * the shared PlotParameters object, while PhaseParameters reads and saves the data and supplies
 * the table names. setupPanel lays the whole panel out again from that state, and action() updates
 * the state and then calls setupPanel; its redraw flag decides whether the chart or text pane is
 * rebuilt or reused. Loading and copying run on DataReader and DataWriter threads, which report
 * status through global messages, and the reader hands the final rebuild back to the Swing event
 * thread.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Plot Panel for data visualizer
 *
 */

public class PlotPanel extends GenericPanel {
	
    private PlotParameters plotted = null ;						// Parent plotted parameters

    private PhaseParameters param  = null ;						// Parent phase parameters

    private Readings readings = null ;							// Parent Readings panel
        
	/**
	 * Constructor stores parent objects, calls setup
	 * 
	 * @param	plotted			Plot parameters
	 * @param	param			Phase parameters
	 * @param	readings		Parent panel
	 * 
	 */		
	 
    public PlotPanel(PlotParameters plotted, PhaseParameters param, Readings readings) {
        super();

		// store parent objects

		this.readings = readings;
		this.plotted  = plotted ;     
		this.param    = param ;     
        
		// calls setup

		setupPanel(true);
    }

    /**
     * Kept across setupPanel calls, so a call with redraw false puts the existing chart or text
     * view back into the new layout instead of recomputing it.
     */
    private JScrollPane  rtPane = null ;						// real-time chart or text pane
    
    /**
     * One chooser serves both the source and the destination dialogs, so each dialog opens in the
     * directory last used by either.
     */
    private final JFileChooser	fileChooser = new JFileChooser() ;	

	/**
	 * Setup
	 * 
	 * @param	redraw		true if the chart or text view should be rebuilt
	 * 
	 */		
	 
    public void setupPanel(boolean redraw) {
       
		// GridBagLayout constraints

		removeAll();
        // A single constraints object is reused for every grid placement in all three grid panels.
        GridBagConstraints constraints = new GridBagConstraints();

		// Font and action listener

        font = new Font("Arial", Font.BOLD, 10);

        // Routes every event from the components built below into action(), which tells them apart
        // by component name.
        action = new AbstractAction() {			// ActionListener
            public void actionPerformed(ActionEvent event) {
                action(event);
            }
        };
        map = new HashMap();                      // Component mapping

		// Main panels

        JPanel topPanel      = new JPanel(new GridBagLayout()) ;
        
        JPanel mainPanel     = new JPanel(new BorderLayout()) ;

        JPanel optionsPanel  = new JPanel(new GridBagLayout()) ;
        
        JPanel centerPanel   = new JPanel(new BorderLayout()) ;
        
        JPanel timePanel     = new JPanel(new GridBagLayout()) ;

		// Top Panel

		constraints.fill = GridBagConstraints.BOTH;          
		// The BOTH fill set just above stays in force for every later grid call, because the
		// constraints are shared.
		topPanel.add(label(" Data Buffer Source", 200, 20)                ,grid(constraints,0,2,0)) ;
		// The combo shows SOURCE[plotted.source], so plotted.source must be a valid index into
		// SOURCE.
		topPanel.add(box("Source", PlotParameters.SOURCE[plotted.source],  PlotParameters.SOURCE, "", 100, 20),grid(constraints,2,1,0)) ;   
        topPanel.add(label(" ", 500, 20)                                  ,grid(constraints,3,5,0)) ;
		// Source index 0 gets a file button and path field, and any other index gets a combo of
		// database table names.
		if (plotted.source == 0) {	
			topPanel.add(label(" Select File", 200, 20)                   ,grid(constraints,0,2,1)) ;
			topPanel.add(button("SrcOpen", "File", 100, 20)               ,grid(constraints,2,1,1)) ;
 			topPanel.add(field("SrcFile", plotted.srcPath,"", 500, 20)    ,grid(constraints,3,5,1)) ;   
		}
		else
		{	//populate table
            String[] names_table = param.getDbNames(true) ;
			// An empty name list gives an empty selection; otherwise plotted.srcSel must be a
			// valid index into the names.
			String tableFriendName = ((names_table.length==0)?"":names_table[plotted.srcSel]) ;
            topPanel.add(label(" Select Table", 200, 20)                  ,grid(constraints,0,2,1)) ;
            topPanel.add(box("SrcTable",tableFriendName, names_table, "", 600, 20),grid(constraints,2,6,1)) ;	
		}
		
        topPanel.add(label(" Data Buffer Destination", 200, 20)           ,grid(constraints,0,2,2)) ;
		topPanel.add(box("Dest", PlotParameters.DEST[plotted.dest], PlotParameters.DEST, "", 100, 20),grid(constraints,2,1,2)) ;   
        topPanel.add(label(" ", 500, 20)                                  ,grid(constraints,3,5,2)) ;
		// Destination index 0 is the file case, matching how copy() checks dstPath only when dest
		// is 0.
		if (plotted.dest == 0) {	
			topPanel.add(label(" Select File", 200, 20)                   ,grid(constraints,0,2,3)) ;
			topPanel.add(button("DstOpen", "File", 100, 20)               ,grid(constraints,2,1,3)) ;
 			topPanel.add(field("DstFile", plotted.dstPath, "", 500, 20)   ,grid(constraints,3,5,3)) ;   
		}
		else
		{	//populate table
            String[] names_table = param.getDbNames(false) ;
			// Same rule as the source table: destSel must index into the destination names
			// whenever the list is not empty.
			String tableFriendName = ((names_table.length==0)?"":names_table[plotted.destSel]) ;
            topPanel.add(label(" Select Table", 200, 20)                  ,grid(constraints,0,2,3)) ;
            topPanel.add(box("DstTable", tableFriendName, names_table, "", 600, 20),grid(constraints,2,6,3)) ;	
		}
		
		// Runs copy(), which works from the stored source and destination settings rather than
		// from what these widgets show.
		topPanel.add(button("Copy", "Copy Source To Destination", 200, 20),grid(constraints,0,2,4)) ;
		topPanel.add(label(" ", 600, 20)                                  ,grid(constraints,2,6,4)) ;
		
		topPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1)) ;

		// Options Panel
		
		int plotIndex = 0 ;
		
        // plotIndex is the next free row of the options column; each label/combo pair below takes
        // one row.
        optionsPanel.add(label(" View", 100, 20)                          ,grid(constraints,0,1,plotIndex)) ;
        optionsPanel.add(box("View", PlotParameters.VIEW[plotted.view], PlotParameters.VIEW,"", 100, 20),grid(constraints,1,1,plotIndex)) ;   
		plotIndex += 1 ;
        
        optionsPanel.add(label(" Number Of Plots", 100, 20)               ,grid(constraints,0,1,plotIndex)) ;
        optionsPanel.add(field("nPlots", ""+plotted.nPlots,"", 100, 20)    ,grid(constraints,1,1,plotIndex)) ;
		plotIndex += 1 ;
 
        optionsPanel.add(label(" Select Plot", 100, 20)                   ,grid(constraints,0,1,plotIndex)) ;
        // plotted.plots() supplies the entries and plotted.plot picks the shown one, so plot must
        // be below the number of entries.
        optionsPanel.add(box("Plot", plotted.plots()[plotted.plot], plotted.plots(),"", 100, 20),grid(constraints,1,1,plotIndex)) ;   
		plotIndex += 1 ;
 
        optionsPanel.add(label(" Merge Plots", 100, 20)                   ,grid(constraints,0,1,plotIndex)) ;
		optionsPanel.add(button("Merge", plotted.merge ?"Yes" :"No", 100, 20),grid(constraints,1,1,plotIndex)) ;
		plotIndex += 1 ;
		
        optionsPanel.add(label(" Plotting On Y Axis", 200, 20)            ,grid(constraints,0,2,plotIndex)) ;
        // The axis and FFT selectors each use two rows, a label row and then a combo row, hence
        // the step of 2.
        optionsPanel.add(box("Y_view", plotted.y_label(), plotted.y_view(),"", 200, 20),grid(constraints,0,2,plotIndex+1)) ;   
		plotIndex += 2 ;
        optionsPanel.add(label(" Plotting On X Axis", 200, 20)            ,grid(constraints,0,2,plotIndex)) ;
        optionsPanel.add(box("X_view", plotted.x_label(), plotted.x_view(),"", 200, 20),grid(constraints,0,2,plotIndex+1)) ;   
		plotIndex += 2 ;
        optionsPanel.add(label(" FFT", 200, 20)                           ,grid(constraints,0,2,plotIndex)) ;
        optionsPanel.add(box("F_view", plotted.f_label(), plotted.f_view(),"", 200, 20),grid(constraints,0,2,plotIndex+1)) ;   

		// Twelve empty labels fill out the options column so the selectors sit at the top instead
		// of spreading over the height.
		for(int iRemain = 0; iRemain < 12; iRemain += 1)
		{
			optionsPanel.add(label("", 200, 20) ,grid(constraints,0,2,iRemain+plotIndex)) ;
		}
		
		optionsPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1)) ;

		// data

		if (plotted.getData() == null) 
			plotted.setData(param.getData()) ;

		// Data already in plotted is kept; param's data is pulled only when plotted has none. A
		// redraw then builds a chart for view 0 and a text table for any other view.
		if (redraw) {
            if (plotted.view == 0) {
           		// chart
            	if (rtPane != null)
            		rtPane.removeAll();            		
                rtPane = new JScrollPane(createChart());           
			}
            else {
           		// text
            	if (rtPane != null)
            		rtPane.removeAll();            		           	
                rtPane = new JScrollPane(createArea());
			}
		}

		// Time Chooser
               	  
		timePanel.add(label(" Start Time", 100, 20)         ,grid(constraints,0,1,0)) ;
		// Start and End hold the time window. Editing them only stores the values, and they take
		// effect on the next Graph or other redraw.
		timePanel.add(field("Start", ""+plotted.start, "", 100, 20) ,grid(constraints,1,1,0)) ;
		timePanel.add(label(" ", 100, 20)                    ,grid(constraints,2,1,0)) ;
		timePanel.add(label(" End Time", 100, 20)             ,grid(constraints,3,1,0)) ;
		timePanel.add(field("End", ""+plotted.end, "", 100, 20) ,grid(constraints,4,1,0)) ;
		timePanel.add(button("Graph", "Graph", 100, 20)       ,grid(constraints,5,1,0)) ;

		timePanel.setBorder(BorderFactory.createLineBorder(Color.black, 1)) ;

		// Add components

		centerPanel.add(rtPane, "Center") ;
		centerPanel.add(timePanel, "South") ;
		
		mainPanel.add(optionsPanel, "West") ;
		mainPanel.add(centerPanel, "Center") ;

		// The panel's own layout is reset on each call because removeAll above cleared the
		// previous children.
		setLayout(new BorderLayout());
        add(topPanel, "North");     
        add(mainPanel, "Center");
                
        // revalidate and repaint are needed because components were swapped on a panel that may
        // already be showing.
        revalidate();
        repaint();
    }

 	/**
	 * Change to text view of the data: for viewing and copying
	 * 
	 * @return			The JTextArea
	 * 
	 */		
	 
    private JTextArea createArea() {
     	// Text
        
        StringBuffer buff = new StringBuffer() ;
    	// The header has an entry and a time column, then 37 fixed buffer columns labelled 0 to
    	// 36; the loop ends the last one with a newline instead of a tab.
    	String line = " Entry\t Time\t" ;
    	
    	// The text view is built in chunks of at most 1000 rows and at most 25 chunks, so no more
    	// than 25000 rows are scanned however long the data is.
    	int buffLen = 10000 ;
		int pointsPerUpdate  = 1000;
		int maxBuffUpdate = 25 ;	// Max number of buffers shown
		
    	// The row limit is 10000 plus the start offset reported by plotted; with an offset of 0
    	// the scan stops after exactly 10 chunks.
    	int maxEntries = buffLen + plotted.startIndex() ;
		for (int i=0; i<37; i++) {
	   		line = line.concat(" Buffer "+i).concat((i==36) ?"\n" :"\t") ;
		}
		    	
		buff.append(line) ;
		JTextArea area = new JTextArea(buff.toString()) ;

		try {
	        double[][] array = plotted.getData() ;
	        
	        // BUFF : allows large amount of data, limiting view to
			// 10000 items/37 items per row
			int irow = 0 ;
			// Each chunk goes into a fresh buffer and is appended to the area, so the whole table
			// is never held in one string.
			for(int iBuff = 0 ; irow < (maxEntries) && iBuff < maxBuffUpdate ; iBuff += 1)
			{			
				buff = new StringBuffer() ;
				// irowDelta starts where the previous chunk stopped and ends at the array's end or
				// after 1000 rows; with null data the inner loop never runs.
				for(int i= 0, irowDelta = irow ; array!=null && irowDelta<array.length && i<pointsPerUpdate ; irowDelta++, i++)	
				{
					// Row time is 1e-6 * plotAvg * row index. For example, plotAvg 100 and row
					// 5000 give 0.5.
					float ipt = (float)(1.e-6 * param.plotAvg * irowDelta) ;
					// Rows outside the start and end window are skipped but still counted, so the
					// entry column keeps the true row index.
					if (( irow < maxEntries ) && (ipt >= plotted.start) && (ipt <= plotted.end)) {
						buff.append((new String(" "+ irowDelta)).concat("\t")) ;
						buff.append((new String(" "+ ipt)).concat("\t")) ;
						for (int j=0; j<array[irowDelta].length; j++) 
						{
							float data = (float)array[irowDelta][j] ;
							buff.append(" ".concat(""+data).concat("\t")) ;
						}
						buff.append("\n") ;
					}
					// irow advances for every scanned row, whether or not it was printed, which is
					// what the outer loop's limit checks.
					irow += +1 ;
				}
				area.append(buff.toString()) ;		
			}
		}
        catch(Exception e) { e.printStackTrace(); }
        
        // If an exception occurs, the area is returned holding the header and whatever chunks were
        // appended before it.
        return area ;
    }

 	/**
	 * Change to chart view of the data: for visualizing
	 * 
	 * @return			The JPanel containing the chart
	 * 
	 */		
	 
    private JPanel createChart() {

        // All subplots share this one x axis, so zooming or panning along x moves them together.
        CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new NumberAxis(plotted.x_label()));

        plot.setGap(10.0);
        plot.setOrientation(PlotOrientation.VERTICAL) ;

        int keep = plotted.plot ;
        // Example: with nPlots 3 and merge off, 3 subplots get one series each; with merge on, 1
        // subplot gets all 3 series.
        int max = plotted.merge ? 1 :plotted.nPlots ;  
        int mrg = plotted.merge ? plotted.nPlots : 1 ;  
		double miny = 0. ;
		double maxy = 0. ;
		
		for (int i=0; i<max; i++) {

	        XYSeriesCollection data = new XYSeriesCollection();
			int ndx = 0 ;
			
	        for (int ii=0; ii<mrg; ii++) {        
		   		// plotted.plot is changed temporarily so that y1_label() and xy_data() refer to
		   		// the series being built; it is restored after the loop.
		   		plotted.plot = plotted.merge ? ii :i ;
		   		
				String name = plotted.y1_label() ;
				XYSeries daty = new XYSeries(name) ;

				double[][] xy = plotted.xy_data() ;
				double[] x = xy[0] ;
				double[] y = xy[1] ;

				for (int j=0, len=x.length; j<len; j++) {
					double xx = x[j] ;
					double yy = y[j] ;
					float ix = (float)xx ;
					// The start/end window filters points only when plotted.get()[0] is 0;
					// otherwise every point is added.
					boolean cond = (plotted.get()[0] == 0) ?(ix >= plotted.start) && (ix <= plotted.end) :true ;
	
					// ndx resets for each subplot, so the y range spans all series in that subplot
					// and includes points the window filtered out.
					miny = (ndx == 0) ?yy :Math.min(miny,yy) ;
					maxy = (ndx == 0) ?yy :Math.max(maxy,yy) ;
					ndx += 1 ;
					if (cond)
						daty.add(xx, yy) ;  
				}
				
				data.addSeries(daty) ;
	        }
	
	        NumberAxis axis = new NumberAxis(plotted.merge ?"Bunches" :plotted.y1_label()) ;
	        axis.setAutoRange(true) ;
			// With no points, both values stay 0 and auto range remains; otherwise the explicit
			// bounds replace it.
			if (miny != maxy) {
	        	axis.setLowerBound(miny) ;
	        	axis.setUpperBound(maxy) ;
			}
	        
	        XYPlot subplot = new XYPlot(data, null, axis,  new StandardXYItemRenderer());
	        subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
	        // Each subplot gets weight 1, so stacked subplots share the height equally.
	        plot.add(subplot, 1);
        }
        
   	   // Restores the user's selected plot after the temporary changes above.
   	   plotted.plot = keep ;

   	   String name = plotted.name ;
       JFreeChart chart = new JFreeChart(name, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
                
       // The ChartPanel flags turn on the properties menu, print, zoom and tooltips, and leave
       // save off.
       return new ChartPanel(chart, true, false, true, true, true);
    }
    
 	/**
	 * Actions. Filter by JComboBox, JTextField or JButton component.
	 * 
	 * @param event			The action event of a JComboBox, JTextField or JButton
	 * 
	 */		
	 
    public void action(ActionEvent event) {
        // Components are told apart by type and then by a name prefix; the prefixes must stay
        // distinct within each component type.
        Object source = event.getSource();
        if (source instanceof JComboBox) {
            JComboBox temp = (JComboBox) source;
            String name = temp.getName();
            int val = temp.getSelectedIndex() ;

            // Only a view change forces a redraw here, because switching between chart and text
            // needs a new pane.
            if (name.startsWith("View")) {
            	plotted.view = val ;
				setupPanel(true) ;
            }
            else if (name.startsWith("Plot")) {
            	plotted.plot = val ;
				// A new plot selection relays the panel but keeps the current chart until Graph is
				// pressed.
				setupPanel(false) ;
            }
            else if (name.startsWith("X_view")) {
            	// X and FFT selections are linked: X index 1 sets the FFT view to 1, and any other
            	// X sets it to 0; the F_view branch below does the reverse.
            	plotted.setXview(val) ;
            	plotted.setFview((val == 1) ?1 :0) ;
				setupPanel(false) ;
            }
            else if (name.startsWith("Y_view")) {
            	// The Y selection is only stored; it shows on the next redraw.
            	plotted.setYview(val) ;            	
            }
            else if (name.startsWith("F_view")) {
            	plotted.setFview(val) ;
            	plotted.setXview((val == 0) ?0 :1) ;
				setupPanel(false) ;
            }
            else if (name.startsWith("Source")) {
            	// Choosing source 1 resets the table selection to 0 and loads the first table in
            	// the background; other sources, or an empty table list, only relay the panel.
            	plotted.source = val ;
   				plotted.srcSel = (val == 1) ? 0 : plotted.srcSel ; 
            	String[] names = (val == 1) ?param.getDbNames(true) :null ;
            	if ((names == null) || (names.length < 1))
            		setupPanel(false) ;
            	else
            		new DataReader(names[0].trim()).start() ;
            }
            else if (name.startsWith("Dest")) {
            	// Destination 1 resets to the first table, whose one-based id is 1, matching the
            	// DstTable rule below.
            	plotted.dest = val ;
            	plotted.destSel = (val == 1) ?0 :plotted.destSel ;
            	plotted.destId  = (val == 1) ?1 :plotted.destId ;
            	setupPanel(false) ;
            }
            else if (name.startsWith("SrcTable")) {
				// The index is stored first so the rebuilt panel shows the table the reader loads.
				plotted.srcSel = temp.getSelectedIndex() ;
 				new DataReader((String )temp.getSelectedItem()).start() ;	
            }
            else if (name.startsWith("DstTable")) {
				plotted.destSel = temp.getSelectedIndex() ;
		   		// destId is one-based: choosing the third table gives destSel 2 and destId 3.
		   		plotted.destId = temp.getSelectedIndex()+1 ;
            }            
        }
        else if (source instanceof JTextField) {
            JTextField temp = (JTextField) source;
            String name = temp.getName();
            String val = temp.getText().trim() ;
           
            if (name.startsWith("nPlots")) {
            	// Non-numeric text makes parseInt or parseFloat throw NumberFormatException, which
            	// leaves the stored value unchanged and skips the selectAll below.
            	plotted.setNplots(Integer.parseInt(val)) ;
				setupPanel(false) ;
			}
			else if (name.startsWith("Start"))  plotted.start  = Float.parseFloat(val) ;
			else if (name.startsWith("End"))    plotted.end    = Float.parseFloat(val) ;
			else if (name.startsWith("SrcFile")) {
				// A path typed into the field loads right away; DataReader stores the trimmed path
				// again once it finishes.
				plotted.srcPath  = temp.getText().trim() ;
				new DataReader(plotted.srcPath).start() ;
			}
			else if (name.startsWith("DstFile"))    plotted.dstPath    = temp.getText().trim() ;

			// The text is selected after a handled entry so the next value can be typed straight
			// over it.
			temp.selectAll() ;
        }
        else if (source instanceof JButton) {
        	
            JButton button = (JButton) source;
            String name = button.getName() ;
           
           	// Graph is the step that applies pending start, end and axis changes to the chart or
           	// text view.
           	if (name.startsWith("Graph"))
            	setupPanel(true) ;
            else if (name.startsWith("Merge")) {
            	// The merge toggle changes how many subplots createChart builds, so a full redraw
            	// is needed.
            	plotted.merge = !plotted.merge ;
            	setupPanel(true) ;
            }
           	else if (name.startsWith("SrcOpen")) {
	        	// Cancelling the dialog does nothing; an approved file is loaded on a background
	        	// thread.
	        	int rtrn = fileChooser.showOpenDialog(this);
	           	if (rtrn != JFileChooser.APPROVE_OPTION) return ;
 				new DataReader(fileChooser.getSelectedFile().getPath()).start();	           		
           	}
			else if (name.startsWith("DstOpen")) {
	        	int rtrn = fileChooser.showOpenDialog(this);
	           	if (rtrn != JFileChooser.APPROVE_OPTION) return ;
 				// The destination path is only stored; nothing is written until Copy.
 				plotted.dstPath = fileChooser.getSelectedFile().getPath();           					
           	}
           	else if (name.startsWith("Copy"))
           		copy() ;           	
        }
    }

 	/**
	 * Copy the source data buffer to the destination
	 * 
	 */		
	 
    private void copy() {

    	// A file source or destination with an empty path stops the copy before any thread starts.
    	if (((plotted.source == 0) && ("".equals(plotted.srcPath))) ||
	    		((plotted.dest == 0) && ("".equals(plotted.dstPath))))
	    	return ;
    	
		// Get table data

    	int sel = plotted.srcSel ;        				
		if (plotted.source == 0) {
			// A file source has no stored time window, so the destination gets one running from
			// now to 10000 ms later.
			plotted.destStart = System.currentTimeMillis() ; 
			plotted.destEnd   = System.currentTimeMillis()+10000L ; 
		}
		else
		{						
			try {
				// Row sel of the phase table gives the source id in element 0 and start and end
				// values in elements 1 and 2; if that lookup throws, the previous values are kept.
				Vector table = Database.getPhase() ;
				plotted.srcId = ((int[])table.get(sel))[0] ; 
				// 1000L makes the multiplication long, so large int values cannot overflow int
				// before widening.
				plotted.destStart = 1000L * ((int[])table.get(sel))[1] ; 
				plotted.destEnd   = 1000L * ((int[])table.get(sel))[2] ; 
			}
			catch (Exception e) {}
		}
		// The save runs off the event thread so the panel stays responsive during long writes.
		new DataWriter().start() ;       				
	}
    
 	/**
	 * Write Thread
	 * 
	 */		
	 
    private class DataWriter extends Thread {

    	public DataWriter() {
    		
    	}
    	
       	/**
       	 * Status messages are a key (Text, Progress or Log) with the payload appended, for example
       	 * Progresstrue while busy.
       	 */
       	public void run() {
			global("TextSaving Data .....") ; 
			global("Progresstrue") ;
    		
			try {				
				// The destination settings are read when the thread runs, so they reflect the
				// state at that moment rather than when Copy was pressed.
				param.saveData(plotted.dest, plotted.dstPath, plotted.destId, plotted.destStart, plotted.destEnd) ; 
			}
			catch (Exception e) {
         		global("Log"+e.getMessage());
         	}   
		     	
		    	
			// The status is cleared and progress turned off whether or not saveData threw.
			global("Text ") ; 
			global("Progressfalse") ;
		}
    }

 	/**
	 * Read Thread
	 * 
	 */		
	 
    private class DataReader extends Thread {

    	private String name = null ;
    	
    	public DataReader(String name) {
    		
    		// The name is trimmed once here, so both readData and the stored srcPath use the
    		// trimmed form.
    		this.name = name.trim() ;
    	}
    	
       	public void run() {
			global("TextLoading Data .....") ; 
			global("Progresstrue") ;
    		
			try {				
				// Data reaches plotted only after readData succeeds; on failure plotted keeps its
				// earlier data.
				param.readData(plotted.source, name) ; 
				plotted.setData(param.getData()) ;
			}
			catch (Exception e) {
         		global("Log"+e.getMessage());
         	}   
		     	
		    // store the file name and reset the end time
		    	
			plotted.srcPath      = name ;
			plotted.name         = param.reducePath(name) ;
			// The end time covers every row: nRows times the per-row step, whose floor is 1e-6.
			// For example, 20000 rows at plotAvg 100 give 2.0.
			plotted.end   = (float)(param.nRows * Math.max(1.e-6, 1.e-6 * param.plotAvg)) ;
			// Swing components must be changed on the event thread, so the rebuild is queued there
			// instead of running on this reader thread.
			SwingUtilities.invokeLater(new Runnable() { public void run() { setupPanel(true) ; } }) ;
		    	
			global("Text ") ; 
			global("Progressfalse") ;
		}
    }    
}
