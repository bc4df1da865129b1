/*
 * Base for proxies that each tie one distributed job to one AMQP channel and act as the consumer
 * of that channel's queue. The constructor opens the channel; subclasses' init call this init for
 * the signing flags, then declare their queue and bindings. Deliveries arrive in handleDelivery,
 * which splits the routing key into a one-character typecode and optional suffix and passes them
 * to received, overridden by subclasses. A volatile flag guards disposal, which closes the
 * channel; a shutdown signal schedules disposal on the shared executor.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.impl2.DistributedJob;
import gov.velvetro.controls.service.dmq.impl2.JobProxy;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class RabbitJobProxy<J extends DistributedJob>
implements JobProxy, DmqTypecodes, Consumer {

    private static final boolean DEFAULT_INIT_SIGNED = true;
    private static final boolean DEFAULT_DROP_SIGNED = true;
    private static final boolean DEFAULT_READING_SIGNED = false;
    private static final boolean DEFAULT_SETTING_SIGNED = true;

    protected static final String INIT_EXCHANGE = "amq.topic";

    private static final Logger log = Logger.getLogger(RabbitJobProxy.class.getName());

    protected final J job; //invariant
    protected final ExecutorService exec; //invariant

    protected final Channel channel; //invariant

    /**
     * Set by init and read by subclasses to decide whether to sign outgoing bodies or verify
     * incoming ones.
     */
    private volatile boolean initSigned = DEFAULT_INIT_SIGNED;
    private volatile boolean dropSigned = DEFAULT_DROP_SIGNED;
    private volatile boolean readingSigned = DEFAULT_READING_SIGNED;
    private volatile boolean settingSigned = DEFAULT_SETTING_SIGNED;

    private volatile boolean disposed;

    RabbitJobProxy(Connection con, J job, ExecutorService exec)
    throws IOException {
        assert con != null;
        assert job != null;
        assert exec != null;
        this.job = job;
        this.exec = exec;
        channel = con.createChannel();
    }

    /**
     * The job id names the queue, so each job gets its own; ServerDispatcherJobProxy overrides
     * this with a fixed shared name.
     */
    public String getQueue() { return job.getId(); }

    public abstract String getExchange();

    protected void init(Properties props)
    throws Exception {
        // Missing keys take the defaults; Boolean.parseBoolean yields true only for "true" in any
        // letter case, so any other value turns a flag off.
        initSigned = Boolean.parseBoolean(props.getProperty("dmq.init-signed", String.valueOf(DEFAULT_INIT_SIGNED)));
        dropSigned = Boolean.parseBoolean(props.getProperty("dmq.drop-signed", String.valueOf(DEFAULT_DROP_SIGNED)));
        readingSigned = Boolean.parseBoolean(props.getProperty("dmq.reading-signed", String.valueOf(DEFAULT_READING_SIGNED)));
        settingSigned = Boolean.parseBoolean(props.getProperty("dmq.setting-signed", String.valueOf(DEFAULT_SETTING_SIGNED)));
    }

    protected boolean isInitSigned() { return initSigned; }
    protected boolean isDropSigned() { return dropSigned; }
    protected boolean isReadingSigned() { return readingSigned; }
    protected boolean isSettingSigned() { return settingSigned; }

    protected void createQueue()
    throws IOException {
        // Non-durable, exclusive to this connection and auto-deleted; consumption uses auto-ack,
        // the queue name as consumer tag, noLocal, an exclusive consumer, and this object as
        // callback.
        channel.queueDeclare(getQueue(), false, true, true, null);
        channel.basicConsume(getQueue(), true, getQueue(), true, true, null, this);
    }

    protected void createExchange()
    throws IOException {
        // Non-durable topic exchange that the broker deletes once no queue is bound to it.
        channel.exchangeDeclare(getExchange(), "topic", false, true, null);
    }

    protected abstract void createBinding()
    throws IOException;

    @Override
    public final boolean isDisposed() { return disposed; }

    @Override
    public final void dispose() {
        if (disposed) {
            return;
        }
        // The flag is set before disposeImpl, so the shutdown signal raised by closing the channel
        // finds isDisposed true and schedules nothing more.
        disposed = true;
        disposeImpl();
    }

    protected void disposeLater() {
        try {
            // Runs dispose on the shared executor rather than on the calling thread; after the
            // factory shuts that executor down, submission throws RejectedExecutionException and
            // disposal is skipped.
            exec.submit(new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }
        catch (RejectedExecutionException e) {
            log.log(Level.FINER, "Cannot dispose later (that's probably Ok)", e);
        }
    }

    protected void disposeImpl() {
        try {
            channel.close();
        }
        catch (Exception e) {
            log.log(Level.FINER, "Cannot dispose (that's probably Ok)", e);
        }
    }

    /**
     * Fallback for typecodes a subclass does not handle: the message is logged and dropped.
     */
    protected void received(char typecode, String suffix, AMQP.BasicProperties props, byte[] body) {
        log.log(Level.INFO, "Illegal typecode: {0}", Character.valueOf(typecode));
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + "[q=" + getQueue() + ";e=" + getExchange() + "]";
    }


    @Override
    public final void handleDelivery(String consumerTag, Envelope env, AMQP.BasicProperties props, byte[] body) {
        try {
            String rk = env.getRoutingKey();
            // Examples: null or "" gives typecode '\0'; "R" or "R." gives 'R' with no suffix;
            // "R.abc" gives 'R' and suffix "abc", since the suffix always starts at the third
            // character.
            int rkLen = (rk == null) ? 0 : rk.length();

            // Routing key is "<typecode>" or "<typecode>.<suffix>"
            switch (rkLen) {
            case 0:
                received('\0', null, props, body);
                break;

            case 1:
            case 2:
                received(rk.charAt(0), null, props, body);
                break;

            default:
                received(rk.charAt(0), rk.substring(2), props, body);
                break;
            }
        }
        catch (Throwable e) {
            // Any throwable from received is logged here and not passed back to the client
            // library.
            log.log(Level.SEVERE, "Devivery failed", e);
        }
    }

    @Override
    public final void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
        if (isDisposed()) {
            return;
        }
        log.log(Level.FINE, "Shutdown detected in {0}", this);
        disposeLater();
    }

    @Override
    public final void handleConsumeOk(String consumerTag) {}

    @Override
    public final void handleCancelOk(String consumerTag) {}

    @Override
    public final void handleCancel(String consumerTag) {}

    @Override
    public final void handleRecoverOk(String consumerTag) {}

}
