package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.applications.appix.AppDescription;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.EngineRestartRequest;
import gov.velvetro.controls.daq.consolidate.EngineStartup;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.consolidate.RestartInterface;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.io.Serializable;
import java.util.Vector;
import java.util.logging.Logger;

/** Object that stores accounting information for an individual or automated task.
 *  The information contained is the serviceName (see Who), and the individual's
 *  or task's node, account and service privileges (see Privileges).
 */
public class DaqWho extends Who implements Serializable {

	private static final long serialVersionUID = 1L;
	
	  // Report statistics
	  transient static int             numReportStatistics  = 0;
	
	  
	static transient boolean         classBugs             = false;
	
	// Users
	static transient Privileges      defaultNodePrivileges    = null;
	static transient Privileges      defaultAccountPrivileges = null;

	static transient DaqWho          engineWho                = null;	// Data Acquisition Engine
	
	boolean                 isEngine                 = false;
	boolean                 isOpenAccessClient       = false;
	boolean                 isFrontEnd               = false;
	boolean                 isWebApplication         = false;
	boolean                 isApplicationFramework   = false;
	
	boolean 				amInTest = false;
	
	Privileges      nodePrivileges                   = null;
	Privileges      accountPrivileges                = null;
	
	Privileges		servicePrivileges                = null; // Specific services

  transient RestartInterface restart                    = null; // Engine reinitialiser

  public static Logger logger = Logger.getLogger("gov.velvetro.controls.daq.acquire");

  //Settings State changes
  private transient Vector<SettingsState> settingsStateRequest = null;
  private transient Vector<ServerLockChangeListenerInterface> settingsStateListeners = null;

  private transient DaqUser connectedDaqUser;;

