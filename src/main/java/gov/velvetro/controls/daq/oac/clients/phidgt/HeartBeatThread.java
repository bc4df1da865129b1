/*
 * Runs a background loop that keeps checking one OPC item, which it reaches through the server
 * handle passed in. Every 15 seconds it reads the item from the device. About every three minutes
 * it writes the minutes since its start time into the same item. If the value read back is larger
 * than the minutes last written, the start time is moved back to match. A stop request, or
 * failures that last past a one-minute grace period, end the loop and mark the client not alive.
 */
package gov.velvetro.controls.daq.oac.clients.phidgt;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.dcom.common.KeyedResult;
import org.openscada.opc.dcom.da.OPCDATASOURCE;
import org.openscada.opc.dcom.da.OPCITEMSTATE;
import org.openscada.opc.dcom.da.WriteRequest;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

public class HeartBeatThread extends Thread {
	static Logger log = Logger.getLogger("opcoac");
	private OPCSyncIO _syncIO = null;

	private boolean _stopRun = false;

	/**
	 * Single-element array so it can be passed straight to the read call; element 0 is also the
	 * write target.
	 */
	private Integer[] _serverHandles = new Integer[1];

	private OPCClient opcclient = null;

	private OPCGroupStateMgt _group = null;

	private long startTimeInMillis = 0;

	/**
	 * Minutes sent by the last write attempt.
	 */
	private int uptimeInMinute = 0;

	/**
	 * Last minutes value read back, kept between passes if a read fails.
	 */
	private int readUptimeInMinute = 0;

	public HeartBeatThread(OPCClient opcclient, OPCGroupStateMgt syncIF_,
			int hrs_) {
		this.opcclient = opcclient;
		_group = syncIF_;
		_syncIO = _group.getSyncIO();
		_serverHandles[0] = hrs_;
		startTimeInMillis = System.currentTimeMillis();
	}

	public void stopRun() {
		_stopRun = true;
	}

	public void run() {
		long failedAt_ = -1;
		long writeUpTimeAt = -1;
		while (true) {
			log.fine(this.opcclient.getServerId() + ": HeartBeatThread: looping");
			long now_ = System.currentTimeMillis();
			
			// writeUpTimeAt starts at -1, so the first pass always writes; a failed write is
			// ignored and still postpones the next one by 180 s.
			if(now_ - writeUpTimeAt > 180000) {
				try {
					// Example: 450000 ms since start gives 450000/60000 = 7.
					uptimeInMinute = (int) ((now_-startTimeInMillis)/60000);
					WriteRequest update_ = new WriteRequest(_serverHandles[0],new JIVariant(uptimeInMinute));
					WriteRequest [] writes_ = new WriteRequest[1];
					writes_[0] = update_;
					_syncIO.write(writes_);
				} catch(Throwable t) {

				}
				writeUpTimeAt = now_;			
				
			}
			
			try {
				if (!_stopRun) {
					Throwable error = null;					
					try {
						Iterator<KeyedResult<Integer, OPCITEMSTATE>> items_ = _syncIO
								.read(OPCDATASOURCE.OPC_DS_DEVICE, _serverHandles)
								.iterator();
						while (items_.hasNext()) {
							KeyedResult<Integer, OPCITEMSTATE> state_ = items_
									.next();
							if (state_.getKey().intValue() > 0) {
								try { 
									// Tries int, then float, then double; if none fits, the
									// previous value stays.
									this.readUptimeInMinute = state_.getValue().getValue().getObjectAsInt(); 
								} catch (IllegalStateException e1) {
									try { 
										this.readUptimeInMinute = (int) state_.getValue().getValue().getObjectAsFloat();
									} catch (IllegalStateException e2) {
										try {
											this.readUptimeInMinute = (int) state_.getValue().getValue().getObjectAsDouble();
										} catch (Throwable t) {
											log.fine(this.opcclient.getServerId() + ": can not read uptimeInMinute. check the data type in OPC server:type="+state_.getValue().getValue().getType());
										}
									}
								}
								
								if(this.opcclient.debugUpdate()) {
									log.fine(this.opcclient.getServerId() + ": update:serverH:"+this._serverHandles+": readUptimeInMinute="+this.readUptimeInMinute);
								}
							}
						}
					} catch(Throwable t) {
						error = t;
					}
					//if the OPC Server crashed and retart, update the StartTime
					try {
						// Example: written 10, read 25 gives startTimeInMillis = now_ - 1500000,
						// so the next write sends at least 25.
						if(readUptimeInMinute - uptimeInMinute > 0) {
							startTimeInMillis = now_ - readUptimeInMinute * 60000L; 
						}
					} catch (Throwable t) {}
					// Rethrown only after the start-time check, so the check runs even when the
					// read failed.
					if(error != null)
						throw error;
					
					now_ = System.currentTimeMillis() - now_;
					// Sleeps what remains of 15 s counted from now_, or 88 ms if the pass took 15
					// s or longer.
					Thread.sleep(15000 - now_ > 0 ? 15000 - now_ : 88);
					failedAt_ = -1;
					
				} else {
					log.warning(this.opcclient.getServerId() + ": HeartbeatUpdateThread: stopRun requested, terminate");
					this.opcclient.setAlive(false);
					return;
				}
			} catch (Throwable t) {
				long retryMs_ = 60 * 1000; // 1 minutes
				// The first failure opens a 60 s window, and failures inside it retry every 5 s.
				// The first failure after the window closes ends the thread; one clean pass resets
				// the window.
				if (failedAt_ < 0) {
					failedAt_ = System.currentTimeMillis() + retryMs_;
					log.log(Level.SEVERE, this.opcclient.getServerId() + ": First Throwble in heartBeatThread", t);
				} else if (System.currentTimeMillis() > failedAt_) {
					log.log(Level.SEVERE, this.opcclient.getServerId() + ": Throwble in heartBeatThread after retry "
							+ (retryMs_ / 1000) + " sec, give up", t);
					this.opcclient.setAlive(false);
					return;
				}
				try {
					Thread.sleep(5000);
				} catch (Throwable t1) {
				}
			}
		}

	}

}
