/*
 * Rebuilds the stored per-set records of collection case 14 in the sda_data table from data logger
 * history, converting each logged reading into raw bytes through the device's ReadSetScaling
 * before inserting it. main steps through four 10-minute sets, calls collectData for each case-14
 * device and replaces that device's rows through fillRecord. secondmain first fills a sorted map
 * for every device with fillMapWithDArrays, then writes six bookkeeping devices plus the mapped
 * data for each 10-minute step. shiftmain renumbers set aliases in existing rows, and direct_main
 * inserts fixed arrays for four devices. The static formatter sdf, the lazily built du and the key
 * markers zero and one are shared by these methods.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CaseDeviceMapper;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.SDAScalarDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.comparators.ComparableArrayComparator;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.serbal.BestDae;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class RestoreSDAFromDLP implements DbServer.Constants {
	/**
	 * Parses the hard-coded window strings as month/day/year with a 24-hour clock, in the JVM's
	 * default time zone.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	// Data is written in segments of at most 192 bytes, one row per segment
	public static void fillRecord(PreparedStatement state, WhatDaq wd, byte[] binary, int cIndex, int sAlias, long curTS) throws SQLException {
		if (binary == null) return;
		int roff = 0;
		int rleft = wd.getLength();
		int seg = 0;
		while (rleft > 0) {
			pln(wd.getDeviceName()+", "+sAlias+" "+wd.getLength());
			state.setInt(1, cIndex);
			state.setInt(2, sAlias);
			state.setInt(3, wd.getDeviceIndex());
			state.setInt(4, wd.getPropertyIndex());
			state.setInt(5, wd.getLength());
			state.setInt(6, wd.getOffset());
			state.setTimestamp(7, new java.sql.Timestamp(curTS));
			state.setInt(8, seg);
			// The last slice is only as long as the bytes still left, so binary must hold at least
			// wd.getLength() bytes.
			byte[] tmp = new byte[rleft > 192?192:rleft];
			System.arraycopy(binary, roff, tmp, 0, tmp.length);
			state.setBytes(9, tmp);
			state.executeUpdate();
			seg++;
			// The step is the full length capped at 192. With 400 bytes, rleft goes 208, 16, then
			// negative, which ends the loop after the third row.
			rleft -= (wd.getLength() > 192?192:wd.getLength());
			roff += (wd.getLength() > 192?192:wd.getLength());
		}
	}

	public static void pln(Object o) {
		System.out.println(o);
	}

	public static void main(String[] argv) {
		CaseDeviceMapper cdm = new CaseDeviceMapper();
		Date dStart = null;
		Date dStop = null;
		int startSetAlias = 121;
		int fileIndex = 35540;
		int startCIndex = 2207;
		int fileAlias = 5161;
		int startSetTim = 78758;
		String[] sDevices = new String[]{"C:FILE", "C:FINDEX", "C:SET", "C:CASE", "C:CINDEX", "C:SETTIM"};
		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		for (int i=0; i<sDevices.length; i++)
			adi.addDevice(new AcceleratorDevice(sDevices[i], 12, 0, 0));
		// The result is discarded here. secondmain keeps the same call's result to write the six
		// bookkeeping devices.
		adi.whatDaqs(0, null, null);
		// The sixth list of the first usage entry supplies the candidate SDAScalarDevice objects.
		ArrayList scDevs = cdm.getUsages().get(0)[5];
		Vector scDevs14 = new Vector();
		for (int i=0; i<scDevs.size(); i++) {
			SDAScalarDevice dev = (SDAScalarDevice)scDevs.get(i);
			boolean[] usedCases = dev.getCasesUsage();
			// Only devices whose usage array reaches index 14 and has that flag set are kept.
			// Shorter or null arrays are skipped.
			if (usedCases != null && usedCases.length > 14 && usedCases[14]) scDevs14.add(dev);
		}
		adi = new AcceleratorDevicesItem(scDevs14);
		// wdsX is later paired with scDevs14 by position, so the code relies on whatDaqs returning
		// entries in the order the devices were given.
		Vector wdsX = adi.whatDaqs(0, null, null);

		Connection conn = null;
		int cIndex = startCIndex;
		int sAlias = startSetAlias;
		PreparedStatement state = null;
		PreparedStatement q = null;
		PreparedStatement del = null;
		try {
			dStart = sdf.parse("01/04/2007 12:47:08");
			dStop  = sdf.parse("01/04/2007 13:27:08");
			long finish = dStop.getTime();
			conn = BDBS.getConnection();
			// File index and collection alias 14 are fixed in the SQL. The nine placeholders are
			// filled in order by fillRecord.
			state = conn.prepareStatement("INSERT INTO jdoe.sda_data VALUES(35540, ?, 14, ?, ?, ?, ?, ?, 0, ?, ?, ?)");
			q = conn.prepareStatement("SELECT timestamp FROM jdoe.sda_data WHERE di=? AND collection_index=? AND error=0 AND file_index=35540");
			// Existing rows for the device and collection are removed before the insert, so
			// rerunning a set replaces its rows rather than adding a second copy.
			del = conn.prepareStatement("DELETE FROM jdoe.sda_data WHERE di=? AND collection_index=? AND file_index=35540");
			// With sAlias starting at 121, this runs four sets (121 to 124), with collection
			// indices 2207 to 2210 and timestamps 0, 10, 20 and 30 minutes after the start.
			for (long curTS = dStart.getTime(); sAlias <= 124; curTS += 600000, sAlias++, cIndex++) {
				pln("Set "+sAlias+" collection "+cIndex+" time "+new Date(curTS));
				int j=0;
				for (Iterator iter = wdsX.iterator(); iter.hasNext();) {
					WhatDaq wd = (WhatDaq)iter.next();
					// j advances with the iterator, so the nth WhatDaq is paired with the nth
					// case-14 device.
					byte[] binary = collectData(wd, (SDAScalarDevice)scDevs14.get(j), curTS);
					if (binary != null) {
						// delete existing records if any
						pln("trying to add data for "+wd.getDeviceName()+" ci="+cIndex);
						del.setInt(1, wd.getDeviceIndex());
						del.setInt(2, cIndex);
						// A failed delete is only printed. The insert still runs for that device.
						try {
							del.executeUpdate();
							pln("data deleted OK for "+wd.getDeviceName());
						} catch(Exception ignore) {
							ignore.printStackTrace();
						}
						// now add data
						pln("adding data, step 2 for "+wd.getDeviceName());
						fillRecord(state, wd, binary, cIndex, sAlias, curTS);
					}
					j++;
				}
			}
		} catch(Exception exc) {
			exc.printStackTrace();
			// Any parse, connection or insert failure ends the program with status 1.
			System.exit(1);
		} finally {
			if (conn != null) {
				try {
					state.close();
					q.close();
					conn.close();
				} catch(Exception ignore) {
				}
			}
		}
		System.exit(0);
	}

	/**
	 * Reads the element number between the brackets of the logged name, such as 3 from "X:D[3]". A
	 * name without a bracket, or with one at position 0, yields 0.
	 */
	private static int extractIndex(Object request) {
		String devName = ((DataLoggerPlotRequest)request).getLoggedName();
		int index = 0;
		if (devName.indexOf('[') > 0) {
			index = Integer.parseInt(devName.substring(devName.indexOf('[')+1, devName.indexOf(']')));
		}
		return index;
	}
	/**
	 * Created on first use by collectData or fillMapWithDArrays, then reused by both. Each passes
	 * a different second argument to the constructor.
	 */
	static DaqUser du = null;
	/**
	 * Fetches the device's elements from up to two loggers over the 10 minutes after ts. For each
	 * element it keeps the first sample at or after ts and packs the scaled values into a byte
	 * array of wd.getLength() bytes. It returns null when the scaling is not ReadSetScaling or
	 * when no logger returns any sample.
	 */
	public static byte[] collectData(WhatDaq wd, final SDAScalarDevice dev, long ts) throws Exception {
		String[] tryLogger = {"ArkIv", "Backup"};
		if (du == null) du = new DaqUser("FillSDADataFromDL", "node1.example");
		TreeMap tm = new TreeMap();
		if (!(wd.getScaling() instanceof ReadSetScaling)) return null;
		ReadSetScaling rss = (ReadSetScaling)wd.getScaling();
		PlotCallback myCallback = new PlotCallback() {
			public void plotData(Object request, java.util.Date timestamp, CollectionContext context,
				 int error, int numberPoints, long[] ms, short[] ns, double[] values) {
			 	// Error replies and replies without data are ignored. Otherwise the loop picks the
			 	// first sample whose ms[i]/1000 is not below ts.
			 	if (error != 0 || ms == null || values == null) return;
			 	double val = Double.NaN;
			 	long myts = -1;
			 	for (int i=0; i < ms.length; i++) {
			 		if (ms[i]/1000 >= ts) {
			 			val = values[i];
			 			myts = ms[i]/1000;
			 			break;
			 		}
			 	}
			 	if (myts == -1) return;
		 		int i = extractIndex(request);
		 		pln("extracted index "+i+" date "+new Date(myts)+" value="+val);
		 		// Values are stored under the element index, and their sample times under
		 		// -(index+2), so the two never collide for indices 0 and above. Index 0 uses key
		 		// -2, and index 3 uses key -5. A later reply replaces a stored value only if its
		 		// sample is earlier.
		 		if (!tm.containsKey(new Integer(i)) || myts < ((Number)tm.get(new Integer(-(i+2)))).longValue()) {
		 			tm.put(new Integer(-(i+2)), new Long(myts));
		 			tm.put(new Integer(i), new Double(val));
		 		}
		 	}
		 };
		// Holds the first element and the count minus one. For example, element 2 with 4 elements
		// gives {2, 3}, which requests D[2] through D[5].
		int[] idx = new int[]{dev.getArrayElement(), dev.getNumberElements()-1};
		String devName = dev.getName();
		// The next logger is tried only while nothing has been stored, so a partial answer from
		// the first logger stops the retries.
		for (int ntry = 0;tm.size() == 0 && ntry < tryLogger.length; ntry++) {
			DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(myCallback);
			// The window spans ts to ts plus 600000 ms, which is one 10-minute set.
			LoggerRetrievalEvent evt = new LoggerRetrievalEvent(new java.util.Date(ts), new Date(ts+60000*10), false, 0,0,0, -1, null);

			DataLoggerRetrievalItem dlri = new DataLoggerRetrievalItem();
			pln("Collecting data for "+devName+" from "+idx[0]+", "+idx[1]+" elements  -- "+wd.getDeviceName()+" node "+tryLogger[ntry]);
			// A single element 0 is requested by its bare name, and a single other element by one
			// bracketed name. For arrays, each element gets its own request, with the bare name
			// standing for element 0.
			if (idx[0] == 0 && idx[1] == 0)
				dlri.add(new DataLoggerPlotRequest(devName, dcd));
			else if (idx[1] == 0)
				dlri.add(new DataLoggerPlotRequest(devName+'['+idx[0]+']', dcd));
			else
				for (int i = 0; i <= idx[1]; i++) {  // idx[1] is the last one
					if (idx[0]+i == 0)
						dlri.add(new DataLoggerPlotRequest(devName, dcd));
					else
						dlri.add(new DataLoggerPlotRequest(devName+'['+(idx[0]+i)+']', dcd));
				}
			DataLoggerSource dls = new DataLoggerSource(tryLogger[ntry]);
			DaqJob dj = new DaqJob(dls, dcd, dlri, evt, du, new DaqJobControl(null, null, null, true));
			dj.start();
			// Blocking here guarantees the callback has filled tm before the size check.
			dj.waitForCompletion();
		}
		if (tm.size() == 0) return null;
		// Elements the loggers never returned stay NaN.
		double[] val = new double[idx[1]+1];
		for (int i = idx[0]; i <= idx[0]+idx[1]; i++) {
			if (!tm.containsKey(new Integer(i))) {
				val[i-idx[0]] = Double.NaN;
			} else
				 val[i-idx[0]] = ((Number)tm.get(new Integer(i))).doubleValue();
		}
		// When element 0 is missing and the range starts at 0, element 0 becomes the sum of the
		// finite other elements. For example, {NaN, 1, 2, NaN} gives 3.
		if (java.lang.Double.isNaN(val[0]) && idx[0] == 0) {
			val[0] = 0.;
			for (int i = 1; i <= idx[1]; i++)
				if (!java.lang.Double.isNaN(val[i]) && !java.lang.Double.isInfinite(val[i]))
					val[0] += val[i];
		}
		tm.clear();
		byte[] retval = new byte[wd.getLength()];
		// The byte length is split evenly among the elements. With 16 bytes and 4 values, each
		// value lands at 4*i, and the copy is clipped to the array's end.
		int s = wd.getLength()/val.length; // element size
		for (int i = 0; i < val.length; i++) {
			byte[] chunk = ToFromBytes.int2bytes(rss.pdcuud(val[i]));
			System.arraycopy(chunk, 0, retval, s*i, Math.min(chunk.length, retval.length-s*i));
		}
		return retval;
	}

	/**
	 * The third part of a map key marks its stage: zero for the double[] collection slot, one for
	 * the converted byte[] ready to write.
	 */
	final static Integer zero = new Integer(0), one = new Integer(1);

	/**
	 * Collects one logger pass over the whole window into mapa, using one double[] slot per
	 * 10-minute offset from start. It then converts every slot that received any value into raw
	 * bytes under a key ending in one and removes slots that stayed empty. Nothing is added when
	 * the scaling is not ReadSetScaling.
	 */
	public static void fillMapWithDArrays(final Date start, final Date stop, final SDAScalarDevice dev, final SortedMap mapa, WhatDaq wd) throws Exception {
		if (du == null) du = new DaqUser("FillSDADataFromDL", BestDae.getName());
		if (!(wd.getScaling() instanceof ReadSetScaling)) return;
		long startTime = start.getTime();
		long stopTime = stop.getTime();
		int[] idx = new int[]{dev.getArrayElement(), dev.getNumberElements()-1};
		final String devName = dev.getName();
		// Every offset is pre-seeded so the callback can look its slot up. Offsets run 0, 600000,
		// and so on, staying below stop minus start.
		for (long i=0; i < (stopTime - startTime); i += 10 * 60 * 1000) {
			Comparable[] key = new Comparable[]{devName, new Long(i), zero};
			double[] arr = new double[idx[1]+1];
			java.util.Arrays.fill(arr, java.lang.Double.NaN);
			mapa.put(key, arr);
		}
		 PlotCallback myCallback = new PlotCallback() {
			public void plotData(Object request, java.util.Date timestamp, CollectionContext context,
				 int error, int numberPoints, long[] ms, short[] ns, double[] values) {
			 	if (error != 0 || ms == null || values == null) return;
		 		// Converts the logged element number into a slot position. Element 5 with a first
		 		// element of 2 goes to slot 3.
		 		int idx = extractIndex(request) - dev.getArrayElement();
			 	for (int i=0; i < ms.length; i++) {
			 		// Rounds the sample's distance from start down to a whole 10-minute step. A
			 		// distance of 1,300,000 gives 1,200,000.
			 		long l = (10 *60* 1000)*((ms[i]/1000 - startTime)/(10 *60* 1000));
			 		Comparable[] key = new Comparable[]{devName, new Long(l), zero};
			 		double[] arr = (double[])mapa.get(key);
					if (arr == null) {
						// A sample outside the pre-seeded offsets ends the whole program with
						// status 1.
						pln("FATAL: wrong key for "+devName+", "+l);
						System.exit(1);
					}
			 		// Only the first value delivered for each slot is kept.
			 		if (java.lang.Double.isNaN(arr[idx]))
	 					 arr[idx] = values[i];
	 			}
		 	}
		 };
		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(myCallback);
		LoggerRetrievalEvent evt = new LoggerRetrievalEvent(start, stop, false, 0,0,0, -1, null);

		DataLoggerRetrievalItem dlri = new DataLoggerRetrievalItem();
		pln("Collecting data for "+devName+" from "+idx[0]+", "+(idx[1]+1)+" elements  -- "+wd.getDeviceName());
		if (idx[0] == 0 && idx[1] == 0)
			dlri.add(new DataLoggerPlotRequest(devName, dcd));
		else if (idx[1] == 0)
			dlri.add(new DataLoggerPlotRequest(devName+'['+idx[0]+']', dcd));
		else
			for (int i = 0; i <= idx[1]; i++) {  // idx[1] is the last one
				if (idx[0]+i == 0)
					dlri.add(new DataLoggerPlotRequest(devName, dcd));
				else
					dlri.add(new DataLoggerPlotRequest(devName+'['+(idx[0]+i)+']', dcd));
			}
		// Unlike collectData, this makes a single pass against one logger, with no fallback.
		DataLoggerSource dls = new DataLoggerSource("ArkIv");
		DaqJob dj = new DaqJob(dls, dcd, dlri, evt, du, new DaqJobControl(null, null, null, true));
		dj.start();
		dj.waitForCompletion();
		ReadSetScaling rss = (ReadSetScaling)wd.getScaling();
		for (long i=0; i < (stopTime - startTime); i += 10 * 60 * 1000) {
			Comparable[] key = new Comparable[]{devName, new Long(i), zero};
			double[] arr = (double[])mapa.get(key);
			boolean flag = false;
			// The scan stops at the first non-NaN value. An all-NaN slot is dropped, so no row is
			// written for that step.
			for (int j=0; !flag && j < arr.length; j++) flag |= !java.lang.Double.isNaN(arr[j]);
			if (!flag)
				mapa.remove(key);
			else {
				// The output holds s bytes per element. Any remainder of wd.getLength() not
				// divisible by the element count is left off.
				int s = wd.getLength()/arr.length; // element size
				byte[] retval = new byte[s*arr.length];
				byte[] chunk = null;
				for (int j=0; j < arr.length; j++) {
					try {
						chunk = ToFromBytes.int2bytes(rss.pdcuud(arr[j]));
						System.arraycopy(chunk, 0, retval, s*j, Math.min(chunk.length, s));
					} catch(Exception exc) {
						// A failed conversion or copy leaves that element's bytes zero, and the
						// loop continues with the next element.
						exc.printStackTrace();
						pln(s+", "+retval.length+", "+chunk.length);
					}
				}
				// The changed third element files the byte[] under the key that secondmain looks
				// up.
				key[2] = one;
				mapa.put(key, retval);
			}
		}
	}

	/**
	 * Gathers logged data for every case-14 device over the window, then, for each 10-minute step,
	 * writes the six bookkeeping devices followed by any mapped data. Set alias and collection
	 * index rise by one per step.
	 */
	public static void secondmain(String[] argv) {
		CaseDeviceMapper cdm = new CaseDeviceMapper();
		Date dStart = null;
		Date dStop = null;
		int startSetAlias = 38;
		int fileIndex = 20776;
		int startCIndex = 682;
		int fileAlias = 3261;
		int startSetTim = 29839;
		try {
			dStart = sdf.parse("02/27/2004 22:52:50");
			dStop  = sdf.parse("02/29/2004 09:41:15");
		} catch(Exception exc) {
			exc.printStackTrace();
			System.exit(2);
		}
		SortedMap mapa = new TreeMap(new ComparableArrayComparator());
		String[] sDevices = new String[]{"C:FILE", "C:FINDEX", "C:SET", "C:CASE", "C:CINDEX", "C:SETTIM"};
		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		for (int i=0; i<sDevices.length; i++)
			adi.addDevice(new AcceleratorDevice(sDevices[i], 12, 0, 0));
		// Get WhatDaqs for these devices
		Vector wds = adi.whatDaqs(0, null, null);
		// Get SDAScalarDevice usage on case 14
		ArrayList scDevs = cdm.getUsages().get(0)[5];
		Vector scDevs14 = new Vector();
		for (int i=0; i<scDevs.size(); i++) {
			SDAScalarDevice dev = (SDAScalarDevice)scDevs.get(i);
			boolean[] usedCases = dev.getCasesUsage();
			if (usedCases != null && usedCases.length > 14 && usedCases[14]) {
				pln("adding "+dev);
				scDevs14.add(dev);
			}
		}
		adi = new AcceleratorDevicesItem(scDevs14);
		// Get WhatDaqs for SDAScalarDevices used on case 14
		Vector wdsX = adi.whatDaqs(0, null, null);
		pln("There are "+wdsX.size()+" not standard devices");
		// Fill the map with double arrays
		int j=0;
		for (Iterator iter = wdsX.iterator(); iter.hasNext();) {
			WhatDaq wd = (WhatDaq)iter.next();
			try {
				// j is advanced before the call, so a failure for one device does not shift the
				// pairing for later devices.
				fillMapWithDArrays(dStart, dStop, (SDAScalarDevice)scDevs14.get(j++), mapa, wd);
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		pln("After collecting data");

		Connection conn = null;
		int cIndex = startCIndex;
		int sAlias = startSetAlias;
		PreparedStatement state = null;
		PreparedStatement q = null;
		try {
			long finish = dStop.getTime();
			conn = ADBS.getConnection();
			// fileIndex is concatenated into the SQL. The nine placeholders match the order in
			// fillRecord.
			state = conn.prepareStatement("INSERT INTO apvdb.asmith.sda_data VALUES("+fileIndex+", ?, 14, ?, ?, ?, ?, ?, 0, ?, ?, ?)");
			// Steps are taken while curTS is before the stop time, so a partial last step still
			// produces a set.
			for (long curTS = dStart.getTime(); curTS < finish; curTS += 600000, sAlias++, cIndex++) {
				pln("Set "+sAlias+" collection "+cIndex+" time "+new Date(curTS));
				// First lets fill constant standard devices
				// 1. C:FILE
				WhatDaq wd = (WhatDaq)wds.get(0);
				// wds keeps the order of sDevices, so positions 0 to 5 are the six bookkeeping
				// devices.
				byte[] binary = ToFromBytes.int2bytes(((ReadSetScaling)wd.getScaling()).pdcuud(fileAlias));
				fillRecord(state, wd, binary, cIndex, sAlias, curTS);
				// 2. C:FINDEX
				wd = (WhatDaq)wds.get(1);
				binary = ToFromBytes.int2bytes(((ReadSetScaling)wd.getScaling()).pdcuud(fileIndex));
				fillRecord(state, wd, binary, cIndex, sAlias, curTS);
				// 3. C:SET
				wd = (WhatDaq)wds.get(2);
				binary = ToFromBytes.int2bytes(((ReadSetScaling)wd.getScaling()).pdcuud(sAlias));
				fillRecord(state, wd, binary, cIndex, sAlias, curTS);
				// 4. C:CASE
				wd = (WhatDaq)wds.get(3);
				binary = ToFromBytes.int2bytes(((ReadSetScaling)wd.getScaling()).pdcuud(14));
				fillRecord(state, wd, binary, cIndex, sAlias, curTS);
				// 5. C:CINDEX
				wd = (WhatDaq)wds.get(4);
				binary = ToFromBytes.int2bytes(((ReadSetScaling)wd.getScaling()).pdcuud(cIndex));
				fillRecord(state, wd, binary, cIndex, sAlias, curTS);
				// 6. C:SETTIM
				double setTim = (curTS - dStart.getTime())*0.001+startSetTim;
				wd = (WhatDaq)wds.get(5);
				binary = ToFromBytes.int2bytes(((ReadSetScaling)wd.getScaling()).pdcuud(setTim));
				fillRecord(state, wd, binary, cIndex, sAlias, curTS);

				pln("Standard device done");
				// now the rest
				for (Iterator iter = wdsX.iterator(); iter.hasNext();) {
					wd = (WhatDaq)iter.next();
					// The offset matches the keys built in fillMapWithDArrays, but the lookup uses
					// the WhatDaq's device name. A step with no entry writes nothing for that
					// device.
					Comparable[] key = new Comparable[]{wd.getDeviceName(), new Long(curTS - dStart.getTime()), one};
					binary = (byte[])mapa.get(key);
					if (binary != null) fillRecord(state, wd, binary, cIndex, sAlias, curTS);
					j++;
				}
			}
		} catch(Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		} finally {
			if (conn != null) {
				try {
					state.close();
					q.close();
					conn.close();
				} catch(Exception ignore) {
				}
			}
		}
		System.exit(0);
	}

	/**
	 * Adds shift to the set alias of every case-14 collection in one file whose alias is at least
	 * startSetAlias. It also rewrites the data of device 151454's row in each such collection with
	 * the scaled new alias, in C:SET's scaling.
	 */
	public static void shiftmain(String[] argv) {
		Connection conn = null;
		PreparedStatement select = null;
		PreparedStatement update = null;
		PreparedStatement updateCSet = null;
		int fileIndex = 20816;
		int startSetAlias = 17;
		int shift = 34;
		try {
			AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
			adi.addDevice(new AcceleratorDevice("C:SET", 12, 0, 0));
			WhatDaq wd = (WhatDaq)adi.whatDaqs(0, null, null).get(0);
			ReadSetScaling rss = (ReadSetScaling)wd.getScaling();
			conn = BDBS.getConnection();
			select = conn.prepareStatement("SELECT DISTINCT collection_index, set_alias FROM jdoe.sda_data WHERE file_index=? AND collection_alias=14 AND set_alias > ?");
			update = conn.prepareStatement("UPDATE jdoe.sda_data SET set_alias=? WHERE file_index=? AND collection_index=?");
			updateCSet = conn.prepareStatement("UPDATE jdoe.sda_data SET data=? WHERE file_index=? AND collection_index=? AND di=151454");
			select.setInt(1, fileIndex);
			// Passing startSetAlias - 1 with ">" selects aliases from 17 upward.
			select.setInt(2, startSetAlias -1);
			ResultSet rs = select.executeQuery();
			while(rs.next()) {
				int ci = rs.getInt(1);
				// Alias 17 becomes 51.
				int sa = rs.getInt(2)+shift;
				update.setInt(1, sa);
				update.setInt(2, fileIndex);
				update.setInt(3, ci);
				byte[] binary = ToFromBytes.int2bytes(rss.pdcuud(sa));
				updateCSet.setBytes(1, binary);
				updateCSet.setInt(2, fileIndex);
				updateCSet.setInt(3, ci);
				// Each update's failure is printed on its own, so one failing row does not stop
				// the others.
				try { update.executeUpdate(); } catch(Exception exc) { exc.printStackTrace(); }
				try { updateCSet.executeUpdate(); } catch(Exception exc) { exc.printStackTrace(); }
			}
			rs.close();
		} catch(Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		} finally {
			if (conn != null) {
				try {
					update.close();
					select.close();
					updateCSet.close();
					conn.close();
				} catch(Exception ignore) {
				}
			}
		}
		System.exit(0);
	}

	/**
	 * Inserts one row for each of four 37-element devices at a single fixed timestamp, using
	 * values written into the code.
	 */
	public static void direct_main(String[] argv) {
		int fi = 32717;
		int ci = 540;
		Date d = null;
		try {
			d = sdf.parse("09/02/2006 15:52:48");
		} catch(Exception ignore) {
		}
		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		adi.addDevice(new AcceleratorDevice("T:SBDAIS[0:36]",12,0,0));
		double[] sbdais = new double[]{807.459, 27.645, 32.121, 32.784, 30.374, 26.036, 28.939, 29.425,
																26.5, 18.014, 19.807, 20.148, 16.095, 36.364, 41.096, 41.665,
																37.443, 16.034, 18.145, 18.375, 15.875, 13.544, 14.26, 14.435,
																11.906, 26.258, 28.675, 28.764, 26.494, 19.691, 21.49, 21.549,
																18.533, 7.017, 7.899, 7.893, 6.213};
		adi.addDevice(new AcceleratorDevice("T:SBDPIS[0:36]",12,0,0));
		double[] sbdpis = new double[]{9099.225, 261.174, 259.453, 252.836, 246.886, 246.163,
																249.321, 252.914, 252.253, 256.561, 255.57, 260.381,
																260.244, 244.832, 246.211, 252.647, 252.755, 247.507,
																256.281, 255.228, 251.165, 253.84, 250.963, 252.154,
																255.766, 248.593, 250.008, 255.179, 255.813, 249.765,
																251.792, 250.192, 255.143, 251.956, 259.364, 246.881,
																251.538};
		adi.addDevice(new AcceleratorDevice("T:SBDAWS[0:36]",12,0,0));
		double[] sbdaws = new double[]{1.489, 1.387, 1.393, 1.39, 1.353, 1.471, 1.477, 1.497,
																		1.459, 1.591, 1.604, 1.609, 1.54, 1.514, 1.51, 1.514,
																		1.467, 1.439, 1.413, 1.425, 1.373, 1.635, 1.661, 1.667,
																		1.58, 1.447, 1.452, 1.464, 1.418, 1.514, 1.522, 1.528,
																		1.467, 1.594, 1.599, 1.605, 1.507};
		adi.addDevice(new AcceleratorDevice("T:SBDPWS[0:36]",12,0,0));
		double[] sbdpws = new double[]{1.734, 1.742, 1.747, 1.715, 1.703, 1.743, 1.715, 1.728,
																		1.743, 1.746, 1.743, 1.734, 1.731, 1.727, 1.718, 1.715,
																		1.713, 1.729, 1.738, 1.727, 1.73, 1.763, 1.735, 1.764,
																		1.729, 1.724, 1.735, 1.725, 1.725, 1.728, 1.723, 1.739,
																		1.727, 1.74, 1.727, 1.745, 1.719};
		Vector wdsX =  adi.whatDaqs(0, null, null);

		PreparedStatement state = null;
		PreparedStatement q = null;
		Connection conn = null;
		try {
			conn = BDBS.getConnection();
			state = conn.prepareStatement("INSERT INTO jdoe.sda_data VALUES(?, ?, ?,  ?,  ?,  ?, ?, ?, 0,   ?,   0,   ?)");
			WhatDaq wd = (WhatDaq)wdsX.get(0);
			q.setInt(1, wd.getDeviceIndex());
			q.setInt(2, wd.getPropertyIndex());
			state.setInt(1, wd.getDeviceIndex());
			state.setInt(2, wd.getPropertyIndex());
			state.setInt(3, wd.getLength());
			state.setInt(4, wd.getOffset());
			ReadSetScaling rss = (ReadSetScaling)wd.getScaling();
			int s = rss.getLength();
			byte[] tmp = new byte[wd.getLength()];
			for (int i=0; i<sbdais.length; i++) {
				byte[] chunk = ToFromBytes.int2bytes(rss.pdcuud(sbdais[i]));
				// Each value takes 4 bytes at 4*i, so 37 values fill 148 bytes of the
				// wd.getLength() buffer.
				System.arraycopy(chunk, 0, tmp, 4*i, 4);
			}
			state.setTimestamp(5, new java.sql.Timestamp(d.getTime()));
			state.setBytes(6, tmp);
			q.executeUpdate();
			state.executeUpdate();
			wd = (WhatDaq)wdsX.get(1);
			q.setInt(1, wd.getDeviceIndex());
			q.setInt(2, wd.getPropertyIndex());
			state.setInt(1, wd.getDeviceIndex());
			state.setInt(2, wd.getPropertyIndex());
			state.setInt(3, wd.getLength());
			state.setInt(4, wd.getOffset());
			rss = (ReadSetScaling)wd.getScaling();
			s = rss.getLength();
			tmp = new byte[wd.getLength()];
			for (int i=0; i<sbdpis.length; i++) {
				byte[] chunk = ToFromBytes.int2bytes(rss.pdcuud(sbdpis[i]));
				System.arraycopy(chunk, 0, tmp, 4*i, 4);
			}
			state.setTimestamp(5, new java.sql.Timestamp(d.getTime()));
			state.setBytes(6, tmp);
			q.executeUpdate();
			state.executeUpdate();
			wd = (WhatDaq)wdsX.get(2);
			q.setInt(1, wd.getDeviceIndex());
			q.setInt(2, wd.getPropertyIndex());
			state.setInt(1, wd.getDeviceIndex());
			state.setInt(2, wd.getPropertyIndex());
			state.setInt(3, wd.getLength());
			state.setInt(4, wd.getOffset());
			rss = (ReadSetScaling)wd.getScaling();
			s = rss.getLength();
			tmp = new byte[wd.getLength()];
			for (int i=0; i<sbdaws.length; i++) {
				byte[] chunk = ToFromBytes.int2bytes(rss.pdcuud(sbdaws[i]));
				System.arraycopy(chunk, 0, tmp, 4*i, 4);
			}
			state.setTimestamp(5, new java.sql.Timestamp(d.getTime()));
			state.setBytes(6, tmp);
			q.executeUpdate();
			state.executeUpdate();
			wd = (WhatDaq)wdsX.get(3);
			q.setInt(1, wd.getDeviceIndex());
			q.setInt(2, wd.getPropertyIndex());
			state.setInt(1, wd.getDeviceIndex());
			state.setInt(2, wd.getPropertyIndex());
			state.setInt(3, wd.getLength());
			state.setInt(4, wd.getOffset());
			rss = (ReadSetScaling)wd.getScaling();
			s = rss.getLength();
			tmp = new byte[wd.getLength()];
			for (int i=0; i<sbdpws.length; i++) {
				byte[] chunk = ToFromBytes.int2bytes(rss.pdcuud(sbdpws[i]));
				System.arraycopy(chunk, 0, tmp, 4*i, 4);
			}
			state.setTimestamp(5, new java.sql.Timestamp(d.getTime()));
			state.setBytes(6, tmp);
			q.executeUpdate();
			state.executeUpdate();
		} catch(Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		} finally {
			if (conn != null) {
				try {
					state.close();
					q.close();
					conn.close();
				} catch(Exception ignore) {
				}
			}
		}
	}
}
