package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * OpenAccessClientItem is a FrontEndNodeItem which adds the OpenAccessClients
 * to both the collection list, as well as the snapshots.
 */
public class OpenAccessClientItem extends FrontEndNodeItem 
								implements SchedulerState, DaqJobStatusInterface, Serializable{
	
	private static final long serialVersionUID = 1L;

	private static transient boolean classBugs = false;
	private static transient int numConstructors = 0;
	private static transient int numWhatDaqs = 0;
	private static transient int numSchedulerEnd = 0;
	private static transient int numReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;

	
	private OpenAccessClient client = null;
    
    /**
     * Build this to wrap an OpenAccessClient
     * @param client 
     * @param saveNodeOnly
     * @param saveAllAccelerators
     * @param saveExternal
     * @param snapshot
     * @param rDA
     * @param trackChanges
     */
    public OpenAccessClientItem(OpenAccessClient client,
			boolean saveNodeOnly,
			boolean saveAllAccelerators, 
			boolean saveExternal,
			boolean snapshot,
			boolean rDA,
			boolean trackChanges){
    	// Trunk and node come from the client. The name gets the service client name appended, so
    	// items for different clients differ.
    	super(client.getOperationalFETrunk(),client.getOperationalFENode(),saveNodeOnly,saveAllAccelerators,saveExternal,
    			snapshot,rDA,trackChanges);
    	setDataItemId(24);
    	this.client = client;
    	name = name + "_" + client.getServiceClientName();
    	++numConstructors;
	}


    /**
     * For debugging, something to string
     */
    public String toString(){
    	return "OpenAccessClientItem, " + name + " ";
    }
    

	/**
	 * @return Returns the client.
	 */
    public OpenAccessClient getClient(){
		return client;
	}



	/**
     * Collects the devices of this node and adds in the Open Access Client.
     * If the client is not running on a PseudoNode, the FrontEndNode of the
     * client is queried as well.
     */
   public Vector<Serializable> whatDaqs(int daqId, ReceiveData poolMember, DataSchedulerInterface dSO){
       ++numWhatDaqs;
    	int insertDaqId = daqId;	
    	if (classBugs) {
        	System.out.println("OpenAccessClientItem whatDaqs()");
        }
		// Replaced on every call with the node's current list.
		whatDaqVector = SaveDaq.nodeSaveDaq(this, daqId, saveStatistics, poolMember, dSO);
        
        if (classBugs){
        	System.out.println("OpenAccessClientItem whatDaqs for: " + this +",  found " + whatDaqVector.size());
       }
        
        /* 
         * Now check the ClientPseudoAcnetInfo if it is not a pseudonode, we need to query 
         * the FE node, thus save what we got, and add additional entries for the FE node.
         */
        if(client.getPseudoAcnetNodeInfo().isPseudoNode() == false){
        	if (classBugs){
        		System.out.println("OpenAccessClientItem, client: " + client + ", pseudoAcnetNodeInfo: " + client.getPseudoAcnetNodeInfo() +", is not a PseduoNode, looking up FrontEndNodeInfo");
        	}
        	// For a real node, the client's front end is queried as well and its entries are
        	// appended after the node's own.
        	FrontEndNodeItem feNodeItem = new FrontEndNodeItem(client.toString(), true, true, true, true, true, false);
        	Vector moreWhatDaqs = SaveDaq.nodeSaveDaq(feNodeItem, daqId, saveStatistics, poolMember, dSO);
        	if (classBugs){
        		System.out.println("OpenAccessClientItem moreWhatDaqs for client node found " + moreWhatDaqs.size());
        	}
        	if(moreWhatDaqs  != null) whatDaqVector.addAll(moreWhatDaqs);
        }
        
        if (classBugs){
        	System.out.println("OpenAccessClientItem whatDaqs total returned " + whatDaqVector.size());
        }
        
        // renumber the receive data ids into a new list and save the snapshot
        Vector workingDaqVector = new Vector();
        WhatDaq whatDaq = null;
        for (int i = 0; i < whatDaqVector.size(); i++) {
        	whatDaq = (WhatDaq) whatDaqVector.elementAt(i);
         	if (classBugs) {
        		System.out.println("OpenAccessClientItem, " + whatDaq);
        	}
        	// Ids are renumbered consecutively from daqId over the combined list, e.g. daqId 100
        	// with 3+2 entries gives 100 to 104. The WhatDaq objects are changed in place.
        	whatDaq.setReceiveDataId(insertDaqId++);
        	workingDaqVector.add(whatDaq);
        }
        
     
		if(saveStatistics != null){
			// The snapshot records the renumbered list.
			saveStatistics.ftpSnap(name, workingDaqVector);
		}
        return workingDaqVector;
    }   

   /**
    * Return true if this client belongs to the ssdnClass.
    * @param ssdnClass
    */
   public boolean isOacClass(int ssdnClass){
   	if(client.getSSDNClass() == ssdnClass){
   		return true;
   	}
   	else {
   		return false;
   	}
   }


   /* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#schedulerEnd(int)
	 */
	public void schedulerEnd(int fate) {
		// Only counts the call; the fate is not used.
		++numSchedulerEnd;
	}

	public static String reportStatistics(){
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientItem:");
		if(numConstructors != 0){
			sb.append("\r\n\tnumConstructors: " + numConstructors);
		}
		if(numWhatDaqs != 0){
			sb.append("\r\n\tnumWhatDaqs: " + numWhatDaqs);
		}
		if(numSchedulerEnd != 0){
			sb.append("\r\n\tnumSchedulerEnd: " + numSchedulerEnd);
		}
		
		if(lastClearedStatistics != null){
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}		
		if(numReportStatistics != 0){
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		sb.append("\r\n");
		return sb.toString();
	}


	public static void clearStatistics(){
		// numReportStatistics is not reset.
		lastClearedStatistics = new Date();
		numConstructors = 0;
		numWhatDaqs = 0;
		numSchedulerEnd = 0;

	}


	public static void setClassBugs(boolean b) {
		classBugs = b;	
	}


	public static boolean isClassBugs() {
		return classBugs;
	}
}
