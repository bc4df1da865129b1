/*
 * Client proxy for a setting job. The init request lists the job's data requests as a setting
 * request. Replies under "R." keys are verified, unmarshalled and passed to the job, with failures
 * logged once per run. sendData publishes each new value to the proxy's exchange with a fresh
 * numeric message id and an optional signature. Transport and security errors become job
 * exceptions.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.impl2.ClientSettingJob;
import gov.velvetro.controls.service.dmq.impl2.DmqSecurityException;
import gov.velvetro.controls.service.dmq.impl2.DmqSystemException;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.dmq.util.StringSet;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

class ClientSettingJobProxy extends ClientJobProxy<ClientSettingJob> {
    private static final Logger log = Logger.getLogger(ClientSettingJobProxy.class.getName());

    private final Marshaller marsh = new Marshaller();

    /**
     * Source of message ids: the first value sent gets id 1, the next gets 2, and so on.
     */
    private final AtomicInteger serial = new AtomicInteger();

    /**
     * Becomes true after a receive failure has been logged. A successful reply clears it, so each
     * run of failures is logged once.
     */
    private volatile boolean throttle;

    ClientSettingJobProxy(final Connection conn, final ClientSettingJob job, final ScheduledExecutorService execSvc)
            throws IOException, LoginException, GSSException {

        super(conn, job, execSvc);

        log.log(Level.FINE, "Created {0}", toString());
    }

    @Override
    protected void createBinding() throws IOException {
        super.createBinding();

        // Binds "R.#" so replies to this job's data requests reach the queue, beside the
        // server-heartbeat binding added by the superclass.
        channel.queueBind(getQueue(), getExchange(), TYPECODE_READING_STR + '.' + '#');
    }

    @Override
    protected DAQData.Request.SettingRequest createInitRequest() {
        final DAQData.Request.SettingRequest r = new DAQData.Request.SettingRequest();

        r.dataRequest = StringSet.toArray(job.getDataRequest());

        return r;
    }

    @Override
    protected void received(final char typecode, final String routingKey, final AMQP.BasicProperties properties,
            final byte[] body) {
        switch (typecode) {
        case TYPECODE_READING:
            try {
                if (isReadingSigned() && (routingKey != null)) {
                    gssUtil.verify(properties, body);
                }

                final DAQData.Reply reply = Marshaller.unmarshalReply(body);

                job.receiveData(routingKey, reply);

                throttle = false;
            } catch (final Exception e) {
                // We can't receive data
                if (throttle)
                    return;

                log.log(Level.WARNING, "Failed to receive data", e);

                throttle = true;
            }
            break;
        default:
            super.received(typecode, routingKey, properties, body);
            break;
        }
    }

    @Override
    public void sendData(final String drsubcd, final DAQData.Reply value) throws JobException {
        if (value == null)
            throw new NullPointerException();

        final int id = serial.incrementAndGet();

        // A null data request gives key "R". Request "X" gives "R.X", the same form that the
        // receive binding matches.
        final String rk = (drsubcd == null) ? TYPECODE_READING_STR : (TYPECODE_READING_STR + '.' + drsubcd);

        try {
            // Example: the third value sent carries message id "3" and no correlation id.
            final DataAttributes props = new DataAttributes(String.valueOf(id), null);

            final byte[] data = marsh.marshal(value);

            if (isSettingSigned()) {
                // The signature covers the marshalled value together with the message id in props.
                gssUtil.sign(props, data);
            }

            channel.basicPublish(getExchange(), rk, props, data);
        } catch (final ShutdownSignalException e) {
            log.log(Level.FINER, "Shutdown detected in {0}", this);
            // Shutdown is unchecked. It is wrapped as an IOException so callers see it as a system
            // failure, like other I/O errors.
            throw new DmqSystemException(new IOException(e));
        } catch (final GSSException e) {
            throw new DmqSecurityException(e);
        } catch (final IOException e) {
            throw new DmqSystemException(e);
        }
    }

    @Override
    protected void disposeImpl() {
        super.disposeImpl();

        log.log(Level.FINE, "Disposed {0}", toString());
    }
}
