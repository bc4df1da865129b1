/*
 * Extracts the value from a whole revision keyword: the text $Revision: 1.5 $ yields 1.5, and any
 * string that does not match the entire pattern yields null.
 */
package gov.velvetro.controls.tools.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version
{
    private static final Pattern PATTERN =
        Pattern.compile("^\\x24Revision:\\s*(\\S+)\\s*\\x24$"); /*$NON-NLS-1$*/

    public static String get(final String revisionTag) {
        final Matcher matcher = PATTERN.matcher(revisionTag);
        return matcher.matches() ? matcher.group(1) : null;
    }

    private Version() {
    }
}
