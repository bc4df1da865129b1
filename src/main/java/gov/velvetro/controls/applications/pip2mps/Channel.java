package gov.velvetro.controls.applications.pip2mps;

import java.io.Serializable;

/**
 * One MPS input channel: its id, name, panel, polarity (NORMAL or INVERTED), type, and whether
 * it is enabled. Kept in the Repository, which is serialized to the local file.
 */
public class Channel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String panel;
    private String polarity;
    private ChannelType type;
    private boolean enabled;

    public Channel(int id, String name, String panel, String polarity, ChannelType type, boolean enabled) {
        this.id = id;
        this.name = name;
        this.panel = panel;
        this.polarity = polarity;
        this.type = type;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPanel() {
        return panel;
    }

    public void setPanel(String panel) {
        this.panel = panel;
    }

    public String getPolarity() {
        return polarity;
    }

    public void setPolarity(String polarity) {
        this.polarity = polarity;
    }

    public ChannelType getType() {
        return type;
    }

    public void setType(ChannelType type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
