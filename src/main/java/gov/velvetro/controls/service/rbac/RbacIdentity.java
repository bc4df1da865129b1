/*
 * Base principal for users and nodes, holding the name, entity type, id, description, roles and
 * numeric console, permission and class fields, which subclasses set directly. Two identities are
 * equal when their names, type flags and ids match, with null ids counted as equal. hashCode uses
 * only the id, so equal identities always hash alike.
 */
package gov.velvetro.controls.service.rbac;

import java.io.Serializable;
import java.security.Principal;
import java.util.LinkedList;
import java.util.Objects;

public abstract class RbacIdentity implements Principal, Serializable {

  public String getName() {
    return name;
  }

  public boolean equals(Object obj) {
    if ((obj instanceof RbacIdentity)
        && ((RbacIdentity) obj).getName().equals(name)
        && ((RbacIdentity) obj).isUser() == type
        && Objects.equals(((RbacIdentity) obj).getEntityId(), id)) {
      return true;
    } else {
      return false;
    }
  }

  public abstract String toString();

  public int hashCode() {
    // Uses the id value; an unset (null) id hashes to 0.
    return Objects.hashCode(id);
  }

  /**
   * Get the entity type in identity
   */
  public boolean isUser() {
    return type;
  }

  public Integer getEntityId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Get the LinkList roles in identity
   * 
   */
  public LinkedList<RbacRole> getRoles() {
    return roles;
  }

  public Integer getConsoleUserId() {
    return consoleUserId;
  }

  public Integer getPermission() {
    return permission;
  }

  public Integer getClasses() {
    return classes;
  }

  protected String name = "";
  /**
   * true means user; the NodeIdentity constructor sets false.
   */
  protected boolean type = true;
  protected Integer id = null;
  protected String description = "";
  /**
   * Stays null until filled in, so callers of getRoles must handle null, as NodeIdentity.toString
   * does.
   */
  protected LinkedList<RbacRole> roles = null;
  protected Integer consoleUserId = null;
  protected Integer permission = null;
  protected Integer classes = null;

}
