/*
 * A Tomcat log formatter that keeps every base field except the sequence number and thread id. It
 * fills the servlet-name field by parsing the record's logger name. Results are cached per logger
 * name, and names that did not match are cached too.
 */
package gov.velvetro.controls.tools.tomcat.logging;

import gov.velvetro.controls.tools.logging.Field;
import gov.velvetro.controls.tools.logging.LogFormatterBase;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TomcatLogFormatter
    extends LogFormatterBase
{
    private final ServletCache servletCache = new ServletCache();

    public TomcatLogFormatter() {
        super(EnumSet.complementOf(EnumSet.of(Field.SEQ_NO, Field.THREAD_ID)));
    }

    @Override
    protected String getServletName(final LogRecord record) {
        return servletCache.getServletName(record);
    }

    private static final class StringMap
    {
        private final Map<String, String> map = new HashMap<String, String>();

        public String get(final String key) {
            return map.get(key);
        }

        public void put(final String key, final String value) {
            map.put(key, value);
        }

        public boolean containsKey(final String key) {
            return map.containsKey(key);
        }
    }

    private static final class ServletCache
    {
        private final StringMap map = new StringMap();

        /**
         * Captures the fourth bracketed segment. For example, a logger named
         * [Catalina].[localhost].[/app].[hello] yields hello, and a name with fewer than four such
         * groups yields null.
         */
        private static final Pattern pattern =
            Pattern.compile("\\[.*?\\]\\.\\[.*?\\]\\.\\[.*?\\]\\.\\[(.*?)\\]");

        public ServletCache()
        {}

        public String getServletName(final LogRecord record) {
            final String loggerName = record.getLoggerName();
            return loggerName == null ? null : getServletName(loggerName);
        }

        private String getServletName(final String loggerName)
        {
            // Testing containsKey rather than get() for null lets a cached null count as a hit, so
            // a logger name that did not match is parsed only once.
            if (!map.containsKey(loggerName)) {
                final Matcher matcher = pattern.matcher(loggerName);
                map.put(loggerName, matcher.find() ? matcher.group(1) : null);
            }

            return map.get(loggerName);
        }
    }
}
