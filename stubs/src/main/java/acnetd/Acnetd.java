package acnetd;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for acnetd, the ACNET daemon (a host program outside this tree) that the daemon clients
 * (service.acnet.AcnetConnection, acnet.impl.java.AcnetDaemonConnection) command on UDP port 6802
 * of this machine. It only routes between the connections of this machine, by task name: connect,
 * disconnect, receive requests, send USM, send request, send reply, cancel, name/node/local node
 * lookups, keepalive. Requests to the task ACNET (ping) it answers itself with an empty reply.
 * Nothing goes to other nodes. The node table is the file the setting acnet.nodetable names
 * ("NAME trunk node ipname" a line); the local node is the setting acnet.node, else the first
 * entry, else node 0 named LOCAL. Start: ./run -Dacnet.nodetable=FILE -Dacnet.node=NAME acnetd.Acnetd
 */
public class Acnetd
{
    static final int PORT = 6802;
    static final int FLG_MLT = 0x1, FLG_REQ = 0x2, FLG_RPY = 0x4, FLG_CAN = 0x200;
    static final int NO_NODE = -7679, NO_TASK = -8447, NOT_CONNECTED = -5375, IVM = -5887;

    static class Task
    {
        int id, name, port;
        long pid;
        boolean receiving;
    }

    static class Request
    {
        int id;
        Task requester, replier;
        boolean mult;
    }

    final Map<String, Integer> nodeByName = new HashMap<String, Integer>();
    final Map<Integer, String> nameByNode = new HashMap<Integer, String>();
    int localNode = 0;
    final Task[] tasks = new Task[256];
    final Map<Integer, Request> requests = new HashMap<Integer, Request>();
    Request answered; // a request the daemon answers itself: its reply goes 2 ms after the ack (the client files the id first)
    int answer;
    int nextRequest = 1, nextName = 1;
    long routed = 0, lastRouted = 0;
    final DatagramSocket socket;
    final InetAddress loopback = InetAddress.getLoopbackAddress();

