/*
 * Cache adapter whose readCache is native; MacCacheLoginModule selects it on I386.
 */
package gov.velvetro.controls.kerberos.login;

public final class MacCacheAdapter32 extends AbstractCacheAdapter {
    @Override
    native public byte[] readCache();
}
