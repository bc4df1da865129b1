/*
 * Base JAAS login module that gets Kerberos keys from a KeyReader supplied by a subclass. It keeps
 * the keys whose principal passes an optional client-name filter, and it may request a TGT from
 * the KDC with a kept key. login() collects the keys and the ticket into fields and folds each
 * outcome into the shared Result, which it reads and writes back through the superclass. commit()
 * then places them in the Subject, abort() destroys them, and logout() removes them from the
 * Subject and destroys them. The expected order is initialize, login, then commit or abort, with
 * logout later; all three do nothing and return false when login kept no key.
 */
package gov.velvetro.controls.kerberos.login;

import gov.velvetro.controls.kerberos.ConfigurationException;
import gov.velvetro.controls.kerberos.proto.KdcTransport;
import gov.velvetro.controls.kerberos.proto.Ticket;
import gov.velvetro.controls.tools.asn.AsnEntry;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

abstract class KeytabLoginModule extends KerberosLoginModule {

    private static final Logger log = Logger.getLogger(KeytabLoginModule.class.getName());
    
    private Subject subject;
    private ArrayList<KerberosKey> keys;
    /**
     * Only one ticket is kept: each accepted key overwrites it with that key's TGT or with null,
     * so with several keys it reflects the last one.
     */
    private KerberosTicket ticket;
    /**
     * "true" forces a TGT request for every key, any other non-null value suppresses it, and null
     * leaves the choice to the shape of the principal name.
     */
    private String requestTGT;
    /**
     * When set, keys for any other principal are rejected and destroyed.
     */
    private String clientName;
    
