/*
 * Publishes reading replies for one server reading job to the client's exchange. It marshals each
 * reply and signs the bytes when dmq.reading-signed is on, which is off by default.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.impl2.ServerReadingJob;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

class ServerReadingJobProxy
extends ServerJobProxy<ServerReadingJob> {

    private static final Logger log = Logger.getLogger(ServerReadingJobProxy.class.getName());

    private final Marshaller marsh = new Marshaller();

    /**
     * Set at the first logged send failure; later failures are dropped without logging.
     */
    private volatile boolean throttle;

    ServerReadingJobProxy(Connection con, ServerReadingJob job, ScheduledExecutorService exec)
    throws IOException {
        super(con, job, exec);
        log.log(Level.FINE, "Created {0}", this);
    }

    @Override
    public void sendData(String corrId, DAQData.Reply body) {
        assert body != null;

        // Follows the "<typecode>.<suffix>" form that handleDelivery parses: a null corrId gives
        // the bare reading typecode, and corrId "42" appends ".42".
        String rk = (corrId == null) ? TYPECODE_READING_STR : TYPECODE_READING_STR + '.' + corrId;

        try {
            DataAttributes props = new DataAttributes();
            byte[] data = marsh.marshal(body);

            if (isReadingSigned()) {
                gssUtil.sign(props, data);
            }
            channel.basicPublish(getExchange(), rk, props, data);
        }
        catch (ShutdownSignalException e) {
            // A closing connection is expected during shutdown and is only logged at FINER.
            log.log(Level.FINER, "Shutdown detected in {0}", this);
        }
        catch (Throwable e) {
            if (throttle) {
                return;
            }
            throttle = true;
            log.log(Level.WARNING, "Cannot send data", e);
        }
    }

    @Override
    protected void disposeImpl() {
        super.disposeImpl();
        log.log(Level.FINE, "Disposed {0}", this);
    }

}
