/*
 * Callback that PhaseSpace invokes with a PhaseSpaceChangeEvent when its parameters change or it
 * is deleted.
 */
package gov.velvetro.controls.applications.beamline;

import java.util.EventListener;

public interface PhaseSpaceChangeListener extends EventListener {
	
	public void phaseSpaceChanged(PhaseSpaceChangeEvent evt);

}
