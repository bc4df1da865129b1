/*
 * Callback used for periodic readings; PelletronPanel implements it with an array of double values
 * and registers itself with the reading.
 */
package gov.velvetro.controls.applications.PelletronProtection;

public interface PeriodicInterface {

	public void periodic (double[] reading);
}
