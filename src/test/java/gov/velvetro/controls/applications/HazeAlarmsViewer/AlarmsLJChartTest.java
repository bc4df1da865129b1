package gov.velvetro.controls.applications.HazeAlarmsViewer;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class AlarmsLJChartTest {

	/**
	 * Logger lines (a 24-character time stamp, a blank, the value) give the X times in milliseconds and
	 * the Y values; an unreadable value stays 0 so both arrays keep their length and order.
	 */
	@Test
	public void splitsLoggerLinesIntoTimesAndValues() throws Exception {
		AlarmsLJChart chart = new AlarmsLJChart(new String[] { "" }, new Color[] { Color.RED }, "", "");
		Vector<String> lines = new Vector<String>(Arrays.asList(
				"15-Dec-2026 03:38:41.123 12.5",
				"15-Dec-2026 04:00:00.000 -0.25",
				"15-Dec-2026 04:30:00.000 n/a"));
		SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");

		assertArrayEquals(new double[] { 12.5, -0.25, 0 }, chart.FormatData(lines), 0);
		assertArrayEquals(new double[] { f.parse("15-Dec-2026 03:38:41.123").getTime(),
				f.parse("15-Dec-2026 04:00:00.000").getTime(), f.parse("15-Dec-2026 04:30:00.000").getTime() },
				chart.FormatTime(lines), 0);
	}
}
