/*
 * Adapts setting callbacks to ReadSetCallbackWrapper in the same way the reading wrapper adapts
 * readings. Setting values are therefore converted and sent by field exactly like readings, and a
 * nonzero status becomes an error report. It also receives completion notices for settings, which
 * carry a status but no value.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class SettingCallbackWrapper extends ReadSetCallbackWrapper
  implements
  SettingCallback, SettingArrayCallback, SettingObjectCallback, SettingCompleteCallback
{
  private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  public SettingCallbackWrapper(DataCallback delegate, Field field)
  {
    super(delegate, field);
  }

  @Override
  public void setting(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx, double value)
  {
    if (status == 0) {
      receivedDouble(work, stamp, value);
    } else {
      receivedError(work, stamp, status);
    }
  }

  @Override
  public void settings(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx, double[] values)
  {
    if (status == 0) {
      receivedDoubleArray(work, stamp, values);
    } else {
      receivedError(work, stamp, status);
    }
  }

  /**
   * Completion has no value to convert, so the status is passed to receivedError in every case,
   * including zero. What a zero status produces is decided by receivedError.
   */
  @Override
  public void settingComplete(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx)
  {
    // report the completion status of the setting
    //
    receivedError(work, stamp, status);
  }

  @Override
  public void settingObject(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx, Object value)
  {
    if (status == 0) {
      receivedObject(work, stamp, value);
    } else {
      receivedError(work, stamp, status);
    }
  }
}
