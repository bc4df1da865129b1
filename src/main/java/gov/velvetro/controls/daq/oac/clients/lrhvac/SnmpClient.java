/*
 * Wraps SNMP4J for one device. snmpGet and snmpSet each open a fresh UDP transport and Snmp
 * session, send a single-binding PDU to a shared CommunityTarget, and close both before returning.
 * The target is built lazily from strIPAddress and community on first use and then reused, so
 * those setters must run before the first request. Every entry point prefixes an OID starting with
 * "." with oidBase. Static helpers convert floats to and from the Opaque encoding and read a
 * 16-bit integer from an OctetString, while trap values come from the TrapRcvr built in the
 * constructor.
 */
package gov.velvetro.controls.daq.oac.clients.lrhvac;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpClient {


	private String groupID = null;
	private String strIPAddress = null;
	private String community = null;
	/**
	 * Prepended to any OID that begins with "."; for example, base "1.3.6.1.4.1.5884" and
	 * ".2.3.1.10" give "1.3.6.1.4.1.5884.2.3.1.10".
	 */
	private String oidBase = null;
	/**
	 * Gates only pln output; snmpSet and dumpOIDlist print to standard output regardless.
	 */
	private boolean verbose = false;
	private Snmp snmpForTrap = null;
	public TrapRcvr trapRcvr = null;

	public HashMap<String,Integer> trapOIDs = new HashMap<String,Integer>();

	/**
	 * Cached by getTarget(String, String); once set, later address or community changes are
	 * ignored until setTarget replaces it.
	 */
	private CommunityTarget target=null;

    /**
     * The receiver's run method is invoked directly rather than through a thread start, so it
     * executes on the constructor's thread before construction returns.
     */
    public SnmpClient(){
        trapRcvr = new TrapRcvr();
        trapRcvr.run();
        System.out.println("## done initing SnmpCLient # ##");
    }	
    
	/**
	 * Builds an SNMP v2c target (version constant 1) with 5 retries and a 5000 ms timeout, so an
	 * unanswered request can take about 30 s: one try plus five retries of 5 s each.
	 */
	public Target getTarget(String ipAdd, String communityAdd) {

		// Check first if there is a target in place. Create only one .. no
		// matter how many calls to snmpGet or Set

		if (target != null)
			return target;

		Address targetAddress = GenericAddress.parse(ipAdd);

		target = new CommunityTarget();
		target.setCommunity(new OctetString(communityAdd));
		target.setAddress(targetAddress);
		target.setVersion(1);
		target.setRetries(5);
		target.setTimeout(5000);

		return target;
	}
    /**
     * Relies on the trap receiver to have caught and recorded the state of each
     * OID for which a trap has been seen. Expects a full (dotted) OID ala
     * Variable's toString, e.g.:
     * snmpGetTrap( 1.3.6.1.4.1.5884.2.3.1.10 )
     * An OID starting with "." is prefixed with the OID base.
     */
    public Integer snmpGetTrap(final String oidString) {

        final String strOID = oidString.startsWith(".") ? oidBase + oidString : oidString;

    	// Returns whatever the receiver has recorded; no network request is made here.
    	return trapRcvr.getOIDval(strOID);
    	
    }
	/**
	 * Returns the variable of the first binding of a successful response, or null on timeout or an
	 * empty binding list. Throws a RuntimeException on an error status or an I/O failure.
	 */
	public Variable snmpGet(final String oidIN) {

		final Target target = getTarget(strIPAddress, community);

		Snmp snmp = null;
		TransportMapping transport = null;
		Variable res = null;
		try {

			// A new transport per call gives each request its own local UDP port, which the
			// finally block closes.
			transport = new DefaultUdpTransportMapping();
			transport.listen();
			PDU pdu = new PDU();
			String strOID = oidIN.startsWith(".") ? oidBase + oidIN : oidIN;
			pdu.add(new VariableBinding(new OID(strOID)));
			pdu.setType(PDU.GET);
			
			pln("snmpClient:" + groupID + ": strOID=" + strOID + "|");

			snmp = new Snmp(transport);
			ResponseEvent event = snmp.get(pdu, target);

			pln("snmpClient:" + groupID + ": res=" + event);

			// SNMP4J reports a timeout after all retries as a null response, and this method
			// returns null for it rather than throwing.
			if ((event == null) || (event.getResponse() == null)) {
				System.out.println("Feeling like a TimeOut occured ");
				return res;
			}

			pln("snmpClient:" + groupID + ":OID:" + strOID + "| res="
					+ event.toString());
			pln("snmpClient:" + groupID + ":OID:" + strOID + "| status="
					+ event.getResponse().getErrorStatusText());

			// Success is judged by the error status text, compared case-insensitively, not by the
			// numeric status.
			if (event.getResponse().getErrorStatusText()
					.equalsIgnoreCase("Success")) {

				Vector varlist = event.getResponse().getVariableBindings();
				int size = varlist.size();
				// only the first binding is returned
				for (int i = 0; i < size; i++) {
					VariableBinding varbind = (VariableBinding) varlist
							.elementAt(i);
					pln("E[" + i + "]=" + varbind + "|" + varbind.toString()
							+ "|");
					Variable v = varbind.getVariable();
					pln("E[" + i + "]=" + v + "| syntax=" + v.getSyntax()
							+ "| syntaxStr=" + v.getSyntaxString() + "|");
					
					return varbind.getVariable();
				}

			} else {
				throw new RuntimeException("Error in snmpGet: OID=" + strOID + " IP=" + strIPAddress
						+ " comm=" + community + ":\n"
						+ event.getResponse().getErrorStatusText());

			}

		} catch (IOException e) {

			// oidIN is used because strOID is scoped to the try block, so the message shows the
			// OID before any oidBase prefix.
			throw new RuntimeException("Error in snmpGet: OID=" + oidIN + " IP=" + strIPAddress
					+ " comm=" + community, e);

		} finally {
			try {
				transport.close();
			} catch (Throwable t) {
			}
			try {
				snmp.close();
			} catch (Throwable t) {
			}
			try {
				transport.close();
			} catch (Throwable t) {
			}
		}

		return null;

	}

	/**
	 * Byte i, from index 3 on, is shifted left by 8 times its distance from the last byte, so with
	 * 7 bytes, bytes 3 to 6 fill bits 31 down to 0. For example, a tail of 3F 80 00 00 gives
	 * 0x3F800000, which is 1.0f.
	 */
	public static float getFloatFromOpaque(Opaque o) {

		byte[] bytes = o.getValue();

		// skip the 3 header bytes, the rest is the big-endian float bits
		int v = 0;
		for (int i = 3; i < bytes.length; i++) {
			v |= (bytes[i] & 0xFF) << (((bytes.length - 1) - i) * 8);
		}

		return Float.intBitsToFloat(v);

	}

	/**
	 * Produces the 7-byte layout that getFloatFromOpaque reads: a fixed 3-byte header, then the
	 * float's IEEE bits, most significant byte first.
	 */
	public static Opaque getOpaqueFromFloat(float floatValue) {

		int k = Float.floatToIntBits(floatValue);

		byte bytes[] = new byte[7];
		bytes[0] = (byte) 0x9f;
		bytes[1] = (byte) 0x78;
		bytes[2] = (byte) 0x04;
		// For i=3 the shift is (7-3-1)*8 = 24, which takes the top byte; i=6 shifts by 0 and takes
		// the lowest.
		for (int i = 3; i < bytes.length; i++)
			bytes[i] = (byte) ((k >> ((bytes.length - (i)) - 1) * 8) & 0xff);
		return new Opaque(bytes);
	}

	/**
	 * Reads at most the first two bytes as an unsigned big-endian value from 0 to 65535, so bytes
	 * 01 2C give 300. A one-byte string puts its byte in the high half, so 05 gives 1280, and an
	 * empty string gives 0.
	 */
	public static int getInt16FromOctet(OctetString os) {

		byte[] bytes = os.getValue();

		int v = 0;
		for (int i = 0; ((i < bytes.length) && (i < 2)); i++) {
			v |= (bytes[i] & 0xFF) << ((1 - i) * 8);
		}
		return v;

	}

	private void pln(Object str) {
		if (verbose)
			System.out.println(str);
	}

	/**
	 * Walks the table under tableOID with TableUtils and prints each row's bindings to standard
	 * output. Exceptions are printed, not thrown.
	 */
	public String dumpOIDlist(String tableOID) {

		final Target target = getTarget(this.strIPAddress, this.community);

		if (tableOID.startsWith("."))
			tableOID = oidBase + tableOID;
		System.out.println("tableOID=" + tableOID);

		String value = null;
		Snmp snmp = null;
		DefaultUdpTransportMapping transport = null;

		try {
			// Create Transport Mapping (protocol)
			transport = new DefaultUdpTransportMapping();

			snmp = new Snmp(transport);
			// Here snmp.listen starts the transport, whereas snmpGet and snmpSet call
			// transport.listen before wrapping it.
			snmp.listen();
			DefaultPDUFactory f = new DefaultPDUFactory(PDU.GET);
			TableUtils tu = new TableUtils(snmp, f);
			OID oid = new VariableBinding(new OID(tableOID)).getOid();

			// Null lower and upper bounds request the whole table.
			List<TableEvent> events = tu.getTable(target, new OID[] {oid },
					null, null);
			TableEvent e = null;

			for (int row = 0; row < events.size() && value == null; row++) {

				System.out.println("getOID loop i=" + row);

				e = events.get(row);
				VariableBinding[] vbs = e.getColumns();

				if (vbs != null) {
					for (int i = 0; i < vbs.length && value == null; i++) {
						VariableBinding vb = vbs[i];
						String id = vb.toString();
						System.out.println("getOID:" + id);
					}

				} else {
					System.out.println("No VariableBinding found");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				transport.close();
			} catch (Throwable t) {
			}
			try {
				snmp.close();
			} catch (Throwable t) {
			}
			try {
				transport.close();
			} catch (Throwable t) {
			}
		}
		return value;
	}

	/**
	 * Catches any Throwable, so a failed test get is only printed and never propagates.
	 */
	private void testGet(String oid) {
		try {
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "|");
			Variable res = snmpGet(oid);
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "| result=" + res + "|");

		} catch (Throwable t) {
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "| exception");
			t.printStackTrace();
		}
	}

	private void testSet(String oid, Variable v) {
		try {
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid
					+ "| input="+v);
			snmpSet(oid, v);

			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid);
		} catch (Throwable t) {
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid
					+ "| exception");
			t.printStackTrace();
		}
	}	
	/**
	 * Only constructs a client, which runs the trap receiver; no get or set is performed.
	 */
	public static void main(String[] args) {
		SnmpClient lnb=new SnmpClient();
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
	 * Null before the first get, set or dump unless setTarget was called.
	 */
	public Target getTarget() {
		return target;
	}

	public void setStrIPAddress(String strIP) {
		this.strIPAddress = strIP;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setOidBase(String str) {
		this.oidBase = str;
	}

	public void setGroupID(String str) {
		this.groupID = str;
	}
	
	public TrapRcvr gettrapRcvr() {
		return this.trapRcvr;
	}
	
	public String getStrIPAddress() {
		return this.strIPAddress;
	}

	public String getCommunity() {
		return this.community;
	}

	public String getOidBase() {
		return this.oidBase;
	}	

    /**
     * Replacing the target here is the only way a changed address or community takes effect after
     * the first request.
     */
    public void setTarget( CommunityTarget t ) {
        target = t;
    }
    
    /**
     * Prints what snmpSet would send without contacting the device.
     */
    public void _snmpSet( final String oidIN, final Variable v ) {
    	System.out.println("snmpSet: ip="+strIPAddress+" comm="+community);
    	System.out.println(" set value="+v + " syntax="+v.getSyntax()+" syntaxStr="+ v.getSyntaxString());
    	if ( v.getSyntax() == 68 ) 
    		System.out.println("set float v=" + (Opaque) v);
    	else
    		System.out.println("set integer v="+v);
    }
    
    /**
     * Sends one SET binding and prints the bindings echoed back. Unlike snmpGet, a timeout throws
     * a RuntimeException, as do an error status and I/O failures.
     */
    public void snmpSet( final String oidIN, final Variable v ) {


    	System.out.println("snmpSet: ip="+strIPAddress+" comm="+community);
    	System.out.println(" set value="+v + " syntax="+v.getSyntax()+" syntaxStr="+ v.getSyntaxString());
    	// syntax 68 is Opaque, used here to carry a float
    	if ( v.getSyntax() == 68 ) 
    		System.out.println("set float v=" + getFloatFromOpaque((Opaque) v));
    	else
    		System.out.println("set integer v="+v);
    		
        Target target = getTarget(strIPAddress, community);
        Snmp snmp = null;
        TransportMapping transport = null;
        try {
            // Create Transport Mapping (protocol)
            transport = new DefaultUdpTransportMapping();

        	transport.listen();

        	PDU pdu = new PDU();

        	String strOID = oidIN.startsWith(".") ? oidBase + oidIN : oidIN;

        	// The value keeps its own syntax, so a float must be passed as getOpaqueFromFloat's
        	// result to travel as Opaque.
        	VariableBinding vb = new VariableBinding(new OID(strOID), v );
        	pdu.add(vb);

        	System.out.println("snmpClientSet: " + groupID + " strOID=" + strOID   );

        	snmp = new Snmp(transport);
        	// Snmp.set marks the PDU as a SET itself, which is why no setType call appears above.
        	ResponseEvent event = snmp.set(pdu, target);

            System.out.println("snmpClientSet: " + groupID + " response=" + event);
            
            if ( ( event == null ) || ( event.getResponse() == null ) ) {
                System.out.println("Feeling like a TimeOut occured in settting");
                throw new RuntimeException("Timeout in snmpSet: OID=" + strOID + " IP="
                        + this.strIPAddress
                        + " comm=" + community);
            }
            
            System.out.println("snmpClientSet: " + groupID + " OID:" + strOID + "  response=" + event.toString() + "  status = " +  event.getResponse().getErrorStatusText());

            if ( event.getResponse().getErrorStatusText().equalsIgnoreCase("Success")) {

                Vector varlist = event.getResponse().getVariableBindings();
                int size = varlist.size();
                // The echoed bindings are only printed; nothing is returned to the caller.
                for (int i = 0; i < size; i++) {
                    VariableBinding varbind =  (VariableBinding) varlist.elementAt(i);
                    System.out.println("E[" + i + "]-> " + varbind);
                    Variable vResult = varbind.getVariable();
                    System.out.println("E[" + i + "]=" + vResult + " syntax="+vResult.getSyntax()+" syntaxStr="+vResult.getSyntaxString());
                }

            } else {
                throw new RuntimeException("Error in snmpSet: OID=" + strOID + " IP="
                        + this.strIPAddress
                        + " comm=" + community + ":\n"
                        + event.getResponse().getErrorStatusText());

            }

        } catch (IOException e) {

            throw new RuntimeException("Exception caught. Error in snmpSet: OID=" + oidIN + " IP="
                         + this.strIPAddress
                         + " comm=" + community, e);

        }  finally {
            try {
                transport.close();
            } catch (Throwable t) {
            }
            try {
                snmp.close();
            } catch (Throwable t) {
            }
            try {
                transport.close();
            } catch (Throwable t) {
            }
        }

    }

}
