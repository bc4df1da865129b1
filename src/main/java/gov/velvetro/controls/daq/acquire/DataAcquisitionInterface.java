package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

/*
 * Remote interface of the data acquisition engine.
 */
public interface DataAcquisitionInterface extends Remote {
	public String getDAEId() throws RemoteException;

	
  // Model user connection
  public boolean    connectUser(                 DaqUserInterface           daqUser, String logicModelId, DaqWho who )
    throws AcnetException, RemoteException;

  public void disconnectUser( DaqUserInterface daqUser ) 
    throws AcnetException, RemoteException;
  

  /** Create a node privilege object and set up the user node information in this object.
   */  
  public Privileges getNodePrivilege( String addressName, String pnumber ) 
    throws AcnetException, RemoteException; 

  
  /** Create an account privilege object for this user.
   */
  public Privileges getAccountPrivilege( String pnumber ) 
    throws AcnetException, RemoteException;


  /** Get the privileges for this service.
   */
  public Privileges getServicePrivilege( String serviceName, 
					  boolean                read, 
					  boolean                write, 
					  boolean                unlock, 
					  boolean                setup, 
					  boolean                control
					  ) 
    throws AcnetException, RemoteException;

  public Privileges[] establishResponsibility( Privileges np, Privileges ap )
    throws AcnetException, RemoteException;
  
  public String fileEnginePools( String message ) 
    throws AcnetException, RemoteException;
  
  /** Lists the current schedulers that are running in the Engine.
   */
  public String listSchedulers( ) throws AcnetException, RemoteException;
  
  
  /** Get the statistics for this specific DAE.
   */
  public String getReportStatistics( String node, String account, String service )      
    throws AcnetException, RemoteException;
  
  
  public String   getDumpPools( String   node,    String   account,              String   service,
				  boolean  sessionFlag, boolean  schedulerFlag,        boolean  jobFlag, 
				  boolean  errorFlag, boolean  dataItemTableFlag,      boolean  eventTableFlag, 
				  boolean  drfTableFlag, boolean  clockEventTableFlag
				  ) 
    throws AcnetException, RemoteException;
  
  
  /** Clear and empty the item cache.
   */
  public String getClearCache( String node, String account, String service, int    size, int limit, String message )      
    throws AcnetException, RemoteException;
  
  
  public String getDebugClient( String  node, String  account, String  microCode, int    startValue, int    spaceValue, String dumpMessage )      
    throws AcnetException, RemoteException;
  
  
  /** Sets the clients debugging status.
   */
  public String setBugs( String  node, String  account, String  microCode, boolean bugs )
    throws AcnetException, RemoteException;
  
  
  /** Checks the clients debugging status.
   */
  public boolean isBugs( String  node, String  account, String  microCode )
    throws AcnetException, RemoteException;

  
  /** Lists the current users.
   */
  public String listUsers( )
    throws AcnetException, RemoteException;
  
  
  /** Ping the server.
   */
  public void ping()
			  throws RemoteException;
  
  
  /** Initiate the data collection for this user.
   */
  public DataSchedulerInterface initiateDataCollection( DaqUserInterface userSink,          DataSource automataSource, 
							 DataSource snapSource,          DataItem        item, 
						         DataEvent       event,          DaqWho          who
						 ) 
    
    throws AcnetException, RemoteException;
  
  
  /** Terminate the data collection for this user.
   */
  public void   cancelDataCollection( DaqUserInterface         user,                  DataSchedulerInterface     scheduler, 
				      int                      who
				      )
    
    throws AcnetException, RemoteException;
  
  
  
  /** Determines whether a job exists for the given owner and scheduler.
   */
  boolean jobExists(  DaqUserInterface  owner,  DataSchedulerInterface engineScheduler )  
    throws AcnetException, RemoteException;
  
  
  /** Use for helping to determine how to plot the given objects.
   */
  List<ClassCode>	getPlotClassCode( List<Serializable> classA ) 
    throws AcnetException, RemoteException;
  
  
  /** Reset the pool statistics.
   */
  public void clearPoolStatistics( )
    throws AcnetException, RemoteException;
  
  
  /** Dumps the instantaneous pool statistics.
   */
  public void dumpOneShotPoolStatistics( )
    throws AcnetException, RemoteException;
  
  
  
  /** Send database statistics across the line
   */
  public void sendDatabaseStatistics( String  ownerName, DaqWho who,
				      int     requests,   long    dataTime,     
				      int     size1,      int     size2,        int     size3, 
				      int     size4,      int     size5,        int     size6, 
				      int     size7,      String  b1,           String  b2
				      )
    throws RemoteException;
    
  
  /** Returns a DaqWho object for the given service and user strings.
   */
  public DaqWho getDaqWho( String serviceName, String userString ) 
    throws AcnetException, RemoteException; 
  
  public SettingsState modifySettingsState(SettingsState modifiedSettingsState, 
			  DaqWho daqUserDaqWho, Privileges servicePriveleges, DaqUserInterface  daqUser)
	 throws RemoteException, SettingsStateException;
  
  public SettingsState getCurrentSettingsState(DaqUserInterface  daqUser) 
  throws RemoteException;
  
  public HashMap getCachedDaqWho() throws RemoteException;
  
  public void reloadPrivileges(String entityType) throws RemoteException;
  
  public ActiveSchedulerInfo[] getActiveSchedulers() 
		
  		  throws AcnetException, RemoteException;
}
