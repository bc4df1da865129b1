/*
 * Derives a Kerberos service principal from a name@host string and obtains a login Subject whose
 * key belongs to that principal. The constructor parses the name once and fixes the keytab path
 * and the principal. getCredential sets JVM-wide system properties and asks the shared
 * KerberosLoginContext for its key. It logs in only when that key does not match, then checks the
 * key again with isValidKey.
 */
package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginException;

public class ServiceAuthenticator {

    private static final Pattern SERVICE_NAME_P = Pattern.compile("(.+)@(([^\\.]+).+)");

    private static final Logger log = Logger.getLogger(ServiceAuthenticator.class.getName());

    private final String serviceName;

    private final String keytab;

    private final String principal;

    /**
     * @param serviceName service name in the form {@code name@host}
     * @throws NullPointerException if {@code serviceName} is {@code null}
     * @throws IllegalArgumentException if {@code serviceName} has incorrect format
     */
    public ServiceAuthenticator(String serviceName) throws IllegalArgumentException {
        if (serviceName == null) {
            throw new NullPointerException();
        }
        this.serviceName = serviceName;

        Matcher m = SERVICE_NAME_P.matcher(serviceName);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid service name: " + serviceName);
        }

        keytab = "/usr/local/etc/daeset";
        principal = unescape(m.group(1)) + "/" + m.group(2) + "@FNAL.GOV";

        log.config("Using keytab: " + keytab + ", principal: " + principal + ".");
        
        System.out.println("Using keytab: " + keytab + ", principal: " + principal + ".");
    }

    public String getServiceName() {
        return serviceName;
    }

    public Subject getCredential() throws LoginException {
        // force using the service's keytab identity
        System.setProperty("gov.velvetro.controls.kerberos.keytab", keytab);
        System.setProperty("gov.velvetro.controls.kerberos.service", "true");
        // The principal property is cleared before the key check and login, and set to this
        // principal only after ctx.login(). These are process-wide properties, so concurrent
        // callers in the same JVM see each other's values.
        System.clearProperty("gov.velvetro.controls.kerberos.principal");

        KerberosLoginContext ctx = KerberosLoginContext.getInstance();
        KerberosKey key = ctx.getKey();
        if (!isValidKey(key)) {
            ctx.login();

            System.setProperty(
                "gov.velvetro.controls.kerberos.principal", this.principal);
            key = ctx.getKey();
            if (!isValidKey(key)) {
                throw new LoginException("Service key for " + serviceName +
                    " cannot be found");
            }
        }
        return ctx.getSubject();
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\", "");
    }

    private boolean isValidKey(KerberosKey key) {
        if (key == null) {
            return false;
        }
        KerberosPrincipal principal = key.getPrincipal();
        if (principal == null) {
            return false;
        }
        // The match is an exact comparison of full principal names, realm included.
        return this.principal.equals(principal.getName());
    }

}
