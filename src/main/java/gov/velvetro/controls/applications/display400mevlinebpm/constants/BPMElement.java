/*
 * Position-monitor line element whose device type is always "BPM", adding a plane, type, system
 * and channel to the name and z kept by LineElement.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BPMElement extends LineElement {
    /**
     * Named values that can be passed as type; SYSTEM_1 below is a named value for system.
     */
    public final static int LINAC            = 1;
    public final static int LINE_400MEV      = 2;
    public final static int BOOSTER_1ST_TURN = 3;
    public final static int BOOSTER_2ND_TURN = 4;
    public final static int SYSTEM_1         = 0;

    private int type;
    private int system;
    private int channel;

    private String plane;

	public BPMElement(String plane,int type,String name,double z,int system,int channel) {
        super("BPM",name,z);
        this.plane = plane;
        this.type = type;
        this.system = system;
        this.channel = channel;
    }
	public int getType() {
		return type;
	}
    public int getSystem() {
        return system;
    }
    public int getChannel() {
        return channel;
    }
	public String getPlane() {
		return plane;
	}

}
