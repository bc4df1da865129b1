package gov.velvetro.controls.daq.fe;

import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

/** The callback of contents of reading to a server is done by direct RMI.
* It's at the remote level, since it doesn't know where it's going back to.
* To use it, create a server outside the loop of devices, and give a reference to it to each device,
* rather than each device creating a server and accepting data.
*
*/
public class RemoteReturnData extends UnicastRemoteObject implements RemoteReturnDataInterface, Serializable {

    private static final long serialVersionUID = 8564235630797259900L;
    
    /**
     * Shared by all instances. Each constructor bumps it before naming itself, so the first
     * instance is RemoteReturnData1.
     */
    private static int nCreated = 0;
    public String nameID;
     
    String rmiHostNamePart;
     

    /**
     * These counters are static, so printStats reports totals for the whole process, not for one
     * object.
     */
    private static  int nReplies = 0;
    private static  int nTermConfirm = 0;
    
    /**
     * @throws RemoteException
     */
    public RemoteReturnData()  throws RemoteException {
        nCreated++;   
        // The name is captured here because toString reads the current count. Once a second
        // instance exists, toString on the first returns RemoteReturnData2, while nameID stays
        // RemoteReturnData1.
        nameID = toString();
        System.out.println("RemoteReturnData created " + nameID);
		  
		  try {
			  InetAddress inetAddress = InetAddress.getLocalHost();
           	  rmiHostNamePart = new String("rmi://" + inetAddress.getHostName() + ":" + 
                     2005 +
                     "/");
		  } catch (Exception e)  {
			System.out.println("getLocalHost " + e);
		  }
    }
    
    /** implementation of RemoteReturnDataInterface. Get the reply.
     * Not used except for counting.
     * @param instanceNo Instance number assigned to the reading where this was called, depending on which device made the request.
     * @param timeStamp time of the reply.
     * @param sts CAMAC status per device.
     * @param at array of arrays of Returned data. The outer array is for devices, the inner is for each property. 
     */
    public void dataReply (int instanceNo, Date timeStamp, int[] sts, byte [][] at) throws RemoteException
    { 
    	 	// The arguments are ignored; only the count is kept.
    	 	nReplies++;
    }
    public String toString() {return new String("RemoteReturnData" + nCreated);}

    /** The engine confirms termination to me. Just count it.
     *
     */
    public void terminateConfirm(int instanceNo) throws RemoteException
	{
       nTermConfirm++;
	}

    /** Print statistics */
    public void printStats() {
        System.out.println("Returned Replies " + nReplies + ".   Term Confirm " + nTermConfirm);
	}


 }
