/*
 * Source of Kerberos keys, read from a keytab file or a directory of them.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.IOException;
import java.util.Collection;

import javax.security.auth.kerberos.KerberosKey;

interface KeyReader
{
  //
  //  method
  public Collection<KerberosKey> readKeys() throws IOException;
}
