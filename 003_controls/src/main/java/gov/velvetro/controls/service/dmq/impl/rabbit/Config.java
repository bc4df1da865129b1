/*
 * Holds the DMQ RabbitMQ client settings as static constants that are read once, when the class is
 * first initialized, each through ConfigBase.load with a property key and a literal default. The
 * static block logs the DMQ and RabbitMQ client library versions at that same moment.
 * getBrokerAddress chooses the broker for a connection: a single fixed broker when the local host
 * address is one of a known set, otherwise the configured address list.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;

import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.service.dmq.impl.ConfigBase;
import gov.velvetro.controls.service.dmq.impl.Introspector;

import java.util.logging.Logger;

final class Config extends ConfigBase {

    static final int			SERVER_PURGE_RATE						= load("dmq.server.purge-rate"					, 60000);
    static final int 			CLIENT_PURGE_RATE						= load("dmq.client.purge-rate"					, 60000);
    static final int			CLIENT_INIT_RATE						= load("dmq.client.init-rate"					, 5000);
    static final int			CLIENT_LOCK_TIMEOUT						= load("dmq.client.lock-timeout"				, 8000);
    static final int			CLIENT_SHUTDOWN_TIMEOUT					= load("dmq.client.shutdown-timeout"			, 5000);
    
	static final int AMQP_HEARTBEAT_RATE		= load("dmq.amqp-heartbeat-rate", 15000);

	static final int HEARTBEAT_RATE = load("dmq.heartbeat-rate", 5000);

	static final int MAX_IDLE_TIME = load("dmq.max-idle-time", 30000);
    
    static final String			DMQ_BROKER_ADDRESS						= load("dmq.broker-address"						, "mq-a.example:5672,mq-b.example:5672,mq-d.example:5672");
    /**
     * This default reads DMQ_BROKER_ADDRESS, and static initialization order requires that field
     * to be declared earlier, so the two lines must keep their order.
     */
    static final String			BROKER_ADDRESS							= load("jnlp.dmq.broker-address"				, DMQ_BROKER_ADDRESS);
    static final boolean		BROKER_SSL								= load("dmq.broker-ssl"				            , false);
    
    static final boolean		INIT_SIGNED								= true;
    static final boolean		READING_SIGNED							= false;
    static final boolean		SETTING_SIGNED							= true;   
    
    static final ServiceName 	GSS_SERVICE_NAME 						= new ServiceName("daeset/bd", "gss.example");
       

    static final String			MBEAN_DOMAIN							= "gov.velvetro.controls.service.dmq";
    
	private static final Logger log = Logger.getLogger(Config.class.getName());
	static {
		final StringBuilder sb = new StringBuilder("Running ");
		
		// getImplementationVersion comes from the jar manifest and is null when none is present,
		// for example when classes run from a directory, hence the no.ver fallback.
		String ver = Introspector.class.getPackage().getImplementationVersion();
		sb.append("DMQ/");
		sb.append(ver != null ? ver : "no.ver");
		sb.append(", ");
        
        ver = 	AMQP.Connection.class.getPackage().getImplementationVersion();
		sb.append("RabbitMQ/");
		sb.append(ver != null ? ver : "no.ver");

        log.config(sb.toString());
	}
	
    // Picks a broker for known local hosts, otherwise the configured address
    static String getBrokerAddress() {
    	// Each test calls equals on the literal, so a null local host falls through to
    	// BROKER_ADDRESS instead of throwing. Several hosts share each broker, and an unmatched
    	// host gets the full comma-separated list.
    	String ip = Introspector.getLocalHost();
 
       if ("203.0.113.1".equals(ip)) {
           return "mq-d.example:5672";

        } else if ("203.0.113.2".equals(ip)) {
           return "mq-d.example:5672";

        } else if ("203.0.113.3".equals(ip)) {
           return "mq-a.example:5672";

        } else if ("203.0.113.4".equals(ip)) {
          return "mq-a.example:5672";

        } else if ("203.0.113.5".equals(ip)) {
           return  "mq-b.example:5672";

        } else if ("203.0.113.6".equals(ip)) {
        	return "mq-b.example:5672";
        
        } else if ("203.0.113.7".equals(ip)) {
        	return "mq-c.example:5672";

        } else if ("203.0.113.8".equals(ip)) {
            return "mq-e.example:5672";
        } else if ("192.168.138.230".equals(ip)) {
            return "mq-e.example:5672";
        } else if ("192.168.144.230".equals(ip)) {
            return "mq-f.example:5672";

        } else if ("203.0.113.9".equals(ip)) {
            return "mq-e.example:5672";

        } else if ("192.168.138.232".equals(ip)) {
            return "mq-e.example:5672";
        }
        
    	return BROKER_ADDRESS;
    }

    /**
     * Only static members are used, and the private constructor prevents instances.
     */
    private Config() {}
}
