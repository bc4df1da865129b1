/*
 * Serializable value holder for a role row: its id, name, description, and flags saying whether
 * the role applies to users, to nodes, or both, matching the for_user and for_node columns the
 * role queries filter on.
 */
package gov.velvetro.controls.webapps.rbac;

public class Role implements java.io.Serializable {

    int roleId;
    String name;
    String description;
    boolean forUser;
    boolean forNode;

    /**
     * Fixed version id keeps serialized Role objects readable between builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 100L;


    public Role(int id, String nm, String des, boolean isUser, boolean isNode) {
        roleId = id;
        name = nm;
        description = des;
        forUser = isUser;
        forNode = isNode;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int id) {
        roleId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String nm) {
        name = nm;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String des) {
        description = des;
    }

    public boolean isForUser() {
        return forUser;
    }

    public void setForUser(boolean isu) {
        forUser = isu;
    }

    public boolean isForNode() {
        return forNode;
    }

    public void setForNode(boolean isn) {
        forNode = isn;
    }
}