    protected KeytabLoginModule() {
        keys = new ArrayList<KerberosKey>();
    }
    
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        super.initialize(subject, callbackHandler, sharedState, options);
        this.subject = subject;
        requestTGT = (String) options.get("requestTGT");
        if (requestTGT == null)
            requestTGT = System.getProperty("gov.velvetro.controls.kerberos.request-tgt");
        clientName = System.getProperty("gov.velvetro.controls.kerberos.principal");
    }
    
    public boolean login() {
        if (!isAvailable()) {
            log.fine("Skipping "+this);
            return false;
        }
        log.info("Reading "+this);
        // Starts from the result already shared; since combine keeps the later-declared constant,
        // an earlier GOOD survives this module's failures.
        Result sharedResult = getSharedResult();
        try {
            KeyReader reader = createKeyReader();
            Collection<KerberosKey> knownKeys = reader.readKeys();
            for (KerberosKey key : knownKeys) {
                if (clientName != null && !key.getPrincipal().getName().equals(clientName)) {
                    sharedResult = sharedResult.combine(Result.INVALID_CLIENT);
                    log.fine("Key has unsuited client principal, " + key.getPrincipal().getName());
                    // A rejected key is destroyed here because it never enters keys, so abort or
                    // logout would not reach it.
                    destroyKey(key);
                    continue;
                }
                log.fine("Good key");
                // A TGT failure throws out of the loop before this key is added, so later keys are
                // not examined, while keys already added stay and still make login return true.
                ticket = requestTgtIfNeeed(key);
                keys.add(key);
                sharedResult = sharedResult.combine(Result.GOOD);
            }
        }
        catch (TgtRequestException e) {
            sharedResult = sharedResult.combine(Result.TGT_FAILED);
            log.log(Level.INFO, "Can not obtain TGT", e);
        }
        catch (EOFException e) {
            sharedResult = sharedResult.combine(Result.INVALID_FORMAT);
            log.log(Level.FINE, "Invalid key format (this may be Ok)", e);
        }
        catch (IOException e) {
            sharedResult = sharedResult.combine(Result.UNAVAILABLE);
            log.log(Level.FINE, "Cannot read key (this may be Ok)", e);
        }
        catch (Throwable e) {
            e.printStackTrace();
            sharedResult = sharedResult.combine(Result.CRASHED);
            log.log(Level.SEVERE, "Fatal error", e);
        }
        setSharedResult(sharedResult);
        // Success depends only on the kept keys, not on the combined Result; e.g. a TGT failure on
        // the second key still returns true if the first key was kept.
        return keys.size() > 0;
    }

    /**
     * Every failure, including configuration and KDC errors, is wrapped in TgtRequestException so
     * that login records TGT_FAILED.
     */
    private KerberosTicket requestTgtIfNeeed(KerberosKey key) throws TgtRequestException {
        try {
            return isTgtNeeded(key) ? requestTgt(key) : null;
        }
        catch (Exception e) {
            throw new TgtRequestException(e);
        }
    }
    
    /**
     * Example: with no setting, "user@REALM" gets a TGT, while "HTTP/host@REALM" does not because
     * it matches the service-principal pattern.
     */
    private boolean isTgtNeeded(KerberosKey key) {
        if (requestTGT != null)
            return "true".equals(requestTGT);
        String clientPrincipalName = key.getPrincipal().getName();
        return !ServiceName.isServicePrincipal(clientPrincipalName);
    }
    
    private KerberosTicket requestTgt(KerberosKey key) throws Exception {
        log.fine("Requesting TGT");
        String service = Krb5Conf.getDefaultService();
        if (service == null) {
            log.severe("Default service not found in krb5.conf");
            throw new ConfigurationException();
        }
        final Integer ticketLifetime = Krb5Conf.getTicketLifetime();
        if (ticketLifetime == null) {
            log.severe("Default service not found in krb5.conf");
            throw new ConfigurationException();
        }
        Subject mySubject = new Subject();
        mySubject.getPrincipals().add(key.getPrincipal());
        mySubject.getPrivateCredentials().add(key);
        // The temporary Subject holds only this principal and key for the exchange; the lifetime
        // is multiplied by 1000 in long arithmetic, e.g. 36000 becomes 36000000, so large values
        // cannot overflow an int.
        Ticket kreq = KdcTransport.obtainTicket(service, 0, ticketLifetime.longValue() * 1000L, mySubject);
        final AsnEntry krbCred = kreq.getEncrypted();
        final byte[] krbCredBuf = new byte[krbCred.length()];
        krbCred.derEncode(ByteBuffer.wrap(krbCredBuf));
        KerberosKey sessionKey = kreq.getSessionKey();
        int f = kreq.getFlags();
        // Bit j of the int becomes flags[j], lowest bit first; e.g. f = 5 sets flags[0] and
        // flags[2].
        boolean flags[] = new boolean[8*4];
        for (int j=0; j<flags.length; ++j)
            flags[j] = (f & (1 << j)) != 0;
        return new KerberosTicket(krbCredBuf, new KerberosPrincipal(kreq.getClientName()),
                new KerberosPrincipal(kreq.getServerName()), sessionKey.getEncoded(),
                sessionKey.getKeyType(), flags, kreq.getAuthTime(), kreq.getStartTime(),
                kreq.getEndTime(), kreq.getRenewTime(), kreq.getClientAddresses());
    }
    
    public boolean commit() {
        if (keys.size() > 0) {
            log.fine("Committing credentials");
            for (KerberosKey key : keys) {
                subject.getPrivateCredentials().add(key);
                KerberosPrincipal principal = key.getPrincipal();
                if (!subject.getPrincipals().contains(principal))
                    subject.getPrincipals().add(principal);
            }
            // A null ticket means the last accepted key did not need a TGT.
            if (ticket != null)
                subject.getPrivateCredentials().add(ticket);
            return true;
        }
        return false;
    }

    public boolean abort() {
        if (keys.size() == 0)
            return false;
        log.fine("Destroying credentials");
        for (KerberosKey key : keys)
            destroyKey(key);
        keys.clear();
        if (ticket != null) {
            destroyTicket(ticket);
            ticket = null;
        }
        return true;
    }

    /**
     * Credentials leave the Subject before being destroyed, and the fields are cleared so that a
     * repeated logout returns false.
     */
    public boolean logout() {
        if (keys.size() > 0) {
            log.fine("Removing credentials");
            for (KerberosKey key : keys) {
                subject.getPrivateCredentials().remove(key);
                subject.getPrincipals().remove(key.getPrincipal());
            }
            if (ticket != null)
                subject.getPrivateCredentials().remove(ticket);
            for (KerberosKey key : keys)
                destroyKey(key);
            keys.clear();
            if (ticket != null) {
                destroyTicket(ticket);
                ticket = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Destroy failures are only logged, so cleanup goes on with the remaining credentials.
     */
    private static void destroyKey(KerberosKey key) {
        try {
            key.destroy();
        }
        catch (DestroyFailedException e) {
            log.throwing(KeytabLoginModule.class.getName(), "destroyKey", e);
        }
    }

    private static void destroyTicket(KerberosTicket ticket) {
        try {
            ticket.destroy();
        }
        catch (DestroyFailedException e) {
            log.throwing(KeytabLoginModule.class.getName(), "destroyTicket", e);
        }
    }
    
    /**
     * When this returns false, login returns false without reading keys or updating the shared
     * Result.
     */
    public abstract boolean isAvailable();
    /**
     * An IOException thrown here is caught by login and recorded as UNAVAILABLE.
     */
    protected abstract KeyReader createKeyReader() throws IOException;
}