  private static boolean zongBug = false;
  private static final transient boolean isNewSecurity = true;
	 
  
  /** Create an object that stores accounting information for an individual or
   *  automated task.
   */
  protected DaqWho( String  serviceName) {
    super( (String) null, (String) null, serviceName );
    
  }
  
  
  /** Create an object that stores accounting information for an individual or
   *  automated task.
   */
  protected DaqWho( String  account, String node, String serviceName) {
    super( account, node, serviceName );
  }
  
  
  /** Get the baseline privileges for the default account and node.
   */
  protected  static DaqWho getDefaultPrivileges( DataAcquisitionInterface dae ){  
	  
	  pt( "\r\n\r\n 1.DaqWho.getDefaultPrivileges() accountPriv==null " +
			  (defaultAccountPrivileges == null 
			   ) + " node is null " +  (defaultNodePrivileges == null ) );
	  pt( "\r\n\r\n 1.DaqWho.getDefaultPrivileges() who.user= " + Who.defaultAccountName + " who.node =" + Who.defaultNodeName );
	  
    // Get the login/default privilege information from the remote call
    try { 
    	if ( defaultAccountPrivileges == null) { // has not been set yet
    		if ( Who.defaultAccountName.equals("nobody") ) {
    			String node = Who.defaultNodeName;
    			// strip the domain from the node name
    			if ( node != null && node.toLowerCase().endsWith(".velvetro.gov") ) {
    				node = node.substring(0, node.toLowerCase().indexOf(".velvetro.gov"));//do not include DOT here
    			} 
    			defaultAccountPrivileges = dae.getAccountPrivilege(Who.defaultAccountName + '-' + node);
        	} else {
         		defaultAccountPrivileges = dae.getAccountPrivilege( Who.defaultAccountName );
    	    }
    	}  
        
      if ( defaultNodePrivileges == null) {
          defaultNodePrivileges = dae.getNodePrivilege( Who.defaultNodeName, Who.defaultAccountName );
      }    
    } catch (Exception e) {
      logger.severe( "DaqWho, getDefaultPrivileges " + e.getMessage() );
      return null;
    }    
    
    if (!  defaultNodePrivileges.isValid()) {
      // Invalid node privileges: log in through Kerberos instead
      Privileges[] privileges = DaqSecurityAdapter.loginByKerberos(dae, defaultNodePrivileges, defaultAccountPrivileges);
      if ( privileges == null ) return null;
      defaultNodePrivileges = privileges[0];
      defaultAccountPrivileges = privileges[1];
    }
    
    defaultNodePrivileges.setValid( true );
  

    //
    // Construct a user object
    //
    DaqWho who = new DaqWho( (String ) null );

    who.nodePrivileges    = defaultNodePrivileges;                                                                                
    who.accountPrivileges = defaultAccountPrivileges;

    who.accountPrivileges.setUserNode( who.nodePrivileges.getUserNode() );

    if ( who.serviceName == null ) {
      who.serviceName = "noService_" + DaqSecurityAdapter.getMainClassName( who );
    }
    if ( engineWho != null ) {
      engineWho.accountPrivileges = defaultAccountPrivileges;
      engineWho.nodePrivileges    = defaultNodePrivileges;      
      engineWho.servicePrivileges  = DaqSecurityAdapter.getDefaultServicePrivilege( engineWho.servicePrivileges.getPerson().getKerberosName(), Privileges.PRIVILEGE_ENGINE_STARTUP, defaultAccountPrivileges.getPerson().getAccountName(), defaultNodePrivileges.getUserNode() );
    }

    return who;
  }
  
  
  /** Get the baseline privileges for the given user node and user name.
   */
  protected  static DaqWho getDefaultPrivileges( DataAcquisitionInterface dae, String userNode, String userName ){  


	  pt( "\r\n\r\n 2.DaqWho.getDefaultPrivileges() accountPriv==null " +
			  (defaultAccountPrivileges == null 
			   ) + " node is null " +  (defaultNodePrivileges == null ) );
	  
    // Get the login/default privilege information from the remote call
    try { 
    
    	if  (userName != null && userName.trim().equalsIgnoreCase("nobody")) {
    		// qualify the nobody account with the node name, without its domain
			if ( userNode.toLowerCase().endsWith(".velvetro.gov") ) {
				userNode = userNode.substring(0, userNode.toLowerCase().indexOf(".velvetro.gov"));//do not include DOT here
			}
    		defaultAccountPrivileges = dae.getAccountPrivilege(userName + '-' + userNode);
    	} else {
    		defaultAccountPrivileges = dae.getAccountPrivilege( userName );
    	}
      defaultNodePrivileges = dae.getNodePrivilege( userNode, userName );   
    } catch (Exception e) {
      logger.severe( "DaqWho, getDefaultPrivileges " + e.getMessage() );
      return null;
    }    
    
    defaultNodePrivileges.setValid( true );
  

    //
    // Construct a user object
    //
    DaqWho who = new DaqWho( (String ) null );

    who.nodePrivileges    = defaultNodePrivileges;                                                                                
    who.accountPrivileges = defaultAccountPrivileges;

    who.accountPrivileges.setUserNode( who.nodePrivileges.getUserNode() );

    if ( who.serviceName == null ) {
      who.serviceName = "noService_" + DaqSecurityAdapter.getMainClassName( who );
    }

    return who;
  }
  



  /** Set the Acquisition DAE's engine session DaqWho.  This Who is owned by the Engine.
   */
  public static void setDaqWho( EngineStartup es, AcnetNodeInfo ni ) {
    // Validate incoming parameters
    if ( es == null || ni == null ) {
      return ;
    }
    
    // Construct a new engine who
    if ( engineWho == null ) {
      engineWho = new DaqWho( "Engine"  );
    }
    engineWho.isEngine = true;
    engineWho.nodePrivileges    = defaultNodePrivileges;
    engineWho.accountPrivileges = defaultAccountPrivileges;
    String serviceName = ni.getName() +"-Engine";
    engineWho.servicePrivileges = DaqSecurityAdapter.getDefaultServicePrivilege( serviceName , Privileges.PRIVILEGE_ENGINE_STARTUP, defaultAccountName, defaultNodeName);
    engineWho.restart = new EngineRestartRequest( ni );

    if ( classBugs ) {
      System.out.println( "DaqWho, setDaqWho, es: " + es + ", ni: " + ni + ", engineWho: " + engineWho );
      System.out.println( "engineWho.account = " + engineWho.accountPrivileges );
      System.out.println( "engineWho.node    = " + engineWho.nodePrivileges );
      System.out.println( "engineWho.service = " + engineWho.servicePrivileges );
    }

  }


