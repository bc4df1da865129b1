/*
 * Callback told when a proxy's expected heartbeat did not arrive.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface HeartbeatObserver {
	void heartbeatMissing(JobProxy<?> proxy);
}
