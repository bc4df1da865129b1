package gov.velvetro.controls.fe.irm.Classic.Device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The setting message Device.chanSet builds (no socket is opened, so nothing is sent).
 */
public class DeviceTest {

	/** A type 29 setting carries a 4-byte address, so its header must count 18 bytes. */
	@Test
	public void chanSetHeaderCountsTheAddressedSetting() {
		Device device = new Device();
		Ident ident = new Ident();
		ident.node = 0x600;
		ident.address = 0x1000;
		device.chanSet(ident, 29, 0x1234);
		assertEquals(18, ((device.req[0] & 0xff) << 8) + (device.req[1] & 0xff));
		assertEquals(0x12, device.req[16]);
		assertEquals(0x34, device.req[17]);
	}
}
