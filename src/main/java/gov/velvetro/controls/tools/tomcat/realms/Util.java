/*
 * Static helpers for the realms: the canonical local host name, resolved once when the class
 * loads, and expansion of ${name} placeholders in configuration strings.
 */
package gov.velvetro.controls.tools.tomcat.realms;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util
{
    /**
     * Resolved in the static initializer, so an unknown host makes initialization of this class
     * fail.
     */
    private static final String localhost = getLocalhostInternal();

    private static final Pattern pattern = Pattern.compile("\\$\\{(.*?)\\}"); /*$NON-NLS-1$*/

    private Util() {
    }

    public static String expandVars(final String text) {
        final Matcher matcher = pattern.matcher(text);

        if (!matcher.find()) {
            return text;
        }
        
        final StringBuffer sb = new StringBuffer();

        do {
            final String key = matcher.group(1);
            // localhost maps to the cached host name, any other key maps to a system property, and
            // an unset key becomes empty. For example, if user.home is /home/a, then
            // ${user.home}/x becomes /home/a/x.
            final String value =
                "localhost".equals(key) ? localhost : System.getProperty(key); /*$NON-NLS-1$*/
            // quoteReplacement stops a $ or backslash in a value from being read as a group
            // reference.
            matcher.appendReplacement(sb,
                Matcher.quoteReplacement(value == null ? "" : value)); /*$NON-NLS-1$*/
        } while (matcher.find());

        matcher.appendTail(sb);

        return sb.toString();
    }

    public static String getLocalhost() {
        return localhost;
    }

    private static String getLocalhostInternal() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (final UnknownHostException ex) {
            throw new RuntimeException(ex);
        }
    }
}
