/*
 * Delta-time event that passes its delta and optional reminder to its parent; sendImmediate
 * returns the inherited immediate flag.
 */
package gov.velvetro.controls.daq.events;

public class MonitorChangeEvent extends DeltaTimeEvent {
		
	public MonitorChangeEvent (long delta) {
		super(delta);
	}
		
	public MonitorChangeEvent (long delta, boolean reminder) {
		super(delta,reminder);
	}
		
	public boolean sendImmediate() {
		return (immediate);
	}
}
