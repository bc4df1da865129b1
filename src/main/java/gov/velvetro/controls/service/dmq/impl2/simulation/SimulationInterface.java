/*
 * Local interface backed by a SimulatedJobFactory, to which it delegates its disposed state and
 * its disposal, so disposing it shuts down the factory's executor.
 */
package gov.velvetro.controls.service.dmq.impl2.simulation;

import gov.velvetro.controls.service.dmq.impl2.LocalInterface;

import java.util.Properties;

class SimulationInterface
extends LocalInterface {
	SimulationInterface(Properties settings) {
		super(settings, new SimulatedJobFactory());
	}

	@Override
	public boolean isDisposed() {
		return ((SimulatedJobFactory)factory).isDisposed();
	}

	@Override
	public void dispose() {
		((SimulatedJobFactory)factory).dispose();
	}
}
