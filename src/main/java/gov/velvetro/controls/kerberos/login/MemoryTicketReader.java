/*
 * Decodes Kerberos tickets from a byte block returned by the named cache adapter, loading it
 * lazily on the first readTicket and keeping it until close. Numbers are little-endian, byte
 * strings and principal names carry a 2-byte length prefix, and times are 32-bit counts of seconds
 * since the epoch. Each readTicket consumes one ticket and returns null once the block is used up
 * or was empty.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.logging.Logger;

import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

public class MemoryTicketReader implements TicketReader {
    
    private static final Logger log = Logger.getLogger(TicketReader.class.getName());
    
    private final String adapterName;
    /**
     * Null before the first load and after close; the next readTicket then fetches fresh data from
     * the adapter.
     */
    private InputStream inp;
    
    public MemoryTicketReader(String adapterName) {
        if (adapterName == null)
            throw new NullPointerException();
        this.adapterName = adapterName;
    }
    
    private int readShort() throws IOException {
        int b1 = inp.read();
        int b2 = inp.read();
        // The OR is negative only when a read returned -1 at the end of data.
        if ((b1 | b2) < 0)
            throw new EOFException();
        // Example: bytes 0x34 then 0x12 give 0x1234.
        return (b2 << 8) | b1;
    }
    
    private int readLong() throws IOException {
        int b1 = inp.read();
        int b2 = inp.read();
        int b3 = inp.read();
        int b4 = inp.read();
        if ((b1 | b2 | b3 | b4) < 0)
            throw new EOFException();
        // Example: bytes 01 00 00 00 give 1.
        return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
    }
    
    private byte[] readBytes(int count) throws IOException {
        byte[] buf = new byte[count];
        for (int read = 0; read < count; ) {
            int rc = inp.read(buf, read, count - read);
            if (rc < 0)
                throw new EOFException();
            read += rc;
        }
        return buf;
    }
    
    private byte[] readBytes() throws IOException {
        int count = readShort();
        return readBytes(count);
    }
    
    private Date readDate() throws IOException {
        long time = readLong();
        return new Date(1000L * time);
    }
    
    private KerberosPrincipal readPrincipal() throws IOException {
        byte[] buf = readBytes();
        // Name bytes are decoded with the platform default charset.
        return new KerberosPrincipal(new String(buf));
    }
    
    public KerberosTicket readTicket() throws IOException {
        init();
        if (inp == null || inp.available() == 0)
            return null;
        KerberosPrincipal clientPrincipal = readPrincipal();
        KerberosPrincipal serverPrincipal = readPrincipal();
        int sessionKeyType = readShort();
        byte[] sessionKeyBytes = readBytes();
        Date authTime = readDate();
        Date startTime = readDate();
        Date endTime = readDate();
        Date renewTime = readDate();
        // One byte between the renew time and the flags word is passed over.
        inp.skip(1);
        boolean flags[] = new boolean[12];
        long fb = readLong();
        // Flags are taken from the top bit down: bit 31 becomes flags[0], bit 20 becomes
        // flags[11], and lower bits are dropped; e.g. 0x40000000 sets only flags[1].
        for (int j=0; j<flags.length; ++j) {
            flags[j] = (fb & (1L << 31)) != 0;
            fb <<= 1;
        }
        int addressCount = readShort();
        InetAddress addresses[] = new InetAddress[addressCount];
        for (int j=0; j<addresses.length; ++j) {
            // Two bytes before each address are skipped; an empty address leaves a null entry in
            // the array.
            inp.skip(2);
            byte[] addr = readBytes();
            if (addr.length != 0)
                addresses[j] = InetAddress.getByAddress(addr);
        }
        byte[] krbCredBuf = readBytes();
        return new KerberosTicket(krbCredBuf, clientPrincipal, serverPrincipal, sessionKeyBytes, sessionKeyType,
                flags, authTime, startTime, endTime, renewTime, addresses);
    }
    
    private synchronized void init() throws IOException {
        if (inp != null)
            return;
        DelegatingCacheAdapter adapter = new DelegatingCacheAdapter(adapterName);
        try {
            byte[] data = adapter.read();
            // A null result from the adapter is treated as an empty cache, so readTicket returns
            // null.
            if (data == null)
                data = new byte[0];
            inp = new ByteArrayInputStream(data);
        }
        finally {
            // Native memory will not be freed automatically until adapter is GCed
            adapter = null;
            System.gc();
            System.gc();
        }
    }
    
    public synchronized void close() throws IOException {
        if (inp != null) {
            inp.close();
            inp = null;
        }
    }
}
