package gov.velvetro.controls.db.util;

import java.io.PrintWriter;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Static helpers shared by the database access classes: quoting of SQL text, the database
 * configuration, date conversions (JDBC text, ISO 8601, clinks) and the XML form of a result set
 * that the servlet writes and the XML servlet clients read back.
 */
public class Util {

    private Util() { }

    private static final TimeZone UTC = TimeZone.getTimeZone("GMT+00:00");

    /**
     * Clinks count seconds from 1972-01-01 00:00 local standard time; 1970 and 1971 hold 730 days.
     */
    private static final long CLINKS_EPOCH_SECONDS = 730L * 24 * 60 * 60;

    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END = "]]>";

    /**
     * The database settings: these defaults, overridden by any system property of the same name.
     * Servers are reached directly on this machine unless the settings say otherwise.
     */
    public static Properties getDbProperties() {
        final Properties properties = new Properties();

        properties.setProperty("DbServer.useDirect", "true");
        properties.setProperty("PostgreSQLServer.url", "jdbc:postgresql://<host>/<database>");
        properties.setProperty("SybaseServer.url", "jdbc:sybase:Tds:<host>:4100");
        properties.setProperty("PooledServer.maxIdle", "60000");
        properties.setProperty("PooledServer.maxPool", "5");

        final Properties system = System.getProperties();
        for (String name : system.stringPropertyNames()) {
            properties.setProperty(name, system.getProperty(name));
        }

        return properties;
    }

    /**
     * True when the configuration asks for driver connections rather than the database servlet.
     */
    public static boolean useDirect(final Properties config) {
        return Boolean.parseBoolean(config.getProperty("DbServer.useDirect", "true"));
    }

