/*
 * Listener type with one ChangeEvent callback; extending EventListener lets standard listener
 * lists hold it.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface PltOptionsOrbitSubtractChangeListener extends EventListener{
  public void orbitSubtractChanged(ChangeEvent ce);
}
