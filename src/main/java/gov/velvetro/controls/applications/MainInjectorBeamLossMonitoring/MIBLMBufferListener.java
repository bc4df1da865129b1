/*
 * Callbacks through which MIBLMBuffer reports its changes. For a new event the buffer calls
 * handleBufferEventAdded, then handleBufferBaseEventAdded if its base event is new, then the
 * callback for the stored value; a single loss fires handleBufferLossesAdded before
 * handleBufferLossAdded.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import java.util.EventListener;

interface MIBLMBufferListener extends EventListener {
    void handleBufferEventIndexChanged( MIBLMBuffer buffer, Integer eventIndex );
    void handleBufferEventAdded( MIBLMBuffer buffer, MIBLMClockEvent event );
    void handleBufferBaseEventAdded( MIBLMBuffer buffer, MIBLMClockEvent baseEvent );
    void handleBufferLossesAdded( MIBLMBuffer buffer, MIBLMClockEvent event, Double[] losses );
    void handleBufferLossAdded( MIBLMBuffer buffer, MIBLMClockEvent event, Double loss, Integer blmIndex );
    void handleBufferIntensityAdded( MIBLMBuffer buffer, MIBLMClockEvent event, Double intensity );
    void handleBufferSuperCycleTimeAdded( MIBLMBuffer buffer, MIBLMClockEvent event, Double superCycleTime );
    void handleBufferCleared( MIBLMBuffer buffer );
    void handleBufferEventsSizeMaximumChanged( MIBLMBuffer buffer, Integer bufferEventsSizeMaximum );
}
