/*
 * Starts four listener threads, one for each of the ports 4026 to 4029 on a single host. Each
 * thread answers every read of more than zero bytes from its client with an 80-byte reply of ten
 * doubles, and the last nine of those values rise by one on each loop pass. Each thread owns its
 * own buffers, counter and reply values, so the threads share nothing but the console output from
 * pt. When a read returns nothing or fails, the thread closes that client and blocks on the same
 * server socket for the next one, keeping its counter and values.
 */
package gov.velvetro.controls.daq.oac.clients.tevics;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Server for Java Socket Connection
 * 
 */

public class TestTevServer {

    /** main */
    public static void main(String[] args) throws IOException {
        String sip = "tevtest1.example";
        ChannelThread th4026 = new ChannelThread(sip, 4026);
        ChannelThread th4027 = new ChannelThread(sip, 4027);
        ChannelThread th4028 = new ChannelThread(sip, 4028);
        ChannelThread th4029 = new ChannelThread(sip, 4029);

        th4026.start(); 
        th4027.start();
        th4028.start();
        th4029.start();
    }

    public static class ChannelThread extends Thread {
        private String ip = ""; 
        private int port = 0;

        public ChannelThread() {
        }

        /**
         * Counts loop passes, including passes whose read ended the connection, and is not reset
         * when a new client is accepted.
         */
        public int numTalk = 0; 

        public ChannelThread(String s, int p) {
            this(); 
            ip = s;
            port = p;
        }

        public void run() {
            try {
                ServerSocketChannel ssc = ServerSocketChannel.open();
                ssc.socket().bind(new InetSocketAddress(ip, port));

                ByteBuffer bbin = ByteBuffer.allocate(20000);
                ByteBuffer bbout = ByteBuffer.allocate(80);
                DoubleBuffer ddout = bbout.asDoubleBuffer();

                pt(port + " wait ... ");
                SocketChannel sc = ssc.accept();
                pt(port + " connected!!");

                int k;

                double returnData[] = new double[9];
                // Starts the nine values at 100, 200, ..., 900; each pass adds 1 before replying,
                // so the first reply carries 101 through 901.
                for (int i = 0; i < returnData.length; i++)
                    returnData[i] = (i + 1) * 100;

                // A newly accepted channel reports itself connected, so the loop carries on after
                // each reconnect and ends only through an exception, which is printed below.
                while (sc.isConnected()) {

                    numTalk++;

                    for (k = 0; k < 9; k++) {
                        returnData[k] = returnData[k] + 1.;
                    }

                    bbin.clear();
                    int readLen;
                    try {
                        readLen = sc.read(bbin);
                    } catch (IOException e) {
                        // an abrupt disconnect is handled like end of stream
                        e.printStackTrace();
                        readLen = -1;
                    }
                    if (readLen > 0) {
                        bbin.limit(readLen);
                    }

                    pt(port + " " + numTalk + " read " + readLen);
                    if (readLen > 0) {

                        bbout.clear();
                        ddout = bbout.asDoubleBuffer();
                        ddout.put(2.);
                        ddout.put(returnData);
                        // Writes through ddout do not move bbout's own position, so it stays at 0
                        // after clear, and this limit sends exactly the leading 2.0 plus the nine
                        // values: 10 doubles of 8 bytes.
                        bbout.limit(80);
                        int sendLen = sc.write(bbout);

                        pt("\t\t" + port + " " + numTalk + " send " + sendLen);
                    } else {
                        // client went away: wait for the next connection
                        pt(port + " ....... wait another ... ");
                        sc.close();
                        // This blocks until another client connects, and returnData keeps counting
                        // up from where the previous client left it.
                        sc = ssc.accept();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void pt(String msg) {
        System.out.println(msg);

    }

}
