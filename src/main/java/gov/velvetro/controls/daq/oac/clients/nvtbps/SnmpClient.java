/*
 * Polls one SNMP v2c agent and caches six table columns so they can be read without a network
 * round trip per value. snmpGetBulk() runs one or more GETBULK requests against the column
 * prefixes in datapoolOIDList and gathers every returned binding into a fresh map, which then
 * replaces datapoolMap. snmpGet serves OIDs under those prefixes from the cache and sends a live
 * GET for any other OID, while snmpSet writes one value. The cache is only filled after
 * snmpGetBulk() has run, so reads made before the first sweep return null. Static helpers convert
 * floats to and from Opaque values and read a 16-bit integer from an OctetString.
 */
package gov.velvetro.controls.daq.oac.clients.nvtbps;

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
import org.snmp4j.asn1.BER;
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
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpClient {
    private String groupID = null;
    private String strIPAddress = null;
    private String community = null;
    /**
     * Prefix for OIDs that start with ".", used by snmpGet, snmpGetBulk(String), _snmpGet, snmpSet
     * and dumpOIDlist; with oidBase "1.3.6.1.4.1" the OID ".5.2" becomes "1.3.6.1.4.1.5.2".
     */
    private String oidBase = null;
    // Number of non-repeating variables at the start of a bulk request.
    private int nonRepeaters = 0;
    
    // The maxRepetitions determines how many responses we get back for the given Bulk Request.
    private int maxRepetitions = 6;
    
    // the starting index for repeatingOID values to be requested
    private int bulkInitialOIDSuffix = 0;

    // For High Voltage Modules, this is a list of the indexes that will be requested for the "repeatedOID"
    private int bulkInitialOIDSuffies[] = {0};

    public int[] getBulkInitialOIDSuffies() {
        return bulkInitialOIDSuffies;
    }

    public void setBulkInitialOIDSuffies(int[] bulkInitialOIDSuffies) {
        this.bulkInitialOIDSuffies = bulkInitialOIDSuffies;
    }

    // Indicates if this BPS is an NVA High Voltage Module.  If this is true, we will "interpret" how bulk operations
    // For the BPS are executed otherwise we will "interpret" them in the "classic" way for BPS.
    private boolean HVflag = false;
    
    /**
     * Gates the pln trace output; when false, pln prints nothing.
     */
    private boolean verbose = false;
    /**
     * Built lazily by getTarget and then reused for every request this client sends.
     */
    private CommunityTarget target = null;
    /**
     * Cache of the last bulk sweep, keyed by dotted OID without a leading dot (for example
     * "1.3.6.1.4.1.19947.1.3.2.1.5.101"). Readers lock on it, and snmpGetBulk() replaces the whole
     * map instead of updating it entry by entry.
     */
    private Hashtable<String, Variable>  datapoolMap = new Hashtable<String, Variable> ();
    /**
     * Column prefixes that snmpGetBulk() requests and snmpGet treats as cached; the instance
     * initializer below fills it with six entries.
     */
    private ArrayList<String>  datapoolOIDList = new ArrayList<String> ();
    {
        // Column numbers appended to the shared prefix. Their count, six, sets the number of
        // bindings in each bulk PDU, so the expected response sizes 36 and 48 follow from it.
        int[] oids = { 4,5,6,7,8,10 };
        for (int i = 0; i < oids.length ; i++) {
            datapoolOIDList.add("1.3.6.1.4.1.19947.1.3.2.1." + oids[i]);
        }
    }
    
    public SnmpClient () {
    }

    /**
     * Returns the cached target if one exists, so ip and host_community only matter on the first
     * call or after setTarget. Each request waits 5000 ms and is retried 5 times before snmp4j
     * reports no response.
     */
    public Target getTarget (String ip, String host_community) {
        if (target != null) return target;

        Address targetAddress =  GenericAddress.parse(ip);

        target = new CommunityTarget();
        target.setCommunity(new OctetString(host_community));
        target.setAddress(targetAddress);
        target.setVersion(SnmpConstants.version2c);
        target.setTimeout(5000);
        target.setRetries(5);

        return target;
    }

    
    public Variable snmpGet (String strOID) {
        // A leading "." marks a relative OID, so the base is prepended before the cache check.
        if (strOID.startsWith(".")) strOID = this.oidBase + strOID;

        // OIDs under a cached column come only from the last sweep and can return null if the
        // sweep did not fill them. Every other OID triggers a live GET.
        if (inDatapool(strOID)) {
            return snmpGetBulk (strOID);
        } else {
            return _snmpGet(strOID);
        }
    }
    
    /**
     * Returns true when the OID, after expanding a leading ".", begins with any of the column
     * prefixes. The test is a plain string prefix check.
     */
    private boolean inDatapool(String strOID) {
        if (strOID.startsWith(".")) strOID = this.oidBase + strOID;
        
        for (int i = 0; i < datapoolOIDList.size(); i++) {
            String oidBase = datapoolOIDList.get(i);
            if (strOID.startsWith(oidBase)) return true;
        }
        return false;
    }
    
    /**
     * Returns null if the OID is not in the datapoolMap
     */
    public Variable snmpGetBulk (String strOID) {
        // Keys in datapoolMap are absolute, so relative OIDs must be expanded here to match.
        if (strOID.startsWith(".")) strOID = this.oidBase + strOID;
        
        Variable v = datapoolMap.get(strOID);  // a returned null could be from no OID in the map...or we simply have a null value
        return v;
    }

    /**
     * Refreshes the whole cache. In classic mode one GETBULK is sent, with each column starting at
     * suffix .0. In HV mode twelve are sent with stepped start suffixes. Responses of every cycle
     * go into a new map that replaces datapoolMap at the end, so an OID that no cycle returned
     * disappears from the cache.
     */
    public void snmpGetBulk () {
        long startSpot = System.currentTimeMillis();

        Target target = getTarget (strIPAddress, community);
        Snmp snmp = null;
        
        // if not HVModule., A full cycle of the snmpGetBulk below results in 6 responses. 6 includes the "cycle-1" response generated by the "non-repeater"
        // variable .
        int numCycles = 1;
        // In HV mode one request does not cover all channels, so several requests with different
        // start points are needed.
        if (isHVflag()) {
            // For HV Module, the BPS is only returning 8 values per request...so the numCycles needs to be 12 in order to apply a few bulk requests to all
            // 96 hv module channels to retrieve all the data.
            numCycles = 12;
        }
        verbose = false;

        int totalResponses = 0;
        Hashtable<String, Variable>  datapoolNewMap = new Hashtable<String, Variable> ();
        for (int cycle = 0; cycle < numCycles; cycle++) {
            // Consecutive requests are spaced by a short sleep. The first cycle sends immediately.
            if (cycle > 0) {
                // short pause between consecutive bulk requests
                try{ Thread.sleep(8); } catch (Throwable th) { }
            }

            DefaultUdpTransportMapping transport = null;
            try {
                // Each cycle opens its own UDP transport, and the finally block closes it whether
                // or not the request succeeded.
                transport = new DefaultUdpTransportMapping();
                transport.listen();
                
                PDU pdu = new PDU();
                if (isHVflag()) {
                    for (int i = 0; i < datapoolOIDList.size(); i++) {
                        // Start suffix is (cycle/2)*100 + (cycle%2)*8. Cycles 0..11 give 0, 8,
                        // 100, 108, 200, 208, ..., 500, 508. GETBULK returns the successors of
                        // each start OID, so when indices are consecutive cycle 8 (start 400)
                        // yields 401..408 and cycle 9 (start 408) yields 409..416.
                        pdu.add(new VariableBinding(new OID(datapoolOIDList.get(i) + "." + ((cycle/2) * 100 + (cycle % 2 * 8)))));
                    }
                } else {
                    for (int i = 0; i < datapoolOIDList.size(); i++) {
                        // Classic mode starts each column at .0, so the agent returns that
                        // column's first rows that follow .0.
                        pdu.add(new VariableBinding(new OID(datapoolOIDList.get(i) + ".0")));
                    }
                    
                }

                pdu.setType(PDU.GETBULK);
                // With zero non-repeaters, all six bindings are repeated, and the response size is
                // 6 × max-repetitions.
                pdu.setNonRepeaters(getNonRepeaters());
  
                // Max-repetitions is fixed here by mode, 8 for HV and 6 otherwise. The
                // maxRepetitions field is not read by this method.
                if (isHVflag()) {
                    // formula is:  (N)Non-Repeaters + (R)Repetitions * M(max-repetitions):
                    pdu.setMaxRepetitions(8);
                } else {
                    // formula is:  (N)Non-Repeaters + (R)Repetitions * M(max-repetitions):
                    pdu.setMaxRepetitions(6);
                }

                pln ("snmpClient:" + groupID + ": strOID=" + "strOID" + "|");
                snmp = new Snmp(transport);
                ResponseEvent res = snmp.getBulk (pdu, target);
                pln ("snmpClient:" + groupID + ": res=" + res);

                synchronized (datapoolMap) {
                    // A null event makes the cycle contribute nothing; the loop continues with the
                    // next cycle.
                    if (res == null) {
                        System.out.println(new Date() + ":" + strIPAddress + "| k=" + cycle + " respone is null");
                        continue;
                    }
                    // No response PDU means the retries ran out or an error occurred. With an
                    // error, the RuntimeException thrown below is caught by the outer catch of
                    // this same cycle, which logs it and pauses 3 seconds before the next cycle.
                    if (res.getResponse() == null) {
                        System.out.println(new Date() + ":" + strIPAddress + "| k=" + cycle + " respone.getResponse() is null");

                        Exception err = res.getError();
                        if (err != null) {
                            System.out.println("---- response has error 0--");
                            err.printStackTrace();
                            System.out.println("---- response has error 1--");
                            throw new RuntimeException ("Error2 in snmpGet: OID=" + "strOID" + " IP=" + strIPAddress + " comm=" + community, err);
                        }
                        continue;
                    }

                    pln ("snmpClient:" + groupID + ":OID:" + "strOID" + "| res=" + res.toString());
                    pln ("snmpClient:" + groupID + ":OID:" + "strOID" + "| status=" + res.getResponse().getErrorStatusText());

                    // Any status other than "Success" discards this cycle's bindings without
                    // failing the sweep.
                    if (! res.getResponse().getErrorStatusText().equalsIgnoreCase("Success")) {
                        System.out.println("---- Unexpected13 in snmpGetBulk:OID=" + "strOID" + " IP=" + strIPAddress + " comm=" + community + ":\nerror=" + res.getResponse().getErrorStatusText()) ;
                        continue;
                    }

                    Vector<? extends VariableBinding> E = res.getResponse().getVariableBindings();
                    int n = E.size();
                    
                    // The expected sizes are 6 columns × 8 repetitions = 48 in HV mode and 6 × 6 =
                    // 36 in classic mode. Other sizes are only logged, and all returned bindings
                    // are still stored.
                    if (n != 48 && n != 36) {
                        System.out.println(new Date() + ":" + strIPAddress + "| k=" + cycle + " respone size=" + n);
                    }

                    for (int i = 0; i < n; i++) {
                        try {
                            VariableBinding vm = E.elementAt(i);
                            pln ("E[" + i + "]=" + vm + "|" + vm.toString() + "|");

                            Variable v = vm.getVariable();
                            int[] values = vm.getOid().getValue();
                            String newOID = "";
                            for (int k = 0; k < values.length; k++) {
                                if (k > 0) newOID += ".";
                                newOID += values[k];
                            }
                            // Later cycles overwrite earlier entries for the same OID. This
                            // happens when a cycle's successors reach into the next start range,
                            // as with suffix 408 in HV mode.
                            datapoolNewMap.put(newOID, v);

                            pln ("E[" + i + "]=" + v+ "| syntax=" + v.getSyntax() + "| syntaxStr=" + v.getSyntaxString() + "|");
                        } catch (Throwable g) {
                            System.out.println("---- Unexpected12 in snmpGetBulk:OID=" + "strOID" + " IP=" + strIPAddress + " comm=" + community + ":k=" + cycle + " respone size=" + n + "\nerror=" + g.getMessage());
                            g.printStackTrace();
                        }
                    }
                }  // end Synchronized
            } catch (Throwable th) {
                System.out.println("---- Unexpected1 in snmpGetBulk:OID=" + "strOID" + " IP=" + strIPAddress + " comm=" + community + ":\nerror=" + th.getMessage());
                th.printStackTrace();
                try{ Thread.sleep(3000); } catch (Throwable t) { }
            } finally {
                try { transport.close(); } catch (Throwable th) { }
                try { snmp.close(); } catch (Throwable th) { }
                try { transport.close(); } catch (Throwable th) { }
            }
        } // end for (int cycle = 0; cycle < numCycles)

            long endSpot = System.currentTimeMillis();
            long duration = endSpot - startSpot;
            // Only sweeps slower than 2500 ms are reported.
            if (duration > 2500) {
                System.out.println("BulkCycle took(ms):" + duration);
            }
            // replace the shared datapoolMap with the newly gathered values
            try {
                synchronized (datapoolMap) {
                    // Swapping in the new map publishes the whole sweep at once, so readers see
                    // either all old values or all new ones.
                    datapoolMap = datapoolNewMap;
                }
            } catch (Throwable t) { 
            }
        }
     
    /**
     * Sends one GET for a single OID and returns the first binding's variable. It returns null
     * when no event or no response arrives, or when the response has no bindings. A non-success
     * status throws, and an I/O error is rethrown as a RuntimeException after a 3-second pause.
     */
    public Variable _snmpGet (String strOID) {
        Target target = getTarget (strIPAddress, community);
                
        Snmp snmp = null;
        TransportMapping transport = null;
        
        try {
            transport = new DefaultUdpTransportMapping();
            transport.listen();
            
            PDU pdu = new PDU();
            if (strOID.startsWith(".")) strOID = this.oidBase + strOID;
            pdu.add(new VariableBinding(new OID(strOID)));
            pdu.setType(PDU.GET);

            pln ("snmpClient:" + groupID + ": strOID=" + strOID + "|");
            snmp = new Snmp(transport);
            ResponseEvent res = snmp.get (pdu, target);
            pln ("snmpClient:" + groupID + ": res=" + res);

            if (res == null) return null;
            if (res.getResponse() == null) return null;

            pln ("snmpClient:" + groupID + ":OID:" + strOID + "| res=" + res.toString());
            pln ("snmpClient:" + groupID + ":OID:" + strOID + "| status=" + res.getResponse().getErrorStatusText());

            if (! res.getResponse().getErrorStatusText().equalsIgnoreCase("Success")) {
                throw new RuntimeException ("Error4 in snmpGet: OID=" + strOID + " IP=" + strIPAddress + " comm=" + community + ":\n" + res.getResponse().getErrorStatusText()) ;
            }

            Vector<? extends VariableBinding> E = res.getResponse().getVariableBindings();
            int n = E.size();
            for (int i = 0; i < n; i++) {
                VariableBinding vm = E.elementAt(i);
                pln ("E[" + i + "]=" + vm + "|" + vm.toString() + "|");

                Variable v = vm.getVariable();
                pln ("E[" + i + "]=" + v + "| syntax=" + v.getSyntax() + "| syntaxStr=" + v.getSyntaxString() + "|");

                // Only the first binding matters because the request carries exactly one OID.
                return v;
            }
            return null;
        } catch (IOException ioex) {
            System.out.println("---- Unexpected2 in snmpGet");
            try{ Thread.sleep(3000); } catch (Throwable t) { }
            throw new RuntimeException ("Error5 in snmpGet: OID=" + strOID + " IP=" + strIPAddress + " comm=" + community + ":error=" + ioex.getMessage(), ioex);
        } finally {
            try { transport.close(); } catch (Throwable th) { }
            try { snmp.close(); } catch (Throwable th) { }
            try { transport.close(); } catch (Throwable th) { }
        }
    }

    /**
     * Ignores the first three bytes and packs the rest big-endian into an int, read as IEEE-754
     * float bits. For 7 bytes whose last four are 3F 80 00 00, the result is 0x3F800000, which is
     * 1.0f. This is the inverse of getOpaqueFromFloat.
     */
    public static float getFloatFromOpaque (Opaque v) {
        byte[] tmp = v.getValue();

        int k = 0;
        for (int i = 3; i < tmp.length; i++) {
            int m = ((int) (tmp[i])) & 0xff;
            k |= (m << (8 * (tmp.length - 1 - i)));
        }
        return Float.intBitsToFloat(k);
    }

    /**
     * Produces 7 bytes: the three fixed header bytes below, then the float's four bit-pattern
     * bytes, most significant first. For 1.0f (bits 0x3F800000), bytes 3..6 are 3F 80 00 00.
     */
    public static Opaque getOpaqueFromFloat (float  v) {
        int n = Float.floatToIntBits(v);

        byte[]  strs = new byte[7];
        strs[0] = (byte)0x9f;
        strs[1] = (byte)0x78;
        strs[2] = (byte)0x04;
        for (int i = 3; i < strs.length; i++) {
            strs[i] = (byte)((n >> (8 * (strs.length - i - 1))) & 0xff);
        }
        return new Opaque(strs);
    }

    /**
     * Reads at most the first two bytes as an unsigned big-endian value. {0x01, 0x2C} gives 300. A
     * single byte {0x05} is shifted into the high position, giving 1280. An empty string gives 0.
     */
    public static int getInt16FromOctet (OctetString s) {
        byte[] tmp = s.getValue();

        int k = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (i >= 2) break;
            int m = ((int) (tmp[i])) & 0xff;
            k |= (m << (8 * (1 - i)));
        }
        return k;
    }

    private void pln (Object o) {
        if (verbose) {
            System.out.println(o);
        }
    }

    /**
     * Walks the single table column rooted at tableOID with TableUtils.getTable and prints each
     * returned binding to standard output. Exceptions are printed and swallowed, and the Snmp
     * session is closed in all cases.
     */
    public String dumpOIDlist (String tableOID) {
        Target target = getTarget (strIPAddress, community);
        if (tableOID.startsWith(".")) tableOID = this.oidBase + tableOID;
        
        System.out.println("tableOID=" + tableOID);

        String result = null;
        Snmp snmp = null;
        try {
            DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            snmp.listen();

            DefaultPDUFactory dpf = new DefaultPDUFactory(PDU.GET);
            
            TableUtils tu = new TableUtils(snmp, dpf);
            VariableBinding vbs = null;
            vbs = new VariableBinding(new OID (tableOID));
            
            OID[] cols = new OID[1];
            cols[0] = vbs.getOid();
            // Null lower and upper bounds ask TableUtils for every row of the column.
            List res = tu.getTable(target, cols, null, null);
            for (int m = 0; (m < res.size()) && (result == null); m++) {
                System.out.println("getOID loop i=" + m);
                TableEvent event = (TableEvent) res.get(m);
                VariableBinding[] columns = event.getColumns();

                if (columns != null) {
                    for (int i = 0; (i < columns.length) && (result == null); i++) {
                        String columnText = columns[i].toString();
                        System.out.println("getOID:" + columnText);
                    }
                } else {
                    System.out.println("No VariableBinding found");
                }
            }
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        } finally {
            try { snmp.close(); } catch (Throwable th) { }
        }
        return result;
    }

    /**
     * Runs snmpGet and reports any exception through its stack trace instead of propagating it.
     * The result is only shown when verbose is on.
     */
    private void testGet (String oid) {
        try {
            pln ("TTTTTTTTTTTTTTTTesting oid=" + oid + "|");
            Variable v = snmpGet (oid);
            pln ("TTTTTTTTTTTTTTTTesting oid=" + oid + "| result=" + v + "|");
        } catch (Throwable th) {
            pln ("TTTTTTTTTTTTTTTTesting oid=" + oid + "| exception");
            th.printStackTrace();
        }
    }

    /**
     * Like testGet, but for snmpSet, and it prints unconditionally.
     */
    private void testSet (String oid, Variable v) {
        try {
            System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid + "| input=" + v);
            snmpSet (oid, v);
            System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid);
        } catch (Throwable th) {
            System.out.println("TTTTTTTTTTTTTTTTesting oid=" + oid + "| exception");
            th.printStackTrace();
        }
    }

    /**
     * Command-line entry point. It takes command, server, community and OID, plus a value for
     * "set". It configures one client, then dispatches on the command name, ignoring case.
     */
    public static void main (String[] args) throws Exception {
        if (args.length < 4) {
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
            System.out.println("examp: read netbotz-1.example COMMUNITY 1.3.6.1.4.1.5528.100.4.1.2.1.7.2804425567");
            System.out.println("examp: dump netbotz-1.example COMMUNITY 1.3.6.1.4.1.5528.100.4.1");
            System.exit(1);
        }

        String v0 = args[1];
        // A server given without a port gets "/161", so "host" becomes "host/161" before
        // GenericAddress.parse sees it.
        if (args[1].indexOf("/") == -1) {
            v0 += "/161";
        }
        System.out.println("SNMP server:" + v0 + "|");

        String v1 = args[2];
        System.out.println("SNMP community:" + v1 + "|");

        String v2 = args[3];
        System.out.println("SNMP OID:" + v2 + "|");

        String cmd = args[0];

        SnmpClient client = new SnmpClient();
        client.setGroupID("group0");
        client.setStrIPAddress(v0);
        client.setCommunity(v1);

        Variable vv = null;

        if ("dump".equalsIgnoreCase(cmd)) {
            client.dumpOIDlist(v2);
        } else if ("read".equalsIgnoreCase(cmd)) {
            vv = client._snmpGet(v2);
            if (vv != null && vv.getSyntax() == BER.OPAQUE) {
                Opaque op = (Opaque)vv;
                float fl = getFloatFromOpaque(op);
                System.out.println("v=" + fl);
            } else {
                System.out.println("v=" + vv);
            }
        } else if ("bulk".equalsIgnoreCase(cmd)) {
        	client.setVerbose(true);
            // The cache must be filled by the sweep before the lookup on the next line can find
            // anything.
            client.snmpGetBulk();
            vv = client.snmpGetBulk(v2);
            
            if (vv != null && vv.getSyntax() == BER.OPAQUE) {
                Opaque op = (Opaque)vv;
                float fl = getFloatFromOpaque(op);
                System.out.println("v=" + fl);
            } else {
                System.out.println("v=" + vv);
            }
            System.out.println("N(nonRepeater)=" + client.getNonRepeaters() + " M(maxRepeater)=" + client.getMaxRepetitions() + " R=" + 6 + " N+M*R=" + ("x"));

        } else if ("bulkhv".equalsIgnoreCase(cmd)) {
        	client.setVerbose(true);
        	// HV mode must be set before the sweep so that snmpGetBulk() uses the twelve stepped
        	// start suffixes.
        	client.setHVflag(true);
        	client.setMaxRepetitions(8);
            client.snmpGetBulk();
            System.out.println("OID=" + v2);
            vv = client.snmpGetBulk(v2);
            
            if (vv == null) {
                System.out.println("value is null for OID=" + v2);
            } else if (vv.getSyntax() == BER.OPAQUE) {
                Opaque op = (Opaque)vv;
                float fl = getFloatFromOpaque(op);
                System.out.println("v=" + fl);
            } else {
                System.out.println("v=" + vv);
            }
            System.out.println("N(nonRepeater)=" + client.getNonRepeaters() + " M(maxRepeater)=" + client.getMaxRepetitions() + " R=" + 6 + " N+M*R=" + ("x"));

        } else if ("novafarhv".equalsIgnoreCase(cmd)) {
        	client.setVerbose(true);
        	client.setHVflag(true);
        	client.setMaxRepetitions(8);
            client.snmpGetBulk();
            String[] oidArr = {"1.3.6.1.4.1.19947.1.3.2.1.4."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.5."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.6."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.7."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.8."
                              ,"1.3.6.1.4.1.19947.1.3.2.1.10."};
            for (int i = 0; i < oidArr.length; i++) {
            	// Checks suffixes 401..416 in each of the six columns, 96 OIDs in all. These are
            	// the range covered by sweep cycles 8 and 9 when indices are consecutive.
            	for (int j = 1; j < 17; j++) {
            		String oid = oidArr[i] + (400 + j);
                    vv = client.snmpGetBulk(oid);
                    
                    if (vv == null) {
                        System.out.println("value is null for OID=" + oid);
                    } else if (vv.getSyntax() == BER.OPAQUE) {
                        Opaque op = (Opaque)vv;
                        float fl = getFloatFromOpaque(op);
                        System.out.println(oid + ": v=" + fl);
                    } else {
                        System.out.println(oid + ": v=" + vv);
                    }
            	}
            }
            System.out.println("N(nonRepeater)=" + client.getNonRepeaters() + " M(maxRepeater)=" + client.getMaxRepetitions() + " R=" + 6 + " N+M*R=" + ("x"));

        } else if ("hvloadtest".equalsIgnoreCase(cmd)) {
        	client.setHVflag(true);
        	client.setMaxRepetitions(8);
            String[] oidArr = {"1.3.6.1.4.1.19947.1.3.2.1.4."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.5."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.6."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.7."
            		          ,"1.3.6.1.4.1.19947.1.3.2.1.8."
                              ,"1.3.6.1.4.1.19947.1.3.2.1.10."};
            SimpleDateFormat dateFmt = new SimpleDateFormat();
            dateFmt.applyPattern("yyyyMMddHHmmss");
            
            long bulkCount = 0;
            // Runs until the process is killed. Each iteration sends one full sweep and then
            // checks the same 96 OIDs for missing values.
            while (true) {
            	// Timing is printed on iterations 0, 10, 20 and so on, to limit output.
            	boolean showResult = (bulkCount % 10 == 0); 
                long start = System.currentTimeMillis();
                client.snmpGetBulk();
                // Integer division truncates, so a 2.9-second sweep is printed as 2.
                long elapsedSeconds = (System.currentTimeMillis() - start) / 1000;
                if (showResult) {
                  System.out.println(dateFmt.format(new Date()) + ": running: took (sec): " + elapsedSeconds);
                }
                // check that every expected OID received a value
                for (int i = 0; i < oidArr.length; i++) {
                    for (int j = 1; j < 17; j++) {
                        String oid = oidArr[i] + (400 + j);
                        vv = client.snmpGetBulk(oid);
                        if (vv == null) {
                            System.out.println("value is null for OID=" + oid);
                        }
                    }
                }
                bulkCount++;
            }
        } else if ("set".equalsIgnoreCase(cmd)) {
            String valStr = args[4];
            Variable val = null;
            // Text without a "." becomes an Integer32 ("3" → 3), and text with one becomes an
            // Opaque float ("3.5" → Opaque holding 3.5f). A non-numeric value throws
            // NumberFormatException.
            if (valStr.indexOf(".") == -1) {
                int v = Integer.parseInt(valStr);
                val = new Integer32(v);
            } else {
                float f = Float.parseFloat(valStr);
                val = getOpaqueFromFloat(f);
            }
            System.out.println("v=" + val);
            client.snmpSet(v2, val);
        }
    }

    public String getGroupID() {
        return this.groupID;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public Target getTarget() {
        return this.target;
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
        return this.strIPAddress;
    }

    public String getCommunity() {
        return this.community;
    }

    public String getOidBase() {
        return this.oidBase;
    }

    public void setTarget(CommunityTarget target) {
        this.target = target;
    }

    /**
     * Prints the connection details and the value, decoding an Opaque through getFloatFromOpaque
     * for display.
     */
    public void _snmpSet (String strOID, Variable val) {
        System.out.println("snmpSet: ip=" + strIPAddress + " comm=" + community + "|");
        System.out.println("set value=" + val + "| syntax=" + val.getSyntax() + "| syntaxStr=" + val.getSyntaxString() + "|");

        if (val.getSyntax() == BER.OPAQUE) {
            Opaque op = (Opaque)val;
            float fl = getFloatFromOpaque(op);
            System.out.println("set float v=" + fl);
        } else {
            System.out.println("set integer v=" + val);
        }
    }

    /**
     * Logs the value, then sends one SET. A timeout with no response, a non-success status or an
     * I/O error throws.
     */
    public void snmpSet(String strOID, Variable val) {
        System.out.println("snmpSet: ip=" + strIPAddress + " comm=" + community + "|");
        System.out.println("set value=" + val + "| syntax=" + val.getSyntax() + "| syntaxStr=" + val.getSyntaxString() + "|");

        // The float decode is for the log line only; the Variable is sent unchanged.
        if (val.getSyntax() == BER.OPAQUE) {
            Opaque op = (Opaque)val;
            float fl = getFloatFromOpaque(op);
            System.out.println("set float v=" + fl);
        } else {
            System.out.println("set integer v=" + val);
        }

        Target target = getTarget (strIPAddress, community);
        Snmp snmp = null;
        
        try {
            TransportMapping transport = new DefaultUdpTransportMapping();
            transport.listen();

            PDU pdu = new PDU();
            // Relative OIDs are expanded only after the value log above, so that log shows the
            // value but not the full OID.
            if (strOID.startsWith(".")) strOID = this.oidBase + strOID;
            pdu.add(new VariableBinding(new OID(strOID), val));
            pdu.setType(PDU.SET);

            pln ("snmpClientSet:" + groupID + ": strOID=" + strOID +  "|");
            snmp = new Snmp(transport);

            ResponseEvent res = snmp.set (pdu, target);

            pln ("snmpClientSet:" + groupID + ": res=" + res);

            // A null event or response means the agent did not answer within the target's timeout
            // and retries.
            if (res == null || res.getResponse() == null) {
                System.out.println("Feeling like a TimeOut occured in settting");
                throw new RuntimeException ("Timeout in snmpSet: OID=" + strOID + " IP=" + strIPAddress + " comm=" + community);
            }

            pln ("snmpClientSet:" + groupID + ":OID:" + strOID + "| res=" + res.toString());
            pln ("snmpClientSet:" + groupID + ":OID:" + strOID + "| status=" + res.getResponse().getErrorStatusText());

            if (! res.getResponse().getErrorStatusText().equalsIgnoreCase("Success")) {
                throw new RuntimeException ("Error in snmpSet: OID=" + strOID + " IP=" + strIPAddress + " comm=" + community + ":\n" + res.getResponse().getErrorStatusText()) ;
            }

            // The response bindings are only traced; nothing is returned or cached.
            Vector<? extends VariableBinding> E = res.getResponse().getVariableBindings();
            int n = E.size();

            for (int i = 0; i < n; i++) {
                VariableBinding vm = E.elementAt(i);
                pln ("E[" + i + "]=" + vm + "|" + vm.toString() + "|");

                Variable v = vm.getVariable();
                pln ("E[" + i + "]=" + v + "| syntax=" + v.getSyntax() + "| syntaxStr=" + v.getSyntaxString() + "|");
            }
        } catch (IOException ioex) {
            throw new RuntimeException ("Error in snmpSet: OID=" + strOID + " IP=" + strIPAddress + " comm=" + community, ioex);
        } finally {
            // Closing the Snmp session also covers the transport passed to it, and a null session
            // is ignored.
            try { snmp.close(); } catch (Throwable th) { }
        }
        
    }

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

    public void setHVflag(boolean hVflag) {
        HVflag = hVflag;
    }
}
