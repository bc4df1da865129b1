/*
 * Setting manager without timing. Any nonzero duration enables and zero disables. The unit is only
 * null-checked, and the duration is always reported as -1.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.concurrent.TimeUnit;

public class SimpleSettingManager extends SettingManager
{
	@Override
	public void enableSetting(long duration, TimeUnit unit)
	{
		if(unit == null)
		{
			throw new NullPointerException();
		}
		
		setSettingEnabled(duration != 0L);
	}
	
	@Override
	public void disableSetting()
	{
		setSettingEnabled(false);
	}

	@Override
	public long getSettingDuration(TimeUnit unit)
	{
		return -1L;
	}
}
