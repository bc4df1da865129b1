/*
 * Supplies tick positions and tick labels for a time axis whose values are epoch milliseconds.
 * update chooses a label pattern from the axis range length. It then rebuilds the steps so they
 * start at the first local midnight in the range and repeat every 24 hours. computeLabel formats
 * values with the pattern from the latest update and caches each label through the base class. A
 * pattern given to setDateFormat is kept by every later update.
 */
package gov.velvetro.controls.webapps.MICharts.StepsDefinitions;

import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.DoubleArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

public class MidnightTimeStepsDefinition extends DefaultStepsDefinition
{

	@SuppressWarnings("unused")
	private static final Logger		logger		= Logger.getLogger(MidnightTimeStepsDefinition.class.getName());

	/**
	 * Null until update or setDateFormat runs, so computeLabel needs one of them to have run
	 * first.
	 */
	private SimpleDateFormat      dateFormat	      = null;
	private Boolean               isAutoDateFormat = true;
	private DoubleArray					steps	      = new DoubleArray();

	public String computeLabel(double value)
	{
		Double val = new Double(value);
		String label = getCachedLabel(val);
		if (label == null)
		{
			label = dateFormat.format(val);
			addLabelToCache(val, label);
		}
		return label;
	}

	/** Get the steps array. */
	public DoubleArray getSteps()
	{
		return steps;
	}

	/** Set the date format. */
	public void setDateFormat(DateFormat dateFormat)
	{
		// Only a SimpleDateFormat is accepted; any other DateFormat throws ClassCastException
		// here.
		this.dateFormat = (SimpleDateFormat) dateFormat;
		this.isAutoDateFormat = false;
	}

	public void update()
	{
		// Without a scale and an axis, the previous format and steps are kept.
		if ((getScale() != null) && (getScale().getAxis() != null))
		{
			dateFormat = computeDateFormat();
			steps = computeStepsArray();
		}
	}

	private SimpleDateFormat computeDateFormat()
	{
		if (!isAutoDateFormat)
		{
			return dateFormat;
		}
		else if ((getRange().getLength() <= 604800000.0) && (getRange().getLength() > 86400000.0))
		{
			return new SimpleDateFormat("MM/dd HH:mm");
		}
		else if ((getRange().getLength() <= 86400000.0) && (getRange().getLength() > 3600000.0))
		{
			return new SimpleDateFormat("HH:mm");
		}
		else if ((getRange().getLength() <= 3600000.0) && (getRange().getLength() > 60000.0))
		{
			return new SimpleDateFormat("HH:mm:ss");
		}
		else if (getRange().getLength() <= 60000.0)
		{
			return new SimpleDateFormat("HH:mm:ss.S");
		}
		else
		{
			return new SimpleDateFormat("MM/dd/yy HH:mm");
		}
	}

	private DoubleArray computeStepsArray()
	{ // Find the first midnight in the range, then place a step every day from there.
		// The same array object is emptied and refilled, so a reference taken from getSteps sees
		// the new steps.
		steps.empty();
		DataRange range = getRange();
		if (!range.isDefined())
		{
			return steps;
		}

		// Scans forward a minute at a time in the default time zone until hour and minute are both
		// zero. A min of 22:30 reaches 00:00 after 90 checks. The seconds of the min carry
		// through, so the first step can be any instant inside the 00:00 minute.
		long time = (long) range.getMin();
		while (time < range.getMax())
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			if ((calendar.get(Calendar.HOUR_OF_DAY) == 0) && (calendar.get(Calendar.MINUTE) == 0))
			{
				steps.add(time);
				// Steps are fixed 24-hour spans, not calendar days. A range that contains no
				// midnight leaves the array empty.
				time += 24l * 3600l * 1000l;
				while (time < range.getMax())
				{
					steps.add(time);
					time += 24l * 3600l * 1000l;
				}
				break;
			}
			time += 1l * 60l * 1000l;
		}
		return steps;
	}
}
