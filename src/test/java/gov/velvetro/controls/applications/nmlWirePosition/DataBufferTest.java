package gov.velvetro.controls.applications.nmlWirePosition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataBufferTest {

	/**
	 * As NmlWirePosition feeds it (intensities of wire p at index p-1, then positions of pickup p):
	 * vertical positions are corrected by each wire's offset, and the average vertical position by
	 * the mean offset of the wires with valid data (intensity above 0, position below 999).
	 */
	@Test
	public void correctsVerticalPositionsByWireOffsets() {
		DataBuffer buffer = new DataBuffer();
		for (int wire = 0; wire < 7; wire++) buffer.setIntensities(wire, new double[] { 0, 0, 0, 0, 0 });
		buffer.setIntensities(0, new double[] { 5, 5, 5, 5, 5 });
		buffer.setIntensities(1, new double[] { 4, 4, 4, 4, 4 });
		buffer.setIntensities(2, new double[] { 3, 3, 3, 3, 3 });
		for (int pickup = 1; pickup <= 7; pickup++) buffer.setVertPosition(pickup, 1.0);
		buffer.setVertPosition(3, 999.0);
		buffer.setAvVpos(0.5);

		assertEquals(0.5 - (-0.47 - 1.02) / 2, buffer.getAvVpos(), 1e-12);
		assertArrayEquals(new double[] { 1.47, 2.02, 1000.86, 3.18, 2.91, 2.10, 1.86 },
				buffer.getAdjVertPosValues(), 1e-12);
	}
}
