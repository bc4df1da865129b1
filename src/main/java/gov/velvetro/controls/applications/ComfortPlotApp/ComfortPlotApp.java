/*
 * Swing frame that plots recent logged values for devices named in an XML configuration picked
 * from a combo box. Choosing a file fills deviceTree, and init starts one background fetch per
 * device leaf through dataThread, which stores the lines in Data and adds the name to datSet.
 * initCharts polls until datSet reaches the leaf count, then builds one ComfortChart per family on
 * the event thread, grouped into one DVView per top-level node. It then calls updatesON, whose
 * update loop refetches every device and lets updateCharts swap the data sets while STATE stays
 * true.
 */
package gov.velvetro.controls.applications.ComfortPlotApp;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.tree.DefaultMutableTreeNode;

public class ComfortPlotApp extends JControlsFrame{

	   public static Logger appLog = Logger.getLogger("gov.velvetro.controls.applications.ComfortPlotApp");
	   protected static Dimension defaultSize = new Dimension(1000, 800);
	   
	   private Color ON = new Color(0,200,0,255);
	   private Color OFF = Color.red;
	   
	   private JPanel mainPanel = new JPanel();
	   private JButton rescale = new JButton("Rescale");
	   private JTextArea msgWin = new JTextArea();
	   private JScrollPane scrollPane = new JScrollPane(msgWin);
	   /**
	    * Reuses the framework frame's "Progress" widget; the cast assumes its first child
	    * component is a JProgressBar.
	    */
	   private JProgressBar progressBar =  (JProgressBar)this.getWidget("Progress").getComponents()[0];
	   private JButton updates = new JButton();	   
	   /**
	    * Entry 0 is a placeholder that the combo listener rejects; every other entry is loaded as
	    * the class resource named entry + ".xml".
	    */
	   private String[] initFiles = {
			   "File Select",
			   "Weather",
			   "LinacPhase",
			   "VsqPhase",
			   "KlyPhase",
			   "Booster",
			   "P1Line",
			   "P1Trims",
			   "AP1Line",
			   "AP1Trims",
			   "AccCooling",
			   "DebTWTs",
			   "RRCooling",
			   "RREmitts",
			   "TeV",
			   "Utilities"};
	   private JComboBox fileList = new JComboBox(initFiles);
	   /**
	    * Keyed by the fixName form of a device name; each value holds the raw text lines fetched
	    * for it. The map is synchronized because several data workers put into it at once.
	    */
	   private Map<String, Vector<String>> Data = Collections.synchronizedMap(new HashMap<String, Vector<String>>()); //stores Device name and array of scraped data
	   private Vector<ComfortChart> Charts = new Vector<ComfortChart>(); //stores and renders Charts
	   /**
	    * Tree read from the XML: the root's children become views, their children become charts (a
	    * ';'-separated family string), and the grandchildren are devices (';'-separated, field 0
	    * name, 1 node, 4 skip count).
	    */
	   private DefaultMutableTreeNode deviceTree; //hold device names & specs
	   private DataViewer viewer = new DataViewer();
	   private DVView[] DVViews;
	   private SwingWorker<Void, Void> initWorker;
	   private SwingWorker<Void, Void> updateWorker;
	   private SwingWorker<Void, Void> dataWorker;
	   private SwingWorker<Void, Void> chartWorker;
	   private DateFormat msgDateFormat = new SimpleDateFormat("MMM dd, HH:mm:ss");
	   private int	numMsgs = 0;
	   /**
	    * Sets the fetch interval and the X axis span in hours, and also the pause between update
	    * passes in minutes.
	    */
	   private	int	HOURS =3; //input of data each has an hr timestamp
	   private boolean SYNC = false;
	   /**
	    * Names whose fetch has finished; its size is compared with the tree's leaf count to tell
	    * when a full round of data has arrived.
	    */
	   private Vector<String> datSet = new Vector<String>();
	   /**
	    * fileChosen gates updatesON, DATA gates chart building and refreshing, and STATE means
	    * automatic updates are running.
	    */
	   private boolean fileChosen = false, DATA = false, STATE = false;
	   
