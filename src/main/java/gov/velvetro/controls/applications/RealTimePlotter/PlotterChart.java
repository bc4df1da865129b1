/*
 * Builds a real-time multi-trace chart on the cern.jdve library from one settings map per trace
 * and one map for the whole plot. The constructor turns each trace map into a renderer with its
 * own Y axis, style and range. It also installs a custom three-line grid, a checkbox legend table
 * and a right-click menu, and registers zoom and data-picking interactors whose events come back
 * to interactionPerformed. Checkbox edits in the legend return through tableChanged to show or
 * hide traces and their scale labels on the owning PlotterLayeredPane. The shared pausePlot flag,
 * set by mouse presses and the Pause menu item, gates the throttled repaintChart(), while menu
 * actions repaint directly through repaintChart(false).
 */
package gov.velvetro.controls.applications.RealTimePlotter;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.CoordinateSystem;
import cern.jdve.Grid;
import cern.jdve.Scale;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.data.ShiftingDataSet;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.utils.DoubleArray;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The chart listens to its own legend table model and to its interactors, so legend toggles and
 * zooms are handled by methods of this class.
 */
public class PlotterChart extends Chart implements TableModelListener, ChartInteractionListener {
	private static final long serialVersionUID = 1L;	
    public DaqJob daqJob;
	public JTable plotterLegendTable;
    public DefaultTableModel plotterLegendTableModel;
    public PlotterLayeredPane layeredPane;
    
    private JMenuItem zoomMenuItem;
    protected int popUpX, popUpY;
    protected Component popUpComponent;
    /**
     * Free-text annotations added from the Add Label menu; together with chartValueLabelVector,
     * its emptiness decides when the Remove Label menu is hidden.
     */
    private Vector <ChartAnnotation> chartLabelVector;
    /**
     * Shared pause flag, set while the left mouse button is held on the plot area and by the Pause
     * Plot menu item; while it is true, repaintChart() skips drawing.
     */
    public boolean pausePlot = false;
    private JMenuItem labelRemoveMenu;
    /**
     * Value indicators added from the Add Limit Indicator menu.
     */
    private Vector <DataIndicator> chartValueLabelVector;
    /**
     * Separator under Zoom Out and Remove Label; it is shown whenever either of those is visible
     * and hidden only when both are hidden.
     */
    private JSeparator specialMenuItemSeparator;
    /**
     * Minimum gap in milliseconds between repaints done by repaintChart().
     */
    public long REPAINT_RATE = 100;
    public EventDataItem daqEventJob;
    /**
     * Sized to one slot per trace in the constructor; no data set is created in this class.
     */
    public ShiftingDataSet[] dataSets;
    /**
     * Time of the last repaint drawn through repaintChart(), used for throttling.
     */
    private Date timeOfRepaintChart;
    private Date timeNow;
    public Timer updateTimer;
    /**
     * One map per trace, read with keys traceRenderer, traceColor, traceStrokeSize,
     * traceRangeType, traceRangeMin, traceRangeMax and traceDevice; the array index is also the
     * renderer, Y axis and legend row index.
     */
    public HashMap[] traceHashMaps;
    /**
     * Plot-wide settings; this class reads plotColor, plotType and plotDevice.
     */
    public HashMap plotHashMap;
    public CompoundFTPItem item;
    public Style[][] traceStyles;
    private JMenuItem pauseMenuItem;
    public JMenuItem setupMenuItem;
    public Style[] traceFlashStyles;
    public DefaultDataSource[] dataSources;
    private PlotterGrid plotterYGrid;
    private PlotterGrid plotterXGrid;
    
    /**
     * Chart variants chosen by setChartType.
     */
    public static final int ONCE_PLUS = 0;
    public static final int EVENT_REPEATING = 1;
    public static final int DEVICE = 2;

