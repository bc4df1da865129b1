/*
 * Stand-in for cern.jdve.scale.TimeStepsDefinition of the JDVE charting library (not served by any registry).
 * Steps for axes whose values are times in milliseconds since the epoch, labelled with a date format.
 */
package cern.jdve.scale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import cern.jdve.StepsDefinition;
import cern.jdve.utils.DataRange;

public class TimeStepsDefinition extends StepsDefinition {
	private static final long[] UNITS = { 1000L, 5000L, 15000L, 60000L, 300000L, 900000L, 3600000L, 3 * 3600000L,
			6 * 3600000L, 86400000L, 7 * 86400000L, 30 * 86400000L, 365 * 86400000L };

	private DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	private long subStepUnit;

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		clearLabelsCache();
	}

	public long getSubStepUnit() {
		return subStepUnit;
	}

	/** The time between sub-steps in milliseconds (0: automatic). */
	public void setSubStepUnit(long subStepUnit) {
		this.subStepUnit = subStepUnit;
	}

	@Override
	public void update() {
		steps.clear();
		subSteps.clear();
		DataRange r = getRange();
		if (!r.isDefined() || !(r.getLength() > 0))
			return;
		long unit = UNITS[UNITS.length - 1];
		for (long u : UNITS)
			if (r.getLength() / u <= 8) {
				unit = u;
				break;
			}
		for (double t = Math.ceil(r.getMin() / unit) * unit; t <= r.getMax(); t += unit)
			steps.add(t);
		long sub = subStepUnit > 0 ? subStepUnit : unit / 5;
		if (sub > 0 && r.getLength() / sub <= 1000)
			for (double t = Math.ceil(r.getMin() / sub) * sub; t <= r.getMax(); t += sub)
				subSteps.add(t);
	}

	@Override
	public String computeLabel(double value) {
		return dateFormat.format(new Date((long) value));
	}
}
