/*
 * Callback for a named TimedError, passed to reading channels by setShowErrors.
 */
package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.tools.timed.TimedError;

public interface LayoutShowErrors {
	public void showErrors(String name, TimedError info);
}
