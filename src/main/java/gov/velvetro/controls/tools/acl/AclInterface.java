/*
 * Declares the remote calls the script runtime makes to the server over RMI, and every method can
 * throw RemoteException. The calls fall into groups: logger names and nodes, error codes and
 * texts, the SDA lookup tables, single device readings from each data source, waits that return an
 * ErrorValue, and channel13Message queries.
 */
package gov.velvetro.controls.tools.acl;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

// +-------------------------------------------------------+
// INTERFACE:	AclInterface
//
// DESCRIPTION:
//	Remote interface to AclServer
//
//--------------------------------------------------------+
public interface AclInterface extends Remote {
    public String[]      getLoggerNames()                                                               throws RemoteException;
    public String[]      getLoggerNodes()                                                               throws RemoteException;
    public int           getErrorCode(int facility, int code)                                           throws RemoteException;
    public Value         getErrorText(int code)                                                         throws RemoteException;
    public Value         getErrorVerboseText(int code)                                                  throws RemoteException;
    /**
     * Maps a lowercased usage name to the usage name SdaSource passes on; this table and the next
     * may throw SQLException, which SdaSource turns into a script runtime error.
     */
    public Hashtable<String, String> getSdaUsageTable()                                                     throws RemoteException, SQLException;
    /**
     * Keyed first by lowercased usage name, then by lowercased case name, giving the case number.
     */
    public Hashtable<String, Hashtable<String, Integer>> getSdaCaseTableByUsage()                            throws RemoteException, SQLException;
    public DeviceValue   getDeviceValueFromAccelerator(DeviceValueParams p)                             throws RemoteException;
    public DeviceValue   getDeviceValueFromDatabase(DeviceValueParams p)                                throws RemoteException;
    public DeviceValue   getDeviceValueFromSaveRestoreFile(DeviceValueParams p, int srIndex)            throws RemoteException;
    /**
     * SdaSource passes its evaluated file number as sdaCaseGroup and the looked-up case number as
     * sdaCase, with subcase 1 and usage ColliderShot when the clause left them out.
     */
    public DeviceValue   getDeviceValueFromSda(DeviceValueParams p, int sdaCaseGroup, int sdaCase, int subcase, String usage)
	throws RemoteException, RuntimeException;
    /**
     * DataLoggerSource passes a null node when the node is missing or fastest, and -1 when
     * accuracy is missing.
     */
    public DeviceValue   getDeviceValueFromDataLogger(DeviceValueParams p, Date eventDate, String node, int accuracy) throws RemoteException;
    public ErrorValue    eventWait(int eventNumber, long timeout_ms)                                    throws RemoteException;
    public ErrorValue    stateWait(String device, int position, long time_ms, int tolerance, long timeout_ms) throws RemoteException;
    public ErrorValue    deviceWait(String device, double lowerTolerance, double upperTolerance,
			            String deviceSetting, long timeout_ms)                                       throws RemoteException;
    public ErrorValue    deviceCompareWait(String device1, String device2, long timeout_ms)             throws RemoteException;
    public ErrorValue    getErrorValue(String deviceName)                                               throws RemoteException;
    /**
     * The channel13Message overloads take a facility with an optional date range, filter and
     * maximum count; channel13MessageCount takes a facility and two dates.
     */
    public String[]      channel13Message(String facility, Date date1, Date date2, String filter, int maxReturn) throws RemoteException;
    public String[]      channel13Message(String facility, Date date1, Date date2, String filter)       throws RemoteException;
    public String[]      channel13Message(String facility, Date date1, Date date2, int maxReturn)       throws RemoteException;
    public int           channel13MessageCount(String facility, Date date1, Date date2)                 throws RemoteException;
    public String[]      channel13Message(String facility, Date date1, Date date2)                      throws RemoteException;
    public String[]      channel13Message(String facility)                                              throws RemoteException;
}
