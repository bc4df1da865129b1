package gov.velvetro.controls.tools.FsmEmulator;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ComplexExpressionParserTest {

	/** The demo's loop runs aa = aa + 1/aa five times from 1: 2, 2.5, 2.9, 3.2448..., 3.5530... */
	@Test
	public void demoRunsItsLoop() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			ComplexExpressionParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(3.5530103704789475, Double.parseDouble(buf.toString().trim()), 1e-12);
	}
}
