/*
 * Fills each cortege with saved BPM data fetched through a DAQ job, then replaces that raw data
 * with a scaled map. getScaledData indexes the corteges by normalized device name plus the
 * integers in slots 2 and 3. It turns the distinct pairs into a saved-data event, and the job
 * callback writes raw bytes and a time stamp into slots 8 and 9. After the job completes, a second
 * pass scales slot 8 through a static BPMScaler shared by all instances. An exception, or a job
 * that never appears on the server or vanishes, clears the list instead.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.bpm.BPMBinaryCallback;
import gov.velvetro.controls.daq.bpm.BPMDataObject;
import gov.velvetro.controls.daq.bpm.BPMScaler;
import gov.velvetro.controls.daq.bpm.TevBPMItem;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobDataGetter implements DataGetter {

	/**
	 * Matches a letter, a colon, some text, then a final parenthesized part; group 1 is that part,
	 * e.g. "A:B(C)" yields "C".
	 */
	private Pattern houseNameExtract = Pattern.compile("[A-Z]:.+\\((.+)\\)", Pattern.CASE_INSENSITIVE);
	private String DAEServer;
	
	public JobDataGetter(String DAEServer) {
		this.DAEServer = DAEServer;
	}

	public void getScaledData(final List corteges) {
		try {
			
			final Map devFiCi2Cortege = new HashMap();
			
			Map fici = new HashMap();
			
			//collect all fi-ci pairs and build the device-cortege map
			
			{
				for(Iterator iter = corteges.iterator(); iter.hasNext();) {
					final Object[] arr = (Object[]) iter.next();
					
					// Keyed as "fi | ci", so devices sharing a pair, e.g. two with 3 and 7,
					// produce one entry in the event arrays.
					fici.put(arr[2] + " | " + arr[3], new Object[] {arr[2], arr[3]});
					// The uppercased, trimmed name keeps this key equal to the one the callback
					// builds from the returned device name.
					devFiCi2Cortege.put(((String) arr[0]).toUpperCase().trim() +  " | " + arr[2] +  " | " + arr[3], arr);
				}
				//collected
				
				if (fici.size() == 0) {
					corteges.clear();
					return;
				}
			}
			
			int i = 0;
			int fis[] = new int[fici.size()];
			int cis[] = new int[fici.size()];
			
			// i walks fis and cis in step, so index k of both arrays comes from the same pair.
			for(Iterator iter = fici.values().iterator(); iter.hasNext(); ++i) {
				Object[] arr = (Object[]) iter.next();
				fis[i] = ((Integer) arr[0]).intValue();
				cis[i] = ((Integer) arr[1]).intValue();
			}
			fici.clear();
			
			final DataEvent de = new SavedDataEvent(fis, cis);
			final DaqUser daqUser = DaqWho.getEngineDaqUser("BPM_from_SDA_" + System.getProperty("user.name"), DAEServer);
			
			
			final TevBPMItem di = new TevBPMItem(corteges);
			
			// Runs for each returned object; ones lacking a name or pair are dropped, and ones
			// matching no cortege are ignored.
			di.addBinaryCallback(new BPMBinaryCallback() {

				public void update(BPMDataObject obj) {
					String devName = obj.getDevName();
					int[] fici = obj.getFICI();
					
					if (fici == null || devName == null)
						return;
					
					String key = devName.toUpperCase().trim() +  " | " + fici[0] +  " | " + fici[1];
					
					Object[] cortege =  (Object[]) devFiCi2Cortege.get(key);
					
					if (cortege != null) {
						// Writes straight into the cortege arrays held by the caller's list.
						cortege[8] = obj.getData();
						cortege[9] = obj.getTimeStamp();
					}
				}
				
			});
			
			final SavedDataSource sds = new SavedDataSource("ColliderShot");
			
			final DataSource disp = new MonitorChangeDisposition(false);
			final DaqJobControl jcl = new DaqJobControl(null, null, null, true);
			
			final DaqJob testJob = new DaqJob(sds, disp, di, de, daqUser, jcl);
			testJob.start();
			
			// Each of the three failure checks empties the list, so the caller sees no corteges
			// rather than unfilled ones.
			if (!daqUser.jobExistsOnServer(testJob)) {
				corteges.clear();
				return;
			}
			
			
			if (!testJob.stillExists()) {
				corteges.clear();
				return;
			}
			
			testJob.waitForSetup();
			if (!testJob.stillExists()) {
				corteges.clear();
				return;
			}
			// Blocks until the job ends, so every callback update is in place before the scaling
			// pass below.
			testJob.waitForCompletion();
			
			devFiCi2Cortege.clear();
		} catch (Exception exc) {
			System.out.println("an exception:");
			exc.printStackTrace();
			corteges.clear();
			return;
		}
		
		for(Iterator iter = corteges.iterator(); iter.hasNext(); ) {
			Object[] arr = (Object[]) iter.next();
			// Slot 8 must hold the raw byte array by now; it is turned into a sorted map of counts
			// keyed by name.
			SortedMap cm = getCountsList((String) arr[0], (byte[]) arr[8], ((Number) arr[2]).intValue());
			{
				Map out = new HashMap();
				
				Map sm = scale(cm, ((Number) arr[2]).intValue());
				
				for(Iterator jter = sm.keySet().iterator(); jter.hasNext(); ) {
					final String key = (String) jter.next();
					// For a scaled key like "A:B(C)" this adds "*A:B(C)" with the count stored
					// under "C", or null if that name has no count.
					final Matcher m = houseNameExtract.matcher(key);
					if (m.matches())
						out.put("*" + key, cm.get(m.group(1)));
						
				}
				
				// Merged after the loop because adding to sm while iterating its key set would
				// throw ConcurrentModificationException.
				sm.putAll(out);
				out.clear();
				out = null;
				cm.clear();
				cm = null;
				// Slot 8 now holds the scaled map with its starred count entries in place of the
				// raw bytes.
				arr[8] = sm;
			}
		}
	}
	
	/**
	 * Created by the first call to getCountsList or scale and then shared by every instance.
	 */
	private static BPMScaler scaler = null;
	
	public SortedMap getCountsList(String devName, byte data[], int fi) {
		if (scaler == null)
			scaler = BPMScaler.getScaler();
		return scaler.getCountsList(devName, data, fi);
		
	}
	
	public Map scale(SortedMap data, int fi) {
		if (scaler == null)
			scaler = BPMScaler.getScaler();
		
		return scaler.scale(data, fi);
	}
	
}
