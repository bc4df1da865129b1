/*
 * Declares the device layer the FSM uses to read and write data, together with its numeric codes.
 * Error codes, statistics codes and device type codes each start at 1, and the device type names
 * sit in a zero-based header array. Each retrieveXxx method returns a double[][], and transmit
 * methods send arrays of values to users, devices, databases, logs, files and remote services.
 * Every method is declared to throw Exception, so callers must catch or propagate it.
 */
package gov.velvetro.controls.tools.FsmEmulator;

public interface FsmDeviceInterface
{
    /**
     * Error codes run from 1 to 5.
     */
    public final static int FSM_DEVICE_ERROR_STARTUP  = 1;
    public final static int FSM_DEVICE_ERROR_READING  = 2;
    public final static int FSM_DEVICE_ERROR_SETTING  = 3;
    public final static int FSM_DEVICE_ERROR_DATABASE = 4;
    public final static int FSM_DEVICE_ERROR_ACNET    = 5;

    /**
     * Statistics codes are a separate numbering: SETTING is 1 here but 8 as a device type.
     */
    public final static int FSM_DEVICE_STATS_SETTING  = 1;
    public final static int FSM_DEVICE_STATS_DATABASE = 2;
    public final static int FSM_DEVICE_STATS_ACNET    = 3;
    public final static int FSM_DEVICE_STATS_EXTERNAL = 4;
    public final static int FSM_DEVICE_STATS_FILE     = 5;
    
    /**
     * Equals the largest type code and the length of FSM_DEVICE_TYPE_HEADER.
     */
    public final static int FSM_MAX_DEVICE_TYPES      = 15;
    public final static int FSM_DEVICE_TYPE_ENTER     = 1;
    public final static int FSM_DEVICE_TYPE_EXIT      = 2;
    public final static int FSM_DEVICE_TYPE_TRANS     = 3;
    public final static int FSM_DEVICE_TYPE_OUTPUT    = 4;
    public final static int FSM_DEVICE_TYPE_ERROR     = 5;
    public final static int FSM_DEVICE_TYPE_PRINT     = 6;
    public final static int FSM_DEVICE_TYPE_STATS     = 7;
    public final static int FSM_DEVICE_TYPE_SETTING   = 8;
    public final static int FSM_DEVICE_TYPE_DATABASE  = 9;
    public final static int FSM_DEVICE_TYPE_ACNET     = 10;
    public final static int FSM_DEVICE_TYPE_OAC       = 11;
    public final static int FSM_DEVICE_TYPE_LOG       = 12;
    public final static int FSM_DEVICE_TYPE_EXTERNAL  = 13;
    public final static int FSM_DEVICE_TYPE_ACTION    = 14;
    public final static int FSM_DEVICE_TYPE_FILE      = 15;

    /**
     * Type codes start at 1 but the array at 0, so the name of type t is at index t-1, e.g.
     * FSM_DEVICE_TYPE_ACNET (10) gives index 9, "ACNET".
     */
    public final static String[] FSM_DEVICE_TYPE_HEADER = {
	"ENTER",
	"EXIT",
	"TRANS",
	"OUTPUT",
	"ERROR",
	"PRINT",
	"STATS",
	"SETTING",
	"DATABASE",
	"ACNET",
	"OAC",
	"LOG",
	"EXTERNAL",
	"ACTION",
	"FILE"
    };

