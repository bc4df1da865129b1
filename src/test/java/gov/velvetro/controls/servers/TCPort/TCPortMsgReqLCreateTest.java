package gov.velvetro.controls.servers.TCPort;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The "list,create" request line built by TCPortMsgReqLCreate.
 */
public class TCPortMsgReqLCreateTest {

	/**
	 * The line lists every device however often it is built and after the devices were walked.
	 */
	@Test
	public void lineListsAllDevicesEachTime() {
		TCPortMsgReqLCreate req = new TCPortMsgReqLCreate(7, "0x3C");
		req.addDevice("Z:OACT01", "prread", 0, 1);
		req.addDevice("Z:OACT02", "prread", 0, 1);
		String line = "list,create,7,0x3C,2,Z:OACT01,prread,0,1,Z:OACT02,prread,0,1";
		assertEquals(line, req.toString());
		assertEquals(line, req.toString());
		for (boolean more = req.getFirstDevice(); more; more = req.getNextDevice())
			;
		assertEquals(line, req.toString());
	}
}
