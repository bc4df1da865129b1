package gov.velvetro.controls.applications.storephysics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hep.aida.IFitResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.junit.Test;

public class MinuitFitsTest {

	/**
	 * A store's luminosity decay L0 * exp(-t / (TAU + C1 * t^C2)) (0.2% noise) with one glitch,
	 * fitted as BurnRateFit fits each detector (0.4% errors, careful Elliott fit): points are rejected
	 * (the glitch among them) and the fit gives back L0, TAU and the curve with a good quality.
	 */
	@Test
	public void fitsTheLuminosityDecay() {
		MinuitFits.ElliottF model = new MinuitFits.ElliottF(200, 10, 0.7, 0.9);
		double[] t = new double[300];
		double[] lum = new double[300];
		for (int i = 0; i < t.length; i++) {
			t[i] = 0.1 * i;
			lum[i] = model.evaluate(t[i]) * (i % 2 == 0 ? 1.002 : 0.998);
		}
		lum[150] *= 3;
		MinuitFits fit = new MinuitFits(t, lum, 0.004);
		int used = fit.doCarefulElliottFit();
		IFitResult r = fit.getResults();
		assertTrue(used > 0 && used < 300);
		assertEquals(200, r.fittedParameter("L0"), 3);
		assertEquals(10, r.fittedParameter("TAU"), 1);
		assertTrue(r.quality() <= 20);
		MinuitFits.ElliottF fitted = new MinuitFits.ElliottF(r.fittedParameter("L0"), r.fittedParameter("TAU"),
				r.fittedParameter("C1"), r.fittedParameter("C2"));
		assertEquals(model.evaluate(20), fitted.evaluate(20), 0.01 * model.evaluate(20));
	}

	/**
	 * main on a file of 100 "time value" lines, one of them out of range (600 > 500): every line is
	 * read, filterData drops that one point and the Elliott fit runs on the other 99.
	 */
	@Test
	public void mainFitsEveryPointButTheOutOfRangeOne() throws Exception {
		MinuitFits.ElliottF model = new MinuitFits.ElliottF(200, 10, 0.7, 0.9);
		File file = File.createTempFile("lum", ".txt");
		file.deleteOnExit();
		try (PrintWriter w = new PrintWriter(file)) {
			for (int i = 0; i < 100; i++)
				w.println(0.1 * i + " " + (i == 50 ? 600 : model.evaluate(0.1 * i)));
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			MinuitFits.main(new String[] { file.getPath() });
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("Fitting to 99 points. Rejected 1 points, so far."));
		assertTrue(buf.toString(), buf.toString().contains("Elliott fit:\n  Fit is valid: true"));
	}

	/** Rising data, the largest value last: the point set holds every point. */
	@Test
	public void pointSetOfRisingData() {
		MinuitFits fit = new MinuitFits(new double[] { 0, 1, 2 }, new double[] { 10, 20, 30 }, 0.01);
		assertEquals(3, fit.getDPSet(0).size());
	}
}
