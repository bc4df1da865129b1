package gov.velvetro.controls.tools.publicplots;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * The daily target power records that powerUptimeCalc keeps in tgtpwr_data.txt of the working
 * directory (a file already there, and the chart it writes, are put back afterwards).
 */
public class powerUptimeCalcTest {

	/** A stored row whose date does not parse is kept, and so are the rows after it. */
	@Test
	public void rowWithUnparsableDateKeepsLaterRows() throws Exception {
		File[] files = { new File("tgtpwr_data.txt"), new File("FY24IntegratedNuMIUptime.png") };
		byte[][] kept = new byte[2][];
		for (int k = 0; k < 2; k++) kept[k] = files[k].exists() ? Files.readAllBytes(files[k].toPath()) : null;
		String rows = "03/13/2024\t10.0\t5.0\n2024-03-14\t10.0\t6.0\n03/15/2024\t10.0\t7.0\n";
		Files.write(files[0].toPath(), rows.getBytes());
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			// It stops on the last row's day, so no day is fetched.
			new powerUptimeCalc(sdf.parse("03/12/2024"), sdf.parse("03/15/2024"));
			assertEquals(rows, new String(Files.readAllBytes(files[0].toPath())));
		} finally {
			for (int k = 0; k < 2; k++) {
				if (kept[k] != null) Files.write(files[k].toPath(), kept[k]); else files[k].delete();
			}
		}
	}
}
