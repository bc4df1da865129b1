package gov.velvetro.controls.servers.DAEConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DAEConsoleTest {

	/** Answers the console's "rs" command. */
	public static String reportStatistics() {
		return "DAEConsoleTest statistics";
	}

	/**
	 * The options set the start flags; -s- keeps the local DAE from starting.
	 */
	@Test(timeout = 20000)
	public void readsOptions() throws Exception {
		DAEConsole console = new DAEConsole(new String[] { "-s-", "-c", "-p", "-m", "-x", "jobs.txt" });
		assertFalse(console.autoStartDae);
		assertTrue(console.consolidating);
		assertTrue(console.pingFrontEnds);
		assertTrue(console.multicastPools);
		assertEquals("jobs.txt", console.jobExecList.get(0));
	}

	/**
	 * Each line's first word names the command: "rs CLASS" prints the class's statistics, an
	 * unknown command is reported, "quit" ends the loop.
	 */
	@Test(timeout = 20000)
	public void runsCommands() throws Exception {
		PrintStream oldConsole = DAEConsole.consoleOut;
		InputStream oldIn = System.in;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DAEConsole console = new DAEConsole(new String[] { "-s-" });
			DAEConsole.consoleOut = new PrintStream(out, true);
			System.setIn(new ByteArrayInputStream(("rs " + DAEConsoleTest.class.getName() + "\nnosuchcommand\nquit\n").getBytes()));
			console.run();
			assertTrue(console.quit);
		} finally {
			DAEConsole.consoleOut = oldConsole;
			System.setOut(oldConsole);
			System.setIn(oldIn);
		}
		String text = out.toString();
		assertTrue(text, text.contains("> DAEConsoleTest statistics"));
		assertTrue(text, text.contains("java.lang.NoSuchMethodException: " + DAEConsole.class.getName() + ".nosuchcommand(java.util.StringTokenizer)"));
	}
}
