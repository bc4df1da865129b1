/*
 * Polyline renderer that also draws a marker at each point. Its single named data set and name
 * handling are inherited from APPolylineChartRenderer.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;

class APPolylineScatterChartRenderer
	extends APPolylineChartRenderer
	implements APChartRendererInterface
{

	public APPolylineScatterChartRenderer(){
		this("",MarkerFactory.getMarker(2),2);
	}
	
	public APPolylineScatterChartRenderer(Marker marker,int size){
		this("",marker,size);
	}
	
	
	/**
	 * The parent constructor sets up the data source and data set before the marker is applied.
	 */
	public APPolylineScatterChartRenderer(String name,Marker marker,int size){
		super(name);
		setMarker(marker);
		setMarkerSize(size);
	}
	
}
