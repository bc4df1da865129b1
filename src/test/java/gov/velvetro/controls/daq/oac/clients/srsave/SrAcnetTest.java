package gov.velvetro.controls.daq.oac.clients.srsave;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class SrAcnetTest {

	/** A save set up more than an hour after an earlier save started is not cancelled as too long. */
	@Test
	public void newSaveAfterAnEarlierSaveIsNotCancelled() throws Exception {
		long now = System.currentTimeMillis();
		field("saveStartMillis").setLong(null, now - 7200000L); // the earlier save started two hours ago
		SrAcnet.saveComplete();
		// the new save's file number is set up now, as a type code 1 request does
		try {
			field("saveFileNumber").setInt(null, 12);
			field("saveSetupBeginMillis").setLong(null, now);
			field("saveSetupLastMillis").setLong(null, now);
			SrAcnet.checkProgress();
			assertEquals(12, field("saveFileNumber").getInt(null));
		} finally {
			SrAcnet.saveComplete();
		}
	}

	private static Field field(String name) throws Exception {
		Field f = SrAcnet.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
