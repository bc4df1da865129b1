/*
 * Client side of a job over RabbitMQ. On init it binds its queue to its own exchange, publishes an
 * init request (signed or not) to amq.topic, and starts heartbeats. Server heartbeats that arrive
 * feed the heartbeat tracker, and a missing heartbeat disposes the proxy. Disposal stops
 * heartbeats, publishes a drop request keyed by the init request's id, runs superclass teardown
 * and then disposes the GSS context. Subclasses supply the init request body and add their own
 * bindings and message handling.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.impl2.ClientJob;
import gov.velvetro.controls.service.dmq.impl2.HeartbeatObserver;
import gov.velvetro.controls.service.dmq.impl2.HeartbeatSupport;
import gov.velvetro.controls.service.dmq.impl2.JobProxy;
import gov.velvetro.controls.service.dmq.impl2.RandomStringGenerator;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

abstract class ClientJobProxy<J extends ClientJob> extends RabbitJobProxy<J> implements HeartbeatObserver {
    private static final Logger log = Logger.getLogger(ClientJobProxy.class.getName());

    private static final RandomStringGenerator rsg = new RandomStringGenerator();

    private final Marshaller marsh = new Marshaller();
    /**
     * A random name is made once per proxy. It is sent as the init request's reply-to and is the
     * exchange that every later message of this proxy uses.
     */
    private final String exchange = rsg.nextString();
    private final GSSContext gssCtx;
    private final HeartbeatSupport heartbeat;

    protected final GSSUtil gssUtil;

    /**
     * Set only after the init request is published. sendDropRequest reads it, possibly on another
     * thread, to decide whether a drop is needed.
     */
    private volatile String initRequestId;

    ClientJobProxy(final Connection conn, final J job, final ScheduledExecutorService execSvc) throws IOException,
            GSSException, LoginException {

        super(conn, job, execSvc);

        gssCtx = job.getContext().getGSSContext();
        gssUtil = new GSSUtil(gssCtx);

        heartbeat = new HeartbeatSupport(execSvc);
    }

    @Override
    public String getExchange() {
        return exchange;
    }

    @Override
    protected void init(final Properties config) throws Exception {
        super.init(config);

        // The queue and exchange must exist before createBinding binds them. The binding is in
        // place before the init request goes out, so messages routed to the exchange after the
        // request already reach the queue.
        createQueue();
        createExchange();

        createBinding();

        sendInitRequest();

        heartbeat.init(config, this, this);
    }

    @Override
    protected void createBinding() throws IOException {
        // Routing key "Q" brings server heartbeats to the queue. Subclasses call this method and
        // then add further keys.
        channel.queueBind(getQueue(), getExchange(), TYPECODE_SBEAT_STR);
    }

    protected abstract DAQData.Request createInitRequest();

    private void sendInitRequest() throws GSSException, IOException {
        final String initRequestId = rsg.nextString();
        final InitAttributes props =
                new InitAttributes(initRequestId, getExchange(), ((ClientJob) job).getContext().getApplicationName(),
                        ((ClientJob) job).getContext().getHostAddress());

        final byte[] requestBody = marsh.marshal(createInitRequest());

        // The token header goes in before signing. The signed bytes cover the ids, reply-to, app
        // id and host address, but not the token header.
        gssUtil.init(props);

        if (isInitSigned()) {
            gssUtil.sign(props, requestBody);
        }

        // Published with routing key "I". The request carries this proxy's exchange name as its
        // reply-to.
        channel.basicPublish("amq.topic", TYPECODE_INIT_STR, props, requestBody);

        this.initRequestId = initRequestId;
    }

    private void sendDropRequest() {
        // No drop is sent if the init request was never published.
        if (initRequestId == null)
            return;

        try {
            final DropAttributes a = new DropAttributes(initRequestId);

            if (isDropSigned()) {
                gssUtil.sign(a, null);
            }

            channel.basicPublish(getExchange(), TYPECODE_DROP_STR, a, null);

        } catch (final ShutdownSignalException e) {
            log.log(Level.FINER, "Shutdown detected in {0}", this);
        } catch (final Throwable t) {
            log.log(Level.WARNING, "Failed to send drop", t);
        }
    }

    @Override
    public void sendHeartbeat() {
        try {
            final BeatAttributes a = new BeatAttributes();

            channel.basicPublish(getExchange(), TYPECODE_CBEAT_STR, a, null);
        } catch (final ShutdownSignalException e) {
            log.log(Level.FINER, "Shutdown detected in {0}", this);
        } catch (final Throwable t) {
            log.log(Level.FINE, "Failed send heartbeat", t);
        }
    }

    @Override
    protected void received(final char typecode, final String routingKey, final AMQP.BasicProperties properties,
            final byte[] body) {
        switch (typecode) {
        case TYPECODE_SBEAT:
            heartbeat.heartbeatReceived();
            break;
        default:
            super.received(typecode, routingKey, properties, body);
            break;
        }
    }

    @Override
    protected void disposeImpl() {
        // Heartbeats stop first. The drop may still be signed with the GSS context, so the context
        // is disposed last.
        heartbeat.dispose();

        sendDropRequest();

        super.disposeImpl();

        if (gssCtx != null) {
            try {
                gssCtx.dispose();
            } catch (final Throwable t) {
                log.log(Level.FINER, "Cannot dispose (that's propably Ok)", t);
            }
        }
    }

    @Override
    public void heartbeatMissing(final JobProxy jx) {
        log.log(Level.FINE, "Heartbeats missing in {0}", this);
        dispose();
    }
}
