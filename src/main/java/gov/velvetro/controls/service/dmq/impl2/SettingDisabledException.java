/*
 * Setting-disabled error passed to DmqException with code -94. Each constructor funnels into the
 * message-and-cause one, defaulting the message to "Setting Disabled" and the cause to null.
 */
package gov.velvetro.controls.service.dmq.impl2;

public class SettingDisabledException extends DmqException
{
	public SettingDisabledException()
	{
		this("Setting Disabled");
	}
	
	public SettingDisabledException(Throwable cause)
	{
		this("Setting Disabled", cause);
	}
	
	public SettingDisabledException(String message)
	{
		this(message, null);
	}
	
	public SettingDisabledException(String message, Throwable cause)
	{
		super(-94, message, cause);
	}
}
