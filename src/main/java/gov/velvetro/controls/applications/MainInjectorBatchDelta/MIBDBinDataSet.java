package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import cern.jdve.data.DefaultDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <b>Description:</b> Storage for histograms of readings
 * 
 */
class MIBDBinDataSet extends DefaultDataSet {
	
	private final Map<Double, Double> bins = new TreeMap<Double, Double>();
	private double binMin, binMax, binInterval;
	
	/**
	 * Create a bin set with the given name
	 */
	public MIBDBinDataSet(String id, double min, double max, double interval) {
		super(id);
		binMin = min;
		binMax = max;
		binInterval = interval;
	}

	
	/**
	 * Rounds the reading to the nearest multiple of binInterval (interval 5: 7.4 goes to bin 5.0,
	 * 7.6 to bin 10.0); readings outside binMin..binMax after rounding are dropped.
	 */
	public void add(double reading)	{
		
		// find bin for this reading
		reading = Math.round(reading/binInterval)*binInterval;
		
		// is this reading in range?
		if(reading >= binMin && reading <= binMax) {
			
			Double total = bins.get(reading);	
			// A bin seen for the first time starts at a count of 1.
			total = (total != null) ? total + 1 : 1;
			
			// store this bin in map
			bins.put(reading, total);
			
			// make sure all bins are always represented in this set
			List<Double> entries = new ArrayList<Double>(Arrays.asList(bins.keySet().toArray(new Double[bins.size()])));
			
			// Zero-count bins are filled in so the plotted set has a point at every step; the
			// TreeMap keeps the x values ascending.
			for(double bin = binMin; bin <= binMax; bin+=binInterval) {
				if(!entries.contains(bin)) {
					bins.put(bin, 0.0);
				}
			}
			
			// update the set
			set(ArrayUtils.toPrimitive(bins.keySet().toArray(new Double[bins.size()])), ArrayUtils.toPrimitive(bins.values().toArray(new Double[bins.size()])));
		}
	}
	
	/**
	 * Both the counts and the parent's points are cleared, so the next add starts from empty
	 * counts.
	 */
	public void clear() {
		bins.clear();
		super.clear();
	}
	
	public double getBinInterval() {
		return binInterval;
	}
	
	public double getBinMax() {
		return binMax;
	}
	
	public double getBinMin() {
		return binMin;
	}
	
	public void setBinInterval(int value) {
		this.binInterval = value;
	}
	
	public void setBinMax(double value) {
		this.binMax = value;
	}
	
	public void setBinMin(double value) {
		this.binMin = value;
	}
}