    /**
     * Each retrieveXxx method returns double[][]; only the generic retrieve returns Object.
     */
    public double[][] retrieveDeviceData(int deviceType, int deviceIndex)throws Exception;
    public double[][] retrieveEventData(int eventIndex)throws Exception;
    public double[][] retrieveEventData(int eventIndex, double[] data)throws Exception;
    public double[][] retrieveUserData(int userIndex)throws Exception;
    public double[][] retrieveDataBaseData(int dataBaseIndex, String dataBaseQuery, int[] rawDataTypes)throws Exception;
    public double[][] retrievePersistentData(int persistenceIndex, int persistentIndex)throws Exception;
    public double[][] retrieveScaledData(int deviceType, int deviceIndex, int rawDataType, int deviceLength,
                                         int indexMin, int indexMax, double[] maxValues)throws Exception;
    /**
     * Unlike retrieveScaledData it takes no rawDataType or deviceLength.
     */
    public double[][] retrieveUnScaledData(int deviceType, int deviceIndex, int indexMin,
                                           int indexMax, double[] maxValues)throws Exception;
    public double[][] retrieveOneShotData(int deviceType, int deviceIndex, int[] maskDataType,
                                          int[] resultDataType, int[] rawDataType,
                                          int[] deviceOffset, int[] deviceLength, int[] indexMin, int[] indexMax)throws Exception;
    /**
     * Differs from retrieveOneShotData by taking multiDevice, multiOffset and multiLength in place
     * of indexMin and indexMax.
     */
    public double[][] retrieveMultiShotData(int deviceType, int deviceIndex, int[] maskDataType,
                                            int[] resultDataType, int[] rawDataType,
                                            int[] multiDevice, int[] multiOffset, int[] multiLength,
                                            int[] deviceOffset, int[] deviceLength)throws Exception;
    public double[][] retrieveExternalData(int externalIndex)throws Exception;
    public double[][] retrieveFileData(int fileIndex, String fileName)throws Exception;

    public double[][] retrieveImmediateData(int rawDataType, int scalingType, int deviceType, int deviceNumber,
                                            int devicePropertyType, int deviceMultiplexer, int samplePeriod)throws Exception;
    /**
     * Array form of the overload above, with one rawDataType shared by every entry.
     */
    public double[][] retrieveImmediateData(int rawDataType, int[] scalingTypes, int[] deviceTypes, int[] deviceNumbers,
                                            int[] devicePropertyTypes, int[] deviceMultiplexers, int[] samplePeriods)throws Exception;
    public double[][] retrieveXmlRpcData(int xmlRpcIndex, String siteString, String objectString,
                                         Object parameters)throws Exception;
    /**
     * The run descriptors are nested types of FsmDefinitions.
     */
    public double[][] retrieveAcnetData(int acnetIndex, FsmDefinitions.RunAcnet runAcnet)throws Exception;
    public double[][] retrieveAclData(int aclIndex, FsmDefinitions.RunAcl runAcl)throws Exception;

    /**
     * Generic form keyed by a URL string, returning whatever Object the implementation produces.
     */
    public Object retrieve(String urlString, Object objectToRetrieve)throws Exception;

    /**
     * Every transmit method except transmitPersistentData and transmit takes int[] maskRawData as
     * its first parameter.
     */
    public void transmitUserData(int[] maskRawData, int userIndex, double[] data)throws Exception;
    public void transmitDeviceData(int[] maskRawData, int deviceType, int deviceNumber, double deviceStatus)throws Exception;
    public void transmitDeviceData(int[] maskRawData, int deviceNumber, double[] data)throws Exception;
    public void transmitDataBaseData(int[] maskRawData, String dataBaseQuery, double[] data)throws Exception;
    /**
     * The two settings methods return int[]; only the raw form takes startIndex.
     */
    public int[] transmitRawSettings(int[] maskRawData, int[] maskDataType, int[] rawDataType,
                                     int[] startIndex, int[] maxIndex, int[] maxValue, Object[] objects)throws Exception;
    public int[] transmitScaledSettings(int[] maskRawData, int[] maskDataType, int[] rawDataType,
                                        int[] maxIndex, int[] maxValue, Object[] objects)throws Exception;

    /**
     * The Acnet, Acl and XmlRpc transmit methods return double[]; the rest return void except the
     * settings methods and transmit.
     */
    public double[] transmitAcnetData(int[] maskRawData, FsmDefinitions.RunAcnet runAcnet, double[] data)throws Exception;
    public void transmitPersistentData(int[] presistenceIndex, int persistentIndex, double[] data)throws Exception;
    public void transmitClientLog(int[] maskRawData, String logName, int[] maskLevels, double[] data)throws Exception;
    public void transmitExternalData(int[] maskRawData, int external, int externalIndex, double[] values)throws Exception;
    public void transmitFileData(int[] maskRawData, String fileName, double[] values)throws Exception;
    public double[] transmitAclData(int[] maskRawData, FsmDefinitions.RunAcl runAcl, double[] data)throws Exception;
    public double[] transmitXmlRpcData(int[] maskRawData, String siteString, String objectString,
				   Object parameters)throws Exception;
    
    /**
     * Generic counterpart of retrieve, keyed by an object string.
     */
    public Object transmit(String objectString, Object objectToTransmit)throws Exception;
}
