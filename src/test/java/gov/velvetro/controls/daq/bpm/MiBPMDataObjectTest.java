package gov.velvetro.controls.daq.bpm;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class MiBPMDataObjectTest {

	/** A frame's data type code decodes to the type of that code: 3 profile, 4 turn by turn. */
	@Test
	public void dataTypeCodeDecodesToItsType() throws Exception {
		for (int code : new int[] { 0, 1, 3, 4 }) {
			ByteBuffer bb = ByteBuffer.allocate(572);
			bb.putInt(1);			// not 0: the fields are big-endian
			bb.position(36);		// 7 ints and the time in cycle, then the data type
			bb.putInt(code);
			byte[] frame = bb.array();
			// the scaler swaps the 16-bit halves of every word back
			for (int i = 0; i < frame.length; i += 4) {
				byte t = frame[i]; frame[i] = frame[i + 2]; frame[i + 2] = t;
				t = frame[i + 1]; frame[i + 1] = frame[i + 3]; frame[i + 3] = t;
			}
			MiBPMDataObject.NamedInt type = MiBpmScaler.getInstance().scale(frame).getNamedParameter("datatype");
			assertEquals(code, type.intValue());
		}
	}
}
