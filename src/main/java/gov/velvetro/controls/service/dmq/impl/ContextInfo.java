package gov.velvetro.controls.service.dmq.impl;

import java.util.logging.Logger;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;

/**
 * A successfully authenticated client information. In addition to the 
 * {@linkplain UserInfo} data, this class also contains the 
 * {@linkplain GSSContext} instance of the client session.
 * 
 * @see UserInfo
 * @see GSSContext
 *
 */
public class ContextInfo extends UserInfo
{
    private static final Logger log =
        Logger.getLogger(ContextInfo.class.getName());
    
    private final GSSContext context;
    
    public ContextInfo(GSSContext context, String user, String realm)
    {
        super(realm, user);
        
        if (context == null)
            throw new NullPointerException();
        
        this.context = context;
    }

    /**
     * Returns the authenticated client's session context.
     * @return the client's authenticated session context
     */
    public GSSContext getContext()
    {
        return context;
    }
    
    /**
     * Returns the client user name taken from the GSS context source name,
     * not the user name passed to the constructor.
     * 
     * @return a GSS context-specific user name string or {@code null} if this
     * information cannot be obtained
     */
    @Override
    public String getUser()
    {
        try {
            // The name comes from the GSS context, so it can differ from the user passed to the
            // constructor.
            GSSName name = context.getSrcName();
            return name != null ? name.toString() : null;
        }
        catch (GSSException e)
        {
            // Failure is logged at FINER level and reported to the caller as null.
            log.throwing(ContextInfo.class.getName(), "getUser", e);
            
            return null;
        }
    }
    
    @Override
    public void dispose()
    {
        // Prevents disposing the GSS context twice.
        if (isDisposed()) return;
        
        // The superclass is disposed first, so this object counts as disposed even if the context
        // disposal below fails and is only logged.
        super.dispose();
        
        try
        {
            context.dispose();
        }
        catch (Exception e)
        {
            log.throwing(ContextInfo.class.getName(), "dispose", e);
        }
    }
}
