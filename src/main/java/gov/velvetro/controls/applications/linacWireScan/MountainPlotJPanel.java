/*
 * Lets the user pick wires, one position plane, plot limits and a display style, then opens a
 * separate window that stacks each chosen wire's profile as a vertically offset curve. The Plot
 * Data listener collects the selections and builds a PlotFrame. PlotFrame copies the data set from
 * the chart that LinacWireScan returns for each wire and plane into a MountainDataSource. The
 * limits table writes straight into this panel's positionMin, positionMax, pointSize, lineWidth
 * and yOffset fields, and PlotFrame reads those fields and the radio buttons only while it is
 * built, so edits affect windows opened later, not ones already open. Plotting is refused while a
 * scan runs.
 */
package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.MountainDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MountainPlotJPanel extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Copied once when the panel is built; the limits table uses it as the text color of its value
	 * column.
	 */
	Color darkGreen = LinacWireScan.darkGreen;

	final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	final static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("d-MMM-yyyy");

	LinacWireScan linacWireScan = null;

	PlotParametersJTable plotParametersJTable;
	Wire[] plotWire;
	Plane[] plotPlane;

	// Plot data
	JList wireListPlotSelection;
	JList planeListPlotSelection;
	JButton clearSelectionButtonPlotSelection;
	JButton plotDataButtonPlotSelection;

	JRadioButton legendNorthRB;
	JRadioButton legendEastRB;
	JRadioButton legendInsideRB;
	JRadioButton legendNoneRB;

	JRadioButton pointRB;
	JRadioButton lineRB;

	/**
	 * Defaults shown in the limits table; positionMin and positionMax become the fixed X axis
	 * range and yOffset is the vertical spacing given to the mountain data source.
	 */
	double positionMin = -40.;
	double positionMax = 40.;
	double yOffset = .1;
	int pointSize = 2;
	int lineWidth = 1;

	/**
	 * Field initializers run before this body, so the table model built below already sees the
	 * default limits and darkGreen.
	 */
	MountainPlotJPanel (LinacWireScan linacWireScan) {
		this.linacWireScan = linacWireScan;

		// Will make sub-panels large enough to fit their contents
		setLayout (new GridLayout (0, 1)); 

		JPanel plotDataPanel = new JPanel ();
		plotDataPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLineBorder (Color.blue), "Data Selection", 2, 2));
		add (plotDataPanel);

		// Any number of wires may be picked; an empty selection later means every wire.
		wireListPlotSelection = new JList (Wire.values ());
		wireListPlotSelection.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane wireJScrollPane = new JScrollPane (wireListPlotSelection);
		wireJScrollPane.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLineBorder (Color.blue), "Wire", 2, 2));
		plotDataPanel.add (wireJScrollPane);

		// planeListPlotSelection
		JPanel planeContainer = new JPanel (new BorderLayout ());
		plotDataPanel.add (planeContainer);
			JPanel planeListPanel = new JPanel (new GridLayout (1, 1));
			planeContainer.add (planeListPanel, BorderLayout.CENTER);
				planeListPlotSelection = new JList (Plane.values ());
				// Single selection with index 0 preselected, so a plane is normally chosen when
				// Plot Data is pressed.
				planeListPlotSelection.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
				planeListPlotSelection.setSelectedIndex (0);
					JScrollPane planeJScrollPane = new JScrollPane (planeListPlotSelection) ;
					planeJScrollPane.setPreferredSize (new Dimension (100, 100));
					planeJScrollPane.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLineBorder (Color.blue), "Position Plane", 2, 2));
				planeListPanel.add (planeJScrollPane);

		// Plot Parameters
		JPanel parametersPanel;
			// Table with min & max position etc
			plotParametersJTable = new PlotParametersJTable ();
			plotParametersJTable.setBackground (Color.white);

		parametersPanel = new JPanel ();
		parametersPanel.setLayout (new BorderLayout ());
		parametersPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLineBorder (Color.blue), "Plot Limits", 2, 2));
		parametersPanel.add (plotParametersJTable, BorderLayout.CENTER);
		// The table is not inside a scroll pane, so its header is not placed automatically and is
		// added above it by hand.
		parametersPanel.add (plotParametersJTable.getTableHeader (), BorderLayout.PAGE_START);
		plotDataPanel.add (parametersPanel);

		// Line vs point
		JPanel lineStylePanel = new JPanel (new GridLayout (2, 1));
			lineStylePanel.setBorder (BorderFactory.createLineBorder (Color.blue));
			lineStylePanel.setBackground (Color.white);
				ButtonGroup gbtn1 = new ButtonGroup ();
					lineRB = new JRadioButton ("Lines");
					lineRB.setBackground (Color.white);
					lineStylePanel.add (lineRB);
					gbtn1.add (lineRB);
					pointRB = new JRadioButton ("Points");
					lineStylePanel.add (pointRB);
					pointRB.setBackground (Color.white);
					gbtn1.add (pointRB);
					// Lines is the default; PlotFrame uses a polyline renderer for it and a
					// scatter renderer otherwise.
					lineRB.setSelected (true);
		plotDataPanel.add (lineStylePanel);

		// Legend position
		JPanel legendPanel = new JPanel (new GridLayout (4, 1));
		legendPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLineBorder (Color.blue), "Legend Positon", 2, 2));
		legendPanel.setPreferredSize (new Dimension (100, 100));
			ButtonGroup gbtn3 = new ButtonGroup ();
				legendNorthRB = new JRadioButton ("North");
				legendNorthRB.setBackground (Color.white);
				legendPanel.add (legendNorthRB);
				gbtn3.add (legendNorthRB);
				legendEastRB = new JRadioButton ("East");
				legendEastRB.setBackground (Color.white);
				legendPanel.add (legendEastRB);
				gbtn3.add (legendEastRB);
				legendInsideRB = new JRadioButton ("Inside");
				legendInsideRB.setBackground (Color.white);
				legendPanel.add (legendInsideRB);
				gbtn3.add (legendInsideRB);
				legendNoneRB = new JRadioButton ("No Legend");
				legendNoneRB.setBackground (Color.white);
				legendPanel.add (legendNoneRB);
				gbtn3.add (legendNoneRB);
				// Inside is the default and becomes a floating legend in PlotFrame.
				legendInsideRB.setSelected (true);
		plotDataPanel.add (legendPanel);

		// Clear & plot buttons
		clearSelectionButtonPlotSelection = new JButton ("Clear Selection");
		clearSelectionButtonPlotSelection.addActionListener (new ClearSelectionButtonPlotSelectionListener ());
		plotDataPanel.add (clearSelectionButtonPlotSelection);

			plotDataButtonPlotSelection = new JButton ("Plot Data");
			plotDataButtonPlotSelection.addActionListener (new plotDataButtonPlotSelectionListener ());
			plotDataPanel.add (plotDataButtonPlotSelection);

	}

	// ============================================== inits =========================================
	protected void jbinit () {
	}
	// -----------------------------------------------------------------------------------------------------------------


	// -----------------------ClearSelectionButtonPlotSelectionListener-----------------------------
	class ClearSelectionButtonPlotSelectionListener implements ActionListener  {
		public void actionPerformed (ActionEvent event) {
			Object source = event.getSource ();
			// Each listener ignores events from any source but its own button.
			if (source != clearSelectionButtonPlotSelection) return;
			wireListPlotSelection.clearSelection ();
			planeListPlotSelection.clearSelection ();
			// Restores the first plane after clearing, so the next plot still has a plane to use.
			planeListPlotSelection.setSelectedIndex (0);
		}
	}
	// ------------------------------plotDataButtonPlotSelectionListener---------------------------
	class plotDataButtonPlotSelectionListener implements ActionListener  {
		public void actionPerformed (ActionEvent event) {
			Object source = event.getSource ();
			if (source != plotDataButtonPlotSelection) return;

			// While a scan runs the request is refused with a dialog on the main frame and no plot
			// window is built.
			if (linacWireScan.isScanning ()) {
				JOptionPane.showMessageDialog (LinacWireScan.jFrame, "Mountain Plots not allowed while a Wire Scan is in progress");
				return;
			}

			// With no wire selected, every Wire value is plotted in declaration order.
			Wire[] plotWire = ConvertArray.convertObjectWireArray (wireListPlotSelection.getSelectedValues ());
			if (plotWire.length <= 0) {
				plotWire = Wire.values ();
			}

			Plane[] plotPlane = ConvertArray.convertObjectPlaneArray (planeListPlotSelection.getSelectedValues ());
			// An empty plane selection is reported in red in the application message window and
			// nothing is plotted.
			if (plotPlane.length <= 0) {
				ApplicationMessageWindow.getApplicationMessageWindow ().info ("No Plane to Plot", Color.red);
				return;
			}

			// Only the first selected plane is used, and the current limit fields are passed by
			// value, so later table edits do not move this window's axis.
			new PlotFrame (plotWire, plotPlane[0], positionMin, positionMax);

			return;
		}
	}
	// ======================= end of listeners ===============================================================================
	
	
	//============================================= table stuff ===========================================	
	
	
	public class PlotParametersJTable extends JTable {
		TableModel model;

		private static final long serialVersionUID = 1L;
		private static final int NUMROW = 5;
		private static final int NUMCOL = 2;
		
		/**
		 * Passed to the Double editor; the pattern writes at most three decimals, so 1.23456
		 * appears as 1.235.
		 */
		NumberFormat nf = new DecimalFormat ("#0.###");

		// ============================================== PlotParametersJTable =========================================
		public PlotParametersJTable() {
			setModel(new PlotParametersJTableModel());
			model = getModel();
			// Column 1 reports Double as its class, so this editor handles every editable cell.
			setDefaultEditor(Double.class, new JTableDoubleEditor (nf));

			int width;
			for(int col=0; col<NUMCOL; col++) {
				width = 150;
				getColumnModel().getColumn(col).setPreferredWidth(width);
			}
			getColumnModel().getColumn(1).setPreferredWidth(100);
			
			setShowGrid(false);

			// Looks up the renderer for each value cell and colors its text darkGreen; the cast
			// relies on that renderer being a JLabel.
			for(int row=0; row<NUMROW; row++) {
				((JLabel) getCellRenderer(row, 1)).setForeground(darkGreen);
			}

			getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
		}
		
		// ========================== table model ================================================
		class PlotParametersJTableModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
	        String[] columnNames = new String[NUMCOL];	              
	        Object[][] data =  new Object[NUMROW][NUMCOL];
			
	        public PlotParametersJTableModel() {
	        	columnNames[0] = "";
				columnNames[1] = "";
		
				// Row order here must match the rows setValueAt maps back onto the panel fields: 0
				// min, 1 max, 2 point size, 3 line width, 4 Y offset.
				data[0][0] = "Min Position";
				data[0][1] = new Double(positionMin);
	
				data[1][0] = "Max Position";
				data[1][1] = new Double(positionMax);
	
				data[2][0] = "Point Size";
				data[2][1] = new Double(pointSize);
				
				data[3][0] = "Line Width";
				data[3][1] = new Double(lineWidth);
				
				data[4][0] = "Y Offset";
				data[4][1] = new Double(yOffset);
			}

	       public int  getColumnCount() {
	            return columnNames.length;
	        }

	        public int getRowCount() {
	            return data.length;
	        }

	        public String getColumnName(int col) {
	            return columnNames[col];
	        }

	        public Object getValueAt(int row, int col) {
	            return data[row][col];
	        }

	        /**
	         * Taken from row 0, so column 0 is String and column 1 is Double; every value cell
	         * must stay a Double for the editor and setValueAt to accept it.
	         */
	        public Class<?> getColumnClass(int column) {
	            return getValueAt(0, column).getClass();
	        }

	        public boolean isCellEditable(int row, int col) {
	        	if (row < 0 || row > NUMROW-1) return false;
	        	if (col == 1) return true;
				return false;
	        }

	        /**
	         * Accepts only a Double in column 1 of a valid row, storing it in the cell and in the
	         * matching panel field; any other call is silently dropped.
	         */
	        public void setValueAt(Object obj, int row, int col) {
	        	if (col < 1 || col > 1 ) return;
	        	if (row < 0 || row >= NUMROW) return;
	        	if (!(obj instanceof Double)) return;
	        	
	        	data[row][col] = obj;
	        	double dObj = ((Double) obj).doubleValue();

	        	if (row == 0) {
	        		positionMin = dObj;
	        	}
	        	else if (row == 1) {
	        		positionMax = dObj;
	        	}
	        	else if (row == 2) {
	        		// Point size and line width are truncated, so entering 2.7 shows 2.7 in the
	        		// cell but sets pointSize to 2.
	        		pointSize = (int) dObj;
	        	}
	        	else if (row == 3) {
	        		lineWidth = (int) dObj;
	        	}	
	        	else if (row == 4) {
	        		yOffset = dObj;
	        	}	
			}

		}
		
	}

	/**
	 * Built entirely in its constructor from the arguments plus the panel's current fields and
	 * radio buttons.
	 */
	class PlotFrame extends JControlsFrame {
		private static final long serialVersionUID = 1L;

		final SimpleDateFormat titleDateFormat = new SimpleDateFormat ("d-MMM-yyyy HH:mm");

		PlotFrame (Wire[] wire, final Plane plane,  double positionMin, double positionMax) {
			setSize (1100, 850);
			// Placed 30 right and 50 down from the main frame, which must already exist.
			Point parentPoint = LinacWireScan.jFrame.getLocation ();
			setLocation (new Point ((int) parentPoint.getX ()+30, (int) parentPoint.getY ()+50));

			setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);

			Date date = new Date ();
			// Holds the plane and the time to the minute; the same text is reused as the chart
			// border title.
			String title = "Linac Wire " + plane + " Profiles " + titleDateFormat.format (date);
			setTitle (title);

			setLayout (new BorderLayout ());

			JPanel plotPanel = new JPanel ();
			plotPanel.setLayout (new BorderLayout ());
			add (plotPanel, BorderLayout.CENTER);

			JPanel plotGrid = new JPanel (new GridLayout (1, 1));
			plotPanel.add (plotGrid, BorderLayout.CENTER);

			// Counts every selected wire, including ones later skipped for lacking a chart or
			// data, and is passed as the mountain source's maximum data set count.
			int nDataSets = wire.length;
			
			// Chart holding one offset profile per selected wire
			final Chart chart = new Chart();
			chart.addInteractor(new DataPickerInteractor());
			ZoomInteractor zi = new ZoomInteractor();
			zi.setAnimationStep(0);
			chart.addInteractor(zi);
			
			chart.setDoubleBuffered (false);
			chart.setAutoAntiAliasing (false);
			chart.setAntiAliasingText (false);
			chart.setAntiAliasing (false);
			
			chart.setXScaleVisible(true);
			chart.setYScaleVisible(true);
			chart.setXGridVisible(false);
			chart.setYGridVisible(false);
			chart.getXScale().setTitle("Position (mm)");
			chart.getYScale().setTitle("");
			chart.getXAxis().setAutoRange(false);
			// With auto range off the axis spans exactly positionMin to positionMax, whatever
			// range the data covers.
			chart.getXAxis().setRange(positionMin, positionMax);

			// Stays null until the first wire with data is found; if none has data, no data source
			// is set on the chart.
			MountainDataSource lastMountainDataSource = null;

			ChartRenderer chartRenderer;
			// Renderer type follows the Lines/Points choice; the ScatterChartRenderer cast further
			// down relies on the same test.
			if (lineRB.isSelected ()) {
				chartRenderer = new cern.jdve.renderer.PolylineChartRenderer ();
			} else {
				chartRenderer = new cern.jdve.renderer.ScatterChartRenderer ();
			}
			
			chart.addRenderer (chartRenderer);
			int iColor = 0;
			int iStyle = 0;
			Style style = null;

			for (int iCnt=0 ; iCnt<nDataSets ; iCnt++) {
				// Looks up the chart kept for this wire's ordinal and the chosen plane; wires
				// without one are skipped before a color is taken.
				Chart srcChart =  linacWireScan.getPlaneChart (wire[iCnt].ordinal (), plane);
				if (srcChart == null) continue;	

				Color color = PlotColor.getPlotColor (iColor).color ();
				// Colors advance in PlotColor order and wrap after all 14, so a fifteenth plotted
				// wire is black again; a wire with a chart but no data still uses up a color.
				if (++iColor >= PlotColor.values ().length) iColor = 0;

				// Y is flipped if the Y axis of the source chart is reversed
				double yScale = 1;

				// Values from a chart drawn on a reversed Y axis are negated in the copy,
				// mirroring that reversal on this chart.
				if (srcChart.getYAxis ().isReversed ())
					yScale = -1;

				DataSet dataSet = srcChart.getDataSet ();
				if (dataSet == null) continue;
				int nPoints = dataSet.getDataCount ();
				if (nPoints <= 0) continue;


				// Points are copied into a new set named after the wire, so the source chart's
				// data set is not added to this chart.
				DataSet clonedDataSet = new DefaultDataSet (wire[iCnt].toString ());
				for (int iPoint=0 ; iPoint<dataSet.getDataCount () ; iPoint++) {
					clonedDataSet.add (dataSet.getX (iPoint), yScale * dataSet.getY (iPoint));
				}

				// The first usable wire creates the mountain source with the current yOffset; each
				// later one is appended to it.
				if (lastMountainDataSource == null) { 
					lastMountainDataSource = new MountainDataSource (clonedDataSet);
					lastMountainDataSource.setMaxDataSetsCnt (nDataSets);
					lastMountainDataSource.setYOffset(yOffset);
					chart.setDataSource (lastMountainDataSource);
				} else {
					lastMountainDataSource.addDataSet (clonedDataSet);
				}	

				// iStyle counts only wires actually added, so style n belongs to the n-th data
				// set; width comes from lineWidth, and in point mode the marker size from
				// pointSize.
				if (lineRB.isSelected ()) {
					style = new cern.jdve.Style (new BasicStroke (lineWidth), color, Color.white);
					chartRenderer.setStyle (iStyle++, style);					
				} else {
					style = new cern.jdve.Style (color, Color.white);
					chartRenderer.setStyle (iStyle++, style);	
					((ScatterChartRenderer) chartRenderer).setMarkerSize (pointSize);
				}
			}
			
			// With No Legend selected the legend is never made visible; North and East dock it,
			// and Inside floats it over the plot.
			if (!legendNoneRB.isSelected()) {
				if (legendNorthRB.isSelected ()) {
					chart.setLegendPosition("North");
				}
				else if (legendEastRB.isSelected ()) {
					chart.setLegendPosition("East");
				}
				else {
					chart.setLegendPosition("Floating");		
					chart.getLegend().setAlpha(100);				
				}
				chart.setLegendVisible (true);
				chart.getLegend().setBackground(Color.white);
			}

			JPanel chartPanel = new JPanel (new BorderLayout ());
			chartPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLineBorder (Color.blue), title, 2, 2));
			plotGrid.add (chartPanel);
			chartPanel.add (chart, BorderLayout.CENTER);

		}
		protected void jbinit () {
		}

		protected void safeClose () {
			super.safeClose ();
		}
	}
}
