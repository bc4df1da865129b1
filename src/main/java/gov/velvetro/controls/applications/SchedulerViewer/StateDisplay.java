package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * Holds the state of one module element: the destination type it goes to and its value.
 */
public class StateDisplay {
	private int type = 0;
	private int value = 0;

	public StateDisplay(int type, int value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
}
