package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Plots each survey's distance to aisle and distance to machine against location, wheel revolution
 * or entry date. Only traces enabled on the chart are handed to the renderer.
 */
public class DALEPositionChart extends DALEChart {
	
	private static final long serialVersionUID = 1L;
	
	public DALEPositionChart() {
		// Only the machine trace is on by default. The aisle trace appears once
		// TRACE_POSITION_AISLE is added.
		this.addTrace(TRACE_POSITION_MACHINE);
		this.setRendererType(8);
		this.setXScaleUnit(0);
		this.setYScaleUnit(8);
	}

	@Override
	protected void update() {
		// Check if we have surveys to display
		if (this.getSurveys() == null || this.getSurveys().length <= 0) {
			// With no surveys, the renderer's previous data sets stay in place.
			return;
		}
		
		// Only X units 0, 6 and 1 are handled; any other leaves the renderer unchanged.
		if (this.getXScaleUnit() == 0) {
			List<DataSet> dataSets = new ArrayList<DataSet>();
			for (DALESurvey survey : this.getSurveys()) {
				DefaultDataSet aisleDataSet = new DefaultDataSet(String.format("%1$s Aisle", survey.toString()));
				DefaultDataSet machineDataSet = new DefaultDataSet(String.format("%1$s Machine", survey.toString()));
				// Separate TreeMaps sort each trace by location. Entries that land on the same
				// location keep only the last value.
				TreeMap<Double, Double> aisleMap = new TreeMap<Double, Double>();
				TreeMap<Double, Double> machineMap = new TreeMap<Double, Double>();
				for (DALEEntry entry : survey.getEntries()) {
					Double xValue = 0.0d;
					
					// Convert the wheel revolution into a location, wrapping around the machine's end
					if (survey.getIsCounterClockWise()) {
						// Same conversion as the marker chart: start position plus or minus
						// revolutions times circumference. The first survey's machine bounds are
						// applied to every survey.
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
					if (this.getYScaleUnit() == 8) {
						// Both maps are filled whichever traces are enabled; the trace filter is
						// applied afterwards.
						aisleMap.put(xValue, entry.getDistanceToAisle());
						machineMap.put(xValue, entry.getDistanceToMachine());
					}
				}
				
				for (Double xValue : aisleMap.keySet()) {
					aisleDataSet.add(xValue, aisleMap.get(xValue));
				}
				
				for (Double xValue : machineMap.keySet()) {
					machineDataSet.add(xValue, machineMap.get(xValue));
				}
				
				// Add the aisle trace if it is enabled on the chart
				if (this.getTraces().contains(DALEChart.TRACE_POSITION_AISLE)) {
					// For each survey the aisle set comes before the machine set, so the renderer
					// receives the pairs survey by survey.
					dataSets.add(aisleDataSet);
				}
				
				// Add the machine trace if it is enabled on the chart
				if (this.getTraces().contains(DALEChart.TRACE_POSITION_MACHINE)) {
					dataSets.add(machineDataSet);
				}
			}
			
			// Set the data set for the renderer
			this.getRenderer().getDataSource().setDataSets((DataSet[])dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		} else if (this.getXScaleUnit() == 6) {
			List<DataSet> dataSets = new ArrayList<DataSet>();
			for (DALESurvey survey : this.getSurveys()) {
				// Build the data set for the survey
				DefaultDataSet aisleDataSet = new DefaultDataSet(String.format("%1$s Aisle", survey.toString()));
				DefaultDataSet machineDataSet = new DefaultDataSet(String.format("%1$s Machine", survey.toString()));
		
				for (DALEEntry entry : survey.getEntries()) {
					// The revolution and date branches add points in entry order, with no sorting
					// or merging of duplicate X values.
					Integer xValue = entry.getWheelRevolution();
					
					// Determine the Y-Axis scale
					if (this.getYScaleUnit() == 8) {
						aisleDataSet.add(xValue.intValue(), entry.getDistanceToAisle().doubleValue());
						machineDataSet.add(xValue.intValue(), entry.getDistanceToMachine().doubleValue());
					}
				}
				
				// Add the aisle trace if it is enabled on the chart
				if (this.getTraces().contains(DALEChart.TRACE_POSITION_AISLE)) {
					dataSets.add(aisleDataSet);
				}
				
				// Add the machine trace if it is enabled on the chart
				if (this.getTraces().contains(DALEChart.TRACE_POSITION_MACHINE)) {
					dataSets.add(machineDataSet);
				}
			}
			
			// Set the data set for the renderer
			this.getRenderer().getDataSource().setDataSets((DataSet[])dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		} else if (this.getXScaleUnit() == 1) {
			List<DataSet> dataSets = new ArrayList<DataSet>();
			for (DALESurvey survey : this.getSurveys()) {
				// Build the data set for the survey
				DefaultDataSet aisleDataSet = new DefaultDataSet(String.format("%1$s Aisle", survey.toString()));
				DefaultDataSet machineDataSet = new DefaultDataSet(String.format("%1$s Machine", survey.toString()));
		
				for (DALEEntry entry : survey.getEntries()) {
					Date xValue = entry.getDate();
					
					// Determine the Y-Axis scale
					if (this.getYScaleUnit() == 8) {
						// X is the entry date in milliseconds since the epoch.
						aisleDataSet.add(xValue.getTime(), entry.getDistanceToAisle().doubleValue());
						machineDataSet.add(xValue.getTime(), entry.getDistanceToMachine().doubleValue());
					}
				}
				
				// Add the aisle trace if it is enabled on the chart
				if (this.getTraces().contains(DALEChart.TRACE_POSITION_AISLE)) {
					dataSets.add(aisleDataSet);
				}
				
				// Add the machine trace if it is enabled on the chart
				if (this.getTraces().contains(DALEChart.TRACE_POSITION_MACHINE)) {
					dataSets.add(machineDataSet);
				}
			}
			
			// Set the data set for the renderer
			this.getRenderer().getDataSource().setDataSets((DataSet[])dataSets.toArray(new DefaultDataSet[dataSets.size()]));
		}
	}
}
