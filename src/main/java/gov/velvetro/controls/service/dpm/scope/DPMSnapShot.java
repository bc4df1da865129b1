/*
 * Periodically discovers scope services over ACNET multicast and runs one snapshot thread for each
 * service found. The constructor sends a discovery request, and its replies arrive in handle.
 * handle collects a thread for each reply from a service not in debug mode, then starts all of
 * them when the request pends or times out. main repeats a cycle: build a discoverer, wait 3
 * seconds, interrupt and join its threads, then sleep for the configured minutes.
 */
package gov.velvetro.controls.service.dpm.scope;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.acnet.AcnetReply;
import gov.velvetro.controls.service.acnet.AcnetReplyHandler;
import gov.velvetro.controls.service.acnet.AcnetRequestContext;
import gov.velvetro.controls.service.proto.DPMScope;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

class DPMSnapShot implements AcnetReplyHandler, AcnetErrors {
    final String rootDirectory;
    final ArrayList<DPMSnapShotThread> threads;
    AcnetRequestContext context;
    static final AcnetConnection acnetConnection;
    static final Logger logger;

    static {
        // The log pattern prints the level, date, time and milliseconds, then the message and any
        // throwable.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$-8s %1$tF %1$tT %1$tL] %5$s %6$s%n");
        logger = Logger.getLogger(DPMSnapShotThread.class.getName());
        acnetConnection = AcnetConnection.open();
    }

    DPMSnapShot(String rootDirectory) throws Exception {
        ByteBuffer outBv = ByteBuffer.allocateDirect(65536);
        DPMScope.Request.ServiceDiscovery message = new DPMScope.Request.ServiceDiscovery();

        threads = new ArrayList<DPMSnapShotThread>();
        // A slash is added only when the path is non-empty and lacks one, so "/data" becomes
        // "/data/".
        this.rootDirectory = rootDirectory + ((rootDirectory.isEmpty() || rootDirectory.endsWith("/")) ? "" : "/");

        outBv.clear();
        message.marshal(outBv).flip();

        // Replies from every SCOPE task reached through MCAST come back through handle; 2000 ms is
        // the reply timeout that ends discovery.
        context = acnetConnection.requestMultiple("MCAST", "SCOPE", outBv, 2000, this);
    }

    @Override
    public void handle(AcnetReply ar) {
        try {
            if (ar.status() == 0) {
                DPMScope.Reply.ServiceDiscovery ack = (DPMScope.Reply.ServiceDiscovery) DPMScope.Reply.unmarshal(ar.data());

                // Services in debug mode get no snapshot thread.
                if (!ack.inDebugMode) {
                    threads.add(new DPMSnapShotThread(rootDirectory, ack));
                }
            } else if (ar.status() == ACNET_DISCONNECTED) {
                context.cancel();
            } else if (ar.status() == ACNET_PEND || ar.status() == ACNET_REQTMO) {
                // ACNET_PEND and the reply timeout that ends the 2 s discovery start the collected
                // threads; ACNET_DISCONNECTED cancels without starting any. A timed-out request is
                // already ended.
                if (ar.status() == ACNET_PEND)
                    context.cancel();

                for (DPMSnapShotThread thread : threads) {
                    try {
                        thread.start();
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while handling reply", ex);
        }
    }

    static void sleep(int delay) {
        // delay is in seconds, so sleep(3) ends 3000 ms after the call.
        long finish = System.currentTimeMillis() + delay * 1000;

        while (true) {
            long timeout = finish - System.currentTimeMillis();

            if (timeout <= 0) {
                break;
            }

            try {
                // If the sleep is cut short, the loop sleeps again for the time still remaining.
                Thread.sleep(timeout);
            } catch (Exception ex) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // The arguments are the period in minutes and the output root path.
        if (args.length >= 2) {
            int period = Integer.parseInt(args[0]);
            String rootDirectory = args[1];

            while (true) {
                DPMSnapShot snapShot = new DPMSnapShot(rootDirectory);

                logger.log(Level.INFO, "ms  node   lists  requests file");
                logger.log(Level.INFO, "----------------------------------------------------");
                // This waits longer than the 2 s discovery timeout, so the threads should have
                // been started before they are interrupted.
                sleep(3);

                for (DPMSnapShotThread thread : snapShot.threads) {
                    try {
                        thread.interrupt();
                        thread.join();
                    } catch (Exception ex) {
                    }
                }

                // The period is in minutes, so a period of 5 sleeps 300 s before the next
                // discovery.
                sleep(period * 60);
            }
        } else {
            logger.log(Level.SEVERE, "Usage: DPMSnapShot minutes path");
        }
    }
}
