package gov.velvetro.controls.applications.pip2mps;

import java.io.Serializable;

/**
 * A beamline configuration of the MPS, with its id and name.
 * Kept in the Repository, which is serialized to the local file.
 */
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public Configuration(int id, String name) {
        this.id = id;
        this.name = name;
    }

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
}
