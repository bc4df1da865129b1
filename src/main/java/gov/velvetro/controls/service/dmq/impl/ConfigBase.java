/*
 * Reads typed settings from JVM system properties, falling back to the caller's default when a
 * property is absent or unusable; subclasses call the static load overloads.
 */
package gov.velvetro.controls.service.dmq.impl;

import java.util.logging.Logger;

/**
 * The system properties based configuration helper.
 * 
 */
public abstract class ConfigBase
{
    private static final Logger log = Logger.getLogger(ConfigBase.class.getName());
    
    /**
     * The value is trimmed first, so " 42 " yields 42. A missing or blank value returns the
     * default silently, while "4x" logs a warning and also returns the default.
     */
    protected static int load(String key, int defaultValue)
    {
        String value = System.getProperty(key);

        if (value != null) {
            value = value.trim();
        }

        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            log.warning("Invalid integer value of \"" + key + "\": " + value);
        }
        
        return defaultValue;
    }
    
    protected static String load(String key, String defaultValue)
    {
        String value = System.getProperty(key);

        if (value != null) {
            value = value.trim();
        }

        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        
        return value;
    }
    
    protected static boolean load(String key, boolean defaultValue)
    {
        String value = System.getProperty(key);

        if (value == null) {
            return defaultValue;
        }
        
        // This value is not trimmed, and anything other than "true" in any letter case yields
        // false, so " true" gives false.
        return "true".equalsIgnoreCase(value);
    }
    
    protected ConfigBase()
    {
    }
}
