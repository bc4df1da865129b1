package gov.velvetro.controls.applications.BoosterScopesApp;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.vxi11.VxiInstrument;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * GUI application for pulling and graphing traces from Ethernet
 * scopes.
 * 
 * @see ScopeTrace
 * 
 * @see VxiInstrument
 */
public class BoosterScopesApp extends JControlsFrame {

	private static final long serialVersionUID = 1L;
	
	public static Logger appLog 	= Logger.getLogger("gov.velvetro.controls.applications.BoosterScopesApp");
	
	protected static Dimension defaultSize = new Dimension(680,710); 
	
	private VxiInstrument scope;
	private String scopeName				= null;
	private SwingWorker<Void,Void> openWorker		= null; 
	
	/**
	 * Entry 0 is a prompt, not a host name. Other entries are passed to InetAddress.getByName.
	 */
	protected String[] scopes = new String[]{"Select which scope",
											 "ltekm7",
								             "tekscope-77C89E",
								             "hminusscope",
											 "chopperscope",
											 "booster-sws-btof",
											 "boo-chg0",
											 "bstrTekDS0-mcr",
											 "booster-rf-mon",
											 "brfrcce",
											 "BoosterOrbump",
											 "booster-chopper",
											 "booster-mp02",
											 "kicker-east",
											 "kicker-west",
											 "BoosterExtKickers",
											 "booster-notcher",
											 "noker",
											 "booster-gmps",
											 "booster-cogging",
											 "booster-damper-scope",
											 "booster-damper-02",
											 "booster1",
											 "booster2",
											 "booster3",
											 "booster4",
											 "booster5",
											 "booster6",
											 "rr-rwm",
											 "rr40kicker",
											 "rec-gate-scope",
											 "mi10kicker",
											 "mi20kicker",
											 "mi30kicker",
											 "mi40kicker",
											 "mi52kicker",
											 "mi62kicker",
											 "ap10-flux-scope",
											 "ap0-scope01",
											 "deb-ikik-scope",
											 "deb-ekik-scope",
											 "acc-ikik-scope",
											 "acc-ekik-scope",
											 "pbar-scope-04",
											 "tevtek01",
											 "telscope",
											 "tel2scope"};
						  		            
	private JPanel mainPanel				= new JPanel(); 
	
	private JButton traceButton				= new JButton("Get Traces");
	private JButton removeButton			= new JButton("Clear Traces");
	
	private JTextArea msgWin				= new JTextArea();
	private JScrollPane scrollPane			= new JScrollPane(msgWin);
	
	private JCheckBox chnlOne	= new JCheckBox("CH1");
	private JCheckBox chnlTwo	= new JCheckBox("CH2");
	private JCheckBox chnlThree	= new JCheckBox("CH3");
	private JCheckBox chnlFour	= new JCheckBox("CH4");
	
	private JCheckBox[] chnls	= new JCheckBox[]{chnlOne,
											  	  chnlTwo,
											  	  chnlThree,
											  	  chnlFour};
  
	private JComboBox selectScope = new JComboBox(scopes);
	
	private TableColumnModel colModel;
	private JTableHeader header;
	private DefaultTableCellRenderer renderer;
	
	private DataViewer viewer 				= new DataViewer();
	private DVView view 					= new DVView("Scope Channels");
	
	private DataView chartView;
	
	private Chart chart;
	/**
	 * A single time-scale label shared by all channels. It is hidden until the first trace is
	 * plotted.
	 */
	private ChartAnnotation defaultXlabel	= new ChartAnnotation("M:",4,44,false);
	
	private ChartRenderer[] chnlRenderers			= new ChartRenderer[]{new PolylineChartRenderer(),
			  															  new PolylineChartRenderer(),
			  															  new PolylineChartRenderer(),
			  															  new PolylineChartRenderer()};
	
	private DefaultDataSource[] chnlDataSources 		= new DefaultDataSource[] {new DefaultDataSource(),
			   																	   new DefaultDataSource(),
			   																	   new DefaultDataSource(),
			   																	   new DefaultDataSource()};
	
	private DateFormat msgDateFormat = new SimpleDateFormat("MMM dd, HH:mm:ss");	
	
