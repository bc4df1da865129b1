package gov.velvetro.controls.applications.pip2mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RepositoryTest {

	private static Repository repository() {
		Repository r = new Repository(new Refresh() {
			public void refresh() {}
			public void status(String message) {}
			public void popup(String message) {}
		});
		r.init();
		return r;
	}

	/**
	 * The default setup packs into the names and mappings devices ("OK"); a name with ':' (the
	 * separator of the channel lines) is refused before a save.
	 */
	@Test
	public void validatesSetupBeforeSave() {
		Repository r = repository();
		assertEquals("OK", r.isSaveValidated());
		r.getBeamline().get(4).setName("BPM:1");
		assertEquals("Invalid characters in < BPM:1 >", r.isSaveValidated());
	}

	/**
	 * Polarity words of two actuators that differ in bit 2 of word 0 are reported as channel 3,
	 * under its beamline name, with each actuator's mask state; equal words give "OK".
	 */
	@Test
	public void sanityCheckReportsPolarityMismatch() {
		Repository r = repository();
		int[] iregints = new int[8], iregpol = new int[8], iresp = new int[8], itmr = new int[8];
		iregpol[0] = 1;
		iregpol[4] = 2;
		iresp[0] = iresp[4] = 3;
		double[] backend = { 0, 0x1, 0x5, 0x2 };
		String report = r.sanityCheck(backend, iregints, iregpol, iresp, itmr, 2, 1);
		assertTrue(report, report.startsWith("Channel 3 :"));
		assertTrue(report, report.contains("Polarity Mismatch"));
		assertTrue(report, report.contains("Chopper (ENABLED)"));
		assertTrue(report, report.contains("Source(MASKED)"));
		backend[2] = 0x1;
		assertEquals("OK", r.sanityCheck(backend, iregints, iregpol, iresp, itmr, 2, 1));
	}
}
