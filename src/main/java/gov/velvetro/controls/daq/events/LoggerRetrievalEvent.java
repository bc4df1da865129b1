package gov.velvetro.controls.daq.events;

import java.util.Date;

/**
 * The time span of a data logger retrieval, with how to thin it: the least spacing between the
 * points returned (deltaSeconds), points to skip (skipCount, from skipOffset), the list the data
 * was logged by (listId, -1 for any), the collection event the data was logged on (eventString,
 * null for any), and whether the dates are aligned to the logging.
 */
public class LoggerRetrievalEvent extends DeltaTimeEvent {
    private static final long serialVersionUID = 1L;

    private final boolean alignDates;
    private final int deltaSeconds;
    private final int skipCount;
    private final int skipOffset;
    private final int listId;
    private final String eventString;

    /**
     * Every point between the two dates.
     */
    public LoggerRetrievalEvent(Date startTime, Date stopTime) {
	this(startTime, stopTime, false, 0, 0, 0, -1, null);
    }

    /**
     * @param deltaSeconds least seconds between the points returned, 0 for all
     * @param skipCount points to skip between those returned
     */
    public LoggerRetrievalEvent(Date startTime, Date stopTime, boolean alignDates, int deltaSeconds, int skipCount) {
	this(startTime, stopTime, alignDates, deltaSeconds, skipCount, 0, -1, null);
    }

    /**
     * @param deltaSeconds least seconds between the points returned, 0 for all
     * @param skipCount points to skip between those returned
     * @param skipOffset the first point to return
     * @param listId the logger list, -1 for any
     * @param eventString the logging event, null for any
     */
    public LoggerRetrievalEvent(Date startTime, Date stopTime, boolean alignDates, int deltaSeconds, int skipCount,
	    int skipOffset, int listId, String eventString) {
	super(startTime, stopTime);
	this.alignDates = alignDates;
	this.deltaSeconds = deltaSeconds;
	this.skipCount = skipCount;
	this.skipOffset = skipOffset;
	this.listId = listId;
	this.eventString = eventString;
    }

    public boolean isAlignDates() {
	return alignDates;
    }

    public int getDeltaSeconds() {
	return deltaSeconds;
    }

    public int getSkipCount() {
	return skipCount;
    }

    public int getSkipOffset() {
	return skipOffset;
    }

    public int getListId() {
	return listId;
    }

    public String getEventString() {
	return eventString;
    }
}
