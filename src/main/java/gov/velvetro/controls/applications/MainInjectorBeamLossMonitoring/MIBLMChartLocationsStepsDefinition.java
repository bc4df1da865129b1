/*
 * Computes the axis steps, sub-steps and labels for a chart scale whose categories are beam loss
 * monitor names, indexed by position in an array. update rebuilds the steps for the visible index
 * range. With 25 or fewer indices every index is a major step; with more, names are grouped by
 * their leading one or two digits and group starts become major steps. computeLabel maps a value
 * to its name through the inherited label cache. getDivisions derives a count from the widest
 * name.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.scale.ImageCategoryStepsDefinition;
import cern.jdve.utils.DoubleArray;

import java.awt.FontMetrics;

public class MIBLMChartLocationsStepsDefinition extends ImageCategoryStepsDefinition {
	private String[] beamLossMonitorsNames;


	public MIBLMChartLocationsStepsDefinition(){
		// The default array holds five nulls, which getMaxLabelWidth and computeLabel skip.
		this(new String[5], false);
	}

	public MIBLMChartLocationsStepsDefinition(String[] beamLossMonitorsNames){
		this(beamLossMonitorsNames, false);
	}

	public MIBLMChartLocationsStepsDefinition(String[] beamLossMonitorsNames, boolean userRotation){
		super(userRotation);
		this.setBeamLossMonitorsNames(beamLossMonitorsNames);
	}

	private int getMaxLabelWidth() {
		int maxLabelWidth = 0;
		FontMetrics fm = getScale().getChart().getFontMetrics(getScale().getLabelFont());    
		for (String locationName : beamLossMonitorsNames) {
			if (locationName != null) {
				maxLabelWidth = Math.max(maxLabelWidth, fm.stringWidth(locationName));
			}
		} 
		return maxLabelWidth;
	} 

	public void setBeamLossMonitorsNames(String[] beamLossMonitorsNames){
		this.beamLossMonitorsNames = beamLossMonitorsNames;
	}

	public String[] getBeamLossMonitorsNames() {
		return beamLossMonitorsNames;
	}

	public int getDivisions() {		
		final int maxLabelWidth = getMaxLabelWidth();
		// For example, a chart 800 wide whose longest name is 40 pixels gives 800/80 = 10
		// divisions; with no names or too narrow a chart the result falls back to 5.
		final int result = (maxLabelWidth > 0) ? getScale().getChart().getWidth() / (maxLabelWidth * 2) : 0;
		return (result > 0) ? result : 5;
	}

	public void update() {
		DoubleArray steps = super.getSteps();
		steps.clear();
		DoubleArray substeps = super.getSubSteps();
		substeps.clear();
		Integer firstIndex = new Integer((int)Math.floor(getScale().getAxis().getVisibleRange().getMin()));
		Integer lastIndex = new Integer((int)Math.floor(getScale().getAxis().getVisibleRange().getMax()));
		final int minSubCategorySize = 3;
		Integer diff;
		// prevNum starts at 0, so the first group only starts once a name's leading number is
		// above zero; the first index is still always a major step.
		int prevNum = 0, num = 0;
		int subCategorySize = 0;
		diff = Math.abs(lastIndex.intValue() - firstIndex.intValue());
		for (int index = firstIndex.intValue();index<=lastIndex.intValue();index ++){
			if(diff <= 25)
				steps.add(index);
			else{
				// group by the leading digits of the monitor name (two digits on wide charts)
				if(getScale().getChart().getSize().width > 900)
					num = Integer.parseInt(beamLossMonitorsNames[index].substring(0, 2));
				else
					num = Integer.parseInt(beamLossMonitorsNames[index].substring(0, 1));
				if(num > prevNum || index == lastIndex.intValue()){
					// Because && binds tighter than ||, this is true for a group of at least three
					// with three or more indices left, or for the first or last index.
					if(subCategorySize >= minSubCategorySize && (index+minSubCategorySize <= lastIndex.intValue()) || (index == firstIndex.intValue()) || (index == lastIndex.intValue())){						
						steps.add(index);
						subCategorySize = 0;
					}else if(subCategorySize < minSubCategorySize){
						double lastAddedValue[] = steps.toArray();
						steps.clear();
						steps.add(lastAddedValue, lastAddedValue.length-1);
						steps.add(index);
						subCategorySize = 0;
						substeps.add(lastAddedValue[lastAddedValue.length-1]);
					}else{
						substeps.add(index);
						subCategorySize ++;
					}			
					prevNum = num;
				}else{
					substeps.add(index);
					subCategorySize ++;
				}
			}
		}
	}

	/**
	 * Ignored, so the names can only come from the constructors or setBeamLossMonitorsNames.
	 */
	public void setCategoryNames(String[] names) { 
	}

	public String computeLabel(double value) {
		Double key = new Double(value);
		String result = getCachedLabel(key);    
		// Values outside the array return null; fractional values are truncated to an index, so
		// 3.7 gives name 3.
		if ((result == null) && (value < this.beamLossMonitorsNames.length) && (value >= 0)) { 
			result = beamLossMonitorsNames[Double.valueOf(value).intValue()];
			addLabelToCache(key, result);
		}
		return result;
	} 

}
