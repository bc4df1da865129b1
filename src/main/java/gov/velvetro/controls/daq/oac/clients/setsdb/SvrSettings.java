package gov.velvetro.controls.daq.oac.clients.setsdb;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.service.proto.Mcsets;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

/** SvrSettings
* This class holds the details of a single settings update
* @see SetsdbReplier
*/
public class SvrSettings implements Serializable{

    /**
     * Fixed so serialized copies stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    // -------------------------------------------------------------------------------------------------
    // Get Methods
    // -------------------------------------------------------------------------------------------------   
    
    /** getTimeStamp
    *   @return TimeStamp of Settings update
    */
    public String getTimeStamp(){
        return timeStamp;
    }
    
    /** getDeviceName
    *   @return DeviceName of updated device
    */
    public String getDeviceName(){
        return deviceName;
    }
    
    /** getDeviceIndex
    *   @return DeviceIndex of updated device
    */
    public int getDeviceIndex(){
        return deviceIndex;
    }
    
    /** getProperty
    *   @return Property used in settings update
    */
    public String getProperty(){
        return property;
    }
    
    /** getPropertyIndex
    *   @return PropertyIndex used in settings update
    */
    public int getPropertyIndex(){
        return propertyIndex;
    }
    
    /** getTask
    *   @return name of changers task
    */
    public String getTask(){
        return task;
    }
    
    /** getIndexPage
    *   @return name of changers IndexPage
    */
    public String getIndexPage(){
        return indexPage;
    }
    
    /** getConsole
    *   @return console id of changers console
    */
    public int getConsole(){
        return console;
    }
    
    /** getValue
    *   @return value set in the settings update
    */
    public int getValue(){
        return value;
    }
    
    /** getOffset
    *   @return offset of update
    */
    public int getOffset(){
        return offset;
    }
    
    /** getDataLength
    *   @return length of update
    */
    public int getDataLength(){
        return dataLength;
    }
    
    /** getTrunkNode
    *   @return node of source that began the changes ACNET task
    */
    public int getTrunkNode(){
        return trunkNode;
    }
    
    /** getMilliseconds
    *   @return time of update in milliseconds
    */
    public long getMilliseconds(){
        return milliseconds;
    }
    
    public void setMilliseconds(long t){
        milliseconds = t;
    }
    
    /** getSeconds
    *   @return time of update in seconds
    */
    public int getSeconds(){
        // Integer division truncates toward zero: 1712345678901 ms gives 1712345678 s.
        return (int)(milliseconds / 1000L);
    }
    
    /** getNanoseconds
    *   @return time of update in nanoseconds based on milliseconds
    */
    public int getNanoseconds(){
        // % and * bind left to right, so this is (ms % 1000) * 1000000: 1712345678901 ms gives
        // 901000000 ns. A negative milliseconds value gives a negative remainder.
        return (int)(milliseconds % 1000L * 1000000L);
    }
    
    /** getUserId
    *   @return account id of changers account
    */
    public int getUserId(){
        return userId;
    }
    
    /** getApplicationId
    *   @return application id of application at time of update
    */
    public int getApplicationId(){
        return applicationId;
    }
    
    /** getEngineNode
    *   @return node of engine that initiated update
    */
    public String getEngineNode(){
        return engineNode; 
    }
    
    /** getDesktopName
    *   @return name of changers desktop
    */
    public String getDesktopName(){
        return desktopName; 
    }
    
    /** getUserLocalAccountName
    *   @return local account name of changers account
    */
    public String getUserLocalAccountName(){
        return userLocalAccountName; 
    }
    
    /** getApplicationPath
    *   @return full pathway of application at time of update
    */
    public String getApplicationPath(){
        return applicationPath; 
    }
    
    /** getStatus
    *   @return status of update
    */
    public int getStatus(){
        return status;
    }

    // -------------------------------------------------------------------------------------------------
    // Set Methods
    // -------------------------------------------------------------------------------------------------   
        
    /** setTimeStamp
    *   sets local TimeStamp
    *   @param t timestamp to be copied
    */
    public void setTimeStamp(String t){
        timeStamp = t;
    }
    
    /** setDeviceName
    *   sets local DeviceName
    *   @param dn name to be copied
    */
    public void setDeviceName(String dn){
        deviceName = dn;
    }
    
    /** setDeviceIndex
    *   sets local DeviceIndex
    *   @param di index to be copied
    */
    public void setDeviceIndex(int di){
        deviceIndex = di;
    }
    
    /** setProperty
    *   sets local Property
    *   @param p property to be copied
    */
    public void setProperty(String p){
        property =  p;
    }
    