  /** Create the daqWho information for the incoming data user.
   */
  public static DaqWho getDaqUserDaqWho( String userServiceName, Privileges np, Privileges ap ) {

    DaqWho userWho = new DaqWho( userServiceName );

    userWho.nodePrivileges    = np;
    userWho.accountPrivileges = ap;

    if ( classBugs ) {
      System.out.println( "DaqWho, getDaqUserDaqWho, userName: " + userServiceName + ", userWho: " + userWho );
    }

    return userWho;
  }
  

  /** Get the Acquisition DAE's engine session DaqWho, creating it if needed.
   */
  public static DaqWho getEngineDaqWho() {
	    // Sanity check wrt setDaqWho
	    if ( engineWho == null ) {
	      engineWho = new DaqWho("DaeBug");
    	  engineWho.nodePrivileges    = defaultNodePrivileges;
	      engineWho.accountPrivileges = defaultAccountPrivileges;
	      engineWho.servicePrivileges = DaqSecurityAdapter.getDefaultServicePrivilege( engineWho.serviceName, Privileges.PRIVILEGE_ENGINE_STARTUP, defaultAccountName, defaultNodeName );
	    }
	    if ( classBugs ) System.out.println("DaqWho, getEngineDaqWho, engineWho: " + engineWho );
	    return engineWho;

  }

  
  public static DaqUser getDaqUser( OpenAccessClientStub dataClient ) {
    if ( dataClient == null || ! Monitor.isEngine() ) {
      return null;
    }
    
    AcnetNodeInfo ni = dataClient.getClient().getPseudoAcnetNodeInfo();
    DaqWho who = new DaqWho( "oac;" + ni.toString() );
    who.isOpenAccessClient = true;	// flag that this is an Open Access Client.
    who.amInTest = dataClient.getClient().isUnderTest();	// flag that this client is under test.
    DaqUser user = DaqUser.get( who.fullServiceName(), null, who );

    // get what privs we can
    DaqWho clientWho = user.getWho();
   
	clientWho.servicePrivileges = DaqSecurityAdapter.getDefaultServicePrivilege(ni.getName()+"-OAC", Privileges.PRIVILEGE_OAC,  clientWho.accountPrivileges.getPerson().getAccountName(), clientWho.nodePrivileges.getUserNode());

    return user;
  }
  

  public static DaqUser getWebAppDaqUser( String applicationName, String loginIdString ) {
    DaqWho who = new DaqWho( "webapp_" + applicationName );
    DaqUser user = DaqUser.get( who.fullServiceName() + ";" + loginIdString, null, who );
    // Get what privs we can fill in..
    DaqWho clientWho = user.getWho();
    if ( clientWho != null ) {
    	who = clientWho;
    }
    if(who.servicePrivileges == null ) {       
        who.servicePrivileges = DaqSecurityAdapter.getDefaultServicePrivilege(applicationName+"-WEBAPP",  "WEBAPP",  who.accountPrivileges.getPerson().getAccountName(), who.nodePrivileges.getUserNode());     
    }

    return user;
  }
	  

  public static DaqWho getDaqWho( FrontEndStatus frontEndStatus ) {
    if ( frontEndStatus == null ) {
      return null;
    }

    //
    // Only accept a front end with our own trunk and node
    //
    short localNodeNumber[] = AcnetNodeTables.getLocalTrunkNode();
    short trunk             = (short) frontEndStatus.getAcnetNodeInfo().getTrunk();
    short node              = (short) frontEndStatus.getAcnetNodeInfo().getNode();

    if ( trunk != localNodeNumber[ 0 ] || node != localNodeNumber[ 1 ] ) {
      // Node does not have the same id as us:
      return null;
    }			

    DaqWho who = new DaqWho( frontEndStatus.getAcnetNodeInfo().toString() );

    who.isFrontEnd = true;

    who.nodePrivileges    = defaultNodePrivileges;    
    who.accountPrivileges = defaultAccountPrivileges;
		
    if ( classBugs ) {
      System.out.println( "DaqWho, getDaqWho, fe: " + frontEndStatus + ", who: " + who );
    }

    return who;
  }


