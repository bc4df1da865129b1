/*
 * Holds one logged device's location in a data logger: node, logger name, id, button text, list
 * event, device event and device name. All of these are set in the constructor and only read
 * afterwards, through the getters and toString().
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

/**
 * Describes a logged device found in a data logger: id, node, logger name, button text,
 * list event and device event.
 * The device event falls back to the list event when none was given.
 */
public class DataLoggerFoundLoggedDevice
{
	private AcnetNodeInfo foundNode = null;
	private String foundLoggerName = null;
	private int foundId = 0;
	private String foundButton = null;
	private String foundEvent = null;
	private String deviceEvent = null;
	private String foundDeviceName = null;

	public DataLoggerFoundLoggedDevice(int node, String loggerName, int id, String button, String listEvent, String deviceName, String devEvent)
	{
		// The node id is resolved once here and the raw id is not kept, so a lookup that yields
		// null leaves getNodeInfo() returning null.
		this.foundNode = AcnetNodeInfo.get( node );
		this.foundLoggerName = loggerName;
		this.foundId = id;
		this.foundButton = button;
		this.foundEvent = listEvent;
		this.foundDeviceName = deviceName;
		this.deviceEvent = devEvent;
	}

	public int getId()
	{
		return this.foundId;
	}

	public AcnetNodeInfo getNodeInfo()
	{
		return this.foundNode;
	}

	public String getLoggerName()
	{
		return this.foundLoggerName;
	}

	public String getButtonText()
	{
		return this.foundButton;
	}

	public String getEventString()
	{
		return this.foundEvent;
	}

	public String getDeviceEventString()
	{
		// A null device event makes this return the list event, which may itself be null.
		if ( deviceEvent == null )
		{
			return this.foundEvent;
		}
		else
		{
			return this.deviceEvent;
		}
	}

	public String getNodeName()
	{
		// An unresolved node reads as "unknown" here instead of failing on null.
		if ( this.foundNode == null )
		{
			return new String("unknown");
		}
		else
		{
			return foundNode.getName();
		}
	}
	public String getDeviceName()
	{
		return this.foundDeviceName;
	}

	public String toString()
	{
		// Goes through the fallback getters, so the device-event part shows the list event when
		// none was given, and the node part shows "unknown" for an unresolved node.
		return new String(	"device: "+ this.foundDeviceName +
							" name:" + this.foundLoggerName + 
                            " node:" + getNodeName() + 
							" list-event:" + this.foundEvent + 
							" device-event:" + getDeviceEventString() + 
							" button:'" + getButtonText() + "'"
						 );
	}
}
