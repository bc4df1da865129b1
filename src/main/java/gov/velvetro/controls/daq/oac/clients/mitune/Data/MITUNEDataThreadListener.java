/*
 * Callbacks a data thread sends to its listeners for arm, disarm and sample events, poll requests,
 * single and batch readings, averages, and the error and tolerance flags. Every method has an
 * empty default body, so an implementation overrides only the notifications it needs; the test
 * thread, for one, calls handleSampleEvent for each generated sample event.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThreadListener;

public interface MITUNEDataThreadListener extends MITUNEThreadListener {
	default void handleData(MITUNEThread object,MITUNEData[] data) {}
	default void handleData(MITUNEThread object,MITUNEData data) {}
	default void handleArmEvent(MITUNEThread object,MITUNEEvent clockEvent) {}
	default void handleDisarmEvent(MITUNEThread object,MITUNEEvent clockEvent) {}
	default void handleSampleEvent(MITUNEThread object,MITUNEEvent clockEvent) {}
	default void handlePollDataEvent(MITUNEThread object,MITUNEEvent clockEvent) {}
	default void handlePollAverageDataEvent(MITUNEThread object,MITUNEEvent clockEvent) {}
	default void handleAverageData(MITUNEThread object,MITUNEAverageData[] data) {}
	default void handleAggregateAverageData(MITUNEThread object,MITUNEAverageData data) {}
	default void handleIsDataInError(MITUNEThread object,boolean isDataInError) {}
	default void handleIsDataInTolerance(MITUNEThread object,boolean isDataInTolerance) {} 
}
