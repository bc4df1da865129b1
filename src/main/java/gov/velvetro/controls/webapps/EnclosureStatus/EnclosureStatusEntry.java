/*
 * A plain holder with no logic: setters store values and getters return them unchanged, with no
 * checks on nulls or on whether the enclosure and status ids match stored rows.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import java.sql.Timestamp;

/**
 * One entry: the status an enclosure was put in, and when. Sent to the clients as JSON by
 * EnclosureStatusServlet.
 */
public class EnclosureStatusEntry {
    private int                      id;
    /**
     * The entry's own time, kept apart from the modifiedDate fields of the nested enclosure and
     * status.
     */
    private Timestamp                modifiedDate;
    /**
     * Stays null until setEnclosure is called; the same object is stored and returned, not a copy.
     */
    private EnclosureStatusEnclosure enclosure;
    private EnclosureStatusStatus    status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Timestamp getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Timestamp modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public EnclosureStatusEnclosure getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(EnclosureStatusEnclosure enclosure) {
        this.enclosure = enclosure;
    }

    public EnclosureStatusStatus getStatus() {
        return status;
    }

    public void setStatus(EnclosureStatusStatus status) {
        this.status = status;
    }
}
