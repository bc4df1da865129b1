/*
 * Builds and starts a DAQ server whose class is picked at run time, and in main adds a JMX web
 * service and a shutdown hook. start loads the class named by the dmq.server-impl system property,
 * or the rabbit ServerJobManager by default. It builds that class with a null realm and a new DPM
 * job factory, then sets credentials from a ServiceAuthenticator keyed by the server's service
 * name. The shutdown hook disposes the server and stops the JMX service when the JVM exits.
 */
package gov.velvetro.controls.service.dmq.impl.dpm;

import gov.velvetro.controls.service.dmq.impl.DaqServer;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.ServiceAuthenticator;
import gov.velvetro.controls.tools.webtools.JMXWebService;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class BunnyLauncher {

    private static final String DEFAULT_IMPL = "gov.velvetro.controls.service.dmq.impl.rabbit.ServerJobManager";
    private static final String REALM = null;
    private static final boolean JMX_WS_START = true;
    private static final int JMX_WS_PORT = 31600;

    private static final Logger log = Logger.getLogger(BunnyLauncher.class.getName());

    private BunnyLauncher() {
    }
    
    public static DaqServer start() throws Exception {
    	
        Class<?> daqServerClass = Class.forName(System.getProperty("dmq.server-impl", DEFAULT_IMPL));
        // The chosen class must declare a public constructor taking a realm String and a
        // JobFactory, or getConstructor throws.
        Constructor<?> ctor = daqServerClass.getConstructor(String.class, JobFactory.class);
        DPMJobFactory jobFactory = new DPMJobFactory();
        DaqServer daqServer;
        try {
            daqServer = (DaqServer)ctor.newInstance(REALM, jobFactory);
        } catch (Exception e) {
            // The factory has no other owner yet, so it is disposed before rethrowing.
            jobFactory.dispose();
            throw e;
        }
        try {
            ServiceAuthenticator auth = new ServiceAuthenticator(daqServer.getServiceName());
            daqServer.setCredentials(auth.getCredential());
        } catch (Exception e) {
            // Once the server exists, a credential failure must release both the server and the
            // factory it was given.
            daqServer.dispose();
            jobFactory.dispose();
            throw e;
        }
        return daqServer;
    }
    
    public static void main(String[] args) throws Exception {
    	
        DaqServer daqServer = start();
        JMXWebService jmxService;
        try {
            jmxService = new JMXWebService(JMX_WS_PORT);
            jmxService.start(JMX_WS_START);
        } catch (Exception e) {
            // A JMX failure is logged but not fatal; null tells the shutdown hook to skip it.
            jmxService = null;
            log.log(Level.SEVERE, "Unable to start JMX web service", e);
        }

        ShutdownHook hook = new ShutdownHook(daqServer, jmxService);
        Runtime.getRuntime().addShutdownHook(hook);
    }
    
    private static class ShutdownHook extends Thread {
    	
        private final DaqServer daqService;
        private final JMXWebService jmxService;
 
        public ShutdownHook(DaqServer daqService, JMXWebService jmxService) {
            this.daqService = daqService;
            this.jmxService = jmxService;
        }

        @Override
        public void run() {
            if (daqService != null) {
                daqService.dispose();
            }
            if (jmxService != null) {
                jmxService.stop();
            }
        }
    }
}
