/*
 * Prompts for Kerberos credentials and authenticates them through a JAAS LoginContext, keeping the
 * outcome in static state. kerberosLogin shows a login frame and passes the entered principal and
 * password, with the KDC, to a callback handler. On success it stores the principal's name with
 * the realm suffix removed. getUserName and isPermanentOwn then read that stored state.
 */
package gov.velvetro.controls.daq.security;

import java.net.URL;
import java.security.Principal;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JaasLogin {

    /**
     * Kerberos Login
     */
    static final public boolean kerberosLogin(String kdc) {

        boolean authenticate = false;

        // The configuration resource is located here but is used only in the debug print.
        URL u = (new JaasLogin()).getClass().getResource(
                "/gov/velvetro/controls/daq/security/JaasLogin.conf");
        if (classBugs) System.out.println("URL is " + u.toString());

        String user = System.getProperty("user.name"); //$NON-NLS-1$
        if (user == null)
            user = ""; //$NON-NLS-1$
        LoginFrame frame = new LoginFrame("Kerberos name[" + user + "]",
            "Password for [" + user + "]", kdc);

        String retval = frame.showDialog();
        // Recorded before the OK check, so it is updated even when the login is cancelled.
        isPermanentChecked = frame.isPermanentChecked();
        if (retval.equals("OK")) {
            // create a LoginContext using the entered user and password
            DaqCallbackHandler handler = new DaqCallbackHandler(
                    kdc, frame.getUserPrinciple(), frame.getPassword());
            LoginContext lc = null;
            try {
                // KerberosLogin selects the entry in the active JAAS configuration. If the context
                // cannot be created, the method returns false without a login attempt.
                lc = new LoginContext("KerberosLogin", handler);
            } catch (LoginException le) {
                System.err.println("Cannot create LoginContext. "
                        + le.getMessage());
                return false;
            } catch (SecurityException se) {
                System.err.println("Cannot create LoginContext. "
                        + se.getMessage());
                return false;
            }

            // authenticate()
            int i = 0;
            // With the bound at 1 the loop makes exactly one attempt: success breaks out, and a
            // LoginException raises i to 1, which ends the loop.
            while (i < 1) {
                try {
                    lc.login();
                    // Takes the first principal the subject's set yields. If that name ends with
                    // the realm, it is cut at the realm, so name plus realm becomes just name.
                    userName = ((Principal)
                            lc.getSubject().getPrincipals().toArray()[0]).getName();
                    if (userName.endsWith(realm))
                        userName = userName.substring(0, userName
                                .indexOf(realm));

                    authenticate = true;
                    break;
                } catch (LoginException le) {
                    System.err.println("Authentication failed:" + (i + 1));
                    System.err.println("   " + le.getMessage());
                    i++;
                }
            }
            if (!authenticate)
                return false;
            if (classBugs) System.out.println("ischecked = " + isPermanentChecked);
            if (classBugs) System.out.println("userName = " + userName);
            System.out.println("Authentication succeeded ! ");
            return true;
        }
        System.out.println("Fail! Login is canceled.");
        return false;
    }

    static public boolean isPermanentOwn() {
        return isPermanentChecked;
    }

    static public String getUserName() {
        return userName;
    }

    public static void setClassBug(boolean bug) {
        classBugs = bug;
    }

    private static boolean isPermanentChecked = false;

    /**
     * Keeps the last successful name; a failed or cancelled login does not clear it.
     */
    private static String userName = null;

    private static boolean classBugs = false;

    final static public String realm = "@FNAL.GOV";

}
