/*
 * Receives an updated OneShotItem, with flags that say whether its value, status or alarm changed.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.items.OneShotItem;

public interface OneShotItemUpdateInterface {
   public void oneShotItemUpdate(OneShotItem oneShotItem, boolean valueChanged, boolean statusChanged, boolean alarmChanged);

}
