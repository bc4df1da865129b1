package gov.velvetro.controls.applications.SuperPlotEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TreeMap;

import org.junit.Test;

public class MathExpFunctorTest {

	/**
	 * A plotted column expression over the supertable columns of one shot ("#column" keys, as the
	 * editor fills them): groups, * and / before + and -, and a zero divisor refused.
	 */
	@Test
	public void computesAColumnExpressionForAShot() throws Exception {
		TreeMap<String, Double> shot = new TreeMap<String, Double>();
		shot.put("#3", 3.0);
		shot.put("#5", 5.0);
		shot.put("#7", 8.0);
		shot.put("#9", 0.0);
		assertEquals(14.0, new MathExpFunctor("(#3+#5)*2-#7/4").compute(shot), 1e-12);
		try {
			new MathExpFunctor("#7/#9").compute(shot);
			fail("division by zero");
		}
		catch (Exception e) {
			assertEquals("divident is 0", e.getMessage());
		}
	}

	/** Left to right for operators of one level, and a lone column or group gives its value. */
	@Test
	public void computesLeftToRightAndLoneOperands() throws Exception {
		TreeMap<String, Double> shot = new TreeMap<String, Double>();
		shot.put("#3", 3.0);
		assertEquals(11.0, new MathExpFunctor("10-2+3").compute(shot), 1e-12);
		assertEquals(8.0, new MathExpFunctor("8/2*2").compute(shot), 1e-12);
		assertEquals(3.0, new MathExpFunctor("(#3)").compute(shot), 1e-12);
	}
}
