package gov.velvetro.controls.servers.dae;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The time-stamping stream DAE puts in place of the standard output.
 */
public class DAEPrintStreamTest {

	/**
	 * A null string prints as "null", as on any print stream.
	 */
	@Test
	public void printsNullString() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DAEPrintStream out = new DAEPrintStream(bytes);
		out.println((String) null);
		String text = bytes.toString();
		assertTrue(text, text.contains(" - null"));
	}
}