    /**
     * Quotes text as a PostgreSQL string literal: single quotes, embedded ones doubled. Null gives
     * NULL.
     */
    public static String pQLQuote(final String text) {
        if (text == null) {
            return "NULL";
        }
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * Quotes text as a Sybase string literal: double quotes, embedded ones doubled. Null gives
     * NULL.
     */
    public static String sQLQuote(final String text) {
        if (text == null) {
            return "NULL";
        }
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }

    /**
     * Trims the string; null, empty and all-blank strings give null.
     */
    public static String normalizeString(final String text) {
        if (text == null) {
            return null;
        }
        final String trimmed = text.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * The date as JDBC escape text (yyyy-mm-dd hh:mm:ss.fff) in the local time zone.
     */
    public static String toJDBCString(final Date date) {
        return toJDBCString(date, TimeZone.getDefault());
    }

    /**
     * The date as JDBC escape text (yyyy-mm-dd hh:mm:ss.fff) in the given time zone.
     */
    public static String toJDBCString(final Date date, final TimeZone timeZone) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * The date in ISO 8601 form, in UTC, with milliseconds, e.g. 2009-06-30T14:02:11.250Z.
     */
    public static String toISO8601String(final Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /**
     * Reads an ISO 8601 date and time, with or without milliseconds and zone; a missing zone is
     * read as UTC.
     */
    public static Date parseISO8601String(final String text) throws ParseException {
        final String[] patterns = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"
        };
        ParseException failure = null;
        for (String pattern : patterns) {
            final SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(UTC);
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            }
            catch (ParseException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Result set dates are held with their wall-clock fields in UTC. This returns the instant that
     * has the same fields in the given time zone.
     */
    public static Date convertDate(final Date date, final TimeZone timeZone) {
        final Calendar from = Calendar.getInstance(UTC);
        from.setTime(date);

        final Calendar to = Calendar.getInstance(timeZone);
        to.clear();
        to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
               from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
        to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
        return to.getTime();
    }

    /**
     * Converts clinks (seconds since 1972-01-01 00:00 local standard time) to a date.
     */
    public static Date clinksToDate(final long clinks) {
        return new Date((clinks + CLINKS_EPOCH_SECONDS) * 1000L - TimeZone.getDefault().getRawOffset());
    }

    /**
     * Converts a date to clinks (seconds since 1972-01-01 00:00 local standard time), dropping
     * the milliseconds.
     */
    public static long dateToClinks(final Date date) {
        return Math.floorDiv(date.getTime() + TimeZone.getDefault().getRawOffset(), 1000L) - CLINKS_EPOCH_SECONDS;
    }

    /**
     * Two upper-case hex digits for the byte, e.g. 0x0A gives "0A".
     */
    public static String toHexString(final byte b) {
        final String hex = "0123456789ABCDEF";
        return "" + hex.charAt((b >> 4) & 0x0F) + hex.charAt(b & 0x0F);
    }

    /**
     * Wraps text in a CDATA section; a "]]>" inside is split over two sections. Null stays null.
     */
    public static String toCDATA(final String text) {
        if (text == null) {
            return null;
        }
        return CDATA_START + text.replace(CDATA_END, "]]" + CDATA_END + CDATA_START + ">") + CDATA_END;
    }

    /**
     * Undoes toCDATA. Text that is not a CDATA section (as an XML parser hands it over) comes back
     * unchanged.
     */
    public static String fromCDATA(final String text) {
        if (text == null || !text.startsWith(CDATA_START) || !text.endsWith(CDATA_END)) {
            return text;
        }
        final String inner = text.substring(CDATA_START.length(), text.length() - CDATA_END.length());
        return inner.replace("]]" + CDATA_END + CDATA_START + ">", CDATA_END);
    }

    /**
     * Escapes the XML markup characters of an attribute or element value.
     */
    static String escapeXml(final String text) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the result set as XML with "row" elements.
     *
     * @return the number of rows written
     */
    public static int toXml(final ResultSet resultSet, final PrintWriter pw) throws SQLException {
        return toXml(resultSet, pw, null);
    }

    /**
     * Writes the remaining rows of the result set as XML: a metadata element with one colheader
     * (label, name, class) per column, then a data element holding one row element per row and,
     * in it, a col element per value or an empty nullcol for SQL NULL. Strings go in CDATA,
     * timestamps in ISO 8601 (UTC fields), byte arrays in hex, other values as their text.
     *
     * @param rowTag the row element name, "row" when null
     * @return the number of rows written
     */
    public static int toXml(final ResultSet resultSet, final PrintWriter pw, final String rowTag) throws SQLException {
        final String row = rowTag == null ? "row" : rowTag;
        final ResultSetMetaData metaData = resultSet.getMetaData();
        final int nColumns = metaData.getColumnCount();
        final String[] classNames = new String[nColumns];
        final int[] types = new int[nColumns];

        pw.println("<metadata>");
        for (int i = 0; i < nColumns; i++) {
            types[i] = metaData.getColumnType(i + 1);
            classNames[i] = xmlClassName(metaData.getColumnClassName(i + 1), types[i]);
            pw.print("<colheader label=\"");
            pw.print(escapeXml(String.valueOf(metaData.getColumnLabel(i + 1))));
            pw.print("\" name=\"");
            pw.print(escapeXml(String.valueOf(metaData.getColumnName(i + 1))));
            pw.print("\" class=\"");
            pw.print(classNames[i]);
            pw.println("\"/>");
        }
        pw.println("</metadata>");

        final Calendar utc = Calendar.getInstance(UTC);
        int count = 0;

        pw.println("<data>");
        while (resultSet.next()) {
            pw.print("<" + row + ">");
            for (int i = 0; i < nColumns; i++) {
                final String text = columnText(resultSet, i + 1, classNames[i], utc);
                if (text == null) {
                    pw.print("<nullcol/>");
                }
                else {
                    pw.print("<col>");
                    pw.print(text);
                    pw.print("</col>");
                }
            }
            pw.println("</" + row + ">");
            count++;
        }
        pw.println("</data>");
        pw.flush();

        return count;
    }

    /**
     * The class name written for a column: the driver's when the reader knows it, else String.
     */
    private static String xmlClassName(final String className, final int type) {
        if (type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE) {
            return Timestamp.class.getName();
        }
        if (type == Types.DATE) {
            return java.sql.Date.class.getName();
        }
        if (type == Types.TIME || type == Types.TIME_WITH_TIMEZONE) {
            return java.sql.Time.class.getName();
        }
        if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
            return byte[].class.getName();
        }
        final String[] known = {
            String.class.getName(), java.math.BigDecimal.class.getName(), Boolean.class.getName(),
            Byte.class.getName(), Short.class.getName(), Integer.class.getName(),
            java.math.BigInteger.class.getName(), Long.class.getName(), Float.class.getName(),
            Double.class.getName(), URL.class.getName()
        };
        for (String k : known) {
            if (k.equals(className)) {
                return k;
            }
        }
        return String.class.getName();
    }

    private static String columnText(final ResultSet rs, final int column, final String className,
                                     final Calendar utc) throws SQLException {
        final Object value;

        if (Timestamp.class.getName().equals(className)) {
            value = rs.getTimestamp(column, utc);
        }
        else if (java.sql.Date.class.getName().equals(className)) {
            value = rs.getDate(column);
        }
        else if (java.sql.Time.class.getName().equals(className)) {
            value = rs.getTime(column);
        }
        else if (byte[].class.getName().equals(className)) {
            value = rs.getBytes(column);
        }
        else if (String.class.getName().equals(className)) {
            value = rs.getString(column);
        }
        else {
            value = rs.getObject(column);
        }

        if (value == null || rs.wasNull()) {
            return null;
        }
        if (value instanceof Timestamp) {
            return toISO8601String((Timestamp) value);
        }
        if (value instanceof byte[]) {
            final StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) value) {
                sb.append(toHexString(b));
            }
            return sb.toString();
        }
        if (value instanceof String) {
            return toCDATA((String) value);
        }
        return String.valueOf(value);
    }
}
