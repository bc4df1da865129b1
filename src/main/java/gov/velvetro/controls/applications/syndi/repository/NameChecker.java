/*
 * Checks display names against the shared name pattern from the address syntax; the whole string
 * must match, and null is always invalid.
 */
package gov.velvetro.controls.applications.syndi.repository;

import java.util.regex.Matcher;

public class NameChecker
{
    public static boolean isValidName(String name)
    {
        if (name == null)
            return false;
        else
        {
            Matcher matcher = DisplayAddressSyntax.NAME_PATTERN.matcher(name);
            return matcher.matches();
        }
    }

    private NameChecker()
    {
    }
}
