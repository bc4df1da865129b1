package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.Dbnews;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Defines the RMI interface used by the controls
 * server to communicate with the client side.
 */
public interface DaqUserInterface extends Remote
{
	/**
	 * A NOOP method to test if distributed class is 'alive'
	 */
	public boolean ping() throws RemoteException;

	/**
	 * @return string representation of client remote object
	 */
	public String identifyUser() throws RemoteException;

	/**
	 * Gets current pool node name
	 *
	 * @return the name of the node for this user
	 */
	public String getUserNode() throws RemoteException;

	/**
	 * Getter for the 'user' accounts name
	 *
	 * @returns the account name for this 'user'
	 */
	public String getUserName() throws RemoteException;

	/**
	 * Gets the account name of current log in user on a node
	 */
	public String getUserAccountName() throws RemoteException;


	/**
	 * Gets the Who information for the user
	 *
	 * @return A valid Who value or null if none
	 * @exception AcnetException on error
	 */
	public DaqWho getUserWho() throws AcnetException, RemoteException;

	/**
	* Called by the server when a schedulers is about to go away.
	*/
	public void dataSchedulerCompletion(DataSchedulerInterface scheduler, int status) throws RemoteException;

	/*
	* handle updated scheduler configuration
	*/
	public void dataSchedulerSetup(DataSchedulerInterface scheduler, int type) throws RemoteException;

	/**
	* This method sends some DB pool statistics information
	* to the UserRMI client.
	*/
	public void sendDatabaseStatistics(int state, long timestamp, int requests, int replies, int errors, int retries, int timeouts, int bytesIn, int bytesOut, String name, String config) throws RemoteException;

	/**
	 * The user will be logged out please prepare reset the hardware.
	 */
	public void notifySettingDisable(String currEntryName) throws AcnetException, RemoteException;

	/*
	* called when a setting node is locked or unlocked
	*/
	public void serverLockChanged(ServerSettingLockEvent e) throws RemoteException;

	/**
	 * Entry to the client for handling 'unsolicicted' messages sent from parsers.
	 *
	 * @param daqSched, the requesting parser.
	 * @param messageId, the ACNet message id
	 */
	public Message dataSchedulerPost(DataSchedulerInterface daqSched, int messageId, Message data)
				     throws AcnetException, RemoteException;



	/**
	 * get client report statistics
	 * 
	 * @param String clientName
	 * @param String nodeName
	 * 
	 * @return String info
	 * 
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public String getClientReportStatistics(String clientName, String nodeName) throws AcnetException, RemoteException;
	
	
	/**
	 * get client dump pools
	 * 
	 * @param String clientName
	 * @param String nodeName
	 * @param boolean showPools
	 * @param boolean showConnections
	 * @param boolean showRequests
	 * @param boolean showReplies
	 * @param boolean showTimers
	 * @param boolean showLocks
	 * @param boolean showMemory
	 * @param boolean showDetails
	 * 
	 * @return String info
	 * 
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public String getClientDumpPools(String clientName, String nodeName, boolean showPools, boolean showConnections, boolean showRequests,
																			  boolean showReplies, boolean showTimers, boolean showLocks, boolean showMemory,
																			  boolean showDetails) throws AcnetException, RemoteException;
	

	/**
	 * check client bugs
	 * 
	 * @param String clientName
	 * @param String nodeName
	 * 
	 * @return boolean true->bugs is on; false->bugs is off
	 * 
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public boolean isClientBugs(String clientName, String nodeName) throws AcnetException, RemoteException;
	
	
	/**
	 * set client bugs
	 * 
	 * @param String clientName
	 * @param String nodeName
	 * @param boolean flag
	 * 
	 * @return String info
	 * 
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public String setClientBugs(String clientName, String nodeName, boolean flag) throws AcnetException, RemoteException;
	
	
	/**
	 * get client clear cache type
	 * 
	 * @param String clientName
	 * @param String nodeName
	 * @param int connType
	 * @param int handle
	 * @param String logName
	 * 
	 * @return String info
	 * 
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public String getClientClearCache(String clientName, String nodeName, int connType, int handle, String logName) throws AcnetException, RemoteException;
	
	
	/**
	 * get client debug client
	 * 
	 * @param String clientName
	 * @param String nodeName
	 * @param int connType
	 * @param int level
	 * @param String debugInfo
	 * 
	 * @return String info
	 * 
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public String getClientDebugClient(String clientName, String nodeName, int connType, int level, String debugInfo) throws AcnetException, RemoteException;
	
	
	/**
	 * Ask client if client still need notify for given db id
	 */
	public boolean needsClientDbNotify(int db_id) throws AcnetException, RemoteException;
	
	
	/**
	 * Inform user client of at least one change in database
	 */
	public void deviceDatabaseListChange(Dbnews.Info[] infoList) throws AcnetException, RemoteException;


}
