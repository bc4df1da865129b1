/*
 * Checks that an AcceleratorDevice written to bytes and read back with Java serialization still
 * delivers data to listeners added afterwards.
 */
package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class AcceleratorDeviceTest {

	/** A device sent through serialization, as to an engine, takes listeners and hands them its data. */
	@Test
	public void deserializedDeviceNotifiesItsListeners() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new AcceleratorDevice(100001, 12, 4, 0));
		out.close();
		AcceleratorDevice copy = (AcceleratorDevice) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		final List<Object> received = new ArrayList<Object>();
		// The listener is registered on the copy, not the original, so the delivery counted below
		// depends only on the state readObject rebuilt.
		copy.addFermiDataListener(new FermiDataListener() {
			public void receiveFermiData(Object item, FermiData data) {
				received.add(data);
			}
		});
		copy.buildFermiDataObject(false, null, new Double(5.0), new Date(), null, true);

		// Exactly one FermiData is expected from the single buildFermiDataObject call.
		assertEquals(1, received.size());
	}
}
