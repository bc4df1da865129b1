/*
 * Scatter renderer that draws one marker per point from its own DefaultDataSource. That source
 * holds one DefaultDataSet named after the renderer. getDataSet reads slot 0, and setName keeps
 * the set's name equal to the stored name.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.ScatterChartRenderer;

class APScatterChartRenderer
	extends ScatterChartRenderer
	implements APChartRendererInterface
{
	
	private String name;
	
	/**
	 * By default the renderer uses marker 2 from MarkerFactory at size 2, the same values
	 * APChartRenderer.create passes for type 3.
	 */
	public APScatterChartRenderer(){
		this("",MarkerFactory.getMarker(2),2);
	}

	public APScatterChartRenderer(Marker marker,int size){
		this("",marker,size);
	}
	
	/**
	 * The data source is installed before setDataSet, which casts it to DefaultDataSource. The
	 * marker settings are independent of the data set and are applied last.
	 */
	public APScatterChartRenderer(String name,Marker marker,int size){
		this.name = name;
		setDataSource(new DefaultDataSource());
		setDataSet(name);
		setMarker(marker);
		setMarkerSize(size);
	}
	
	private void setDataSet(String name){
		((DefaultDataSource)getDataSource()).setDataSets(new DefaultDataSet[]{ new DefaultDataSet(name) });		
	}

	private void setDataSetName(String name){
		getDataSet().setName(name);
	}
	
	public DefaultDataSet getDataSet(){
		return (DefaultDataSet) getDataSource().getDataSet(0);
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Renames the existing data set in place, so its points are kept.
	 */
	public void setName(String name){
		this.name = name;
		setDataSetName(name);		
	}
	
}
