/*
 * Starts a DAQ server whose implementation class is chosen at run time and gives it Kerberos
 * credentials from ServiceAuthenticator. It then starts a JMX web service and registers a shutdown
 * hook that disposes of both.
 */
package gov.velvetro.controls.service.dmq.impl.acnet;

import gov.velvetro.controls.service.dmq.impl.DaqServer;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.ServiceAuthenticator;
import gov.velvetro.controls.tools.webtools.JMXWebService;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

public final class BunnyLauncher {
	
    private static final String DEFAULT_IMPL =
        "gov.velvetro.controls.service.dmq.impl.rabbit.ServerJobManager";

    private static final String REALM = null;

    private static final boolean JMX_WS_START = true;

    private static final int JMX_WS_PORT = 31600;

    private static final Logger log =
        Logger.getLogger(BunnyLauncher.class.getName());

    private BunnyLauncher() {
        // hidden constructor
    }

    public static DaqServer start() throws Exception {
        // The class named by the dmq.server-impl system property, or DEFAULT_IMPL, must have a
        // public (String, JobFactory) constructor. That constructor receives the null REALM and a
        // new AcnetJobFactory.
        Class<?> c = Class.forName(System.getProperty(
            "dmq.server-impl", DEFAULT_IMPL));

        Constructor<?> ctor = c.getConstructor(
            String.class, JobFactory.class);

        AcnetJobFactory factory = new AcnetJobFactory();
        try {
            DaqServer ds = (DaqServer)ctor.newInstance(REALM, factory);
            try {
                String serviceName = ds.getServiceName();
                ServiceAuthenticator a = new ServiceAuthenticator(serviceName);
                Subject subject = a.getCredential();
                ds.setCredentials(subject);
                return ds;
            } catch (Exception e) {
                ds.dispose();
                throw e;
            }
        } catch (Exception e) {
            factory.dispose();
            throw e;
        }
    }

    public static void main(String[] args) throws Exception {
        DaqServer daqService = start();

        JMXWebService jmxService;
        // A failure here is only logged. The DAQ server stays up, and the hook receives a null JMX
        // service, which it skips.
        try {
            jmxService = new JMXWebService(JMX_WS_PORT);
            jmxService.start(JMX_WS_START);
        } catch (Exception e) {
            jmxService = null;
            log.log(Level.SEVERE, "Unable to start JMX web service", e);
        }

        ShutdownHook hook = new ShutdownHook(daqService, jmxService);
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
            // Runs at JVM shutdown; the DAQ server is disposed before the JMX service is stopped.
            if (daqService != null) {
                daqService.dispose();
            }
            if (jmxService != null) {
                jmxService.stop();
            }
        }
    }

}
