package gov.velvetro.controls.service.dmq;

/**
 * Thrown when the DMQ configuration cannot be read or lacks a required setting. Unchecked, since
 * a broken configuration is not something the caller can recover from.
 */
public class ConfigurationException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message)
    {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
