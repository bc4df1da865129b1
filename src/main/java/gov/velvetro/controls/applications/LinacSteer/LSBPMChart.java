/*
 * Plots beam positions as a scatter chart on a target of rings: a red aperture circle around the
 * origin and an ellipse of tolerances around a nominal point. A right-click menu lets the user
 * zoom, toggle the overlays and add or remove free text labels. Renderer 0 holds the position data
 * sets and renderer 1 holds their number markers. Two hidden extra Y axes carry the bullseye and
 * labels grids, which read the nominal, tolerance and aperture fields each time they draw. A right
 * click stores its position in popupX/popupY, and pressing Enter in the label field places the
 * label there.
 */
package gov.velvetro.controls.applications.LinacSteer;

import cern.jdve.Chart;
import cern.jdve.ChartDecoration;
import cern.jdve.CoordinateSystem;
import cern.jdve.Scale;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class LSBPMChart extends Chart implements MouseListener, ActionListener, KeyListener
{
	// Properties
	private Double				xNominal;
	private Double				yNominal;
	private Double				xTolerance;
	private Double				yTolerance;
	/**
	 * Radius of the circle the bullseye grid draws around the origin (0,0). The same value sets
	 * the 110 percent window of Zoom To Aperture.
	 */
	private Double				apertureRadias;
	
	// Properties
	private int 				popupX;
	/**
	 * Pixel position of the last right click. keyPressed places a new label here, so a label
	 * always goes where the most recent popup opened.
	 */
	private int 				popupY;

	// Components
	private JPopupMenu 			popupMenu;
	/**
	 * The enabled state of the four zoom items is recomputed on every right click from the current
	 * visible ranges.
	 */
	private JMenuItem 			zoomOriginMenuItem;
	private JMenuItem 			zoomAllDataMenuItem;
	private JMenuItem 			zoomNominalsMenuItem;
	private JMenuItem 			zoomApertureMenuItem;
	private JCheckBoxMenuItem 	viewScalesCheckBoxMenuItem;
	private JCheckBoxMenuItem 	viewTolerancesCheckBoxMenuItem;
	private JCheckBoxMenuItem 	viewNominalsCheckBoxMenuItem;
	/**
	 * Emptied and rebuilt on every right click, with one item per annotation currently on the
	 * chart.
	 */
	private JMenu 				removeLabelMenu;
	private JTextField 			labelTextField;

	// Chart
	private LSBPMChartBullseyeGrid 	bullseyeGrid;
	/**
	 * Drawn on the third Y axis (index 2), after the bullseye grid on index 1.
	 */
	private LSBPMChartLabelsGrid 	labelsGrid;

	// Zoom Interactor
	private ZoomInteractor 		zoomInteractor;

	
	/**
	 * The five values are stored before any axis setup because the range code below unboxes them
	 * through the getters, so all of them must be non-null.
	 */
	public LSBPMChart(Double xNominal, Double yNominal, Double xTolerance, Double yTolerance,  Double apertureRadias)
	{
		super();
		
		popupMenu = new JPopupMenu();

		// Initialize the BPM Chart.
		
		setXNominal(xNominal);
		setYNominal(yNominal);
		
		setXTolerance(xTolerance);
		setYTolerance(yTolerance);

		setApertureRadias(apertureRadias);
		
		// Chart Title.
		setHeaderText("");

		// Chart Background.
		getArea().setBackground(Color.WHITE);		
		getArea().setStyle(new Style(new BasicStroke(1), Color.WHITE, Color.WHITE));
		
		// Hide the header for now.
		getHeader().setVisible(false);
		
		// Set the Anti Aliasing.
		setAntiAliasingText(true);

		// Y Scale.
		DefaultStepsDefinition yScaleDef = new DefaultStepsDefinition();
		yScaleDef.setNumberFormat(LSConstants.DOUBLE_FORMAT_NORMAL);
		getYScale().setStepsDefinition(yScaleDef);
		getYScale().setTitleVisible(false);
		// The Y labels sit on the right, which is why setScalesVisible reserves a 40 pixel right
		// margin.
		getYScale().setPosition(Scale.ScalePosition.RIGHT);
		getYScale().setLabelForeground(this.getForeground());
		getYScale().setLabelFont(new Font("Arial", Font.PLAIN, 12));
		getYScale().setTitleColor(this.getForeground());
		getYScale().setTitleFont(new Font("Arial", Font.PLAIN, 12));

		// X Scale.
		getXScale().setTitleVisible(false);
		getXScale().setLabelForeground(this.getForeground());
		getXScale().setLabelFont(new Font("Arial", Font.PLAIN, 12));
		getXScale().setTitleColor(this.getForeground());
		getXScale().setTitleFont(new Font("Arial", Font.PLAIN, 12));;
		
		// Hide the traditional grid lines
		getXGrid().setVisible(false);
		getYGrid().setVisible(false);

		// Add the renderer.
		ScatterChartRenderer renderer = new ScatterChartRenderer(MarkerFactory.getMarker(3), 2);
		renderer.setDataSource(new DefaultDataSource());
		addRenderer(renderer);
		
		// Add the second renderer. This will be the data set num markers.
		ScatterChartRenderer renderer2 = new ScatterChartRenderer(MarkerFactory.getMarker(2), 10);
		renderer2.setDataSource(new DefaultDataSource());
		addRenderer(renderer2);

		// Bullseye Grid.
		addYAxis(true, true);
		bullseyeGrid = new LSBPMChartBullseyeGrid(this);
		// The bullseye grid uses draw order 2 and the labels grid uses 1.
		bullseyeGrid.setDrawOrder(2);
		getYAxis(1).setRange(-10,10);
		getYAxis(1).setVisibleRange(-10,10);
		getYAxis(1).synchronizeWith(getYAxis(0), true);
		getYScale(1).setVisible(false);
        setYGrid(1, bullseyeGrid);

		// Labels Grid.
		addYAxis(true, true);
		labelsGrid = new LSBPMChartLabelsGrid(this);
		labelsGrid.setDrawOrder(1);
		getYAxis(2).setRange(-10,10);
		getYAxis(2).setVisibleRange(-10,10);
		getYAxis(2).synchronizeWith(getYAxis(0), true);
		getYScale(2).setVisible(false);
		setYGrid(2, labelsGrid);
		
		// Reset the range of the Y and X Axis.
		getXAxis().setRange(getXNominal().doubleValue() - (getXTolerance().doubleValue()*2),getXNominal().doubleValue() + (getXTolerance().doubleValue()*2));
		getYAxis().setRange(getYNominal().doubleValue() - (getYTolerance().doubleValue()*2),getYNominal().doubleValue() + (getYTolerance().doubleValue()*2));
		zoomToNominals();

		// Allow the mouse position to be read from the graph.
		DataPickerInteractor dataPicker = new DataPickerInteractor();
		dataPicker.setPointCoordPainted(false);
		dataPicker.setCursorCoordPainted(true);
		addInteractor(dataPicker);
		
		// Add the Zoom Interactor
		zoomInteractor = new ZoomInteractor();
		zoomInteractor.setZoomOutMouseMask(3);
		addInteractor(zoomInteractor);

		// Zoom To Origin Menu Item
		zoomOriginMenuItem = new JMenuItem("Zoom to Origin");
		// Starts disabled; mouseClicked decides on each right click whether it applies.
		zoomOriginMenuItem.setEnabled(false);
		zoomOriginMenuItem.addActionListener(this);
		zoomOriginMenuItem.setActionCommand("ZOOM_ORIGIN");

		// Zoom All Data Menu Item
		zoomAllDataMenuItem = new JMenuItem("Zoom All Data");
		zoomAllDataMenuItem.setEnabled(false);
		zoomAllDataMenuItem.addActionListener(this);
		zoomAllDataMenuItem.setActionCommand("ZOOM_ALL_DATA");
		
		// Zoom Nominals Menu Item
		zoomNominalsMenuItem = new JMenuItem("Zoom to Nominals");
		zoomNominalsMenuItem.setEnabled(false);
		zoomNominalsMenuItem.addActionListener(this);
		zoomNominalsMenuItem.setActionCommand("ZOOM_NOMINALS");
		
		// Unlike the other zoom items, this one starts enabled.
		zoomApertureMenuItem = new JMenuItem("Zoom To Aperture");
		zoomApertureMenuItem.addActionListener(this);
		zoomApertureMenuItem.setActionCommand("ZOOM_APERTURE");

		// Zoom Menu
		JMenu zoomMenu = new JMenu("Zoom");
		zoomMenu.add(zoomOriginMenuItem);
		zoomMenu.add(zoomAllDataMenuItem);
		zoomMenu.add(zoomNominalsMenuItem);
		zoomMenu.add(zoomApertureMenuItem);
		
		// Create the Label Panel
		JPanel labelPanel = new JPanel();
		// Gives the text field inside the Add Label submenu a usable width of 125 by 20 pixels.
		labelPanel.setPreferredSize(new Dimension(125,20));
		labelPanel.setLayout(new BorderLayout(0,0));
		labelPanel.setVisible(true);

		// Create the label text field.
		labelTextField = new JTextField();
		labelTextField.setBorder(null);
		// keyPressed turns Enter in this field into a new label at the last popup position.
		labelTextField.addKeyListener(this);
		labelPanel.add(labelTextField, BorderLayout.CENTER);
		
		// Create the Add Label Menu.
		JMenu addLabelMenu = new JMenu("Add Label");
		addLabelMenu.add(labelPanel);

		// Remove Label Menu.
		removeLabelMenu = new JMenu("Remove Label");
		// Stays disabled until the chart has at least one decoration.
		removeLabelMenu.setEnabled(false);

		// Scales Menu Item.
		viewScalesCheckBoxMenuItem = new JCheckBoxMenuItem("Scales");
		// The three View checkboxes start selected, matching the overlays and scales, which are
		// shown from the start.
		viewScalesCheckBoxMenuItem.setSelected(true);
		viewScalesCheckBoxMenuItem.addActionListener(this);
		viewScalesCheckBoxMenuItem.setActionCommand("VIEW_SCALES");
		
		// Tolerance Menu Item.
		viewTolerancesCheckBoxMenuItem = new JCheckBoxMenuItem("Tolerances");
		viewTolerancesCheckBoxMenuItem.setSelected(true);
		viewTolerancesCheckBoxMenuItem.addActionListener(this);
		viewTolerancesCheckBoxMenuItem.setActionCommand("VIEW_TOLERANCES");
		
		// Nominals Menu Item.
		viewNominalsCheckBoxMenuItem = new JCheckBoxMenuItem("Nominals");
		viewNominalsCheckBoxMenuItem.setSelected(true);
		viewNominalsCheckBoxMenuItem.addActionListener(this);
		viewNominalsCheckBoxMenuItem.setActionCommand("VIEW_NOMINALS");

		// View Menu.
		JMenu viewMenu = new JMenu("View");
		viewMenu.add(viewScalesCheckBoxMenuItem);
		viewMenu.add(viewTolerancesCheckBoxMenuItem);
		viewMenu.add(viewNominalsCheckBoxMenuItem);

		// Popup Menu.
		popupMenu.add(zoomMenu);
  		popupMenu.add(viewMenu);
  		popupMenu.add(new JSeparator());
  		popupMenu.add(addLabelMenu);
  		popupMenu.add(removeLabelMenu);
		
		// Add the mouse listener.
		getArea().addMouseListener(this);
	}

	/**
	 * Shows a window four tolerances wide centred on the nominal. isZoomedNominals detects this
	 * state by that exact width.
	 */
	public void zoomToNominals()
	{
		getXAxis().setVisibleRange(getXNominal().doubleValue() - (getXTolerance().doubleValue()*2),getXNominal().doubleValue() + (getXTolerance().doubleValue()*2));
		getYAxis().setVisibleRange(getYNominal().doubleValue() - (getYTolerance().doubleValue()*2),getYNominal().doubleValue() + (getYTolerance().doubleValue()*2));
	}
	
	/**
	 * Returns the visible window to the full axis range, whatever zoomAllData or the constructor
	 * last set.
	 */
	public void zoomToOrigin()
	{
		getXAxis().setVisibleRange(getXAxis().getRange());
		getYAxis().setVisibleRange(getYAxis().getRange());
	}

	/**
	 * Pads the data extent of renderer 0 by 10 percent of its length on each side. For example, x
	 * data from 2 to 6 (length 4) becomes 1.6 to 6.4. Range and visible range are set equal, so
	 * Zoom to Origin later returns to this extent. A single point has length 0 and gets no
	 * padding.
	 */
	public void zoomAllData()
	{
		getXAxis().setRange(getRenderer(0).getDataSource().getXRange().getMin()-Math.abs(getRenderer(0).getDataSource().getXRange().getLength() * .10), getRenderer(0).getDataSource().getXRange().getMax()+Math.abs(getRenderer(0).getDataSource().getXRange().getLength() * .10));
		getXAxis().setVisibleRange(getRenderer(0).getDataSource().getXRange().getMin()-Math.abs(getRenderer(0).getDataSource().getXRange().getLength() * .10), getRenderer(0).getDataSource().getXRange().getMax()+Math.abs(getRenderer(0).getDataSource().getXRange().getLength() * .10));
		getYAxis().setRange(getRenderer(0).getDataSource().getYRange().getMin()-Math.abs(getRenderer(0).getDataSource().getYRange().getLength() * .10), getRenderer(0).getDataSource().getYRange().getMax()+Math.abs(getRenderer(0).getDataSource().getYRange().getLength() * .10));
		getYAxis().setVisibleRange(getRenderer(0).getDataSource().getYRange().getMin()-Math.abs(getRenderer(0).getDataSource().getYRange().getLength() * .10), getRenderer(0).getDataSource().getYRange().getMax()+Math.abs(getRenderer(0).getDataSource().getYRange().getLength() * .10));
		repaintChart(true);
	}
	
	/**
	 * Centres on the origin, not on the nominal, with 10 percent slack. For example, radius 10
	 * gives -11 to 11, a width of 22 (2.2 times the radius), which isZoomedAperture tests for.
	 */
	public void zoomToAperture()
	{
		getXAxis().setVisibleRange(getApertureRadias().doubleValue() * -1.10, getApertureRadias().doubleValue() * 1.10);
		getYAxis().setVisibleRange(getApertureRadias().doubleValue() * -1.10, getApertureRadias().doubleValue() * 1.10);
		repaintChart(true);
	}
	
	public void setScalesVisible(boolean visible)
	{
		getXScale().setAxisVisible(visible);
		getXScale().setLabelVisible(visible);
		getXScale().setMajorTickVisible(visible);

		getYScale().setAxisVisible(visible);
		getYScale().setLabelVisible(visible);
		getYScale().setMajorTickVisible(visible);

		// With scales shown, the bottom margin of 35 and right margin of 40 leave room for the X
		// labels below and the Y labels on the right.
		if (visible)
		{
			getArea().setMargins(new Insets(20, 20, 35, 40));
		}
		else
		{
			getArea().setMargins(new Insets(20, 20, 20, 20));
		}
		
		if (getXAxis().getRange() != null && getYAxis().getRange() != null)
		{
			getXAxis().setRange(getXAxis().getRange());
		}
		repaintChart(true);
	}

	public LSBPMChartBullseyeGrid getBullseyeGrid()
	{
		return bullseyeGrid;
	}

	public LSBPMChartLabelsGrid getLabelsGrid()
	{
		return labelsGrid;
	}
	
	/**
	 * Returns the most recently added data set, the last index, or null when the renderer has
	 * none.
	 */
	public DefaultDataSet getCurrentDataSet(int rendererIndex)
	{
		if (getRenderer(rendererIndex).getDataSource().getDataSetsCount() > 0)
		{
			return (DefaultDataSet) getRenderer(rendererIndex).getDataSource().getDataSet(getRenderer(rendererIndex).getDataSource().getDataSetsCount()-1);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Needs at least one data set on the renderer, because getCurrentDataSet returns null when
	 * there is none.
	 */
	public double[] getCurrentXData(int rendererIndex)
	{
		return getCurrentDataSet(rendererIndex).getXValues();
	}

	public double[] getCurrentYData(int rendererIndex)
	{
		return getCurrentDataSet(rendererIndex).getYValues();
	}
	
	public Color getCurrentStrokeColor(int rendererIndex)
	{
		// Takes the style at the last data set index, matching the set that getCurrentDataSet
		// returns.
		return getRenderer(rendererIndex).getStyle(getRenderer(rendererIndex).getDataSource().getDataSetsCount()-1).getStrokeColor();
	}

	public Color getCurrentFillColor(int rendererIndex)
	{
		return getRenderer(rendererIndex).getStyle(getRenderer(rendererIndex).getDataSource().getDataSetsCount()-1).getFillColor();
	}

	/**
	 * Sets visible for the selected dataset
	 */
	public void setDataSetsVisible(int index, Boolean visible)
	{
		// Set the current data set visibility on the data renderer.
		getRenderer(0).getDataSource().getDataSet(index).setProperty("visible", visible, false);

		// On renderer 0 only the newest data set can be visible: an older set is forced hidden
		// even when visible is true. Its number marker on renderer 1 still follows the visible
		// argument.
		if (index != getRenderer(0).getDataSource().getDataSetsCount()-1)
		{
			// On the data renderer only the last data set stays visible.
			getRenderer(0).getDataSource().getDataSet(index).setProperty("visible", false, false);
		}

		// Set the current data set visibility on the data set number renderer.
		getRenderer(1).getDataSource().getDataSet(index).setProperty("visible", visible, false);
		
		if (visible)
		{
			// The marker text is 1-based, so data set index 0 is labelled "1".
			getRenderer(1).getDataAnnotation(getRenderer(1).getDataSource().getDataSet(index), 0).setText(Integer.toString(index+1));
		}
		else
		{
			getRenderer(1).getDataAnnotation(getRenderer(1).getDataSource().getDataSet(index), 0).setText("");
		}
		repaintChart(true);
	}

	
	// Popup menus and menu events.

	public void mouseClicked(MouseEvent mouseEvent)
	{
		// Only the right button opens the menu. Each item's state is recomputed here because zooms
		// by the interactor happen without menu events.
		if (mouseEvent.getButton() == MouseEvent.BUTTON3)
		{
			// Zoom to Origin is offered only when either axis shows less than its full range.
			if (isZoomedOrigin())
			{
				zoomOriginMenuItem.setEnabled(true);
			}
			else
			{
				zoomOriginMenuItem.setEnabled(false);
			}
			
			if (!isZoomedAllData())
			{
				zoomAllDataMenuItem.setEnabled(true);
			}
			else
			{
				zoomAllDataMenuItem.setEnabled(false);
			}
			
			if (!isZoomedNominals())
			{
				zoomNominalsMenuItem.setEnabled(true);
			}
			else
			{
				zoomNominalsMenuItem.setEnabled(false);
			}
			
			if (!isZoomedAperture())
			{
				zoomApertureMenuItem.setEnabled(true);
			}
			else
			{
				zoomApertureMenuItem.setEnabled(false);
			}
			
			// Any decoration enables the remove menu, but only annotations get items below.
			if (this.getDecorations().length > 0)
			{
				removeLabelMenu.setEnabled(true);
				removeLabelMenu.removeAll();
				
				// Walks backwards so the newest label is listed first. Each command carries i, the
				// position in the full decorations array, so skipping non-annotations does not
				// shift the indices.
				for (int i=this.getDecorations().length-1; i>=0; i--)
				{
					String comment = "Unknown Comment";
					ChartDecoration deco = this.getDecorations()[i];
					
					if (deco instanceof ChartAnnotation)
					{
						comment = ((ChartAnnotation)deco).getText();
						JMenuItem labelMenuItem = new JMenuItem(comment);
						labelMenuItem.addActionListener(this);
						labelMenuItem.setActionCommand("REMOVE_LABEL_"+i);
						removeLabelMenu.add(labelMenuItem);
					}
				}
			}
			else
			{
				removeLabelMenu.setEnabled(false);
			}
			
			// Saved for keyPressed, which positions the new label at this click.
			setPopupX(mouseEvent.getX());
			setPopupY(mouseEvent.getY());

			// Display the Menu
			popupMenu.show(this, this.getPopupX(), this.getPopupY());
		}
	}

	private Boolean isZoomedAllData()
	{
		// True when either axis shows exactly its full range. This holds right after zoomAllData
		// or zoomToOrigin, both of which leave visible range equal to range.
		if (getXAxis().getVisibleRange().getLength() == getXAxis().getRange().getLength() || getYAxis().getVisibleRange().getLength() == getYAxis().getRange().getLength())
		{
			return true;
		}
		
		return false;
	}
	
	private Boolean isZoomedAperture()
	{
		// Compares the visible width exactly against 2.2 times the radius. For example, radius 10
		// requires a width of exactly 22 on one axis.
		if (getXAxis().getVisibleRange().getLength() == (getApertureRadias().doubleValue() * 2.20) || getYAxis().getVisibleRange().getLength() == (getApertureRadias().doubleValue() * 2.20))
		{
			return true;
		}
		
		return false;
	}

	private Boolean isZoomedOrigin()
	{
		if (getXAxis().getVisibleRange().getLength() < getXAxis().getRange().getLength() || getYAxis().getVisibleRange().getLength() < getYAxis().getRange().getLength())
		{
			return true;
		}
		
		return false;
	}
	
	private Boolean isZoomedNominals()
	{
		// Compares against four tolerances, the width zoomToNominals sets. For example, tolerance
		// 0.5 means a width of 2.0.
		if (getXAxis().getVisibleRange().getLength() == (getXTolerance().doubleValue() * 4) || getYAxis().getVisibleRange().getLength() == (getYTolerance().doubleValue() * 4))
		{
			return true;
		}
		return false;
	}
	
	public void mouseEntered(MouseEvent mouseEvent)
	{
	}

	public void mouseExited(MouseEvent mouseEvent)
	{
	}

	public void mousePressed(MouseEvent mouseEvent)
	{
	}

	public void mouseReleased(MouseEvent mouseEvent)
	{
	}

	/**
	 * Dispatches on the command strings assigned in the constructor and in mouseClicked. The View
	 * toggles read the checkbox state, which Swing has already flipped.
	 */
	public void actionPerformed(ActionEvent action)
	{
		if (action.getActionCommand().equals("ZOOM_ORIGIN"))
		{
			zoomToOrigin();
		}
		else if (action.getActionCommand().equals("ZOOM_ALL_DATA"))
		{
			zoomAllData();
		}
		else if (action.getActionCommand().equals("ZOOM_NOMINALS"))
		{
			zoomToNominals();
		}
		else if (action.getActionCommand().equals("ZOOM_APERTURE"))
		{
			zoomToAperture();
		}
		else if (action.getActionCommand().equals("VIEW_TOLERANCES"))
		{
			getBullseyeGrid().setVisible(viewTolerancesCheckBoxMenuItem.isSelected());
		}
		else if (action.getActionCommand().equals("VIEW_NOMINALS"))
		{
			getLabelsGrid().setVisible(viewNominalsCheckBoxMenuItem.isSelected());
		}
		else if (action.getActionCommand().equals("VIEW_SCALES"))
		{
			setScalesVisible(viewScalesCheckBoxMenuItem.isSelected());
		}
		else if (action.getActionCommand().startsWith("REMOVE_LABEL_"))
		{
			// 13 is the length of "REMOVE_LABEL_", so "REMOVE_LABEL_3" yields 3. The index refers
			// to the decorations array as it was when the menu was built.
			Integer index = Integer.parseInt(action.getActionCommand().substring(13));
			this.removeDecoration(this.getDecorations()[index.intValue()]);
			repaintChart(false);
		}
	}

	
	public void setXNominal(Double xNominal)
	{
		this.xNominal = xNominal;
	}

	public Double getXNominal()
	{
		return xNominal;
	}

	public void setYNominal(Double yNominal)
	{
		this.yNominal = yNominal;
	}

	public Double getYNominal()
	{
		return yNominal;
	}

	public void setXTolerance(Double xTolerance)
	{
		this.xTolerance = xTolerance;
	}

	public Double getXTolerance()
	{
		return xTolerance;
	}

	public void setYTolerance(Double yTolerance)
	{
		this.yTolerance = yTolerance;
	}

	public Double getYTolerance()
	{
		return yTolerance;
	}

	public void setApertureRadias(Double apertureRadias)
	{
		this.apertureRadias = apertureRadias;
	}

	public Double getApertureRadias()
	{
		return apertureRadias;
	}

	public void keyPressed(KeyEvent labelKey)
	{
		// Blank or whitespace-only text is ignored. Accepted text is trimmed, and the field is not
		// cleared, so it still holds the last label.
		if (labelKey.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if (labelTextField.getText().trim().length() > 0)
			{
				this.addLabel(labelTextField.getText().trim(),this.getPopupX(), this.getPopupY(), true);
				popupMenu.setVisible(false);
			}
		}
	}
	
	public void keyReleased(KeyEvent labelKey)
	{
	}

	public void keyTyped(KeyEvent labelKey)
	{
	}
	
	/**
	 * Converts the pixel position to data coordinates, so the label stays attached to the same
	 * data point when the chart zooms. Passing add as false only repaints. The null background and
	 * empty border draw the text without a box.
	 */
	public void addLabel(String label, int x, int y, Boolean add)
	{
		if (add == true)
		{
			CoordinateSystem coord = this.getCoordinateSystem();
			ChartAnnotation labelAnnotation = new ChartAnnotation(label, coord.xToData(x, true), coord.yToData(y, true),true);
			labelAnnotation.getLabelRenderer().setBackground(null);
			labelAnnotation.getLabelRenderer().setForeground(this.getForeground());
			labelAnnotation.getLabelRenderer().setBorder(BorderFactory.createEmptyBorder());
			this.addDecoration(labelAnnotation);
		}
		
		this.repaintChart(true);
	}


	public void setPopupX(int popupX)
	{
		this.popupX = popupX;
	}


	public int getPopupX()
	{
		return popupX;
	}


	public void setPopupY(int popupY)
	{
		this.popupY = popupY;
	}


	public int getPopupY()
	{
		return popupY;
	}

}
