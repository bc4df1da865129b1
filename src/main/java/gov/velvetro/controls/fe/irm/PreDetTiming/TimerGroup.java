/*
 * Receives timing values; TimerUpdate passes each readings array to updateTimes.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

public interface
TimerGroup
{
  void updateTimes( double[] values );
}
