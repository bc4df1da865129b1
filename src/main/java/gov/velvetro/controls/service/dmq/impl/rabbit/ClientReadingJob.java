/*
 * Receives readings for a data request. It binds the job's queue to the exchange with the pattern
 * R.#. Each message whose routing key starts with R is unmarshalled into a reply and passed to
 * listeners through fireDataChanged. All other messages go to the base class.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Envelope;

import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

class ClientReadingJob extends ClientJob implements ReadingJob, ClientReadingJobMBean {

    private static final Logger log = Logger.getLogger(ClientReadingJob.class.getName());

    /**
     * receivedCount counts every R delivery, and readingCount counts only those unmarshalled and
     * dispatched without error; ten deliveries with two bad bodies leave them at 10 and 8.
     */
    private final AtomicLong receivedCount = new AtomicLong();
    private final AtomicLong readingCount = new AtomicLong();
    /**
     * Set after a failed delivery, so repeated failures do not flood the log.
     */
    private boolean failed;

    ClientReadingJob(ClientJobManager manager, Set<String> dataRequest) {
        super(manager, dataRequest);
    }

    public long getReadingCount() {
        return readingCount.longValue();
    }

    public long getReceivedCount() {
        return receivedCount.longValue();
    }

    protected DAQData.Request.ReadingRequest createInitRequest() {
        DAQData.Request.ReadingRequest request = new DAQData.Request.ReadingRequest();
        request.dataRequest = getDataRequest().toArray(new String[0]);
        return request;
    }

    protected void createBindings() throws IOException {
        super.createBindings();
        channel.queueBind(getQueue(), getExchange(), "R.#");
    }

    /**
     * The data name is whatever follows the two-character prefix: R.temp gives temp, and a bare R
     * or R. gives null. Of a run of failures in a row only the first is logged, and the next
     * success re-arms the warning.
     */
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
        String routingKey = envelope.getRoutingKey();
        if (routingKey == null || routingKey.length() == 0 || routingKey.charAt(0) != 'R') {
            super.handleDelivery(consumerTag, envelope, properties, body);
            return;
        }
        try {
            receivedCount.incrementAndGet();
            handleReading(properties, body, routingKey.length() > 2 ? routingKey.substring(2) : null);
            failed = false;
        } catch (Exception e) {
            if (failed) return;
            failed = true;
            log.log(Level.WARNING, "Cannot handle reading", e);
        }
    }

    private void handleReading(AMQP.BasicProperties properties, byte[] body, String key) throws Exception {
        fireDataChanged(key, Marshaller.unmarshalReply(body));
        readingCount.incrementAndGet();
    }

    public void handleCancel(String consumerTag) throws IOException {
    }

    public void handleRecoverOk(String consumerTag) {
    }
}
