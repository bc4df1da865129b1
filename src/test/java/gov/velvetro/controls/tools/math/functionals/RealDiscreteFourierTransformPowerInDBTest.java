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
}
