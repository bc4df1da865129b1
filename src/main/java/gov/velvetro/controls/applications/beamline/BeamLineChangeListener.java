/*
 * Callback that BeamLine invokes on each change, passing an event with its type.
 */
package gov.velvetro.controls.applications.beamline;

import java.util.EventListener;

public interface BeamLineChangeListener extends EventListener {
  void beamLineChanged(BeamLineChangeEvent evt);
}
