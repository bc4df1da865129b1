package gov.velvetro.controls.servers.dae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNoException;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.rmi.registry.LocateRegistry;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads and sets a device of each of the two open access clients that a DAE on this machine hosts
 * (OACTST, a repository client, and TIMEAV, a time average client), through the DAE's RMI
 * interface: the DaqJobs run in the engine. Needs the DAE started as the README says, with the
 * database of servers/dae/dae-db.sql; skipped when no DAE answers on this machine.
 */
public class DAEClientsTest implements ReadingCallback, SettingCompleteCallback {

	static final String RESOURCES = "001_velvetro/src/main/resources/gov/velvetro/controls/servers/dae/";

	int status;
	double value;

	@BeforeClass
	public static void daeRunning() {
		setDefault("PostgreSQLServer.host.adbs", "127.0.0.1");
		setDefault("PostgreSQLServer.database.adbs", "adbs");
		setDefault("acnet.nodetable", RESOURCES + "acnet-nodes.txt");
		setDefault("acnet.node", "DAE01");
		// the rmic stubs in the tree carry the method hashes of the old package names
		setDefault("java.rmi.server.ignoreStubClasses", "true");
		try {
			LocateRegistry.getRegistry("localhost", 2005).lookup("DataAcquisition");
		} catch (Exception e) {
			assumeNoException("no DAE on this machine", e);
		}
	}

	static void setDefault(String name, String value) {
		if (System.getProperty(name) == null)
			System.setProperty(name, value);
	}

	public void reading(WhatDaq wd, int n, int status, Date time, CollectionContext c, double value) {
		this.status = status;
		this.value = value;
	}

	public void settingComplete(WhatDaq wd, int n, int status, Date time, CollectionContext c) {
		this.status = status;
	}

	double read(DaqUser user, String device) throws Exception {
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		item.addDevice(new AcceleratorDevice(device, 12, 0, 0));
		DaqJob job = new DaqJob(new AcceleratorSource(), new DelegatingCallbackDisposition(this), item,
			new OnceImmediateEvent(), user, new DaqJobControl());
		job.start();
		job.waitForCompletion();
		assertEquals(device + " reading status", 0, status);
		return value;
	}

	void set(DaqUser user, String device, double setting) throws Exception {
		AcceleratorDisposition disposition = new AcceleratorDisposition();
		disposition.enableSettings(true);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		item.addDevice(new DelegatingAcceleratorDevice(device, 13, 0, 0, new SettingHolder(new Double(setting)), this));
		DaqJob job = new DaqJob(new UserSettingSource(), disposition, item, new OnceImmediateEvent(), user,
			new DaqJobControl());
		job.start();
		job.waitForCompletion();
		assertEquals(device + " setting status", 0, status);
	}

	/**
	 * A setting of each client's device is read back from it.
	 */
	@Test(timeout = 60000)
	public void readsBackSettings() throws Exception {
		// the engine by its ACNET name, so the jobs run there and not in this program
		DaqUser user = new DaqUser("DAEClientsTest", "DAE01");
		set(user, "Z:OACT01", 11);
		assertEquals(11.0, read(user, "Z:OACT01"), 0.0);
		set(user, "Z:TAV001", 4);
		assertEquals(4.0, read(user, "Z:TAV001"), 0.0);
	}
}
