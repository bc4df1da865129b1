/*
 * A data item that names a save list by number and asks for the parts given by the readings,
 * settings, status, alarms and lengths flags. whatDaqs hands the item to SaveDaq.sslidSaveDaq to
 * build the acquisitions for a transaction.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Vector;

public class SaveListIdItem extends DaqDataItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int sslid;
	
	public SaveListIdItem(int saveListId, 
						  boolean wantReadings,
						  boolean wantSettings,
						  boolean wantBasicStatus,
						  boolean andWantAnalogAlarms,
						  boolean andWantDigitalAlarms,
						  boolean andUseDefaultLengths) {
		super(2);
		sslid = saveListId;
		// Sends all six flags on in constructor order, so the base item knows which data kinds to
		// fetch.
		tuneDaqDataItem(wantReadings, wantSettings, wantBasicStatus, 
						andWantAnalogAlarms, andWantDigitalAlarms,
						andUseDefaultLengths);
		}
	
	public int getSaveListId() { return sslid; }
	

	public Vector<Serializable> whatDaqs(int transactionNumber, ReceiveData receiveData,
			DataSchedulerInterface dataScheduler) {
		// Each call passes a fresh SaveStatistics built with false, so no statistics carry over
		// between calls.
		return SaveDaq.sslidSaveDaq(this, transactionNumber,
									new SaveStatistics(false), receiveData, dataScheduler);
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() { return "SaveListIdItem, id "+sslid; }
}
