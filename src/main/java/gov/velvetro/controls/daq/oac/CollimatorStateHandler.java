/*
 * Single-method callback mapping a current state code to an int result.
 */
package gov.velvetro.controls.daq.oac;

public interface CollimatorStateHandler
{
	public int handleCurrentCollimatorState( int currentState );
}
