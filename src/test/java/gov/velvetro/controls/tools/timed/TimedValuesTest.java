package gov.velvetro.controls.tools.timed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TimedValuesTest {

	/** A timed double keeps its value, time, unit and hint; derive(time) changes only the time. */
	@Test
	public void deriveKeepsValueUnitAndHint() {
		TimedDouble d = new TimedDouble(2.5, 1000L, "mA", Short.valueOf((short) 3));
		TimedNumber later = d.derive(2000L);
		assertEquals(2.5, later.doubleValue(), 0.0);
		assertEquals(2000L, later.getTime());
		assertEquals("mA", later.getUnit());
		assertEquals(Short.valueOf((short) 3), later.getFormatHint());
		assertEquals(1000L, d.getTime());
	}

	/** Zero and NaN read as false; equality looks at value and time. */
	@Test
	public void booleanAndEquality() {
		assertFalse(new TimedDouble(0.0, 1L).booleanValue());
		assertFalse(new TimedDouble(Double.NaN, 1L).booleanValue());
		assertTrue(new TimedDouble(-1.0, 1L).booleanValue());
		assertEquals(new TimedDouble(Double.NaN, 5L), new TimedDouble(Double.NaN, 5L));
		assertFalse(new TimedDouble(1.0, 5L).equals(new TimedDouble(1.0, 6L)));
	}

	/** An error is a NaN reading with facility code, error number and message. */
	@Test
	public void errorsCarryTheirCodes() {
		TimedError e = new TimedError(17, -3, null, 42L);
		assertTrue(Double.isNaN(e.doubleValue()));
		assertEquals(17, e.getFacilityCode());
		assertEquals(-3, e.getErrorNumber());
		assertEquals("[17 -3]", e.getMessage());
		assertEquals("timeout", new TimedError(17, -3, "timeout", 42L).stringValue());
		TimedNumber moved = e.derive(43L);
		assertTrue(moved instanceof TimedError);
		assertEquals(43L, moved.getTime());
		assertEquals(e, new TimedError(17, -3, "other text", 42L));
	}

	/** Merging with an input that holds no entries aligns it to the other input's times, as NaN. */
	@Test
	public void mergeWithEmptyInput() {
		List<TimedNumber> data = Arrays.<TimedNumber>asList(new TimedDouble(1.0, 10L), new TimedDouble(2.0, 20L));
		List<List<TimedNumber>> merged = new TimedLoggedData(0L, 30L, data)
				.merge(Collections.singletonList(data), new ArrayList<TimedNumber>());
		assertEquals(2, merged.size());
		assertEquals(2.0, merged.get(0).get(1).doubleValue(), 0.0);
		assertEquals(20L, merged.get(1).get(1).getTime());
		assertTrue(Double.isNaN(merged.get(1).get(0).doubleValue()));
	}
}
