package gov.velvetro.controls.service.rbac;

import java.io.Serializable;

public class RbacRole implements Serializable {

  protected RbacRole() {
  }

  /**
   * The int id is boxed; the no-argument constructor leaves roleId null.
   */
  protected RbacRole(String roleValue, int roleId) {
    this();
    this.name = roleValue;
    this.roleId = roleId;
  }

  /**
   * Returns the name of this role
   * 
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the id of this role
   * 
   */
  public Integer getRoleId() {
    return roleId;
  }

  /**
   * Get the entity type in this role
   */
  public boolean isUser() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  protected String name = "";
  protected Integer roleId = null;
  protected boolean type = true;
  protected String description = "";

  /**
   * special role defined to represent class relationships
   * permissions for the node
   */
  public final static int CONSOLE_CLASS_ROLE=0x80000000;
}
