/*
 * Draws the contour plot through the library renderer, then marks the data set's first sample with
 * a small circle and its latest sample with a cross.
 */
package gov.velvetro.controls.applications.MainInjectorApertureScan;

import cern.jdve.renderer.ContourChartRenderer;

import java.awt.Graphics2D;

public class MIASContourChartRenderer extends ContourChartRenderer {

	public MIASContourChartRenderer(MIASContourColorPalette colorPalette) {
		super(colorPalette);
	
	}
	
	public void draw(Graphics2D graphics){
		super.draw(graphics);
		// Data set 0 must be a MIASContourDataSet, or this cast throws.
		MIASContourDataSet dataSet = (MIASContourDataSet)this.getDataSource().getDataSet(0);
		
		Double[] firstPoint = dataSet.getFirstPoint();
		if(dataSet.getFirstPoint() != null){
			// The 4-by-4 oval's bounding box starts at the point, so the circle sits just below
			// and to the right of it.
			graphics.drawOval(super.getCoordinateSystem().xToDisplay(firstPoint[0]), super.getCoordinateSystem().yToDisplay(firstPoint[1]), 4, 4);
						
		}
		Double[] lastPoint = dataSet.getLastPoint();
		if(lastPoint != null){
			// Two 10-pixel lines centred on the point form the cross.
			graphics.drawLine(super.getCoordinateSystem().xToDisplay(lastPoint[0]) - 5, super.getCoordinateSystem().yToDisplay(lastPoint[1]), super.getCoordinateSystem().xToDisplay(lastPoint[0]) + 5, super.getCoordinateSystem().yToDisplay(lastPoint[1]));
			graphics.drawLine(super.getCoordinateSystem().xToDisplay(lastPoint[0]), super.getCoordinateSystem().yToDisplay(lastPoint[1]) - 5, super.getCoordinateSystem().xToDisplay(lastPoint[0]), super.getCoordinateSystem().yToDisplay(lastPoint[1]) + 5);
		
		}
	
	}
	
	

}
