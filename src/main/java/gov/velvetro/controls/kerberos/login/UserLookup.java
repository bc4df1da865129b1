/*
 * Builds a user principal with two default roles, "public" and "$" plus the lowercased name, e.g.
 * "Alice" gives {public, $alice}; a null user gives null. The overload that takes a user and an
 * address ignores the address, and an address alone always yields null.
 */
package gov.velvetro.controls.kerberos.login;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UserLookup {
    
    private static void addDefaultRoles(Collection<String> roles, String user) {
        roles.add("public");
        roles.add("$"+user.toLowerCase());
    }
    
    public Principal lookup(String user) {
        if (user == null)
            return null;
        Set<String> roles = new HashSet<String>();
        addDefaultRoles(roles, user);
        return new UserPrincipal(user, roles);
    }
    
    public Principal lookup(String user, InetAddress addr) {
        return lookup(user);
    }
    
    public Principal lookup(InetAddress addr) {
        return null;
    }
}
