package gov.velvetro.controls.webapps.db_sqlapi;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class Util
{
    private Util()
    {
    }

    /**
     * Trims the string and returns null for a null, empty or all-whitespace input.
     */
    public static String normalizeString(final String unnormalized)
    {
        if (unnormalized == null) {
            return null;
        }

        final String normalized = unnormalized.trim();

        return normalized.length() == 0 ? null : normalized;
    }

    private static class InetNameCache
    {
        private final Map<String, String> map = new HashMap<String, String>();

        public String get(final String remoteAddr)
        {
            return map.get(remoteAddr);
        }

        public void put(final String remoteAddr, final String remoteHost)
        {
            map.put(remoteAddr, remoteHost);
        }
    }

    /**
     * Shared by all callers. It is unbounded and never evicted, and it is guarded only by the
     * synchronized getHostName.
     */
    private static InetNameCache inetNameCache = new InetNameCache();

    /**
     * Returns the fully qualified host name that corresponds to an IP address.
     * 
     * @param remoteAddr
     *          An IP address that possibly represents a remote client.
     * @return
     *          Return the fully qualified host name described by the argument, or if this fails,
     *          return the IP address that was passed in.
     */
    public static synchronized String getHostName(final String remoteAddr)
    {
        {
            final String remoteHost = inetNameCache.get(remoteAddr);

            if (remoteHost != null) {
                return remoteHost;
            }
        }

        try {
            final String remoteHost = InetAddress.getByName(remoteAddr).getCanonicalHostName();

            inetNameCache.put(remoteAddr, remoteHost);

            return remoteHost;
        } catch (final UnknownHostException exception) {
            // A failure is cached as the address itself, so that address is never looked up again.
            inetNameCache.put(remoteAddr, remoteAddr);

            return remoteAddr;
        }
    }
}
