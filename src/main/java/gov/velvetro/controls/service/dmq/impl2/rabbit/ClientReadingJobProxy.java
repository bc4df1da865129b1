/*
 * Client proxy for a reading job. Its init request lists the job's data requests. Replies that
 * arrive under "R." routing keys are verified when required, unmarshalled and handed to the job.
 * Sending data is not supported.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Connection;

import gov.velvetro.controls.service.dmq.impl2.ClientReadingJob;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.dmq.util.StringSet;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

class ClientReadingJobProxy extends ClientJobProxy<ClientReadingJob> {
    private static final Logger log = Logger.getLogger(ClientReadingJobProxy.class.getName());

    /**
     * Becomes true after a receive failure has been logged, so a run of failures is logged only
     * once until a reply succeeds.
     */
    private volatile boolean throttle;

    ClientReadingJobProxy(final Connection conn, final ClientReadingJob job, final ScheduledExecutorService execSvc)
            throws IOException, LoginException, GSSException {

        super(conn, job, execSvc);

        log.log(Level.FINE, "Created {0}", toString());
    }

    @Override
    protected void createBinding() throws IOException {
        super.createBinding();

        // Adds "R.#" next to the server-heartbeat binding, so replies routed as "R." plus a data
        // request reach this queue.
        channel.queueBind(getQueue(), getExchange(), TYPECODE_READING_STR + '.' + '#');
    }

    @Override
    protected DAQData.Request.ReadingRequest createInitRequest() {
        final DAQData.Request.ReadingRequest r = new DAQData.Request.ReadingRequest();

        r.dataRequest = StringSet.toArray(job.getDataRequest());

        return r;
    }

    @Override
    protected void received(final char typecode, final String routingKey, final AMQP.BasicProperties properties,
            final byte[] body) {
        switch (typecode) {
        case TYPECODE_READING:
            try {
                // The signature is checked only when reading signing is on and the message has a
                // routing key.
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

                // Example: three failures in a row are logged once. A success then clears the
                // flag, so the next failure is logged again.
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
    public void sendData(final String drsubcd, final DAQData.Reply value) {
        // A reading job only receives, so any send is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void disposeImpl() {
        super.disposeImpl();

        log.log(Level.FINE, "Disposed {0}", toString());
    }
}
