package gov.velvetro.controls.daq.events;

import java.io.Serializable;

/**
 * Represents the events of type <i>FTD N: FTD?? <i>i</i></i>
 */
public class OnceImmediateEvent extends DataEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an event that is delivered once, immediately.
	 */
	public OnceImmediateEvent () {
		super("i");
		repetitive = false;
		ftd = 0x00;
	}
	
	protected OnceImmediateEvent (String eventType) {
		super(eventType);
		repetitive = false;
		ftd = 0x00;
	}
	
	/**
	 * Each observer is handed to the shared pool for a single delivery. deleteObserver cannot
	 * withdraw it once it has been added.
	 */
	public void addObserver( DataEventObserver obs ) {
		OnceImmediateThreadPool.addObserver(obs,this);
	}
	
	public void deleteObserver( DataEventObserver obs ) {  }
}
