package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;

import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.service.dmq.impl.ConfigBase;
import gov.velvetro.controls.service.dmq.impl.Introspector;

import java.util.logging.Logger;

/**
 * Settings fixed at class load, each read through load with the shown key and default.
 * BROKER_ADDRESS takes jnlp.dmq.broker-address when set and otherwise falls back to
 * DMQ_BROKER_ADDRESS.
 */
final class Config extends ConfigBase
{
    /**
     * DMQ server job purger rate (in milliseconds). Any job which is older and not referred
     * by an active client is automatically removed from the manager. This property affects
     * both DAQ server and client servants.
     */
    static final int SERVER_PURGE_RATE = load("dmq.server.purge-rate", 60000);
    
    /**
     * DMQ client job purger rate (in milliseconds). Any job which is older and not referenced
     * from reading/setting cache is automatically removed from the manager.
     */
    static final int CLIENT_PURGE_RATE = load("dmq.client.purge-rate", 60000);

    /**
     * When the server connection is lost, the client pool performs a periodic reconnect attempt.
     * Each attempt consists of server and job pool rehabilitation (InitJobs). This constant defines
     * the rate of such attempts (in milliseconds).
     */
    static final int CLIENT_INIT_RATE = load("dmq.client.init-rate", 5000);

    /**
     * No job pool can remain locked longer then this constant (in milliseconds). The client job
     * pool uses this value (plus a buffer) to <code>forcefully</code> unlock itself.
     */
    static final int CLIENT_LOCK_TIMEOUT = load("dmq.client.lock-timeout", 8000);
    
    /**
     * When any client is shutting down it enqueues DropJob request and waits for this period (in
     * milliseconds) for the reaction.
     */
    static final int CLIENT_SHUTDOWN_TIMEOUT = load("dmq.client.shutdown-timeout", 5000);

    /**
     * AMQP protocol heartbeat frame rate (in milliseconds).
     */
    static final int AMQP_HEARTBEAT_RATE = load("dmq.amqp-heartbeat-rate", 15000);
    
    /**
     * DMQ heartbeat message rate (in milliseconds). DMQ servant pings idle clients, while DMQ
     * client pings its own JobPool.
     */ 
    static final int HEARTBEAT_RATE = load("dmq.heartbeat-rate", 5000);
    
    /**
     * Maximum time period (in milliseconds) client may stand idle. After this period any of the
     * three things may occur depending on the client state:
     * 
     *  <ul>
     *  <li>When client holds a pending job with no references from either cache the server drops it.
     *   "No activity" state is detected by timestamp exchange (either heartbeat messages or any
     *   other job related request).</li>
     *  <li>When client holds a pending job with no references from either cache the client drops it.
     *   "No activity" state is detected by no activity reported from the client servant.</li>
     *  <li>When client holds an active job (either reading or setting) the client pool probes the
     *   server for the job state. If the server is unable to provide it the pool forcefully
     *   reinitializes itself.</li>
     *  </ul>
     */ 
    static final int MAX_IDLE_TIME = load("dmq.max-idle-time", 30000);

    /**
     * Default DMQ broker running at the DMZ.
     */
    static final String DMQ_BROKER_ADDRESS = load("dmq.broker-address",
                    "broker1.example:5672,broker2.example:5672,broker4.example:5672");
    
    /**
     * DMQ client connects to this broker unless the local host has a dedicated one.
     */
    static final String BROKER_ADDRESS = load("jnlp.dmq.broker-address", DMQ_BROKER_ADDRESS); 

    /**
     * When true the client connections are SSL encrypted.
     */
    static final boolean BROKER_SSL = load("dmq.broker-ssl", false);

    /**
     * Turn on to force DAQ clients to sign InitJob requests.
     */
    static final boolean INIT_SIGNED = true;
    
    /**
     * Turn on to force DAQ clients to sign Reading requests.
     */
    static final boolean READING_SIGNED = false;

    /**
     * Turn on to force DAQ clients to sign Setting requests.
     */
    static final boolean SETTING_SIGNED = true;
    
    /**
     * GSS service name for all processes within the DMZ.
     */
    static final ServiceName GSS_SERVICE_NAME = new ServiceName("daeset/bd", "gss-service.example");
    
    
    /**
     * All manageable components will be published under this domain.
     */
    static final String MBEAN_DOMAIN = "gov.velvetro.controls.service.dmq"; 

    private static final Logger log = Logger.getLogger(Config.class.getName());

    static
    {
        StringBuilder b = new StringBuilder();
        b.append("Running ");
        
        // getImplementationVersion returns null when the manifest has no version, for example when
        // running from unpacked classes. "no.ver" keeps the log line complete in that case.
        String ver = Introspector.class.getPackage().getImplementationVersion();
        b.append("DMQ/").append(ver != null ? ver : "no.ver");
        
        b.append(", ");
        
        // This reports the version of the RabbitMQ client jar that actually loaded, not the
        // version the build expected.
        ver = AMQP.Connection.class.getPackage().getImplementationVersion();
        b.append("RabbitMQ/").append(ver != null ? ver : "no.ver");

        // Logged once per JVM, when Config is first touched.
        log.config(b.toString());
    }

    /**
     * Holds only static settings and is never instantiated.
     */
    private Config()
    {
        // utility class
    }

    /**
     * Returns broker address for the local host.
     * 
     * @return
     *  broker address
     */
    static String getBrokerAddress()
    {
        // Hosts with a dedicated broker; any other host uses BROKER_ADDRESS.
        String localHost = Introspector.getLocalHost();
        // Exact string match against Introspector.getLocalHost(), and the first match wins. A host
        // listed twice therefore gets its first broker.
        if ("203.0.113.175".equals(localHost)) return "broker4.example:5672";
        if ("203.0.113.176".equals(localHost)) return "broker4.example:5672";
        if ("203.0.113.177".equals(localHost)) return "broker1.example:5672";
        if ("203.0.113.178".equals(localHost)) return "broker1.example:5672";
        if ("203.0.113.179".equals(localHost)) return "broker2.example:5672";
        if ("203.0.113.180".equals(localHost)) return "broker2.example:5672";
        if ("203.0.113.169".equals(localHost)) return "broker3.example:5672";

        if ("203.0.113.60".equals(localHost)) return "broker5.example:5672";
        if ("192.168.138.230".equals(localHost)) return "broker5.example:5672";
        if ("192.168.144.230".equals(localHost)) return "broker5.example:5672";
        
        
        // Any other host uses the comma-separated host:port list in BROKER_ADDRESS. RabbitAdapter
        // parses and shuffles that list.
        return BROKER_ADDRESS;
    }
}
