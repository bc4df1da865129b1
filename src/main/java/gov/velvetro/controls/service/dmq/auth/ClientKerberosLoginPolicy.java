/*
 * Client-side login policy that makes sure a caller's Subject holds a Kerberos ticket and then
 * builds a GSS initiator context toward the configured service. If the Subject has no ticket, it
 * logs in through the KerberosLoginContext obtained at construction and copies that login's
 * principals and credentials into the caller's Subject.
 */
package gov.velvetro.controls.service.dmq.auth;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.service.dmq.LoginPolicy;

import java.security.Principal;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.CredentialNotFoundException;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

public class ClientKerberosLoginPolicy implements LoginPolicy {

	private static final Logger log = Logger.getLogger(ClientKerberosLoginPolicy.class.getName());

	private final KerberosLoginContext krb5;
	private final ServiceName serviceName;

	/**
	 * Throws IllegalArgumentException when dmq.gss-service-name is absent, so a policy is never
	 * built without a target service.
	 */
	public ClientKerberosLoginPolicy(final Properties props) {
		krb5 = KerberosLoginContext.getInstance();
		final String name = props.getProperty("dmq.gss-service-name");
		if (name == null)
			throw new IllegalArgumentException("Illegal property 'dmq.gss-service-name'");
		serviceName = new ServiceName(name);
		log.log(Level.CONFIG, "Using service name {0}", serviceName);
	}

	public String getPrincipalName(final Subject subject) {
		final Principal p = KerberosLoginContext.getPrincipal(subject);
		return p != null ? p.getName() : null;
	}

	public GSSContext getGSSContext(final Subject subject) throws LoginException, GSSException {
		assert subject != null;
		// Copying replaces every principal and credential already in the caller's Subject; it does
		// not just add the ticket.
		if (KerberosLoginContext.getTicket(subject) == null) {
			krb5.login();
			final Subject s = krb5.getSubject();
			SubjectHelper.copyCredential(s, subject);
		}
		// Checked again because a login can return without leaving a ticket in the copied
		// credentials.
		if (KerberosLoginContext.getTicket(subject) == null) {
			throw new CredentialNotFoundException("Ticket not found");
		}
		final GSSContext gssContext = KerberosLoginContext.createInitiatorContext(subject, serviceName);
		// These flags must be requested before the context is established: integrity, replay and
		// sequence detection are on, while confidentiality, delegation, mutual authentication and
		// anonymity are off.
		gssContext.requestAnonymity(false);
		gssContext.requestConf(false);
		gssContext.requestCredDeleg(false);
		gssContext.requestInteg(true);
		gssContext.requestMutualAuth(false);
		gssContext.requestReplayDet(true);
		gssContext.requestSequenceDet(true);
		return gssContext;
	}

}
