/*
 * Builds RabbitMQ connections for the persistent connection layer. init reads broker settings into
 * one shared client ConnectionFactory and an address array, then passes the properties to the
 * superclass. Each createRemote opens a connection over those addresses and registers a listener
 * that calls the inherited restart() when the connection shuts down. It then wraps the connection
 * in a RabbitInterface that shares this factory's single executor and stored properties. init must
 * run before createRemote so that addrs is set.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.impl2.NiceSingleExecutor;
import gov.velvetro.controls.service.dmq.impl2.PersistentConnectionFactory;
import gov.velvetro.controls.service.dmq.impl2.RemoteInterface;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public class RabbitConnectionFactory extends PersistentConnectionFactory {

    /**
     * A null default means no broker address unless dmq.broker-address is given; init then uses an
     * empty address array.
     */
    private static final String DEFAULT_ADDRESS = null;
    private static final boolean DEFAULT_SHUFFLE = true;
    private static final boolean DEFAULT_SSL = false;
    private static final String DEFAULT_VHOST = "/";
    /**
     * In milliseconds; init divides by 1000 because the client takes the heartbeat in seconds, so
     * 15000 requests 15.
     */
    private static final int DEFAULT_AMQP_BEAT_RATE = 15000;

    private static final Logger log = Logger.getLogger(RabbitConnectionFactory.class.getName());

    private final ScheduledExecutorService exec = new NiceSingleExecutor("rabbit-remote");
    private final ConnectionFactory fac = new ConnectionFactory();
    private Properties props = new Properties();
    private Address[] addrs;

    public RabbitConnectionFactory() {
        log.log(Level.FINE, "Created {0}", this);
    }

    @Override
    public synchronized void init(Properties props) {
        assert props != null;

        // Wraps the argument as defaults rather than copying its entries, so lookups on this.props
        // fall back to the caller's object.
        this.props = new Properties(props);

        String vhost = props.getProperty("dmq.broker-vhost", DEFAULT_VHOST);
        fac.setVirtualHost(vhost);

        boolean ssl = Boolean.parseBoolean(props.getProperty("dmq.broker-ssl", String.valueOf(DEFAULT_SSL)));
        if (ssl) {
            try {
                fac.useSslProtocol(SSLContext.getDefault());
            }
            catch (Exception e) {
                throw new Error(e);
            }
        }

        int beatRate = Integer.parseInt(props.getProperty("dmq.amqp-heartbeat-rate", String.valueOf(DEFAULT_AMQP_BEAT_RATE)));
        // Integer division drops the remainder: 1500 becomes 1 and any value under 1000 becomes 0.
        fac.setRequestedHeartbeat(beatRate / 1000);

        String address = props.getProperty("dmq.broker-address", DEFAULT_ADDRESS);
        if (address != null) {
            addrs = Address.parseAddresses(address);
            if (Boolean.parseBoolean(props.getProperty("dmq.broker-shuffle", String.valueOf(DEFAULT_SHUFFLE)))) {
                // Arrays.asList is backed by addrs, so the shuffle reorders addrs in place;
                // toArray then writes the same order back into it.
                List<Address> list = Arrays.asList(addrs);
                Collections.shuffle(list);
                list.toArray(addrs);
            }
        }
        else {
            addrs = new Address[0];
        }

        log.log(Level.CONFIG, "Initialized {0}: address={1}; vhost=\"{2}\"; ssl={3}; amqp-beat-rate={4,number,#}.",
                new Object[] { this, Arrays.toString(addrs), vhost, ssl, beatRate });

        super.init(props);
    }

    @Override
    protected synchronized RemoteInterface createRemote() throws Exception {
        // The client tries the addresses in array order until one connects, so the shuffled order
        // decides which broker is tried first.
        Connection con = fac.newConnection(addrs);
        con.addShutdownListener(new ShutdownListener() {
            @Override
            public void shutdownCompleted(ShutdownSignalException e) {
                restart();
            }
        });
        return new RabbitInterface(con, exec, props);
    }

    @Override
    protected void disposeImpl() {
        // The executor is shared by every interface and proxy made here; after shutdownNow their
        // submissions are rejected, which disposeLater catches.
        exec.shutdownNow();
        super.disposeImpl();
        log.log(Level.FINE, "Disposed {0}", this);
    }

    @Override
    public final String toString() { return getClass().getSimpleName(); }

}
