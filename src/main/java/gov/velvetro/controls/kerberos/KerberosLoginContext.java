package gov.velvetro.controls.kerberos;

import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.kerberos.util.TempFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.RefreshFailedException;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.codec.binary.Base64;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * An interface to the underlying Kerberos login context.
 */
@SuppressWarnings("UseOfSystemOutOrSystemErr")
public class KerberosLoginContext extends LoginContext {

    /**
     * Anonymity is requested.
     */
    public static final byte F_ANONYMITY = (byte)1;

    /**
     * Link encryption is requested.
     */
    public static final byte F_CONFIDENTIALITY = (byte)2;

    /**
     * Credential delegation is requested.
     */
    public static final byte F_DELEGATION = (byte)4;

    /**
     * Integrity checking is requested.
     */
    public static final byte F_INTEGRITY = (byte)8;

    /**
     * Mutual authentication between the initiator and the acceptor is requested.
     */
    public static final byte F_MUTUAL_AUTH = (byte)16;

    /**
     * Replay detection is requested.
     */
    public static final byte F_REPLAY_DET = (byte)32;

    /**
     * Sequence detection is requested.
     */
    public static final byte F_SEQUENCE_DET = (byte)64;

    private static final String KERBEROS_CONFIG = "/gov/velvetro/controls/kerberos/login/krb5.conf";
    private static final String LOGIN_CONFIG = "/gov/velvetro/controls/kerberos/KerberosLoginContext.conf";
    /**
     * Object identifier of the Kerberos V5 GSS-API mechanism.
     */
    private static final String GSS_KRB5_MECH_OID = "1.2.840.113554.1.2.2";
    private static final int DEFAULT_GSS_PORT = 4747;
    /**
     * SimpleDateFormat is not thread-safe. It is used only inside the synchronized login() of the
     * single instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
    private static final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos");

    private static KerberosLoginContext instance;

    /**
     * Return the singlton instance of the login context, creating and configuring it on first use.
     * <p/>
     * The application needs to call {@link #login login} method to obtain credentials.
     *
     * @return login context
     * @throws RuntimeException  login module is not ready
     */
    public static synchronized KerberosLoginContext getInstance() throws RuntimeException {
        // Creation is lazy and synchronized, so only one instance ever exists. A failed creation
        // is not stored, so the next call tries again.
        if (instance == null) {
            try {
                instance = new KerberosLoginContext();

            } catch (Exception e) {
                throw new RuntimeException("Can not create Kerberos login module: " + e.getMessage(), e);
            }
        }

        return instance;
    }


    /**
     * Configure the JAAS login module.
     *
     * @return configfuration name
     * @throws ConfigurationException  can not create krb5.conf
     */
    private static String configure() throws ConfigurationException {
        String version = KerberosLoginContext.class.getPackage().getImplementationVersion();
        if (version == null) {
            version = "NO-VER";
        }
        log.info("Kerberos Login Module " + version);

        if (System.getProperty("user.home") == null) {
            // Fallback so user.home is always set before the login modules are configured.
            System.setProperty("user.home", System.getProperty("user.dir"));
        }

        if (System.getProperty("gov.velvetro.controls.kerberos.keytab") == null) {
            // After this the keytab property is never null when the login modules are built.
            System.setProperty("gov.velvetro.controls.kerberos.keytab", "\0");
        }

        try {
            File localFile = null;
            String confFile = System.getProperty("java.security.krb5.conf");
            // The system krb5.conf is kept only on the UNIX and UNIX-SERVICE configurations, since
            // both start with "UNIX", and only if the file is readable. In every other case the
            // bundled file is copied out with TempFile and used instead.
            if (confFile == null || !getConfigName().startsWith("UNIX") || !new File(confFile).canRead()) {
                confFile = TempFile.create(KERBEROS_CONFIG);
            }
            System.setProperty("java.security.krb5.conf", confFile);
            log.info("Using Kerberos configuration from " + confFile);
        } catch (IOException e) {
            throw new ConfigurationException("Cannot create Kerberos configuration file", e);
        }


        try {
            URL url = KerberosLoginContext.class.getResource(LOGIN_CONFIG);
            // A missing bundled login configuration is reported as a ConfigurationException.
            if (url == null) {
                throw new FileNotFoundException(LOGIN_CONFIG);
            }
            System.setProperty("java.security.auth.login.config", url.toString());
        } catch (IOException e) {
            throw new ConfigurationException("Cannot read login configuration file", e);
        }

        String lcname = getConfigName();
        log.info("Using " + lcname + " Kerberos login configuration");
        return lcname;
    }

