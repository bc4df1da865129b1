package gov.velvetro.controls.framework.helpers;

import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.framework.DaeConnectionListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Status reports of AbstractDaeSupport to its DaeConnectionListeners.
 */
public class AbstractDaeSupportTest {

	/**
	 * A listener that changes the status again (here setEnabled) while it is told of a change
	 * is told of that change too.
	 */
	@Test
	public void listenerMayChangeStatus() throws Exception {
		final AbstractDaeSupport dae = new AbstractDaeSupport(null) {
			public void connect() {}
			public void disconnect() {}
			public void shutdown() {}
			void modifySettingsState(boolean isUnlock, int maxUnlockTime) {}
		};
		final CountDownLatch reports = new CountDownLatch(2);
		dae.addDaeConnectionListener(new DaeConnectionListener() {
			public void daeStatusChange(short oldStatus, short newStatus) {
				reports.countDown();
				if (reports.getCount() == 1)
					dae.setEnabled(true);
			}
			public void settingsLockChange(boolean isLocked) {}
			public void daeException(Exception exception) {}
		});
		dae.setEnabled(false);
		assertTrue("reports stopped", reports.await(5, TimeUnit.SECONDS));
	}
}
