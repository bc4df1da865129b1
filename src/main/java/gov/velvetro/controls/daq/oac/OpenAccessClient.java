package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndServiceClientInterface;
import gov.velvetro.controls.daq.consolidate.FrontEndServiceHostInterface;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.OpenAccessClientItem;

import java.io.Serializable;
import java.util.Formatter;

/**
 * Models an ACNET Open Access Client reported by an OpenAccessHost, with its
 * operational and test front-ends and the node where the client task resides.
 */
public class OpenAccessClient implements Serializable, FrontEndServiceClientInterface
{
  private static final long serialVersionUID = -9161118032266061064L;
  
  /** If true, may print debug information in certain methods */
  static boolean classBugs = false;
    
  /** Host service front-end (not client) that reported us */
  private OpenAccessHost host;
    
  /** Name of client task registered with ACNET */
  private String clientName;
        
  /** RAD50 encoded form of the above name */
  private int clientR50Name;
    
  /** Trunk number of operational front-end */
  private int operationalFETrunk;
    
  /** Node number of operational front-end */
  private int operationalFENode;
    
  /** Trunk number of test front-end */
  private int testFETrunk;
    
  /** Node number of test front-end */
  private int testFENode;
    
  /** Trunk number where the client resides */
  private int clientTrunk;
    
  /** Node number where the client resides */
  private int clientNode;
    
  /** SSDN class of the client */
  private int ssdnClass;
    
  /** SSDN subclass of the client */
  private int ssdnSubClass;

  /** ACNET error code returned when not connected */
  private int notConnectedError;
    
  /** Interval to refresh the data in this server */
  private int tableUpdateTime;
    
  /** For linking alarms with specific server */
  private int alarmDeviceIndex;
    
  /** Documentation text from the host service */
  private String abstractText;
    
  /** Email of the keeper of this server */
  private String keeperEmail;
    
  /** Flag to indicate the client is supported by Java front-end classes */
  private boolean isFrontEndClient;
    
  /** True when the local node is not the node where the client resides */
  private boolean isUnderTest;
    
  /** OAC client instantiate flag for operational front-end */
  private boolean instantiateOper;
    
  /** OAC client instantiate flag for test front-end */
  private boolean instantiateTest;
    
  /**
   * Not serialized, so a deserialized copy has a null service until beginLocalClientService sets
   * it.
   */
  protected transient OpenAccessClientService service=null;
    
