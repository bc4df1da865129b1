package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmittanceProbeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A saved vertical probe scan: positions in mm (cm x 10), wire angles centred on the middle wire at
	 * the probe's resolution, wire readings divided by beam current (negatives as 0) and scaled to 0..1,
	 * bins bounded by the midpoints.
	 */
	@Test
	public void readsAndNormalizesScanFile() throws Exception {
		File f = tmp.newFile("P6.txt");
		FileWriter w = new FileWriter(f);
		w.write("StartDate: 18-May-2011 10:00\nStopDate: 18-May-2011 10:30\nL:PROBE6\n"
				+ "0.0 2.0 1 2 3\n0.2 1.0 1 -1 0.5\n\n0.6 4.0 8 4 0\n");
		w.close();

		EmittanceProbe probe = new EmittanceProbe(f.getPath(), 4.058, new double[] { -1, 1 }, new double[] { -1, 1 });

		assertArrayEquals(new double[] { 0, 2, 6 }, probe.probePosition, 1e-9);
		assertArrayEquals(new double[] { -1.83, 0, 1.83 }, probe.probeAngle, 1e-9);
		assertArrayEquals(new double[] { 0.25, 0.5, 0.75 }, probe.normalizedData[0], 1e-9);
		assertArrayEquals(new double[] { 0.5, 0, 0.25 }, probe.normalizedData[1], 1e-9);
		assertArrayEquals(new double[] { 1, 0.5, 0 }, probe.normalizedData[2], 1e-9);
		assertArrayEquals(new double[] { 4, 8 }, probe.positionBinEdge[2], 1e-9);
		assertEquals(2, probe.binIndex(5, probe.positionBinEdge));
	}

	/** A scan file of the Z:EMPOS probe takes that probe's resolution for the wire angles. */
	@Test
	public void readsEmposScanFile() throws Exception {
		File f = tmp.newFile("EMPOS.txt");
		FileWriter w = new FileWriter(f);
		w.write("Z:EMPOS\n0.0 2.0 1 2 3\n0.2 1.0 1 -1 0.5\n");
		w.close();

		EmittanceProbe probe = new EmittanceProbe(f.getPath(), 4.058, new double[] { 1, 1 }, new double[] { 1, 1 });

		assertArrayEquals(new double[] { -1.87, 0, 1.87 }, probe.probeAngle, 1e-9);
	}
}
