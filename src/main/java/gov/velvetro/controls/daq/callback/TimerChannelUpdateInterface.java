/*
 * Receives an updated TimerChannel, with flags for changes to its value, status, alarm and enabled
 * state.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.items.TimerChannel;

public interface TimerChannelUpdateInterface {
	public void timerChannelUpdate(TimerChannel timerChannel,
			boolean valueChanged, boolean statusChanged, boolean alarmChanged,
			boolean enabledChanged);
}
