package gov.velvetro.controls.daq.fe;

import java.net.InetAddress;
import java.rmi.Naming;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
* This class is the ORB side of the connection to the engine class.
* We maintain a static list of engines and clients to same.
*/
public class EngineUser {
	/**
	 * A static debug-output switch. Cache keys are the name followed by isIIOP, e.g. "hostAtrue".
	 */
	static transient boolean classBugs=true;

	transient String engineName;
	static transient HashMap<String,EngineUser> engineUsers=new HashMap<String,EngineUser>();
	transient EngineInterface engineConnection=null;
	transient boolean isIIOP;

	/**
	* Create a new EngineUser.  This will just create a connection.
	* Put into the static map of engine users.
	*/
	protected EngineUser(String engineName, boolean isIIOP) {
		numEngineUser++;
		if(classBugs) System.out.println("new EngineUser to: "+engineName+", iiop: "+isIIOP);
		this.engineName=engineName;
		this.isIIOP=isIIOP;
		if(classBugs) System.out.println("exporting "+this);
		
		// Connects before caching. A failed connect still caches this user with a null
		// engineConnection, and get then retries the connection for that key.
		connectEngineUser();
		synchronized(engineUsers) {
			engineUsers.put(engineName+isIIOP,this);
		}
	}

	/**
	* Static method to get the desired engine.
	*/
    public static EngineInterface get(String name,boolean isIIOP) {
		// The map is read without the lock that the constructor takes for put.
		String key=name+isIIOP;
		EngineUser feu=null;
		feu=engineUsers.get(key);
		if(feu==null) {
			feu=new EngineUser(name,isIIOP);
		} else if(feu.engineConnection==null) {
			feu.connectEngineUser();
		}
		return feu.engineConnection;
    }

	/**
	* Initiate a connection to the server.
	*/
	public void connectEngineUser() {
		if(classBugs) System.out.println("EngineUser, connectEngineUser "+engineName+", isIIOP: "+isIIOP);
		numConnectTry++;
		try {
			// The IIOP path never uses engineName. It always looks up "EngineORB" at the fixed
			// naming URL.
			if(isIIOP) {
				Hashtable<String,String> h=new Hashtable<String,String>();
				h.put("java.naming.factory.initial","com.sun.jndi.cosnaming.CNCtxFactory");
				h.put("java.naming.provider.url", "iiop://203.0.113.2:2810");
				InitialContext ctx=new InitialContext(h);
				Object ret = ctx.lookup("EngineORB");
				if(ret==null) {
					System.out.println(this+" lookup EngineORB failed");
					numConnectFail++;
					return;
				}
				// narrow is needed for IIOP references before casting to EngineInterface.
				Object narrowed = PortableRemoteObject.narrow(ret,EngineInterface.class);
				if(narrowed==null) {
					System.out.println(this+" lookup, narrowed EngineORB failed");
					numConnectFail++;
					return;
				}
				engineConnection=(EngineInterface)narrowed;
			} else {
				// Resolves engineName to a host name. An unknown host throws, and the catch below
				// counts it as a failure.
				InetAddress ia = InetAddress.getByName(engineName);
				String host = ia.getHostName();
				Object o=Naming.lookup("//"+host+":"+"2005"+"/EngineRMI");
				engineConnection=(EngineInterface)o;
			}
		} catch(Exception e) {
			// Every failure adds one to numConnectFail, and each attempt adds one to
			// numConnectTry.
			numConnectFail++;
			System.out.println("EngineUser, connection failure: "+engineName+" "+e);
			e.printStackTrace();
		}
	}

	public String getEngineName() {
		return engineName;
	}

	public String toString() {
		return "EngineUser: "+engineName+", IIOP: "+isIIOP;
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

static int numEngineUser=0;
static int numConnectTry=0;
static int numConnectFail=0;

/**
* Report Statistics.
*/
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb=new StringBuffer();
		sb.append("\r\nEngineUser:");
		if(numEngineUser!=0) sb.append("\r\n\tnumEngineUser: "+numEngineUser);
		if(numConnectTry!=0) sb.append("\r\n\tnumConnectTry: "+numConnectTry);
		if(numConnectFail!=0) sb.append("\r\n\tnumConnectFail: "+numConnectFail);
		if(numReportStatistics!=0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
	static int numReportStatistics=0;
}
