package gov.velvetro.controls.applications.osdaarchive;

import java.util.Comparator;

/**
 * Orders TimedValues by time, earliest first.
 */
class compareTimes implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		return Long.compare(((TimedValue) o1).getTime(), ((TimedValue) o2).getTime());
	}
}
