/*
 * Builds the "H" variant of the Eventl client, then audits front-end assignments when consolidated
 * engines are enabled. It walks the nodes whose IP address contains a fixed substring and keeps
 * only in-service, non-obsolete front-ends whose first FrontEndStatus names a primary DAE. Any
 * such front-end whose DAE is none of five named DAEs is added to a tab-separated list, which is
 * printed and mailed as one alert.
 */
package gov.velvetro.controls.daq.oac.clients.eventh;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.eventl.Eventl;

import java.util.Iterator;

public class Eventh extends Eventl
{
	public Eventh(OpenAccessClient driver)
	{
		super(driver, "H", "H");

		//	Monitor all front-ends.
		//		Establish a list of all node names matching the test.
		//		Identify, for each, the primary DAE.
		//		If not an H supplier, if not already on the list...
		//		...add to list and message below.
		
		if(!Monitor.consolidatedEngines())
			return;
		
		// Node names are appended with a trailing tab; if nothing is appended, no message or mail
		// is produced.
		StringBuffer	unassignedFrontEnds = new StringBuffer();
		
		Iterator		supplierNodes = AcnetNodeTables.getMatchingIpAddressSubstring("203.0.113");
		
		String			node = null;
		AcnetNodeInfo	anfo = null;
		FrontEndStatus	fes = null;
		
		// Looked up once before the loop; the test below compares by reference (==), so a
		// front-end counts as assigned only when getDAE returned this same DAEStatus object.
		DAEStatus		dceCL = DAEStatus.getDAE("DCE44");
		DAEStatus		dceAZ = DAEStatus.getDAE("DUE03");
		DAEStatus		dueAZ = DAEStatus.getDAE("DUE05");
		DAEStatus		dceAD = DAEStatus.getDAE("VENUS");
		DAEStatus		dceBD = DAEStatus.getDAE("SATURN");
		
		while(supplierNodes.hasNext())
		{
			node = (String)supplierNodes.next();
			
			// Stops at the first failing test, so a node without node info is skipped before any
			// isOutOfService call on null.
			if(((anfo = AcnetNodeInfo.get(node)) == null) || anfo.isOutOfService() || anfo.isObsolete() || !anfo.isFrontEnd())
				continue;
			
			if((fes = FrontEndStatus.get(anfo.getTrunk(), anfo.getNode(), 0)) == null)
			{
				continue;
			}
			
			// Non-primary front-ends are only logged to the console and are never added to the
			// mailed list.
			if(!fes.isPrimaryDAE())
			{
				System.out.println("Eventh, not primary dae " + node + ", " + fes.getDAE());
				continue;
			}
			
			if((fes.getDAE() == dceCL) || (fes.getDAE() == dueAZ) || (fes.getDAE() == dceAZ) || (fes.getDAE() == dceAD) || (fes.getDAE() == dceBD))
			{
				continue;
			}
			
			unassignedFrontEnds.append(node + "\t");
		}
		
		if(unassignedFrontEnds.length() > 0)
		{
			System.out.println("Front-ends needing HINS consolidation: " + unassignedFrontEnds.toString());
			Monitor.alertEngineMail("HINS consolidation assignments", "Front-ends needing HINS consolidation: " + unassignedFrontEnds.toString());
		}
	}
	
	/**
	 * Each call constructs a new client, which repeats the whole front-end audit in the
	 * constructor.
	 */
	public static Eventh getEventh()
	{
		return new Eventh(OpenAccessHost.getClient("Eventh"));
	}
}
