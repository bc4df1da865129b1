/*
 * Callback that signals a change in tick position.
 */
package gov.velvetro.controls.applications.tel2bpm.graphs;

public interface TickListener {
	public void tickPositionChanged();
}
