/*
 * Callbacks that a PID orbit-correction thread uses to report suggested corrections, applied
 * corrections and correction events. Every method does nothing by default, so a listener overrides
 * only the ones it needs.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEPIDCorrection;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThreadListener;

public interface MITUNEOrbitCorrectionPIDControlThreadListener extends MITUNEThreadListener {

    default void handleSuggestedCorrections(MITUNEThread thread, MITUNEPIDCorrection[] corrections) { }
    default void handleCorrections(MITUNEThread thread, MITUNEPIDCorrection[] corrections) { }
    default void handleCorrectionEvent(MITUNEThread thread, MITUNEEvent event) { }

}
