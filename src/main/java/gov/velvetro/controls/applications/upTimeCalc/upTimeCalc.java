/*
 * Builds a Swing window where the user picks one of three beam-data sources and a start/stop time
 * range, then fetches uptime charts for that range and shows them as two tabs. The source buttons
 * only set the shared whichData selector. The Run button reads both text fields and dispatches on
 * whichData to one of three update methods. Each update method parses the strings with the pattern
 * MMddyyHHmmss, asks its plot class to build two charts, then replaces the tabs in the static
 * plotsPane with new chart panels held in gPanel1 and gPanel2. Before the first run, jbInit fills
 * the tabs with placeholder charts built from a two-point series.
 */
package gov.velvetro.controls.applications.upTimeCalc;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.tools.publicplots.BNBUptime;
import gov.velvetro.controls.tools.publicplots.NuMIUptimeLong;
import gov.velvetro.controls.tools.publicplots.gm2UptimeLong;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class upTimeCalc extends JControlsFrame {
	/* 1: numi
	 * 2: BNB
	 * 3: g-2
	 */
	int whichData = 1;
	/**
	 * Static, so the update methods and every instance share one tabbed pane; each update clears
	 * it and refills it with two tabs.
	 */
	static JTabbedPane plotsPane = null;
	JPanel gPanel1 = null;
	JPanel gPanel2 = null;

	/**
	 * The framework is initialised with the arguments before the window is constructed, because
	 * jbInit asks ApplicationManager for the DaqUser.
	 */
	public static void main(String[] args) {
		ApplicationManager.init(args);
		new upTimeCalc();
	}

	@Override
	protected void jbInit() throws Exception {
		this.setTitle("PFDTest");

		getContentPane().add(new JLabel("up Time calculations"));
		user = (DaqUser) ApplicationManager.getDaqUser(true);
		JPanel buttonsP = new JPanel(new FlowLayout());
		JPanel datesP = new JPanel(new FlowLayout());
		JPanel dateFields = new JPanel(new FlowLayout());
		JPanel plotsP = new JPanel(new FlowLayout());
		plotsPane = new JTabbedPane();

		Container contentPane = getContentPane();
		JButton NuMI_button = new JButton("Numi");
		// Source buttons only change whichData and publish a message; nothing is fetched until Run
		// is pressed.
		NuMI_button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				upTimeCalc.publishMessage("Numi Data!");
				whichData = 1;
			}
		});

		JButton BNB_button = new JButton("BNB");
		BNB_button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				upTimeCalc.publishMessage("BNB Data!");
				whichData = 2;
			}
		});

		JButton gm2_button = new JButton("g-2");
		gm2_button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				upTimeCalc.publishMessage("g-2 Data!");
				whichData = 3;
			}
		});

		buttonsP.add(NuMI_button);
		buttonsP.add(BNB_button);
		buttonsP.add(gm2_button);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

		topPanel.add(buttonsP);
		JLabel startLabel = new JLabel("Start (mmddyyhhMMss)");
		// The twelve digits are two each for month, day, year, hour, minute and second, matching
		// the MMddyyHHmmss pattern used by the update methods; "040323000000" is month 04, day 03,
		// year 23 at 00:00:00.
		final JTextField startText = new JTextField("040323000000");
		JLabel stopLabel = new JLabel("Stop (mmddyyhhMMss)");
		final JTextField stopText = new JTextField("040723000000");

		datesP.add(startLabel);
		datesP.add(stopLabel);
		dateFields.add(startText);
		dateFields.add(stopText);
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.Y_AXIS));

		datePanel.add(datesP);
		datePanel.add(dateFields);

		JButton runButton = new JButton("Run");
		runButton.addActionListener(new java.awt.event.ActionListener() {

			// Both fields are read when Run is clicked, so edits made after choosing a source
			// still take effect.
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String startText_String = startText.getText();
				String stopText_String = stopText.getText();

				upTimeCalc.publishMessage("start string " + startText_String);
				upTimeCalc.publishMessage("stop string =" + stopText_String);

				// The values 1, 2 and 3 select NuMI, BNB and g-2, in the order set by the buttons;
				// any other value publishes "no data" and changes no tabs.
				switch (whichData) {
				case 1:
					upTimeCalc.publishMessage("fetching NuMI Data - may take a few minutes");
					try {
						updateNumiPlots(startText_String, stopText_String);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					;
					break;
				case 2:
					upTimeCalc.publishMessage("fetching BNB Data - may take a few minutes");
					try {
						updateBNBPlots(startText_String, stopText_String);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					;
					break;
				case 3:
					upTimeCalc.publishMessage("fetching g-2 Data - may take a few minutes");
					try {
						updategm2Plots(startText_String, stopText_String);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					;
					break;
				default:
					upTimeCalc.publishMessage("no data");
					break;
				}
				// The update methods catch their own exceptions, so this timestamp is published
				// even when parsing or fetching fails.
				upTimeCalc.publishMessage(new Date().toString());
			}

		});

		buttonsP.add(runButton);

		try {
			TimeSeries series1 = new TimeSeries("up time", Second.class);

			// Thread.sleep puts the second new Second() in a later second, so addOrUpdate adds a
			// second point instead of overwriting the first: 170.0 and then 175.0 about four
			// seconds later.
			series1.addOrUpdate(new Second(), 170.0);
			Thread.sleep(4000);
			series1.addOrUpdate(new Second(), 175.0);

			TimeSeriesCollection timeseriesdataset2 = new TimeSeriesCollection(series1);

			JFreeChart chartS3; // time series chart
			JFreeChart hChart;

			/* start on the time series chart first */

			DateAxis timeAxis = new DateAxis("Date");
			NumberAxis percentAxis = new NumberAxis("Num Protons (e15)");
			NumberAxis uptimeAxis = new NumberAxis("Integrated % Uptime");
			// The renderer argument is null here and is supplied on the next line as a line
			// renderer with tooltips.
			XYPlot sPlot = new XYPlot(timeseriesdataset2, timeAxis, uptimeAxis, null);

			sPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));

			chartS3 = new JFreeChart("Placeholder Plot", JFreeChart.DEFAULT_TITLE_FONT, sPlot, true);
			hChart = new JFreeChart("Placeholder Histogram", JFreeChart.DEFAULT_TITLE_FONT, sPlot, true);
			gPanel1 = new ChartPanel(chartS3, true, true, true, true, true);
			gPanel2 = new ChartPanel(hChart, true, true, true, true, true);
			System.out.println(gPanel1);
			plotsPane.addTab("Place1", gPanel1);
			plotsPane.addTab("Place2", gPanel2);
		}

		catch (Exception ex) {
			// If building the placeholders throws, the tabbed pane stays empty, but the layout
			// below still runs.
			ex.printStackTrace();
		}

		contentPane.setLayout(new BorderLayout());
		// Buttons go north, the date labels and fields go in the centre, and the chart tabs go
		// south; pack then sizes the window to these parts.
		contentPane.add(topPanel, BorderLayout.NORTH);
		contentPane.add(datePanel, BorderLayout.CENTER);
		contentPane.add(plotsPane, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * A static wrapper, so the anonymous listeners and the update methods can publish through the
	 * class name.
	 */
	public static void publishMessage(String message) {
		MessageViewer.publish(message);
	}

	/**
	 * If either string fails to parse, or plot building throws, the exception is printed and the
	 * current tabs stay, because removeAll runs only after both charts exist; the method returns 1
	 * in every case.
	 */
	public int updateNumiPlots(String startText_String, String stopText_String) {
		try {
			NuMIUptimeLong plot = new NuMIUptimeLong();
			SimpleDateFormat messageDateFormat = new SimpleDateFormat("MMddyyHHmmss");
			plot.makeThePlots(messageDateFormat.parse(startText_String), messageDateFormat.parse(stopText_String));
			JFreeChart updateChart = plot.getUpdataChart();
			JFreeChart histogramChart = plot.getHistogramChart();

			// The pane is cleared before the new tabs are added, so each successful run leaves
			// exactly two tabs, "third" and "fourth".
			plotsPane.removeAll();
			gPanel1 = new ChartPanel(updateChart, true, true, true, true, true);
			gPanel2 = new ChartPanel(histogramChart, true, true, true, true, true);

			plotsPane.addTab("third", gPanel1);
			plotsPane.addTab("fourth", gPanel2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;

	}

	/**
	 * Follows the same steps and error handling as updateNumiPlots, but uses gm2UptimeLong to
	 * build the charts.
	 */
	public int updategm2Plots(String startText_String, String stopText_String) {
		try {
			gm2UptimeLong plot = new gm2UptimeLong();
			SimpleDateFormat messageDateFormat = new SimpleDateFormat("MMddyyHHmmss");
			plot.makeThePlots(messageDateFormat.parse(startText_String), messageDateFormat.parse(stopText_String));
			JFreeChart updateChart = plot.getUpdataChart();
			JFreeChart histogramChart = plot.getHistogramChart();

			plotsPane.removeAll();
			gPanel1 = new ChartPanel(updateChart, true, true, true, true, true);
			gPanel2 = new ChartPanel(histogramChart, true, true, true, true, true);

			plotsPane.addTab("third", gPanel1);
			plotsPane.addTab("fourth", gPanel2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;

	}

	/**
	 * Follows the same steps and error handling as updateNumiPlots, but uses BNBUptime to build
	 * the charts.
	 */
	public int updateBNBPlots(String startText_String, String stopText_String) {
		try {
			BNBUptime plot = new BNBUptime();
			SimpleDateFormat messageDateFormat = new SimpleDateFormat("MMddyyHHmmss");
			plot.makeThePlots(messageDateFormat.parse(startText_String), messageDateFormat.parse(stopText_String));
			JFreeChart updateChart = plot.getUpdataChart();
			JFreeChart histogramChart = plot.getHistogramChart();

			plotsPane.removeAll();
			gPanel1 = new ChartPanel(updateChart, true, true, true, true, true);
			gPanel2 = new ChartPanel(histogramChart, true, true, true, true, true);

			plotsPane.addTab("third", gPanel1);
			plotsPane.addTab("fourth", gPanel2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;

	}

	/**
	 * Set in jbInit from ApplicationManager.getDaqUser(true).
	 */
	DaqUser user;

}
