/*
 * Builds the LoginPolicy named by the dmq.login-policy property through reflection. It passes the
 * same Properties to a constructor that accepts them, or falls back to the no-argument
 * constructor.
 */
package gov.velvetro.controls.service.dmq.auth;

import gov.velvetro.controls.service.dmq.LoginPolicy;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginPolicyFactory {

	private static final Logger log = Logger.getLogger(LoginPolicyFactory.class.getName());

	/**
	 * Creates login policy.
	 */
	public static LoginPolicy createPolicy(final Properties props) {
		//
		// Setup authentication
		//
		final String policyClass = props.getProperty("dmq.login-policy");
		// A missing property raises IllegalArgumentException directly, because this check sits
		// outside the wrapping try.
		if (policyClass == null)
			throw new IllegalArgumentException("Invalid property 'dmq.login-policy'");
		log.log(Level.CONFIG, "Using {0}", policyClass);
		try {
			final Class<? extends LoginPolicy> cls = (Class<? extends LoginPolicy>)Class.forName(policyClass);
			// An exception thrown inside the chosen constructor, such as a Kerberos policy's
			// missing-service-name check, ends up as the cause of the RuntimeException below.
			try {
				// try constructor taking properties
				return cls.getConstructor(Properties.class).newInstance(props);
			}
			catch (NoSuchMethodException e) {
				// use default constructor
				return cls.newInstance();
			}
		}
		catch (Exception e) {
			throw new RuntimeException("Cannot create login policy", e);
		}
	}

	private LoginPolicyFactory() {
	}
}
