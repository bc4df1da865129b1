/*
 * Collects live scaled BPM readings for the corteges' devices through an accelerator DAQ job,
 * taking up to times readings per device. A per-device counter decides whether a reading fills the
 * original cortege or a copy appended to the list. The callback stops the job once every device
 * reaches times. getScaledData is synchronized, so calls on one instance run one at a time, and a
 * failure at any step clears the list.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.bpm.TevBPMScaledCallback;
import gov.velvetro.controls.daq.bpm.TevBPMScaledDataObject;
import gov.velvetro.controls.daq.bpm.TevBPMScaledItem;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnlineJobDataGetter implements DataGetter {

	private Pattern houseNameExtract = Pattern.compile("[A-Z]:.+\\((.+)\\)", Pattern.CASE_INSENSITIVE);
	private String DAEServer;
	private int times = 1;
	private float freq = 0.0f;
	
	public OnlineJobDataGetter(String DAEServer, int times, float frequency) {
		this.DAEServer = DAEServer;
		this.times = times;
		this.freq = frequency;
	}

	public synchronized void getScaledData(final List corteges) {
		try {
			
			final List deviceNames = new ArrayList();
			final Map counts = new HashMap();
			final Map dn2cortege = new HashMap();
			
			for(Iterator iter = corteges.iterator(); iter.hasNext();) {
				final Object[] arr = (Object[]) iter.next();
				// Names are uppercased and trimmed; a repeated name keeps one counter and maps to
				// its last cortege.
				String dn = arr[0].toString().toUpperCase().trim();
				deviceNames.add(dn);
				counts.put(dn, new Integer(0));
				dn2cortege.put(dn, arr);
			}
			
			// A nonpositive frequency is replaced by 1.0 and stays so in the field for later
			// calls.
			if (freq <= 0.0f)
				freq = 1.0f;
			
			// The period is 1000/freq ms, truncated, e.g. freq 3.0 gives 333 ms; times of 1 or
			// less takes a single immediate reading.
			final DataEvent de = times <= 1 ? new OnceImmediateEvent() : new DeltaTimeEvent((long) (1000.0 / freq), true);
			final DaqUser daqUser = DaqWho.getEngineDaqUser("BPM_from_SDA_" + System.getProperty("user.name"), DAEServer);
			
			
			final TevBPMScaledItem di = new TevBPMScaledItem(deviceNames);

			final AcceleratorSource ac = new AcceleratorSource();
			
			final DataSource disp = new MonitorChangeDisposition(false);
			final DaqJobControl jcl = new DaqJobControl(null, null, null, true);
			

			final DaqJob testJob = new DaqJob(ac, disp, di, de, daqUser, jcl);
			// The callback is added after the job is built so that it can stop testJob itself.
			di.addScaledCallback(new TevBPMScaledCallback() {

				public void update(TevBPMScaledDataObject obj) {
					String devName = obj.getDevName().toUpperCase().trim();
					
					if (devName == null)
						return;
					
					Object[] cortege =  (Object[]) dn2cortege.get(devName);
					
					if (cortege == null)
						return;
					
					Integer count = (Integer) counts.get(devName);
					// The first reading fills the original cortege; later ones, e.g. reading 2, go
					// into a shallow copy appended to the caller's list.
					if (count.intValue() != 0 ) {
						Object[] c = new Object[cortege.length];
						System.arraycopy(cortege, 0, c, 0, cortege.length);
						cortege = c;
						corteges.add(c);
					}

					// Slots 3 and 5 record the reading index, 0 for the first.
					cortege[5] = count;
					cortege[3] = count;

					if (cortege != null) {
						cortege[9] = obj.getTimeStamp();
						
						Map mp = new TreeMap(obj.getValMap());

						
						Map oldMC = obj.getCountsMap();
						Map mc = new HashMap();
						
						// Keys without '(' are dropped; matching ones gain a "*" entry holding the
						// count under the parenthesized name, if the counts map has one.
						for(Iterator iter = mp.entrySet().iterator(); iter.hasNext(); ) {
							final Map.Entry me = (Map.Entry) iter.next();
							if (me.getKey().toString().indexOf('(') < 0) {
								iter.remove();
							}
							Matcher m = houseNameExtract.matcher((String) me.getKey());
							if (m.matches()) {
								String mcKey = m.group(1);
								if (oldMC.containsKey(mcKey))
									mc.put("*" + me.getKey(), oldMC.get(mcKey));
							}
						}
						
						// Added after the loop so the map is not changed while its iterator is
						// live.
						mp.putAll(mc);
						cortege[8] = mp;
					}
					
					count = new Integer(count.intValue() + 1);
					counts.put(devName, count);
					
					// Returns while any device is below times; e.g. with times 3, the job stops
					// only after the slowest device's third reading.
					for(Iterator iter = counts.values().iterator(); iter.hasNext();)
						if (((Integer) iter.next()).intValue() < times)
							return;
					
					try {
						// A failed stop is printed and otherwise ignored.
						testJob.stop();
					} catch (Exception ignore) {
						ignore.printStackTrace();
					}
				}
				
			});
			
			testJob.start();
			
			if (!daqUser.jobExistsOnServer(testJob)) {
				corteges.clear();
				return;
			}
			
			
			if (!testJob.stillExists()) {
				corteges.clear();
				return;
			}
			
			testJob.waitForSetup();
			if (testJob.stillExists()) {
				testJob.waitForCompletion();
				// The helper maps are cleared only after completion, when no more callbacks will
				// read them.
				counts.clear();
				deviceNames.clear();
				dn2cortege.clear();
			} else {
				corteges.clear();
				return;
			}
			
			
		} catch (Exception exc) {
			System.out.println("an exception:");
			exc.printStackTrace();
			corteges.clear();
			return;
		}
	}
}
