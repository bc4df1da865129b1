/*
 * Finds facts about the running process: the class whose main method started it, and the first
 * local IPv4 address that is neither loopback nor in the 10, 172.16 to 172.31 or 192.168 ranges.
 */
package gov.velvetro.controls.service.dmq.impl;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * Various utility methods for the internal introspection.
 * 
 */
public final class Introspector
{
    private static final Pattern PRIVATE_IP =
        Pattern.compile("10\\..*|172\\.(16|17|18|19|20|21|22|23|24|25|26|27|28|29|30|31)\\..*|192\\.168\\..*");
    
    /**
     * @return the calling application main class name
     */
    public static String getMainClass()
    {
        // The bottom frame of each thread's stack is its entry point; the first thread found whose
        // entry method is named main gives the class, and null is returned if none has one. Thread
        // order is unspecified.
        for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
            if (st.length == 0) continue;
            StackTraceElement e = st[st.length - 1];
            if ("main".equals(e.getMethodName())) {
                return e.getClassName();
            }
        }
        
        return null;
    }
    
    public static String getLocalHost()
    {
        try
        {
            Enumeration<NetworkInterface> nit = NetworkInterface.getNetworkInterfaces();
            while (nit.hasMoreElements())
            {
                Enumeration<InetAddress> iat = nit.nextElement().getInetAddresses();
                while (iat.hasMoreElements())
                {
                    InetAddress ia = iat.nextElement();
                    // Interfaces and addresses are checked in enumeration order and the first
                    // match wins; any exception while enumerating yields null, as does finding no
                    // match.
                    if (isGoodAddress(ia)) return ia.getHostAddress();
                }
            }
        }
        catch (Exception e) {
        }

        return null;
    }

    public static InetAddress getLocalAddr()
    {
        try
        {
            Enumeration<NetworkInterface> nit = NetworkInterface.getNetworkInterfaces();
            while (nit.hasMoreElements())
            {
                Enumeration<InetAddress> iat = nit.nextElement().getInetAddresses();
                while (iat.hasMoreElements())
                {
                    InetAddress ia = iat.nextElement();
                    // Same search as getLocalHost, but returns the address object rather than its
                    // text.
                    if (isGoodAddress(ia)) return ia;
                }
            }
        }
        catch (Exception e) {
        }

        return null;
    }

    private static boolean isPrivateAddress(InetAddress ia)
    {
        return PRIVATE_IP.matcher(ia.getHostAddress()).matches();
    }

    private static boolean isGoodAddress(InetAddress ia)
    {
        return (ia instanceof Inet4Address) &&
               (!ia.isLoopbackAddress()) &&
               (!isPrivateAddress(ia))
               ;
    }
    
    private Introspector()
    {
    }
}