    /** setPropertyIndex
    *   sets local PropertyIndex and the matching Property name
    *   @param pi index of property to be copied
    */
    public void setPropertyIndex(int pi){
        // validate the propertyIndex value
        if ((pi < propText.length) && (pi >= 0)) {
            // Property and propertyIndex are always set together, so the name always matches the
            // index. propText has 20 entries (0..19). Any other index, including 20, falls back to
            // index 0, "NULL".
            property = propText[pi];
            propertyIndex = pi;
        }
        else {
            property = propText[0];
            propertyIndex = 0;
        }
    }
    
    /** setTask
    *   sets local Task
    *   @param t task to be copied
    */
    public void setTask(String t){
        task = t;
    }
    
    /** setIndexPage
    *   sets local IndexPage
    *   @param i indexPage pathway to be copied
    */
    public void setIndexPage(String i){
        indexPage = i;
    }
    
    /** setConsole
    *   sets local Console id
    *   @param c console id to be copied
    */
    public void setConsole(int c){
        console = c;
    }
    
    /** setValue
    *   sets local Value
    *   @param v value to be copied
    */
    public void setValue(int v){
        value = v;
    }
    
    /** setOffset
    *   sets local Offset
    *   @param o offset to be copied
    */
    public void setOffset(int o){
        offset = o;
    }
    
    /** setDataLength
    *   sets local DataLength
    *   @param dl dataLength to be copied
    */
    public void setDataLength(int dl){
        dataLength = dl;
    }
    
    /** setTrunkNode
    *   sets local TrunkNode
    *   @param tn trunk node to be copied
    */
    public void setTrunkNode(int tn){
        trunkNode = tn;
    }
    
    /** setUserId
    *   sets local UserId
    *   @param ui userId to be copied
    */
    public void setUserId(int ui){
        userId = ui;
    }
    
    /** setApplicationId
    *   sets local ApplicationId
    *   @param ai applicationId to be copied
    */
    public void setApplicationId(int ai){
        applicationId = ai;
    }
    
    /** setEngineNode
    *   sets local EngineNode
    *   @param en engineNode to be copied
    */
    public void setEngineNode(String en){
        engineNode = en;
    }
    
    /** setDesktopName
    *   sets local DesktopName & trims it
    *   @param dn desktopName to be copied
    */
    public void setDesktopName(String dn){
        // A null desktop name is stored as "", otherwise it is trimmed. forwardToMCSETS therefore
        // never sends null as display_name.
        desktopName = dn;
        if (desktopName != null){
            desktopName = desktopName.trim();
        }
 		else
 		{
 			desktopName = "";
 		}
    }
    
    /** setUserLocalAccountName
    *   sets local UserLocalAccountName
    *   @param ulan user local account name to be copied
    */
    public void setUserLocalAccountName(String ulan){
        userLocalAccountName = ulan;
    }
    
    /** setApplicationPath
    *   sets local ApplicationPath
    *   @param ap applicationPath to be copied
    */
    public void setApplicationPath(String ap){
        applicationPath = ap;
    }
    
    /** setStatus
    *   sets local Status
    *   @param s status to be copied
    */
    public void setStatus(int s){
        status = s;
    }

    /** setCurrentTime
    *   sets currentTime
    */
    public void setCurrentTime( long ct ){
        currentTime = ct;
    }
    
    /** getCurrentTime
    *   gets currentTime
    */
    public long getCurrentTime(){
        return currentTime;
    }

    // -------------------------------------------------------------------------------------------------
    // forwarding data
    // -------------------------------------------------------------------------------------------------   
    
    // Only forwards settings changes on property SET (13) or BCTL (3) with OFFSET 0
    public void forwardToSettingsLogger() {
        // Only properties 13 and 3 (SET and BCTL in propText) are forwarded, and only when offset
        // is 0. Every other update returns without sending.
        if ( (propertyIndex != 13) && (propertyIndex != 3) )
            return;                         // want to forward SET or BCTL commands only
        if (offset != 0)
            return;                         // want to forward with OFFSET 0 commands only

        try {
            // forwardSettingsMessage is static and reused for every instance, so the put position
            // is rewound before writing. Without this, each send would append after the previous
            // one.
            forwardSettingsMessage.setPutIndex(0);
            forwardSettingsMessage.putNextInt(1);
            forwardSettingsMessage.putNextInt(deviceIndex);
            forwardSettingsMessage.putNextInt(propertyIndex);
            forwardSettingsMessage.putNextInt(value);

            // 16 matches the size forwardSettingsMessage was allocated with.
            SetsdbReplier.setsdb.acnetSendUSM(
                        "SETS", "SETS",
                         forwardSettingsMessage.getMessage(),
                         16, 0).transmit();
        }
        catch (Exception e) {
            // Send failures are only printed. The caller never sees them, and nothing is retried.
            System.out.println("SvrSettings, forwardToSettingsLogger " + e);
        }
    }

