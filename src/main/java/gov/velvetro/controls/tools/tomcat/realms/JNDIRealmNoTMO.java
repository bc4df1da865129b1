/*
 * Subclasses the RBAC-merging directory realm so that any directory context still held is closed
 * in a finally block, whether the inherited two-argument authenticate returns or throws.
 */
package gov.velvetro.controls.tools.tomcat.realms;

import java.security.Principal;

/*
 * Closes the directory context after each authentication.
 */
public class JNDIRealmNoTMO
    extends JNDIRealm
{
    @Override
    public Principal authenticate(
        final String username,
        final String credentials) 
    {
        try {
            return super.authenticate(username, credentials);
        } finally {
            if (context != null) {
                close(context);
            }
        }
    }
}
