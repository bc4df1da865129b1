/*
 * Tests DefaultSequenceContext's function dispatch. Plain functions such as sqrt and max are
 * called on doubles. fft_power keeps samples between calls on the same context and, in these
 * tests, gives TableCellsContext.nanAndString when a call leaves the block short. Each spectrum is
 * checked against the spectrum a fresh context computes for the expected block.
 */
package gov.velvetro.controls.tools.TableCells;

import static java.util.Arrays.copyOfRange;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DefaultSequenceContextTest {

	/**
	 * Gives a deterministic signal indexed by absolute sample number, so samples(0, 16) sliced at
	 * 4 equals samples(4, 12).
	 */
	static double[] samples(int from, int count) {
		double[] d = new double[count];
		for (int i = 0; i < count; i++) d[i] = Math.cos(0.9 * (from + i)) + 0.3 * Math.sin(2.1 * (from + i)) + 2;
		return d;
	}

	static Object fft(DefaultSequenceContext ctx, int l, double[] d) {
		// The Sequence gets d as both of its arrays, and the block length is passed as a double.
		return ctx.computeObjectMFunction("fft_power", new Object[] { 1.0, (double) l, new Sequence(d, d) });
	}

	static double[] spectrumOf(double[] block) {
		// A fresh context holds no stored samples, so this is the reference spectrum of exactly
		// this block; row 1 of the result is compared.
		return ((Sequence) fft(new DefaultSequenceContext(), block.length, block)).getData()[1];
	}

	@Test
	public void functionsOfPlainNumbersAreComputed() {
		DefaultSequenceContext ctx = new DefaultSequenceContext();
		assertEquals(2.0, ((Value) ctx.computeObjectFunction("sqrt", 4.0)).doubleValue(), 0);
		assertEquals(3.0, ((Value) ctx.computeObjectMFunction("max", new Object[] { 1.0, 3.0 })).doubleValue(), 0);
	}

	/** After a chunk that fitted the block exactly, the next chunks are buffered on their own. */
	@Test
	public void fftPowerAfterAnExactFitUsesOnlyTheNewSamples() {
		DefaultSequenceContext ctx = new DefaultSequenceContext();
		double[] all = samples(0, 16);
		// This exactly fills one block with unrelated samples; if any of them stayed buffered, the
		// later spectrum would differ.
		fft(ctx, 8, samples(100, 8));
		// Four of eight samples leave the block short; assertSame checks for the shared
		// nanAndString object itself.
		assertSame(TableCellsContext.nanAndString, fft(ctx, 8, copyOfRange(all, 0, 4)));
		// 4 buffered + 8 new = 12 samples, and the block returned is all[0..8).
		Sequence s = (Sequence) fft(ctx, 8, copyOfRange(all, 4, 12));
		assertArrayEquals(spectrumOf(copyOfRange(all, 0, 8)), s.getData()[1], 1e-9);
	}

	/** A stored tail longer than the block, then a short chunk: the next block is the tail's start. */
	@Test
	public void fftPowerCutsTheNextBlockFromALongStoredTail() {
		DefaultSequenceContext ctx = new DefaultSequenceContext();
		double[] all = samples(0, 23);
		// 20 samples fill block 0..8 and leave a 12-sample tail 8..20, which is longer than the
		// block; adding 3 more, the block expected is all[8..16).
		fft(ctx, 8, copyOfRange(all, 0, 20));
		Sequence s = (Sequence) fft(ctx, 8, copyOfRange(all, 20, 23));
		assertArrayEquals(spectrumOf(copyOfRange(all, 8, 16)), s.getData()[1], 1e-9);
	}
}
