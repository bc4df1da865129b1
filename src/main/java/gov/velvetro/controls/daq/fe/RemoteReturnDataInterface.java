package gov.velvetro.controls.daq.fe;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/** This is somewhat of a trivial client desiring the raw data, its implementation is not much.
 * All that's needed to process is atData.
 *
 */
public interface RemoteReturnDataInterface extends Remote {
 /**
  * Called remotely, so callers must handle RemoteException. The outer index of atData is the
  * device and the inner one the property.
  */
 void dataReply(int instanceNo, Date timeStamp, int [] results, byte [][] atData ) throws RemoteException;

  // Confirmation that we, the client, or the server, has willingly terminated
  void terminateConfirm(int instanceNo) throws RemoteException ;
}
