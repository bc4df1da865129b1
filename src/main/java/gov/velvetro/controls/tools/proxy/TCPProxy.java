/*
 * Relays TCP connections from a local port to one fixed remote address and dumps every relayed
 * chunk to standard out. The constructor accepts clients forever and gives each one a thread that
 * runs handle; handle connects to the remote side, starts a second thread copying server to
 * client, and copies client to server itself. Both directions run tunnel, and readLock keeps the
 * dumps from all threads from interleaving.
 */
package gov.velvetro.controls.tools.proxy;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class TCPProxy {

    private static final int BUF_SIZE = 16384;

    public static void main(String[] args) {
        try {
            // The arguments are local port, remote host and remote port; any other count prints
            // the usage text.
            if (args.length == 3)
                new TCPProxy(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
            else
                printHelp();
            // Reached only after the usage text, because the constructor's accept loop ends only
            // by an exception, which lands in the catch below.
            System.exit(0);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	private static void printHelp() {
		System.out.println(
"\nSimple TCP/IP proxy for debugging of network protocols.\n" +
"Author: Jane Doe <jdoe@mail.example>\n" +
"(c) 2006 by Sample Org\n\n" +
"Usage:\n" +
"        TCPProxy <local-port> <remore-address> <remote-port>\n\n\n"
		);
	}

    private final Object readLock = new Object();
    private final SocketAddress srvAddr;

    private TCPProxy(int localPort, String remoteHost, int remotePort) throws Exception {
        this.srvAddr = new InetSocketAddress(remoteHost, remotePort);

        ServerSocketChannel listenChannel = ServerSocketChannel.open();
        try {
            listenChannel.socket().bind(new InetSocketAddress(localPort));
            while(true) {
                final SocketChannel cliChan = listenChannel.accept();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            handle(cliChan);
                        } catch (AsynchronousCloseException e) {
                            // bail out
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } finally {
            listenChannel.close();
        }
    }

    private void handle(SocketChannel cliChan) throws Exception {

        final SocketAddress cliAddr = cliChan.socket().getRemoteSocketAddress();
        final SocketChannel srvChan = SocketChannel.open(srvAddr);
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // This thread closes the client once the server reaches end of stream;
                        // closing a channel that another thread is blocked reading makes that read
                        // throw AsynchronousCloseException, which both threads treat as a quiet
                        // exit.
                        tunnel(srvChan, cliChan, false, cliAddr);
                        cliChan.close();
                    } catch (AsynchronousCloseException e) {
                        // bail out
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            tunnel(cliChan, srvChan, true, cliAddr);

        } finally {
            // When the client side ends, closing both channels also stops the server-to-client
            // thread.
            srvChan.close();
            cliChan.close();
        }
    }

    private void tunnel(SocketChannel inchan, SocketChannel outchan, boolean fromCli, SocketAddress cliAddr) throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(BUF_SIZE);
        while(true) {
            int len = inchan.read(buf);
            if (len > -1) {
                synchronized(readLock) {
                    if (fromCli)
                        System.out.println(">>>>>> " + len + " bytes " + cliAddr + " -> " + srvAddr);
                    else
                        System.out.println("<<<<<< " + len + " bytes " + srvAddr + " -> " + cliAddr);

                    // flip sets the limit to the bytes just read; the dump reads by absolute
                    // index, so the position stays 0 and the write below sends the whole chunk.
                    buf.flip();
                    // lastEol counts CR, LF, CR, LF in a row and any other byte resets it; in
                    // "A\r\n\r\nBODY" (9 bytes) the second LF is index 4, so the dump reports 5
                    // more bytes and stops, while the full chunk is still forwarded. The count
                    // restarts with each chunk.
                    int lastEol = 0;
                    for (int i=0; i<len; i++) {

                        int b = buf.get(i) & 0xFF;

                        // Masked to 0-255, control bytes and 0x7F upward show as two-digit hex, so
                        // a line feed prints as [0A] and then ends the output line.
                        if (b <0x20 || b >= 0x7f) {
                            String hx = Integer.toHexString(b).toUpperCase();
                            if (b < 0x10)
                                hx = "0" + hx;
                            System.out.print("[" + hx + "]");
                            if (b == '\n')
                                System.out.println();
                            // stop dumping after a blank line (\r\n\r\n)
                            if ((lastEol == 0 || lastEol == 2) && b == '\r') {
                                lastEol++;
                            } else if (lastEol == 1 && b == '\n') {
                                lastEol++;
                            } else if (lastEol == 3 && b == '\n') {
                                System.out.println("...... " + (len-i) + " more bytes");
                                break;
                            } else
                                lastEol = 0;

                        } else {
                            System.out.print((char)b);
                            lastEol = 0;
                        }
                    }
                }
                outchan.write(buf);
                // clear readies the buffer for the next read at full capacity.
                buf.clear();
            }
            if (len == -1) {
                // exit proxying if read from channel returns -1
                break;
            }
        }
    }
}
