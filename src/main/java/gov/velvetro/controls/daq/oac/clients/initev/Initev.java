/*
 * Waits for a client download to finish, then opens a TCP listener on the configured host and port
 * and serves connections one at a time. From each connection it reads a single int through Java
 * serialization. When that int is 2 and the peer's address matches the one fixed in the code, it
 * launches a shell script found under the directory named by the dae.root system property. The
 * accept loop runs on the thread that called clientDownloadComplete. It returns only once the
 * server channel is no longer open, or when opening or binding throws.
 */
package gov.velvetro.controls.daq.oac.clients.initev;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/*  This program receives event request for initiating program FitBeam in
    the data consumer.
*/
public class Initev extends OpenAccessClientStub
{
    // class variables
    public static boolean classBugs = true;
    public static int numClientDownload = 0;
    public static int numClientRequest = 0;
    /**
     * Set by every constructor call, so it holds the most recently built instance.
     */
    static Initev thisClient = null;
    /**
     * Created in init; its open state is the accept loop's only exit condition.
     */
    ServerSocketChannel ssc = null;
    /**
     * Replaced on each accept, so it refers to the latest connection only.
     */
    SocketChannel sc = null;
    public static String SOCKET_HOST = "daq-consumer.example";
    public static int SOCKET_PORT = 4020;

    //////////////////////////////////////////////////////////////////
    public Initev (OpenAccessClient client) {
        super(client);
        thisClient = this;
    }

    //////////////////////////////////////////////////////////////////
    static public Initev getInitev() {
	// Each call builds another wrapper around the host's client registered as "INITEV" and
	// repoints thisClient.
	Initev initev = new Initev(OpenAccessHost.getClient("INITEV"));
	return initev;
    }

    //////////////////////////////////////////////////////////////////
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        // Pre-incremented, so the first download logs 1; init blocks, so the closing message
        // prints only after the accept loop ends.
        pt("Initev clientDownloadComplete() " + (++numClientDownload));
	init();
	pt("end of clientDownloadComplete()");
    }

    //////////////////////////////////////////////////////////////////
    private void init () {
	try {
	    // A failure to open or bind falls to the outer catch, which prints the trace and returns
	    // without serving.
	    ssc = ServerSocketChannel.open();
            ssc.socket().bind(new InetSocketAddress(SOCKET_HOST, SOCKET_PORT));
	    
	    while (ssc.isOpen()) {
		try {
		    // Blocking accept; failures for one connection are caught inside the loop so the loop
		    // keeps listening.
		    sc = ssc.accept();
		    numClientRequest++;
		    pt("INITEV get request: " + numClientRequest);
		    pt("---1. local addr = " + sc.socket().getLocalAddress().getHostName());
		    final String remoteA =sc.socket().getRemoteSocketAddress().toString();
		    pt("---2. " + remoteA);
		    // ObjectInputStream first reads a serialization header, so the peer must write through
		    // an ObjectOutputStream; readInt then takes the next four bytes as a big-endian int.
		    ObjectInputStream ois = 
			new ObjectInputStream(sc.socket().getInputStream());
		    final int ii = ois.readInt();
		    pt("InputStream read = " + ii);
		    // Closing this stream also closes the socket; the remote address read below is still
		    // returned after close.
		    ois.close();
		    /* Initiate FitBeam program */
		    final InetSocketAddress remote =
			(InetSocketAddress) sc.socket().getRemoteSocketAddress();
		    // Both tests must pass; any other value or peer is read, logged and dropped, and
		    // getAddress is null for an unresolved address.
		    if (ii == 2  && remote.getAddress() != null
			&& "203.0.113.104".equals(remote.getAddress().getHostAddress())) {
			// If dae.root is unset, the concatenation yields a path starting with "null".
			String root = System.getProperty("dae.root");
			// exec starts the script as a separate process and does not wait for it; the returned
			// Process is discarded.
			Runtime.getRuntime().exec(root+"/gov/velvetro/controls/daq/oac/clients/initev/FitBeam_dce03_proton.sh"); 
			pt("succeeded to start shell!!!");
		    }
		}
		catch (Exception exc) {
		    exc.printStackTrace();
		}
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /////////////////////////////////////////////////////////////////
    static public void pt(String msg) {
        if (classBugs) {
            System.out.println(msg);
        }
    }   

    ///////////////////////////////////////////////////////////////
    static public void setClassBugs(boolean isClassBugs) {
        Initev.classBugs = isClassBugs;
    }

}
