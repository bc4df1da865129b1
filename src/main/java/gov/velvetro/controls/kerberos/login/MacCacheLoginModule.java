/*
 * Cache login module that reads tickets from memory through a native adapter chosen by the
 * detected CPU architecture: the 32-bit adapter on I386 and the 64-bit one on X86_64. It reports
 * itself unavailable only for UNKNOWN; any other unsupported value fails later with an IOException
 * from getAdapterName.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.IOException;

public class MacCacheLoginModule extends CacheLoginModule {

    private final Architecture arch = Architecture.getCurrent();
    
    public boolean isAvailable() {
        return arch != Architecture.UNKNOWN;
    }

    private String getAdapterName() throws IOException {
        switch (arch) {
        case I386:
            return MacCacheAdapter32.class.getName();
        case X86_64:
            return MacCacheAdapter64.class.getName();
        default:
            throw new IOException("Unsupported architecture");
        }
    }
    
    @Override
    protected TicketReader createTicketReader() throws IOException {
        return new MemoryTicketReader(getAdapterName());
    }
    
    public String toString() {
        return "mac "+arch+" memory cache";
    }
}
