/*
 * Attaches an open-access client to its host and, on the first completed download only, builds a
 * BSSCReceiver for the current DAQ user; later downloads are counted and skipped. The constructor
 * stores each new instance in a static field, and console tracing through pt is switched by the
 * static classBugs flag.
 */
package gov.velvetro.controls.daq.oac.clients.bccdb;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

/**
 * Description: OpenAccessClient
 */
public class Bccdb extends OpenAccessClientStub {

    public static boolean classBugs = true;

    public static int numClientDownload=0;
    public static int numClientRequest = 0;

    OpenAccessClientDataRepository repository;
    BSSCReceiver bsscreceiver;
    BsscDataManager bsscDataManager;

    /**
     * Most recently constructed instance; each constructor call overwrites it.
     */
    static Bccdb thisClient = null;

    public Bccdb(OpenAccessClient ac) {
	super(ac);
	repository = getClientRepository();
	bsscreceiver = null;
	bsscDataManager = null;
	thisClient = this;
    }

    public static Bccdb getBccdb( ) {
        return new Bccdb( OpenAccessHost.getClient( "BCCDB" ));
    }

public void clientDownloadComplete(boolean downloadStatus) {
        numClientDownload++;
        pt("\r\n\r\n Bccdb clientDownloadComplete() "+numClientDownload);
    // The counter is static, so only the first download across all instances runs init; a second
    // call sees 2 and returns at once.
    if (numClientDownload>1) {
        pt("more bccdb download, skip");
        return;
    }
       // A failing init is only printed here, so the host's download callback never sees the
       // exception.
       try {
           init();
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

    public void init() throws Exception {
          pt("init() start ...");
           try {
              bsscreceiver = new BSSCReceiver(DaqUser.get());
           } catch (Exception e) {
               e.printStackTrace();
               throw e;
           }
       pt("init() end");
   }
  
    public void clientTermination() {
        pt("\r\n clientTermination()...");
        if (bsscreceiver != null) {
            bsscreceiver=null;
        }
    }

    public static void setClassBugs(boolean yes) {
        classBugs = yes;
     }
     public static boolean isClassBugs() {
        return classBugs;
    }

    public static void pt(String s) {
	if(classBugs) System.out.println(s);
    }

}
