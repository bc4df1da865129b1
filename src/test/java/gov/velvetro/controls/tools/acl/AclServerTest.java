package gov.velvetro.controls.tools.acl;

import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.servers.dae.DAEClientsTest;

import java.io.ByteArrayOutputStream;
import java.rmi.NotBoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Acl's "read Z:OACT01" through an AclServer that the engine's console starts in the engine (its
 * one-time reads are local jobs there), on the engine DAEClientsTest starts.
 */
public class AclServerTest {

	@BeforeClass
	public static void startDae() throws Exception {
		DAEClientsTest.startDae();
	}

	@AfterClass
	public static void stopDae() throws Exception {
		DAEClientsTest.stopDae();
	}

	@Test(timeout = 60000)
	public void readsDeviceThroughEngine() throws Exception {
		DAEClientsTest.dae.getOutputStream().write("ex gov.velvetro.controls.tools.acl.AclServer create\n".getBytes());
		DAEClientsTest.dae.getOutputStream().flush();
		AclInterface server = null;
		while (server == null) {
			try {
				server = AclServer.connect("localhost");
			} catch (NotBoundException e) {
				Thread.sleep(200);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Runtime runtime = new Runtime(server, out);
		runtime.execute(new Parser(new Scanner("read Z:OACT01"), server).parse());
		runtime.close();
		assertTrue(out.toString(), out.toString().contains("Z:OACT01 =  5.0000E+00 cnt"));
	}
}
