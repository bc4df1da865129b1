/*
 * Forwards readings from a delegate ReadingJob to the job's exchange. setDelegate registers this
 * job as a data callback on the delegate. Each dataChanged then marshals the sample and publishes
 * it under routing key "R.<request>", counting readings received and sent. Callback management is
 * passed through to the delegate, and disposal unregisters the callback before disposing the
 * delegate.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.impl.ContextInfo;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

class ServerReadingJob extends ServerJob implements ReadingJob, DataCallback, ServerReadingJobMBean {
	private final static Logger log = Logger.getLogger( ServerReadingJob.class.getName() );

	private final Marshaller marsh = new Marshaller();
	private final AtomicLong sentCount = new AtomicLong();
	private final AtomicLong readingCount = new AtomicLong();
	private ReadingJob delegate;
	private boolean failed;

	ServerReadingJob(
		Set<String> request, 
		ContextInfo contextInfo, 
		Connection conn, 
		String exchange, 
		ScheduledExecutorService exec 
	) throws Exception { 
		super(request, contextInfo, conn, exchange, exec);

		log.info("Created "+this);
	}

	/**
	 * Must be called once after construction. Until then addDataCallback and removeDataCallback do
	 * nothing, and no readings arrive.
	 */
	void setDelegate(ReadingJob delegate) {
		assert delegate != null && this.delegate == null;
		this.delegate = delegate;
		addDataCallback(this);
	}

	@Override
	public long getReadingCount() { return readingCount.longValue(); }

	@Override
	public long getSentCount() { return sentCount.longValue(); }

	@Override
	public void dataChanged(String request, DAQData.Reply sample) {
		if(isDisposed())
			return;
		readingCount.incrementAndGet();
		try {
			sendReading(request, sample);
			failed = false;
		} catch (Exception e) {
			// Only the first failure in a run of consecutive failures is logged; one successful
			// send re-arms the warning.
			if(failed)
				return;
			failed = true;
			log.log(Level.WARNING, "Cannot send reading for request: "+request, e);
		}
	}

	private void sendReading(String request, DAQData.Reply sample) throws Exception {
		if(isDisposed()) {
			log.log(Level.WARNING, "Do not send reading for disposed job "+request);
			return;
		} 
		// The field is copied to a local because resetImpl may set it to null at any time.
		// Publishes are serialized on the channel object.
		Channel channel = super.channel;
		if(channel == null)
			return;
		AMQP.BasicProperties props = new AMQP.BasicProperties();
		byte[] body = marsh.marshal(sample);
		synchronized (channel) {
			channel.basicPublish(
				getExchange(), 
				"R."+request, 
				props, 
				body
			);
		}
		sentCount.incrementAndGet();
	}

	@Override
	public void addDataCallback(DataCallback callback) {
		if(callback == null)
			throw new NullPointerException();
		if(delegate != null) 
			delegate.addDataCallback(callback);
	}

	@Override
	public void removeDataCallback(DataCallback callback) {
		if(callback == null)
			throw new NullPointerException();
		if(delegate != null) 
			delegate.removeDataCallback(callback);
	}

	@Override
	public void dispose() { 
		if(isDisposed())
			return;
		// The base state is marked disposed first, so that dataChanged calls arriving during
		// teardown return early. The callback is removed before the delegate is disposed and
		// dropped.
		super.dispose();
		removeDataCallback(this);
		if(delegate != null) {
			delegate.dispose();
			delegate = null;
		}
		log.info("Disposed "+this);
	}

	@Override
	public String toString() { 
		return "ServerReadingJob[exchange="+getExchange()+";queue="+getQueue()+"]";
	}

	@Override
	public void handleCancel(String consTag) throws IOException {
	}

	@Override
	public void handleRecoverOk(String consTag) {
	}

}
