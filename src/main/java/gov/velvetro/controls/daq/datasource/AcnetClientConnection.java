/*
 * Bridges a DAQ user to an ACNET scheduler. The constructor starts a DaqJob bound to this object,
 * then waits until setSchedulerInterface hands back a scheduler. Each outgoing request is
 * registered in outstandingRequests under a fresh cancel id before it goes to the scheduler.
 * Replies and timeouts come in through replyReceive and replyTimeout, are queued on callbacks, and
 * a dedicated thread running deliverCallbacks hands them to the matching AcnetClientReply.
 * closeConnection stops the job and wakes that thread so it exits, while static counters record
 * activity for reportStatistics and clearStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetClientReply;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetClientRMI;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.DefaultDaqItem;
import gov.velvetro.controls.daq.schedulers.AcnetClientInterface;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AcnetClientConnection extends DataSource
	implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static switch for diagnostic console output, shared by all instances and set through
	 * setClassBugs.
	 */
	private static transient boolean classBugs = false;

	/**
	 * Class-wide activity counters, shared by all instances and updated without locking;
	 * reportStatistics prints only the nonzero ones and clearStatistics resets them.
	 */
	private static transient int numAcnetClientConnection = 0;
	private static transient int numReplyError            = 0;
	private static transient int lastReplyError           = 0;
	private static transient int numReplyTimeout          = 0;
	private static transient int numCancelRequest         = 0;
	private static transient int numCloseConnection       = 0;
	private static transient int numPing                  = 0;
	private static transient int numReplyReceive          = 0;
	private static transient int numSendRequest           = 0;
	private static transient int numSendUSM               = 0;
	private static transient int	numCancelMultException = 0;
	private static transient int	numClientReplyReceiveException = 0;
	private static transient int	numCloseConnectionException = 0;
	private static transient int	numDeliverCallbackException = 0;
	private static transient int	numJobStartException = 0;
	private static transient int	numSchedulerCancelException = 0;
	private static transient int	numReportStatistics    = 0;
	private static transient Date lastClearedStatistics = null;
	
    /**
     * FIFO of pending replies and timeouts; it is also the monitor that producers notify and
     * deliverCallbacks waits on.
     */
    private transient LinkedList<QueuedReplyOrTimeout> callbacks = 
        new LinkedList<QueuedReplyOrTimeout>();
    /**
     * Set by closeConnection to make the delivery thread leave its loop.
     */
    private transient boolean jobOver = false;
    private transient DaqUser userConnection;
    /**
     * Filled in by setSchedulerInterface; the constructor polls until it becomes non-null.
     */
    private transient AcnetClientInterface scheduler = null;
    private transient byte acnetTrunk = 0;
    private transient byte acnetNode = 0;
    private transient String acnetTaskName = null;
	private transient int nextThreadId = 0;
	private transient DaqJob job = null;
	/**
	 * Last cancel id handed out; RequestReply pre-increments it, so the first id is 1.
	 */
	private transient int nextCancelId = 0;
	/**
	 * Requests still waiting for replies, keyed by cancel id. It is synchronized because caller
	 * threads add and remove entries while the delivery thread reads them.
	 */
	private transient Map<Integer, RequestReply> outstandingRequests = 
		Collections.synchronizedMap(new HashMap<Integer, RequestReply>());
	
	private AcnetClientRMI acnetClientRMI = null;
	
	public AcnetClientConnection(DaqUser userConnection)
		throws AcnetException {
		
		super(25);
		
		numAcnetClientConnection++;
		
		// The delivery thread starts first, so it is already waiting on callbacks when replies
		// begin to arrive.
		new Thread(
			new Runnable() {
				public void run() {
					Thread.currentThread().setName("AcnetClientCallback_" + 
														nextThreadId);
					deliverCallbacks();
				}
			}).start();

        //  create, start a job to link the scheduler to this object
        
        this.userConnection = userConnection;

	    AcceleratorSource source = new AcceleratorSource();
	    AcnetClientConnection connection = this;
	    DefaultDaqItem item = new DefaultDaqItem();
	    DefaultDataEvent event = new DefaultDataEvent();
	    DaqJobControl control = new DaqJobControl();
		// The job receives this object as its connection, and the scheduler must come back through
		// setSchedulerInterface before the wait below runs out.
		job = new DaqJob(source, connection, item, event, this.userConnection,
		    control);
		
		// If the job fails to start, the failure is counted and logged and the constructor throws
		// AcnetException.
		try {
			job.start();
		} catch (Exception e) {
			numJobStartException++;
			System.out.println("AcnetClientConnection, job.start failed");
			e.printStackTrace();
			throw new AcnetException(
						  "AcnetClientConnection, job.start failed " + this);
		}
		if (classBugs) {
		    System.out.println("AcnetClientConnection, started job; waiting " +
		        "on scheduler");
		}
		// Polls for the scheduler. Because of the pre-decrement from 100, the loop checks at most
		// 99 times with a 50 ms sleep after each miss, so it waits about 4.95 seconds before
		// giving up.
		int retries = 100;
		while (--retries > 0) {
			if (scheduler != null) break;
			try {Thread.sleep(50);} catch (Exception e) {}
		}
		
		// Without a scheduler every send and cancel would fail, so construction is aborted.
		if (scheduler == null) {
			throw new AcnetException(
						  "AcnetClientConnection, cannot get scheduler " + this);
		}
		if (classBugs) {
		    System.out.println("AcnetClientConnection, started job; ready " +
		        this);
		}
	}
	
	/**
	 * Stops the job, then clears the job field so repeated calls do nothing. jobOver is set and
	 * callbacks notified so the delivery thread wakes and exits. If job.stop throws, jobOver stays
	 * false and that thread keeps waiting.
	 */
	public void closeConnection() {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, closeConnection " + this);
		}
		numCloseConnection++;
		
		if (job != null) {
			try {
				job.stop();
				jobOver = true;
				synchronized(callbacks) {
				    callbacks.notify();
				}
			}catch(Exception e) {
				numCloseConnectionException++;
				System.out.println(toString() + " closeConnection " + e);
				e.printStackTrace();
			}
			job = null;
		}
	}

	public byte getEngineTrunk() {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, getEngineTrunk");
		}
		return acnetTrunk;
	}
	
	public byte getEngineNode() {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, getEngineNode");
		}
		return acnetNode;
	}
	
	public String getEngineTaskName() {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, getEngineTaskName: " +
		    						acnetTaskName);
		}
		return acnetTaskName;
	}
	
	public void ping() {
		numPing++;
		if (classBugs) {
		    System.out.println("AcnetClientConnection, ping");
		}
	}

    /**
     * Supplies the scheduler the constructor waits for, along with the trunk, node and task name
     * that the getEngine methods return.
     */
    public void setSchedulerInterface(AcnetClientInterface scheduler,
									  byte acnetTrunk,
									  byte acnetNode,
									  String acnetTaskName) {
        this.scheduler = scheduler;
		this.acnetTrunk = acnetTrunk;
		this.acnetNode = acnetNode;
		this.acnetTaskName = acnetTaskName;
        if (classBugs) {
            System.out.println(
                "AcnetClientConnection, " + "setSchedulerInterface " + 
                    scheduler + ", trunk: " + acnetTrunk + ", " +
                    "node: " + acnetNode + ", name: " + acnetTaskName);
        }
    }
    
	/**
	 * Runs on the thread started by the constructor. It waits on callbacks until an item is queued
	 * or jobOver is set, and it leaves as soon as jobOver is set, even if items remain queued.
	 * Each item is matched to its RequestReply by id outside the lock, so slow client callbacks do
	 * not block replyReceive or replyTimeout.
	 */
	private void deliverCallbacks() {
		while (true) {
		    Object object = null;
		    QueuedReplyOrTimeout qrot;
		    synchronized (callbacks) {
				while (callbacks.isEmpty() && !jobOver) {
				    try {
						callbacks.wait();
					} catch (InterruptedException e) {}
				}
		        if (callbacks.isEmpty() || jobOver) break;
		        qrot = callbacks.removeFirst();
			}
			
			if (qrot != null) {
				if (classBugs) {
				    System.out.println("AcnetClientConnection, deliver " +
				        "callbacks " + this + "\r\n" + qrot);
				}
				
				RequestReply reply = 
					outstandingRequests.get(new Integer(qrot.id));
					
				try {
					// A non-null header marks a reply; a null header is the timeout form that
					// replyTimeout builds.
					if (qrot.header != null) {
						// A multiple-reply stream with no registered request has already been
						// cancelled here or was never tracked, so the scheduler is told to stop
						// sending it.
						if ((reply == null) && qrot.header.isMult()) {
							if (classBugs) {
								System.out.println("AcnetClientConnection, " +
													"canceling unwanted reply " +
													this + "\r\n" + qrot);
							}
							try {
								scheduler.acnetCancelRequest(qrot.id);
							}catch(Exception se) {
								numSchedulerCancelException++;
							}
						}else {
							// A single reply completes its request and is unregistered; a
							// multiple-reply request stays registered for the replies that follow.
							if (!qrot.header.isMult()) {
								outstandingRequests.remove(new Integer(qrot.id));
							}
							reply.clientReply.clientReplyReceive(reply.cancelId,
																 qrot.header,
																 qrot.message,
																 qrot.time);
						}
					}else {
						// A timeout for an id that is no longer registered is dropped.
						if (reply != null) {
							outstandingRequests.remove(new Integer(qrot.id));
							reply.clientReply.clientReplyTimeout(qrot.id);
						}
					}
				}
				catch(Exception e) {
					numDeliverCallbackException++;
					System.out.println("AcnetClientConnetion " +
										"deliverCallbacks " + e);
					e.printStackTrace();
					System.out.println(qrot);
					System.out.println(reply);
				}
			}
		}
	}

	public void acnetSendUSM(
			String node, String taskName,
			AcnetMessage   message) 
				throws AcnetException, RemoteException{

		numSendUSM++;
		
		if (classBugs) {
		    System.out.println("AcnetClientConnection, acnetSendUSM " +
		        this + "\r\n" + node + ", taskName: " + taskName + ", " +
		        "msg: " + message);
		}
		
		// Unsolicited message: no id is allocated and nothing is registered, so no reply is
		// tracked.
		scheduler.acnetSendUSM(node, taskName, message);
	}

	public int acnetSendRequest(
			String node, String taskName,
			AcnetMessage   message,
			boolean           multiple,
			AcnetClientReply clientReply,
			boolean expectReply,
			boolean retried,
			int                timeout) 
				throws AcnetException, RemoteException {
		
		if (classBugs) {
		    System.out.println("AcnetClientConnection, acnetSendRequest " +
		        this + "\r\n" + node + ", taskName: " + taskName + ", " +
		        "msg: " + message);
		}
		
		numSendRequest++;
		
		// Constructing the RequestReply allocates the cancel id and registers it before the
		// scheduler sees the request, so a reply arriving at once already finds its entry.
		RequestReply req = new RequestReply(multiple, clientReply);
		
		scheduler.acnetSendRequest(node,
								   taskName,
								   message,
								   req.cancelId,
								   multiple,
								   expectReply,
								   retried,
								   timeout);
								   
		// Callers keep this id to pass to acnetCancelRequest; replies are routed by the same id.
		return req.cancelId;
	}

	public void acnetCancelRequest(int cancelId) 
				throws AcnetException, RemoteException {

		if (classBugs) {
		    System.out.println("AcnetClientConnection, " +
		        "acnetCancelRequest " + this + ", id: " + cancelId);
		}

		numCancelRequest++;
		
		// Removing the entry first makes cancel idempotent: a second cancel for the same id finds
		// nothing and returns without contacting the scheduler.
		RequestReply reply = 
			outstandingRequests.remove(new Integer(cancelId));
			
		if (reply == null) return;
								   
		scheduler.acnetCancelRequest(cancelId);
	}

	public void setRMICallback(AcnetClientRMI callB) {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, setRMICallback: " + callB);
		}
		acnetClientRMI = callB;
	}

	public AcnetClientRMI getRMICallback() {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, getRMICallback: " + 
		        acnetClientRMI);
		}
		return acnetClientRMI;
	}
						
	public String toString() {
		return("AcnetClientConnection");
	}

    public static void setClassBugs(boolean bugState) {
        classBugs = bugState;
    }
    
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	/**
	 * Constructing QueuedReplyOrTimeout enqueues it and wakes the delivery thread, so the reply
	 * reaches the client on that thread, not on the caller's.
	 */
	public void replyReceive(int id,
			   				 AcnetHeader header,
			   				 AcnetMessage msg,
			   				 long        time) {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, replyReceive " +
		        this + "\r\n" + header);
		}
		numReplyReceive++;
		QueuedReplyOrTimeout qrot = 
			new QueuedReplyOrTimeout(id, header, msg, time);
	}
	
	/**
	 * Queues a timeout as an entry with a null header and message, which deliverCallbacks treats
	 * as a timeout.
	 */
	public void replyTimeout(int id) {
		if (classBugs) {
		    System.out.println("AcnetClientConnection, replyTimeout, id: " + id);
		}
		numReplyTimeout++;
		QueuedReplyOrTimeout qrot = new QueuedReplyOrTimeout(id, null, null, 0);
	}

	/**
	 * Entry in outstandingRequests. Its constructor takes the next cancel id and registers itself,
	 * so creating one is enough to make a request deliverable.
	 */
	public class RequestReply {
		int										cancelId;
		boolean									isMult;
		AcnetClientReply				clientReply;
		
		public RequestReply(boolean              isMult,
							AcnetClientReply clientReply) {
			
			this.isMult        = isMult;
			cancelId           = ++nextCancelId;
			this.clientReply   = clientReply;
			outstandingRequests.put(new Integer(cancelId), this);
		}
		
		public String toString() {
			return ("RequestReply, id: " + cancelId +
					", isMult: " + isMult +
					", clientReply: " + clientReply);
		}
	}
	
	/**
	 * Queued reply or timeout. The constructor appends itself to callbacks and notifies under that
	 * lock, so every instance built is delivered.
	 */
	public class QueuedReplyOrTimeout {
		int								id;
		AcnetHeader					header;
		AcnetMessage				message;
		long							time;
		
		public QueuedReplyOrTimeout(int id,
					AcnetHeader header,
					AcnetMessage msg,
					long        time) {
			this.id      = id;
			this.header  = header;
			this.message = msg;
			this.time    = time;
			
			synchronized(callbacks) {
				callbacks.add(this);
				callbacks.notify();
			}
		}
		
		public String toString() {
			return("QueuedReplyOrTimeout, hdr: " + header +
						 "\r\n\tmsg: " + message +
						 "\r\n\t" + new Date(time));
		}
	}

	/**
	 * Builds a report of the static counters, skipping any that are zero; lastReplyError is shown
	 * as hex of its low 16 bits.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nAcnetClientConnection statistics:");
		if (numAcnetClientConnection != 0)	sb.append("\r\n\tnumAcnetClientConnection: " + numAcnetClientConnection);
		if (numSendRequest != 0)			sb.append("\r\n\tnumSendRequest: " + numSendRequest);
		if (numReplyReceive != 0)			sb.append("\r\n\tnumReplyReceive: " + numReplyReceive);
		if (numReplyError != 0)				sb.append("\r\n\tnumReplyError: " + numReplyError);
		if (numCancelRequest != 0)			sb.append("\r\n\tnumCancelRequest: " + numCancelRequest);
		if (numReplyTimeout != 0)			sb.append("\r\n\tnumReplyTimeout: " + numReplyTimeout);
		if (numSendUSM != 0)				sb.append("\r\n\tnumSendUSM: " + numSendUSM);
		if (numReplyTimeout != 0)			sb.append("\r\n\tnumReplyTimeout: " + numReplyTimeout);
		if (numReplyError != 0)				sb.append("\r\n\tnumReplyError: " + numReplyError);
		if (lastReplyError != 0)			sb.append("\r\n\tlastReplyError: " + Integer.toHexString(lastReplyError & 0xFFFF));
		if (numCloseConnection != 0)		sb.append("\r\n\tnumCloseConnection: " + numCloseConnection);
		if (numPing != 0)					sb.append("\r\n\tnumPing: " + numPing);
		if (numCancelMultException != 0)	sb.append("\r\n\tnumCancelMultException: " + numCancelMultException);
		if (numClientReplyReceiveException != 0)	sb.append("\r\n\tnumClientReplyReceiveException: " + numClientReplyReceiveException);
		if (numCloseConnectionException != 0)		sb.append("\r\n\tnumCloseConnectionException: " + numCloseConnectionException);
		if (numDeliverCallbackException != 0)		sb.append("\r\n\tnumDeliverCallbackException: " + numDeliverCallbackException);
		if (numJobStartException != 0)				sb.append("\r\n\tnumJobStartException: " + numJobStartException);
		if (numSchedulerCancelException != 0)		sb.append("\r\n\tnumSchedulerCancelException: " + numSchedulerCancelException);
		if (lastClearedStatistics != null)	sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)		sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets the counters and stamps the clear time. numReportStatistics is left untouched, so it
	 * keeps counting reports across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numAcnetClientConnection = 0;
		numSendRequest = 0;
		numReplyReceive = 0;
		numReplyError = 0;
		numCancelRequest = 0;
		numReplyTimeout = 0;
		numSendUSM = 0;
		numReplyTimeout = 0;
		numReplyError = 0;
		lastReplyError = 0;
		numCloseConnection = 0;
		numPing = 0;
		numCancelMultException = 0;
		numClientReplyReceiveException = 0;
		numCloseConnectionException = 0;
		numDeliverCallbackException = 0;
		numJobStartException = 0;
		numSchedulerCancelException = 0;
	}
}
