/*
 * Acts as the open access client stub for the IPADC client, starting the instrument device
 * families when downloads complete and shutting instruments down on termination. The first
 * clientDownloadComplete call runs each family's firstDownload with this stub; later calls run
 * additionalDownload. The most recently constructed stub is kept in a static field so that the
 * static dumpPools can list its repository entries. Lifecycle callbacks are counted for
 * reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.ipadc;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Iterator;
import java.util.LinkedList;

public class Ipadc extends OpenAccessClientStub {
      static boolean classBugs = false; 
      static int numReportStatistics  = 0;        
      static int numStub  = 0;        
      static int numDownloadComplete  = 0;        
      static int numActivation  = 0;        
      static int numTermination  = 0;        
      
      static int NUM_INSTRUMENTS;   // not used
      /**
       * Replaced by each new constructor call, so dumpPools lists the last stub created.
       */
      static Ipadc thisClient =  null;
      boolean initialized      = false;
      
      /**
       * clientTermination shuts down each instrument held in this list.
       */
      LinkedList<IpInstrument> ipInstruments = new LinkedList<IpInstrument>();

      public Ipadc(OpenAccessClient client) {
            super(client);
            thisClient = this;
            numStub++;
      }

      /**
       * Builds a new stub for the host client registered as IPADC; each call also replaces
       * thisClient.
       */
      public static Ipadc getIpadc() {
            return new Ipadc(OpenAccessHost.getClient("IPADC"));
      }

      public DataSource getClientDownloadSource() {
	    return null;
      }

      /**
       * The initialized flag separates the first download from every later one, for example the
       * first call runs firstDownload and the second runs additionalDownload for both families.
       */
      public void clientDownloadComplete(boolean isDatabaseDownload) {
            numDownloadComplete++;
            if (!initialized) {    // first download?
                  initialized = true;
                  // device specific initialization
                  IpAnalogDigitalConverter.firstDownload(this);
                  EthernetToSerial.firstDownload(this);
            }
            else {
                  IpAnalogDigitalConverter.additionalDownload();
                  EthernetToSerial.additionalDownload();
            }
      }
      
      public void clientActivation() {
            numActivation++;
      }

      public void clientTermination() {
            numTermination++;
            Iterator<IpInstrument> instruments = ipInstruments.iterator();
            IpInstrument next = null;
            while (instruments.hasNext()) {
                  next = instruments.next();
                  next.shutDown();
            }
      }
      
      public String clientStatistics() {
            return reportStatistics();
      }

      /**
       * Statistics appear when stats is set; repository entries appear when entries is set and a
       * stub exists, with details controlling how much of each entry is shown.
       */
      public static String dumpPools(boolean ping,
                                     boolean clock,
                                     boolean periodic,
                                     boolean empty,
                                     boolean entries,
                                     boolean stats,
                                     boolean troubles,
                                     boolean details) {
                                            
            StringBuffer returnBuffer = new StringBuffer();
            returnBuffer.append("OpenAccessClient IPADC[entries][details][stats]:");
            
            if (stats) {
                  returnBuffer.append("\r\n" + reportStatistics());
            }

            if (entries && (thisClient != null)) {
                  returnBuffer.append("\r\n" 
                           + thisClient.getClientRepository().
                             listEntries(true, details, details, details));
            }
            returnBuffer.append("\r\n");
            return returnBuffer.toString();
      }
     
      /**
       * Appends each lifecycle counter only while it is nonzero; this call's own count is raised
       * first, so it always appears.
       */
      public static String reportStatistics() {
            numReportStatistics++;
            StringBuffer returnBuffer = new StringBuffer();
            returnBuffer.append("\r\nOpenAccessClientStub IPADC:");
            if (numStub != 0) {
                  returnBuffer.append("\r\n\tnumStub: " + numStub);
            }
            if (numDownloadComplete != 0) {
                  returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
            }
            if (numActivation != 0) {
                  returnBuffer.append("\r\n\tnumActivation: " + numActivation);
            }
            if (numTermination != 0) {
                  returnBuffer.append("\r\n\tnumTermination: " + numTermination);
            }
            if (numReportStatistics != 0) {
                  returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
            }
            return returnBuffer.toString();
      }
}