    /**
     * Each trunk/node short packs the trunk in the high byte and the node in the low byte; for
     * example 0x0A2C gives trunk 10, node 44. Only the low byte of ssdnClassWord is kept.
     */
    protected OpenAccessClient(OpenAccessHost accessHost,
                               String clientName,
                               String abstractText,
                               String keeperEmail,
                               int tableUpdateTime,
                               int clientR50Name,
                               int alarmDeviceIndex,
                               short clientTrunkNode,
                               short operationalFETrunkNode,
                               short testFETrunkNode,
                               short notConnectedError,
                               int ssdnClassWord,
                               byte ssdnSubClassByte,
                               byte frontEndFlag,
                               byte unknownFlag,
                               boolean instantiateOper,
                               boolean instantiateTest)
    {
        host = accessHost;
        this.clientName = clientName;
        this.abstractText = abstractText;
        this.keeperEmail = keeperEmail;
        this.tableUpdateTime = tableUpdateTime;
        this.clientR50Name = clientR50Name;
        this.alarmDeviceIndex = alarmDeviceIndex;
        
        // The mask after the shift undoes sign extension of a negative short; for example
        // (short)0x8A01 gives trunk 0x8A = 138, not -118.
        operationalFETrunk = (operationalFETrunkNode >> 8) & 0xFF;
        operationalFENode = operationalFETrunkNode & 0xFF;
        
        testFETrunk = (testFETrunkNode >> 8) & 0xFF;
        testFENode = testFETrunkNode & 0xFF;
        
        clientTrunk = (clientTrunkNode >> 8) & 0xFF;
        clientNode = clientTrunkNode & 0xFF;
        
        this.notConnectedError = notConnectedError;
        
        // For example 0x1234 keeps only 0x34 = 52, so ssdnClass is always 0..255.
        ssdnClass = ssdnClassWord & 0xFF;
        // Masking makes the byte unsigned; for example (byte)-1 becomes 255.
        ssdnSubClass = ssdnSubClassByte & 0xFF;
                
        if (frontEndFlag != 0)
            isFrontEndClient = true;
        else
            isFrontEndClient = false;
            
        // Element 0 is the trunk and element 1 is the node. isUnderTest is decided once here, so
        // getFETrunk, getFENode and the is...Enabled methods never see later changes.
        short[] localTrunkNode = AcnetNodeTables.getLocalTrunkNode();
        
        if (localTrunkNode[0] == clientTrunk && localTrunkNode[1] == clientNode) 
             isUnderTest = false;
        else
            isUnderTest = true;
                
        // Marks the pseudo node as an open access client as a side effect of construction. A
        // missing pseudo node only prints a message.
        AcnetNodeInfo pseudoInfo = getPseudoAcnetNodeInfo();
        
        if (pseudoInfo != null)
            pseudoInfo.setOpenAccessClient(true);
        
        this.instantiateOper = instantiateOper;
        this.instantiateTest = instantiateTest;
                
        // Printing this shows clientName, because toString returns it.
        if (classBugs) System.out.println("OpenAccessClient constructor: " + this + ", host: " + host + ", clientName: " + this.clientName + 
                                          "\r\n\tabstractText: " + this.abstractText + "\r\n\tkeeperEmail: " + this.keeperEmail + 
                                          ", alarmDeviceIndex " + this.alarmDeviceIndex + 
                                          "\r\n\toperationalFETrunk: " + operationalFETrunk + 
                                          ", operationalFENode: " + operationalFENode + 
                                          ", testFETrunk: " + testFETrunk + 
                                          ", testFENode: " + testFENode + 
                                          "\r\n\tclientTrunk: " + clientTrunk + ", clientNode: " + clientNode + 
                                          ", ssdnClass: " + ssdnClass + ", ssdnSubClass: " + ssdnSubClass + 
                                          "\r\n\tisFrontEndClient: " + isFrontEndClient + ", isUnderTest: " + isUnderTest + 
                                          ", instantiateOper: " + instantiateOper + ", instantiateTest: " + instantiateTest);                                                          
    }
    
    /**
     * Starts the client service on this front-end if the local node is the client node,
     * the operational front-end or the test front-end, and the pseudo node is present,
     * not obsolete, not out of service and the matching instantiate flag is set.
     * @return true if this front-end performs the service
     */
    public boolean beginLocalClientService()
    {        
        if (classBugs) System.out.println("OpenAccessClient beginLocalClientService check: " + this);
        
        int nodeLocal = AcnetNodeTables.getLocalNode();
        int trunkLocal = AcnetNodeTables.getLocalTrunk();

        // The client node and the operational front-end share this branch and the instantiateOper
        // flag. A node that is also the test front-end never reaches the test branch.
        if ((trunkLocal == clientTrunk && nodeLocal == clientNode) || 
            (trunkLocal == operationalFETrunk && nodeLocal == operationalFENode))
        {
            // Pseudo node needs to be present, not obsolete or out-of-service, and instantiate is true
            
            AcnetNodeInfo pseudoInfo = getPseudoAcnetNodeInfo();
            
            if(pseudoInfo == null || pseudoInfo.isObsolete() || pseudoInfo.isOutOfService() || !instantiateOper)
            {
                System.out.println("OpenAccessClient, beginLocalClientService " + this + ", null, obsolete, out of service or instantiate false");
                return false;
            }
            else
            {
                // Replaces any service set by an earlier call.
                service = OpenAccessClientService.getOpenAccessClientService(this);
                
                System.out.println("Front-ending OpenAccessClient: " + this);
                
                // Announce the pseudo node

                getPseudoAcnetNodeInfo().nodeAnnouncement(AcnetNodeInfo.FE_ANNOUNCING_UP);  
                
                return true;
            }
        }
        else if (trunkLocal == testFETrunk && nodeLocal == testFENode)
        {
            // Pseudo node needs to be present, not obsolete or out-of-service, and instantiate is true
            
            AcnetNodeInfo pseudoInfo = getPseudoAcnetNodeInfo();
            
            if(pseudoInfo == null || pseudoInfo.isObsolete() || pseudoInfo.isOutOfService() || !instantiateTest)
            {
                System.out.println("OpenAccessClient under test, beginLocalClientService " + this + ", null, obsolete, out of service or instantiate false");
                return false;
            }
            else
            {
                // Unlike the operational branch, the test branch does not announce the pseudo
                // node.
                service = OpenAccessClientService.getOpenAccessClientService(this);
                
                System.out.println("Front-ending (under test) OpenAccessClient: " + this);
                
                return true;
            }
        }
        else
             return false;
    }