  public static DaqWho getDaqWho( AppDescription appDescription ) {

    // Construct a new app who, this will be very common here.
    DaqWho who = new DaqWho( "AppFrameWork"  );
    who.isApplicationFramework = true;
    who.nodePrivileges         = defaultNodePrivileges;
    who.accountPrivileges      = defaultAccountPrivileges;
    who.servicePrivileges      = appDescription.getPermissions();
    who.serviceName            = "AF_" + appDescription.getAppName();

    if ( classBugs ) {
      System.out.println( "DaqWho, getDaqWho, app: " + appDescription + ", who: " + who );
    }

    return who;
  }
  
  public static DaqWho getDaqWho( String serviceName ) {

	//Default permission provider
	  Privileges privileges = new  gov.velvetro.controls.daq.acquire.Privileges();
	    privileges.setClassMask(0x7FFFFFFF);	  
	    privileges.setValid( false );
	    privileges.setPrivilegeType( Privileges.PRIVILEGE_SERVICE );
	    privileges.setAllowUnlock( true );
	    privileges.setDefaultUnlocked( true );
	    privileges.setEntityId( 1 );
	    
    // Construct a new app who, this will be very common here.
    DaqWho who = new DaqWho( serviceName  );
    who.isApplicationFramework = true;
    who.nodePrivileges         = defaultNodePrivileges;
    who.accountPrivileges      = defaultAccountPrivileges;
    who.servicePrivileges      = privileges;
    who.serviceName            = serviceName;

    if ( classBugs )System.out.println( "DaqWho, getDaqWho, app: " + serviceName + ", who: " + who );

    return who;
  }
  

  public void doRestart() {
    if ( restart != null ) {
      restart.restart();
    }
    return ;
  }

  
  public String fullServiceName() {
	  return accountName + ";" + nodeName + ";" + serviceName;
  }
  

  public static DaqUser getEngineDaqUser( String userString ) {
	  
	    DaqWho w = DaqWho.getEngineDaqWho();
	    if ( classBugs ) System.out.println( "DaqWho, getEngineDaqUser, userName: " + userString + ", who: " + w);
	    return DaqUser.get( w.fullServiceName() + ";" + userString, null, w );
  }

  
  public static DaqUser getEngineDaqUser( String userString, String daeId ) {
    DaqWho w = DaqWho.getEngineDaqWho();
    if ( classBugs ) System.out.println( "DaqWho, getEngineDaqUser, userName: " + userString + ", daeName: " + daeId + ", who: " + w);
    return DaqUser.get( w.fullServiceName() + ";" + userString, daeId, w );
  }
  
  
  public static Privileges getDefaultNodePrivileges() {
	return defaultNodePrivileges;
  }
  
  public static Privileges getDefaultAccountPrivileges() {
	  return defaultAccountPrivileges;
  }



  /** The name that defines this service.
   */
  @Override
  public String getServiceName( ) {
      return serviceName;
  }  
  
  /** The name of the account that launched this service.
   */
  @Override
  public String getAccountName( ) {
      return accountName;
  }  

  
  /** The node declared by this service.
   */
  @Override
  public String getNodeName( ) {
      return nodeName;
  }  


  /** Whether this daqWho belongs to the Acquisition engine.
   */
  public boolean isEngine() {
    return isEngine;
  }


  /** Whether this daqWho belongs to an Open Access Client.
   */
  public boolean isOpenAccessClient() {
    return isOpenAccessClient;
  }


  /** Whether this daqWho belongs to a front end.
   */
  public boolean isFrontEnd() {
    return isFrontEnd;
  }


  /** Whether this daqWho belongs to a web application.
   */
  public boolean isWebApplication() {
    return isWebApplication;
  }


 public boolean isApplicationFramework() {
    return isApplicationFramework;
  }
  
 
  /** Get current node privileges.
   */
  public Privileges getNodePrivileges() {
    return nodePrivileges;
  }

  
  /** Get current account privileges.
   */
  public Privileges getAccountPrivileges() {
    return accountPrivileges;
  }

  
  /** Get current service privileges.
   */
  public Privileges getServicePrivileges() {
    return servicePrivileges;
  }
  

