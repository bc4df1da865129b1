/*
 * Callback that receives each complete set of readings with per-slot errors.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

public interface PeriodicInterface {

  public void periodic(final double[] readings, final int[] errors);
}
