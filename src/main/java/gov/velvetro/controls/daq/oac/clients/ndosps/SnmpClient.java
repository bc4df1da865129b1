/*
 * Reads and writes values on an SNMP v2c agent through snmp4j, sending each request from a fresh
 * UDP transport and session. Gets for OIDs under six fixed table column prefixes are answered from
 * an in-memory cache that only snmpGetBulk() fills; other OIDs go out as a single live GET, and
 * snmpSet sends one SET. An OID starting with "." is first prefixed with oidBase, and every
 * request shares one lazily built target. snmpGetBulk() must run before a cached OID returns
 * anything but null. Static helpers convert floats to and from Opaque payloads and read 16-bit
 * values from octet strings, and main is a command-line driver.
 */
package gov.velvetro.controls.daq.oac.clients.ndosps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.PDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpClient {
    private String groupID = null;
    private String strIPAddress = null;	
    private String community = null;
    private String oidBase = null;
    private int nonRepeaters = 0;
    /**
     * Max repetitions for bulk requests when HVflag is off; with HVflag on, a fixed 8 is used and
     * this value is ignored.
     */
    private int maxRepetitions = 6;
    /**
     * Row index appended to each column prefix to start the first bulk pass; the default 0 starts
     * each column at "prefix.0".
     */
    private int bulkInitialOIDSuffix = 0;
    /**
     * Turns on the second bulk pass, which starts at row 408, and the fixed max repetitions of 8.
     */
    private boolean HVflag = false;
    private boolean verbose = false;

    /**
     * Built once by getTarget(String,String) or supplied through setTarget, then reused by every
     * request.
     */
    private CommunityTarget target = null;
    /**
     * Keys are full dotted OIDs with no leading dot, as rebuilt in snmpGetBulk(), so a lookup only
     * hits when it matches the complete OID including the row index.
     */
    private Hashtable<String,Variable> datapoolMap  = new Hashtable<String,Variable> ();
    /**
     * Column prefixes that mark an OID as served from the cache; a requested OID counts as pooled
     * when it begins with any of them.
     */
    private ArrayList<String> datapoolOIDList  = new ArrayList<String>();

    public SnmpClient(){
    	// Adds one prefix per column number; for example, 5 gives "1.3.6.1.4.1.19947.1.3.2.1.5".
    	int[] props = new int[] {4,5,6,7,8,10};
    	for (int i = 0; i < props.length; i++){
        	datapoolOIDList.add("1.3.6.1.4.1.19947.1.3.2.1."+props[i]);
    	}
    }
	/**
	 * Once a target exists it is returned as is, so IP and community arguments passed on later
	 * calls have no effect; only setTarget can replace it.
	 */
	public Target getTarget(String stIP, String community) {
		if (target != null){
			return target;
		}
		  Address targetAddress = GenericAddress.parse(stIP);
		  target = new CommunityTarget();
		  target.setCommunity(new OctetString(community));
		  target.setAddress(targetAddress);
		  target.setVersion(SnmpConstants.version2c);
		  target.setTimeout(5000); // milliseconds
		  target.setRetries(5);
		  return target;
	}
	
	/**
	 * A pooled OID is read from the cache with no network traffic and returns null if no refresh
	 * has stored it; any other OID triggers a live GET.
	 */
	public Variable snmpGet(String strOID) {
		if (strOID.startsWith(".")) strOID = oidBase + strOID;
		if (inDatapool(strOID)){
			return snmpGetBulk(strOID);
		}
		return _snmpGet(strOID);
	}
	/**
	 * With oidBase "1.3.6.1.4.1.19947.1.3.2.1", ".4.1" expands to "1.3.6.1.4.1.19947.1.3.2.1.4.1",
	 * which starts with the column 4 prefix and returns true.
	 */
	private boolean inDatapool(String strOID){
		if (strOID.startsWith(".")) strOID = oidBase + strOID;
		for (int i = 0; i < datapoolOIDList.size(); i++){
			if (strOID.startsWith(datapoolOIDList.get(i))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null for an OID that was never fetched or that was removed when a failed first pass
	 * cleared the cache.
	 */
	public Variable snmpGetBulk(String strOID) {
		if (strOID.startsWith(".")) strOID = oidBase + strOID;
		return datapoolMap.get(strOID);
	}
	
	/**
	 * Refreshes the cache. The loop condition always allows pass 0 and allows pass 1 only when
	 * HVflag is set. Each pass opens and closes its own transport and session.
	 */
	public void snmpGetBulk () {
		  Target target = getTarget(strIPAddress,community);
	      TransportMapping transport = null;
	      Snmp snmp = null;
	      // The second pass (HV only) continues the table walk at row index 408.
	      for (int kk = 0;   (kk < 2) && (   isHVflag() || kk <= 0); kk++){
		    try {
		      transport = new DefaultUdpTransportMapping();
		      transport.listen();
		      PDU pdu = new PDU();
		      // A bulk request returns the successors of each start OID, so starting at "prefix.0"
		      // yields rows 1, 2 and so on. With the defaults (6 repetitions, 0 non-repeaters, 6
		      // columns), a reply holds up to 36 bindings.
		      if (kk == 0){
	        	 for (int i = 0; i < datapoolOIDList.size(); i++){
			      pdu.add(new VariableBinding(new OID(datapoolOIDList.get(i)+"."+
					  getBulkInitialOIDSuffix()))
				 );
	        	 }
		      } else	 if (kk == 1){
		        	 // The HV pass continues each column from row 408; with 8 repetitions, it
		        	 // returns up to 48 bindings.
		        	 for (int i = 0; i < datapoolOIDList.size(); i++){
					      pdu.add(new VariableBinding(new OID(datapoolOIDList.get(i)+"."+408))
						 );
		        	 }
		      }
			  pdu.setType(-91);
		      pdu.setNonRepeaters(getNonRepeaters());
		   	 if (isHVflag()  ){
		   		  pdu.setMaxRepetitions(8);
			  }else {
				  pdu.setMaxRepetitions(getMaxRepetitions());
			  }
			 

		      pln("snmpClient:"+groupID+": strOID=strOID|");
		      // Send the PDU
		      snmp = new Snmp(transport);
		      ResponseEvent response = snmp.getBulk(pdu, target);
		      pln("snmpClient:"+groupID+": res=" + response);	  
		      
		      // Hashtable.get locks the same monitor, so a cache read waits until the whole reply
		      // of this pass has been stored.
		      synchronized(datapoolMap){

		      if (response != null) {
		        if (response.getResponse() != null) {
			            pln("snmpClient:"+groupID+":OID:strOID| res=" + response.toString());
			            pln("snmpClient:"+groupID+":OID:strOID| status=" + response.getResponse().getErrorStatusText());
			            if (response.getResponse().getErrorStatusText().equalsIgnoreCase("Success")){
				            PDU pduresponse = response.getResponse();
							Vector<VariableBinding> vb = pduresponse.getVariableBindings();
							int sz = vb.size();
							pln("respone size="+sz);
							for (int j = 0; j < sz; j++){
								VariableBinding e = vb.elementAt(j);
								pln("E["+j+"]="+e+"|"+ e.toString()+"|");
								Variable v  =  e.getVariable() ;
								
								// Rebuilds the OID as a dotted string without a leading dot, so
								// the keys match OIDs built from datapoolOIDList.
								int[] oids = e.getOid().getValue();
								String _oid =  "";
								for (int i = 0; i < oids.length; i++){
									if (i > 0) _oid += ".";
									_oid += oids[i];
								}
								pln("E["+j+"]=OID="+_oid+"|");
								// Overwrites entries by key; entries from earlier refreshes that
								// this reply does not return stay in the cache.
								datapoolMap.put(_oid,v);
								pln("E["+j+"]="+v+"| syntax="+v.getSyntax()+"| syntaxStr="+v.getSyntaxString()+"|");
							}
			            }	else {
			            	// Only a failed first pass empties the cache; if the second pass
			            	// fails, the rows stored by the first pass are kept.
			            	if (kk == 0) datapoolMap.clear();
			            }
		        } else {
		         	if (kk == 0) datapoolMap.clear();
			        Exception s = response.getError();
	
					if (s != null){
						System.out.println("---- response has error 0--");
						s.printStackTrace();
						System.out.println("---- response has error 1--");
		        		// The exception is thrown inside the try, so the Throwable catch below
		        		// takes it; the pass is logged and abandoned, and the exception never
		        		// leaves the method.
		        		throw new RuntimeException("Error in snmpGet: OID=strOID IP=" + strIPAddress + " comm="+community,s);
		        	}
		        }
		      } else {
		        System.out.println(new Date()+":"+strIPAddress+"| k="+kk+" respone is null");
		        if (kk == 0) datapoolMap.clear();
		     }
		    }
		    }
		    catch (Throwable ioe) {
		    	// Every failure is printed, followed by a 3-second pause before the next pass or
		    	// the return.
		    	System.out.println("---- Unexpected1 in snmpGetBulk:OID=strOID IP=" + strIPAddress + " comm="+community+":\nerror="+ioe.getMessage());
		    	ioe.printStackTrace();
		   	    try { 
				Thread.sleep(3000);
		          	    } catch (Throwable t){}
		    }
	        finally {
	           // Each close is guarded separately, so a null transport or session left by a failed
	           // setup does not stop the other closes.
	           try { transport.close(); } catch (Throwable t){}
	           try { snmp.close(); } catch (Throwable t){}
	           try { transport.close(); } catch (Throwable t){}
		     }
	      }
    }
	
	/**
	 * Live single GET that returns the variable of the first binding in the reply. It returns null
	 * on a timeout or an empty successful reply, and throws RuntimeException on a non-success
	 * status or an IOException.
	 */
	public Variable _snmpGet(String strOID) {
		  Target target = getTarget(strIPAddress,community);
	      TransportMapping transport = null;
	      Snmp snmp = null;
	      try {
	      transport = new DefaultUdpTransportMapping();
	      transport.listen();
	      PDU pdu = new PDU();
	      if (strOID.startsWith(".")) strOID = oidBase + strOID;
	      pdu.add(new VariableBinding(new OID(strOID)));
	      pdu.setType(PDU.GET);

	      pln("snmpClient:"+groupID+": strOID=" + strOID + "|");
	      // Send the PDU
	      snmp = new Snmp(transport);
	      ResponseEvent response = snmp.get(pdu, target);
	      pln("snmpClient:"+groupID+": res=" + response);	  
	      // A timeout returns null here, while snmpSet throws in the same case.
	      if (response == null || response.getResponse() == null) {
	            System.out.println("Feeling like a TimeOut occured:OID=" + strOID);
	         return null;
	      }
	      pln("snmpClient:"+groupID+":OID:" + strOID + "| res=" + response.toString());
	      pln("snmpClient:"+groupID+":OID:" + strOID + "| status=" + response.getResponse().getErrorStatusText());
	      if (response.getResponse().getErrorStatusText().equalsIgnoreCase("Success")){
	            PDU pduresponse = response.getResponse();
				Vector<VariableBinding> vb = pduresponse.getVariableBindings();
				int sz = vb.size();
				
				for (int j = 0; j < sz; j++){
					VariableBinding e = vb.elementAt(j);
					pln("E["+j+"]="+e+"|"+ e.toString()+"|");
					Variable v  =  e.getVariable() ;
					pln("E["+j+"]="+v+"| syntax="+v.getSyntax()+"| syntaxStr="+v.getSyntaxString()+"|");
					// Only the first binding is returned, since one OID was requested.
					return v;
					
				}
	      }	else {
	            throw new RuntimeException("Error in snmpGet: OID=" + strOID + " IP=" + strIPAddress + " comm="+community+":\n"+response.getResponse().getErrorStatusText());
	      }
	      } 
	      catch (IOException ioe) {
	        throw new RuntimeException("Error in snmpGet: OID=" + strOID + " IP=" + strIPAddress + " comm="+community,ioe);
	      }
	      finally {
	        try { snmp.close(); } catch (Throwable t){}

	      }
	      return null;
	}
	// The first three bytes are the opaque float header; the rest is the big-endian IEEE float.
	public static float getFloatFromOpaque(Opaque v){
		// For a 7-byte value, k=3 shifts by 24 and k=6 by 0; for example, payload bytes 3F 80 00
		// 00 give bits 0x3F800000, which decode to 1.0f.
		byte [] b = v.getValue();
		int bb = 0;
		for (int k = 3;k < b.length; k++){
			bb = bb | ((b[k] & 0xff) << (8*(b.length-1-k)));
		}
		return Float.intBitsToFloat(bb);		
	}
	/**
	 * Inverse of getFloatFromOpaque: writes the three fixed header bytes, then the float bits most
	 * significant first, so 1.0f stores 3F 80 00 00 in b[3..6].
	 */
	public static Opaque getOpaqueFromFloat(float v){
		int bb = Float.floatToIntBits(v);
		byte [] b = new byte[7];
		b[0]=(byte)0x9f;
		b[1]=0x78;
		b[2]=0x04;
		for (int k = 3;k < b.length; k++){
			b[k] = (byte)(255&(bb >> (8 *(b.length-k-1))));
		}
		return new Opaque(b);
	}
	/**
	 * Reads at most the first two bytes as an unsigned big-endian value from 0 to 65535;
	 * {0x01,0x02} gives 258. A single byte {0x05} lands in the high byte and gives 1280, and an
	 * empty value gives 0.
	 */
	public static int  getInt16FromOctet(OctetString v){
		byte [] b = v.getValue();
		int bb = 0;
		for (int k = 0; k < b.length && k < 2;k++){
			bb = bb | ((b[k] & 0xff) << (8*(1-k)));
		}
		return  bb;		
	}
	/**
	 * Diagnostic output only appears when verbose is set, but timeouts, errors and set values are
	 * printed unconditionally.
	 */
	private void pln(Object s){
		if (verbose){
			System.out.println(s);
		}
	}
	/**
	 * Walks a single table column with TableUtils and prints each returned binding; exceptions are
	 * printed, not thrown.
	 */
	public String dumpOIDlist(String tableOID){
		Target target = getTarget(strIPAddress,community);
		if (tableOID.startsWith(".")) tableOID = oidBase + tableOID;
		System.out.println("tableOID=" + tableOID);
		String oid = null;
		Snmp snmp = null;
		try{
			DefaultUdpTransportMapping udpTransportMap = new DefaultUdpTransportMapping();
			snmp = new Snmp(udpTransportMap);
			snmp.listen();
			PDUFactory pf = new DefaultPDUFactory(PDU.GET); 
			TableUtils tu = new TableUtils(snmp, pf);
			OID[] columns = new OID[1];
			columns[0] = new VariableBinding(new OID(tableOID)).getOid  ();
			// Null lower and upper bounds ask for the whole column.
			List<TableEvent> list = tu.getTable(target, 
				columns, null, null);
				for (int i = 0; i < list.size() && oid == null; i++) {
					System.out.println("getOID loop i=" + i);
					TableEvent te = list.get(i);
					VariableBinding[] vb = te.getColumns();
					if (vb != null) {
						for (int j = 0; j < vb.length && oid == null; j++) {
							String s  = vb[j].toString();
							System.out.println ("getOID:"+s);
				   		}
				   	} else {
						System.out.println("No VariableBinding found");
				   	}
				}
		} catch (Exception e){
			e.printStackTrace ();
		}
		finally {
		    try { snmp.close(); } catch (Throwable t){}
		}
		return oid;
	}
	private void testGet(String oid){
		try {
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "|");
			Variable v = snmpGet(oid);
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "| result=" + v+"|");
		} catch (Throwable t){
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "| exception");
			t.printStackTrace();
		} 
	}
	private void testSet(String oid, Variable input){
		try {
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid + "| input=" + input);
			snmpSet(oid,input);
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid );
		} catch (Throwable t){
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid + "| exception");
			t.printStackTrace();
		} 
	}
	/**
	 * Arguments are command, server, community, OID and, for set only, a value.
	 */
	public static void main(String[] args) throws Exception{
		if (args.length < 4){
			System.out.println("Usage: {read|bulk|bulkhv|set|dump} serverWithPort community OID [value]");
			System.out.println("NDOS : dump \"203.0.113.30/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("NDOS : dump \"203.0.113.31/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("NDOS : dump \"203.0.113.32/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("NDOS : dump \"203.0.113.33/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("NDOS : dump \"203.0.113.43/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("");			
			System.out.println("FAR  : dump \"203.0.113.140/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("FAR  : dump \"203.0.113.199/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("");
			System.out.println("FARHV: dump \"203.0.113.135/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("FARHV: dump \"203.0.113.136/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
			System.out.println("");
			System.out.println("examp: bulk \"203.0.113.43/161\" public 1.3.6.1.4.1.19947.1.3.2.1.5");
			System.out.println("examp: read sensor-host.example COMMUNITY_PLACEHOLDER 1.3.6.1.4.1.5528.100.4.1.2.1.7.2804425567");
			System.out.println("examp: dump sensor-host.example COMMUNITY_PLACEHOLDER 1.3.6.1.4.1.5528.100.4.1");
			System.exit(1);
		}
		String server = args[1];
		// A server without a port gets the standard SNMP port; "host" becomes "host/161".
		if (args[1].indexOf("/") == -1){
			server += "/161";
		}
		System.out.println("SNMP server:" + server+"|");
		String community = args[2];
		System.out.println("SNMP community:" + community+"|");
		String OID = args[3];
		System.out.println("SNMP OID:" + OID+"|");
		String cmd = args[0];
		SnmpClient scWeiner = new SnmpClient();
		scWeiner.setGroupID("group0");
		scWeiner.setStrIPAddress(server);
		scWeiner.setCommunity(community);
		Variable v = null;
		if ("dump".equalsIgnoreCase(cmd)){
			scWeiner.dumpOIDlist(OID);
		} else if ("read".equalsIgnoreCase(cmd)){
			// A pooled OID needs the bulk refresh first, otherwise snmpGet reads an empty cache
			// and prints null.
			if (scWeiner.inDatapool(OID)) scWeiner.snmpGetBulk();
			v = scWeiner.snmpGet(OID);
			
			// Syntax code 68 is treated as an Opaque float and printed decoded.
			if (v != null && v.getSyntax()  == 68){
				System.out.println("v=" + getFloatFromOpaque((Opaque)v));
			} else {
				System.out.println("v=" + v);
			}
		} else if ("bulk".equalsIgnoreCase(cmd)){
			scWeiner.setVerbose(true);
			scWeiner.snmpGetBulk();
			// The cache key includes the row index, so the OID argument must name one complete
			// cell.
			v = scWeiner.snmpGetBulk(OID);
			if (v != null && v.getSyntax()  == 68){
				System.out.println("v=" + getFloatFromOpaque((Opaque)v));
			} else {
				System.out.println("v=" + v);
			}
		} else if ("bulkhv".equalsIgnoreCase(cmd)){
			scWeiner.setVerbose(true);
			// Enables the second bulk pass before the refresh.
			scWeiner.setHVflag(true);
			scWeiner.snmpGetBulk();
			v = scWeiner.snmpGetBulk(OID);
			if (v != null && v.getSyntax()  == 68){
				System.out.println("v=" + getFloatFromOpaque((Opaque)v));
			} else {
				System.out.println("v=" + v);
			}
		}else if ("set".equalsIgnoreCase(cmd)){
			String vStr = args[4];
			Object o;
			// Text without a "." is sent as an Integer32 and anything else as an Opaque float;
			// "12" becomes Integer32 12 and "12.5" becomes an Opaque holding 12.5f.
			if (vStr.indexOf(".") == -1){
				o = new Integer32(Integer.parseInt(vStr));
			} else {
				o = getOpaqueFromFloat(Float.parseFloat(vStr));
			}
			System.out.println("v=" + o);
			scWeiner.snmpSet(OID, (Variable)o);
		}
	}
	public String getGroupID() {
		return groupID;
	}
	public boolean isVerbose() {
		return verbose;
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	/**
	 * Stays null until the first request or a setTarget call.
	 */
	public Target getTarget() {
		return target;
	}
	public void setStrIPAddress(String strIPAddress) {
		this.strIPAddress = strIPAddress;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public void setOidBase(String oidBase) {
		this.oidBase = oidBase;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getStrIPAddress() {
		return strIPAddress;
	}
	public String getCommunity() {
		return community;
	}
	public String getOidBase() {
		return oidBase;
	}
	/**
	 * Replaces the cached target, so getTarget(String,String) returns this one from then on.
	 */
	public void setTarget(CommunityTarget target) {
		this.target = target;
	}
	
	public void _snmpSet(String strOID, Variable value) {
        System.out.println("snmpSet: ip="+strIPAddress+" comm="+community+"|");
		System.out.println("set value="+value+"| syntax="+value.getSyntax()+"| syntaxStr="+value.getSyntaxString()+"|");
		if (value.getSyntax () == 68){
			System.out.println("set float v=" + getFloatFromOpaque((Opaque)value));
		} else {
			System.out.println("set integer v=" + value);
		}
	}
	
	/**
	 * Prints the value unconditionally before sending. A value with syntax 68 is assumed to be an
	 * Opaque float for that print.
	 */
	public void snmpSet(String strOID, Variable value) {
        System.out.println("snmpSet: ip="+strIPAddress+" comm="+community+"|");
		System.out.println("set value="+value+"| syntax="+value.getSyntax()+"| syntaxStr="+value.getSyntaxString()+"|");
		if (value.getSyntax () == 68){
			System.out.println("set float v=" + getFloatFromOpaque((Opaque)value));
		} else {
			System.out.println("set integer v=" + value);
		}
		Target target = getTarget(strIPAddress,community);
		  TransportMapping transport = null;
		  Snmp snmp = null;
		  try {
		  transport = new DefaultUdpTransportMapping();
		  transport.listen();
		  PDU pdu = new PDU();
		  if (strOID.startsWith(".")) strOID = oidBase + strOID;
		  pdu.add(new VariableBinding(new OID(strOID), value));
		  pdu.setType(PDU.SET);

		  pln("snmpClientSet:"+groupID+": strOID=" + strOID + "|");
		  // Send the PDU
		  snmp = new Snmp(transport);
		  ResponseEvent response = snmp.set(pdu, target);
		  pln("snmpClientSet:"+groupID+": res=" + response);	  
		  // A timeout throws, so the caller does not take it for a successful set.
		  if (response == null || response.getResponse() == null) {
		        System.out.println("Feeling like a TimeOut occured in settting:OID=" + strOID);
		        throw new RuntimeException("Timeout in snmpSet: OID=" + strOID + " IP=" + strIPAddress + " comm="+community);
		  }
		  pln("snmpClientSet:"+groupID+":OID:" + strOID + "| res=" + response.toString());
		  pln("snmpClientSet:"+groupID+":OID:" + strOID + "| status=" + response.getResponse().getErrorStatusText());
		  // On success, the reply bindings are only logged and nothing is returned.
		  if (response.getResponse().getErrorStatusText().equalsIgnoreCase("Success")){
		        PDU pduresponse = response.getResponse();
			Vector<VariableBinding> vb = pduresponse.getVariableBindings();
			int sz = vb.size();
			
			for (int j = 0; j < sz; j++){
				VariableBinding e = vb.elementAt(j);
				pln("E["+j+"]="+e+"|"+ e.toString()+"|");
				Variable v  =  e.getVariable() ;
				pln("E["+j+"]="+v+"| syntax="+v.getSyntax()+"| syntaxStr="+v.getSyntaxString()+"|");
				
			}
		  }	else {
		        // A non-success status throws with the agent's status text.
		        throw new RuntimeException("Error in snmpSet: OID=" + strOID + " IP=" + strIPAddress + " comm="+community+":\n"+response.getResponse().getErrorStatusText());
		  }
		  } 
		  catch (IOException ioe) {
		    throw new RuntimeException("Error in snmpSet: OID=" + strOID + " IP=" + strIPAddress + " comm="+community,ioe);
		  }
		  finally {
		    try { snmp.close(); } catch (Throwable t){}

		  }
	}

	/**
	 * The default of 0 makes every binding in a bulk request a repeater.
	 */
	public int getNonRepeaters() {
		return nonRepeaters;
	}
	public void setNonRepeaters(int nonRepeaters) {
		this.nonRepeaters = nonRepeaters;
	}
	public int getBulkInitialOIDSuffix() {
		return bulkInitialOIDSuffix;
	}
	public void setBulkInitialOIDSuffix(int bulkInitialOIDSuffix) {
		this.bulkInitialOIDSuffix = bulkInitialOIDSuffix;
	}
	public int getMaxRepetitions() {
		return maxRepetitions;
	}
	public void setMaxRepetitions(int maxRepetitions) {
		this.maxRepetitions = maxRepetitions;
	}
	public boolean isHVflag() {
		return HVflag;
	}
	public void setHVflag(boolean vflag) {
		HVflag = vflag;
	}


}
