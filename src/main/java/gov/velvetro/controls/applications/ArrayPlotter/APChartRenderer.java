/*
 * Static helpers that treat the AP renderer subclasses as one family keyed by integer type codes.
 * create builds a renderer from a code, and getRendererType maps a renderer back to its code.
 * getDataSet, getName and setName dispatch by instanceof, so callers can work with a plain
 * ChartRenderer without knowing its subclass.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.ChartRenderer;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.MarkerFactory;

abstract class APChartRenderer 
	extends ChartRenderer
{

	/**
	 * Only these two codes have named constants; the other codes accepted by create are the
	 * literals 1, 3, 4, 6 and 8.
	 */
	public static final int POLYLINE_SCATTER = 2;
	public static final int PERSISTANCE = 12;
	
	/**
	 * Each renderer is built with an empty name. Both scatter kinds get marker 2 from
	 * MarkerFactory with size 2. The persistence renderer gets 3 trace slots, so create(12)
	 * returns an APPersistanceChartRenderer whose getPersistanceCount() is 3. Any other code, for
	 * example 5, throws IllegalArgumentException.
	 */
	public static ChartRenderer create(int type){
		switch (type){
			case 1:
				return new APPolylineChartRenderer();
			case 3:
				return new APScatterChartRenderer(MarkerFactory.getMarker(2),2);
			case 4:
				return new APBarsChartRenderer();
			case 8:
				return new APStairsChartRenderer();
			case 6:
				return new APAreaChartRenderer();
			case POLYLINE_SCATTER:
				return new APPolylineScatterChartRenderer(MarkerFactory.getMarker(2),2);
			case PERSISTANCE:
				return new APPersistanceChartRenderer(3);
		}
		throw (new IllegalArgumentException("Incorrect renderer type!"));
	}
	
	/**
	 * Returns null for null or for a renderer outside this family. A polyline-scatter renderer
	 * matches the polyline branch first because it is a subclass, and it inherits the same
	 * getDataSet. For a persistence renderer the call also advances its trace slot and restyles
	 * it, so each call hands out the next slot.
	 */
	public static DefaultDataSet getDataSet(ChartRenderer renderer){
		if (renderer instanceof APAreaChartRenderer) return(((APAreaChartRenderer)renderer).getDataSet()); 
		if (renderer instanceof APPolylineChartRenderer) return(((APPolylineChartRenderer)renderer).getDataSet()); 
		if (renderer instanceof APPolylineScatterChartRenderer) return(((APPolylineScatterChartRenderer)renderer).getDataSet()); 
		if (renderer instanceof APScatterChartRenderer) return(((APScatterChartRenderer)renderer).getDataSet()); 
		if (renderer instanceof APBarsChartRenderer) return(((APBarsChartRenderer)renderer).getDataSet());
		if (renderer instanceof APStairsChartRenderer) return(((APStairsChartRenderer)renderer).getDataSet());
		if (renderer instanceof APPersistanceChartRenderer) return(((APPersistanceChartRenderer)renderer).getDataSet());
		return(null);
	}
	
	/**
	 * Returns null for null or for a renderer outside this family. Polyline-scatter renderers are
	 * answered by the polyline branch through the inherited getName.
	 */
	public static String getName(ChartRenderer renderer){
		if (renderer instanceof APAreaChartRenderer) return(((APAreaChartRenderer)renderer).getName()); 
		if (renderer instanceof APPolylineChartRenderer) return(((APPolylineChartRenderer)renderer).getName()); 
		if (renderer instanceof APPolylineScatterChartRenderer) return(((APPolylineScatterChartRenderer)renderer).getName()); 
		if (renderer instanceof APScatterChartRenderer) return(((APScatterChartRenderer)renderer).getName()); 
		if (renderer instanceof APBarsChartRenderer) return(((APBarsChartRenderer)renderer).getName());
		if (renderer instanceof APStairsChartRenderer) return(((APStairsChartRenderer)renderer).getName());
		if (renderer instanceof APPersistanceChartRenderer) return(((APPersistanceChartRenderer)renderer).getName());
		return(null);
	}
	
	/**
	 * Inverse of create: for any renderer that create built, create(getRendererType(r)) produces a
	 * renderer of the same class. Unknown renderers and null give -1.
	 */
	public static int getRendererType(ChartRenderer renderer){
		if (renderer == null) return(-1);
		if (renderer instanceof APAreaChartRenderer) return(6);
		// the polyline-scatter renderer is a polyline renderer, so it is checked first
		if (renderer instanceof APPolylineScatterChartRenderer) return(POLYLINE_SCATTER);
		if (renderer instanceof APPolylineChartRenderer) return(1);
		if (renderer instanceof APScatterChartRenderer) return(3);
		if (renderer instanceof APBarsChartRenderer) return(4);
		if (renderer instanceof APStairsChartRenderer) return(8);
		if (renderer instanceof APPersistanceChartRenderer) return(PERSISTANCE);
		return(-1);
	}
	
	/**
	 * Renderers outside this family are ignored silently, and so is null, because no instanceof
	 * test matches it.
	 */
	public static void setName(ChartRenderer renderer,String name){
		if (renderer instanceof APAreaChartRenderer) ((APAreaChartRenderer)renderer).setName(name); 
		else if (renderer instanceof APPolylineChartRenderer) ((APPolylineChartRenderer)renderer).setName(name); 
		else if (renderer instanceof APPolylineScatterChartRenderer) ((APPolylineScatterChartRenderer)renderer).setName(name); 
		else if (renderer instanceof APScatterChartRenderer) ((APScatterChartRenderer)renderer).setName(name); 
		else if (renderer instanceof APBarsChartRenderer) ((APBarsChartRenderer)renderer).setName(name);
		else if (renderer instanceof APStairsChartRenderer) ((APStairsChartRenderer)renderer).setName(name);
		else if (renderer instanceof APPersistanceChartRenderer) ((APPersistanceChartRenderer)renderer).setName(name);
	}
	
}
