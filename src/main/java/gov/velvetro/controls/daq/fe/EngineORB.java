package gov.velvetro.controls.daq.fe;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
* This class will be the ORB remote class for the Engine Object.
*/
public class EngineORB implements EngineInterface, Serializable {

	/**
	 * A static debug-output switch shared by every instance. transient has no effect on a static
	 * field.
	 */
	static transient boolean classBugs=true;
	transient boolean isIIOP;
    private static final long serialVersionUID = -477819154159619675L;
    
	public EngineORB(boolean iiop) throws RemoteException {
        this.isIIOP=iiop;
        try {
			if(isIIOP) {
                // The IIOP path publishes under the fixed name "EngineORB". rebind replaces any
                // earlier binding of that name.
                PortableRemoteObject.exportObject(this);
				if(classBugs) System.out.println(this+" creating registry for EngineORB");
				Hashtable<String,String> h=new Hashtable<String,String>();
				h.put("java.naming.factory.initial","com.sun.jndi.cosnaming.CNCtxFactory");
				h.put("java.naming.provider.url", "iiop://203.0.113.2:2810");
                InitialContext ctx=new InitialContext(h);
                ctx.rebind("EngineORB",this);
			} else {
				// Port 0 lets the RMI runtime pick an anonymous port for the exported object.
				UnicastRemoteObject.exportObject(this,0);
				if(classBugs) System.out.println("EngineORB: creating registry");
				try{
					// This throws if port 2005 already holds a registry. The error is ignored so
					// the rebind below uses the existing one.
					LocateRegistry.createRegistry(2005);
				} catch(Exception e) {
					// registry may already exist
				}
				if(classBugs) System.out.println("EngineORB: binding server ");
				// EngineUser looks up this same name on port 2005.
				Naming.rebind("//:2005/EngineRMI", this);
			}
			
		} catch(Exception e) {
			System.out.println(this+": "+e.getMessage());
			e.printStackTrace();
		}
		if(classBugs) System.out.println(this+" published");
    }

	public String toString() {
		return "EngineORB, isIIOP: "+isIIOP;
	}

/**
* Initiate the download.  Currently does nothing and returns 0.
* @param contextNodeName Name of the context to update.
* @param contextNode Value of context to update.
*/
	public int engineInitiateDownload(String contextNodeName,int contextNode) throws RemoteException {
		return 0;
	}

/**
* Ping.
*/
	public void enginePing() throws RemoteException {
		numPing++;
		if(classBugs) System.out.println(this+" ping");
	}

/**
* Echo a string.
* @param message string to echo.
*/
	public void engineEcho(String message) throws RemoteException {
		numEcho++;
		System.out.println(this+" engineEcho: "+message);
	}

/**
* Get class bugs.
*/
	public static boolean isClassBugs() {
		return classBugs;
	}

/**
* Set class bugs.
* @param b Boolean.
*/
	public static void setClassBugs(boolean b) {
		classBugs=b;
	}

/**
 * Plain static counters with no locking. reportStatistics prints only the non-zero ones.
 */
static int numConnect=0;
static int numDisconnect=0;

static int numPing=0;
static int numEcho=0;

	
/**
* Report Statistics.
*/
	public static String reportStatistics() {
		// Counted before the report is built, so numReportStatistics always appears.
		numReportStatistics++;
		StringBuffer sb=new StringBuffer();
		sb.append("\r\nEngineORB:");
		if(numConnect!=0) sb.append("\r\n\tnumConnect: "+numConnect);
		if(numDisconnect!=0) sb.append("\r\n\tnumDisconnect: "+numDisconnect);
		if(numPing!=0) sb.append("\r\n\tnumPing: "+numPing);
		if(numEcho!=0) sb.append("\r\n\tnumEcho: "+numEcho);
		if(numReportStatistics!=0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
	static int numReportStatistics=0;

}
