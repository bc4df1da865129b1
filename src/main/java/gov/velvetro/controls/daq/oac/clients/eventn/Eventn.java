/*
 * Builds an Eventl client with "N" for both arguments. When consolidated engines are enabled, it
 * also scans the nodes matched by an address substring. It keeps in-service, non-obsolete
 * front-ends whose primary engine is none of four named engines. It then prints and mails their
 * names as one tab-separated list.
 */
package gov.velvetro.controls.daq.oac.clients.eventn;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.eventl.Eventl;

import java.util.Iterator;

public class Eventn extends Eventl
{
	public Eventn(OpenAccessClient client)
	{
		super(client,"N","N");
		
		// Without consolidated engines the instance is only the base Eventl client, and no scan or
		// alert happens.
		if(!Monitor.consolidatedEngines())
			return;
		
		String node;
		Iterator nodes;
		StringBuffer frontends=new StringBuffer();
		DAEStatus primary=null,secondary=null;
		FrontEndStatus node_status;
		AcnetNodeInfo node_info;
		
		nodes=AcnetNodeTables.getMatchingIpAddressSubstring("203.0.113");
		// The engines are compared below by reference, so these lookups must return the same
		// objects that FrontEndStatus reports.
		DAEStatus bcst = DAEStatus.getDAE("DCE47");
		DAEStatus lcst = DAEStatus.getDAE("DUE40");
		DAEStatus bci = DAEStatus.getDAE("VENUS");
		DAEStatus clock = DAEStatus.getDAE("SATURN");
		
		while(nodes.hasNext())
		{
			node=(String)nodes.next();
			node_info=AcnetNodeInfo.get(node);
			if(node_info==null) continue;
			if(node_info.isOutOfService()) continue;
			if(node_info.isObsolete()) continue;
			if(!node_info.isFrontEnd()) continue;
			
			node_status=FrontEndStatus.get(node_info.getTrunk(),node_info.getNode(),0);
			if(node_status==null)
			{
				continue;
			}
			// Non-primary nodes are logged and skipped.
			if(node_status.isPrimaryDAE()!=true)
			{
				System.out.println("Eventn, not primary dae "+node+", "+node_status.getDAE());
				continue;
			}
			// front-ends already served by one of these engines need no reassignment
			if(node_status.getDAE()==bcst || node_status.getDAE()==lcst || node_status.getDAE()==bci || node_status.getDAE()==clock)
			{
				continue;
			}
			frontends.append(node+"\t");
		}
		// An empty buffer means no front-end qualified, so no mail is sent.
		if(frontends.length()>0)
		{
			System.out.println("Front-ends needing NML consolidation: "+frontends.toString());
			Monitor.alertEngineMail("NML consolidation assignments","Front-ends needing NML consolidation: "+frontends.toString());
		}
	}
	/**
	 * Each call constructs a new instance, so it repeats the scan and may send the alert again.
	 */
	static public Eventn getEventn()
	{
		return(new Eventn(OpenAccessHost.getClient("Eventn")));
  }
}
