package gov.velvetro.controls.applications.fsm.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FsmStatisticsTest {

	/**
	 * The statistics of one step, packed into 16-bit words for the clients, unpack into the same state,
	 * transition and outputs.
	 */
	@Test
	public void packsAndUnpacksOneStep() {
		FsmStatistics sent = new FsmStatistics();
		sent.setRunning(true);
		sent.setCurrentState(3);
		sent.setTransition(1700000000123L, "T3.1", 4);
		sent.addOutput(1700000000456L, "O3.1.2", new double[] { -2.5, 9 }, 7, "overflow");
		short[] words = sent.compress();

		FsmStatistics got = new FsmStatistics();
		assertEquals(words.length, got.expand(0, words));
		assertTrue(got.isRunning());
		assertEquals(3, got.currentState());
		assertEquals("T3.1", got.getTransition().get(0).id);
		assertEquals(4, got.getTransition().get(0).nextState);
		assertEquals(1700000000123L, got.getTransition().get(0).time);
		FsmStatistics.Output out = got.getOutputs().get(0);
		assertEquals("O3.1.2", out.id);
		assertEquals(-2.5, out.result, 0);
		assertEquals(7, out.error);
		assertEquals("overflow", out.errorText);
		assertEquals(1700000000456L, got.getTime());
	}

	/**
	 * The ids initializeIDs gives, such as "4:4:1:2:0:0", have an odd byte count and unpack unchanged.
	 */
	@Test
	public void unpacksOddLengthId() {
		FsmStatistics sent = new FsmStatistics();
		sent.setTransition(1700000000123L, "4:4:1:2:0:0", 2);
		FsmStatistics got = new FsmStatistics();
		got.expand(0, sent.compress());
		assertEquals("4:4:1:2:0:0", got.getTransition().get(0).id);
	}
}
