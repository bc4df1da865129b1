package gov.velvetro.controls.applications.Linac.Probe750.parmila.parser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class ParmilaDistReaderTest {

	/** A two-particle dump written in the DST layout is read back column by column. */
	@Test
	public void readsADump() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(2 + 4 + 8 + 8 + 1 + 2 * 6 * 8 + 8).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'P').put((byte) 'D');
		b.putInt(2).putDouble(20.0).putDouble(201.25).put((byte) 0);
		double[][] p = { { 0.1, 0.002, -0.2, 0.003, 1.5, 0.75 }, { -0.3, -0.001, 0.4, 0.0, -1.0, 0.76 } };
		for (double[] r : p) for (double v : r) b.putDouble(v);
		b.putDouble(939.29);
		File f = File.createTempFile("dist", ".DST");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(b.array());
		out.close();

		ParmilaDistReader r = new ParmilaDistReader(f.getPath());
		assertEquals(2, r.getNpts());
		assertEquals(20.0, r.getCurrent(), 0.0);
		assertEquals(201.25, r.getFreq(), 0.0);
		assertEquals(939.29, r.getMc2(), 0.0);
		assertEquals(-0.3, r.getXcm()[1], 0.0);
		assertEquals(0.002, r.getXpr()[0], 0.0);
		assertEquals(0.4, r.getYcm()[1], 0.0);
		assertEquals(0.003, r.getYpr()[0], 0.0);
		assertEquals(-1.0, r.getPhiRad()[1], 0.0);
		assertEquals(0.75, r.getWMeV()[0], 0.0);
	}
}
