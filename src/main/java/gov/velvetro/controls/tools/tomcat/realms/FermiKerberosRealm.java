/*
 * A Tomcat realm that handles only the user name kerberos and treats the password as a base64
 * GSS-API token; any other name returns null so another realm can try. On start it expands ${...}
 * variables in the configured principal and keytab through Util. It stores the results as JVM
 * system properties and creates the role database keyed by tomcat@ plus the local host.
 * authenticate accepts the token, strips the realm from the client name, and loads roles for the
 * full name. It returns a principal only when that principal holds CONNECT. startInternal must run
 * before authenticate because it creates the role database.
 */
package gov.velvetro.controls.tools.tomcat.realms;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.rbac.RbacDBInterface;
import gov.velvetro.controls.service.rbac.RbacUtil;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.commons.codec.binary.Base64;
import org.ietf.jgss.GSSException;

public class FermiKerberosRealm
    extends RealmBase
{
    private static final Logger logger =
        Logger.getLogger(FermiKerberosRealm.class.getName());

    private static final String info =
        FermiKerberosRealm.class.getName() + "/" + "$Revision: 1.5 $"; /*$NON-NLS-1$*/

    /**
     * ${localhost} in this default, or in a value given to setPrincipal, is expanded only in
     * startInternal, so changes made after start have no effect.
     */
    private String principal = "daeset/bd/${localhost}@FNAL.GOV"; /*$NON-NLS-1$*/
    private String keytab = "/usr/local/etc/daeset/daeset_keytab"; /*$NON-NLS-1$*/

    private RbacDBInterface rbacDBInterface = null;

    public FermiKerberosRealm() {
    }

    public String getInfo() {
        return info;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(final String principal) {
        logger.config("Setting kerberos principal to: " + principal); /*$NON-NLS-1$*/
        this.principal = principal;
    }

    public String getKeytab() {
        return keytab;
    }

    public void setKeytab(final String keytab) {
        logger.config("Setting kerberos keytab to: " + keytab); /*$NON-NLS-1$*/
        this.keytab = keytab;
    }

    protected String getName() {
        return "FermiKerberosRealm"; /*$NON-NLS-1$*/
    }

    @Override
    protected void startInternal() throws LifecycleException {
        final String expandedPrincipal = Util.expandVars(principal);
        final String expandedKeytab = Util.expandVars(keytab);

        logger.info("Starting " + getInfo());
        logger.config("Using kerberos principal: " + expandedPrincipal); /*$NON-NLS-1$*/
        logger.config("Using kerberos keytab: " + expandedKeytab); /*$NON-NLS-1$*/

        // System properties are JVM-wide, so a second instance of this realm started later
        // overwrites the values this one set.
        System.setProperty("gov.velvetro.controls.kerberos.principal", /*$NON-NLS-1$*/
            expandedPrincipal);
        System.setProperty("gov.velvetro.controls.kerberos.keytab", /*$NON-NLS-1$*/
                           expandedKeytab);
        rbacDBInterface = RbacUtil.createUserRolesDB("tomcat@" +
                                                     Util.getLocalhost());

        super.startInternal();
    }

    @Override
    protected void stopInternal() throws LifecycleException {
        super.stopInternal();
        logger.info("Stopping");
    }

    /**
     * Both lookups throw because this realm never reads stored passwords or principals;
     * authenticate below builds its principal directly from the token.
     */
    protected String getPassword(final String username) {
        throw new UnsupportedOperationException("getPassword"); /*$NON-NLS-1$*/
    }

    protected Principal getPrincipal(final String username) {
        throw new UnsupportedOperationException("getPrincipal"); /*$NON-NLS-1$*/
    }

    @Override
    public GenericPrincipal authenticate(
        final String username,
        final String credentials /* gssapi token as base64 */
    )
    {
        if (!"kerberos".equals(username)) { /*$NON-NLS-1$*/
            // Let another realm try to handle this.
            logger.fine("User '" + username + "' unknown; punting to LDAP");
            return null;
        }

        logger.fine("Authenticating kerberos client"); /*$NON-NLS-1$*/

        try {
            // The credentials must be base64 ASCII text. A null value throws NullPointerException,
            // which the RuntimeException clause rethrows unchanged.
            final ByteArrayInputStream token =
                new ByteArrayInputStream(Base64.decodeBase64(
                    credentials.getBytes("US-ASCII"))); /*$NON-NLS-1$*/

            final String fullName =
                KerberosLoginContext.getInstance().
                    acceptSecContext(token, null).getSrcName().toString();
            final String name =
                fullName.contains("@")
                ? fullName.substring(0, fullName.indexOf('@'))
                : fullName;
            final GenericPrincipal principal = new GenericPrincipal(
                name,
                null,
                rbacDBInterface.getRoles(fullName));
            
            // A valid token whose client lacks CONNECT falls through to return null, so login
            // fails just as it does for a rejected token.
            if (principal.hasRole("CONNECT")) {
                logger.info("Authenticated client: " + principal); /*$NON-NLS-1$*/
                return principal;
            } else {
                logger.warning("Client missing CONNECT role: " + principal); /*$NON-NLS-1$*/
            }
        } catch (final GSSException ex) {
            // A rejected client token is logged and yields null. A LoginException means the
            // server's own Kerberos login failed, so it is raised as an unchecked error instead.
            logger.log(Level.WARNING, "Unable to authenticate client", ex); /*$NON-NLS-1$*/
        } catch (final LoginException ex) {
            throw new RuntimeException("Unable to authenticate self", ex); /*$NON-NLS-1$*/
        } catch (final RuntimeException ex) {
            throw ex;
        } catch (final Exception ex) {
            // Any other checked exception, such as the one getBytes declares for an unknown
            // charset, is wrapped in an unchecked exception.
            throw new RuntimeException(ex);
        }

        return null;
    }
}