    //Constructor
    public PlotterChart(final PlotterLayeredPane layeredPane, HashMap[] traceHashMaps, HashMap plotHashMap) {
        super();
        setRealTime(true);
        this.traceHashMaps = traceHashMaps;
        this.plotHashMap = plotHashMap;
        this.dataSets = new ShiftingDataSet[traceHashMaps.length];
        this.layeredPane = layeredPane;
        this.timeOfRepaintChart = new Date();
        // Renderers are added in trace order, so trace i ends up at renderer index i;
        // getYScale(i), getRenderer(i) and the legend rows all rely on that matching.
        for (int i = 0; i < traceHashMaps.length; i++)  {
        	ChartRenderer renderer = (ChartRenderer) traceHashMaps[i].get("traceRenderer");
        	// Trace 0 uses the chart's built-in Y axis; every later trace gets a new axis from
        	// addYAxis before its renderer is added at the same index.
        	if (i!=0) {
        		addYAxis(true, false);
        		addRenderer(i, renderer);
        	} else {
        		addRenderer(0, renderer);
        		// The built-in Y grid is hidden here and is replaced by a PlotterGrid further
        		// down.
        		getYGrid().setVisible(false);
        	}	
        	// Line width comes from traceStrokeSize and both style colours from traceColor; the
        	// casts require an Integer and a Color in the map.
        	renderer.setStyle(0, new Style( new BasicStroke(((Integer) traceHashMaps[i].get("traceStrokeSize")).intValue()), (Color) traceHashMaps[i].get("traceColor"), (Color) traceHashMaps[i].get("traceColor")));
        	// Only renderers of exactly the ScatterChartRenderer class get markers, and the stroke
        	// size is reused as the marker size.
        	if (renderer.getClass() == ScatterChartRenderer.class) {
        		((ScatterChartRenderer) renderer).setMarker(MarkerFactory.getMarker(2));
        		((ScatterChartRenderer) renderer).setMarkerSize((Integer) traceHashMaps[i].get("traceStrokeSize"));
        	}
        	
        	// Only a traceRangeType equal to Log, matched case-sensitively, switches the trace's
        	// scale to base-10 logarithmic; any other value keeps it linear.
        	if (traceHashMaps[i].get("traceRangeType").toString().compareTo("Log") == 0) {
        		 getYScale(i).setLogarithmic(10);
        		 DefaultStepsDefinition definition =  new DefaultStepsDefinition();
        		 definition.setAutoStepUnit(false);
        		 definition.setStepUnit(25);
        	}
        	
        	// Equal min and max mean no fixed range: min 0.0 and max 0.0 gives auto-ranging, while
        	// min 0.0 and max 50.0 pins both the full and the visible range to 0..50.
        	if (Double.compare(((Double) traceHashMaps[i].get("traceRangeMin")).doubleValue(), ((Double) traceHashMaps[i].get("traceRangeMax")).doubleValue()) != 0) {
        		getYScale(i).getAxis().setAutoRange(false);
        		getYScale(i).getAxis().setAutoVisibleRange(false);
        		getYScale(i).getAxis().setRange(((Double) traceHashMaps[i].get("traceRangeMin")).doubleValue(), ((Double) traceHashMaps[i].get("traceRangeMax")).doubleValue());
        		getYScale(i).getAxis().setVisibleRange(((Double) traceHashMaps[i].get("traceRangeMin")).doubleValue(), ((Double) traceHashMaps[i].get("traceRangeMax")).doubleValue());
        	} else
        		getYScale(i).getAxis().setAutoRange(true);
        	// Built-in Y scales stay hidden; the per-trace scale labels are kept on the layered
        	// pane and toggled in tableChanged.
        	getYScale(i).setVisible(false);	      
        }
        
        // The X axis is hidden and not auto-ranged, so the X window stays wherever other code sets
        // it.
        setXScaleVisible(false);
        getXAxis().setAutoRange(false);
        getXAxis().setAutoVisibleRange(false);
        
        // These grids draw three light-gray lines at the quarter points of the visible range
        // rather than at tick steps; see PlotterGrid.draw.
        this.plotterYGrid = new PlotterGrid(PlotterGrid.Y_GRID);
        this.plotterXGrid = new PlotterGrid(PlotterGrid.X_GRID);
        this.setXGrid(plotterXGrid);
        this.setYGrid(plotterYGrid);
        
        setXGridVisible(true);
        setYGridVisible(true);
        getYGrid().setDrawOrder(2);
        getXGrid().setDrawOrder(2);
     
        // createLegend reads plotHashMap and traceHashMaps, so it must run after both fields are
        // set.
        createLegend();
        // Zero insets and margins let the plot rectangle fill the chart area; Add Label placement
        // subtracts the right inset, which is therefore zero unless changed later.
        getArea().setInsets(new Insets(0,0,0,0));
        getArea().setMargins(new Insets(0,0,0,0));
        setDoubleBuffered(true);
        setAutoAntiAliasing(true);
        setAntiAliasingText(false);       
        getArea().setStyle(new Style(null, (Color) plotHashMap.get("plotColor")));
        getArea().setBorder(new LineBorder(Color.BLACK, 1));      
        // createPopUp sizes its trace spinner from getRenderersCount(), so it must run after the
        // renderer loop above.
        createPopUp();
        setVisible(true);  
        
        // Both interactors report to interactionPerformed, which reacts only to ZoomInteractor
        // events; the data picker shows the picked point with its data set name on an opaque white
        // label and draws no cross.
        ZoomInteractor interactor = new ZoomInteractor(false, true);
        interactor.setZoomOutMouseMask(2);
        interactor.setAnimationStep(0);
        DataPickerInteractor interactor1 = new DataPickerInteractor();
        interactor1.getPointCoordPane().getLabelRenderer().setBackground( new Color( 255, 255, 255, 255 ));
        interactor1.setCrossPainted(false);
        interactor1.getPointCoordPane().setDisplayDataSetName(true);
        addInteractor(interactor1);
        addInteractor(interactor);
        interactor1.addChartInteractionListener(this);
        interactor.addChartInteractionListener(this);
    }

