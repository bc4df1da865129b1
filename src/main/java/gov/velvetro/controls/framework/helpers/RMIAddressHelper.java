/*
 * Chooses the local IPv4 address that RMI should advertise, unless java.rmi.server.hostname is
 * already set. configureRMI builds a helper whose constructor loads two subnet lists from
 * resources beside this class. getLocalAddresses collects interface addresses, dropping non-IPv4,
 * loopback and PRIVATE_RE matches. getControlsAddress then returns the first of these inside a
 * list-1 subnet, else inside a list-2 subnet, else null. The chosen address is written back as the
 * system property, and any failure along the way is only logged.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.tools.net.SubnetAddress;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class that provides a choice of available IP addresses for reliable use with the RMI.
 */
public class RMIAddressHelper {
    private static final Logger log = Logger.getLogger(RMIAddressHelper.class.getName());

    private static final Pattern PRIVATE_RE = Pattern.compile(
            "10\\..*|" +
            "172\\.(16|17|18|19|20|21|22|23|24|25|26|27|28|29|30|31)\\..*|" +
            "192\\.168\\.27\\..*"
    );

    /**
     * With matches() the whole line must fit: "  X   # note" yields group "X", a blank line fails
     * and is skipped, and a line with two tokens not joined by # also fails and is skipped.
     */
    private static final Pattern RE = Pattern.compile("^\\s*(\\S+)\\s*(?:#.*)?");

    private static final String ADDRESS_LIST_1 = "rmi-address-list-1.txt";
    private static final String ADDRESS_LIST_2 = "rmi-address-list-2.txt";

    private final Collection<SubnetAddress> preferred1;
    private final Collection<SubnetAddress> preferred2;

    /**
     * Note that failures, e.g. when the lists of subnets of the Controls
     * network cannot be found or are malformed, are only logged.
     */
    public static void configureRMI() {
        // An explicitly configured hostname always wins; no lists are read and no interfaces are
        // scanned.
        String hname = System.getProperty("java.rmi.server.hostname");
        if (hname != null) {
            log.info("Local RMI address is set to " + hname + " in system properties");
            return;
        }

        try {
            // A missing resource or an IOException from the constructor lands in the catch below,
            // so the property stays unset.
            RMIAddressHelper h = new RMIAddressHelper();
            InetAddress a = h.getControlsAddress();
            if (a != null) {
                String s = a.getHostAddress();
                log.info("This computer has an address on the Controls' network: " + s);
                System.setProperty("java.rmi.server.hostname", s);
            } else {
                log.warning("This computer is not connected to the Controls' network");
            }
        } catch (Exception ex) {
            log.log(Level.WARNING, "Cannot configure RMI connection", ex);
        }
    }

    private RMIAddressHelper() throws IOException {
        preferred1 = readAddressList(ADDRESS_LIST_1);
        preferred2 = readAddressList(ADDRESS_LIST_2);
    }

    /**
     * The name has no leading slash, so getResourceAsStream resolves it relative to this class's
     * package. Each matching line becomes one SubnetAddress, kept in file order.
     */
    private Collection<SubnetAddress> readAddressList(String name) throws IOException {
        Collection<SubnetAddress> result = new LinkedList<SubnetAddress>();
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException(name);
        }

        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        try {
            for (;;) {
                String s = r.readLine();
                if (s == null) {
                    break;
                }

                Matcher m = RE.matcher(s);
                if (!m.matches()) {
                    continue;
                }

                result.add(SubnetAddress.parse(m.group(1)));
            }
        } finally {
            // Closing the BufferedReader also closes the wrapped resource stream.
            r.close();
        }

        return result;
    }

    public Collection<InetAddress> getLocalAddresses() throws SocketException {
        Collection<InetAddress> result = new LinkedList<InetAddress>();

        for (Enumeration ie = NetworkInterface.getNetworkInterfaces(); ie.hasMoreElements(); ) {
            NetworkInterface i = (NetworkInterface)ie.nextElement();
            for (Enumeration aie = i.getInetAddresses(); aie.hasMoreElements(); ) {
                InetAddress a = (InetAddress)aie.nextElement();
                if (!isGoodAddress(a)) {
                    continue;
                }
                result.add(a);
            }
        }

        return result;
    }

    /**
     * List 1 takes precedence over list 2 whatever the interface order; within one list, the first
     * address in enumeration order wins.
     */
    public InetAddress getControlsAddress() throws SocketException {
        Collection<InetAddress> addresses = getLocalAddresses();

        for (InetAddress a: addresses) {
            if (contains(preferred1, a)) {
                return a;
            }
        }
        for (InetAddress a: addresses) {
            if (contains(preferred2, a)) {
                return a;
            }
        }

        return null;
    }

    private boolean isPrivateAddress(InetAddress a) {
        String s = a.getHostAddress();
        return PRIVATE_RE.matcher(s).matches();
    }

    private boolean isGoodAddress(InetAddress a) {
        return a instanceof Inet4Address && !a.isLoopbackAddress() &&
               !isPrivateAddress(a);
    }

    private boolean contains(Collection<SubnetAddress> subnets, InetAddress a) {
        for (SubnetAddress s: subnets) {
            if (s.matches(a)) {
                return true;
            }
        }

        return false;
    }

    public static void main(String[] args) throws Exception {
        configureRMI();
    }
}
