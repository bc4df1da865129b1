/*
 * Declares the remote callback through which one reading's status, timestamp and per-entry raw
 * data are delivered.
 */
package gov.velvetro.controls.daq.fe;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface ReturnRawDataInterface extends Remote {

     /** Gives the results */
     int returnRawData(int instanceNo, int sts, Date at, 
    		ReturnedRawData rawData[]) throws RemoteException;
}