    @Override
    public boolean shouldPing()
    {
        return true;
    }
    
    /**
     * Get the device used to ping this client: G:OACnnn when an SSDN class is set,
     * otherwise the host's ping device.
     * @return ping device name, or null if pinging is disabled
     */
    @Override
    public String getPingDevice()
    {
        // Reached only if shouldPing is overridden, since it returns true here.
        if(shouldPing() == false)
        {
            if (classBugs) System.out.println("OAC getPingDevice, shouldPing is false for " + this);
            return null;
        }
        else if (ssdnClass != 0)
        {
            StringBuilder sb = new StringBuilder();

            // %03d zero-pads to three digits: class 7 gives G:OAC007. Because ssdnClass is at most
            // 255, the name never exceeds three digits.
            new Formatter(sb).format("G:OAC%03d", ssdnClass);
            
            String pingDevice = sb.toString();
            
            if (classBugs) System.out.println("OAC getPingDevice, returning " + pingDevice + " for " + this);
            
            return pingDevice;
        }
        else
        {
            // Asks the host twice while debugging is on.
            if (classBugs) System.out.println("OAC getPingDevice, returning host device " + host.getPingDevice(this) + " for " + this);
            
            return host.getPingDevice(this);
        }
    }
    
    /**
     * Get the name of the operational front-end node.
     * @return name of the node at operationalFETrunk, operationalFENode
     */
    public String getOperationalNodeName()
    {
        return AcnetNodeInfo.get(getOperationalFETrunk(), getOperationalFENode()).toString();
    }
    
    /**
     * Get the name of the test front-end node.
     * @return name of the node at testFETrunk, testFENode
     */
    public String getTestNodeName()
    {
        return AcnetNodeInfo.get(getTestFETrunk(), getTestFENode()).toString();
    }
    
    /**
     * The trunk where the main operational front-end resides.
     * @return trunk number
     */
    public int getOperationalFETrunk()
    {
        return operationalFETrunk;
    }
    
    /**
     * The node where the main operational front-end resides.
     * @return node number
     */
    public int getOperationalFENode()
    {
        return operationalFENode;
    }
    
    /**
     * Trunk of the front-end serving this client.
     * @return testFETrunk when under test, otherwise operationalFETrunk
     */
    public int getFETrunk()
    {
        // Uses the test front-end whenever the local node was not the client node at construction
        // time.
        if(isUnderTest)
        {
            return testFETrunk;
        }
        else
            return operationalFETrunk;
    }
    
    /**
     * Node of the front-end serving this client.
     * @return testFENode when under test, otherwise operationalFENode
     */
    public int getFENode()
    {
        if(isUnderTest)
        {
            return testFENode;
        }
        else
            return operationalFENode;
    }
    
    /**
     * The trunk where the test front-end resides.
     * @return testFETrunk
     */
    public int getTestFETrunk()
    {
        return testFETrunk;
    }
    
