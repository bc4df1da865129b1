package gov.velvetro.controls.applications.fsm.emulator.input;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public class FsmConstantSourceTest {

	/**
	 * The text a uniform 2 x 2 constant shows ("3.0 [2 x 2]"), as the input panel writes it back, keeps
	 * its value and size.
	 */
	@Test
	public void readsBackItsOwnText() throws Exception {
		FsmConstantSource c = new FsmConstantSource(MatrixData.buildMatrix(2, 2, new double[] { 3, 3, 3, 3 }, 0, null));
		c.setData(c.toString());
		assertEquals(2, c.getNrows());
		assertEquals(2, c.getNcols());
		assertEquals(3.0, c.receive().data()[3], 0);
	}
}