  /** return a string representation of the object
   */
  @Override
  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append( "DaqWho: " + nodeName + ";" + accountName + ";" + serviceName );

    return s.toString();
  }
  
  
  /** Turn on/off the debug output flag for who.
   */
  public static void setClassBugs( boolean b ) {
    classBugs = b;
  }
  
  
  /** Returns the debug output flag.
   */
  public static boolean isClassBugs() {
    return classBugs;
  }
  
	  public static String reportStatistics() {

		    // Update report statistics
		    numReportStatistics++;

		    StringBuffer b = new StringBuffer();
		    b.append( "\r\nDaqWho statistics:");
		    b.append( (numReportStatistics == 0) ? "": "\r\n\t"+"numReportStatistics" +": "+numReportStatistics );
		    b.append( "\r\n" );

		    return b.toString();
		  }	

//Forwards the settings state change to the connected DaqUser, or stores it until one connects.
	public SettingsState modifySettingsState(SettingsState newState) throws SettingsStateException {	
  		 	  
  		  // First check to see if we're connected, if so, forward the request
  		  try {
  			  if (connectedDaqUser != null) {   				  if (connectedDaqUser.serverConnected) { 
  					  return connectedDaqUser.modifySettingsState(newState, servicePrivileges);   
  				  }  
  			  }
  		  	}
  		  catch(SettingsStateException  sse) {
  			  throw sse;		  
  		  }
	  	
  		  //if we dont have a connected daqUser perhaps he/she just hasn't connected yet
  		  //in this case we can just return what we were passed in.
  		  // However we need to store the requests until that time.
  		  if (settingsStateRequest == null)
  			  settingsStateRequest = new Vector<SettingsState>();
  		  
  		  settingsStateRequest.add(newState);
  		  
  		  return newState ;
  		  		
  	  } 

   //Registers a settings state callback listener.
  	public void addSettingsStateCallbackListener(ServerLockChangeListenerInterface l) {	
  		if (settingsStateListeners == null)
  			settingsStateListeners = new Vector<ServerLockChangeListenerInterface>();
  		settingsStateListeners.add(l);	
	  } 
  	
   //Removes a settings state callback listener.
  	public void removeSettingsStateCallbackListener(ServerLockChangeListenerInterface l) {	
  		if (settingsStateListeners == null)
  			return;
  		settingsStateListeners.remove(l);
	  }
  	
  	public Vector<ServerLockChangeListenerInterface> getSettingsStateCallbackListeners() {
  		return settingsStateListeners;
	  }
	
  	public SettingsState getCurrentSettingsState() {	
  		
  		if ( classBugs ) System.out.println( "DaqWho, getCurrentSettingsState");
  		
  		if (connectedDaqUser != null) {  			  
  			if (connectedDaqUser.serverConnected) { 
      			try {
      				return connectedDaqUser.getCurrentServerState();
      			} catch(Exception e) { 	logger.severe(e.getMessage());	}
  			}	
      	}
  	
  		//if null server state then just get the most recent state
  		if (settingsStateRequest == null || settingsStateRequest.isEmpty())
  			return null;
  		return settingsStateRequest.lastElement();
  		
	  }

  	public void setConnectedDaqUser(DaqUser u) {	
  		connectedDaqUser = u;
  		//If the server is connected, apply the latest stored request
  		if ((connectedDaqUser.serverConnected) && (settingsStateRequest!= null)) {
  			if (settingsStateRequest.size() >0) {
  				SettingsState settingsStateRequested = settingsStateRequest.lastElement();
  				try {
					modifySettingsState(settingsStateRequested); 
					settingsStateRequest.removeElement(settingsStateRequested);
  				} catch (Exception e) {
  					// Log this error.
  					logger.severe(e.getMessage());
				}
  			}	
  		}
	  } 	 	
  	
  	public DaqUser getConnectedDaqUser() {	
  		return connectedDaqUser;
	  }

	public static void pt(String msg) {
		if (zongBug || classBugs) {
			System.out.println(msg);
		}
	}

}
