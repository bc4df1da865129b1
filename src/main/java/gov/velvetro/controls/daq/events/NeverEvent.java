package gov.velvetro.controls.daq.events;

/**
 * Represents the non-existent event, that regardless of any FTD, will
 * never happen. Adding or removing observers has no effect.
 */
public class NeverEvent extends DataEvent {
	private static final long serialVersionUID = 1L;

	public NeverEvent() {
		super("N");
		repetitive = true;
		ftd = 0x02;
	}
	
	/**
	 * Observers are ignored, so none is stored and nothing is ever delivered.
	 */
	public void addObserver( DataEventObserver obs ) {  }
	
	public void deleteObserver( DataEventObserver obs ) {  }
}
