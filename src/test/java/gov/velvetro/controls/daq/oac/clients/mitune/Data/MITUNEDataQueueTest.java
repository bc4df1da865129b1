/*
 * Builds a control setup with one input, one validation and one output device, and a queue of size
 * 10. It stores validation and output samples for an event before its input sample, then polls the
 * event's data and expects both earlier values in it.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import static org.junit.Assert.assertArrayEquals;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEInputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEOutputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEValidationDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;

import java.util.Date;

import org.junit.Test;

public class MITUNEDataQueueTest {

	/** Validation and output samples stored before the event's first input sample are kept. */
	@Test
	public void inputSampleKeepsEarlierValidationAndOutputSamples() {
		MITUNEControlSetup setup = new MITUNEControlSetup(1, "Test");
		setup.setInputDevices(new MITUNEInputDevice[] {new MITUNEInputDevice("Z:IN", 0, 1, 0, 1, false)});
		setup.setValidationDevices(new MITUNEValidationDevice[] {new MITUNEValidationDevice("Z:VAL", 0, 1, 0, 1, false)});
		setup.setOutputDevices(new MITUNEOutputDevice[] {new MITUNEOutputDevice("Z:OUT", 0, 1, 0, 1, false, 0, 1, 0)});
		MITUNEDataQueue queue = new MITUNEDataQueue(setup, 10);
		MITUNEEvent event = new MITUNEEvent(0x21, 10L, 10L, new Date());
		queue.addValidationData(0, event, 5.0);
		queue.addOutputData(0, event, 6.0);
		// The input sample comes last, so it is the one whose arrival must not drop the samples
		// stored before it for the same event.
		queue.addInputData(0, event, 1.0);
		MITUNEData data = queue.pollData(event);
		assertArrayEquals(new double[] {5.0}, data.getValidationValues(), 0.0);
		assertArrayEquals(new double[] {6.0}, data.getOutputValues(), 0.0);
	}
}
