/*
 * Turns raw beam-position readout bytes into scaled positions for each channel. The constructor
 * loads from the database the crate layout, per-channel coefficients, a 256-entry scaling table,
 * shot start times and a per-house version history, and a timer then refreshes the history every
 * hour. getCountsList decodes a byte buffer into a sorted map keyed like "A0 H 1", holding raw
 * counts or status strings. scale takes that map and a file index, picks each house's version in
 * force at that file's start time, and returns values keyed by detector name. getScaler hands out
 * one shared instance.
 */
package gov.velvetro.controls.daq.bpm;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class BPMScaler implements DbServer.Constants {

	/**
	 * Size of one house's block in the non-flash buffer; getCountsList advances pos by this per
	 * house and uses it to choose the mild decoding.
	 */
	private static int BYTES_PER_HOUSE =                  20;
	private static int FLASH_BYTES_PER_HOUSE =            30;

	/**
	 * Indices into the coefficient arrays held in chanScalesAndOffsets, in the same order as the
	 * columns read for them.
	 */
	private static int BPM_OFFSET =                        0;
	private static int SURVEY_OFFSET =                     1;
	private static int ORBIT_OFFSET =                      2;
	private static int ELECTRICAL_OFFSET =                 3;
	private static int POSITION_SCALE_FACTOR =             4;

	// entry number -> {house name, {num_horz_bpms, num_vert_bpms, num_loss_monitors}}
	private List tevBPM;
	
	// ("A0 H 1" -> {Cf_BPM, Cf_Survey, Cf_Orbit, Cf_Electrical, Cf_Scale})
	private Map chanScalesAndOffsets;
	// ("A0 H 1" -> "A:HS1L01")
	private Map house2detector;
	/**
	 * Both maps take a key to the adjusted sort number computed in the constructor.
	 */
	private Map orderHouses;
	private Map orderDetectors;

	/**
	 * Crate entry number to house name, used to turn crate_number into the prefix of a channel
	 * key.
	 */
	private Map entry2subsystem;
	
	/**
	 * Highest file index loaded so far; readFI2GMTDate does nothing for lower indices.
	 */
	private int lastFi;
	/**
	 * Time of the last version query; the next query fetches only rows entered after it, and the
	 * starting 0 fetches every row.
	 */
	private long lastTs;

	/**
	 * Channel and loss-monitor counts for these three houses, used when a device name selects a
	 * single house.
	 */
	private int[] a0;
	private int[] b0;
	private int[] d0;
	
	/**
	 * Raw byte value 0 to 255 mapped to the table's scaled value times 0.01; values missing from
	 * the table stay 0.
	 */
	private double lookup[];
    /**
     * Entry date in milliseconds to a map from house name to version number.
     */
    private SortedMap versionsHistory;
    /**
     * File index to shot start time in milliseconds.
     */
    private SortedMap fi2GMTDate;
    
    private Timer vTimer;
    
	/**
	 * Static, so shared by every instance; oldVersions keeps the all-zero baseline taken from the
	 * first history row.
	 */
	private static Map oldVersions = null;
	private static Map curVersions = null;
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	public BPMScaler() {
		pln("BPMScaler 1");
		tevBPM = new ArrayList();
		
		/*
		 * Read configuration table
		 */
		
		entry2subsystem = new HashMap();
		
		ResultSet rset = null;

		try {
			rset = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM hendricks.bpm_crates WHERE system_id=3 ORDER BY entry_number ASC");
			while(rset.next()) {;
				int entry = rset.getInt("entry_number");
				String houseName = rset.getString("name");
				entry2subsystem.put(new Integer(entry), houseName);
				// Adds at most one slot per row, so the set below works only while entry numbers
				// run on from the current list size.
				if (tevBPM.size() <= entry)
					tevBPM.add(null);
				// {<house name>, {<horizontal BPMs>, <vertical BPMs>, <loss monitors>}}
				int[] chansAndLosses = new int[] {rset.getInt("num_horz_bpms"), rset.getInt("num_vert_bpms"), rset.getInt("num_loss_monitors")};
				tevBPM.set(entry, new Object[] {houseName, chansAndLosses});
				
				if ("A0".equalsIgnoreCase(houseName)) {
					a0 = chansAndLosses;
				} else if ("B0".equalsIgnoreCase(houseName)) {
					b0 = chansAndLosses;
				} else if ("D0".equalsIgnoreCase(houseName)) {
					d0 = chansAndLosses;
				}
			}
			rset.close();
			
			chanScalesAndOffsets = new HashMap();
			house2detector = new HashMap();
			orderHouses = new HashMap();
			orderDetectors = new HashMap();
			rset = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM hendricks.bpm_config_data WHERE system_id=3 ORDER BY plane, order_number, channel_number");
			while(rset.next()) {;
				double[] coefficients = new double[] {
						rset.getDouble("bpm_offset"),
						rset.getDouble("survey_offset"),
						rset.getDouble("orbit_offset"),
						rset.getDouble("electrical_offset"),
						rset.getDouble("position_scale_factor")
				};
				
				// Trimmed and upper-cased so the same detector always gives the same key.
				String detector = rset.getString("name").trim().toUpperCase();
				
				StringBuffer houseName = new StringBuffer(
						(String)entry2subsystem.get(new Integer(rset.getInt("crate_number")))
				);
				
				// Key is house, plane and channel, e.g. crate named B1, plane 0, channel 3 gives
				// "B1 H 3".
				houseName.append(rset.getInt("plane")==0 ? " H " : " V ").append(rset.getInt("channel_number"));
				
				String house = houseName.toString().intern();
				
				chanScalesAndOffsets.put(house, coefficients);
				house2detector.put(house, detector);
				// sort key: shifted for high order numbers and for the vertical plane
				int order = rset.getInt("order_number");
				// Example: order 110 in the vertical plane becomes 110 + 300 + 200 = 610, while
				// horizontal order 50 stays 50.
				if (order>107)
					order += 300;
				if (rset.getInt("plane")!=0)
					order += 200;
				orderDetectors.put(detector, new Integer(order));
				orderHouses.put(house, new Integer(order));
			}
			rset.close();
			
			lookup = new double[256];
			/*
			 * Read scaling table
			 */
			rset = DbServer.getDbServer("adbs").executeQuery("SELECT raw_value, scaled_value FROM hendricks.bpm_scaling_table WHERE system_id=3 ORDER BY raw_value");
			// raw_value must lie in 0 to 255 or the array write throws.
			while(rset.next())
				lookup[rset.getInt("raw_value")] = 0.01 * rset.getDouble("scaled_value");
			rset.close();
			
			fi2GMTDate = new TreeMap();
			lastFi =0;
			readFI2GMTDate(0);
			
	        versionsHistory = new TreeMap();
	        lastTs = 0L;
            readVersionsHistory();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchecked, so a failed load leaves getScaler's instance unset and the next
			// call tries again.
			throw new RuntimeException(e);
		} finally {
			try {rset.close();} catch (Exception e) {}
			rset = null;
		}
		
		vTimer = new Timer();
		// First refresh runs one hour after construction and then hourly, on the timer's own
		// thread.
		vTimer.schedule(new TimerTask() {
			public void run() {
                readVersionsHistory();
			}
		}, 1000L * 3600, 1000L * 3600);
	}

	/**
	 * Rereads the whole shot table whenever fi_ is at or above lastFi, replacing times already
	 * held; an empty result makes lastKey throw, which is only printed.
	 */
	public void readFI2GMTDate(int fi_) {
		if (fi_<lastFi)
			return;
		
		ResultSet rset = null;

		try {
			rset = DbServer.getDbServer("srdb").executeQuery("SELECT file_index, start_time FROM srdb.save_header WHERE owner similar to 'ColliderShot'");
			while(rset.next()) {;
			    fi2GMTDate.put(new Integer(rset.getInt(1)), new Long(rset.getTimestamp(2).getTime()));
			}
			lastFi = ((Integer)fi2GMTDate.lastKey()).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {rset.close();} catch (Exception e) {}
			rset = null;
		}
	}

	public static final Integer zero = new Integer(0); 
	
	public void readVersionsHistory() {
		boolean first = false;
		pln("BPMScaler readVersionsHistory");
		if (oldVersions == null) {
			first = true;
			oldVersions = new TreeMap();
		}

		ResultSet rset = null;

        pln("BPMScaler readVersionsHistory 1");
        try {
            // lastTs is formatted with the local time zone and quoted into the query text.
            rset = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM hendricks.tev_bpm_version_history WHERE entry_date > " + DbServer.PQLQuote(sdf.format(new Date(lastTs))));
            pln("BPMScaler readVersionsHistory 2");
            lastTs = System.currentTimeMillis();
            while (rset.next()) {
                    // on the very first read, the first row is recorded with all versions 0
                    Map versions = new TreeMap();
                    // Reads columns a1_version through f4_version into keys A1 to F4, 24 entries.
                    for (char a='a'; a<='f'; a++)
                            for (int c=1; c<=4; c++) {
                                    versions.put(
                                                    (""+a+""+c).toUpperCase(),
                                                    new Integer(rset.getInt(a+""+c+"_version"))
                                    );
                                    if (first)
                                            versions.put(
                                                            (""+a+""+c).toUpperCase(),
                                                            zero
                                            );
                            }
                    versions.put("A0", new Integer(rset.getInt("a0_version")));
                    versions.put("B0", new Integer(rset.getInt("b0_version")));
                    versions.put("D0", new Integer(rset.getInt("d0_version")));
                    if (first) {
                            versions.put("A0", zero);
                            versions.put("B0", zero);
                            versions.put("D0", zero);
                            // Copies the zeroed first row into the baseline; that row is also
                            // stored in the history with its zeros.
                            oldVersions.putAll(versions);
                    }

                    long d = rset.getTimestamp("entry_date").getTime();
                    versionsHistory.put(new Long(d), versions);
                    // Only the first row of the very first call is zeroed; later rows and calls
                    // keep their real versions.
                    first = false;
            }

            pln("BPMScaler readVersionsHistory 3");

        } catch (Exception e) {
                    e.printStackTrace();
        } finally {
                    try {rset.close();} catch (Exception e) {}
                    rset = null;
        }
        pln("BPMScaler readVersionsHistory 4");
        // The latest entry's versions become curVersions.
        if (versionsHistory.size() > 0)
            curVersions = (Map)versionsHistory.get(versionsHistory.lastKey());

	}

	/**
	 * Gives the versions of the newest history entry dated strictly before the file's start time,
	 * e.g. entries at t1 < t2 and a start between them give t1's map; a start at or before the
	 * earliest entry gives oldVersions.
	 */
	public Map<String, Integer> deriveVersions(int fi_) {
        pln("BPMScaler deriveVersions");
        readFI2GMTDate(fi_);
        Long date = (Long)fi2GMTDate.get(new Integer(fi_));
        pln("BPMScaler deriveVersions 1");
        SortedMap m = versionsHistory.headMap(date);
        pln("BPMScaler deriveVersions 2");
        if (m != null && m.size()>0)
            return (Map)versionsHistory.get((Long)versionsHistory.headMap(date).lastKey());
        else
            return oldVersions;
    }

	/**
	 * Cancels the hourly refresh when the instance is collected.
	 */
	protected void finalize() {
		if (vTimer != null) {
			vTimer.cancel();
			vTimer.purge();
			vTimer = null;
		}
	}

	public static void pln(Object o) {
		System.out.println(o);
	}
	
	public SortedMap<String, Object> getCountsList(String name, byte[] task, int fi) {

		SortedMap<String, Object> counts = new TreeMap<>();
		
		if (task==null)
			return counts;
		
		int pos = 0;
	
		String n = name.trim().toUpperCase();
		
		// indexOf > 0 means "FLS" at the very start of the name does not select the flash layout.
		int bytes_per_house = n.indexOf("FLS") > 0 ? FLASH_BYTES_PER_HOUSE : BYTES_PER_HOUSE;
		
		if (n.startsWith("T:A0") ) {
			appendHouse("A0", a0, counts, task, pos, bytes_per_house==BYTES_PER_HOUSE, fi);
		} else if (n.startsWith("T:B0") ) {
			appendHouse("B0", b0, counts, task, pos, bytes_per_house==BYTES_PER_HOUSE, fi);
		} else if (n.startsWith("T:BA") ) {
			appendHouse("B0", b0, counts, task, pos, bytes_per_house==BYTES_PER_HOUSE, fi);
		} else if (n.startsWith("T:D0") ) {
			appendHouse("D0", d0, counts, task, pos, bytes_per_house==BYTES_PER_HOUSE, fi);
		} else {
			// Walks houses in entry-number order, one block each, stopping when the list or the
			// buffer runs out.
			for (Iterator it=tevBPM.iterator(); it.hasNext() && pos<task.length;pos+=bytes_per_house) {
				Object[] housesDetails = ((Object[])it.next());
				int[] chansAndLossesm = new int[3];
				chansAndLossesm[0] = ((int[])housesDetails[1])[0];
				chansAndLossesm[1] = ((int[])housesDetails[1])[1];
				chansAndLossesm[2] = ((int[])housesDetails[1])[2];
				
				// Loss-monitor counts are kept only for the flash layout.
				if (bytes_per_house!=FLASH_BYTES_PER_HOUSE)
					chansAndLossesm[2] = 0;
				
				appendHouse((String)housesDetails[0], chansAndLossesm, counts, task, pos, bytes_per_house==BYTES_PER_HOUSE, fi);
			}
		}
		
		return counts;
	}
	
	/**
	 * In each block bytes 0 to 5 hold horizontal counts and 6 to 11 vertical ones; bit c of the
	 * status words covers horizontal channel c and bit c+6 vertical channel c. A block too short
	 * for its status bytes is skipped with no entries.
	 */
	private void appendHouse(String house, int[] chansAndLosses, Map counts, byte[] task, int pos, boolean isMild, int fi) {
		String houseBase = house+" H ";
		int goodData = 0;
		int alarmed  = 0;
		int mixed    = 0;
		if (isMild) {
			// The mild status words end at pos+16, so at least 17 bytes must remain.
			if (pos+16 >= task.length) {
				pln(task.length+", "+pos);
				return;
			}
			
			// Each status word is two big-endian bytes.
			goodData  = ((task[pos+12] & 0xFF)<<8) | (task[pos+13] & 0xFF);
			alarmed   = ((task[pos+15] & 0xFF)<<8) | (task[pos+16] & 0xFF);
			mixed     = ((task[pos+14] & 0xFF)<<8) | (task[pos+15] & 0xFF);
		} else {
			if (pos+25 >= task.length) {
				pln(task.length+", "+pos);
				return;
			}
			
			goodData   = ((task[pos+24] & 0xFF)<<8) | (task[pos+25] & 0xFF);
		}
		
		for (int c=0; c < chansAndLosses[0] && pos+c < task.length; c++) {
			// Masked so counts read as 0 to 255, not as signed bytes.
			Object o = new Integer(task[pos+c] & 0xFF);
			
			if (isMild) {
				// Example: goodData 0x0003 marks horizontal channels 0 and 1 valid and the rest
				// "not valid".
				if (((goodData>>c) & 1) ==0) 
					o = "not valid";
				else if (((alarmed>>c) & 1) ==1)
					o = "alarm";
			} else {
				if (((goodData>>c) & 1) ==0) 
					o = "not valid";
			}
			
			counts.put(houseBase+c, o);
		}
		
		houseBase = house+" V ";
		// Vertical counts start six bytes after the horizontal ones.
		pos+=6;
		
		for (int c=0; c < chansAndLosses[1] && pos+c < task.length; c++) {
			Object o = new Integer(task[pos+c] & 0xFF);
			
			if (isMild) {
				if (((goodData>>(c+6)) & 1) ==0)
					o = "not valid";
				else if (((alarmed>>(c+6)) & 1) ==1)
					o = "alarm";
			} else {
				if (((goodData>>(c+6)) & 1) ==0)
					o = "not valid";
			}
			
			counts.put(houseBase+c, o);
		}
	}
	
	/**
	 * Channels scaled by a linear formula instead of the lookup table.
	 */
	private static HashSet specialE = new HashSet(Arrays.asList(new String[] { "E2 H 1", "E2 H 2", "E2 V 2", "E2 V 3" } ));

	public SortedMap<String, Object> scale(SortedMap<String, Object> l, int fi_) {

		pln("BPMScaler scale "+fi_);

		Map versions = deriveVersions(fi_);

		SortedMap<String, Object> coefficients = new TreeMap<>();
		Object o = null; 

		pln("BPMScaler scale "+fi_);
		
		for (Iterator it=l.entrySet().iterator();it.hasNext();) {
			
			Map.Entry e = (Map.Entry)it.next();	

			// Label such as "A:HS1L01 (A0 H 1)"; a key with no detector gives a label starting
			// with "null".
			String detector = (String)house2detector.get(e.getKey())+" ("+((String)e.getKey())+")";
			
			// Version is taken from the first two characters of the key, e.g. "A0 H 1" uses A0's
			// version.
			switch ((Integer)versions.get(((String)e.getKey()).toString().substring(0, 2).toUpperCase())) {
			case 1:
				pln("Version 1 - "+detector+((String)e.getKey()));
				// Version 1 values already carry float bits, which are reinterpreted rather than
				// scaled.
				if (e.getValue() instanceof Number)
					coefficients.put(detector, new Double(Float.intBitsToFloat(((Number)e.getValue()).intValue())));
				else
					coefficients.put(detector, e.getValue());
				break;
				
			// Example: raw 100 with lookup 0.5, scale 2, electrical offset 0.1 and survey offset
			// 0.3 gives 0.5 * 2 - 0.1 + 0.3 = 1.2; a special channel with raw 100 starts from 0.01
			// * 28 / 0.112 = 2.5 before the offsets.
			case 0:
				double[] cs = (double[])chanScalesAndOffsets.get(e.getKey());
				if (cs==null) {
					System.out.println("missing coeff for "+(String)e.getKey());
					// Channels without coefficients are left out of the result.
					continue;
				}

				if (e.getValue() instanceof Number) {
					if (specialE.contains(e.getKey()))
						o = new Double(0.01 * (128 - ((Number)e.getValue()).doubleValue()) / 0.112
								- cs[ELECTRICAL_OFFSET] + cs[SURVEY_OFFSET]);
					else
						o = new Double(lookup [ ((Number)e.getValue()). intValue() ] * cs[POSITION_SCALE_FACTOR] - cs[ELECTRICAL_OFFSET] + cs[SURVEY_OFFSET]);
				
					coefficients.put(detector, o);
				} else 
					coefficients.put(detector, e.getValue());
				
				break;
				
			default:
				// Any other version yields a message in place of a value.
				coefficients.put(detector, "do not know how to scale version "+versions.get(((String)e.getKey()).substring(0, 2).toUpperCase()));
			}
		}
		
		return coefficients;
	}

	static BPMScaler scaler = null;
	
	/**
	 * Builds the instance on the first call and returns the same one afterwards.
	 */
	public static BPMScaler getScaler() {
		if (scaler==null)
			scaler = new BPMScaler();
		return scaler;
	}
}
