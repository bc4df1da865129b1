/*
 * A startup thread whose run() may start the local data loggers, and starts the open-access
 * clients and their ACNET repliers only when this node has clients configured. It always creates
 * the bugs replier, then announces the engine as up. A static text buffer records each step for
 * reportStatistics, and an exception ends the sequence early.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.daq.bugs.BugsReplier;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.oac.FtpmanReplier;
import gov.velvetro.controls.daq.oac.Gets32Replier;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.RetdatReplier;
import gov.velvetro.controls.daq.oac.SetdatReplier;
import gov.velvetro.controls.daq.oac.Sets32Replier;

public class PersistentJobs extends Thread {

    /**
     * Shared by all instances; StringBuffer's synchronized methods let the run thread append while
     * other threads read the report.
     */
    private static StringBuffer reportBuffer = new StringBuffer();

    public PersistentJobs(boolean consolidatedEngines) {
        super();
        setName("PersistentJobs");
        reportBuffer.append("\nPersistentJobs, consolidatedEngines: " + consolidatedEngines);
    }

    public void run() {
        try {
            System.out.println("PersistentJobs for node " + DAEStatus.getLocalEngineNodeInfo());
            // The property defaults to "true", and any other value disables this step;
            // short-circuit evaluation then skips startLocalLoggers entirely.
            if (Boolean.parseBoolean(System.getProperty("dae.startloggers", "true")) &&
                    DataLoggerDisposition.startLocalLoggers(DAEStatus.getLocalEngineNodeInfo())) {
                reportBuffer.append("\nStarted a data logger");
            }
            // The full client list for this node decides whether the ACNET repliers are created at
            // all.
            final int nOACs = OpenAccessHost.getFullClientList(DAEStatus.getLocalEngineNodeInfo()).size();
            if (nOACs > 0) {
                reportBuffer.append("\n" + OpenAccessHost.startLocalClients());
                System.out.println(nOACs + " OAC(s) configured for this node - starting ACNET data repliers");
                new RetdatReplier();
                reportBuffer.append("\nRetdatReplier");
                new SetdatReplier();
                reportBuffer.append("\nSetdatReplier");
                new Gets32Replier();
                reportBuffer.append("\nGets32Replier");
                new Sets32Replier();
                reportBuffer.append("\nSets32Replier");
                new FtpmanReplier();
                reportBuffer.append("\nFtpmanReplier");
            } else {
                System.out.println("No OACs configured for this node - ACNET data repliers not started");
            }
            // Created whether or not any clients are configured.
            new BugsReplier();
            reportBuffer.append("\nBugsReplier");
            // Reached only if every earlier step completed without throwing.
            DAEStatus.announcingUp();
        } catch (Exception ee) {
            System.out.println("PersistentJobs startup failed.  Some needed engine threads may not be running!");
            ee.printStackTrace();
        }
    }

    public static String reportStatistics() {
        return "PersistentJobs: " + reportBuffer.toString();
    }

}
