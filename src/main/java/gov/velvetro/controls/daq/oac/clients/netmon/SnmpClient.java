/*
 * Sends SNMP v2c get, set and table-walk requests to one agent, configured through setters for
 * address, community, OID base and a log label. Each request first builds or reuses a shared
 * CommunityTarget, then opens a fresh UDP transport and Snmp session, sends one request
 * synchronously and closes both in a finally block, so no socket outlives a call. OIDs that start
 * with a dot are prefixed with oidBase. Static helpers convert between floats and a 7-byte Opaque
 * layout and read a 16-bit big-endian value from an OctetString, and main drives the class from
 * the command line.
 */
package gov.velvetro.controls.daq.oac.clients.netmon;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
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
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpClient {
	
	private String groupID=null;
	private String strIPAddress=null;
   	private String community=null;
   	private String oidBase=null;
	/**
	 * Gates only the pln trace output; timeout notices and the snmpSet value lines print
	 * regardless.
	 */
	private boolean verbose=false;
	private Snmp snmpForTrap = null;
    /**
     * Built once by getTarget(ip, comm) and reused for every request until setTarget replaces it.
     */
    private CommunityTarget target=null;

	
	/**
	 * Once a target exists, ip and comm are ignored, so changing the address or community after
	 * the first request has no effect unless setTarget is called. With a 5000 ms timeout and 5
	 * retries, an agent that never answers can hold a call for about six attempts of five seconds
	 * each, roughly 30 seconds.
	 */
	public Target  getTarget(String ip,String comm) {
	  	if (target!=null) return target;
	    Address targetAddress = GenericAddress.parse(ip);
	    target = new CommunityTarget();
	    target.setCommunity(new OctetString(comm));
	    target.setAddress(targetAddress);
	    target.setVersion(SnmpConstants.version2c);
	    target.setRetries(5);
	    target.setTimeout(5000);
		return target;
	}
	
	// Receives traps
    CommandResponder trapPrinter = new CommandResponder() {
      // Synchronized on the responder object, so PDUs arriving together are printed one at a time
      // rather than interleaved.
      public synchronized void processPdu(CommandResponderEvent e) {
        PDU command = e.getPDU();
        System.out.println("**** processPdu GOT A PDU ***");
        if (command != null) {
          System.out.println(command.toString());
        }
        e.setProcessed(true);
      }
    };
    
    // Uses the 'cached' values gotten automatically in getTarget
    public Variable snmpGet(String oidstr) {
    	  // This must run before the send, because target is only set here or through setTarget.
    	  getTarget(strIPAddress,community);  // create target if necessary

    	  TransportMapping transport = null;
    	  Snmp snmp =null; 
          try {
    	    transport = new DefaultUdpTransportMapping();
      	    // Starts the transport's receive side so the response can arrive on it.
      	    transport.listen();   	    
    	    PDU pdu = new PDU();
    	    if (oidstr.startsWith(".")) {
    	    	oidstr = oidBase + oidstr;
      	    }
    	    pdu.add(new VariableBinding(new OID(oidstr)));
    	    pdu.setType(PDU.GET);
    	    pln("snmpClient:"+groupID+": strOID="+oidstr+"|");
    	    snmp = new Snmp(transport);

    	    // Sending UDP Read Request
    	    ResponseEvent res = snmp.get(pdu, target);
    	    
    	    pln("snmpClient:"+groupID+": res="+res);
    	   
    	    // A null response is how the synchronous get reports that every retry timed out; the
    	    // method then returns null rather than throwing, so callers must treat null as no
    	    // answer.
    	    if ((res==null) || (res.getResponse() == null)) {
        		System.out.println("Feeling like a TimeOut occured ");
        		  return null;
    		}
        	pln("snmpClient:"+groupID+":OID:"+oidstr+ "| res=" + res.toString());
        	pln("snmpClient:"+groupID+":OID:"+oidstr+ "| status=" + res.getResponse().getErrorStatusText());

        	// Success is decided by comparing the status text, and any other status raises a
        	// RuntimeException that carries the text.
        	if (res.getResponse().getErrorStatusText().equalsIgnoreCase("Success")) {
        		// Extract the Variable
        		Vector<VariableBinding> e = res.getResponse().getVariableBindings();
        		int s = e.size(); 
        		// Returns the variable of the first binding, so the loop runs at most once; a
        		// successful response with no bindings falls through to the final return null.
        		for (int i=0;i<s;i++) {
        			VariableBinding vb = e.elementAt(i);
        			pln("E["+i+"]="+vb+"|"+vb.toString()+"|");
        			Variable v=vb.getVariable();
        			pln("E["+i+"]="+v+"| syntax="+v.getSyntax()+"| syntaxStr="+v.getSyntaxString()+"|");
        			return v;
        		}	
        	} else {
        		throw new RuntimeException("Error in snmpGet: OID="+oidstr+" IP="+strIPAddress+" comm="+community+":\n"+res.getResponse().getErrorStatusText());
        	}
    		
          } catch (IOException e) {
        	    // I/O failures while opening the transport or sending are rethrown unchecked, with
        	    // the OID, address and community in the message.
        	    throw new RuntimeException("Error in snmpGet: OID="+oidstr+" IP="+strIPAddress+" comm="+community,e);
        	  } finally {
        		// Each close is wrapped on its own, so one failing close, or a session that was
        		// never created, neither stops the others nor replaces the result or exception
        		// already on its way out.
        		try {transport.close();} catch (Throwable t) {}
        		try {snmp.close();} catch (Throwable t) {}
        		try {transport.close();} catch (Throwable t) {}
        	  }				
		return null;
	}
	
	
    // Uses the 'cached' values gotten automatically in getTarget
    public void snmpSet(String oidstr, Variable value) {
    	  // The value is logged first, with Opaque values shown decoded as floats through
    	  // getFloatFromOpaque.
    	  System.out.println("snmpSet: ip="+strIPAddress+" comm="+community+"|");
    	  System.out.println("set value="+value+"| syntax="+value.getSyntax()+"| syntaxStr="+value.getSyntaxString()+"|");
    	  if (value.getSyntax()==SMIConstants.SYNTAX_OPAQUE) System.out.println("set float v="+getFloatFromOpaque((Opaque)value));
    	  else  System.out.println("set integer v="+value);

    	  getTarget(strIPAddress,community);  // create target if necessary

    	  TransportMapping transport = null;
    	  Snmp snmp =null; 
          try {
    	    transport = new DefaultUdpTransportMapping();
      	    transport.listen();   	    
    	    PDU pdu = new PDU();
    	    if (oidstr.startsWith(".")) {
    	    	oidstr = oidBase + oidstr;
      	    }
    	    pdu.add(new VariableBinding(new OID(oidstr),value));
    	    pdu.setType(PDU.SET);
    	    pln("snmpClientSet:"+groupID+": strOID="+oidstr+"|");
    	    snmp = new Snmp(transport);

    	    // Sending UDP Set Request
    	    ResponseEvent res = snmp.set(pdu, target);
    	    
    	    pln("snmpClientSet:"+groupID+": res="+res);
    	   
    	    // A timeout on set is only printed and the method returns normally, unlike a
    	    // non-success status, which throws.
    	    if ((res==null) || (res.getResponse() == null)) {
    	    	System.out.println("Feeling like a TimeOut occured in settting");
    	    	return;
    		}
        	pln("snmpClientSet:"+groupID+":OID:"+oidstr+ "| res=" + res.toString());
        	pln("snmpClientSet:"+groupID+":OID:"+oidstr+ "| status=" + res.getResponse().getErrorStatusText());

        	if (res.getResponse().getErrorStatusText().equalsIgnoreCase("Success")) {
        		// Extract the Variable
        		Vector<VariableBinding> e = res.getResponse().getVariableBindings();
        		int s = e.size(); 
        		// The returned bindings are only logged; the caller gets nothing back from a
        		// successful set.
        		for (int i=0;i<s;i++) {
        			VariableBinding vb = e.elementAt(i);
        			pln("E["+i+"]="+vb+"|"+vb.toString()+"|");
        			Variable v=vb.getVariable();
        			pln("E["+i+"]="+v+"| syntax="+v.getSyntax()+"| syntaxStr="+v.getSyntaxString()+"|");
        		}	
        	} else {
        		throw new RuntimeException("Error in snmpSet: OID="+oidstr+" IP="+strIPAddress+" comm="+community+":\n"+res.getResponse().getErrorStatusText());
        	}
    		
          } catch (IOException e) {
        	    throw new RuntimeException("Error in snmpSet: OID="+oidstr+" IP="+strIPAddress+" comm="+community,e);
        	  } finally {
        		try {transport.close();} catch (Throwable t) {}
        		try {snmp.close();} catch (Throwable t) {}
        		try {transport.close();} catch (Throwable t) {}
        	  }				
		return;
	}
	
	/**
	 * Skips the three header bytes and folds the rest, most significant first, into the int bits
	 * of a float.
	 */
	public static float getFloatFromOpaque(Opaque v) {
    	int bytearraystart=3;
		byte[] ar = v.getValue();
    	int intbits = 0;
    	for (int i = bytearraystart; i < ar.length; i++) {
    		// For a 7-byte value ending 3F 80 00 00, bytes 3 to 6 shift by 24, 16, 8 and 0 to give
    		// 0x3F800000, which is 1.0f.
    		intbits |= (ar[i] & 255) << (((ar.length - 1) - i) * 8);
    	}
    	return Float.intBitsToFloat(intbits);
  	}
	
	/**
	 * Inverse of getFloatFromOpaque: three fixed header bytes followed by the float's IEEE bits,
	 * most significant first, so getFloatFromOpaque(getOpaqueFromFloat(f)) returns f.
	 */
	public static Opaque getOpaqueFromFloat(float f) {
		int fi =Float.floatToIntBits(f);
		byte[] ba = new byte[7];
		ba[0]= (byte)0x9f;
		ba[1]= (byte)'x';
		ba[2]= (byte)0x04;
		for (int i = 3; i < ba.length; i++) {
    		// For i=3 the shift is (7-3-1)*8=24, which takes the top byte; i=6 takes the lowest
    		// byte.
    		int j = (fi >> ((ba.length - i - 1) * 8)) & 0xff;
    		ba[i]= (byte) j;
    	}
    	return new Opaque(ba);
	}

	
	/**
	 * Reads at most the first two bytes as an unsigned big-endian value: {0x01,0x02} gives 258, a
	 * single byte {0x05} lands in the high position and gives 1280, and an empty string gives 0.
	 */
	public static int getInt16FromOctet(OctetString s) {
		byte[] ar = s.getValue();
    	int intbits = 0;
    	for (int i=0;((i<ar.length)&&(i<2)); i++) {
    		intbits |= (ar[i] & 255) << (( (2 - 1) - i) * 8);
    	}
    	return intbits;
  	}
	
	private void pln(Object o) {
		if (verbose) System.out.println(o);
	}
	
    /**
     * Walks the table under tableOID with TableUtils, using GET PDUs over a fresh session, and
     * prints each returned column binding; exceptions are printed, not thrown.
     */
    public String dumpOIDlist(String tableOID) {
    	  getTarget(strIPAddress,community);  // create target if necessary
    	  if (tableOID.startsWith(".")) {
    		  tableOID = oidBase + tableOID;
    	  }
    	  System.out.println("tableOID="+tableOID);
	  	  String retVal = null;

	  	  TransportMapping transport = null;
	  	  Snmp snmp =null; 
	  	  try {
	  		transport = new DefaultUdpTransportMapping();
	  		snmp = new Snmp(transport);
	  		snmp.listen();
	  		
	  		DefaultPDUFactory pduFactory = new DefaultPDUFactory(PDU.GET);
	  		TableUtils tu = new TableUtils(snmp,pduFactory);
	  		OID[] columnOIDs = new OID[1];
	  		// A single column OID, combined with the null lower and upper bounds passed to
	  		// getTable, asks for every row under that OID.
	  		columnOIDs[0] = new VariableBinding(new OID(tableOID)).getOid();
	  	
	  		// Get the table rows
	  		List<TableEvent> list= tu.getTable(target,columnOIDs, null, null);

	  		// Print the columns of each row
	  		for (int i = 0; ((i < list.size()) && (retVal == null)); i++) {
	  			System.out.println("getOID loop i="+i);
	  			TableEvent event = list.get(i);
	  			VariableBinding[] vbs = event.getColumns();
	  			if (vbs != null) {
	  				for (int j = 0; ((j < vbs.length) && (retVal == null));j++) {
	  					String str=vbs[j].toString();
	  					System.out.println("getOID:"+str);
	  				}
	  			} else {
	  				System.out.println("No VariableBinding found");
	  			}
	  		}
	  	} catch (Exception ex) {
	  		ex.printStackTrace();
	  	} finally {
	  		try {transport.close();} catch (Throwable t) {}
	  		try {snmp.close();} catch (Throwable t) {}
	  		try {transport.close();} catch (Throwable t) {}
	  	}
	  	return retVal;
    }

    /**
     * Catches and prints every Throwable, so a failed probe never propagates to the caller.
     */
    private void testGet(String oid) {
        try {
        	pln("TTTTTTTTTTTTTTTTesting oid="+oid+"|");
        	Variable val = snmpGet(oid);
        	pln("TTTTTTTTTTTTTTTTesting oid="+oid+"| result="+val+"|");
            } catch (Throwable t) {
        	pln("TTTTTTTTTTTTTTTTesting oid="+oid+"| exception");
         	   t.printStackTrace();
            }
    }

    private void testSet(String oid, Variable value) {
        try {
        	System.out.println("TTTTTTTTTTTTTTTTesting oid="+oid+"| input="+value);
        	snmpSet(oid, value);
        	System.out.println("TTTTTTTTTTTTTTTTesting oid="+oid);
            } catch (Throwable t) {
        	System.out.println("TTTTTTTTTTTTTTTTesting oid="+oid+"| exception");
         	   t.printStackTrace();
            }
    }

	/**
	 * Takes the operation, server, community, OID and, for set, a value; fewer than four arguments
	 * print the usage text and exit with status 1.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
    	  System.out.println("Usage: {read|set|dump} serverWithPort community OID [value]");
    	  System.out.println("examp: dump \"203.0.113.10/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    	  System.out.println("examp: read snmp-device.example mycommunity 1.3.6.1.4.1.5528.100.4.1.2.1.7.2804425567");
    	  System.out.println("examp: dump snmp-device.example mycommunity 1.3.6.1.4.1.5528.100.4.1");
    	  System.exit(1);
		}
  		String strIP = args[1];
  		// A server given without a slash gets the standard SNMP port, so host becomes host/161.
  		if (args[1].indexOf("/")==-1) strIP+="/161";
  		System.out.println("SNMP server:"+strIP+"|");
  		String comm = args[2];
  		System.out.println("SNMP community:"+comm+"|");
  		String oid = args[3];
  		System.out.println("SNMP OID:"+oid+"|");
  		String op = args[0];
  		SnmpClient client = new SnmpClient();
  		client.setGroupID("group0");
  		client.setStrIPAddress(strIP);
  		client.setCommunity(comm);
  		
  		Variable l_v=null;
        // An unrecognised operation does nothing after the client is set up.
        if ("dump".equalsIgnoreCase(op)) {
        	client.dumpOIDlist(oid);
        } else if ("read".equalsIgnoreCase(op)) {
        	l_v = client.snmpGet(oid);
        	// Opaque results are decoded as floats; anything else, including a null from a
        	// timeout, prints through string concatenation, such as v=null.
        	if (l_v!=null && l_v.getSyntax()==SMIConstants.SYNTAX_OPAQUE) System.out.println("v="+getFloatFromOpaque((Opaque)l_v));
        	else  System.out.println("v="+l_v);
        } else if ("set".equalsIgnoreCase(op)) {
        	String Svalue = args[4];
        	// A value without a dot is sent as Integer32 and any other as a float Opaque, so 5
        	// becomes Integer32 5 and 5.0 becomes the 7-byte Opaque for 5.0f.
        	if (Svalue.indexOf('.')==-1) l_v=new Integer32(Integer.parseInt(Svalue));
        	else l_v=getOpaqueFromFloat(Float.parseFloat(Svalue));
          	System.out.println("v="+l_v);
        	client.snmpSet(oid,l_v);
        } 
	}

	/**
	 * Returns the groupID.
	 * @return String
	 */
	public String getGroupID() {
		return groupID;
	}

	/**
	 * Returns the verbose.
	 * @return boolean
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * Sets the verbose.
	 * @param verbose The verbose to set
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Returns the target.
	 * @return Target
	 */
	public Target getTarget() {
		// Stays null until a request or setTarget has supplied a target.
		return target;
	}

	/**
	 * Sets the strIPAddress.
	 * @param strIPAddress The strIPAddress to set
	 */
	public void setStrIPAddress(String strIPAddress) {
		this.strIPAddress = strIPAddress;
	}

	/**
	 * Sets the community.
	 * @param community The community to set
	 */
	public void setCommunity(String community) {
		this.community = community;
	}

	/**
	 * Sets the oidBase.
	 * @param oidBase The oidBase to set
	 */
	public void setOidBase(String oidBase) {
		this.oidBase = oidBase;
	}

	/**
	 * Sets the groupID.
	 * @param groupID The groupID to set
	 */
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	/**
	 * Returns the strIPAddress.
	 * @return String
	 */
	public String getStrIPAddress() {
		return strIPAddress;
	}

	/**
	 * Returns the community.
	 * @return String
	 */
	public String getCommunity() {
		return community;
	}

	/**
	 * Returns the oidBase.
	 * @return String
	 */
	public String getOidBase() {
		return oidBase;
	}

    /**
     * Sets the target.
     * @param target The target to set
     */
    public void setTarget(CommunityTarget target) {
    	// Replaces the target that getTarget(ip, comm) would otherwise keep; a null makes the next
    	// request rebuild it from the current address and community.
    	this.target = target;
    }

    /**
     * Logs the value the same way snmpSet does, but builds and sends no request.
     */
    public void _snmpSet(String oid, Variable value) {
  	  System.out.println("snmpSet: ip="+strIPAddress+" comm="+community+"|");
	  System.out.println("set value="+value+"| syntax="+value.getSyntax()+"| syntaxStr="+value.getSyntaxString()+"|");
	  if (value.getSyntax()==SMIConstants.SYNTAX_OPAQUE) System.out.println("set float v="+getFloatFromOpaque((Opaque)value));
	  else  System.out.println("set integer v="+value);
    }
}
