/*
 * Collects WhatDaq items for one front-end node. whatDaqs binds every collected item to the given
 * receive buffer and scheduler, then returns the same vector, so items must be added before it is
 * called.
 */
package gov.velvetro.controls.daq.oac.clients.srsave;

import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Vector;

public class SaveFeNodeItem extends FrontEndNodeItem {
static private final long serialVersionUID = 1;

  private Vector<Serializable> srVector = new Vector<Serializable>();

  public SaveFeNodeItem(int feNodeLid, int ssLid) {
      super(feNodeLid, ssLid, true, true, true, true, true, false);
  }

  @SuppressWarnings("unchecked")
  public Vector<Serializable> whatDaqs(int receiveDataId, ReceiveData pool,
      DataSchedulerInterface dts) {
    // Put the receive buffer and the scheduler in the current WhatDaq items.
    for (WhatDaq wd : (Vector<WhatDaq>) (Vector) srVector) {
      wd.setReceiveData(pool);
      // Post-increment hands out consecutive ids: a start of 5 with three items gives 5, 6, 7, and
      // the caller's value is not advanced.
      wd.setReceiveDataId(receiveDataId++);
      wd.setScheduler(dts);
    }
    return srVector;
  }

  public void addWhatDaq(WhatDaq wd) {
    srVector.addElement(wd);
  }

}
