/*
 * Declares a single callback that takes a subscribing object and a node id.
 */
package gov.velvetro.controls.daq.datasource;

public interface DataLoggerFetchTroubleCallback 
{
	abstract public void dataLoggerFetchTrouble( Object substribingObj, int nodeId );
}
