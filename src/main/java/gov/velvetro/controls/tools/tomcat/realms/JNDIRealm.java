/*
 * Extends Tomcat's directory realm so that a successful directory login also receives roles from
 * an RBAC role database. startInternal creates that database, keyed by tomcat@ plus the local
 * host, before starting the parent. authenticate lets the parent check the credentials, copies its
 * roles, and appends database roles looked up under the user name plus a fixed Kerberos realm
 * suffix. It then returns a new principal. A principal without CONNECT is still returned, with
 * only a warning logged.
 */
package gov.velvetro.controls.tools.tomcat.realms;

import gov.velvetro.controls.service.rbac.RbacDBInterface;
import gov.velvetro.controls.service.rbac.RbacUtil;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;

public class JNDIRealm
    extends org.apache.catalina.realm.JNDIRealm
{
    private static final Logger logger =
        Logger.getLogger(JNDIRealm.class.getName());

    private static final String info =
        JNDIRealm.class.getName() + "/" + "$Revision: 1.8 $"; /*$NON-NLS-1$*/

    private RbacDBInterface rbacDBInterface = null;

    public JNDIRealm() {
    }

    public String getInfo() {
        return info;
    }

    @Override
    protected void startInternal() throws LifecycleException {
        logger.info("Starting " + getInfo());

        rbacDBInterface = RbacUtil.createUserRolesDB("tomcat@" + /*$NON-NLS-1$*/
                                                     Util.getLocalhost());
        super.startInternal();
    }

    @Override
    protected void stopInternal() throws LifecycleException {
        super.stopInternal();
        logger.info("Stopping");
    }

    @Override
    public Principal authenticate(
        final DirContext context,
        final String username,
        final String credentials
    )
        throws NamingException
    {
        logger.info("Authenticating: " + username); /*$NON-NLS-1$*/

        final Principal super_principal =
            super.authenticate(context, username, credentials);

        if (super_principal instanceof GenericPrincipal) {
            logger.info("Adding RBAC roles for: " + username); /*$NON-NLS-1$*/

            // The roles are copied into an ArrayList because the list from Arrays.asList has a
            // fixed size, so addAll on it would fail.
            final List<String> roles = new ArrayList<String>(
                Arrays.asList(((GenericPrincipal) super_principal).getRoles()));

            try {
                // Duplicates are kept, so a role granted by both the directory and the database
                // appears twice in the list.
                roles.addAll(rbacDBInterface.getRoles(username + "@FNAL.GOV")); /*$NON-NLS-1$*/
                logger.info("RBAC roles merged"); /*$NON-NLS-1$*/
            } catch (final RuntimeException ex) {
                throw ex;
            } catch (final Exception ex) {
                throw new RuntimeException(ex);
            }

            final GenericPrincipal principal = new GenericPrincipal(
                super_principal.getName(),
                null,
                roles);

            if (principal.hasRole("CONNECT")) {
                logger.info("Authenticated client: " + principal); /*$NON-NLS-1$*/
            } else {
                logger.warning("Client missing CONNECT role: " + principal); /*$NON-NLS-1$*/
            }

            return principal;
        } else if (super_principal != null) {
            logger.warning("Unexpected type: " + super_principal.getClass()); /*$NON-NLS-1$*/
        }

        return null;
    }
}
