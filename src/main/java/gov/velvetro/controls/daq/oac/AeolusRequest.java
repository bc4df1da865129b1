package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//Forwards posted alarm transitions to AEOLUS over the ALARMR connection.
//Posts are queued as deferred requests and sent from a 1 second wakeup timer.
public class AeolusRequest
	extends AcnetReplier 
	implements AcnetReply, DataEventObserver{
	private static boolean classBugs = false;
	private static AcnetConnection alarmr = null; //alarming reply connection
	/**
	 * Node in the high byte, trunk in the low byte: node 0x12 with trunk 0x34 gives 0x1234.
	 */
	private static short localNodeTrunk = (short)0;
	private static DataEvent wakeupEvent = null;

	/**
	 * Transitions waiting for the next wakeup. Post keeps at most one bad and one good entry per
	 * callback here.
	 */
	private static LinkedList<PostedAlarm> deferredRequests = null;
	/**
	 * Bad transitions already sent to AEOLUS; the matching good transition removes them.
	 */
	private static LinkedList<PostedAlarm> activeRequests = null;
	/**
	 * Entries carried by the outstanding alarm list; put back on the deferred queue if it fails.
	 */
	private static LinkedList<PostedAlarm> sentRequests = new LinkedList<PostedAlarm>();

	/**
	 * Non-null while a send or connect request is outstanding; sendMessage waits until a reply or
	 * timeout clears it.
	 */
	private static AcnetConnection.AcnetSendRequest activeAeolusRequest;
	private static boolean aeolusConnected = false; //AEOLUS currently reachable
	
	/*
	 * status variables
	 */
	private static int numAeolusRequests = 0; // User requests (includes numInvalidTypecode, numBigClear)
	private static int numInvalidTypecode = 0; // invalid request type
	private static int numCancels = 0; // cancels seen
	private static int numUSMs = 0; // unexpected USMs from static connection

	private static int numAeolusConnectionRequestErrors = 0;
	
	private static int numAlarmsSends = 0; //sendMessage requests
	private static int numAlarmsSendsError = 0; //sendMessage errors
	
	private static int numSendMessageConnectionTry = 0; //times we tried to re-establish the AEOLUS connection
	private static int numSendMessageActiveBusy = 0; // times the AEOLUS connection was still running
	private static int numSendMessageEmpty = 0; // times we attempted to send data, and nothing was there.
	private static int numThrottleConnectionTries = 0; //times we were throttled from reconnecting for 15 seconds

	private static int numUpdateWakes = 0; //wakeup timer updates
	private static int numUpdateWakesComplete = 0; //wakeup timer updates completed
	private static int numBigClear = 0; //times we erased all posted request
	private static int numSendMessage = 0; //times we actually sent a message to AEOLUS
	private static int numSendMessageException = 0; //exceptions thrown in sendMessage()
	private static String lastSendMessageException = null;
	private static int numSendMessagePackets = 0; //alarm entries sent
	private static int numAeolusConnection = 0; //connection attempts made by connectToAeolus()

	private static Date lastConnectionTry = null;
	
	private static int lastAlarmsSendsError = 0;
	
	private static int numAlarmsReplyError = 0; //error returned while replying to a possible ACNET request
	private static int lastAlarmsReplyError = 0;
	
	private static int numAlarmsReplyTimeout = 0;
	
	private static int numAlarmsReplyRetries = 0;

	private static Date lastClearedStatistics = null;
	private static int numReportStatistics = 0;

	public static String aeolusNode = "ALARMS";
	
	//big clear observers
	private static List<BigClearObserver> bigClearObservers = new LinkedList<BigClearObserver>();
	
	/**
	 * The superclass receives the static alarmr as it is at construction time, so alarmr must be
	 * connected before any instance is built.
	 */
	private AeolusRequest(){
		super(alarmr);
	}

	/**
	 * Sets up the queues and the ALARMR connection once, on first use. A null deferredRequests
	 * means nothing has been set up yet, and dumpPools relies on that. The connection is made
	 * before the instance so that super(alarmr) gets a live connection.
	 */
	private static void initAeolus(){
		if(deferredRequests == null){
			deferredRequests = new LinkedList<PostedAlarm>();
			activeRequests = new LinkedList<PostedAlarm>();
			alarmr = AcnetInterface.connect("ALARMR");
			AeolusRequest ar = new AeolusRequest();
			ar.scheduleWakeup(); //establish a regular resync interval
		}
	}
	
	@Override
	public String toString(){
		
		// Valid only after initAeolus has created the queues.
		return "AeolusRequest: active: "+activeRequests.size()+", deferred: "+deferredRequests.size()+", connected: "+aeolusConnected;
	}
	
	/**
	 * Queues one alarm transition for a callback. A good transition for an alarm that is neither
	 * active nor deferred is dropped. A good transition that only cancels a deferred bad one
	 * removes that entry and is not queued. A bad transition for an already active alarm drops any
	 * deferred good and is not queued unless clearAlarm is set.
	 */
	public static void post(WhatDaq device, byte[] parameters, int statusBits, int reading, boolean goingBad, int statusOfStatus, AlarmPoster callback, boolean clearAlarm){
		boolean sendIt = false;
		initAeolus();
		PostedAlarm pa = new PostedAlarm(device,parameters,statusBits,reading,goingBad, statusOfStatus,callback, clearAlarm);
		if(classBugs) System.out.println("AeolusRequest posting "+pa+", goingBad: "+goingBad);
		boolean isPosted = isOnQueue(activeRequests,true, callback);
		boolean deferredBad = isOnQueue(deferredRequests,true,callback);
		boolean deferredGood = isOnQueue(deferredRequests,false,callback);
		if(isPosted || deferredBad || deferredGood){ //if we know about it
			if(isPosted){ // and it's posted to the driver
				if(goingBad == false && !deferredBad && !deferredGood){ //and now going good, with no bad or good queued behind it
					sendIt = true; //send the housecleaning request to the driver
				}
			}
		} else { //we don't know about it
			if(!goingBad){
				if(clearAlarm){ //an alarm clear for something we never posted; drop it silently
					return;
				}
				System.out.println("AeolusRequest, chucking: "+device+", goingBad: "+goingBad+", isPosted: "+isPosted+", deferredBad: "+deferredBad+", deferredGood: "+deferredGood);
				System.out.println("AeolusRequest, extraneous goingGood: "+device);
				return;		
			}
			//we don't know about this alarm, but it is just going bad
			sendIt = true;
		}
		// Reaching here with isPosted false means the alarm is known only from the deferred queue,
		// so it falls through and replaces the queued entry of the same polarity.
		if(!sendIt){
			if(isPosted){
				if(!goingBad){
					removeFromQueue(deferredRequests,true,callback);
					System.out.println("AeolusRequest, chucking deferred bad: "+device+", goingBad: "+goingBad+", isPosted: "+isPosted+", deferredBad: "+deferredBad+", deferredGood: "+deferredGood);
					return;
				}
				if(goingBad && !clearAlarm){
					System.out.println("AeolusRequest, chucking deferred good: "+device+", goingBad: "+goingBad+", isPosted: "+isPosted+", deferredBad: "+deferredBad+", deferredGood: "+deferredGood);
					removeFromQueue(deferredRequests, false, callback); //remove it
					return;
				}
			}
		}
		synchronized(alarmr){
			if(goingBad && deferredBad){
				//replace the deferred bad request with this one
				removeFromQueue(deferredRequests, true, callback);
			}
			if(!goingBad && deferredGood){
				//replace the deferred good request with this one
				removeFromQueue(deferredRequests, false, callback);
			}
			// The replacement above keeps at most one deferred entry per callback and polarity.
			deferredRequests.add(pa);
		}
	}

	/**
	 * Matches by callback identity, not equals, and by polarity.
	 */
	private static boolean isOnQueue(LinkedList<PostedAlarm> l, boolean alarmSetting, AlarmPoster callback){
		initAeolus();
		synchronized(alarmr){
			for(Iterator i = l.iterator(); i.hasNext(); ){
				PostedAlarm pa = (PostedAlarm)i.next();
				if(pa.callback == callback && pa.isBad == alarmSetting){
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * Removes every entry matching the callback and polarity, not just the first.
	 */
	private static void removeFromQueue(LinkedList<PostedAlarm> l, boolean alarmSetting, AlarmPoster callback){
		initAeolus();
		synchronized(alarmr){
			for(Iterator i = l.iterator(); i.hasNext(); ){
				PostedAlarm pa = (PostedAlarm)i.next();
				if(pa.callback == callback && pa.isBad == alarmSetting){
					i.remove();
				}
			}
		}
	}

	private void bigClear(){
		/*
		 * clears all active and deferred alarms, telling each poster,
		 * and notifies the big clear observers before and after.
		 */
		if(classBugs) System.out.println(this+" bigClear ");
		numBigClear++;
		
		synchronized(bigClearObservers){
			for(BigClearObserver bco:bigClearObservers){
				bco.beforeBigClear();
			}
		}
		
		// The queues are emptied before the callbacks run, so a callback that posts again starts
		// from empty queues. Posting from the same thread does not deadlock because the lock is
		// reentrant.
		synchronized(alarmr){ //queues and status variables are protected by the alarmr connection.
			LinkedList<PostedAlarm> acopy = new LinkedList<PostedAlarm>(activeRequests);
			LinkedList<PostedAlarm> dcopy = new LinkedList<PostedAlarm>(deferredRequests);
			activeRequests.clear();
			deferredRequests.clear();
			sentRequests.clear();
			
			for(PostedAlarm pa:acopy){
				if(classBugs) System.out.println(this+" bigClear active, clearing "+pa);
				pa.callback.clear();
			}
			for(PostedAlarm pa:dcopy){
				if(classBugs) System.out.println(this+" bigClear deferred, clearing "+pa);
				pa.callback.clear();
			}
		}

		// Observers run outside the alarmr lock, both before and after the clear.
		synchronized(bigClearObservers){
			for(BigClearObserver bco:bigClearObservers){
				bco.afterBigClear();
			}
		}
	}
	/**
	 * wakeupEvent is static, so one timer serves all instances, and its observer is the instance
	 * that first scheduled it.
	 */
	private void scheduleWakeup(){
		if(wakeupEvent == null){
			wakeupEvent = new DeltaTimeEvent(1000L,false); //1 second
			wakeupEvent.addObserver(this);
		}	
	}
	public void update(DataEvent event, DataEvent eventList){//timer expired
		if(event == wakeupEvent){
			numUpdateWakes++;
			sendMessage();
			numUpdateWakesComplete++;
		}
	}
	
	/**
	 * Runs once per wakeup. If not connected, it only tries to connect and sends nothing that
	 * tick. While a request is outstanding it waits. Otherwise it sends up to 127 deferred entries
	 * in one message.
	 */
	private void sendMessage(){

		try{
			synchronized(alarmr){
				if(!aeolusConnected){
					numSendMessageConnectionTry++;
					connectToAeolus();
					return;
				}
				if(activeAeolusRequest != null){ //previous request still outstanding
					numSendMessageActiveBusy++;
					return;
				} else {
					int numEntries = deferredRequests.size();
					if(numEntries == 0){
						numSendMessageEmpty++;
						return;
					}
					// The count is written as a single signed byte, and 127 is its largest
					// positive value.
					if(numEntries > 127){
						numEntries = 127; //at most 127 entries per message
					}
					int actualMessageSize = 1+1;//type byte + count byte
					// Worst case is 2 + 46 * 127 = 5844 bytes.
					AcnetMessage msg = new AcnetMessage(actualMessageSize + 46 * numEntries); //per entry: 16 bytes + up to 30 parameter bytes
					msg.putNextByte((byte)0xe); //incoming alarm list
					msg.putNextByte((byte)numEntries);
					Iterator i = deferredRequests.iterator();
					try {
						for( ;i.hasNext() && numEntries > 0; numEntries--){
							PostedAlarm alarm = (PostedAlarm)i.next();
							// The 16 fixed bytes include this size byte: size, flag, 2 status,
							// trunk, node, 2 zero, 4 index, 4 reading.
							int sizeEntry = 1 + 15;
							int size = 0;
							// A good entry sends no parameters and ends the active bad entry for
							// its callback.
							if(!alarm.isBad){ //we don't care what's in it.
								//remove it from active queue.
								removeFromQueue(activeRequests,true,alarm.callback);
							} else {
								if(alarm.parameters == null){
									size = 0;
								} else {
									size = alarm.parameters.length;		
								}
								if(size > 30){
									if(classBugs) System.out.println("AeolusRequest, parameter size is "+size+", "+alarm);
									size = 30;
								}
								sizeEntry += size;
								}
							
							//entry: byte size, byte status-of-status flag, short statusBits, byte trunk, byte node,
							//short 0, int device index, int reading, then the parameters
							msg.putNextByte((byte)sizeEntry);
							// Running total of bytes written. For example, three entries with 10
							// parameter bytes each give 2 + 3 * 26 = 80.
							actualMessageSize += sizeEntry;
							msg.putNextByte((byte)(alarm.callback.isStatusOfStatus()? 1:0)); //variable is status of status
							msg.putNextShort((short)(alarm.statusBits));
							msg.putNextByte((byte)alarm.device.getTrunk());
							msg.putNextByte((byte)alarm.device.getNode());
							msg.putNextShort((short)0);
							msg.putNextInt(alarm.device.getDeviceIndex());
							if(alarm.callback.isStatusOfStatus()){ //put the status of the status of the device.
								msg.putNextInt(alarm.sos); 
							} else {
								msg.putNextInt(alarm.reading); 
							}
							if(size != 0){
								msg.putNextBytes(alarm.parameters, size);
							}

							// Each sent entry leaves the deferred queue; only bad ones stay
							// tracked as active.
							i.remove(); //remove from deferred queue
							sentRequests.add(alarm);
							if(alarm.isBad){ //and add to active queue
								activeRequests.add(alarm);
							}
							numSendMessagePackets++;
						}
					} catch(Exception xe){
						System.out.println("whoa, msg: "+msg+", actualMessageSize: "+actualMessageSize);
						throw xe;
					}
					int timeoutSec = 30;
					numSendMessage++;
					if(classBugs) System.out.println("Sending alarm to AEOLUS");
					// Timeout is 30 * 1000 = 30000 ms. This instance receives the reply.
					activeAeolusRequest = alarmr.acnetSendRequest(aeolusNode, "AEOLUS", msg.getMessage(), actualMessageSize, 0, false, this, timeoutSec!=0, timeoutSec!=0, timeoutSec*1000);
					// On a failed transmit the outstanding marker is cleared so the next wakeup
					// can send again.
					if(!activeAeolusRequest.transmit()){
						int rc = activeAeolusRequest.getSendRequestStatus();
						if(classBugs) System.out.println("aeolus, sendMessage() error = "+rc);
						numAlarmsSendsError++;
						activeAeolusRequest=null;
						requeueSent();
					}
				}
			}
		} catch(Exception xe){
			numSendMessageException++;
			lastSendMessageException = xe.toString();
			System.out.println(lastSendMessageException);
			xe.printStackTrace();
		}	
	}
	/**
	 * aeolusConnected becomes true only here, on a zero-status reply, which is how the connect
	 * request from connectToAeolus takes effect.
	 */
	public boolean replyReceive(AcnetHeader acnetHeader, byte[] data, int len, long tag){
		synchronized(alarmr){
			if(acnetHeader.getStatus() != 0){
				//an error reply drops the connection; it is re-established on the next wakeup
				numAlarmsReplyError++;
				lastAlarmsReplyError = acnetHeader.getStatus();
				if(classBugs) System.out.println("AEOLUS alarms setting reply acnetHeader error: "+acnetHeader);
				aeolusConnected = false;
				requeueSent();
			} else {
				if(!aeolusConnected){ 
					System.out.println("Connected to AEOLUS");
					aeolusConnected = true;
				}
				sentRequests.clear();
			}
			if(classBugs){
				System.out.print("AeolusRequest, replyLength: "+(len)+" ");
				for(int i = 0; i < len; i++) System.out.print(Integer.toHexString(data[i]&0xff)+" ");
				System.out.println("");
			}
			activeAeolusRequest=null; //the request completed, whatever it might have been
		}
		return true;
	}
	/**
	 * A timeout marks AEOLUS unreachable, so the next wakeup goes through connectToAeolus.
	 */
	public boolean replyTimeout(int timeNumber, long tag, AcnetConnection.AcnetSendRequest request){
		synchronized(alarmr){
			if(classBugs) System.out.println("AEOLUS Alarms reply timeout, number "+timeNumber);
			numAlarmsReplyTimeout++;
			//the timeout resets the connection to AEOLUS.
			aeolusConnected = false;
			activeAeolusRequest=null;//the request timed out.
			requeueSent();
		}
		return true;
	}

	//puts the entries of a failed alarm list back at the front of the deferred queue
	private static void requeueSent(){
		activeRequests.removeAll(sentRequests);
		deferredRequests.addAll(0, sentRequests);
		sentRequests.clear();
	}

	//return true if this is the outstanding request
	public boolean isRequestValid(AcnetConnection.AcnetSendRequest request){
		// Identity test: a request that already got a reply or timed out no longer matches.
		if(activeAeolusRequest == request){
			return true;
		} else {
			return false;
		}
	}
	
	public String requestDescription(){ return "AEOLUS software alarms setting";}

	public static void classShutdown(String how){
		System.out.println("Starting AeolusRequest shutdown");
		alarmr.disconnect(); //don't bother to blow away any outstanding requests.
		System.out.println("AeolusRequest shutdown completed");
	}
	/**
	 * Throttled to one attempt per 15 seconds. lastConnectionTry is set before sending, so a
	 * failed transmit also counts toward the throttle. Called from sendMessage with the alarmr
	 * lock held.
	 */
	private void connectToAeolus(){
		if(lastConnectionTry != null){
			long now = new Date().getTime();
			long last = lastConnectionTry.getTime();
			long elapsed = now - last;
			if(elapsed < 15000){
				numThrottleConnectionTries++;
				//wait at least 15 seconds before trying to reconnect
				return;
			}
		}
		numAeolusConnection++;
		lastConnectionTry = new Date();
			AcnetMessage msg = new AcnetMessage(6); //this will constitute a request to establish a static connection to AEOLUS.
			/*
			 * message type 9, three zero bytes, then the local node and trunk
			 */
			msg.putNextByte((byte)0x9);
			msg.putNextByte((byte)0x0);
			msg.putNextByte((byte)0x0);
			msg.putNextByte((byte)0x0);
			AcnetNodeInfo ani = DAEStatus.getLocalEngineNodeInfo();
			// Node goes in the high byte, trunk in the low byte.
			localNodeTrunk = (short)(( (ani.getNode()<<8) &0xff00) | (0xff&ani.getTrunk() ));
			if(classBugs) System.out.println("AeolusRequest, localNodeTrunk: "+Integer.toHexString(localNodeTrunk&0xffff));
			msg.putNextByte((byte)(ani.getNode()&0xff));
			msg.putNextByte((byte)(ani.getTrunk()&0xff));
			int timeoutSec = 30;
			if(classBugs) System.out.println("Connecting to AEOLUS");
			// Sets the outstanding request, so no alarm list is sent until this one is answered or
			// times out.
			activeAeolusRequest = alarmr.acnetSendRequest(aeolusNode, "AEOLUS", msg.getMessage(), msg.getMessageSize(), 0, false, this, timeoutSec!=0, timeoutSec!=0, timeoutSec*1000);
			if(!activeAeolusRequest.transmit()){
				int rc = activeAeolusRequest.getSendRequestStatus();
				if(classBugs) System.out.println("aeolusConnectionRequest error = "+rc);
				numAeolusConnectionRequestErrors++;
				activeAeolusRequest=null;
			}
		//start up the regular timeout
		scheduleWakeup();
	}

	/*
	 * methods from AcnetReplier
	 */
	public AcnetReplier newAcnetRequest(AcnetConnection connection, AcnetHeader acnetHeader, byte[] data, int len, boolean perSentAck){
		// Handles a request from AEOLUS. Type 0x2 clears everything; any other type gets a nonzero
		// status. The clear finishes before the reply is sent.
		AcnetMessage msg = new AcnetMessage(data,len);
		AcnetReplier replier = null; 
			numAeolusRequests++;
			if(classBugs) System.out.println("New AEOLUS ACNET request "+acnetHeader);
			/*
			 * AEOLUS sends its request type first
			 * we ignore all but a request for a cleared connection
			 */
			byte type = msg.getNextByte();
			int rc = 0;
			byte[] replyData = null;
			if(type == (byte)0x2){ //the AEOLUS clear all request
				bigClear();
			} else {
				rc = AcnetErrors.DAE_ALARM_INVALID_TYPECODE;
				if(classBugs) System.out.println("AeolusRequest, invalid typecode "+type+" from "+acnetHeader);
				numInvalidTypecode++;
			}

			// rc is reused for the result of sending the reply; the reply carries no data.
			rc = alarmr.sendReply(acnetHeader,rc,replyData,0,0,true);
			if(rc != 0){
				if(classBugs) System.out.println("alarmr.sendReply error: "+Integer.toHexString(rc&0xffff)+" "+acnetHeader);
				numAlarmsReplyError++;
			}
		replier = new AeolusRequest();
		return replier;
	}
		
	public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader acnetHeader){
		if(classBugs) System.out.println("ALARMR ACNET cancel "+acnetHeader);
		numCancels++;
	}
	public void newAcnetUSM(AcnetConnection connection, AcnetHeader acnetHeader, byte[] data, int len){
		numUSMs++;
		if(classBugs) System.out.println("Unexpected ALARMR Acnet USM "+acnetHeader);
	}

	//turns debugging output on or off
	public static void setClassBugs(boolean classBugs){
		AeolusRequest.classBugs = classBugs;
	}
	public static void addBigClearObserver(BigClearObserver observer){
		synchronized(bigClearObservers){
			bigClearObservers.add(observer);
		}
	}
	public static void deleteBigClearObserver(BigClearObserver observer){
		synchronized(bigClearObservers){
			bigClearObservers.remove(observer);
		}
	}
	public static boolean isClassBugs(){
		return classBugs;
	}
	
	/**
	 * Before first use only the header is returned. Entries are listed only with doEntry, and
	 * statistics only with doStats.
	 */
	public static String dumpPools(boolean doCord, boolean doQueue, boolean doTransaction, boolean doByte, boolean doEntry, boolean doStats, boolean doConnection, boolean doAll){
		StringBuffer sb = new StringBuffer();
		String title = "AeolusRequest";
		sb.append("AeolusRequest[entries][stats]:");
		if(deferredRequests == null){ //no requests made
			return sb.toString();			
		}
		sb.append("\r\n\t"+title+", active: "+activeRequests.size());
		if(!doEntry){
		} else {
			synchronized(alarmr){
				for(PostedAlarm pa:activeRequests){
					sb.append("\r\n\t"+pa);
				}
			}
		}			

		sb.append("\r\n\t"+title+", deferred: "+deferredRequests.size());
		if(!doEntry){
		} else {
			synchronized(alarmr){
				for(PostedAlarm pa:deferredRequests){
					sb.append("\r\n\t"+pa);
				}
			}
		}
		
		if(doStats){
			sb.append("\r\n"+reportStatistics());
		}

		sb.append("\r\n");
		return sb.toString();		
	}
	/**
	 * Counters that are zero are left out; aeolusNode is always shown.
	 */
	public static String reportStatistics(){
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nAEOLUS alarm transition requests:");
		if(numAeolusRequests != 0 )sb.append("\r\n\tnumAeolusRequests: "+numAeolusRequests);
		if(numCancels != 0) sb.append("\r\n\tnumCancels: "+numCancels);
		if(numInvalidTypecode != 0) sb.append("\r\n\tnumInvalidTypecode: "+numInvalidTypecode);
		if(numUSMs != 0)sb.append("\r\n\tnumUSMs: "+numUSMs);	
		if(numAeolusConnectionRequestErrors != 0) sb.append("\r\n\tnumAeolusConnectionRequestErrors: "+numAeolusConnectionRequestErrors);
		
		if(numSendMessageConnectionTry != 0) sb.append("\r\n\tnumSendMessageConnectionTry: "+numSendMessageConnectionTry);
		if(numSendMessageActiveBusy != 0) sb.append("\r\n\tnumSendMessageActiveBusy: "+numSendMessageActiveBusy);
		if(numSendMessageEmpty != 0) sb.append("\r\n\tnumSendMessageEmpty: "+numSendMessageEmpty);
		if(numThrottleConnectionTries != 0) sb.append("\r\n\tnumThrottleConnectionTries: "+numThrottleConnectionTries);
		if(lastConnectionTry != null) sb.append("\r\n\tlastConnectionTry: "+lastConnectionTry);

		if(numAlarmsSends != 0) sb.append("\r\n\tnumAlarmsSends: "+numAlarmsSends);
		if(numAlarmsSendsError != 0) sb.append("\r\n\tnumAlarmsSendsError: "+numAlarmsSendsError);
		if(lastAlarmsSendsError != 0) sb.append("\r\n\tlastAlarmsSendsError: "+AcnetError.acnetHexStatus(lastAlarmsSendsError));
		if(numAlarmsReplyError != 0) sb.append("\r\n\tnumAlarmsReplyError: "+numAlarmsReplyError);
		if(lastAlarmsReplyError != 0) sb.append("\r\n\tlastAlarmsReplyError: "+AcnetError.acnetHexStatus(lastAlarmsReplyError));
		if(numAlarmsReplyTimeout != 0) sb.append("\r\n\tnumAlarmsReplyTimeout: "+numAlarmsReplyTimeout);
		if(numAlarmsReplyRetries != 0) sb.append("\r\n\tnumAlarmsReplyRetries: "+numAlarmsReplyRetries);
		
		if(deferredRequests != null && deferredRequests.size() != 0) sb.append("\r\n\tdeferredRequests: "+deferredRequests.size());
		if(activeRequests != null && activeRequests.size() != 0) sb.append("\r\n\tactiveRequests: "+activeRequests.size());
		if(wakeupEvent != null) sb.append("\r\n\twakeupEvent: "+wakeupEvent);
		if(numUpdateWakes != 0) sb.append("\r\n\tnumUpdateWakes: "+numUpdateWakes);
		if(numUpdateWakesComplete != 0) sb.append("\r\n\tnumUpdateWakesComplete: "+numUpdateWakesComplete);
		if(lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
		if(numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		if(numBigClear != 0) sb.append("\r\n\tnumBigClear: "+numBigClear);
		if(numSendMessage != 0) sb.append("\r\n\tnumSendMessage: "+numSendMessage);
		if(numSendMessagePackets != 0) sb.append("\r\n\tnumSendMessagePackets: "+numSendMessagePackets);
		if(numSendMessageException != 0) sb.append("\r\n\tnumSendMessageException: "+numSendMessageException);
		if(lastSendMessageException != null) sb.append("\r\n\tlastSendMessageException: "+lastSendMessageException);
		if(numAeolusConnection != 0) sb.append("\r\n\tnumAeolusConnection: "+numAeolusConnection);

		sb.append("\r\n\taeolusNode: "+aeolusNode);
		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Resets the counters only; the queues and connection state are left as they are.
	 */
	public static void clearStatistics(){
		lastClearedStatistics = new Date();

		numAeolusRequests = 0;
		numCancels = 0;
		numInvalidTypecode = 0;
		numUSMs = 0;
		numAeolusConnectionRequestErrors = 0;
		numSendMessageConnectionTry = 0;
		numSendMessageActiveBusy = 0;
		numSendMessageEmpty = 0;
		numThrottleConnectionTries = 0;
		numAlarmsSends = 0;
		numAlarmsSendsError = 0;
		lastAlarmsSendsError = 0;
		numAlarmsReplyError = 0;
		lastAlarmsReplyError = 0;
		numAlarmsReplyTimeout = 0;
		numAlarmsReplyRetries = 0;
		numUpdateWakes = 0;
		numUpdateWakesComplete = 0;
		numBigClear = 0;
		numSendMessage = 0;
		numSendMessagePackets = 0;
		numSendMessageException = 0;
		lastSendMessageException = null;
		numAeolusConnection = 0;
	}
}
