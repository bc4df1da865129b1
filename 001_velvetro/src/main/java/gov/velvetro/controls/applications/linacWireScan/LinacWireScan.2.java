package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.AxisEvent;
import cern.jdve.event.AxisListener;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.utils.DataRange;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class LinacWireScan extends  JControlsFrame implements DbServer.Constants {
	JTabbedPane overallTabbedPane, scanTabbedPane;
	JPanel[] plotPanel;

	// Keeps the visible Y range ordered min to max
	class ScanPlotYAxisListener implements AxisListener {
        public void axisChanged(AxisEvent event) {
            DataRange range = event.getAxis().getVisibleRange();
            double min = range.getMin();
            double max = range.getMax();
            if (min > max)
                range.set(max, min);
        }
    }

	ApplicationMessageWindow messageWindow;
	Chart[][] scanChart;
	FitPolyGaussianData[][] fitPolyGaussianData;
	JButton[] startButton, stopButton, resumeButton, outButton, fitButton, removeFitButton, fitResultsButton, saveFitButton, restoreLimitsButton;
	DmqControlButton[] dmqButton;
	boolean[] stopButtonDoClick;

	/**
	 * Grid rows for each module's plot panel, indexed by module, so it needs at least numModules
	 * entries.
	 */
	static int[] numPlotRow = {2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 2, 2, 2, 2};
	static public String[][] daqIntensityDevices = Wire.daqIntensityDevices;
	static String linacIntensityDevice = "L:D7TOR";
	static public String[][] daqPositionDevices = Wire.daqPositionDevices;
	static String[][] daqStepsRemainingDevices = Wire.daqStepsRemainingDevices;
	/**
	 * Tab titles are indexed by module, in the same order as the per-module device tables.
	 */
	static String[] scanTabbedPaneTitle = {"Module 0", "Module 1", "Module 2", "Module 3", "Module 4", "Module 5", "Module 6", "Module 7", "Up Chop", "Up Q2", "400 Lamb", "400 DQD4", "400 USpec", "400 SADump"};
	JLabel[][] daqPositionLabel, daqPositionText;
	JLabel[] stepsRemainingLabel, stepsRemainingText, linacIntensityLabel, linacIntensityText, dmqSettingStatus;
	static String[] scanDevice, stepsRemainingDevice;
    /**
     * Scan step per module, passed as xDelta when each chart's data set is sized.
     */
    static double[] deltaScanmm=new double[]{.1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1};
	/**
	 * The shared plot tables below are indexed by plotType[m][i], so every plotType value must lie
	 * in 0..5.
	 */
	static double[] plotYMin=new double[]{0,0,0,0,0,0};
	/**
	 * With yMin 0 above yMax -1, createWireScanDataSets sets the Y range to -1..0 and marks the
	 * axis reversed.
	 */
	static double[] plotYMax=new double[]{-1,-1,-1,-1,-1,-1};
	static double[] plotXMin=new double[]{-50.0,-50.0,-50.0,-50.0,-50.0,-50.0};
	static double[] plotXMax=new double[]{ 50.0, 50.0, 50.0, 50.0, 50.0, 50.0};
	static Color[]  plotColor = new Color[]{darkGreen, Color.orange, Color.blue, darkGreen, Color.orange, Color.blue};
    static int plotLineWidth=1;
    static int plotMarkerSize=2;
    boolean lines = true;
    int numModules;

	// Define GUI layout and menu options
	protected void jbInit() throws Exception {
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		// Every per-module array below is sized from this count, and each static per-module table
		// must have at least this many entries.
		numModules = xDevices.length;
		plotPanel = new JPanel[numModules];
		scanChart = new Chart[numModules][];
		fitPolyGaussianData = new FitPolyGaussianData[numModules][];
		daqPositionLabel = new JLabel[numModules][];
		daqPositionText = new JLabel[numModules][];
		stepsRemainingLabel = new JLabel[numModules];
		stepsRemainingText = new JLabel[numModules];
		linacIntensityLabel = new JLabel[numModules];
		linacIntensityText = new JLabel[numModules];
		dmqSettingStatus = new JLabel[numModules];

		scanDevice = new String[numModules];
		stepsRemainingDevice = new String[numModules];
		startButton = new JButton[numModules];
		stopButton = new JButton[numModules];
		resumeButton = new JButton[numModules];
		outButton = new JButton[numModules];
		fitButton = new JButton[numModules];
		removeFitButton = new JButton[numModules];
		fitResultsButton = new JButton[numModules];
		saveFitButton = new JButton[numModules];
		restoreLimitsButton = new JButton[numModules];
		dmqButton = new DmqControlButton[numModules];
		stopButtonDoClick = new boolean[numModules];
		for (int i=0; i<numModules; i++) stopButtonDoClick[i] = false;

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout( new BorderLayout() );
		setTitle("Linac Wire Scan Program");
		overallTabbedPane = new JTabbedPane();
		contentPane.add(overallTabbedPane, BorderLayout.CENTER);
		JPanel scanPanel = new JPanel();
		scanPanel.setLayout( new BorderLayout() );
		overallTabbedPane.add("Scan", scanPanel);

		/// Add Menu options
		JMenuBar scanMenuBar = new JMenuBar();
		scanMenuBar.setLayout(new FlowLayout());
		scanPanel.add(scanMenuBar,BorderLayout.NORTH);

		JMenuItem mi = new JMenuItem("Module Scan Parameters");
		mi.addActionListener(new ModuleScanParamMenuButtonListener());
		scanMenuBar.add(mi);
		mi = new JMenuItem("Global Scan Parameters");
		mi.addActionListener(new GlobalScanParamMenuButtonListener());
		scanMenuBar.add(mi);
		mi = new JMenuItem("Global Plot Parameters");
		mi.addActionListener(new GlobalPlotParamMenuButtonListener());
		scanMenuBar.add(mi);
		mi = new JMenuItem("Data Set Options");
		mi.addActionListener(new DataSetOptionsMenuButtonListener());
		scanMenuBar.add(mi);

		scanTabbedPane = new JTabbedPane();
		scanPanel.add(scanTabbedPane, BorderLayout.CENTER);


		for (int m=0; m<numModules; m++) {
			JPanel modulePanel = new JPanel();
			modulePanel.setLayout( new BorderLayout() );
			scanTabbedPane.add(modulePanel, scanTabbedPaneTitle[m], m);
			JPanel paramPad = new JPanel();

			JPanel padScanDevice = new JPanel();
			padScanDevice.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Scan Device", 2, 2));
			// The first listed position device is the default scan device, matching the radio
			// button selected when d is 0.
			scanDevice[m] = daqPositionDevices[m][0].trim();
			stepsRemainingDevice[m] = daqStepsRemainingDevices[m][0].trim();
			ButtonGroup scanDeviceGroup = new ButtonGroup();
			for (int d=0; d<daqPositionDevices[m].length; d++) {
				JRadioButton rb = new JRadioButton(daqPositionDevices[m][d]);
				rb.addActionListener(new ScanDeviceAction());
				if (d==0) rb.setSelected(true);
				scanDeviceGroup.add(rb);
				padScanDevice.add(rb);
			}
			paramPad.add(padScanDevice);

			JPanel padPosition = new JPanel();
			padPosition.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Positions", 2, 2));
			daqPositionLabel[m] = new JLabel[daqPositionDevices[m].length];
			daqPositionText[m] = new JLabel[daqPositionDevices[m].length];
			for (int d=0; d<daqPositionDevices[m].length; d++) {
				JPanel padDaqPositionLabel = new JPanel();
				daqPositionLabel[m][d] = new JLabel(daqPositionDevices[m][d]+":");
				daqPositionText[m][d] = new JLabel("NA");
				daqPositionText[m][d].setForeground(Color.orange);
				padDaqPositionLabel.add(daqPositionLabel[m][d]);
				padDaqPositionLabel.add(daqPositionText[m][d]);
				padPosition.add(padDaqPositionLabel);
			}
			paramPad.add(padPosition);

			JPanel padStepsRemaining = new JPanel();
			padStepsRemaining.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Steps Remaining", 2, 2));
			stepsRemainingLabel[m] = new JLabel(stepsRemainingDevice[m]+":  ");
			stepsRemainingText[m] = new JLabel("NA");
			stepsRemainingText[m].setForeground(Color.orange);
			padStepsRemaining.add(stepsRemainingLabel[m]);
			padStepsRemaining.add(stepsRemainingText[m]);
			paramPad.add(padStepsRemaining);

			JPanel padLinacIntensity = new JPanel();
			padLinacIntensity.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Linac Intensity", 2, 2));
			linacIntensityLabel[m] = new JLabel(linacIntensityDevice+":  ");
			linacIntensityText[m] = new JLabel("NA");
			linacIntensityText[m].setForeground(Color.orange);
			padLinacIntensity.add(linacIntensityLabel[m]);
			padLinacIntensity.add(linacIntensityText[m]);
			paramPad.add(padLinacIntensity);

			JPanel padDmqSettingStatus = new JPanel();
			padDmqSettingStatus.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DMQ SETTINGS", 2, 2));
			dmqSettingStatus[m] = new JLabel("    DISABLED    ");
			dmqSettingStatus[m].setForeground(Color.red);
			padDmqSettingStatus.add(dmqSettingStatus[m]);
			paramPad.add(padDmqSettingStatus);

			// PLOT PANEL

			modulePanel.add(paramPad, BorderLayout.NORTH);
			plotPanel[m] = new JPanel();
			// GridLayout uses the row count when it is nonzero and derives the columns from the
			// number of charts added, so the column argument only matters when rows is 0.
			plotPanel[m].setLayout( new GridLayout(numPlotRow[m], daqIntensityDevices[m].length) );
			scanChart[m] = new Chart[xDevices[m].length];
			fitPolyGaussianData[m] = new FitPolyGaussianData[xDevices[m].length];
			for(int i=0; i<xDevices[m].length; i++) {
				// ind picks the shared X and Y limits and colour for this plot.
				int ind = plotType[m][i];
				scanChart[m][i] = createWireScanChart( xDevices[m][i], plotXMin[ind], plotXMax[ind], deltaScanmm[m], yDevices[m][i], plotYMin[ind], plotYMax[ind], plotColor[ind] );
				plotPanel[m].add(scanChart[m][i]);
				// The fit data is built from the finished chart, so it must come after
				// createWireScanChart.
				fitPolyGaussianData[m][i] = new FitPolyGaussianData(scanChart[m][i], scanDevice[m], xDevices[m][i],  yDevices[m][i]);
			}
			modulePanel.add(plotPanel[m], BorderLayout.CENTER);

			// Add buttons
			JPanel buttonPadBig = new JPanel();
			buttonPadBig.setLayout( new FlowLayout() );
			buttonPadBig.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Control", 2, 2));
			startButton[m] = new JButton("Start");
			stopButton[m] = new JButton("Stop");
			stopButton[m].setEnabled(false);
			resumeButton[m] = new JButton("Resume");
			resumeButton[m].setEnabled(false);
			outButton[m] = new JButton("Wires Out");
			fitButton[m] = new JButton("Fit");
			fitResultsButton[m] = new JButton("Fit Results");
			removeFitButton[m] = new JButton("Remove Fit");
			saveFitButton[m] = new JButton("Save Fit");
			restoreLimitsButton[m] = new JButton("Restore Plot Limits");
			dmqButton[m] = new DmqControlButton();
			dmqButton[m].setText("DMQ Control");

			JPanel padDmq = new JPanel();
			padDmq.setLayout( new BorderLayout() );
			padDmq.setBorder(BorderFactory.createLineBorder(Color.blue));
			padDmq.add(dmqButton[m], BorderLayout.CENTER);

			// One listener per module carries m, so every button on this tab acts on module m
			// only.
			ScanButtonPanelButtonListener spButtonListener = new ScanButtonPanelButtonListener(m);
			startButton[m].addActionListener(spButtonListener);
			stopButton[m].addActionListener(spButtonListener);
			resumeButton[m].addActionListener(spButtonListener);
			outButton[m].addActionListener(spButtonListener);
			fitButton[m].addActionListener(spButtonListener);
			fitResultsButton[m].addActionListener(spButtonListener);
			removeFitButton[m].addActionListener(spButtonListener);
			saveFitButton[m].addActionListener(spButtonListener);
			restoreLimitsButton[m].addActionListener(spButtonListener);

			buttonPadBig.add(startButton[m]);
			buttonPadBig.add(stopButton[m]);
			buttonPadBig.add(resumeButton[m]);
			buttonPadBig.add(outButton[m]);
			buttonPadBig.add(fitButton[m]);
			buttonPadBig.add(fitResultsButton[m]);
			buttonPadBig.add(removeFitButton[m]);
			buttonPadBig.add(saveFitButton[m]);
			buttonPadBig.add(restoreLimitsButton[m]);
			buttonPadBig.add(padDmq);

			modulePanel.add(buttonPadBig, BorderLayout.SOUTH);

		}

		scanTabbedPane.setSelectedIndex(0);

		// Add message window
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout( new BorderLayout() );
		JPanel mgPanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(3,80);
		messageWindow.setBackground( Color.white );
		mgPanel.setBorder(  BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.blue), "Messages", 2, 2 ));
		mgPanel.setLayout( new BorderLayout() );
		mgPanel.add( messageWindow, BorderLayout.CENTER );
		messagePanel.add( mgPanel, BorderLayout.CENTER );
		contentPane.add(messagePanel, BorderLayout.SOUTH);
	}

	// Wire plot stuff
	private Chart createWireScanChart( String xName , double xMin, double xMax, double xDelta, String yName, double yMin, double yMax, Color color){
		Chart chart=new Chart();

		chart.addInteractor(new DataPickerInteractor());
		ZoomInteractor cZoomer=new ZoomInteractor();
		cZoomer.setAnimationStep(0);
		chart.addInteractor(cZoomer);

		chart.setDoubleBuffered(false);

		chart.setAutoAntiAliasing(false);
		chart.setAntiAliasingText(false);
		chart.setAntiAliasing(false);

		chart.setXScaleVisible(true);
		chart.setYScaleVisible(true);
		chart.setXGridVisible(true);
		chart.setYGridVisible(true);

		chart.getXScale().setTitle(xName);
		// The Y scale title must be set before createWireScanDataSets, which names the data set
		// from it.
		chart.getYScale().setTitle(yName);

		createWireScanDataSets(chart, xMin, xMax, xDelta,  yMin, yMax, color);
		chart.getYAxis().addAxisListener(new ScanPlotYAxisListener());

		return chart;
	}
	private void createWireScanDataSets( Chart chart , double xMin , double xMax, double xDelta, double yMin, double yMax, Color color){
		ChartRenderer cRenderer=null;
		// Clearing the old renderers and decorations first means a repeat call replaces the plot
		// instead of stacking a second renderer.
		chart.removeAllRenderers();
		chart.removeAllDecorations();

		// The lines flag is read only when a chart's data sets are built, so changing it affects
		// only charts rebuilt afterwards.
		if(lines)
		{
			cRenderer=new PolylineChartRenderer();
			Style style=new Style(new BasicStroke(plotLineWidth),color,Color.white);
			cRenderer.setStyle(0,style);
		}
		else
		{
			cRenderer=new ScatterChartRenderer();
			Style style=new Style(color,Color.white);
			cRenderer.setStyle(0,style);
			((ScatterChartRenderer)cRenderer).setMarkerSize(plotMarkerSize);
		}

		// create empty DataSet
		cRenderer.setDataSource( new DefaultDataSource() );
		// Capacity is the number of scan steps, e.g. (50 - -50) / 0.1 = 1000 points. The abs keeps
		// it positive when the limits are reversed, and the int cast truncates. xDelta must be
		// nonzero.
		DefaultDataSet dataSet=new DefaultDataSet( chart.getYScale().getTitle(), (int)Math.abs( (xMax-xMin)/xDelta), true );
		cRenderer.getDataSource().addDataSet(dataSet);
		
		chart.addRenderer(cRenderer);
		
	    // set the scales
  	    chart.getXAxis().setAutoRange(false);
	    chart.getXAxis().setRange(xMin, xMax);
		chart.getYAxis().setAutoRange(false);
		// The axis range is always given low to high, and yMin greater than yMax is taken as a
		// request for a reversed axis.
		if (yMin > yMax) { chart.getYAxis().setRange(yMax, yMin); chart.getYAxis().setReversed(true); }
		else {chart.getYAxis().setRange(yMin, yMax); chart.getYAxis().setReversed(false);}		
	}

	// Look up a device's di by name in the accelerator database
	public int nameToDi(String deviceName) {
		// The name is trimmed so that padded names from the device tables match the database.
		deviceName = new String(deviceName).trim();
		CachedResultSet rs;
		try {
			// The name goes into the query through PQLQuote rather than being appended raw.
			rs=DbServer.getDbServer("adbs").executeQuery("SELECT di FROM accdb.device WHERE name = "+ DbServer.PQLQuote( deviceName ) );
		} catch (SQLException e) {
			e.printStackTrace();
			String	str="SQL error on name to di conversion ";
			messageWindow.severe(str,Color.red);
			str="   "+e.getMessage();
			messageWindow.severe(str,Color.red);
			// 0 is the failure value for both a query error and an unknown name, so callers must
			// treat a di of 0 as a failed lookup.
			return 0;
		}
		if (rs.size() < 1) {
			String	str=deviceName+" is a Bad device";
			messageWindow.severe(str,Color.red);
			return 0;
		}
		// If several rows match, the di in the first row is used.
		rs.first();
		return rs.getInt(1);
	}
	
	final DaqClient daqClient;
	SettingJob[] motorSettingJobScan;
	SettingJob motorSettingJobOut;
	ReadingJob dmqPositionReadingJob, dmqIntensityReadingJob, dmqstepsRemainingReadingJob;

	protected void safeClose() {
		try {
			// These null checks cover jobs that were never created. Any exception ends this block
			// and skips the remaining disposals, but control still reaches the client disposal
			// below.
			for (int i=0; i<motorSettingJobScan.length; i++) if (motorSettingJobScan[i] != null) motorSettingJobScan[i].dispose();
			if (motorSettingJobOut != null) motorSettingJobOut.dispose();
			if (dmqPositionReadingJob != null) dmqPositionReadingJob.dispose();
			if (dmqIntensityReadingJob != null) dmqIntensityReadingJob.dispose();
			if (dmqstepsRemainingReadingJob != null) dmqstepsRemainingReadingJob.dispose();
		} catch (Exception e) {}
		// The client is disposed only after its jobs, and the superclass close runs last.
		try { daqClient.dispose(); } catch (Exception e) {}
		System.out.println("LinacWireScan safe close");
		super.safeClose();
	}
	/**
	 * Returns null after posting a message when the scaling lookup throws, returns nothing, or
	 * gives a type other than ReadSetScaling. Callers must check for null.
	 */
	public ReadSetScaling getReadSetScaling(String deviceName, int di, int field) {
		Scalable scalable;
		try { scalable = ScalingFactory.getScaling(di,field); }
		catch (AcnetException e) {
			messageWindow.severe("Error getting device Scaling "+deviceName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		};
		if (scalable == null) { messageWindow.severe("Bad Motor Control Device "+deviceName, Color.red); return null; }
		if (! (scalable instanceof ReadSetScaling) ) { messageWindow.severe("Bad Motor Control Device "+deviceName, Color.red); return null; }
		return (ReadSetScaling)scalable;
	}	
}
