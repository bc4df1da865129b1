package gov.velvetro.controls.applications.tevmtn;

import java.util.EventObject;

/**
 * Sent to UpdateListeners when a field's value changed (id 0) or was resynched (id 1).
 */
public class UpdateEvent extends EventObject {

	private final int id;

	public UpdateEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
