/*
 * Server-side login policy that derives a keytab path and a service principal from
 * dmq.gss-service-name, sets them as system properties and hands out GSS acceptor contexts. Before
 * each context it checks that the login context holds a key for exactly that principal. If it does
 * not, it logs in and copies the login's credentials into the caller's Subject.
 */
package gov.velvetro.controls.service.dmq.auth;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.service.dmq.LoginPolicy;

import java.security.Principal;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

public class ServerKerberosLoginPolicy implements LoginPolicy {

	private static final Pattern SERVICE_NAME_P = Pattern.compile("(.+)@(([^\\.]+).+)");
	private static final Logger log = Logger.getLogger(ServerKerberosLoginPolicy.class.getName());

	private final String keytab;
	private final String principal;
	private final KerberosLoginContext krb5;
	private final ServiceName serviceName;

	public ServerKerberosLoginPolicy(final Properties props) {
		final String name = props.getProperty("dmq.gss-service-name");
		if (name == null)
			throw new IllegalArgumentException("Illegal property 'dmq.gss-service-name'");
		serviceName = new ServiceName(name);
		log.log(Level.CONFIG, "Using service name {0}", serviceName);
		final Matcher m = SERVICE_NAME_P.matcher(name);
		if (!m.matches())
			throw new IllegalArgumentException("Invalid service name: " + serviceName);
		keytab = "/usr/local/etc/daeset/daeset_keytab_" + m.group(3);
		principal = unescape(m.group(1)) + "/" + m.group(2) + "@FNAL.GOV";
		log.log(Level.CONFIG, "Using keytab: {0}, principal: {1}.", new Object[] { keytab, principal });
		// Both properties are set before KerberosLoginContext.getInstance() is called below.
		System.setProperty("gov.velvetro.controls.kerberos.keytab", keytab);
		System.setProperty("gov.velvetro.controls.kerberos.principal", principal);
		krb5 = KerberosLoginContext.getInstance();
	}

	public String getPrincipalName(final Subject subject) {
		final Principal p = KerberosLoginContext.getPrincipal(subject);
		return p != null ? p.getName() : null;
	}

	public GSSContext getGSSContext(final Subject subject) throws LoginException, GSSException {
		assert subject != null;
		// When the key already matches, no login or copy happens and the Subject is passed on as
		// it is.
		if (!isValidKey(krb5.getKey())) {
			krb5.login();
			if (!isValidKey(krb5.getKey()))
				throw new LoginException("Service key not found");
			final Subject s = krb5.getSubject();
			SubjectHelper.copyCredential(s, subject);
		}
		return KerberosLoginContext.createAcceptorContext(subject, serviceName);
	}

	/**
	 * Removes every backslash, so the input a\b becomes ab.
	 */
	private static String unescape(final String s) {
		return s.replaceAll("\\\\", "");
	}

	/**
	 * True only for a non-null key whose principal's full name equals the derived principal
	 * string.
	 */
	private boolean isValidKey(final KerberosKey kk) {
		if (kk == null)
			return false;
		final KerberosPrincipal p = kk.getPrincipal();
		if (p == null)
			return false;
		return principal.equals(p.getName());
	}

}
