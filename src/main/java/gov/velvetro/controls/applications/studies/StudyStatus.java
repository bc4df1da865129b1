package gov.velvetro.controls.applications.studies;

/**
 * Progress of a study job sent to its observers: event 0 is a completed step, 1 a stop, 2 the
 * end of the study and 3 an error (with errorMessage). counter is the step reached.
 */
public class StudyStatus {
	public int event;
	public int counter;
	public String errorMessage;

	public StudyStatus(int anEvent, int aCounter) {
		event = anEvent;
		counter = aCounter;
	}
}
