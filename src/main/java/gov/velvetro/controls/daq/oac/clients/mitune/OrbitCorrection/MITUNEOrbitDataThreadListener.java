/*
 * Declares callbacks that each receive the MITUNEThread they concern, along with orbit arrays, a
 * single latest or aggregate average orbit, or an event for arm, disarm, sample or either polling
 * trigger. Every method has an empty default body, so an implementer overrides only what it needs.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThreadListener;

public interface MITUNEOrbitDataThreadListener extends MITUNEThreadListener {

	default public void handleOrbits(MITUNEThread thread, MITUNEOrbit [] orbits) {}
	
	default public void handleLastOrbit(MITUNEThread thread, MITUNEOrbit orbit) {}
		
	default public void handleArmEvent(MITUNEThread thread, MITUNEEvent event) {}
	
	default public void handleDisarmEvent(MITUNEThread thread, MITUNEEvent event) {}
	
	default public void handleSampleEvent(MITUNEThread thread, MITUNEEvent event) {}
	
	default public void handlePollOrbitsEvent(MITUNEThread thread, MITUNEEvent event) {}
	
	default public void handlePollAverageOrbitsEvent(MITUNEThread thread, MITUNEEvent event) {}
	
	default public void handleAverageOrbits(MITUNEThread thread, MITUNEOrbit [] orbits) {}
	
	default public void handleAggregateAverageOrbit(MITUNEThread thread, MITUNEOrbit orbit) {}
	
}
