/*
 * Serializable service principal name, held as a "service@server" string and compared by that
 * string.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.kerberos.KerberosPrincipal;

public class ServiceName implements Serializable {

    /**
     * Matches names shaped "service/host@realm"; "user@REALM" does not match.
     */
    private static final Pattern PRINC_NAME_PATTERN = Pattern.compile("^(.*?)/([^/]+)@.+$");
    
    private final String name;

    public static boolean isServicePrincipal(String name) {
        return PRINC_NAME_PATTERN.matcher(name).matches();
    }
    
    /**
     * Puts a backslash before every '/' and '@' in the service part, leaves characters that are
     * already escaped alone, and raises l as the text grows; e.g. "a/b" with server "s" gives
     * "a\/b@s".
     */
    private static String compose(String service, String server) {
        StringBuilder sb = new StringBuilder(service);
        for (int j = 0, l = sb.length(); j < l; ++j) {
            char c = sb.charAt(j);
            if (c == '\\')
                ++j; // escaped special character
            else if (c == '/' || c == '@') {
                sb.insert(j, '\\');
                ++j;
                ++l;
            }
        }
        sb.append("@");
        sb.append(server);
        return sb.toString();
    }
    
    public ServiceName(String service, String server) {
        this.name = compose(service, server);
    }
    
    public ServiceName(KerberosPrincipal principal) throws IllegalArgumentException {
        String str = principal.getName();
        Matcher matcher = PRINC_NAME_PATTERN.matcher(str);
        if (!matcher.matches())
            throw new IllegalArgumentException("`"+str+"' is not a legal service principal name");
        this.name = compose(matcher.group(1), matcher.group(2));
    }

    /**
     * The string is kept verbatim, without escaping.
     */
    public ServiceName(String name) {
        this.name = name;
    }
    
    public String toString() {
        return name;
    }
    
    @Override
    public int hashCode() {
        return name.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        return other instanceof ServiceName ? ((ServiceName)other).name.equals(name) : false;
    }
}
