package gov.velvetro.controls.applications.sda_algorithms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommonFunctorsTest {

	private static Functor vec(double... d) {
		return FUtils.constant("v", d);
	}

	/** Transfer vectors: differences, ratios, scaling, and first and last transfer. */
	@Test
	public void vectorArithmetic() {
		assertArrayEquals(new double[] {1, 2, 3}, (double[]) CommonFunctors.vecSub(vec(5, 7, 9), vec(4, 5, 6)).evaluate(), 1e-12);
		assertArrayEquals(new double[] {2, 4}, (double[]) CommonFunctors.vecDiv(vec(4, 8), vec(2, 2)).evaluate(), 1e-12);
		assertArrayEquals(new double[] {10, 20}, (double[]) CommonFunctors.multVec(10.0, vec(1, 2)).evaluate(), 1e-12);
		assertEquals(4.0, ((Number) CommonFunctors.first(vec(4, 5, 6)).evaluate()).doubleValue(), 0);
		assertEquals(6.0, ((Number) CommonFunctors.last(vec(4, 5, 6)).evaluate()).doubleValue(), 0);
	}

	/** Injection helpers: the bunches so far (truncate), one more (truncateToNext), joined pieces, and the two batches in bunch order. */
	@Test
	public void injectionHelpers() {
		Functor data = vec(1, 2, 3, 4, 5);
		assertArrayEquals(new double[] {1, 2, 3}, (double[]) FUtils.substituteVariable("set", 3, CommonFunctors.truncate("set", data)).evaluate(), 0);
		assertArrayEquals(new double[] {1, 2, 3, 4}, (double[]) FUtils.substituteVariable("set", 3, CommonFunctors.truncateToNext("set", data)).evaluate(), 0);
		assertArrayEquals(new double[] {1, 2, 9}, (double[]) CommonFunctors.attachVec(vec(1, 2), CommonFunctors.second(vec(8, 9, 10))).evaluate(), 0);
		assertArrayEquals(new double[] {1, 10, 2, 20}, (double[]) CommonFunctors.mergeVec(vec(1, 2), vec(10, 20)).evaluate(), 0);
	}

	/** Pbar injection 2 brings bunches 0-3 and 12-15; the mask zeroes the others. */
	@Test
	public void injectedMask() {
		double[] mask = (double[]) FUtils.substituteVariable("set", 2, CommonFunctors.injectedMask("set")).evaluate();
		assertEquals(8.0, Arrays.stream(mask).sum(), 0);
		assertEquals(1.0, mask[13], 0);
		assertEquals(0.0, mask[4], 0);
		double[] all = new double[36];
		Arrays.fill(all, 2.0);
		double[] masked = (double[]) CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), vec(all)).evaluate();
		assertEquals(0.0, Arrays.stream(masked).sum(), 0); // the variable is not substituted: no bunch yet
	}

	/** Table cells: numbers formatted one by one, NaN spelled out, and the html of a cell. */
	@Test
	public void formatting() {
		List<?> cells = (List<?>) CommonFunctors.formatEach("#0.0", vec(1.25, Double.NaN)).evaluate();
		assertEquals(Arrays.asList("1.2", "NaN"), cells);
		assertEquals("<td>\nabc\n</td>", CommonFunctors.td("abc").evaluate());
		assertEquals("0", CommonFunctors.nan2zero(Double.NaN).evaluate().toString());
	}
}
