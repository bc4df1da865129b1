/*
 * Test client that looks up a remote front end over RMI, builds a device list, sends it ten
 * reading requests and prints the statistics of the one return-data receiver they share. The list
 * comes from test2, which trims the devices of a front-end node to minimal form; test1 builds a
 * fixed list instead.
 */
package gov.velvetro.controls.daq.fe;

import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
*Test client that sends reading requests to a remote DAQ front end.
*/
public class Client implements DbServer.Constants {

	public static Vector<Serializable> getDevices2() {
		FrontEndNodeItem feni=new FrontEndNodeItem("frignf",true,true,false,false,false,false);
		Vector d=feni.whatDaqs(1,null,null);
		System.out.println("NDevices found "+d.size());
		return d;
	}

	public static WhatDaqMinimal convertWD(WhatDaq w) {
		// Copies only the fields the remote reading call needs, in constructor order.
		return new WhatDaqMinimal(w.getDeviceIndex(),w.getPropertyIndex(), 
			w.getDeviceName(), w.getTrunk(), w.getNode(), w.getLength(), w.getOffset(), w.getDefaultLength(), w.getMaxLength(), w.getSSDN());
	}

	public static void getDevices() {
		try { 
			String query="SELECT name FROM accdb.device WHERE di < 10";
			ResultSet rs=DbServer.getDbServer("adbs").executeQuery(query);
			while (rs.next()) {
				System.out.println(rs.getString("name"));
			}
		} catch(SQLException mysqle) {
			// Prints the first error, then walks the chained SQLExceptions on the same line, each
			// after a tab.
			System.out.println(mysqle);
			SQLException next=mysqle.getNextException();
			while(next!=null) {
				System.out.print("\t"+next);
				next=next.getNextException();
			}
		}
	}

	/**
	 * The same a3 object is added twenty times, so the list holds 22 entries and the last 20 share
	 * one reference.
	 */
	static ArrayList<WhatDaqMinimal> test1() {
		ArrayList<WhatDaqMinimal> availableNodes=new ArrayList<WhatDaqMinimal>();
		byte []ssdn={9,(byte)0xcd,3,0x69,0,1,0,3};
		WhatDaqMinimal a1=new WhatDaqMinimal(69741,12,"Z:NFAC03",9,205,4,0,4,4,ssdn);
		byte []ssdn1={9,(byte)0xcd,3,0x68,0,1,0,2};

		availableNodes.add(a1);
		WhatDaqMinimal a2=new WhatDaqMinimal(67422,13,"Z:NFAC02",9,205,40,0,4,40,ssdn1);
		byte []ssdn2={9,(byte)0xcd,1,4,01,06,02,0};
		availableNodes.add(a2);
		WhatDaqMinimal a3=new WhatDaqMinimal(69213,12,"Z:NFTC02",9,205,4,0,4,4,ssdn2);
		for(int i=0;i<20;i++) {
			availableNodes.add(a3);
		}
		return availableNodes;
	}

	static ArrayList<WhatDaqMinimal> test2() {
		Vector v=getDevices2();
		ArrayList<WhatDaqMinimal> al=new ArrayList<WhatDaqMinimal>(v.size()/2);
		int ii=0;
		for(Enumeration e=v.elements();e.hasMoreElements();) {
			al.add(convertWD((WhatDaq)e.nextElement()));
			// Post-increment means the check sees the count before this add, so v.size()/4+1 items
			// are kept: with 8 devices, quarter is 2 and the loop breaks after the third add.
			if(ii++>=(v.size()/4)) break;
		}
		return al;
	}

/**
* main method.
*/
	public static void main(String[] args) throws Exception {
		FEDaqInterface fedi;

        // The RMI security manager is installed only when none is set yet.
        if(System.getSecurityManager()==null) {
        	if(System.getSecurityManager()==null) {
                System.setSecurityManager(new RMISecurityManager());
                System.out.println("DaqClient setSecurityManager");
			}
		}

		String server="rmi://daq-host.example:2005/frignf";
		fedi=(FEDaqInterface)Naming.lookup(server);
		RemoteReturnData rrd=new RemoteReturnData();
		OnceImmediateEvent m=new OnceImmediateEvent();
		ArrayList<WhatDaqMinimal> al=test2();
		System.out.println(new Date());
		for(int i=0;i<10;i++) {
			// Pauses five seconds before the sixth request, splitting the ten into two bursts of
			// five.
			if(i==5) try {Thread.sleep(5000);} catch(Exception e) {}
			// Each request gets a distinct client name, nameID plus 0 to 9, but the same list,
			// event and receiver.
			fedi.ReadingInitiate(rrd.nameID+i,al,m,rrd);
		}
		rrd.printStats();
		System.out.println(new Date());
	}
}
