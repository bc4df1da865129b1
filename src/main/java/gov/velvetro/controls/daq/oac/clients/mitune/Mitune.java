/*
 * Plug-in client that, each time its data download completes, loads every control setup from the
 * database and runs each one as its own control thread on a fixed-size pool. Client termination
 * interrupts that pool. The static lookup methods reach the client repository through the most
 * recently constructed instance, so some Mitune must have been built before they are called;
 * otherwise they throw NullPointerException.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.ClientDataObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlThread;
import gov.velvetro.controls.daq.oac.clients.mitune.DataBase.MITUNEDataBase;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import org.apache.commons.codec.DecoderException;

public class Mitune extends OpenAccessClientStub implements ClientDataObserver {
    public static final String OAC_NAME = "MITUNE";
    private static Logger logger = Logger.getLogger(Mitune.class.getName());
    /**
     * Every constructor call overwrites this field, including each call to getMitune.
     */
    private static Mitune thisClient = null;

    public static final int THREAD_POOL_MAX = 100;
    private ExecutorService threadService;
    private HashMap<Integer, Future<MITUNEThread>> threadFutures = new HashMap<Integer, Future<MITUNEThread>>();

    public Mitune(final OpenAccessClient oac) {
        super(oac);
        thisClient = this;
    }

    public static OpenAccessClientData getDevice(final String deviceName, final int functionId) {
        // Locks the repository object so this lookup does not interleave with other code that
        // synchronizes on the same object.
        synchronized (thisClient.getClientRepository()) {
            return thisClient.getClientRepository().getClientData(deviceName, functionId);
        }
    }

    /**
     * Does one lookup per name, so the result has the same length and order as the input.
     */
    public static OpenAccessClientData[] getDevices(final String[] deviceNames, final int functionId) {
        final ArrayList<OpenAccessClientData> list = new ArrayList<OpenAccessClientData>();

        for (final String deviceName : deviceNames) {
            list.add(getDevice(deviceName, functionId));
        }

        return list.toArray(new OpenAccessClientData[list.size()]);
    }

    public static Mitune getMitune() {
        return new Mitune(OpenAccessHost.getClient(OAC_NAME));
    }

    @Override
    public void clientDownloadComplete(boolean recovered) {
        // Runs on every completed download, recovered or not, so each download restarts all
        // control threads.
        initialize();
    }

    private void initialize() {
        try {
            startThreads();
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "An exception occured while initializing.", e);
        }
    }

    @Override
    public int getClientFastTimePlotClassCode(OpenAccessClientData data) {
        return 0x12;
    }

    /**
     * Submits one control thread per control setup from the database.
     */
    private void startThreads() throws IOException, JAXBException, ClassNotFoundException, SQLException, DecoderException {
        // The previous pool is interrupted before a new one is made, so repeated downloads do not
        // leave two sets of threads working the same setups.
        if (this.threadService != null) {
            cancelThreads();
        }
        this.threadService = Executors.newFixedThreadPool(THREAD_POOL_MAX);

        for (final MITUNEControlSetup controlSetup : MITUNEDataBase.getAllControlSetups()) {
            // The thread name takes the form "[Control | machine | type | setup name]".
            final MITUNEControlThread thread = new MITUNEControlThread(String.format("[%1$s | %2$s | %3$s | %4$s]", "Control", controlSetup.getMachineName(),
                    controlSetup.getTypeName(), controlSetup.getName()), controlSetup);
            // Futures are keyed by setup id: a repeated id replaces the earlier entry, and the map
            // is not cleared between restarts.
            threadFutures.put(controlSetup.getId(), (Future<MITUNEThread>) this.threadService.submit(thread));
        }

        // Stops the pool from taking new tasks while letting the ones already submitted run; its
        // threads end once those tasks return.
        this.threadService.shutdown();
    }

    @Override
    public void clientTermination() {
        cancelThreads();
    }

    private void cancelThreads() {
        // Interrupts running tasks, which stop only if they respond to interruption; startThreads
        // must have run first so that threadService is set.
        this.threadService.shutdownNow();
    }

    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }

}
