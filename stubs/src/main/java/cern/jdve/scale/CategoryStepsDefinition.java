/*
 * Stand-in for cern.jdve.scale.CategoryStepsDefinition of the JDVE charting library (not served by any registry).
 * One step per category: the step at value i is labelled with the i-th category name. With
 * stepBetweenCategory the steps sit half-way between categories.
 */
package cern.jdve.scale;

import cern.jdve.StepsDefinition;
import cern.jdve.utils.DataRange;

public class CategoryStepsDefinition extends StepsDefinition {
	private String[] categoryNames;
	private boolean stepBetweenCategory;

	public CategoryStepsDefinition() {
		this(false, new String[0]);
	}

	public CategoryStepsDefinition(boolean stepBetweenCategory, String[] categoryNames) {
		this.stepBetweenCategory = stepBetweenCategory;
		this.categoryNames = categoryNames;
	}

	public String[] getCategoryNames() {
		return categoryNames;
	}

	public void setCategoryNames(String[] categoryNames) {
		this.categoryNames = categoryNames;
		clearLabelsCache();
	}

	public boolean isStepBetweenCategory() {
		return stepBetweenCategory;
	}

	public void setStepBetweenCategory(boolean stepBetweenCategory) {
		this.stepBetweenCategory = stepBetweenCategory;
	}

	@Override
	public void update() {
		steps.clear();
		subSteps.clear();
		DataRange r = getRange();
		if (categoryNames == null || !r.isDefined())
			return;
		for (int i = 0; i < categoryNames.length; i++)
			if (r.contains(i))
				steps.add(i);
		if (stepBetweenCategory)
			for (int i = 0; i <= categoryNames.length; i++)
				if (r.contains(i - 0.5))
					subSteps.add(i - 0.5);
	}

	@Override
	public String computeLabel(double value) {
		int i = (int) Math.round(value);
		return categoryNames != null && i >= 0 && i < categoryNames.length && categoryNames[i] != null ? categoryNames[i] : "";
	}
}
