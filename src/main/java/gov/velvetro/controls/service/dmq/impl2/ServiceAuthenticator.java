/*
 * Derives a keytab path and a Kerberos principal from a service name, then obtains Kerberos
 * credentials for that principal. The constructor parses and validates the name. getCredential
 * reuses the login context's key when it belongs to this principal and logs in otherwise.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginException;

public class ServiceAuthenticator
{
	private static final Pattern SERVICE_NAME_P = Pattern.compile("(.+)@(([^\\.]+).+)");
	
	private final static Logger log = Logger.getLogger(ServiceAuthenticator.class.getName());
	
	private final String serviceName;
	private final String keytab;
	private final String principal;
	
	public ServiceAuthenticator(String serviceName) throws IllegalArgumentException
	{
		if(serviceName == null)
		{
			throw new NullPointerException();
		}
		
		this.serviceName = serviceName;
		Matcher m = SERVICE_NAME_P.matcher(serviceName);
		if(m.matches() == false)
		{
			throw new IllegalArgumentException("Invalid service name: " + serviceName);
		}
		
		keytab = "/usr/local/etc/daeset/daeset_keytab_" + m.group(3);
		// Backslashes are stripped from the service part, and a fixed realm is appended.
		principal = unescape(m.group(1)) + '/' + m.group(2) + "@FNAL.GOV";
		
		log.config("Using keytab: " + keytab + ", principal: " + principal + '.');
	}
	
	public String getServiceName()
	{
		return serviceName;
	}

	public Subject getCredential() throws LoginException
	{
		// System properties are JVM-wide, so authenticators for different services overwrite each
		// other's values.
		System.setProperty("gov.velvetro.controls.kerberos.keytab", keytab);
		System.setProperty("gov.velvetro.controls.kerberos.principal", principal);
		KerberosLoginContext ctx = KerberosLoginContext.getInstance();
		
		// Logs in only when the context holds no key for this principal. A key still missing after
		// login is an error.
		if(isValidKey(ctx.getKey()) == false)
		{
			ctx.login();
			
			if(isValidKey(ctx.getKey()) == false)
			{
				throw new LoginException("Service key for " + serviceName + " cannot be found");
			}
		}
		
		return ctx.getSubject();
	}
	
	private static String unescape(String str)
	{
		return str.replaceAll("\\\\", "");
	}
	
	private boolean isValidKey(KerberosKey key)
	{
		if(key == null)
		{
			return false;
		}
		
		KerberosPrincipal krbprincipal = key.getPrincipal();
		if(krbprincipal == null)
		{
			return false;
		}
		
		return principal.equals(krbprincipal.getName());
	}
}
