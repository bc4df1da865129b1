/*
 * Builds a single DaqUser and device lookup service when constructed. The engine host and user
 * name come from system properties. Every AcnetInterface it creates shares these two objects, and
 * shutOff disconnects and disposes them.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.syndi.runtime.daq.DaqInterfaceFactory;
import gov.velvetro.controls.applications.synoptix.runtime.daq.DeviceLookupService;
import gov.velvetro.controls.applications.synoptix.runtime.daq.DeviceLookupServiceFactory;
import gov.velvetro.controls.daq.acquire.DaqUser;

import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * ACNET implementation of the DaqInterfaceFactory
 * (via Data Acquisition Engine)
 */
public class  AcnetInterfaceFactory extends DaqInterfaceFactory {
	private static final Logger log = Logger.getLogger(AcnetInterfaceFactory.class.getName());

	private final DeviceLookupService deviceLookup;
	private final String userName;
	private final String daeName;
	private final DaqUser daqUser;
	
	public AcnetInterfaceFactory() throws NamingException {
		// A NamingException from the lookup service escapes the constructor, so no factory is
		// created.
		this.deviceLookup	 = DeviceLookupServiceFactory.createLookupService();
		this.userName = System.getProperty("user.name");
		// The engine host defaults to "localhost" when the property is unset, which triggers the
		// warning below.
		this.daeName = System.getProperty("Synoptic.dae.name", "localhost");
		this.daqUser = new DaqUser(this.userName, this.daeName);
		
		log.info("Created " + this);

		if("localhost".equals(this.daeName)) {
			log.warning("SYNOPTIC APPLICATION IS TRYING TO CONNECT TO A DATA ACQUISITION ENGINE RUNNING ON THE LOCAL HOST. " +
					"TECHNICALLY IT'S OK, BY MAY NOT BE WHAT YOU INTENDED TO DO. " +
					"IF THE PROGRAM FAILS TO GET DATA, MAKE SURE THE LOCAL DAE IS RUNNING, " +
					"OR SPECIFY THE NAME OF A REMOTE ENGINE VIA 'Synoptic.dae.name' SYSTEM PROPERTY " +
					"OR A COMMAND-LINE ARGUMENT, WHERE AVAILABLE.");
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public AcnetInterface createDaqInterface() throws Exception {
		// Each interface gets the same shared daqUser and deviceLookup.
		return new AcnetInterface(daqUser, deviceLookup);
	}


	@Override
	protected void shutOff()  {
		// disconnectAll is called on the DaqUser class, not on this factory's daqUser.
		DaqUser.disconnectAll();
		deviceLookup.dispose();
		log.info("Shut off " + this);
	}
	
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() +
					"[user=" + userName +
					";dae=" + daeName +
					"]";
	}
}
