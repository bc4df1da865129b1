/*
 * Native cache adapter for X86_64 that loads krbcc64.dll from a path beside its own package, then
 * runs the superclass library loading.
 */
package gov.velvetro.controls.kerberos.login;

import gov.velvetro.controls.kerberos.util.TempFile;

import java.io.IOException;

public final class WinCacheAdapter64 extends AbstractCacheAdapter
{
    @Override
    public native byte[] readCache();

    private boolean krbcc64Loaded = false;

    @Override
    protected void loadLibrary() throws UnsatisfiedLinkError, IOException
    {
        // Per-instance guard: once set, later calls return without loading again, and that
        // includes skipping the superclass step.
        if(krbcc64Loaded) return;
        // Builds a resource path from the package, e.g.
        // /gov/velvetro/controls/kerberos/login/krbcc64.dll for this class.
        String strClassName = "/" + getClass().getName().replace('.', '/');
        System.load(TempFile.create(strClassName.substring(0, strClassName.lastIndexOf('/')) +
                                    "/krbcc64.dll", ""));
        krbcc64Loaded = true;
        super.loadLibrary();
    }
}
