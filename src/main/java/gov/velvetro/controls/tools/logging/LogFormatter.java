package gov.velvetro.controls.tools.logging;

import static gov.velvetro.controls.tools.logging.Field.*;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The default Formatter for Logger records
 * Formats a LogRecord including a timestamp, log level, source class
 * and method, message and any thrown exception.
 */
public class LogFormatter extends LogFormatterBase {
    /**
     * Creates a <code>Formatter</code> instance that generates
     * a default set of fields.
     */
    public LogFormatter() {
        // Default output: timestamp, level, class and method names, message and any exception.
        super(EnumSet.complementOf(EnumSet.of(SEQ_NO,
                                              THREAD_ID,
                                              LOGGER_NAME,
                                              SERVLET)));
    }
    
    /**
     * Creates a <code>Formatter</code> instance that generates
     * the specified fields.<br/>
     * <code>Field.SERVLET</code> is ignored, since this formatter
     * does not know servlet names.
     *
     * @param fields <code>Field</code>s to be generated
     * in the output records.
     *
     * @see Field
     */
    public LogFormatter(Collection<Field> fields) {
        super(sanitize(fields));
    }
    
    /**
     * Without SERVLET the caller's collection is passed on as it is, not copied. Otherwise a copy
     * without SERVLET is used, since the base class would throw when formatting that field.
     */
    private static Collection<Field> sanitize(Collection<Field> fields) {
        if (!fields.contains(SERVLET)) {
            return fields;
        }
        Collection<Field> sanitizedFields = EnumSet.copyOf(fields);
        sanitizedFields.remove(SERVLET);
        return sanitizedFields;
    }
    
    /**
     * Creates a <code>Formatter</code> instance that generates
     * the specified fields.<br/>
     * <code>Field.SERVLET</code> is ignored, since this formatter
     * does not know servlet names.
     *
     * @param fieldNames names of <code>Field</code>s to be generated
     * in the output records.
     *
     * @see Field
     */
    public LogFormatter(String... fieldNames) {
        this(getCollection(fieldNames));
    }
    
    /**
     * Names must match the constant names exactly, and an unknown name throws
     * IllegalArgumentException. Duplicates collapse, and no names gives an empty set.
     */
    private static Collection<Field> getCollection(String... fieldNames) {
        Collection<Field> fields = EnumSet.noneOf(Field.class);
        
        for (String name : fieldNames) {
            fields.add(Field.valueOf(name));
        }
        
        return fields;
    }
}
