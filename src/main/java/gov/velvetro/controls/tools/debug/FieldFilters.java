/*
 * Hands out shared FieldFilter instances by index; an index outside 0 to FILTER_COUNT-1 throws
 * ArrayIndexOutOfBoundsException.
 */
package gov.velvetro.controls.tools.debug;

public class FieldFilters {
	public static final int REPORT_STATISTICS = 0;
	public static final int FILTER_COUNT      = 1;
	
	static FieldFilter[] filters = new FieldFilter[FILTER_COUNT];
	static {
		filters[0] = new ReportStatisticsFilter();
	}
	
	public static FieldFilter get(int which) {
		return filters[which];
	}

}
