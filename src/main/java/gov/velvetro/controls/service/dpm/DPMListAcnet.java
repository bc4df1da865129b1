/*
 * Runs a DPM data-acquisition list over ACNET on one background thread that takes messages from a
 * queue and sends each outgoing request in turn. The caller-facing Impl methods only enqueue
 * messages, and reply handlers running on ACNET callbacks enqueue follow-up messages, so
 * discovery, opening the list, uploading properties and requests, starting, settings and teardown
 * all run in order on that thread. Discovery picks the server node. Opening yields a list id and a
 * multiple-reply context, whose handler is then swapped to pass data to the receiver. Each
 * blocking step waits on its handler's monitor until the reply arrives; a non-success status
 * throws AcnetStatusException, which the loop turns into a RESET. A listId of 0 means no list is
 * open.
 */
package gov.velvetro.controls.service.dpm;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.acnet.AcnetReply;
import gov.velvetro.controls.service.acnet.AcnetReplyHandler;
import gov.velvetro.controls.service.acnet.AcnetRequestContext;
import gov.velvetro.controls.service.acnet.AcnetStatusException;
import gov.velvetro.controls.service.proto.DPM;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

/**
 * Also serves as the Runnable for its own worker thread, which the constructor creates and starts.
 */
class DPMListAcnet extends DPMList implements Runnable {

	/**
	 * Task name that every request in this class is addressed to, both for discovery and for list
	 * operations.
	 */
	static final String DPM_TASK = "DPMD";

	final AcnetConnection connection;
	/**
	 * One direct buffer reused by every send: it is cleared, marshalled and flipped right before
	 * each request, so two sends must never overlap.
	 */
	final ByteBuffer sndBuf = ByteBuffer.allocateDirect(65536); // 64k
	/**
	 * Every reply or synthesized status is delivered through this receiver; its handler is set by
	 * startImpl and applySettingsImpl.
	 */
	final DPMList.DPMReceiver dpmRcv = new DPMList.DPMReceiver();

	final String discoveryNode;
	final Thread thread;

	/**
	 * True from startImpl until STOP or DISPOSE; it decides whether a successful open queues the
	 * upload-and-start sequence, and whether an idle poll triggers rediscovery.
	 */
	volatile boolean started = false;
	volatile String model;
	/**
	 * Server node taken from the discovery reply; every list request after discovery goes to it.
	 */
	volatile int dpmNode;
	/**
	 * Multiple-reply context from OPEN; STOP, RESET and DISPOSE cancel it.
	 */
	volatile AcnetRequestContext context;
	/**
	 * Each APPLY_SETTINGS message takes exactly one entry, so entries and messages are added in
	 * pairs.
	 */
	final LinkedBlockingQueue<DPM.Request.ApplySettings> settings = new LinkedBlockingQueue<DPM.Request.ApplySettings>();
	/**
	 * Set by enableSettings once authentication finishes, and disposed on DISPOSE.
	 */
	volatile GSSContext gss = null;

	private enum Message {
		DISCOVER, OPEN, SEND_PROPERTIES, SEND_LIST, START, ENABLE_SETTINGS, APPLY_SETTINGS, STOP, RESET, DISPOSE
	}

	final LinkedBlockingQueue<Message> msgQ = new LinkedBlockingQueue<Message>();

	/*
	 * Receive service discovery replies, and turn them into calls to the dataHandler
	 */
	private class ServiceDiscoveryReplyHandler implements AcnetReplyHandler, AcnetErrors {

		@Override
		public void handle(AcnetReply reply) {
			try {
				// On success the replying node becomes the list server and OPEN is queued before
				// the handler is told.
				if (reply.status() == ACNET_SUCCESS) {

					final DPM.Reply.ServiceDiscovery reply_sd = (DPM.Reply.ServiceDiscovery) DPM.Reply
							.unmarshal(reply.data());
					
					dpmNode = reply.server();
					msgQ.add(Message.OPEN);
					dpmRcv.handler.serviceFound(reply_sd);
					logger.info("DPM service found on " + reply_sd.serviceLocation);

				} else {
					
					logger.info("DPM service not found");
					// Every ref id in requests gets this fixed negative status through
					// deliverStatus before serviceNotFound is called.
					deliverStatus(-9711);
					dpmRcv.handler.serviceNotFound();
				}
			} catch (Exception e) {
				// A reply that fails to unmarshal or cast is treated the same as a failed
				// discovery.
				logger.info("DPM service not found");
				deliverStatus(-9711);
				dpmRcv.handler.serviceNotFound();
			}
		}
	}