    /**
     * Builds the legend as a JTable inside the chart legend: one row per trace with a visibility
     * checkbox, the device name and blank value and units cells, plus, for plot type 2, a trailing
     * row showing X and the plotDevice name.
     */
    private void createLegend() {   
    	String[] columnNames = new String[4];
    	columnNames[0] = "Index";
    	columnNames[1] = "Device";
    	columnNames[2] = "Value";
    	columnNames[3] = "Units";
    	    
    	Object[][] data;
    	// plotType is parsed from its string form, so it may be stored either as an Integer or as
    	// a String; 2 is the same number as the DEVICE constant.
    	if (Integer.parseInt(plotHashMap.get("plotType").toString()) ==  2) {
    		data = new Object[traceHashMaps.length+1][4];    		
    		for(int i = 0; i < traceHashMaps.length; i++) {  		
    			data[i][0] = new Boolean(true);
    			data[i][1] = " " + traceHashMaps[i].get("traceDevice").toString();
    			data[i][2] = " ";
    			data[i][3] = " ";
    		}  		
    		// The X row holds a String in column 0 instead of a Boolean, which is how the editor,
    		// the cell renderer and tableChanged tell it apart from trace rows.
    		data[traceHashMaps.length][0] = "  X";
			data[traceHashMaps.length][1] = " " +plotHashMap.get("plotDevice").toString();
			data[traceHashMaps.length][2] = " ";
			data[traceHashMaps.length][3] = " ";
    	}else{
        	data = new Object[traceHashMaps.length][4];   		
    		for(int i = 0; i < traceHashMaps.length; i++) {
    			data[i][0] = new Boolean(true);
    			data[i][1] = " " + traceHashMaps[i].get("traceDevice").toString();
    			data[i][2] = " ";
    			data[i][3] = " ";
    		}    		
    	}
        
    	plotterLegendTable = new JTable(data, columnNames) {	
			// Column classes are taken from row 0, so column 0 is reported as Boolean because
			// trace rows come first.
			public Class getColumnClass(int column) {
				return getValueAt(0, column).getClass();
			}
			
			// Only the checkbox cells of trace rows are editable; editing one fires tableChanged
			// with column 0.
			public boolean isCellEditable(int row, int col) {
				if (col > 0 || !(getValueAt(row, col) instanceof Boolean))
					return false;
				else
					return true;
	        }
			
			// One renderer instance is shared by every column 0 cell.
			public final TableCellRenderer cellColorRenderer = new CellColorRenderer();
			
			public TableCellRenderer getCellRenderer(int row, int col) {
				if (col == 0)
					return cellColorRenderer;
				else
					return super.getCellRenderer(row, col);
			}	
			
			// Renders a trace row as a checkbox filled with that trace's colour, so the legend
			// doubles as a colour key; the X row gets a plain label with its text.
			class CellColorRenderer extends JCheckBox implements TableCellRenderer {			
			  	public Component getTableCellRendererComponent(
		                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {			
			  		if (plotterLegendTable.getValueAt(row, 0) instanceof Boolean) {
			  			if ((Boolean) plotterLegendTable.getValueAt(row, 0) == true)
			  				setSelected(true);
			  			else
			  				setSelected(false);
			  			// The row index is used directly into traceHashMaps, which holds because
			  			// trace rows come first and in trace order.
			  			setBackground((Color) traceHashMaps[row].get("traceColor"));
			  			return this;
			  		} else
			  			return new JLabel(plotterLegendTable.getValueAt(row, 0).toString());
		        }
		    }
			
        };
        
        plotterLegendTable.setFont(new Font("Arial", Font.BOLD, 12));
        plotterLegendTable.setFillsViewportHeight(true);
        plotterLegendTable.setBackground(new Color(255, 255, 255, 255));
        plotterLegendTable.setForeground(Color.BLACK);
        plotterLegendTable.setGridColor(Color.BLACK);
        plotterLegendTable.setCellSelectionEnabled(false);
        plotterLegendTable.setFocusable(false);
        plotterLegendTable.setBorder(new LineBorder(Color.BLACK, 1));   
        // Registering this chart as the model listener routes every checkbox edit to tableChanged.
        plotterLegendTable.getModel().addTableModelListener(this);
        plotterLegendTable.getColumnModel().getColumn(0).setPreferredWidth(22);
        plotterLegendTable.getColumnModel().getColumn(1).setPreferredWidth(75);
		plotterLegendTable.getColumnModel().getColumn(2).setPreferredWidth(60);
		plotterLegendTable.getColumnModel().getColumn(3).setPreferredWidth(45);
		getLegend().add(plotterLegendTable);
	
        getLegend().setLocation( 25, 25 );
        getLegend().setAlpha( 255 );
        getLegend().setBackground( Color.LIGHT_GRAY );
        getLegend().setTitle(" ");
        setLegendVisible(true);
    }

    /**
     * Builds the right-click menu and the mouse handling on the plot area. Zoom Out and Remove
     * Label start hidden and are shown by interactionPerformed and by label creation. Toggle items
     * change their own text to track state, and the pause, setup and legend actions read that text
     * to decide which way to switch.
     */
    private void createPopUp() {
        final JPopupMenu chartPopup = new JPopupMenu();
        getArea().addMouseListener(new MouseListener(){
           	public void mouseReleased(MouseEvent evt){
           		// Releasing the left button ends the temporary pause set on press, unless the menu
           		// item reads Resume Plot, meaning the user paused from the menu and that pause
           		// must survive the click.
           		if  (evt.getButton() == MouseEvent.BUTTON1) {
           			if (pausePlot && pauseMenuItem.getText().compareTo("Pause Plot") == 0)
           				pausePlot = false;
                } else if (evt.isPopupTrigger()){
               		popUpX = evt.getX();
                	popUpY = evt.getY();
                	popUpComponent = evt.getComponent();	
                	chartPopup.show(popUpComponent, popUpX, popUpY);
                }
           	}
           	
           	public void mousePressed(MouseEvent evt) { 
           		// Holding the left button pauses repainting, so the chart holds still while a zoom
           		// box is dragged or a point is picked.
           		if  (evt.getButton() == MouseEvent.BUTTON1) {
           			pausePlot = true;
                }	
           	}
			public void mouseClicked(MouseEvent arg0) {}
			public void mouseEntered(MouseEvent arg0) {}
			public void mouseExited(MouseEvent arg0) {}
        });
        
        zoomMenuItem = new JMenuItem("Zoom Out");      
        zoomMenuItem.setVisible(false);
        zoomMenuItem.addActionListener(new ActionListener() { 	   	
    		public void actionPerformed(ActionEvent e) { 
       		   	// Restores each trace's full range: a fixed-range trace keeps auto-range off so
       		   	// its min and max stay pinned, while an auto trace turns auto range and auto
       		   	// visible range back on so later data keeps rescaling it.
       		   	for (int i = 0; i < traceHashMaps.length; i++)  {
    		   		if (Double.compare(((Double) traceHashMaps[i].get("traceRangeMin")).doubleValue(), ((Double) traceHashMaps[i].get("traceRangeMax")).doubleValue()) != 0) {
	    		   		getYAxis(i).setVisibleMax(getYAxis(i).getMax());
	    		   		getYAxis(i).setVisibleMin(getYAxis(i).getMin());
	    		   		getYScale(i).getAxis().setAutoRange(false);
    		   		} else {
    		   			getYAxis(i).setVisibleMax(getYAxis(i).getMax());
	    		   		getYAxis(i).setVisibleMin(getYAxis(i).getMin());
	    		   		getYScale(i).getAxis().setAutoRange(true);
	    		   		getYScale(i).getAxis().setAutoVisibleRange(true);
    		   		}
           		}
		   		// repaintChart(false) bypasses the pause flag and the throttle of repaintChart(),
		   		// so the reset shows even while paused.
		   		setRedrawAll(true);
	   			repaintChart(false);
	   			// Zoom Out hides itself once used; the separator stays only if Remove Label still
	   			// needs it.
	   			zoomMenuItem.setVisible(false);	
	   			if (!labelRemoveMenu.isVisible())
	   				specialMenuItemSeparator.setVisible(false);
    		}   		
    	});
        chartPopup.add(zoomMenuItem);
        
        labelRemoveMenu = new JMenu("Remove Label");      
        labelRemoveMenu.setVisible(false);
        chartPopup.add(labelRemoveMenu);
        
        specialMenuItemSeparator = new JSeparator();
        specialMenuItemSeparator.setVisible(false);
        chartPopup.add(specialMenuItemSeparator);
               
        setupMenuItem = new JMenuItem("Show Setup Window"); 
        setupMenuItem.addActionListener(new ActionListener() { 	   	
    		public void actionPerformed(ActionEvent e) {
              	if (setupMenuItem.getText().compareTo("Show Setup Window") == 0) {
              		// Component 0 of the layered pane is treated as the setup window; the item
              		// text records whether it is showing.
              		layeredPane.getComponent(0).setVisible(true);
              		setupMenuItem.setText("Hide Setup Window"); 		
              	} else {
              		layeredPane.getComponent(0).setVisible(false);
              		setupMenuItem.setText("Show Setup Window"); 		
              	}
    		}		
    	});  
        chartPopup.add(setupMenuItem);
        
        JMenuItem menuItem = new JMenuItem("Relaunch Plot");  
        menuItem.addActionListener(new ActionListener() { 	   	
    		public void actionPerformed(ActionEvent e) {
                // Relaunching clicks the pane's reload button, so it runs whatever that button's
                // listeners do.
                layeredPane.reloadButton.doClick();
    		}   		
    	});      
        chartPopup.add(menuItem);
        
        pauseMenuItem = new JMenuItem("Pause Plot");  
        pauseMenuItem.addActionListener(new ActionListener() { 	   	
    		public void actionPerformed(ActionEvent e) {
               	// Pausing here also stops the left-button release from resuming, since that check
               	// looks for the Pause Plot text.
               	if (pauseMenuItem.getText().compareTo("Pause Plot") == 0) {
                	pausePlot = true;
              		pauseMenuItem.setText("Resume Plot"); 		
              	} else {
                	pausePlot = false;
              		pauseMenuItem.setText("Pause Plot"); 		
              	}
    		}   		
    	});
        chartPopup.add(pauseMenuItem);
            		
    	JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 0));
	    final JTextField valueLabelTextField = new JTextField("", 25); 	     	
		panel.add(valueLabelTextField, BorderLayout.CENTER);
		
