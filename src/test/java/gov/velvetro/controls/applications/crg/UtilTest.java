package gov.velvetro.controls.applications.crg;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class UtilTest {

	/** Packed CRG indices hold the group, parameter and ramp in bytes 2, 1 and 0. */
	@Test
	public void unpacksIndices() {
		int index = 0x7F030A05;
		assertEquals(3, Util.unpackGroupId(index));
		assertEquals(10, Util.unpackParamId(index));
		assertEquals(5, Util.unpackRampId(index));
	}

	/** Clinks and dates convert back and forth to the second. */
	@Test
	public void clinksRoundTrip() {
		int clinks = 1000000000;
		Date d = Util.clinksToDate(clinks);
		assertEquals(clinks, Util.dateToClinks(d));
		assertEquals("$1F", Util.eventString((short) 0x1F));
	}

	/** A sequence with no ramps (or whose queries fail) still loads, with no current ramp or group. */
	@Test
	public void sequenceWithoutRampsLoads() {
		Sequence s = new Sequence(-1, -1, "empty");
		s.readDb(-1);
		assertEquals(0, s.getRampIdList().size());
		assertEquals(0, s.currentGroupId);
	}
}
