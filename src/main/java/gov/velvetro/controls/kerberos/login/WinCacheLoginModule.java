/*
 * Login module for the Windows in-memory ticket cache that picks its adapter from the process
 * architecture, read once at class load. On I386 it counts as available only when a krbcc32.dll is
 * found at one of the fixed install paths. On X86_64 it is always available; on any other
 * architecture it is not. createTicketReader hands the chosen adapter's class name to
 * MemoryTicketReader.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.File;
import java.io.IOException;

public class WinCacheLoginModule extends CacheLoginModule
{
    private static final Architecture arch = Architecture.getCurrent();

    private static final String[] KRB_LIB_LOCATIONS =
    { "c:/program files/kerberos/krbcc32.dll",
      "d:/program files/kerberos/krbcc32.dll",
      "c:/program files/kerberos/bin/krbcc32.dll",
      "d:/program files/kerberos/bin/krbcc32.dll",
      "c:/program files/mit/kerberos/bin/krbcc32.dll",
      "d:/program files/mit/kerberos/bin/krbcc32.dll",
      "c:/program files (x86)/mit/kerberos/bin/krbcc32.dll",
      "d:/program files (x86)/mit/kerberos/bin/krbcc32.dll" };

    private static final String[] KRB64_LIB_LOCATIONS =
    { "c:/program files/kerberos/krbcc64.dll",
      "d:/program files/kerberos/krbcc64.dll",
      "c:/program files/kerberos/bin/krbcc64.dll",
      "d:/program files/kerberos/bin/krbcc64.dll",
      "c:/program files/mit/kerberos/bin/krbcc64.dll",
      "d:/program files/mit/kerberos/bin/krbcc64.dll",
      "c:/program files (x86)/mit/kerberos/bin/krbcc64.dll",
      "d:/program files (x86)/mit/kerberos/bin/krbcc64.dll" };

    /**
     * Picks the list matching the architecture, with UNKNOWN using the 32-bit list, and returns
     * the first path that exists, or null when none does.
     */
    private static File findKrbcc()
    {
        String[] locs = null;
        switch(arch) {
            case I386:
                locs = KRB_LIB_LOCATIONS;
                break;
            case X86_64:
                locs = KRB64_LIB_LOCATIONS;
                break;
            case UNKNOWN:
                locs = KRB_LIB_LOCATIONS;
                break;
        }
        for(String loc : locs) {
            File file = new File(loc);
            if(file.exists())
                return file;
        }
        return null;
    }

    private final File krbcc;

    public WinCacheLoginModule()
    {
        // Searched once per instance, at construction.
        krbcc = findKrbcc();
    }

    @Override
    public boolean isAvailable()
    {
        switch(arch) {
            case I386:
                return krbcc != null;
            case X86_64:
                // No installed file is checked here; WinCacheAdapter64 loads krbcc64.dll itself
                // from a path derived from its package.
                return true;
            default:
                return false;
        }
    }

    private String getAdapterName() throws IOException
    {
        switch(arch) {
            case I386:
                return WinCacheAdapter.class.getName();
            case X86_64:
                return WinCacheAdapter64.class.getName();
            default:
                // Reached for any architecture other than the two above, such as UNKNOWN, so
                // createTicketReader fails there with this IOException.
                throw new IOException("Unsupported architecture");
        }
    }

    @Override
    protected TicketReader createTicketReader() throws IOException
    {
        return new MemoryTicketReader(getAdapterName());
    }

    @Override
    public String toString()
    {
        return "windows memory cache";
    }
}
