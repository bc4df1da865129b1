/*
 * Builds a DaqWho for a remote application from account and node privileges fetched through the
 * daq interface, forcing the node privilege valid and keeping the given service privilege.
 */
package gov.velvetro.controls.daq.acquire;

public class RemoteApplicationWho extends DaqWho
{
	public RemoteApplicationWho(DataAcquisitionInterface daq, String node, String account, String serviceName, Privileges servicePrivileges)
			throws Exception
	{
		super(node, account, serviceName);
		try
		{
			Privileges aPrivileges = daq.getAccountPrivilege(account);
			Privileges nPrivileges = daq.getNodePrivilege(node, account);
			// The account privilege takes its user node from the node privilege.
			aPrivileges.setUserNode(nPrivileges.getUserNode());
			if (!nPrivileges.isValid())
				nPrivileges.setValid(true);
			nodePrivileges = nPrivileges;
			accountPrivileges = aPrivileges;
			this.servicePrivileges = servicePrivileges;
			this.serviceName = serviceName;
			isApplicationFramework = true;
		}
		catch (Exception getRemoteAppWhoException)
		{
			// Any failure is rethrown with the user and node in the message and the cause kept.
			throw new Exception("Can not create RemoteApplicationWho (user=" + account + ", node=" + node + ")", getRemoteAppWhoException);
		}
	}

	private static final long serialVersionUID = 1L;
}
