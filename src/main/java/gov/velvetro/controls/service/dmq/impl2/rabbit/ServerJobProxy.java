/*
 * Base for server-side proxies that each serve one job. The constructor takes the GSS context and
 * the client's reply exchange from the job's DelegatedPolicy. The queue, named by the job id, is
 * bound to that exchange for client heartbeats and drop requests, and server heartbeats are
 * published to the same exchange. init starts HeartbeatSupport last, passing this object, which is
 * both the job proxy and the HeartbeatObserver. Disposal stops heartbeats, closes the channel,
 * then releases the GSS context.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.impl2.HeartbeatObserver;
import gov.velvetro.controls.service.dmq.impl2.HeartbeatSupport;
import gov.velvetro.controls.service.dmq.impl2.JobProxy;
import gov.velvetro.controls.service.dmq.impl2.ServerJob;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ietf.jgss.GSSContext;

abstract class ServerJobProxy<J extends ServerJob>
extends RabbitJobProxy<J>
implements HeartbeatObserver {

    private static final Logger log = Logger.getLogger(ServerJobProxy.class.getName());

    private final GSSContext gssCtx; //invariant (may be null)
    private final String exch; //invariant
    private final HeartbeatSupport hb; //invariant

    protected final GSSUtil gssUtil; //invariant

    ServerJobProxy(Connection con, J job, ScheduledExecutorService exec)
    throws IOException {
        super(con, job, exec);
        // Throws ClassCastException unless the job's login policy is a DelegatedPolicy, the kind
        // the dispatcher builds.
        DelegatedPolicy loginPolicy = (DelegatedPolicy) job.getContext().getLoginPolicy();
        gssCtx = loginPolicy.getGSSContext();
        // The GSS context may be null; GSSUtil is built either way, and disposeImpl skips
        // disposing a null context.
        gssUtil = new GSSUtil(gssCtx);
        exch = loginPolicy.getExchange();
        assert exch != null;
        hb = new HeartbeatSupport(exec);
    }

    @Override
    public String getExchange() { return exch; }

    @Override
    protected void init(Properties props)
    throws Exception {
        super.init(props);
        createQueue();
        createBinding();
        // Heartbeat support starts only after the queue and bindings exist.
        hb.init(props, this, this);
    }

    @Override
    protected void createBinding()
    throws IOException {
        channel.queueBind(getQueue(), getExchange(), TYPECODE_CBEAT_STR);
        channel.queueBind(getQueue(), getExchange(), TYPECODE_DROP_STR);
    }

    @Override
    protected void received(char typecode, String suffix, AMQP.BasicProperties props, byte[] body) {
        switch (typecode) {

        case 'D':
            // Deferred to the executor because this runs on the channel's consumer thread.
            disposeLater();
            break;

        case 'H':
            hb.heartbeatReceived();
            break;

        default:
            super.received(typecode, suffix, props, body);
            break;

        }
    }

    @Override
    public void sendHeartbeat() {
        try {
            BeatAttributes props = new BeatAttributes();
            // A heartbeat carries only attributes and a null body.
            channel.basicPublish(getExchange(), TYPECODE_SBEAT_STR, props, null);
        }
        catch (ShutdownSignalException e) {
            log.log(Level.FINER, "Shutdown detected in {0}", this);
        }
        catch (Throwable e) {
            log.log(Level.WARNING, "Failed to send heartbeat", e);
        }
    }

    @Override
    protected void disposeImpl() {
        // Heartbeats stop before the channel closes, and the GSS context is released last.
        hb.dispose();
        super.disposeImpl();

        if (gssCtx != null) {
            try {
                gssCtx.dispose();
            }
            catch (Throwable e) {
                log.log(Level.FINER, "Cannot dispose (that's probably Ok)", e);
            }
        }
    }

    @Override
    public void heartbeatMissing(JobProxy proxy) {
        log.log(Level.FINE, "Heartbeats missing in {0}", this);
        ((ServerJob) job).dispose();
    }

}
