/*
 * Obtains Kerberos tickets for a JAAS Subject and carries KDC messages over a pool of transports.
 * Class initialisation reads the KDC list from Krb5Conf and builds one UDPTransport per entry.
 * obtainTicket first reuses a fitting valid ticket from the subject's credentials, then tries
 * renewing a renewable one, and otherwise asks a KDC for a new ticket, fetching a ticket-granting
 * ticket first when a service ticket is wanted; tickets it gets from a KDC are stored back into
 * the subject. sendRequest encodes a request and passes it to send, which tries the KDCs in queue
 * order, then checks the decrypted reply against the request. Subclasses supply write, read and
 * close.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.kerberos.login.Krb5Conf;
import gov.velvetro.controls.tools.asn.AsnEntry;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.AccountNotFoundException;

public abstract class KdcTransport {

    private static final int DEFAULT_PORT = 88;
    /**
     * Number of attempts per KDC request when the reply fails with error code 35.
     */
    private static final int REPEAT_CNT = 3;
    /**
     * Matches a host with an optional numeric port after a single colon.
     */
    private static final Pattern ADDR_PATTERN = Pattern.compile("^([^:]+)(?::(\\d+))?$");
    /**
     * KDCs in preference order: send keeps a responsive KDC at the head and moves unreachable or
     * silent ones to the tail.
     */
    private static final ArrayBlockingQueue<KdcTransport> kdcs;
    
    protected static final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos.proto");
    protected static final int RECV_SIZE = 8192;
    protected static final int SEND_SIZE = 2048;
    /**
     * Shared by every send call. They are only touched while holding the class lock in send. The
     * reply buffer is RECV_SIZE (8192) bytes.
     */
    private static final ByteBuffer out = ByteBuffer.allocate(SEND_SIZE),
                                    inp = ByteBuffer.allocate(RECV_SIZE);
    /**
     * Read from a system property with a default of 2000; a non-numeric value makes parseInt throw
     * during class initialisation.
     */
    protected static final int SO_TIMEOUT = Integer.parseInt(System.getProperty(
            "gov.velvetro.controls.kerberos.kdc-timeout", "2000"));

    static{
        try {
            List<String> ar = Krb5Conf.getKDCList();
            // Capacity equals the list size, so every put in this loop fits without blocking.
            kdcs = new ArrayBlockingQueue<KdcTransport>(ar.size());
            for (String str: ar){
                // An entry that cannot be turned into a transport is logged and skipped;
                // initialisation fails only when none remain.
                try {
                    kdcs.put(new UDPTransport(convertAddress(str)));
                } catch (Exception ex){
                    log.log(Level.WARNING, "Can't create KDC transport", ex);
                }
            }
            // Throwing here fails class initialisation, so any later use of KdcTransport fails
            // too.
            if (kdcs.size() == 0){
                log.severe("No KDC in the list");
                throw new RuntimeException("No KDC in the list");
            }
        } catch (IOException ex) {
            log.severe("Can not get KDC list");
            throw new RuntimeException("Can not get KDC list", ex);
        }
    }

    /**
     * 'host:750' gives host with port 750, and a bare 'host' gets port 88; a string with a second
     * colon or a non-digit port does not match and is rejected.
     */
    private static final SocketAddress convertAddress(String str) {
        Matcher m = ADDR_PATTERN.matcher(str);
        if (m.matches()){
            String p = m.group(2);
            return new InetSocketAddress(m.group(1),
                    p == null ? DEFAULT_PORT : Integer.parseInt(p));
        }
        throw new IllegalArgumentException("Illegal address format '" + str + "'");
    }
    
    public static Ticket obtainTicket(String sname, int flags, long lifetime_mills)
                                  throws KerberosException, GeneralSecurityException, IOException{
        // Uses the subject returned by KrbUtil.getSubject().
        return obtainTicket(sname, flags, lifetime_mills, KrbUtil.getSubject());
    }
    
    public static Ticket obtainTicket(String sname, int flags, long lifetime_mills, Subject subj)
                                  throws KerberosException, GeneralSecurityException, IOException{
        if (subj == null){
            throw new GeneralSecurityException("Subject needed");
        }
        //More than one can exist
        Set<String> clients = new HashSet<String>();
        // Every Kerberos principal name of the subject is a candidate client; if there are none,
        // the lookup stops with AccountNotFoundException.
        for (KerberosPrincipal p:subj.getPrincipals(KerberosPrincipal.class)){
            clients.add(p.getName());
        }
        if (clients.isEmpty()){
            throw new AccountNotFoundException("Local principals not found");
        }
        return obtainTicket(sname, flags, lifetime_mills, subj, clients);
    }

    static Ticket obtainTicket(final String sname, final int flags, final long lifetime_mills,
                               final Subject subj, Collection<String> clients)
            throws KerberosException, GeneralSecurityException, IOException {
        // Only bits inside the mask 0xa may be requested: 0x8 passes, 0x1 throws.
        if ((flags & ~0xa) != 0) {
            throw new IllegalArgumentException("Illegal flags in ticket");
        }
        log.fine(String.format("Getting a ticket [sname=%s;flags=%x(%s);lifetime=%d]",
                sname, flags, KrbUtil.flagsToStr(flags), lifetime_mills));
        //Matched tickets
        Collection<Ticket> tkts = new HashSet<Ticket>();
        // Collects undestroyed tickets from any candidate client to sname, both this package's
        // Ticket and converted KerberosTicket objects; the HashSet keeps tickets that are equal
        // under equals only once.
        for (String client : clients) {
            //Find tickets in subject's credentials
            for (Ticket tkt : subj.getPrivateCredentials(Ticket.class)) {
                if (tkt.isDestroyed()) {
                    continue;
                }
                if (client.equals(tkt.getClientName()) && sname.equals(tkt.getServerName())) {
                    tkts.add(tkt);
                }
            }
            //Find generic tickets in subject's private credentials
            Set<KerberosTicket> gtkt = subj.getPrivateCredentials(KerberosTicket.class);
            for (KerberosTicket tkt : gtkt) {
                if (tkt.isDestroyed()) {
                    continue;
                }
                if (client.equals(tkt.getClient().getName()) && sname.equals(tkt.getServer().getName())) {
                    try {
                        // A KerberosTicket that cannot be converted is logged and skipped.
                        tkts.add(Ticket.newInstance(tkt));
                    } catch (Exception ex) {
                        log.log(Level.WARNING, "Can not convert generic ticket", ex);
                    }
                }
            }
        }
        //First try to find fitted ticket in credentials
        Ticket tkt = null;
        // Takes the first valid ticket whose flags include every requested bit, so flags 0x8
        // accept a ticket with 0xA; a second fit is only logged, and the first is kept.
        for (Ticket test : tkts) {
            if (!test.isValid() || (test.getFlags() & flags) != flags) {
                continue;
            }
            if (tkt == null) {
                tkt = test;
            } else {
                //Should not be here
                log.info("More than one shared ticket fit");
                break;
            }
        }
        if (tkt != null) {
            log.fine("Obtained shared ticket, " + tkt);
            return tkt;
        }
        //Try to renew a renewable ticket
        final long now = System.currentTimeMillis();
        // Renewal runs only when no usable ticket was found; a candidate that fails renewal is
        // logged, and the next one is tried.
        for (Ticket test: tkts){
            Date renew_till = test.getRenewTime();
            int test_flags = test.getFlags();
            // Only tickets with F_RENEWABLE set and a renew-till time still in the future are tried.
            if ((test_flags & KerberosFlags.F_RENEWABLE) == 
                              KerberosFlags.F_RENEWABLE && 
                    renew_till != null && 
                    renew_till.getTime() > now){
                try{
                    Ticket renewed = null;
                    // Up to REPEAT_CNT attempts: error 35 before the last attempt retries, while
                    // any other error, or a 35 on the last attempt, is thrown to the outer
                    // handler, which moves on to the next ticket.
                    for (int rep = 0; 
                            renewed == null &&
                            rep < REPEAT_CNT; rep++){
                        // The renewal asks for an end time of now plus lifetime_mills while
                        // keeping the old renew-till time, and the reply is decrypted with the old
                        // ticket's session key.
                        try{
                            //Request renewal of the ticket
                            renewed = KdcTransport.sendRequest(new KdcRequest(
                                    test.getClientName(),
                                    test.getServerName(),
                                    KerberosFlags.F_RENEW | KerberosFlags.F_RENEWABLE,
                                    null,
                                    new Date(now + lifetime_mills),
                                    test.getRenewTime(), 
                                    new PaTgsReq(test)),
                                    test.getSessionKey());
                        } catch (KerberosException ex){
                            if (ex.getErrorCode() == 35 &&
                                    rep < REPEAT_CNT - 1){
                                log.fine(ex.getMessage());
                                continue;
                            }
                            throw ex;
                        }
                    }
                    // A renewed ticket lacking a requested flag is neither returned nor stored,
                    // and the next candidate is tried.
                    if ((renewed.getFlags() & flags) == flags){
                        log.fine("Obtained renewed ticket, " + renewed);
                        storeTicket(renewed, subj);
                        return renewed;
                    }
                } catch (Exception ex){
                    log.log(Level.INFO, "Can't renew ticket", ex);
                }
            }
        }
        //Obtain a new ticket from KDC
        KerberosKey key = null;
        PaData pa_data = null;
        String sn = null;
        // A krbtgt target means an initial request: the client's long-term key encrypts a
        // timestamp as pre-authentication and also decrypts the reply.
        if (sname.startsWith("krbtgt/")) {
            //For krbtgt we need to use local private keys
            for (KerberosKey k : subj.getPrivateCredentials(KerberosKey.class)) {
                if (k.isDestroyed()) {
                    continue;
                }
                // Keys of principals outside the candidate clients are ignored; with several
                // matches, the first one found is used and the others are only logged.
                if (!clients.contains(k.getPrincipal().getName())) {
                    continue;
                }
                if (key == null) {
                    key = k;
                } else {
                    //Shouldn't be here
                    log.info("More than one key fit");
                    break;
                }
            }
            if (key == null) {
                throw new KeyException("Have no keys for " + clients.toString());
            }
            // The client name sent is the key's own principal.
            sn = key.getPrincipal().getName();
            log.fine("Using secret key for " + sn);
            pa_data = new PaEncTimestamp(key);
        } else {
            //Service ticket - first obtain krbtgt for the service realm
            String realm = KrbUtil.getRealm(sname);
            Ticket tgt = obtainTicket("krbtgt/" + realm + "@" + realm, flags, lifetime_mills, subj, clients);
            key = tgt.getSessionKey();
            pa_data = new PaTgsReq(tgt);
            sn = tgt.getClientName();
        }
        tkt = null;
        // Same retry rule as for renewal: error 35 retries until the last of REPEAT_CNT attempts,
        // and other errors propagate at once. The request also adds F_RENEWABLE_OK and starts now.
        for (int rep = 0;
                tkt == null &&
                rep < REPEAT_CNT; rep++) {
            try {
                tkt = KdcTransport.sendRequest(new KdcRequest(
                        sn,
                        sname,
                        flags | KerberosFlags.F_RENEWABLE_OK,
                        new Date(),
                        new Date(System.currentTimeMillis() + lifetime_mills),
                        null,
                        pa_data),
                        key);
            } catch (KerberosException ex) {
                if (ex.getErrorCode() == 35 &&
                        rep < REPEAT_CNT - 1) {
                    log.fine(ex.getMessage());
                } else {
                    throw ex;
                }
            }
        }
        //Another check just for safety
        if ((tkt.getFlags() & flags) != flags) {
            throw new KerberosException(60, "Requested options not set");
        }
        log.fine("Obtained fresh ticket, " + tkt);
        storeTicket(tkt, subj);
        return tkt;
    }

    /**
     * Replaces any stored Ticket for the same client and server: old ones are removed and
     * destroyed, then the new one is added. getPrivateCredentials(Class) returns a separate set,
     * so removing from cr during the loop is allowed; KerberosTicket entries are left in place.
     */
    private static void storeTicket(Ticket tkt, Subject subj){
        Collection<Object> cr = subj.getPrivateCredentials();
        String client = tkt.getClientName();
        String server = tkt.getServerName();
        //Remove old tickets and destroy them
        for (Ticket tck : subj.getPrivateCredentials(Ticket.class)) {
            if (client.equals(tck.getClientName()) && server.equals(tck.getServerName())) {
                log.finer("Removed from shared credentials, " + tck);
                cr.remove(tck);
                try {
                    tck.destroy();
                } catch (DestroyFailedException ex) {
                    log.log(Level.WARNING, "Can't destroy obsolete ticket", ex);
                }
            }
        }
        log.finer("Added to shared credentials, " + tkt);
        cr.add(tkt);
    }
    
    /**
     * Sends the request and decrypts the reply with key through Ticket.newInstance. A reply whose
     * nonce, client or server differs fails with error 35, which obtainTicket retries; so does one
     * whose listed addresses KrbUtil.isMyHost rejects, or one that is not yet valid or expired,
     * each with its own code. Every KerberosException is logged with the request and the reply,
     * which is null if decoding failed, and is then rethrown.
     */
    public static Ticket sendRequest(KdcRequest req, KerberosKey key) throws KerberosException, IOException{
        AsnEntry enc_part = KdcTransport.send(req.toAsn());
        Ticket tkt = null;
        try{
            tkt = Ticket.newInstance(enc_part, key);
            if (req.getNonce() != tkt.getNonce()){
                throw new KerberosException(35,
                        "Invalid nonce");
            }
            if (!req.getClientName().equals(tkt.getClientName())){
                throw new KerberosException(35,
                        "Invalid client name");
            }
            if (!req.getServerName().equals(tkt.getServerName())){   
                throw new KerberosException(35,
                        "Invalid server name");
            }
            InetAddress[] caddr = tkt.getClientAddresses();
            if (caddr != null && caddr.length > 0 && !KrbUtil.isMyHost(caddr)){
                throw new KerberosException(38, 
                        "Incorrect ticket address");
            }
            // Only NOT_YET_VALID and EXPIRED are rejected; any other state passes.
            switch (tkt.getState()){
                case NOT_YET_VALID: throw new KerberosException(
                        33, "Ticket not yet valid");
                case EXPIRED: throw new KerberosException(
                        32, "Ticket expired");
            }
        } catch (KerberosException krbe){
            log.log(Level.SEVERE, String.format("KDC transaction failed." +
                                                "\nRequest... %s" +
                                                "\nReply... %s", req, tkt), krbe);
            throw krbe;
        }
        return tkt;
    }
    
    /**
     * Synchronized on the class because every call shares the static out and inp buffers.
     */
    private synchronized static AsnEntry send(AsnEntry der) throws IOException{
        out.clear();
        // Encoded once; before each KDC attempt the position is rewound, so the same bytes up to
        // the limit are sent again.
        der.derEncode(out);
        out.flip();
        // The snapshot of the queue size allows one attempt per KDC. Example: for a queue A, B, C
        // where A times out, the queue becomes B, C, A; if B answers, it stays at the head for the
        // next call.
        int c = kdcs.size();
        for (int i=0; i < c; i++){
            KdcTransport t = kdcs.peek();
            try{
                out.position(0);
                t.write(out);
                // write must consume the whole buffer; leftover bytes raise a plain IOException,
                // which the catch below rethrows without trying other KDCs.
                if (out.hasRemaining()){
                    throw new IOException("Can not send the whole message");
                }
                inp.clear();
                t.read(inp);
                inp.flip();
                return AsnEntry.derParse(inp);
            } catch (PortUnreachableException | ConnectException cre){
                log.info("KDC " + t + " is unreachable");
            } catch (SocketTimeoutException | AsynchronousCloseException te){
                log.info("KDC " + t + " doesn't reply");
            } catch (IOException ioe){
                // Any other I/O error ends the whole send at once, without rotating the KDC.
                throw ioe;
            } finally {
                // The transport is closed after every attempt, whether it succeeded or not.
                t.close();
            }
            //Move the unavailable KDC to the end of the queue
            kdcs.poll();
            // put cannot block here because poll has just freed a slot; if the thread is
            // interrupted anyway, offer is used and the interrupt flag is restored.
            try {
                kdcs.put(t);
            } catch (InterruptedException iex){
                kdcs.offer(t);
                Thread.currentThread().interrupt();
            }
        }
        throw new IOException("All Key Distribution Centers are unavailable");
    }
    
    /**
     * Must send the buffer's remaining bytes; send treats any bytes left over as a failure.
     */
    public abstract void write(ByteBuffer buf) throws IOException;
    
    /**
     * Fills buf from its position; send flips it afterwards and parses one DER value from it.
     */
    public abstract void read(ByteBuffer buf) throws IOException;
    
    /**
     * Called by send after every attempt.
     */
    public abstract void close();
}
