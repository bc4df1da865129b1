/*
 * Builds a Swing frame that fetches beam logger data for one stash cycle, plots it, fits the
 * transfers and shows the calculated results. The cycle comes either from a search that starts at
 * a typed time or from typed begin and end times. The logger step fills a new RPLADataProcessor,
 * the linear-fit step reads transfers from it into table 1 and a two-series plot, and the
 * calculate step puts its results in table 2. The steps share dataProcessor, loggerData,
 * dataTableTree and plotTitle, and must run in that order; the fit runs the logger step first if
 * it has not run. Long jobs run on the static thread, which jobDone checks before a new job
 * starts.
 */
package gov.velvetro.controls.applications.RecyclerPbarLost;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileFilter;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.RefineryUtilities;

/**
 * Recycler pbar loss application: plots stash cycle logger data, fits the transfers
 * and shows the calculated results.
 */
public class RecyclerPbarLostMain extends JControlsFrame
{
	/**
	 * When true, pt prints its messages to standard output; when false, all pt tracing is silent.
	 */
	public static boolean classBugs = true; // debug flag

	private ChartPanel chartPanel;
	private ChartPanel chartPanelFit;
	RecyclerTableModel dataTableModel; //table model filed values
	ObjectTableModel resultTableModel; // result table model
	JPanel content;
	JPanel content1;
	JTabbedPane tabs;
	JPanel chartContainer; // chart is put in the container
	JPanel chartContainerFit;
	JPanel dataTablePane; // table 1
	JPanel resultTablePane; // table 2
	JPanel configurePane;

	JScrollPane tableDataScroll; // scroll for datatable
	JScrollPane resultDataScroll;
	JTable dataTable; // table 1
	JTable resultTable; // result table
	
	JTextField txTime;
	JButton btLogger; // button for logger
	JLabel lbEnd;
	JTextField txBegin; // begin time
	JTextField txEnd; // end time
	JButton btLinear; // linear fit button 
	JButton btCalculate; // calculation
	JButton btNow; // set to now 
	
	/**
	 * Created anew by each logger step and then reused by the fit and calculate steps, so it holds
	 * the cycle that was fetched last.
	 */
	public RPLADataProcessor dataProcessor;
	public ReportProcessor reportProcessor;
	/**
	 * Parses and formats every time field in the pattern month/day/year hour:minute:second, so
	 * typed text must match it exactly or parsing throws.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	double[][] loggerData = null; // restored logger data
	JSplitPane splitter;
	/**
	 * doLinearfitAction reads keys 0 to size-1 in order, so the keys must run without gaps from 0.
	 */
	TreeMap<Integer,double[]> dataTableTree = null; // restored fit data {timestamp in second, Nleft, Nright}
	ButtonGroup bgChoose;
	JRadioButton rbFind; //find stash cycle 
	JRadioButton rbInput; // using input start 
	JCheckBox ck10hz; // for doing linear fit
	String plotTitle; // plot title with begin time and end time
	ControlsWidget statusBar; 
	/**
	 * Holds the last job started through jobDone; while it is alive, jobDone refuses the jobs that
	 * check it.
	 */
	private static Thread thread = null;
	
	/**
	 * Framework init hook: installs the tabbed content as the frame's content pane, then binds the
	 * menu action names to a MainAction.
	 */
	@Override
	protected void jbInit()
	{
		pt("jbinit .... started");
		setContentPane(createContent());
		loadMenuItems();
		pt("end jbinit.");
	}