   		// Spinner choices are 1-based trace numbers, one per renderer present now; with three
   		// renderers the list is 1, 2, 3, and choice 2 targets renderer index 1.
   		String[] indexChoice = new String[getRenderersCount()];   		
   		for (int i = 1; i <= getRenderersCount(); i++) {
	   		indexChoice[i-1] = Integer.toString(i);
   		}   
	   		
   		final SpinnerListModel model = new SpinnerListModel(indexChoice); 
   		final JSpinner traceValueLabelChooser = new JSpinner(model);
   		panel.add(traceValueLabelChooser, BorderLayout.WEST);		
		chartValueLabelVector = new Vector <DataIndicator>();			
	    valueLabelTextField.addKeyListener(new KeyListener(){
	    	public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
	    			// Enter builds an indicator at the typed value on the chosen trace, labelled
	    			// with the typed text; a non-numeric entry makes Double.parseDouble throw
	    			// before anything is added.
	    			final DataIndicator valueLabelIndicator =	new DataIndicator(2, Integer.parseInt((String)traceValueLabelChooser.getValue())-1, Double.parseDouble(valueLabelTextField.getText()), "Y = " + valueLabelTextField.getText());
	    			valueLabelIndicator.getLabelRenderer().setBackground(Color.white);
	    			valueLabelIndicator.getLabelRenderer().setBorder(new LineBorder(Color.black));
	    			chartValueLabelVector.add(valueLabelIndicator);
	    			setRedrawAll(true);
	   				repaintChart(false);
	   				// Each indicator gets its own Remove Label entry whose listener captures both
	   				// the indicator and the entry, so removal needs no lookup.
	   				final JMenuItem labelRemoveMenuItem = new JMenuItem(valueLabelIndicator.getText());    			
	    			labelRemoveMenuItem.addActionListener(new ActionListener() { 	   		
	    		    	public void actionPerformed(ActionEvent evt) { 
	    		    		removeDecoration(valueLabelIndicator);   
	    		    		chartValueLabelVector.remove(valueLabelIndicator);    		    		
	    		    		labelRemoveMenu.remove(labelRemoveMenuItem);
	    		    		setRedrawAll(true);
	    		   			repaintChart(false); 	
	    		   			// The Remove Label submenu is hidden only when no label of either kind
	    		   			// is left, and the separator only if Zoom Out is hidden as well.
	    		   			if (chartLabelVector.size() == 0 && chartValueLabelVector.size() == 0) {
	    		   				labelRemoveMenu.setVisible(false);  
	    		   				if (!zoomMenuItem.isVisible())     	   				
		    		   				specialMenuItemSeparator.setVisible(false);
	    		   			}
	    		    	}   		
	    		    }); 
	    			labelRemoveMenu.add(labelRemoveMenuItem);
	    			labelRemoveMenu.setVisible(true);
	    			specialMenuItemSeparator.setVisible(true);	   
	    			addDecoration(valueLabelIndicator); 
	    			chartPopup.setVisible(false);   	
	    		}
    		}
	    	public void keyReleased(KeyEvent arg0) {}			
	    	public void keyTyped(KeyEvent arg0) {}
	    });

    	// The text field panel sits inside a plain menu item within the submenu, giving an inline
    	// entry box.
    	JMenu addTraceValueLabelMenu = new JMenu("Add Limit Indicator");    	
    	JMenuItem menuItem1 = new JMenuItem();
    	menuItem1.setLayout(new BorderLayout(0, 0));
    	menuItem1.setPreferredSize(new Dimension(100, 25));
    	menuItem1.add(panel);    	
    	addTraceValueLabelMenu.add(menuItem1); 
        chartPopup.add(addTraceValueLabelMenu);
               
        JPanel panel1 = new JPanel();
   		panel1.setLayout(new BorderLayout(0, 0));
    	final JTextField labelTextField = new JTextField("", 25);    	     	
    	panel1.add(labelTextField, BorderLayout.CENTER);
       	chartLabelVector = new Vector <ChartAnnotation>();   
       	labelTextField.addKeyListener(new KeyListener(){	 		
	    	public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {		
	    			// The annotation goes up and left of where the popup opened: with the popup at
	    			// (300, 200) and a zero right inset, it lands at (225, 180).
	    			final ChartAnnotation chartLabel =	new ChartAnnotation(labelTextField.getText(), popUpX - 75 - getArea().getInsets().right, popUpY - 20, false); 
	    			chartLabel.getLabelRenderer().setBackground( new Color( 255, 255, 255, 255 ));
	    			chartLabel.getLabelRenderer().setBorder(new LineBorder(Color.BLACK, 1));
	    			chartLabelVector.add(chartLabel);
	    			setRedrawAll(true);
	   				repaintChart(false); 				
	    			// The entry text equals the label text, so two identical labels give two
	    			// entries that look the same, but each removes its own annotation.
	    			final JMenuItem labelRemoveMenuItem = new JMenuItem(labelTextField.getText());
	    		    labelRemoveMenuItem.addActionListener(new ActionListener() { 	   		
	    		    	public void actionPerformed(ActionEvent e) { 
	    		    		removeDecoration(chartLabel);   
	    		    		chartLabelVector.remove(chartLabel);    		    		
	    		    		labelRemoveMenu.remove(labelRemoveMenuItem);
	    		    		setRedrawAll(true);
	    		   			repaintChart(false); 	
	    		   			if (chartLabelVector.size() == 0 && chartValueLabelVector.size() == 0) {
	    		   				labelRemoveMenu.setVisible(false);  
	    		   				if (!zoomMenuItem.isVisible())     	   				
		    		   				specialMenuItemSeparator.setVisible(false);
	    		   			}
	    		    	}   		
	    		    });	
	    		    labelRemoveMenu.add(labelRemoveMenuItem);
	    		    labelRemoveMenu.setVisible(true);
	    		    specialMenuItemSeparator.setVisible(true);	    
	    			addDecoration(chartLabel); 
	    			chartPopup.setVisible(false);  
	    		}
    		}
	    	public void keyReleased(KeyEvent arg0) {}			
	    	public void keyTyped(KeyEvent arg0) {}
        });
   
    	JMenu addLabelMenu = new JMenu("Add Label");
    	JMenuItem menuItem2 = new JMenuItem();
    	menuItem2.setLayout(new BorderLayout(0, 0));
    	menuItem2.setPreferredSize(new Dimension(100, 25));
    	menuItem2.add(panel1);   	
    	addLabelMenu.add(menuItem2);
        chartPopup.add(addLabelMenu);

        final JMenuItem legendMenuItem = new JMenuItem("Hide Legend"); 
        legendMenuItem.addActionListener(new ActionListener() { 	   	
    		public void actionPerformed(ActionEvent e) {
              	// Toggles legend visibility, with the item text recording the current state.
              	if (legendMenuItem.getText().compareTo("Hide Legend") == 0) {
              		setLegendVisible(false);
              		legendMenuItem.setText("Show Legend"); 		
              	} else {
              		setLegendVisible(true);
              		legendMenuItem.setText("Hide Legend"); 		
              	}
    		}		
    	});  
        chartPopup.add(legendMenuItem);        
	}
    
	/**
	 * Creates the helper for the given firmware type and passes it this chart; the new object is
	 * not stored here, and a value other than the three constants does nothing.
	 */
	public void setChartType(int firmwareType) {
		if (firmwareType == ONCE_PLUS)
			new PlotterOncePlusChart(this);
		else if (firmwareType == EVENT_REPEATING)
			new PlotterEventRepeatingChart(this);
		else if (firmwareType == DEVICE)
			new PlotterDeviceChart(this);
	}
	
	/**
	 * Handles legend checkbox edits. For events on column 0 it walks all rows and makes each
	 * trace's renderer, and its labels in every row of layeredPane.plotterYScaleLabels, match the
	 * checkbox. Events covering all columns report a different column number and are ignored.
	 */
	public void tableChanged(TableModelEvent evt) {	
		if (evt.getColumn() == 0) {
        	for (int i = 0; i < plotterLegendTable.getRowCount(); i++) { 
        		// the X device row of a device plot has no trace checkbox
        		if (!(plotterLegendTable.getValueAt(i, 0) instanceof Boolean))
        			continue;
				if ((Boolean) plotterLegendTable.getValueAt(i, 0) == false) {
     				plotterLegendTable.getCellRenderer(i, 0);
     				getRenderer(i).setVisible(false);
     				// The label arrays are indexed [j][trace], so each inner array needs at least
     				// as many entries as there are trace rows.
     				for (int j = 0; j < layeredPane.plotterYScaleLabels.length; j++) {
     					layeredPane.plotterYScaleLabels[j][i].setVisible(false);
     					layeredPane.plotterYScaleLabels[j][i].repaint();
     				}	
				} else {
					plotterLegendTable.getCellRenderer(i, 0);
					getRenderer(i).setVisible(true);
					for (int j = 0; j < layeredPane.plotterYScaleLabels.length; j++) {
						layeredPane.plotterYScaleLabels[j][i].setVisible(true);
						layeredPane.plotterYScaleLabels[j][i].repaint();
					}				
				}
				// setRedrawAll marks everything for a full redraw, but repaintChart() is throttled
				// and pause-gated, so this call may not draw at once.
				setRedrawAll(true);		
				repaintChart();	
			}			
        }
	}	

	/**
	 * Throttled, pause-aware repaint: it draws only when at least REPAINT_RATE ms have passed
	 * since the last drawn repaint and pausePlot is false. With the last draw at 1000 ms, a call
	 * at 1080 is skipped, while one at 1100 draws and moves the mark to 1100; skipped calls are
	 * not queued.
	 */
	public void repaintChart() {			
		timeNow = new Date();
		if ((timeNow.getTime() - timeOfRepaintChart.getTime()) >= REPAINT_RATE && (pausePlot == false)) {
			timeOfRepaintChart = timeNow;
			repaintChart(false);
		}
	}
	
	/**
	 * Keeps the secondary axes in step with a zoom on the reference axis returned by getYAxis():
	 * each axis i from 1 up gets the same fractional visible window of its own full range. Events
	 * from the data picker do nothing.
	 */
	public void interactionPerformed(ChartInteractionEvent ev) {	
		if (ev.getInteractor() instanceof ZoomInteractor) {   		
    		for (int i = 1; i < getRenderersCount(); i++)  {
    			// The visible length scales with the reference axis: a reference range of 0..100
    			// seen at 20..60 is 0.4 of its length, so an axis i with range 0..10 gets a window
    			// 4 wide.
    			double gridXLength = getYAxis().getVisibleRange().getLength()/getYAxis().getRange().getLength()*getYAxis(i).getRange().getLength();		
    			// Normally the window is anchored at the top: in the example, (100-60)/100*10 = 4
    			// below max 10 gives visible max 6 and min 2. If any of the three tested maxima is
    			// zero, the window is anchored from the bottom instead.
    			if (getYAxis(i).getVisibleRange().getMax() != 0 && getYAxis().getVisibleRange().getMax() != 0 && getYAxis().getMax() !=0) {
    				getYAxis(i).setVisibleMax(getYAxis(i).getMax() - ((getYAxis().getMax() - getYAxis().getVisibleRange().getMax())/getYAxis().getRange().getLength())*getYAxis(i).getRange().getLength());
    				getYAxis(i).setVisibleMin(getYAxis(i).getVisibleRange().getMax() - gridXLength);
    			} else {
    				// Bottom anchor with the same numbers: min becomes 0 + (20-0)/100*10 = 2 and
    				// max becomes 2 + 4 = 6.
    				getYAxis(i).setVisibleMin(getYAxis(i).getMin() + ((getYAxis().getVisibleRange().getMin() - getYAxis().getMin())/getYAxis().getRange().getLength())*getYAxis(i).getRange().getLength());
    				getYAxis(i).setVisibleMax(getYAxis(i).getVisibleRange().getMin() + gridXLength);
    			}
    		}
		    // Zoom Out and its separator become available after any zoom.
		    specialMenuItemSeparator.setVisible(true);
			zoomMenuItem.setVisible(true);
			setRedrawAll(true);
			repaintChart(false); 	
		}
	}
	
