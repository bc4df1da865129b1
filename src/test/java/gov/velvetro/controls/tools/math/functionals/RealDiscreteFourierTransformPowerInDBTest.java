package gov.velvetro.controls.tools.math.functionals;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RealDiscreteFourierTransformPowerInDBTest {

	/** The demo prints every value of the spectrum, four a line: 8 samples (4 x,y pairs) give 3 bins, 6 values. */
	@Test
	public void demoPrintsTheWholeSpectrum() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			RealDiscreteFourierTransformPowerInDB.main(new String[] { "8" });
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().trim().split("\n");
		assertEquals(2, lines.length);
		assertEquals(4, lines[0].trim().split("\\s+").length);
		assertEquals(2, lines[1].trim().split("\\s+").length);
	}
}
