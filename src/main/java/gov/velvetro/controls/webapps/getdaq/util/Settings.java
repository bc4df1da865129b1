package gov.velvetro.controls.webapps.getdaq.util;

import javax.servlet.GenericServlet;

/**
 * The servlet's settings, from its init parameters (each has a default):
 * <ul>
 * <li>dpm: the DPM service the cache reads through, as DPMList.open takes it (a URL, or a path on
 * the default proxy); unset, DPMList.open's default;</li>
 * <li>reply-timeout: milliseconds a request waits for the first replies of its devices (3000);</li>
 * <li>cache-timeout: milliseconds an acquisition is kept after it was last asked for (60000).</li>
 * </ul>
 * One instance is made, from the first servlet that asks.
 */
public class Settings {

    private static Settings instance;

    private final String dpm;
    private final long replyTimeout;
    private final long cacheTimeout;

    private Settings(GenericServlet servlet) {
        dpm = servlet.getInitParameter("dpm");
        replyTimeout = getLong(servlet, "reply-timeout", 3000);
        cacheTimeout = getLong(servlet, "cache-timeout", 60000);
    }

    private static long getLong(GenericServlet servlet, String name, long def) {
        String value = servlet.getInitParameter(name);
        return value == null ? def : Long.parseLong(value.trim());
    }

    public static synchronized Settings getInstance(GenericServlet servlet) {
        if (instance == null)
            instance = new Settings(servlet);
        return instance;
    }

    public String getDpm() {
        return dpm;
    }

    public long getReplyTimeout() {
        return replyTimeout;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }
}
