/*
 * Cache adapter whose readCache is native; MacCacheLoginModule selects it on X86_64.
 */
package gov.velvetro.controls.kerberos.login;

public final class MacCacheAdapter64 extends AbstractCacheAdapter {
    @Override
    native public byte[] readCache();
}
