package gov.velvetro.controls.tools.drf3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DataLoggerRequest combines the logger name, time period and skip
 * specification for a request for logged data. The device, field and
 * optional class for the request are specified by
 * {@code DiscreteRequest}.
 *
 */
public class DataLoggerRequest {
    /**
     * Used only by toString; the pattern shows milliseconds and a numeric zone offset.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final String logger;
    private final DiscreteRequest item;
    private final Date startTime;
    private final Date endTime;
    private final SkipSpec skipSpec;

    /**
     * Create a new {@code DataLoggerRequest} for the specified
     * logger, item and time period. No skip specification is given so
     * all data in the given time range will be returned.
     * @param log the logger name.
     * @param item the request identifying the device, property and
     * class if any for the requested data.
     * @param start the start time of the request.
     * @param end the end time of the request.
     */
    public DataLoggerRequest(String log, DiscreteRequest item, Date start,
            Date end) {

        // A null skip specification means no skipping; getSkipSpec then returns null.
        this(log, item, start, end, null);
    }

    /**
     * Create a new full-specified {@code DataLoggerRequest} for the
     * specified logger, item and time period.
     * @param log the logger name.
     * @param item the request identifying the device, property and
     * class if any for the requested data.
     * @param start the start time of the request.
     * @param end the end time of the request.
     * @param spec the skip specification. Passing {@code null} will
     * result in no skipping.
     */
    public DataLoggerRequest(String log, DiscreteRequest item, Date start,
            Date end, SkipSpec spec) throws IllegalArgumentException {

        // The logger name may be null, but the item and both times may not; equals and hashCode
        // rely on item, startTime and endTime never being null.
        if (item == null || start == null || end == null) {
            throw new IllegalArgumentException();
        }

        // The end must be strictly later than the start, so equal times are rejected as well as
        // reversed ones.
        if (!end.after(start)) {
            throw new IllegalArgumentException("Invalid time period");
        }

        logger = log;
        this.item = item;
        // Date is mutable, so copies are kept here and the getters hand out copies too; changing a
        // caller's Date afterwards cannot alter this request.
        this.startTime = (Date)start.clone();
        this.endTime = (Date)end.clone();
        skipSpec = spec;
    }

    /**
     * Get the logger name specified in this request.
     * @return the logger name for the request.
     */
    public String getLoggerName() {
        return logger;
    }

    /**
     * Get the discrete request specified in this request.
     * @return the discrete request for the request.
     */
    public DiscreteRequest getItem() {
        return item;
    }

    /**
     * Get the start time for the logger request.
     * @return the start time for the request.
     */
    public Date getStartTime() {
        return (Date)startTime.clone();
    }

    /**
     * Get the end time of the request.
     * @return the end time for the request.
     */
    public Date getEndTime() {
        return (Date)endTime.clone();
    }

    /**
     * Get the skip specification for the request.
     * @return the skip specification for the request or {@code null}
     * if none exists.
     */
    public SkipSpec getSkipSpec() {
        return skipSpec;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // XOR of the member hashes; a null logger or skip spec contributes zero, matching how
        // equals treats those nulls.
        return
            (logger == null ? 0 : logger.hashCode()) ^
            item.hashCode() ^
            startTime.hashCode() ^
            endTime.hashCode() ^
            (skipSpec == null ? 0 : skipSpec.hashCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        // Equal only when every member matches; a null logger or skip spec matches only another
        // null.
        return o instanceof DataLoggerRequest &&
            (((DataLoggerRequest)o).logger != null ? ((DataLoggerRequest)o).logger
                    .equals(logger) : logger == null) &&
            ((DataLoggerRequest)o).item.equals(item) &&
            ((DataLoggerRequest)o).startTime.equals(startTime) &&
            ((DataLoggerRequest)o).endTime.equals(endTime) &&
            (((DataLoggerRequest)o).skipSpec != null ? ((DataLoggerRequest)o).skipSpec
                    .equals(skipSpec) : skipSpec == null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "DataLoggerRequest["
            + "logger=" + logger
            + ";item=" + item
            + ";start=" + DATE_FORMAT.format(startTime)
            + ";end=" + DATE_FORMAT.format(endTime)
            + ";skip=" + skipSpec
            + "]";
    }
}
