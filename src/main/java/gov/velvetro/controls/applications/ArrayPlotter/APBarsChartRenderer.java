/*
 * Bar-chart renderer that owns a fresh DefaultDataSource holding one DefaultDataSet named after
 * the renderer. getDataSet reads slot 0, and setName renames that set together with the stored
 * name so the legend and lookups by name agree.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.renderer.BarChartRenderer;

class APBarsChartRenderer
	extends BarChartRenderer
	implements APChartRendererInterface
{
	
	private String name;
	
	public APBarsChartRenderer(){
		this("");
	}

	public APBarsChartRenderer(String name){
		this.name = name;
		// This order is required: setDataSet casts the data source installed here to
		// DefaultDataSource.
		setDataSource(new DefaultDataSource());
		setDataSet(name);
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
	 * Only the name changes; the data set object and its points are kept.
	 */
	public void setName(String name){
		this.name = name;
		setDataSetName(name);		
	}
	
}
