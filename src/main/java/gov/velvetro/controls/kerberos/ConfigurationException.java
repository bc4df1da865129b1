package gov.velvetro.controls.kerberos;

import javax.security.auth.login.LoginException;

/**
 * Exception in the JAAS/Kerberos configuration file.
 */
public class ConfigurationException extends LoginException {

    /**
     * Empty constructor.
     */
    public ConfigurationException() {
    }

    /**
     * Contruct and initialize the exception.
     *
     * @param msg  error message
     */
    public ConfigurationException(String msg) {
        super(msg);
    }


    /**
     * Contruct and initialize the exception.
     *
     * @param cause  root exception
     */
    public ConfigurationException(Throwable cause) {
        // LoginException has no constructor taking a cause, so the cause is attached afterwards
        // and the message stays null.
        initCause(cause);
    }


    /**
     * Contruct and initialize the exception.
     *
     * @param msg    error message
     * @param cause  root exception
     */
    public ConfigurationException(String msg, Throwable cause) {
        // The message goes through the superclass constructor; the cause is attached afterwards,
        // since LoginException cannot take it directly.
        super(msg);
        initCause(cause);
    }

}
