package gov.velvetro.controls.webapps.autotune;

import java.util.Map;
import java.util.logging.Logger;

public abstract class AbstractXmlRpcServlet
{
    private final ContextAttributes attributes;

    /**
     * Creates a {@link AbstractXmlRpcServlet} with the specified {@link ContextAttributes}.
     *
     * @param attributes specifies the {@link ContextAttributes} for this {@link AbstractXmlRpcServlet}
     */
    public AbstractXmlRpcServlet(ContextAttributes attributes)
    {
        this.attributes = attributes;
    }

    /**
     * Checks if a user is a member of the admin group.
     * 
     * @param remoteUser the user to check
     * @return <code>true</code> if a user is in the admin group, otherwise <code>false</code>
     */
    protected abstract boolean isAdmin(String remoteUser);

    /**
     * Constructs a {@link String} suitable for logging messages.
     *
     * @param messageType a tag identifying the general type of message
     * @param message the message body
     * @param arguments a {@link Map} containing the XML-RPC host and remote user information
     *
     * @return the formatted {@link String}
     */
    protected String getLogMessage(String messageType, String message, Map<?, ?> arguments)
    {
        return messageType + ": " + message + "@" + arguments.get("url") + " (" + arguments.get("hostName") + ")";
    }

    /**
     * Gets the {@link SCLDb} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link SCLDb}
     */
    protected SCLDb getSCLDb()
    {
        return attributes.getDb();
    }

    /**
     * Gets the {@link SCLTuner} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link SCLTuner}
     */
    protected SCLTuner getSCLTuner()
    {
        return attributes.getTuner();
    }

    /**
     * Gets the {@link SCLSetLogger} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link SCLSetLogger}
     */
    protected SCLSetLogger getSCLSetLogger()
    {
        return attributes.getSetLogger();
    }

    /**
     * Gets the auto {@link SCLStateDevice} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link SCLStateDevice}
     */
    protected SCLStateDevice getAutoDevice()
    {
        return attributes.getAuto();
    }

    /**
     * Gets the {@link SCLHistory} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link SCLHistory}
     */
    protected SCLHistory getSCLHistory()
    {
        return attributes.getHistory();
    }

    /**
     * Gets the {@link SCLClientManager} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link SCLClientManager}
     */
    protected SCLClientManager getSCLClientManager()
    {
        return attributes.getClientManager();
    }

    /**
     * Gets the {@link Parameters} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link Parameters}
     */
    protected Parameters getParameters()
    {
        return attributes.getParameters();
    }

    /**
     * Gets the {@link Logger} from the {@link ContextAttributes} of this servlet.
     *
     * @return the {@link Logger}
     */
    protected Logger getLogger()
    {
        return attributes.getLogger();
    }
}
