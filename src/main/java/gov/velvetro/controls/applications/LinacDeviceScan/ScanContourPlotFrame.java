/*
 * Shows a two-dimensional scan as a contour chart, with the measurement color-coded over an X/Y
 * grid and a color-scale strip underneath, in its own window. The constructor copies the caller's
 * arrays and builds a ContourPlotPanel. That panel creates the chart, renderer, palettes and data
 * set, then the ColorScalePanel and, when extended selection is on, a palette selector, two
 * sliders and a copy button. Callers then feed points through setDataPoint and finish with
 * plotComplete, or call plotIncomplete while data is still arriving. The inner classes and their
 * listeners share the outer fields exp, nLevel, measurementMin/Max, contourChartRenderer and
 * colorScalePanel, and read and write them directly.
 */
package gov.velvetro.controls.applications.LinacDeviceScan;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.graphic.ColorPalette;
import cern.jdve.graphic.CustomPalette;
import cern.jdve.graphic.RainbowPalette;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.ContourChartRenderer;

import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScanContourPlotFrame extends JFrame {

  private static final long serialVersionUID = 1L;
  /**
   * Formats the time the panel is built, shown under the title as weekday, day-month-year and
   * 24-hour time.
   */
  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");

  
  /**
   * The X name titles the chart's X scale and the window; xMin and xMax are handed on unchanged to
   * frames made by the Copy Plot button.
   */
  String xDevice;
  double xMin;
  double xMax;

  String yDevice;
  double yMin;
  double yMax;
  
  /**
   * Color range given to both palettes in createChart and used as the scale strip's axis;
   * plotComplete overwrites the min and max with the data's extremes when autoColorRange is set.
   */
  String measurementDevice;
  double measurementMin;
  double measurementMax;

  /**
   * measurementData is a flattened row-major grid indexed yIndex * xData.length + xIndex, so it
   * must hold xData.length * yData.length values for setDataPoint to stay in bounds.
   */
  double[] xData;
  double[] yData;
  double[] measurementData;
    
  /**
   * Built in createChart over the frame's own arrays; it is null until the ContourPlotPanel
   * exists, and setDataPoint writes through to it.
   */
  DefaultDataSet3D dataSet;
  /**
   * When true, the renderer's palette auto range is enabled and the scale strip waits for
   * plotComplete instead of being drawn at construction.
   */
  boolean autoColorRange;
  /**
   * Adds the palette selector, exponent and level sliders and Copy Plot button, and makes the
   * window 100 pixels taller.
   */
  boolean extendedColorPaletteSelection;
  /**
   * When paletteSpecified is true, createChart and the selector and sliders start from exp, nLevel
   * and colorScheme; otherwise a plain RainbowPalette is used and those values are not applied to
   * it.
   */
  boolean paletteSpecified;
  boolean useCustomPalette;
  int colorScheme;
 
  /**
   * preferredWidth also sets the width of the color-scale strip, so it must be assigned before
   * ContourPlotPanel is built.
   */
  int preferredHeight;
  int preferredWidth;
  JPanel contourPlotPanel;
  /**
   * Set in createChart; the scale strip and the copy button read its current palette.
   */
  ContourChartRenderer contourChartRenderer;
  
  /**
   * Created by ContourPlotPanel after the chart, so slider and selector listeners test it for
   * null; plotComplete and plotIncomplete rely on the constructor having created it.
   */
  ColorScalePanel colorScalePanel = null;
  
  /**
   * Both are clamped by the full constructor, rewritten by the sliders and handed on to copies.
   */
  int nLevel = 255;  // level number for the color-coding function
  double exp = 1;    // exponent for the color-coding function
  
  
	/**
	 * Uses defaults: no palette specified, exponent 1, 255 levels, scheme 0; index shifts the
	 * window by 20 pixels per step.
	 */
	public ScanContourPlotFrame( 
	    String xDeviceName, double xMin, double xMax,
	    String yDeviceName, double yMin, double yMax,
	    String measurementDeviceName, double measurementMin, double measurementMax,
	    double[] xValues, double[] yValues, double[]measurementValues,
	    boolean autoColorRange, boolean extendedColorPaletteSelection,
	    int index ) {
	  
	  this( xDeviceName, xMin, xMax, 
	      yDeviceName, yMin, yMax, 
	      measurementDeviceName, measurementMin, measurementMax, 
	      xValues, yValues, measurementValues, 
	      autoColorRange,  extendedColorPaletteSelection,
	      false,    // paletteSpecified
	      false,    // useCustomPalette
	      1,        // exp
	      255,      // nLevel
	      0,        // colorScheme
	      index );
	}
	
	
	public ScanContourPlotFrame( 
      String xDeviceName, double xMin, double xMax,
      String yDeviceName, double yMin, double yMax,
      String measurementDeviceName, double measurementMin, double measurementMax,
      double[] xValues, double[] yValues, double[]measurementValues,
      boolean autoColorRange, boolean extendedColorPaletteSelection,
      boolean paletteSpecified, boolean useCustomPalette,
      double exp, int nLevel, int colorScheme,
      int index ) {

	  // Copying dereferences each name, so a null name throws NullPointerException.
	  this.xDevice = new String( xDeviceName );
	  this.xMin = xMin;
	  this.xMax = xMax;

	  this.yDevice = new String( yDeviceName );
	  this.yMin = yMin;
	  this.yMax = yMax;

	  this.measurementDevice = new String( measurementDeviceName );
	  this.measurementMin = measurementMin;
	  this.measurementMax = measurementMax;
	  
	  // Private copies keep setDataPoint from writing into the caller's arrays; the Copy Plot
	  // button passes these arrays to a new frame, which copies them again and so gets a snapshot.
	  this.xData = new double[xValues.length];
	  for( int i=0; i<xValues.length; i++ ) xData[i] = xValues[i];
	  
	  this.yData = new double[yValues.length];
	  for( int i=0; i<yValues.length; i++ ) yData[i] = yValues[i];
	  
	  this.measurementData = new double[measurementValues.length];
	  for( int i=0; i<measurementValues.length; i++ ) measurementData[i] = measurementValues[i];
	  
	  this.autoColorRange = autoColorRange;
	  this.extendedColorPaletteSelection = extendedColorPaletteSelection;
	  
	  // Only the statement right after each if is conditional; the indented lines below it always
	  // run. Example: exp -0.5 becomes 1, nLevel 300 becomes 255, nLevel 0 becomes 2.
	  if (exp <= 0.0) exp = 1; // ignore non-positive exponent values
	    this.exp = exp;
	  if (nLevel < 2) nLevel = 2;
	    if (nLevel > 255) nLevel = 255;  // clamp level number to 2..255
	    this.nLevel = nLevel;
      this.paletteSpecified = paletteSpecified;

	  this.useCustomPalette = useCustomPalette;
	  this.colorScheme = colorScheme;
	  
	  
  	preferredHeight = 700;
    // The extra height makes room for the selector, sliders and button rows.
    if( extendedColorPaletteSelection ) preferredHeight = 800;
  	preferredWidth = 800;
    this.setPreferredSize( new Dimension( preferredWidth, preferredHeight ) );
	    
    // Building the panel creates dataSet, contourChartRenderer and colorScalePanel, so it has to
    // come before any setDataPoint or plotComplete call.
    contourPlotPanel = new ContourPlotPanel(paletteSpecified, useCustomPalette, colorScheme);
    getContentPane().add( contourPlotPanel );
    setTitle( measurementDeviceName + " Contour Plot of "+yDeviceName+" vs "+xDeviceName );
		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
    this.pack();
    // Windows cascade diagonally: index 3 opens at (60, 60), and copies, which pass 10, open at
    // (200, 200).
    this.setLocation( index*20, 20*index );
		this.setVisible( true );
	}

  
  
  
  /**
   * Out-of-range indices are ignored silently. Each call overwrites the X value of its column and
   * the Y value of its row, so the last point written for a row or column sets that grid
   * coordinate. Example: with 5 X points, xIndex 2 and yIndex 3 store the measurement at 3*5+2 =
   * 17.
   */
  public void setDataPoint( int xIndex, int yIndex, double xValue, double yValue, double measurementValue ) {
    if( xIndex < 0 || xIndex >= xData.length ) return;
    if( yIndex < 0 || yIndex >= yData.length ) return;
    xData[xIndex] = xValue;
    yData[yIndex] = yValue;
    int index = yIndex * xData.length + xIndex;
    measurementData[index] = measurementValue;
    dataSet.set( xIndex, yIndex, xValue, yValue, measurementValue );
  }
  
  
  /**
   * Only with autoColorRange: scans all measurements for the extremes, e.g. {3, -1, 7} gives min
   * -1 and max 7, then shows and redraws the scale strip. NaN values fail both comparisons and are
   * skipped. An empty array leaves min at Double.MAX_VALUE and max at -Double.MAX_VALUE. The
   * palettes keep the range set in createChart; only these fields and the strip change here.
   */
  public void plotComplete() {
    if( autoColorRange ) {
      double measurementDataMin = Double.MAX_VALUE;
      double measurementDataMax = -Double.MAX_VALUE;
      for( int i=0; i<measurementData.length; i++ ) {
        if( measurementData[i] > measurementDataMax ) {
          measurementDataMax = measurementData[i];
        }
        if( measurementData[i] < measurementDataMin ) {
          measurementDataMin = measurementData[i];
        }
      }
      measurementMin = measurementDataMin;
      measurementMax = measurementDataMax;
      
      colorScalePanel.setVisible( true );
      colorScalePanel.createAxis();
      
    }
  }
  
  /**
   * Hides the strip while auto range is on; plotComplete shows it again with the recomputed range.
   */
  public void plotIncomplete() {
    if( autoColorRange ) {
      colorScalePanel.setVisible( false );
    }
  }





	/**
	 * A contour plot panel.
	 */
	@SuppressWarnings("serial")
	class ContourPlotPanel extends JPanel {
	  	  	  
	    /**
	     * Holds one contour renderer, which the listeners fetch back as renderer 0.
	     */
	    private Chart chart;
	    /**
	     * Both palettes are made for every panel with the same value range; the selector switches
	     * the renderer between them, so each keeps its own exponent and level settings.
	     */
	    RainbowPalette defaultPalette;
	    CustomPalette customPalette;

	       	  
	  	public ContourPlotPanel(boolean paletteSpecified, boolean useCustomPalette, int colorScheme) {
	        initComponents(paletteSpecified, useCustomPalette, colorScheme);
	    }
	  	
		/**
		 * Header rows hold the title and date; the main grid holds the chart in row 0, the scale
		 * strip in row 1 and, if extended, the controls in rows 2 to 5. createChart must run
		 * before ColorScalePanel is built, because the strip reads contourChartRenderer's palette.
		 */
		private void initComponents(boolean paletteSpecified, boolean useCustomPalette, int colorScheme) {
			// set the main panel layout of this frame
			setLayout( new BorderLayout() );
			
			JPanel headerPanel = new JPanel();
			GridBagLayout grid = new GridBagLayout();
			headerPanel.setLayout( grid );
			GridBagConstraints c = new GridBagConstraints();
			
			add( headerPanel, BorderLayout.NORTH);
			
	        JPanel centerHeaderPanel = new JPanel();
	        centerHeaderPanel.setLayout( new BorderLayout() );
	        
			JLabel titleLabel = new JLabel( measurementDevice+" Contour Plot of "+yDevice+" vs "+xDevice );
			Font titleLabelFont = titleLabel.getFont();
			// Title font is six points larger than the label default.
			titleLabel.setFont( titleLabelFont.deriveFont( (titleLabelFont.getSize()+6) * 1.0f) );
			centerHeaderPanel.add( titleLabel, BorderLayout.CENTER);

	        c.gridx = 0;
	        c.gridy = 0;
	        c.gridwidth = 1;
	        c.anchor = GridBagConstraints.CENTER;
	        c.anchor = GridBagConstraints.CENTER;
			grid.setConstraints(centerHeaderPanel, c);
			headerPanel.add( centerHeaderPanel );
			
	        // Shows when the panel was built, not when the scan points were taken.
	        JLabel dateLabel = new JLabel( simpleDateFormat.format( new Date() ) );
	        c.gridx = 0;
	        c.gridy = 1;
	        c.gridwidth = 1;
	        c.anchor = GridBagConstraints.CENTER;
	        grid.setConstraints(dateLabel, c);
			headerPanel.add( dateLabel );
			
			
			JPanel mainPanel = new JPanel( new GridBagLayout() );
			add( mainPanel, BorderLayout.CENTER );
			GridBagConstraints mainPanelConstraints = new GridBagConstraints();
			
			mainPanelConstraints.fill = GridBagConstraints.BOTH;
	    mainPanelConstraints.anchor = GridBagConstraints.CENTER;
			mainPanelConstraints.weightx = 1.0;
			mainPanelConstraints.gridwidth = 2;
			mainPanelConstraints.gridx = 0;
			// Weights of 100 for the chart, 15 for the strip and 1 for controls give most extra
			// vertical space to the chart.
			mainPanelConstraints.weighty = 100.0;
			mainPanelConstraints.gridy = 0;
			
			mainPanel.add( createChart(paletteSpecified, useCustomPalette, colorScheme), mainPanelConstraints );

			
			colorScalePanel = new ColorScalePanel( getBackground() );
			// With a fixed range the strip can be drawn now; with auto range drawing waits for
			// plotComplete.
			if( !autoColorRange ) colorScalePanel.createAxis();
      colorScalePanel.setBackground(this.getBackground());
			mainPanelConstraints.insets = new Insets( 10, 0, 5, 0 );
			mainPanelConstraints.gridx = 0;
			mainPanelConstraints.gridy = 1;
			mainPanelConstraints.weighty = 15.0;
			mainPanelConstraints.gridwidth = 2;
			mainPanel.add( colorScalePanel, mainPanelConstraints );

	    if( extendedColorPaletteSelection ) {
	      mainPanelConstraints.insets = new Insets( 5, 0, 2, 0 );
	      mainPanelConstraints.fill = GridBagConstraints.NONE;
	      
	      mainPanelConstraints.gridx = 0;
	      mainPanelConstraints.gridwidth = 2;
	      mainPanelConstraints.weighty = 1.0;
	      mainPanelConstraints.gridy = 2;
	      // Selector goes in row 2; an empty panel is then added at column 1 of the same row.
	      mainPanel.add( createPaletteSelector(), mainPanelConstraints );
	      mainPanelConstraints.gridx = 1;
	      mainPanel.add( new JPanel(), mainPanelConstraints );
	      
	      mainPanelConstraints.insets = new Insets( 2, 0, 2, 0 );
	      mainPanelConstraints.fill = GridBagConstraints.BOTH;
	      mainPanelConstraints.gridwidth = 2;
	      mainPanelConstraints.gridx = 0;
	      mainPanelConstraints.gridy = 3;
	      mainPanel.add( createExpSlider(), mainPanelConstraints );

	      mainPanelConstraints.gridy = 4;
	      mainPanel.add( createLevelSlider(), mainPanelConstraints );


	      // button for copying plot
	      mainPanelConstraints.gridy = 5;
	      mainPanelConstraints.fill = GridBagConstraints.NONE;
	      JButton copyPlotButton = new JButton("Copy Plot");
	      // Detects which palette is active from its class and opens a non-extended frame with
	      // paletteSpecified true, so it reproduces the current palette type, exp, nLevel and
	      // scheme. It also passes the current range, which may already have been recomputed by
	      // plotComplete. The scheme always comes from customPalette, but it only matters when
	      // useCustomPalette is true. The final plotComplete gives the copy its scale strip.
	      copyPlotButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          boolean useCustomPalette = false;
	          ColorPalette currentColorPalette = contourChartRenderer.getColorPalette();
	          if (currentColorPalette instanceof CustomPalette) {
	            useCustomPalette = true;
	          }
	          ScanContourPlotFrame cp = new ScanContourPlotFrame( xDevice, xMin, xMax, yDevice, yMin, yMax,
	              measurementDevice, measurementMin, measurementMax, xData, yData, measurementData, 
	              autoColorRange,  false,   // extendedColorPaletteSelection ==> false
	              true,   // paletteSpecified,    
	              useCustomPalette,
	              exp, 
	              nLevel, 
	              customPalette.getColourScheme(), 
	              10  );      // index
	          cp.plotComplete();
	        }
	      });

	      JPanel buttonHolderPanel = new JPanel( new BorderLayout());
	      buttonHolderPanel.add(copyPlotButton, BorderLayout.CENTER );
	      // Button sits in row 5 at its preferred size because fill is NONE.
	      mainPanel.add( buttonHolderPanel, mainPanelConstraints );
	    }
	   
			
		}

    /**
     * Without a specified palette only the RainbowPalette is attached, with its own defaults. With
     * one, exp goes to both palettes and nLevel and scheme go to the custom palette, so later
     * switching finds them already configured.
     */
    private Chart createChart(boolean paletteSpecified, boolean useCustomPalette, int colorScheme)
    {
  
        chart = new Chart();
        
        // initialize contour chart renderer
        contourChartRenderer = new ContourChartRenderer();
        
        defaultPalette = new RainbowPalette();
        defaultPalette.setValueRange( measurementMin, measurementMax);
        customPalette = new CustomPalette();
        customPalette.setValueRange( measurementMin, measurementMax);
        
        if( !paletteSpecified ) {
          contourChartRenderer.setColorPalette( defaultPalette );
        } else {     // a palette is specified
          defaultPalette.setExp( exp );
          customPalette.setExp( exp );
          customPalette.setNLevel( nLevel );
          customPalette.setColourScheme( colorScheme );
          
          if( useCustomPalette ) {
            contourChartRenderer.setColorPalette( customPalette );
          } else {   // use default
            contourChartRenderer.setColorPalette( defaultPalette );
          }
        }
        contourChartRenderer.setColorPaletteAutoRange( autoColorRange );
        
        // set 3D dataset
        dataSet = new DefaultDataSet3D("Contour", xData, yData, measurementData, false, true );
// (String name, double[] x, double[] y, double[] z, boolean ascendingX, boolean ascendingY)
        contourChartRenderer.setDataSet(dataSet);
        chart.addRenderer(contourChartRenderer);
        
        customPalette.setCustomPalette( new Color[] {
           Color.RED,
           Color.YELLOW,
           Color.BLACK,
           Color.GREEN,
           Color.CYAN,
           Color.BLUE,
           Color.magenta,
           Color.WHITE,
           Color.darkGray,
           Color.ORANGE,
           Color.GRAY
        });
        


        
        // cursor
        DataPickerInteractor interactor = new DataPickerInteractor();
        // Picking shows data values without cursor coordinates or the data set name.
        interactor.setCursorCoordPainted(false);
        interactor.setDisplayDataSetName(false);
        chart.addInteractor(interactor);
        
        // add cross hair highlighter
        chart.addInteractor(201);
     
        // set chart axes titles
        chart.setXScaleTitle(xDevice);
        chart.setYScaleTitle(yDevice);
        
        return chart;
    }
    

    /**
     * Slider positions 1..19 map to exp: positions 1..10 give position/10 (0.1..1.0), 11..19 give
     * position-9 (2..10). Examples: 4 gives 0.4, 10 gives 1.0, 15 gives 6. The labels follow the
     * same mapping, so position 10 reads "1".
     */
    private JComponent createExpSlider()
    {
      JPanel expSliderPanel = new JPanel( new BorderLayout() );

      int sliderMin = 1;
      int sliderMax = 19;
      int sliderValue = 10;
      
        JSlider tickSlider = new JSlider(JSlider.HORIZONTAL,sliderMin, sliderMax, sliderValue);
        tickSlider.setExtent(1);
        tickSlider.setSnapToTicks(true);
        tickSlider.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent ev) {
             JSlider slider = (JSlider) ev.getSource();
             // Reacts only after a drag ends, then updates the shared exp, applies it to whichever
             // palette is active, reassigns the palette and redraws the strip.
             if (!slider.getValueIsAdjusting()) {
               int sliderValue = slider.getValue();
               if (sliderValue > 10) {
                 exp = sliderValue-9.0;
               } else {
                 exp = sliderValue/10.0;
               }
               
               ContourChartRenderer renderer = (ContourChartRenderer) chart.getRenderer(0);
               ColorPalette colorPalette = renderer.getColorPalette();
               if (colorPalette instanceof RainbowPalette ) {
                   RainbowPalette defPal = (RainbowPalette)colorPalette;
                   defPal.setExp(exp);
               } else if (colorPalette instanceof CustomPalette ) {
                   CustomPalette custmPal = (CustomPalette)colorPalette;
                   custmPal.setExp(exp);
               }
               
               renderer.setColorPalette(colorPalette);
               if (colorScalePanel != null) colorScalePanel.createAxis();
             }
          }
        });
        tickSlider.setMinorTickSpacing(1);
        tickSlider.setPaintTicks(true);
        tickSlider.setPaintLabels(true);
        Hashtable<Integer,JLabel> labelTable = new Hashtable<Integer,JLabel>();

        for (int i=sliderMin; i<10; i++) {
            labelTable.put( new Integer(i), new JLabel("0."+i) );
        }
        for (int i=10; i<sliderMax+1; i++) {
            labelTable.put( new Integer(i), new JLabel((i-9)+"") );
        }
        
        tickSlider.setLabelTable( labelTable );
        
        // Inverse mapping: exp 3 gives (int)(3+10-1) = 12, which maps back to 3; exp 0.4 gives
        // (int)(4-1+1) = 4. Results are clamped to 1..19, e.g. 0.05 gives 0 and then 1. A new
        // value fires the listener above, which rewrites exp from the position, so 0.45 becomes
        // 0.4; exp 1.5 gives position 10, the start value, so no event fires.
        if( paletteSpecified ) {
          
          if( exp >= 1.0 ) {
            sliderValue = (int)(exp+ sliderValue - 1.0);
            if( sliderValue > sliderMax ) sliderValue = sliderMax;
            tickSlider.setValue( sliderValue );
            
          } else {
            sliderValue = (int)(exp*10.0- 1.0 + sliderMin);
            if( sliderValue < sliderMin ) sliderValue = sliderMin;
            tickSlider.setValue( sliderValue );
          }
        }
       
        expSliderPanel.add( tickSlider, BorderLayout.CENTER );
        expSliderPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder( Color.blue ), "Exponent of the color-coding function", TitledBorder.CENTER, TitledBorder.TOP ) );
        
        return expSliderPanel;
      }

      
    /**
     * Positions 1..75 map to nLevel: 1..50 directly, 51..70 as (n-50)*10+50 (60..250), and 71..75
     * as n-70+250 (251..255). Labels at 55, 60, 65, 70 and 75 read 100, 150, 200, 250 and 255,
     * matching this mapping.
     */
    private JComponent createLevelSlider()
    {
      
      String[] levelLabel = {"100", "150", "200", "250", "255"};
      
      JPanel levelSliderPanel = new JPanel( new BorderLayout() );

      int sliderMin = 1;
      int sliderMax = 75;
      int sliderValue = 75;
     
        JSlider tickSlider = new JSlider(JSlider.HORIZONTAL,sliderMin, sliderMax, sliderValue);

        tickSlider.setSnapToTicks(true);
        tickSlider.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent ev) {
             JSlider slider = (JSlider) ev.getSource();
             if (!slider.getValueIsAdjusting()) {
               int sliderNum = slider.getValue();
               
               ContourChartRenderer renderer = (ContourChartRenderer) chart.getRenderer(0);
               ColorPalette colorPalette = renderer.getColorPalette();
               if (colorPalette instanceof RainbowPalette ) {
                 // With the RainbowPalette active the slider changes nothing and nLevel keeps its
                 // value.
                 System.out.println("function not implemented for RainbowPalette");
                 return;
               } else if (colorPalette instanceof CustomPalette ) {
                   // slider 1..50 maps directly, 51..70 in steps of 10, above 70 in steps of 1 from 250
                   if (sliderNum>50 && sliderNum<=70) {
                     nLevel = (sliderNum-50)*10 +50;
                   } else if (sliderNum>70) {
                     nLevel = sliderNum-70 + 250;
                   } else {
                     nLevel = sliderNum;
                   }
                   CustomPalette custmPal = (CustomPalette)colorPalette;
                   custmPal.setNLevel(nLevel);
               }
               
               renderer.setColorPalette(colorPalette);
               if (colorScalePanel != null) colorScalePanel.createAxis();
             }
          }
        });

        tickSlider.setMinorTickSpacing(1);
        tickSlider.setPaintTicks(true);
        tickSlider.setPaintLabels(true);
        Hashtable<Integer,JLabel> labelTable = new Hashtable<Integer,JLabel>();

        for (int i=sliderMin; i<51; i++) {
          if(i%5==0){
            labelTable.put( new Integer(i), new JLabel(i+"") );
          } else {
            labelTable.put( new Integer(i), new JLabel("") );
          }
        }
        for (int i=51; i<76; i++) {
          if(i%5==0){
            labelTable.put( new Integer(i), new JLabel(levelLabel[(i-50)/5-1]+"") );
          } else {
            labelTable.put( new Integer(i), new JLabel("") );
          }
        }
        
        tickSlider.setLabelTable( labelTable );
        
        // Inverse mapping: 120 gives (120-50)/10+50 = 57, which maps back to 120; integer division
        // sends 125 to 57 as well. 255 gives 75, the start value. If the custom palette is active,
        // a changed position fires the listener, which rewrites nLevel from the position, e.g. 125
        // becomes 120.
        if( paletteSpecified ) {
          int trueValue;
          if (nLevel <=50) trueValue = nLevel;
          else if (nLevel<=250) trueValue = (nLevel-50)/10 + 50;
          else trueValue = 70+nLevel-250;
          if( trueValue > sliderMax ) trueValue = sliderMax;
          if( trueValue < sliderMin ) trueValue = sliderMin;
          sliderValue = trueValue;
          tickSlider.setValue( sliderValue );
        }
       
        levelSliderPanel.add( tickSlider, BorderLayout.CENTER );
        levelSliderPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder( Color.blue ), "Level number of the color-coding function", TitledBorder.CENTER, TitledBorder.TOP ) );
        
        return levelSliderPanel;
      }
    
   /**
    * Entry 0 attaches the RainbowPalette; entries 1..15 set custom scheme 0..14 in list order.
    */
   public JPanel createPaletteSelector()
    {
      JPanel paletteSelectorPanel = new JPanel( new BorderLayout() );
  
      JComboBox paletteSelector = new JComboBox();
      paletteSelector.addItem("Default");
      paletteSelector.addItem("Rainbow Standard");
      paletteSelector.addItem("Rainbow Extended");
      paletteSelector.addItem("Jet");
      paletteSelector.addItem("Topography Standard");
      paletteSelector.addItem("Topography Extended");
      paletteSelector.addItem("Hot");
      paletteSelector.addItem("Cold");
      paletteSelector.addItem("Night Red");
      paletteSelector.addItem("Night Green");
      paletteSelector.addItem("Night Blue");
      paletteSelector.addItem("Matrix Red");
      paletteSelector.addItem("Matrix Green");
      paletteSelector.addItem("Matrix Blue");
      paletteSelector.addItem("Pink");
      paletteSelector.addItem("Custom");
      paletteSelector.setSelectedIndex(0);
      
      paletteSelector.addItemListener(new ItemListener() {
         // JComboBox fires one event for the deselected item and one for the newly selected item,
         // and this listener handles both without checking the state; the selected item is handled
         // last, so its palette is the one left on the renderer.
         public void itemStateChanged(ItemEvent evt) {
           String s = (String) evt.getItem();
           ContourChartRenderer renderer = (ContourChartRenderer) chart.getRenderer(0);
           System.out.println("selected"+s);
           if (s.contains("Default")) {
            // Only exp is applied to the RainbowPalette; nLevel stays with the custom palette.
            defaultPalette.setExp(exp);
            renderer.setColorPalette(defaultPalette);
            if (colorScalePanel != null) colorScalePanel.createAxis();
            return;
           } else if (s.contains("Rainbow Standard")) {
             customPalette.setColourScheme(0);
           } else if (s.contains("Rainbow Extended")) {
             customPalette.setColourScheme(1);
           } else if (s.contains("Jet")) {
             customPalette.setColourScheme(2);
           } else if (s.contains("Topography Standard")) {
             customPalette.setColourScheme(3);
           } else if (s.contains("Topography Extended")) {
             customPalette.setColourScheme(4);
           } else if (s.contains("Hot")) {
             customPalette.setColourScheme(5);
           } else if (s.contains("Cold")) {
             customPalette.setColourScheme(6);
           } else if (s.contains("Night Red")) {
             customPalette.setColourScheme(7);
           } else if (s.contains("Night Green")) {
             customPalette.setColourScheme(8);
           } else if (s.contains("Night Blue")) {
             customPalette.setColourScheme(9);
           } else if (s.contains("Matrix Red")) {
             customPalette.setColourScheme(10);
           } else if (s.contains("Matrix Green")) {
             customPalette.setColourScheme(11);
           } else if (s.contains("Matrix Blue")) {
             customPalette.setColourScheme(12);
           } else if (s.contains("Pink")) {
             customPalette.setColourScheme(13);
           } else if (s.contains("Custom")) {
             customPalette.setColourScheme(14);
           }
           
           customPalette.setExp(exp);
           customPalette.setNLevel(nLevel);
           renderer.setColorPalette(customPalette);
           if (colorScalePanel != null) colorScalePanel.createAxis();
         }
      });
      // Scheme k is preselected at entry k+1 for 0..14; any other scheme leaves entry 0. Selecting
      // a different entry fires the listener above, which attaches the custom palette with the
      // current exp and nLevel.
      if( paletteSpecified && useCustomPalette ) {
        int defaultPalletteOffset = 0;
        if (colorScheme==0) defaultPalletteOffset=1;
        if (colorScheme==1) defaultPalletteOffset=2;
        if (colorScheme==2) defaultPalletteOffset=3;
        if (colorScheme==3) defaultPalletteOffset=4;
        if (colorScheme==4) defaultPalletteOffset=5;
        if (colorScheme==5) defaultPalletteOffset=6;
        if (colorScheme==6) defaultPalletteOffset=7;
        if (colorScheme==7) defaultPalletteOffset=8;
        if (colorScheme==8) defaultPalletteOffset=9;
        if (colorScheme==9) defaultPalletteOffset=10;
        if (colorScheme==10) defaultPalletteOffset=11;
        if (colorScheme==11) defaultPalletteOffset=12;
        if (colorScheme==12) defaultPalletteOffset=13;
        if (colorScheme==13) defaultPalletteOffset=14;
        if (colorScheme==14) defaultPalletteOffset=15;
        paletteSelector.setSelectedIndex( defaultPalletteOffset );
      }
        
      paletteSelectorPanel.add( paletteSelector, BorderLayout.CENTER );
      
      
      paletteSelectorPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder( Color.blue ), "Pallette type", TitledBorder.CENTER, TitledBorder.TOP ) );
      
      return paletteSelectorPanel; 
      
      }
	} // end of class ContourPlotPanel
	
	

    /************************************************************************************************************
     * A panel that draws the color scale of the contour plot.
     *
     */
    @SuppressWarnings("serial")
    class ColorScalePanel extends GWJPanel {
      
      /**
       * Maps the measurement range onto its width; createAxis sets its scale on each call.
       */
      GraphicsWindow gw = null;
      
      /**
       * Reads the frame's preferredWidth, which the frame constructor sets before building the
       * panel; the height is fixed at 60.
       */
      ColorScalePanel( Color color ){
        super( preferredWidth, 60, color );
        this.setPreferredSize( new Dimension( preferredWidth, 60) );
        gw = new GraphicsWindow( "axis", 
            0.1, 0.7, 0.9, 1.0 ,
            0, 0, 1, 1 );
        this.addGraphicsWindow( gw ); 
      } // end of ColorScalePanel

      /**
       * Sets the window's X scale to the measurement range and Y to 0..1, then draws 200 colored
       * rectangles and a horizontal axis labelled with the measurement name. Each rectangle is
       * colored by the renderer's current palette at its midpoint, so the strip follows palette,
       * exponent and level changes. Example: range 0..100 gives dInc 0.5, and the first rectangle
       * spans 0..0.65, colored at 0.25.
       */
      void createAxis() {
        gw.setPlotScale( measurementMin, 0, measurementMax, 1 );
        
        ColorPalette colorPalette = contourChartRenderer.getColorPalette();

        int maxNtint = 200;
        double dInc = (measurementMax - measurementMin) / maxNtint;
        double dBegin = measurementMin;
        double dVal = dInc/2.0;
        // Every rectangle but the last is 1.3 steps wide so neighbors overlap and leave no gaps;
        // the last is exactly one step wide so the strip ends at the maximum. Equal min and max
        // give rectangles of zero width.
        double xLength = dInc*1.3;
        
        // draw maxNtint rectangles
        GWLayers gwLayers = new GWLayers();
        for( int iRect=0; iRect < maxNtint; iRect++ ){
          if(iRect==maxNtint-1) xLength = dInc;
          Rectangle2D.Double rect = new Rectangle2D.Double(dBegin, 0, xLength, 1 );
          GWLayerShapePC gwRectangle = new GWLayerShapePC( rect );
          gwRectangle.setPaint( colorPalette.getColor( dBegin + dVal ) );
          gwRectangle.setFill( true );
          // SRC replaces the pixels underneath instead of blending with them.
          AlphaComposite  alphaComposite = AlphaComposite.getInstance( java.awt.AlphaComposite.SRC );
          gwRectangle.setComposite( alphaComposite );
          gwLayers.addGWLayer( gwRectangle );
          dBegin += dInc;
        }
        gw.addGWLayer( gwLayers );
        
        
        // Axis
        GWAxisLayer axis = new GWHorzAxisLayer( gw );
        
        axis.setPaint( Color.black );
        axis.getAxisLabelLayer().setLabel( measurementDevice );
        axis.getAxisLabelLayer().setPaint( Color.black );
        axis.getAxisTickLayer().setTickOutsideLength( 0.25 );
        axis.getAxisTickLayer().setTickInsideLength( 0.2 );
        axis.getAxisMinorTickLayer().setTickOutsideLength( 0.15 );
        axis.getAxisMinorTickLayer().setTickInsideLength( 0.1 );
        axis.getAxisMinorTickLayer().setNTicks(4);
        
        gw.addGWLayer( axis );
        
      }
     
     
    } // end of class  ColorScalePanel

}
