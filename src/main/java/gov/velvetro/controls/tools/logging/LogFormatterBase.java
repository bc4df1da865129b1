package gov.velvetro.controls.tools.logging;

import static gov.velvetro.controls.tools.logging.Field.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A partial implementation of a Formatter for Logger records.
 */
public class LogFormatterBase extends Formatter {
    private final Fields fields;
    
    /**
     * Creates a <code>Formatter</code> instance that generates
     * the specified fields.<br/>
     * <code>Field.SERVLET</code> requires a subclass that overrides
     * {@link #getServletName(LogRecord)}.
     *
     * @param fields <code>Field</code>s to be generated
     * in the output records.
     *
     * @see Field
     */
    public LogFormatterBase(Collection<Field> fields) {
        this.fields = new Fields(fields);
    }
    
    /**
     * Format a LogRecord to a string.
     *
     * @param record the log record to be formatted.
     * @return a formatted log record
     */
    @Override
    public String format(LogRecord record) {
        StringWriter s = new StringWriter();
        format(record,new PrintWriter(s));
        // Every field written before the line break starts with a space, and this drops the first
        // one. If none of those fields wrote anything, the first character of the line separator
        // is dropped instead.
        return s.getBuffer().substring(1);       // remove leading space
    }

    private void format(LogRecord record, PrintWriter p) {
        
        if (fields.hasTimestamp()) {
            // %< reuses the same argument. The result looks like yyyy-mm-dd hh:mm:ss.SSS followed
            // directly by the zone offset, such as -0600, in the default time zone.
            p.format(" %tY-%<tm-%<td %<tH:%<tM:%<tS.%<tL%<tz",
                     record.getMillis());
        }
        if (fields.hasSeqNo()) {
            p.format(" %d",
                     record.getSequenceNumber());
        }
        if (fields.hasLevel()) {
            p.format(" %s",
                     record.getLevel());
        }
        if (fields.hasThreadId()) {
            p.format(" %d",
                     record.getThreadID());
        }
        if (fields.hasLoggerName()) {
            String loggerName = record.getLoggerName();
            
            if (loggerName != null) {
                p.format(" %s",
                         loggerName);
            }
        }
        if (fields.hasClassName()) {
            String className = record.getSourceClassName();
            
            if (className != null) {
                p.format(" %s",
                         className);
            }
        }
        if (fields.hasMethodName()) {
            String methodName = record.getSourceMethodName();
            
            if (methodName != null) {
                // The method name is joined to the class name with a dot whenever CLASS_NAME is
                // selected, even if the class name was null.
                p.format("%c%s",
                         fields.hasClassName() ? '.' : ' ',
                                 methodName);
            }
        }
        if (fields.hasServlet()) {
            // This is called only when SERVLET is selected, and the base version throws.
            String servletName = getServletName(record);
            
            if (servletName != null) {
                p.format(" %s:",
                         servletName);
            }
        }
        if (fields.hasMessage()) {
            String message = formatMessage(record);
            if (message != null) {
                // Runs of whitespace, including line breaks, become one space so the message stays
                // on one line.
                p.format(" %s", message.replaceAll("\\s+", " "));
            }
        }
        // Only the stack trace may span several lines, and it always starts after this line break.
        p.println();
        if (fields.hasThrowable()) {
            Throwable thrown = record.getThrown();
            
            if (thrown != null) {
                thrown.printStackTrace(p);
            }
        }
    }

    /**
     * Returns the name of the servlet originating the log message
     * associated with this <code>LogRecord</code>.
     *
     * @param record the log record for which the servlet name
     * is to be returned.
     *
     * @return The name of the servlet originating a record.
     */
    protected String getServletName(LogRecord record) {
        // Reached for every record when SERVLET is selected and this method is not overridden.
        throw new UnsupportedOperationException("Subclass has not overridden method 'getServletName(LogRecord)'");
    }
    
    private static final class Fields {
        private final FieldSet set;
        
        public Fields(Collection<Field> fields) {
            this.set = new FieldSet(fields);
        }
        
        public boolean hasTimestamp() {
            return set.contains(TIMESTAMP);
        }
        
        public boolean hasSeqNo() {
            return set.contains(SEQ_NO);
        }
        
        public boolean hasLevel() {
            return set.contains(LEVEL);
        }
        
        public boolean hasThreadId() {
            return set.contains(THREAD_ID);
        }
        
        public boolean hasLoggerName() {
            return set.contains(LOGGER_NAME);
        }
        
        public boolean hasClassName() {
            return set.contains(CLASS_NAME);
        }
        
        public boolean hasMethodName() {
            return set.contains(METHOD_NAME);
        }
        
        public boolean hasServlet() {
            return set.contains(SERVLET);
        }
        
        public boolean hasMessage() {
            return set.contains(MESSAGE);
        }
        
        public boolean hasThrowable() {
            return set.contains(THROWABLE);
        }
    }
    
    /**
     * Holds the given collection itself, so later changes to it change which fields are written.
     */
    private static final class FieldSet {
        private final Collection<Field> set;
        
        public FieldSet(Collection<Field> fields) {
            this.set = fields;
        }
        
        public boolean contains(Field field) {
            return set.contains(field);
        }
    }
}
