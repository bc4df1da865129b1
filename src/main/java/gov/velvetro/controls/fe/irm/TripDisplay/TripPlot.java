/*
 * Opens a "Trip Display" window with one real-time chart per selected line and starts one data job
 * per line to fill it. showPlot checks the selection, then createViewer allocates the data-set
 * grid and charts. For each line, initChart fixes the time axis and bufferSize and initRenderer
 * adds one scatter series per bit. Each JobControl then gets its row of data sets, its chart and
 * the node for that line. stopPlot ends the jobs without closing the window, and disposeFrame
 * closes it. PreAccPanel uses a fresh instance for every start.
 */
package gov.velvetro.controls.fe.irm.TripDisplay;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.ShiftingDataSet;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.PanInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.utils.DataRange;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TripPlot {

	JFrame frame = new JFrame("Trip Display");
	DataViewer viewer = new DataViewer();
	Chart[] charts;
	Style chartStyle = new Style(Color.black, new Color(254, 254, 254));
	Vector<JobControl> jobVector = new Vector<JobControl>();
	private JPanel dataViewPanel = new JPanel();
	ShiftingDataSet[][] dataSets;
	public String name = null;
	boolean get = true;
	int bufferSize;
	/**
	 * One steps definition is shared by every chart of this plot.
	 */
	TimeStepsDefinition stepsDefinition = new TimeStepsDefinition();
	
	private void initChart(Chart chart, String name) {
		chart.setName(name);
		stepsDefinition.setDateFormat(new SimpleDateFormat("HH:mm"));
		stepsDefinition.setSubStepUnit(1000*60*60); // 1 Hour
		chart.setAntiAliasing(false);
		chart.setDoubleBuffered(true);
        (chart).setShiftScroll(false);
        (chart).setRealTime(true);
        (chart).getArea().setStyle(chartStyle);
        (chart).addInteractor(new PanInteractor());
        (chart).addInteractor(new ZoomInteractor());
        (chart).addInteractor(new DataPickerInteractor());
        (chart).getXScale().setStepsDefinition(stepsDefinition);
        (chart).getYScale().setStepUnit(1.0, 0);
		long startMillis = System.currentTimeMillis();
		// The axis runs from now to now plus the window. For 60 minutes and 3000 ms, bufferSize is
		// 3,600,000 / 3000 = 1200 points; for 1440 minutes at 66 ms it is 1,309,090 after integer
		// division.
		long endMillis = startMillis + 1000*60*TripDisplayFrame.timeMin;
		DataRange range = new DataRange(startMillis,endMillis);
		// one sample per data period over the whole time window
		bufferSize = 1000*60*TripDisplayFrame.timeMin / TripDisplayFrame.dataRateMs;
		(chart).getXAxis().setRange(range);
		(chart).getXAxis().setVisibleRange(range);
		// With auto-range off, the x axis stays on the fixed window instead of following the data.
		chart.getXAxis().setAutoRange(false);
		chart.getXAxis().setAutoVisibleRange(false);
		chart.getXScale().setLabelRotation(45);
		chart.getYAxis().setAutoRange(false);
		// The y axis is fixed at 0 to 1, with unit steps set above.
		chart.getYAxis().setRange(0, 1);
		(chart).setLegendVisible(true);
		(chart).setLegendTitle("Bit");
		(chart).getLegend().setLocation(400, 0);
	}
	
	/**
	 * Adds one renderer and data set per bit. Each series is named from bitText at the same index,
	 * so bitText must hold at least as many entries as bitNums, in the same order.
	 */
	private Chart initRenderer (Chart chart, Vector <String> bitNums, Vector<String>bitText, int systemNum) { 
		for (int i = 0; i < bitNums.size(); i++) {
			int classNum = i+1;
			if (i+1 > 6) classNum = (i%6)+1;
			ScatterChartRenderer scatterRenderer = new ScatterChartRenderer();
			// The data set's capacity is bufferSize, so initChart must already have run for this
			// chart.
			dataSets[systemNum][i] = new ShiftingDataSet(bitText.get(i), bufferSize, true);
			scatterRenderer.setDataSet(dataSets[systemNum][i]);
			chart.addRenderer(scatterRenderer);			
		}
		return chart;
	}

	private Component createViewer(Vector <String> systems, Vector <String> bitNums, Vector <String> bitText) {
		int height = 500;
		int width = 700;
		// Heights by line count: one line gives 300, two give 500, three give 540.
		if (systems.size() ==1) height = 300;
		if (systems.size() > 2) height = 180*systems.size(); 
		dataViewPanel.setPreferredSize(new Dimension(width, height));
		dataViewPanel.setLayout(new GridLayout(0,1));
		// One row per line and one column per bit; initRenderer fills each row.
		dataSets = new ShiftingDataSet [systems.size()][bitNums.size()];
		
		DVView dataView = new DVView("Trip View", DVView.VERTICAL_LAYOUT);
		charts = new Chart [systems.size()];;
		for (int i = 0; i < systems.size(); i++) {
			charts[i] = new Chart();
			initChart(charts[i], systems.get(i));
			DataView singleView = new DataView(initRenderer(charts[i], bitNums, bitText, i));
			singleView.setName(systems.get(i));
			dataView.addDataView(singleView);
		}
		viewer.addView(dataView);
		return viewer;
	}

	/**
	 * Returns false without opening the window when no line or no bit is chosen. nodes is read by
	 * line index, so it needs at least as many entries as systems.
	 */
	public boolean showPlot(Vector <String> systems, Vector <String> bitNums, Vector<String> bitText, Vector<Integer> nodes) {
		if (systems.size() == 0) {
			JOptionPane.showMessageDialog(null, "Select a System");
			return false;
		}
		if (bitNums.size() == 0) {
			JOptionPane.showMessageDialog(null, "No Bits Selected");
			return false;
		}
		dataViewPanel.add(createViewer(systems, bitNums, bitText));
		frame.getContentPane().add(dataViewPanel);
		frame.pack();
		frame.setVisible(true);
		JobControl jobControl;
		for (int i = 0; i < systems.size(); i++) {
			jobControl = new JobControl();
			// Each job gets the data sets and chart of its own line.
			jobControl.setDataSet(dataSets[i], charts[i]);
			jobControl.startJob(TripDisplayFrame.user, nodes.get(i), bitNums);
			jobVector.add(jobControl);
		}
		return true;
	}
	
	/**
	 * Only ends the jobs; the window and its data remain until disposeFrame.
	 */
	public void stopPlot() {
		for (int i = 0; i < jobVector.size(); i++) {
			jobVector.get(i).stopJob();
		}
	}
	
	public void disposeFrame() {
		frame.dispose();
	}
}
