/*
 * Holds one alarm record: its device, time, state text, an optional value and whether it inhibits
 * beam. Its fields are set through package-private setters by other code in this package, and the
 * alarm formats itself as a tab-separated line whose columns depend on the device type.
 */
package gov.velvetro.controls.tools.RackMonitors;

import java.util.Date;
import java.util.Objects;

public class RackMonitorAlarm
{
	/**
	 * State values an alarm carries; isBad compares against STATE_BAD.
	 */
	public static String STATE_GOOD = "Good";
	public static String STATE_BAD = "Bad";

	private boolean isBeamInhibiting;
	private Date date;
	private String state;
	private Number value;
	private RackMonitorDevice device;

	@Override
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof RackMonitorAlarm)
		{
			RackMonitorAlarm alarm = (RackMonitorAlarm) obj;

			// Two alarms are equal when date, state and device all match; a null date, state or
			// device on this alarm throws NullPointerException.
			return getDate().equals(alarm.getDate()) && getState().equals(alarm.getState())
					&& getDevice().equals(alarm.getDevice());
		}
		return false;
	}

	/**
	 * Uses date and state only, which is consistent with equals whatever the device's own hash does.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(getDate(), getState());
	}

	public Date getDate()
	{
		return date;
	}

	/** Gets the device associated with this alarm. **/

	public RackMonitorDevice getDevice()
	{
		return device;
	}

	public String getState()
	{
		return state;
	}

	/** For alarms associated with an analog device, returns the value associated with the alarm
	 * event. **/

	public Number getValue()
	{
		if (value != null)
		{
			// Units of HEX (any case) or no units give an int, and other units give a double; e.g.
			// 12.7 with units V stays 12.7, while 12.7 with units HEX becomes 12.
			return getDevice().getUnits() != null && !(getDevice().getUnits()).equalsIgnoreCase("HEX") ? (Number) value
					.doubleValue() : (Number) value.intValue();
		}
		return null;
	}

	public boolean isBad()
	{
		return getState() == STATE_BAD;
	}

	/** Checks if this alarm is associated with a beam inhibiting device. **/

	public boolean isBeamInhibiting()
	{
		return isBeamInhibiting;
	}

	void setDate(Date date)
	{
		this.date = date;
	}

	void setDevice(RackMonitorDevice device)
	{
		this.device = device;
	}

	void setIsBeamInhibiting(boolean inhibiting)
	{
		isBeamInhibiting = inhibiting;
	}

	void setState(String state)
	{
		this.state = state;
	}

	void setValue(Number value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		// The date prints to milliseconds, then node and channel print in upper-case hex after a
		// literal 0 (node 6699 gives 01A2B); analog lines add the name, then the value with three
		// decimals and the units when it is a Double, or lowercase hex and no units otherwise.
		if (RackMonitorDevice.TYPE_ANALOG.equalsIgnoreCase(getDevice().getType()))
			return String
					.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL\t0%2$X\t0%3$X\t%4$s\t%5$s\t%6$b\t%7$s\t%8$s\t%9$s",
							getDate(), getDevice().getNodeId(), getDevice().getChannelId(), getDevice().getType(),
							getState(), isBeamInhibiting(), getDevice().getName(), getValue() instanceof Double ? String
									.format(

											"%.3f", getValue().doubleValue())
									: Integer.toHexString(this.getValue().intValue()), getValue() instanceof Double ? getDevice().getUnits()
											: "");
		else if (RackMonitorDevice.TYPE_BINARY.equalsIgnoreCase(getDevice().getType()))
			return String
					.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL\t0%2$X\t0%3$X\t%4$s\t%5$s\t%6$b\t%7$s",
							getDate(), getDevice().getNodeId(), getDevice().getChannelId(), getDevice().getType(),
							getState(), isBeamInhibiting(), getDevice().getMessage());
		else if (RackMonitorDevice.TYPE_COMMENT.equalsIgnoreCase(getDevice().getType()))
			return String
					.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL\t0%2$X\t0%3$X\t%4$s\t%5$s\t%6$b\t%7$s",
							getDate(), getDevice().getNodeId(), getDevice().getChannelId(), getDevice().getType(),
							getState(), isBeamInhibiting(), getDevice().getMessage());
		// Any other device type, including null, gives null.
		return null;

	}
}
