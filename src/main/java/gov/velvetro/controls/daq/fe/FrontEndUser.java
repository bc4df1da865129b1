package gov.velvetro.controls.daq.fe;

import java.net.InetAddress;
import java.rmi.Naming;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
* This class is the ORB side of the connection to the server (front end).
*/
public class FrontEndUser {
	static transient boolean classBugs=true;

	transient String frontEndName;

	/**
	 * Keys are the name followed by isIIOP, so the RMI and IIOP connections to one front end are
	 * cached separately.
	 */
	static transient HashMap<String,FrontEndUser> frontEndUsers=new HashMap<String,FrontEndUser>();
	transient FrontEndInterface frontEndConnection=null;
	transient boolean isIIOP;

	/**
	* Create a new FrontEndUser.  This will just create a connection
	* and put it into the static map of front end users.
	*/
	protected FrontEndUser(String frontEndName, boolean isIIOP) {
		numFrontEndUser++;
		if(classBugs) System.out.println("new FrontEndUser to: "+frontEndName+", IIOP: "+isIIOP);
		this.frontEndName=frontEndName;
		this.isIIOP=isIIOP;
		if(classBugs) System.out.println("exporting "+this);
		// Connects before caching. On failure the user is still cached with a null
		// frontEndConnection, and get tries to connect again on the next call for that key.
		connectFrontEndUser();
		synchronized(frontEndUsers) {
			frontEndUsers.put(frontEndName+isIIOP,this);
		}
	}

	/**
	* Static method to get the desired server.
	*/
    public static FrontEndInterface get(String name,boolean isIIOP) {
		// The map is read without the lock that the constructor takes for put.
		String key=name+isIIOP;
		FrontEndUser feu=null;
		feu=frontEndUsers.get(key);
		if(feu==null) {
			feu=new FrontEndUser(name,isIIOP);
		} else if(feu.frontEndConnection==null) {
			feu.connectFrontEndUser();
		}
		return feu.frontEndConnection;
    }

	/**
	* Initiate a connection to the server.
	*/
	public void connectFrontEndUser() {
		if(classBugs) System.out.println("FrontEndUser, connectFrontEndUser "+frontEndName);
		numConnectTry++;
		try {
			// The IIOP path ignores frontEndName and always looks up "FrontEndORB" at the fixed
			// naming URL.
			if(isIIOP) {
				Hashtable<String,String> h=new Hashtable<String,String>();
				h.put("java.naming.factory.initial","com.sun.jndi.cosnaming.CNCtxFactory");
				h.put("java.naming.provider.url", "iiop://203.0.113.2:2810");
				InitialContext ctx=new InitialContext(h);
				Object ret = ctx.lookup("FrontEndORB");
				if(ret==null) {
					System.out.println(this+" lookup FrontEndORB failed");
					numConnectFail++;
					return;
				}
				Object narrowed = PortableRemoteObject.narrow(ret,FrontEndInterface.class);
				if(narrowed==null) {
					System.out.println(this+" lookup, narrowed FrontEndORB failed");
					numConnectFail++;
					return;
				}
				frontEndConnection=(FrontEndInterface)narrowed;
			} else {
				// The RMI path resolves frontEndName, then looks up FrontEndRMI on port 2005, as
				// bound by FrontEndORB.
				InetAddress ia = InetAddress.getByName(frontEndName);
				String host = ia.getHostName();
				Object o=Naming.lookup("//"+host+":"+"2005"+"/FrontEndRMI");
				frontEndConnection=(FrontEndInterface)o;
			}
		} catch(Exception e) {
			// All failures, including an unknown host, add one to numConnectFail.
			numConnectFail++;
			System.out.println("FrontEndUser, connection failure: "+frontEndName+" "+e+e.getMessage());
			e.printStackTrace();
		}
	}

	public String getFrontEndName() {
		return frontEndName;
	}

	public String toString() {
		return "FrontEndUser: "+frontEndName+", IIOP: "+isIIOP;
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

static int numFrontEndUser=0;
static int numConnectTry=0;
static int numConnectFail=0;
static int numConnectRefused=0;

/**
* Report Statistics.
*/
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb=new StringBuffer();
		sb.append("\r\nFrontEndUser:");
		if(numFrontEndUser!=0) sb.append("\r\n\tnumFrontEndUser: "+numFrontEndUser);
		if(numConnectTry!=0) sb.append("\r\n\tnumConnectTry: "+numConnectTry);
		if(numConnectFail!=0) sb.append("\r\n\tnumConnectFail: "+numConnectFail);
		if(numConnectRefused!=0) sb.append("\r\n\tnumConnectRefused: "+numConnectRefused);
		if(numReportStatistics!=0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
	static int numReportStatistics=0;
}
