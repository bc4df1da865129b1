/*
 * Polls an SNMP v2c agent over UDP and caches values from six fixed table columns. The constructor
 * fills datapoolOIDList with the column prefixes. snmpGetBulk() sends one GETBULK per cycle, or
 * twelve row-block cycles in HV mode, and swaps the collected bindings into datapoolMap in one
 * step. snmpGet answers OIDs under those columns from that cache and sends a single GET for the
 * rest, while snmpSet writes one value. Every request path reuses the one CommunityTarget built
 * lazily by getTarget, so address and community must be set before the first request; static
 * helpers convert floats to and from the Opaque encoding, and main drives these calls from the
 * command line.
 */
package gov.velvetro.controls.daq.oac.clients.novaps;

import java.io.IOException;
import java.text.SimpleDateFormat;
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
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpClient
{
	/**
	 * Appears only in log lines built by pln and in the group0 label set by main.
	 */
	private String	groupID = null;
	/**
	 * Read only by getTarget on its first call; main appends /161 when the given host has no port.
	 */
	private String  strIPAddress= null;
	private String	community=null; //"public";
	/**
	 * Prefix for relative OIDs: an OID starting with a dot such as .4.401 becomes oidBase +
	 * ".4.401". It stays null unless setOidBase is called.
	 */
	private String	oidBase=null ; //"1.3.6.1.4.1.19947.1.3.2.1"
	
	/**
	 * Copied into each GETBULK by snmpGetBulk(); with 0, every binding in the request is treated
	 * as a repeater.
	 */
	private int nonRepeaters = 0;        		// GETBULK non-repeaters
	/**
	 * Not read when the GETBULK is built: snmpGetBulk() sets 8 in HV mode and 6 otherwise, so this
	 * value only shows up in main's printed N/M line.
	 */
	private int maxRepetitions = 6;    			// GETBULK max-repetitions
	private int bulkInitialOIDSuffix = 0;
	private int[] bulkInitialOIDSuffies = {0};
	private boolean HVflag = false;  // true: bulk get walks the HV rows, e.g. 1.3.6.1.4.1.19947.1.3.2.1.4.401
	private boolean verbose = false;  // turn on or off debugging output
	
	/**
	 * Built once by getTarget and reused by every request; setTarget replaces it.
	 */
	private CommunityTarget target = null;
	/**
	 * Replaced wholesale at the end of each snmpGetBulk() refresh, not updated in place, so an OID
	 * missing from the latest replies reads back as null.
	 */
	private Hashtable<String,Variable> datapoolMap = new Hashtable<String,Variable>();; // KEY: OID, Value: Variable object
	/**
	 * Filled once in the constructor. Both bulk request builders send one binding per entry, so
	 * its six entries set the column count in each reply.
	 */
	private ArrayList<String> datapoolOIDList = new ArrayList<String>();   // column OID prefixes served from the datapool
	
	public int[] getBulkInitialOIDSuffies() {
		return bulkInitialOIDSuffies;
	}

	public void setBulkInitialOIDSuffies(int[] bulkInitialOIDSuffies) {
		this.bulkInitialOIDSuffies = bulkInitialOIDSuffies;
	}

	/**
	 * With six prefixes, a non-HV GETBULK asks for 6 columns × 6 repetitions = 36 bindings and an
	 * HV one asks for 6 × 8 = 48, the two reply sizes snmpGetBulk() accepts without logging.
	 */
	public SnmpClient()
	{
		int[] OIDSuffies = {4, 5, 6, 7, 8, 10} ; // Novaps suffix attribute 4,5,6,7,8,10 include the DatePool region of MIB
		for(int i=0; i< OIDSuffies.length; i++)
		{
			datapoolOIDList.add("1.3.6.1.4.1.19947.1.3.2.1." + OIDSuffies[i]);

		}
	}
	
	/**
	 * Creates the community target once and reuses it afterwards.
	 * @param strIpAddress   address with port, e.g. host/161
	 * @param community      e.g. public
	 * @return the cached target
	 */
	public Target getTarget(String strIpAddress, String community)
	{
		// Once built, the target is returned whatever the arguments are, so later changes to
		// strIPAddress or community have no effect until setTarget is called.
		if(this.target != null)
		{
			return this.target;
		}
		
		Address targetAddress = GenericAddress.parse(strIpAddress); 
		this.target = new CommunityTarget();
		this.target.setCommunity(new OctetString(community));
		this.target.setAddress(targetAddress);
		this.target.setVersion(SnmpConstants.version2c);  // !! IMPORTANT
		// Each request waits 5000 ms per attempt and is resent up to 5 times, so a silent agent
		// can block a call for about 30 s over six attempts.
		this.target.setTimeout(5000l);  // milliseconds
		this.target.setRetries(5);

		return this.target;
	}
	
//---------------------------------------------------------------------------------		
	/**
	 * This method decides whether to use get or the datapool filled by getBulk
	 * @param oid  full OID or relative to oidBase, e.g. .101
	 * @return the value, or null if none was received
	 */
	public Variable snmpGet(String oid)
	{
		if(oid.startsWith(".")) oid = this.oidBase + oid; // relative OID is appended to oidBase
		
		// Cached columns are answered from the last bulk refresh with no network traffic; any
		// other OID costs one GET round trip through _snmpGet.
		if(inDatapool(oid)) return snmpGetBulk(oid);
		else return _snmpGet(oid);
	}
	/**
	 * Checks whether OID is in datapool
	 * @param oid
	 * @return true if the OID starts with one of the datapool column prefixes
	 */
	private boolean inDatapool(String oid)
	{
		// Repeats the relative-OID expansion so the prefix test also works when this is called
		// with a relative OID directly.
		if(oid.startsWith(".")) oid = this.oidBase + oid; // relative OID is appended to oidBase
		
		for(int i=0; i< datapoolOIDList.size(); i++)
		{
			// Plain string prefix test, e.g. 1.3.6.1.4.1.19947.1.3.2.1.4.401 matches the prefix
			// ending in .4.
			if(oid.startsWith(datapoolOIDList.get(i)))
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns the value cached by the last bulk cycle.
	 * @param oid   full OID, e.g. 1.3.6.1.4.1.19947.1.3.2.1.4.401
	 */
	public Variable snmpGetBulk(String oid)
	{
		if(oid.startsWith(".")) oid = this.oidBase + oid; // relative OID is appended to oidBase
	
		// Reads the map reference without locking and returns null when no refresh has run yet or
		// the last one did not deliver this OID.
		return datapoolMap.get(oid);
	}
	/**
	 * Refreshes the datapool with GETBULK requests over the datapool columns.
	 * In HV mode 12 requests are sent, each starting at a different row block.
	 */
	public void snmpGetBulk()
	{
		long t0 = System.currentTimeMillis();
		Target target = getTarget(this.strIPAddress, this.community);		
		
		Snmp snmp = null;  			// Create Snmp object for handling request and response.
		int maxCycles =1;
		// Twelve cycles cover six row blocks with two requests each; see the oid13 computation
		// below.
		if(this.isHVflag()) maxCycles = 12;  // HV mode: one request per row block
		
		// Resets verbose on every call, so pln output inside this method and in later calls stays
		// off until setVerbose(true) is called again.
		verbose = false;
		
		final String strOID = "strOID";  // label used in log messages
		int countElement = 0;
		// Replies are gathered in a fresh table and only swapped in after all cycles, so readers
		// see either the previous complete pool or the new one.
		Hashtable hash = new Hashtable();
		
		for (int k=0; k< maxCycles; k++)
		{
			// Pauses 8 ms between consecutive requests, with no pause before the first.
			if(k > 0)
			{
				try{Thread.sleep(8l);} catch(Throwable th){;}
			}
			
			TransportMapping transport = null;
			try
	        {
				// A new UDP transport is opened for each cycle and closed in the finally block, so
				// no socket outlives its cycle.
				transport = new DefaultUdpTransportMapping();
		         transport.listen();  // Must listen to any exception
		        
				// Create PDU object and add OID
		         PDU request = new PDU();
		        
		         if(this.isHVflag())
		         {
		        	 for(int i=0; i<datapoolOIDList.size(); i++)
		        	 {
		        		 // Start OID from the counter "k": even k starts at row block k/2*100, odd k 8 rows later
		                 final int oid13 = k/2 * 100 + ((k%2)*8) ;
		                 // Worked example: k=0 starts at .0, k=1 at .8, k=2 at .100, k=3 at .108,
		                 // up to k=11 at .508. If rows are numbered consecutively, 8 repetitions
		                 // return the 8 successors of each start, e.g. start .400 at k=8 yields
		                 // rows 401..408 and start .408 at k=9 yields rows 409..416.
		                 request.add(new VariableBinding(new OID(datapoolOIDList.get(i)  + '.' + oid13)));
		        	 }
		         }
		         else
		         {
		        	 for(int i=0; i<datapoolOIDList.size(); i++)
		        	 {
		        		 // Non-HV mode starts every column at .0, so one request returns the six
		        		 // rows that follow it in each column.
		        		 request.add(new VariableBinding(new OID(datapoolOIDList.get(i)  + ".0")))	;

		        	 }
		         }
		         request.setType(PDU.GETBULK);
		         
				request.setNonRepeaters(this.getNonRepeaters());        // default 0
				if(this.isHVflag())
					request.setMaxRepetitions(8);  // For NOvaPS  max 8 for HVflag
				else
					request.setMaxRepetitions(6);
				
				pln("snmpClient:" + this.groupID + ": strOID=" + strOID + "|");
				snmp = new Snmp(transport);
				// Blocks until a reply arrives or the target's timeout and retries run out.
				ResponseEvent res = snmp.getBulk(request, target);
				pln("snmpClient:" + this.groupID + ": res=" + res);
	
				// Locks the current map only while this cycle's reply is logged and copied into
				// the local table.
				synchronized(this.datapoolMap)
				{
					if (res == null)
					{
						System.out.println(new java.util.Date() + ":" + strIPAddress + "| k=" + k + " respone is null");		
					}
					else
					{
						// extract the response PDU (could be null if timed out)
						PDU responsePDU = res.getResponse();
		
						if (responsePDU != null)
						{
							pln("snmpClient:" + this.groupID + ":OID:" + strOID + "| res=" + res.toString());
							pln("snmpClient:" + this.groupID + ":OID:" + strOID + "| status=" + res.getResponse().getErrorStatusText());
							
							// An error status discards this cycle's whole reply; the remaining
							// cycles still run.
							if(!res.getResponse().getErrorStatusText().equalsIgnoreCase("Success"))
							{
								System.out.println("---- Unexpected13 in snmpGetBulk:OID=" + strOID + " IP=" + strIPAddress + " comm=" + community + ":\nerror=" + res.getResponse().getErrorStatusText());			
							}
							else
							{
								Vector vbs= res.getResponse().getVariableBindings();
								int size = vbs.size();
								// 6 columns × 6 repetitions = 36 and 6 × 8 = 48; any other count
								// is logged but the bindings are still stored.
								if(size != 48 && size != 36)
									System.out.println(new java.util.Date() + ":" + strIPAddress + "| k=" + k + " respone size=" + size);		
								for (int p=0; p<size; p++)
								{
									try
									{
										
											VariableBinding vb = (VariableBinding)vbs.elementAt(p);
											
											pln("E[" + p + "]=" + vb + "|" + vb.toString() + "|");
										
												Variable var = vb.getVariable();
												int[] iOID = vb.getOid().getValue();
												// Joins the sub-identifiers with dots and no leading
												// dot, the same form snmpGetBulk(String) looks up
												// after relative expansion.
												String oidKey = "";            // KEY is full OID e.g. 1.3.6.1.4.1.19947.1.3.2.1.4.101
												for(int t=0; t<iOID.length; t++)
												{
													if(t>0) oidKey += ".";
													oidKey += iOID[t];
												}
												
												// A later binding with the same OID overwrites an
												// earlier one, e.g. where the row ranges of two
												// cycles overlap.
												hash.put(oidKey, var);
											
											pln("E[" + p + "]=" + var + "| syntax=" + var.getSyntax() + "| syntaxStr=" + var.getSyntaxString() + "|");
									}
									catch(Throwable th)
									{
										// A binding that fails here is logged and skipped; the
										// rest of the reply is still stored.
										System.out.println("---- Unexpected12 in snmpGetBulk:OID=" + strOID + " IP=" + strIPAddress + " comm=" + community + ":k=" + k + " respone size=" + size + "\nerror=" + th.getMessage());			
										th.printStackTrace();
									}
								}
							}
		
						}
						else
						{
							System.out.println(new java.util.Date() + ":" + strIPAddress + "| k=" + k + " respone.getResponse() is null");		
							Exception error = res.getError(); // e.g. a receive timeout
							// A null response with an error, such as a timeout, raises a
							// RuntimeException that this cycle's outer catch turns into a log line
							// and a 3 s pause. A null response without an error is only logged.
							if (error != null)
							{
								System.out.println("---- response has error 0--");
								error.printStackTrace();
								System.out.println("---- response has error 1--");
								throw new RuntimeException("Error2 in snmpGet: OID=" + strOID + " IP=" + strIPAddress + " comm=" + this.community, error);
							}
						}
					}
				}
	        }
	        catch(Throwable th)
	        {
				System.out.println("---- Unexpected1 in snmpGetBulk:OID=" + strOID + " IP=" + strIPAddress + " comm=" + community + ":\nerror=" + th.getMessage());			
				th.printStackTrace();
								
				// Waits 3 s after any failure before the next cycle, so a failed cycle adds 3 s on
				// top of the request timeout.
				try{Thread.sleep(3000l);}catch(Throwable th2){;}
	        }
			finally
			{
				// Each close is guarded because transport or snmp can still be null when setup
				// failed early in the cycle.
				try{transport.close();} catch(Throwable th){;};
				try{snmp.close();} catch(Throwable th){;};
				try{transport.close();} catch(Throwable th){;};
			}			
		} // end for k - repetitions

		long t1 = System.currentTimeMillis();
		long  t3 = (t1 - t0);
		// A refresh that takes longer than 2.5 s is reported, e.g. when one or more cycles timed
		// out.
		if(t3 > 2500l)
			System.out.println("BulkCycle took(ms):" + t3);
		try
		{
		 	synchronized(this.datapoolMap)
		 	{
		 		// The new table replaces the old one, so OIDs not returned in this refresh are
		 		// dropped rather than kept from earlier refreshes.
		 		this.datapoolMap = hash;
		 	}
		}
		catch(Throwable th)
		{;}
			
	}	

	/**
	 * Sends a single GET for one OID on a fresh UDP transport. It returns the value of the first
	 * returned binding, or null when no event or no response arrives, and throws RuntimeException
	 * on a non-success status or an I/O error.
	 */
	public Variable _snmpGet(String oid)
	{
		Target target = getTarget(this.strIPAddress, this.community);
		Snmp snmp = null;  			// Create Snmp object for handling request and response.
		TransportMapping  transport = null;
	    try
	    {
	         transport = new DefaultUdpTransportMapping();
	         transport.listen();  // Must listen to any exception
	        
			// Create PDU object and add OID
	         PDU request = new PDU();
	         
			// Set the Start OID
			if(oid.startsWith(".")) oid = this.oidBase + oid; 
			request.add(new VariableBinding(new OID(oid)));
			request.setType(PDU.GET);
			pln("snmpClient:" + this.groupID + ": strOID=" + oid + "|");
			snmp = new Snmp(transport);
			ResponseEvent res = snmp.get(request, target);
			pln("snmpClient:" + this.groupID + ": res=" + res);

			if (res == null)
			{
				return null;
			}
			else
			{
				// extract the response PDU (could be null if timed out)
				PDU responsePDU = res.getResponse();

				if (responsePDU != null)
				{
					pln("snmpClient:" + this.groupID + ":OID:" + oid + "| res=" + res.toString());
					pln("snmpClient:" + this.groupID + ":OID:" + oid + "| status=" + res.getResponse().getErrorStatusText());
					
					// Any status text other than Success, compared case-insensitively, is raised
					// as RuntimeException.
					if(!res.getResponse().getErrorStatusText().equalsIgnoreCase("Success"))
                    {
                        throw new RuntimeException("Error4 in snmpGet: OID=" + oid + " IP=" + this.strIPAddress + " comm=" + this.community + ":\n" + res.getResponse().getErrorStatusText());
                    }
				}
				else
				{
					return null;
				}
				
				Vector vbs= res.getResponse().getVariableBindings();
				int size = vbs.size();
				int p=0;
				// A reply with no bindings yields null; otherwise only the first binding is used,
				// since the request carries one OID.
				if (p >= size) return null;
				{
					VariableBinding vb = (VariableBinding)vbs.elementAt(p);
					
					pln("E[" + p + "]=" + vb + "|" + vb.toString() + "|");
	
					Variable var = vb.getVariable();
					pln("E[" + p + "]=" + var + "| syntax=" + var.getSyntax() + "| syntaxStr=" + var.getSyntaxString() + "|");
					
					return var;
	    		}
			}


	    } 
	    catch (IOException e)
	    {
	       	System.out.println("---- Unexpected2 in snmpGet");			
	    	// Waits 3 s before rethrowing, so every I/O failure costs at least that long.
	    	try{Thread.sleep(3000l);}catch(Throwable th){;}

           throw new RuntimeException("Error5 in snmpGet: OID=" + oid + " IP=" + this.strIPAddress + " comm=" + this.community + ":error=" + e.getMessage(), e);
	    } 
	    finally
	    {
	    	try{transport.close();}catch(Throwable th){;};
	    	try{snmp.close();}catch(Throwable th){;};
	        	try{transport.close();}catch(Throwable th){;};
	    }
	}


//---------------------------------------------------------------------------------		
	
	/**
     * Decodes the float carried in an Opaque value, skipping its 3 type bytes.
     */
    public static float getFloatFromOpaque(Opaque op)
    {
        // Bytes from index 3 on are assembled big-endian: in the 7-byte form, index 3 fills bits
        // 24..31 and index 6 fills bits 0..7, so bytes 3F 80 00 00 give bits 0x3F800000, i.e.
        // 1.0f. An array of 3 bytes or fewer leaves all bits 0 and gives 0.0f.
        byte[] b = op.getValue();
        
        int k = 0;
        for (int i=3; i<b.length; i++)
        {
            int shift = (b.length -1 - i) * 8;
            k |= ((int)b[i] & 0xff) << shift;
        }
        return Float.intBitsToFloat(k);
    }

	/**
     * Builds an Opaque float value:
     * 3 bytes of type information, then the floating value.
     * 0x9f, 0x78 = floating point, 0x04 length in bytes.
     */
    public static Opaque getOpaqueFromFloat(float pval)
    {
        // The raw IEEE 754 bits are written big-endian into bytes 3..6, e.g. 1.0f gives 3F 80 00
        // 00 after the three header bytes; getFloatFromOpaque reverses this exactly.
        int k = Float.floatToIntBits(pval);

        byte b[] = new byte[7];
        b[0] = (byte) 0x9f;
        b[1] = (byte) 0x78;
        b[2] = (byte) 0x04;

        for(int i=3; i<b.length; i++)
        {
            int shift = (b.length -1 - i) * 8;
            b[i] = (byte)((k >> shift) & 0xff);
        }
        return new Opaque(b);
    }

    /**
     * Reads the first two bytes of an OctetString as a big-endian 16-bit value.
     */
    public static int getInt16FromOctet(OctetString oc)
    {
        byte[] b = oc.getValue();
        
        int k = 0;
        // Uses at most the first two bytes, first byte high: {0x01,0x02} gives 258, a single byte
        // {0x05} lands in the high byte and gives 1280, and an empty string gives 0.
        for (int i=0; i<b.length && i<2; i++)
        {
            int shift = (1-i) * 8;
            k |= ((int)b[i] & 0xff) << shift;
        }
        return k;
    }
    
	
    private void pln(Object msg)
    {
    	if(verbose) System.out.println(msg);
    }
//------------------------------------------------------
	public String dumpOIDlist(String originalColumnOID)
	{
		// Walks one table column with TableUtils and prints each row's binding, after expanding a
		// relative column OID with oidBase. Errors are printed, not thrown.
		Target target  = this.getTarget(this.strIPAddress, this.community);
	    String leaveOIDname = null;
	    
	    if(originalColumnOID.startsWith(".")) originalColumnOID = this.oidBase + originalColumnOID; 
	    final String tableOID =  originalColumnOID ;
	    System.out.println("tableOID=" + tableOID);
	    
	    Snmp snmp = null;
	   
	    try
	    {
	      DefaultUdpTransportMapping udp = new DefaultUdpTransportMapping();
	      snmp = new Snmp(udp);
	      // Listening starts the UDP transport that carries getTable's requests and replies.
	      snmp.listen();
	      DefaultPDUFactory pduFactory = new DefaultPDUFactory(PDU.GET);
	      TableUtils tUtils = new TableUtils(snmp, pduFactory);
	     
	      OID[] columns = new OID[1];
			columns[0] = (new VariableBinding(new OID(tableOID))).getOid();
	      @SuppressWarnings({ "unchecked", "unused" })
	      List<TableEvent> list = tUtils.getTable(target, columns, null, null);
	      
	      // Each TableEvent is one row; a null column array is reported instead of printed.
	      for(int i=0; i<list.size() && leaveOIDname == null; i++)
	      {
	    	  System.out.println("getOID loop i=" + i);
	         TableEvent te = list.get(i);
	         VariableBinding[] vbs = te.getColumns();
	         if (vbs != null)
	         {
	              for (int j = 0; j < vbs.length && leaveOIDname == null; j++)
	              {
	                  String vbStringValue = vbs[j].toString();
	                  System.out.println("getOID:" + vbStringValue);
	             }
	         } 
	         else
	         {
	               System.out.println("No VariableBinding found");
	         }
	      }
	    }catch(Exception e)
	    {
	    	e.printStackTrace();
	    }finally
	    {
	       try { snmp.close(); } catch(Throwable th) {;}
	    }
	
		// Nothing assigns leaveOIDname, so the result is null and the loop guards on it never stop
		// early.
		return leaveOIDname;
	}

/**
 * Logs the result of a get; exceptions are printed, not thrown
 *
 */

private void testGet(String oid)
    {
		try
		{
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "|");
			// Goes through snmpGet, so a datapool OID reads the bulk cache and gives a value only
			// after a snmpGetBulk() refresh.
			Variable result = this.snmpGet(oid);
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "| result=" + result + "|");
		}
		catch(Throwable th)
		{
			pln("TTTTTTTTTTTTTTTTesting oid=" + oid + "| exception");
			th.printStackTrace();
		}
    }

/**
 * Performs a set; exceptions are printed, not thrown
 *
 */
private void testSet(String oid, Variable myOctet) 
{

		try
		{
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid + "| input=" + myOctet);
			// Calls the sending snmpSet, not _snmpSet, so this writes to the agent.
			snmpSet(oid, myOctet);
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid);
		}
		catch(Throwable th)
		{
			System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid + "| exception");
			th.printStackTrace();
		}
}


    public static void main(String[] args) throws Exception 
    {
    	// Four arguments are required: action, host, community and OID; set also reads a fifth
    	// argument, the value.
    	if (args.length < 4) 
    	{
    		System.out.println("Usage: {read|bulk|bulkhv|set|dump|hvloadtest|novafarhv} serverWithPort community OID [value]");
    		System.out.println("NDOS : dump \"203.0.113.10/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("NDOS : dump \"203.0.113.11/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("NDOS : dump \"203.0.113.12/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("NDOS : dump \"203.0.113.13/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("NDOS : dump \"203.0.113.14/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("");
    		System.out.println("FAR  : dump \"203.0.113.20/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("FAR  : dump \"203.0.113.21/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("");
    		System.out.println("FARHV: dump \"203.0.113.22/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("FARHV: dump \"203.0.113.23/161\" public 1.3.6.1.4.1.19947.1.3.2.1");
    		System.out.println("");
    		System.out.println("examp: bulk \"203.0.113.14/161\" public 1.3.6.1.4.1.19947.1.3.2.1.5");
    		System.out.println("examp: read sensor-host.example <community> 1.3.6.1.4.1.5528.100.4.1.2.1.7.2804425567");
    		System.out.println("examp: dump sensor-host.example <community> 1.3.6.1.4.1.5528.100.4.1");
    		System.exit(1);
    	}

    	String strhost = args[1];
    	// default port 161 when none is given
    	if (args[1].indexOf("/") == -1) strhost += "/161";
    	System.out.println("SNMP server:" + strhost + "|");

    	String strcomm = args[2];
    	System.out.println("SNMP community:" + strcomm + "|");

    	String strOID = args[3];
    	System.out.println("SNMP OID:" + strOID + "|");

    	String action = args[0];

    	SnmpClient client = new SnmpClient();
    	
    	client.setGroupID("group0");
    	client.setStrIPAddress(strhost);
    	client.setCommunity(strcomm);

    	Variable result = null;
    	final String dumpConst = "dump";
    	final String readConst = "read";
    	final String bulkConst = "bulk";
    	if (dumpConst.equalsIgnoreCase(action)) 
    	{
    		client.dumpOIDlist(strOID);
    	}
    	else if (readConst.equalsIgnoreCase(action))
    	{
    		// The read action bypasses the datapool and always sends a GET, even for cached
    		// columns.
    		result = client._snmpGet (strOID);
    		if(result == null)
    		{
				System.out.println("value is null for OID=" + strOID);
			}
    		else if (result.getSyntax() == SMIConstants.SYNTAX_OPAQUE)
    		{
    			System.out.println("v=" + SnmpClient.getFloatFromOpaque((Opaque)result));
    		}
    		else
    		{
    			System.out.println("v=" + result);
    		}
    	}
    	else if (bulkConst.equalsIgnoreCase(action))
    	{
    		client.setVerbose(true);
    		

    		// Fills the pool with one non-HV cycle, then looks up the exact OID in the cache, so
    		// only a row OID returned by that cycle gives a value.
    		client.snmpGetBulk ();
    		
    		
    		result = client.snmpGetBulk (strOID);
    		if(result == null)
    		{
				System.out.println("value is null for OID=" + strOID);
			}
    		else if (result.getSyntax() == SMIConstants.SYNTAX_OPAQUE)
    		{
    			System.out.println("v=" + SnmpClient.getFloatFromOpaque((Opaque)result));
    		}
    		else
    		{
    			System.out.println("v=" + result);
    		}
    		System.out.println("N(nonRepeater)=" + client.getNonRepeaters() + " M(maxRepeater)=" + client.getMaxRepetitions() + " R=6 N+M*R=x");
    	}
    	else if ("bulkhv".equalsIgnoreCase(action))
    	{
    		client.setVerbose(true);
    		client.setHVflag(true);
    		// Here setMaxRepetitions affects only the printed N/M line; snmpGetBulk() uses 8 in HV
    		// mode on its own.
    		client.setMaxRepetitions(8);
    		
    		client.snmpGetBulk ();
    		
    		System.out.println("OID=" + strOID);
    		
    		result = client.snmpGetBulk (strOID);
    		if(result == null)
    		{
				System.out.println("value is null for OID=" + strOID);
			}    		
    		else if (result.getSyntax() == SMIConstants.SYNTAX_OPAQUE)
    		{
    			System.out.println("v=" + SnmpClient.getFloatFromOpaque((Opaque)result));
    		}
    		else
    		{
    			System.out.println("v=" + result);
    		}
    		System.out.println("N(nonRepeater)=" + client.getNonRepeaters() + " M(maxRepeater)=" + client.getMaxRepetitions() + " R=6 N+M*R=x");
    	}
    	else if ("novafarhv".equalsIgnoreCase(action))  // NOvaPS pool test
    	{
    		client.setVerbose(true);
    		client.setHVflag(true);
    		client.setMaxRepetitions(8);
    		
    		client.snmpGetBulk ();
    		
    		String[] oidTest = {"1.3.6.1.4.1.19947.1.3.2.1.4." , "1.3.6.1.4.1.19947.1.3.2.1.5." , "1.3.6.1.4.1.19947.1.3.2.1.6." , "1.3.6.1.4.1.19947.1.3.2.1.7." , "1.3.6.1.4.1.19947.1.3.2.1.8." , "1.3.6.1.4.1.19947.1.3.2.1.10." };
    		for(int y = 0; y<oidTest.length; y++)
    		{
        		// Reads rows 401..416 of each column: 401..408 come from the cycle starting at
        		// .400 and 409..416 from the one starting at .408.
        		for(int x=1; x<17; x++)
        		{
        			String oid = oidTest[y] + "" + (x + 400);
            		result = client.snmpGetBulk(oid);
            		if(result == null)
            		{
        				System.out.println("value is null for OID=" + oid);
        			}    		
            		else if (result.getSyntax() == SMIConstants.SYNTAX_OPAQUE)
            		{
            			System.out.println(oid + ": v=" + SnmpClient.getFloatFromOpaque((Opaque)result));
            		}
            		else
            		{
            			System.out.println(oid +": v=" + result);
            		}
            		
        		}
    		}
    		System.out.println("N(nonRepeater)=" + client.getNonRepeaters() + " M(maxRepeater)=" + client.getMaxRepetitions() + " R=6 N+M*R=x");
    	}
    	else if ("hvloadtest".equalsIgnoreCase(action))  // endless bulk load test
    	{
    		client.setHVflag(true);
    		client.setMaxRepetitions(8);    		
    		
    		String[] oidTest = {"1.3.6.1.4.1.19947.1.3.2.1.4." , "1.3.6.1.4.1.19947.1.3.2.1.5." , "1.3.6.1.4.1.19947.1.3.2.1.6." , "1.3.6.1.4.1.19947.1.3.2.1.7." , "1.3.6.1.4.1.19947.1.3.2.1.8." , "1.3.6.1.4.1.19947.1.3.2.1.10." };
    		long counter = 0;
    		SimpleDateFormat yDf = new SimpleDateFormat();
    		yDf.applyPattern("yyyyMMddHHmmss");
    		// Runs until the process is killed; each pass refreshes the pool and reports every
    		// missing row among 401..416.
    		for(;;)
    		{
    			// This local flag is separate from the client's verbose: every tenth pass (counter
    			// 0, 10, 20 …) prints the refresh time in whole seconds.
    			boolean verbose = counter % 10 == 0;
    			long t0 = System.currentTimeMillis();
    			client.snmpGetBulk ();
				if(verbose) System.out.println(yDf.format(new Date()) + ": running: took (sec): " + (System.currentTimeMillis() - t0)/1000l);
				
				for(int y = 0; y<oidTest.length; y++)
	    		{
	        		for(int x=1; x<17; x++)
	        		{
	        			String oid = oidTest[y] + "" + (x + 400);
	            		result = client.snmpGetBulk(oid);
	            		if(result == null)
	            		{
	        				System.out.println("value is null for OID=" + oid);
	        			} 
	            		
	        		}
	    		}
				counter++;
    		}
    	}
    	else if ("set".equalsIgnoreCase(action))
    	{
    		String strv = args[4];
    		Variable myOctet = null;
    		// A value without a dot is sent as Integer32, e.g. 12; a value with a dot is sent as
    		// an Opaque float, e.g. 12.5.
    		if (strv.indexOf('.') == -1) 
    		{
    			myOctet = new Integer32(Integer.parseInt(strv));
    		}
    		else
    		{
    			myOctet = SnmpClient.getOpaqueFromFloat(Float.parseFloat(strv));
    		}
			System.out.println("v=" + myOctet);
			// Uses the sending snmpSet, so a failure surfaces as a RuntimeException out of main.
			client.snmpSet (strOID, myOctet);
    	}
    }


	public String getGroupID()
	{
		return groupID;
	}

	public boolean isVerbose()
	{
		return verbose;
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	/**
	 * Returns null until getTarget(String,String) or setTarget has run.
	 */
	public Target getTarget()
	{
		return target;
	}

	public void setStrIPAddress(String strIPAddress)
	{
		this.strIPAddress = strIPAddress;
	}


	public void setCommunity(String community)
	{
		this.community = community;
	}


	public void setOidBase(String oidBase)
	{
		this.oidBase = oidBase;
	}


	public void setGroupID(String groupID)
	{
		this.groupID = groupID;
	}
	  
	  
	public String getStrIPAddress()
	{
		return strIPAddress;
	}


	public String getCommunity()
	{
		return community;
	}


	public String getOidBase()
	{
		return oidBase;
	}


	/**
	 * Replaces the cached target; all later requests use it, whatever strIPAddress and community
	 * hold.
	 */
	public void setTarget(CommunityTarget target)
	{
		this.target = target;
	}

	/**
	 * Only logs the value and its decoded form; no request is sent.
	 */
	public void _snmpSet(String oid, Variable myOctet) 
	{
		System.out.println("snmpSet: ip=" + this.strIPAddress + " comm=" + community + "|");

		System.out.println("set value=" + myOctet + "| syntax=" + myOctet.getSyntax() + "| syntaxStr=" + myOctet.getSyntaxString() + "|");
		// Opaque values are shown decoded as floats, all others as their toString.
		if (myOctet.getSyntax() == SMIConstants.SYNTAX_OPAQUE)
		{
			System.out.println("set float v=" + SnmpClient.getFloatFromOpaque((Opaque)myOctet));
		}
		else
		{
			System.out.println("set integer v=" + myOctet);
		}

	}
	/**
	 * Sends a single SET. A missing response, a non-success status and I/O failures throw
	 * RuntimeException.
	 */
	public void  snmpSet(String oid, Variable myOctet) 
	{
		System.out.println("snmpSet: ip=" + this.strIPAddress + " comm=" + community + "|");

		System.out.println("set value=" + myOctet + "| syntax=" + myOctet.getSyntax() + "| syntaxStr=" + myOctet.getSyntaxString() + "|");
		if (myOctet.getSyntax() == SMIConstants.SYNTAX_OPAQUE)
		{
			System.out.println("set float v=" + SnmpClient.getFloatFromOpaque((Opaque)myOctet));
		}
		else
		{
			System.out.println("set integer v=" + myOctet);
		}
		
		Target target = getTarget(this.strIPAddress, this.community);
		Snmp snmp = null;                   // Create Snmp object for handling request and response.
		
	    try
	    {
	         TransportMapping transport = new DefaultUdpTransportMapping();
	         transport.listen();  // Must listen to any exception
	        
			// Create PDU object and add OID
	         PDU request = new PDU();
	         
			// Set the Start OID
	        if(oid.startsWith(".")) oid = this.oidBase + oid; 
			// This binding carries the value, unlike the GET and GETBULK bindings, which hold only
			// the OID.
			request.add(new VariableBinding(new OID(oid), myOctet));
			request.setType(PDU.SET);
			pln("snmpClientSet:" + this.groupID + ": strOID=" + oid + "|");
			snmp = new Snmp(transport);
			ResponseEvent res = snmp.set(request, target);
			pln("snmpClientSet:" + this.groupID + ": res=" + res);

			// print response
			if (res != null && res.getResponse() != null)
			{
				pln("snmpClientSet:" + this.groupID + ":OID:" + oid + "| res=" + res.toString());
				pln("snmpClientSet:" + this.groupID + ":OID:" + oid + "| status=" + res.getResponse().getErrorStatusText());
				
				if(!res.getResponse().getErrorStatusText().equalsIgnoreCase("Success"))
                {
                    throw new RuntimeException("Error in snmpSet: OID=" + oid + " IP=" + this.strIPAddress + " comm=" + this.community + ":\n" + res.getResponse().getErrorStatusText());
                }
            	Vector vbs= res.getResponse().getVariableBindings();
            	int size = vbs.size();
    			// The echoed bindings are only logged through pln.
    			for (int i=0; i<size; i++)
    			{
	            	VariableBinding vb = (VariableBinding)vbs.elementAt(i);
	            	
	            	pln("E[" + i + "]=" + vb + "|" + vb.toString() + "|");
	                
		            Variable var = vb.getVariable();
		            pln("E[" + i + "]=" + var + "| syntax=" + var.getSyntax() + "| syntaxStr=" + var.getSyntaxString() + "|");

    			}
            	
			}
			else
			{
				System.out.println("Feeling like a TimeOut occured in settting");
				throw new RuntimeException("Timeout in snmpSet: OID=" + oid + " IP=" + this.strIPAddress + " comm=" + this.community);
			}


	    } 
	    catch (IOException e)
	    {
	           throw new RuntimeException("Error in snmpSet: OID=" + oid + " IP=" + this.strIPAddress + " comm=" + this.community, e);
	    } 
	    finally
	    {
	        	// Closing the Snmp object also closes the transport it was built on.
	        	try{snmp.close();}catch(Throwable th){;}
	    }
	}


	public int getNonRepeaters()
	{
		return nonRepeaters;
	}


	/**
	 * Read by every later snmpGetBulk() request.
	 */
	public void setNonRepeaters(int nonRepeaters)
	{
		this.nonRepeaters = nonRepeaters;
	}


	public int getBulkInitialOIDSuffix()
	{
		return bulkInitialOIDSuffix;
	}


	public void setBulkInitialOIDSuffix(int bulkInitialOIDSuffix)
	{
		this.bulkInitialOIDSuffix = bulkInitialOIDSuffix;
	}


	public int getMaxRepetitions()
	{
		return maxRepetitions;
	}


	public void setMaxRepetitions(int maxRepetitions)
	{
		this.maxRepetitions = maxRepetitions;
	}


	public boolean isHVflag()
	{
		return HVflag;
	}


	public void setHVflag(boolean hVflag)
	{
		// Switches snmpGetBulk() between one request starting at .0 and twelve row-block requests,
		// from the next refresh on.
		HVflag = hVflag;
	}   
}
