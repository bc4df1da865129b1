/*
 * Builds the plotter's window content: a chart panel with scale labels on layer 0, and a trace
 * setup form on layer 1 that covers it. Launch reads the form into one attribute map per trace
 * plus one plot-wide map. It then stops the running chart's jobs and places a new PlotterChart
 * into the split-pane layout that createScales builds. getExistingChart finds the live chart by
 * walking that layout, so every listener that restyles a chart depends on createScales having run
 * on the chart panel. traceNumberToRendererNumberArray, filled on Launch, links each of the four
 * form slots to a renderer index, and color and stroke edits write into both this pane's trace
 * maps and the chart's.
 */
package gov.velvetro.controls.applications.RealTimePlotter;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.ScatterChartRenderer;

import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * Layered pane holding the plot chart panel and the plot setup panel above it.
 */
public class PlotterLayeredPane extends JLayeredPane implements ActionListener {
	private static final long serialVersionUID = 1L;
	private PlotterInternalFrame internalFrame;
	public JPanel plotterChartPanel, plotterSetupPanel, plotterDataPanel;
	private JPanel plotterYMainScalePanel, plotterXMainScalePanel;
	public JPanel plotterMasterScalePanel;
	/**
	 * Scale labels indexed [row][trace]: five rows, and one column per launched trace. Each
	 * createScales call rebuilds the array, and cells past the trace count stay null.
	 */
	JLabel[][] plotterYScaleLabels;
	public JLabel[] plotterXScaleLabels;
	public JLabel plotterHeaderLabel;
	private PlotterChart plotterChart;
	public JButton reloadButton, colorChoosePlotButton;
	private JButton updateButton;
	/**
	 * Starting colors for form slots 0 to 3, used for each slot's text fields and color button.
	 * After a pick, the device field's foreground holds the trace color, not this array.
	 */
	public Color traceColorsArray[] = {new Color(0,102,153,255), new Color(0,0,255,255), new Color(255,0,0,255), new Color(0,192,0,255)};
	/**
	 * The first three arrays have one entry per form slot (four); timeTextFields holds only the
	 * start and end time fields.
	 */
	private JTextField[] deviceTextFields, rangeMinTextFields, rangeMaxTextFields, timeTextFields;
	private JTextField plotDeviceTextField;
	public JTextField eventTextField;
	/**
	 * Slots 0 to 3 hold the trace color dialogs and slot 4 the plot background dialog. Every color
	 * button walks all five to hide the others.
	 */
	private JDialog[] colorChooserWindows;
	private JComboBox[] rendererTypeComboBoxs, rangeScaleComboBoxs;
	public JComboBox chartTriggerComboBox;
	private JComboBox chartFrequencyComboBox;
	/**
	 * One rate list per trigger type; the trigger combo swaps which of these models the rate combo
	 * shows.
	 */
	private DefaultComboBoxModel chartOncePlusFrequencyComboBoxModel, chartR_EVFrequencyComboBoxModel;
	public ChartRenderer[] traceRenderersRevised;
	/**
	 * One map per launched trace, keyed traceDevice, traceColor, traceRangeType, traceRenderer,
	 * traceStrokeSize, traceRangeMin and traceRangeMax. The array is indexed by renderer number,
	 * not by form slot.
	 */
	public HashMap[] traceHashMaps;
	/**
	 * Plot-wide settings: time range, plotType (the trigger combo index), background color,
	 * events, rate and X device.
	 */
	public HashMap plotHashMap;
	public DefaultTableModel[] dataTableModels;
	JComboBox[] traceStrokeSizeComboBoxs;
	/**
	 * Maps form slot 0 to 3 to its renderer index, or to -1 when the slot had no device at the
	 * last Launch; null until the first Launch. Devices in slots 0 and 2 give {0, -1, 1, -1}.
	 */
	private int[] traceNumberToRendererNumberArray;
	
	   public PlotterLayeredPane(PlotterInternalFrame parentComponent) {
		   this.internalFrame = parentComponent;  
		   
		   // With a null layout each child keeps the bounds its create method set, so both panels
		   // sit at the origin and the setup panel overlays the chart.
		   setLayout(null);
		   setPreferredSize(new Dimension(parentComponent.getPreferredSize().width, parentComponent.getPreferredSize().height));
		   
		   // The chart panel is built first because it sets traceHashMaps and plotHashMap, and
		   // createScales reads both to lay out the labels and the info line.
		   plotterChartPanel = createChartPanel(); 
		   // The rate arrays are instance fields declared near the end of the class, but field
		   // initializers run before the constructor body, so they are filled by the time this
		   // call uses them.
		   plotterSetupPanel = createSetupPanel();
		   
		   // The higher layer paints on top, so hiding the setup panel after a Launch reveals the
		   // chart underneath.
		   add(plotterChartPanel, new Integer(0));
		   add(plotterSetupPanel, new Integer(1));	    
		   
		   repaint(); 
		   validate(); 
	   }
	   
	   /**
	    * Builds the startup chart from one placeholder trace and a default plot map: type 0
	    * (Once+), 0 to 600 seconds, rate 5, white background, matching the form's initial values.
	    * If the PlotterChart constructor throws, plotterChart stays null. createScales still
	    * builds the split panes with an empty top, so getExistingChart later returns null instead
	    * of failing on the layout.
	    */
	   public  JPanel createChartPanel() {
	       	JPanel plotterChartPanelTemp = new JPanel();
			plotterChartPanelTemp.setLayout(new BorderLayout(0, 0));
			plotterChartPanelTemp.setBackground(Color.WHITE); //Main background color
			plotterChartPanelTemp.setBounds(0, 0, 600, 600);
			plotterChartPanelTemp.setLocation(0,0);
			
			// Only one trace map exists at startup, so the label columns and the resize listeners
			// loop over a single entry until the first Launch.
			traceHashMaps = new HashMap[1];
			plotHashMap = new HashMap();
			
			HashMap traceAttributes = new HashMap();
			traceAttributes.put("traceDevice", "Z:DEVICE");
			traceAttributes.put("traceColor", Color.BLUE);
			traceAttributes.put("traceRangeType", "Linear");
			traceAttributes.put("traceRenderer", ChartRenderer.create(1));
			traceAttributes.put("traceStrokeSize", 1);
			traceAttributes.put("traceRangeMin", 1.0);
			traceAttributes.put("traceRangeMax", -1.0);
			traceHashMaps[0] = traceAttributes;
			
			plotHashMap.put("plotTimeRangeMin", 0.0);
			plotHashMap.put("plotTimeRangeMax", 600.0);
			plotHashMap.put("plotType", 0);
			plotHashMap.put("plotColor", Color.WHITE);
			plotHashMap.put("plotEvents", "00");
			plotHashMap.put("plotFrequency", 5);
			plotHashMap.put("plotDevice", "TIME");
			
			// Cleared first so that a constructor failure below leaves null rather than a previous
			// chart.
			plotterChart = null;
			
			try {
				plotterChart = new PlotterChart(this, traceHashMaps, plotHashMap);
			} catch (Exception e) {
				e.printStackTrace();
				RealTimePlotter.plotterLogger.warning("Message: " + e.toString());
			}    
			
			createScales(plotterChart, plotterChartPanelTemp); 
			
			return plotterChartPanelTemp;
	   }
		 