    /**
     * The node where the test front-end resides.
     * @return testFENode
     */
    public int getTestFENode()
    {
        return testFENode;
    }
    
    /**
     * Get trunk of the client.
     * @return clientTrunk where client task resides
     */
    public int getOperationalClientTrunk()
    {
        return clientTrunk;
    }

    /**
     * Get node of the client.
     * @return clientNode where client task resides
     */
    public int getOperationalClientNode()
    {
        return clientNode;
    }
    
    /**
     * Return name of the client task.
     * @return clientName
     */
    @Override
    public String getServiceClientName()
    {
        return clientName;
    }
    
    /**
     * Get the OpenAccessHost that owns this oac
     * @return host
     */
    @Override
    public FrontEndServiceHostInterface getClientHost()
    {
        return host;
    }
    
    /**
     * Return AcnetNodeInfo of the host service front-end (not client).
     * @return host.getAcnetNodeInfo()
     */
   @Override
   public AcnetNodeInfo getHostAcnetNodeInfo()
   {
       return host.getAcnetNodeInfo();
   }
    
   /** {@inheritDoc} */
    @Override
    public AcnetNodeInfo getAcnetNodeInfo()
    {
        return AcnetNodeInfo.get(clientTrunk, clientNode);
    }
    
    /**
     * Get the AcnetNodeInfo of the pseudo node named after this open access client.
     * @return {@link AcnetNodeInfo} of this open access client or null
     */
    public AcnetNodeInfo getPseudoAcnetNodeInfo()
    {
        // Looked up by client name, not by trunk and node. A message is printed on every call that
        // finds nothing.
        AcnetNodeInfo acnetNodeInfo = AcnetNodeInfo.get(clientName);
        
        if(acnetNodeInfo == null)
            System.out.println(this + " null pseudo node");
        
        return acnetNodeInfo;
    }
    