	   /**
	    * Reads every line returned by the logger URL for one device over the last HOURS hours. A
	    * failed request or a one-line reply yields a two-point zero-valued series spanning the
	    * same window instead, so charts still get data.
	    */
	   public Vector<String> getData(String name, String node, int numSkip) {

				   Vector vec0 = new Vector();
				   Vector invec0 = new Vector();
				   long ts0 = 0;
				   Object obj0 = null;
				   DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
				   Date dt = new Date();
				   Timestamp ts = new Timestamp(dt.getTime());
				   long cms = ts.getTime();
				   // Start of the window: with HOURS = 3 this is now minus 10,800,000 ms.
				   long tms = cms-(HOURS *60*60*1000);

				    
				   // Placeholder lines use the same "date value" layout as fetched lines, one at
				   // the window start and one at now, both with value 0.0.
				   invec0.add(df.format(new Date(tms))+" 0.0");
				   invec0.add(df.format(dt)+" 0.0");
				   				   
				   try {
					   URL url0 = new URL("http://logger.example/cgi-bin/acl.pl?acl=logger_get/interval="+HOURS+"hrs/num_skip="+numSkip+"/node="+node+"+"+name);
					   BufferedReader in0 = new BufferedReader(new InputStreamReader(url0.openStream()));
					   String inputline0;
					   
					   while ((inputline0 = in0.readLine()) != null){
						   vec0.add(inputline0);
					   }

					  	String progMessage;
					  	// The progress bar shows the latest device's line count, e.g. "Collected:
					  	// 240   pts." for 240 lines.
					  	progMessage = String.format("Collected: %-5s pts.", vec0.size());
						progressBar.setString(progMessage);
						progressBar.setStringPainted(true);
					   
					   
				   } catch (Exception ex0) {
					   appLog.warning("Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+
						  		String.format("\nCould not open URL file. Err: %s", ex0.getMessage())); 
					   return invec0;
				   }
					  
					  // A single line is taken as an error text from the server and shown in the
					  // message window. An empty reply of zero lines is returned as it is, not
					  // replaced.
					  if(vec0.size() == 1){
						  	obj0 = vec0.get(0);
						  writeMessage(msgWin, "ERROR :: "+(String)obj0);
						  return invec0;
					  }else
						  return vec0;
	   }
	   
	   /**
	    * For each chart, first lets the chart rescale itself, then forces the Y axis to the
	    * ComfortChart's own min/max pair.
	    */
	   public void rescaleCharts(){
		   for (int i =0; i<Charts.size();i++){
			   Charts.get(i).getChart().rescale();
			   Double[] tmp = new Double[2];
			   tmp = Charts.get(i).getMinMax();
			   Charts.get(i).getChart().getYAxis().setRange(tmp[0], tmp[1]);
		   }
	   }

	   /**
	    * Pairs Charts entry j with the view's data view j-1, so Charts index 0 is never a source.
	    * Nothing happens unless SYNC is true.
	    */
	   public void syncCharts(DVView dvview){
		   if(SYNC){
			   for (int j = 1;j<dvview.getDataViewsCount()+1;j++){
				   Charts.get(j).getChart().synchronizeAxis(dvview.getDataView(j-1).getChart(), 1, true);
			   }
		   }
	   }
	   
	   /**
	    * Each message gets a "MMM dd, HH:mm:ss$ " prefix. A newline goes before every message
	    * except the very first, and the caret is moved to the end so the area scrolls to the
	    * newest line.
	    */
	   public void writeMessage(JTextArea textArea, String message) {
	  	  
	  	  String displayMsg = "";
	  	  String	msgDateTimeStr = "";
	  	  String	msgStr = "";
	  	  Date	dateTime = new Date();

	  	  msgDateTimeStr = msgDateFormat.format(dateTime);
	  	  displayMsg += msgDateTimeStr;
	  	  displayMsg += "$ ";
	  	  displayMsg += message;
	  	  
	  	  if (numMsgs < 1) {
	  		  textArea.append(displayMsg);
	  	  } else {
	  		  textArea.append('\n' + displayMsg);
	  	  }
	  	  textArea.setCaretPosition(textArea.getDocument().getLength());
	  	  numMsgs++;
	   }

