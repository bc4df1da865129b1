/*
 * Starts a data-acquisition server backed by simulated jobs: a SimulatedJobFactory is handed to a
 * server class chosen by system property, the server gets credentials for its own service name,
 * and main registers a shutdown hook that disposes it when the JVM exits.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.dmq.impl.DaqServer;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.ServiceAuthenticator;

import java.lang.reflect.Constructor;

public final class DummyLauncher {
    
    private static final String DEFAULT_IMPL = "gov.velvetro.controls.service.dmq.impl.rabbit.ServerJobManager";
    
    /**
     * The server class comes from "dmq.server-impl" and must have a public constructor taking a
     * realm name (null here) and a JobFactory. On any failure, everything built so far is disposed
     * before rethrowing.
     */
    public static DaqServer start() throws Exception {
        final String serverImplName = System.getProperty("dmq.server-impl", DEFAULT_IMPL);
        // The class and constructor are looked up before the factory exists, so a bad class name
        // fails with nothing to clean up.
        final Constructor c = Class.forName(serverImplName).getConstructor(String.class, JobFactory.class);
        final SimulatedJobFactory jf = new SimulatedJobFactory();
        try {
            final DaqServer s = (DaqServer)c.newInstance(null, jf);
            try {
                final String serviceName = s.getServiceName();
                final ServiceAuthenticator sa = new ServiceAuthenticator(serviceName);
                s.setCredentials(sa.getCredential());
                return s;
            }
            catch(Exception e) {
                // A failure after construction disposes the server here, then the rethrow reaches
                // the outer catch, which disposes the factory too.
                s.dispose();
                throw e;
            }
        }
        catch(Exception e) {
            jf.dispose();
            throw e;
        }
    }
    
    public static void main(String[] args) throws Exception {
        final DaqServer s = start();
        // register unloading hook
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(s));
    }
    
    /**
     * Runs when the JVM shuts down; main returns right after registering it, so this is the only
     * place the server is disposed.
     */
    private static class ShutdownHook extends Thread {
        
        private final DaqServer server;
        
        public ShutdownHook(DaqServer server) {
            assert(server != null);
            this.server = server;
        }

        @Override
        public void run() {
            server.dispose();
        }
    }

    /**
     * Constructor.
     */
    private DummyLauncher() {}
}
