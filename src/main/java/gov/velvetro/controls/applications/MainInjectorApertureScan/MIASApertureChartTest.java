/*
 * Paints loss samples as coloured cells on a transparent Swing component, with a boxed crosshair
 * and a vertical colour scale on the right. The constructor fixes a grid of cells from the
 * position ranges and the step. add stores one sample's colour in pixelMap, and paintComponent
 * fills every stored cell. Cell sizes in pixels follow the component size and are recomputed on
 * each resize.
 */
package gov.velvetro.controls.applications.MainInjectorApertureScan;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

public class MIASApertureChartTest extends JComponent implements ComponentListener{

	private Double horizontalMin;
	private Double horizontalMax;
	private Double verticalMin;
	private Double verticalMax;
	private Double positionStep;
	private Double horizontalLength;
	private Double verticalLength;
	
	/**
	 * Replaced in the constructor by a palette built from the loss range.
	 */
	private MIASContourColorPalette colorPalette = new MIASContourColorPalette(0.01, 100.0, 1.0, true);;
	
	private int positionStepHorizontalPixels;
	private int positionStepVerticalPixels;
	private int horizontalStepCount;
	private int verticalStepCount;
	/**
	 * Packed RGB value per cell, indexed [xSector][ySector]; null means no sample yet, so the cell
	 * is left unpainted.
	 */
	private Integer[][] pixelMap;
	private Double lossMin;
	private Double lossMax;
	
	
	public MIASApertureChartTest(
			Double horizontalMin, 
			Double horizontalMax, 
			Double verticalMin, 
			Double verticalMax, 
			Double positionStep, 
			Double lossMin,
			Double lossMax){
		
		this.horizontalMin = horizontalMin;
		this.horizontalMax = horizontalMax;
		this.verticalMin = verticalMin;
		this.verticalMax = verticalMax;
		this.positionStep = positionStep;
		this.lossMin = lossMin;
		this.lossMax = lossMax;
		
		this.horizontalLength = horizontalMax - horizontalMin;
		this.verticalLength = verticalMax - verticalMin;
		
		// Step counts truncate: a length of 80 with a step of 0.5 gives 160 cells, and with a step
		// of 3 gives 26.
		horizontalStepCount = (int)(horizontalLength / this.positionStep);
		verticalStepCount = (int)(verticalLength / this.positionStep);
		
		pixelMap = new Integer[horizontalStepCount][verticalStepCount];
		colorPalette = new MIASContourColorPalette(Math.max(0.001, lossMin),lossMax, 10.0, true);
		
		calculatePositionStepPixels();
		this.setOpaque(false);
		addComponentListener(this);
		
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponents(g);
		Graphics2D graphic = (Graphics2D)g;
		
		for(int xSector = 0; xSector < pixelMap.length; xSector++){
			for(int ySector = 0; ySector < pixelMap[xSector].length; ySector++){
				
				if(pixelMap[xSector][ySector] != null){
					graphic.setColor(new Color(pixelMap[xSector][ySector].intValue()));
			        graphic.fill(new Rectangle(xSector * positionStepHorizontalPixels, ySector * positionStepVerticalPixels, positionStepHorizontalPixels, positionStepVerticalPixels));
			
				}
			
			}
		
		}
		
		graphic.setColor(this.getForeground());
		// The box is inset 25 pixels and ends 76 pixels from the right edge, leaving room for the
		// colour scale that starts at width - 50.
		graphic.drawRect(25, 25, getWidth() - 101, getHeight() - 51);
		graphic.drawLine((getWidth() - 50) / 2, 25, (getWidth() - 50) / 2, getHeight() - 26);
		graphic.drawLine(25, getHeight() / 2, getWidth() - 76, getHeight() / 2);
		
		// Each of the 256 scale bands is floor((height - 50) / 256) pixels tall, so a height of 562
		// gives bands of 2.
		int scaleHeight = (int)Math.floor((getHeight() - 50) / 256.0);
		
		// Runs from lossMax at the top, since y = 255 lands at 25, down to lossMin at the bottom.
		for(int y = 255; y >= 0; y--){
			graphic.setColor(colorPalette.getColor(lossMin + ((lossMax - lossMin) * y) / 255.0));
			graphic.fillRect(getWidth() - 50, 25 + (255 - y) * scaleHeight, 25, scaleHeight);
		
		}
		graphic.setColor(this.getForeground());
		graphic.drawRect(getWidth() - 50, 25, 24, getHeight() - 51);
		
	}
	
	public void add(Double x, Double y, Double loss){
		// With horizontalMin -40, horizontalLength 80 and 160 steps, x = 0 gives column 80. Rows
		// count down from verticalMax, so y = verticalMax is row 0. x must lie from horizontalMin
		// up to below horizontalMax, and y above verticalMin up to verticalMax, or the array
		// access throws.
		int xSector = (int)((x - horizontalMin) / horizontalLength * (double)horizontalStepCount);
		int ySector = (int)((verticalMax - y) / verticalLength * (double)verticalStepCount);
		
		Color lossColor = colorPalette.getColor(loss);
		pixelMap[xSector][ySector] = lossColor.getRGB();
		
		repaint(new Rectangle(xSector * positionStepHorizontalPixels, ySector * positionStepVerticalPixels, positionStepHorizontalPixels, positionStepVerticalPixels));
		
	}
	private void calculatePositionStepPixels(){
		
		// Before layout the width is 0, so (0 - 125) / 160 truncates to 0 and Math.max keeps the
		// cell at 1 pixel; 125 pixels are held back from the width.
		positionStepHorizontalPixels = Math.max(1, (getWidth() - 125) / horizontalStepCount);
		positionStepVerticalPixels = Math.max(1, getHeight() / verticalStepCount);
	
	}
	
	public void repaint(){
		// Paints synchronously through the component's own Graphics instead of queuing a repaint,
		// and does nothing while getGraphics returns null.
		Graphics g = this.getGraphics();
		if(g != null){
			paintComponent(g);
		}
	
	}
	
	/**
	 * Only sets the clip on the component's Graphics; drawing the new cell is left to the next
	 * full paint.
	 */
	public void repaint(Rectangle r){
		((Graphics2D)this.getGraphics()).setClip(r);
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		
		// Pixel sizes must be recomputed before painting, because cells are placed at grid index
		// times these sizes.
		calculatePositionStepPixels();
		repaint();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		
		
	}

	@Override
	public void componentShown(ComponentEvent e) {
		
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		
	}
	

}
