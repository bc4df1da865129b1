package gov.velvetro.controls.applications.DFG_plot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MultiplotTest {

	/** DFG deviations convert to current at 393.95 A per mRad scaled by the energy in TeV, and back. */
	@Test
	public void convertsMradAndAmpsAtEnergy() {
		assertEquals(386.071, Multiplot.convertmRadtoAmps(1.0, 980), 1e-9);
		assertEquals(59.0925, Multiplot.convertmRadtoAmps(1.0, 150), 1e-9);
		assertEquals(-0.5, Multiplot.convertAmpstomRad(Multiplot.convertmRadtoAmps(-0.5, 400), 400), 1e-12);
	}

	/** An energy record whose last value ends the line, with no padding after it, is read whole. */
	@Test
	public void readsRecordEndingAtItsLastValue() {
		StringBuffer buffer = new StringBuffer("\n1\n2\n3\n4\n5\n6\n7\n8\nT:H1A123 DATA= "
				+ "0.0000 0.0000 0.0000 0.0000 0.0000 0.0000 0.0000 0.0000 0.0000 1.0000\n");
		new Multiplot("DFG", 1, '1', 'H', 8, 0, 0.0, false, buffer);
		assertEquals(386.071, Multiplot.Setupdata('1', 'H', false, buffer)[0][9], 1e-9);
	}
}