	   /**
	    * Builds the form. A left column holds Launch/Update, X device, time range, trigger and
	    * rate. Each of the four trace slots gets a column with device, color, Y range, scale,
	    * renderer and stroke size. The no-argument GridLayout puts all five columns in one row.
	    * Listeners attached here act on the live chart through getExistingChart.
	    */
	   public JPanel createSetupPanel() {
		    JPanel plotterSetupPanelTemp = new JPanel();
		    plotterSetupPanelTemp.setLayout(new GridLayout());
		    plotterSetupPanelTemp.setBounds(0,0,500,300);
		    plotterSetupPanelTemp.setLocation(0,0);
		    plotterSetupPanelTemp.setBorder(new LineBorder(Color.BLACK,1));
		    
		    // The four field and combo arrays match the four trace slots; the dialog array has a
		    // fifth slot for the plot background chooser.
		    deviceTextFields = new JTextField[4];
		    colorChooserWindows = new JDialog[5];
		    rangeMinTextFields = new JTextField[4];
		    rangeMaxTextFields = new JTextField[4];
		    timeTextFields = new JTextField[2];
		    rendererTypeComboBoxs = new JComboBox[4];
		    traceStrokeSizeComboBoxs = new JComboBox[4]; 
		    rangeScaleComboBoxs = new JComboBox[4];
		    
		    JPanel mainPanel = new JPanel();
		    mainPanel.setLayout(new BorderLayout(0, 0));
		    mainPanel.setOpaque(false);
		    
		    Box signalBox0 = Box.createVerticalBox();
		    
		    JPanel deviceButtonPanel = new JPanel();
		    deviceButtonPanel.setBorder(new LineBorder(plotterSetupPanelTemp.getBackground(), 5));	    
		    // setSize gives a width of 50 before any layout runs, so both buttons below get a
		    // preferred size of 50 by 20.
		    deviceButtonPanel.setSize(50, 50);
		    deviceButtonPanel.setLayout(new GridLayout(3, 1));
		    signalBox0.add(deviceButtonPanel);
		    
		    reloadButton = new JButton("Launch");
		    reloadButton.setPreferredSize(new Dimension(deviceButtonPanel.getWidth(), 20));
		    reloadButton.addActionListener(this);
		    reloadButton.setFocusable(false);
		    reloadButton.setToolTipText("Launch/Relaunch Plot");
		 
		    updateButton = new JButton("Update");
		    updateButton.setPreferredSize(new Dimension(deviceButtonPanel.getWidth(), 20));
		    updateButton.addActionListener(this);
		    // Update stays hidden until a Launch passes its time check, because it changes ranges
		    // on an existing chart.
		    updateButton.setVisible(false);
		    updateButton.setFocusable(false);
		    updateButton.setToolTipText("Load/Reload Plot");
		    
		    // GridLayout ignores the BorderLayout constraints, so the two buttons simply fill the
		    // first two of three cells.
		    deviceButtonPanel.add(reloadButton, BorderLayout.NORTH);
		    deviceButtonPanel.add(updateButton, BorderLayout.SOUTH);
		    
		    JPanel xPanel = new JPanel();
		    xPanel.setLayout(new BorderLayout(0, 0));
		    xPanel.setBorder(new TitledBorder(new LineBorder(plotterSetupPanelTemp.getBackground()),"X Device", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Arial", Font.BOLD, 12), Color.GRAY));
		    signalBox0.add(xPanel);
			    
		    plotDeviceTextField = new JTextField();
		    plotDeviceTextField.setToolTipText("Time/Device Name");
		    plotDeviceTextField.setHorizontalAlignment(SwingConstants.CENTER);
		    plotDeviceTextField.setBorder(new LineBorder(Color.GRAY, 1));
		    plotDeviceTextField.setText("TIME");
		    // Read-only under Once+ and R_EV; the trigger listener makes the field editable only
		    // for the Device type.
		    plotDeviceTextField.setEditable(false);
		 		
		    colorChoosePlotButton = new JButton(" ");
			// Declared final so the listeners can toggle this exact dialog and compare it by
			// identity against the others.
			final JDialog colorChooserPlotWindow = new JDialog();
			colorChooserPlotWindow.setSize(420, 130);
			colorChooserPlotWindow.setTitle("Choose Trace Color");
			colorChooserPlotWindow.setIconImage(new ImageIcon(getClass().getResource("FermiIcon.gif")).getImage());
			// Slot 4 is filled here, before the trace loop fills slots 0 to 3, so all five dialogs
			// exist before any color button can be clicked.
			colorChooserWindows[4] = colorChooserPlotWindow;
			 
			final JColorChooser colorChooserPlot = new JColorChooser(Color.WHITE);
			//Keep only the first chooser panel
			AbstractColorChooserPanel[] colorChooserPanelList = colorChooserPlot.getChooserPanels();
			AbstractColorChooserPanel[] finalColorChooserPanelList = new AbstractColorChooserPanel[1];
			finalColorChooserPanelList[0] = colorChooserPanelList[0];
			colorChooserPlot.setChooserPanels(finalColorChooserPanelList);
			// An empty JPanel replaces the default preview so the chooser fits the 420 by 130
			// dialog.
			colorChooserPlot.setPreviewPanel(new JPanel());
			//Apply the color when the selection changes
			colorChooserPlot.getSelectionModel().addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// A pick applies at once: the button shows the color and the dialog closes. If
					// a chart is live, its plotColor entry, area style and panel background
					// change, followed by a full redraw. With no chart only the button changes,
					// and Launch later reads the button background as plotColor.
					Color newColor = colorChooserPlot.getColor();
					colorChoosePlotButton.setBackground(newColor);
					colorChoosePlotButton.setForeground(newColor);
					colorChooserPlotWindow.setVisible(false);
					//update colors here
					PlotterChart currentChart = getExistingChart();
					if(currentChart != null) {
						plotHashMap.put("plotColor", newColor);
						//Background color
						
						currentChart.getArea().setStyle(new Style(null, newColor));
						plotterChartPanel.setBackground(newColor);
																					
						//update area
						currentChart.setRedrawAll(true);
						plotterChartPanel.repaint();
					   	
					}
				}
			});
			colorChooserPlotWindow.add(colorChooserPlot);
			colorChoosePlotButton.setToolTipText("Select Plot Background Color");
			colorChoosePlotButton.setBorder(new LineBorder(Color.GRAY, 1));
			colorChoosePlotButton.setBackground(Color.WHITE);
			colorChoosePlotButton.setForeground(Color.WHITE);
			colorChoosePlotButton.setPreferredSize(new Dimension(19,19));
			colorChoosePlotButton.setFocusable(false);
			colorChoosePlotButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					//Close the other color chooser windows
					for(int p = 0 ; p < 5; p++) {
						// An identity check, so every other dialog is hidden before this one
						// toggles; at most one chooser is open after each click.
						if(colorChooserWindows[p] != colorChooserPlotWindow) {
							colorChooserWindows[p].setVisible(false);	
						}
					}
					if(!colorChooserPlotWindow.isVisible()) {
						colorChooserPlotWindow.setLocationRelativeTo(plotterSetupPanelTemp);
						colorChooserPlotWindow.setVisible(true);
					}
					else {
						colorChooserPlotWindow.setVisible(false);
					}
				}
			});
		    xPanel.add(plotDeviceTextField, BorderLayout.CENTER);
		    xPanel.add(colorChoosePlotButton, BorderLayout.EAST);
		    
		    JPanel xRangePanel = new JPanel();
		    xRangePanel.setLayout(new GridLayout(4, 1));
		    xRangePanel.setBorder(new TitledBorder(new LineBorder(plotterSetupPanelTemp.getBackground()),"X Range", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Arial", Font.BOLD, 12), Color.GRAY));
		    signalBox0.add(xRangePanel);
		    
		    // Creates the start and end fields. Adding them to signalBox0 is undone below: a Swing
		    // component has one parent, so the later add to xRangePanel moves them.
		    for(int i = 0; i < 2; i++) {   
			    JTextField displayField = new JTextField(4);
			    displayField.setHorizontalAlignment(SwingConstants.CENTER);
			    displayField.setBorder(new LineBorder(Color.GRAY, 1));
			    timeTextFields[i] = displayField;
			    signalBox0.add(displayField);
		    }
		    // The defaults match the initial plot map's 0 to 600 time range.
		    timeTextFields[0].setText("0");
		    timeTextFields[0].setToolTipText("Start Time");
			timeTextFields[1].setText("600");
			timeTextFields[1].setToolTipText("End Time");
 		  
		    String[] scaleList = {"Once+", "R_EV", "Device"};
			chartTriggerComboBox = new JComboBox(scaleList);
			chartTriggerComboBox.setBackground(Color.WHITE);
			// The index is set before the listener is attached, so this call does not fire it
			// while eventTextField and chartFrequencyComboBox are still unset.
			chartTriggerComboBox.setSelectedIndex(0);
		    chartTriggerComboBox.setPreferredSize(new Dimension(xRangePanel.getPreferredSize().width, 20));
			chartTriggerComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
			chartTriggerComboBox.setToolTipText("Plot Type");
			chartTriggerComboBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Index 1 (R_EV) shows the event field, fixes the X device text to SECONDS and
					// offers the R_EV rates. Index 0 (Once+) hides the events, shows TIME and
					// restores the Once+ rates. Index 2 (Device) hides the events and opens a
					// blank, editable X device field. Each model keeps its own selection across
					// swaps.
					if(chartTriggerComboBox.getSelectedIndex() == 1) {
						eventTextField.setVisible(true);
						plotDeviceTextField.setEditable(false);
						plotDeviceTextField.setText("SECONDS");
						chartFrequencyComboBox.setModel(chartR_EVFrequencyComboBoxModel);
						repaint();
					}
					else if(chartTriggerComboBox.getSelectedIndex() == 0) {
						eventTextField.setVisible(false);	
						plotDeviceTextField.setEditable(false);
						plotDeviceTextField.setText("TIME");
						chartFrequencyComboBox.setModel(chartOncePlusFrequencyComboBoxModel);
						repaint();

					}
					else if(chartTriggerComboBox.getSelectedIndex() == 2) {
						eventTextField.setVisible(false);	
						plotDeviceTextField.setEditable(true);
						plotDeviceTextField.setText("");
						chartFrequencyComboBox.setModel(chartOncePlusFrequencyComboBoxModel);
						repaint();
					}
				}
			});
		   
		    // Visible only under R_EV, but Launch stores its trimmed, upper-cased text as
		    // plotEvents for every plot type.
		    eventTextField = new JTextField(4);
		    eventTextField.setBorder(new LineBorder(Color.GRAY, 1));
		    eventTextField.setHorizontalAlignment(SwingConstants.CENTER);
		    eventTextField.setToolTipText("Enter Events, seperated by ','");
		    eventTextField.setVisible(false);
		           
		    xRangePanel.add(timeTextFields[0]);
		    xRangePanel.add(timeTextFields[1]);
		    xRangePanel.add(chartTriggerComboBox);
		    xRangePanel.add(eventTextField);
		    
		    JPanel xRatePanel = new JPanel();
		    xRatePanel.setLayout(new GridLayout(1, 1));
		    xRatePanel.setBorder(new TitledBorder(new LineBorder(plotterSetupPanelTemp.getBackground()),"Rate", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Arial", Font.BOLD, 12), Color.GRAY));
		    signalBox0.add(xRatePanel);
		    		 		    
		    chartOncePlusFrequencyComboBoxModel = new DefaultComboBoxModel(chartOncePlusFrequencyArray);
		    chartR_EVFrequencyComboBoxModel = new DefaultComboBoxModel(chartR_EVFrequencyArray);
		    
		    chartFrequencyComboBox = new JComboBox();
		    chartFrequencyComboBox.setModel(chartOncePlusFrequencyComboBoxModel);
		    // The list height covers the four Once+ entries.
		    chartFrequencyComboBox.setMaximumRowCount(chartOncePlusFrequencyArray.length);
		    chartFrequencyComboBox.setBackground(Color.WHITE);
		    chartFrequencyComboBox.setPreferredSize(new Dimension(xRangePanel.getPreferredSize().width, 20));
		    chartFrequencyComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		    chartFrequencyComboBox.setToolTipText("Plot Rate");
		    
		    // Auto is index 0, so on a fresh form Launch derives the rate from the time span.
		    chartFrequencyComboBox.setSelectedIndex(0);
		    
		    // As with the time fields, the add to xRatePanel that follows moves this combo out of
		    // signalBox0.
		    signalBox0.add(chartFrequencyComboBox);
		    
		    xRatePanel.add(chartFrequencyComboBox);
		    
		    mainPanel.add(signalBox0, BorderLayout.NORTH);
		    
		    plotterSetupPanelTemp.add(mainPanel);
		    
		    
			// Builds one column per trace slot; x is a final copy of i so the listeners know which
			// slot they serve.
			for(int i = 0; i < deviceTextFields.length; i++) {
				 final int x = i;
				  
				 JPanel signalBox = new JPanel();
				 signalBox.setLayout(new BorderLayout(0, 0));
				 
				 JPanel innerSignalBox = new JPanel();
				 innerSignalBox.setLayout(new BorderLayout(0, 0));
				 
				 Box signalBox2 = Box.createVerticalBox();
				 signalBox2.add(Box.createVerticalStrut(70));
				 
				 JPanel yDevicePanel = new JPanel();
				 yDevicePanel.setLayout(new BorderLayout(0, 0));
				 yDevicePanel.setBorder(new TitledBorder(new LineBorder(plotterSetupPanelTemp.getBackground()),"Y Device", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Arial", Font.BOLD, 12), Color.GRAY));
				 signalBox2.add(yDevicePanel);
			    
					final JTextField displayField = new JTextField();
			        displayField.setDragEnabled(true);
					displayField.setToolTipText("Device Name");
					displayField.setBorder(new LineBorder(Color.GRAY, 1));
					// Slot i starts in traceColorsArray[i]. This foreground is what Launch stores
					// as traceColor.
					displayField.setForeground(traceColorsArray[i]);
			        displayField.setHorizontalAlignment(SwingConstants.CENTER);
			        deviceTextFields[i] = displayField;
			        
			        
			        final JButton colorChooseButton = new JButton(" ");
					final JDialog colorChooserWindow = new JDialog();
					colorChooserWindow.setSize(420, 130);
					colorChooserWindow.setTitle("Choose Trace Color");
					colorChooserWindow.setIconImage(new ImageIcon(getClass().getResource("FermiIcon.gif")).getImage());
					colorChooserWindows[i] = colorChooserWindow;
					 
					// The chooser opens on the slot's current color.
					final JColorChooser colorChooser = new JColorChooser(deviceTextFields[i].getForeground());
					//Keep only the first chooser panel
					AbstractColorChooserPanel[] traceColorChooserPanelList = colorChooser.getChooserPanels();
					AbstractColorChooserPanel[] finalTraceColorChooserPanelList = new AbstractColorChooserPanel[1];
					finalTraceColorChooserPanelList[0] = traceColorChooserPanelList[0];
					colorChooser.setChooserPanels(finalTraceColorChooserPanelList);
					colorChooser.setPreviewPanel(new JPanel());
					//Apply the color when the selection changes
					colorChooser.getSelectionModel().addChangeListener(new javax.swing.event.ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							// Applies a trace color pick. The slot's device, min and max fields
							// and its button take the color, and the dialog closes. If a chart is
							// live and this slot was launched, the color goes into both this
							// pane's and the chart's trace map at the slot's renderer index. The
							// renderer is then restyled and the trace's five Y scale labels are
							// recolored.
							Color newColor = colorChooser.getColor();
							displayField.setForeground(newColor); 
							colorChooseButton.setBackground(newColor);
							colorChooseButton.setForeground(newColor);
							rangeMaxTextFields[x].setForeground(newColor);
							rangeMinTextFields[x].setForeground(newColor);
							colorChooserWindow.setVisible(false);
							//update colors here
							PlotterChart currentChart = getExistingChart();
							if(currentChart != null) {
								// The -1 check skips slots that had no device at the last Launch;
								// their maps do not exist.
								if(currentChart.getRenderersCount() > 0 && traceNumberToRendererNumberArray[x] >= 0) {
									//Update color in the chart's trace hash map
									currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].put("traceColor", newColor);
									
									//Keep this pane's trace hash map in sync
									traceHashMaps[traceNumberToRendererNumberArray[x]].put("traceColor", newColor);
									
									currentChart.plotterLegendTable.getCellRenderer(traceNumberToRendererNumberArray[x], 0);
									// Under plot type 1 (R_EV) each trace has ten styles: indices
									// 0 to 8 use the trace color at alpha 50 and index 9 at alpha
									// 255. All ten use the stroke size from the chart's map. Other
									// types replace only style 0 and keep its stroke.
									if(((Integer) currentChart.plotHashMap.get("plotType")).intValue() == 1){
										 for(int j = 0; j < 10; j++) {
										    	if(j < 9) {
										    		currentChart.traceStyles[traceNumberToRendererNumberArray[x]][j] = new Style(new BasicStroke(((Integer)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceStrokeSize")).intValue()), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 50), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 50));
										    	}
										    	else {
										    		currentChart.traceStyles[traceNumberToRendererNumberArray[x]][j] = new Style(new BasicStroke(((Integer)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceStrokeSize")).intValue()), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 255), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 255));
										    	}
										    }
										    // The chart's map was updated above, so the rebuilt
										    // styles read the new color before the renderer
										    // receives them.
										    currentChart.getRenderer(traceNumberToRendererNumberArray[x]).setStyles(currentChart.traceStyles[traceNumberToRendererNumberArray[x]]);
									}
									else {
										currentChart.getRenderer(traceNumberToRendererNumberArray[x]).setStyle(0, new Style(currentChart.getRenderer(traceNumberToRendererNumberArray[x]).getStyle(0).getStroke(), newColor, newColor));
										//Update Area
										currentChart.setRedrawAll(true);
									}
									//Update along the y axis
									for(int j = 0; j < 5; j++) {
										// j walks the five label rows. The column is the renderer
										// index, which matches the label columns createScales
										// built from the same trace map order.
										plotterYScaleLabels[j][traceNumberToRendererNumberArray[x]].setForeground(newColor);  
									}
								}
								
							}
						}
					});
					colorChooserWindow.add(colorChooser);
					colorChooseButton.setToolTipText("Select Trace Color");
					colorChooseButton.setBorder(new LineBorder(Color.GRAY, 1));
					colorChooseButton.setBackground(traceColorsArray[i]);
					colorChooseButton.setForeground(traceColorsArray[i]);
					colorChooseButton.setPreferredSize(new Dimension(19,19));
					colorChooseButton.setFocusable(false);
					colorChooseButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							//Close the other color chooser windows
							for(int p = 0 ; p < 5; p++) {
								// Uses the same toggle as the plot color button, over the same
								// five dialogs.
								if(colorChooserWindows[p] != colorChooserWindow) {
									colorChooserWindows[p].setVisible(false);	
								}
							}
							if(!colorChooserWindow.isVisible()) {
								colorChooserWindow.setLocationRelativeTo(plotterSetupPanelTemp);
								colorChooserWindow.setVisible(true);
							}
							else {
								colorChooserWindow.setVisible(false);
							}
						}
					});
			        yDevicePanel.add(displayField, BorderLayout.CENTER);
			        yDevicePanel.add(colorChooseButton, BorderLayout.EAST);
				 
				 JPanel yRangePanel = new JPanel();
				 yRangePanel.setLayout(new GridLayout(3, 1));
				 yRangePanel.setBorder(new TitledBorder(new LineBorder(plotterSetupPanelTemp.getBackground()),"Y Range", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Arial", Font.BOLD, 12), Color.GRAY));
				 signalBox2.add(yRangePanel);
				 
				 // Min and max share the slot color. Launch and Update apply a fixed range only
				 // when both fields hold numbers that differ.
				 final JTextField displayField2 = new JTextField(4);
			     displayField2.setDragEnabled(true);
		         displayField2.setToolTipText("Min (No Entry Is 0, No Range = Auto Scale)");
			     displayField2.setBorder(new LineBorder(Color.GRAY, 1));
			     displayField2.setForeground(traceColorsArray[i]);
			     displayField2.setHorizontalAlignment(SwingConstants.CENTER);
			     rangeMinTextFields[i] = displayField2;
			     
			     final JTextField displayField3 = new JTextField(4);
			     displayField3.setDragEnabled(true);
		         displayField3.setToolTipText("Max (No Entry Is 0, No Range = Auto Scale)");
			     displayField3.setBorder(new LineBorder(Color.GRAY, 1));
			     displayField3.setForeground(traceColorsArray[i]);
			     displayField3.setHorizontalAlignment(SwingConstants.CENTER);
			     rangeMaxTextFields[i] = displayField3;
				
				String[] rangeScaleList = {"Linear", "Log"};
				JComboBox rangeScaleComboBox = new JComboBox(rangeScaleList);
				rangeScaleComboBox.setBackground(Color.WHITE);
				rangeScaleComboBox.setPreferredSize(new Dimension(xRangePanel.getPreferredSize().width, 20));
				rangeScaleComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
				rangeScaleComboBox.setToolTipText("Scale");
				rangeScaleComboBoxs[i] = rangeScaleComboBox;
				// This combo is also moved when yRangePanel adds it below.
				signalBox2.add(rangeScaleComboBox);
				
				yRangePanel.add(displayField2);
				yRangePanel.add(displayField3);
				yRangePanel.add(rangeScaleComboBox);
				    
				 JPanel yRendererPanel = new JPanel();
				 yRendererPanel.setLayout(new BorderLayout(0, 0));
				 yRendererPanel.setBorder(new TitledBorder(new LineBorder(plotterSetupPanelTemp.getBackground()),"Renderer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Arial", Font.BOLD, 12), Color.GRAY));
				 signalBox2.add(yRendererPanel);
				  
			     
				// Launch passes the selected index plus one to ChartRenderer.create, so Line at
				// index 0 becomes 1 and Area at index 5 becomes 6.
				String[] rendererList = {"Line", "Line + Points", "Points", "Large Bars", "Small Bars", "Area"};
				JComboBox rendererComboBox = new JComboBox(rendererList);
				rendererComboBox.setBackground(Color.WHITE);
				rendererComboBox.setPreferredSize(new Dimension(xRangePanel.getPreferredSize().width, 20));
				rendererComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
				rendererComboBox.setToolTipText("Trace Type");
				rendererTypeComboBoxs[i] = rendererComboBox;
				
				// Size is the selected index plus one, so entries map straight to sizes 1 to 10.
				String[] strokeSizeList = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
				JComboBox traceStrokeSizeComboBox = new JComboBox(strokeSizeList);
				traceStrokeSizeComboBox.setBackground(Color.WHITE);
				traceStrokeSizeComboBox.setPreferredSize(new Dimension(xRangePanel.getPreferredSize().width, 20));
				traceStrokeSizeComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
				traceStrokeSizeComboBox.setToolTipText("Trace Stroke/Point Size");
				traceStrokeSizeComboBox.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Applies a size pick to a live, launched trace, and both trace maps
						// receive the new size. A ScatterChartRenderer gets a fixed marker whose
						// size is that value. Otherwise, under R_EV the ten styles are rebuilt as
						// in the color listener. For any other type, style 0 gets a stroke of that
						// width and keeps its fill color as both colors.
						PlotterChart currentChart = getExistingChart();
						if(currentChart != null) {
							if(currentChart.getRenderersCount() > 0 && traceNumberToRendererNumberArray[x] >= 0) {
								//Keep this pane's trace hash map in sync
								traceHashMaps[traceNumberToRendererNumberArray[x]].put("traceStrokeSize", traceStrokeSizeComboBox.getSelectedIndex() + 1);
								//Update stroke size in the chart's trace hash map
								currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].put("traceStrokeSize", traceStrokeSizeComboBox.getSelectedIndex() + 1);
								if(currentChart.getRenderer(traceNumberToRendererNumberArray[x]).getClass() == ScatterChartRenderer.class) { 
									((ScatterChartRenderer) currentChart.getRenderer(traceNumberToRendererNumberArray[x])).setMarker(MarkerFactory.getMarker(2)); 
									((ScatterChartRenderer) currentChart.getRenderer(traceNumberToRendererNumberArray[x])).setMarkerSize(traceStrokeSizeComboBox.getSelectedIndex()+1);
									//Update Area
									currentChart.setRedrawAll(true);	
								}
								else if(((Integer) currentChart.plotHashMap.get("plotType")).intValue() == 1) {
									 for(int j = 0; j < 10; j++) {
									    	if(j < 9) {
									    		currentChart.traceStyles[traceNumberToRendererNumberArray[x]][j] = new Style(new BasicStroke(((Integer)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceStrokeSize")).intValue()), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 50), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 50));
									    	}
									    	else {
									    		currentChart.traceStyles[traceNumberToRendererNumberArray[x]][j] = new Style(new BasicStroke(((Integer)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceStrokeSize")).intValue()), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 255), new Color(((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getRed(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getGreen(), ((Color)currentChart.traceHashMaps[traceNumberToRendererNumberArray[x]].get("traceColor")).getBlue(), 255));
									    	}
									    }
									    currentChart.getRenderer(traceNumberToRendererNumberArray[x]).setStyles(currentChart.traceStyles[traceNumberToRendererNumberArray[x]]);
								}
								else {
									currentChart.getRenderer(traceNumberToRendererNumberArray[x]).setStyle(0, new Style(new BasicStroke(traceStrokeSizeComboBox.getSelectedIndex() + 1), currentChart.getRenderer(traceNumberToRendererNumberArray[x]).getStyle(0).getFillColor(), currentChart.getRenderer(traceNumberToRendererNumberArray[x]).getStyle(0).getFillColor()));
									//Update Area
									currentChart.setRedrawAll(true);
								}
								
							}
						}
					}
				});
				// Stored only after the listener is attached, because the listener captures the
				// local variable rather than this array entry.
				traceStrokeSizeComboBoxs[i] = traceStrokeSizeComboBox;
				
		        yRendererPanel.add(rendererComboBox, BorderLayout.NORTH);
		        yRendererPanel.add(traceStrokeSizeComboBox, BorderLayout.SOUTH);
				    
				 innerSignalBox.add(signalBox2, BorderLayout.NORTH);
				 signalBox.add(innerSignalBox, BorderLayout.CENTER);
				 plotterSetupPanelTemp.add(signalBox);
			}
		    
		    return plotterSetupPanelTemp;
	   }
	   
	   /**
	    * Handles only the Launch and Update buttons; the color buttons and combos have their own
	    * listeners.
	    */
	   public void actionPerformed(ActionEvent evt) {
		    if(evt.getSource() == reloadButton) {
		    	try {
		    		// The times are checked first and the method returns on bad input. The later
		    		// parseDouble calls on these fields in this branch therefore read the same
		    		// validated text.
		    		Double.parseDouble(timeTextFields[0].getText().trim());
		    		Double.parseDouble(timeTextFields[1].getText().trim());
		    	}
		    	catch (NumberFormatException e) {
		    		JOptionPane.showMessageDialog(internalFrame, "A Time Field Is Not A Number.", "Error",
                              JOptionPane.ERROR_MESSAGE);
		    		return;
		    	}
		    	// Update becomes visible once the time check passes, even if no device is found
		    	// below.
		    	updateButton.setVisible(true);
		    	
		    	traceNumberToRendererNumberArray = new int[4];
		    	int numLines = 0; 
		    	for(int k = 0; k < 4; k++) {   
		    		 // A slot counts as a device when its trimmed text has at least two characters
		    		 // and the second is ':' or ';'. A match is written back trimmed and
		    		 // upper-cased with ';' turned into ':', so "m;abc " becomes "M:ABC". It then
		    		 // takes the next renderer index in slot order.
		    		 if((deviceTextFields[k].getText().trim().length() > 1 && (deviceTextFields[k].getText().trim().substring(1, 2).compareTo(":") == 0)) || (deviceTextFields[k].getText().trim().length() > 1 && (deviceTextFields[k].getText().trim().substring(1, 2).compareTo(";") == 0))) {
		    		     deviceTextFields[k].setText(deviceTextFields[k].getText().trim().replaceAll(";", ":").toUpperCase());
		    		     traceNumberToRendererNumberArray[k] = numLines;
		    		     numLines++;
		    		 }
		    		 else {
		    			 traceNumberToRendererNumberArray[k] = -1;	 
		    		 }
		    		 
		    	}
		    			    	
		    	if(numLines > 0) {
			    	// New arrays replace the fields instead of being reused; the trace array has
			    	// exactly numLines entries, indexed by renderer number.
			    	traceHashMaps = new HashMap[numLines];
			    	plotHashMap = new HashMap();
			    	
			    	for(int k = 0; k < 4; k++) {   
						// The texts were already trimmed and normalized above, so this same test
						// picks the same slots without trimming again.
						if((deviceTextFields[k].getText().length() > 1 && (deviceTextFields[k].getText().substring(1, 2).compareTo(":") == 0)) || (deviceTextFields[k].getText().length() > 1 && (deviceTextFields[k].getText().substring(1, 2).compareTo(";") == 0))) {  
							HashMap traceAttributes = new HashMap();
							traceAttributes.put("traceDevice", deviceTextFields[k].getText().trim());
							traceAttributes.put("traceColor", deviceTextFields[k].getForeground());
							traceAttributes.put("traceRangeType", rangeScaleComboBoxs[k].getSelectedItem().toString()); 
							traceAttributes.put("traceRenderer", ChartRenderer.create(rendererTypeComboBoxs[k].getSelectedIndex()+1)); 
							traceAttributes.put("traceStrokeSize", traceStrokeSizeComboBoxs[k].getSelectedIndex() + 1);
							// The range starts at 0.0 and 0.0, which the tooltip calls auto scale.
							// It is replaced only when both fields are filled, parse and differ;
							// equal values such as 5 and 5 keep 0.0/0.0.
							traceAttributes.put("traceRangeMin", 0.0); 
							traceAttributes.put("traceRangeMax", 0.0);
							traceHashMaps[traceNumberToRendererNumberArray[k]] = traceAttributes;
							if(rangeMinTextFields[k].getText().trim().length() > 0 && rangeMaxTextFields[k].getText().trim().length() > 0) {
								try {
									if((Double.compare(Double.parseDouble(rangeMinTextFields[k].getText()), Double.parseDouble(rangeMaxTextFields[k].getText())) != 0)) {
										traceAttributes.put("traceRangeMin", Double.parseDouble(rangeMinTextFields[k].getText().trim()));
										traceAttributes.put("traceRangeMax", Double.parseDouble(rangeMaxTextFields[k].getText().trim()));
									}
								}
								catch (NumberFormatException e) {
									e.printStackTrace();
									RealTimePlotter.plotterLogger.warning("Message: " + e.toString());
									rangeMinTextFields[k].setText("");
									rangeMaxTextFields[k].setText("");
									traceAttributes.put("traceRangeMin", 0.0); 
									traceAttributes.put("traceRangeMax", 0.0);
									JOptionPane.showMessageDialog(internalFrame,"A Range Field For Trace " + (k+1) + " Is Not A Number. \n The Range For This Trace Was Set To Auto.", "Error",
			                                  JOptionPane.ERROR_MESSAGE);
								}
							}
							
							//Trace hash map updated here
							traceHashMaps[traceNumberToRendererNumberArray[k]] = traceAttributes;
						}
						
			    	}
			    	
			    	// handle plot settings
			    	plotHashMap.put("plotTimeRangeMin", Double.parseDouble(timeTextFields[0].getText().trim()));
					plotHashMap.put("plotTimeRangeMax", Double.parseDouble(timeTextFields[1].getText().trim()));
					// plotType is the trigger combo index: 0 Once+, 1 R_EV, 2 Device.
					plotHashMap.put("plotType", chartTriggerComboBox.getSelectedIndex());
					// The chooser keeps the button background in step with the last pick, so it
					// serves as the stored background color.
					plotHashMap.put("plotColor", colorChoosePlotButton.getBackground());
					plotHashMap.put("plotEvents", eventTextField.getText().trim().toUpperCase());
					plotDeviceTextField.setText(plotDeviceTextField.getText().trim().replaceAll(";", ":").toUpperCase());
					plotHashMap.put("plotDevice", plotDeviceTextField.getText());
					// Auto derives the rate from span = end minus start. Once+: over 3600 gives 1,
					// above 15 up to 3600 gives 5, and 15 or less gives 15, so 0 to 600 gives 5.
					// R_EV: over 15 gives 50, above 5 up to 15 gives 200, above 1 up to 5 gives
					// 720, and 1 or less gives 1440. Device always gives 5.
					if(chartFrequencyComboBox.getSelectedItem().toString().compareTo("Auto") == 0) {
						if(chartTriggerComboBox.getSelectedIndex() == 0) { //Once+ 
							if((Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) <= 3600 && (Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) > 15){
						    	plotHashMap.put("plotFrequency", 5);  
						    }
						    else if((Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) > 3600){
						    	plotHashMap.put("plotFrequency", 1);      
						    }
						    else {
						    	plotHashMap.put("plotFrequency", 15);   
						    }
						}
						else if(chartTriggerComboBox.getSelectedIndex() == 1) { //R_EV
							if((Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) <= 15 && (Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) > 5){
						    	plotHashMap.put("plotFrequency", 200);  
						    }
						    else if((Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) > 15){
						    	plotHashMap.put("plotFrequency", 50);      
						    }
						    else if((Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) > 1 && (Double.parseDouble(timeTextFields[1].getText().trim()) - Double.parseDouble(timeTextFields[0].getText().trim())) <= 5){
						    	plotHashMap.put("plotFrequency", 720);  
						    }
						    else {
						    	plotHashMap.put("plotFrequency", 1440);   
						    }
						}
						else if(chartTriggerComboBox.getSelectedIndex() == 2) { //Device
							plotHashMap.put("plotFrequency", 5);
						}
					}
					else {
						// A fixed rate drops the three-character " Hz" suffix and stores the
						// remaining text, so "15 Hz" becomes "15" and "1440 Hz" becomes "1440".
						// The Auto branch stores an Integer instead.
						plotHashMap.put("plotFrequency", chartFrequencyComboBox.getSelectedItem().toString().substring(0, (chartFrequencyComboBox.getSelectedItem().toString().length() - 3)));
					}
					//Create Chart
					plotterChartPanel.setBackground((Color)plotHashMap.get("plotColor")); 
					// The title joins the device names in renderer order, such as "A:X, B:Y", and
					// the desktop button takes the same text.
					for(int l = 0; l < traceHashMaps.length; l++) {   
						if(l == 0) {
							internalFrame.setTitle(traceHashMaps[l].get("traceDevice").toString());
						}
						else {
							internalFrame.setTitle(internalFrame.getTitle() + ", " + traceHashMaps[l].get("traceDevice").toString());
						}
					}
					internalFrame.plotterDesktopButton.setText(internalFrame.getTitle());
					// killJobs finds the old chart through the panel's split-pane layout. It has
					// to run before removeAll empties the panel, or the old chart could no longer
					// be found to stop its jobs.
					killJobs();
					plotterChartPanel.removeAll();
					try {
						plotterChart = new PlotterChart(this, traceHashMaps, plotHashMap); 
						// The chart type comes from the trigger index stored in plotType above.
						plotterChart.setChartType(Integer.parseInt(plotHashMap.get("plotType").toString()));
						createScales(plotterChart, plotterChartPanel);			
					} catch (Exception e) {
						e.printStackTrace();
						RealTimePlotter.plotterLogger.warning("Message: " + e.toString());
						// On failure the panel is cleared again and rebuilt with no chart. The
						// split-pane layout that getExistingChart walks is still present, so it
						// returns null.
						plotterChartPanel.removeAll();
						createScales(null, plotterChartPanel);
					}    	 
					reloadButton.setText("Relaunch"); 
					// Hiding layer 1 uncovers the new chart; the button now reads Relaunch for the
					// next run.
					plotterSetupPanel.setVisible(false);
		    	}
		    	else {
		    		//Error message
		    		JOptionPane.showMessageDialog(internalFrame, "No Device To Plot.", "Error",
                              JOptionPane.ERROR_MESSAGE);
		    	}
		    }
		    else if(evt.getSource() == updateButton) {
		    	// For each launched slot that still holds a device, applies its min and max fields
		    	// to that trace's Y axis. Two differing numbers fix the range. Equal, empty or
		    	// unparsable fields return the axis to auto range, and empty or bad fields are
		    	// cleared. This works on the chart from the last Launch and does not rebuild it.
		    	PlotterChart currentChart = getExistingChart();
		    	for(int i = 0; i < 4; i++) {
		    		// The slot must still look like a device and must have a renderer index from
		    		// the last Launch; a device typed into an unused slot since then is skipped.
		    		if(((deviceTextFields[i].getText().length() > 1 && (deviceTextFields[i].getText().substring(1, 2).compareTo(":") == 0)) ||
	    				(deviceTextFields[i].getText().length() > 1 && (deviceTextFields[i].getText().substring(1, 2).compareTo(";") == 0))) && traceNumberToRendererNumberArray[i] >= 0) {
		    			if(rangeMinTextFields[i].getText().trim().length() > 0 && rangeMaxTextFields[i].getText().trim().length() > 0) {
			    			try {
			    				if((Double.compare(Double.parseDouble(rangeMinTextFields[i].getText().trim()), Double.parseDouble(rangeMaxTextFields[i].getText().trim())) != 0)) {
						    		//Update Range Of Y Axis
					    			currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoRange(false);
									currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setRange(Double.parseDouble(rangeMinTextFields[i].getText().trim()), Double.parseDouble(rangeMaxTextFields[i].getText().trim()));
									currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setVisibleRange(Double.parseDouble(rangeMinTextFields[i].getText().trim()), Double.parseDouble(rangeMaxTextFields[i].getText().trim()));
			    				}
			    				else {
			    					currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMax(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMax()); 
									currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMin(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMin());
									currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoRange(true);
									currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoVisibleRange(true);
			    				}
				    		}
				    		catch (NumberFormatException e) {
				    			e.printStackTrace();
								// Logs the class name and the line number from the stack trace
								// element at index 2, along with the message.
								RealTimePlotter.plotterLogger.warning("Class: " + this.getClass().getName() + ", Line: " + Thread.currentThread().getStackTrace()[2].getLineNumber() + ", " + "Message: " + e.getMessage());
				    			rangeMinTextFields[i].setText("");
				    			rangeMaxTextFields[i].setText("");
				    			currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMax(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMax()); 
								currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMin(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMin()); 
				    			currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoRange(true);
								currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoVisibleRange(true);
				    		}
			    		}
			    		else {
			    			rangeMinTextFields[i].setText("");
			    			rangeMaxTextFields[i].setText("");
			    			currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoRange(true);
							currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoVisibleRange(true);
							currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMax(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMax()); 
							currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMin(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMin()); 
							currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoRange(true);
							currentChart.getYScale(traceNumberToRendererNumberArray[i]).getAxis().setAutoVisibleRange(true);
			    		}
		    			//Reset the visible Y axis range
		    			currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMax(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMax()); 
						currentChart.getYAxis(traceNumberToRendererNumberArray[i]).setVisibleMin(currentChart.getYAxis(traceNumberToRendererNumberArray[i]).getMin());
		    		    currentChart.setRedrawAll(true);
		    		}
		    	}
		    }
	   }
	   
	   //Get the existing chart from the plotter chart panel
	   public PlotterChart getExistingChart() {
		   	/*The center component is the horizontal split pane; its right component is the vertical split pane,
		   	whose top component holds the chart. If that is a chart, we return it*/
		    BorderLayout x = (BorderLayout)plotterChartPanel.getLayout();
		    // Needs createScales to have filled plotterChartPanel. When chart construction failed,
		    // the top is empty, the instanceof test fails, and null is returned.
		    PlotterChart existingChart = null;
		    if(((JSplitPane)((JSplitPane)x.getLayoutComponent(BorderLayout.CENTER)).getRightComponent()).getTopComponent() instanceof PlotterChart) {
		    	existingChart = (PlotterChart)((JSplitPane)((JSplitPane)x.getLayoutComponent(BorderLayout.CENTER)).getRightComponent()).getTopComponent();
		    }
			
			return existingChart;
	   }
	    
	   //Kill all jobs:
	   public void killJobs() {
	   		// Stops the live chart's data job and clears its references, then stops its event
	   		// observer and cancels its update timer, each only when present. With no live chart
	   		// nothing happens. An AcnetException or RemoteException ends the sequence and is
	   		// printed.
	   		PlotterChart currentChart = getExistingChart();
	    	if(currentChart != null) {
				try {
					if(currentChart.daqJob  != null) {
						//Kill The Job
						currentChart.daqJob.stop();		
						currentChart.daqJob.clearReferences();			
						System.out.println("Closed DaqJob.");
					}
					if(currentChart.daqEventJob != null) {
						//Kill The Event Job
						currentChart.daqEventJob.stopObserving();
						System.out.println("Closed EventJob.");
					}
					if(currentChart.updateTimer != null) {
						currentChart.updateTimer.cancel();
						System.out.println("Closed UpdateTimer.");
					}
				    // Only this method's reference is cleared; the panel still holds the chart
				    // until Launch calls removeAll.
				    currentChart = null;
				    System.gc();
				} 
				catch (AcnetException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
	   	
	   }
	   
	   
	 //once+ choices
	private String[] chartOncePlusFrequencyArray = {"Auto", "1 Hz", "5 Hz", "15 Hz"}; // auto, 1, 5, 15 
	//R_EV choices
	private String[] chartR_EVFrequencyArray = {"Auto", "50 Hz", "200 Hz", "720 Hz", "1440 Hz"}; // auto, 50, 200, 720, 1440 
	/**
	 * Fills cPanel with a horizontal split: the Y scale panel on the left, and on the right a
	 * vertical split with the chart above the X scale panel. The label arrays are replaced on each
	 * call and start as blank placeholders. newChart may be null. The method reads the
	 * traceHashMaps and plotHashMap fields, so those must be set before the call.
	 */
	private void createScales(PlotterChart newChart, JPanel cPanel) {
		 	   
     	     plotterYMainScalePanel = new JPanel();
	    	 plotterYMainScalePanel.setLayout(new BorderLayout(0, 0));
	    	 plotterYMainScalePanel.setBackground(null); 
	    	 plotterYMainScalePanel.setBorder(new LineBorder(Color.black,1)); 
	    	 // A null background and no opacity let the chart panel's background, which follows
	    	 // plotColor, show through the scale panels.
	    	 plotterYMainScalePanel.setOpaque(false);
	    	 plotterYMainScalePanel.setMinimumSize(new Dimension(0, 0));
	    	 plotterYMainScalePanel.addComponentListener(new ComponentListener() {
					public void componentHidden(ComponentEvent e) {
						// do nothing
						
					}
	 
					public void componentMoved(ComponentEvent e) {
						// do nothing
						
					}
	 
					// Y labels grow with panel width past 65: font size = 12 + (width - 65) *
					// 0.25, so a width of 105 gives 22. At 65 or narrower the size stays 12. Only
					// the columns createScales filled, one per trace map, are touched.
					public void componentResized(ComponentEvent e) {
						for(int i = 0; i < 5; i++) {
							if(plotterYMainScalePanel.getWidth() > 65) {
			    				for(int j = 0; j < traceHashMaps.length; j++) {
			    					plotterYScaleLabels[i][j].setFont(new Font("Arial", Font.BOLD, (int)(12 + ((plotterYMainScalePanel.getWidth() - 65) * 0.25))));
			    				}
			    			}
			    			else {
			    				for(int j = 0; j < traceHashMaps.length; j++) {
			    					plotterYScaleLabels[i][j].setFont(new Font("Arial", Font.BOLD, 12));
			    				}
			    			}
						}
					}
	 
					public void componentShown(ComponentEvent e) {
						// do nothing
						
					}
				 });
	    	 plotterXMainScalePanel = new JPanel();
	    	 plotterXMainScalePanel.setLayout(new BorderLayout(0, 0));
	    	 plotterXMainScalePanel.setBackground(null); 
	    	 plotterXMainScalePanel.setBorder(new LineBorder(Color.black,1)); 
	    	 plotterXMainScalePanel.setOpaque(false);
	    	 plotterXMainScalePanel.setMinimumSize(new Dimension(0, 0));
	    	 plotterXMainScalePanel.addComponentListener(new ComponentListener() {
					public void componentHidden(ComponentEvent e) {
						// do nothing
						
					}
	 
					public void componentMoved(ComponentEvent e) {
						// do nothing
						
					}
	 
					// X labels scale from a height of 45 the same way: a height of 65 gives 12 +
					// 20 * 0.25 = 17.
					public void componentResized(ComponentEvent e) {
						for(int i = 0; i < 5; i++) {
							if(plotterXMainScalePanel.getHeight() > 45) {
				    			plotterXScaleLabels[i].setFont(new Font("Arial", Font.BOLD, (int)(12 + ((plotterXMainScalePanel.getHeight() - 45) * 0.25))));
			    			}
			    			else {
			    				plotterXScaleLabels[i].setFont(new Font("Arial", Font.BOLD, 12));
			    			}
						}
					}
	 
					public void componentShown(ComponentEvent e) {
						// do nothing
						
					}
				 });
	    	 
	    	 //Bottom panel under the x axis, shows the plot info
	    	 JPanel xLabelPanelTemp = new JPanel();
	    	 xLabelPanelTemp.setOpaque(false);
	    	 
	    	 JLabel instrumentLabel = new JLabel(); 
	    	 instrumentLabel.setOpaque(false);
	    	 instrumentLabel.setFont(new Font("Arial", Font.PLAIN, 10));
	    	     		    
	    	 // The info line under the X axis depends on plotType. Type 0 shows Once+ and the time
	    	 // scale, type 1 the events and seconds, and type 2 the X device. Each adds the rate
	    	 // followed by Hz; any other type leaves the line empty.
	    	 if(Integer.parseInt(plotHashMap.get("plotType").toString()) == 0){
	    		     instrumentLabel.setText("Plot Type: Once+,  X Scale: Time,  Rate: " + plotHashMap.get("plotFrequency").toString() + " Hz");
	    	 }
	    	 else if(Integer.parseInt(plotHashMap.get("plotType").toString()) == 1) {     	 
	    		 	instrumentLabel.setText("Plot Type: R_EV,  Event(s): " + plotHashMap.get("plotEvents").toString() + ",  X Scale: Seconds,  Rate: " + plotHashMap.get("plotFrequency").toString() + " Hz");
	    	 }
	    	 else if(Integer.parseInt(plotHashMap.get("plotType").toString()) == 2) {
	    		 instrumentLabel.setText("Plot Type: Device,  X Device: " + plotHashMap.get("plotDevice").toString() + ",  Rate: " + plotHashMap.get("plotFrequency").toString() + " Hz");
    	 	 }
	    	 xLabelPanelTemp.add(instrumentLabel);
    	 
	    	 plotterXMainScalePanel.add(xLabelPanelTemp, BorderLayout.SOUTH);
	    	 
			 JPanel plotterInnerYScalePanel = new JPanel();  
			 plotterInnerYScalePanel.setLayout(new GridLayout(4, 1));
			 plotterInnerYScalePanel.setBackground(null);
			 plotterInnerYScalePanel.setOpaque(false);
			 
			 JPanel plotterInnerXScalePanel = new JPanel();  
			 plotterInnerXScalePanel.setLayout(new GridLayout(1, 4));
			 plotterInnerXScalePanel.setBackground(null);
			 plotterInnerXScalePanel.setOpaque(false);
			 
			 // Four columns fit the four form slots; with fewer traces the trailing cells stay
			 // null.
			 plotterYScaleLabels = new JLabel[5][4];
			 plotterXScaleLabels = new JLabel[5];
			 
			 // Rows 0 to 3 go into 4x1 and 1x4 grids that spread them along each axis. Row 4 is
			 // pinned at the bottom of the Y panel at 65 by 65 and at the east end of the X panel
			 // at 50 by 20.
			 for(int i = 0; i < 5; i++) {
				 JPanel plotterYScalePanel = new JPanel();
				 plotterYScalePanel.setLayout(new BorderLayout(0, 0));
				 plotterYScalePanel.setBackground(null); 
				 plotterYScalePanel.setOpaque(false);
				 
				 JPanel plotterXScalePanel = new JPanel();
				 plotterXScalePanel.setLayout(new BorderLayout(0, 0));
				 plotterXScalePanel.setBackground(null); 
				 plotterXScalePanel.setOpaque(false);
				 
				 JPanel innerPlotterYScalePanel = new JPanel();
				 innerPlotterYScalePanel.setLayout(new GridLayout(4, 1));
				 innerPlotterYScalePanel.setBackground(null); 
				 innerPlotterYScalePanel.setOpaque(false);
				 
				 
				 // Each label starts as a blank in its trace's color, so the Y scale text of each
				 // trace matches its line.
				 for(int j = 0; j < traceHashMaps.length; j++) {
					 JLabel tempYLabel = new JLabel(" ");  
					 tempYLabel.setForeground((Color)traceHashMaps[j].get("traceColor"));
					 tempYLabel.setBackground(null);
					 tempYLabel.setOpaque(false);
					 innerPlotterYScalePanel.add(tempYLabel);    
					 plotterYScaleLabels[i][j] = tempYLabel;
				 }
				 
				 JLabel tempXLabel = new JLabel(" "); 
				 tempXLabel.setHorizontalAlignment(SwingConstants.CENTER);
				 tempXLabel.setBackground(null);
				 tempXLabel.setOpaque(false);
				 plotterXScaleLabels[i] = tempXLabel;  
				 
				 if(i != 4) {
					 plotterYScalePanel.add(innerPlotterYScalePanel, BorderLayout.NORTH);
					 plotterInnerYScalePanel.add(plotterYScalePanel); 
					 
					 plotterXScalePanel.add(tempXLabel, BorderLayout.WEST);  
					 plotterInnerXScalePanel.add(plotterXScalePanel);    
				 }
				 else {
					 plotterYScalePanel.add(innerPlotterYScalePanel, BorderLayout.SOUTH);
					 plotterYScalePanel.setPreferredSize(new Dimension(65, 65));
					 plotterYMainScalePanel.add(plotterYScalePanel, BorderLayout.SOUTH);
					 
					 plotterXScalePanel.add(tempXLabel, BorderLayout.WEST);  
					 plotterXScalePanel.setPreferredSize(new Dimension(50, 20));
					 plotterXMainScalePanel.add(plotterXScalePanel, BorderLayout.EAST);    
				 }
				 
			 }
			 plotterYMainScalePanel.add(plotterInnerYScalePanel, BorderLayout.CENTER);
			
			 plotterXMainScalePanel.add(plotterInnerXScalePanel, BorderLayout.CENTER);
			 
			 // A resize weight of 1 gives all extra height to the chart, so the X scale keeps its
			 // size as the window grows. The top component may be null.
			 JSplitPane vSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT); 
			 vSplit.setBorder(null); 
			 vSplit.setBackground(null);
			 vSplit.setOpaque(false);
			 vSplit.setOneTouchExpandable(true);
			 vSplit.setTopComponent(newChart); 
			 vSplit.setBottomComponent(plotterXMainScalePanel);  
			 vSplit.setResizeWeight(1);
			 vSplit.setDividerSize(2); 
			 
			 // getExistingChart depends on this nesting: hSplit at CENTER, vSplit as its right
			 // component, and the chart as vSplit's top.
			 JSplitPane hSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			 hSplit.setBorder(null); 
			 hSplit.setBackground(null);
			 hSplit.setOpaque(false);
			 hSplit.setOneTouchExpandable(true);
			 hSplit.setLeftComponent(plotterYMainScalePanel);
			 hSplit.setRightComponent(vSplit);
			 hSplit.setDividerSize(2);    

			 // Launch empties cPanel before calling this, and createChartPanel passes a fresh
			 // panel, so the split pane is the panel's only child.
			 cPanel.add(hSplit, BorderLayout.CENTER);
			 
			 cPanel.repaint();		 
			 cPanel.validate();
	 
	   }
	   
	   
}
