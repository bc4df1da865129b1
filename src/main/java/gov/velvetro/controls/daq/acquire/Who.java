package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * <code>Who</code> is a class which holds information about
 * the current user of the acquisition classes. It holds the user
 * name, node, and service name.
 */
public class Who implements Serializable {
	private static final long serialVersionUID = -7772716082335764492L;
	
	/**
	 * Filled once by the static initializer when the class loads. Each Who falls back to these
	 * values when given a null node or account.
	 */
	static transient String defaultNodeName = null;
	static transient String defaultAccountName = null;

	static {

		// First get the default host name

		try {
			defaultNodeName =
				InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			defaultNodeName = "unknownHost";
		}

		// Now get the default account name

		try {
			// The following will in most cases unless there is a custom
			// security manager, return the account name from the OS.

			defaultAccountName =
				System.getProperty("user.name", "noAccountName");
		} catch (SecurityException e) {
			// Reached only when the property read is refused. The fallback string then stands as
			// the account name for every Who.
			defaultAccountName = "securityException";
		}
	}

	String nodeName = null;
	String accountName = null;
	String serviceName = null;

	protected Who(String serviceName) {
		this(null, null, serviceName);
	}


	protected Who(String nodeName, String accountName, String serviceName) {
		if (nodeName == null) {
			this.nodeName = defaultNodeName;
		} else {
			this.nodeName = nodeName;
		}
		if (accountName == null) {
			this.accountName = defaultAccountName;
		} else {
			this.accountName = accountName;
		}
		// serviceName has no default, so it stays null if null is passed.
		this.serviceName = serviceName;
	}

	/**
	 * Sets the Kerberos account name to be returned by @see getAccountName()
	 * which will conform to <code>user@REALM.EXAMPLE</code> form.
	 *
	 * @param accountName name of the account
	 */
	protected void setKerberosAccountName(String accountName) {
		// Overwrites any account set by the constructor, including a default, and performs no null
		// check.
		this.accountName = accountName;
	}

	/**
	 * Returns the node name
	 *
	 * @return the node name or null
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Gets the name of the account. Will have the format of
	 * <code>user@REALM.EXAMPLE</code> if using Kerberos.
	 *
	 * @return the account name
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * Gets the name of the service.
	 *
	 * @return the name of the service
	 */
	public String getServiceName() {
		return serviceName;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// implementation

	public String toString() {
		return "Who: " + nodeName + ";" + accountName + ";" + serviceName;
	}
}
