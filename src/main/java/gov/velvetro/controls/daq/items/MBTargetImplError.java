/*
 * Narrows MBIRMImplError to MBTargetData so a failed target reading has the same type as a
 * successful one; every accessor still rethrows the stored exception.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBTargetData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

class MBTargetImplError extends MBIRMImplError
                        implements MBTargetData {

  private static final long serialVersionUID = 1L;

  public MBTargetImplError(final AcnetException exception,
                       final boolean valid,
                       final MBTargetItem item,
                       final Date timestamp) {
    super(exception, valid, item, timestamp);
  }
}