	private class OpenListReplyHandler implements AcnetReplyHandler, AcnetErrors {

		@Override
		public void handle(AcnetReply reply) {

			try {
				if (reply.status() == ACNET_SUCCESS) {

					final DPM.Reply.OpenList reply_ol = (DPM.Reply.OpenList) DPM.Reply.unmarshal(reply.data());

					// The list id is written under this instance's lock, and notifyAll wakes any
					// thread waiting on this instance for it.
					synchronized (DPMListAcnet.this) {
						listId = reply_ol.list_id;
						DPMListAcnet.this.notifyAll();
					}

					// Later replies on the same context go to DataReplyHandler, so this handler
					// only sees the open reply.
					context.setReplyHandler(new DataReplyHandler());

					// The queued order puts properties and requests on the server before the list
					// starts; if start has not been called, nothing is uploaded here.
					if (started) {
						msgQ.add(Message.SEND_PROPERTIES);
						msgQ.add(Message.SEND_LIST);
						msgQ.add(Message.START);
					}

				} else {
					logger.fine("RESET OpenListReplyHandler " + reply.status());
					// RESET cancels the context and zeroes listId; if started, the next idle poll
					// then rediscovers.
					msgQ.add(Message.RESET);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Sends ClearList for the current list and blocks until the reply arrives; throws if the
	 * resulting status is not success.
	 */
	void clearList() throws AcnetStatusException, IOException, InterruptedException {

		final DPM.Request.ClearList request = new DPM.Request.ClearList();
		class ClearListHandler implements AcnetReplyHandler {
			int status;

			@Override
			public void handle(AcnetReply reply) {

				try {
					// Transport status is stored first, so if the payload does not unmarshal as
					// ListStatus, that status stands.
					status = reply.status();
					final DPM.Reply.ListStatus reply_a = (DPM.Reply.ListStatus) DPM.Reply.unmarshal(reply.data());
					status = reply_a.status;
				} catch (Exception e) {

				}
				// The requester holds this monitor from before the send until wait releases it, so
				// this notify cannot come before the wait.
				synchronized (this) {
					this.notify();
				}
			}
		}
		
		ClearListHandler handler = new ClearListHandler();

		request.list_id = listId;

		sndBuf.clear();
		request.marshal(sndBuf).flip();

		// Preset to success so that only an explicit failure status in the reply throws.
		handler.status = AcnetErrors.ACNET_SUCCESS;
		synchronized (handler) {

			connection.requestSingle(dpmNode, DPM_TASK, sndBuf, 1000, handler);
			handler.wait();
			if( handler.status != AcnetErrors.ACNET_SUCCESS) {
				throw new AcnetStatusException( handler.status);
			}
			
		}

	}
	
	/**
	 * One instance is reused across a whole upload loop; the caller resets status before each
	 * send.
	 */
	private class AddToListHandler implements AcnetReplyHandler  {
		int status;

		@Override
		public void handle(AcnetReply reply) {
			try {
				status = reply.status();
				final DPM.Reply.AddToList reply_a = (DPM.Reply.AddToList) DPM.Reply.unmarshal(reply.data());
				status = reply_a.status;
			} catch (Exception e) {

			}
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * Sends each entry in requests as its own AddToList round trip, with the map key as ref_id;
	 * for example, three requests mean three blocking exchanges, and the first failure aborts the
	 * rest.
	 */
	private void sendList() throws AcnetStatusException, IOException, InterruptedException {

		final DPM.Request.AddToList request = new DPM.Request.AddToList(); 
		final AddToListHandler handler = new AddToListHandler();

		request.list_id = listId;

		for (Map.Entry<Long, DPMList.Request> e : requests.entrySet()) {
			request.ref_id = e.getKey();
			request.drf_request = e.getValue().drf;

			sndBuf.clear();
			request.marshal(sndBuf).flip();

			
			handler.status = AcnetErrors.ACNET_SUCCESS;
			synchronized (handler) {

				connection.requestSingle(dpmNode, DPM_TASK, sndBuf, 1000, handler);
				handler.wait();
				if( handler.status != AcnetErrors.ACNET_SUCCESS) {
					throw new AcnetStatusException( handler.status);
				}
			}

		}
		// Cleared only after every entry was accepted; an exception leaves listModified as it was.
		listModified = false;
	}

	/**
	 * Sends each property as a DRF string of the form "#KEY:VALUE" with ref_id 0; for example,
	 * TYPE becomes "#TYPE:Java/ACNET".
	 */
	private void sendProperties() throws AcnetStatusException, IOException, InterruptedException {

		final DPM.Request.AddToList request = new DPM.Request.AddToList(); 
		final AddToListHandler handler = new AddToListHandler();

		request.list_id = listId;

		for (Map.Entry<String, String> p : properties.entrySet()) {
			request.ref_id = 0;
			request.drf_request = "#" + p.getKey() + ":" + p.getValue();

			sndBuf.clear();
			request.marshal(sndBuf).flip();

			handler.status = AcnetErrors.ACNET_SUCCESS;
			synchronized (handler) {

				connection.requestSingle(dpmNode, DPM_TASK, sndBuf, 1000, handler);
				handler.wait();
				if( handler.status != AcnetErrors.ACNET_SUCCESS) {
					throw new AcnetStatusException( handler.status);
				}
			}
		

		}
	}

	/**
	 * Drives the GSS handshake: each send carries the current token and waits for either an
	 * Authenticate reply (service name and next token) or a Status reply.
	 */
	class AuthHandler implements AcnetReplyHandler, AcnetErrors {
		private String serviceName = null;
		private byte[] token = new byte[0];
		private int status = ACNET_SUCCESS;
		private GSSContext gss = null;

		@Override
		synchronized public void handle(AcnetReply reply) {
			try {
				if (reply.status() == ACNET_SUCCESS) {

					final DPM.Reply reply_a = DPM.Reply.unmarshal(reply.data());

					if (reply_a instanceof DPM.Reply.Authenticate) {

						serviceName = ((DPM.Reply.Authenticate) reply_a).serviceName;
						token = ((DPM.Reply.Authenticate) reply_a).token;

						// A null token becomes empty so that initSecContext and the token length
						// in send still work.
						if (token == null)
							token = new byte[0]; 

					} else if (reply_a instanceof DPM.Reply.Status) {

						status = ((DPM.Reply.Status) reply_a).status;
					}
				} else {
					status = reply.status();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Notifies on every path, including exceptions, so send never waits past a reply.
			this.notify();
		}

		synchronized private void send() throws IOException, AcnetStatusException, InterruptedException {

			final DPM.Request.Authenticate request = new DPM.Request.Authenticate();

			request.list_id = listId;
			request.token = token;

			sndBuf.clear();
			request.marshal(sndBuf).flip();

			// Uses a 10 second timeout, longer than the 1 second used for the list requests.
			connection.requestSingle(dpmNode, DPM_TASK, sndBuf, 10000, this);
			wait();
			if (status != ACNET_SUCCESS) {
				throw new AcnetStatusException(status);
			}
		}

		/**
		 * The first send goes with an empty token to learn the service name; the loop then creates
		 * the context once, feeds each server token to initSecContext and sends the output, until
		 * the context is established.
		 */
		GSSContext authenticate() throws AcnetStatusException, GSSException, LoginException, IOException,
				InterruptedException {

			send();

			while (gss == null || !gss.isEstablished()) {

				if (gss == null)
					gss = createGSSContext(serviceName);

				// This gss is the handler's own field, separate from the outer one; the outer
				// field is set from the return value.
				token = gss.initSecContext(token, 0, token.length);

				send();
			}

			return gss;
		}
	}

	/**
	 * Only enqueues the message; errors are logged by the run loop and never reach the caller.
	 */
	@Override
	void enableSettingsImpl() throws GSSException, LoginException, AcnetStatusException {
		msgQ.add(Message.ENABLE_SETTINGS);
	}

	/**
	 * Authenticates, then sends 256 random bytes together with a MIC computed over them in the
	 * established context, and waits for a Status reply.
	 */
	private void enableSettings() throws GSSException, LoginException, AcnetStatusException, IOException, InterruptedException {

		gss = (new AuthHandler()).authenticate();

		final Random rnd = new Random();
		final byte[] message = new byte[256];

		rnd.nextBytes(message);

		final byte[] mic = gss.getMIC(message, 0, message.length, new MessageProp(true));
		final DPM.Request.EnableSettings request = new DPM.Request.EnableSettings();
		class EnableSettingsHandler implements AcnetReplyHandler {

			int status;

			@Override
			public void handle(AcnetReply reply) {

				try {
					// status is not preset here; if the reply does not unmarshal as Status, it
					// keeps the int default.
					final DPM.Reply.Status status_reply = (DPM.Reply.Status) DPM.Reply.unmarshal(reply.data());

					status = status_reply.status;

				} catch (Exception e) {

				} finally {
					synchronized (this) {
						this.notify();
					}
				}
			}
		}
		
		EnableSettingsHandler handler = new EnableSettingsHandler(); 

		request.list_id = listId;
		request.message = message;
		request.MIC = mic;

		sndBuf.clear();
		try { request.marshal(sndBuf).flip(); } catch(IOException e) { }

		synchronized (handler) {
	
			connection.requestSingle(dpmNode, DPM_TASK, sndBuf, 1000, handler);
			try { handler.wait(); } catch(InterruptedException e) { }
			if (handler.status != AcnetErrors.ACNET_SUCCESS) {
				throw new AcnetStatusException(handler.status);
			}
		}
	}

	/**
	 * Sends StartList for the current list with the model given to startImpl, which is an empty
	 * string until then.
	 */
	private final void startList() throws AcnetStatusException, IOException, InterruptedException {

		final DPM.Request.StartList request = new DPM.Request.StartList();
		class StartListHandler implements AcnetReplyHandler {
			int status;

			@Override
			public void handle(AcnetReply reply) {

				try {

					status = reply.status();

					final DPM.Reply.StartList reply_a = (DPM.Reply.StartList) DPM.Reply.unmarshal(reply.data());

					status = reply_a.status;

				} catch (Exception e) {

				} finally {
					synchronized (this) {
						this.notify();
					}
				}
			}
		}
		
		StartListHandler handler = new StartListHandler(); 

		request.list_id = listId;
		request.model = model;

		sndBuf.clear();
		request.marshal(sndBuf).flip();
		
		// Preset to success, then overwritten by the transport status and again by the StartList
		// payload status.
		handler.status = AcnetErrors.ACNET_SUCCESS;
		
		synchronized (handler) {

			connection.requestSingle(dpmNode, DPM_TASK, sndBuf, 1000, handler);
			handler.wait();
			if( handler.status != AcnetErrors.ACNET_SUCCESS) {
				throw new AcnetStatusException( handler.status);
			}
			
		}
	}

	/**
	 * Builds one SettingStatus per raw, scaled and text setting, all carrying the same status, and
	 * delivers them as one ApplySettings reply; for example, two raw settings and one text setting
	 * give three entries.
	 */
	private final void deliverApplySettingsStatus(DPM.Request.ApplySettings request, int statusVal) {

		final ArrayList<DPM.SettingStatus> statusArray = new ArrayList<DPM.SettingStatus>();

		for (DPM.RawSetting item : request.raw_array) {
			DPM.SettingStatus ss = new DPM.SettingStatus();

			ss.ref_id = item.ref_id;
			// The int status is narrowed to short.
			ss.status = (short) statusVal;
			statusArray.add(ss);
		}

		for (DPM.ScaledSetting item : request.scaled_array) {
			DPM.SettingStatus ss = new DPM.SettingStatus();

			ss.ref_id = item.ref_id;
			ss.status = (short) statusVal;
			statusArray.add(ss);
		}

		for (DPM.TextSetting item : request.text_array) {
			DPM.SettingStatus ss = new DPM.SettingStatus();

			ss.ref_id = item.ref_id;
			ss.status = (short) statusVal;
			statusArray.add(ss);
		}

		final DPM.Reply.ApplySettings applyReply = new DPM.Reply.ApplySettings();

		applyReply.status = statusArray.toArray(new DPM.SettingStatus[statusArray.size()]);
		applyReply.deliverTo(dpmRcv);
	}

	/**
	 * On success nothing is delivered here; only a non-success status synthesizes per-setting
	 * statuses for the caller.
	 */
	private final void applySettings(DPM.Request.ApplySettings request) throws AcnetStatusException, IOException, InterruptedException {
		class ApplySettingsHandler implements AcnetReplyHandler {
			int status;

			@Override
			public void handle(AcnetReply reply) {

				try {
					final DPM.Reply.Status reply_a = (DPM.Reply.Status) DPM.Reply.unmarshal(reply.data());
					status = reply_a.status;
				} catch (Exception e) {
					// When the payload is not a Status reply, the transport status is used
					// instead.
					status = reply.status();
					e.printStackTrace();
				} finally {
					synchronized (this) {
						this.notify();
					}
				}
			}
		}
		
		ApplySettingsHandler handler = new ApplySettingsHandler(); 

		request.list_id = listId;

		sndBuf.clear();
		request.marshal(sndBuf).flip();

		synchronized (handler) {
	
			// Settings get a 3 second timeout.
			connection.requestSingle(dpmNode, DPM_TASK, sndBuf, 3000, handler);
			handler.wait();
			
			if (handler.status != AcnetErrors.ACNET_SUCCESS) {
				deliverApplySettingsStatus(request, handler.status);
			}
		}
	}

	private class DataReplyHandler implements AcnetReplyHandler {

		@Override
		public void handle(final AcnetReply reply) {
			try {

				// A negative status resets the list, and when it is the context's final reply,
				// discovery is queued after the reset.
				if (reply.status() < 0) {
					logger.fine("RESET DataReplyHandler " + reply.status());
					msgQ.add(Message.RESET);

					if (reply.last()) {
						msgQ.add(Message.DISCOVER);
					}

				} else if (reply.status() == AcnetErrors.ACNET_SUCCESS) {

					// Successful data is unmarshalled and delivered to the receiver; positive
					// non-success statuses are ignored.
					DPM.Reply.unmarshal(reply.data()).deliverTo(dpmRcv);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the worker thread at once, so discovery is queued before startImpl is ever called.
	 */
	DPMListAcnet(AcnetConnection connection, String discoveryNode) {
		this.listId = 0;
		this.model = "";
		this.connection = connection;
		this.discoveryNode = discoveryNode;
		this.context = null;
		this.thread = new Thread(this);

		addProperty("TYPE", "Java/ACNET");
		addProperty("USER", System.getProperty("user.name", "n/a"));

		try {
			// Uses the part of the runtime name before '@'; any failure just leaves PID unset.
			addProperty("PID", ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
		} catch( Exception e) { }
		
		thread.start();
	}

	/**
	 * Delivers one Status reply per request ref id, reusing a single object whose timestamp and
	 * cycle are both the current time in milliseconds.
	 */
	@SuppressWarnings("unchecked")
	private void deliverStatus(int statusVal) {

		final DPM.Reply.Status dpmStatus = new DPM.Reply.Status();

		dpmStatus.status = (short) statusVal;
		dpmStatus.timestamp = System.currentTimeMillis();
		dpmStatus.cycle = dpmStatus.timestamp;

		for (Iterator<Long> it = requests.keySet().iterator(); it.hasNext();) {

			dpmStatus.ref_id = it.next().longValue();
			dpmStatus.deliverTo(dpmRcv);
		}
	}

	@Override
	public void run() {

		msgQ.add(Message.DISCOVER);

		while (true) {
			try {

				// The 2 second poll is the retry interval: a started instance with no open list
				// queues DISCOVER on each idle timeout.
				final Message msg = msgQ.poll(2, TimeUnit.SECONDS);

				if (msg == null) {
					if (started && listId == 0) {
						msgQ.add(Message.DISCOVER);
					}
					continue;
				}

				switch (msg) {
				case ENABLE_SETTINGS:
					try {
						enableSettings();
					} catch (Exception e) {
						logger.log(Level.WARNING, "exception enabling settings", e);
					}
					break;

				case DISCOVER:
					try {
						// Zeroing listId first makes SEND_PROPERTIES, SEND_LIST and START skip
						// their work until a new open reply arrives.
						synchronized (this) { listId = 0; }
						sndBuf.clear();
						(new DPM.Request.ServiceDiscovery()).marshal(sndBuf).flip();
						connection.requestSingle(discoveryNode, DPM_TASK, sndBuf, 2000, new ServiceDiscoveryReplyHandler());
					} catch (Exception e) { }
					break;
				case OPEN:
					try {
						sndBuf.clear();
						(new DPM.Request.OpenList()).marshal(sndBuf).flip();
						// The context stays open for the data stream that follows the open reply.
						this.context = connection.requestMultiple(dpmNode, DPM_TASK, sndBuf, 7000, new OpenListReplyHandler());
					} catch (Exception e) { }
					break;

				case SEND_PROPERTIES:
					try {
						if (listId != 0)
							sendProperties();
					} catch (Exception e) {
						msgQ.add(Message.RESET);
					}
					break;

				case SEND_LIST:
					try {
						if (listId != 0) {
							// Clearing first means the upload replaces the server's entries
							// instead of adding to them.
							clearList(); 
							sendList();
						}
					} catch (Exception e) {
						msgQ.add(Message.RESET);
					}
					break;

				case START:
					try {
						if (listId != 0)
							startList();
					} catch (Exception e) {
						msgQ.add(Message.RESET);
					}
					break;
				case APPLY_SETTINGS:
					// Exceptions here reach the outer catch without queuing RESET.
					applySettings(settings.poll());
					break;
				case STOP:
					// Clearing started also stops idle polls from rediscovering.
					started = false;
					if (context != null) {
						context.cancel();
						synchronized (this) { listId = 0; }
					}
					break;

				case RESET:
					if (context != null) {
						context.cancel();
						synchronized (this) { listId = 0; }
					}
					break;

				// Returning ends the thread; messages queued after this are never processed.
				case DISPOSE:
					try { if (gss != null) gss.dispose(); } catch (Exception e) {  }
					if (context != null)
						context.cancel();
					started = false;
					synchronized (this) { listId = 0; }
					return;
				}

			} catch (Exception e) {

			}

		}
	}

	/**
	 * Queues only START; if no list is open yet, startList is skipped, and the open reply later
	 * queues the full sequence because started is now true.
	 */
	@Override
	synchronized void startImpl(String model, DPMDataHandler dataHandler) {
		started = true;
		this.model = model;
		dpmRcv.handler = dataHandler;
		msgQ.add(Message.START);
	}

	@Override
	synchronized void sendPropertiesImpl() {
		msgQ.add(Message.SEND_PROPERTIES);
	}

	@Override
	synchronized void sendListImpl() {
		msgQ.add(Message.SEND_LIST);
	}

	@Override
	public void stopImpl() {
		msgQ.add(Message.STOP);
	}

	/**
	 * Without an open list, the request is dropped and no status is delivered.
	 */
	@Override
	void applySettingsImpl(DPM.Request.ApplySettings request, DPMDataHandler dataHandler)  {

		dpmRcv.handler = dataHandler;
		if (listId != 0) {
			settings.add(request);
			msgQ.add(Message.APPLY_SETTINGS);
		}
	}

	@Override
	void disposeImpl() {
		msgQ.add(Message.DISPOSE);
	}

	@Override
	public String toString() {
		String name = "-";

		try {
			if (listId != 0)
				name = connection.getName(dpmNode);

		} catch (Exception e) {
		}

		// The list id is printed as hex with at least four digits, so 26 shows as 0x001a.
		return String.format("DPMListAcnet:%s list:0x%04x size:%d %s", name, listId, requests.size(), context);
	}

	/**
	 * Standalone monitor: once a second, sends a multicast discovery with a 500 ms reply window,
	 * prints each reply's location, load and count, then cancels and prints a blank line.
	 */
	public static void main(String[] args) throws AcnetStatusException, InterruptedException, IOException {

		class ServiceDiscoveryReplyHandler implements AcnetReplyHandler, AcnetErrors {

			boolean first = true;
			final HashMap<String, Integer> nodes = new HashMap<String, Integer>();

			@Override
			public void handle(AcnetReply reply) {
				try {
					if (reply.status() == ACNET_SUCCESS) {
						final DPM.Reply.ServiceDiscovery reply_sd = (DPM.Reply.ServiceDiscovery) DPM.Reply
								.unmarshal(reply.data());
						// Only the first reply in each round increments its location's count, so
						// the count is the number of rounds that location answered first; for
						// example, a node first in three rounds prints 3.
						int online = nodes.containsKey(reply_sd.serviceLocation)?nodes.get(reply_sd.serviceLocation):0;
						
						if (first) {
							nodes.put(reply_sd.serviceLocation, ++online);
							first = false;
						}
							
						System.out.printf("%12s %4d %5d\n",reply_sd.serviceLocation, reply_sd.load, online);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};


		final ServiceDiscoveryReplyHandler handler = new ServiceDiscoveryReplyHandler();
		AcnetConnection connection = AcnetConnection.open("TEST1");
		ByteBuffer sndBuf = ByteBuffer.allocateDirect(32768);
		
		while (true) {
			sndBuf.clear();
			(new DPM.Request.ServiceDiscovery()).marshal(sndBuf).flip();

			AcnetRequestContext context = connection.requestMultiple("MCAST", "DPMD", sndBuf, 500, handler);

			
			Thread.sleep(1000);
			context.cancel();
			
			// Re-arms first-reply counting for the next round.
			handler.first = true;
			System.out.println();
		}

	}
}
