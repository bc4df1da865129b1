/*
 * Opens AMQP connections for one virtual host through a single ConnectionFactory, with heartbeat
 * from Config and optional SSL. The broker list is chosen for the local host when the adapter is
 * built. It is parsed, shuffled and checked under a lock on the first connect, then reused for
 * later connects. Each new connection gets this adapter as its shutdown listener, so any close
 * reports connectionLost to the base class. dispose calls the base dispose, then closes an open
 * connection and clears it.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.impl.AbstractRemoteAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Adapter is responsible for establishing and maintaining communication with AMQP broker.
 * AMQP connections are never closed forcefully, therefore only client may drop connection.
 */
class RabbitAdapter extends AbstractRemoteAdapter<Connection> implements ShutdownListener
{
    private static final String DEFAULT_REALM = "/";
    private static final Logger log = Logger.getLogger(RabbitAdapter.class.getName());
    
    private final Object initLock = new Object();

    private final ConnectionFactory factory;
    /**
     * Read and written only under initLock, so concurrent first connects parse the address list
     * just once.
     */
    private boolean init; 
    private Address[] addr;
    /**
     * Fixed when the adapter is built; getAddress reports this string, not the shuffled array.
     */
    private String addrStr = Config.getBrokerAddress();
    
    
    RabbitAdapter(String realm)
    {
        super(realm);

        this.factory = new ConnectionFactory();

        // Config holds milliseconds and the factory takes seconds, so 15000 becomes 15; integer
        // division truncates, so any value under 1000 gives 0.
        factory.setRequestedHeartbeat(Config.AMQP_HEARTBEAT_RATE/1000);
        // A null realm selects the vhost "/", though the base class still receives the null.
        factory.setVirtualHost(realm != null ? realm : DEFAULT_REALM);
    }
    
    private void init() throws Exception
    {
        synchronized (initLock)
        {
            if (init)
            {
                return;
            }
    
            try
            {
                addr = Address.parseAddresses(addrStr);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Invalid broker address: " + addrStr, e);
            }
            
            if (addr == null || addr.length == 0)
            {
                throw new IllegalArgumentException("Missing broker address");
            }

            List<Address> list = Arrays.asList(addr);
            // Arrays.asList is backed by addr, so the shuffle already reorders addr in place. The
            // factory tries the addresses in array order, so different adapters start with
            // different brokers.
            Collections.shuffle(list);
            list.toArray(addr);

            boolean ssl = Config.BROKER_SSL;
            if (ssl)
            {
                factory.useSslProtocol(SSLContext.getDefault());
            }

            // Set only after parsing and SSL setup succeed, so an init that fails is attempted
            // again on the next connect.
            init = true;

            log.config("AMQP connection details: address=" + Arrays.toString(addr) + ", ssl=" + ssl + ", vhost=" + factory.getVirtualHost() + ".");
        }
    }

    public String getAddress()
    {
        return addrStr; 
    }
    
    @Override
    protected void connectImpl() throws Exception
    {
        init();
 
        Connection c = factory.newConnection(addr);
        // The adapter hears every later shutdown of this connection, including the one caused by
        // its own close in dispose.
        c.addShutdownListener(this);

        setConnection(c);
    }

    @Override
    public void dispose()
    {
        if (isDisposed())
        {
            return;
        }
        
        super.dispose();

        close();
        setConnection(null);
    }
    
    private void close()
    {
        Connection conn = getConnection();
        // A null or already closed connection is left alone, so a second dispose or a connection
        // the broker already dropped raises nothing.
        if (conn == null || !conn.isOpen())
        {
            return;
        }
        
        try
        {
            conn.close();
        }
        catch (Exception e)
        {
            // Close failures are logged at FINER through throwing and otherwise ignored, so
            // dispose still clears the connection.
            log.throwing(RabbitAdapter.class.getName(), "close", e);
        }
    }
    
    @Override
    public void shutdownCompleted(ShutdownSignalException cause)
    {
        // Called by the client library for any shutdown, whether the broker, a network failure or
        // close here started it.
        connectionLost();
    }
}
