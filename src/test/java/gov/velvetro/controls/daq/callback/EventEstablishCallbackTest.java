/*
 * Checks that an EventEstablishCallback whose item's listener throws during delivery still lets
 * jobCompleting return.
 */
package gov.velvetro.controls.daq.callback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventEstablishCallbackTest {

	/** A listener that throws ends delivery; completing the job must still finish. */
	@Test
	public void jobCompletesAfterListenerThrew() throws Exception {
		final CountDownLatch delivered = new CountDownLatch(1);
		EventDataItem item = new EventDataItem() {
			public void userUpdate(int userIndex, DataEvent event) {
				delivered.countDown();
				throw new IllegalStateException("listener failed");
			}
		};
		final EventEstablishCallback callback = new EventEstablishCallback(item);
		// Two indexes with null events are handed over. The listener throws on its first call, so
		// the latch of one only proves that delivery began.
		callback.updates(new int[] { 0, 1 }, new DataEvent[] { null, null });
		assertTrue(delivered.await(5, TimeUnit.SECONDS));

		// jobCompleting runs on its own thread, so a call that never returns shows up as a live
		// thread after the 5-second join instead of a hung test.
		Thread completing = new Thread(new Runnable() {
			public void run() {
				callback.jobCompleting(null, 0);
			}
		});
		// As a daemon, the thread cannot keep the JVM alive if it is still blocked when the test
		// ends.
		completing.setDaemon(true);
		completing.start();
		completing.join(5000);
		assertFalse("jobCompleting still waiting", completing.isAlive());
	}
}
