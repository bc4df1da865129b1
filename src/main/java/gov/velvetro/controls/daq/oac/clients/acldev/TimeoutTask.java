/*
 * Cancels ACL tasks whose slot timestamp is older than TIMEOUT. Slots and replies are parallel
 * lists, one map per slot, both keyed by task key. Slots holds each task's start time in
 * milliseconds, and taskGroup maps each destination to its tasks, keyed by the slot number counted
 * from 1, a colon and the task key. A run first collects expired entries under each slot's lock,
 * then cancels and removes the matching task in every destination and drops the key from both slot
 * maps.
 */
package gov.velvetro.controls.daq.oac.clients.acldev;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TimeoutTask implements Runnable {

	public static final long TIMEOUT = 60000L;
	
	private final List<HashMap<String,Long>> slots;
	private final List<HashMap<String,String>> replies;
	private final HashMap<String,HashMap<String,AclTask>> taskGroup;
	
	public TimeoutTask(List<HashMap<String,Long>> slots,List<HashMap<String,String>> replies,HashMap<String,HashMap<String,AclTask>> taskGroup) {
		this.slots = slots;
		this.replies = replies;
		this.taskGroup = taskGroup;
	}
	
	public void run() {
		// An interrupted thread skips the run; the check also clears the flag.
		if (Thread.interrupted()) return;
		int totalTasks = 0;
		synchronized (taskGroup) { for (Iterator it = taskGroup.values().iterator(); it.hasNext(); ) totalTasks += ((HashMap)it.next()).size(); }
		final long now = System.currentTimeMillis();
		final List<String> timedOutTasks = new LinkedList<String>();
		try {
			int n = 1;
			for (Iterator sit = slots.iterator(); sit.hasNext(); n++) {
				final HashMap<String,Long> slot = (HashMap<String,Long>) sit.next();
				synchronized (slot) { for (Iterator tit = slot.keySet().iterator(); tit.hasNext(); ) {
					final String taskKey = (String) tit.next();
					// With TIMEOUT at 60000, a task stamped 1000 expires once now reaches 61001.
					if (now > slot.get(taskKey).longValue() + TIMEOUT) timedOutTasks.add(n + ":" + taskKey);
				}}
			}
			for (String timedOutTask : timedOutTasks) {
				final String[] key = timedOutTask.split(":");
				final HashMap<String,Long> slot = slots.get(Integer.parseInt(key[0])-1);
				final HashMap<String,String> slotR = replies.get(Integer.parseInt(key[0])-1);
				final List<String> destList = new LinkedList<String>();
				synchronized (taskGroup) {
					for (String dest : taskGroup.keySet()) destList.add(dest);
				}
				for (String dest : destList) {
					HashMap<String,AclTask> allothers = null;
					synchronized (taskGroup) {
						allothers = taskGroup.get(dest);
					}
					synchronized (allothers) {
						if (allothers.containsKey(timedOutTask)) {
							System.out.println("Warning: " + dest + " ) " + timedOutTask + " Timed Out ");
							allothers.get(timedOutTask).cancel();
							allothers.remove(timedOutTask);
						}
					}
				}
				synchronized (slot) { slot.remove(key[1]); }
				synchronized (slotR) { slotR.remove(key[1]); }
			}
		}
		catch (Exception e) {}	
	}
	
}
