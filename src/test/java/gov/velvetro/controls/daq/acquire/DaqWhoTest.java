/*
 * Checks which account name DaqWho asks for when it builds default privileges. The test changes
 * static defaults of Who and DaqWho, and restoreDefaults puts them back after each test. A dynamic
 * proxy stands in for the acquisition interface: it records the account argument and returns a
 * valid Privileges for any method whose name ends in Privilege.
 */
package gov.velvetro.controls.daq.acquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

public class DaqWhoTest {

	/**
	 * Captured when JUnit creates the test instance, before the test changes the statics, so the
	 * After method can restore them.
	 */
	private final String node = Who.defaultNodeName;
	private final String account = Who.defaultAccountName;

	@After
	public void restoreDefaults() {
		Who.defaultNodeName = node;
		Who.defaultAccountName = account;
		// Reset to null, the same value the test sets before it calls getDefaultPrivileges.
		DaqWho.defaultAccountPrivileges = null;
		DaqWho.defaultNodePrivileges = null;
	}

	/** The nobody account of a node named with an upper-case domain is looked up without the domain. */
	@Test
	public void nobodyOnUpperCaseDomainGetsDefaultPrivileges() {
		final String[] asked = new String[1];
		DataAcquisitionInterface engine = (DataAcquisitionInterface) Proxy.newProxyInstance(
				DaqWhoTest.class.getClassLoader(), new Class<?>[] { DataAcquisitionInterface.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						Privileges p = new Privileges();
						p.setValid(true);
						if (m.getName().equals("getAccountPrivilege"))
							asked[0] = (String) args[0];
						// Every other proxied method returns null.
						return m.getName().endsWith("Privilege") ? p : null;
					}
				});
		Who.defaultAccountName = "nobody";
		Who.defaultNodeName = "CONSOLE1.VELVETRO.GOV";
		DaqWho.defaultAccountPrivileges = null;
		DaqWho.defaultNodePrivileges = null;

		assertNotNull(DaqWho.getDefaultPrivileges(engine));
		// The node name CONSOLE1.VELVETRO.GOV gives nobody-CONSOLE1: everything from the first dot
		// on is dropped.
		assertEquals("nobody-CONSOLE1", asked[0]);
	}
}
