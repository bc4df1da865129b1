package gov.velvetro.controls.webapps.EnclosureStatus;

import java.sql.Timestamp;

/**
 * One row of the enclosures table, sent to the clients as JSON by EnclosureStatusServlet (Gson writes
 * the fields as they are named here).
 */
public class EnclosureStatusEnclosure {
    private int       id;
    private String    name;
    private boolean   active;
    private Timestamp modifiedDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Timestamp getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Timestamp modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
