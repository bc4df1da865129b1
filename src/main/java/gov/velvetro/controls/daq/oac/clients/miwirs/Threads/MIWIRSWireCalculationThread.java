/*
 * Callable that deserializes one wire's display buffer and position bytes, with its configuration,
 * into a MIWIRSWire on whatever thread runs it, naming that thread first.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.Threads;

import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSWire;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSWireConfiguration;

class MIWIRSWireCalculationThread extends MIWIRSThread {
	private MIWIRSWireConfiguration wireConfiguration;
	private byte[] wireData;
	private byte[] wirePositionData;

	public MIWIRSWireCalculationThread(String name, MIWIRSWireConfiguration wireConfiguration, byte[] wireData, byte[] wirePositionData, boolean calculateOnlineWireFit, boolean calculateOfflineWireFit) {
		super(name);
		
		this.wireConfiguration = wireConfiguration;
		this.wireData = wireData;
		this.wirePositionData = wirePositionData; 
	}

	@Override
	public MIWIRSWire call() throws Exception {
		Thread.currentThread().setName(name);
		
		// Returns the wire built by MIWIRSWire.deserialize; any exception it throws propagates out
		// of call to the caller.
		return MIWIRSWire.deserialize(wireConfiguration, wireData, wirePositionData);
	}
}