/**
 * Grid that draws three lines at 25, 50 and 75 percent of the current visible range of the X or Y
 * scale instead of following tick steps; the constructor above sets one instance for each
 * direction on the chart.
 */
public class PlotterGrid extends Grid {
	private int gridType;
	
    public static final int X_GRID = 1;
	public static final int Y_GRID = 0;
	
	/**
	 * The type is X_GRID or Y_GRID, and draw picks its scale and line direction from it.
	 */
	public PlotterGrid(int type) {
		this.gridType = type;
	}
		
	/**
	 * Draws nothing without a chart or when both line kinds are off; minor visibility only lets
	 * drawing proceed, since just major lines are drawn, in light gray with the major stroke. The
	 * Y grid uses getYScale(), so its lines track that axis and not the other traces' axes.
	 */
	public void draw(Graphics2D g) {
        if (getChart()==null || ( !isMajorLineVisible() && !isMinorLineVisible() ))
            return;         

        Rectangle rect = getChart().getArea().getPlotRect();
        Scale s = null;
        if (this.gridType==X_GRID) {
            s = getChart().getXScale();
        } else if (this.gridType==Y_GRID) {
            s = getChart().getYScale();
        }
        
        CoordinateSystem cs = getChart().getCoordinateSystem();
                
        // keep the old g params to restore them when finished.
        Stroke backupStroke = g.getStroke();
        Color backupColor = g.getColor();

        DoubleArray line = new DoubleArray();
        // For a visible range of 0..200 the positions are 50, 100 and 150, so the lines move with
        // every zoom and scroll.
        line.add(s.getAxis().getVisibleRange().getMin() + s.getAxis().getVisibleRange().getLength() * 0.25);
        line.add(s.getAxis().getVisibleRange().getMin() + s.getAxis().getVisibleRange().getLength() * 0.5);
        line.add(s.getAxis().getVisibleRange().getMin() + s.getAxis().getVisibleRange().getLength() * 0.75);
  
        // DRAW THE LINES.
        if (isMajorLineVisible()) {
            g.setStroke(getMajorStroke());
            g.setColor(Color.LIGHT_GRAY);
            drawLines(g,rect,line,cs);
        }

        // set back the old g params when finished.
        g.setStroke(backupStroke);
        g.setColor(backupColor);
    }
	
