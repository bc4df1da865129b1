package gov.velvetro.controls.daq.fe;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
* This class will be the ORB level remote class for the FrontEnd Object.
*/
public class FrontEndORB implements FrontEndInterface, Serializable {

	static transient boolean classBugs=true;
	/**
	 * The delegate for downloadBegin, downloadEnd and readingTerminate. readingInitiate answers by
	 * itself and never calls it.
	 */
	transient FrontEndUserInterface feui;
	transient boolean isIIOP;
	private static final long serialVersionUID=-1302710493101542085L;
	
	public FrontEndORB(FrontEndUserInterface feui, boolean isIIOP) throws RemoteException {
        this.feui=feui;
        this.isIIOP=isIIOP;
        try {
			if(this.isIIOP) {
                PortableRemoteObject.exportObject(this);
				if(classBugs) System.out.println(this+" creating registry for FrontEndORB");
				Hashtable<String,String> h=new Hashtable<String,String>();
				h.put("java.naming.factory.initial","com.sun.jndi.cosnaming.CNCtxFactory");
				h.put("java.naming.provider.url", "iiop://203.0.113.2:2810");
                InitialContext ctx=new InitialContext(h);
                ctx.rebind("FrontEndORB",this);
			} else {
				UnicastRemoteObject.exportObject(this,0);
				if(classBugs) System.out.println("FrontEndRMI: creating registry");
				try{
					// Shares port 2005 with EngineORB. In one JVM only the first createRegistry
					// succeeds, and both names bind into that registry.
					LocateRegistry.createRegistry(2005);
				} catch(Exception e) {
					// registry may already exist
				}
				if(classBugs) System.out.println("FrontEndRMI: binding server ");
				// FrontEndUser looks up this same name on port 2005.
				Naming.rebind("//:2005/FrontEndRMI", this);
			}
			
		} catch(Exception e) {
			// An export or bind failure is only logged, and the constructor still returns.
			System.out.println(this+": "+e.getMessage());
			e.printStackTrace();
		}
		if(classBugs) System.out.println(this+" published");
    }



/**
* initiate download.
* @param user user id.
*/
	public int downloadBegin(int user)  throws RemoteException {
		numDownloadBegin++;
		if(classBugs) System.out.println("FrontEndORB invoke downloadBegin");
		// Plain delegation: the id and the result pass through unchanged.
		return feui.downloadBegin(user);
	}

/**
* Acknowledge download end
* @param user user id.
*/
	public int downloadEnd(int user)  throws RemoteException {
		numDownloadEnd++;
		if(classBugs) System.out.println("FrontEndORB invoke downloadEnd");
		return feui.downloadEnd(user);
	}

/**
* Initiate a reading; sends one zero-filled answer back right away.
* @param user user id.
* @param l list of devices to read.
* @param number request id.
* @param rrdi receiver of the data.
*/
	public int readingInitiate(int user,List<WhatDaq> l, String number, ReturnRawDataInterface rrdi) throws RemoteException {
		numReadingInitiate++;
		if(classBugs) System.out.println("FrontEndORB readingInitiate(), sending one answer back");
		// An empty list still produces one callback, with an empty array.
		int s=l.size();
		ReturnedRawData[] rrda=new ReturnedRawData[s];
		Date d=null;
		// One timestamp is shared by every entry and by the callback itself.
		d=new Date();
		WhatDaq w;
		for(int i=0;i<s;i++) {
			w=l.get(i);
			// A zero-filled buffer sized by getLength, e.g. length 40 gives 40 zero bytes. A
			// negative length throws NegativeArraySizeException.
			rrda[i]=new ReturnedRawData(0,d,new byte[w.getLength()]);
		}
		// The callback runs synchronously before the return. A RemoteException from rrdi reaches
		// this caller.
		rrdi.returnRawData(user,0,d,rrda);
		return 0;
	}


/**
* Terminate a reading.
* @param user user id.
*/
	public int readingTerminate(int user, ReturnRawDataInterface rrdi) throws RemoteException{
		numReadingTerminate++;
		if(classBugs) System.out.println("FrontEndORB invoke readingTerminate");
		return feui.readingTerminate(user, rrdi);
	}

	public String toString() {
		return "FrontEndORB, isIIOP: "+isIIOP;
	}
static int numDownloadBegin=0;
static int numDownloadEnd=0;
static int numReadingInitiate=0;
static int numReadingTerminate=0;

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
* Report Statistics.
*/
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb=new StringBuffer();
		sb.append("\r\nFrontEndORB:");
		if(numDownloadBegin!=0) sb.append("\r\n\tnumDownloadBegin: "+numDownloadBegin);
		if(numDownloadEnd!=0) sb.append("\r\n\tnumDownloadEnd: "+numDownloadEnd);
		if(numReadingInitiate!=0) sb.append("\r\n\tnumReadingInitiate: "+numReadingInitiate);
		if(numReadingTerminate!=0) sb.append("\r\n\tnumReadingTerminate: "+numReadingTerminate);
		if(numReportStatistics!=0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
	static int numReportStatistics=0;

	/**
	 * A non-static inner class, so an instance needs an existing FrontEndORB. Every method only
	 * logs and returns 0.
	 */
	public class FrontEndORBTest implements FrontEndUserInterface {
/**
* initiate download.
* @param user user id.
*/
	public int downloadBegin(int user) {
		System.out.println("FrontEndORBTest, Implement downloadBegin");
		return 0;
	}

/**
* Acknowledge download end
* @param user user id.
*/
	public int downloadEnd(int user) {
		System.out.println("FrontEndORBTest, Implement downloadEnd");
		return 0;
	}

/**
* Initiate a reading.
* @param user user id.
* @param l list of devices to read.
* @param number request id.
* @param rrdi receiver of the data.
*/
	public int readingInitiate(int user, List<WhatDaq> l, String number, ReturnRawDataInterface rrdi) {
		System.out.println("FrontEndORBTest, Implement readingInitiate");
		return 0;
	}

/**
* Terminate a reading.
* @param user user id.
*/
	public int readingTerminate(int user, ReturnRawDataInterface rrdi){
		System.out.println("FrontEndORBTest, Implement readingTerminate");
		return 0;
	}

}
}
