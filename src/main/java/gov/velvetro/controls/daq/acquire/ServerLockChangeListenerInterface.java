/*
 * Declares the single callback that receives a ServerSettingLockEvent; extending Serializable lets
 * listeners be serialized.
 */
package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;

public interface ServerLockChangeListenerInterface extends Serializable {

	/**
	 * 设置更新事件
	 * @param e1 ServerSettingLockEvent
	 */
	public abstract void serverLockChange(ServerSettingLockEvent e1);

}
