/*
 * Cache adapter whose readCache is native; WinCacheLoginModule uses it on I386.
 */
package gov.velvetro.controls.kerberos.login;

public final class WinCacheAdapter extends AbstractCacheAdapter
{
    @Override
    public native byte[] readCache();
}
