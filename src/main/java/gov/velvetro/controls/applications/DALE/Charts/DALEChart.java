/*
 * Base chart for survey plots: it holds the surveys, the active trace codes and the chosen X and Y
 * units, and reruns the subclass's update whenever any of them changes. A single renderer sits in
 * slot 0 and shares its data source with a table view; switching renderer type keeps that data
 * source, so the plotted data survives the switch. A right-click popup shows the location under
 * the pointer and offers a history dialog. It gains a Zoom Origin entry once the zoom interactor
 * reports a zoom. Axis titles and step definitions follow the unit constants, and unknown units
 * throw IllegalArgumentException.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.table.JDVETable;
import cern.jdve.utils.DoublePoint;

import gov.velvetro.controls.applications.DALE.DALESurvey;
import gov.velvetro.controls.applications.DALE.DataBase.DALEDataBase;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public abstract class DALEChart extends Chart implements ActionListener, MouseListener, ChartInteractionListener
{
	private static final long serialVersionUID = 1L;
	// Const
	public static final int RENDERER_TYPE_POLYLINE = 1;
	/**
	 * Renderer codes are passed unchanged to ChartRenderer.create, so each must be a value that
	 * factory accepts.
	 */
	public static final int RENDERER_TYPE_POLYLINE_WITH_MARKERS = 2;
	public static final int RENDERER_TYPE_STAIRS = 8;
	public static final int RENDERER_TYPE_BARS = 4;
	public static final int RENDERER_TYPE_SCATTER = 3;
	public static final int RENDERER_TYPE_AREA = 6;

	/**
	 * Trace codes are kept in the traces list by addTrace and removeTrace, which compare them by
	 * Integer equality.
	 */
	public static final Integer TRACE_LOSS_LOW = 0;
	public static final Integer TRACE_LOSS_HIGH = 1;
	public static final Integer TRACE_LOSS_DIFFERENCE = 2;
	public static final Integer TRACE_POSITION_AISLE = 3;
	public static final Integer TRACE_POSITION_MACHINE = 4;

	/**
	 * In setXScaleUnit, LOCATION labels the axis with location names and DATE with formatted
	 * timestamps; every other unit uses plain numeric steps.
	 */
	public static final int X_SCALE_UNIT_LOCATION = 0;
	public static final int X_SCALE_UNIT_DATE = 1;
	public static final int X_SCALE_UNIT_SECONDS = 2;
	public static final int X_SCALE_UNIT_MINUTES = 3;
	public static final int X_SCALE_UNIT_HOURS = 4;
	public static final int X_SCALE_UNIT_DAYS = 5;
	public static final int X_SCALE_UNIT_WHEEL_REVOLUTIONS = 6;
	public static final int X_SCALE_UNIT_METERS = 7;
	public static final int X_SCALE_UNIT_STATION_METERS = 8;

	/**
	 * Y units only set the axis title here; subclasses decide what values each unit plots.
	 */
	public static final int Y_SCALE_UNIT_COUNTS_PER_SECOND = 0;
	public static final int Y_SCALE_UNIT_ARBITRARY_UNITS = 1;
	public static final int Y_SCALE_UNIT_LIGHT_LUX = 2;
	public static final int Y_SCALE_UNIT_METERS_PER_SECOND = 3;
	public static final int Y_SCALE_UNIT_METERS_PER_MINUTE = 4;
	public static final int Y_SCALE_UNIT_METERS_PER_HOUR = 5;
	public static final int Y_SCALE_UNIT_MILLI_REM_PER_HOUR = 6;
	public static final int Y_SCALE_UNIT_WHEEL_REVOLUTIONS_PER_SECOND = 7;
	public static final int Y_SCALE_UNIT_METERS = 8;
	public static final int Y_SCALE_UNIT_METERS_PER_SECOND_AVERAGE = 9;
	public static final int Y_SCALE_UNIT_ARBITRARY_UNITS_MINUTE_AVERAGE = 10;
	public static final int Y_SCALE_UNIT_FARENHEIT = 11;
	public static final int Y_SCALE_UNIT_CELCIUS = 12;
	public static final int Y_SCALE_UNIT_RELATIVE_HUMIDITY = 13;


	// Attributes
	private DALESurvey[] surveys;
	private int xScaleUnit;
	private int yScaleUnit;
	/**
	 * setRendererType points the table and the renderer at the same data source, so both show the
	 * same data sets.
	 */
	private JDVETable table = new JDVETable();
	/**
	 * Not added to the chart until setRendererType runs, which replaces it with a renderer of the
	 * requested type.
	 */
	private ChartRenderer renderer = ChartRenderer.create(RENDERER_TYPE_POLYLINE);
	private int rendererType;

	/**
	 * Trace codes in insertion order; duplicates are kept because addTrace does not check for
	 * them.
	 */
	private ArrayList<Integer> traces = new ArrayList<Integer>();

	protected JPopupMenu popupMenu;
	protected JLabel popupMenuLocationLabel;
	/**
	 * Set on each right-click and read by showHistoryDialog, so the dialog uses the last clicked
	 * point.
	 */
	protected Point popupMenuPoint;

	public DALEChart()
	{
		super();

		// Menu order matters: the label, then History, then the separator and Zoom Origin as the
		// last two components, which interactionPerformed and actionPerformed reach by position
		// from the end.
		JMenuItem menuItemHistory = new JMenuItem("History...");
		menuItemHistory.setActionCommand("SHOW_HISTORY_DIALOG");
		menuItemHistory.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		menuItemHistory.addActionListener(this);

		JMenuItem menuItemZoomOrigin = new JMenuItem("Zoom Origin");
		menuItemZoomOrigin.setVisible(false);
		menuItemZoomOrigin.setActionCommand("ZOOM_ORIGIN");
		menuItemZoomOrigin.addActionListener(this);

		JSeparator separator0 = new JSeparator();
		// Hidden along with Zoom Origin until a zoom happens.
		separator0.setVisible(false);

		this.popupMenuLocationLabel = new JLabel();
		this.popupMenuLocationLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		this.popupMenu = new JPopupMenu();
		this.popupMenu.add(this.popupMenuLocationLabel);
		this.popupMenu.add(menuItemHistory);
		this.popupMenu.add(separator0);
		this.popupMenu.add(menuItemZoomOrigin);

		DataPickerInteractor dataPicturInteractor = new DataPickerInteractor();
		// Gives the picked-point label a translucent white background, alpha 100 out of 255.
		dataPicturInteractor.getPointCoordPane().getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 100));
		this.addInteractor(dataPicturInteractor);

		// The left button zooms in, and the right button is the mask for both zooming out and zoom
		// origin; animation is off and zooming past the data range is refused.
		ZoomInteractor zoomInteractor = new ZoomInteractor();
		zoomInteractor.addChartInteractionListener(this);
		zoomInteractor.setAnimationStep(0);
		zoomInteractor.setOutOfRangeZoomAllowed(false);
		zoomInteractor.setZoomInMouseButton(MouseEvent.BUTTON1);
		zoomInteractor.setZoomOutMouseMask(MouseEvent.BUTTON3_MASK);
		zoomInteractor.setZoomOriginMouseMask(MouseEvent.BUTTON3_MASK);
		this.addInteractor(zoomInteractor);

		this.getArea().setMargins(new Insets(10, 60, 50, 20));
		this.getYScale().getLabelRenderer().setTextAlignment(2);
		this.getYGrid().setVisible(false);
		this.setAntiAliasingText(true);
		this.setAntiAliasing(true);
		this.setLegendVisible(true);
		this.getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
		this.getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getYScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));

		// The listener sits on the plot area rather than on the whole chart.
		this.getArea().addMouseListener(this);
	}

	public ChartRenderer getRenderer() {
		return renderer;
	}

	public DALESurvey[] getSurveys() {
		return surveys;
	}

	public int getXScaleUnit() {
		return xScaleUnit;
	}

	public ArrayList<Integer> getTraces() {
		return traces;
	}

	public int getYScaleUnit() {
		return yScaleUnit;
	}

	public int getRendererType() {
		return rendererType;
	}

	public void setRendererType(int rendererType) {

		this.rendererType = rendererType;
		// Reuse the current data source so the plotted data sets survive the switch; a new one is
		// made only when none exists yet.
		DefaultDataSource dataSource = ((this.renderer != null && this.renderer.getDataSource() != null) ? (DefaultDataSource)this.renderer.getDataSource() : new DefaultDataSource());
		this.renderer = ChartRenderer.create(rendererType);
		this.renderer.setDataSource(dataSource);
		this.table.setDataSource(dataSource);

		if (this.renderer instanceof PolylineChartRenderer || this.renderer instanceof ScatterChartRenderer)
		{
			ArrayList<Style> styles = new ArrayList<Style>();
			// One style per default chart colour: a 1.5-pixel stroke in a darker shade of the
			// colour, with the colour itself as fill.
			for (Color c : this.getDefaultColors())
			{
				styles.add(new Style(new BasicStroke(1.5f), c.darker(), c));
			}
			this.renderer.setStyles(styles.toArray(new Style[styles.size()]));

			((ScatterChartRenderer)this.renderer).setMarker(MarkerFactory.getMarker(2));
		}

		// The chart keeps one managed renderer in slot 0: the first call adds it, and later calls
		// replace it.
		if (this.getRenderersCount() == 0)
		{
			this.addRenderer(this.renderer);
		}
		else
		{
			this.setRenderer(0, this.renderer);
		}

		this.repaintChart(true);
	}

	public void setSurveys(DALESurvey[] surveys)
	{
		// Stores the array as given and rebuilds immediately.
		this.surveys = surveys;

		this.update();
	}

	public void setSurvey(DALESurvey survey)
	{
		this.setSurveys(new DALESurvey[] { survey });
	}

	public void addTrace(Integer traceType)
	{
		this.traces.add(traceType);

		this.update();
	}

	/**
	 * Because traceType is an Integer object, ArrayList.remove(Object) removes the first equal
	 * element rather than treating the value as an index; an absent code leaves the list unchanged
	 * but update still runs.
	 */
	public void removeTrace(Integer traceType)
	{
		this.traces.remove(traceType);

		this.update();
	}

	public void setXScaleUnit(int xScalet)
	{
		this.xScaleUnit = xScalet;

		if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_LOCATION)
		{
			DALEChartLocationsStepsDefinition stepsDefinition = new DALEChartLocationsStepsDefinition();

			this.getXScale().setStepsDefinition(stepsDefinition);
			this.getXScale().setTitle("Location");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_STATION_METERS)
		{
			this.getXScale().setStepsDefinition(new DefaultStepsDefinition());
			this.getXScale().setTitle("Station Meters");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_WHEEL_REVOLUTIONS)
		{
			this.getXScale().setStepsDefinition(new DefaultStepsDefinition());
			this.getXScale().setTitle("Wheel Revolutions");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_METERS)
		{
			this.getXScale().setStepsDefinition(new DefaultStepsDefinition());
			this.getXScale().setTitle("Meters");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_SECONDS)
		{
			this.getXScale().setStepsDefinition(new DefaultStepsDefinition());
			this.getXScale().setTitle("Seconds");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_MINUTES)
		{
			this.getXScale().setStepsDefinition(new DefaultStepsDefinition());
			this.getXScale().setTitle("Minutes");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_HOURS)
		{
			this.getXScale().setStepsDefinition(new DefaultStepsDefinition());
			this.getXScale().setTitle("Hours");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_DAYS)
		{
			this.getXScale().setStepsDefinition(new DefaultStepsDefinition());
			this.getXScale().setTitle("Days");
		}
		else if (this.xScaleUnit == DALEChart.X_SCALE_UNIT_DATE)
		{
			TimeStepsDefinition stepsDefinition = new TimeStepsDefinition();
			stepsDefinition.setDateFormat(new SimpleDateFormat("MM/dd/yyyy HH:mm"));

			this.getXScale().setStepsDefinition(stepsDefinition);
			this.getXScale().setTitle("Date");
		}
		else
		{
			throw new IllegalArgumentException("The X scale type requested is invalid.");
		}

		// update runs before auto range is switched on, so the axis range comes from the rebuilt
		// data.
		this.update();

		this.getXAxis().setAutoRange(true);
		this.getXAxis().setAutoVisibleRange(true);
	}

	public void setYScaleUnit(int yScaleType)
	{
		this.yScaleUnit = yScaleType;

		if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_COUNTS_PER_SECOND)
		{
			this.getYScale().setTitle("Counts/Second");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_ARBITRARY_UNITS)
		{
			this.getYScale().setTitle("Arbitray Units");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_ARBITRARY_UNITS_MINUTE_AVERAGE)
		{
			this.getYScale().setTitle("Arbitray Units Minute Average");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_LIGHT_LUX)
		{
			this.getYScale().setTitle("LUX");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_METERS_PER_SECOND)
		{
			this.getYScale().setTitle("Meters/Second");
		}
		else if(this.yScaleUnit == DALEChart.Y_SCALE_UNIT_METERS_PER_SECOND_AVERAGE)
		{
			this.getYScale().setTitle("Meters/Second Average");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_METERS_PER_MINUTE)
		{
			this.getYScale().setTitle("Meters/Minute");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_METERS_PER_HOUR)
		{
			this.getYScale().setTitle("Meters/Hour");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_WHEEL_REVOLUTIONS_PER_SECOND)
		{
			this.getYScale().setTitle("Wheel Revolutions/Second");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_MILLI_REM_PER_HOUR)
		{
			this.getYScale().setTitle("mRem/Hour");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_METERS)
		{
			this.getYScale().setTitle("Meters");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_FARENHEIT)
		{
			this.getYScale().setTitle("Degrees Farenheit");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_CELCIUS)
		{
			this.getYScale().setTitle("Degrees Celcius");
		}
		else if (this.yScaleUnit == DALEChart.Y_SCALE_UNIT_RELATIVE_HUMIDITY)
		{
			this.getYScale().setTitle("Relative Humidity Percentage");
		}
		else
		{
			throw new IllegalArgumentException("The Y scale type requested is invalid.");
		}

		this.update();

		this.getYAxis().setAutoRange(true);
		// The visible range is anchored at zero unless the data go below it: a range of 5 to 40
		// shows 0 to 40, and a range of -3 to 40 shows -3 to 40.
		this.getYAxis().setVisibleRange((this.getYAxis().getRange().getMin() < 0 ? this.getYAxis().getRange().getMin() : 0), this.getYAxis().getRange().getMax());
		this.getYAxis().setAutoVisibleRange(true);
	}

	/**
	 * Subclasses rebuild the data sets here from surveys, traces and units. Every setter calls it,
	 * including those used during construction while surveys is still null.
	 */
	protected abstract void update();

	public JDVETable getTable()
	{
		return this.table;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Opens the popup only for the right button and only while the popup is enabled. At least
		// one survey is needed, because the location label reads the first survey's machine.
		if (e.getButton() == MouseEvent.BUTTON3 && this.popupMenu.isEnabled())
		{
			this.popupMenuPoint = e.getPoint();

			// Show the location under the mouse pointer.
			String location = (new DALEChartLocationsStepsDefinition(this.getSurveys()[0].getMachine())).computeLabel(this.getCoordinateSystem().toData(e.getPoint()).getX());
			// The steps definition built just above has no scale, so it labels from the machine
			// passed to it. %1$S upper-cases the location name, and the x coordinate is shown with
			// two decimals, for example 123.46.
			this.popupMenuLocationLabel.setText(String.format("Location %1$S (%2$.2f)", location, this.getCoordinateSystem().toData(e.getPoint()).getX()));

			// Show the popup menu.
			this.popupMenu.show(this, e.getX(), e.getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched case-insensitively against the action commands set on the menu
		// items in the constructor.
		if ("SHOW_HISTORY_DIALOG".equalsIgnoreCase(e.getActionCommand()))
		{
			this.showHistoryDialog();
		}
		else if ("ZOOM_ORIGIN".equalsIgnoreCase(e.getActionCommand()))
		{
			((ZoomInteractor)this.getInteractorOfType(201)).clearZoomList();

			// Zoom Origin returns both axes to auto range, with the Y axis anchored at zero as in
			// setYScaleUnit, then hides the separator and menu item again.
			this.getXAxis().setAutoRange(true);
			this.getXAxis().setVisibleRange(this.getXAxis().getRange().getMin(), this.getXAxis().getRange().getMax());
			this.getXAxis().setAutoVisibleRange(true);

			this.getYAxis().setAutoRange(true);
			this.getYAxis().setVisibleRange((this.getYAxis().getRange().getMin() < 0 ? this.getYAxis().getRange().getMin() : 0), this.getYAxis().getRange().getMax());
			this.getYAxis().setAutoVisibleRange(true);

			this.popupMenu.getComponent(this.popupMenu.getComponentCount() - 2).setVisible(false);
			this.popupMenu.getComponent(this.popupMenu.getComponentCount() - 1).setVisible(false);
		}
	}

	@Override
	public void interactionPerformed(ChartInteractionEvent e)
	{
		if (e.getInteractor() instanceof ZoomInteractor)
		{
			// Show the "Zoom Origin" menu item separator and item.
			this.popupMenu.getComponent(this.popupMenu.getComponentCount() - 2).setVisible(true);
			// Any zoom event, in or out, makes the last two popup components visible.
			this.popupMenu.getComponent(this.popupMenu.getComponentCount() - 1).setVisible(true);
		}
	}

	public void showHistoryDialog()
	{
		// popupMenuPoint must already have been set by a right-click; only loss charts open a
		// history, and other charts do nothing here.
		DoublePoint pt = this.getCoordinateSystem().toData(this.popupMenuPoint);
		try
		{
			if (this instanceof DALELossChart)
			{
				DALELocationLossHistoryChart lossChart = new DALELocationLossHistoryChart(false, pt.getX(), 3.0);
				// The history chart is centred on the clicked x coordinate and filled with every
				// survey of the first survey's machine, loaded from the database.
				lossChart.setSurveys(DALEDataBase.getAllMachineSurveys(this.getSurveys()[0].getMachine().getId()));

				DALEChartPanel chartPanel = new DALEChartPanel(lossChart);
				chartPanel.setPreferredSize(new Dimension(800, 450));

				JDialog dialog = new JDialog();
				// The title combines the application title and version from the application
				// properties, followed by History.
				dialog.setTitle(String.format("%1$s v%2$s : History",
					ApplicationManager.getProperties().getProperty("application.title"),
					ApplicationManager.getProperties().getProperty("application.version")));
				dialog.setContentPane(chartPanel);
				dialog.pack();
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
		}
		catch (SQLException e)
		{
			// A database failure only prints the stack trace, and no dialog is shown.
			e.printStackTrace();
		}
	}
}
