/*
 * Checks that marshalling a fixed date with the adapter and unmarshalling the result gives back an
 * equal Date, to the millisecond.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class MITUNEXMLDateAdapterTest {

	/** A marshalled date unmarshals to the same date. */
	@Test
	public void marshalledDateReadsBack() throws Exception {
		MITUNEXMLDateAdapter adapter = new MITUNEXMLDateAdapter();
		Date date = new Date(1700000000000L);
		assertEquals(date, adapter.unmarshal(adapter.marshal(date)));
	}
}
