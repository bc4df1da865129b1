/*
 * Declares one callback that implementers receive with an array of Dbnews.Info entries.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.service.proto.Dbnews;

public interface DeviceDatabaseListObserver
{
	public void deviceDatabaseListChange(Dbnews.Info[] dbinfo);
}