	   /**
	    * Turns "A>B" into "A[B]". A name without '>' is returned unchanged, and anything after a
	    * second '>' is dropped, so "A>B>C" gives "A[B]".
	    */
	   public String fixName(String name){
		   String[] tokens;
		   String tmp = "";
		   
		   tokens = name.split(">");
		   if(tokens.length >1)
		   tmp = tokens[0]+"["+tokens[1]+"]";
		   else
		   tmp = tokens[0];
		   
		   return tmp;
		   
	   }
	   
	   /**
	    * Starts one worker per device. The fetch runs off the event thread, while done() runs on
	    * it, records the name in datSet and advances the bar. A name fetched twice counts twice in
	    * datSet and overwrites its Data entry.
	    */
	   public void dataThread(final String deviceName, final String node, final int numSkip){

		   dataWorker = new SwingWorker<Void, Void>(){
			   public Void doInBackground(){
					Vector data = getData(deviceName, node, numSkip);
					
					Data.put(deviceName, data);
					return null;
			   }
		
			   public void done(){
				   datSet.add(deviceName);
				   progressBar.setValue(datSet.size());
			   }
		   };
		   dataWorker.execute();
	   }
	   
	   /**
	    * Dispatches one fetch per device leaf and then starts initCharts, which waits for them. It
	    * does nothing while STATE is true, so callers turn updates off first.
	    */
	   public void init() {
		   /* Get Data then Fill Charts */
		   
		   final int maxDats;
		   // initCharts waits until datSet reaches this number, so it must equal the number of
		   // device leaves actually dispatched below.
		   maxDats = deviceTree.getLeafCount();
		   
		   initWorker = new SwingWorker<Void, Void>(){
			   public Void doInBackground(){
					
				   if (!STATE){
					   datSet.clear();
					   progressBar.setString("Initializing.");
					   progressBar.setForeground(new Color(255,0,0,120));
					   progressBar.setStringPainted(true);
					   progressBar.setMinimum(0);
					   progressBar.setValue(0);
					   progressBar.setMaximum(maxDats);
					   
					   for (int i=0;i<deviceTree.getChildCount();i++){

						   String devfam = "";
						   int count = 0;
						   
						   for (int j=0;j<deviceTree.getChildAt(i).getChildCount();j++){
	
							   //devfam={(0)devName, (1)node,
							   //(2)yAxis scale+,
							   //(3)yAxis scale-,
							   //(4)dataskip <-for display}
									   
								 
							    for (int k=0;k<deviceTree.getChildAt(i).getChildAt(j).getChildCount();k++){
							    	// The leaf string is split again for each field. A leaf with
							    	// fewer than five fields, or a non-numeric field 4, throws
							    	// here and stops the walk.
							    	String name = deviceTree.getChildAt(i).getChildAt(j).getChildAt(k).toString().split(";")[0];
							    	name = fixName(name);
							    	String node = deviceTree.getChildAt(i).getChildAt(j).getChildAt(k).toString().split(";")[1];
									int numSkip = Integer.parseInt(deviceTree.getChildAt(i).getChildAt(j).getChildAt(k).toString().split(";")[4]);
									dataThread(name, node, numSkip);   
							     }
						   }
						   
					   }
				   initCharts(maxDats);
				   }
				   return null;
			   }
		   };
		   initWorker.execute();
	   }
	   
