/*
 * Replaces slot-by-slot storage with a map from device index to latest loss, and on each update
 * writes the entries into the array device from highest to lowest loss. Readings arrive through
 * handleDaqJobReading and updates through the inherited event handling. Both use the map under its
 * own lock.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIBLMSLossArraySortedDeviceThread extends
		MIBLMSLossArrayDeviceThread {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger
			.getLogger(MIBLMSLossArraySortedDeviceThread.class.getName());

	/**
	 * Keyed by device index, so a device sampled on several events keeps only its latest loss.
	 */
	private Map<Integer, Double> indexLossmap = Collections
			.synchronizedMap(new HashMap<Integer, Double>());

	public MIBLMSLossArraySortedDeviceThread(String name, String[] lossDeviceNames,
			String lossArrayDeviceName, DataEvent[] sampleEvents,
			DataEvent[] updateEvents, DataEvent[] resetEvents) {
		super(name, lossDeviceNames, lossArrayDeviceName, sampleEvents,
				updateEvents, resetEvents);
	}

	/*
	 * Orders the entries by descending value; equal values never compare as
	 * equal so that no entry is dropped from the sorted map.
	 */
	@SuppressWarnings("unchecked")
	private static <K, V extends Comparable<V>> Map<K, V> sortByValues(
			final Map<K, V> map) {
		Comparator comparator = new Comparator<K>() {
			@Override
			public int compare(K key1, K key2) {
				// Arguments are swapped to give descending order. Ties return 1, so the map never
				// merges two keys, and a tied entry is placed after the one already present.
				int result = map.get(key2).compareTo(map.get(key1));
				if (result == 0)
					return 1;
				else
					return result;
			}
		};
		Map sortedMap = new TreeMap<K, V>(comparator);
		sortedMap.putAll(map);
		return sortedMap;
	}

	@Override
	public void handleDaqJobReading(WhatDaq daq, Date timestamp,
			DataEvent replyEvent, Double loss, String classname, Integer index,
			Integer size) {
		synchronized (this.indexLossmap) {
			this.indexLossmap.put(daq.getDeviceIndex(), loss);
		}
		logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S", daq
				.getDeviceName(), loss, classname));
	}

	@Override
	protected void updateDevice(Date timestamp) {
		try {
			synchronized (this.indexLossmap) {
				// Holding the map lock for the whole write stops readings from changing the map
				// while it is sorted and copied. For example, {5: 2.0, 7: 3.0} gives slot 0 loss
				// 3.0 with index 7 and slot 1 loss 2.0 with index 5.
				Map sorted = sortByValues(this.indexLossmap);
				Double[] losses = (Double[]) sorted.values().toArray(
						new Double[sorted.size()]);
				Integer[] indicies = (Integer[]) sorted.keySet().toArray(
						new Integer[sorted.size()]);

				// Only as many slots as devices have reported are written; higher slots keep their
				// previous values.
				for (int i = 0; i < sorted.size(); i++) {
					((OpenAccessClientReadingSettingData) this.lossArrayReadingDevice)
							.putScaled(i, losses[i]);
					((OpenAccessClientReadingSettingData) this.lossArraySettingDevice)
							.putRaw(i, indicies[i]);
				}
			}
		} catch (Exception e) {
			logger
					.log(
							Level.SEVERE,
							String
									.format(
											"Exception occured while trying to update loss array device in thread \"%1$s\".",
											this.name), e);
		}
	}
}