	/**
	 * Converts data positions to pixels with the chart's coordinate system, using X values for the
	 * X grid and Y values for the Y grid.
	 */
	private void drawLines(Graphics2D g, Rectangle r, DoubleArray pos, CoordinateSystem cs) {
		if (gridType==X_GRID) {
            drawVerticalLines(g, r, cs.xToDisplay(pos));
        } else if (gridType==Y_GRID) {
            drawHorizontalLines(g, r, cs.yToDisplay(pos));
        }
	}
	
	/**
	 * Draws only lines strictly inside the plot rectangle, one pixel in from its left and right
	 * edges; positions on or beyond the top or bottom edge are skipped.
	 */
	private void drawHorizontalLines(Graphics2D g, Rectangle r, int[] line) {
        if (line.length<=0)
            return;

        for (int i=0; i<line.length; i++) {
            if (line[i]>r.y && line[i]<(r.y+r.height)) {
                g.drawLine(r.x+1, line[i], r.x+r.width-1, line[i]);
            }
        }        
    }
    
    /**
     * Same rule as the horizontal case: only lines strictly between the left and right edges are
     * drawn, each running from one pixel above the bottom edge to one pixel below the top.
     */
    private void drawVerticalLines(Graphics2D g, Rectangle r, int[] line) {
        if (line.length<=0)
            return;
                
        for (int i=0; i<line.length; i++) {
            if ( line[i]>r.x && line[i]<(r.x+r.width)) {
                g.drawLine(line[i], r.y+r.height-1, line[i], r.y+1);
            }
        }   
    }
}
  
}