	private Vector<String> traceHist	= new Vector<String>();
	/**
	 * Index 0 to 3 matches CH1 to CH4.
	 */
	private ScopeTrace[] traces			= new ScopeTrace[4];
	private int numMsgs					= 0;
	private int numTraces				= 0;
	/**
	 * 1 means connected, 0 means not connected. Boxed Bytes are unboxed when compared with int
	 * literals.
	 */
	private Byte STATE					= (byte)0;
	/**
	 * 1 for the 5000-series scope, otherwise 0. Set on each combo selection.
	 */
	private Byte TYPE					= (byte)0;
	
	/**
	 * Method for adding new messages to the app window
	 * 
	 * @param win {@link JTextArea} object for the new message to be added to
	 * @param text {@link String} object with text to add 
	 * 
	 * @see JTextArea
	 */
	public void writeMessage(JTextArea win, String text) {
		
		String timeStamp = msgDateFormat.format(new Date())+"$ ";			
		
		// The first message has no leading newline, so the text area never begins with an empty
		// line.
		if(numMsgs < 1) win.append(timeStamp + text);
		else win.append('\n' + timeStamp + text);
		
		// Scrolls assuming about 16 pixels per message line, so it relies on each message fitting
		// on one line.
		scrollPane.getViewport().setViewPosition(new Point(0,(numMsgs*16+16)));
		numMsgs++;
		
	}
	
	/**
	 * A {@link SwingWorker} thread for initializing the 
	 * connection with the Ethernet scope.
	 * 
	 * @see SwingWorker
	 * 
	 * @see VxiInstrument
	 * 
	 * @see InetAddress
	 */
	public void openScopeConnection(){
				
		openWorker = new SwingWorker<Void,Void>() {
		
			@Override
			public Void doInBackground(){
				try {					
					// The timeouts are set before the instrument is created, so they are already
					// in place when it is constructed.
					System.setProperty("vxi11.io_timeout","1000");
					System.setProperty("vxi11.lock_timeout","10");
					scope = new VxiInstrument(InetAddress.getByName(scopeName));
					// Later replies are parsed as bare values, so header off is sent before any
					// query.
					scope.write("header off");
					scope.write("select?");
					// The reply must have at least four ';'-separated fields. Fewer throws inside
					// this try and is treated as a failed connection.
					String[] activeChnls = (scope.readString()).split(";");					
					for(int i = 0; i<4; i++) {
						if(activeChnls[i].equals("1")) {
							switch(i) {
							case 0:
								chnlOne.setSelected(true);
								break;
							case 1:
								chnlTwo.setSelected(true);
								break;
							case 2:
								chnlThree.setSelected(true);
								break;
							case 3:
								chnlFour.setSelected(true);
								break;
							}
						}
					}
					// STATE is set on the worker thread; done() and the Swing listeners read it
					// afterwards.
					STATE = 1;
				} catch (Exception e) {
					STATE = 0;
					writeMessage(msgWin,"Could not establish connection with "+scopeName+": "+e.getMessage()+".");
					appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+'\n'+"Could not establish connection with "+scopeName+": "+e.getMessage()+".");
					if (TYPE == 1) JOptionPane.showMessageDialog(mainPanel, "Check that the LAN server is running on "+scopeName+".\n\tUtilities->LAN, start or stop.", "No Connection?", JOptionPane.WARNING_MESSAGE);
					else if (e.getMessage().equals("ONC/RPC portmap failure") || TYPE == 0) JOptionPane.showMessageDialog(mainPanel, "Are you behind the firewall?", "No Connection?", JOptionPane.WARNING_MESSAGE);
					// Resetting the combo box fires its action listener. With STATE 0 that only
					// calls closeScopeConnection, which logs "No scope connection".
					selectScope.setSelectedIndex(0);
				}
				return null;
			}
			
			public void done() {
				// done() runs after doInBackground. The STATE test short-circuits, so scope is not
				// touched after a failed connect.
				if(STATE == 1 && scope.isOpen()) {
					writeMessage(msgWin,"Connected to: "+scopeName+", linkID=0x"+Integer.toHexString(scope.getLinkId()).toUpperCase()+", maxRecvSize="+scope.getMaxRecvSize()+", abortPort="+scope.getAbortPort()+".");
				}		
			}
		};
		
