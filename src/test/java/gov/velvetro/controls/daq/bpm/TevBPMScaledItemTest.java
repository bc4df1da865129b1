/*
 * Checks that a scaled BPM item keeps delivering to its registered callback across the end of a
 * job: an update before jobCompleted and another after it must both arrive.
 */
package gov.velvetro.controls.daq.bpm;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TevBPMScaledItemTest {

	/** After the item's job ends, data of a new request still reaches the callbacks. */
	@Test
	public void callbacksRunAgainAfterTheJobEnds() throws Exception {
		TevBPMScaledItem item = new TevBPMScaledItem(new ArrayList<String>());
		final CountDownLatch first = new CountDownLatch(1);
		// The same callback counts down both latches. The first objectCallback takes first to 0
		// and second to 1, so second reaches 0 only if the call after jobCompleted is delivered
		// too.
		final CountDownLatch second = new CountDownLatch(2);
		item.addScaledCallback(new TevBPMScaledCallback() {
			public void update(TevBPMScaledDataObject data) {
				first.countDown();
				second.countDown();
			}
		});

		item.objectCallback(null);
		assertTrue(first.await(5, TimeUnit.SECONDS));
		item.jobCompleted(null, 0);
		item.objectCallback(null);
		assertTrue(second.await(5, TimeUnit.SECONDS));
	}
}
