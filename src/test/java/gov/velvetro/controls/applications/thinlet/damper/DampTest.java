package gov.velvetro.controls.applications.thinlet.damper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DampTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void record(DataOutputStream out, String name, int... values) throws Exception {
		out.writeInt(values.length);
		out.writeBytes(name);
		for (int v : values)
			out.writeInt(v);
	}

	/**
	 * A version 2 damper poll file (length, 4-character name, big-endian words) of one turn and one
	 * bunch an axis: the FIFO words are split into their signed 16-bit halves, raw data first, then
	 * filter, kick, Q and I.
	 */
	@Test
	public void readsThePollFileAndSplitsTheFifoWords() throws Exception {
		File f = tmp.newFile("damper_poll.dat");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		record(out, "VERS", 2);
		record(out, "XDEN", 1);
		for (String axis : new String[] {"X", "Y", "Z"}) {
			record(out, axis + "QLT", 1);
			record(out, axis + "QLB", 1);
			record(out, axis + "QSK", 0);
			record(out, axis + "QF0", 0xFFFF0002, 0x0003FFFE);
			record(out, axis + "QF1", 0x00050006, 0xFFF90008);
		}
		out.close();

		Damp d = new Damp();
		d.readFile(f.getPath());
		assertEquals(2, d.version);
		d.fillAndFix();
		int[][] raw = d.fifoX.raw;
		assertArrayEquals(new int[] {-1, 5, 2, 6}, new int[] {raw[0][0], raw[1][0], raw[2][0], raw[3][0]});
		assertEquals(-2, d.fifoX.filter[0][0]);
		assertEquals(3, d.fifoX.kick[0][0]);
		assertEquals(8, d.fifoX.Q[0][0]);
		assertEquals(-7, d.fifoX.I[0][0]);
	}
}