		openWorker.execute();
	}
		
	/** 
	 * When done with the app, or with the scope connection
	 * close it using this method. 
	 */
	public void closeScopeConnection() {
		// The STATE test comes first, so a null scope is never dereferenced before any connection
		// exists.
		if(STATE == 1 && scope.isOpen()) {
			try {
				scope.close();
				writeMessage(msgWin,"Closed connection to "+scopeName+".");
				scopeName = null;
				STATE = 0;
				// Unticking the boxes fires their item listeners, which hide the channel
				// renderers, before the plotted traces are cleared.
				chnlOne.setSelected(false);
				chnlTwo.setSelected(false);
				chnlThree.setSelected(false);
				chnlFour.setSelected(false);
				clearTraces();
			} catch (Exception e) {
				writeMessage(msgWin,"Could not close connection with "+scopeName+".");
				appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+'\n'+"Could not close connection with "+scopeName+".");
				// STATE drops to 0 even if close fails, so the next scope selection opens a new
				// connection instead of closing again.
				scopeName = null;
				STATE = 0;
			}
		} else {
			writeMessage(msgWin,"No scope connection");
		}
	}
	
	/**
	 * A method for initializing the chart interface. Make sure
	 * to use the JDVE jar file
	 */
	public void setUpChart() {
		
		chart = new Chart();
		DataPickerInteractor interactor = new DataPickerInteractor();
		interactor.getPointCoordPane().getLabelRenderer().setBackground(new Color(255,245,235)); 
		chart.addInteractor(interactor);
		chart.setAntiAliasing(false);
		chart.setAntiAliasingText(false);
		chart.setDoubleBuffered(false);
		// set chart's background color and grid color.
		chart.getArea().setBackground(new Color(0,0,0));
		chart.getArea().setStyle(new Style(java.awt.Color.white, new Color(0,0,0)));
		// invisilize the x axis and y axis.
		chart.getXScale().setLabelForeground(java.awt.Color.white);
		chart.getXScale().setForegroundColor(java.awt.Color.white);
		chart.getXScale().setVisible(false);
		chart.getYScale(0).setStepUnit(0.25,0);
		chart.addYAxis(true,false);
		chart.addYAxis(true,false);
		chart.addYAxis(true,false);
		chart.addYAxis(true,false);
		
		// The chart starts with Y axis 0, and four more were just added, so indices 0 to 4 are all
		// valid here.
		for (int i = 0; i<5; i++) {
			chart.getYScale(i).setLabelForeground(java.awt.Color.white);
			chart.getYScale(i).setForegroundColor(java.awt.Color.white);
			chart.getYScale(i).setVisible(false);
			chart.getYAxis(i).setRange(0,2);
		}
		 
		// A single-point placeholder data set on a hidden renderer takes renderer index 0. That
		// puts the channels at renderers 1 to 4, matching Y axes 1 to 4 used in updateChart.
		double[] xi = new double[1];
		xi[0] = 0;
		
		ChartRenderer newRenderer = new PolylineChartRenderer();
		DefaultDataSource ds = new DefaultDataSource();
		ds.addDataSet(new DefaultDataSet("Scope Traces",xi));
		
		chart.addRenderer(0, newRenderer);		
		newRenderer.setDataSource(ds);
		newRenderer.setVisible(false);
		defaultXlabel.getLabelRenderer().setForeground(Color.white);
		defaultXlabel.setVisible(false);
		chart.addDecoration(defaultXlabel);
		
		for (int i = 1; i<5; i++) {
			chnlRenderers[i-1].setDataSource(chnlDataSources[i-1]);
			chart.addRenderer(i,chnlRenderers[i-1]);
		} 	
		
		chartView = new DataView(chart);
		colModel  = chartView.getTable().getColumnModel();
		// Drops the first two table columns, the x/y pair the data view shows for the first data
		// set.
		colModel.removeColumn(colModel.getColumn(0)); //removes ch1
		colModel.removeColumn(colModel.getColumn(0)); // removes ch1 dat
		
		view.addDataView(chartView);	
		viewer.addView(view);
	}
	
	/**
	 * A method for retrieving the traces of the selected and active
	 * channels from the scope. The traces are plotted with the
	 * {@link #updateChart()} method.
	 */
	@SuppressWarnings("unchecked")
	public void getTraces(Byte TYPE) {
		
		int i = 0, j=0;		
		double dataScale = 0, vertScale = 0;
		double dataPos = 0, vertPos = 0;
		double yMult = 0, zeroY = 0;
		double yOffset = 0, xIncrement = 0;
		double zeroX = 0, hdelay = 0;	
		double xScale = 0, refXPos = 0;
		
		String yUnits =	"V", triggerSource = "0.0";
		String trace = "0", recordLength = "0";
		String triggerTime = "0.0";
		String[] activeChnls = {"0","0","0","0"};	
	        
        traces = new ScopeTrace[4];
        if(STATE == 1 && scope.isOpen()) {
        		
        		try {
        			scope.write("select?");
	        		// If this query fails, activeChnls keeps its all-"0" default and every channel
	        		// is reported as not active.
	        		activeChnls = (scope.readString()).split(";");	        		
	        	} catch (Exception e) {
	        		writeMessage(msgWin,"Could not communicate with device. "+e.getMessage());
	        		appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+'\n'+"Could not communicate with device. "+e.getMessage());
	        	}
	        	
        		if (TYPE == 0) {
		        	/* traces retrieved based on active channels */
		        	for(i = 0; i<4; i++) {
		        		j = i + 1;
		        		// A channel is fetched only if its checkbox is ticked and the scope
		        		// reports it as displayed.
		        		if (chnls[i].isSelected() && activeChnls[i].equals("1")) {     
			        		try {			
			        				
			        			scope.write("data:source CH"+Integer.toString(j));
			        			
			        			scope.write("CH"+Integer.toString(j)+":volts?");		
			        			// Keeps only the text before the first newline, so the reply
			        			// parses as a plain number.
			        			vertScale = Double.parseDouble((scope.readString()).split("\n")[0]); 		
			        			scope.write("CH"+Integer.toString(j)+":position?");
			        			vertPos = Double.parseDouble((scope.readString()).split("\n")[0]);
			          			scope.write("wfmpre:ymult?");        			
			        			yMult = Double.parseDouble((scope.readString()).split("\n")[0]);		     			
			        			scope.write("wfmpre:yzero?");		
			        			zeroY = Double.parseDouble((scope.readString()).split("\n")[0]);           			
			        			scope.write("wfmpre:yoff?");		
			        			yOffset = Double.parseDouble((scope.readString()).split("\n")[0]);            			
			        			scope.write("wfmpre:yunit?");		
			        			yUnits = (scope.readString()).split("\n")[0];
			         			scope.write("wfmpre:xzero?");		
			        			zeroX = Double.parseDouble((scope.readString()).split("\n")[0]);          			
			        			scope.write("wfmpre:xincr?");		
			        			xIncrement = Double.parseDouble((scope.readString()).split("\n")[0]);            		
			        			scope.write("horizontal:delay:time?");		
			        			hdelay = Double.parseDouble((scope.readString()).split("\n")[0]);          			
			        			scope.write("horizontal:scale?");		
			        			dataScale = Double.parseDouble((scope.readString()).split("\n")[0]);         			
			        			scope.write("horizontal:trigger:position?");
			        			refXPos = Double.parseDouble((scope.readString()).split("\n")[0]);          			
			        			scope.write("trigger:B:state?");
			        			triggerSource = (scope.readString()).split("\n")[0];
			        				
			        			// storing retrieved data to arrays for further use					    			
			        			double[] yParams = new double[]{zeroY,yMult,yOffset,vertScale,vertPos};	
			        			double[] xParams = new double[]{zeroX, xIncrement, hdelay, dataScale, refXPos};
			        			String[] chnlTimes = new String[]{triggerTime, triggerSource};
			        			
			        			// Sets signed binary at one byte per point, starting at the first
			        			// point, so each returned byte is one sample.
			        			scope.write("data:encdg ribinary");
			        			scope.write("data:width 1");
			        			scope.write("data:start 1");			
			        			scope.write("wfmpre:nr_pt?");		
			        			recordLength = (scope.readString()).split("\n")[0];	
			        			int traceLength = Integer.parseInt(recordLength); 			
			        			// The stop point is set from the scope's own record length, so
			        			// curve? returns the whole record.
			        			scope.write("data:stop "+traceLength);
			        			// One byte per point, so the number of reads scales with the point
			        			// count. For example, 10000 points with a max receive size of 4096
			        			// gives 10000/4096 + 1 = 3 reads.
			        			int msgReps = (traceLength/scope.getMaxRecvSize())+1;			
			        			
			        			scope.write("curve?");
			        				        				
			        			Vector<Byte> traceData = new Vector<Byte>();      			
			        			/* repeat loop is necessary for reading data in packets as
			        			 * the record length (traceLength) can exceed the max
			        			 * receivable size of a single read
			        			 */
			        			for (int k=0; k < msgReps; k++) {
			        				byte[] traceSegment = (byte[]) scope.readBytes();        					
			        				for (int l=0; l < traceSegment.length; l++) traceData.add((byte)traceSegment[l]);					        				
			        			}   					        			
			        			/* end repeat loop */
			        			
			        			writeMessage(msgWin,"Getting data for CH"+j+"; received "+traceLength+" pts.");
			        			
			        			ScopeTrace newTrace = new ScopeTrace(i,traceData,traceLength,yParams,yUnits,xParams, chnlTimes);
			        			// Traces are stored by channel index. The array is reset on each
			        			// call, so a slot whose fetch was skipped or failed stays null.
			        			traces[i] = newTrace;
			        			
			        		} catch (Exception e) {
			        			writeMessage(msgWin,"Encountered a problem during data aquisition. "+e.getMessage());
			        			appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+'\n'+"Encountered a problem during data aquisition. "+e.getMessage());
			        		}
			        	} else {
			        		writeMessage(msgWin,"Channel "+j+" not selected/active.");
			        	}
		        	}
        		} else if (TYPE == 1) {  // For TeK5000 Series
        			
        			// Fallback record length, used if the resolution query below fails.
        			recordLength = "25000";
        			    			
        			try {
	        			scope.write("horizontal:resolution?");
	        			recordLength = (scope.readString()).split("\n")[0];	
	        		} catch (Exception e) {
	        			writeMessage(msgWin,e.getMessage());
	        			appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+'\n'+"Encountered a problem with TeK5000 hres delay setting. "+e.getMessage());
	        		}
	        		
        			for(i = 0; i<4; i++) {
		        		j = i + 1;
		        		if (chnls[i].isSelected() && activeChnls[i].equals("1")) {     
			        		try {			
			        				
			        			scope.write("data:source CH"+Integer.toString(j));

			        			scope.write("CH"+Integer.toString(j)+":volts?");		
			        			vertScale = Double.parseDouble((scope.readString()).split("\n")[0]); 		
			        			scope.write("CH"+Integer.toString(j)+":position?");
			        			vertPos = Double.parseDouble((scope.readString()).split("\n")[0]);
			          			scope.write("wfmpre:ymult?");        			
			        			yMult = Double.parseDouble((scope.readString()).split("\n")[0]);		     			
			        			scope.write("wfmpre:yzero?");		
			        			zeroY = Double.parseDouble((scope.readString()).split("\n")[0]);           			
			        			scope.write("wfmpre:yoff?");		
			        			yOffset = Double.parseDouble((scope.readString()).split("\n")[0]);            			
			        			scope.write("wfmpre:yunit?");		
			        			yUnits = (scope.readString()).split("\n")[0];
	
			        			scope.write("horizontal:scale?");		
			        			xScale = Double.parseDouble((scope.readString()).split("\n")[0]);
			        				
			        			// storing retrieved data to arrays for further use					    			
			        			double[] yParams = new double[]{zeroY,yMult,yOffset,vertScale,vertPos};	
			        			double[] xParams = new double[]{xScale};
			        			
			        			scope.write("data:encdg ribinary");
			        			scope.write("data:width 1");
			        			scope.write("data:start 1");			
			        			// The stop point is first set from the resolution reading. It is
			        			// set again below once the scope reports its actual nr_pt.
			        			scope.write("data:stop "+recordLength);
			        			
			        			scope.write("wfmpre:nr_pt "+recordLength);
			        			scope.write("wfmpre:nr_pt?");		
			        			int traceLength = Integer.parseInt((scope.readString()).split("\n")[0]);	
			        			scope.write("data:stop "+traceLength);
			        			int msgReps = (traceLength/scope.getMaxRecvSize())+1;			
			        			
			        			scope.write("curve?");
			        				        				
			        			Vector<Byte> traceData = new Vector<Byte>();      			
			        			/* repeat loop is necessary for reading data in packets as
			        			 * the record length (traceLength) can exceed the max
			        			 * receivable size of a single read
			        			 */
			        			for (int k=0; k < msgReps; k++) {
			        				byte[] traceSegment = (byte[]) scope.readBytes();        					
			        				for (int l=0; l < traceSegment.length; l++) traceData.add((byte)traceSegment[l]);					        				
			        			}   					        			
			        			/* end repeat loop */
			        			
			        			writeMessage(msgWin,"Getting data for CH"+j+"; received "+traceLength+" pts.");
			        			ScopeTrace newTrace = new ScopeTrace(i,traceData,traceLength,yParams,yUnits,xParams);
			        			traces[i] = newTrace;
			        			
			        		} catch (Exception e) {
			        			writeMessage(msgWin,"Encountered a problem during data aquisition. "+e.getMessage());
			        			appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+'\n'+"Encountered a problem during data aquisition. "+e.getMessage());
			        		}
			        	} else {
			        		writeMessage(msgWin,"Channel "+j+" not selected/active.");
			        	}
		        	}
        			
        			// After the channel loop, writes the resolution read before it back to the
        			// scope, following the per-channel nr_pt writes.
        			try { 
        	        	scope.write("horizontal:resolution "+recordLength);
	        		} catch (Exception e) {
	        			writeMessage(msgWin,e.getMessage());
	        			appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+'\n'+"Encountered a problem with TeK5000 hres delay setting. "+e.getMessage());
	        		}
        		}
        		
        } else {
        	writeMessage(msgWin,"No scope connection.");
        }   
	}
	
	/**
	 * Plots the recorded traces of the selected channels to the chart
	 * and updates the data table of the chart view.
	 */
	public void updateChart() {
		int k=0;
		for (int i=0; i < 4; i++) {
			if (chnls[i].isSelected() && traces[i] != null) {
				// Ticked channels whose fetch was skipped or failed have no trace and are not
				// plotted.
				ScopeTrace trace = traces[i];
				/* the trace parameters extracted from the trace's Object trace
    			 * are used for scaling the plotted data
    			 */
			  	chnlRenderers[i].setStyle((chnlRenderers[i].getDataSource().getDataSetsCount()), new Style(new BasicStroke(1),trace.chnlColor,trace.chnlColor));
    			chnlDataSources[i].addDataSet(new DefaultDataSet("CH"+Integer.toString(i+1),trace.data));    
    			// History entries name the channel and its set count after the add. For example,
    			// the third CH2 trace gives "CH2:3".
    			traceHist.add("CH"+ Integer.toString(i+1)+":"+chnlRenderers[i].getDataSource().getDataSetsCount());
    			numTraces++;
    				
    			trace.chnlScale.getLabelRenderer().setForeground(trace.chnlColor);
    			chart.addDecoration(trace.chnlScale);
    			double stepUnit;	
    				
	    			// Only the first plotted channel sets the shared time label. It is re-added
	    			// here because clearTraces removes all decorations.
	    			if (k == 0) {		
	    				chart.addDecoration(defaultXlabel);		
	    				defaultXlabel.setVisible(true);
	    				defaultXlabel.getLabelRenderer().setForeground(Color.white);
	    				defaultXlabel.setText("M:      "+traces[i].xScale+" s");	// trace.xScale is the timescale returned from the scope				
	    			}
	    			MyStepsDefinition stepsDefinition = new MyStepsDefinition();
	    			// Ten x-axis steps across the trace. For example, an x range of 0 to 0.001 s
	    			// gives a step of 0.0001 s.
	    			stepUnit = (trace.xRange[1]-trace.xRange[0])/10;
	    			stepsDefinition.setStepUnit(stepUnit);
	    			// The x range is reset for each plotted channel, so the last plotted channel
	    			// sets the final x axis.
	    			chart.getXAxis().setRange(trace.xRange[0],trace.xRange[1]);		
	    			chart.getXScale().setStepsDefinition(stepsDefinition);
	    			// Y axis i+1 is used because axis 0 belongs to the hidden placeholder
	    			// renderer.
	    			chart.getYAxis((i+1)).setRange(trace.yRange[0],trace.yRange[1]);	
	    			k++;
			}
		}	
		
		configureDataTable();
	}
	
	/**
	 * Clears all traces off the chart and the data table of the
	 * chart view.
	 */
	public void clearTraces() {
		// With no traces plotted, the table and chart are left as they are.
		if (numTraces > 0) {
			for(int i = 1; i<5; i++) {
				int numSets = chnlRenderers[i-1].getDataSource().getDataSetsCount();
				for (int j=0; j < numSets; j++) {
					// Indexes shift down after each removal, so index 0 is removed numSets times.
					chnlRenderers[i-1].getDataSource().removeDataSet(0); //always remove the 0 because index changes as traces are removed
				}
			} 
		 	// This also removes defaultXlabel; updateChart re-adds it.
		 	chart.removeAllDecorations();	
		 	colModel  = chartView.getTable().getColumnModel();
    		colModel.removeColumn(colModel.getColumn(0)); //removes ch1
    		colModel.removeColumn(colModel.getColumn(0)); // removes ch1 dat	    		
    		traceHist.removeAllElements();
    		numTraces = 0;
		}
	}
	
	/**
	 * Aligns the column contents to be center aligned, not the 
	 * default(left).
	 * 
	 * @see DefaultTableCellRenderer
	 */
	public void configureDataTable() {
		
		if (numTraces > 0) {	
			// The first x/y column pair is removed every time the table is configured, in the same
			// way as in setUpChart and clearTraces.
			colModel.removeColumn(colModel.getColumn(0));
			colModel.removeColumn(colModel.getColumn(0));				
			int cols = colModel.getColumnCount();
			if (colModel.getColumnCount() > 2) {
				// Columns come as x/y pairs, one pair per data set. For cols = 6
				// (x1,y1,x2,y2,x3,y3) this removes index 4, then index 2, leaving x1,y1,y2,y3: one
				// shared x column, then one y column per trace.
				for (int i = 1; i<(cols/2); i++) {
					colModel.removeColumn(colModel.getColumn(cols-(2*i)));  
				}
			}		
			// Header i is taken from traceHist[i-1], so traceHist must list traces in the same
			// order their y columns appear.
			for(int i = 1; i<colModel.getColumnCount(); i++) { // change header to say channel and trace number
				colModel.getColumn(i).setHeaderValue((String)traceHist.get(i-1));
			}
		}
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		chartView.getTable().setFont(new Font("Times", Font.BOLD, 12));
		for(int i = 0; i < colModel.getColumnCount(); i++){
			chartView.getTable().getColumnModel().getColumn(i).setCellRenderer(renderer);	
		}
			
		header = chartView.getTable().getTableHeader();
		header.setFont(new Font("Arial", Font.BOLD, 14));
		header.setBackground(new Color(255,245,235));
		header.setForeground(java.awt.Color.black);
	}
	
	/**
	 * Constructor for initializing the message panel, the toolbar
	 * and the {@link DVView} view panel (which includes the {@link DataViewer}
	 * and its layout).  
	 * 
	 * @see DVView
	 * 
	 * @see DataViewer
	 */
	public BoosterScopesApp() {
		
		mainPanel.setLayout(new BorderLayout());		
		mainPanel.add(viewer);
		
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(840,64));
		mainPanel.add(scrollPane,BorderLayout.PAGE_END);
		msgWin.setEditable(false);
		msgWin.setFont(new Font("Arial", Font.BOLD, 12));
		msgWin.setBackground(new Color(255,245,235));
		

		// Removes the first 12 toolbar components, then 4 more at index 2, so the first two
		// survivors stay. This needs at least 18 components in the DataViewer's default toolbar;
		// with fewer, getComponent throws and the constructor fails.
		for(int i=0; i<12; i++) viewer.getToolbar().remove(viewer.getToolbar().getComponent(0));
		for(int i=0; i<4; i++) viewer.getToolbar().remove(viewer.getToolbar().getComponent(2));
		selectScope.setMaximumSize(new Dimension(242,22)); 
		viewer.getToolbar().add(new JToolBar.Separator(new Dimension(4,0)));
		viewer.getToolbar().add(selectScope);	
		viewer.getToolbar().add(new JToolBar.Separator(new Dimension(4,0)));
		chnlOne.setBackground(java.awt.Color.yellow);
		viewer.getToolbar().add(chnlOne);	
		chnlTwo.setBackground(java.awt.Color.cyan);
		viewer.getToolbar().add(chnlTwo);
		chnlThree.setBackground(java.awt.Color.magenta);
		viewer.getToolbar().add(chnlThree);
		chnlFour.setBackground(java.awt.Color.green);
		viewer.getToolbar().add(chnlFour);	
		viewer.getToolbar().add(new JToolBar.Separator(new Dimension(4,0)));
		viewer.getToolbar().add(traceButton);
		viewer.getToolbar().add(new JToolBar.Separator(new Dimension(4,0)));
		viewer.getToolbar().add(removeButton);
		
		setUpChart();
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Both handlers close the connection. Whichever runs second finds STATE 0 and only logs
		// "No scope connection".
		addWindowListener(new WindowAdapter() {
		  public void windowClosing(WindowEvent e) {
		    closeScopeConnection();
		  }		  
		  public void windowClosed(WindowEvent e) {
			  closeScopeConnection();
		  }
		});
		mainPanel.setVisible(true); 
		setLayout(new BorderLayout());
		add(mainPanel,BorderLayout.CENTER);
		validate();
		writeMessage(msgWin,"Initialized scope app.");
		
		// Called before the action listener is added, so it does not trigger a connect or close.
		selectScope.setSelectedIndex(0);

		/*
		 * 
		 *  Action Listeners
		 *  
		 */
		
		// for selecting a scope to connect to
		// Scope chosen from combobox, initiates the connection
		selectScope.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				String selectedScope = (String) ((JComboBox) e.getSource()).getSelectedItem();
				
				// Only this scope name uses the 5000-series path in getTraces and the LAN-server
				// hint on a failed connect.
				if (selectedScope.equals("bstrTekDS0-mcr")) TYPE = 1; else TYPE = 0;
				
				// Index 0 is the prompt text, not a scope. It is recognised by its text, so the
				// prompt must stay identical in scopes[0].
				if (!selectedScope.equals("Select which scope") && STATE == 0){ // make sure the selection is a scope, not sys message
					scopeName = selectedScope;
					writeMessage(msgWin,"Connecting to "+scopeName);
					openScopeConnection(); // method for initializing the connection
				} else if (!selectedScope.equals("Select which scope") && STATE == 1){
					// closeScopeConnection clears scopeName, so the new name is assigned only
					// after closing.
					closeScopeConnection(); // close the connection before opening new one
					scopeName = selectedScope;
					writeMessage(msgWin,"Connecting to "+scopeName);
					openScopeConnection(); // method for initializing the connection
				} else {
					closeScopeConnection();  // return to default button off position, and disconnect from scope
				}			
			}		
		});
		
		// for selecting channel for data aquisition		
		chnlOne.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(((JCheckBox) e.getSource()).isSelected()) {					
					chnlRenderers[0].setVisible(true);  //this renderer is visible when chnlOne is enabled					
				} else {
					chnlRenderers[0].setVisible(false); //this renderer is invisible when chnlOne is disabled
				}
			}
		});
		
		chnlTwo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(((JCheckBox) e.getSource()).isSelected()) {					
					chnlRenderers[1].setVisible(true);  //this renderer is visible when chnlTwo is enabled
				} else {
					chnlRenderers[1].setVisible(false); //this renderer is invisible when chnlTwo is disabled
				}
			}
		});
		
		chnlThree.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(((JCheckBox) e.getSource()).isSelected()) {				
					chnlRenderers[2].setVisible(true);  //this renderer is visible when chnlThree is enabled
				} else {
					chnlRenderers[2].setVisible(false); //this renderer is invisible when chnlThree is disabled
				}
			}
		});

		chnlFour.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(((JCheckBox) e.getSource()).isSelected()) {			
					chnlRenderers[3].setVisible(true);  //this renderer is visible when chnlFour is enabled
				} else {
					chnlRenderers[3].setVisible(false); //this renderer is invisible when chnlFour is disabled
				}
			}
		});

		// for getting traces from the scope
		traceButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Scope I/O runs on the event thread here, so plotting starts only after every
				// channel read has returned.
				getTraces(TYPE);
				updateChart();
			}		
		});
		
		// for clearing traces from the chart
		removeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				clearTraces();
			}		
		});
	}
	
	/**
	 * Entry point for the application. 
	 * 
	 * @param args Command line arguments
	 */
	public static void main(String[] args) {
		ApplicationManager.init(args);
		new BoosterScopesApp();
	}

	/*
	 * (non-Javadoc)
	 * @see gov.velvetro.controls.framework.JControlsFrame#jbInit()
	 */
	protected void jbInit() throws Exception {
		this.setTitle("Booster Tek Scopes");
		this.setSize(defaultSize);
		this.setMinimumSize(defaultSize);
		this.setResizable(false);  //this makes the window not expandable at this size
		this.setToolBarID(null);
		this.setRestoreSize(false);
		this.setRestoreLocation(false);
		this.setVisible(true);
	}
}
