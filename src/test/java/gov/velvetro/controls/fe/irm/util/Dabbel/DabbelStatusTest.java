/*
 * Feeds one ADD record, given as a vector of text fields, through DabbelData and checks the BASTAT
 * entry in the text it builds.
 */
package gov.velvetro.controls.fe.irm.util.Dabbel;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class DabbelStatusTest {

	/** A device with two status blocks has the on/off (1) and remote/local (4) attributes present. */
	@Test
	public void twoStatusBlocksMarkOnAndRemotePresent() {
		// The fields after the scaling values hold two status blocks, 0050 labelled OFF ON and
		// 0051 labelled DIS EN.
		Vector<Object> v = new Vector<Object>(Arrays.asList(new Object[] {
			"ADD", "E:", "LVTST0", "TEST0DIS EN OFF ON", "IRM593", "60", "  V ", "0", "593", "0020",
			"0", "0", "10.00000", "0.000000", "00", "000000", "12", "10.00000", "0.000000", "0050",
			"Invert", "OFF ON", "50", "3", "1", "0051", "Invert", "DIS EN", "51", "3", "1", "A9A", "!", "0"}));
		DabbelData dd = new DabbelData();
		dd.getData(new StringArrayReader(v));
		dd.add(null);
		// The built text is also the failure message, so a mismatch shows all of it.
		assertTrue(dd.getString(), dd.getString().contains("PDB BASTAT ( 5, 0, 80, 0, 40, 0,"));
	}
}
