/*
 * JNDI initial-context factory named through Context.INITIAL_CONTEXT_FACTORY; each call builds a
 * new WsRootContext from the supplied environment.
 */
package gov.velvetro.controls.service.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public final class ContextFactory implements InitialContextFactory {
	@Override
	public Context getInitialContext(Hashtable<?, ?> env) throws NamingException {
		return new WsRootContext(env);
	}
}
