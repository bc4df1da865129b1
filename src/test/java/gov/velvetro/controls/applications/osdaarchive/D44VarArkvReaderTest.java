package gov.velvetro.controls.applications.osdaarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class D44VarArkvReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	/**
	 * A local fetch whose start is the start of an archived file, as the writer names it
	 * (S_start_end, times in ms, lines " seconds-from-start;value"), reads that file.
	 */
	@Test
	public void fetchStartingAtFileStartReadsTheFile() throws Exception {
		File top = tmp.getRoot();
		File dir = new File(top, "TeVIntensities/IBEAM");
		assertTrue(dir.mkdirs());
		long t0 = 1000000000000L, t1 = t0 + 3600000L;
		write(new File(dir, "S_" + t0 + "_" + t1 + ".txt"), " 0;1.5\n 60;2.5\n 120;3.5\n");
		write(new File(dir, "FileRepository.lis"), dir + "/S_" + t0 + "_" + t1 + " -at- now\n");
		D44VarArkvReader r = new D44VarArkvReader(top.getPath());
		assertTrue(r.fetchDataLocal(new Date(t0), new Date(t0 + 600000L), "T:IBEAM"));
		assertEquals(3, r.getNumberOfValues());
		assertEquals(2.5, r.getOneValue(1), 0.0);
	}
}
