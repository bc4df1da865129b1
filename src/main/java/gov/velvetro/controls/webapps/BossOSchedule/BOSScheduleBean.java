/*
 * Plain serializable holder for a schedule period's start, end and last-update dates, plus two int
 * codes, with a getter and setter for each. The setters store the Date reference they receive and
 * the getters return that same object, so callers share it. scheduleType starts at SCHEDULE_SHIFT
 * and format at 0, which equals FORMAT_XML.
 */
package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.Serializable;
import java.util.Date;

/**
 * The schedule bean Class.
 * Holds information about a schedule period.
 **/

public class BOSScheduleBean implements Serializable {
    /**
     * Codes for scheduleType; its setter accepts any int, not only these two.
     */
    public static final int SCHEDULE_SHIFT = 0;
    public static final int SCHEDULE_NON_SHIFT = 1;

    public static final int FORMAT_XML = 0;
    public static final int FORMAT_HTML = 1;

    private Date startDate;
    private Date endDate;
    private Date lastUpdateDate;
    private int scheduleType = SCHEDULE_SHIFT;
    private int format;

    public BOSScheduleBean () {
      super();
    }

    public void setStartDate (Date date) {
        startDate = date;
    }

    public Date getStartDate () {
        return startDate;
    }

    public void setEndDate (Date date) {
        endDate = date;
    }

    public Date getEndDate () {
        return endDate;
    }

    public void setLastUpdateDate (Date date) {
        lastUpdateDate = date;
    }

    public Date getLastUpdateDate () {
        return lastUpdateDate;
    }

    public void setScheduleType (int type) {
        scheduleType = type;
    }

    public int getScheduleType () {
        return scheduleType;
    }

    public void setFormat (int format) {
        this.format = format;
    }

    public int getFormat () {
        return format;
    }
}
