/*
 * Checks the compressed form that writeBucket stores for a single point. It captures the bytes
 * passed to a PreparedStatement and inflates them with java.util.zip.
 */
package gov.velvetro.controls.daq.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.acnet.AcnetMessage;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.util.zip.Inflater;

import org.junit.Test;

public class DataLoggerQueuedWriteBucketTest {

	/**
	 * A bucket of a single point written with compression stores the whole compressed stream,
	 * which inflates back to the point's time and value.
	 */
	@Test
	public void compressedSinglePointInflatesBack() throws Exception {
		AcnetMessage blob = new AcnetMessage(16);
		blob.putNextLong(1262304000250L);
		blob.putNextLong(Double.doubleToLongBits(0.7308781907032909));
		// The 16 bytes are an 8-byte time followed by the value's 8 double bits. They are cloned
		// before writeBucket runs, so later changes to the message's buffer cannot alter the
		// expected bytes.
		byte[] plain = blob.getMessage().clone();

		final byte[][] stored = new byte[1][];
		PreparedStatement statement = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (p, m, a) -> {
					// The second argument of setBytes is the stored array. executeUpdate answers
					// one changed row, and every other call gets null.
					if (m.getName().equals("setBytes"))
						stored[0] = (byte[]) a[1];
					if (m.getName().equals("executeUpdate"))
						return 1;
					return null;
				});

		DataLoggerQueuedWriteBucket bucket = new DataLoggerQueuedWriteBucket();
		// With a single point, the first and last time and the first and last value are the same.
		bucket.points = 1;
		bucket.t1 = bucket.t2 = 1262304000250L;
		bucket.v1 = bucket.v2 = 0.7308781907032909;
		bucket.blob = blob;
		bucket.loggedName = "Z:OUTTMP";
		bucket.loggedEvent = "e,2,e,0";
		bucket.flags = 2;
		bucket.updateStatement = statement;
		bucket.writeBucket();

		Inflater inflater = new Inflater();
		inflater.setInput(stored[0]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[64];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			// If inflate returns 0 while it still wants input or a dictionary, the stored bytes
			// stopped early. Breaking here stops the loop from spinning forever, and finished()
			// below then reports false.
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				break;
			out.write(buf, 0, n);
		}
		boolean whole = inflater.finished();
		inflater.end();
		assertTrue("the stored blob ends before the compressed stream does", whole);
		assertArrayEquals(plain, out.toByteArray());
	}
}
