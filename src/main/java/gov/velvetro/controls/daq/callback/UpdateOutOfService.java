/*
 * An ExtraInfoCallback whose notification passes the device, the property and a boolean status.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.items.WhatDaq;

public abstract interface UpdateOutOfService extends ExtraInfoCallback
{
  public abstract void updateOutOfService(WhatDaq device, int property, boolean status);
}
