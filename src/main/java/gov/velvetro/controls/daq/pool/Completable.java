package gov.velvetro.controls.daq.pool;

/**
 * Notified when a request has completed.
 */

public interface Completable {
	/**
	 * Called when the request identified by iUToken has completed.
	 */
	public void completed(int iUToken);
}