    private static String getConfigName() {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("win")) {
            return "WINDOWS";
        } else if (osName.startsWith("mac")) {
            return "MAC";
        } else {
            return Boolean.valueOf(System.getProperty("gov.velvetro.controls.kerberos.service")) ?
                    "UNIX-SERVICE" :
                    "UNIX";
        }
    }

    private boolean loggedIn = false;

    private KerberosLoginContext() throws LoginException {
        // configure() must run inside the super(...) argument. It sets the krb5.conf and
        // login-config system properties that the LoginContext constructor reads, and a Java
        // constructor cannot run code before super.
        super(configure(), new Subject());
    }

    @Override
    public synchronized void login() throws LoginException {
        boolean kerberosOk = false;
        // A repeated login first logs out, so credentials from the previous login are destroyed
        // rather than piled up.
        if (loggedIn) {
            logout();
        }

        log.info("Logging in with Kerberos");
        super.login();
        // Set only after super.login() succeeds; a failed login leaves the flag false.
        loggedIn = true;

        KerberosTicket tgt = getTicket();
        if (tgt != null) {
            kerberosOk = true;
            Date expiryTime = tgt.getEndTime();
            String expiryInfo = (expiryTime == null) ?
                    " indefinetely" :
                    " until " + DATE_FORMAT.format(expiryTime);
            log.info("Authenticated with Kerberos as " + tgt.getClient() + expiryInfo);
        }

        Set<KerberosKey> keys = getSubject().getPrivateCredentials(KerberosKey.class);
        if (keys.size() > 0) {
            kerberosOk = true;
            for (KerberosKey k : keys) {
                log.info("Authenticated with Kerberos as " + k.getPrincipal() + " with secret key version " + k.getVersionNumber() + " using " + k.getAlgorithm());
            }
        }

        // Finding no credentials is only logged. The caller learns of it later, when getTicket()
        // or getKey() returns null.
        if (!kerberosOk) {
            log.severe("No Kerberos credentials found");
        }
    }

    @Override
    public synchronized void logout() {
        // The flag is cleared first, so the context counts as logged out even if a step below
        // fails.
        loggedIn = false;
        try {
            super.logout();
        } catch (LoginException e) {
            log.throwing(KerberosLoginContext.class.getName(), "logout", e);
        }

        // Tickets and keys still in the subject after the module logout are destroyed. Each
        // failure is logged and does not stop the rest.
        for (KerberosTicket t : getSubject().getPrivateCredentials(KerberosTicket.class)) {
            try {
                t.destroy();
            } catch (DestroyFailedException e) {
                log.throwing(KerberosLoginContext.class.getName(), "logout", e);
            }
        }

        for (KerberosKey k : getSubject().getPrivateCredentials(KerberosKey.class)) {
            try {
                k.destroy();
            } catch (DestroyFailedException e) {
                log.throwing(KerberosLoginContext.class.getName(), "logout", e);
            }
        }
    }

    /**
     * Get the kerberos principal for any initiator in this JVM.
     *
     * @param subject  the source subject
     * @return kerberos principal
     */
    public static KerberosPrincipal getPrincipal(Subject subject) {
        // If the subject holds several Kerberos principals, the first one the set yields is
        // returned. If it holds none, the result is null.
        Set<KerberosPrincipal> principals = subject.getPrincipals(KerberosPrincipal.class);
        if (principals.iterator().hasNext()) {
            return principals.iterator().next();
        } else {
            return null;
        }
    }

    /**
     * Get the kerberos principal for any initiator in this JVM.
     *
     * @return kerberos principal
     */
    public KerberosPrincipal getPrincipal() {
        return getPrincipal(getSubject());
    }

    /**
     * A ticket counts only if it is live and is a ticket-granting ticket, meaning its server name
     * starts with "krbtgt/". An expired ticket still counts while it is renewable and renewTill is
     * later than now. For example, with end 10:00, renewTill 18:00 and now 12:00 it is good; with
     * now 19:00 it is not. A null time does not disqualify a ticket.
     */
    private static boolean isGoodTicket(KerberosTicket ticket) {
        Date startTime = ticket.getStartTime();
        Date endTime = ticket.getEndTime();
        Date renewTill = ticket.getRenewTill();
        Date now = new Date();
        return !ticket.isDestroyed() &&
                ticket.getServer().getName().startsWith("krbtgt/") &&
                (startTime == null || !startTime.after(now)) &&
                (endTime == null || endTime.after(now) || ticket.isRenewable() && renewTill != null && renewTill.after(now));
    }

    public static KerberosTicket getTicket(Subject subject) {
        for (KerberosTicket t : subject.getPrivateCredentials(KerberosTicket.class)) {
            if (isGoodTicket(t)) {
                return t;
            }
        }

        return null;
    }

    /**
     * Extract from the subject a kerberos ticket granting ticket to use with JGSS Kerberos extensions.
     *
     * @return kerberos ticket
     */
    public KerberosTicket getTicket() {
        return getTicket(getSubject());
    }

    private static boolean isGoodKey(KerberosKey key) {
        return !key.isDestroyed();
    }

    /**
     * Only a live key whose principal name equals the principal system property is returned. If
     * several keys match, the first one the set yields wins. If none match, the result is null.
     */
    public static KerberosKey getKey(Subject subject) {
        String name = System.getProperty("gov.velvetro.controls.kerberos.principal", "");
        for (KerberosKey k : subject.getPrivateCredentials(KerberosKey.class)) {
            if (isGoodKey(k) && name.equals(k.getPrincipal().getName())) {
                return k;
            }
        }

        return null;
    }

    /**
     * Extract from the subject a kerberos key to use with JGSS Kerberos extensions.
     *
     * @return kerberos key
     */
    public KerberosKey getKey() {
        return getKey(getSubject());
    }


    /**
     * Start initiator (client) part of the secure context and complete it without parties interaction. This method
     * uses {@link Base64#encodeBase64(byte[]) encodeBase64} to encode binary output from the secure context.
     * KERBEROS_V5 mechanism is used.
     *
     * @param serviceName  the name of the service with whom the context is to be established
     * @return base64 encoded context
     * @throws javax.security.auth.login.LoginException
     *                                    failed to login
     * @throws org.ietf.jgss.GSSException failed to get from TGT valid ticket for service
     * @throws java.io.IOException        error reading from streams
     */
    public String initSecContext(ServiceName serviceName) throws LoginException, GSSException, IOException {
        ByteArrayOutputStream sout = new ByteArrayOutputStream();
        // Flags 0 means mutual authentication is not requested, so no reply token from the
        // acceptor is needed. The context is expected to finish on the initiator side after
        // producing the single token collected here.
        GSSContext context = initSecContext(null, sout, serviceName, (byte)0);
        byte[] token = sout.toByteArray();
        // The context is disposed before returning, so the caller gets only the encoded token.
        context.dispose();
        return new String(Base64.encodeBase64(token), "US-ASCII");
    }


    /**
     * Start initiator (client) part of the secure context. If no input stream is provided, then it is assumed that the
     * client initiates context establishment. KERBEROS_V5 mechanism is used.
     * <p/>
     * If the call returns without throwing an exception, a security context has been established successfully.
     * <p/>
     * Several security flags can be pass to this method, e.g. <code>myFlags = F_INTEGRITY | F_MUTUAL_AUTH</code>.
     *
     * @param sin          input stream from which security tokens come
     * @param sout         output stream to which security tokens go
     * @param serviceName  the name of the service with whom the context is to be established
     * @param myFlags      security flags
     * @return GSS security context
     * @throws javax.security.auth.login.LoginException
     *                                    failed to login
     * @throws org.ietf.jgss.GSSException failed to get from TGT valid ticket for service
     * @throws java.io.IOException        error reading from streams
     */
    public GSSContext initSecContext(InputStream sin, OutputStream sout, ServiceName serviceName,
            byte myFlags) throws LoginException, GSSException, IOException {
        log.finer("Initializing security context for " + serviceName);

        // Logs in lazily on first use.
        if (!loggedIn) {
            login();
        }
        KerberosTicket tgt = getTicket();
        if (tgt == null) {
            throw new FailedLoginException("Valid ticket not found");
        }

        // If the ticket is out of date, renewing it is tried first when the ticket is renewable. A
        // failed renewal is only logged. If the ticket is still not current, a full logout and
        // login follows, and that must yield a valid ticket.
        if (!tgt.isCurrent()) {
            if (tgt.isRenewable()) {
                log.info("Refreshing a ticket");
                try {
                    tgt.refresh();
                } catch (RefreshFailedException e) {
                    log.log(Level.INFO, "Kerberos server can not refresh ticket (that's probably Ok)", e);
                }
            }

            if (!tgt.isCurrent()) {
                logout();
                login();
                // tgt still refers to the old ticket here; the new one is looked up from the
                // subject, which is also where the context gets its credentials.
                if (getTicket() == null) {
                    throw new FailedLoginException("Valid ticket not found");
                }
            }
        }

        GSSContext context = createInitiatorContext(serviceName);
        // Each flag is a separate bit, so any combination can be ORed into myFlags. For example,
        // F_INTEGRITY | F_MUTUAL_AUTH is 24 and sets only those two requests.
        context.requestAnonymity((myFlags & F_ANONYMITY) != 0);
        context.requestConf((myFlags & F_CONFIDENTIALITY) != 0);
        context.requestCredDeleg((myFlags & F_DELEGATION) != 0);
        context.requestInteg((myFlags & F_INTEGRITY) != 0);
        context.requestMutualAuth((myFlags & F_MUTUAL_AUTH) != 0);
        context.requestReplayDet((myFlags & F_REPLAY_DET) != 0);
        context.requestSequenceDet((myFlags & F_SEQUENCE_DET) != 0);

        // Each pass writes one token to sout and, when sin is given, reads the peer's reply. The
        // restriction removal runs before every pass, so it is in place before each token is
        // built.
        while (!context.isEstablished()) {
            removeCryptographyRestrictions();
            context.initSecContext(sin, sout);
            if (sout != null) {
                sout.flush();
            }
        }

        return context;
    }

    /**
     * Start acceptor (server) part of the secure context from a single token. The token is decoded with
     * {@link Base64#decodeBase64(byte[]) decodeBase64}; no output token is produced. KERBEROS_V5 mechanism is used.
     *
     * @param token  base64 encoded context
     * @return GSS security context
     * @throws javax.security.auth.login.LoginException
     *                             failed to login
     * @throws GSSException        error establishing security context
     * @throws java.io.IOException error reading from streams
     */
    public GSSContext acceptSecContext(String token) throws LoginException, GSSException, IOException {
        // No output stream is passed, so this form suits exchanges where the acceptor sends
        // nothing back. One example is tokens made by the single-token
        // initSecContext(ServiceName).
        byte[] binToken = Base64.decodeBase64(token.getBytes("US-ASCII"));
        ByteArrayInputStream sin = new ByteArrayInputStream(binToken);
        return acceptSecContext(sin, null);
    }


    /**
     * Start acceptor (server) part of the secure context. KERBEROS_V5 mechanism is used.
     * <p/>
     * If the call returns without throwing an exception, it means that the context has been established successfully.
     * <p/>
     * After the context is established, properties of the context can be obtained by invoking GSSContext get methods,
     * for example, <code>getMutualAuthState()</code>, <code>isProtReady()</code>, etc.
     *
     * @param sin  input stream from which security tokens come
     * @param sout output stream to which security tokens go
     * @return GSS security context
     * @throws javax.security.auth.login.LoginException
     *                             failed to login
     * @throws GSSException        error establishing security context
     * @throws java.io.IOException error reading from streams
     */
    public GSSContext acceptSecContext(InputStream sin, OutputStream sout) throws LoginException,
            GSSException, IOException {
        log.finer("Accepting security context");

        if (!loggedIn) {
            login();
        }
        // The acceptor needs a live key for the principal named by the principal system property.
        // A ticket alone is not enough here.
        KerberosKey key = getKey();
        if (key == null) {
            throw new FailedLoginException("Valid key not found");
        }

        KerberosPrincipal kp = getPrincipal();
        if (kp == null) {
            throw new FailedLoginException("Principal not found");
        }

        // The accepted service name comes from the subject's first Kerberos principal.
        ServiceName serviceName = new ServiceName(kp);
        GSSContext context = createAcceptorContext(serviceName);

        while (!context.isEstablished()) {
            context.acceptSecContext(sin, sout);
            if (sout != null) {
                sout.flush();
            }
        }

        return context;
    }

    /**
     * Create a JGSS context for initialization. Use KERBEROS_V5 mechanism.
     *
     * @param subject      JAAS subject where client credentials are stored
     * @param serviceName  the name of the service with whom the context is to be established
     * @return GSS security context, or null if there is no subject
     * @throws org.ietf.jgss.GSSException failed to create context
     */
    public static GSSContext createInitiatorContext(final Subject subject,
            final ServiceName serviceName) throws GSSException {
        if (subject == null) {
            return null;
        }

        final String servName = serviceName.toString();
        final KerberosPrincipal clientPrincipal = getPrincipal(subject);
        // Without a Kerberos principal in the subject, the local user.name is used as the client
        // name.
        final String clientName = (clientPrincipal != null) ?
                clientPrincipal.getName() : System.getProperty("user.name");

        try {
            // doAs runs the action as this subject, so JGSS can draw the credentials from it.
            return Subject.doAs(subject, new InitAction(servName, clientName));
        } catch (PrivilegedActionException e) {
            // The wrapper is unwrapped so callers see the GSSException itself. Other checked
            // exceptions come back wrapped in a RuntimeException.
            Exception ex = e.getException();
            if (ex instanceof GSSException) {
                throw (GSSException)ex;
            }
            if (ex instanceof RuntimeException) {
                throw (RuntimeException)ex;
            }
            throw new RuntimeException(ex);
        }
    }

    /**
     * Create a JGSS context for initialization. Use KERBEROS_V5 mechanism.
     *
     * @param serviceName  the name of the service with whom the context is to be established
     * @return GSS security context
     * @throws org.ietf.jgss.GSSException failed to create context
     */
    public GSSContext createInitiatorContext(ServiceName serviceName) throws GSSException {
        return createInitiatorContext(getSubject(), serviceName);
    }


    private static class InitAction implements PrivilegedExceptionAction<GSSContext> {
        final String serviceName;
        final String princName;

        InitAction(String service, String princName) {
            assert service != null;
            assert princName != null;
            this.serviceName = service;
            this.princName = princName;
        }

        @Override
        public GSSContext run() throws GSSException {
            // Same Kerberos V5 mechanism identifier as GSS_KRB5_MECH_OID.
            final Oid mech = new Oid("1.2.840.113554.1.2.2");
            final GSSManager mgr = GSSManager.getInstance();
            GSSName gssServiceName =
                    mgr.createName(serviceName, GSSName.NT_HOSTBASED_SERVICE, mech);

            // The credential is limited to initiating and requests the longest lifetime the ticket
            // allows.
            GSSCredential clientCreds =
                    mgr.createCredential(mgr.createName(princName, GSSName.NT_USER_NAME),
                    GSSContext.INDEFINITE_LIFETIME, mech, GSSCredential.INITIATE_ONLY);

            return mgr.createContext(gssServiceName, mech, clientCreds, GSSContext.INDEFINITE_LIFETIME);
        }
    }


    /**
     * Create a JGSS context for acceptance. Use KERBEROS_V5 mechanism.
     *
     * @param subject      JAAS subject where service credentials are stored
     * @param serviceName  the name of the accepting service
     * @return GSS security context, or null if there is no subject
     * @throws org.ietf.jgss.GSSException failed to create context
     */
    public static GSSContext createAcceptorContext(final Subject subject,
            ServiceName serviceName) throws GSSException {
        if (subject == null) {
            return null;
        }

        final String servName = serviceName.toString();

        try {
            return Subject.doAs(subject, new AcceptAction(servName));
        } catch (PrivilegedActionException e) {
            Exception ex = e.getException();
            if (ex instanceof GSSException) {
                throw (GSSException)ex;
            }
            if (ex instanceof RuntimeException) {
                throw (RuntimeException)ex;
            }
            throw new RuntimeException(ex);
        }
    }

    /**
     * Create a JGSS context for acceptance. Use KERBEROS_V5 mechanism.
     *
     * @param serviceName  the name of the accepting service
     * @return GSS security context
     * @throws org.ietf.jgss.GSSException failed to create context
     */
    public GSSContext createAcceptorContext(ServiceName serviceName) throws GSSException {
        return createAcceptorContext(getSubject(), serviceName);
    }


    private static class AcceptAction implements PrivilegedExceptionAction<GSSContext> {
        final String serviceName;

        AcceptAction(String service) {
            assert service != null;
            this.serviceName = service;
        }

        @Override
        public GSSContext run() throws GSSException {
            final Oid mech = new Oid("1.2.840.113554.1.2.2");
            final GSSManager mgr = GSSManager.getInstance();

            // The name is created without a mechanism and bound to Kerberos only by the
            // ACCEPT_ONLY credential.
            GSSName servName = mgr.createName(serviceName, GSSName.NT_HOSTBASED_SERVICE);
            GSSCredential serverCreds =
                    mgr.createCredential(servName, GSSContext.INDEFINITE_LIFETIME,
                    mech, GSSCredential.ACCEPT_ONLY);

            // Context built from credentials alone, which makes it an acceptor.
            return mgr.createContext(serverCreds);
        }
    }


    /**
     * A small utility program to test local configuration and test Kerberos authentication through GSS over TCP/IP
     * connection.
     */
    public static void main(String[] args) {
        // Debug properties are set before getInstance() so they are in place when the login
        // context is built.
        System.setProperty("java.security.debug", "gssloginconfig,configfile,configparser,logincontext");
        System.setProperty("sun.security.jgss.debug", "true");

        KerberosLoginContext lc = getInstance();
        System.out.println("Utility for testing Kerberos authentication through GSS over TCP/IP.\n" +
                "    " + 2005 + "-" + 2010 + " (c) Example Organization\n" +
                "    Author: Jane Doe <jane.doe@mail.example>");

        String mode = (args.length == 0) ? null : args[0];
        if (mode != null && !"client".equals(mode) && !"server".equals(mode)) {
            helpAndExit();
        }

        System.out.println("Settings:");
        printSetting("os.name");
        printSetting("os.arch");
        printSetting("java.version");
        printSetting("java.security.krb5.conf");
        printSetting("gov.velvetro.controls.kerberos.principal");
        printSetting("gov.velvetro.controls.kerberos.keytab");
        try {
            if (!lc.loggedIn) {
                System.out.println("Starting authentication...");
                lc.login();
            }

            if ("client".equals(mode)) {
                if (args.length < 3) {
                    helpAndExit();
                }

                String servName = args[1];
                String servAddr = args[2];
                int servPort = DEFAULT_GSS_PORT;
                // Separate host from port
                int divider = servAddr.indexOf(":");
                if (divider != -1) {
                    servPort = Integer.parseInt(servAddr.substring(divider + 1));
                    servAddr = servAddr.substring(0, divider);
                }


                byte flags = (byte)0;
                // Every accepted option also requests mutual authentication. Any other argument
                // prints the usage and exits.
                for (int i = 3, n = args.length; i < n; ++i) {
                    String arg = args[i];
                    if ("+i".equals(arg)) {
                        flags |= F_INTEGRITY | F_MUTUAL_AUTH;
                    } else if ("+c".equals(arg)) {
                        flags |= F_CONFIDENTIALITY | F_MUTUAL_AUTH;
                    } else if ("+r".equals(arg)) {
                        flags |= F_MUTUAL_AUTH | F_REPLAY_DET;
                    } else if ("+s".equals(arg)) {
                        flags |= F_SEQUENCE_DET | F_MUTUAL_AUTH;
                    } else {
                        helpAndExit();
                    }
                }

                System.out.println("Connecting to " + servAddr + ":" + servPort + "...");
                Socket socket = new Socket(servAddr, servPort);
                try {
                    ServiceName serviceName = new ServiceName(servName, servAddr);
                    System.out.println("Starting GSS transaction with " + serviceName + "...");
                    long millis = System.currentTimeMillis();
                    GSSContext context = lc.initSecContext(socket.getInputStream(),
                            socket.getOutputStream(),
                            serviceName, flags);
                    System.out.println("Security context established (" +
                            (System.currentTimeMillis() -
                            millis) + "ms)");

                    dumpContext(context);
                    context.dispose();
                    context = null;
                } finally {
                    try {
                        socket.shutdownOutput();
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                    try {
                        socket.shutdownInput();
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                    socket.close();
                }
            } else if ("server".equals(mode)) {
                if (args.length > 2) {
                    helpAndExit();
                }

                int servPort = DEFAULT_GSS_PORT;
                if (args.length == 2) {
                    servPort = Integer.parseInt(args[1]);
                }

                System.out.println("Openning port " + servPort);
                ServerSocket serverSocket = new ServerSocket(servPort);
                try {
                    // Connections are handled one at a time. The loop ends only on interruption or
                    // on an exception, which the outer catch prints.
                    while (true) {
                        System.out.println("Waiting for connection. Use Ctrl+C to interrupt.");
                        Socket socket = serverSocket.accept();
                        try {
                            System.out.println("Connection requested from " + socket.getInetAddress());
                            long millis = System.currentTimeMillis();
                            GSSContext context = lc.acceptSecContext(socket.getInputStream(), socket.getOutputStream());
                            System.out.println("Security context established (" +
                                    (System.currentTimeMillis() - millis) + "ms)");

                            dumpContext(context);
                            context.dispose();
                            context = null;
                        } finally {
                            try {
                                socket.shutdownOutput();
                            } catch (IOException e) {
                                System.out.println(e);
                            }

                            try {
                                socket.shutdownInput();
                            } catch (IOException e) {
                                System.out.println(e);
                            }
                            socket.close();
                        }
                    }
                } finally {
                    serverSocket.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("Finished");
    }

    private static void printSetting(String name) {
        System.out.println("    " + name + '=' + System.getProperty(name));
    }

    private static void helpAndExit() {
        System.out.println(
                "\n" +
                "Usage: KerberosLoginContext\n" +
                "       KerberosLoginContext client <service> <host>[:<port>] [<opt>]*\n" +
                "       KerberosLoginContext server [<port>]\n" +
                "\n" +
                "Authentication-only mode (no keyword):\n" +
                "  The utility authenticates the user or service principal by reading its\n" +
                "  credentials from a ticket cache or a keytab file.\n" +
                "\n" +
                "Client mode:\n" +
                "  The user principal is authenticated, and then its credentials are sent\n" +
                "  to the specified server.\n" +
                "      <service>          Service name\n" +
                "      <host>             Server address\n" +
                "      <port>             Server port, default is " + DEFAULT_GSS_PORT + "\n" +
                "      <opt>              GSS options:\n" +
                "          +|-i           Request/reset integrity\n" +
                "          +|-c           Request/reset confidentiality\n" +
                "          +|-r           Request/reset replay detection\n" +
                "          +|-s           Request/reset sequence detection\n" +
                "\n" +
                "Server mode:\n" +
                "  The server accepts clients' credentials. Use appropriate environment\n" +
                "  variables to set up service principal name, keytab location etc., \n" +
                "  if needed.\n" +
                "      <port>             Server port, default is " + DEFAULT_GSS_PORT
        );

        // Exits with status 0 even after bad arguments.
        System.exit(0);
    }

    private static void dumpContext(GSSContext context) throws GSSException {
        System.out.println("    established=" + context.isEstablished() +
                "\n    protReady=" + context.isProtReady() +
                "\n    srcName=" + context.getSrcName() +
                "\n    targName=" + context.getTargName() +
                "\n    mutualAuthState=" + context.getMutualAuthState() +
                "\n    integState=" + context.getIntegState() +
                "\n    confState=" + context.getConfState() +
                "\n    replayDetState=" + context.getReplayDetState() +
                "\n    sequenceDetState=" + context.getSequenceDetState() +
                "\n    lifetime=" + context.getLifetime());
    }
    
    /**
     * Runs only on a runtime whose name matches isRestrictedCryptography(). It reaches private JCE
     * state by reflection. On specification version 1.6 the flag sits in a different class and
     * field than on later versions. On 1.7 and 1.8 it also empties the default policy's permission
     * map and adds the all-permission entry. Any failure is logged and printed but never thrown,
     * so context setup goes on either way.
     */
    private static void removeCryptographyRestrictions() {
        if (!isRestrictedCryptography()) {
            log.fine("Cryptography restrictions removal not needed");
            return;
        }
        try {
            final String lang = System.getProperty("java.specification.version");
            String jurClassName = "javax.crypto.JceSecurity";
            String jurClassField = "isRestricted";
            if (lang.equals("1.6")){
                jurClassName = "javax.crypto.SunJCE_b";
                jurClassField = "g";
            }
            final Class jceSecurity = Class.forName(jurClassName);

            final Field isRestricted = jceSecurity.getDeclaredField(jurClassField);
            isRestricted.setAccessible(true);
            final Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // The flag is declared final, so its FINAL bit is cleared through Field.modifiers
            // before the set below can change it.
            modifiersField.setInt(isRestricted, isRestricted.getModifiers() & ~Modifier.FINAL);
            isRestricted.set(null, false);
           
            if (lang.equals("1.7") || lang.equals("1.8")) {
                final Class cryptoPermissions = Class.forName("javax.crypto.CryptoPermissions");
                final Class cryptoAllPermission = Class.forName("javax.crypto.CryptoAllPermission");

               final Field defaultPolicyField = jceSecurity.getDeclaredField("defaultPolicy");
               defaultPolicyField.setAccessible(true);
               final PermissionCollection defaultPolicy = (PermissionCollection) defaultPolicyField.get(null);

               final Field perms = cryptoPermissions.getDeclaredField("perms");
               perms.setAccessible(true);
               ((Map) perms.get(defaultPolicy)).clear();

               final Field instance = cryptoAllPermission.getDeclaredField("INSTANCE");
               instance.setAccessible(true);
               defaultPolicy.add((Permission) instance.get(null));
            }
            log.fine("Successfully removed cryptography restrictions");
        } catch (final Exception e) {
           log.log(Level.SEVERE, "Failed to remove cryptography restrictions", e);
           System.out.println("Failed to remove cryptography restrictions: " + e);
           e.printStackTrace();
        }
    }

    private static boolean isRestrictedCryptography() {
        return "Java(TM) SE Runtime Environment".equals(System.getProperty("java.runtime.name"));
    }
}
