/*
 * Applies setting requests that arrive on routing keys "S.<request>". Each request is checked for
 * membership, its GSS integrity is verified, and then it is unmarshalled and passed to the
 * delegate SettingJob. Failures are answered on "R.<request>" with a status sample whose
 * correlation id is the request's message id. As a data callback, the job also relays the
 * delegate's error samples as replies. Its own init flag and lock condition let setData wait
 * briefly for setDelegate. The optional DisposeListener is notified before and after disposal.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.ContextInfo;
import gov.velvetro.controls.service.dmq.impl.DAQStatus;
import gov.velvetro.controls.service.dmq.impl.DisposeListener;
import gov.velvetro.controls.service.dmq.impl.JobLock;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ietf.jgss.GSSException;

class ServerSettingJob extends ServerJob implements SettingJob, DataCallback, ServerSettingJobMBean {
	private final static Logger log = Logger.getLogger( ServerSettingJob.class.getName() );

	private final Marshaller marsh = new Marshaller();
	private final AtomicLong receivedCount = new AtomicLong();
	private final AtomicLong settingCount = new AtomicLong();
	private final AtomicLong sentCount = new AtomicLong();
	private DisposeListener disposeListener;
	private SettingJob delegate;
	private boolean failed;
	/**
	 * Holds the most recent unmarshalled setting; it is echoed back when the delegate reports an
	 * error sample with zero codes.
	 */
	private DAQData.Reply originalSetting;

	/**
	 * This flag is separate from ServerJob's private init. It turns true only when setDelegate
	 * runs.
	 */
	private boolean init = false;
	private final JobLock jobLock = new JobLock();
	private final Condition initCondition = jobLock.newCondition();
	/**
	 * Used both as the lock wait and as the condition wait, in seconds.
	 */
	private static final int LOCK_TIMEOUT = 2; // seconds

	private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	ServerSettingJob(
		Set<String> request, 
		ContextInfo contextInfo, 
		Connection conn, 
		String exchange, 
		ScheduledExecutorService exec, 
		DisposeListener disposeListener 
	) throws Exception { 
		super(request, contextInfo, conn, exchange, exec);

		this.disposeListener = disposeListener;
		
		log.info("Created "+this);
	}

	@Override
	public boolean isSettingEnabled() { throw new UnsupportedOperationException(); }

	void setDelegate(SettingJob delegate) {
		assert delegate != null && this.delegate == null;
		this.delegate = delegate;
		addDataCallback(this);

		// Waiters in initWait are woken here. If the lock cannot be taken within the timeout, they
		// return only when their own wait expires.
		init = true;
		try {
			if (!jobLock.tryLock(LOCK_TIMEOUT, TimeUnit.SECONDS)) {
				log.warning("ServerSettingJob.setDelegate unable to get notification lock");
			} else {
				try {
					initCondition.signalAll();
				} finally {
					jobLock.unlock();
				}
			}
		} catch (InterruptedException e) {
			return;
		}
	}

	@Override
	public long getReceivedCount() { return receivedCount.longValue(); }

	@Override
	public long getSettingCount() { return settingCount.longValue(); }

	@Override
	public long getSentCount() { return sentCount.longValue(); }

	@Override
	protected void createBindings() throws IOException {
		super.createBindings();
		channel.queueBind(getQueue(), getExchange(), "S.#");
	}

	/**
	 * Returns at once if already initialized; otherwise it waits up to the timeout for a signal.
	 * It can return with init still false, so callers must check the delegate themselves.
	 */
	public void initWait(long timeout, TimeUnit unit) {
		try {
			if (init)
				return;

			if (!jobLock.tryLock(timeout, unit)) {
				log.warning("ServerSettingJob.initWait cannot obtain init lock");
				return;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}

		try {
			initCondition.await(timeout, unit);
		} catch (InterruptedException e) {
			return;
		} finally {
			jobLock.unlock();
		}
	}

	@Override
	public void setData(String request, DAQData.Reply sample) throws JobException {
		if(!init) {
			// Wait a bit for this.init to be set
			initWait(LOCK_TIMEOUT, TimeUnit.SECONDS);
		}

		if(request == null || sample == null) 
			throw new NullPointerException();
		// If no delegate has appeared after the wait, setData fails with facility 72 and error
		// -96.
		if(delegate != null) 
			delegate.setData(request, sample);
		else
			throw new JobException(
				72,
				-96,
				"DaqJob not ready: " + request
			);
	}

	@Override
	public void handleDelivery(String consTag, Envelope env, AMQP.BasicProperties props, byte[] body) {
		String key = env.getRoutingKey();
		// Keys not starting with 'S', or shorter than three characters, fall through to heartbeat
		// and drop handling. Example: "S.ABC" gives request "ABC"; "SX" goes to the base class,
		// which rejects it.
		if(key == null || key.length() < 3 || key.charAt(0) != 'S') {
			super.handleDelivery(consTag, env, props, body);
			return;
		}
		receivedCount.incrementAndGet();
		String request = key.substring(2);
		// The request's message id becomes the correlation id of any reply.
		String corrID = props.getMessageId();
		try {
			handleSetting(props, body, corrID, request);
		} catch (JobException e) {
			// Each failure type is mapped to a reply: a JobException sends its own status,
			// security errors send -99, and I/O or other errors send -95. Semantic errors and
			// channel shutdowns send no reply.
			log.warning("JobException; Cannot do setting: "+e.getMessage());
			e.printStackTrace();
			sendReply(request, corrID, DAQStatus.create(e));
		} catch (GSSException e) {
			String err = "Cannot do setting: Security violation: "+e.getMessage();
			log.info(err);
			sendReply(request, corrID, DAQStatus.create(-99, err));
		} catch (SemanticException e) {
			log.warning("Illegal setting request: "+e.getMessage());
		} catch (IOException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ShutdownSignalException) {
				log.info("ShutdownSignalException; Cannot do setting: "+cause.getMessage());
			} else {
				String err = "IOException; Cannot do setting: "+e.getMessage();
				log.log(Level.WARNING, err, e);
				e.printStackTrace();
				sendReply(request, corrID, DAQStatus.create(-95, err));
			}
		} catch (Throwable e) {
			String err = "Exception; Cannot do setting: "+e.getMessage();
			log.log(Level.SEVERE, "Fatal error during setting", e);
			sendReply(request, corrID, DAQStatus.create(-95, err));
		}
	}

	private void handleSetting(AMQP.BasicProperties props, byte[] body, String corrID, String request) throws Exception {
		// Request membership is checked first. The integrity check runs before the body is
		// unmarshalled, and settingCount grows only after setData returns.
		if(!contains(request))
			throw new JobException(
				72,
				-98,
				"Unknown data request: "+request
			);
		new GSSUtil(getSecurityContext()).verify(props, body);
		DAQData.Reply sample = Marshaller.unmarshalReply(body);
		originalSetting = sample;
		setData(request, sample);
		settingCount.incrementAndGet();
	}

	private void sendReply(String request, String corrID, DAQData.Reply sample) {
		try {
			// As in the reading job, only the first of several consecutive send failures is
			// logged.
			sendReply(request, corrID, marsh.marshal(sample));
			failed = false;
		} catch (Exception e) {
			if(failed)
				return;
			failed = true;
			log.log(Level.WARNING, "Cannot send reply", e);
		}
	}

	private void sendReply(String request, String corrID, byte[] body) throws Exception {
		// The field is copied to a local because resetImpl may set it to null at any time.
		Channel channel = this.channel;

		if(channel == null) {
			log.severe("Server Setting sendReply - channel is null!!!");
			return;
		}

		// The sixth constructor argument is the correlation id; every other property is left null.
		AMQP.BasicProperties props = new AMQP.BasicProperties(null, null, null, null,
				null, corrID, null, null, null, null, null, null, null, null);

		try {
			// Confirms the exchange exists before publishing. In AMQP 0-9-1 a failed passive
			// declare is a channel error, so the channel also closes.
			channel.exchangeDeclarePassive(this.getExchange());
		} catch (IOException e) {
			log.severe(this + " reply not sent; exchange "+this.getExchange()+" does not exist");
			return;
		}
		
		channel.basicPublish(
			getExchange(), 
			"R."+request, 
			props, 
			body
		);
		sentCount.incrementAndGet();
	}

	@Override
	public void dispose() { 
		if(isDisposed())
			return;
		// disposeStarted and disposeEnded bracket the whole teardown, including disposal of the
		// delegate.
		if(disposeListener != null)
			disposeListener.disposeStarted();
		super.dispose();
		if(delegate != null) {
			delegate.dispose();
			delegate = null;
		}
		if(disposeListener != null)
			disposeListener.disposeEnded();
		log.info("Disposed "+this);
	}

	@Override
	public String toString() { 
		return "ServerSettingJob[exchange="+getExchange()
		+";queue="+getQueue()+";request="+getDataRequest()+"]";
	}

	@Override
	public void dataChanged(String request, DAQData.Reply sample) {
		if (isDisposed())
			return;

		// Only error samples trigger a reply. Zero codes echo originalSetting with an empty
		// correlation id; anything else is sent as is.
		if (sample != null && sample instanceof DAQData.Reply.ErrorSample) {
			DAQData.Reply.ErrorSample s = (DAQData.Reply.ErrorSample) sample;
			if (s.errorNumber == 0 && s.facilityCode == 0) {
				// send original setting as a reply without error
				sendReply(request, "", originalSetting);
			} else {
				// Example: facility 72 with errorNumber -28 gives 72 - 7168 = -7096, which is
				// sent. A combined status of exactly -7102 is not replied to.
				int status = s.facilityCode + s.errorNumber * 256;
				if (status != -7102) {
					// send error as a reply
					sendReply(request, "", sample);
				}
			}
		}
	}

	private String format(DAQData.Reply sample) {
		String text = null;
		if (sample instanceof DAQData.Reply.DoubleSample) {
			DAQData.Reply.DoubleSample s = ((DAQData.Reply.DoubleSample) sample);
			text = "DoubleSample value: "+Double.toString(s.value);
		} else if (sample instanceof DAQData.Reply.ErrorSample) {
			DAQData.Reply.ErrorSample es = ((DAQData.Reply.ErrorSample) sample);
			text = "ErrorSample error: "+es.message;
		}
		return text;
	}

	@Override
	public void addDataCallback(DataCallback callback) {
		if (callback == null)
			throw new NullPointerException();
		if (delegate != null)
			delegate.addDataCallback(callback);
	}

	@Override
	public void removeDataCallback(DataCallback callback) {
		if (callback == null)
			throw new NullPointerException();
		if (delegate != null)
			delegate.removeDataCallback(callback);
	}

	@Override
	public void handleCancel(String consTag) throws IOException {
	}

	@Override
	public void handleRecoverOk(String consTag) {
	}

}
