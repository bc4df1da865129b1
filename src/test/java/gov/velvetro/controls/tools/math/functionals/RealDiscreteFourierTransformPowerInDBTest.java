package gov.velvetro.controls.tools.math.functionals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RealDiscreteFourierTransformPowerInDBTest {

	/**
	 * The demo prints the spectrum of one period of cos+sin over 8 samples (1 ms apart) as 5
	 * (Hz, dB) pairs, four values a line: the peak, 0 dB, stands in bin 1, every other bin far below.
	 */
	@Test
	public void demoPrintsTheSpectrumWithItsPeakInBinOne() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			RealDiscreteFourierTransformPowerInDB.main(new String[] { "8" });
		} finally {
			System.setOut(out);
		}
		String[] values = buf.toString().trim().split("\\s+");
		assertEquals(3, buf.toString().trim().split("\n").length);
		assertEquals(10, values.length);
		for (int bin = 0; bin < 5; bin++) {
			assertEquals(bin * 1000.0 / 7, Double.parseDouble(values[2 * bin]), 1e-9);
			double dB = Double.parseDouble(values[2 * bin + 1]);
			assertTrue("bin " + bin + ": " + dB, bin == 1 ? dB == 0.0 : dB < -100);
		}
	}

	/**
	 * 10 samples 1 ms apart are cut to 8: bins are 1000/7 Hz apart (the 8 samples used span 7 ms),
	 * and a harmonic of a tenth of the peak's amplitude stands at 20*log10(0.1) = -20 dB.
	 */
	@Test
	public void truncatedSpectrumIsInDecibelsOverTheUsedSpan() {
		double[] x = new double[10], y = new double[10];
		for (int i = 0; i < 10; i++) {
			x[i] = i;
			y[i] = Math.cos(2 * Math.PI * i / 8) + 0.1 * Math.cos(4 * Math.PI * i / 8);
		}
		double[][] res = new RealDiscreteFourierTransformPowerInDB().transform(x, y);
		assertEquals(1000.0 / 7, res[0][1], 1e-9);
		assertEquals(0.0, res[1][1], 1e-9);
		assertEquals(-20.0, res[1][2], 1e-9);
	}
}
