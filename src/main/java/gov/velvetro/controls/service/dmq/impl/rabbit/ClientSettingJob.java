/*
 * Sends values to set and relays the replies that come back. setData checks its arguments,
 * disposal and the manager's setting permission. It then marshals the value, signs attributes and
 * body through the job's GSS utility, and publishes to the exchange under S.<key>. Messages routed
 * with R are unmarshalled and passed to listeners, as in the reading job, and failures while
 * sending become JobException codes.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.RandomStringGenerator;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

class ClientSettingJob extends ClientJob implements SettingJob, ClientSettingJobMBean {

    private static final Logger log = Logger.getLogger(ClientSettingJob.class.getName());

    private final Marshaller marsh = new Marshaller();
    private final RandomStringGenerator rsg = new RandomStringGenerator();
    private final AtomicLong sentCount = new AtomicLong();
    private final AtomicLong settingCount = new AtomicLong();
    private final AtomicLong receivedCount = new AtomicLong();
    /**
     * Holds back repeat warnings after a failed reply until one succeeds.
     */
    private boolean failed;

    ClientSettingJob(ClientJobManager manager, Set<String> dataRequest) {
        super(manager, dataRequest);
    }

    public boolean isSettingEnabled() {
        return getManager().isSettingEnabled();
    }

    public long getSentCount() {
        return sentCount.longValue();
    }

    public long getSettingCount() {
        return settingCount.longValue();
    }

    public long getReceivedCount() {
        return receivedCount.longValue();
    }

    /**
     * Lists this job's data names in a SettingRequest; the reading job builds the same list in a
     * ReadingRequest.
     */
    protected DAQData.Request.SettingRequest createInitRequest() {
        DAQData.Request.SettingRequest request = new DAQData.Request.SettingRequest();
        request.dataRequest = getDataRequest().toArray(new String[0]);
        return request;
    }

    protected void createBindings() throws IOException {
        super.createBindings();
        channel.queueBind(getQueue(), getExchange(), "R.#");
    }

    /**
     * Routing matches the reading job: R.temp hands the key temp to listeners, keys not starting
     * with R go to the base class, and only the first of several failures in a row is logged.
     */
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
        String routingKey = envelope.getRoutingKey();
        if (routingKey == null || routingKey.length() == 0 || routingKey.charAt(0) != 'R') {
            super.handleDelivery(consumerTag, envelope, properties, body);
            return;
        }
        try {
            receivedCount.incrementAndGet();
            handleReply(properties, body, routingKey.length() > 2 ? routingKey.substring(2) : null);
            failed = false;
        } catch (Exception e) {
            if (failed) return;
            failed = true;
            log.log(Level.WARNING, "Cannot handle reading", e);
        }
    }

    private void handleReply(AMQP.BasicProperties properties, byte[] body, String key) throws Exception {
        fireDataChanged(key, Marshaller.unmarshalReply(body));
    }

    /**
     * settingCount rises before the permission check, so it also counts rejected attempts. Codes:
     * -94 when setting is disabled, -99 on a GSS failure, and -96 on an I/O failure, which reports
     * the message of a ShutdownSignalException cause if there is one. A JobException from
     * sendSetting passes through unchanged, and anything else becomes a RuntimeException.
     */
    public void setData(String key, DAQData.Reply reply) throws JobException {
        if (key == null || reply == null) {
            throw new NullPointerException();
        }
        if (isDisposed()) {
            throw new IllegalStateException("Job is disposed");
        }
        settingCount.incrementAndGet();
        if (!isSettingEnabled()) throw new JobException(72, -94, "Setting disabled");
        try {
            sendSetting(key, reply);
        } catch (JobException e) {
            throw e;
        } catch (GSSException e) {
            JobException ex = new JobException(72, -99, "Cannot do setting: Security violation: " + e.getMessage());
            e.printStackTrace();
            ex.initCause(e);
            throw ex;
        } catch (IOException e) {
            Throwable th = e.getCause();
            if (th instanceof ShutdownSignalException) {
                JobException ex = new JobException(72, -96, "Cannot do setting: " + th.getMessage());
                ex.initCause(th);
                throw ex;
            } else {
                JobException ex = new JobException(72, -96, "Cannot do setting: " + e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        } catch (Throwable e) {
            throw new RuntimeException("Fatal error during job creation", e);
        }
    }

    /**
     * Unless the job's state text starts with CONNECTED, it first waits up to CLIENT_LOCK_TIMEOUT
     * ms in initWait. Channel and gss are read once into locals, so the checks and the publish use
     * the same values. A fresh random correlation id goes into the first attributes, and
     * gssUtil.sign over those and the body yields the published attributes; key temp is published
     * as S.temp, and the id is returned.
     */
    private String sendSetting(String key, DAQData.Reply reply) throws Exception {
        String stateInfo = getStateInfo();
        if (!stateInfo.startsWith("CONNECTED")) {
            initWait(Config.CLIENT_LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        Channel channel = super.channel;
        GSSContext gss = super.gss;
        if (channel == null) throw new JobException(72, -96, "Channel null at " + System.currentTimeMillis());
        if (gss == null) throw new JobException(72, -96, "gss null at " + System.currentTimeMillis());
        String cid = rsg.nextString();
        DataAttributes props1 = new DataAttributes(cid, null);
        byte[] body = marsh.marshal(reply);
        DataAttributes props2 = new DataAttributes(gssUtil.sign(props1, body));
        channel.basicPublish(getExchange(), "S." + key, props2, body);
        sentCount.incrementAndGet();
        return cid;
    }

    public void handleCancel(String consumerTag) throws IOException {
    }

    public void handleRecoverOk(String consumerTag) {
    }
}
