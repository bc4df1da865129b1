/*
 * A DigitalCallback whose notification names the device and property concerned, and carries no
 * value.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.items.WhatDaq;

public abstract interface UpdateStatusText extends gov.velvetro.controls.daq.callback.DigitalCallback
{
  public abstract void updateStatusText(WhatDaq device, int property);
}
