/*
 * Receives setting messages from a RabbitMQ channel, applies them to a local ServerSettingJob and
 * publishes a reply for each one. Messages with typecode 'S' are signature-checked when settings
 * are signed, unmarshalled into a Reply and passed to job.setData; all other typecodes go to the
 * base proxy. The reply is either the applied value or a status built from the failure. It is
 * handed to the shared executor, which marshals it, signs it when readings are signed, and
 * publishes it with the incoming message id. A volatile flag keeps repeated send failures from
 * flooding the log.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.DaqStatus;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.impl2.DmqSecurityException;
import gov.velvetro.controls.service.dmq.impl2.DmqSystemException;
import gov.velvetro.controls.service.dmq.impl2.ServerSettingJob;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.proto.DAQData.Reply;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ietf.jgss.GSSException;

class ServerSettingJobProxy
extends ServerJobProxy<ServerSettingJob> {
	private static final Logger log = Logger.getLogger(ServerSettingJobProxy.class.getName());

	private final Marshaller marsh = new Marshaller();
	private volatile boolean throttle;

	ServerSettingJobProxy(Connection connection, ServerSettingJob job, ScheduledExecutorService exec)
	throws IOException {
		super(connection, job, exec);
		log.log(Level.FINE, "Created {0}", toString());
	}

	@Override
	protected void createBinding() throws IOException {
		super.createBinding();
		// Added after the base binding, so setting traffic routed under "S." keys reaches the same
		// queue as the base subscriptions.
		channel.queueBind(getQueue(), getExchange(), "S.#");
	}

	@Override
	protected void received(char typecode, String sreq, AMQP.BasicProperties properties, byte[] data) {
		if (typecode != 'S') {
			super.received(typecode, sreq, properties, data);
			return;
		}

		// The incoming message id is carried into the acknowledgement's attributes so the reply
		// can be tied to its request.
		final String curcid = properties.getMessageId();

		try {
			// Check if the message is signed
			if (isSettingSigned())
				gssUtil.verify(properties, data);

			// The reply sent back is the same Reply just applied, so the sender sees the value
			// that was set.
			final Reply reply = Marshaller.unmarshalReply(data);
			job.setData(sreq, reply);
			sendResponse(sreq, curcid, reply);
		} catch (JobException e) {
			log.log(Level.INFO, "Setting failed", e);
			sendResponse(sreq, curcid, e);
		} catch (GSSException e) {
			log.log(Level.INFO, "Security Violation", e);
			sendResponse(sreq, curcid, new DmqSecurityException("Security violation: " + e.getMessage(), e));
		} catch (Exception e) {
			log.log(Level.WARNING, "Setting failed", e);
			sendResponse(sreq, curcid, new DmqSystemException("Setting failed: " + e.getMessage(), e));
		}
	}

	/**
	 * Publishing runs on the executor rather than on the delivery thread.
	 */
	private void sendResponse(String sreq, String curcid, Reply reply) {
		exec.submit(new AcknowledgementTask(sreq, curcid, reply));
	}

	private void sendResponse(String sreq, String curcid, DaqStatus status) {
		sendResponse(sreq, curcid, Marshaller.toReply(status));
	}

	@Override
	public void sendData(String srange, Reply data) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void disposeImpl() {
		super.disposeImpl();
		log.log(Level.FINE, "Disposed {0}", toString());
	}

	/**
	 * Marshals, optionally signs and publishes one reply under a reading routing key; for example
	 * sreq "x" gives the reading typecode followed by ".x".
	 */
	private class AcknowledgementTask
	implements Runnable {
		final String key;
		final String curcid;
		final Reply sample;

		AcknowledgementTask(String sreq, final String curcid, Reply sample) {
			assert sample != null;
			this.curcid = curcid;
			this.sample = sample;
			key = (sreq == null) ? DmqTypecodes.TYPECODE_READING_STR : DmqTypecodes.TYPECODE_READING_STR + '.' + sreq;
		}

		@Override
		public void run() {
			try {
				byte[] data = marsh.marshal(sample);
				DataAttributes attr = new DataAttributes(null, curcid);
				if (isReadingSigned())
					gssUtil.sign(attr, data);

				channel.basicPublish(getExchange(), key, attr, data);
				// A successful publish clears the flag, so the next failure is logged again.
				throttle = false;
			} catch (ShutdownSignalException e) {
				log.log(Level.FINER, "Shutdown detected in {0}", this);
			} catch (Throwable e) {
				// Only the first of a run of consecutive failures is logged at WARNING.
				if (throttle)
					return;
				throttle = true;
				log.log(Level.WARNING, "Failed to send acknowledgement", e);
			}
		}
	}
}
