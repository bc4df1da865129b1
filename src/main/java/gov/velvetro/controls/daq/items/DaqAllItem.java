/*
 * Item with DataItem id 0 whose whatDaqs produces no request vector at all.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Vector;

/**
 * Don't use this yet. Unsupported... Build a real DataItem object.
 * 
 * @see gov.velvetro.controls.daq.items.DataItem
 * 
 */
public class DaqAllItem extends DaqDataItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public DaqAllItem() {
        super(0);
    }

    public Vector<Serializable> whatDaqs(int pDaqIndex, ReceiveData pReceiveData, DataSchedulerInterface pDataScheduler) {
        // Returns null rather than an empty vector, whatever the arguments, so a caller reading
        // the result must check for null.
        return null;
    }
    
    public String toString() {
      return "DaqAllItem";
    }

}
