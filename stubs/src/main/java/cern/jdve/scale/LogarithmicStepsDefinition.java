/*
 * Stand-in for cern.jdve.scale.LogarithmicStepsDefinition of the JDVE charting library (not served by any registry).
 * Steps at the powers of ten in the visible range, sub-steps at 2..9 times them.
 */
package cern.jdve.scale;

import cern.jdve.utils.DataRange;

public class LogarithmicStepsDefinition extends DefaultStepsDefinition {
	@Override
	public void update() {
		steps.clear();
		subSteps.clear();
		DataRange r = getRange();
		if (!r.isDefined() || r.getMax() <= 0)
			return;
		int lo = (int) Math.floor(Math.log10(Math.max(r.getMin(), Double.MIN_NORMAL)));
		int hi = (int) Math.ceil(Math.log10(r.getMax()));
		for (int e = Math.max(lo, hi - 300); e <= hi; e++) {
			double p = Math.pow(10, e);
			if (r.contains(p))
				steps.add(p);
			for (int k = 2; k < 10; k++)
				if (r.contains(k * p))
					subSteps.add(k * p);
		}
	}
}
