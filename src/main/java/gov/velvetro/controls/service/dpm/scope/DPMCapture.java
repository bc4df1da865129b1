/*
 * Command-line tool that discovers SCOPE services over ACNET and starts a DPMCaptureThread for
 * each matching node. The constructor sends one multicast ServiceDiscovery request, and handle
 * receives each reply, adding a thread when the replying node name starts with the source
 * argument. Registered as a shutdown hook, this object interrupts and joins every collected thread
 * at JVM exit.
 */
package gov.velvetro.controls.service.dpm.scope;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.acnet.AcnetReply;
import gov.velvetro.controls.service.acnet.AcnetReplyHandler;
import gov.velvetro.controls.service.proto.DPMScope;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.TimerTask;

class DPMCapture extends Thread implements AcnetReplyHandler, AcnetErrors {
    final String srcNode;
    final String dstNode;
    final ArrayList<DPMCaptureThread> threads = new ArrayList<DPMCaptureThread>();

    private class Requester extends TimerTask {
	final ByteBuffer buf;
	public Requester() {
	    buf =  ByteBuffer.allocateDirect(64*1024);
	}

	@Override
    public void run() {
	    try {
			DPMScope.Request.ServiceDiscovery req = new DPMScope.Request.ServiceDiscovery();
			buf.clear();
			// clear resets the position to 0 for marshal, and flip limits the buffer to the
			// written bytes before it is sent.
			req.marshal(buf).flip();
			acnetConnection.requestMultiple("MCAST", "SCOPE", buf, 1800, DPMCapture.this); 
	    } catch (Exception e) {
	    }
	}
    }

    static final AcnetConnection acnetConnection = AcnetConnection.open();

    private DPMCapture(String srcNode, String dstNode) throws Exception {
	this.srcNode = srcNode;
	this.dstNode = dstNode;
	// A shutdown hook thread starts only at JVM exit, so run is not called before then. The
	// Requester runs inline here, once, rather than on a Timer.
	Runtime.getRuntime().addShutdownHook(this);
	(new Requester()).run();
    }

    @Override
    public void run() {
	for (DPMCaptureThread t : threads) {
	    t.interrupt();
	    try { t.join(); } catch (Exception e) {}
	}
    }

    @Override
    public void handle(AcnetReply rep) {
	try {
	    if (rep.status() == 0) {
		final DPMScope.Reply.ServiceDiscovery sdRep = (DPMScope.Reply.ServiceDiscovery)DPMScope.Reply.unmarshal(rep.data());

		// This is a prefix match, so one source argument can select several nodes.
		if (sdRep.nodeName.startsWith(srcNode)) {
		    threads.add(new DPMCaptureThread(sdRep, dstNode));
		}
	    } else if (rep.status() == ACNET_DISCONNECTED) {
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
        
    public static void main(String args[]) throws Exception {
	if (args.length == 2) {
	    new DPMCapture(args[0], args[1]);
	} else {
	    System.out.println("Usage: DPMCapture source destination");
	    System.exit(0);
	}
    }
}
