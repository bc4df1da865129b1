/*
 * Routes objects that a running FSM job posts through messagePost. Statistics snapshots go into a
 * per-FSM ring of compressed bins in the shared statisticsMap. Message data is written into the
 * readings of every registered device whose client name matches the message ID. The constructor
 * and add build the device list, so one disposition serves all reading devices of one FSM.
 * Exceptions are printed and the method returns null.
 */
package gov.velvetro.controls.daq.oac.clients.fsmoac;

import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ClientDisposition extends MonitorChangeDisposition implements MessagePostInterface {
	private List<WhatDaq> 		devices = new LinkedList<WhatDaq>();
	private final int				fsmID;
	private final HashMap<String, String>	readingMap;
	/**
	 * Shared across dispositions and keyed by the FSM number as a decimal string; each list is
	 * synchronized on itself while it is changed.
	 */
	private final HashMap<String, List<short[]>> statisticsMap;
	private final OpenAccessClientDataRepository repository;
	
	public ClientDisposition(int fsmID, WhatDaq device, final HashMap<String, String> readingMap, final HashMap<String, List<short[]>> statisticsMap, OpenAccessClientDataRepository repository) {
		this.fsmID 		 	= fsmID;
		this.readingMap		= readingMap;
		this.statisticsMap	= statisticsMap;
		this.repository		= repository;
		devices.add(device);
	}
	
	public void	add(WhatDaq device) {
		devices.add(device);
	}
	
	// MessagePostInterface
	public Message 	messagePost(Object object) {
		try {
            if (object instanceof FsmStatistics) logStatistics((FsmStatistics)object); else
			if (object instanceof MessageData)   sendToClient ((MessageData)object); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null in every case, including after a printed exception.
		return null;
	}

	// Entry 0 holds { current bin, bin count }; entries 1..bins hold compressed statistics
	private void 	logStatistics(FsmStatistics statistics) throws Exception {
		try {
			String 		id	     = ""+fsmID;
			List<short[]> matrix = statisticsMap.containsKey(id) ? statisticsMap.get(id) : new LinkedList<short[]>();
			int			  bins   = 16;
			int			  size   = 2048;
			
			synchronized (matrix) {
				int		total = matrix.size();
				
				// The first snapshot writes the header {1, 16}, then bin 1, giving a list of two
				// entries.
				if (total == 0) {
					matrix.add(new short[] { (short)1, (short)bins });
					matrix.add(statistics.compress());
				} else {
					short		top  = matrix.get(0)[0];
					short[]		newest = statistics.compress();
					short[]		existing = matrix.get(top);
					
					// Appends to the current bin while the combined length stays under 2048
					// shorts; for example, 1500 existing plus 600 new is 2100, so the snapshot
					// starts the next bin instead.
					if ((newest.length+existing.length) < size) {
						short[] composite = new short[newest.length+existing.length];
						
						System.arraycopy(existing, 0, 							composite, 0, 				existing.length);
						System.arraycopy(newest,   0, 							composite, existing.length, newest.length);
						matrix.set(top, composite);
					} else {
						// Advances the bin cyclically through 1..16: top 3 gives 4, and top 16
						// wraps to 1.
						short index = (short)((top%bins)+1);
						
						matrix.set(0, new short[] { index, (short)bins });
						// total counts the header, so total <= 16 means some of the 16 bins do not
						// exist yet and the new bin is appended at position index; once all 16
						// exist, the oldest bin is overwritten.
						if (total <= bins) matrix.add(newest); else matrix.set(index, newest);
					}
				}
			}
			if (! statisticsMap.containsKey(id)) statisticsMap.put(id, matrix);
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void	sendToClient(MessageData message) throws Exception {
		try {
			for (WhatDaq device: devices) {
				Fsmoac.Type type = new Fsmoac.Type(device.getSSDN());
			
				// Only property 12 devices take data, and only when the trimmed message ID equals
				// the name that readingMap gives for the device's client ID.
				if (message.getID().trim().equals(readingMap.get(type.clientID)) && device.getPropertyIndex() == 12) {
					OpenAccessClientReadingSettingData   reading   = 
						(OpenAccessClientReadingSettingData)repository.getClientData(device.getDeviceName(), device.getPropertyIndex());
					
					// A positive datum is a 1-based element number, and that one value goes to
					// reading index 0; datum 0 copies the whole vector. Each failed putScaled is
					// skipped on its own.
					if (type.datum > 0)  {
						try {
							reading.putScaled(0, message.getData().data()[type.datum-1], 0);
						} catch (Exception e) {}
					} else {
						int index = 0;
					
						for (double datum: message.getData().data()) {
							try {
								reading.putScaled(index++, datum, 0);
							} catch (Exception e) {}
						}
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