	   /**
	    * Builds every chart once all fetches are in, checking datSet once per second.
	    */
	   public void initCharts(final int maxDats){
		   
		   chartWorker = new SwingWorker<Void,Void>(){
			   @Override
			   public Void doInBackground(){

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}

				   // Not done yet: sleeps another second and checks again by calling itself, so
				   // the worker only moves on once every fetch has reported.
				   if(datSet.size() < maxDats){
					   doInBackground();
				   }
				   else{
					   DATA = true;
					   progressBar.setValue(maxDats);
					   progressBar.setString("DAQ Complete.");
					   progressBar.setForeground(new Color(255,255,0,140));
					   progressBar.setStringPainted(true);
				   
				   
				   // Chart and view construction is handed to the event thread because it changes
				   // Swing components.
				   SwingUtilities.invokeLater(
						   new Runnable(){   
				public void run(){
				if (DATA){
					int[] loadArray;
					
					loadArray = new int[deviceTree.getChildCount()];
					for (int n =0; n<loadArray.length;n++){
						loadArray[n] = deviceTree.getChildAt(n).getChildCount();
					}
					
					// One DVView per top-level node, named by that node's text and laid out as a
					// grid.
					DVViews = new DVView[deviceTree.getChildCount()];
				   	
			  		   for (int i=0;i<deviceTree.getChildCount();i++){
			  			 
			  			 DVViews[i] = new DVView(deviceTree.getChildAt(i).toString(), DVView.GRID_LAYOUT);
			 	       
			  			   for (int j =0; j<loadArray[i];j++){
							   
			  				   DeviceFamily df = new DeviceFamily();

			  				   for (int k = 0; k<deviceTree.getChildAt(i).getChildAt(j).getChildCount();k++){
			  					   String name = deviceTree.getChildAt(i).getChildAt(j).getChildAt(k).toString();
			  					   df.addDevice(new Device(name));
			  				   }
			  				   // The family node's fields (see the layout comment above) configure
			  				   // the chart's axes and display skip.
			  				   String[] devfam = deviceTree.getChildAt(i).getChildAt(j).toString().split(";");

			  				   // The chart gets the shared Data map, so it reads the fetched lines
			  				   // stored under each device's name.
			  				   ComfortChart chart = new ComfortChart(df, devfam, Data);

			  				   //adjust renderer dot size
			  				   int renderersCount = chart.getChart().getRenderersCount();
			  				   for (int x = 0; x<renderersCount; x++){

		  						   // For charts whose rendering type is not 3, every renderer's
		  						   // first style is rebuilt with a 2.5-pixel stroke, keeping its
		  						   // colour and using a brighter fill.
		  						   if(chart.getChart().getRenderingType() != 3){
		  							   Color color = chart.getChart().getRenderer(x).getStyle(0).getStrokeColor();
		  							   chart.getChart().getRenderer(x).setStyle(0,new Style(new BasicStroke(2.5f),color,color.brighter()));
		  						   }
			  				   }

				 	          // Charts keeps the order of creation, which updateCharts and
				 	          // rescaleCharts rely on to visit every chart.
				 	          Charts.add(chart);
			  				   DVViews[i].addDataView(chart.getView());	
			  			   }
			  		   }
			  		 
			  		  
			  		  for (int i=0;i<DVViews.length;i++){
			  			viewer.addView(DVViews[i]);
			  		  }
			  		progressBar.setValue(progressBar.getMaximum());
					progressBar.setString("Init Complete.");
					progressBar.setForeground(new Color(0,255,0,140));
					progressBar.setStringPainted(true);
					// Starting updates here requires fileChosen, which the combo listener sets
					// before calling init.
					updatesON();
				}

			  		   System.gc();
			}
			});
		}
			return null;
		}   
	};
		chartWorker.execute();
	   }
	   
	   /**
	    * Each pass sleeps HOURS minutes (3 gives 180,000 ms). If STATE is still true it refetches
	    * all devices and starts updateCharts, then calls itself for the next pass. It returns once
	    * STATE is false.
	    */
	   public void update(){ //send updates to charts for new dataset
		   
		   final int maxDats = this.deviceTree.getLeafCount();
		   
		   updateWorker = new SwingWorker<Void, Void>(){
			   public Void doInBackground(){
			
					try {
						Thread.sleep(1000*60*HOURS);

					} catch (Exception e) {
					   // updatesOFF cancels with interruption, so a sleeping pass lands here. It
					   // logs the exception message and then falls through to the STATE check.
					   writeMessage(msgWin, e.getMessage());
					}
					   
					   
					  if(STATE){
					   String name = "";
					   String node = "";
					   int numSkip;
					   // Clearing datSet restarts the count, so updateCharts waits for this
					   // round's fetches rather than the last one's.
					   datSet.clear();
					   DATA = false;
					   
					   progressBar.setMinimum(0);
					   progressBar.setValue(0);
					   progressBar.setMaximum(maxDats);
					   progressBar.setForeground(new Color(255,0,0,140));
					   progressBar.setString("Updating...");
					   progressBar.setStringPainted(true);
					   
					   
					   for (int i=0;i<deviceTree.getChildCount();i++){							 
						   int count = 0;
						   
						   for (int j=0;j<deviceTree.getChildAt(i).getChildCount();j++){
	
							   //devfam={(0)devName, (1)node,
							   //(2)yAxis scale+,
							   //(3)yAxis scale-,
							   //(4)dataskip <-for display}	   
								  
							    for (int k=0;k<deviceTree.getChildAt(i).getChildAt(j).getChildCount();k++){
							    	name = deviceTree.getChildAt(i).getChildAt(j).getChildAt(k).toString().split(";")[0];
							    	name = fixName(name);
							    	node = deviceTree.getChildAt(i).getChildAt(j).getChildAt(k).toString().split(";")[1];
									numSkip = Integer.parseInt(deviceTree.getChildAt(i).getChildAt(j).getChildAt(k).toString().split(";")[4]);
									dataThread(name, node, numSkip);
							     }
						   }
						   
					   }
				   updateCharts(maxDats);
				   }
				   else return null;
				   
				   return doInBackground();
				}
		   };
		   updateWorker.execute();
	   }
	   
	   /**
	    * Waits like initCharts, then on the event thread replaces each chart's data sets with the
	    * new lines and adjusts the axes.
	    */
	   public void updateCharts(final int maxDats){
		   
		   chartWorker = new SwingWorker<Void,Void>(){
			   @Override
			   public Void doInBackground(){
				   
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				   if(datSet.size() < maxDats){
					   doInBackground();
				   }
				   else{
				   
					   DATA = true;
					   progressBar.setValue(maxDats);
					   progressBar.setForeground(new Color(255,255,0,140));
					   progressBar.setString("DAQ Complete.");
					   progressBar.setStringPainted(true);
				   
				   SwingUtilities.invokeLater(
						   new Runnable(){   
				public void run(){
					
			  if (DATA){
			  		   for (int i=0;i<Charts.size();i++){

			  			   ComfortChart ch = Charts.get(i);
			  			   Chart chart = ch.getChart();
			  			   double minTime = Double.MAX_VALUE;
			  			   double maxTime = Double.MIN_VALUE;
			  			   // Renderer j is assumed to belong to device j; when a device has a
			  			   // limit, renderer j+1 is also written, for its limit line.
			  			   int numDevices = ch.deviceFamily.numDevices();
			  		  
			  			   for(int j=0; j<numDevices; j++){
				  			   
				  			   double minMax[] = new double[2];
				  			   minMax[0] = chart.getYAxis().getVisibleRange().getMin();
				  			   minMax[1] = chart.getYAxis().getVisibleRange().getMax();
			  				   
			  				   String name = ch.deviceFamily.getDeviceName(j);
			  				   String deviceUnits = ch.deviceFamily.getDeviceUnits(j);
			  			   
			  			   // The old data set is removed before the new one is set on the same
			  			   // renderer.
			  			   chart.getRenderer(j).getDataSource().removeDataSet(0);
			  			   double[] time = ch.transFormTime(Data.get(name));
			  			   double[] data = ch.transFormData(Data.get(name));
			  			   
			  			   if(ch.deviceFamily.hasDeviceLimit(j)==true){
			  				   //Data and Renderer for appropriate device in deviceFamily
			  				   chart.getRenderer(j).setDataSet(new DefaultDataSet(name + " " + deviceUnits, time, data));
			  					
			  				   //Data and Renderer for limit line of device in deviceFamily IF
			  				   //that device has a limit set in XML Conf
			  				   int lth = time.length-1;   
			  				   double limit = ch.deviceFamily.getDeviceLimit(j);
			  				   // The limit line is drawn through four points of the device's own
			  				   // time array. With 101 samples, lth is 100 and the indices are 0,
			  				   // 25, 75 and 100.
			  				   double[] timeToLimit = {time[0], time[lth/4], time[3*lth/4], time[lth]};
			  				   double[] limArray = {limit, limit, limit, limit};
			  				   chart.getRenderer(j+1).setDataSet(new DefaultDataSet("limit",timeToLimit, limArray));
			  				   chart.getRenderer(j+1).setStyle(0,new Style(new BasicStroke(2.0f),Color.red,Color.red));
			  				   }
			  			   else{
			  				   //Data and Renderer for appropriate device in deviceFamily
			  				   chart.getRenderer(j).setDataSet(new DefaultDataSet(name + " " + deviceUnits, time, data));
			  			   }
			  			   
			  			   if(time[0]<minTime){
			  				   minTime = time[0];
			  			   }
			  			   if(time[time.length-1]>maxTime){
			  				   maxTime = time[time.length-1];
			  			   }
			  			   
			  			   //adjust Xaxis 
						   chart.getXAxis().setRange(time[time.length-1] - (HOURS*1000*60*60), 
	  					   	time[time.length-1]);// last HOURS hours, in msec
				   
			  			   chart.getXAxis().setVisibleRange(minTime, maxTime);
			  			   
			  			   // The Y ceiling is only raised, never lowered. If the last value
			  			   // exceeds the visible max, the new max is 1.15 × the larger of the
			  			   // first and last values; for example, max 10, first 8, last 12 gives
			  			   // 13.8.
			  			   if(minMax[1] < data[data.length-1]){
			  				   if(data[data.length-1] > data[0])
			  					   minMax[1] =1.15*data[data.length-1];
			  				   else
			  					   minMax[1] =1.15*data[0];
			  			   }
			  			   chart.getYAxis().setVisibleRange(minMax[0], minMax[1]);
			  			   
			  			 }
			  			   //adjust renderer dot size
			  				   int renderersCount = ch.getChart().getRenderersCount();
			  				   for (int x = 0; x<renderersCount; x++){

			  					   if(ch.getChart().getRenderingType() != 3){
			  						   Color color = ch.getChart().getRenderer(x).getStyle(0).getStrokeColor();
			  						   ch.getChart().getRenderer(x).setStyle(0,new Style(new BasicStroke(2.5f),color,color.brighter()));
			  					   }
			  				   }
			  		   }
				
					progressBar.setForeground(new Color(0,255,0,140));
					progressBar.setString("Update Complete.");
					progressBar.setStringPainted(true);
				}
						   
			  		   System.gc();
			}
			});
		}
			return null;
		}   
	};
		chartWorker.execute();
	   }
	   
	   /**
	    * Marks the button green, sets STATE before starting the update loop (the loop exits when
	    * STATE is false), and refuses with a dialog if no file has been chosen.
	    */
	   public void updatesON(){
		   //check if chart config exists
		   if (fileChosen){
		   updates.setForeground(ON);
		   STATE = true;
		   update();
		   writeMessage(msgWin, "Turned ON automatic updates.");
		   }else{
			   JOptionPane.showMessageDialog(this, 
				   "You must choose a config file.", 
				   "File Initialization Error.",
				   JOptionPane.ERROR_MESSAGE);
				writeMessage(msgWin, "You need to pick a Configuration File...");
		   }
	   }
	   
	   /**
	    * cancel(true) interrupts the update worker's sleep, and clearing STATE stops it from
	    * starting another pass.
	    */
	   public void updatesOFF(){
		   updates.setForeground(OFF);
		   updateWorker.cancel(true);
		   STATE = false;
		   writeMessage(msgWin, "Turned OFF automatic updates.");
	   }
	   
	   /**
	    * Lays out the viewer with the message area below it and adds the Updates, Rescale and file
	    * selector controls to the viewer's toolbar.
	    */
	   public ComfortPlotApp() {
		   
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(viewer);
			mainPanel.add(scrollPane, BorderLayout.PAGE_END);
		    mainPanel.setVisible(true);
			progressBar.setFont(new Font("Monospaced", Font.BOLD, 12));
			// Text drawn over the bar stays black whether or not the bar's fill lies beneath it.
			progressBar.setUI(new BasicProgressBarUI() {
			protected Color getSelectionBackground() { return Color.BLACK; }
			protected Color getSelectionForeground() { return Color.BLACK; }
			});
			updates.setText("Updates");
			updates.setForeground(Color.red);

			fileList.setMaximumSize(new Dimension(100,20));

			
			  viewer.getToolbar().add(new JToolBar.Separator(new Dimension(2, 0)));
		    viewer.getToolbar().add(updates);
		    viewer.getToolbar().add(new JToolBar.Separator(new Dimension(2, 0)));
		    viewer.getToolbar().add(rescale);
		    viewer.getToolbar().add(new JToolBar.Separator(new Dimension(2, 0)));
		    viewer.getToolbar().add(fileList);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setPreferredSize(new Dimension(600, 64));
			msgWin.setEditable(false);
			msgWin.setFont(new Font("Arial", Font.BOLD, 12));
			msgWin.setBackground(new Color(255, 245, 235));
	
				
	       setLayout(new BorderLayout());		
	        add(mainPanel, BorderLayout.CENTER);

			setSize(defaultSize);
			
			
			writeMessage(msgWin, "Select XML Configuration File...");

	        rescale.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					rescaleCharts();
					writeMessage(msgWin, "Rescaling Charts to initial YScale params:");
				}
	        });

	        updates.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (STATE)
					updatesOFF();
					else
					updatesON();
				}
	        });

	        // Any real file selection discards all views and charts, reloads deviceTree from the
	        // resource and reinitialises. The placeholder entry only clears fileChosen.
	        fileList.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					JComboBox cb = (JComboBox)e.getSource();
					String fileName = (String)cb.getSelectedItem();
					if(fileName.equals("File Select")==false){
						// Updates are turned off first, so init's !STATE check lets the new load
						// run.
						if(STATE){
							viewer.removeAllViews();
							Charts.removeAllElements();
							updatesOFF();
							writeMessage(msgWin, "Initializing for "+fileName);
							
							// Inside the listener, this is the anonymous listener, so the resource
							// name is resolved against that class's package.
							xmlReader XR = new xmlReader(this.getClass().getResourceAsStream(fileName+".xml"));
							deviceTree = XR.readXMLFile();
							fileChosen = true;
							init();
						}else{
							viewer.removeAllViews();
							Charts.removeAllElements();
							System.gc();
							writeMessage(msgWin, "Initializing for "+fileName);
							
							xmlReader XR = new xmlReader(this.getClass().getResourceAsStream(fileName+".xml"));
							deviceTree = XR.readXMLFile();
							fileChosen = true;
							init();
						}
					}else{		
						fileChosen = false;
						writeMessage(msgWin, "You need to pick a Configuration File...");
					}
				}
	        });
	   } //ComfortPlotApp()



	   
		/**
		 * Called by the framework to set the title, clear the toolbar ID, disable size restoring
		 * and show the frame.
		 */
		protected void jbInit() throws Exception {          
	        setTitle("Operations ComfortPlot");
	        setToolBarID(null);
	        setRestoreSize(false);
	        this.setVisible(true);
	    }

	   /**
	    * The ApplicationManager is initialised with the arguments before the frame is built.
	    */
	   public static void main(String [] args) {
			ApplicationManager.init(args);
	       ComfortPlotApp app = new ComfortPlotApp();
		    }
	   
}
