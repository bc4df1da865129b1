/*
 * Builds a panel that holds a contour chart of a sampled grid with a colour-bar legend beside it,
 * and can render the panel into an image. The constructor creates a MIASContourDataSet and a
 * MIASContourChartRenderer whose palette maps zRange to colours. It then builds the legend as a
 * second chart whose 256 rows each carry their own value, so the legend's colours and axis labels
 * line up with the main palette. Setters change axis ranges, titles, the value range and the
 * colour exponent. setZRange stores the range that setColorExponent reuses. toImage lays out the
 * panel and paints it off screen.
 */
package gov.velvetro.controls.applications.MainInjectorApertureScan;

import cern.jdve.Chart;
import cern.jdve.Scale;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ContourChartRenderer;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.IOUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MIASContourChart extends JPanel {
	
	private String name;
	private Boolean isLogarithmic = true;
	
	private MIASContourDataSet dataSet;
	
	private Chart chart;
	private Chart legend;
	private DataRange zRange;
	
	public MIASContourChart(String name, DataRange xRange, double xIntervalSize, DataRange yRange, double yIntervalSize, DataRange zRange, Double colorExponent){
		
		this.name = name;
		this.isLogarithmic = isLogarithmic;
		this.zRange = zRange;
		chart = new Chart();
		
		// The data set grid always spans -40 to 40 in both x and y; xRange and yRange only set the
		// axis ranges shown. With an interval of 0.5 that gives 160 cells per axis.
		dataSet = new MIASContourDataSet(name, new DataRange(-40.0, 40.0), xIntervalSize, new DataRange(-40.0, 40.0), yIntervalSize, zRange);
		
		
		//Create renderer with Custom color palette
		MIASContourChartRenderer renderer = new MIASContourChartRenderer(new MIASContourColorPalette(zRange.getMin(), zRange.getMax(), colorExponent, isLogarithmic));
		
		// Keeps the palette on the range it was built with instead of letting the renderer range
		// it from the data.
		renderer.setColorPaletteAutoRange(false);
		renderer.setDataSet(dataSet);
		chart.addRenderer(renderer);
		
		//Set interactors
		DataPickerInteractor pickerInteractor = new DataPickerInteractor();
		// White at alpha 100, so the plot shows through the picked-coordinate label.
		pickerInteractor.getPointCoordPane().getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 100));

		ZoomInteractor zoomInteractor = new ZoomInteractor();
		zoomInteractor.setAnimationStep(0);
		zoomInteractor.setXZoomAllowed(true);
		zoomInteractor.setYZoomAllowed(true);
		
		// The margins are top 10, left 55, bottom 50 and right 10; the legend uses the same top
		// and bottom margins, so its colour bar stays level with the plot.
		chart.getArea().setMargins(new Insets(10, 55, 50, 10));
		chart.setDoubleBuffered(false);
		chart.addInteractor(pickerInteractor);
		chart.addInteractor(zoomInteractor);
		
		chart.getYAxis().setAutoRange(true);
		chart.getYAxis().setAutoVisibleRange(true);
		chart.getYAxis().setRange(yRange);
		chart.getYAxis().setVisibleRange(yRange);
		
		chart.getXGrid().setDrawOrder(1);
		chart.getXGrid().setVisible(false);
		chart.getYGrid().setVisible(false);
		
		chart.getXAxis().setRange(xRange);
		chart.getXAxis().setVisibleRange(xRange);
		
		chart.setAntiAliasingText(true);
		chart.setHeader(null);
		
		chart.getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		chart.getArea().setBackground(Color.WHITE);
		
		chart.getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		chart.getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		chart.getXScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
		
		chart.getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		chart.getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		chart.getYScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
        
		

		//Configure the color bar legend
		legend = new Chart();
		legend.setDoubleBuffered(false);
		// Both x columns hold the same value in each row, so each row renders as one horizontal
		// band of a single colour.
		double[] xData = {0.0, 1.0};
        double[] yData = new double[256];
        double[][] zData = new double[256][2];
        // With a zRange of length 100 the step is 0.390625, so rows run from the minimum up to the minimum plus 99.609375.
        double interval = zRange.getLength() / 256.0;
        
        // Each row's z equals its y, so the band at height y is painted in the colour of value y.
        for(double y = 0; y < 256; y++){
        	yData[(int)y] = zRange.getMin() + interval * y;
        	zData[(int)y][0] = yData[(int)y];
        	zData[(int)y][1] = yData[(int)y];
        }
        
		ContourChartRenderer legendRenderer = new ContourChartRenderer(new MIASContourColorPalette(zRange.getMin(), zRange.getMax(), colorExponent, isLogarithmic));
		
		legendRenderer.setColorPaletteAutoRange(false);
        DefaultDataSet3D legendDataSet = new DefaultDataSet3D("Legend", xData, yData, zData, false, true);
        legendRenderer.setDataSet(legendDataSet);
        
        // The field starts as true and the constructor leaves it true, so these margins always
        // apply; the 55-pixel right margin holds the y scale, which is moved to the right side
        // below.
        if(isLogarithmic)
        	legend.getArea().setMargins(new Insets(10, 0, 50, 55));
        
        legend.getArea().setBackground(Color.WHITE);
		legend.getXScale().setVisible(false);
        // The visible y range equals zRange, so each axis label sits at the row that holds that
        // value.
        legend.getYAxis().setVisibleRange(zRange);
        legend.getYScale().setPosition(Scale.ScalePosition.RIGHT);
		legend.addRenderer(legendRenderer);
		legend.setPreferredSize(new Dimension(85, 500));
		
		legend.getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legend.getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legend.getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legend.getXScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
		
		legend.getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legend.getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legend.getYScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
		
		
		// JPanel Layout Spring (Custom Layout)
		SpringLayout layout = new SpringLayout();
		this.setLayout(layout);

		
		//Add components to the JPanel
		add(chart);
		add(legend);
		
		//Dock the components to the JPanel
		layout.putConstraint(SpringLayout.NORTH, chart, 0, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, chart, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.EAST, chart, -60, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.SOUTH, chart, 0, SpringLayout.SOUTH, this);
		
		layout.putConstraint(SpringLayout.NORTH, legend, 0, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, legend, 0, SpringLayout.EAST, chart);
		layout.putConstraint(SpringLayout.EAST, legend, 0, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.SOUTH, legend, 0, SpringLayout.SOUTH, this);
	
	}


	/**
	 * The main palette is changed in place, while the legend gets a new logarithmic palette over
	 * the stored zRange, so a changed range carries over only after setZRange has run.
	 */
	public void setColorExponent(Double exponent){
        ((MIASContourColorPalette)((MIASContourChartRenderer)chart.getRenderer(0)).getColorPalette()).setExp(exponent);
		((ContourChartRenderer)legend.getRenderer(0)).setColorPalette(new MIASContourColorPalette(zRange.getMin(), zRange.getMax(), exponent, true));
	
	}


	public MIASContourDataSet getDataSet(){
		return dataSet;
	
	}
	
	public void setLegendYScaleTitle(String title){
		legend.getYScale().setTitle(title);
	
	}
	
	public void setYScaleTitle(String title){
		chart.getYScale().setTitle(title);
		
	}
	
	public void setXScaleTitle(String title){
		chart.getXScale().setTitle(title);
		
	}
	
	
	public void setXRange(DataRange range){
		chart.getXAxis().setRange(range);
		chart.getXAxis().setVisibleRange(range);
	
	}
	public void setYRange(DataRange range){
		chart.getYAxis().setRange(range);
		chart.getYAxis().setVisibleRange(range);
	
	}
	
	/**
	 * Both palettes and the legend axis change together, so the legend keeps matching the plot;
	 * the main chart's axes stay as they are, and the range is stored for setColorExponent.
	 */
	public void setZRange(DataRange range, Boolean isLogarithmic){
		((ContourChartRenderer)chart.getRenderer(0)).getColorPalette().setValueRange(range.getMin(), range.getMax());
		((ContourChartRenderer)legend.getRenderer(0)).getColorPalette().setValueRange(range.getMin(), range.getMax());
		legend.getYAxis().setRange(range);
		legend.getYAxis().setVisibleRange(range);
		this.zRange = range;
	}
	
	/**
	 * Fills every grid cell with a ramp along x, where z is zLength / xCount * x but at least the
	 * z minimum. With a length of 100 and 160 columns, column 80 gets 50. Each set call also
	 * prints its point.
	 */
	public void doTest(){
		System.out.println(getDataSet().getZRange().getLength());
		for(int x = 0; x < getDataSet().getXDataCount(); x++){
			for(int y = 0; y < getDataSet().getYDataCount(); y++){
				getDataSet().set(getDataSet().getXRange().getMin() + (x * getDataSet().getXIndexSize()), getDataSet().getYRange().getMin() + (y * getDataSet().getYIndexSize()), Math.max(getDataSet().getZRange().getMin(), getDataSet().getZRange().getLength() / getDataSet().getXDataCount() * x));
			}
		}
	
	}
	
	public void toImage(OutputStream stream, Dimension dim, IOUtils.ImageFormat imageFormat)throws IOException, CloneNotSupportedException{
        // The panel may not be on screen, so it is sized and laid out here before painting.
        this.setSize(dim);
        this.getLayout().layoutContainer(this);
        BufferedImage image = createImage(this);
    
        // The format's string form is lower-cased before ImageIO looks up a writer for it.
        ImageIO.write(image, imageFormat.toString().toLowerCase(), stream);
        image.flush();
        System.gc();
    }
	
	  private BufferedImage createImage(Component component) {
      Dimension d = component.getSize();
      // A zero width or height falls back to the preferred size, because a BufferedImage cannot be
      // created with a zero dimension.
      if (d.width == 0 || d.height == 0) {
          d = component.getPreferredSize();
          component.setSize(d);
      }
      return createImage(component, new Rectangle(0, 0, d.width, d.height));
  }


	 private BufferedImage createImage(final Component component,
            Rectangle region) {
	        if (!component.isDisplayable()) {
	            Dimension d = component.getSize();
	            if (d.width == 0 || d.height == 0) {
	                component.setSize(component.getPreferredSize());
	            }
	        }
	        layoutComponent(component);
	
	        // TYPE_INT_RGB has no alpha and starts black, so a non-opaque component first gets its
	        // background filled.
	        BufferedImage image = new BufferedImage(region.width, region.height,
	                BufferedImage.TYPE_INT_RGB);
	
	        final Graphics2D g2d = image.createGraphics();
	        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	
	        if (!component.isOpaque()) {
	            g2d.setColor(component.getBackground());
	            g2d.fillRect(region.x, region.y, region.width, region.height);
	        }
	
	        // Shifts drawing so the region's top-left corner lands at the image origin.
	        g2d.translate(-region.x, -region.y);
	
	        try {
	            // Swing painting belongs on the event dispatch thread. From any other thread,
	            // invokeAndWait blocks until the paint is done, and any failure, interruption
	            // included, is rethrown as a RuntimeException.
	            if (SwingUtilities.isEventDispatchThread()) {
	                component.paint(g2d);
	            } else {
	                SwingUtilities.invokeAndWait(new Runnable() {
	                    public void run() {
	                        component.paint(g2d);
	                    }
	                });
	            }
	        } catch (Exception e) {
	            throw new RuntimeException(
	                "Failed to paint component into an image.", e);
	        }
	        g2d.dispose();
	        return image;
	    }

	    /**
	     * Lays out parents before their children while holding the AWT tree lock, so each child's
	     * layout sees the size its parent has just given it.
	     */
	    public void layoutComponent(Component component) {
	        synchronized (component.getTreeLock()) {
	            component.doLayout();
	            if (component instanceof Container) {
	                for (Component child : ((Container)component).getComponents()) {
	                    layoutComponent(child);
	                }
	            }
	        }
	    }
	}
