/*
 * Runs one ACL request on its own thread. The constructor fills placeholders in the channel's data
 * request, first from a keyed map of numbers and then from a single vector value. run() sends the
 * text into a randomly chosen selector slot, retrying a few times, and after a successful send
 * polls that slot's replies, passing each changed message to the channel until a final reply, a
 * timeout or a cancel arrives. cancel() writes flags to cancelMap, which run() reads under the
 * same lock. On exit run() completes or cancels the request, stops the readings and removes its
 * entry from the shared tasks map.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.synoptix.runtime.daq.AclChannel;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class AcnetAclTask implements Runnable {
	private static final Logger log = Logger.getLogger(AcnetAclTask.class.getName());	
	/**
	 * The send loop pre-increments retry from 0 and runs while it is below this value, so at most
	 * three send attempts are made. Setting retry to this value ends the loop early.
	 */
	public static final int MAX_SETTING_RETRY = 4;
	/**
	 * Status used when the reply wait outlasts taskTimeout; it is distinct from the 0, -3 and -9
	 * codes of the send step, so the cleanup branches can tell them apart.
	 */
	public static final int ERROR_TASK_TIMEOUT = -2;
	/**
	 * These are fields so the cleanup after both loops cancels or completes the same selector and
	 * slot that the request was sent to. slot stays -1 until the first getNextSlot.
	 */
	private int select = 1, slot = -1;
	private String aclRequest;
	private final DaqUser user; 
	private final String aclID;
	private final AclChannel channel;	
	/**
	 * Written by cancel() from another thread and read by run(); every access locks on the map
	 * itself.
	 */
	protected final HashMap<String, Boolean> cancelMap = new HashMap<String, Boolean>();
	/**
	 * A registry shared with other code; run() removes this task's entry, keyed by request ID,
	 * while holding the map's lock.
	 */
	protected final HashMap<String, AcnetAclTask> tasks;
	private int taskTimeout;
	
	public AcnetAclTask(
			String aclID, DaqUser user, AclChannel channel, 
			TimedNumber vector, HashMap<String, AcnetAclTask> tasks, HashMap<String, TimedNumber> map) {
		this.aclID = aclID;
		this.user = user;
		this.channel = channel;
		this.tasks = tasks;
		// The map pass must come first: it replaces numbered tokens such as "%d1" before the
		// vector pass replaces bare "%d". Example: "X %d1 %d" with map {"1": 3.0} becomes "X 3.0
		// %d", then a TimedDouble of 5.0 gives "X 3.0 5.0".
		this.aclRequest = parse(parse(channel.getDataRequest(), map), vector);
		// Milliseconds, later added to currentTimeMillis; 60000 is used when the property is
		// absent or not an integer.
		try { taskTimeout = Integer.parseInt(System.getProperty("Synoptic.acl.task-timeout", "60000")); }
		catch (Exception ex) { taskTimeout = 60000; }
	}
	
	
	/**
	 * Any exception returns the text as substituted up to that point.
	 */
	private String parse(String value, TimedNumber vector) {
		String result = value;
		try {
			double[] vec = new double[0];
			String var = vector.stringValue();
			
			// A TimedDouble gives one element. A TimedDoubleArray fills one slot per array
			// element, and a slot stays 0.0 if its element can't be read. A TimedString only sets
			// the "%s" text.
			if (vector instanceof TimedDouble) vec = new double[] { ((TimedDouble)vector).doubleValue() };
			else if (vector instanceof TimedDoubleArray) {
				TimedDoubleArray tda = ((TimedDoubleArray) vector);
				Iterator iter = tda.timedNumberIterator();
                vec = new double[tda.getArraySize()];
                
                for (int i=0; i<vec.length; i++) {
                	try { vec[i] = ((TimedDouble)iter.next()).doubleValue(); }
                	catch (Exception ex) { /* Empty */ }
                }
			}
			else if (vector instanceof TimedString) {
				var = ((TimedString)vector).stringValue();
			}

			// Replace String Variable if defined
			if (!"".equals(var)) result = result.replace("%s", var);

			// Replace numbered Integer, Float and Double Variable(s)
			for (int i=0;i<vec.length;i++) result = result.replace("%i" + (i + 1), ""+(int)vec[i]);
			for (int i=0;i<vec.length;i++) result = result.replace("%f" + (i + 1), ""+(float)vec[i]);
			for (int i=0;i<vec.length;i++) result = result.replace("%d" + (i + 1), ""+vec[i]);

			// Single Vec	
			if (vec.length > 0) {
				// Bare tokens are replaced after the numbered ones so "%i2" is not taken as "%i"
				// followed by "2". Example: vec {4.7, 2.0} turns "%i2 %i" into "2 4".
				result = result.replace("%i", ""+(int)vec[0]);
				result = result.replace("%f", ""+(float)vec[0]);
				result = result.replace("%d", ""+vec[0]);				
			}
		}
		// All Exceptions are OK
		catch (Exception ex) {
			// ignore
		}
		return result;
	}
	
	
	/**
	 * Every key must be an integer string; any other key makes parseInt throw out of the
	 * constructor, since this overload has no catch. Example: key "2" with value 7.5 turns "%d2"
	 * and "%f2" into "7.5", "%i2" into "7", and "%s2" into the number's string value.
	 */
	private String parse(String value, HashMap<String, TimedNumber> map) {
		for (String s: map.keySet()) {
			int i = Integer.parseInt(s);
			TimedNumber tn = map.get(s);
			String s1 = tn.stringValue();
			double d = tn.doubleValue();
			value = value
					.replace("%s"+i, s1)
					.replace("%d"+i, ""+d)
					.replace("%f"+i, ""+(float)d)
					.replace("%i"+i, ""+(int)d);
		}
		return value;
	}
	
	
	
	@Override
	public void run() {
		// Marks the channel as pending before any slot is taken or any request is sent.
		channel.deliver(new TimedError(72, 1, "Request is Pending", System.currentTimeMillis()));
		AcnetAclReadings readings = new AcnetAclReadings(user);
		AcnetAclSettings setting = new AcnetAclSettings(user);
		
		boolean cancel = false, cancelAll = false, pending = true;
		int configuration = readings.getConfiguration(), status = 0, retry = 0;
		// Integer division gives the selector count; for example a configuration of 8192 gives 2.
		// A configuration of -9 becomes the status, so the send loop never starts.
		int selectors = configuration / 4096;
		if (configuration == -9) status = configuration;

		// Send the request
		while (!cancel && ++retry < MAX_SETTING_RETRY && status != -9) {
			// Picks a selector from 1 to selectors; Math.min keeps it from exceeding the count.
			select = Math.min((int) (Math.random() * selectors) + 1, selectors);
			slot = readings.getNextSlot(select);

			// -9 : failure
			if (slot < 0) status = -9;
			// With a negative slot the status is already -9, so no send is made and the loop
			// condition ends retrying.
			try {
				// A send happens unless status is -9; any other failure is sent again.
				status = status != -9 ? setting.sendRequest(aclID, select, slot, aclRequest) : status;
				// Stop on success or on a Setting Error (-3)
				retry = status != 0 && status != -3 ? retry : MAX_SETTING_RETRY;
			}
			catch (Exception e) {
				// Any exception from the send counts as the -9 failure and stops further attempts.
				status = -9;
				retry = MAX_SETTING_RETRY;
			}
				
			// Cancel
			synchronized (cancelMap) {
				// Checked after every attempt so that a cancel stops further retries.
				cancel = cancelMap.containsKey("Cancel");
				cancelAll = cancelMap.containsKey("All") && cancelMap.get("All"); 
			}
		}
		
		// Success: stay around to get feedback until cancelled or a final reply arrives
		pending = status == 0;
		// The text last delivered; a new TimedString is sent only when the reply text changes.
		String last = "";

		// Yield until done
		// No final reply within the timeout cancels the request. Override: Synoptic.acl.task-timeout
		long start = taskTimeout, stop = System.currentTimeMillis() + start;
		
		// Thread.interrupted also clears the interrupt flag, so the thread's interrupt state is
		// reset once this loop ends.
		while (!cancel && !Thread.interrupted() && pending) {
			String msg = readings.getReply(select, slot, configuration);
			
			// Strip the data prefix
			if (msg.startsWith("Data:")) {
				// Drops the five-character prefix and then everything up to the first colon; for
				// example "Data: X:ok" becomes "ok".
				msg = msg.substring(5).trim();
				msg = msg.substring(msg.indexOf(":")+1).trim();
			}
			if (!last.equals(msg)) {
				channel.deliver(new TimedString(msg));
				last = msg;
			}
			
			// An empty reply or a "Warning:" reply is not final, so polling goes on. Any other
			// text ends the loop with status still 0.
			pending = "".equals(msg) || msg.startsWith("Warning:");
			// The deadline is checked only after a reply is read. Passing it sets
			// ERROR_TASK_TIMEOUT, which picks the timed-out branch below.
			if (System.currentTimeMillis() > stop) {
				pending = false; status = ERROR_TASK_TIMEOUT;
			}

			// Cancel
			synchronized (cancelMap) {
				cancel = cancelMap.containsKey("Cancel");
				cancelAll = cancelMap.containsKey("All") && cancelMap.get("All"); 
			}
		}
		
		// Clean up unless we are doing all
		if (cancel) {
			// When all tasks are being cancelled, this task sends neither a message nor a
			// cancelRequest.
			if (!cancelAll) {
				channel.deliver(new TimedString("Acl Request : User CANCELLED"));
				try { setting.cancelRequest(aclID, select, slot); } 
				catch (Exception e) { /* Quiet */; }
			}
		}
		else if (status == 0) {
			// Reached only with status 0 and no cancel: the send succeeded and a final reply
			// arrived.
			try { setting.completeRequest(aclID, select, slot); } 
			catch (Exception e) { /* Quiet */; }
		}
		else if (status == ERROR_TASK_TIMEOUT) {
			channel.deliver(new TimedString("ERROR: Acl Request : TIMED OUT "));
			try { setting.cancelRequest(aclID, select, slot); } 
			catch (Exception e) { /* Quiet */; }
		}
		else if (status == -3) {
			// -3 is the setting-error status that ends the send loop without success.
			channel.deliver(new TimedString("ERROR: Acl Setting : TIMED OUT "));
		}
		else {
			// Any other status, such as -9 or a failure code left after the retries ran out, is
			// reported this way.
			channel.deliver(new TimedString("ERROR: Acl Oac : SERVICE DOWN "));
		}

		// Disconnect
		readings.stop();
		synchronized(tasks) {
			// Runs on every exit path, so a finished task never stays registered under its request
			// ID.
			tasks.remove(""+channel.getRequestID());
		}
	}
	
	
	
	/**
	 * Only records the request. run() acts on it at its next check, after a send attempt or a
	 * reply read. "All" is stored as false when all is false.
	 */
	public void cancel(boolean all) {
		synchronized (cancelMap) {
			cancelMap.put("Cancel", true);
			cancelMap.put("All", all ? true : false);
		}
	}
}
