/*
 * Connection factory whose remote is an in-process SimulationInterface rather than a network link.
 * init is refused after disposal or while already connected. Disposal disposes the interface and
 * clears the remote before the base class disposes.
 */
package gov.velvetro.controls.service.dmq.impl2.simulation;

import gov.velvetro.controls.service.dmq.impl2.ConnectionFactory;
import gov.velvetro.controls.service.dmq.impl2.DisposedObjectException;

import java.util.Properties;

public class SimulationConnectionFactory
extends ConnectionFactory {
	@Override
	public void init(Properties settings) {
		if (isDisposed())
			throw new DisposedObjectException();
		if (isConnected())
			throw new IllegalStateException();

		setRemote(new SimulationInterface(settings));
	}

	@Override
	protected void disposeImpl() {
		SimulationInterface si = (SimulationInterface)getRemote();
		if (si != null) {
			si.dispose();
			setRemote(null);
		}

		super.disposeImpl();
	}
}