    Acnetd() throws IOException
    {
        String table = System.getProperty("acnet.nodetable");
        if (table != null)
            for (String line : Files.readAllLines(Paths.get(table))) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f.length < 3)
                    continue;
                int tn = (Integer.decode(f[1]) << 8) | Integer.decode(f[2]);
                nodeByName.put(f[0].toUpperCase(), tn);
                nameByNode.put(tn, f[0].toUpperCase());
                if (nodeByName.size() == 1)
                    localNode = tn;
            }
        String local = System.getProperty("acnet.node");
        if (local != null && nodeByName.containsKey(local.toUpperCase()))
            localNode = nodeByName.get(local.toUpperCase());
        if (!nameByNode.containsKey(localNode)) {
            nameByNode.put(localNode, "LOCAL");
            nodeByName.put("LOCAL", localNode);
        }
        socket = new DatagramSocket(PORT, loopback);
    }

    static int rad50(String s)
    {
        String c = " ABCDEFGHIJKLMNOPQRSTUVWXYZ$.?0123456789";
        int a = 0, b = 0;
        for (int i = 0; i < 6; i++) {
            int k = i < s.length() ? Math.max(0, c.indexOf(Character.toUpperCase(s.charAt(i)))) : 0;
            if (i < 3)
                a = a * 40 + k;
            else
                b = b * 40 + k;
        }
        return (b << 16) | a;
    }

    Task task(int name)
    {
        for (Task t : tasks)
            if (t != null && t.name == name) {
                if (t.pid != 0 && !ProcessHandle.of(t.pid).isPresent()) {
                    tasks[t.id] = null;
                    return null;
                }
                return t;
            }
        return null;
    }

    /**
     * Hands a packet to a task's data socket: the 18-byte header (16-bit words little-endian, trunk
     * and node as two bytes, as both daemon clients read it) and the data as the sender gave it.
     */
    void deliver(Task to, int flags, int status, int serverTask, int clientTaskId, int id, ByteBuffer data)
    {
        int len = data == null ? 0 : data.remaining();
        ByteBuffer b = ByteBuffer.allocate(18 + len).order(ByteOrder.LITTLE_ENDIAN);
        byte trunk = (byte) (localNode >> 8), node = (byte) localNode; // server and client: trunk byte, node byte
        b.putShort((short) flags).putShort((short) status).put(trunk).put(node).put(trunk).put(node)
            .putInt(serverTask).putShort((short) clientTaskId).putShort((short) id).putShort((short) (18 + len));
        if (data != null)
            b.put(data);
        try {
            socket.send(new DatagramPacket(b.array(), b.position(), loopback, to.port));
            routed++;
        }
        catch (IOException e) {
            System.out.println("acnetd: cannot deliver to " + to.port + ": " + e);
        }
    }

    void reply(Request r, int status, ByteBuffer data, boolean last)
    {
        if (last)
            requests.remove(r.id);
        deliver(r.requester, FLG_RPY | (last ? 0 : FLG_MLT), status, r.replier == null ? ACNET : r.replier.name,
                r.requester.id, r.id, data);
    }

    static final int ACNET = rad50("ACNET");

    /** Carries out one command; returns {ack id, status} and fills ack with the ack's payload. */
    int[] command(int cmd, int name, ByteBuffer in, ByteBuffer ack, int port)
    {
        Task self = task(name);
        switch (cmd) {
        case 0: // keepalive
            return new int[] { 0, 0 };
        case 1: { // connect: pid, data port
            long pid = in.getInt() & 0xffffffffL;
            int dataPort = in.getShort() & 0xffff;
            Task t = name == 0 ? null : self;
            if (t == null) {
                for (int i = 1; i < 256 && t == null; i++)
                    if (tasks[i] == null) {
                        t = new Task();
                        t.id = i;
                        tasks[i] = t;
                    }
                if (t == null)
                    return new int[] { 1, NO_TASK };
            }
            t.name = name != 0 ? name : rad50("$" + nextName++);
            t.port = dataPort;
            t.pid = pid;
            ack.put((byte) t.id).putInt(t.name);
            return new int[] { 1, 0 };
        }
        case 17: // disconnect
            if (self != null)
                tasks[self.id] = null;
            return new int[] { 0, 0 };
        case 6: // receive requests
            if (self == null)
                return new int[] { 0, NOT_CONNECTED };
            self.receiving = true;
            return new int[] { 0, 0 };
        case 4: { // send USM: task, node, data
            int to = in.getInt(), node = in.getShort() & 0xffff;
            Task t = task(to);
            if (node != localNode && node != 0)
                return new int[] { 0, NO_NODE };
            if (t != null)
                deliver(t, 0, 0, to, self == null ? 0 : self.id, 0, in.slice());
            return new int[] { 0, 0 };
        }
        case 5: { // send request: task, node, flags, data
            int to = in.getInt(), node = in.getShort() & 0xffff, flags = in.getShort() & 0xffff;
            if (self == null)
                return new int[] { 2, NOT_CONNECTED };
            if (node != localNode && node != 0)
                return new int[] { 2, NO_NODE };
            Request r = new Request();
            r.id = nextRequest;
            nextRequest = nextRequest % 0x7fff + 1;
            r.requester = self;
            r.mult = (flags & FLG_MLT) != 0;
            r.replier = task(to);
            ack.putShort((short) r.id);
            requests.put(r.id, r);
            if (r.replier == null || !r.replier.receiving) {
                answered = r;
                answer = to == ACNET && r.replier == null ? 0 : NO_TASK;
            } else
                deliver(r.replier, FLG_REQ | (r.mult ? FLG_MLT : 0), r.id, to, self.id, r.id, in.slice()); // the reply id stands in status and message id
            return new int[] { 2, 0 };
        }
        case 7: { // send reply: reply id, flags, status, data
            int id = in.getShort() & 0xffff, flags = in.getShort() & 0xffff, status = in.getShort();
            Request r = requests.get(id);
            ack.putShort((short) 0);
            if (r == null)
                return new int[] { 3, 0 };
            reply(r, status, in.slice(), !r.mult || (flags & 2) != 0);
            return new int[] { 3, 0 };
        }
        case 8: { // cancel: request id
            Request r = requests.remove(in.getShort() & 0xffff);
            if (r != null && r.replier != null)
                deliver(r.replier, FLG_CAN, 0, r.replier.name, r.requester.id, r.id, null);
            return new int[] { 0, 0 };
        }
        case 9: // request acknowledge
            return new int[] { 0, 0 };
        case 11: { // name lookup
            int n = in.getInt();
            for (Map.Entry<String, Integer> e : nodeByName.entrySet())
                if (rad50(e.getKey()) == n) {
                    ack.putShort((short) (int) e.getValue());
                    return new int[] { 4, 0 };
                }
            return new int[] { 4, NO_NODE };
        }
        case 12: { // node lookup
            String n = nameByNode.get(in.getShort() & 0xffff);
            if (n == null)
                return new int[] { 5, NO_NODE };
            ack.putInt(rad50(n));
            return new int[] { 5, 0 };
        }
        case 13: // local node
            ack.putShort((short) localNode);
            return new int[] { 4, 0 };
        default:
            return new int[] { 0, IVM };
        }
    }

    void run() throws IOException
    {
        System.out.println("acnetd stand-in on " + loopback.getHostAddress() + ":" + PORT + ", node "
            + nameByNode.get(localNode) + " 0x" + Integer.toHexString(localNode));
        byte[] buf = new byte[65536];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            socket.receive(p);
            if (p.getLength() < 10)
                continue;
            ByteBuffer in = ByteBuffer.wrap(buf, 0, p.getLength());
            int cmd = in.getShort() & 0xffff, name = in.getInt();
            in.getInt(); // virtual node
            ByteBuffer ack = ByteBuffer.allocate(65536);
            int[] r;
            try {
                r = command(cmd, name, in, ack, p.getPort());
            }
            catch (RuntimeException e) {
                r = new int[] { 0, IVM };
            }
            ByteBuffer out = ByteBuffer.allocate(4 + (r[1] == 0 ? ack.position() : 0));
            out.putShort((short) (r[1] == 0 ? r[0] : 0)).putShort((short) r[1]); // a failed command's ack is id 0 and status
            if (r[1] == 0)
                out.put(ack.array(), 0, ack.position());
            socket.send(new DatagramPacket(out.array(), out.position(), p.getAddress(), p.getPort()));
            if (answered != null) {
                java.util.concurrent.locks.LockSupport.parkNanos(2000000);
                reply(answered, answer, null, true);
            }
            answered = null;
            if ((cmd == 1 || cmd == 17) && r[1] == 0)
                System.out.println("acnetd: " + (cmd == 1 ? "connect " + name(ByteBuffer.wrap(out.array(), 5, 4).getInt())
                    : "disconnect " + name(name)));
            if (routed / 1000 != lastRouted / 1000 || (routed != lastRouted && routed <= 10)) {
                System.out.println("acnetd: " + routed + " packets routed");
                lastRouted = routed;
            }
        }
    }

    static String name(int rad50)
    {
        String c = " ABCDEFGHIJKLMNOPQRSTUVWXYZ$.?0123456789";
        char[] s = new char[6];
        int a = rad50 & 0xffff, b = (rad50 >> 16) & 0xffff;
        for (int i = 2; i >= 0; i--) {
            s[i] = c.charAt(a % 40);
            s[i + 3] = c.charAt(b % 40);
            a /= 40;
            b /= 40;
        }
        return new String(s).trim();
    }

    public static void main(String[] args) throws IOException
    {
        new Acnetd().run();
    }
}
