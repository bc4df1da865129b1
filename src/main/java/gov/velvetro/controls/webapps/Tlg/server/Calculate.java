/*
 * Turns a timeline array into a played-timeline vector enriched with device data read through
 * OneShot. getPlayedEvents first scans the timeline with getPlayedModules for module numbers that
 * have events. It then reads one 1900-value block per such module plus one TLGPRM block, and feeds
 * each module block to getEventHoldOff to fill a map of hold-off counts keyed
 * "Module:<n>Event:<e>". That map, plus a "prm" entry of eight ints taken from the TLGPRM block,
 * goes to resolvePlayedTimeline, which re-walks the timeline and flattens it into doubles. An
 * exception along that path yields the one-element array {0}.
 */
package gov.velvetro.controls.webapps.Tlg.server;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.HashMap;
import java.util.Vector;

public class Calculate {
	
	/**
	 * Written as the fifth header element of every resolved vector, after version, extent, type
	 * flag and module count.
	 */
	public static final int TYPECODE = -5;
	
	/**
	 * Output layout: timeline[1], timeline[3], 1 or 0 for linear, module count, TYPECODE and eight
	 * prm values. Then, for each module, its number, length, skip, event count and section count,
	 * six values per section, and the event entries, with -99 at the end. The vector stays {0} if
	 * anything throws, because it is only replaced after the whole list parses.
	 */
	private static double [] resolvePlayedTimeline(boolean linear, 
			                                       double [] timeline, 
			                                       HashMap eventHoldOff) {
		double [] vector = { 0 };
		try {
			Vector list = new Vector();
			// A missing "prm" entry makes all eight prm slots 0; a present one must hold at least
			// eight ints.
			int [] prm = (int []) eventHoldOff.get("prm");
			
			int start = 0;
			// Element 9 of the ten-element timeline header holds the module count, so module
			// blocks start at index 10.
			int modules = (int) get(timeline,start+9);
			add(list,timeline,start+1); // Version
			add(list,timeline,start+3); // Extent
			// Type and Modules
			list.add(linear ? "1" : "0");
			list.add("" + modules);
			list.add(""+TYPECODE);
			for (int i=0;i<8;i++) {
				list.add(prm==null ? "0" : "" + prm[i]);
			}
			start += 10;
			for (int i=0;i<modules;i++) {
				int module  = (int) get(timeline,start+0);
				int events  = (int) get(timeline,start+8);
				int section = (int) get(timeline,start+9);
				add(list,timeline,start+0);	// Module
				add(list,timeline,start+2);	// Length
				add(list,timeline,start+3);	// Skip
				list.add(""+events);
				// A module with no events reports zero sections, and its section blocks are jumped
				// over rather than copied.
				list.add(""+(events==0 ? 0 : section));
				// A module block is 10 header elements, 20 per section, then one per event. With
				// no events the whole block is skipped here; otherwise only the header is skipped,
				// and the loops below advance through sections and events. Example: 2 sections and
				// 3 events span 10 + 40 + 3 = 53 elements.
				start += (events==0 ? (10+(20*section)) : 10);
				
				for (int j=0;events>0 && j<section;j++) {
					int command = (int) get(timeline,start+0);
					int eventNb = (int) get(timeline,start+1);
					String key = "Module:"+module+"Event:"+eventNb;
					// Only commands above 2 take a hold-off from the map, using the key format
					// built in getEventHoldOff (module 5, event 33 gives "Module:5Event:33");
					// anything unmatched gets 1.
					int value = (command > 2 && eventHoldOff.containsKey(key)) ? 
							    Integer.parseInt((String) eventHoldOff.get(key)) : 1; 
					add(list,timeline,start+0);	// Command
					add(list,timeline,start+1);	// Button
					add(list,timeline,start+3);	// Count
					add(list,timeline,start+18); // Size
					add(list,timeline,start+19); // Repeat
					list.add(""+value);			 // Hold Off
					start += 20;
				}
				for (int j=0;j<events;j++) {
					add(list,timeline,start+0);	// Events
					start++;
				}
			}
			list.add("-99");
			// Build vector of elements
			int length = list.size();
			vector = new double[length];
			for (int i=0;i<length;i++) {
				vector[i] = Double.parseDouble((String) list.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vector;
	}
	
	/**
	 * Indexes past the end give 0 instead of throwing, so a short timeline yields zero counts
	 * rather than an exception.
	 */
	private static double get(double [] vector,int index) {
		return (index < vector.length ? vector[index] : 0);
	}
	
	/**
	 * Values travel as strings and are parsed back to double when the vector is built.
	 */
	private static void add(Vector list,double [] vector,int index) {
		list.add("" + get(vector,index));
	}
	
	/*
	 * Returns a vector of played Modules 
	 * 
	 */
	private static double [] getPlayedModules(double [] timeline) {
		double [] vector = { 0 };
		try {
			Vector list = new Vector();
			int start = 0;
			// remove version and id
			int modules = (int) get(timeline,start+9);
			start += 10;
			for (int i=0;i<modules;i++) {
				int module = (int) get(timeline,start+0);
				int events = (int) get(timeline,start+8);
				int section= (int) get(timeline,start+9);
				// Modules with no events, and repeats of a module already listed, are recorded as
				// 0, so the result keeps one slot per module in timeline order and getPlayedEvents
				// reads each positive module once.
				if ((events==0) || list.contains(""+module)) module = 0;
				list.add(""+module);
				// Same block size that resolvePlayedTimeline walks: 10 header elements, 20 per
				// section, one per event.
				start += (10+(20*section)+events);
			}
			int length = list.size();
			vector = new double[length];
			for (int i=0;i<length;i++) {
				vector[i] = Double.parseDouble((String) list.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vector;
	}
	/*
	 * Return the events that need to be inhibited by count
	 */
	private static HashMap getEventHoldOff(HashMap table,double [] data,int [] holdOff) {
		try {
			int start = 0;
			// Element 0 of a module block is taken as its module number, element 68 as its event
			// count, and the event entries start at 70.
			int index = (int) get(data,start+0); start += 68;
			// Events
			int events = (int) get(data,start); start += 2;
			// Skip to commands
			start += (6*events);
			for (int i=0;i<events;i++) {
				// Event entries follow the 70 element header, 6 elements each
				int command = (int) get(data,70+(i*6)+0);
				int channel = (int) get(data,70+(i*6)+2);
				if (command==19) {
					// start now points past the event entries at channel records of 18 elements
					// each. With 2 events they begin at 82, so channel 1's event number is read
					// from 82 + 18 + 1 = 101.
					int event = (int) get(data,start+(18*channel)+1);
					int value = (int) get(data,70+(i*6)+5);
					// holdOff holds (event, value) pairs; the entry's own value is raised to the
					// largest configured value whose event number matches.
					for (int k=0;k<holdOff.length/2;k++) {
						if (event == holdOff[2*k+0]) 
							value = Math.max(value, holdOff[2*k+1]);
					}  
					// A later module or entry with the same module and event overwrites the
					// earlier value in the shared map.
					table.put("Module:"+index+"Event:"+event,""+value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
	
	// Returns a vector of played events from the Timeline
	public static double [] TLGgetPlayedEvents(String userName, 
											   int loop, 
			                                   boolean server_option,
			                                   double [] timeline,
			                                   double [] byteOption) {
		// Falls back to a new DaqUser built from userName when the application manager cannot
		// supply one.
		DaqUser daqUser = null;
		try {
			daqUser = (DaqUser) ApplicationManager.getDaqUser();
		} catch (Exception e) {
			daqUser = new DaqUser(userName);
		}
		return getPlayedEvents(daqUser, loop, server_option, timeline, byteOption);
	}
	
	/**
	 * Same as the name-based overload but with a caller-supplied DaqUser.
	 */
	public static double [] TLGgetPlayedEvents(DaqUser daqUser,
			                                   int loop,
			                                   boolean server_option,
			                                   double [] timeline,
			                                   double [] byteOption) {
		return getPlayedEvents(daqUser, loop, server_option, timeline, byteOption);
	}
	
	private static double [] getPlayedEvents(DaqUser daqUser, 
			                                 int loop, 
			                                 boolean server_option,
			                                 double [] timeline,
			                                 double [] byteOption) {
		double [] result = { 0 };
		try {
			double [] playedModules = getPlayedModules(timeline);
			Vector list = new Vector();
			// get module names from loop
			for (int i=0;i<playedModules.length;i++) {
				// Only positive entries are read, so modules without events or repeated ones cost
				// no device read.
				if (playedModules[i] > 0) {
					String hex = Integer.toHexString((int)playedModules[i]);
					String [] node = {"Z","G"};
					// Name is Z for loop 0 or G for any other loop, then ":TLGM" and the module
					// number in lowercase hex padded to two digits; module 10 on loop 0 gives
					// "Z:TLGM0a", and module 26 gives "Z:TLGM1a".
					int indexModule = DeviceNameIndex.deviceNameToIndex(node[loop==0 ? 0 : 1]+":TLGM"+
							(playedModules[i]<0x10 ? "0"+hex : hex));
					// Each spec is index:kind:return:skip:length and is split into the parallel
					// arrays below; kind 0 requests a reading.
					list.add(""+indexModule+":0:0:3800:1900");
				}
			}
			// TLGPRM is added last, so its block follows every module block in the returned data.
			list.add(""+DeviceNameIndex.deviceNameToIndex((loop==0 ? "Z:TLGPRM" : "G:TLGPRM"))+":0:0:3800:1900");
			
			int length = list.size();
			
			int [] deviceIndex = new int[length];
			int [] deviceKind  = new int[length];
			int [] deviceRet   = new int[length];
			int [] deviceSkip  = new int[length];
			int [] arrayLength = new int[length];
			
			for (int i=0;i<length;i++) {
				String [] tmpStr = ((String)list.get(i)).split(":");
				deviceIndex[i] = Integer.parseInt(tmpStr[0]);
				deviceKind[i] = Integer.parseInt(tmpStr[1]);
				deviceRet[i]  = Integer.parseInt(tmpStr[2]);
				deviceSkip[i] = Integer.parseInt(tmpStr[3]);
				arrayLength[i] = Integer.parseInt(tmpStr[4]);
			}
			int len = 1900;
			// Offset of the TLGPRM block: with three played modules plus TLGPRM, length is 4 and
			// nbRead = 1900 * 3 = 5700.
			int nbRead = (len)*(length-1);
			Object [] daqData = OneShot.retrieveOneShotData(daqUser,
					 										deviceIndex,
					                                        deviceKind,
					                                        deviceRet,
					                                        deviceSkip,
					                                        arrayLength);
			
			// Element 0 holds each device's 1900 values back to back in list order; element 1, the
			// status array, is not used here.
			double [] dataSet = (double[]) daqData[0];
			
			HashMap events = new HashMap();
			int [] holdOff = { 32, 33,
					           35, 
					           41, 42, 43, 45, 46 };
			int [] holdOffArray = new int[2*holdOff.length];
			for (int i=0;i<holdOff.length;i++) {
				holdOffArray[2*i+0] = holdOff[i]; // Event
				// byteOption needs at least eight entries; each is multiplied by 15 and truncated,
				// so 0.5 gives 7.
				holdOffArray[2*i+1] = (int)(byteOption[i]*15.0); // Value
			}
			
			// index walks the shared data in the same module order used to build the read,
			// consuming one 1900-value block per positive module.
			int index = 0;
			for (int i=0;i<playedModules.length;i++) {
				if (playedModules[i] > 0) {
					double [] samples = new double[len];
					for (int j=0;j<samples.length;j++) {
						samples[j] = dataSet[index++];
					}
					events = getEventHoldOff(events,samples,holdOffArray);
				}
			}
			// Add Timeline address
			events.put("prm",new int[] { 1,
										 (int) dataSet[nbRead+600+(server_option ? 4 : 3)],
										 (int) dataSet[nbRead+606+(server_option ? 4 : 3)],
										 (int) dataSet[nbRead+591],
										 (int) dataSet[nbRead+592],
										 (int) dataSet[nbRead+595],
										 (int) dataSet[nbRead+590],
										 0 });
			// server_option both selects the TLGPRM offsets above (nbRead+604 and +610 versus +603
			// and +609) and is passed on as the linear flag in the header.
			result = resolvePlayedTimeline(server_option, timeline, events);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
}
