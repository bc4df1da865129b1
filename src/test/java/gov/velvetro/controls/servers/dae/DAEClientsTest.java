package gov.velvetro.controls.servers.dae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import gov.velvetro.controls.servers.DAEConsole.DAEConsole;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads and sets a device of each of the two open access clients a data acquisition engine hosts
 * (OACTST, a repository client, and TIMEAV, a time average client), through the engine's RMI
 * interface: the DaqJobs run in the engine. The test loads servers/dae/dae-db.sql into the
 * PostgreSQL database "daetest" of this machine and starts the engine in a child JVM on the built
 * class path (target/classes and target/classpath.txt) with DAEConsole, the DAE's start without a
 * window (the DAE class itself is a JFrame and needs a display). Skipped when no PostgreSQL answers.
 */
public class DAEClientsTest implements ReadingCallback, SettingCompleteCallback {

	static final String RESOURCES = "src/main/resources/gov/velvetro/controls/servers/dae/";

	static final String[] PROPERTIES = { "PostgreSQLServer.host.adbs=127.0.0.1", "PostgreSQLServer.database.adbs=daetest",
		"acnet.nodetable=" + RESOURCES + "acnet-nodes.txt", "acnet.node=DAE01",
		// the rmic stubs in the tree carry the method hashes of the old package names
		"java.rmi.server.ignoreStubClasses=true" };

	public static Process dae;

	int status;
	double value;

	@BeforeClass
	public static void startDae() throws Exception {
		loadDatabase();
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-Djava.awt.headless=true"));
		for (String p : PROPERTIES) {
			command.add("-D" + p);
			System.setProperty(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}
		String cp = new String(Files.readAllBytes(Paths.get("target/classpath.txt")), StandardCharsets.UTF_8).trim();
		command.addAll(Arrays.asList("-cp", "target/classes" + File.pathSeparator + cp, DAEConsole.class.getName()));
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectErrorStream(true);
		dae = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(dae.getInputStream(), StandardCharsets.UTF_8));
		long end = System.currentTimeMillis() + 120000;
		String line;
		while ((line = out.readLine()) != null && !line.contains("DAE01 DAE_announcing_up") && System.currentTimeMillis() < end)
			;
		assertTrue("DAE started", line != null && line.contains("DAE01 DAE_announcing_up"));
		// Keep reading the engine's output so it never blocks on a full pipe.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) { }
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	/** The console's quit command stops the engine. */
	@AfterClass
	public static void stopDae() throws Exception {
		if (dae != null) {
			dae.getOutputStream().write("quit\n".getBytes());
			dae.getOutputStream().flush();
			if (!dae.waitFor(30, TimeUnit.SECONDS))
				dae.destroyForcibly();
		}
	}

	/** Creates the role guest and the database "daetest" if needed and runs dae-db.sql in it. */
	static void loadDatabase() throws Exception {
		Connection c = null;
		try {
			c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
		} catch (SQLException e) {
			assumeNoException("no PostgreSQL at 127.0.0.1:5432", e);
		}
		try {
			if (!c.createStatement().executeQuery("SELECT 1 FROM pg_roles WHERE rolname = 'guest'").next())
				c.createStatement().execute("CREATE ROLE guest LOGIN");
			if (!c.createStatement().executeQuery("SELECT 1 FROM pg_database WHERE datname = 'daetest'").next())
				c.createStatement().execute("CREATE DATABASE daetest OWNER guest");
		} finally {
			c.close();
		}
		String sql = new String(Files.readAllBytes(Paths.get(RESOURCES + "dae-db.sql")), StandardCharsets.UTF_8);
		try (Connection g = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/daetest", "guest", "")) {
			g.createStatement().execute(sql);
		}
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
