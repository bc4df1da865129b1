/*
 * Loads the Kerberos configuration file named by the java.security.krb5.conf system property once
 * per JVM, keeping only its trimmed lines that are not blank and do not start with #. Lookups then
 * run regular expressions over that text. A section is the text after a "[name]" header, a plain
 * property is the first "key = value" line in it, and a list property is a "key = { ... }" block
 * of "name = value" lines. The load throws FileNotFoundException when the property is unset or the
 * file is unreadable; instance is assigned only after a successful load, so a later call tries
 * again.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Krb5Conf {

    private static final Logger log = Logger.getLogger(Krb5Conf.class.getName());
    private static Krb5Conf instance;

    private final StringBuffer buf;
    
    public static String getDefaultService() throws IOException {
        String svc = getProperty("libdefaults", "default_service");
        // Without a default_service line a fixed default principal is returned, so this method
        // never returns null.
        return svc != null ? svc : "krbtgt/REALM.EXAMPLE@REALM.EXAMPLE";
    }
    
    public static String getDefaultRealm() throws IOException {
        return getProperty("libdefaults", "default_realm");
    }
    
    public static Integer getTicketLifetime() throws IOException {
        String t = getProperty("libdefaults", "ticket_lifetime");
        // The value must be a plain decimal integer; text such as "10h" makes the Integer
        // constructor throw NumberFormatException.
        return t != null ? new Integer(t) : null;
    }

    public static List<String> getKDCList() throws IOException {
        // Example: with default_realm = R and a [realms] block R = { whose lines are kdc = a and
        // kdc = b, the result is [a, b]; other keys in the block are skipped, and an empty list
        // comes back when the realm or the block is missing.
        String realm = getDefaultRealm();
        if (realm == null)
            return Collections.emptyList();
        List<Map.Entry<String, String>> kdcProps = getProperties("realms", realm);
        if (kdcProps == null)
            return Collections.emptyList();
        List<String> kdcs = new ArrayList<String>();
        for (Map.Entry<String, String> prop : kdcProps) {
            if ("kdc".equals(prop.getKey()))
                kdcs.add(prop.getValue());
        }
        return kdcs;
    }

    public static String getProperty(String sectionName, String property) throws IOException {
        return getInstance().getPropertyImpl(sectionName, property);
    }
    
    public static List<Map.Entry<String, String>> getProperties(String sectionName, String property)
            throws IOException {
        return getInstance().getPropertiesImpl(sectionName, property);
    }
    
    /**
     * Synchronized so that concurrent first calls parse the file only once.
     */
    private static synchronized Krb5Conf getInstance() throws IOException {
        if (instance == null)
            instance = new Krb5Conf();
        return instance;
    }
    
    private Krb5Conf() throws IOException {
        String configFileName = System.getProperty("java.security.krb5.conf");
        if (configFileName == null)
            throw new FileNotFoundException("Kerberos configuration file is not specified in "+
                    "'java.security.krb5.conf'");
        File file = new File(configFileName);
        if (!file.canRead())
            throw new FileNotFoundException("Can't read Kerberos configuration file at "+configFileName);
        // The file length only sizes the writer's initial buffer.
        int len = (int)file.length();
        BufferedReader rd = new BufferedReader(new FileReader(file));
        try {
            StringWriter writer = new StringWriter(len);
            try {
                String line;
                while ((line = rd.readLine()) != null) {
                    // Trimming lets the patterns anchor section headers and keys with ^ whatever
                    // the original indentation.
                    line = line.trim();
                    if (line.length() <= 0)
                        continue;
                    if (line.charAt(0) == '#')
                        continue; // a comment
                    writer.write(line);
                    writer.write('\n');
                }
                writer.flush();
                buf = writer.getBuffer();
            }
            finally {
                writer.close();
            }
        }
        finally {
            rd.close();
        }
    }
    
    private String getSection(String sectionName) {
        // MULTILINE makes ^ match at each line start; group 1 stops before the next '[' character,
        // normally the following section header, and only the first matching header counts.
        Pattern sectionPattern = Pattern.compile("^\\["+sectionName+"\\]([^\\[]*)",
                Pattern.MULTILINE);
        Matcher sectionMatcher = sectionPattern.matcher(buf);
        return sectionMatcher.find() ? sectionMatcher.group(1) : null;
    }
    
    private String getPropertyImpl(String sectionName, String property) {
        String section = getSection(sectionName);
        if (section == null)
            return null;
        Matcher propMatcher = Pattern
                .compile("^"+property+"\\s*=\\s*(.*)$", Pattern.MULTILINE)
                .matcher(section);
        // The value is the rest of the line after '=' and the spaces around it, e.g.
        // "ticket_lifetime = 36000" gives "36000"; the first matching line wins.
        return propMatcher.find() ? propMatcher.group(1) : null;
    }
    
    private List<Map.Entry<String, String>> getPropertiesImpl(String sectionName, String property) {
        String section = getSection(sectionName);
        if (section == null)
            return null;
        Matcher listMatcher = Pattern
                .compile("^"+property+"\\s*=\\s*\\{([^}]*)\\}", Pattern.MULTILINE)
                .matcher(section);
        // Null when the key is missing or its value is not a brace block.
        if (!listMatcher.find())
            return null;
        String listBody = listMatcher.group(1);
        List<Map.Entry<String, String>> props = new ArrayList<Map.Entry<String, String>>();
        Matcher propMatcher = Pattern
                .compile("^(\\S*)\\s*=\\s*(\\S*)$", Pattern.MULTILINE)
                .matcher(listBody);
        while (propMatcher.find())
            props.add(new PropEntry(propMatcher.group(1), propMatcher.group(2)));
        return props;
    }
    
    /**
     * Immutable key/value pair; setValue always throws UnsupportedOperationException.
     */
    private static class PropEntry implements Map.Entry<String, String> {
        private final String key;
        private final String value;

        private PropEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
        
        @Override
        public String getKey() {
            return key;
        }

        @Override public String getValue() {
            return value;
        }

        @Override public String setValue(String value) {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public String toString() {
            return key+"->"+value;
        }
    }
}
