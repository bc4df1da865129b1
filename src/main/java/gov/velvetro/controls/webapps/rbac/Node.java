package gov.velvetro.controls.webapps.rbac;

import java.io.Serializable;

/**
 * Serializable holder for a node's name, id, console user id, start and end IP, description and
 * setting-domain flag, with plain getters and setters.
 */
public class Node  implements Serializable {
    String name;
    int nodeId;
    int consoleUserId;
    String startIp, endIp;
    String description;
    /**
     * Defaults to true, so the six-argument constructor always yields a node in the setting
     * domain.
     */
    boolean belongSettingDomain = true;
    /**
     * A fixed serial version keeps stored or transferred instances readable after recompiling, as
     * long as this value is unchanged.
     */
    static final public long serialVersionUID=200;
    public Node(String nm, int id, int consoleid, String startip, String endip, String des)
    {
        name=nm;
        nodeId =id;
        consoleUserId=consoleid;
        startIp =startip;
        endIp =endip;
        description=des;
       
    }

    /**
     * Same as the six-argument constructor, but it also sets the setting-domain flag explicitly.
     */
    public Node(String nm, int id, int consoleid, String startip, String endip, String des, boolean settingDomain)
    {
        name=nm;
        nodeId =id;
        consoleUserId=consoleid;
        startIp =startip;
        endIp =endip;
        description=des;
	belongSettingDomain = settingDomain;
       
    }
    public boolean isBelongSettingDomain() { return belongSettingDomain; }
    public void setBelongSettingDomain(boolean value) { belongSettingDomain = value; }

    public int getNodeId() { return nodeId;}
    public int getConsoleUserId() { return consoleUserId; }
    public String getName() { return name; }
    public String getStartIp() { return startIp; }
    public   String getEndIp() { return endIp; }
    public String getDescription() { return description; }

   public void setName(String nm) { name = nm; }
    public void setNodeId(int id) { nodeId = id; }
    public void setConsoleUserId( int id) { consoleUserId = id; }
    public void setStartIp(String ip) { startIp = ip; }
    public void setEndIp(String ip) { endIp = ip; }
    public void setDescription(String des) { description = des; }
   
}
