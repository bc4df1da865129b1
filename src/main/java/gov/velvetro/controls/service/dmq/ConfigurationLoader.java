/*
 * Reads the resource default.conf, found beside this class, once per JVM into a map from section
 * name to Properties, and gives callers such as DaqClient and DaqClient2 copies of those sections.
 * The first public call builds the single instance. Its constructor passes each line to
 * processLine, which tries the blank, section and property patterns in turn and fails the whole
 * load on any other line. The props field carries the current section from line to line.
 */
package gov.velvetro.controls.service.dmq;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads named configuration sections from the configuration file.
 * 
 */
public class ConfigurationLoader
{
    private static final String FILE_NAME = "default.conf";

    /**
     * Stays null until a load succeeds; a failed load leaves it null, so the next call tries
     * again.
     */
    private static ConfigurationLoader sharedInstance;

    private static synchronized ConfigurationLoader getInstance()
    {
        if (sharedInstance == null) {
            try {
                sharedInstance = new ConfigurationLoader();
            } catch (IOException ex) {
                // Wraps the IOException, whether from a missing resource or an invalid line, so
                // public callers get an unchecked ConfigurationException.
                throw new ConfigurationException("Cannot read configuration file", ex);
            }
        }

        return sharedInstance;
    }

    public static Properties getProperties(String confname)
    {
        return getInstance().getPropertiesImpl(confname);
    }

    public static Collection<String> getConfigNames()
    {
        return getInstance().getConfigNamesImpl();
    }

    /*************************
     * Implementation
     *************************/

    private static final Logger log = Logger.getLogger(ConfigurationLoader.class.getName());

    /**
     * Matches empty or whitespace-only lines, and lines whose first non-space character is # or ;.
     */
    private static final Pattern RE_BLANK = Pattern.compile("^\\s*(?:[#;].*)?$");

    private static final Pattern RE_SECTION = Pattern.compile("^\\s*\\[([\\w\\.\\-]+)\\]\\s*$");

    /**
     * Trims spaces around key and value: "  port = 5672  " gives key port and value 5672; trailing
     * text such as "# note" stays in the value.
     */
    private static final Pattern RE_PROPERTY = Pattern.compile("^\\s*([\\w\\.\\-]+)\\s*=\\s*(.+?)\\s*$");

    private final Map<String, Properties> sections = new HashMap<>();

    private Properties props;

    private ConfigurationLoader() throws IOException
    {
        URL urlt = getClass().getResource(FILE_NAME);
        if (urlt == null) {
            throw new FileNotFoundException(FILE_NAME);
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(urlt.openStream()));

        try {
            String line;

            while ((line = reader.readLine()) != null) {
                processLine(line);
            }

            log.log(Level.CONFIG, "Loaded {0}", urlt);
        } finally {
            reader.close();
        }
    }

    private void processLine(String line) throws IOException
    {
        if (processBlank(line)) {
            return;
        } else if (processSection(line)) {
            return;
        } else if (processProperty(line)) {
            return;
        } else {
            throw new IOException("Invalid line: " + line);
        }
    }

    private boolean processBlank(String line)
    {
        return RE_BLANK.matcher(line).matches();
    }

    private boolean processSection(String line) throws IOException
    {
        Matcher matcher = RE_SECTION.matcher(line);

        if (!matcher.matches()) {
            return false;
        }

        String confname = matcher.group(1);

        // A repeated section header fails the load, so each name maps to exactly one Properties
        // object.
        if (sections.containsKey(confname)) {
            throw new IOException("Invalid section: " + line);
        }

        props = new Properties();
        sections.put(confname, props);
        return true;
    }

    private boolean processProperty(String line)
    {
        Matcher matcher = RE_PROPERTY.matcher(line);

        if (!matcher.matches()) {
            return false;
        }

        // Properties before the first header go into a section keyed by null, which getConfigNames
        // then also lists.
        if (props == null) {
            props = new Properties();
            sections.put(null, props);
        }

        // A repeated key in one section keeps the last value.
        props.put(matcher.group(1), matcher.group(2));
        return true;
    }

    private Properties getPropertiesImpl(String confname)
    {
        Properties p = sections.get(confname);

        if (p == null) {
            throw new IllegalArgumentException("No such confuguration: " + confname);
        }

        // The loaded section becomes the defaults of the returned object: getProperty sees its
        // values, while setting a value on the returned object leaves the section unchanged.
        return new Properties(p);
    }

    private Collection<String> getConfigNamesImpl()
    {
        return Collections.unmodifiableSet(sections.keySet());
    }
}
