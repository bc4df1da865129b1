/*
 * Source of Kerberos tickets that are read one at a time, with resources released by close.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.IOException;

import javax.security.auth.kerberos.KerberosTicket;

public interface TicketReader {

    KerberosTicket readTicket() throws IOException;
    void close() throws IOException;
}
