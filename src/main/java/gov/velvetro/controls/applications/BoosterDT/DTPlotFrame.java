/*
 * Builds a chart window that totals downtime entries for each named trace, either over the whole
 * date range or split by year, month or day. The constructor reads the date range from the main
 * frame's toolbar and the plot and trace settings from two setup tables. It then creates one
 * renderer per named trace row and calls setupXScale, setupYScale and parseData in that order.
 * setupXScale fills xStepStrings with one category label per period after a leading spacer, and
 * parseData sizes its per-trace arrays from that list and sums rows of the main table into each
 * category. A right-click menu places text labels at the clicked point.
 */
package gov.velvetro.controls.applications.BoosterDT;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.CoordinateSystem;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.scale.ImageCategoryStepsDefinition;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.DoublePoint;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class DTPlotFrame extends JControlsFrame {
	
	/**
	 * Start of the date range from the toolbar; the labels in setupXScale and the period
	 * boundaries in parseData both begin here.
	 */
	private Calendar timeRangeMin;
	private Calendar timeRangeMax = Calendar.getInstance();
	
	/**
	 * Holds settings decoded from row 0 of the plot table under "plotColor", "plotRenderer" and
	 * "plotXUnit"; the unit is null for an entire-span plot.
	 */
	private HashMap plotHashMap = new HashMap();
	/**
	 * One x-axis label per category; index 0 is always a blank spacer, which parseData gives a y
	 * of 0.
	 */
	private Vector<String> xStepStrings = new Vector<String>();
	/**
	 * Indexed [trace][category]; each inner array has xStepStrings.size() entries.
	 */
	private double[][] xData;
	private double[][] yData;
	
	private Chart plot;

	private JTable setupTraceTable;
	private JTable setupPlotTable;
	
	
	private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
	
	/**
	 * Pixel position of the last right-click, written by the mouse listener and read by the Add
	 * Label action.
	 */
	private int clickX = 0;
	private int clickY = 0;
	
	/**
	 * param is the header text. setupPlotTable row 0 holds, by column, the area color, a Boolean
	 * for showing values, the renderer name, the x unit and the metric ("Count" or "Duration");
	 * setupTraceTable rows hold a color and a trace name.
	 */
	public DTPlotFrame(String param, JTable setupPlotTable, JTable setupTraceTable) {

		this.setupPlotTable = setupPlotTable;
		this.setupTraceTable = setupTraceTable;

		setSize(500, 302);
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));

		try {
			
			//convert date/time filter strings to Calendar objects:
			timeRangeMin = Calendar.getInstance();
			// The date and time fields are joined with three spaces before being parsed with
			// BoosterDT.normalDateOutFormat.
			timeRangeMin.setTime(BoosterDT.normalDateOutFormat.parse(BoosterDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim()+"   "+BoosterDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim()));
			
			timeRangeMax = Calendar.getInstance();
			timeRangeMax.setTime(BoosterDT.normalDateOutFormat.parse(BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim()+"   "+BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim()));
			
		} catch (ParseException e) {
			
			// On a parse failure, the affected bound and any bound after it keep the current time
			// set by Calendar.getInstance.
			e.printStackTrace();
			BoosterDT.reportError(e, null, false);
		}
		
		plot = new Chart();

		JLabel headerLabel = new JLabel(param);
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel.setOpaque(true);

		plot.setHeader(headerLabel);
				
		plotHashMap.put("plotColor", (Color)setupPlotTable.getValueAt(0, 0));
		plot.getArea().setStyle(new Style(null, (Color)plotHashMap.get("plotColor")));
		
		//renderer type ids: 4 = bars, 3 = points, 2 = lines
		if(setupPlotTable.getValueAt(0, 2).toString().matches("Bars")) {
			plotHashMap.put("plotRenderer", 4);
		} else if(setupPlotTable.getValueAt(0, 2).toString().matches("Points")) {
			plotHashMap.put("plotRenderer", 3);
		} else if(setupPlotTable.getValueAt(0, 2).toString().matches("Lines")) {
			plotHashMap.put("plotRenderer", 2);
		}
		
		// "Entire Span" stores null, which setupXScale and parseData treat as a single category
		// covering all rows.
		if(setupPlotTable.getValueAt(0, 3).toString().matches("Entire Span")) {
			plotHashMap.put("plotXUnit", null);
		} else if(setupPlotTable.getValueAt(0, 3).toString().matches("Year")) {
			plotHashMap.put("plotXUnit", Calendar.YEAR);
		} else if(setupPlotTable.getValueAt(0, 3).toString().matches("Month")) {
			plotHashMap.put("plotXUnit", Calendar.MONTH);			
		} else if(setupPlotTable.getValueAt(0, 3).toString().matches("Day")) {
			plotHashMap.put("plotXUnit", Calendar.DAY_OF_MONTH);			
		}
				
		plot.setLegendVisible(true);
		
		// Only the first ten trace rows are read, and rows with a null or empty name are skipped,
		// so the renderer count equals the number of named traces.
		for(int i = 0; i < 10; i++) {		
			if(setupTraceTable.getValueAt(i, 1) != null && setupTraceTable.getValueAt(i, 1).toString().length() > 0) {
				
				ChartRenderer renderer = ChartRenderer.create((Integer)plotHashMap.get("plotRenderer"));
				renderer.setDataSet(new DefaultDataSet(setupTraceTable.getValueAt(i, 1).toString().trim()));
				
				renderer.setStyle(0, new Style(new BasicStroke(1f), ((Color)setupTraceTable.getValueAt(i, 0)).darker(), (Color)setupTraceTable.getValueAt(i, 0)));
				
				plot.addRenderer(renderer);
			}
		}

		// Renderers must already be added because setupXScale sizes the axis from the renderer
		// count, and parseData runs afterwards because it sizes its arrays from the labels
		// setupXScale produces.
		setupXScale(plotHashMap.get("plotXUnit"));
		setupYScale();
		
		JMenuItem addLabelMenuItem = new JMenuItem("Add Label...");
		addLabelMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String text = JOptionPane.showInputDialog(plot.getArea(), "Enter label text:", "Booster DownTime:  Add Label", JOptionPane.QUESTION_MESSAGE);
				if(text != null) {
				
					CoordinateSystem chartCoords = plot.getCoordinateSystem();
					
					// The saved pixel position is converted to data coordinates, so the label
					// stays attached to that point of the chart.
					ChartAnnotation label = new ChartAnnotation(new String(text), chartCoords.xToData(clickX, true), chartCoords.yToData(clickY, true), true);
					// White at alpha 150 of 255 lets the plot show through the label.
					label.getLabelRenderer().setBackground(new Color(255, 255, 255, 150));
					label.getLabelRenderer().setBorder(new LineBorder(Color.BLACK, 1));
					
					plot.addDecoration(label);
					plot.repaintChart();
				}
			}
		});
		
		final JPopupMenu popUpMenu = new JPopupMenu();
		popUpMenu.add(addLabelMenuItem);
		
		plot.getArea().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// Only the right button opens the menu, and the click position is saved first so
				// the menu action can place the label there.
				if(e.getButton() == MouseEvent.BUTTON3) {
					
					clickX = e.getX();
					clickY = e.getY();
					
					popUpMenu.show(plot.getArea(), e.getPoint().x, e.getPoint().y);
				}
			}
		});
		
		parseData();
				
		add(plot);
	}
	
	/**
	 * Fills xData and yData for each renderer, loads them into its data set, sizes the bars and
	 * adds value labels. Each category after the spacer holds either a count of matching
	 * main-table rows or the sum of their Double duration column, depending on column 4 of the
	 * plot table.
	 */
	private void parseData() {
		
		//initialize double arrays for X/Y plot point data:
		xData = new double[plot.getRenderersCount()][];
		yData = new double[plot.getRenderersCount()][];
		
		for(int i = 0; i < plot.getRenderersCount(); i++) {
			
			xData[i] = new double[xStepStrings.size()];
			yData[i] = new double[xStepStrings.size()];

			Calendar dateRangeMin = Calendar.getInstance();
			dateRangeMin.setTime(timeRangeMin.getTime());
				
			for(int x = 0; x < xStepStrings.size(); x++) {

				if((Integer)plotHashMap.get("plotRenderer") == 2 || (Integer)plotHashMap.get("plotRenderer") == 3) {
					xData[i][x] = plot.getXScale().getStepsDefinition().getSteps().get(x);
				} else if((Integer)plotHashMap.get("plotRenderer") == 4) {
					// Bars of n traces are shifted around the step by i minus (n-1)/2 so they sit
					// side by side; with 3 traces the offsets are -1, 0 and +1.
					xData[i][x] = plot.getXScale().getStepsDefinition().getSteps().get(x) - ((plot.getRenderersCount()-1.0)/2.0) + (i);
				}

				if(x == 0) {
					
					yData[i][x] = 0;
					
				} else {
					
					double counter = 0.0;
						
					if(plotHashMap.get("plotXUnit") != null) {
							
						//end of the current period, truncated to the start of the next unit:
						Calendar dateRangeMax = Calendar.getInstance();
						dateRangeMax.setTime(dateRangeMin.getTime());
						// With DAY and a start of Jan 30 10:00, the first period is Jan 30 10:00
						// to Jan 31 00:00, and each later period is a whole day, because
						// dateRangeMin then moves to this end.
						dateRangeMax.add((Integer)plotHashMap.get("plotXUnit"), 1);
							
						if((Integer)plotHashMap.get("plotXUnit") == Calendar.YEAR) {
							dateRangeMax.set(dateRangeMax.get(Calendar.YEAR), 0, 1, 0, 0, 0);
						} else if((Integer)plotHashMap.get("plotXUnit") == Calendar.MONTH) {
							dateRangeMax.set(dateRangeMax.get(Calendar.YEAR), dateRangeMax.get(Calendar.MONTH), 1, 0, 0, 0);
						} else if((Integer)plotHashMap.get("plotXUnit") == Calendar.DAY_OF_MONTH) {
							dateRangeMax.set(dateRangeMax.get(Calendar.YEAR), dateRangeMax.get(Calendar.MONTH), dateRangeMax.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						}

						dateRangeMin.get((Integer)plotHashMap.get("plotXUnit"));
							
						for(int row = 0; row < BoosterDT.controlsFrame.table.getRowCount(); row++) {
									
							Calendar tableDate = Calendar.getInstance();
							tableDate.setTime((Date)BoosterDT.controlsFrame.table.getValueAt(row, 1));
							tableDate.get((Integer)plotHashMap.get("plotXUnit"));
								
							// A row counts when its date is after the period start and at or
							// before its end, so a row exactly at the range start is left out; the
							// trace name acts as a regular expression that must match the whole of
							// column 0.
							if(tableDate.compareTo(dateRangeMax) <= 0 && tableDate.compareTo(dateRangeMin) > 0 && BoosterDT.controlsFrame.table.getValueAt(row, 0).toString().matches(plot.getRenderer(i).getDataSource().getDataSet(0).getName())) {
									
								if(setupPlotTable.getValueAt(0, 4).toString().matches("Count")) {
									counter++;
								} else if(setupPlotTable.getValueAt(0, 4).toString().matches("Duration")) {
									counter += (Double)BoosterDT.controlsFrame.table.getValueAt(row, 2);
								}
							}
						}
						
						dateRangeMin.setTime(dateRangeMax.getTime());
						
					} else {
							
						for(int row = 0; row < BoosterDT.controlsFrame.table.getRowCount(); row++) {
							
							// With no unit, the whole table is summed without a date filter, and
							// the total goes to the single category after the spacer.
							if(BoosterDT.controlsFrame.table.getValueAt(row, 0).toString().matches(plot.getRenderer(i).getDataSource().getDataSet(0).getName())) {
								
								if(setupPlotTable.getValueAt(0, 4).toString().matches("Count")) {
									counter++;
								} else if(setupPlotTable.getValueAt(0, 4).toString().matches("Duration")) {
									counter += (Double)BoosterDT.controlsFrame.table.getValueAt(row, 2);
								}
							}
						}
					}
					
					yData[i][x] = counter;
				}
			}				
			
			((DefaultDataSet)plot.getRenderer(i).getDataSource().getDataSet(0)).add(xData[i], yData[i]);
			
			// Each bar takes 100/(n+1) percent of the width, which is 25% with 3 traces;
			// setupXScale likewise gives each category n+1 axis units.
			if(plot.getRenderer(i) instanceof BarChartRenderer) {
				((BarChartRenderer)plot.getRenderer(i)).setWidthPercent((1.0 / (plot.getRenderersCount()+1.0)) * 100.0);
			}
			
			for(int j = 0; j < yData[i].length; j++) {
					
				double y = yData[i][j];

				DataWindow dataWindow = new DataWindow(
								plot.getCoordinateSystem().getVisibleDataWindow(null).getXRange().getMin(),
								plot.getCoordinateSystem().getVisibleDataWindow(null).getXRange().getMax(),
								y, y);

				// The data x is mapped proportionally from the full axis length onto the visible x
				// range, so it equals xData when the whole axis is visible.
				double x = dataWindow.getXRange().getMin() + ((dataWindow.getXRange().getLength() * (xData[i][j] / plot.getXAxis().getRange().getLength())));
				DoublePoint point = new DoublePoint(x, y);
				
				// Index 0 always has a y of 0, so for lines and points the else branch removes
				// that spacer point and the trace starts at the first real category.
				if(y > 0) {

					// Value labels need a positive value and a true Boolean in column 1 of the
					// plot table; "#0.00" shows 3.5 as "3.50".
					if((Boolean)setupPlotTable.getValueAt(0, 1) == true) {
					
						ChartAnnotation label = new ChartAnnotation(decimalFormat.format(y));
						label.getLabelRenderer().setBackground(null);
						label.getLabelRenderer().setBorder(null);
						label.getLabelRenderer().setHorizontalAlignment(SwingConstants.CENTER);
						label.getLabelRenderer().setVerticalAlignment(SwingConstants.BOTTOM);
					
						label.setLocation(point, true);
						plot.addDecoration(label);
					}
					
				} else if(((Integer)plotHashMap.get("plotRenderer") == 2 && j == 0) || ((Integer)plotHashMap.get("plotRenderer") == 3 && j == 0)) {
					((DefaultDataSet)plot.getRenderer(i).getDataSource().getDataSet(0)).remove(0, j);
				}
			}				
		}	

		// Adds 10% above the top of the range, e.g. 20 becomes 22, so text drawn above the highest
		// point has room.
		plot.getYAxis().setMax(plot.getYAxis().getMax() * 1.10);
	}
	
	/**
	 * plotUnit is a Calendar field constant, or null for an entire-span plot.
	 */
	private void setupXScale(Object plotUnit) {
		
		plot.getXScale().setVisible(true);
		
		plot.getXScale().setTitleFont(new Font("Arial", Font.PLAIN, 12));
		plot.getXScale().setTitle("("+BoosterDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim()+"   "+BoosterDT.controlsFrame.toolBar.timeRangeMinTextField.getText()
							+"     to     "+BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim()+"   "+BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField.getText()+")");
		
		plot.getXScale().setMajorTickSize(5);
		plot.getXScale().setLabelOffset(10);
		plot.getXGrid().setVisible(false);

		if(plotUnit != null) {

			Calendar dateRangeMin = Calendar.getInstance();
			dateRangeMin.setTime(timeRangeMin.getTime());
			
			xStepStrings.add(" "); //add first spacer.
			
			// Steps one unit at a time from the range start until it passes the end; months are
			// labelled "M/YY" (month plus one, then the last two digits of the year), while years
			// and days show their field value.
			while(dateRangeMin.compareTo(timeRangeMax) <= 0) {
								
				if((Integer)plotUnit == Calendar.MONTH) {
				
					xStepStrings.add(Integer.toString(dateRangeMin.get(Calendar.MONTH)+1)+"/"+Integer.toString(dateRangeMin.get(Calendar.YEAR)).substring(2));

				} else {
		
					xStepStrings.add(Integer.toString(dateRangeMin.get((Integer)plotUnit)));
				}
							
				dateRangeMin.add((Integer)plotUnit, 1);
			}
			
			// Compares the last label with the end bound's field and, when they differ, appends
			// the period after the loop, which covers the partial last period. For days from Jan
			// 30 10:00 to Feb 2 08:00, the loop gives 30, 31 and 1, then 2 is added.
			if(!xStepStrings.get(xStepStrings.size()-1).matches(Integer.toString(timeRangeMax.get((Integer)plotUnit))) && (Integer)plotUnit != Calendar.MONTH ||
					!xStepStrings.get(xStepStrings.size()-1).matches(Integer.toString(timeRangeMax.get((Integer)plotUnit)+1)) && (Integer)plotUnit == Calendar.MONTH) {
				
				if((Integer)plotUnit == Calendar.MONTH) {

					xStepStrings.add(Integer.toString(dateRangeMin.get(Calendar.MONTH)+1)+"/"+Integer.toString(dateRangeMin.get(Calendar.YEAR)).substring(2));

				} else {

					xStepStrings.add(Integer.toString(dateRangeMin.get((Integer)plotUnit)));
				}
			}
			
		} else {
			
			xStepStrings.add(" "); //add first spacer.
			xStepStrings.add(" "); //add last spacer.
		}

		plot.getXScale().getAxis().setMin(0);
		// The axis length is the label count times one more than the trace count.
		plot.getXScale().getAxis().setMax(xStepStrings.size()*(plot.getRenderersCount()+1.0));
		
		plot.getXScale().getAxis().setVisibleMin(0);
		plot.getXScale().getAxis().setVisibleMax(xStepStrings.size()*(plot.getRenderersCount()+1.0));
		
		// Above 15 labels, only indices that are multiples of size/15 keep their text, and those
		// indices are printed to standard output; with 40 labels the step is 2, so odd indices are
		// blanked.
		if(xStepStrings.size() > 15) {
			
			int skipCounter = xStepStrings.size()/15;
			
			for(int i = 1; i < xStepStrings.size(); i++) {
				
				if(i%skipCounter == 0) {
					
					System.out.println(i);
					
				} else {
				
					xStepStrings.set(i, " ");
				}
			}
		}
		
		// The labels become the category steps whose positions parseData reads back as x values.
		ImageCategoryStepsDefinition stepsDefiniton = new ImageCategoryStepsDefinition(false, xStepStrings.toArray(new String[xStepStrings.size()]));		
		plot.getXScale().setStepsDefinition(stepsDefiniton);
	}
	
	/**
	 * The y title is the metric name from column 4, and the axis ranges automatically from the
	 * data with its minimum set to 0.
	 */
	private void setupYScale() {

		plot.getYGrid().setVisible(true);
		
		plot.getYScale().setTitleFont(new Font("Arial", Font.PLAIN, 12));
		plot.getYScale().setTitle(setupPlotTable.getValueAt(0, 4).toString());
		
		plot.getYScale().getAxis().setAutoRange(true);
		plot.getYScale().getAxis().setAutoVisibleRange(true);
		plot.getYScale().getAxis().setMin(0);
		
		plot.getYScale().setVisible(true);
	}
}
