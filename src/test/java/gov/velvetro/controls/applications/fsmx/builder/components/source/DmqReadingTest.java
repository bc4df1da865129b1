package gov.velvetro.controls.applications.fsmx.builder.components.source;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.impl.simulation.Simulation;

import java.util.Properties;

import org.junit.Test;

public class DmqReadingTest {

	/** The simulated DMQ service, as a job manager the client builds by its class name. */
	public static class Sim extends Simulation {
		public Sim() {
			super("test");
		}
	}

	/** An unknown device gets only an error reply: the read returns its error number at once. */
	@Test(timeout = 10000)
	public void errorReplyEndsTheRead() throws Exception {
		Properties props = new Properties();
		props.setProperty("dmq.client-impl", Sim.class.getName());
		Object[] reading = new DmqReading(new DaqClient(props)).readDevice("Z:NOSUCH", 0, 1, 0);
		assertEquals(-98, ((int[]) reading[1])[0]);
	}
}
