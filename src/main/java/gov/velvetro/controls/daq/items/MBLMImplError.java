/*
 * Narrows MBIRMImplError to MBLMData so a failed MBLM reading has the same type as a successful
 * one; every accessor still rethrows the stored exception.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBLMData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

class MBLMImplError extends MBIRMImplError
                        implements MBLMData {

  private static final long serialVersionUID = 1L;

  public MBLMImplError(final AcnetException exception,
                       final boolean valid,
                       final MBLMItem item,
                       final Date timestamp) {
    super(exception, valid, item, timestamp);
  }
}
