/*
 * Backend that talks over UDP to a daemon on the loopback address at port 6802 and hands out
 * DaemonAcnetConnection wrappers cached by task name. initialize must run first, because every
 * node query goes through the socket it opens. isAvailable, isUp and getLocalNode each send a
 * fresh query datagram and wait up to two seconds for the answer. connect and shutdown share the
 * connection map under this object's monitor. main polls the daemon once a second and prints
 * whether it answered.
 */
package gov.velvetro.controls.acnet.impl.daemon;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.Rad50;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AcnetInterfaceImpl extends gov.velvetro.controls.acnet.impl.AcnetInterfaceImpl
{
    @Override
    public boolean isAvailable()
    {
        // getLocalNodeImpl throws on a receive timeout or an unexpected reply, and before
        // initialize the null socket also throws, so every one of these cases yields false.
        try {
            getLocalNodeImpl();
            return true;
        }
        catch (Exception e) {}
        return false;
    }

    @Override
    public void initialize(String appName, String nodeDescription) throws Exception
    {
        // Only the first call opens the socket and sets vNode; later calls change nothing, even
        // with a different node description.
        if (socket == null) {
            InetAddress laddr = InetAddress.getLoopbackAddress();
            // Port 0 binds an ephemeral local port; connecting the socket limits sends and
            // receives to the daemon's address and port.
            socket = new DatagramSocket(0, laddr);
            socket.connect(laddr, 6802);
            // Without this timeout, receive would block forever while the daemon is down.
            socket.setSoTimeout(2000);
            // A null description keeps the empty default node name.
            if (nodeDescription != null) {
                vNode = nodeDescription;
            }
        }
    }

    @Override
    public synchronized void shutdown()
    {
        // dispose calls disconnect, which also interrupts each connection's dispatch threads.
        for (Map.Entry<String, DaemonAcnetConnection> entry : connections.entrySet()) {
            entry.getValue().dispose();
        }
        connections.clear();
    }

    @Override
    public boolean isUp()
    {
        return isAvailable();
    }

    public int getLocalNode()
    {
        try {
            return getLocalNodeImpl();
        }
        catch (Exception e) { return 0; }
    }

    @Override
    public AcnetConnection connect()
    {
        return connect("");
    }

    gov.velvetro.controls.service.acnet.AcnetConnection newAcnetConnection(String taskName, String vNode)
    {
        return gov.velvetro.controls.service.acnet.AcnetConnection.open(taskName, vNode);
    }

    @Override
    public synchronized AcnetConnection connect(String taskName)
    {
        // Disposed entries are pruned first, so a task whose connection was disposed gets a new
        // one rather than the dead cached one.
        for (Iterator iter = connections.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, DaemonAcnetConnection> entry = (Map.Entry)iter.next();
            if (entry.getValue().disposed())
                iter.remove();
        }
        // Entries are stored under getTaskName(), the connected name, so a hit here needs taskName
        // to equal that name.
        if (connections.containsKey(taskName))
            return connections.get(taskName);
        try {
            DaemonAcnetConnection con = new DaemonAcnetConnection(newAcnetConnection(taskName, vNode));
            connections.put(con.getTaskName(), con);
            return con;
        }
        catch (Exception e) {}
        return null;
    }

    @Override
    public synchronized String dumpPools(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h)
    {
        return "";
    }

    @Override
    public void clearStatistics()
    {
    }

    public static void main(String[] args) throws Exception
    {
        AcnetInterfaceImpl impl = new AcnetInterfaceImpl();
        // args[0] is the node description; a run without arguments throws before the loop starts.
        impl.initialize("", args[0]);
        while(true) {
            // When the daemon is up, each pass makes two round trips, one for isUp and one for
            // getLocalNode.
            if  (impl.isUp())
                System.out.printf("Acnet is up: 0x%02x\n", impl.getLocalNode());
            else 
                System.out.println("Acnetd is down");
            Thread.sleep(1000);
        }
    }
    /**
     * Encoded into every node query; empty until initialize is given a node description.
     */
    String vNode = "";
    DatagramSocket socket;
    DatagramPacket cmd;
    DatagramPacket ack;
    /**
     * Plain HashMap, touched only inside the synchronized connect and shutdown.
     */
    HashMap<String, DaemonAcnetConnection> connections = new HashMap<String, DaemonAcnetConnection>();

    // Asks the local acnet daemon for the node number of vNode
    private int getLocalNodeImpl() throws Exception
    {
        // The query is 10 big-endian bytes: the short 13, an int 0, then the encoded vNode as an
        // int.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(32);
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeShort(13);
        dos.writeInt(0);
        dos.writeInt(Rad50.encode(vNode));
        // 32 bytes; a longer reply datagram is truncated to this size.
        byte[] buf = new byte[32];
        DatagramPacket pkt1 = new DatagramPacket(baos.toByteArray(), baos.size());
        DatagramPacket pkt2 = new DatagramPacket(buf, buf.length);
        socket.send(pkt1);
        socket.receive(pkt2);
        // Bounded by the received length, so a reply that is too short ends in an EOFException,
        // which counts as failure.
        ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, pkt2.getLength());
        DataInputStream dis = new DataInputStream(bais);
        // The second short is read only when the first is 4; for example, reply bytes 00 04 00 00
        // 01 2A return 0x012A = 298, and node values above 0x7FFF come out negative from the
        // signed short.
        if (dis.readShort() == 4 && dis.readShort() == 0)
            return (int)dis.readShort();
        throw new Exception();
    }
}
