package gov.velvetro.controls.tools.drf2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An immutable class that represents a data logger request.
 * 
 * <p>DataLogger requests consist of four parts:
 * <ol><li>The name of the data logger from which data are requested.
 *     <li>The item of data for which data are requested.  This is
 *         represented by a {@link DiscreteRequest}.
 *     <li>The beginning date of the period for which data are requested.
 *     <li>The ending date of the period for which data are requested.
 * </ol>
 * 
 * <p>An optional skip specification may also be given.
 */

public class DataLoggerRequest {

    /**
     * A DateFormat instance for rendering dates as strings.  This is an
     * instance of {@link SimpleDateFormat} with pattern
     * {@code "yyyy-MM-dd'T'HH:mm:ss.SSSZ"}.
     */

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");



    /**
     * Only field the constructor leaves unchecked, so it may be null; hashCode, equals and
     * toString each handle a null logger.
     */
    private final String logger;
    private final DiscreteRequest item;
    /**
     * Date is mutable, so both times are held as private copies and handed out only as copies,
     * keeping the start-before-end rule checked at construction true.
     */
    private final Date startTime;
    private final Date endTime;
    private final SkipSpec skipSpec;



    /**
     * Constructs a {@code DataLoggerRequest} with the specified
     * <var>logger</var>, <var>item</var>, <var>startTime</var> and
     * <var>endTime</var>.  This is simply an invocation of {@link
     * #DataLoggerRequest(String,DiscreteRequest,Date,Date,SkipSpec)}
     * with <var>skipSpec</var> equal to {@code null}.
     * 
     * @param logger   the logger.
     * @param item     the discrete item.
     * @param startTime the start time.
     * @param endTime   the end time.
     * 
     * @throws IllegalArgumentException if <var>item</var>,
     *         <var>startTime</var> or <var>endTime</var> is {@code null},
     *         or if <var>endTime</var> is not after <var>startTime</var>.
     */

    public DataLoggerRequest(String logger, DiscreteRequest item, Date startTime, Date endTime) {
        // Delegates so that the null and period checks live in one constructor; no skip
        // specification is stored as null.
        this(logger, item, startTime, endTime, null);
    }



    /**
     * Constructs a {@code DataLoggerRequest} with the specified
     * <var>logger</var>, <var>item</var>, <var>startTime</var>,
     * <var>endTime</var> and <var>skipSpec</var>.
     * 
     * @param logger   the logger.
     * @param item     the discrete item.
     * @param startTime the start time.
     * @param endTime   the end time.
     * @param skipSpec  the skip specification, or {@code null} for no skip
     *                 specification.
     * 
     * @throws IllegalArgumentException if <var>item</var>,
     *         <var>startTime</var> or <var>endTime</var> is {@code null},
     *         or if <var>endTime</var> is not after <var>startTime</var>.
     */

    public DataLoggerRequest(String logger, DiscreteRequest item, Date startTime, Date endTime, SkipSpec skipSpec) throws IllegalArgumentException {
        // Only item and the two times are required; logger and skipSpec may be null.
        if ((item == null) || (startTime == null) || (endTime == null)) {
            throw new IllegalArgumentException();
        }
        else if (!endTime.after(startTime)) {
            // The end must be strictly later, so equal start and end times are rejected as an
            // empty period.
            throw new IllegalArgumentException("Invalid time period");
        }
        else {
            this.logger = logger;
            this.item = item;
            // Copies are taken so that later changes to the caller's Date objects cannot alter
            // this request.
            this.startTime = (Date) startTime.clone();
            this.endTime = (Date) endTime.clone();
            this.skipSpec = skipSpec;
        }
    }



    /**
     * Returns the name of the data logger.
     * 
     * @return the data logger name.
     */

    public String getLoggerName() {
        return logger;
    }



    /**
     * Returns the discrete item for which data are being requested.
     * 
     * @return the discrete item.
     */

    public DiscreteRequest getItem() {
        return item;
    }



    /**
     * Returns the beginning date for which data are being requested.
     * 
     * @return the beginning date.
     */

    public Date getStartTime() {
        // Returns a copy; changing it does not change this request.
        return (Date) startTime.clone();
    }



    /**
     * Returns the ending date for which data are being requested.
     * 
     * @return the ending date.
     */

    public Date getEndTime() {
        return (Date) endTime.clone();
    }



    /**
     * Returns the skip specification.
     * 
     * @return the skip specification, or {@code null} if no skip
     *         specification was included in the data request.
     */

    public SkipSpec getSkipSpec() {
        return skipSpec;
    }



    /**
     * Returns a hash code for the {@code DataLoggerRequest}.  This is
     * the exclusive OR (XOR) of the hash codes for its logger name,
     * item (discrete data request), start time, end time and skip
     * specification, if any.
     */

    public int hashCode() {
        // Null logger or skip specification contributes 0; item and times are never null after
        // construction, so they are used directly.
        return ((logger == null) ? 0 : logger.hashCode()) ^
               item.hashCode() ^
               startTime.hashCode() ^
               endTime.hashCode() ^
               ((skipSpec == null) ? 0 : skipSpec.hashCode());
    }



    /**
     * Tests whether this {@code DataLoggerRequest} is equal to another
     * object.  The specified object is equal to this object if and only
     * if it is an instance of {@code DataLoggerRequest} and its logger
     * name, item (discrete data request), start time, end time and skip
     * specification (if any) are equal to the corresponding components
     * of this object.
     * 
     * @param obj   the object to be tested.
     * 
     * @return {@code true} if this object is equal to the specified object;
     *         {@code false} otherwise.
     */

    public boolean equals(Object obj) {
        // Compares logger and skip specification null-safely and the other fields directly,
        // matching the fields hashed in hashCode.
        return (obj instanceof DataLoggerRequest) &&
               ((((DataLoggerRequest) obj).logger == null) ? logger == null : ((DataLoggerRequest) obj).logger.equals(logger)) &&
               ((DataLoggerRequest) obj).item.equals(item) &&
               ((DataLoggerRequest) obj).startTime.equals(startTime) &&
               ((DataLoggerRequest) obj).endTime.equals(endTime) &&
               ((((DataLoggerRequest) obj).skipSpec != null) ? ((DataLoggerRequest) obj).skipSpec.equals(skipSpec) : skipSpec == null);
    }



    /**
     * Returns a string representation of this {@code DataLoggerRequest}.
     * The string representation consists of the name of the request's class
     * followed by a list of key/value pairs enclosed in brackets.
     * 
     * <pre>DataLoggerRequest[logger={logger};item={item};start={start-time};end={end-time};skip={skip-spec}]</pre>
     * 
     * @return the string representation.
     */

    public String toString() {
        // A null logger or skip specification is rendered as "null"; times include milliseconds
        // and a numeric zone offset.
        return "DataLoggerRequest[logger=" + logger +
               ";item=" + item +
               ";start=" + DATE_FORMAT.format(startTime) +
               ";end=" + DATE_FORMAT.format(endTime) +
               ";skip=" + skipSpec + "]";
    }

}
