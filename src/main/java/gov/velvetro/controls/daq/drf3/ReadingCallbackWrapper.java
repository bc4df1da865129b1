/*
 * Adapts the scalar, array and object reading callbacks to the shared conversion in
 * ReadSetCallbackWrapper. On a zero status the value is passed on to be converted for the
 * requested field. Any other status goes to receivedError and the value is ignored, and the
 * sequence number and collection context are unused.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

class ReadingCallbackWrapper extends ReadSetCallbackWrapper
  implements
  ReadingCallback, ReadingArrayCallback, ReadingObjectCallback
{
  public ReadingCallbackWrapper(DataCallback delegate, Field field)
  {
    super(delegate, field);
  }

  @Override
  public void reading(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx, double value)
  {
    // Zero is the only status treated as success.
    if (status == 0) {
      receivedDouble(work, stamp, value);
    } else {
      receivedError(work, stamp, status);
    }
  }

  @Override
  public void readings(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx, double[] reading)
  {
    if (status == 0) {
      receivedDoubleArray(work, stamp, reading);
    } else {
      receivedError(work, stamp, status);
    }
  }

  @Override
  public void readingObject(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx, Object reading)
  {
    if (status == 0) {
      receivedObject(work, stamp, reading);
    } else {
      receivedError(work, stamp, status);
    }
  }
}