    // Forward settings change as an MCSETS report
    public void forwardToMCSETS() {

        try {
            // mcsetsReport is one static object shared by all instances. Each call overwrites its
            // fields before marshalling.
            mcsetsReport.header.version = 1;
            mcsetsReport.header.node = trunkNode;
            // Console and property index are narrowed to short. Values outside the short range
            // wrap.
            mcsetsReport.header.console = (short)console;
            mcsetsReport.header.acnet_name = task;
            mcsetsReport.header.application_name = indexPage;
            mcsetsReport.header.display_name = desktopName;
            mcsetsReport.header.console_user_id = userId;
            mcsetsReport.info.di = deviceIndex;
            mcsetsReport.info.pi = (short)propertyIndex;
            mcsetsReport.info.seconds = getSeconds();
            mcsetsReport.info.nanoseconds = getNanoseconds();
            mcsetsReport.info.length = dataLength;
            mcsetsReport.info.offset = offset;
            // Data is packed in the default (big-endian) byte order
            if (dataLength == 2) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.putShort((short)value);
                mcsetsReport.info.data = bb.array();
            }
            else if (dataLength == 1) {
                ByteBuffer bb = ByteBuffer.allocate(1);
                bb.put((byte)value); 
                mcsetsReport.info.data = bb.array();
            }
            else if (dataLength >= 4) {
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.putInt(value);
                mcsetsReport.info.data = bb.array();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mcsetsReport.marshal(baos);

            // Pads to an even byte count, so a 37-byte report is sent as 38. The padded length is
            // the one passed to the send.
            if (( baos.size() % 2) == 1) baos.write(0);     //forces message length to even bytes
            byte[] bar = baos.toByteArray();
            SetsdbReplier.setsdb.acnetSendUSM("MCSETS", "MCSETS", bar, bar.length, 0).transmit();
        }
        catch (Exception e) {
            // Failures are printed and swallowed, as in forwardToSettingsLogger.
            System.out.println("SvrSettings, forwordToMCSETS " + e);
        }
    }

    // -------------------------------------------------------------------------------------------------
    // Existing methods
    // -------------------------------------------------------------------------------------------------   
        
    public String toString(){
    
        // Multi-line dump of every field except milliseconds and currentTime. Each field starts on
        // a new line.
        StringBuffer buf = new StringBuffer();
        
        buf.append("\nTimeStamp     : " + timeStamp); 
        buf.append("\nDeviceName    : " + deviceName); 
        buf.append("\nDeviceIndex   : " + deviceIndex);
        buf.append("\nProperty      : " + property);
        buf.append("\nPropertyIndex : " + propertyIndex); 
        buf.append("\nTask          : " + task); 
        buf.append("\nTrunkNode     : " + trunkNode); 
        buf.append("\nIndexPage     : " + indexPage); 
        buf.append("\nConsole       : " + console);
        buf.append("\nValue         : " + value); 
        buf.append("\nOffset        : " + offset); 
        buf.append("\nDataLength    : " + dataLength);
        buf.append("\nUserId        : " + userId);
        buf.append("\nApplicationId        : " + applicationId);
        buf.append("\nEngineNode           : " + engineNode);
        buf.append("\nDesktopName          : " + desktopName);
        buf.append("\nUserLocalAccountName : " + userLocalAccountName);
        buf.append("\nApplicationPath      : " + applicationPath);
        buf.append("\nStatus               : " + status);
        
        return buf.toString();
    }
    
    //---------------------------- Private instance members --------------------------
    
    private String timeStamp = "";
    private String deviceName = "";
    private String property = "";
    private String task = "";
    private String indexPage = "";
    private int  console = 0;
    private int  value = 0;
    private int  offset = 0;
    private int  dataLength = 0;
    private int  deviceIndex = 0;
    private int  propertyIndex = 0;
    private int  userId = 0;
    private int applicationId = 0;
    private int trunkNode = 0;
    private long milliseconds = 0;
    private String engineNode = "";
    private String desktopName = "";
    private String userLocalAccountName = "";
    private String applicationPath = "";
    private int status = 0;
    private long currentTime = 0;
    public static int STATUS_FROM_VMS = 10;
    public static int STATUS_FROM_OLD = 20;
    public static int STATUS_FROM_JAVA = 1;

    /**
     * Static send buffers shared by every SvrSettings. Each forward call overwrites their
     * contents.
     */
    public static AcnetMessage forwardSettingsMessage =
            new AcnetMessage(16);
    public static Mcsets.Request.Report mcsetsReport =
                    new Mcsets.Request.Report();
    public static int numMcsets = 0;

    // Property names, indexed by property index
    public static String [] propText = new String [] {
      "NULL",
      "ANAB", "AATX", "BCTL", "BSTS",
      "DABL", "DATX", "ESTS", "ETXT",
      "FMLY", "NAME", "NODE", "READ",
      "SET",  "SIBL", "TEXT", "EMC",
      "SAVE", "VMDI", "PMSK"};

}

// End: SvrSettings.java
