package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Plots each survey's marker value against location (X unit 0) or against wheel revolution (X unit
 * 6). Any other X unit leaves the renderer's data sets unchanged.
 */
public class DALEMarkerChart extends DALEChart {

	private static final long serialVersionUID = 1L;

	public DALEMarkerChart() {
		this.setRendererType(1);
		this.setXScaleUnit(0);
		this.setYScaleUnit(1);
	}
	
	@Override
	protected void update() {
		// Check if we have surveys to display
		if (this.getSurveys() == null || this.getSurveys().length <= 0) {
			// With no surveys, the renderer keeps whatever data sets it had before.
			return;
		}
		
		// If the X-Axis scale is location then do the following
		if (this.getXScaleUnit() == 0) {
			// Build the data set for displaying the data for all surveys
			List<DataSet> dataSets = new ArrayList<DataSet>();
			for (DALESurvey survey : this.getSurveys()) {
				DefaultDataSet dataSet = new DefaultDataSet(String.format("%1$s Marker", survey.toString()));
				// The TreeMap orders points by location. Two entries that land on the same
				// location keep only the later marker.
				TreeMap<Double, Double> sortedEntries = new TreeMap<Double, Double>();
				for (DALEEntry entry : survey.getEntries()) {
					Double xValue = 0.0d;
					
					// Convert the wheel revolution into a location, wrapping around the machine's end
					if (survey.getIsCounterClockWise()) {
						// Location is the start position plus revolutions times wheel
						// circumference; the product is subtracted instead when not
						// counter-clockwise. E.g. start 100, 3 revolutions and circumference 2
						// give 106, and with a maximum of 105 that becomes |105 - 106| = 1. The
						// bounds always come from the first survey's machine.
						xValue = survey.getStartLocation().getPosition() + (entry.getWheelRevolution() * survey.getConfiguration().getWheelCircumfrence());
						if (xValue > this.getSurveys()[0].getMachine().getMaxLocationPosition()) {
							xValue = Math.abs(this.getSurveys()[0].getMachine().getMaxLocationPosition() - xValue);
						}
					} else {
						xValue = survey.getStartLocation().getPosition() - (entry.getWheelRevolution() * survey.getConfiguration().getWheelCircumfrence());
						if (xValue < this.getSurveys()[0].getMachine().getMinLocationPosition()) {
							xValue = this.getSurveys()[0].getMachine().getMaxLocationPosition() - Math.abs(this.getSurveys()[0].getMachine().getMinLocationPosition() - xValue);
						}
					}
					
					// Determine the Y-Axis scale
					if (this.getYScaleUnit() == 1) {
						// Insert the item into a tree map so it is sorted by key
						sortedEntries.put(xValue, entry.getMarker().doubleValue());
					}
				}
				
				// Points are added in ascending location order.
				for (Double xValue : sortedEntries.keySet()) {
					dataSet.add(xValue, sortedEntries.get(xValue));
				}
				
				// If the Y unit is not 1, this data set is still added, but empty.
				dataSets.add(dataSet);
			}
			
			// Set the data set for the renderer
			this.getRenderer().getDataSource().setDataSets((DataSet[])dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		} else if (this.getXScaleUnit() == 6) {
			// Build the data set for displaying the data for all surveys
			List<DataSet> dataSets = new ArrayList<DataSet>();
			for (DALESurvey survey : this.getSurveys()) {
				// Build the data set for the survey
				DefaultDataSet dataSet = new DefaultDataSet(String.format("%1$s Marker", survey.toString()));
			
				for (DALEEntry entry : survey.getEntries()) {
					// Determine the Y-Axis scale
					if (this.getYScaleUnit() == 1) {
						// Here X is the revolution count and the marker is truncated to an int.
						// Entries are added in survey order without sorting.
						dataSet.add(entry.getWheelRevolution().intValue(), entry.getMarker().intValue());
					}
				}
				
				dataSets.add(dataSet);
			}
			
			// Set the data set for the renderer
			this.getRenderer().getDataSource().setDataSets((DataSet[])dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		}
	}
}