    /** {@inheritDoc} */
    @Override
    public FrontEndNodeItem getNodeItem(boolean isMasterNodeItem,
                                        boolean isPseudoNode,
                                        boolean remapPseudoToHost,
                                        boolean remapHostToVirtualNode,
                                        boolean showPortMappings,
                                        boolean blockPort)
    {
        FrontEndNodeItem item = new OpenAccessClientItem(this,
                                                         isMasterNodeItem,
                                                         isPseudoNode,
                                                         remapPseudoToHost,
                                                         remapHostToVirtualNode,
                                                         showPortMappings,
                                                         blockPort);
        
        return item;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean doBigSave()
    {
        // Operational OAC clients that are front-end clients or Java pseudo nodes
        
        AcnetNodeInfo pseudoInfo = getPseudoAcnetNodeInfo();
        
        boolean doSave = pseudoInfo != null && (isFrontEndClient || pseudoInfo.isJava()) && pseudoInfo.isOperational();

        // A missing pseudo node gives false; otherwise isOperational is called on it whether or not
        // isFrontEndClient is set.
        return doSave;
    }
        
    /**
     * Get the task name as a RAD50 encoded word.
     * @return Rad50 encoded name of client task
     */
    public int getRad50Name()
    {
        return clientR50Name;
    }
    
    /**
     * Get the registered SSDN class.
     * @return SSDN class
     */
    public int getSSDNClass()
    {
        return ssdnClass;
    }
    
    /** {@inheritDoc} */
    @Override
    public int getServiceClientId()
    {
        // Same value as getSSDNClass.
        return ssdnClass;
    }
    
    /**
     * Get the registered SSDN subclass.
     * @return SSDN subclass
     */
    public int getSSDNSubClass()
    {
        return ssdnSubClass;
    }
    
    /**
     * Get the ACNET error code used when not connected.
     * @return notConnectedError
     */
    public int getNotConnectedError()
    {
        return notConnectedError;
    }
    
    /**
     * Get the alarm device index.
     * @return alarmDeviceIndex
     */
    public int getAlarmDeviceIndex()
    {
        return alarmDeviceIndex;
    }
    
    /**
     * Return the documentation text as specified in the host registration.
     * @return text describing function of the client
     */
    public String getAbstract()
    {
        return abstractText;
    }
    
    /**
     * Return the email address of the keeper as specified in the host registration.
     * @return email of person responsible for support of the client
     */
    public String getKeeperEmail()
    {
        return keeperEmail;
    }
    
    /** 
     * Flag to indicate the open access client is supported by Java front-end classes.
     * @return true if this flag is set by the host service
     */
    @Override
    public boolean isFrontEndClient()
    {
        return isFrontEndClient;
    }
    
    /**
     * True when the local node is not the node where the client resides.
     * @return isUnderTest
     */
    public boolean isUnderTest()
    {
        return isUnderTest;
    }
    
    /**
     * Uploading settings is enabled for front-end clients not under test.
     * @return true if enabled
     */
    public boolean isUploadSettingsEnabled()
    {
        // The same condition also gates database download and alarm reporting below.
        if(isFrontEndClient && !isUnderTest)
            return true;
        else
            return false;
    }
    
    /**
     * Additional database download is requested for front-end clients not under test.
     * @return true if requested
     */
    public boolean isAdditionalDatabaseDownloadRequested()
    {
        if(isFrontEndClient && !isUnderTest)
            return true;
        else
            return false;
    }
    
    /**
     * Alarm reporting is enabled for front-end clients not under test.
     * @return true if enabled
     */
    public boolean isAlarmReportingEnabled()
    {
        if(isFrontEndClient && !isUnderTest)
            return true;
        else
            return false;
    }
    
    /**
     * Instantiate flag for the operational front-end.
     * @return instantiateOper
     */
    public boolean doInstantiateOper()
    {
        return instantiateOper;
    }
    
    /**
     * Instantiate flag for the test front-end.
     * @return instantiateTest
     */
    public boolean doInstantiateTest()
    {
        return instantiateTest;
    }
    
    /**
     * Get the task name.
     * @return clientName
     */
    @Override
    public String toString()
    {
        // The bare client name is what log messages print for this object.
        return clientName;
    }
  
  /**
   * If true, may print debugging information
   * @param classBugs true to print more 
   */
  public static void setClassBugs(boolean classBugs)
  {
    OpenAccessClient.classBugs = classBugs;
  }
  
  public static boolean isClassBugs()
  {
    return classBugs;
  }
  
  /**
   * Get information about this instance in multiple line format.
   * @return a String with the client information
   */
  public String toVerboseString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("\r\n" + clientName + "\toperFE: " + AcnetNodeInfo.get(operationalFETrunk, operationalFENode)); 
    
    sb.append(" testFE: " + AcnetNodeInfo.get(testFETrunk, testFENode)); 
    
    sb.append(" clientNode: " + AcnetNodeInfo.get(clientTrunk, clientNode));   
    
    sb.append("\r\n\tclass: " + ssdnClass + " subClass: " + ssdnSubClass); 
    
    String errString = null;
    
    // Any failure in the lookup is ignored and leaves errString null, which prints as "err: null".
    try {errString = AcnetError.errorCodeToText(notConnectedError);} catch(Exception e) {};
    
    sb.append(" err: " + errString + " alarmDi: " + alarmDeviceIndex);  
    
    // The pseudo node is looked up once here, and the lookup prints a message if it is
    // missing; a missing node is shown as null.
    AcnetNodeInfo pseudoInfo = getPseudoAcnetNodeInfo();
    sb.append("\r\n\tkeeper: " + keeperEmail + " isFE: " + isFrontEndClient + " isTest: " + isUnderTest + "\r\n\tisPseudo: " +
      (pseudoInfo == null ? "null pseudo node" : pseudoInfo.isPseudoNode() + ", inService: " + !(pseudoInfo.isObsolete() || pseudoInfo.isOutOfService()) + ", operational: " +
      pseudoInfo.isOperational()) + ", instantiateOper: " + instantiateOper + ", instantiateTest: " + instantiateTest);
    
    return sb.toString();
  }
}
