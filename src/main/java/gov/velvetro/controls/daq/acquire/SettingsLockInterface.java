package gov.velvetro.controls.daq.acquire;

/**
 * SettingsLockInterface: 设置锁接口类
 *
 */
public interface SettingsLockInterface {

	/**
	 * 是否锁住了
	 * @return boolean
	 */
	boolean isLocked();
}
