/*
 * ConnectException subtype for Kerberos connection failures, adding constructors that attach a
 * cause.
 */
package gov.velvetro.controls.kerberos.net;

import java.net.ConnectException;

/** Kerberos connection specific failure */
public class KerberosConnectException extends ConnectException
{
    public KerberosConnectException()
    {
    }

    public KerberosConnectException(String msg)
    {
        super(msg);
    }

    /**
     * ConnectException has no cause constructor, so initCause sets the cause; the message stays
     * null here.
     */
    public KerberosConnectException(Throwable cause)
    {
        initCause(cause);
    }

    public KerberosConnectException(String msg, Throwable cause)
    {
        super(msg);
        initCause(cause);
    }
}
