package gov.velvetro.controls.applications.TimeLineGenerator;

/**
 * Holds the event of one module element: the destination type it goes to and its value.
 */
public class EventDisplay {
	private int type = 0;
	private int value = 0;

	public EventDisplay(int type, int value) {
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
