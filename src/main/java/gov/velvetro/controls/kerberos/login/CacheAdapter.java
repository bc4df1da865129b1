/*
 * Source of raw credential cache bytes, with failures reported as IOException.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.IOException;

public interface CacheAdapter
{
    public abstract byte[] read() throws IOException;
}
