/*
 * Expands %{NAME} placeholders in a string with environment values, where the name UID is answered
 * with the operating-system user id obtained through reflection instead. A single undefined
 * placeholder makes the whole result null.
 */
package gov.velvetro.controls.kerberos.login;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SystemProperties {

    /**
     * Group 1 captures the name up to the first closing brace, so "%{HOME}/krb5" yields the name
     * HOME.
     */
    private static final Pattern PROP_PATTERN = Pattern.compile("\\%\\{([^\\}]+)\\}"); 
    private static final Logger log = Logger.getLogger(SystemProperties.class.getName());
    
    public static String expand(String str) {
        StringBuffer sb = new StringBuffer();
        Matcher m = PROP_PATTERN.matcher(str);
        while (m.find()) {
            String propName = m.group(1);
            String propValue = getEnv(propName);
            // Expansion is all-or-nothing: a partly expanded string is never returned.
            if (propValue == null) {
                log.fine("System property "+propName+" is undefined");
                return null;
            }
            // Backslashes become '/', and the value is quoted so appendReplacement takes it
            // literally.
            m.appendReplacement(sb, Matcher.quoteReplacement(propValue.replace('\\', '/')));
        }
        // Copies the text after the last placeholder; with HOME set to C:\x, "%{HOME}/krb5"
        // becomes "C:/x/krb5".
        m.appendTail(sb);
        return sb.toString();
    }
    
    /**
     * Reflection avoids a compile-time link to the com.sun class. Returns null where it is absent
     * or fails.
     */
    public static Long getUserId() {
        try {
            Class<?> unixSystemClass = Class.forName("com.sun.security.auth.module.UnixSystem");
            Object unixSystem = unixSystemClass.newInstance();
            return (Long)unixSystemClass
                    .getMethod("getUid")
                    .invoke(unixSystem);
        }
        catch (Exception e) {
            log.log(Level.INFO, "Can not obtain UID from the operating system", e);
            return null;
        }
    }
    
    private static String getEnv(String varName) {
        // UID never consults the environment, and becomes null when getUserId fails.
        if ("UID".equals(varName)) {
            Long uid = getUserId();
            return uid == null ? null : String.valueOf(uid);
        }   
        return System.getenv(varName);
    }
    
    private SystemProperties() {}
}
