/*
 * Accessors shared by every AP renderer: its current data set and name.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.data.DefaultDataSet;

interface APChartRendererInterface {
	
	DefaultDataSet getDataSet();

	String getName();
	
	void setName(String name);
	
}
