package gov.velvetro.controls.daq.events;

/**
 * Represents all events of type <i>FTD N: FTD<sub>f</sub> <i>i</i></i>
 * where <i>f</i> is any valid FTD.
 */
public class MultipleImmediateEvent extends OnceImmediateEvent {
	private static final long serialVersionUID = 1L;

	public MultipleImmediateEvent () {
		super("m");
		// Same as the once-immediate event, but with type "m" and marked repetitive.
		repetitive = true;
	}

}
