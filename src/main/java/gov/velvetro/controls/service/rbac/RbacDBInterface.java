/*
 * Lookup contract for RBAC identities: users by account or Kerberos name, nodes by name or IP,
 * node ownership checks, and role names for a class, which may throw.
 */
package gov.velvetro.controls.service.rbac;

import java.util.List;

public interface RbacDBInterface {

  public RbacIdentity getUserIdentityByAccount(String userAccount);

  public RbacIdentity getUserIdentityByKerberos(String userKerberos);

  public RbacIdentity getNodeIdentityByName(String nodeName);

  public RbacIdentity getNodeIdentityByIP(String nodeIP);

  public boolean isOwned(String nodeName, String userAccount);

  public List<String> getRoles(String className) throws Exception;
}
