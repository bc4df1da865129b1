/*
 * Merges five readers, for horizontal, vertical and intensity BPM sets, BLM losses and booster
 * efficiencies, into one TotalOrbit per cycle by acting as the callback for each. Each reader
 * marks its slot in done. The BPM readers use their callbackIndex 0 to 2, BLM uses 3 and
 * efficiency uses 4. finishCallback waits for all five. If any part reported a nonzero status, the
 * whole set is dropped without calling the listener. Otherwise all parts share one timestamp and
 * are delivered as a TotalOrbit titled "Live Data". Event "I" clears the readers after the first
 * delivery.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

//
//   This class will create and manage all the classes that collect the
//   data for a TotalOrbit object. It calls totalOrbitDataUpdate on its
//   callback once all parts of one measurement cycle have arrived.
//
public class ReadTotalOrbitIndiv 
	implements BPMOrbitReadCallback, BLMOrbitReadCallback, BoosterEffDataReadCallback  {
	private TotalOrbitReadCallback callback = null;
	private String daqEvent;
	private ReadBPMOrbitIndiv horzReadBPMOrbit = null;
	private ReadBPMOrbitIndiv vertReadBPMOrbit = null;
	private ReadBPMOrbitIndiv intensityReadBPMOrbit = null;
	private ReadBLMOrbit readBLMOrbit = null;
	private ReadBoosterEffData readBoosterEffData = null;
	/**
	 * Indexes 0 to 2 are horizontal, vertical and intensity BPM, 3 is BLM and 4 is booster
	 * efficiency.
	 */
	private boolean[] done = new boolean[] { false, false, false, false, false };
	/**
	 * Last nonzero status from any part of the current set. Zero means every part succeeded.
	 */
	private int retStatus = 0;
	private BPMOrbit horzBPMOrbit = null;
	private BPMOrbit vertBPMOrbit = null;
	private BPMOrbit intensityBPMOrbit = null;
	private BLMOrbit blmOrbit = null;
	private BoosterEffData boosterEffData = null;
	private String timestamp = "00/00/00 00:00:00";
	
	/**
	 * Month/day/two-digit year with 24-hour time.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	
	public ReadTotalOrbitIndiv(TotalOrbitReadCallback callback, String event) {
		this.callback = callback;
		daqEvent = new String(event);
		// Each reader starts its own job in its constructor. The last argument becomes its done
		// index here.
		horzReadBPMOrbit = new ReadBPMOrbitIndiv(LineElementArrays.horzBPMArray, this, event, 0);
		vertReadBPMOrbit = new ReadBPMOrbitIndiv(LineElementArrays.vertBPMArray, this, event, 1);
		intensityReadBPMOrbit = new ReadBPMOrbitIndiv(LineElementArrays.intensityBPMArray, this, event, 2);
		readBLMOrbit = new ReadBLMOrbit(this, event);
		readBoosterEffData = new ReadBoosterEffData(this, event);
	}
	
	public void BPMOrbitDataUpdate(BPMOrbit bpmOrbit, int index, int retStatus) {
		if (callback == null) return;
		done[index] = true;
		// A failed part counts as done but its data is not kept, since the set will be discarded.
		if (retStatus != 0) this.retStatus = retStatus;
		else {
			if (index == 0) horzBPMOrbit = bpmOrbit;
			else if (index == 1) vertBPMOrbit = bpmOrbit;
			else if (index == 2) intensityBPMOrbit = bpmOrbit;
		}
		finishCallback();
	}
	
	public void BLMOrbitDataUpdate(BLMOrbit blmOrbit, int retStatus) {
		if (callback == null) return;
		done[3] = true;
		if (retStatus != 0) this.retStatus = retStatus;
		else this.blmOrbit = blmOrbit;
		finishCallback();
	}
	
	public void BoosterEffDataDataUpdate(BoosterEffData boosterEffData, int retStatus) {
		if (callback == null) return;
		done[4] = true;
		if (retStatus != 0) this.retStatus = retStatus;
		else this.boosterEffData = boosterEffData;
		finishCallback();
	}
	
	private void finishCallback() {
		if (done[0] && done[1] && done[2] && done[3] && done[4]) {	
			// On an error the set is dropped and all slots reset, so the listener never sees a
			// partial TotalOrbit.
			if (retStatus != 0) {
				horzBPMOrbit = null;
				vertBPMOrbit = null;
				intensityBPMOrbit = null;
				blmOrbit = null;
				boosterEffData = null;
				timestamp = "00/00/00 00:00:00";
				Arrays.fill(done, false);
				retStatus = 0;
				return;
			}
			// One timestamp is shared by the three BPM orbits and the TotalOrbit, so they line up.
			timestamp = simpleDateFormat.format(new Date());
			horzBPMOrbit.setTimestamp(timestamp);
			vertBPMOrbit.setTimestamp(timestamp);
			intensityBPMOrbit.setTimestamp(timestamp);
			TotalOrbit totalOrbit = new TotalOrbit(horzBPMOrbit, vertBPMOrbit, intensityBPMOrbit, blmOrbit,
					boosterEffData);
			totalOrbit.setTimestamp(timestamp);
			totalOrbit.setTitle("Live Data");
			// retStatus is always zero at this point, because the error case returned above.
			callback.totalOrbitDataUpdate(totalOrbit, retStatus);
			horzBPMOrbit = null;
			vertBPMOrbit = null;
			intensityBPMOrbit = null;
			blmOrbit = null;
			boosterEffData = null;
			timestamp = "00/00/00 00:00:00";
			Arrays.fill(done, false);
			// For "I" each reader has already disposed its own job after its first set. Only the
			// references are dropped here.
			if (daqEvent.equalsIgnoreCase("I")) {
				callback = null;
				horzReadBPMOrbit = null;
				vertReadBPMOrbit = null;
				intensityReadBPMOrbit = null;
				readBLMOrbit = null;
				readBoosterEffData = null;
			}
		}
	}
	
	public void stop() {
		// Clearing callback first makes any reply still in flight return at the callback == null
		// checks.
		callback = null;
		if (horzReadBPMOrbit != null) horzReadBPMOrbit.stop();
		if (vertReadBPMOrbit != null) vertReadBPMOrbit.stop();
		if (intensityReadBPMOrbit != null) intensityReadBPMOrbit.stop();
		if (readBLMOrbit != null) readBLMOrbit.stop();
		if (readBoosterEffData != null) readBoosterEffData.stop();
		horzReadBPMOrbit = null;
		vertReadBPMOrbit = null;
		intensityReadBPMOrbit = null;
		readBLMOrbit = null;
		readBoosterEffData = null;
	}
	

}