	/**
	 * create all content
	 * @return JComponent main content
	 */
	private JComponent createContent()
	{
		// Builds four tabs: the logger plot above the controls in a split pane, the fit plot,
		// table 1 and table 2. All buttons and radio buttons share one MainAction and are told
		// apart by the action commands set below.
		pt("createContent() undone");
		content = new JPanel(new BorderLayout());
		tabs = new JTabbedPane();
	
		// content 1, split content top , configurePane bottom
		configurePane = new JPanel(new GridBagLayout());
		bgChoose = new ButtonGroup();
		rbFind = new JRadioButton("Search Stash from:", true);
		rbInput = new JRadioButton("Input Stash from:");
		bgChoose.add(rbFind);
		bgChoose.add(rbInput);
		txTime = new JTextField("11/29/2009 16:00:00");
		btLogger = new JButton("Get Data from Logger");
		btNow = new JButton("Now");
		txBegin = new JTextField("04/19/2009 09:30:00");
		// The default mode is search, so only txTime starts editable; the rbInput command makes
		// begin and end editable.
		txBegin.setEditable(false);
		lbEnd = new JLabel("End",JLabel.RIGHT);
		txEnd = new JTextField("05/05/2009 22:00:00");
		txEnd.setEditable(false);
		ck10hz = new JCheckBox("Using 10 Hz",true);
		btLinear = new JButton("Do Linear Fit");
		btCalculate = new JButton("Calculate");
		Dimension dim = new Dimension(200,20);
		btLogger.setPreferredSize(dim);
		btLinear.setPreferredSize(dim);
		btCalculate.setPreferredSize(dim);
		btNow.setPreferredSize(new Dimension(80,20));
		txBegin.setPreferredSize(dim);
		txEnd.setPreferredSize(dim);
		txTime.setPreferredSize(dim);
		// The same instance handles every control, so each command string set below must match a
		// branch in MainAction.actionPerformed.
		MainAction action = new MainAction();
		btLogger.addActionListener(action);
		btCalculate.addActionListener(action);
		btLinear.addActionListener(action);
		btNow.addActionListener(action);
		rbFind.addActionListener(action);
		rbInput.addActionListener(action);
		btLinear.setActionCommand("doLinear");
		btLogger.setActionCommand("doLogger");
		btCalculate.setActionCommand("doCalculate");
		btNow.setActionCommand("setNow");
		rbFind.setActionCommand("rbFind");
		rbInput.setActionCommand("rbInput");
		configurePane.add(rbFind, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 1));
		configurePane.add(txTime, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 1, 1));
		configurePane.add(rbInput, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 1));
		configurePane.add(txBegin, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 1, 1));
		configurePane.add(lbEnd, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 1));
		configurePane.add(txEnd, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 1, 1));
		configurePane.add(btNow, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 1, 1));
		configurePane.add(btLogger, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 1));
		configurePane.add(ck10hz, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 1));
		configurePane.add(btLinear, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 1));
		configurePane.add(btCalculate, new GridBagConstraints(4, 1, 2, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 1));

		// create empty plot panel for chart pane.
		chartContainer = new JPanel(new BorderLayout());
		chartContainer.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), BorderFactory.createLineBorder(Color.black)));
		chartPanel = createEmptyPlotPanel("Empty Stash Cycle Plot");
		chartPanel.setPreferredSize(new Dimension(800, 700));
		chartContainer.add(chartPanel);
		
		// content 2, just linear fit plot
		chartPanelFit = createEmptyPlotPanel("Empty Transfer Linear Fit Plot");
		chartPanelFit.setPreferredSize(new Dimension(800, 700));
		chartContainerFit = new JPanel(new BorderLayout());
		chartContainerFit.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), BorderFactory.createLineBorder(Color.black)));
		chartContainerFit.add(chartPanelFit);
		
		splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitter.setLeftComponent(chartContainer);
		chartContainer.setPreferredSize(new Dimension(800, 700));
		chartContainerFit.setPreferredSize(new Dimension(800, 700));
		splitter.setRightComponent(configurePane);
		splitter.setOneTouchExpandable(true);
		// A proportional location of 0.9 gives about 90% of the height to the chart and the rest
		// to the controls.
		splitter.setDividerLocation(0.9);
		
		content1 = new JPanel(new BorderLayout()); 

		content1.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		content1.add(splitter);
		tabs.add("Plot", content1);
		tabs.add("LinearFit Plot", chartContainerFit);

		/** table 1:  {time,Nleft, Nright}*/
		String[] cols = { "time second", "Nleft", "Nright" };
		// Ten rows of zeros fill table 1 until doLinearfitAction replaces its model with four
		// columns of fit data.
		double[][] data = new double[10][3];
		for (int i = 0; i < 10; i++)
		{
			data[i][0] = data[i][1] = data[i][2] = 0.0;
		}

		dataTableModel = new RecyclerTableModel(cols, data);
		dataTablePane = new JPanel(new BorderLayout());
		dataTable = new JTable(dataTableModel);
		dataTable.setAutoCreateRowSorter(true);
		dataTable.setCellSelectionEnabled(true);
		tableDataScroll = new JScrollPane(dataTable);
		tableDataScroll.setPreferredSize(new Dimension(500, 400));
		tableDataScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		tableDataScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		dataTablePane.add(tableDataScroll);

		tabs.add("Table 1 - transfer points", dataTablePane);

		/** table 2: result table */
		String[] colre = { "paranmeter", "value" };
		// Ten zero rows fill table 2 until doCalculateAction replaces its model with the
		// processor's results.
		Object[][] dd = new Object[10][2];
		for (int i = 0; i < 10; i++)
			dd[i][0] = dd[i][1] = 0.0;

		resultTableModel = new ObjectTableModel(colre, dd);
		resultTablePane = new JPanel(new BorderLayout());
		resultTable = new JTable(resultTableModel);
		resultTable.setAutoCreateRowSorter(true);
		resultTable.setCellSelectionEnabled(true);

		resultDataScroll = new JScrollPane(resultTable);
		resultDataScroll.setPreferredSize(new Dimension(500, 400));
		resultDataScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		resultDataScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		resultTablePane.add(resultDataScroll);
		tabs.add("Table 2 - statistics data", resultTablePane);
		content.add(tabs);
		return content;
	}

	/**
	 * Builds a placeholder chart with one point at (10, 10), with both axes set to include zero.
	 * The panel is also stored in the chartPanel field before it is returned.
	 */
	private ChartPanel createEmptyPlotPanel(String title)
	{

		// The two flags turn on auto-sorting by x and allow duplicate x values.
		XYSeries series = new XYSeries("blank", true, true);
		series.add(10.0, 10.0);
		XYSeriesCollection co = new XYSeriesCollection(series);
		NumberAxis verAxis = new NumberAxis("Y axis");
		NumberAxis horAxis = new NumberAxis("X axis");
		verAxis.setAutoRangeIncludesZero(true);
		horAxis.setAutoRangeIncludesZero(true);
		chartPanel = new ChartPanel(new JFreeChart(title, new XYPlot(co, horAxis, verAxis, null)));

		ToolTipManager.sharedInstance().registerComponent(chartPanel);
		chartPanel.setPreferredSize(new Dimension(800, 700));

		return chartPanel;
	}

	/**
	 * set action maps
	 */
	private void loadMenuItems()
	{
		pt("load menu items");
		ActionMap map = getActionMap();
		MainAction action = new MainAction();
		map.put("SaveAction", action);
		map.put("SaveAsPDFAction", action);
		map.put("StartAction", action);
		map.put("SaveAsExcelAction", action);
		map.put("HelpTopicsAction", action);
		map.put("ReportAction", action);
	}

	/**
	 * Looks up the "Status" widget on first use and caches it in statusBar, so later calls reuse
	 * it.
	 */
	public void setStatusText(String txt)
	{
		pt("set status bar: " + txt);
		if(statusBar == null){
			statusBar = getWidget("Status");
			pt("get statusBar ...");
		}
		statusBar.setText(txt);
	}

	/**
	 * main action used for menu and button
	 */
	public class MainAction extends AbstractAction
	{
		private final long serialVersionUID = 346578L;

		@Override
		public void actionPerformed(ActionEvent event)
		{
			String command = event.getActionCommand();
			pt("action is " + command);
			if (command.equals("SaveAsPDFAction"))
			{
				pt("export pdf");
				exportToPDF();
				
			}else if(command.equals("StartAction")){
				
				pt("start action");
				// Runs logger, fit and calculate in order on one tracked thread, so each step sees
				// the processor state the step before it left.
				if(!jobDone())return;
				setStatusText("Start action begin, it will take about 3 minute to finish ... ");
				thread = new Thread(){
					@Override
					public void run()
					{
						doLoggerAction();
						setStatusText("Logger acquire data done, begin do linear fit ... ");
						doLinearfitAction();
						setStatusText("Begin calculate ... ");
						doCalculateAction();
					}
				};
				thread.start();
			}else if(command.equals("SaveAction"))
			{
				pt("save action");
				saveChartAsPNG();
				
			}else if(command.equals("ReportAction"))
			{
				pt("report action");
				generateReport();
				
			}else if(command.equals("SaveAsExcelAction"))
			{
				pt("export to excel");
				exportToXLS();
			}else if(command.equals("EXIT"))
			{
				pt("exit application");
				attemptExit();
			}else if(command.equals("doLinear"))
			{
				pt("doLinear action");
				// Returns without starting anything while the tracked thread is alive, so a second
				// fit cannot overlap a running job.
				if(!jobDone())
					return;
				setStatusText("get logger data and do linear fit ... ");
				thread = new Thread(){
					@Override
					public void run()
					{
						doLinearfitAction();
					}
				};
				thread.start();
				
			}else if(command.equals("doCalculate"))
			{
				pt("doCalculate action");
				if(!jobDone())return;
				setStatusText("do calculation ... ");
				thread = new Thread(){
					@Override
					public void run(){doCalculateAction();};
				};
				thread.start();				
				
			}else if(command.equals("doLogger"))
			{
				pt("doLogger action");
				if(!jobDone())return;
				setStatusText("looking for stash cycle ... ");
				// Runs the logger step on its own thread, held in a local variable, not in the
				// shared field.
				Thread th = new Thread(){
					@Override
					public void run()
					{
						doLoggerAction();
					}
				};
				th.start();
				
			}else if(command.equals("rbFind"))
			{
				pt("rbFind action");
				// Search mode: only txTime is editable, and begin and end stay read-only because
				// doLoggerAction ignores them in this mode.
				txTime.setEditable(true);
				txBegin.setEditable(false);
				txEnd.setEditable(false);
				
			}else if(command.equals("rbInput"))
			{
				pt("rbInput action");
				// Input mode: begin and end are editable and txTime is locked, matching which
				// fields doLoggerAction reads.
				txTime.setEditable(false);
				txBegin.setEditable(true);
				txEnd.setEditable(true);
				
			}else if(command.equals("setNow"))
			{
				Date now = new Date();
				// Writes the current time into txTime in the sdf pattern, so the search starts
				// from now.
				txTime.setText(sdf.format(now));
				setStatusText("reset to Now ");
				
			}else if(command.equals("HelpTopicsAction"))
			{
				pt("help action");
				String help = "1.put a date in below \"Search stash from\" textbox; " +
						"\r\n2.click \"start\" button to calculate.\r\n It will take about 3 minutes to finish task.";
				JOptionPane.showMessageDialog(RecyclerPbarLostMain.this, help, 
						"Help - RR Life Time Analyzer",JOptionPane.INFORMATION_MESSAGE);
				
			}
		}
	}

	/**
	 * Returns false and posts a status message while the tracked thread is still alive, and true
	 * otherwise, including before any job has started.
	 */
	public boolean jobDone()
	{
		if(thread!=null && thread.isAlive()){
			setStatusText("Job still run, please try later.");
			return false;
		}
		return true;
	}
	
	/**
	 * Makes a fresh debug, offline processor and fills loggerData from it. Search mode finds the
	 * cycle from txTime and titles the plot with the processor's T0 and T1. Input mode fetches
	 * R:BEAM data between the typed begin and end. A parse failure, or any other exception, ends
	 * in the same "Invalid Time input" dialog, and the status text is left as it was.
	 */
	public void doLoggerAction()
	{ 
		pt("start doLoggreAction()");
		try
		{
			dataProcessor = new RPLADataProcessor();
			dataProcessor.setDebug(true);
			dataProcessor.setOffline(true);
			if (rbFind.isSelected())
			{
				pt("to search statsh cycle");
				Date start = this.sdf.parse(txTime.getText().trim());
				// A false result means no cycle was found, so only the dialog is shown and
				// loggerData and the plot keep their earlier values.
				if (dataProcessor.findStashCycleDate(start))
				{
					loggerData = dataProcessor.getLoggerData();
					plotTitle = dataProcessor.getT0() + " -- "+ dataProcessor.getT1();
					doPlot(loggerData, "Relative Time(h)", "R:BEAM", plotTitle);
				}
				else
				{
					JOptionPane.showMessageDialog(this, "No shots within 2 days before "
							+ txTime.getText() + ". \r\n Try another date.");
				}

			}
			else
			{
				pt("using input statsh cycle");
				Date start = this.sdf.parse(txBegin.getText().trim());
				Date end = this.sdf.parse(txEnd.getText().trim());
				dataProcessor.getR_BEAM1Hz(start, end);
				loggerData = dataProcessor.getLoggerData();
				doPlot(loggerData, "Relative Time(hr)", "R:BEAM", 
						txBegin.getText()+" -- "+ txEnd.getText());
			}
			this.setStatusText("");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Invalid Time input. Try again.");
		}
		pt("done doLoggerAction()");
	}
	
	/**
	 * Copies the processor's cycle limits into the begin and end fields, so a later input-mode run
	 * or report uses the same span.
	 */
	public void setT0T1()
	{
		txBegin.setText(dataProcessor.getT0());
		txEnd.setText(dataProcessor.getT1());
	}
     /**
      * Plots two dot series against the hour column, data[i][1]: Nleft from column 2 and Nright
      * from column 3. It swaps in a new panel and switches to the fit tab, index 1.
      */
     public void doLinearfitPlot(double[][] data){
		
		pt("\r\n\r\n new dot 5, doLinearfitPlot() " );
		XYSeries series1 = new XYSeries("Nleft",true,true);
		XYSeries series2 = new XYSeries("Nright",true,true);
		for (int i = 0; i < data.length; i++)
		{
			series1.add(data[i][1], data[i][2]);
			series2.add(data[i][1], data[i][3]);
		}

		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(series1);
		collection.addSeries(series2);
		NumberAxis vertiAxis = new NumberAxis("value");
		NumberAxis horiAxis = new NumberAxis("time(h)");
		vertiAxis.setAutoRangeIncludesZero(false);
		horiAxis.setAutoRangeIncludesZero(false);
	    XYPlot plot = new XYPlot(collection, horiAxis, vertiAxis, null);
	    XYDotRenderer renderer = new XYDotRenderer();
	    renderer.setDotHeight(5);
        renderer.setDotWidth(5);
        plot.setRenderer(renderer);
	    
        // Uses the shared plotTitle, which only the search branch of doLoggerAction sets.
        JFreeChart chart = new JFreeChart(plotTitle, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		
		chartPanelFit = new ChartPanel(chart);
		chartPanelFit.setDomainZoomable(true);
		chartPanelFit.setRangeZoomable(true);
		chartPanelFit.setPreferredSize(new Dimension(800, 700));
		chartContainerFit.removeAll();
		chartContainerFit.add(chartPanelFit);
		tabs.setSelectedIndex(1);
	}
	/**
	 * plot one series
	 * @param data double[][data] {time in second, R:BEAM}
	 */
	public void doPlot(double[][] data, String xtitle, String ytitle, String plottitle)
	{
		pt("doPlot() data.size=" + data.length);

		// Duplicate x values are allowed, so repeated timestamps all plot as dots.
		XYSeries series = new XYSeries(ytitle, true, true);
		for (int i = 0; i < data.length; i++)
		{
			series.add(data[i][0]/3600.0, data[i][1]);
		}

		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(series);
		NumberAxis vertiAxis = new NumberAxis(ytitle);
		NumberAxis horiAxis = new NumberAxis(xtitle);
		vertiAxis.setAutoRangeIncludesZero(false);
		horiAxis.setAutoRangeIncludesZero(false);
	    XYPlot plot = new XYPlot(collection, horiAxis, vertiAxis, null);
	    XYDotRenderer renderer = new XYDotRenderer();
	    renderer.setDotHeight(3);
        renderer.setDotWidth(3);
        plot.setRenderer(renderer);
	    
        JFreeChart chart = new JFreeChart(plottitle, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		
		chartPanel = new ChartPanel(chart);
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		chartPanel.setPreferredSize(new Dimension(800, 700));
		chartContainer.removeAll();
		chartContainer.add(chartPanel);
	}

	/**
	 * Needs dataProcessor from an earlier logger step. It puts the processor's results in table 2
	 * through a new model and switches to the fourth tab, which is Table 2.
	 */
	public void doCalculateAction()
	{
		pt("doCalculateAction");
		dataProcessor.calculateTransfers();
		Object[][] data = dataProcessor.getCalculatedData();
		String[] cols = { "Parameter", "Value" };
		resultTableModel = new ObjectTableModel(cols, data);
		resultTable.setModel(resultTableModel);
		resultTable.revalidate();
		tabs.setSelectedIndex(3);
		setStatusText("done calculation. All Jobs are finished.");
	}

	/**
	 * Runs the logger step first when no processor exists or its logger flag is unset. It then
	 * finds transfers and fits them, using 10 Hz data when the checkbox is selected.
	 */
	public void doLinearfitAction()
	{
		pt("doLinearfitAction() begin");
		if(dataProcessor == null || !dataProcessor.isDoneLogger){
			pt("doLogger action to get logger data");
			doLoggerAction();
		}
		dataProcessor.findTransfers();
		// When the fit returns false, dataTableTree keeps whatever the last successful fit left
		// there.
		if(dataProcessor.doLinearFit(ck10hz.isSelected()))
			dataTableTree = dataProcessor.getLinearfitData();
		
		// translate tree to table 1
		double[][] data = new double[dataTableTree.size()][4];
		for(int i=0; i<data.length; i++){
			double xy[] = dataTableTree.get(i);
			data[i][0] = i;
			data[i][1] = xy[0]/3600.0;
			data[i][2] = xy[1];
			data[i][3] = xy[2];
		}
		String[] cols = {"order",  "time(h)", "Nleft", "Nright" };
		dataTableModel = new RecyclerTableModel(cols, data);
		dataTable.setModel(dataTableModel);
		dataTable.revalidate();
		
		doLinearfitPlot(data);
		setStatusText("done linear fit");
	}

	/**
	 * save chart as image 
	 */
	public void saveChartAsPNG()
	{
		pt("save chart as PNG");
		try
		{
			JFileChooser fc = new JFileChooser();
			fc.setName("untitled.png");
			fc.setFileFilter(new javax.swing.filechooser.FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					return f.isDirectory() || f.getName().endsWith(".png");
				}

				@Override
				public String getDescription()
				{
					return "PNG Format";
				}
			});

			int result = fc.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				// The clone is what gets written, so the chart on screen stays as it was.
				JFreeChart chart = (JFreeChart) chartPanel.getChart().clone();
				FileOutputStream fos = new FileOutputStream(fc.getSelectedFile());
				ChartUtilities.writeChartAsPNG(fos, chart, chartPanel.getWidth(), chartPanel.getHeight());
				fos.flush();
				fos.close();
			}
			pt("done create png file.");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	// store report output stream.
	private static FileOutputStream gfos;
	/**
	 * generate general  report for each stash cycle, need run a few minute to finish
	 */
	private void generateReport()
	{
		pt("generate report ...");
		JFileChooser fc = new JFileChooser();
		fc.setName("generalReport.xls");
		fc.setFileFilter(new javax.swing.filechooser.FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory() || f.getName().endsWith(".xls");
			}

			@Override
			public String getDescription()
			{
				return "Microsoft Excel Format (xls)";
			}
		});
		int result = fc.showSaveDialog(this);
		if(result != JFileChooser.APPROVE_OPTION)
		{
			pt("cancel select file");
			return;
		}
		try
		{
			File file = fc.getSelectedFile();
			gfos = new FileOutputStream(file);
			StringBuffer header = new StringBuffer(); 
			header.append("Stash #\t");
			header.append("Date\t");
			header.append("Nmax\t");
			header.append("TotalLoss\t");
			header.append("LostIn\t");
			header.append("LostOut\t");
			header.append("Cycle duration(hr)\t");
			header.append("Average Lifetime(hr)\t");
			header.append("Np IN\t");
			header.append("Np OUT\t");
			header.append("Rate In\t");

			gfos.write(header.toString().getBytes());
			pt("done write header");
			
			pt("generating action...");
			// The header is already written at this point; if a job is running, the method returns
			// without starting the report thread.
			if(!jobDone()){
				setStatusText("Some job still running, try later.  ");
				return;
			}
			setStatusText("Begin generate report, generate for  ");
			thread = new Thread(){
				@Override
				public void run(){
					reportProcessor = new ReportProcessor();
					reportProcessor.setDebug(true);
					reportProcessor.setOffline(true);
					try{
						Date start = sdf.parse(txBegin.getText().trim());
						Date end = sdf.parse(txEnd.getText().trim());
						while(end.after(start))
						{
							pt("begin on " + start );
							if(!reportProcessor.findStashCycleDate(start)){
								// With no cycle at this start, the search moves ahead one day:
								// 3600000 × 24 = 86,400,000 ms.
								start = new Date(start.getTime()+3600000*24);
								continue;
							}
							Date t1 = reportProcessor.getStashEndDate();
							// Restarting one hour (3,600,000 ms) before the found cycle's end lets
							// the next search catch a cycle that starts right after it, and moves
							// the loop forward.
							start = new Date(t1.getTime()-3600000);  // next start just before last end 
							setStatusText("for new start on "+start);
							reportProcessor.findTransfers();
							reportProcessor.doLinearFit(false);
							setStatusText("Begin calculate ... ");
							reportProcessor.calculateTransfers();
							Object[][] data = reportProcessor.getCalculatedData();
							// write the calculated values as one report row
							for(int i=0; i<data.length; i++){
								// Only the first value of a cycle starts with a CRLF, so each
								// cycle becomes one line after the header.
								if(i==0)
									gfos.write(("\r\n"+data[i][1].toString()+"\t").getBytes());
								else								
									gfos.write((data[i][1].toString()+"\t").getBytes());
							}

							setStatusText("done calculation. store=" + data[0][1]);
						}
						setStatusText("done generate report. All Jobs are finished.");
						gfos.flush();
						gfos.close();
						
					}catch(Exception ex){
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, "put valid date in begin and end date field and try again.");
					}
				}
			};
			thread.start();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		pt("end generate report");
	}
	/**
	 * export table data to Excel
	 */
	private void exportToXLS()
	{
		pt("exportToXLS");
		JFileChooser fc = new JFileChooser();
		fc.setName("untitle.xls");
		fc.setFileFilter(new javax.swing.filechooser.FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory() || f.getName().endsWith(".xls");
			}

			@Override
			public String getDescription()
			{
				return "Microsoft Excel Format (xls)";
			}
		});

		int result = fc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				File file = fc.getSelectedFile();
				FileOutputStream fos = new FileOutputStream(file);
				StringBuffer dataRow = new StringBuffer();
				String[] header = dataTableModel.getColumnHeader();
				if (header != null)
				{
					for (int i = 0; i < header.length; i++)
					{
						dataRow.append(header[i] + "\t");
					}
					dataRow.append("\n");
				}
				double[][] data = dataTableModel.getData();
				if (data != null)
				{
					for (int i = 0; i < data.length; i++)
					{
						for (int j = 0; j < data[0].length; j++)
						{
							dataRow.append(data[i][j] + "\t");
						}
						dataRow.append("\n");
					}
				}

				fos.write(dataRow.toString().getBytes());
				fos.close();
				pt("done export to excel " + file.getName());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
	}

	public static void pt(String msg)
	{
		if (classBugs)
		{
			System.out.println(msg);
		}
	}

	/**
	 * export plot to Portable Document Format (PDF)
	 */
	private void exportToPDF()
	{
		pt("export to PDF");
		JFileChooser fc = new JFileChooser();
		fc.setName("untitled.pdf");
		fc.setFileFilter(new javax.swing.filechooser.FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory() || f.getName().endsWith(".pdf");
			}

			@Override
			public String getDescription()
			{
				return "Portable Documnet Format (PDF)";
			}
		});

		int result = fc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				JFreeChart chart = (JFreeChart) chartPanel.getChart().clone();
				PDFExportTask t = new PDFExportTask(chart,chartPanel.getWidth(), 
						chartPanel.getHeight(), fc.getSelectedFile());
				Thread thread = new Thread(t);
				thread.start();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Holds a chart clone and its target size and file for a background PDF write. Its constructor
	 * turns on the chart's border and sets 2-unit padding on each side.
	 */
	static class PDFExportTask implements Runnable
	{
		JFreeChart chart;
		int width;
		int height;
		File file;
		public PDFExportTask(JFreeChart chart,int width, int height, File file)
		{
			this.chart = chart;
			this.file = file;
			this.width = width;
			this.height = height;
			chart.setBorderVisible(true);
			chart.setPadding(new RectangleInsets(2.0, 2.0, 2.0, 2.0));
			
		}

		@Override
		public void run()
		{
			try
			{
				saveChartAsPDF(file, chart, width, height, new DefaultFontMapper());
				
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens a buffered stream to the file, writes the PDF through writeChartAsPDF and closes the
	 * stream. An IOException passes to the caller, and the stream is then not closed here.
	 */
	public static void saveChartAsPDF(File file, JFreeChart chart, int width, int height,
			FontMapper mapper) throws IOException
	{
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));

		writeChartAsPDF(out, chart, width, height, mapper);
		out.close();
	}

	public static void writeChartAsPDF(OutputStream out, JFreeChart chart, int width, int height,
			FontMapper mapper) throws IOException
	{
		// The page is exactly the chart's size in points. The chart is drawn straight onto the
		// page through a template at the origin, so the 50-point margins do not shift it.
		Rectangle pagesize = new Rectangle(width, height);

		Document document = new Document(pagesize, 50, 50, 50, 50);

		try
		{
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.addAuthor("anybody");
			document.addSubject("RR Life Time Analyzer");

			document.open();
			PdfContentByte cb = writer.getDirectContent();
			PdfTemplate tp = cb.createTemplate(width, height);

			// The mapper turns the AWT fonts the chart uses into PDF fonts while it draws.
			Graphics2D g2 = tp.createGraphics(width, height, mapper);

			Rectangle2D r2d = new Rectangle2D.Double(0, 0, width, height);
			chart.draw(g2, r2d);
			g2.dispose();
			
			cb.addTemplate(tp, 0, 0);
			pt("end write pdf");
		}
		catch (DocumentException de)
		{
			System.err.println(de.getMessage());
		}
		// Sits after the catch, so the document is closed even when the writer reports a
		// DocumentException.
		document.close();
	}

	/**
	 * Releases the frame and then ends the JVM with status 0.
	 */
	private void attemptExit()
	{
		dispose();
		System.exit(0);
	}

	/**
	 * Sets up the framework from the arguments, then builds, packs and centers the frame. Any
	 * failure prints the trace and exits with status 1.
	 */
	public static void main(String[] args)
	{
		try
		{
			ApplicationManager.init(args);
			RecyclerPbarLostMain rm = new RecyclerPbarLostMain();
			rm.pack();
			RefineryUtilities.centerFrameOnScreen(rm);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}
}
