/*
 * Callback for update events; JNumberField implements it to recolour itself on change and on
 * resync.
 */
package gov.velvetro.controls.applications.tevmtn;

import java.util.EventListener;

public interface UpdateListener extends EventListener {

	public void stateChanged(UpdateEvent ev);
	
}
