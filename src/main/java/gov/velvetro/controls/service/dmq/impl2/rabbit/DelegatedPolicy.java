/*
 * Login policy that hands out a fixed GSS context and an exchange name. Both policy methods ignore
 * the Subject argument.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import gov.velvetro.controls.service.dmq.LoginPolicy;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;

class DelegatedPolicy implements LoginPolicy {
    private final GSSContext gssCtx;
    private final String exchange;
    private final String princName;

    DelegatedPolicy(final GSSContext gssCtx, final String exchange) throws GSSException {
        this.gssCtx = gssCtx;
        this.exchange = exchange;

        final GSSName sName = gssCtx.getSrcName();

        // The principal name is read once, here. A context without a source name gives null.
        princName = (sName == null) ? null : sName.toString();
    }

    @Override
    public String getPrincipalName(final Subject subject) {
        return princName;
    }

    @Override
    public GSSContext getGSSContext(final Subject subject) {
        return gssCtx;
    }

    public GSSContext getGSSContext() {
        return gssCtx;
    }

    public String getExchange() {
        return exchange;
    }
}
