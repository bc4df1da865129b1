/*
 * Serves clients' init requests from a shared, non-exclusive queue bound to the built-in topic
 * exchange. For each request it lets GSSUtil accept the message properties and, when
 * dmq.init-signed is on, verify the body. It then decodes the request and asks the job to create a
 * reading or setting job, with a JobContext whose DelegatedPolicy carries the GSS context and the
 * client's reply exchange. Status for that request, including failures caught here, goes back
 * through a StatusResponder to the reply exchange, tagged with the message id.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.DaqStatus;
import gov.velvetro.controls.service.dmq.impl2.DaqStatusObserver;
import gov.velvetro.controls.service.dmq.impl2.DmqSecurityException;
import gov.velvetro.controls.service.dmq.impl2.DmqSystemException;
import gov.velvetro.controls.service.dmq.impl2.JobContext;
import gov.velvetro.controls.service.dmq.impl2.ServerDispatcherJob;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.dmq.util.StringSet;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

class ServerDispatcherJobProxy
extends RabbitJobProxy<ServerDispatcherJob> {

    /**
     * A fixed name, so every dispatcher proxy, on any connection, consumes from the same queue.
     */
    private static final String QUEUE_NAME = "daq.shared";

    private static final Logger log = Logger.getLogger(ServerDispatcherJobProxy.class.getName());

    /**
     * Kept beside the inherited channel because StatusResponder opens a fresh channel on it for
     * each status reply.
     */
    private final Connection con; //invariant

    ServerDispatcherJobProxy(Connection con, ServerDispatcherJob job, ExecutorService exec)
    throws IOException {
        super(con, job, exec);
        assert con != null;
        this.con = con;
        log.log(Level.FINE, "Created {0}", this);
    }

    @Override
    public String getQueue() { return QUEUE_NAME; }

    @Override
    public String getExchange() { return INIT_EXCHANGE; }

    @Override
    protected void init(Properties props)
    throws Exception {
        super.init(props);
        createQueue();
        createBinding();
    }

    @Override
    protected void createQueue()
    throws IOException {
        // Unlike the base version, the queue is neither exclusive nor auto-deleted and the
        // consumer is not exclusive, so the queue outlives this connection and can be shared by
        // several consumers.
        channel.queueDeclare(getQueue(), false, false, false, null);
        channel.basicConsume(getQueue(), true, getQueue(), true, false, null, this);
    }

    @Override
    protected void createBinding()
    throws IOException {
        channel.queueBind(getQueue(), getExchange(), TYPECODE_INIT_STR);
    }

    @Override
    protected void received(char typecode, String suffix, AMQP.BasicProperties props, byte[] body) {
        if (typecode != 'I') {
            super.received(typecode, suffix, props, body);
            return;
        }

        // The client names its reply exchange in reply-to; without one there is nowhere to send
        // status, so the request is dropped.
        String exch = props.getReplyTo();
        if (exch == null) {
            log.info("Init request does not include exchange name");
            return;
        }
        // The message id, which may be null, becomes the correlation id on every status reply for
        // this request.
        String corrId = props.getMessageId();

        // Created before any checks so failures below can still be reported; the job also receives
        // it as the observer for later status.
        StatusResponder noti = new StatusResponder(exch, corrId);
        try {
            GSSContext ctx = job.getContext().getGSSContext();
            GSSUtil gssUtil = new GSSUtil(ctx);
            gssUtil.accept(props);

            if (isInitSigned()) {
                gssUtil.verify(props, body);
            }

            // ServerJobProxy casts the login policy in its job's context back to DelegatedPolicy
            // to get this GSS context and exchange.
            JobContext jctx = new JobContext(
                new DelegatedPolicy(ctx, exch), props.getAppId(), DmqAttributes.getHostAddress(props));
            DAQData.Request req = Marshaller.unmarshalRequest(body);

            if (req instanceof DAQData.Request.ReadingRequest) {
                DAQData.Request.ReadingRequest r = (DAQData.Request.ReadingRequest) req;
                job.createReadingJob(StringSet.create(r.dataRequest), jctx, noti);
            }
            else if (req instanceof DAQData.Request.SettingRequest) {
                DAQData.Request.SettingRequest r = (DAQData.Request.SettingRequest) req;
                job.createSettingJob(StringSet.create(r.dataRequest), jctx, noti);
            }
            else {
                log.log(Level.INFO, "Invalid init request: {0}", req);
                sendResponse(noti, new DmqSystemException("Invalid init request"));
            }
        }
        catch (ShutdownSignalException e) {
            // A closing connection gets no reply. Login and GSS failures are sent back as
            // DmqSecurityException, I/O failures as DmqSystemException; other runtime exceptions
            // reach handleDelivery, which logs them.
            log.log(Level.FINER, "Shutdown detected in {0}", this);
        }
        catch (LoginException e) {
            log.log(Level.INFO, "Server login failed", e);
            String msg = "Server login failed: " + e.getMessage();
            sendResponse(noti, new DmqSecurityException(msg, e));
        }
        catch (GSSException e) {
            log.log(Level.INFO, "Security violation", e);
            String msg = "Security violation: " + e.getMessage();
            sendResponse(noti, new DmqSecurityException(msg, e));
        }
        catch (IOException e) {
            log.log(Level.WARNING, "Cannot create job", e);
            String msg = "Cannot create job: " + e.getMessage();
            sendResponse(noti, new DmqSystemException(msg, e));
        }
    }

    private void sendResponse(StatusResponder noti, DaqStatus status) {
        // Publishing is handed to the shared executor instead of running on the delivery thread.
        exec.submit(new StatusResponseTask(noti, status));
    }

    @Override
    public void sendData(String corrId, DAQData.Reply r) {
        // The dispatcher only receives init requests and has no client exchange of its own to
        // stream data or heartbeats to.
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendHeartbeat() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void disposeImpl() {
        super.disposeImpl();
        log.log(Level.FINE, "Disposed {0}", this);
    }

    private class StatusResponder
    implements DaqStatusObserver {

        final Marshaller marsh = new Marshaller();
        final String exch; //invariant
        final String corrId;

        StatusResponder(String exch, String corrId) {
            assert exch != null;
            this.exch = exch;
            this.corrId = corrId;
        }

        @Override
        public void update(DaqStatus status) {
            try {
                // A short-lived channel per update, closed in finally, keeps status publishing off
                // the consumer's channel; a failed close is only logged.
                Channel chan = con.createChannel();
                try {
                    byte[] body = marsh.marshal(status);
                    DataAttributes props = new DataAttributes(null, corrId);
                    // The routing key is the reading typecode; corrId travels in the message
                    // attributes.
                    chan.basicPublish(exch, TYPECODE_READING_STR, props, body);
                }
                finally {
                    try {
                        chan.close();
                    }
                    catch (Exception e) {
                        log.throwing(this.getClass().getName(), "update", e);
                    }
                }
            }
            catch (ShutdownSignalException e) {
                log.log(Level.FINER, "Shutdown detected in {0}", this);
            }
            catch (Throwable e) {
                log.log(Level.WARNING, "Failed to send status", e);
            }
        }

    }

    /**
     * Pairs a status with its responder so sendResponse can run update later on the executor.
     */
    private class StatusResponseTask
    implements Runnable {

        final StatusResponder noti; //invariant
        final DaqStatus status; //invariant

        StatusResponseTask(StatusResponder noti, DaqStatus status) {
            assert noti != null;
            assert status != null;
            this.noti = noti;
            this.status = status;
        }

        @Override
        public void run() { noti.update(status); }

    }

}
